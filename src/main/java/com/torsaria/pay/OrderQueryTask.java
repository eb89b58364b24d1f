/*
 * Polls the server in the background for the payment status of one order, then parses the XML
 * reply on the UI thread and reports it to a PayResultListener. doInBackground builds the query
 * from PayConnect's cached init parameters, or freshly encoded ones, and appends the DES-encoded
 * order id. It retries with growing pauses until a reply that is neither empty nor "0" arrives.
 * The reply reaches onPostExecute through the queryResult field rather than through the task's
 * Boolean result.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.w3c.dom.Document;

/**
 * 异步获取订单支付结果
 */
class OrderQueryTask extends AsyncTask<Void, Integer, Boolean> {

    final PayConnect connect;
    Context context;
    String queryResult = "";
    /** 订单号 */
    String orderId = "";
    /** 支付结果状态回调接口 */
    PayResultListener listener;

    public OrderQueryTask(PayConnect connect, Context context, String orderId, PayResultListener listener) {
        this.connect = connect;
        this.context = context;
        this.orderId = orderId;
        this.listener = listener;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            // 先请求服务器进行订单支付状态查询，再跟据获取到的数据判断交易是否成功
            String queryStr = connect.connectInitParams;
            if (PayTools.isNull(queryStr)) {
                queryStr = connect.buildEncodedParams(context);
            }
            // The order id is DES-encoded with a fixed key argument before it is appended.
            queryStr += "&order_id=" + PayTools.getDesEncodeString(orderId, "12345678");
            // At most 20 attempts. If every reply is empty or "0", the pauses are 5 x 10 s, then 5
            // x 20 s, then 10 x 30 s, which is 450 s, or 7.5 minutes. A pause also follows the
            // last attempt.
            for (int i = 0; i < 20; i++) {
                try {
                    queryResult = PayConnect.wapState.request(HostConfig.getOrderQueryUrl(), queryStr);
                } catch (Exception e) {
                    // A thrown request is treated like an empty reply, so polling continues.
                    queryResult = "";
                    e.printStackTrace();
                }
                // "0" counts as a status that is not known yet, the same as an empty reply.
                if (PayTools.isNull(queryResult) || "0".equals(queryResult)) {
                    // 前5次，每隔10秒查询一次
                    if (i < 5) {
                        Thread.sleep(10 * 1000);
                    } else if (i < 10) {
                        // 第6次到第10次，每隔20秒查询一次
                        Thread.sleep(20 * 1000);
                    } else {
                        // 第11次后,每隔30秒查询一次
                        Thread.sleep(30 * 1000);
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // An InterruptedException from sleep lands here and ends polling, leaving queryResult
            // as it was.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            // 验证返回信息
            if (PayTools.isNull(queryResult) || "0".equals(queryResult)) {
                // After 20 empty or "0" replies, the user only sees this toast and the listener is
                // not called.
                Toast.makeText(context, "获取支付状态失败", Toast.LENGTH_LONG).show();
            } else {
                Document doc = PayTools.buildDocument(queryResult);
                // If no document can be built from the reply, nothing is reported.
                if (doc != null && doc.getElementsByTagName("order_id") != null) {
                    String orderIdQuery = PayTools.getNodeTrimValue(doc.getElementsByTagName("order_id"));
                    String resultCode = PayTools.getNodeTrimValue(doc.getElementsByTagName("resultCode"));
                    String resultMsg = PayTools.getNodeTrimValue(doc.getElementsByTagName("resultString"));
                    String money = PayTools.getNodeTrimValue(doc.getElementsByTagName("pay_bill"));
                    String goodsName = PayTools.getNodeTrimValue(doc.getElementsByTagName("Goods_Name"));
                    // pay_bill is parsed only when resultCode is "1". A non-numeric amount throws,
                    // the outer catch takes it, and no callback fires.
                    float totalFee = "1".equals(resultCode) ? Float.parseFloat(money) : 0;
                    if ("1".equals(resultCode)) {
                        if (listener != null) {
                            // Success is reported with code 0. In the same argument position this
                            // path passes 3, PayHandler passes 2 and TenpayResultHandler passes 4.
                            listener.onPayFinish(context, orderIdQuery, 0, resultMsg, 3, totalFee, goodsName);
                        }
                    } else {
                        // Any other resultCode becomes the error code. For example, "2" gives 2,
                        // and a non-numeric code such as "ERR" keeps -1.
                        int errorCode = -1;
                        try {
                            errorCode = Integer.parseInt(resultCode);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onPayFinish(context, orderIdQuery, errorCode, resultMsg, 3, 0, goodsName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
