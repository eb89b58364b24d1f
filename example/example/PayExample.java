/*
 * Runs the SDK end to end on Robolectric the way a host app would: it starts a local PayServer,
 * writes its two URLs into HostConfig encoded with PayTools.getEncodeString, creates PayConnect,
 * pays one order and drives the PayView activity that pay starts. The steps must run in this
 * order. HostConfig is set before getInstance, and settle runs before pay so start-up work can
 * finish. The PayView intent exists only after pay. The listener only prints what it hears.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaria.pay.HostConfig;
import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.PayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/** The host app's part: starts the SDK against the pay server stand-in, pays for one order and shows PayView. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	@Test
	public void run() throws Exception {
		PayServer server = new PayServer(0);
		server.start();
		HostConfig.encodedStringA = PayTools.getEncodeString(server.baseUrl());
		HostConfig.encodedStringB = PayTools.getEncodeString(server.checkUrl());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayConnect connect = PayConnect.getInstance("demo-app", "demo-channel", activity);
		settle();
		connect.pay(activity, "demo-order-1", "user-1", 6.0f, "100 gold coins", "100 gold coins for the demo", "",
				new PayResultListener() {
					public void onPayFinish(Context c, String orderId, int code, String message, int channel,
							float amount, String goodsName) {
						System.out.println("listener: order " + orderId + ", code " + code + ", " + message
								+ ", channel " + channel + ", amount " + amount);
					}
				});

		// Robolectric records the intent that pay started instead of showing it, so building
		// PayView from that intent shows what a user would see.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PayView view = Robolectric.buildActivity(PayView.class, intent).setup().get();
		System.out.println("PayView: " + text(view, "goodsName") + "  " + text(view, "amount"));
		ListView rows = (ListView) view.findViewById(id(view, "listView"));
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			System.out.println("  row " + (i + 1) + ": " + rows.getAdapter().getItem(i));
		}
		System.out.println("tapping row 2");
		// getView(1, …) builds the second row, and the first child of its first child group is the
		// clickable view, so performClick acts as a tap on it.
		ViewGroup row = (ViewGroup) rows.getAdapter().getView(1, null, rows);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		settle();
		server.stop();
	}

	private static int id(Activity view, String name) {
		return view.getResources().getIdentifier(name, "id", view.getPackageName());
	}

	private static String text(Activity view, String name) {
		return ((TextView) view.findViewById(id(view, name))).getText().toString();
	}

	/** Gives the SDK's background work two seconds, running what it hands to the main thread. */
	private static void settle() throws InterruptedException {
		// Each sleep lets background threads move on, and each idle after it runs what they posted
		// to the main looper, so a message sent late in the window is still delivered.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
