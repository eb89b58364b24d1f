/*
 * Collects app and device details, registers the app with the payment server, and starts each
 * payment flow for the host app. The static getInstance overloads save the app and channel ids to
 * the "PaySettings" preferences, create the shared HTTP helpers once, and flag the helper when the
 * active network is a wap connection. Creating an instance builds a plain query string and an
 * encoded parameter string from the fields set by initParams, then runs ActivateConnectTask. The
 * payment methods check their input and then open PayView, show a card dialog or start an
 * AsyncTask. isPaySuccess reads the server XML and updates the static payTypes that pay later
 * hands to PayView.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 支付接口集合,该类是SDK最重要的一个类.<br>
 * 提供了支付宝支付,易联支付，卡类支付接口.
 */
public final class PayConnect {
	/**
	 * 激活连接任务
	 */
	private ActivateConnectTask connectTask = null;

	/**
	 * Set by the private constructor and by getParamsForConnect; getAppId and getAppPid read
	 * preferences through it, the query and confirm tasks receive it, and close casts it to
	 * Activity.
	 */
	Context appContext = null;

	/**
	 * Shared singleton returned by both getInstance overloads; close sets it back to null so the
	 * next getInstance call builds a new one.
	 */
	private static PayConnect instance = null;

	private String deviceId = "";

	private String deviceName = "";

	private String deviceType = ""; // 手机类型

	private String osVersion = ""; // 系统版本

	private String countryCode = "";

	private String language = "";

	public static final String LIBRARY_VERSION_NUMBER = "2.2.1p";

	/**
	 * Static copy of the id resolved by initParams; getInstance(Context) rebuilds the instance
	 * while it is still empty.
	 */
	private static String appId = "";

	private String appVersion = "";

	private String sdkVersion = "";

	private String appPid = ""; // 渠道

	/**
	 * Static query string; getParamsForConnect appends to its current value with +=, so the
	 * constructor only calls it while the string is empty.
	 */
	static String connectParams = "";

	private int deviceWidth = 0;

	private int deviceHeight = 0;

	private String imsi = "";

	private String netType = "";

	/**
	 * "mac" followed by the WiFi MAC without colons; used as the device id when the telephony id
	 * is empty.
	 */
	private String macAddressWithPrefix = "";

	/**
	 * Set on each getInstance(appId, pid, ctx) call, even to an empty value, and read before the
	 * saved preferences.
	 */
	private static String sAppId = "";

	private static String sAppPid = "";// 渠道ID

	/**
	 * Comma-separated payment types; isPaySuccess replaces it from the server's Pay_Type text and
	 * pay passes it to PayView as the "PayType" extra.
	 */
	private static String payTypes = "1,2,4,3";// 支付方式，由服务器返回

	/**
	 * Copy of deviceId taken at the end of initParams; buildEncodedParams reruns initParams when
	 * this or appId is empty.
	 */
	String udid = "";

	String macAddress = "";

	String packageName = "";

	static PayConnect cachedInstance;

	/**
	 * Created once per process by whichever getInstance runs first, and marked running when the
	 * network is wap.
	 */
	static HttpClientHelper wapState;

	static PayHttpClient connector;

