package com.integrity_project.smartconfiglib;

import com.integrity_project.smartconfiglib.FirstTimeConfigListener.FtcEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * Stand-in for TI's SmartConfig FirstTimeConfig (library not served). transmitSettings starts a thread
 * that sends one UDP datagram every 500 ms to system property smartconfig.host (default 255.255.255.255)
 * port smartconfig.port (default 18034) until a device acknowledges (FTC_SUCCESS), smartconfig.timeout ms
 * (default 60000) pass (FTC_TIMEOUT), sending fails (FTC_ERROR) or stopTransmitting() is called (no event).
 * UTF-8 text, lines joined by '\n':
 *   request: SMARTCONFIG, CC3000, ssid, password, device name
 *   acknowledgement, sent back to the request's source address and port: SMARTCONFIG-ACK, device bssid
 * The gateway address and key are accepted and not used (no key is given by the app).
 */
public class FirstTimeConfig {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final FirstTimeConfigListener m_listener;
	private final byte[] m_byRequest;
	private DatagramSocket m_socket;
	private volatile boolean m_bIsStopped;

	public FirstTimeConfig(FirstTimeConfigListener listener, String password, byte[] key, String gatewayIp,
			String ssid, String deviceName) {
		m_listener = listener;
		m_byRequest = ("SMARTCONFIG\nCC3000\n" + ssid + "\n" + password + "\n" + deviceName).getBytes(UTF8);
	}

	public synchronized void transmitSettings() throws IOException {
		m_socket = new DatagramSocket();
		m_socket.setBroadcast(true);
		final DatagramSocket socket = m_socket;
		new Thread("FirstTimeConfig") {
			@Override
			public void run() {
				FtcEvent event;
				Exception ex = null;
				try {
					event = transmit(socket) ? FtcEvent.FTC_SUCCESS : FtcEvent.FTC_TIMEOUT;
				} catch (IOException e) {
					event = FtcEvent.FTC_ERROR;
					ex = e;
				}
				socket.close();
				if (!m_bIsStopped) {
					m_listener.onFirstTimeConfigEvent(event, ex);
				}
			}
		}.start();
	}

	public synchronized void stopTransmitting() {
		m_bIsStopped = true;
		if (m_socket != null) {
			m_socket.close();
		}
	}

	private boolean transmit(DatagramSocket socket) throws IOException {
		DatagramPacket request = new DatagramPacket(m_byRequest, m_byRequest.length,
				InetAddress.getByName(System.getProperty("smartconfig.host", "255.255.255.255")),
				Integer.getInteger("smartconfig.port", 18034));
		long s64End = System.currentTimeMillis() + Long.getLong("smartconfig.timeout", 60000);
		long s64Next = 0;
		while (!m_bIsStopped) {
			long s64Now = System.currentTimeMillis();
			if (s64Now >= s64End) {
				return false;
			}
			if (s64Now >= s64Next) {
				socket.send(request);
				s64Next = s64Now + 500;
			}
			socket.setSoTimeout((int) Math.max(1, Math.min(s64Next, s64End) - s64Now));
			DatagramPacket ack = new DatagramPacket(new byte[256], 256);
			try {
				socket.receive(ack);
			} catch (SocketTimeoutException e) {
				continue;
			}
			if (new String(ack.getData(), 0, ack.getLength(), UTF8).startsWith("SMARTCONFIG-ACK")) {
				return true;
			}
		}
		return false;
	}
}
