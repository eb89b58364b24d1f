/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding and a fixed IV, carrying
 * ciphertext as Base64 through StringCodec. The key is built from a string's raw bytes, either in
 * the constructor or via setKey, and must be set before either string method runs. Every failure
 * is printed and swallowed: the string methods then return an empty string, and the byte methods
 * return null.
 */
package com.torsaria.pay;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	Key key;
	private static byte[] iv = { (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08 };
  
  public DesCipher() {}
  
  public DesCipher(String keyString) {
    setKey(keyString);
  }
  
  protected void setKey(String keyString) {
    try {
      // The key bytes use the platform default charset, unlike the text, which is UTF-8.
      key = new SecretKeySpec(keyString.getBytes(), "DES");
    } catch (Exception e) {
			e.printStackTrace();
		}
    
  }
  
  protected String encryptString(String input) {
    String output = "";
    byte[] bytes = null;
		try {
      bytes = encryptBytes(input.getBytes("UTF8"));
      // If encryptBytes failed and returned null, this call throws inside the try, so the caller
      // gets the empty string.
      output = StringCodec.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception ex) {
      ex.printStackTrace();
    }
    return output;
  }
  
  protected String decryptString(String input) {
    String output = "";
    byte[] bytes = null;
		try {
      bytes = StringCodec.decodeString(input, Base64.DEFAULT);
      bytes = decryptBytes(bytes);
      output = new String(bytes, "UTF8");
		} catch (Exception ex) {
      ex.printStackTrace();
    }
    return output;
  }
  
  private byte[] encryptBytes(byte[] input) {
    byte[] output = null;
    IvParameterSpec spec = new IvParameterSpec(iv);
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, spec);
      output = cipher.doFinal(input);
		} catch (Exception ex) {
      ex.printStackTrace();
    }
    return output;
  }
  
  private byte[] decryptBytes(byte[] input) {
    byte[] output = null;
    IvParameterSpec spec = new IvParameterSpec(iv);
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, spec);
      output = cipher.doFinal(input);
		} catch (Exception ex) {
      ex.printStackTrace();
    }
    return output;
  }

}
