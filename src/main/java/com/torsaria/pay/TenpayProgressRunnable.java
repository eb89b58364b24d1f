/*
 * Shows the connecting progress dialog for a TenpayOrderTask and stores it on the task so the
 * result handler can cancel it.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;

class TenpayProgressRunnable implements Runnable {
    final TenpayOrderTask task;

    TenpayProgressRunnable(TenpayOrderTask tenpayordertask) {
        task = tenpayordertask;
    }

    public void run() {
        task.progressDialog = new ProgressDialog(task.context);
        task.progressDialog.setMessage("正在连接支付服务...");
        task.progressDialog.show();
    }
}
