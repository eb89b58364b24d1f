/*
 * Handles the Back key for a dialog. A Back press is consumed, and if the stored dialog is hidden
 * and the host window's soft input mode is not the visible state, that dialog is shown again. The
 * context must be an Activity, or the cast throws.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;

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
		// Only the key-down half of a Back press is consumed; the key-up and every other key
		// return false and pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (this.dialog != null && !this.dialog.isShowing()) {
				Activity activity = (Activity) this.context;
				int inputMode = activity.getWindow().getAttributes().softInputMode;
				if (inputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					this.dialog.show();
				}
			}
			return true;
		}
		return false;
	}

}
