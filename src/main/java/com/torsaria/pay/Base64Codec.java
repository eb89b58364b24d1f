/*
 * Base state for Base64 coders: a byte buffer and the count of bytes written into it, which
 * StringCodec reads back.
 */
package com.torsaria.pay;

abstract class Base64Codec {
	public byte[] outputBuffer;
	public int outputLength;
}
