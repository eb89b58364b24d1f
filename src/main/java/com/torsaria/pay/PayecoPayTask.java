/*
 * Gets an encrypted payment request from the server and launches the Payeco plugin with it.
 * requestPayXml sends DES-encoded order fields and stores the reply. handleXmlResult parses the
 * reply as XML. On Result_Code "0000" it decrypts and URL-decodes Result_Xml, starts
 * PayecoPluginLoadingActivity with the result, and registers a PayResultReceiver for the plugin's
 * broadcast. Any other code goes straight to the listener's onPayFinish.
 */
package com.torsaria.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.w3c.dom.Document;

class PayecoPayTask extends AsyncTask {
    float amount;
    Context context;
    String errorMessage;
    String goodsDesc;
    String goodsName;
    String orderId;
    ProgressDialog progressDialog;
    PayResultListener resultListener;
    String response;
    String syncUrl;
    String userId;
    final PayConnect payConnect;

    public PayecoPayTask(PayConnect payConnect, Context context, String orderId, String userId, float amount, String goodsName, String goodsDesc, String syncUrl, PayResultListener resultListener) {
        super();
        this.payConnect = payConnect;
        response = "";
        errorMessage = "";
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
        payConnect.handler.post(new PayecoProgressRunnable(this));
        super.onPreExecute();
    }

    /**
     * Runs on the worker thread. On an exception, the message is kept in errorMessage and response
     * stays at "". The returned flag is never set to true.
     */
    protected Boolean requestPayXml(Void... params) {
        boolean result = false;
        try {
            String url = payConnect.connectInitParams;
            if (PayTools.isNull(url)) {
                url = payConnect.buildEncodedParams(context);
            }
            // Same field layout as the card task without the card fields: DES-encoded ids, amount
            // and sync URL, plus URL-encoded goods text.
            url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            url += "&amount=" + PayTools.getDesEncodeString(String.valueOf(amount), "12345678");
            url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            response = PayConnect.wapState.request(HostConfig.getPayecoUrl(), url);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        return result;
    }

    protected void onPostExecute(Object result) {
        handleXmlResult((Boolean) result);
    }

    protected void handleXmlResult(Boolean result) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (PayTools.isNull(response)) {
                PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试。", android.R.drawable.ic_dialog_info);
                return;
            }
            Document doc2 = PayTools.buildDocument(response);
            if (doc2 != null) {
                if (doc2.getElementsByTagName("Result_Code") != null) {
                    String code = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Result_Code"));
                    String message = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Result_String"));
                    String orderinfo = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Goods_Name"));
                    // The reply is dropped without any message unless both Result_Code and
                    // Result_String are present.
                    if (PayTools.isNull(code) || PayTools.isNull(message)) {
                        return;
                    }
                    if ("0000".equals(code)) {
                        // Result_Xml holds the DES-encrypted, URL-encoded payment request.
                        String xmlText = PayTools.getNodeTrimValue(doc2.getElementsByTagName("Result_Xml"));
                        if (!PayTools.isNull(message)) {
                            // The decrypted text is URL-decoded as UTF-8. replaceAll treats
                            // "SubmitOrder.Req" as a regular expression, so the dot matches any
                            // single character.
                            String payRequest = URLDecoder.decode(new DesCipher("12345678").decryptString(xmlText), "UTF-8")
                                    .replaceAll("SubmitOrder.Req", "upPay.Req");
                            Intent intent = new Intent(context, PayecoPluginLoadingActivity.class);
                            // The plugin activity reads the request from the "upPay.Req" extra.
                            intent.putExtra("upPay.Req", payRequest);
                            context.startActivity(intent);
                            // the plugin reports its result through this broadcast
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.wppay.bankpay.receiver");
                            // The receiver gets the order id, listener, amount and Goods_Name
                            // text, so it can report the plugin's outcome for this order.
                            context.registerReceiver(new PayResultReceiver(payConnect, orderId, resultListener, amount, orderinfo), filter);
                            return;
                        }
                        return;
                    }
                    if (resultListener != null) {
                        // Other codes are reported directly. Integer.parseInt turns "1002" into
                        // 1002, while a non-numeric code throws and ends in the failure dialog
                        // below. The fixed arguments 1 and 0.0f are passed with the Goods_Name
                        // text.
                        resultListener.onPayFinish(context, orderId, Integer.parseInt(code), message, 1, 0.0f, orderinfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        return requestPayXml((Void[]) params);
    }
}
