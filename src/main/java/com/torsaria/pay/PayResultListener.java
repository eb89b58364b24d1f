/*
 * Callback through which payment tasks report an order's result, pay type, amount and goods name.
 */
package com.torsaria.pay;

import android.content.Context;

/**
 * 订单查询结果
 */
public interface PayResultListener {
	
    void onPayFinish(Context orderContext, String orderId, int resultCode, String resultString, int payType, float payAmount, String goodsName);
}
