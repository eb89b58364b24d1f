/*
 * Asks the server for a payment order and, when the server allows payment, hands off to
 * PayBuilder. onPreExecute posts a progress runnable. requestPayOrder generates a fresh
 * out_trade_no and sends it with the other DES-encoded order fields. handlePayResult parses the
 * XML reply and DES-decodes the partner, seller, key and notify-URL values into static PayConnect
 * fields. It then starts PayBuilder with the same out_trade_no only if Pay_Flag is "true".
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class PayOrderTask extends AsyncTask {
    PayResultListener resultListener;
    String cpOrderNo;
    float amount;
    Context context;
    String goodsDesc;
    String goodsName;
    String outTradeNo;
    ProgressDialog progressDialog;
    String response;
    String syncUrl;
    String userId;
    final PayConnect payConnect;

    public PayOrderTask(PayConnect payConnect, Context context, String cpOrderNo, String userId, float amount, String goodsName, String goodsDesc, String syncUrl, PayResultListener resultListener) {
        super();
        this.payConnect = payConnect;
        // outTradeNo starts as "" and is filled only by requestPayOrder.
        response = "";
        outTradeNo = "";
        this.context = context;
        this.cpOrderNo = cpOrderNo;
        this.userId = userId;
        this.amount = amount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.syncUrl = syncUrl;
        this.resultListener = resultListener;
    }

    @Override
    protected void onPreExecute() {
        payConnect.handler.post(new OrderProgressRunnable(this));
        super.onPreExecute();
    }

    /**
     * Runs on the worker thread. The reply is kept in response, and the returned flag is never set
     * to true.
     */
    protected Boolean requestPayOrder(Void... params) {
        boolean result = false;
        try {
            String url = payConnect.connectInitParams;
            if (PayTools.isNull(url)) {
                url = payConnect.buildEncodedParams(context);
            }
            // A new trade number is generated on every run and kept in the field, so
            // handlePayResult passes the same value to PayBuilder that the server received.
            outTradeNo = PayTools.getOutTradeNo();
            url += "&out_trade_no=" + PayTools.getDesEncodeString(outTradeNo, "12345678");
            url += "&cp_order_no=" + PayTools.getDesEncodeString(cpOrderNo, "12345678");
            url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            // String.valueOf(float) renders 10f as "10.0" and 0.1f as "0.1", and that decimal text
            // is what gets DES-encoded.
            url += "&price=" + PayTools.getDesEncodeString(String.valueOf(amount), "12345678");
            url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // The parameters go to the order URL from HostConfig. An exception before this point
            // leaves response at "".
            response = PayConnect.wapState.request(HostConfig.getOrderUrl(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onPostExecute(Object result) {
        handlePayResult((Boolean) result);
    }

    protected void handlePayResult(Boolean result) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Covers both no reply and a request that failed with an exception.
            if (PayTools.isNull(response)) {
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
                return;
            }
            Document doc2 = PayTools.buildDocument(response);
            if (doc2 != null) {
                if (doc2.getElementsByTagName("Partner") != null) {
                    String partner = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Partner"));
                    String rsaAlipayPublic = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Rsa_alipay_public"));
                    String rsaPrivate = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Rsa_private"));
                    String seller = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Seller"));
                    String noticeUrl = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Notice_Url"));
                    String isPay = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Pay_Flag"));
                    String checkMessage = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Check_Message"));
                    // Each value is decoded with the same fixed DES key and stored only when the
                    // tag is present. A reply without a tag keeps the earlier static value, which
                    // persists across tasks.
                    if (!PayTools.isNull(partner)) {
                        PayConnect.alipayPartner = PayTools.getDesDecodeString(partner, "12345678");
                    }
                    if (!PayTools.isNull(seller)) {
                        PayConnect.alipaySeller = PayTools.getDesDecodeString(seller, "12345678");
                    }
                    if (!PayTools.isNull(rsaPrivate)) {
                        PayConnect.rsaPrivateKey = PayTools.getDesDecodeString(rsaPrivate, "12345678");
                    }
                    if (!PayTools.isNull(rsaAlipayPublic)) {
                        PayConnect.alipayPublicKey = PayTools.getDesDecodeString(rsaAlipayPublic, "12345678");
                    }
                    if (!PayTools.isNull(noticeUrl)) {
                        PayConnect.alipayNotifyUrl = PayTools.getDesDecodeString(noticeUrl, "12345678");
                    }
                    // Any Pay_Flag other than exactly "true" stops here. The server's
                    // Check_Message is toasted, or a busy dialog is shown when there is none.
                    if (PayTools.isNull(isPay) || !"true".equals(isPay)) {
                        if (PayTools.isNull(checkMessage)) {
                            PayTools.showDialog(context, "提示", "支付服务器繁忙，请稍后再试！", android.R.drawable.ic_dialog_info);
                        } else {
                            Toast.makeText(context, checkMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // PayBuilder gets the caller's order number, the generated trade number
                        // and the original float amount, not the encoded strings.
                        new PayBuilder(context, resultListener).startPay(cpOrderNo, outTradeNo, amount, goodsName, goodsDesc);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The catch also closes the dialog, because the exception can come from any step of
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
        return requestPayOrder((Void[]) params);
    }
}
