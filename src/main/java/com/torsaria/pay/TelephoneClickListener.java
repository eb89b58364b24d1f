/*
 * Click listener that asks PayTools, built on the PayView, to dial a fixed phone number.
 */
package com.torsaria.pay;

import android.view.View;

/**
 * 点击拨打电话的监听
 */
class TelephoneClickListener implements View.OnClickListener {

	final PayView view;

	TelephoneClickListener(PayView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		PayTools tools = new PayTools(view);
		tools.callTel("4000000000");
	}
}
