/*
 * Pool factory that commons-pool2 calls to open, close and check TrackerServer connections for the
 * pool built in ConnectionCommonsPool2Factory. A new connection is kept only if the tracker can
 * also name a storage server. Validation runs an active test on the connection and then releases
 * it.
 */
package com.lc.ibps.cloud.fastdfs.factory;

import java.io.IOException;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.csource.common.MyException;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;
import org.csource.fastdfs.pool.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactory extends BasePooledObjectFactory<TrackerServer> {
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionFactory.class);

	/**
	 * 创建连接
	 */
	@Override
	public TrackerServer create() throws Exception {
		// This needs ClientGlobal to be initialised already, which getConnection does before it
		// creates the pool.
		TrackerClient trackerClient = new TrackerClient();
		TrackerServer trackerServer = trackerClient.getTrackerServer();
		if (trackerServer != null) {
			// getStoreStorage acts as a probe: a tracker with no storage to offer is closed and
			// treated as a failed creation.
			if (trackerClient.getStoreStorage(trackerServer) == null) {
				// 没找到 Storage 时关闭连接并返回空
				try {
					trackerServer.getConnection().close();
				} catch (Exception e) {
					LOGGER.error("ConnectionFactory creat()", e);
				}
				trackerServer = null;
			}
		}
		// This is null when no tracker was reached or no storage was found; makeObject wraps that
		// null unchanged.
		return trackerServer;
	}

	/**
	 * 包装
	 */
	@Override
	public PooledObject<TrackerServer> wrap(TrackerServer trackerServer) {
		return new DefaultPooledObject<TrackerServer>(trackerServer);
	}

	/**
	 * 创建并包装
	 */
	@Override
	public PooledObject<TrackerServer> makeObject() throws Exception {
		return wrap(create());
	}

	/**
	 * 销毁
	 */
	@Override
	public void destroyObject(PooledObject<TrackerServer> p) throws Exception {
		TrackerServer trackerServer;
		try {
			trackerServer = p.getObject();
			// This check skips the null objects that create can yield.
			if (null != trackerServer) {
				trackerServer.getConnection().close();
				LOGGER.info("关闭trackerServer正常");
			}
		} catch (IOException e) {
			LOGGER.error("关闭trackerServer异常", e);
		}
	}

	/**
	 * 验证
	 */
	@Override
	public boolean validateObject(PooledObject<TrackerServer> p) {
		TrackerServer trackerServer = p.getObject();
		try {
			Connection connection = trackerServer.getConnection();
			try {
				// The activeTest result decides whether the pool keeps the object; an IOException
				// or MyException counts as invalid and yields false.
				return connection.activeTest();
			} finally {
				// give the connection back to the client, or each test keeps one of its connections
				connection.release();
			}
		} catch (IOException e) {
			LOGGER.error("验证trackerServer异常", e);
		} catch (MyException e) {
			LOGGER.error("验证trackerServer异常", e);
		}
		return false;
	}
}
