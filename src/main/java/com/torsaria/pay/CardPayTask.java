/*
 * Submits a prepaid-card payment and acts on the server's reply. onPreExecute posts a runnable
 * that shows a progress dialog. requestCardPay sends DES-encoded order and card fields with
 * URL-encoded goods text and stores the reply in response. handleCardPayResult closes the dialog,
 * parses the reply as XML and chooses a message by Result_Code. Code "1" also starts an
 * OrderQueryTask for the same order and closes the caller's dialog.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import org.w3c.dom.Document;

class CardPayTask extends AsyncTask {
    int amount;
    String cardNum;
    String cardPwd;
    Context context;
    Dialog dialog;
    String goodsDesc;
    String goodsName;
    String orderId;
    ProgressDialog progressDialog;
    PayResultListener resultListener;
    String response;
    String syncUrl;
    String userId;
    final PayConnect payConnect;

    /**
     * response starts as "" so the handler sees no reply until a request stores one. dialog is the
     * caller's entry dialog, which is closed only on code "1".
     */
    public CardPayTask(PayConnect payConnect, Context context, Dialog dialog, String orderId, String userId, String cardNum, String cardPwd, int amount, String goodsName, String goodsDesc, String syncUrl, PayResultListener resultListener) {
        super();
        this.payConnect = payConnect;
        response = "";
        this.context = context;
        this.orderId = orderId;
        this.userId = userId;
        this.cardNum = cardNum;
        this.cardPwd = cardPwd;
        this.amount = amount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.syncUrl = syncUrl;
        this.resultListener = resultListener;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only when the handler runs the posted runnable, so progressDialog
        // may still be null later.
        payConnect.handler.post(new CardPayProgressRunnable(this));
        super.onPreExecute();
    }

    /**
     * Runs on the worker thread. The handler reads the reply from the response field, not from the
     * returned flag, which is never set to true. An exception is only printed, and response keeps
     * its earlier value.
     */
    protected Boolean requestCardPay(Void... params) {
        boolean result = false;
        try {
            // The cached connect parameters are reused. When PayTools.isNull reports them missing,
            // for example after ActivateConnectTask empties them, they are rebuilt from the
            // context.
            String url = payConnect.connectInitParams;
            if (PayTools.isNull(url)) {
                url = payConnect.buildEncodedParams(context);
            }
            // Each field is appended as &name=value and DES-encoded with the same fixed key. Only
            // goodsName and goodsDesc are URL-encoded as UTF-8 instead.
            url += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            url += "&user_id=" + PayTools.getDesEncodeString(userId, "12345678");
            url += "&amount=" + PayTools.getDesEncodeString(String.valueOf(amount), "12345678");
            url += "&card_num=" + PayTools.getDesEncodeString(String.valueOf(cardNum), "12345678");
            url += "&card_pwd=" + PayTools.getDesEncodeString(String.valueOf(cardPwd), "12345678");
            url += "&sync_url=" + PayTools.getDesEncodeString(syncUrl, "12345678");
            url += "&goodsName=" + URLEncoder.encode(goodsName, "UTF-8");
            url += "&goodsDesc=" + URLEncoder.encode(goodsDesc, "UTF-8");
            // The assembled string goes to wapState.request as the parameter string for the
            // card-payment URL from HostConfig.
            response = PayConnect.wapState.request(HostConfig.getCardPayUrl(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onPostExecute(Object result) {
        handleCardPayResult((Boolean) result);
    }

    protected void handleCardPayResult(Boolean result) {
        try {
            // The null check covers the case where the posted runnable has not created the dialog
            // yet.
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
                    // When either Result_Code or Result_String is missing, nothing is shown.
                    if (!PayTools.isNull(code) && !PayTools.isNull(message)) {
                        // Code "1" shows the server message, then starts an OrderQueryTask with
                        // the same order id and listener, and finally closes the entry dialog if
                        // it is still showing.
                        if ("1".equals(code)) {
                            Toast.makeText(context, message + "，正在支付，请稍后", Toast.LENGTH_LONG).show();
                            new OrderQueryTask(payConnect, context, orderId, resultListener).execute(new Void[0]);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                        } else if ("10123".equals(code)) {
                            Toast.makeText(context, message + "，请核查序列号和密码是否正确", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse or UI failure is printed and reported as a server connection failure.
            e.printStackTrace();
            PayTools.showDialog(context, "提示", "连接支付服务器失败，请重试！", android.R.drawable.ic_dialog_info);
        }
    }

    /**
     * The cast needs a Void array, as in execute(new Void[0]). Calling execute() with no arguments
     * on this raw type passes an Object array, and the cast throws ClassCastException.
     */
    protected Object doInBackground(Object[] params) {
        return requestCardPay((Void[]) params);
    }
}
