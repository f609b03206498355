package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseOptions (the SDK is not served): the project settings FcmPush
 * reads from google-services.json, kept as given.
 */
public final class FirebaseOptions {
	private final String m_strApiKey, m_strApplicationId, m_strDatabaseUrl, m_strGcmSenderId;

	private FirebaseOptions(Builder b) {
		m_strApiKey = b.m_strApiKey;
		m_strApplicationId = b.m_strApplicationId;
		m_strDatabaseUrl = b.m_strDatabaseUrl;
		m_strGcmSenderId = b.m_strGcmSenderId;
	}

	public static final class Builder {
		private String m_strApiKey, m_strApplicationId, m_strDatabaseUrl, m_strGcmSenderId;

		public Builder setApiKey(String s) { m_strApiKey = s; return this; }
		public Builder setApplicationId(String s) { m_strApplicationId = s; return this; }
		public Builder setDatabaseUrl(String s) { m_strDatabaseUrl = s; return this; }
		public Builder setGcmSenderId(String s) { m_strGcmSenderId = s; return this; }
		/**
		 * No check here; Firebase's build() rejects an empty application ID.
		 */
		public FirebaseOptions build() { return new FirebaseOptions(this); }
	}
}
