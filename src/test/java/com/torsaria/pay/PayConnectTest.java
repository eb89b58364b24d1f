/*
 * Tests PayConnect's lifecycle and server calls through ServerTestBase. Start-up must store the
 * ids in the PaySettings preferences, activate, and offer the pay types the server names. The
 * background check must report orders the server holds as paid. getPayResult, confirm and close
 * are tested on good and broken answers. Tests that need unusual answers call pointAtFakeServer
 * after start, so later requests reach a server that replies with fixed text.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PayConnectTest extends ServerTestBase {

	@Test
	public void startKeepsIdsActivatesAndTakesTheServersPayTypes() {
		// Types 2 and 3 give the AliPay row and then the prepaid-card row, in that order.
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
	}

	@Test
	public void startFromAThreadWithoutALooperMakesTheInstance() throws Exception {
		PayConnect[] made = new PayConnect[1];
		// getInstance runs on a plain Thread that has no Looper, and it must still return an
		// instance.
		Thread thread = new Thread(() -> made[0] = PayConnect.getInstance("app-1", "pid-1", activity));
		thread.start();
		thread.join();
		connect = made[0];
		assertNotNull(connect);
	}

	@Test
	public void startWithoutThePhoneStatePermissionStillGathersTheDevice() {
		// Without the phone-state permission the device id must still come out non-empty. The
		// permission is restored before the asserts run.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		try {
			start();
		} finally {
			shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
		}
		assertEquals(activity.getPackageName(), connect.packageName);
		assertFalse(PayTools.isNull(connect.udid));
	}

	@Test
	public void activationWithoutSuccessClearsTheParameters() throws Exception {
		// An answer with no success element must leave both the static and the instance parameter
		// strings empty.
		pointAtFakeServer("<Response><Version>1</Version></Response>");
		start();
		assertEquals("", PayConnect.connectParams);
		assertEquals("", connect.connectInitParams);
	}

	@Test
	public void backgroundCheckReportsAnOrderTheServerHoldsAsPaid() {
		// order-2 is paid first and marked paid afterwards. The background check that the next pay
		// triggers must then report order-2, not order-3, with channel 2 and amount 2.5.
		start().aliPay(activity, "order-2", "user-1", 2.5f, "金币", "", "", listener);
		await(() -> results.size() == 1);
		server.markPaid("order-2");
		results.clear();

		connect.pay(activity, "order-3", "user-1", 1f, "金币", "", "", listener);
		await(() -> results.size() == 1);
		assertEquals(1, results.size());
		assertEquals("order-2", results.get(0).orderId);
		assertEquals(0, results.get(0).code);
		assertEquals(2, results.get(0).channel);
		assertEquals(2.5f, results.get(0).amount, 0.001f);
		assertTrue(server.paths().contains("pay/check"));
	}

	@Test
	public void payResultTellsTheOrdersStateFromTheServer() {
		start().aliPay(activity, "order-4", "user-1", 3f, "金币", "", "", listener);
		await(() -> results.size() == 1);
		results.clear();

		// Before markPaid the server reports the order as unpaid, with a nonzero code and amount
		// 0. After it, the code is 0 and the amount is the order's 3.
		connect.getPayResult("order-4", listener);
		await(() -> results.size() == 1);
		assertEquals("order-4", results.get(0).orderId);
		assertTrue(results.get(0).code != 0);
		assertEquals(0f, results.get(0).amount, 0f);

		server.markPaid("order-4");
		connect.getPayResult("order-4", listener);
		await(() -> results.size() == 2);
		assertEquals(0, results.get(1).code);
		assertEquals(3f, results.get(1).amount, 0.001f);
	}

	@Test
	public void payResultWithoutABillOrANumericCodeStillReachesTheListener() throws Exception {
		start();
		// resultCode x is not a number and the answer holds no bill, yet the listener must still
		// be called once with code -1.
		pointAtFakeServer("<Response><order_id>order-9</order_id><resultCode>x</resultCode></Response>");
		connect.getPayResult("order-9", listener);
		await(() -> !results.isEmpty());
		assertEquals(1, results.size());
		assertEquals(-1, results.get(0).code);
	}

	@Test
	public void backgroundCheckDropsTheCarrierProxyOnWifi() {
		start();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) PayConnect.connector.context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			PayConnect.connector.refreshProxy();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		connect.pay(activity, "order-10", "user-1", 1f, "金币", "", "", listener);
		await(() -> server.paths().contains("pay/check"));
		assertTrue(server.paths().contains("pay/check"));
	}

	@Test
	public void aResponseWithoutARedirectCarriesNoEarlierLocation() throws Exception {
		// /moved answers 302 with Location /plain, and everything else answers 200 with no body.
		// Element 1 of getHttpResponse's array carries the Location, so the later plain response
		// must give an empty string rather than /plain again.
		fakeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fakeServer.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/moved")) {
				exchange.getResponseHeaders().set("Location", "/plain");
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		fakeServer.start();
		String base = "http://127.0.0.1:" + fakeServer.getAddress().getPort() + "/";
		PayTools tools = new PayTools(activity);
		assertEquals("/plain", tools.getHttpResponse(base + "moved", null, null)[1]);
		assertEquals("", tools.getHttpResponse(base + "plain", null, null)[1]);
	}

	@Test
	public void confirmIsRecordedByTheServer() {
		start().aliPay(activity, "order-5", "user-1", 1f, "金币", "", "", listener);
		await(() -> results.size() == 1);

		// Confirming with channel 2 must be recorded exactly once in the order's confirmations
		// list.
		connect.confirm("order-5", 2);
		await(() -> !server.order("order-5").confirmations.isEmpty());
		assertEquals(Arrays.asList(2), server.order("order-5").confirmations);
	}

	@Test
	public void confirmWithoutAnAnswerAsksOnceMore() throws Exception {
		start();
		// An empty body counts as no answer, so confirm asks once more and then stops, giving
		// exactly two pay/confirm requests.
		List<String> paths = pointAtFakeServer("");
		connect.confirm("order-6", 2);
		await(() -> paths.size() >= 2);
		await(() -> true);
		assertEquals(Arrays.asList("pay/confirm", "pay/confirm"), paths);
	}

	@Test
	public void closeDropsTheInstanceAndKeysOnceTheActivityFinishes() {
		start().aliPay(activity, "order-7", "user-1", 1f, "金币", "", "", listener);
		await(() -> results.size() == 1);
		assertFalse(PayTools.isNull(PayConnect.alipayPartner));

		// Closing while the activity still runs keeps the instance. Once the activity is
		// finishing, close clears the AliPay partner and key, and the next getInstance builds a
		// new instance.
		connect.close();
		assertTrue(PayConnect.getInstance(activity) == connect);
		activity.finish();
		connect.close();
		assertNull(PayConnect.alipayPartner);
		assertNull(PayConnect.alipayPublicKey);
		assertNotSame(connect, PayConnect.getInstance(activity));
	}

	@Test
	public void closePayViewFinishesOnlyAPayView() {
		start().pay(activity, "order-8", "user-1", 1f, "金币", "", "", listener);
		PayView view = Robolectric.buildActivity(PayView.class, shadowOf(activity).getNextStartedActivity()).setup().get();

		// closePayView leaves a plain Activity running and finishes only a PayView.
		connect.closePayView(activity);
		assertFalse(activity.isFinishing());
		connect.closePayView(view);
		assertTrue(view.isFinishing());
	}
}
