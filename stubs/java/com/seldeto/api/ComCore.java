package com.seldeto.api;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement, written in Java, for the panel maker's native control-link library (its original is not to be had):
 * a TCP link to the panel/server named in a StructNetInfo record, sending framed XML and handing each received
 * frame's XML body to the registered object's XPCallBack(byte[]). Handle 0 or an unknown handle does nothing.
 */
public class ComCore {
	static final AtomicLong s_s64Handle = new AtomicLong();
	static volatile String s_strHost;
	static volatile int s_s32Port;
	private static final Map<Long, Link> s_mapLink = new ConcurrentHashMap<Long, Link>();

	public static long CMOpenHandle() {
		long h = s_s64Handle.incrementAndGet();
		s_mapLink.put(h, new Link("ComCore"));
		return h;
	}

	public static void CMSetCallBack(long h, Object cb) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.m_objCallBack = cb;
		}
	}

	public static void CMSetNetInfo(long h, byte[] info, int len) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.setNetInfo(info);
			s_strHost = l.m_strHost;
			s_s32Port = l.m_s32Port;
		}
	}

	public static void CMStartRun(long h) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.start();
		}
	}

	/** The login is sent now if connected, and again after every reconnect. */
	public static void CMReqXmlLogin(long h, byte[] data, int len) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.setFirst(data);
		}
	}

	public static void CMReqXml(long h, byte[] data, int len) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.send(data, true);
		}
	}

	public static void CMReqXmlUnLogin(long h) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.m_bFirst = null;
			l.m_bIsKeepAlive = false;
			l.send(frame("<Root><Pair><UnLogin><Err/></UnLogin></Pair></Root>"), true);
		}
	}

	public static void CMKeepAlive(long h, boolean on) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.keepAlive(on);
		}
	}

	public static boolean CMIsRunning(long h) {
		Link l = s_mapLink.get(h);
		return l != null && l.m_bIsRunning;
	}

	public static void CMStopRun(long h) {
		Link l = s_mapLink.get(h);
		if (l != null) {
			l.stop();
		}
	}

	public static void CMCloseHandle(long h) {
		Link l = s_mapLink.remove(h);
		if (l != null) {
			l.m_objCallBack = null;
			l.stop();
		}
	}

	static byte[] frame(String body) {
		return ("@ieM" + String.format("%04d", body.length()) + "00000000" + body + "0000").getBytes(StandardCharsets.UTF_8);
	}

	static String cString(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, off, Math.max(0, end - off), StandardCharsets.ISO_8859_1).trim();
	}

	/** Calls a public method of a callback object, as the native library did through JNI; its faults stay there. */
	static void call(Object cb, String method, Class<?>[] types, Object... args) {
		if (cb == null) {
			return;
		}
		try {
			cb.getClass().getMethod(method, types).invoke(cb, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One TCP link: connects on its own thread, resends m_bFirst after each connect, reconnects while running. */
	static class Link implements Runnable {
		private final String m_strName;
		private final List<byte[]> m_listQueue = new ArrayList<byte[]>();
		volatile Object m_objCallBack;
		volatile byte[] m_bFirst;
		volatile boolean m_bIsRunning;
		volatile boolean m_bIsKeepAlive;
		String m_strHost;
		int m_s32Port;
		private Socket m_socket;
		private OutputStream m_out;
		private volatile Thread m_thread;
		private Thread m_threadAlive;

		Link(String name) {
			m_strName = name;
		}

		void setNetInfo(byte[] info) {
			m_strHost = cString(info, 32, 128);
			m_s32Port = (info[160] & 0xff) | (info[161] & 0xff) << 8 | (info[162] & 0xff) << 16 | (info[163] & 0xff) << 24;
		}

		synchronized void setFirst(byte[] data) {
			m_bFirst = data;
			send(data, false);
		}

		synchronized void send(byte[] data, boolean queue) {
			if (m_out != null) {
				try {
					m_out.write(data);
					m_out.flush();
					return;
				} catch (IOException e) {
					close();
				}
			}
			if (queue) {
				m_listQueue.add(data);
			}
		}

		synchronized void start() {
			if (!m_bIsRunning) {
				m_bIsRunning = true;
				m_thread = new Thread(this, m_strName);
				m_thread.start();
			}
		}

		synchronized void stop() {
			m_bIsRunning = false;
			m_bIsKeepAlive = false;
			m_thread = null;
			close();
			notifyAll();
		}

		private synchronized void close() {
			try {
				if (m_socket != null) {
					m_socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_socket = null;
			m_out = null;
		}

		synchronized void keepAlive(boolean on) {
			m_bIsKeepAlive = on;
			if (on && m_threadAlive == null) {
				m_threadAlive = new Thread(new Runnable() {
					@Override
					public void run() {
						heartbeat();
					}
				}, m_strName + "Alive");
				m_threadAlive.start();
			}
		}

		private synchronized void heartbeat() {
			try {
				while (m_bIsKeepAlive) {
					wait(15000);
					if (m_bIsKeepAlive) {
						send(frame("<Alive/>"), false);
					}
				}
			} catch (InterruptedException e) {
				// ends the heartbeat
			}
			m_threadAlive = null;
		}

		@Override
		public void run() {
			while (m_thread == Thread.currentThread()) {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(m_strHost, m_s32Port), 5000);
					synchronized (this) {
						if (m_thread != Thread.currentThread()) {
							s.close();
							break;
						}
						m_socket = s;
						m_out = s.getOutputStream();
						if (m_bFirst != null) {
							m_out.write(m_bFirst);
						}
						for (byte[] b : m_listQueue) {
							m_out.write(b);
						}
						m_listQueue.clear();
						m_out.flush();
					}
					Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
					for (String body; (body = readBody(in)) != null; ) {
						if (!body.startsWith("<Alive")) {
							call(m_objCallBack, "XPCallBack", new Class<?>[]{byte[].class}, (Object) body.getBytes(StandardCharsets.UTF_8));
						}
					}
				} catch (Exception e) {
					// not reachable or link lost: retry below while running
				}
				synchronized (this) {
					if (m_socket == s) {
						close();
					}
					try {
						s.close();
						if (m_thread == Thread.currentThread()) {
							wait(3000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/** XML body of the next frame (length = chars of the body), or null at the end of the stream. */
		private static String readBody(Reader in) throws IOException {
			String magic = "@ieM";
			for (int i = 0; i < 4; ) {
				int c = in.read();
				if (c < 0) {
					return null;
				}
				i = c == magic.charAt(i) ? i + 1 : (c == '@' ? 1 : 0);
			}
			String body = read(in, Integer.parseInt(read(in, 12).substring(0, 4)));
			read(in, 4);
			return body;
		}

		private static String read(Reader in, int n) throws IOException {
			char[] c = new char[n];
			for (int i = 0; i < n; ) {
				int k = in.read(c, i, n - i);
				if (k < 0) {
					throw new EOFException();
				}
				i += k;
			}
			return new String(c);
		}
	}
}
