// Stand-in for the native qpid messaging binding (qpidfunc.qpidsrv): a JNI wrapper around an Apache Qpid (AMQP)
// client that was never published. This pure-Java copy keeps only the members the app calls and is a client of
// the stand-in broker (stubs/server/com/mitenia/standin/MessageBroker.java), reached over TCP at the host:port
// named by the system property "qpid.broker" (e.g. "127.0.0.1:40123"; the stand-in server sets it).
//  - QuateRiaSendMessage(address, content, sender, receiver, MsgType, Utype, potrait) puts one message on an
//    address: a user queue "QUATERIA-<uid>", a group "QUATERIA_CHATGROUP_<gid>" (copied to every member queue)
//    or "QUATERIA-SYSTEMMESSAGE". The callers send from the main thread, so the socket work runs on one
//    background thread, in call order.
//  - QuateRiaRecvMessage(address, uid, handler) reads the queue on a background thread until stoprecvmess():
//    each message reaches the Handler as a Message with what = 0, getData().getString("txtMsg") = JSON
//    {sender, receiver, subject, content, potrait, MsgType, Utype} and obj = Long time in ms.
//  - openconnection()/stoprecvmess() open and close the connection state reported to OnConnChangedListener
//    (which is told the current state at once when it is set).
package qpidfunc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class qpidsrv {

	/** 连接状态变化回调 */
	public interface OnConnChangedListener {
		void connChanged(boolean coonchange);
	}

	private static final String QUEUE_PREFIX = "QUATERIA-";
	private static final int CONNECT_TIMEOUT = 5000;

	// 发送、建队列、删除群组等请求都在同一个后台线程上按调用顺序执行
	private static final ExecutorService SendThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "qpidsrv-send");
			t.setDaemon(true);
			return t;
		}
	});

	private OnConnChangedListener connChangedListener;
	private volatile boolean IsConnected = false;
	private RecvThread recvThread;

	public qpidsrv() {
	}

	/** 打开连接：代理地址（系统属性 qpid.broker）存在即视为已连接 */
	public void openconnection() {
		String broker = System.getProperty("qpid.broker");
		boolean connected = broker != null && !broker.trim().equals("");
		if (!connected) {
			System.out.println("qpidsrv: system property qpid.broker is not set, no connection");
		}
		setConnected(connected);
	}

	public void setonConnChangedListener(OnConnChangedListener listener) {
		connChangedListener = listener;
		if (listener != null) {
			listener.connChanged(IsConnected);
		}
	}

	/** 创建用户队列 QUATERIA-<uid> */
	public void buildqueue(String uid) {
		final String address = uid != null && uid.startsWith(QUEUE_PREFIX) ? uid : QUEUE_PREFIX + uid;
		request("BUILD", address);
	}

	/**
	 * 发送消息
	 * @param address  QUATERIA-<uid>、QUATERIA_CHATGROUP_<gid> 或 QUATERIA-SYSTEMMESSAGE
	 * @param content  消息内容
	 * @param sender   发送者 id
	 * @param receiver 接收者 id（好友 uid 或群 gid）
	 * @param MsgType  消息类型（1 文字 2 图片 ...，通知为 -1）
	 * @param Utype    会话类型（1 单聊 2 群聊 3-9 通知 ...）
	 * @param potrait  头像
	 */
	public void QuateRiaSendMessage(String address, String content, String sender, String receiver,
			String MsgType, String Utype, String potrait) {
		request("SEND", address, sender, receiver, content, MsgType, Utype, potrait);
	}

	/** 解散群组：删除群地址及其全部绑定 */
	public void DeleteGroupChat(String groupAddress) {
		request("DELETE", groupAddress);
	}

	/** 退出/移出群组：参数为 "QUATERIA_CHATGROUP_<gid>+QUATERIA-<uid>[+QUATERIA-<uid>...]" */
	public void DeleteFromGroupChat(String groupAndMembers) {
		if (groupAndMembers == null) {
			return;
		}
		String[] names = groupAndMembers.split("\\+");
		for (int i = 1; i < names.length; i++) {
			if (!names[i].equals("")) {
				request("UNBIND", names[0], names[i]);
			}
		}
	}

	/** 在后台线程接收队列消息，直到 stoprecvmess() */
	public synchronized void QuateRiaRecvMessage(String address, String uid, Handler handler) {
		stopRecvThread();
		String broker = System.getProperty("qpid.broker");
		if (broker == null || broker.trim().equals("")) {
			System.out.println("qpidsrv: system property qpid.broker is not set, cannot receive");
			setConnected(false);
			return;
		}
		if (address == null) {
			address = QUEUE_PREFIX + uid;
		}
		recvThread = new RecvThread(broker.trim(), address, handler);
		recvThread.start();
	}

	/** 停止接收并关闭连接 */
	public void stoprecvmess() {
		synchronized (this) {
			stopRecvThread();
		}
		setConnected(false);
	}

	private void stopRecvThread() {
		if (recvThread != null) {
			recvThread.shutdown();
			recvThread = null;
		}
	}

	private void setConnected(boolean connected) {
		IsConnected = connected;
		OnConnChangedListener listener = connChangedListener;
		if (listener != null) {
			listener.connChanged(connected);
		}
	}

	private void request(final String... tokens) {
		final String broker = System.getProperty("qpid.broker");
		if (broker == null || broker.trim().equals("")) {
			System.out.println("qpidsrv: system property qpid.broker is not set, " + tokens[0] + " dropped");
			return;
		}
		SendThread.execute(new Runnable() {
			public void run() {
				Socket socket = null;
				try {
					socket = connect(broker.trim());
					writeLine(socket.getOutputStream(), line(tokens));
					BufferedReader in = new BufferedReader(
							new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String reply = in.readLine();
					if (!"OK".equals(reply)) {
						System.out.println("qpidsrv: " + tokens[0] + " failed: " + reply);
					}
				} catch (IOException e) {
					System.out.println("qpidsrv: " + tokens[0] + " failed: " + e);
				} finally {
					closeQuietly(socket);
				}
			}
		});
	}

	/** 接收线程：读取 "MSG <time> <json>"，交给 Handler 后回复 "ACK" */
	private class RecvThread extends Thread {
		private final String broker;
		private final String address;
		private final Handler handler;
		private volatile boolean stopped = false;
		private volatile Socket socket;

		RecvThread(String broker, String address, Handler handler) {
			super("qpidsrv-recv-" + address);
			setDaemon(true);
			this.broker = broker;
			this.address = address;
			this.handler = handler;
		}

		void shutdown() {
			stopped = true;
			closeQuietly(socket);
			interrupt();
		}

		@Override
		public void run() {
			try {
				socket = connect(broker);
				if (stopped) {
					return;
				}
				OutputStream out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				writeLine(out, line("RECV", address));
				if (!"OK".equals(in.readLine())) {
					throw new IOException("broker refused RECV " + address);
				}
				String line;
				while (!stopped && (line = in.readLine()) != null) {
					String[] t = line.split(" ", -1);
					if (t.length != 3 || !"MSG".equals(t[0])) {
						continue;
					}
					if (stopped) {
						break; // 未确认的消息留在队列中
					}
					if (handler != null) {
						Message msg = handler.obtainMessage(0);
						Bundle data = new Bundle();
						data.putString("txtMsg", decode(t[2]));
						msg.setData(data);
						msg.obj = Long.valueOf(Long.parseLong(t[1]));
						handler.sendMessage(msg);
					}
					writeLine(out, "ACK");
				}
			} catch (IOException e) {
				if (!stopped) {
					System.out.println("qpidsrv: receiving " + address + " failed: " + e);
				}
			} finally {
				closeQuietly(socket);
			}
			if (!stopped) {
				// 连接断开（不是 stoprecvmess 主动停止）
				synchronized (qpidsrv.this) {
					if (recvThread == this) {
						recvThread = null;
					}
				}
				setConnected(false);
			}
		}
	}

	private static Socket connect(String broker) throws IOException {
		int colon = broker.lastIndexOf(':');
		if (colon < 0) {
			throw new IOException("qpid.broker must be host:port, not " + broker);
		}
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(broker.substring(0, colon),
				Integer.parseInt(broker.substring(colon + 1).trim())), CONNECT_TIMEOUT);
		return socket;
	}

	private static String line(String... tokens) {
		StringBuilder b = new StringBuilder(tokens[0]);
		for (int i = 1; i < tokens.length; i++) {
			b.append(' ').append(encode(tokens[i]));
		}
		return b.toString();
	}

	private static void writeLine(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
