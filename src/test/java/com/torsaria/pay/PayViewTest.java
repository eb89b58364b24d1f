package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayViewTest extends ServerTestBase {

	private PayView open(float price) {
		start().pay(activity, "order-1", "user-1", price, "金币", "100金币", "", listener);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(PayView.class, intent).setup().get();
	}

	private TextView text(PayView view, String id) {
		return (TextView) view.findViewById(view.getResources().getIdentifier(id, "id", view.getPackageName()));
	}

	private ListView rows(PayView view) {
		return (ListView) view.findViewById(view.getResources().getIdentifier("listView", "id", view.getPackageName()));
	}

	@Test
	public void chooserShowsGoodsPriceAndOneRowPerPayType() {
		PayView view = open(1.5f);
		assertEquals("金币", text(view, "goodsName").getText().toString());
		assertEquals("￥1.5", text(view, "amount").getText().toString());
		assertEquals(4, rows(view).getAdapter().getCount());
	}
}
