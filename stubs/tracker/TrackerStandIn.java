/*
 * Stand-in for a FastDFS tracker server, not the real one: the tests and the README's example start it,
 * since no tracker can be had here. It listens on 127.0.0.1 only, serves each connection on its own
 * thread, many requests to a connection, and answers just what the FastDFS Java client sends on this
 * project's paths; every reply carries command 100:
 * - 101, which storage server to store to: status 0 and the next of the storage servers that it was
 *   started with, in turn, all in group "group1" with store path 0; with none, status 2 and no body;
 * - 111, active test: status 0;
 * - 82, quit, the end of the stream, or any other command: the connection is closed.
 * Run: java stubs/tracker/TrackerStandIn.java PORT [IP:PORT ...]
 */
package tracker;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackerStandIn implements Closeable {
	private static final byte RESP = 100;
	private static final byte QUERY_STORE = 101;
	private static final byte ACTIVE_TEST = 111;

	private final ServerSocket server;
	private final List<InetSocketAddress> storageServers;
	private final AtomicInteger next = new AtomicInteger();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	/**
	 * Listens on 127.0.0.1:port (0 takes a free port) and serves until close.
	 */
	public TrackerStandIn(int port, List<InetSocketAddress> storageServers) throws IOException {
		this.storageServers = storageServers;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		start(this::accept);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Stops listening and closes every open connection, as a tracker that has gone.
	 */
	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	private static void start(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				start(() -> serve(client));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] header = new byte[10];
			while (true) {
				in.readFully(header);
				// The request body is read and ignored here, whereas a FastDFS tracker acts on
				// what the body carries.
				in.readFully(new byte[(int) ByteBuffer.wrap(header).getLong()]);
				if (header[8] == ACTIVE_TEST) {
					out.write(reply((byte) 0, new byte[0]));
				} else if (header[8] == QUERY_STORE && storageServers.isEmpty()) {
					out.write(reply((byte) 2, new byte[0]));
				} else if (header[8] == QUERY_STORE) {
					InetSocketAddress storage = storageServers.get(Math.floorMod(next.getAndIncrement(), storageServers.size()));
					ByteBuffer body = ByteBuffer.allocate(40);
					// The group name and store path are fixed here, whereas a FastDFS tracker
					// reports the group and path it chose.
					body.put(Arrays.copyOf("group1".getBytes(StandardCharsets.US_ASCII), 16));
					body.put(Arrays.copyOf(storage.getHostString().getBytes(StandardCharsets.US_ASCII), 15));
					body.putLong(storage.getPort()).put((byte) 0);
					out.write(reply((byte) 0, body.array()));
				} else {
					return;
				}
			}
		} catch (IOException e) {
			// the client went away, or close() ended the connection
		} finally {
			clients.remove(client);
		}
	}

	private static byte[] reply(byte status, byte[] body) {
		return ByteBuffer.allocate(10 + body.length).putLong(body.length).put(RESP).put(status).put(body).array();
	}

	public static void main(String[] args) throws Exception {
		List<InetSocketAddress> storageServers = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			String[] hostPort = args[i].split(":");
			storageServers.add(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
		}
		TrackerStandIn tracker = new TrackerStandIn(Integer.parseInt(args[0]), storageServers);
		System.out.println("tracker stand-in on 127.0.0.1:" + tracker.getPort() + ", storage servers " + storageServers);
		Thread.currentThread().join();
	}
}
