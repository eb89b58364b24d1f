/*
 * Tests each payment channel against the pay server through ServerTestBase: AliPay, the bank-card
 * plugin, prepaid card and Tenpay, each with a paying path and a failing one. It also tests the
 * two-decimal price check that three channels share. Each stub class is switched to answer paid
 * per test, and ServerTestBase's teardown switches it back. Every check waits with await, which
 * drains background tasks and the main looper, before it reads results, dialogs or the server's
 * recorded paths.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alipay.android.app.sdk.AliPay;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tenpay.android.service.TenpayServiceHelper;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest extends ServerTestBase {

	/**
	 * Waits for the first listener call, then requires exactly one call with code 0 for paid. The
	 * channel numbers seen here are 1 bank card, 2 AliPay, 3 prepaid card and 4 Tenpay.
	 */
	private void assertPaid(String orderId, int channel, float amount) {
		await(() -> !results.isEmpty());
		assertEquals(1, results.size());
		assertEquals(orderId, results.get(0).orderId);
		assertEquals(0, results.get(0).code);
		assertEquals(channel, results.get(0).channel);
		assertEquals(amount, results.get(0).amount, 0.001f);
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aliPayOrderIsSignedAndPaid() {
		// Giving AliPay the server's private key makes it sign its paid answer, so the signature
		// the SDK checks verifies.
		AliPay.answerPaid(server.alipayPrivateKey());
		start().aliPay(activity, "ali-1", "user-1", 2.5f, "金币", "100金币", "", listener);
		assertPaid("ali-1", 2, 2.5f);
		assertEquals(2, server.order("ali-1").channel);
	}

	@Test
	public void aliPayAnswerNotSignedWithTheAlipayKeyIsTampered() throws Exception {
		// A freshly generated 1024-bit key signs the answer, so the signature no longer matches.
		// The SDK must then show the tampering dialog and never call the listener.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		AliPay.answerPaid(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
		start().aliPay(activity, "ali-2", "user-1", 2.5f, "金币", "", "", listener);
		await(() -> latestDialogMessage().contains("篡改"));
		assertEquals("您的订单信息已被非法篡改。", latestDialogMessage());
		assertTrue(results.isEmpty());
	}

	@Test
	public void bankPayStartsThePluginAndReportsItsAnswer() {
		PayecoPluginLoadingActivity.answerPaid(true);
		start().bankPay(activity, "bank-1", "user-1", 12.5f, "金币", "", "", listener);
		await(() -> server.order("bank-1") != null);
		// The order reaches the server before the plugin is started, and the request XML under
		// upPay.Req is where the plugin reads the amount it reports.
		Intent plugin = shadowOf(activity).getNextStartedActivity();
		assertTrue(plugin.getStringExtra("upPay.Req").startsWith("<upPay.Req>"));

		// Building the plugin activity runs its onCreate, which broadcasts the answer that the SDK
		// turns into channel 1 with amount 12.5.
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).setup();
		assertPaid("bank-1", 1, 12.5f);
	}

	@Test
	public void bankPayAnswerWithoutANumericCodeStillReachesTheListenerOnce() {
		start().bankPay(activity, "bank-2", "user-1", 12.5f, "金币", "", "", listener);
		await(() -> server.order("bank-2") != null);
		// Gives the main looper one more pass after the order exists and before the answer is
		// broadcast.
		await(() -> true);
		// The answer has a respDesc but no respCode. The listener must get code -1 once and must
		// not be called again when the same broadcast repeats.
		Intent answer = new Intent("com.wppay.bankpay.receiver").putExtra("", "<respDesc>支付失败</respDesc>");
		activity.sendBroadcast(answer);
		await(() -> !results.isEmpty());
		activity.sendBroadcast(answer);
		await(() -> true);
		assertEquals(1, results.size());
		assertEquals(-1, results.get(0).code);
		assertEquals(1, results.get(0).channel);
	}

	@Test
	public void cardPaySubmitsTheFormThenQueriesTheOrder() {
		start().cardPay(activity, "card-1", "user-1", 9.5f, "金币", "", "", listener);
		submitCard("1234567890123", "654321");
		await(() -> !results.isEmpty());
		assertEquals("card-1", results.get(0).orderId);
		assertEquals(3, results.get(0).channel);
		// The form rounds 9.5 up, so the server records 10.
		assertEquals(10f, server.order("card-1").amount, 0f);
		assertTrue(server.paths().contains("pay/query"));
	}

	@Test
	public void cardPaySendsNothingFurtherForAnEmptyOrMalformedCard() {
		start().cardPay(activity, "card-2", "user-1", 10f, "金币", "", "", listener);
		// An empty card number stops at the form's toast and no pay/card request is made. 12ab
		// then passes the form, but the server refuses it, and the failure toast appears with no
		// query and no listener call.
		submitCard("", "654321");
		await(() -> true);
		assertFalse(server.paths().contains("pay/card"));
		assertEquals("请输入充值卡序列号和密码", ShadowToast.getTextOfLatestToast());

		submitCard("12ab", "654321");
		await(() -> server.paths().contains("pay/card"));
		await(() -> true);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("请核查序列号和密码是否正确"));
		assertFalse(server.paths().contains("pay/query"));
		assertTrue(results.isEmpty());
	}

	/**
	 * Walks the latest dialog's whole view tree. The first EditText found is the number and the
	 * second the password, matching the order in which PayViewFactory adds them. Every Button is
	 * clicked, and that form adds one.
	 */
	private static void submitCard(String number, String password) {
		List<View> views = new ArrayList<View>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
		List<EditText> fields = new ArrayList<EditText>();
		for (View v : views) {
			if (v instanceof EditText) {
				fields.add((EditText) v);
			}
		}
		fields.get(0).setText(number);
		fields.get(1).setText(password);
		for (View v : views) {
			if (v instanceof Button) {
				v.performClick();
			}
		}
	}

	/**
	 * Depth-first with each parent before its children, so views come in layout order.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	@Test
	public void tenPayHandsTheServersTokenToTheService() {
		TenpayServiceHelper.answerPaid(true);
		start().tenPay(activity, "ten-1", "user-1", 4.5f, "金币", "", "", listener);
		assertPaid("ten-1", 4, 4.5f);
	}

	@Test
	public void tenPayPaysNothingWithAShortTokenOrWithoutTheService() {
		TenpayServiceHelper.answerPaid(true);
		// TenpayPayer is called directly with a token too short for it. It must toast about the
		// incomplete order instead of paying.
		new TenpayPayer(activity, listener).startPay("ten-2", 1f, "金币", "short-token", "1900000001");
		await(() -> true);
		assertEquals("订单信息不完整，请重试！", ShadowToast.getTextOfLatestToast());

		// With the service reported as missing, the order is still created on the server, but
		// nothing is paid and the listener stays silent.
		TenpayServiceHelper.setInstalled(false);
		start().tenPay(activity, "ten-3", "user-1", 1f, "金币", "", "", listener);
		await(() -> server.order("ten-3") != null);
		await(() -> true);
		assertTrue(new TenpayServiceHelper(activity).isTenpayServiceInstalled(9));
		assertTrue(results.isEmpty());
	}

	@Test
	public void priceWithMoreThanTwoDecimalsGivesTheDialogAndSendsNoOrder() {
		// 1.234 has three decimals. aliPay, bankPay and tenPay must each show the decimals dialog,
		// and the server must have seen nothing but the activation from start.
		start().aliPay(activity, "dec-1", "user-1", 1.234f, "金币", "", "", listener);
		connect.bankPay(activity, "dec-2", "user-1", 1.234f, "金币", "", "", listener);
		connect.tenPay(activity, "dec-3", "user-1", 1.234f, "金币", "", "", listener);
		await(() -> true);
		int dialogs = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if ("金额小数位数输入错误，请保证最多两位小数".equals(shadowOf((android.app.AlertDialog) dialog).getMessage().toString())) {
				dialogs++;
			}
		}
		assertEquals(3, dialogs);
		assertEquals(Arrays.asList("connect/active"), server.paths());
	}
}
