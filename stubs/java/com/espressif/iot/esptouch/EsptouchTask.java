package com.espressif.iot.esptouch;

import android.content.Context;

import com.integrity_project.smartconfiglib.SmartConfigLink;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Espressif's EspTouch (library not served). executeForResults sends the request through
 * SmartConfigLink until the expected number of devices acknowledge, the time is up or interrupt() is called.
 * UTF-8 text, lines joined by '\n':
 *   request: SMARTCONFIG, ESPTOUCH, ssid, password, AP bssid
 *   acknowledgement, sent back to the request's source address and port: SMARTCONFIG-ACK, device bssid
 * A result is the acknowledgement's source address with the bssid it gave. No device: one failed result.
 */
public class EsptouchTask implements IEsptouchTask {
	private final byte[] m_byRequest;
	private IEsptouchListener m_listener;
	private DatagramSocket m_socket;
	private volatile boolean m_bIsInterrupted;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
		m_byRequest = ("SMARTCONFIG\nESPTOUCH\n" + apSsid + "\n" + apPassword + "\n"
				+ (apBssid == null ? "" : apBssid)).getBytes(StandardCharsets.UTF_8);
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
	public List<IEsptouchResult> executeForResults(final int expectTaskResultCount) {
		final List<IEsptouchResult> list = new ArrayList<IEsptouchResult>();
		try {
			synchronized (this) {
				if (!m_bIsInterrupted) {
					m_socket = new DatagramSocket();
				}
			}
			if (m_socket != null) {
				m_socket.setBroadcast(true);
				SmartConfigLink.transmit(m_socket, m_byRequest, new SmartConfigLink.Callback() {
					public boolean isStopped() {
						// A count of 0 or less stops before any send and gives one failed result;
						// Espressif's task treats it as no limit.
						return m_bIsInterrupted || list.size() >= expectTaskResultCount;
					}

					public boolean onAck(String text, InetAddress from) {
						String[] fields = text.split("\n");
						if (fields.length >= 2 && "SMARTCONFIG-ACK".equals(fields[0]) && !isKnown(list, fields[1])) {
							Result result = new Result(true, false, fields[1], from);
							list.add(result);
							if (m_listener != null) {
								m_listener.onEsptouchResultAdded(result);
							}
						}
						return false;
					}
				});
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
