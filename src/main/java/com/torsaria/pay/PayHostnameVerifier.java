package com.torsaria.pay;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PayHostnameVerifier implements HostnameVerifier {
	final PayHttpClient helper;
	// the verifier that was the default before this one got installed
	private final HostnameVerifier fallback = HttpsURLConnection.getDefaultHostnameVerifier();
	
	PayHostnameVerifier(PayHttpClient client) {
		helper = client;
	}
	
	/**
	 * A second instance captures the first one as its fallback, so the delegations chain.
	 */
	public boolean verify(String s, SSLSession sslsession) {
		return fallback.verify(s, sslsession);
	}
}
