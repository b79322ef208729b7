/*
 * Checks, through contexts from FastDFSConfigTest.context, that ConnectionCommonsPool2Factory
 * lends tracker connections, reuses returned ones, keeps to pool limits and yields null rather
 * than throwing when no connection can be had. Each test points fastdfs.common.tracker-servers at
 * a TrackerStandIn on a free port.
 */
package com.lc.ibps.cloud.fastdfs;

import static com.lc.ibps.cloud.fastdfs.FastDFSConfigTest.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.TrackerServer;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;

import tracker.TrackerStandIn;

class ConnectionCommonsPool2FactoryTest {

	/**
	 * The one storage server the tracker names in answer to a store query; nothing here connects
	 * to it.
	 */
	private static final List<InetSocketAddress> STORAGE = Collections.singletonList(new InetSocketAddress("127.0.0.1", 23000));

	private static ConnectionCommonsPool2Factory factory(AnnotationConfigApplicationContext context) {
		return context.getBean(ConnectionCommonsPool2Factory.class);
	}

	@Test
	void lendsAndTakesBack() throws Exception {
		try (TrackerStandIn tracker = new TrackerStandIn(0, STORAGE);
				AnnotationConfigApplicationContext context = context("fastdfs.common.tracker-servers=127.0.0.1:" + tracker.getPort())) {
			TrackerServer first = factory(context).getConnection();
			// The address carries the tracker's own port, so the tracker-servers property reached
			// the client.
			assertEquals(new InetSocketAddress("127.0.0.1", tracker.getPort()), first.getInetSocketAddress());
			factory(context).releaseConnection(first);
			// each borrow tests the connection: more borrows than the client keeps connections to a tracker
			for (int i = 0; i < ClientGlobal.g_connection_pool_max_count_per_entry; i++) {
				TrackerServer again = factory(context).getConnection();
				// Getting the same object back shows that the idle connection passed its test and
				// was reused, not replaced.
				assertSame(first, again);
				factory(context).releaseConnection(again);
			}
		}
	}

	@Test
	void poolSettingsReachThePool() throws Exception {
		try (TrackerStandIn tracker = new TrackerStandIn(0, STORAGE);
				AnnotationConfigApplicationContext context = context("fastdfs.common.tracker-servers=127.0.0.1:" + tracker.getPort(),
						"fastdfs.common.retry-count=2", "fastdfs.pool.max-total=1", "fastdfs.pool.max-wait-millis=100")) {
			// With max-total=1 and the first connection still out, the second borrow waits up to
			// 100 ms, and the test expects null, not an exception.
			assertNotNull(factory(context).getConnection());
			assertNull(factory(context).getConnection());
		}
	}

	@Test
	void refusals() throws Exception {
		String retries = "fastdfs.common.retry-count=2";
		// With an empty list, the tracker answers a store query with status 2.
		try (TrackerStandIn tracker = new TrackerStandIn(0, Collections.emptyList());
				AnnotationConfigApplicationContext context = context("fastdfs.common.tracker-servers=127.0.0.1:" + tracker.getPort(), retries)) {
			assertNull(factory(context).getConnection(), "a tracker that knows no storage server");
		}
		// Not in try-with-resources because it is closed midway; getPort still returns the bound
		// port after close, for the last block.
		TrackerStandIn gone = new TrackerStandIn(0, STORAGE);
		try (AnnotationConfigApplicationContext context = context("fastdfs.common.tracker-servers=127.0.0.1:" + gone.getPort(), retries)) {
			factory(context).releaseConnection(factory(context).getConnection());
			// close shuts the listener and every open connection, so the pooled connection fails
			// its test on the next borrow.
			gone.close();
			assertNull(factory(context).getConnection(), "a returned connection whose tracker has gone");
		}
		try (AnnotationConfigApplicationContext context = context("fastdfs.common.tracker-servers=127.0.0.1:" + gone.getPort(), retries)) {
			assertNull(factory(context).getConnection(), "an address where nothing listens");
		}
	}
}
