/*
 * Checks the RSA signature on a payment response. It returns 2 when the check passes or does not
 * apply, 1 when an RSA signature fails, and 0 when the response cannot be parsed.
 */
package com.torsaria.pay;

import org.json.JSONObject;

public class ResponseSignVerifier {
	String responseText;

	public ResponseSignVerifier(String responseText) {
		this.responseText = responseText;
	}

	int verifyResponse() {
		int verifyResult = 2;
		try {
			JSONObject resultJSON = PayTools.string2JSON(this.responseText, ";");
			String result = resultJSON.getString("result");
			// Drops the first and last characters of result. The signed text is everything before
			// &sign_type=, so content a=1&sign_type="RSA"&sign="s" checks a=1.
			String content = result.substring(1, result.length() - 1);
			int index = content.indexOf("&sign_type=");
			if (index > 0) {
				String sample = content.substring(0, index);
				JSONObject contentJSON = PayTools.string2JSON(content, "&");
				String signType = contentJSON.getString("sign_type")
						.replace("\"", "");
				String sign = contentJSON.getString("sign").replace("\"", "");
				if (signType.equalsIgnoreCase("RSA")) {
					boolean isValid = RsaSigner.verify(sample, sign,
							PayConnect.alipayPublicKey);
					if (!isValid) {
						verifyResult = 1;
					}
				}
			}
		} catch (Exception ex) {
			verifyResult = 0;
			ex.printStackTrace();
		}
		return verifyResult;
	}
}
