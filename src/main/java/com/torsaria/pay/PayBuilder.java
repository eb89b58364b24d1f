/*
 * Holds one order's details for a signed payment request. startPay stores the order fields and
 * starts a PayRequestTask with this builder. buildPayParams joins those fields with PayConnect's
 * partner, seller and notify URL into key="value" pairs separated by &. getSignType gives the
 * signature-type pair, and signContent signs a string with PayConnect's RSA private key. The
 * progressDialog, listener and handler fields are package-visible, so other classes in the package
 * can use them.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayBuilder {
	Context context;
	float totalFee = 0;
	String orderId = "";
	String subject = "";
	String outTradeNo = "";
	String body = "";
	ProgressDialog progressDialog = null;
	PayResultListener listener = null;

	/**
	 * Read once, when the class is initialized, so later changes to PayConnect.alipayNotifyUrl do
	 * not reach buildPayParams.
	 */
	private final static String notifyUrl = PayConnect.alipayNotifyUrl;

	Handler handler = new PayHandler(this);

	public PayBuilder(Context context, PayResultListener listener) {
		this.context = context;
		this.listener = listener;

		// Looper.prepare throws if the thread already has a Looper, hence the check; on a thread
		// with none, one is prepared but not started.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	public void startPay(String orderId, String outTradeNo, float totalFee, String subject, String body) {
		// Each call replaces the previous order's fields on this builder.
		this.orderId = orderId;
		this.outTradeNo = outTradeNo;
		this.totalFee = totalFee;
		this.subject = subject;
		this.body = body;

		new PayRequestTask(this).execute();
	}

	final void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Cleared after dismissal so a second call does nothing.
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields go in a fixed order and are inserted unescaped. Example: outTradeNo "A1", subject
	 * "S", body "B" and totalFee 0.5f give
	 * ...&out_trade_no="A1"&subject="S"&body="B"&total_fee="0.5"&notify_url=...; the float uses
	 * Java's default conversion, so 1f becomes "1.0".
	 */
	final String buildPayParams() {
		String orderInfo = "partner=" + "\"" + PayConnect.alipayPartner + "\"";

		orderInfo = orderInfo + "&";

		orderInfo = orderInfo + "seller=" + "\"" + PayConnect.alipaySeller + "\"";

		orderInfo = orderInfo + "&";

		orderInfo = orderInfo + "out_trade_no=" + "\"" + outTradeNo + "\"";

		orderInfo = orderInfo + "&";

		orderInfo = orderInfo + "subject=" + "\"" + subject + "\"";

		orderInfo = orderInfo + "&";

		orderInfo = orderInfo + "body=" + "\"" + body + "\"";

		orderInfo = orderInfo + "&";

		orderInfo = orderInfo + "total_fee=" + "\"" + totalFee + "\"";

		orderInfo = orderInfo + "&";

		orderInfo = orderInfo + "notify_url=" + "\"" + notifyUrl+ "\"";

		return orderInfo;
	}

	final String getSignType() {
		return "sign_type=\"RSA\"";
	}

	final String signContent(String context, String plain) {
		return RsaSigner.sign(plain, PayConnect.rsaPrivateKey);
	}

	public boolean isConfigured() {
		String partner = PayConnect.alipayPartner;

		String seller = PayConnect.alipaySeller;

		// Unlike PayTools.isNull, this check counts whitespace-only values as configured.
		return ((partner != null) && (partner.length() > 0)) && ((seller != null) && (seller.length() > 0));
	}
}
