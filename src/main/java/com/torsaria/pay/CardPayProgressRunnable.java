/*
 * Shows the submitting-order progress dialog for a CardPayTask and stores it on the task so the
 * result handler can cancel it.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class CardPayProgressRunnable implements Runnable {
    final CardPayTask task;

    CardPayProgressRunnable(CardPayTask cardpaytask) {
        task = cardpaytask;
    }

    public void run() {
        task.progressDialog = new ProgressDialog(task.context);
        task.progressDialog.setMessage("正在提交订单，请稍候...");
        task.progressDialog.show();
    }
}
