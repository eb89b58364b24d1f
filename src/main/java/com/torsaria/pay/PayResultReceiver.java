/*
 * Receives one payment result broadcast and reports it to a PayResultListener, along with the
 * order number and extra data captured at construction. The respCode, respDesc and
 * merchantOrderAmt values are cut out by substring searches on their tags. A code of "0000"
 * reports success with the parsed amount; any other code is passed on as an integer.
 */
package com.torsaria.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class PayResultReceiver extends BroadcastReceiver {
	final PayConnect connect;
	PayResultListener listener;
	String orderNo = "";
	float amount;
	String extraData = "";

	PayResultReceiver(PayConnect connect, String orderNo, PayResultListener listener, float amount, String extraData) {
		this.connect = connect;
		this.orderNo = orderNo;
		this.listener = listener;
		this.amount = amount;
		this.extraData = extraData;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.wppay.bankpay.receiver".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("");
			if (!PayTools.isNull(result)) {
				String code = "";
				String msg = "";
				float paidAmount = 0;
				try {
					// If any tag is missing, substring throws and the remaining steps are skipped.
					// Code and msg keep what was read before the failure, and the amount falls
					// back to the one given at construction.
					code = result.substring(result.indexOf("<respCode>") + "<respCode>".length(), result.indexOf("</respCode>"));
					msg = result.substring(result.indexOf("<respDesc>") + "<respDesc>".length(), result.indexOf("</respDesc>"));
					String paid = result.substring(result.indexOf("<merchantOrderAmt>") + "<merchantOrderAmt>".length(), result.indexOf("</merchantOrderAmt>"));
					paidAmount = Float.parseFloat(paid);
				} catch (Exception e) {
					paidAmount = this.amount;
					e.printStackTrace();
				}
				if ("0000".equals(code)) {
					if (this.listener != null) {
						this.listener.onPayFinish(context, this.orderNo, 0, msg, 1, paidAmount, this.extraData);
					}
				} else if (this.listener != null) {
					int errorCode = -1;
					try {
						// A code that is empty or not numeric, such as when respCode was missing,
						// leaves errorCode at -1.
						errorCode = Integer.parseInt(code);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					this.listener.onPayFinish(context, this.orderNo, errorCode, msg, 1, 0, this.extraData);
				}
			} else {
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			}
		}
		// The receiver unregisters itself after any broadcast, whether the action matched or not,
		// so it handles at most one.
		context.unregisterReceiver(this);
	}
}