	/**
	 * 当前网络为Wap接入点时进行标记
	 * 
	 * @param context
	 * @param helper
	 */
	public static void setCmwapConnected(Context context, HttpClientHelper helper) {
		// Looks at the active network's extra info (the access point name on mobile) and only ever
		// sets the flag to true, never back to false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.getExtraInfo() != null
				&& ni.getExtraInfo().toLowerCase().contains("wap")) {
			helper.setRunning(true);
		}
	}

	/**
	 * 保存APP_ID与APP_PID后获取实例
	 * 
	 * @param newAppId
	 * @param newAppPid
	 * @param context
	 * @return
	 */
	public static PayConnect getInstance(String newAppId, String newAppPid,
			Context context) {
		// Both ids are stored statically before the check, so an empty id here makes getAppId fall
		// back to the saved preference.
		sAppId = newAppId;
		sAppPid = newAppPid;

		// Only a non-empty id is saved, so a blank id cannot overwrite values saved by an earlier
		// call; commit writes synchronously.
		if (!PayTools.isNull(sAppId)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"PaySettings", Activity.MODE_PRIVATE).edit();
			editor.putString("APP_ID", sAppId);
			editor.putString("APP_PID", sAppPid);
			editor.commit();
		}

		// The wap check here runs only when the helper is first created; getInstance(Context)
		// checks again on every call.
		if (wapState == null) {
			wapState = new HttpClientHelper(context);
			setCmwapConnected(context, wapState);
		}

		// An existing instance is returned as it is, even when the ids differ from those it was
		// built with.
		if (instance == null) {
			instance = getInstance(context);
		}
		return instance;
	}

	/**
	 * 获取实例，连接参数或APP_ID缺失时重新创建
	 * 
	 * @param context
	 * @return
	 */
	public static PayConnect getInstance(Context context) {
		if (wapState == null) {
			wapState = new HttpClientHelper(context);
		}

		if (connector == null) {
			connector = new PayHttpClient(context);
		}

		if (wapState != null) {
			// Runs on every call; the flag can be raised but is never cleared here.
			checkWapNetwork(context, wapState);
		}

		// An empty connectParams or appId, for example when no APP_ID was ever set, makes every
		// call build a new instance and run initParams and the activation task again.
		if (instance == null || "".equals(connectParams)
				|| PayTools.isNull(appId)) {
			instance = new PayConnect(context);
		}
		return instance;
	}

	/**
	 * 获取APP注册账户ID
	 * 
	 * @return
	 */
	protected String getAppId() {
		// The static id wins; otherwise the saved APP_ID is read, which needs appContext to be set
		// first, as the constructor and getParamsForConnect both do.
		String appId = sAppId;
		if (PayTools.isNull(appId)) {
			SharedPreferences settings = appContext.getSharedPreferences(
					"PaySettings", Activity.MODE_PRIVATE);
			appId = settings.getString("APP_ID", "");
		}
		return appId;
	}

	/**
	 * 获取PID
	 * 
	 * @return
	 */
	protected String getAppPid() {
		// Same lookup order as getAppId: static channel id first, then the saved APP_PID, else "".
		String appPid = sAppPid;

		if (PayTools.isNull(appPid)) {
			SharedPreferences settings = appContext.getSharedPreferences(
					"PaySettings", Activity.MODE_PRIVATE);
			appPid = settings.getString("APP_PID", "");
		}
		return appPid;
	}

	/**
	 * 构造函数
	 */
	public PayConnect() {
		// Makes a Handler on the calling thread's Looper but collects no parameters and runs no
		// activation task, so appContext stays null.
		handler = new Handler();
	}

	/**
	 * 初始化连接参数后启动激活连接任务
	 */
	private PayConnect(Context ctx) {
		// Must be set before initParams runs, since getAppId and getAppPid read preferences
		// through it.
		appContext = ctx;

		if ("".equals(connectParams)) {
			connectParams = getParamsForConnect(ctx);
		}

		// new Handler() throws on a thread without a Looper, so one is prepared here; the main
		// thread already has one.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		handler = new Handler();

		// Uses the fields that getParamsForConnect's initParams just filled; initParams runs again
		// only when udid or appId is empty.
		if ("".equals(connectInitParams)) {
			connectInitParams = buildEncodedParams(ctx);
		}

		// Started last, after both parameter strings exist, because the task is given this
		// instance.
		connectTask = new ActivateConnectTask(PayConnect.this);
		connectTask.execute(new Void[0]);
	}

	/**
	 * 为连接准备参数（参数由appId,udid,net,imsi等组合成字符串）
	 * 
	 * @param context
	 * @return 返回连接参数字符串
	 */
	public String getParamsForConnect(Context context) {
		// Produces key=value pairs joined by "&", ending in act, with channel appended only for a
		// non-empty pid and both screen sizes only when both are positive.
		appContext = context;

		initParams(context);

		connectParams += "app_id=" + appId + "&";
		connectParams += "udid=" + deviceId + "&";
		connectParams += "imsi=" + imsi + "&";
		connectParams += "net=" + netType + "&";
		connectParams += "app_version=" + appVersion + "&";
		connectParams += "sdk_version=" + sdkVersion + "&";
		connectParams += "device_name=" + deviceName + "&";
		connectParams += "device_type=" + deviceType + "&";
		connectParams += "os_version=" + osVersion + "&";
		connectParams += "country_code=" + countryCode + "&";
		connectParams += "language=" + language + "&";
		// Taken from the class of the given Context, so an Activity and an Application context
		// give different values.
		connectParams += "act=" + context.getPackageName() + "."
				+ context.getClass().getSimpleName();

		if (appPid != null && !"".equals(appPid)) {
			connectParams += "&";
			connectParams += "channel=" + appPid;
		}

		if (deviceWidth > 0 && deviceHeight > 0) {
			connectParams += "&";
			connectParams += "device_width=" + deviceWidth + "&";
			connectParams += "device_height=" + deviceHeight;
		}

		// Only spaces are escaped: a model such as "Pixel 7" becomes "device_name=Pixel%207"; the
		// constructor stores this returned value back into connectParams.
		return connectParams.replaceAll(" ", "%20");
	}

	/**
	 * 获取支付页面加密的基本参数
	 * 
	 * @param context
	 * @return
	 */
	protected String buildEncodedParams(Context context) {
		// Each value goes through PayTools.getDesEncodeString with the same key string, in a fixed
		// order from app_id to sdk_version.
		StringBuilder temp = new StringBuilder();

		if (PayTools.isNull(udid) || PayTools.isNull(appId)) {
			initParams(context);
		}

		temp.append("app_id=")
				.append(PayTools.getDesEncodeString(appId, "12345678"));

		temp.append("&channel=").append(
				PayTools.getDesEncodeString(appPid, "12345678"));

		temp.append("&udid=").append(
				PayTools.getDesEncodeString(udid, "12345678"));

		temp.append("&mac=").append(
				PayTools.getDesEncodeString(macAddress, "12345678"));

		temp.append("&imsi=").append(
				PayTools.getDesEncodeString(imsi, "12345678"));

		temp.append("&pkg=").append(
				PayTools.getDesEncodeString(packageName, "12345678"));

		temp.append("&net=").append(
				PayTools.getDesEncodeString(netType, "12345678"));

		temp.append("&device_type=").append(
				PayTools.getDesEncodeString(deviceType, "12345678"));

		temp.append("&os_version=").append(
				PayTools.getDesEncodeString(osVersion, "12345678"));

		temp.append("&device_name=").append(
				PayTools.getDesEncodeString(deviceName, "12345678"));

		temp.append("&sdk_version=").append(
				PayTools.getDesEncodeString(sdkVersion, "12345678"));
		return temp.toString();
	}

	/**
	 * Prefix for device ids built from the MAC, e.g. "aa:bb:cc:dd:ee:ff" becomes
	 * "macaabbccddeeff".
	 */
	final String macKey = "mac";

	final String netKey = "net";

	final String imsiKey = "imsi";

	final String udidKey = "udid";

	final String deviceNameKey = "device_name";

	final String deviceTypeKey = "device_type";

	final String osVersionKey = "os_version";

	final String countryCodeKey = "country_code";

	final String languageKey = "language";

	final String appVersionKey = "app_version";

	final String sdkVersionKey = "sdk_version";

	final String actKey = "act";

	final String userIdKey = "userid";

	final String channelKey = "channel";

	final String deviceWidthKey = "device_width";

	final String deviceHeightKey = "device_height";

	/**
	 * 获取设备编号
	 * 
	 * @param ctx
	 * @return
	 */
	public String getDeviceId(Context ctx) {
		// The telephony id is tried first; the prefixed WiFi MAC is used only if that id is empty.
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					deviceId = tm.getDeviceId();
				} catch (Exception e) {
					Log.w("PAY_SDK", "Permission.READ_PHONE_STATE is not found, Please check it!");
				}
			}
			// Any exception from the WiFi lookup lands in the outer catch, leaving whatever the
			// telephony call returned.
			if (PayTools.isNull(deviceId)) {
				WifiManager wifi = (WifiManager) ctx
						.getSystemService(Context.WIFI_SERVICE);
				String macAddr = wifi.getConnectionInfo().getMacAddress()
						.replaceAll(":", "");
				if (!PayTools.isNull(macAddr)) {
					// 参数格式： “mac”+去掉“：”的MAC地址
					deviceId = macKey + macAddr;
				}
			}
		} catch (Exception e) {
			Log.w("PAY_SDK",
					"Permission.ACCESS_WIFI_STATE is not found or the device is Emulator, Please check it!");
		}
		return deviceId;
	}

	/**
	 * 加密后的支付页面基本参数
	 */
	protected String connectInitParams = "";

	/**
	 * Alipay settings are static and shared by all instances; close nulls the first four when the
	 * host activity is finishing but leaves alipayNotifyUrl.
	 */
	protected static String alipayPartner = "";

	protected static String alipaySeller = "";

	protected static String rsaPrivateKey = "";

	protected static String alipayPublicKey = "";

	protected static String alipayNotifyUrl = "";

	/**
	 * Bound to the Looper of the thread that ran the constructor.
	 */
	final Handler handler;

	/**
	 * Reset to true by confirm before each OrderConfirmTask starts.
	 */
	boolean retryConfirm = true;

	/**
	 * 收集应用与设备参数
	 * 
	 * @param ctx
	 */
	public void initParams(Context ctx) {
		// All steps sit in one outer try; IMSI, WiFi, network and display steps each have their
		// own catch, but an exception from other calls such as getPackageInfo silently skips every
		// later field.
		PackageManager pm = ctx.getPackageManager();

		try {
			Log.d("PAY_SDK", "Pay SDK version : " + LIBRARY_VERSION_NUMBER);
			appId = getAppId();

			if (PayTools.isNull(appId)) {
				Log.e("PAY_SDK", "App_Id is not setted!");
			} else {
				Log.i("PAY_SDK", "APP_ID : " + appId);
			}

			appPid = getAppPid();

			if (PayTools.isNull(appPid)) {
				Log.e("PAY_SDK", "App_Pid is not setted!");
			} else {
				Log.i("PAY_SDK", "APP_PID : " + appPid);
			}

			// versionName of the host package as reported by the PackageManager.
			appVersion = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
			deviceType = "android";
			deviceName = Build.MODEL;
			osVersion = Build.VERSION.RELEASE;
			countryCode = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Left as it was when the phone-state permission is missing.
				imsi = telephonyManager.getSubscriberId();
			} catch (Exception e) {
				Log.w("PAY_SDK", "Permission.READ_PHONE_STATE is not found, Please check it!");
			}
			packageName = ctx.getPackageName();
			try {
				WifiManager wifi = (WifiManager) ctx
						.getSystemService(Context.WIFI_SERVICE);
				// Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" here and
				// "macaabbccddeeff" in macAddressWithPrefix.
				macAddress = wifi.getConnectionInfo().getMacAddress()
						.replaceAll(":", "");

				macAddressWithPrefix = macKey + macAddress;

			} catch (Exception e) {
				Log.w("PAY_SDK",
						"Permission.ACCESS_WIFI_STATE is not found or the device is Emulator, Please check it!");
			}

			try {
				ConnectivityManager mConnectivity = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
				// On mobile networks the lowercased extra info, such as an access point name,
				// becomes net; otherwise the lowercased type name, such as "wifi".
				if (networkInfo == null
						|| networkInfo.getTypeName().toLowerCase()
								.equals("mobile")) {
					netType = networkInfo.getExtraInfo().toLowerCase();
				} else {
					netType = networkInfo.getTypeName().toLowerCase();
				}

				Log.d("PAY_SDK", "Net : " + netType);

			} catch (Exception e) {
				e.printStackTrace();
			}

			sdkVersion = LIBRARY_VERSION_NUMBER;

			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Device id is the telephony id, else the prefixed MAC if non-blank; it is null when
			// no telephony service exists.
			if (tm != null) {
				try {
					deviceId = tm.getDeviceId();
				} catch (Exception e) {
					Log.w("PAY_SDK", "Permission.READ_PHONE_STATE is not found, Please check it!");
				}

				if (PayTools.isNull(deviceId)) {
					if (!"".equals(macAddressWithPrefix.trim())) {
						deviceId = macAddressWithPrefix;
					}
				}

			} else {
				deviceId = null;
			}

			udid = deviceId;

			try {
				// Screen size in pixels; if this fails both stay 0 and getParamsForConnect leaves
				// them out.
				DisplayMetrics metrics = new DisplayMetrics();

				((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(metrics);

				deviceWidth = metrics.widthPixels;
				deviceHeight = metrics.heightPixels;
			} catch (Exception exception) {
				/* ignore */
			}

		} catch (Exception e) {
		}

	}

	/**
	 * 解析服务器返回的XML，读取支付方式并判断Success是否为true
	 * 
	 * @param notify
	 * @return
	 */
	final boolean isPaySuccess(String notify) {
		// Returns true only when the XML parses and the trimmed Success text is exactly "true";
		// payTypes is updated from Pay_Type whatever the result, e.g.
		// <Success>true</Success><Pay_Type>1,2</Pay_Type> gives true and "1,2".
		try {

			Document doc = parseXml(notify);
			if (doc == null || doc.getElementsByTagName("Version") == null) {
				return false;
			}

			String success = getNodeText(doc.getElementsByTagName("Success"));

			payTypes = getNodeText(doc.getElementsByTagName("Pay_Type"));

			if (PayTools.isNull(payTypes)) {
				// 默认
				payTypes = "1,2,4,3";
			}
			if (success != null && success.equals("true")) {
				return true;
			}

			return false;

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * xml 文档解析<br>
	 * 解析服务器返回xml数据解析
	 * 
	 * @param notify
	 * @return
	 */
	private Document parseXml(String notify) {
		// Returns null when parsing throws, including for malformed text or a null argument.
		Document doc = null;

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

			// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
			try {
				builderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {
			}

			ByteArrayInputStream is = new ByteArrayInputStream(notify.getBytes("UTF-8"));

			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			doc = builder.parse(is);

		} catch (Exception e) {
		}
		return doc;
	}

	/**
	 * Joins the child node values of the first matching element and trims the result, e.g.
	 * "<Success> true </Success>" gives "true"; no element or empty text gives null.
	 */
	private String getNodeText(NodeList body) {
		Element element = (Element) body.item(0);
		String textVal = "";
		if (element != null) {
			NodeList node = element.getChildNodes();
			int count = node.getLength();
			for (int i = 0; i < count; i++) {
				Node curr = node.item(i);

				if (curr != null) {
					textVal += curr.getNodeValue();
				}
			}

			if (textVal == null || textVal.equals("")) {
				return null;
			}
			return textVal.trim();
		}
		return null;
	}

	/**
	 * 判断网络类型是否为Wap
	 * 
	 * @param appContext
	 * @param check
	 */
	protected static void checkWapNetwork(Context appContext,
			HttpClientHelper check) {

		// Same wap test as setCmwapConnected, but any exception is caught and printed.
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.getExtraInfo() != null
					&& ni.getExtraInfo().toLowerCase().contains("wap")) {
				check.setRunning(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭当前支付界面（仅当传入的是PayView时），用户可根据需要调用.
	 * 
	 * @param c
	 */
	public void closePayView(Context c) {
		// Compares canonical class names exactly, so only a PayView instance itself is finished,
		// and one already finishing is left alone.
		String contextClassName = c.getClass().getCanonicalName();

		if (!PayTools.isNull(contextClassName)
				&& contextClassName.equals(PayView.class.getCanonicalName())) {
			if (!((Activity) c).isFinishing()) {
				((Activity) c).finish();
			}
		}

	}

	/**
	 * 启动支付界面PayView，并启动后台支付结果查询
	 * 
	 * @param ctx
	 * <br>
	 * 订单界面上下文
	 * @param orderId
	 * <br>
	 * 订单号
	 * @param userId
	 * <br>
	 * 用户ID
	 * @param price
	 * <br>
	 * 支付价格
	 * @param goodsName
	 * <br>
	 * 商品名称
	 * @param details
	 * <br>
	 * 商品描述
	 * @param notifyUrl
	 * <br>
	 * 支付回调地址
	 * @param payCallBackListener
	 * <br>
	 * 支付结果回调
	 */
	public void pay(Context ctx, String orderId, String userId,
			float price, String goodsName, String details, String notifyUrl,
			PayResultListener payCallBackListener) {

		// Order data goes to PayView as intent extras; Price is stored as a float extra.
		Intent intent = new Intent(ctx, PayView.class);
		intent.putExtra("OrderId", orderId);
		intent.putExtra("UserId", userId);
		intent.putExtra("GoodsName", goodsName);
		intent.putExtra("Price", price);
		intent.putExtra("Details", details);
		intent.putExtra("NotifyUrl", notifyUrl);
		intent.putExtra("PayType", payTypes); // 使用后台控制支付方式

		// The listener is set statically on PayView before startActivity so it is in place when
		// the view opens.
		PayView.setPayResultListener(payCallBackListener);

		ctx.startActivity(intent);

		// Starts a PayQueryTask right after launching PayView, with the same listener.
		startBackgroundPay(ctx,payCallBackListener);
	}

	/**
	 * 易联支付
	 * 
	 * @param ctx
	 * @param orderId
	 * @param userId
	 * @param price
	 * @param goodsName
	 * @param details
	 * @param notifyUrl
	 * @param payCallBackListener
	 */
	public void bankPay(Context ctx, String orderId, String userId,
			float price, String goodsName, String details, String notifyUrl,
			PayResultListener payCallBackListener) {
		// String.valueOf(price) supplies the fraction: 12.5f gives "5" and passes, 12.345f gives
		// "345" and fails, 10f gives "0" and passes, and 1.0E7f gives "0E7", which fails.
		String decimal = "";
		try {
			String temp = String.valueOf(price);
			int decimalStart = temp.indexOf(".");
			decimal = temp.substring(decimalStart + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty goods name stops the payment before any task starts; empty details default to
		// the goods name.
		if (PayTools.isNull(goodsName)) {
			Log.e("PAY_SDK", "************ GoodsName is null ************");
			return;
		}
		if (PayTools.isNull(details)) {
			details = goodsName;
		}
		if (!PayTools.isNull(decimal) && decimal.length() <= 2) {

			// Kept in bankPayTask before it runs.
			bankPayTask = new PayecoPayTask(this, ctx, orderId, userId,
					price, goodsName, details, notifyUrl, payCallBackListener);
			bankPayTask.execute(new Void[0]);

		} else {
			PayTools.showDialog(ctx, "提示","金额小数位数输入错误，请保证最多两位小数",
					android.R.drawable.ic_dialog_info);
			return;
		}
	}

	/**
	 * 卡类支付
	 * 
	 * @param ctx
	 * @param orderId
	 * @param userId
	 * @param price
	 * @param goodsName
	 * @param details
	 * @param notifyUrl
	 * @param payCallBackListener
	 */
	public void cardPay(Context ctx, String orderId, String userId,
			float price, String goodsName, String details, String notifyUrl,
			PayResultListener payCallBackListener) {
		// The confirmation dialog is built up front and handed to BackKeyListener, which is
		// attached to the card dialog as its key listener.
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Dialog);
		final AlertDialog builder = new AlertDialog.Builder(ctx)
				.setTitle("提示")
				.setMessage("当前操作未完成，确定放弃吗？")
				.setPositiveButton("确  定", new DismissDialogListener(this, dialog))
				.setNegativeButton("取  消", new CancelDialogListener(this))
				.create();

		// Unlike the other payment methods, an empty goods name is only logged and the card dialog
		// is still built.
		if (PayTools.isNull(goodsName)) {
			Log.e("PAY_SDK", "************ GoodsName is null ************");
		} else if (PayTools.isNull(details)) {
			details = goodsName;
		}
		View view = PayViewFactory.createView(ctx, dialog, orderId, userId,
				price, goodsName, details, notifyUrl, payCallBackListener);

		if (view != null) {
			dialog.setOnKeyListener(new BackKeyListener(this, builder,ctx));
			// Eight radii of 5 give four rounded corners; the fill colour has zero alpha, so the
			// frame itself is invisible apart from the 20-pixel padding.
			float[] outRadius = { 5, 5, 5, 5, 5, 5, 5, 5 };
			RoundRectShape rr = new RoundRectShape(outRadius, null, null);
			ShapeDrawable sd = new ShapeDrawable(rr);
			sd.getPaint().setColor(Color.parseColor("#00FFFFFF"));
			sd.setPadding(20, 20, 20, 20);
			// Window features must be requested before setContentView, otherwise Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(sd);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			// Shown when PayViewFactory returns no view.
			PayTools.showDialog(ctx, "提示", "支付功能异常，请重试",
					android.R.drawable.ic_dialog_alert);
		}
	}

	/**
	 * 启动卡类支付任务
	 * 
	 * @param ctx
	 * @param dialog
	 * @param orderId
	 * @param userId
	 * @param cardNum
	 * @param cardPwd
	 * @param amount
	 * @param goodsName
	 * @param goodsDesc
	 * @param syncUrl
	 * @param listener
	 */
	protected void startCardPay(Context ctx, Dialog dialog, String orderId,
			String userId, String cardNum, String cardPwd,
			int amount, String goodsName, String goodsDesc, String syncUrl,
			PayResultListener listener) {
		// Unlike the public payment methods, the amount here is an int.
		CardPayTask task = new CardPayTask(PayConnect.this, ctx, dialog,
				orderId, userId, cardNum, cardPwd, amount, goodsName,
				goodsDesc, syncUrl, listener);
		task.execute(new Void[0]);
	}

	/**
	 * 获取支付结果
	 * 
	 * @param orderId
	 *            订单编号
	 * @param payCallBackListener
	 *            回调对象
	 */
	public void getPayResult(String orderId,PayResultListener payCallBackListener) {
		// Runs with appContext, so it needs an instance built from a Context; the public no-arg
		// constructor leaves it null.
		new OrderQueryTask(this, appContext, orderId,
				payCallBackListener).execute();
	}

	PayOrderTask aliPayTask;

	PayecoPayTask bankPayTask;
	TenpayOrderTask tenPayTask;

	/**
	 * 支付宝支付
	 * 
	 * @param ctx
	 * @param orderId
	 * @param userId
	 * @param price
	 * @param goodsName
	 * @param details
	 * @param notifyUrl
	 * @param payCallBackListener
	 */
	public void aliPay(Context ctx, String orderId, String userId,
			float price, String goodsName, String details, String notifyUrl,
			PayResultListener payCallBackListener) {
		// Same decimal and goods name checks as bankPay, all inside one try whose exceptions are
		// only printed.
		try {
			String decimal = "";
			try {
				String temp = String.valueOf(price);
				int decimalStart = temp.indexOf(".");
				decimal = temp.substring(decimalStart + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (PayTools.isNull(goodsName)) {
				Log.e("PAY_SDK", "************ GoodsName is null ************");
				return;
			}
			if (PayTools.isNull(details)) {
				details = goodsName;
			}

			if (!PayTools.isNull(decimal) && decimal.length() <= 2) {
				aliPayTask = new PayOrderTask(this, ctx, orderId, userId,
						price, goodsName, details, notifyUrl,
						payCallBackListener);

				aliPayTask.execute(new Void[0]);
			} else {
				PayTools.showDialog(ctx, "提示","金额小数位数输入错误，请保证最多两位小数",
						android.R.drawable.ic_dialog_info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安卓接口 腾讯财付通支付
	 * 
	 * @param ctx
	 * @param orderId
	 * @param userId
	 * @param price
	 * @param goodsName
	 * @param details
	 * @param notifyUrl
	 * @param payCallBackListener
	 */
	public void tenPay(Context ctx, String orderId, String userId,
			float price, String goodsName, String details, String notifyUrl,
			PayResultListener payCallBackListener) {
		try {
			String decimal = "";
			try {
				String temp = String.valueOf(price);
				int decimalStart = temp.indexOf(".");
				decimal = temp.substring(decimalStart + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (PayTools.isNull(goodsName)) {
				Log.e("PAY_SDK", "************ GoodsName is null ************");
				return;
			}
			try {
				if (PayTools.isNull(details)) {
					details = goodsName;
				}
				// Details longer than 32 characters are cut to the first 32; the goods name is not
				// shortened.
				if (details.length() > 32) {
					details = details.substring(0, 32);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!PayTools.isNull(decimal) && decimal.length() <= 2) {
				tenPayTask = new TenpayOrderTask(this, ctx, orderId, userId,
						price, goodsName, details, notifyUrl,
						payCallBackListener);
				tenPayTask.execute(new Void[0]);
			} else {
				PayTools.showDialog(ctx, "提示","金额小数位数输入错误，请保证最多两位小数",
						android.R.drawable.ic_dialog_info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SDK关闭连接
	 */
	public void close() {
		try {
			// A context that is not an Activity throws ClassCastException, which is caught, so
			// nothing is cleared.
			if (appContext != null && ((Activity) appContext).isFinishing()) {
				// 宿主Activity正在结束时释放静态引用
				instance = null;
				cachedInstance = null;
				alipayPartner = null;
				alipaySeller = null;
				rsaPrivateKey = null;
				alipayPublicKey = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知服务器确认订单
	 * 
	 * @param orderNo
	 * @param type
	 */
	public void confirm(String orderNo, int type) {
		retryConfirm = true;
		// Uses appContext, not a caller-supplied context.
		new OrderConfirmTask(this, appContext, orderNo, type).execute(new Void[0]);
	}

	/**
	 * Runs a PayQueryTask on the given context; pay calls it after opening PayView.
	 */
	protected void startBackgroundPay(Context context,PayResultListener payCallBackListener) {
		PayQueryTask task = new PayQueryTask(this, context,payCallBackListener);
		task.execute();

	}
}
