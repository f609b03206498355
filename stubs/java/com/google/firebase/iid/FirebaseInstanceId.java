package com.google.firebase.iid;

import java.io.IOException;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (the SDK is not served): a token made locally
 * (random UUID), kept for the current app until deleted. A new token starts the app's service for action
 * INSTANCE_ID_EVENT (FirebaseInstanceIdService), which calls onTokenRefresh().
 */
public class FirebaseInstanceId {
	static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
	private static FirebaseInstanceId s_id;
	private final FirebaseApp m_app;
	private String m_strToken;

	private FirebaseInstanceId(FirebaseApp app) {
		m_app = app;
	}

	public static FirebaseInstanceId getInstance() {
		return getInstance(FirebaseApp.getInstance());
	}

	public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
		if (s_id == null || s_id.m_app != app) {
			s_id = new FirebaseInstanceId(app);
		}
		return s_id;
	}

	/**
	 * Never null here, unlike Firebase, which returns null until a token is available.
	 */
	public String getToken() {
		synchronized (this) {
			if (m_strToken != null) {
				return m_strToken;
			}
			m_strToken = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(INSTANCE_ID_EVENT);
		intent.setPackage(m_app.getApplicationContext().getPackageName());
		m_app.getApplicationContext().startService(intent);
		return m_strToken;
	}

	public synchronized void deleteInstanceId() throws IOException {
		m_strToken = null;
	}

	public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
		m_strToken = null;
	}
}
