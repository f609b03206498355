package com.seldeto.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement, written in Java, for the panel maker's native push-link library: a TCP link like ComCore's that sends
 * the XPSetMeiInfo registration after every (re)connect and hands each pushed XML body to XPCallBack(byte[]).
 */
public class PushCore {
	private static final Map<Long, ComCore.Link> s_mapLink = new ConcurrentHashMap<Long, ComCore.Link>();

	public static long XPOpenHandle() {
		long h = ComCore.s_s64Handle.incrementAndGet();
		s_mapLink.put(h, new ComCore.Link("PushCore"));
		return h;
	}

	public static void XPSetCallBack(long h, Object cb) {
		ComCore.Link l = s_mapLink.get(h);
		if (l != null) {
			l.m_objCallBack = cb;
		}
	}

	public static void XPSetNetInfo(long h, byte[] info, int len) {
		ComCore.Link l = s_mapLink.get(h);
		if (l != null) {
			l.setNetInfo(info);
		}
	}

	public static void XPSetMeiInfo(long h, byte[] data, int len) {
		ComCore.Link l = s_mapLink.get(h);
		if (l != null) {
			l.setFirst(data);
		}
	}

	public static void XPStartRun(long h) {
		ComCore.Link l = s_mapLink.get(h);
		if (l != null) {
			l.start();
		}
	}

	public static void XPStopRun(long h) {
		ComCore.Link l = s_mapLink.get(h);
		if (l != null) {
			l.stop();
		}
	}

	public static void XPCloseHandle(long h) {
		ComCore.Link l = s_mapLink.remove(h);
		if (l != null) {
			l.m_objCallBack = null;
			l.stop();
		}
	}
}
