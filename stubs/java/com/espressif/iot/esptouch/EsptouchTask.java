package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Espressif's EspTouch (library not served). executeForResults sends one UDP datagram every
 * 500 ms to system property smartconfig.host (default 255.255.255.255) port smartconfig.port (default
 * 18034) until the expected number of devices acknowledge, smartconfig.timeout ms (default 60000) pass
 * or interrupt() is called. UTF-8 text, lines joined by '\n':
 *   request: SMARTCONFIG, ESPTOUCH, ssid, password, AP bssid
 *   acknowledgement, sent back to the request's source address and port: SMARTCONFIG-ACK, device bssid
 * A result is the acknowledgement's source address with the bssid it gave. No device: one failed result.
 */
public class EsptouchTask implements IEsptouchTask {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final byte[] m_byRequest;
	private IEsptouchListener m_listener;
	private DatagramSocket m_socket;
	private volatile boolean m_bIsInterrupted;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
		m_byRequest = ("SMARTCONFIG\nESPTOUCH\n" + apSsid + "\n" + apPassword + "\n"
				+ (apBssid == null ? "" : apBssid)).getBytes(UTF8);
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		m_listener = listener;
	}

	@Override
	public synchronized void interrupt() {
		m_bIsInterrupted = true;
		if (m_socket != null) {
			m_socket.close();
		}
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		List<IEsptouchResult> list = new ArrayList<IEsptouchResult>();
		try {
			synchronized (this) {
				if (!m_bIsInterrupted) {
					m_socket = new DatagramSocket();
				}
			}
			if (m_socket != null) {
				receive(list, expectTaskResultCount);
			}
		} catch (IOException e) {
			// also reached when interrupt() closes the socket
		} finally {
			if (m_socket != null) {
				m_socket.close();
			}
		}
		if (list.isEmpty()) {
			list.add(new Result(false, m_bIsInterrupted, null, null));
		}
		return list;
	}

	private void receive(List<IEsptouchResult> list, int s32Count) throws IOException {
		m_socket.setBroadcast(true);
		DatagramPacket request = new DatagramPacket(m_byRequest, m_byRequest.length,
				InetAddress.getByName(System.getProperty("smartconfig.host", "255.255.255.255")),
				Integer.getInteger("smartconfig.port", 18034));
		long s64End = System.currentTimeMillis() + Long.getLong("smartconfig.timeout", 60000);
		long s64Next = 0;
		while (!m_bIsInterrupted && list.size() < s32Count) {
			long s64Now = System.currentTimeMillis();
			if (s64Now >= s64End) {
				return;
			}
			if (s64Now >= s64Next) {
				m_socket.send(request);
				s64Next = s64Now + 500;
			}
			m_socket.setSoTimeout((int) Math.max(1, Math.min(s64Next, s64End) - s64Now));
			DatagramPacket ack = new DatagramPacket(new byte[256], 256);
			try {
				m_socket.receive(ack);
			} catch (SocketTimeoutException e) {
				continue;
			}
			String[] fields = new String(ack.getData(), 0, ack.getLength(), UTF8).split("\n");
			if (fields.length < 2 || !"SMARTCONFIG-ACK".equals(fields[0]) || isKnown(list, fields[1])) {
				continue;
			}
			Result result = new Result(true, false, fields[1], ack.getAddress());
			list.add(result);
			if (m_listener != null) {
				m_listener.onEsptouchResultAdded(result);
			}
		}
	}

	private static boolean isKnown(List<IEsptouchResult> list, String bssid) {
		for (IEsptouchResult result : list) {
			if (bssid.equals(result.getBssid())) {
				return true;
			}
		}
		return false;
	}

	private static class Result implements IEsptouchResult {
		private final boolean m_bIsSuc, m_bIsCancelled;
		private final String m_strBssid;
		private final InetAddress m_address;

		Result(boolean bIsSuc, boolean bIsCancelled, String bssid, InetAddress address) {
			m_bIsSuc = bIsSuc;
			m_bIsCancelled = bIsCancelled;
			m_strBssid = bssid;
			m_address = address;
		}

		public boolean isSuc() { return m_bIsSuc; }
		public boolean isCancelled() { return m_bIsCancelled; }
		public String getBssid() { return m_strBssid; }
		public InetAddress getInetAddress() { return m_address; }
	}
}
