package com.integrity_project.smartconfiglib;

import com.integrity_project.smartconfiglib.FirstTimeConfigListener.FtcEvent;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for TI's SmartConfig FirstTimeConfig (library not served). transmitSettings starts a thread
 * that sends the request through SmartConfigLink until a device acknowledges (FTC_SUCCESS), the time is up
 * (FTC_TIMEOUT), sending fails (FTC_ERROR) or stopTransmitting() is called (no event).
 * UTF-8 text, lines joined by '\n':
 *   request: SMARTCONFIG, CC3000, ssid, password, device name
 *   acknowledgement, sent back to the request's source address and port: SMARTCONFIG-ACK, device bssid
 * The gateway address and key are accepted and not used (no key is given by the app).
 */
public class FirstTimeConfig {
	private final FirstTimeConfigListener m_listener;
	private final byte[] m_byRequest;
	private DatagramSocket m_socket;
	private volatile boolean m_bIsStopped;

	public FirstTimeConfig(FirstTimeConfigListener listener, String password, byte[] key, String gatewayIp,
			String ssid, String deviceName) {
		m_listener = listener;
		m_byRequest = ("SMARTCONFIG\nCC3000\n" + ssid + "\n" + password + "\n" + deviceName).getBytes(StandardCharsets.UTF_8);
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
					event = SmartConfigLink.transmit(socket, m_byRequest, new SmartConfigLink.Callback() {
						public boolean isStopped() {
							return m_bIsStopped;
						}

						public boolean onAck(String text, InetAddress from) {
							return text.startsWith("SMARTCONFIG-ACK");
						}
					}) ? FtcEvent.FTC_SUCCESS : FtcEvent.FTC_TIMEOUT;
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
}
