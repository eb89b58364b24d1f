/*
 * Handles a tap on one row of the payment-type list. If the PayView has no order id, an alert says
 * the order timed out, and its only button closes the screen. Otherwise the row index and the
 * identifier list are passed to PayView.pay together with the view's order fields and the shared
 * result listener.
 */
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
	/** 所点支付方式在列表中的位置 */
	int index;
	/** 支付方式标识列表 */
	List payList;

	PayClickListener(PayView view, int index, List payList) {
		this.view = view;
		this.index = index;
		this.payList = payList;
	}

	@Override
	public void onClick(View v) {

		if (PayTools.isNull(view.orderId)) {
			new AlertDialog.Builder(view).setTitle("提示").setMessage("订单已超时，请返回重试").setPositiveButton("确定", new ExitDialogClickListener(this)).create().show();
		} else {
			// Indices 0 to 3 all make the same call. Any other index does nothing on click.
			switch (this.index) {
			case 0:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, index, payList);
				break;

			case 1:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, index, payList);
				break;

			case 2:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, index, payList);
				break;

			case 3:
				view.pay(view, view.orderId, view.userId, view.price, view.goodsName, view.details, view.notifyUrl, PayView.resultListener, index, payList);
				break;
			}
		}
	}
}
