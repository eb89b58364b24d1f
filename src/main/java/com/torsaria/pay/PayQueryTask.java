/*
 * Background task that asks the server about a payment and reports a completed one. doInBackground
 * posts encoded parameters to HostConfig.SERVER_URL() through PayConnect.connector and keeps the
 * reply text. onPostExecute then runs on the UI thread and parses that text as XML. When
 * resultCode is 1, it calls the listener's onPayFinish with the order id, message, pay type,
 * billed amount and goods name. Network and parse failures are logged and end the task without a
 * callback.
 */
package com.torsaria.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class PayQueryTask extends AsyncTask<Void, Void, Boolean>
{
	Context context = null;
	PayResultListener listener = null;
	String result = "";
	final PayConnect connect;

	public PayQueryTask(PayConnect payConnect,Context co, PayResultListener li)
	{
		this.connect = payConnect;
		this.context = co;
		this.listener = li;
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	protected Boolean doInBackground(Void[] arrayOfVoid)
	{
		boolean succ = false;
		try
		{
			// Reuses PayConnect's cached connectInitParams when present and builds encoded params
			// from the context only when that value is null or blank.
			String params = this.connect.connectInitParams;
			if (PayTools.isNull(params))
			{
				params = this.connect.buildEncodedParams(this.context);
			}
			// Runs off the UI thread; the raw reply is kept in this.result for onPostExecute, and
			// an exception leaves it as the empty string.
			this.result = PayConnect.connector.postRequest(params, HostConfig.SERVER_URL());
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}

		return Boolean.valueOf(succ);
	}

	/**
	 * The Boolean parameter is doInBackground's return value and is not read here; the server text
	 * comes from the result field.
	 */
	protected void onPostExecute(Boolean result)
	{
		try
		{
			if (!PayTools.isNull(this.result)) {
				Document document = PayTools.buildDocument(this.result);
				if ((document != null) && (document.getElementsByTagName("resultCode") != null)) {
					NodeList nodes = document.getElementsByTagName("order_id");
					String orderId = PayTools.getNodeTrimValue(nodes);

					nodes = document.getElementsByTagName("resultCode");
					String resultCode = PayTools.getNodeTrimValue(nodes);

					nodes = document.getElementsByTagName("resultString");
					String resultString = PayTools.getNodeTrimValue(nodes);

					NodeList goodsNameNodeList = document.getElementsByTagName("Goods_Name");
					String goodsName = PayTools.getNodeTrimValue(goodsNameNodeList);

					NodeList typeNodeList = document.getElementsByTagName("Pay_Type");
					String payTypeString = PayTools.getNodeTrimValue(typeNodeList);
					int payType = 0;

					// The listener is called only for resultCode 1; other codes are dropped
					// without a log entry.
					if (("1".equals(resultCode)) && (this.listener != null)) {
						try {
							// An unparsable Pay_Type leaves payType at 0.
							payType = Integer.parseInt(payTypeString);
						} catch (Exception localException1) {
							localException1.printStackTrace();
						}
						nodes = document.getElementsByTagName("pay_bill");
						String payPrice = PayTools.getNodeTrimValue(nodes);
						// A missing pay_bill makes getNodeTrimValue return null, so parseFloat
						// throws, the outer catch logs it and the listener is not called.
						float pp = Float.parseFloat(payPrice);

						// Reports status 0 with the server's order id, message, pay type, amount
						// and goods name.
						this.listener.onPayFinish(

								this.context, orderId, 0, resultString, payType, pp, goodsName);
					}
				}
			} else {
				Log.w("PAY_SDK", "check server failed");
			}
		}
		catch (Exception localException2)
		{
			localException2.printStackTrace();
			Log.w("PAY_SDK", "check server failed");
		}
	}
}
