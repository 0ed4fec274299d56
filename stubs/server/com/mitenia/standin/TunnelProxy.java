// Stand-in for the internet between the app and its ~14 https hosts and many plain-http media hosts: a small
// HTTP proxy on 127.0.0.1 that the JVM proxy properties point at. "CONNECT host:443" is tunnelled to the
// stand-in's HttpsServer, and an absolute-URI plain-http request ("GET http://host/x HTTP/1.1") is piped
// unchanged to the stand-in's HttpServer. Host names are never resolved.
package com.mitenia.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TunnelProxy implements AutoCloseable {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** First line of every connection the proxy accepted, e.g. "CONNECT www.portal.example:443 HTTP/1.1". */
	public final List<String> requestLines = Collections.synchronizedList(new ArrayList<String>());

	private final int httpsPort;
	private final int httpPort;
	private final ServerSocket server;
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	private volatile boolean closed;

	public TunnelProxy(int httpsPort, int httpPort) throws IOException {
		this.httpsPort = httpsPort;
		this.httpPort = httpPort;
		server = new ServerSocket(0, 50, LOOPBACK);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "standin-proxy-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				final Socket client = server.accept();
				sockets.add(client);
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}, "standin-proxy-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!closed) {
					System.out.println("[standin] proxy accept failed: " + e);
				}
			}
		}
	}

	private void serve(Socket client) {
		Socket up = null;
		try {
			InputStream in = client.getInputStream();
			// request line + headers, no more: the rest belongs to the tunnel or to the piped request
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int last4 = 0, b;
			while (last4 != 0x0d0a0d0a && (b = in.read()) >= 0) {
				head.write(b);
				last4 = (last4 << 8) | b;
			}
			if (head.size() == 0) {
				closeQuietly(client);
				return;
			}
			String line = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
			requestLines.add(line);
			boolean connect = line.startsWith("CONNECT ");
			up = new Socket(LOOPBACK, connect ? httpsPort : httpPort);
			sockets.add(up);
			if (connect) {
				client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				client.getOutputStream().flush();
			} else {
				up.getOutputStream().write(head.toByteArray());
				up.getOutputStream().flush();
			}
			pipe(up.getInputStream(), client.getOutputStream(), client, up);
			pipe(in, up.getOutputStream(), client, up);
		} catch (IOException e) {
			closeQuietly(client);
			closeQuietly(up);
		}
	}

	/** Copies until EOF or error on its own thread, then closes both sockets. */
	private void pipe(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[16384];
				try {
					int n;
					while ((n = from.read(buf)) >= 0) {
						to.write(buf, 0, n);
						to.flush();
					}
				} catch (IOException e) {
					// the other direction closed the sockets
				} finally {
					closeQuietly(a);
					closeQuietly(b);
					sockets.remove(a);
					sockets.remove(b);
				}
			}
		}, "standin-proxy-pipe");
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(Socket s) {
		if (s == null) {
			return;
		}
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				closeQuietly(s);
			}
			sockets.clear();
		}
	}
}
