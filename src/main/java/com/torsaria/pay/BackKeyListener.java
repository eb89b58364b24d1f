package com.torsaria.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
	final PayConnect connect;
	final AlertDialog dialog;
	final Context context;

	BackKeyListener(PayConnect connect, AlertDialog dialog, Context context) {
		this.connect = connect;
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (this.dialog != null && !this.dialog.isShowing()) {
				Activity activity = (Activity) this.context;
				int input_mode = activity.getWindow().getAttributes().softInputMode;
				if (input_mode != 4) {
					this.dialog.show();
				}
			}
			return true;
		}
		return false;
	}

}
