/*
 * Receives the Tenpay result (what == 100, the code TenpayPayer passes to tp.pay) as a JSON string
 * and reports it to the payer's listener with source argument 4. statusCode "0" counts as success
 * and is reported with code 0. Any other status, including a missing one, is reported as a
 * failure.
 */
package com.torsaria.pay;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class TenpayResultHandler extends Handler {
	final TenpayPayer payer;
	
	TenpayResultHandler(TenpayPayer payer){
		this.payer = payer;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 100:
				/* 财付通支付回调信息 */
				String resultData = (String) msg.obj;
				String statusCode = null;
				String info = null;
				String ret = null;
				try {
					// A malformed reply or a missing field throws JSONException. Fields read
					// before the failure keep their values, and the rest stay null.
					JSONObject job = new JSONObject(resultData);
					if (job != null) {
						statusCode = job.getString("statusCode");
						info = job.getString("info");
						ret = job.getString("result");// 通知服务的返回结果信息
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				/**
				 * 支付成功监听
				 */
				if (!PayTools.isNull(statusCode) && "0".equals(statusCode)) {
					if (payer.listener != null) {
						payer.listener.onPayFinish(payer.context, payer.orderId, 0, "支付成功", 4, payer.amount, payer.goodsName);
					}
				} else {
					/**
					 * 支付失败监听
					 */
					int iCode = -1;
					try {
						// A null statusCode makes parseInt throw NumberFormatException, so the
						// code stays -1.
						iCode = Integer.parseInt(statusCode);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (payer.listener != null) {
						payer.listener.onPayFinish(payer.context, payer.orderId, iCode, info, 4, payer.amount, payer.goodsName);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
