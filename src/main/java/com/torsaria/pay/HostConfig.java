/*
 * Builds server addresses from two stored encoded strings, decoding them through PayTools on every
 * call, so a change to the fields takes effect at once. The decoded first string is a base to
 * which fixed payment paths are appended, and each host getter returns only its host part. The
 * decoded second string is returned whole as the server URL. reencodeStoredStrings rewrites both
 * stored strings in place with a decoded search-and-replace.
 */
package com.torsaria.pay;

public class HostConfig {
  public static String encodedStringA = "";
  public static String encodedStringB = "";
  protected static String replacementText = "";
  protected static String searchText = "";
  protected static String unusedEncodedText = "";

  protected static String decodeStringA() {
    return PayTools.getDecodeString(encodedStringA);
  }
  
  protected static String decodeStringB() {
    return PayTools.getDecodeString(encodedStringB);
  }

  protected static String SERVER_URL() {
    return decodeStringB();
  }

  protected static String getOrderUrl() {
    // The path is appended with no separator, so the decoded base must already end in a slash.
    return decodeStringA() + "pay/alipay?";
  }

  protected static String getPayecoUrl() {
    return decodeStringA() + "pay/payeco?";
  }

  protected static String getTenpayUrl() {
    return decodeStringA() + "pay/tenpay?";
  }

  protected static String getCardPayUrl() {
    return decodeStringA() + "pay/card?";
  }

  protected static String getOrderQueryUrl() {
    return decodeStringA() + "pay/query?";
  }

  protected static String getConfirmUrl() {
    return decodeStringA() + "pay/confirm?";
  }

  private static String baseHost() {
    // URI.create throws IllegalArgumentException on a malformed decoded base, and getHost returns
    // null when the base has no authority part.
    return java.net.URI.create(decodeStringA()).getHost();
  }

  protected static String SERVER_APPHOST() {
    return baseHost();
  }

  protected static String SERVER_PAYHOST() {
    return baseHost();
  }

  protected static String SERVER_CARDHOST() {
    return baseHost();
  }

  protected static String SERVER_BANKHOST() {
    return baseHost();
  }

  protected static String SERVER_TENHOST() {
    return baseHost();
  }

  protected static String placeholderString1() {
    return PayTools.getDecodeString("");
  }
  
  protected static String placeholderString2() {
    return PayTools.getDecodeString("");
  }

  protected static String placeholderString3() {
    return PayTools.getDecodeString("");
  }
  
  protected static String placeholderString4() {
    return PayTools.getDecodeString("");
  }

  protected static String placeholderString5() {
    return PayTools.getDecodeString("");
  }
  
  protected static String placeholderString6() {
    return PayTools.getDecodeString("");
  }

  protected static String placeholderString7() {
    return PayTools.getDecodeString("");
  }

  protected static String placeholderString8() {
    return PayTools.getDecodeString("");
  }

  protected static String placeholderString9() {
    return PayTools.getDecodeString("");
  }
  
  protected static String placeholderString10() {
    return PayTools.getDecodeString("");
  }

  protected static String placeholderString11() {
    return PayTools.getDecodeString("");
  }

  protected static void reencodeStoredStrings() {
    try {
      String replacement = PayTools.getDecodeString(replacementText);
      String search = PayTools.getDecodeString(searchText);
      // replaceAll treats the decoded search text as a regular expression, and in the replacement
      // the dollar sign and backslash are special.
      encodedStringA = PayTools.getEncodeString(PayTools.getDecodeString(encodedStringA).replaceAll(search, replacement));
      // If this line throws, encodedStringA has already been rewritten while encodedStringB keeps
      // its old value.
      encodedStringB = PayTools.getEncodeString(PayTools.getDecodeString(encodedStringB).replaceAll(search, replacement));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
}
