package com.lc.ibps.cloud.fastdfs.factory;

import com.lc.ibps.cloud.fastdfs.config.CommonsPool2Config;
import com.lc.ibps.cloud.fastdfs.config.FastDFSConfig;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.TrackerServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds one lazily built pool of TrackerServer connections shared by all callers of this bean.
 */
@Component
public class ConnectionCommonsPool2Factory {
	
	@Autowired
	private FastDFSConfig fastDFSConfig;
	@Autowired
	private CommonsPool2Config poolConfig;

	/**
	 * Logs under the ConnectionFactory category, not this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionFactory.class);
	private GenericObjectPool<TrackerServer> pool = null;

	/**
	 * 从连接池中取获取一个连接
	 * @return 连接，重试次数用尽仍未取到时为 null
	 */
	public TrackerServer getConnection() throws Exception {
		// First call initialises ClientGlobal before the pool, because the pool's factory builds
		// TrackerClient objects that depend on it. The check is synchronized, so concurrent first
		// calls build one pool.
		synchronized (this) {
			if (null == pool) {
				initClientGlobal();
				initPool();
			}
		}
		TrackerServer trackerServer = null;
		int count = 0;
		// Each failed borrow is logged and retried immediately with no pause; after retryCount
		// failures null is returned.
		while (trackerServer == null && count < fastDFSConfig.getRetryCount()) {
			try {
				count++;
				trackerServer = pool.borrowObject();
			} catch (Exception e) {
				LOGGER.error("connectionCommonsPool2Factory.getConnection()错误", e);
			}
		}
		return trackerServer;
	}

	/**
	 * 释放链接
	 * @param client
	 */
	public void releaseConnection(TrackerServer client) {
		try {
			// The client must have been borrowed from this pool; a failure to return it is only
			// logged.
			pool.returnObject(client);
		} catch (Exception e) {
			LOGGER.error("释放连接错误:", e);
		}
	}

	private void initPool() {
		// Settings are applied once here; later property changes do not reach an existing pool.
		pool = new GenericObjectPool<TrackerServer>(new ConnectionFactory());
		// 连接分配前是否测试
		pool.setTestOnBorrow(poolConfig.isTestOnBorrow());
		// 连接池最大数量
		pool.setMaxTotal(poolConfig.getMaxTotal());
		// 最大空闲数
		pool.setMaxIdle(poolConfig.getMaxIdle());
		// 池中允许存在的最少连接个数
		pool.setMinIdle(poolConfig.getMinIdle());
		// 设置的逐出扫描的时间间隔
		pool.setTimeBetweenEvictionRunsMillis(poolConfig.getTimeBetweenEvictionRunsMillis());
		// 驱逐连接的最小空闲时间
		pool.setMinEvictableIdleTimeMillis(poolConfig.getMinEvictableIdleTimeMillis());
		// 连接池耗尽时获取连接最多阻塞该时长，超过该时长则抛异常
		pool.setMaxWaitMillis(poolConfig.getMaxWaitMillis());
	}

	/**
	 * 通过配置属性初始化客户端
	 * @throws Exception
	 */
	private void initClientGlobal() throws Exception {
		ClientGlobal.initByProperties(fastDFSConfig.getProperties());
	}
}
