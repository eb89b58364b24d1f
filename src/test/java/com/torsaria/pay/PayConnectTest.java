package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayConnectTest extends ServerTestBase {

	@Test
	public void startKeepsIdsActivatesAndTakesTheServersPayTypes() {
		server.setPayTypes("2,3");
		start().pay(activity, "order-1", "user-1", 1.5f, "金币", "100金币", "", listener);

		SharedPreferences settings = activity.getSharedPreferences("PaySettings", 0);
		assertEquals("app-1", settings.getString("APP_ID", ""));
		assertEquals("pid-1", settings.getString("APP_PID", ""));
		assertTrue(server.paths().contains("connect/active"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PayView view = Robolectric.buildActivity(PayView.class, intent).setup().get();
		ListView rows = (ListView) view.findViewById(view.getResources().getIdentifier("listView", "id", view.getPackageName()));
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("支付宝支付", rows.getAdapter().getItem(0));
		assertEquals("充值卡支付", rows.getAdapter().getItem(1));
		System.out.println(server.paths());
	}
}
