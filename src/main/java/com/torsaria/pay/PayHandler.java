/*
 * Handles a payment-result message with what == 1 that carries a result string. It dismisses the
 * builder's progress, slices resultStatus and memo out of the string and checks the response
 * signature. It then reports success or failure to the builder's listener, passing 2 as the source
 * argument.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class PayHandler extends Handler {

	final PayBuilder builder;
	
	PayHandler(PayBuilder builder){
		this.builder = builder;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {

			String payResult = (String) msg.obj;
			switch (msg.what) {
			case 1:
				builder.dismissProgress();
				// 对结果字符串进行截取分析
				String resultStatus = "";
				String memo = "";
				try {
					resultStatus = "resultStatus={";
					// The start index is the position of "resultStatus=" plus the 14 characters of
					// "resultStatus={", so the brace is skipped. For
					// "resultStatus={9000};memo={...};result={...}" this yields "9000". A missing
					// marker gives indexOf -1, substring throws, and the catch below takes over.
					resultStatus = payResult.substring(payResult.indexOf("resultStatus=") + resultStatus.length(), payResult.indexOf("};memo="));
					
					memo = "memo={";
					memo = payResult.substring(payResult.indexOf("memo={") + memo.length(), payResult.indexOf("};result="));

					ResponseSignVerifier verifier = new ResponseSignVerifier(payResult);
					// A verifier result of 1 shows a tampering warning and stops without calling
					// the listener.
					if(verifier.verifyResponse() == 1){
						PayTools.showDialog((Activity)builder.context, "提示", "您的订单信息已被非法篡改。", android.R.drawable.ic_dialog_alert);
						break;
					}
					// 判断resultStatus 为"9000"则代表支付成功
					if (resultStatus.equals("9000")) {
						if (builder.listener != null) {
							builder.listener.onPayFinish(builder.context, builder.orderId, 0, "支付成功", 2, builder.totalFee, builder.subject);
						}
						// Only the success path closes the PayConnect instance.
						PayConnect.getInstance(builder.context).close();
					} else {
						/**
						 * 支付失败监听
						 */
						if (builder.listener != null) {
							// A non-numeric status makes this parseInt throw, and the catch below
							// then reports the failure with code -1.
							builder.listener.onPayFinish(builder.context, builder.orderId, Integer.parseInt(resultStatus), memo, 2, 0, builder.subject);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The code falls back to -1 when resultStatus is not numeric, for example when
					// extraction failed before it was set.
					int errorCode = -1;
					try {
						errorCode = Integer.parseInt(resultStatus);
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					if (builder.listener != null) {
						builder.listener.onPayFinish(builder.context, builder.orderId, errorCode, memo, 2, 0, builder.subject);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
