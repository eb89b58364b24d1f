/*
 * Requests a Tenpay order from the server and starts TenpayPayer when the server accepts it.
 * onPreExecute posts a progress runnable. requestTenpayOrder sends DES-encoded order fields and
 * keeps the reply in response. handleTenpayResult closes the dialog, parses the XML and reads
 * Result_Code, Result_String, Partner and Tenpay_Id. Only code "0000" proceeds to payment. Other
 * codes show the server message or a busy dialog.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class TenpayOrderTask extends AsyncTask {
    float amount;
    Context context;
    String goodsDesc;
    String goodsName;
    String orderId;
    ProgressDialog progressDialog;
    PayResultListener resultListener;
    String response;
    String syncUrl;
    String userId;
    final PayConnect payConnect;

    public TenpayOrderTask(PayConnect payConnect, Context context, String orderId, String userId, float amount, String goodsName, String goodsDesc, String syncUrl, PayResultListener resultListener) {
        super();
        this.payConnect = payConnect;
        // response starts as "", which the handler checks to tell whether a reply arrived.
        response = "";
        this.context = context;
        this.orderId = orderId;
        this.userId = userId;
        this.amount = amount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.syncUrl = syncUrl;
        this.resultListener = resultListener;
    }

    @Override
    protected void onPreExecute() {
        payConnect.handler.post(new TenpayProgressRunnable(this));
        super.onPreExecute();
    }

    /**
     * Runs on the worker thread. The returned flag is never set to true, and exceptions are only
     * printed.
     */
    protected Boolean requestTenpayOrder(Void... params) {
        boolean result = false;
        try {
            // Reuses the cached connect parameters and rebuilds them from the context when
            // PayTools.isNull reports them missing.
            String url = payConnect.connectInitParams;
            if (PayTools.isNull(url)) {
                url = payConnect.buildEncodedParams(context);
            }
            url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // A float such as 12.5f becomes "12.5" before DES encoding.
            url += "&amount=" + PayTools.getDesEncodeString(String.valueOf(amount), "12345678");
            url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // The reply is stored for handleTenpayResult, which runs on the UI thread after this
            // returns.
            response = PayConnect.wapState.request(HostConfig.getTenpayUrl(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onPostExecute(Object result) {
        handleTenpayResult((Boolean) result);
    }

    protected void handleTenpayResult(Boolean result) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Shows the connection-failure dialog when no reply was stored.
            if (PayTools.isNull(response)) {
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
                return;
            }
            Document doc2 = PayTools.buildDocument(response);
            if (doc2 != null) {
                if (doc2.getElementsByTagName("Result_Code") != null) {
                    String code = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Result_Code"));
                    String message = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Result_String"));
                    String partnerId = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Partner"));
                    String tenpayId = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Tenpay_Id"));
                    // Code "0000" hands the order id, amount, goods name, Tenpay_Id and Partner
                    // values to TenpayPayer. It passes the reply values unchanged, without
                    // DES-decoding them.
                    if (!PayTools.isNull(code) && "0000".equals(code)) {
                        new TenpayPayer(context, resultListener).startPay(orderId, amount, goodsName, tenpayId, partnerId);
                    } else if (!PayTools.isNull(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        PayTools.showDialog(context, "提示", "支付服务器繁忙，请稍后再试！", android.R.drawable.ic_dialog_info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The catch closes the dialog again, because the exception may come from any step of
            // the try block.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    /**
     * Needs a Void array from execute, as in execute(new Void[0]).
     */
    protected Object doInBackground(Object[] params) {
        return requestTenpayOrder((Void[]) params);
    }
}
