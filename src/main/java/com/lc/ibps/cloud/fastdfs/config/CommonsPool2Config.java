/*
 * Supplies the object-pool settings for tracker connections, each read from the Spring Environment
 * under a fastdfs.pool.* key and falling back to a built-in default. Every getter re-reads the
 * Environment on each call, so nothing is cached here. ConnectionCommonsPool2Factory reads them
 * once, when it first builds its GenericObjectPool.
 */
package com.lc.ibps.cloud.fastdfs.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class CommonsPool2Config {

	@Autowired
	private Environment env;

	/**
	 * 默认的最大空闲数
	 */
	private static final int DEFAULT_MAXIDLE = 10;

	/**
	 * 默认的最小空闲数（池中允许存在的最少连接个数）
	 */
	private static final int DEFAULT_MINIDLE = 0;

	/**
	 * 默认的最大连接池大小
	 */
	private static final int DEFAULT_MAXTOTAL = 10;

	/**
	 * 默认的获取连接最大等待时间 2秒钟
	 */
	private static final int DEFAULT_MAXWAITMILLIS = 2000;

	/**
	 * 设置的逐出扫描的时间间隔
	 */
	private static final long DEFAULT_TIMEBETWEENEVICTIONRUNSMILLIS = 2 * 60 * 60 * 1000L;

	/**
	 * 驱逐连接的最小空闲时间
	 */
	private static final long DEFAULT_MINEVICTABLEIDLETIMEMILLIS = 60 * 60 * 1000L;

	/**
	 * 最大空闲数
	 */
	public static final String maxIdleKey = "fastdfs.pool.max-idle";
	/**
	 * The fallback starts at DEFAULT_MAXIDLE (10), and nothing in the class reassigns these
	 * fields, so each getter's fallback is always its constant.
	 */
	private int maxIdle = DEFAULT_MAXIDLE;
	public int getMaxIdle() {
		// The field is returned only when the key is absent; when the key is present, the
		// Environment converts the property text to Integer.
		if(env.containsProperty(maxIdleKey)){
			return env.getProperty(maxIdleKey, Integer.class, maxIdle);
		}
		return maxIdle;
	}

	/**
	 * 池中允许存在的最少连接个数
	 */
	public static final String minIdleKey = "fastdfs.pool.min-idle";
	private int minIdle = DEFAULT_MINIDLE;
	public int getMinIdle() {
		if(env.containsProperty(minIdleKey)){
			return env.getProperty(minIdleKey, Integer.class, minIdle);
		}
		return minIdle;
	}

	/**
	 * 连接池大小
	 */
	public static final String maxTotalKey = "fastdfs.pool.max-total";
	private int maxTotal = DEFAULT_MAXTOTAL;
	public int getMaxTotal() {
		if(env.containsProperty(maxTotalKey)){
			return env.getProperty(maxTotalKey, Integer.class, maxTotal);
		}
		return maxTotal;
	}

	/**
	 * 获取连接最大等待时间(当连接池无连接时)
	 */
	public static final String maxWaitMillisKey = "fastdfs.pool.max-wait-millis";
	/**
	 * This is held as a long although its constant is an int: 2000 widens to 2000 ms, the longest
	 * borrowObject blocks when the pool is exhausted.
	 */
	private long maxWaitMillis = DEFAULT_MAXWAITMILLIS;
	public long getMaxWaitMillis() {
		if(env.containsProperty(maxWaitMillisKey)){
			return env.getProperty(maxWaitMillisKey, Long.class, maxWaitMillis);
		}
		return maxWaitMillis;
	}

	/**
	 * 设置的逐出扫描的时间间隔
	 */
	public static final String timeBetweenEvictionRunsMillisKey = "fastdfs.pool.time-between-eviction-runs-millis";
	/**
	 * The default is 2*60*60*1000 = 7,200,000 ms, so the evictor scans the idle connections once
	 * every two hours.
	 */
	private long timeBetweenEvictionRunsMillis = DEFAULT_TIMEBETWEENEVICTIONRUNSMILLIS;
	public long getTimeBetweenEvictionRunsMillis() {
		if(env.containsProperty(timeBetweenEvictionRunsMillisKey)){
			return env.getProperty(timeBetweenEvictionRunsMillisKey, Long.class, timeBetweenEvictionRunsMillis);
		}
		return timeBetweenEvictionRunsMillis;
	}

	/**
	 * 驱逐连接的最小空闲时间
	 */
	public static final String minEvictableIdleTimeMillisKey = "fastdfs.pool.min-evictable-idle-time-millis";
	/**
	 * The default is 60*60*1000 = 3,600,000 ms: a connection idle for at least one hour at the
	 * moment of a scan is evicted.
	 */
	private long minEvictableIdleTimeMillis = DEFAULT_MINEVICTABLEIDLETIMEMILLIS;
	public long getMinEvictableIdleTimeMillis() {
		if(env.containsProperty(minEvictableIdleTimeMillisKey)){
			return env.getProperty(minEvictableIdleTimeMillisKey, Long.class, minEvictableIdleTimeMillis);
		}
		return minEvictableIdleTimeMillis;
	}

	/**
	 * 连接分配前是否测试
	 */
	public static final String testOnBorrowKey = "fastdfs.pool.test-on-borrow";
	/**
	 * This defaults to true, so the pool calls ConnectionFactory.validateObject on each connection
	 * before handing it out.
	 */
	private boolean testOnBorrow = true;
	public boolean isTestOnBorrow() {
		if(env.containsProperty(testOnBorrowKey)){
			return env.getProperty(testOnBorrowKey, Boolean.class, testOnBorrow);
		}
		return testOnBorrow;
	}

}
