/*
 * Appends a ready-made parameter string to a URL and passes it to PayTools.getHttpResponse with an
 * empty parameter list and a null third argument. It reads the first element of the returned array
 * as the HttpResponse and returns the entity body as text. Any exception is printed and the result
 * is null.
 */
package com.torsaria.pay;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 模拟HttpClient请求类
 *
 */
public class HttpClientHelper {

	private Context context;

	public static String lastResult = "";
	private boolean running = false;

	public HttpClientHelper(Context con) {
		this.context = con;
	}

	public HttpClientHelper() {
	}

	public void setRunning(boolean flag) {
		this.running = flag;
	}

	/**
	 * 使用HttpClient请求网络地址
	 * 
	 * @param url 请求地址
	 * @param nameValuePairs 拼接在地址后的参数串
	 * @return 响应内容，失败时为null
	 */
	public String request(String url, String nameValuePairs) {
		String requestResult = null;
		try {
			// The parameters are joined by plain concatenation, so the string must already carry
			// its own separator, e.g. a URL ending in "?" followed by "a=1&b=2".
			url += nameValuePairs;
			ArrayList<NameValuePair> postVars = new ArrayList<NameValuePair>();
			Object[] result = new PayTools(this.context).getHttpResponse(url, postVars, null);
			HttpResponse response = (HttpResponse) result[0];
			// A null response leaves the result null, the same as a failure.
			if (response != null) {
				requestResult = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestResult;
	}
}
