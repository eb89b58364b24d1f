/*
 * Sends an order number and pay type to the server's confirm URL on a background thread. When no
 * reply comes back and PayConnect.retryConfirm is set, the post-execute handler retries once
 * through payConnect.confirm. Any reply, including "0", leads to no further action.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;

class OrderConfirmTask extends AsyncTask {
    String response;
    Context context;
    String orderNo;
    int payType;
    final PayConnect payConnect;

    public OrderConfirmTask(PayConnect payConnect, Context context, String orderNo, int payType) {
        super();
        this.payConnect = payConnect;
        response = "";
        this.context = context;
        this.orderNo = orderNo;
        this.payType = payType;
    }

    /**
     * Both values are DES-encoded with the fixed key and appended to the cached or rebuilt connect
     * parameters. The returned flag stays false, and the handler reads only the response field.
     */
    protected Boolean requestConfirm(Void... params) {
        boolean result = false;
        try {
            String url = payConnect.connectInitParams;
            if (PayTools.isNull(url)) {
                url = payConnect.buildEncodedParams(context);
            }
            url += "&order_id=" + PayTools.getDesEncodeString(orderNo, "12345678");
            url += "&pay_type=" + PayTools.getDesEncodeString(String.valueOf(payType), "12345678");
            response = PayConnect.wapState.request(HostConfig.getConfirmUrl(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onPostExecute(Object result) {
        handleConfirmResult((Boolean) result);
    }

    protected void handleConfirmResult(Boolean result) {
        try {
            if (PayTools.isNull(response)) {
                // no answer from the server: retry the confirmation once
                if (payConnect.retryConfirm) {
                    payConnect.confirm(orderNo, payType);
                    payConnect.retryConfirm = false;
                }
            } else if ("0".equals(response)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a Void array from execute, for the same reason as the other payment tasks.
     */
    protected Object doInBackground(Object[] params) {
        return requestConfirm((Void[]) params);
    }
}
