/*
 * When its dialog is cancelled, passes a Back key-down with a null event to the Activity's
 * onKeyDown. The context must be an Activity, or the cast throws.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressCancelListener implements DialogInterface.OnCancelListener{
	
	final Context context;
	
	ProgressCancelListener(Context context){
		this.context = context;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		((Activity) context).onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
