/*
 * Adapts android.util.Base64.encode to Base64Codec's process contract and encodes the whole slice
 * at once into outputBuffer. The three flag fields only mirror the flags: padding unless
 * NO_PADDING, line wrapping unless NO_WRAP, CRLF when set.
 */
package com.torsaria.pay;

import android.util.Base64;

/**
 * Base64编码器，按android.util.Base64的标志编码
 */
class Base64Encoder extends Base64Codec {
	private final int flags;
	final boolean usePadding;
	final boolean chunked;
	final boolean useCrlf;

	Base64Encoder(int flags, byte[] output) {
		this.flags = flags;
		this.outputBuffer = output;
		usePadding = (flags & Base64.NO_PADDING) == 0;
		chunked = (flags & Base64.NO_WRAP) == 0;
		useCrlf = (flags & Base64.CRLF) != 0;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] encoded = Base64.encode(input, offset, len, flags);
		System.arraycopy(encoded, 0, outputBuffer, 0, encoded.length);
		outputLength = encoded.length;
		return true;
	}
}
