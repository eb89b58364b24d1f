/*
 * Click listener that closes the payment screen by calling finish on the PayView it holds.
 */
package com.torsaria.pay;

import android.view.View;

/**
 * 点击支付关闭返回监听
 */
class BackClickListener implements View.OnClickListener {

	final PayView view;

	BackClickListener(PayView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.finish();
	}
}
