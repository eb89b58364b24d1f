/*
 * Runs an AliPay payment off the main thread. onPreExecute shows a progress dialog. doInBackground
 * calls requestPay, which builds the order string from the PayBuilder, appends its URL-encoded
 * signature and sign type, calls AliPay.pay and posts the raw answer to the builder's handler as
 * message 1. onPostExecute acts only when the builder lacked its merchant configuration: it
 * dismisses the progress dialog and shows a notice.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

import java.net.URLEncoder;

/**
 * 签名订单信息后调用支付宝支付，结果交给PayBuilder的handler处理
 */
class PayRequestTask extends AsyncTask {
    final PayBuilder builder;

    PayRequestTask(PayBuilder payBuilder) {
        super();
        builder = payBuilder;
    }

    @Override
    protected void onPreExecute() {
        builder.progressDialog = PayTools.showProgress(builder.context, null, "正在支付", false, true);
        builder.progressDialog.show();
        super.onPreExecute();
    }

    protected Boolean requestPay(Void... params) {
        if (!builder.isConfigured()) {
            return false;
        }
        try {
            String orderInfo = builder.buildPayParams();
            String sign = builder.signContent(null, orderInfo);
            orderInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&" + builder.getSignType();
            // The cast requires builder.context to be an Activity; if it isn't, the exception is
            // caught below and printed.
            String result = new AliPay((Activity) builder.context, builder.handler).pay(orderInfo);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            builder.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void onPostExecute(Object result) {
        // Only the configuration check returns false. A pay call that throws is printed and still
        // returns true, so no notice appears for it.
        if (!(Boolean) result) {
            builder.dismissProgress();
            PayTools.showDialog(builder.context, "提示", "缺少支付宝商户配置，请重试。", android.R.drawable.ic_dialog_info);
        }
    }

    protected Object doInBackground(Object[] params) {
        return requestPay();
    }
}
