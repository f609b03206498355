package com.integrity_project.smartconfiglib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * UDP exchange of the Wi-Fi set-up stand-ins (FirstTimeConfig, EsptouchTask): sends the request every 500 ms to
 * system property smartconfig.host (default 255.255.255.255) port smartconfig.port (default 18034) and hands each
 * UTF-8 answer to the callback until it says done, smartconfig.timeout ms (default 60000) pass or it is stopped.
 */
public class SmartConfigLink {
	public interface Callback {
		boolean isStopped();

		/** Returns true when no more answers are wanted. */
		boolean onAck(String text, InetAddress from);
	}

	/** Returns true when onAck ended the exchange. */
	public static boolean transmit(DatagramSocket socket, byte[] byRequest, Callback cb) throws IOException {
		DatagramPacket request = new DatagramPacket(byRequest, byRequest.length,
				InetAddress.getByName(System.getProperty("smartconfig.host", "255.255.255.255")),
				Integer.getInteger("smartconfig.port", 18034));
		long s64End = System.currentTimeMillis() + Long.getLong("smartconfig.timeout", 60000);
		long s64Next = 0;
		while (!cb.isStopped()) {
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
			if (cb.onAck(new String(ack.getData(), 0, ack.getLength(), StandardCharsets.UTF_8), ack.getAddress())) {
				return true;
			}
		}
		return false;
	}
}
