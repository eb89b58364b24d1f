/*
 * Shows the connecting progress dialog for a PayecoPayTask and stores it on the task so the result
 * handler can cancel it.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class PayecoProgressRunnable implements Runnable {
    final PayecoPayTask task;

    PayecoProgressRunnable(PayecoPayTask payecopaytask) {
        task = payecopaytask;
    }

    public void run() {
        task.progressDialog = new ProgressDialog(task.context);
        task.progressDialog.setMessage("正在连接支付服务...");
        task.progressDialog.show();
    }
}
