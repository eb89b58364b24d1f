/*
 * Button click listener that cancels whichever dialog delivered the click, which fires that
 * dialog's cancel listener if one is set.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
	final PayConnect connect;
	
	CancelDialogListener(PayConnect payConnect) {
		connect = payConnect;
	}
	
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
