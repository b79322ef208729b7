/*
 * Holds the FastDFS client settings, each read from the Spring Environment under a
 * fastdfs.common.* key with a built-in fallback. It also turns the subset the client library needs
 * into a Properties object. ConnectionCommonsPool2Factory passes that object to
 * ClientGlobal.initByProperties before building its pool, and uses getRetryCount to bound its
 * borrow loop. The individual getters re-read the Environment on every call, while getProperties
 * builds its map once and then returns the same instance.
 */
package com.lc.ibps.cloud.fastdfs.config;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class FastDFSConfig {
	@Autowired
	private Environment env;

	/**
	 * 默认配置的路径
	 */
	private static final String DEFAULT_PATH = "config/fdfs_client.conf";

	/**
	 * 默认编码
	 */
	private static final String DEFAULT_CHARSET = "utf-8";

	/**
	 * 默认过期时间
	 */
	private static final long DEFAULT_EXPIRE_TIME = 600L;
	
	/**
	 * 默认重试次数
	 */
	private static final int DEFAULT_RETRY_COUNT = 5;

	/**
	 * 默认的连接超时时间（秒）
	 */
	private final static int DEFAULT_CONNECT_TIMEOUT_IN_SECONDS = 2;

	/**
	 * 默认的网络超时时间（秒）
	 */
	private final static int DEFAULT_NETWORK_TIMEOUT_IN_SECONDS = 3;

	/**
	 * 过期时间
	 */
	public static final String expireTimeKey = "fastdfs.common.expire-time";
	/**
	 * The default is 600; unlike most settings here, this value is not copied into getProperties.
	 */
	private long expireTime = DEFAULT_EXPIRE_TIME;
	public long getExpireTime() {
		if(env.containsProperty(expireTimeKey)){
			return env.getProperty(expireTimeKey, Long.class, expireTime);
		}
		return expireTime;
	}
	
	/**
	 * 重试次数
	 */
	public static final String retryCountKey = "fastdfs.common.retry-count";
	/**
	 * This is the upper bound on borrow attempts in ConnectionCommonsPool2Factory.getConnection:
	 * with the default 5, the caller gets null after five failed borrows, and zero or a negative
	 * value returns null without trying.
	 */
	private int retryCount = DEFAULT_RETRY_COUNT;
	public int getRetryCount() {
		if(env.containsProperty(retryCountKey)){
			return env.getProperty(retryCountKey, Integer.class, retryCount);
		}
		return retryCount;
	}

	/**
	 * 默认配置路径
	 */
	public static final String configPathKey = "fastdfs.common.config-path";
	/**
	 * getProperties does not include this path, so the client is configured from the individual
	 * keys below rather than from this file.
	 */
	private String configPath = DEFAULT_PATH;
	public String getConfigPath() {
		if(env.containsProperty(configPathKey)){
			// No target type is passed, so the raw property string is returned unchanged.
			return env.getProperty(configPathKey,  configPath);
		}
		return configPath;
	}

	/**
	 * 连接超时时间
	 */
	public static final String connectTimeoutInSecondsKey = "fastdfs.common.connect-timeout-in-seconds";
	private int connectTimeoutInSeconds = DEFAULT_CONNECT_TIMEOUT_IN_SECONDS;
	public int getConnectTimeoutInSeconds() {
		if(env.containsProperty(connectTimeoutInSecondsKey)){
			return env.getProperty(connectTimeoutInSecondsKey, Integer.class, connectTimeoutInSeconds);
		}
		return connectTimeoutInSeconds;
	}

	/**
	 * 传输超时时间
	 */
	public static final String networkTimeoutInSecondsKey = "fastdfs.common.network-timeout-in-seconds";
	private int networkTimeoutInSeconds = DEFAULT_NETWORK_TIMEOUT_IN_SECONDS;
	public int getNetworkTimeoutInSeconds() {
		if(env.containsProperty(networkTimeoutInSecondsKey)){
			return env.getProperty(networkTimeoutInSecondsKey, Integer.class, networkTimeoutInSeconds);
		}
		return networkTimeoutInSeconds;
	}

	/**
	 * 编码
	 */
	public static final String charsetKey = "fastdfs.common.charset";
	private String charset = DEFAULT_CHARSET;
	public String getCharset() {
		if(env.containsProperty(charsetKey)){
			return env.getProperty(charsetKey, charset);
		}
		return charset;
	}

	/**
	 * 默认HTTP端口
	 */
	public static final String httpTrackerHttpPortKey = "fastdfs.common.http-tracker-http-port";
	/**
	 * The default 6666 reaches the client as the string "6666" through getProperties.
	 */
	private int httpTrackerHttpPort = 6666;
	public int getHttpTrackerHttpPort() {
		if(env.containsProperty(httpTrackerHttpPortKey)){
			return env.getProperty(httpTrackerHttpPortKey, Integer.class, httpTrackerHttpPort);
		}
		return httpTrackerHttpPort;
	}

	/**
	 * 是否开启防盗链
	 */
	public static final String httpAntiStealTokenKey = "fastdfs.common.http-anti-steal-token";
	/**
	 * This is passed through as text to the client's fastdfs.http_anti_steal_token entry; the
	 * default is "no".
	 */
	private String httpAntiStealToken = "no";
	public String getHttpAntiStealToken() {
		if(env.containsProperty(httpAntiStealTokenKey)){
			return env.getProperty(httpAntiStealTokenKey, httpAntiStealToken);
		}
		return httpAntiStealToken;
	}

	/**
	 * 密钥
	 */
	public static final String httpSecretKeyKey = "fastdfs.common.http-secret-key";
	/**
	 * This fallback is used only when the key is absent, and it reaches the client through
	 * getProperties.
	 */
	private String httpSecretKey = "FastDFS1234567890";
	public String getHttpSecretKey() {
		if(env.containsProperty(httpSecretKeyKey)){
			return env.getProperty(httpSecretKeyKey, httpSecretKey);
		}
		return httpSecretKey;
	}

	/**
	 * 服务器地址（集群用逗号分隔）
	 */
	public static final String trackerServersKey = "fastdfs.common.tracker-servers";
	/**
	 * A comma-separated host:port list; the default names a single tracker on the local machine at
	 * port 22122.
	 */
	private String trackerServers = "127.0.0.1:22122";
	public String getTrackerServers() {
		if(env.containsProperty(trackerServersKey)){
			return env.getProperty(trackerServersKey, trackerServers);
		}
		return trackerServers;
	}
	
	/**
	 * This holds the cache for getProperties and stays null until the first call.
	 */
	private Properties prop;
	public Properties getProperties() {
		// Once the map is built, the same instance is returned, so later changes in the
		// Environment no longer reach it.
		if (prop != null) return prop;
		
		// 数值以字符串存放，Properties.getProperty 只读取字符串值
		prop = new Properties();
		// The keys use the client's underscore form, e.g. fastdfs.connect_timeout_in_seconds, not
		// the hyphenated Spring keys; retry count, expire time and config path are left out.
		prop.put("fastdfs.charset", getCharset());
		// The default 2 is stored as the string "2".
		prop.put("fastdfs.connect_timeout_in_seconds", String.valueOf(getConnectTimeoutInSeconds()));
		prop.put("fastdfs.http_anti_steal_token", getHttpAntiStealToken());
		prop.put("fastdfs.http_secret_key", getHttpSecretKey());
		prop.put("fastdfs.http_tracker_http_port", String.valueOf(getHttpTrackerHttpPort()));
		prop.put("fastdfs.network_timeout_in_seconds", String.valueOf(getNetworkTimeoutInSeconds()));
		prop.put("fastdfs.tracker_servers", getTrackerServers());
		return prop;
	}
}
