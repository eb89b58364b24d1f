package com.torsaria.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class PayHandler extends Handler {

	final PayBuilder payView;
	
	PayHandler(PayBuilder payView){
		this.payView = payView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {

			String pay_result = (String) msg.obj;
			switch (msg.what) {
			case 1:
				payView.dismissProgress();
				// 对结果字符串进行截取分析
				String resultStatus = "";
				String memo = "";
				try {
					resultStatus = "resultStatus={";
					resultStatus = pay_result.substring(pay_result.indexOf("resultStatus=") + resultStatus.length(), pay_result.indexOf("};memo="));
					
					memo = "memo={";
					memo = pay_result.substring(pay_result.indexOf("memo={") + memo.length(), pay_result.indexOf("};result="));

					ResponseSignVerifier verifier = new ResponseSignVerifier(pay_result);
					if(verifier.verifyResponse() == 1){
						PayTools.showDialog((Activity)payView.context, "提示", "您的订单信息已被非法篡改。", android.R.drawable.ic_dialog_alert);
						break;
					}
					// 判断resultStatus 为"9000"则代表支付成功
					if (resultStatus.equals("9000")) {
						if (payView.listener != null) {
							payView.listener.onPayFinish(payView.context, payView.orderId, 0, "支付成功", 2, payView.totalFee, payView.subject);
						}
						PayConnect.getInstance(payView.context).close();
					} else {
						/**
						 * 支付失败监听
						 */
						if (payView.listener != null) {
							payView.listener.onPayFinish(payView.context, payView.orderId, Integer.parseInt(resultStatus), memo, 2, 0, payView.subject);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					int errorCode = -1;
					try {
						errorCode = Integer.parseInt(resultStatus);
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					if (payView.listener != null) {
						payView.listener.onPayFinish(payView.context, payView.orderId, errorCode, memo, 2, 0, payView.subject);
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
