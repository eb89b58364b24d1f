/*
 * Stand-in for the SDK's pay server, which can't be had here: a small working replacement on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1. It decrypts the SDK's DES parameters, keeps the orders it is
 * sent and answers each path in the form its caller in the SDK parses. Orders stay unpaid unless a test's
 * own call of markPaid marks one paid.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {
	/** Merchant account the server hands to the Alipay and Tenpay channels. */
	static final String PARTNER = "2088000000000001";
	static final String SELLER = "seller@pay.test";
	static final String TENPAY_BARGAINOR = "1900000001";

	public static class Order {
		public String id, appId, udid, userId, goodsName;
		public float amount;
		public int channel;
		public boolean paid, reported;
		public final List<Integer> confirmations = new ArrayList<Integer>();
	}

	private final HttpServer server;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final KeyPair merchantKeys;
	private final KeyPair alipayKeys;
	private String payTypes = "1,2,4,3";
	private final List<String> paths = new ArrayList<String>();

	/** Binds 127.0.0.1 on the given port, 0 for a free one. */
	public PayServer(int port) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		merchantKeys = generator.generateKeyPair();
		alipayKeys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL the SDK's HostConfig.encodedStringA points at. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The background check's URL, for HostConfig.encodedStringB. */
	public String checkUrl() {
		return baseUrl() + "pay/check";
	}

	public void setPayTypes(String types) {
		payTypes = types;
	}

	public synchronized Order order(String id) {
		return orders.get(id);
	}

	public synchronized void markPaid(String id) {
		orders.get(id).paid = true;
	}

	/** The paths asked for so far, in order. */
	public synchronized List<String> paths() {
		return new ArrayList<String>(paths);
	}

	/** The Alipay key pair's private half (PKCS8, Base64), for the Alipay stand-in's paid answers. */
	public String alipayPrivateKey() {
		return Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String raw = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			raw = form.get("requestData");
		}
		Map<String, String> params = parse(raw);
		String answer;
		try {
			synchronized (this) {
				paths.add(path);
				answer = answer(path, params);
			}
		} catch (Exception e) {
			answer = null;
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "connect/active":
			return xml("Version", "1", "Success", String.valueOf(!isEmpty(p.get("app_id"))), "Pay_Type", payTypes);
		case "pay/alipay": {
			float price = Float.parseFloat(des(p, "price"));
			if (price <= 0) {
				return xml("Pay_Flag", "false", "Check_Message", "订单金额错误");
			}
			record(p, des(p, "cp_order_no"), price, 2);
			return xml("Partner", encrypted(PARTNER), "Seller", encrypted(SELLER),
					"Rsa_private", encrypted(Base64.getEncoder().encodeToString(merchantKeys.getPrivate().getEncoded())),
					"Rsa_alipay_public", encrypted(Base64.getEncoder().encodeToString(alipayKeys.getPublic().getEncoded())),
					"Notice_Url", encrypted(baseUrl() + "notify/alipay"), "Pay_Flag", "true");
		}
		case "pay/payeco": {
			float amount = Float.parseFloat(des(p, "amount"));
			if (amount <= 0) {
				return xml("Result_Code", "2001", "Result_String", "订单金额错误", "Goods_Name", p.get("goodsName"));
			}
			Order order = record(p, des(p, "order_id"), amount, 1);
			String request = "<SubmitOrder.Req><MerchantOrderId>" + order.id + "</MerchantOrderId><MerchantOrderAmt>"
					+ amount + "</MerchantOrderAmt></SubmitOrder.Req>";
			return xml("Result_Code", "0000", "Result_String", "下单成功", "Goods_Name", order.goodsName,
					"Result_Xml", encrypt(URLEncoder.encode(request, "UTF-8")));
		}
		case "pay/tenpay": {
			float amount = Float.parseFloat(des(p, "amount"));
			if (amount <= 0) {
				return xml("Result_Code", "2001", "Result_String", "订单金额错误");
			}
			record(p, des(p, "order_id"), amount, 4);
			return xml("Result_Code", "0000", "Result_String", "下单成功", "Partner", TENPAY_BARGAINOR,
					"Tenpay_Id", UUID.randomUUID().toString().replace("-", ""));
		}
		case "pay/card":
			if (!des(p, "card_num").matches("\\d{10,19}") || !des(p, "card_pwd").matches("\\d{6,19}")) {
				return xml("Result_Code", "10123", "Result_String", "充值卡序列号或密码格式错误");
			}
			record(p, des(p, "order_id"), Float.parseFloat(des(p, "amount")), 3);
			return xml("Result_Code", "1", "Result_String", "订单已提交");
		case "pay/query": {
			Order order = orders.get(des(p, "order_id"));
			if (order == null) {
				return "0";
			}
			return xml("order_id", order.id, "resultCode", order.paid ? "1" : "2",
					"resultString", order.paid ? "支付成功" : "等待支付", "pay_bill", String.valueOf(order.amount),
					"Goods_Name", order.goodsName);
		}
		case "pay/confirm": {
			Order order = orders.get(des(p, "order_id"));
			if (order == null) {
				return "0";
			}
			order.confirmations.add(Integer.valueOf(des(p, "pay_type")));
			return "1";
		}
		case "pay/check": {
			Order found = null;
			for (Order order : orders.values()) {
				if (order.paid && !order.reported && order.appId.equals(des(p, "app_id"))
						&& order.udid.equals(des(p, "udid"))) {
					found = order;
				}
			}
			if (found == null) {
				return xml("resultCode", "0");
			}
			found.reported = true;
			return xml("resultCode", "1", "order_id", found.id, "resultString", "支付成功", "Goods_Name", found.goodsName,
					"Pay_Type", String.valueOf(found.channel), "pay_bill", String.valueOf(found.amount));
		}
		default:
			return null;
		}
	}

	private Order record(Map<String, String> p, String id, float amount, int channel) {
		Order order = new Order();
		order.id = id;
		order.appId = des(p, "app_id");
		order.udid = des(p, "udid");
		order.userId = des(p, "user_id");
		order.goodsName = p.get("goodsName");
		order.amount = amount;
		order.channel = channel;
		orders.put(id, order);
		return order;
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String xml(String... namesAndValues) {
		StringBuilder xml = new StringBuilder("<Response>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
			xml.append('<').append(namesAndValues[i]).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(namesAndValues[i]).append('>');
		}
		return xml.append("</Response>").toString();
	}

	/** A DES parameter's plain text; the SDK sends an empty value for an empty one. */
	private static String des(Map<String, String> p, String name) {
		String value = p.get(name);
		if (isEmpty(value)) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad DES parameter " + name, e);
		}
	}

	private static String encrypt(String plain) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes);
	}

	/** DES-encrypted and URL-encoded, as the SDK's getDesDecodeString takes it. */
	private static String encrypted(String plain) throws Exception {
		return URLEncoder.encode(encrypt(plain), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec("12345678".getBytes(StandardCharsets.US_ASCII), "DES"),
				new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		return cipher;
	}
}
