/*
 * Stand-in for the Payeco bank-card plugin's entry activity, a billing service that can't be had here and
 * is not rebuilt. Started with the order XML under "upPay.Req", it broadcasts com.wppay.bankpay.receiver
 * with its answer (respCode, respDesc, merchantOrderAmt from the request) and finishes. It answers unpaid
 * unless a test's own call of answerPaid(true) sets it.
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayecoPluginLoadingActivity extends Activity {
	private static boolean paid;

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String request = getIntent().getStringExtra("upPay.Req");
		String amount = "";
		if (request != null && request.contains("<MerchantOrderAmt>")) {
			amount = request.substring(request.indexOf("<MerchantOrderAmt>") + "<MerchantOrderAmt>".length(),
					request.indexOf("</MerchantOrderAmt>"));
		}
		String answer = paid ? "<respCode>0000</respCode><respDesc>支付成功</respDesc>"
				: "<respCode>1001</respCode><respDesc>用户取消支付</respDesc>";
		Intent result = new Intent("com.wppay.bankpay.receiver");
		result.putExtra("", answer + "<merchantOrderAmt>" + amount + "</merchantOrderAmt>");
		sendBroadcast(result);
		finish();
	}
}
