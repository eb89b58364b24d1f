package com.torsaria.pay;

import android.content.Context;

/**
 * 订单查询结果
 */
public interface PayResultListener {
	
    void onPayFinish(Context orderContext, String orderId, int exception, String extInfo, int jbAmount, float payAmount, String payType);
}
