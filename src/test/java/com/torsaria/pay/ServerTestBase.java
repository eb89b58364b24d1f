package com.torsaria.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.alipay.android.app.sdk.AliPay;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.sun.net.httpserver.HttpServer;
import com.tenpay.android.service.TenpayServiceHelper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import payserver.PayServer;

/** Starts the pay server stand-in, points the SDK at it and records what the listener hears. */
abstract class ServerTestBase {
	/** One call of the listener. */
	static final class Result {
		String orderId;
		int code;
		int channel;
		float amount;
	}

	PayServer server;
	HttpServer fakeServer;
	Activity activity;
	PayConnect connect;
	/**
	 * Copy-on-write, so tests can read the list while listener calls add to it.
	 */
	final List<Result> results = new CopyOnWriteArrayList<Result>();
	final PayResultListener listener = new PayResultListener() {
		public void onPayFinish(Context c, String orderId, int code, String message, int channel, float amount, String goodsName) {
			Result r = new Result();
			r.orderId = orderId;
			r.code = code;
			r.channel = channel;
			r.amount = amount;
			results.add(r);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port. HostConfig must point at it before any getInstance.
		server = new PayServer(0);
		server.start();
		HostConfig.encodedStringA = PayTools.getEncodeString(server.baseUrl());
		HostConfig.encodedStringB = PayTools.getEncodeString(server.checkUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		// Finish first, because close drops the instance only once the activity is finishing. The
		// await lets queued tasks end before the server stops. The stubs' static answers are reset
		// for the next test.
		activity.finish();
		if (connect != null) {
			connect.close();
		}
		await(() -> true);
		server.stop();
		if (fakeServer != null) {
			fakeServer.stop(0);
		}
		AliPay.answerPaid(null);
		PayecoPluginLoadingActivity.answerPaid(false);
		TenpayServiceHelper.answerPaid(false);
		TenpayServiceHelper.setInstalled(true);
	}

	/** The SDK started as an app starts it, its activation done. */
	PayConnect start() {
		connect = PayConnect.getInstance("app-1", "pid-1", activity);
		// One await round waits for the activation task.
		await(() -> true);
		return connect;
	}

	/** Points the SDK at a server that answers every request with the given text and records the paths asked. */
	List<String> pointAtFakeServer(String answer) throws Exception {
		List<String> paths = new CopyOnWriteArrayList<String>();
		fakeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fakeServer.createContext("/", exchange -> {
			paths.add(exchange.getRequestURI().getPath().substring(1));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// -1 tells HttpServer there is no body. Only encodedStringA changes, so the check URL
			// stays on PayServer.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fakeServer.start();
		HostConfig.encodedStringA = PayTools.getEncodeString("http://127.0.0.1:" + fakeServer.getAddress().getPort() + "/");
		return paths;
	}

	/** Lets the SDK's tasks and the main looper run until the condition holds, for ten seconds at most. */
	static void await(BooleanSupplier condition) {
		// execute() runs tasks one at a time, so get() returns only after tasks queued earlier by
		// execute() are done. There is always at least one round. After ten seconds the loop
		// returns without failing, leaving that to the caller's asserts.
		long end = System.currentTimeMillis() + 10000;
		do {
			try {
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... v) {
						return null;
					}
				}.execute().get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
	}
}
