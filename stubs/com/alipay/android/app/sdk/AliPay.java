/*
 * Stand-in for the Alipay client SDK's AliPay class, a billing service that can't be had here and is not
 * rebuilt. pay() answers in the client's form, resultStatus={...};memo={...};result={...}: unpaid (6001)
 * unless a test's own call of answerPaid gives it an Alipay private key, with which it signs a paid answer.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class AliPay {
	private static String signingKey;

	/** For tests only: answer paid, signed with this PKCS8 key (Base64); null answers unpaid again. */
	public static void answerPaid(String alipayPrivateKey) {
		signingKey = alipayPrivateKey;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (signingKey == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		try {
			String content = orderInfo.substring(0, orderInfo.indexOf("&sign=")) + "&success=\"true\"";
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(signingKey))));
			signature.update(content.getBytes("UTF-8"));
			String sign = Base64.getEncoder().encodeToString(signature.sign());
			return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
		} catch (Exception e) {
			return "resultStatus={4000};memo={" + e + "};result={}";
		}
	}
}
