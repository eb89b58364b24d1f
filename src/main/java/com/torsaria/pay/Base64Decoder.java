/*
 * Adapts android.util.Base64.decode to Base64Codec's process contract: it decodes the whole slice
 * in one call, copies the result into outputBuffer, sets outputLength, and returns false instead
 * of throwing on malformed input.
 */
package com.torsaria.pay;

import android.util.Base64;

/**
 * Base64解码器，按android.util.Base64的标志解码
 */
class Base64Decoder extends Base64Codec {
	private final int flags;

	Base64Decoder(int flags, byte[] output) {
		this.flags = flags;
		this.outputBuffer = output;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] decoded;
		try {
			decoded = Base64.decode(input, offset, len, flags);
		} catch (IllegalArgumentException e) {
			return false;
		}
		System.arraycopy(decoded, 0, outputBuffer, 0, decoded.length);
		outputLength = decoded.length;
		return true;
	}
}
