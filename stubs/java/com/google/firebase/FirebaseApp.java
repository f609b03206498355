package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for Firebase's FirebaseApp (the SDK is not served): a registry of the one default app
 * (options are accepted, no server is used). Initialising makes the app's local token.
 */
public class FirebaseApp {
	private static FirebaseApp s_app;
	private final Context m_context;

	private FirebaseApp(Context context) {
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		FirebaseApp app = new FirebaseApp(context);
		synchronized (FirebaseApp.class) {
			// Replaces any earlier app; Firebase throws when the default app already exists.
			s_app = app;
		}
		FirebaseInstanceId.getInstance(app).getToken();
		return app;
	}

	public static synchronized FirebaseApp getInstance() {
		if (s_app == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized");
		}
		return s_app;
	}

	public Context getApplicationContext() {
		return m_context;
	}
}
