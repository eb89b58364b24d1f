/*
 * Dialog cancel listener that keeps a TenpayPayer reference and takes no action on cancel.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener{
	final TenpayPayer payer;
	
	EmptyCancelListener(TenpayPayer payer){
		this.payer = payer;
	}
	public void onCancel(DialogInterface dialog) {
		
	}
}
