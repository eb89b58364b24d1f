/*
 * Dialog button listener that ends the payment screen by finishing its PayView, whichever button
 * was pressed.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

/**
 * 关闭支付窗口监听
 */
class ClosePaymentListener implements DialogInterface.OnClickListener {

	final PayView view;
	
	ClosePaymentListener(PayView view){
		this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.finish();
	}

}
