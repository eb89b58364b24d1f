/*
 * Sends form POSTs and downloads files over HttpURLConnection, going through the carrier's default
 * HTTP proxy when the active network is mobile. Construction replaces the process-wide HTTPS
 * hostname verifier with a PayHostnameVerifier, which delegates to whatever default was installed
 * when it was created. Each request first calls refreshProxy, so the proxy matches the network at
 * call time. Both calls use 30-second connect and read timeouts.
 */
package com.torsaria.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PayHttpClient {
	Context context;
	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	Proxy proxy = null;

	public PayHttpClient(Context context) {
		this.context = context;
		installHostnameVerifier();
	}

	public void refreshProxy() {
		// Cleared first, so a proxy from an earlier mobile connection is not reused on another
		// network type or when no network is up.
		proxy = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			int networkType = networkInfo.getType();
			if (ConnectivityManager.TYPE_MOBILE == networkType) {
				String wapHost = android.net.Proxy.getDefaultHost();
				int wapPort = android.net.Proxy.getDefaultPort();
				// A null default host means no proxy is configured, and the request goes direct.
				if (wapHost != null) {
					SocketAddress socketAddress = new InetSocketAddress(wapHost, wapPort);
					proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
				}
			}
		}
	}

	private void installHostnameVerifier() {
		HostnameVerifier hv = new PayHostnameVerifier(this);
		// The setting is static and affects every HttpsURLConnection in the process; each new
		// client wraps the verifier installed by the one before it.
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	public String postRequest(String postData, String urlString) {
		refreshProxy();
		HttpURLConnection conn = null;
		OutputStream out = null;
		UrlEncodedFormEntity postEntity = null;
		String response = null;

		ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
		// The caller's data travels as the single form field requestData, URL-encoded as UTF-8.
		parameter.add(new BasicNameValuePair("requestData", postData));
		try {
			postEntity = new UrlEncodedFormEntity(parameter, "utf-8");
			URL url = new URL(urlString);
			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);
			conn.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
			conn.connect();
			out = conn.getOutputStream();
			postEntity.writeTo(out);
			out.flush();
			InputStream is = conn.getInputStream();
			response = PayTools.convertStreamToString(is);
		} catch (IOException e) {
			e.printStackTrace();
			response = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	public boolean downloadFile(Context context, String urlString, String localPath) {
		refreshProxy();
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream out = null;
		byte[] buffer = new byte[1024];
		int read = 0;
		boolean isSucced = false;
		try {
			URL url = new URL(urlString);
			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			File file = new File(localPath);
			// createNewFile does nothing if the file exists; the FileOutputStream then truncates
			// it, so an existing file is overwritten.
			file.createNewFile();
			out = new FileOutputStream(file);
			while ((read = is.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.close();
			is.close();
			// Reached only after every byte was copied and both streams were closed. An
			// IOException anywhere returns false and can leave a partial file.
			isSucced = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSucced;
	}

}
