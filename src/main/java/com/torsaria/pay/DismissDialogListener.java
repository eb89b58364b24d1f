/*
 * Click listener that cancels a dialog given at construction, not the one clicked, and only while
 * that dialog is showing.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
	final PayConnect connect;
	final Dialog dialog;
	
	DismissDialogListener(PayConnect payConnect, Dialog d) {
		connect = payConnect;
		dialog = d;
	}
	
	public void onClick(DialogInterface dialogInterface, int i) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
