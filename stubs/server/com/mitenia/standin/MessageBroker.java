// Stand-in for the chat's AMQP (Apache Qpid) message broker, the server behind the native binding
// qpidfunc.qpidsrv. The qpidsrv stand-in (stubs/java/qpidfunc/qpidsrv.java) reaches it over TCP on 127.0.0.1 at
// the port named by the system property "qpid.broker" ("127.0.0.1:<port>"). It keeps, in memory:
//  - one queue per user address "QUATERIA-<uid>" (made by buildqueue or on first send/receive); a message
//    waits in its queue until a receiver has taken it (and acknowledged it);
//  - group addresses "QUATERIA_CHATGROUP_<gid>": they hold nothing themselves, a message sent to one is copied
//    to every member queue bound to it (the sender's own queue too, as with an AMQP exchange);
//  - the system address "QUATERIA-SYSTEMMESSAGE", a plain queue that no client of the app reads.
// A queue has one reader at a time: a new receiver of an address takes it over from the one before.
//
// Wire protocol (internal to this file and qpidsrv.java): UTF-8 lines, tokens separated by one space, each
// token URL-encoded (java.net.URLEncoder, so no token holds a space or a line break).
//   client: SEND <address> <sender> <receiver> <content> <MsgType> <Utype> <potrait>   broker: OK
//   client: BUILD <address>                                                              broker: OK
//   client: DELETE <address>                                                             broker: OK
//   client: UNBIND <group address> <queue address>                                       broker: OK
//   client: RECV <address>        broker: OK, then per message "MSG <time ms> <json>", client answers "ACK"
// <json> is the text the app reads from Bundle "txtMsg": {sender, receiver, subject, content, potrait, MsgType,
// Utype} with subject = receiver and MsgType/Utype as numbers when they are whole numbers.
package com.mitenia.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageBroker implements AutoCloseable {
	/** Prefix of the group addresses that fan out to their bound member queues. */
	public static final String GROUP_PREFIX = "QUATERIA_CHATGROUP_";
	/** The system address. */
	public static final String SYSTEM_ADDRESS = "QUATERIA-SYSTEMMESSAGE";

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/** How long a reader with an empty queue waits before checking that its client is still there. */
	private static final long POLL_MS = 500;
	/** How long that check listens on the client's socket. */
	private static final int PROBE_MS = 10;

	/** One stored message: its JSON text and the time the broker took it in. */
	private static final class Msg {
		final String json;
		final long time;

		Msg(String json, long time) {
			this.json = json;
			this.time = time;
		}
	}

	private final Object lock = new Object();
	private final ServerSocket server;
	private final Map<String, Deque<Msg>> queues = new HashMap<String, Deque<Msg>>();
	private final Map<String, Set<String>> bindings = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> log = new HashMap<String, List<String>>();
	/** The socket of the current reader of each queue address. */
	private final Map<String, Socket> readers = new HashMap<String, Socket>();
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	private volatile boolean closed;

	private MessageBroker() throws IOException {
		server = new ServerSocket(0, 50, LOOPBACK);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "standin-broker-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts a broker on a free loopback port. */
	public static MessageBroker start() {
		try {
			return new MessageBroker();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	/** "127.0.0.1:<port>", the value for the system property "qpid.broker". */
	public String address() {
		return LOOPBACK.getHostAddress() + ":" + port();
	}

	/** Stops accepting, drops every connection and wakes every waiting reader. */
	public void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				closeQuietly(s);
			}
			sockets.clear();
		}
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	// ------------------------------------------------------------------ Java API for the stand-in server and tests

	/** Makes the queue of an address if it does not exist yet. */
	public void buildQueue(String address) {
		synchronized (lock) {
			queue(address);
		}
	}

	/** Binds a member queue (e.g. "QUATERIA-7") to a group address (e.g. "QUATERIA_CHATGROUP_3"). */
	public void bind(String groupAddress, String queueAddress) {
		synchronized (lock) {
			Set<String> members = bindings.get(groupAddress);
			if (members == null) {
				members = new LinkedHashSet<String>();
				bindings.put(groupAddress, members);
			}
			members.add(queueAddress);
			queue(queueAddress);
		}
	}

	public void unbind(String groupAddress, String queueAddress) {
		synchronized (lock) {
			Set<String> members = bindings.get(groupAddress);
			if (members != null) {
				members.remove(queueAddress);
			}
		}
	}

	/** The member queues bound to a group address, in binding order. */
	public List<String> bound(String groupAddress) {
		synchronized (lock) {
			Set<String> members = bindings.get(groupAddress);
			return members == null ? new ArrayList<String>() : new ArrayList<String>(members);
		}
	}

	/**
	 * Deletes an address: a group loses all its bindings; a queue loses its waiting messages and leaves
	 * every group. The record of what was delivered to it (received) stays.
	 */
	public void deleteAddress(String address) {
		synchronized (lock) {
			bindings.remove(address);
			// Unlike an AMQP queue delete, which cancels the queue's consumers, this leaves the
			// current reader of the address connected. Its next send recreates the queue through
			// queue(), and that reader is then served from it.
			queues.remove(address);
			for (Set<String> members : bindings.values()) {
				members.remove(address);
			}
		}
	}

	/** Sends a message as the broker itself, e.g. a notice of the stand-in server to "QUATERIA-<uid>". */
	public void send(String address, String sender, String receiver, String content, String msgType,
			String utype, String potrait) {
		String json = "{\"sender\":" + jsonString(sender)
				+ ",\"receiver\":" + jsonString(receiver)
				+ ",\"subject\":" + jsonString(receiver)
				+ ",\"content\":" + jsonString(content)
				+ ",\"potrait\":" + jsonString(potrait)
				+ ",\"MsgType\":" + jsonNumberOrString(msgType)
				+ ",\"Utype\":" + jsonNumberOrString(utype) + "}";
		Msg msg = new Msg(json, System.currentTimeMillis());
		synchronized (lock) {
			record(address, json);
			if (isGroup(address)) {
				Set<String> members = bindings.get(address);
				if (members != null) {
					for (String member : members) {
						record(member, json);
						queue(member).addLast(msg);
					}
				}
			} else {
				queue(address).addLast(msg);
			}
			lock.notifyAll();
		}
		System.out.println("[broker] " + address + " <- " + json);
	}

	/** Every JSON text ever sent to this address (for a member queue: also the copies from its groups). */
	public List<String> received(String address) {
		synchronized (lock) {
			List<String> texts = log.get(address);
			return texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
		}
	}

	/** Waits until at least count texts were sent to this address; returns received(address). */
	public List<String> waitReceived(String address, int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (lock) {
			while (sizeOf(log.get(address)) < count && !closed) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				lock.wait(Math.min(left, POLL_MS));
			}
			return received(address);
		}
	}

	/** Number of messages waiting in the queue of this address (not yet taken by a receiver). */
	public int pending(String address) {
		synchronized (lock) {
			Deque<Msg> q = queues.get(address);
			return q == null ? 0 : q.size();
		}
	}

	/** Whether a queue exists for this address (made by buildqueue, a send or a receiver). */
	public boolean hasQueue(String address) {
		synchronized (lock) {
			return queues.containsKey(address);
		}
	}

	// ------------------------------------------------------------------ internals (callers hold lock)

	private static boolean isGroup(String address) {
		return address != null && address.startsWith(GROUP_PREFIX);
	}

	private Deque<Msg> queue(String address) {
		Deque<Msg> q = queues.get(address);
		if (q == null) {
			q = new ArrayDeque<Msg>();
			queues.put(address, q);
		}
		return q;
	}

	private void record(String address, String json) {
		List<String> texts = log.get(address);
		if (texts == null) {
			texts = new ArrayList<String>();
			log.put(address, texts);
		}
		texts.add(json);
	}

	private static int sizeOf(List<String> list) {
		return list == null ? 0 : list.size();
	}

	// ------------------------------------------------------------------ network side

	private void acceptLoop() {
		while (!closed) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return; // closed
			}
			sockets.add(s);
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						serve(s);
					} catch (IOException e) {
						// client went away
					} finally {
						sockets.remove(s);
						closeQuietly(s);
					}
				}
			}, "standin-broker-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		OutputStream out = s.getOutputStream();
		String line;
		while ((line = in.readLine()) != null) {
			String[] t = line.split(" ", -1);
			for (int i = 1; i < t.length; i++) {
				t[i] = decode(t[i]);
			}
			String cmd = t[0];
			if ("SEND".equals(cmd) && t.length == 8) {
				send(t[1], t[2], t[3], t[4], t[5], t[6], t[7]);
				writeLine(out, "OK");
			} else if ("BUILD".equals(cmd) && t.length == 2) {
				buildQueue(t[1]);
				writeLine(out, "OK");
			} else if ("DELETE".equals(cmd) && t.length == 2) {
				deleteAddress(t[1]);
				writeLine(out, "OK");
			} else if ("UNBIND".equals(cmd) && t.length == 3) {
				unbind(t[1], t[2]);
				writeLine(out, "OK");
			} else if ("RECV".equals(cmd) && t.length == 2) {
				writeLine(out, "OK");
				deliver(s, in, out, t[1]);
				return;
			} else {
				writeLine(out, "ERR " + encode("bad request: " + line));
			}
		}
	}

	/**
	 * Hands the messages of one queue to its reader, one at a time: a message leaves the queue only when the
	 * reader has acknowledged it; if the reader goes away first it is put back at the head of the queue.
	 */
	private void deliver(Socket s, BufferedReader in, OutputStream out, String address) throws IOException {
		Socket before;
		synchronized (lock) {
			queue(address);
			before = readers.put(address, s);
		}
		if (before != null && before != s) {
			closeQuietly(before); // the new reader takes the queue over
		}
		s.setSoTimeout(PROBE_MS);
		try {
			while (!closed) {
				Msg msg = null;
				synchronized (lock) {
					if (readers.get(address) != s) {
						return; // taken over
					}
					Deque<Msg> q = queues.get(address);
					if (q != null && !q.isEmpty()) {
						msg = q.pollFirst();
					} else {
						try {
							lock.wait(POLL_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (msg == null) {
					if (!stillOpen(in)) {
						return;
					}
					continue;
				}
				boolean acked = false;
				try {
					writeLine(out, "MSG " + msg.time + " " + encode(msg.json));
					acked = awaitAck(s, in);
				} catch (IOException e) {
					acked = false;
				}
				if (!acked) {
					synchronized (lock) {
						queue(address).addFirst(msg);
						lock.notifyAll();
					}
					return;
				}
			}
		} finally {
			synchronized (lock) {
				if (readers.get(address) == s) {
					readers.remove(address);
				}
			}
		}
	}

	/** The reader sends nothing while it waits, so a read either times out (open) or ends (gone). */
	private boolean stillOpen(BufferedReader in) {
		try {
			return in.read() >= 0;
		} catch (SocketTimeoutException e) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Blocks until the reader acknowledges (true) or goes away (false); no time limit, so no half-read line. */
	private boolean awaitAck(Socket s, BufferedReader in) throws IOException {
		s.setSoTimeout(0);
		try {
			return "ACK".equals(in.readLine());
		} finally {
			try {
				s.setSoTimeout(PROBE_MS);
			} catch (IOException e) {
				// closed meanwhile: the next wait notices
			}
		}
	}

	private static void writeLine(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String jsonNumberOrString(String s) {
		if (s != null && s.trim().matches("-?\\d{1,9}")) {
			return String.valueOf(Integer.parseInt(s.trim()));
		}
		return jsonString(s);
	}

	private static String jsonString(String s) {
		if (s == null) {
			s = "";
		}
		StringBuilder b = new StringBuilder(s.length() + 2);
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		return b.append('"').toString();
	}
}
