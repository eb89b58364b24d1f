/*
 * Button listener for PayClickListener's order-timeout alert; pressing it finishes the PayView
 * reached through that parent listener.
 */
package com.torsaria.pay;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final PayClickListener parent;

    ExitDialogClickListener(PayClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        parent.view.finish();
    }
}
