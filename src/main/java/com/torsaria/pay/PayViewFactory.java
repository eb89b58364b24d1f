/*
 * Builds the prepaid-card form in code for a dialog, with goods name, price, card number and
 * password fields, and a submit button. On click the trimmed fields are checked with
 * PayTools.isNull. If either is empty, a toast asks for both and nothing is sent. Otherwise the
 * price is rounded up to a whole amount and passed with the dialog and listener to startCardPay on
 * the PayConnect instance.
 */
package com.torsaria.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 卡类支付界面，在代码中构建
 */
class PayViewFactory {

	static View createView(final Context ctx, final Dialog dialog, final String orderId, final String userId,
			final float price, final String goodsName, final String details, final String notifyUrl,
			final PayResultListener listener) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#DAE2EF"));
		layout.setPadding(15, 15, 15, 15);

		TextView nameView = new TextView(ctx);
		nameView.setText(goodsName);
		nameView.setTextSize(17);
		nameView.setTextColor(Color.BLACK);
		layout.addView(nameView);

		TextView priceView = new TextView(ctx);
		// This uses float string conversion, so 1.5f shows as ￥1.5 and 10f as ￥10.0.
		priceView.setText("￥" + price);
		priceView.setTextSize(17);
		priceView.setTextColor(Color.BLACK);
		layout.addView(priceView);

		final EditText cardNumView = new EditText(ctx);
		cardNumView.setHint("充值卡序列号");
		// TYPE_CLASS_NUMBER only picks the keyboard. Text set from code, such as 12ab, is not
		// filtered here and reaches the server.
		cardNumView.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(cardNumView);

		final EditText cardPwdView = new EditText(ctx);
		cardPwdView.setHint("充值卡密码");
		cardPwdView.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(cardPwdView);

		Button submit = new Button(ctx);
		submit.setText("确认支付");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String cardNum = cardNumView.getText().toString().trim();
				String cardPwd = cardPwdView.getText().toString().trim();
				if (PayTools.isNull(cardNum) || PayTools.isNull(cardPwd)) {
					Toast.makeText(ctx, "请输入充值卡序列号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Math.ceil rounds up, so 9.5 becomes 10 and 10.0 stays 10; the amount sent is
				// never below the price.
				int money = (int) Math.ceil(price);
				PayConnect.getInstance(ctx).startCardPay(ctx, dialog, orderId, userId, cardNum, cardPwd, money,
						goodsName, details, notifyUrl, listener);
			}
		});
		layout.addView(submit);
		return layout;
	}
}
