/*
 * Activity that shows an order and lets the user pick a payment method. onCreate reads order
 * fields and a comma-separated list of type codes from the Intent extras. It looks up the layout,
 * views and icons by name at run time, then fills a ListView through PayTypeAdapter with one row
 * per supported code. pay sends a chosen row to the matching PayConnect method, passing the
 * listener stored statically by setPayResultListener.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayView extends Activity
{
	String orderId = "";
	String userId = "";
	String goodsName = "";
	float price = 0;
	String subject = "";
	String details = "";
	String notifyUrl = "";
	/**
	 * Static, so every PayView shares it and it outlives each Activity; the last value set wins.
	 */
	static PayResultListener resultListener = null;
	private String payType = "";

	public static PayResultListener getPayResultListener()
	{
		return resultListener;
	}

	public static void setPayResultListener(PayResultListener r)
	{
		resultListener = r;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and the fullscreen flag is set
		// only in landscape.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int orientation = getResources().getConfiguration().orientation; 
		if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
			getWindow().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN ); 

		super.onCreate(savedInstanceState);
		// getIdentifier looks resources up by name in the host app's package and returns 0 when
		// one is missing.
		int PAY_VIEW_ID = getResources().getIdentifier("pay_view", "layout", getPackageName());

		setContentView(PAY_VIEW_ID);
		// getExtras returns null when the Intent carries no extras, so the Activity needs them to
		// start.
		Bundle extras = getIntent().getExtras();
		orderId = extras.getString("OrderId");
		userId = extras.getString("UserId");
		price = extras.getFloat("Price");
		goodsName = extras.getString("GoodsName");
		details = extras.getString("Details");
		notifyUrl = extras.getString("NotifyUrl");
		payType = extras.getString("PayType");
		
		int GOODS_INFO_ID = getResources().getIdentifier("goods_info", "id", getPackageName());
		int GOODS_INFO_BG_ID = getResources().getIdentifier("goods_info_bg", "id", getPackageName());
		int GOODS_NAME_ID = getResources().getIdentifier("goodsName", "id", getPackageName());
		int GOODS_PRICE_ID = getResources().getIdentifier("amount", "id", getPackageName());
		int GOODS_TEL_ID = getResources().getIdentifier("telephone", "id", getPackageName());
		int PAY_LIST_ID = getResources().getIdentifier("listView", "id", getPackageName());
		int BACK_ID = getResources().getIdentifier("btn_back", "id", getPackageName());
		
		LinearLayout _layout = (LinearLayout)findViewById(GOODS_INFO_BG_ID);
		if(_layout != null){
			_layout.setBackgroundDrawable(getShapeDrawable(7f,"#666666")); 
			// The 1 pixel padding leaves a 1 pixel band of the grey rounded background around the
			// layout's content.
			_layout.setPadding(1, 1, 1, 1);
		}
		LinearLayout _goods_layout = (LinearLayout)findViewById(GOODS_INFO_ID);
		_goods_layout.setBackgroundDrawable(getShapeDrawable(6f,"#FFFFFF"));
		_goods_layout.setFocusable(true);
		
		((TextView)findViewById(GOODS_NAME_ID)).setText(goodsName);
		((TextView)findViewById(GOODS_PRICE_ID)).setText("￥" + price);

		((TextView)findViewById(GOODS_TEL_ID)).setOnClickListener(new TelephoneClickListener(this));
		
		ListView listView = (ListView)findViewById(PAY_LIST_ID);
		listView.setCacheColorHint(Color.TRANSPARENT);

		Map<Integer, String> titleMap = new HashMap<Integer, String>();
		
		titleMap.put(1, "银行卡支付");
		titleMap.put(2, "支付宝支付");
		titleMap.put(3, "充值卡支付");
		titleMap.put(4, "财付通支付");

		// bank card payment (type 1) is not offered for prices below 0.6
		if(price < 0.6f){
			// Removes code 1 from the list. Examples: "1" becomes "", "1,2,3" becomes "2,3", and
			// "2,1" becomes "2".
			if(payType.contains("1")){
				if(payType.length() > 1){
					if(payType.startsWith("1")){
						payType = payType.replace("1,", "");
					}else{
						payType = payType.replace(",1", "");
					}	
				}else{
					payType = "";
				}
		    }
		}
		List<String> titleList = new ArrayList<String>();
		// A blank list or "0" offers no methods and leads to the notice dialog below.
		if(!PayTools.isNull(payType) && !"0".equals(payType))
		{
			String[] payStrs = null;
			if(payType.contains(","))
			{
				payStrs = payType.split(",");
			}
			else
			{
				payStrs = new String[]{payType};
			}
			int[] payInts = new int[payStrs.length];
			List<Integer> payList = new ArrayList<Integer>();
			for(int i = 0; i < payStrs.length; i++){
				// Codes 5 and above are skipped; a non-numeric code throws from onCreate.
				payInts[i] = Integer.parseInt(payStrs[i]);
				if(payInts[i] < 5)
				{
					titleList.add(titleMap.get(payInts[i]));
					payList.add(payInts[i]);
				}
			}

			int BANK_ID = getResources().getIdentifier("wppay_logo_bankpay", "drawable", getPackageName());
			int AL_ID = getResources().getIdentifier("wppay_logo_alipay", "drawable", getPackageName());
			int TEN_ID = getResources().getIdentifier("wppay_logo_tenpay", "drawable", getPackageName());
			int CARD_ID = getResources().getIdentifier("wppay_logo_cardpay", "drawable", getPackageName());

			Map<Integer, Integer> iconMap = new HashMap<Integer, Integer>();
			iconMap.put(1, BANK_ID);
			iconMap.put(2, AL_ID);
			iconMap.put(3, CARD_ID);
			iconMap.put(4, TEN_ID);

			PayTypeAdapter adapter = new PayTypeAdapter(this,this, titleList, payList, iconMap);
			listView.setAdapter(adapter);
			if (payList.size() > 0)
			{
				// Measures one row and sizes the list so every row fits without scrolling.
				// Example: 60 px rows with 1 px dividers and 3 codes give 183 px. A measurement of
				// 0 falls back to 70 px per row.
				View listItem = adapter.getView(0, null, listView);
				listItem.measure(0, 0);


				int height = listItem.getMeasuredHeight();
				int dividerHeight = listView.getDividerHeight();

				if(height == 0)
				{
					height = 70;
				}

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = (height + dividerHeight) * payList.size();
				listView.setLayoutParams(params);
			}
		}

		// With no usable code the list is empty, so a notice dialog is shown whose button runs
		// ClosePaymentListener.
		if (titleList.size() == 0)
		{
			PayTools.showDialog(this, "提示", "支付功能暂停，请稍后再试", android.R.drawable.ic_dialog_info, new ClosePaymentListener(this));
		}

		Button _back_btn = null;

		// The back button is wired only when a btn_back id resource exists.
		if (BACK_ID != 0)
		{
			_back_btn = (Button)findViewById(BACK_ID);
			_back_btn.setOnClickListener(new BackClickListener(this));
		}
	}

	final void pay(Context context, String orderId, String userId, float price,
			String subject, String details, String notifyUrl, PayResultListener listener, int index,
			List<Integer> payList) {
		// index is the row position, mapped through payList to a type code; codes outside 1 to 4
		// do nothing.
		int payType = payList.get(index);
		if(payType == 1)
		{
			PayConnect.getInstance(context).bankPay(context, orderId, userId, price, subject, details, notifyUrl,
					getPayResultListener());
		}
		else if(payType == 2)
		{
			PayConnect.getInstance(context).aliPay(context, orderId, userId, price, subject, details, notifyUrl,
					getPayResultListener());
		}
		else if(payType == 3)
		{
			PayConnect.getInstance(context).cardPay(context, orderId, userId, price, subject, details, notifyUrl,
					getPayResultListener());
		}
		else if(payType == 4)
		{
			PayConnect.getInstance(context).tenPay(context, orderId, userId, price, subject, details, notifyUrl,
					getPayResultListener());
		}
	}

	/**
	 * RoundRectShape takes eight radii, an x and a y for each corner, so all four corners get
	 * cornerSize. With no inner rectangle the shape is filled with fillColor, which must be a
	 * Color.parseColor string such as #666666.
	 */
	final ShapeDrawable getShapeDrawable(float cornerSize, String fillColor){  
		float[] outerR  = new float[] { cornerSize, cornerSize, cornerSize, cornerSize,   
				cornerSize, cornerSize, cornerSize, cornerSize };   
		RoundRectShape rr   = new RoundRectShape(outerR, null, null);   
		ShapeDrawable shapeLayout = new ShapeDrawable(rr);                   
		shapeLayout.getPaint().setColor(Color.parseColor(fillColor));   
		return shapeLayout;  
	}     
}
