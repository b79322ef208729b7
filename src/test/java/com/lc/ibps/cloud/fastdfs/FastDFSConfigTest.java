/*
 * Builds Spring contexts over the library from key=value strings, as
 * ConnectionCommonsPool2FactoryTest also does, and checks that fastdfs.common settings become the
 * Properties that ClientGlobal.initByProperties reads.
 */
package com.lc.ibps.cloud.fastdfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.csource.fastdfs.ClientGlobal;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.lc.ibps.cloud.fastdfs.config.FastDFSConfig;

class FastDFSConfigTest {

	/**
	 * A context over the library, as an application builds it, with "key=value" properties in its
	 * Environment.
	 */
	static AnnotationConfigApplicationContext context(String... properties) {
		Map<String, Object> map = new HashMap<>();
		for (String property : properties) {
			// A limit of 2 splits only at the first "=", so a value holding "=" stays whole; a
			// string with no "=" fails on keyValue[1].
			String[] keyValue = property.split("=", 2);
			map.put(keyValue[0], keyValue[1]);
		}
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst ranks these ahead of system properties, and it must precede refresh so the
		// beans see them.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", map));
		context.scan("com.lc.ibps.cloud.fastdfs");
		context.refresh();
		return context;
	}

	@Test
	void settingsReachTheClient() throws Exception {
		try (AnnotationConfigApplicationContext context = context(
				"fastdfs.common.tracker-servers=127.0.0.1:22123,127.0.0.1:22124",
				"fastdfs.common.connect-timeout-in-seconds=7", "fastdfs.common.network-timeout-in-seconds=9")) {
			Properties properties = context.getBean(FastDFSConfig.class).getProperties();
			// The key takes the client's fastdfs.connect_timeout_in_seconds form; the value stays
			// the string "7".
			assertEquals("7", properties.getProperty("fastdfs.connect_timeout_in_seconds"));
			// ClientGlobal keeps settings in static fields, so this holds for later tests in the
			// same JVM.
			ClientGlobal.initByProperties(properties);
			InetSocketAddress[] trackers = ClientGlobal.g_tracker_group.tracker_servers;
			assertEquals(2, trackers.length);
			assertEquals(new InetSocketAddress("127.0.0.1", 22124), trackers[1]);
			// Seconds become milliseconds: 7 gives 7000, 9 gives 9000.
			assertEquals(7000, ClientGlobal.g_connect_timeout);
			assertEquals(9000, ClientGlobal.g_network_timeout);
			// not set: the code's defaults stand
			assertEquals(6666, ClientGlobal.g_tracker_http_port);
			assertFalse(ClientGlobal.g_anti_steal_token);
		}
	}
}
