/*
 * Tests the PayView chooser, opened either from the intent that pay starts or from a hand-built
 * intent with OrderId, GoodsName, Price and PayType. PayType is a comma list of type numbers, and
 * the rows follow its order. Bank card is dropped below 0.6. When no known row remains, an
 * AlertDialog says payments are paused.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PayViewTest extends ServerTestBase {

	private static int id(PayView view, String name) {
		return view.getResources().getIdentifier(name, "id", view.getPackageName());
	}

	private PayView open(float price, String payTypes) {
		Intent intent = new Intent(activity, PayView.class);
		intent.putExtra("OrderId", "order-1");
		intent.putExtra("GoodsName", "金币");
		intent.putExtra("Price", price);
		intent.putExtra("PayType", payTypes);
		return Robolectric.buildActivity(PayView.class, intent).setup().get();
	}

	@Test
	public void chooserShowsGoodsPriceAndOneRowPerPayType() {
		// With the server's default pay types the chooser shows four rows, with bank card first.
		start().pay(activity, "order-1", "user-1", 1.5f, "金币", "100金币", "", listener);
		PayView view = Robolectric.buildActivity(PayView.class, shadowOf(activity).getNextStartedActivity()).setup().get();

		assertEquals("金币", ((TextView) view.findViewById(id(view, "goodsName"))).getText().toString());
		assertEquals("￥1.5", ((TextView) view.findViewById(id(view, "amount"))).getText().toString());
		ListAdapter rows = ((ListView) view.findViewById(id(view, "listView"))).getAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("银行卡支付", rows.getItem(0));
	}

	@Test
	public void bankCardIsHiddenBelowSixJiao() {
		// Types are 1 bank card, 2 AliPay, 3 prepaid card and 4 Tenpay. At 0.5 type 1 is dropped,
		// and at 0.6 it stays.
		assertEquals(Arrays.asList("支付宝支付", "财付通支付", "充值卡支付"), titles(open(0.5f, "1,2,4,3")));
		assertEquals(Arrays.asList("支付宝支付", "财付通支付"), titles(open(0.5f, "2,4,1")));
		assertEquals(Arrays.asList("银行卡支付", "支付宝支付"), titles(open(0.6f, "1,2")));

		open(0.5f, "1");
		assertEquals("支付功能暂停，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// reset clears the first dialog, so the next check reads only the one for types 5 and 6,
		// which match no row.
		ShadowAlertDialog.reset();
		open(1f, "5,6");
		assertEquals("支付功能暂停，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static List<Object> titles(PayView view) {
		List<Object> titles = new ArrayList<Object>();
		ListAdapter rows = ((ListView) view.findViewById(id(view, "listView"))).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(rows.getItem(i));
		}
		return titles;
	}
}
