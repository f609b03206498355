package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (the SDK is not served): a data message over a key/value map.
 */
public class RemoteMessage {
	private final Map<String, String> m_mapData;

	public RemoteMessage(Map<String, String> data) {
		m_mapData = data;
	}

	public Map<String, String> getData() {
		return m_mapData;
	}
}
