package example;

import org.csource.fastdfs.StorageServer;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerServer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;

/**
 * The README's example: what a Spring application does with the pool. Settings such as
 * fastdfs.common.tracker-servers come in as -D system properties, which reach the Spring Environment.
 */
public class FastDFSExample {

	public static void main(String[] args) throws Exception {
		// Scans the same package the tests do; settings come only from -D system properties.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.lc.ibps.cloud.fastdfs")) {
			ConnectionCommonsPool2Factory factory = context.getBean(ConnectionCommonsPool2Factory.class);
			TrackerServer trackerServer = factory.getConnection();
			// The factory gives null, not an exception, when no tracker connection can be had.
			if (trackerServer == null) {
				System.out.println("no connection to a tracker");
				return;
			}
			// The storage address comes from the tracker's store answer, which is why the tracker
			// connection is released only after this.
			StorageServer storageServer = new TrackerClient().getStoreStorage(trackerServer);
			System.out.println("tracker: " + trackerServer.getInetSocketAddress());
			System.out.println("storage server: " + storageServer.getInetSocketAddress());
			factory.releaseConnection(trackerServer);
		}
	}
}
