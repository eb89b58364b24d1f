/*
 * Stand-in for Tenpay's service helper, a billing service that can't be had here and is not rebuilt.
 * pay() sends the caller's message with the service's JSON answer {"statusCode","info","result"}: unpaid
 * unless a test's own call of answerPaid(true) sets it. The service counts as installed until a test's
 * call of setInstalled(false); installTenpayService installs it.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

public class TenpayServiceHelper {
	private static boolean paid;
	private static boolean installed = true;

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** For tests only. */
	public static void setInstalled(boolean value) {
		installed = value;
	}

	public TenpayServiceHelper(Context context) {
	}

	public void setLogEnabled(boolean enabled) {
	}

	public boolean isTenpayServiceInstalled(int version) {
		return installed;
	}

	public void installTenpayService(DialogInterface.OnCancelListener listener, String cachePath) {
		installed = true;
	}

	public void pay(Map<String, String> data, Handler handler, int what) {
		try {
			JSONObject answer = new JSONObject();
			boolean complete = data.get("token_id") != null && data.get("bargainor_id") != null;
			answer.put("statusCode", paid && complete ? "0" : "66200003");
			answer.put("info", paid && complete ? "支付成功" : "用户取消支付");
			answer.put("result", "token_id=" + data.get("token_id"));
			Message.obtain(handler, what, answer.toString()).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
