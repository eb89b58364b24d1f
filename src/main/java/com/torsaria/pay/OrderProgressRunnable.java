/*
 * Shows the connecting progress dialog for a PayOrderTask and stores it on the task so the result
 * handler can cancel it.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class OrderProgressRunnable implements Runnable {
    final PayOrderTask task;

    OrderProgressRunnable(PayOrderTask payordertask) {
        task = payordertask;
    }

    public void run() {
        task.progressDialog = new ProgressDialog(task.context);
        task.progressDialog.setMessage("正在连接支付服务...");
        task.progressDialog.show();
    }
}
