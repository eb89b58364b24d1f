/*
 * Signs and verifies strings with SHA1WithRSA. sign decodes a PKCS#8 private key through
 * StringCodec, signs the content's UTF-8 bytes and returns the signature encoded back through
 * StringCodec. verify decodes an X.509 public key and the signature the same way and checks them
 * against the content. Both methods swallow every exception: sign then returns null and verify
 * returns false, so a malformed key looks the same as a bad signature.
 */
package com.torsaria.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 加签解签实现类
 *
 */
public class RsaSigner {
	/**
	 * 字符编码,全局使用UTF-8编码
	 */
	private static final String CHARSET = "utf-8";
	/**
	 * 签名算法
	 */
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * RSA数字签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(StringCodec.decodeToBytes(privateKey));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

			signature.initSign(priKey);
			// Signer and verifier must both use UTF-8 bytes, or content with non-ASCII text will
			// not verify.
			signature.update(content.getBytes(CHARSET));

			byte[] signed = signature.sign();

			return StringCodec.encodeToStringNoFlags(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * RSA验签名检查
	 * 
	 * @param content
	 *            待签名数据
	 * @param sign
	 *            签名值
	 * @param publicKey
	 *            支付平台公钥
	 * @return 布尔值
	 */
	public static boolean verify(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = StringCodec.decodeToBytes(publicKey);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

			signature.initVerify(pubKey);
			signature.update(content.getBytes(CHARSET));

			// The signature string must use the same StringCodec encoding that sign produces.
			return signature.verify(StringCodec.decodeToBytes(sign));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
