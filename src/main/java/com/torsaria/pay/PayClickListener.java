package com.torsaria.pay;

import android.app.AlertDialog;
import android.view.View;

import java.util.List;

/**
 * 点击支付控件的监听
 *
 */
class PayClickListener implements View.OnClickListener {

	final PayView view;
	/** 支付渠道 */
	int channel;
	/** 支付方式标识列表 */
	List extras;

	PayClickListener(PayView view, int channel, List extras) {
		this.view = view;
		this.channel = channel;
		this.extras = extras;
	}

	@Override
	public void onClick(View v) {

		if (PayTools.isNull(view.orderId)) {
			new AlertDialog.Builder(view).setTitle("提示").setMessage("订单已超时，请返回重试").setPositiveButton("确定", new ExitDialogClickListener(this)).create().show();
		} else {
			switch (this.channel) {
			case 0:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, channel, extras);
				break;

			case 1:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, channel, extras);
				break;

			case 2:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, channel, extras);
				break;

			case 3:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, channel, extras);
				break;
			}
		}
	}
}
