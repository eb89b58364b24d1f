/*
 * Encodes and decodes Base64 over the standard alphabet in two ways. The flag-driven methods hand
 * the work to Base64Encoder and Base64Decoder, size the output buffer in advance, and return it or
 * a trimmed copy. encodeToStringNoFlags and decodeToBytes work alone from the lookup tables built
 * in the static block. They always pad on output, require padding on input, and return null for a
 * null or malformed string.
 */
package com.torsaria.pay;

import java.io.UnsupportedEncodingException;

public class StringCodec {
	/**
	 * Maps an ASCII code to its 6-bit value, or -1 for characters outside the alphabet; only
	 * indices below 128 exist, so callers must check the range first.
	 */
	private static final byte[] decodeTable = new byte[128];
	private static final char[] encodeTable = new char[64];
	
	static {
		int i;
		int j;
		for (i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}
		for (i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte)(i - 'A');
		}
		for (i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte)(i - 'a' + 26);
		}
		for (i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte)(i - '0' + 52);
		}
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
		for (i = 0; i <= 25; i++) {
			encodeTable[i] = (char)('A' + i);
		}
		for (i = 26, j = 0; i <= 51; i++, j++) {
			encodeTable[i] = (char)('a' + j);
		}
		for (i = 52, j = 0; i <= 61; i++, j++) {
			encodeTable[i] = (char)('0' + j);
		}
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	public static byte[] decodeString(String string, int flags) {
		return decodeBytes(string.getBytes(), flags);
	}
	
	public static byte[] decodeBytes(byte[] input, int flags) {
		return decodeBytesRange(input, 0, input.length, flags);
	}
	
	public static byte[] decodeBytesRange(byte[] input, int offset, int len, int flags) {
		// Three bytes per four characters is the most the input can yield, and padding yields
		// fewer. For example, 8 characters ending in == give 4 bytes in a 6-byte buffer, so the
		// copy below trims it.
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);
		if (!decoder.process(input, offset, len, true)) {
			throw new IllegalArgumentException("");
		}
		if (decoder.outputLength == decoder.outputBuffer.length) {
			return decoder.outputBuffer;
		}
		byte[] temp = new byte[decoder.outputLength];
		System.arraycopy(decoder.outputBuffer, 0, temp, 0, decoder.outputLength);
		return temp;
	}
	
	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encodeBytes(input, flags), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
	
	public static byte[] encodeBytes(byte[] input, int flags) {
		return encodeBytesRange(input, 0, input.length, flags);
	}
	
	public static byte[] encodeBytesRange(byte[] input, int offset, int len, int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);
		// For 5 bytes: 5/3*4 gives 4 characters for the full group, plus 4 with padding (8 in
		// total) or 3 without (7).
		int outputLength = len / 3 * 4;
		if (encoder.usePadding) {
			if (len % 3 > 0) {
				outputLength += 4;
			}
		} else {
			switch (len % 3) {
				case 1:
					outputLength += 2;
					break;
				case 2:
					outputLength += 3;
					break;
			}
		}
		if (encoder.chunked && len > 0) {
			// One line ending is counted per started 57-byte line, which is 76 characters. For
			// example, 5 bytes make one line and add 1 or 2 bytes.
			int lines = (len - 1) / 57 + 1;
			outputLength += lines * (encoder.useCrlf ? 2 : 1);
		}
		encoder.outputBuffer = new byte[outputLength];
		encoder.process(input, offset, len, true);
		assert encoder.outputLength == outputLength;
		return encoder.outputBuffer;
	}
	
	private StringCodec() {}
	
	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}
	
	private static boolean isPadding(char c) {
		return c == '=';
	}
	
	private static boolean isBase64Char(char c) {
		return c < 128 && decodeTable[c] != -1;
	}
	
	public static String encodeToStringNoFlags(byte[] input) {
		if (input == null) {
			return null;
		}
		// Each 24-bit group of three bytes becomes four characters, and a trailing 8 or 16 bits
		// becomes a padded final group. One byte, for example, yields two characters and ==.
		int inputBits = 8 * input.length;
		if (inputBits == 0) {
			return "";
		}
		int remainingBits = inputBits % 24;
		int groups = inputBits / 24;
		if (remainingBits != 0) {
			++groups;
		}
		char[] output = null;
		byte B0, B1, B2;
		byte sextet0, sextet3;
		byte shiftedB0, shiftedB1, shiftedB2;
		output = new char[4 * groups];
		int inputOffset = 0;
		int outputOffset = 0;
		// only complete 24-bit groups are encoded here, the rest is padded below
		int inputGroups = inputBits / 24;
		for (int i = 0; i < inputGroups; ++i) {
			B0 = input[inputOffset++];
			B1 = input[inputOffset++];
			B2 = input[inputOffset++];
			sextet3 = (byte)(B1 & 0x0f);
			sextet0 = (byte)(B0 & 0x03);
			// Java bytes are signed, so >> copies the sign bit into the top bits, and for a
			// negative byte the XOR clears them. For example, the byte 0xFF (-1) shifted right by
			// 2 stays -1, and XOR with 0xC0 leaves 0x3F, which is 63.
			shiftedB0 = ((B0 & ~0x7f) == 0 ? (byte)(B0 >> 2) : (byte)((B0 >> 2) ^ 0xc0));
			shiftedB1 = ((B1 & ~0x7f) == 0 ? (byte)(B1 >> 4) : (byte)((B1 >> 4) ^ 0xf0));
			shiftedB2 = ((B2 & ~0x7f) == 0 ? (byte)(B2 >> 6) : (byte)((B2 >> 6) ^ 0xfc));
			output[outputOffset++] = encodeTable[shiftedB0];
			output[outputOffset++] = encodeTable[sextet0 << 4 | shiftedB1];
			output[outputOffset++] = encodeTable[sextet3 << 2 | shiftedB2];
			output[outputOffset++] = encodeTable[B2 & 0x3f];
		}
		switch (remainingBits) {
			case 8:
				B0 = input[inputOffset];
				sextet0 = (byte)(B0 & 0x03);
				shiftedB0 = ((B0 & ~0x7f) == 0 ? (byte)(B0 >> 2) : (byte)((B0 >> 2) ^ 0xc0));
				output[outputOffset++] = encodeTable[shiftedB0];
				output[outputOffset++] = encodeTable[sextet0 << 4];
				output[outputOffset++] = '=';
				output[outputOffset++] = '=';
				break;
			case 16:
				B0 = input[inputOffset];
				B1 = input[inputOffset + 1];
				sextet3 = (byte)(B1 & 0x0f);
				sextet0 = (byte)(B0 & 0x03);
				shiftedB0 = ((B0 & ~0x7f) == 0 ? (byte)(B0 >> 2) : (byte)((B0 >> 2) ^ 0xc0));
				shiftedB1 = ((B1 & ~0x7f) == 0 ? (byte)(B1 >> 4) : (byte)((B1 >> 4) ^ 0xf0));
				output[outputOffset++] = encodeTable[shiftedB0];
				output[outputOffset++] = encodeTable[sextet0 << 4 | shiftedB1];
				output[outputOffset++] = encodeTable[sextet3 << 2];
				output[outputOffset++] = '=';
				break;
		}
		return new String(output);
	}
	
	public static byte[] decodeToBytes(String input) {
		if (input == null) {
			return null;
		}
		char[] inputArray = input.toCharArray();
		// Whitespace is removed in place first so that line-broken input decodes, but the
		// remaining length must be a multiple of four.
		int validInput = stripWhitespace(inputArray);
		if (validInput % 4 != 0) {
			return null;
		}
		int quadruples = validInput / 4;
		if (quadruples == 0) {
			return new byte[0];
		}
		byte[] output = null;
		char sextet0, sextet1, sextet2, sextet3;
		byte B0, B1, B2, B3;
		int inputOffset = 0;
		int outputOffset = 0;
		int outputLen = 3 * quadruples;
		output = new byte[outputLen];
		// Every quadruple except the last must be four alphabet characters; padding is allowed
		// only in the final quadruple, which is handled below.
		for (int i = 0; i < quadruples - 1; i++) {
			if (!isBase64Char(sextet0 = inputArray[inputOffset++])
					|| !isBase64Char(sextet1 = inputArray[inputOffset++])
					|| !isBase64Char(sextet2 = inputArray[inputOffset++])
					|| !isBase64Char(sextet3 = inputArray[inputOffset++])) {
				return null;
			}
			B0 = decodeTable[sextet0];
			B1 = decodeTable[sextet1];
			B2 = decodeTable[sextet2];
			B3 = decodeTable[sextet3];
			output[outputOffset++] = (byte)(B0 << 2 | B1 >> 4);
			output[outputOffset++] = (byte)((B1 & 0x0f) << 4 | (B2 >> 2) & 0x0f);
			output[outputOffset++] = (byte)(B2 << 6 | B3);
		}
		if (!isBase64Char(sextet0 = inputArray[inputOffset++])
				|| !isBase64Char(sextet1 = inputArray[inputOffset++])) {
			return null;
		}
		B0 = decodeTable[sextet0];
		B1 = decodeTable[sextet1];
		sextet2 = inputArray[inputOffset++];
		sextet3 = inputArray[inputOffset++];
		if (!isBase64Char(sextet2) || !isBase64Char(sextet3)) {
			if (isPadding(sextet2) && isPadding(sextet3)) {
				// With == only one byte is encoded, so the low four bits of the second sextet must
				// be zero. For example, QQ== gives sextets 16 and 16, which produce the single
				// byte 65.
				if ((B1 & 0x0f) != 0) {
					return null;
				}
				byte[] temp = new byte[3 * (quadruples - 1) + 1];
				System.arraycopy(output, 0, temp, 0, 3 * (quadruples - 1));
				temp[outputOffset] = (byte)(B0 << 2 | B1 >> 4);
				return temp;
			}
			if (!isPadding(sextet2) && isPadding(sextet3)) {
				// With one = two bytes are encoded, and the low two bits of the third sextet must
				// be zero, or the input is rejected.
				if (((B2 = decodeTable[sextet2]) & 3) != 0) {
					return null;
				}
				byte[] temp = new byte[3 * (quadruples - 1) + 2];
				System.arraycopy(output, 0, temp, 0, 3 * (quadruples - 1));
				temp[outputOffset++] = (byte)(B0 << 2 | B1 >> 4);
				temp[outputOffset] = (byte)((B1 & 0x0f) << 4 | (B2 >> 2) & 0x0f);
				return temp;
			}
			// Any other mix, such as = followed by a letter, is rejected.
			return null;
		} else {
			B2 = decodeTable[sextet2];
			B3 = decodeTable[sextet3];
			output[outputOffset++] = (byte)(B0 << 2 | B1 >> 4);
			output[outputOffset++] = (byte)(((B1 & 0x0f) << 4) | (B2 >> 2) & 0x0f);
			output[outputOffset++] = (byte)(B2 << 6 | B3);
		}
		return output;
	}
	
	/**
	 * Moves the non-whitespace characters to the front of the array and returns their count;
	 * characters past that count are left over and ignored.
	 */
	private static int stripWhitespace(char[] s) {
		if (s == null) {
			return 0;
		}
		int p = 0;
		int q = 0;
		for (int t = s.length; p < t; ++p) {
			if (!isWhitespace(s[p])) {
				s[q++] = s[p];
			}
		}
		return q;
	}

}
