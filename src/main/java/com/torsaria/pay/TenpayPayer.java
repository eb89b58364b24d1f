package com.torsaria.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

/**
 * 程序内财付通支付
 */
public class TenpayPayer {

	/** 当前上下文 */
	Context context;
	/** 支付结果监听接口 */
	PayResultListener listener;
	/** 支付金额 */
	float amount;
	/** 订单名称 */
	String goodsName;
	/** 订单号 */
	String orderId;

	/** 消息事件 */
	protected Handler handler = new TenpayResultHandler(this);

	/**
	 * 程序内支付api
	 * 
	 * @param context  当前上下文
	 * @param listener 支付结果监听接口
	 */
	TenpayPayer(Context context, PayResultListener listener) {
		this.context = context;
		this.listener = listener;
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	/**
	 * 发起财付通支付
	 * 
	 * @param orderId 第三方传入的订单号
	 * @param amount 订单金额
	 * @param goodsName 订单名称
	 * @param tokenId 预支付访问令牌id
	 * @param bargainorId 商户号
	 */
	protected void startPay(String orderId, float amount, String goodsName, String tokenId, String bargainorId) {

		this.orderId = orderId;
		this.amount = amount;
		this.goodsName = goodsName;

		// Token ids shorter than 32 characters are rejected before any service call.
		if (tokenId == null || tokenId.length() < 32) {
			Toast.makeText(context, "订单信息不完整，请重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		TenpayServiceHelper tp = new TenpayServiceHelper(context);
		tp.setLogEnabled(true);

		// If the service check fails, installation starts and this payment attempt ends, so the
		// user must start the payment again.
		if (!tp.isTenpayServiceInstalled(9)) {// 未安装财付通服务时先安装
			tp.installTenpayService(new EmptyCancelListener(this), "/sdcard/paycache");
			return;
		}

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token_id", tokenId);// 预支付访问令牌id
		data.put("bargainor_id", bargainorId);// 商户号

		// The code 100 must match the message code that TenpayResultHandler handles.
		tp.pay(data, handler, 100); // 调用财付通支付控件流程，传入预支付id等参数
	}
}
