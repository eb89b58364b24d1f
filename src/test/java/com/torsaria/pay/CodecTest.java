package com.torsaria.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks the PayTools DES helpers and StringCodec's Base64 decoding. A long mixed-script parameter
 * must survive DES encode and decode, and its encoded form must hold no newline, plus or ampersand
 * so it fits in a query string. Empty text must encode to empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

	@Test
	public void desParametersRoundTripThroughPayTools() {
		String plain = "订单 order-1 & 用户 user-1, a parameter long enough to wrap the Base64 line";
		String encoded = PayTools.getDesEncodeString(plain, "12345678");
		assertFalse(encoded.contains("\n") || encoded.contains("+") || encoded.contains("&"));
		assertEquals(plain, PayTools.getDesDecodeString(encoded, "12345678"));
		assertEquals("", PayTools.getDesEncodeString("", "12345678"));
	}

	@Test
	public void decodersRefuseMalformedInput() {
		// Whitespace inside the input is skipped, so YW I= gives ab. Missing padding, a character
		// outside the alphabet, nonzero leftover bits and too much padding each give null, while
		// decodeString throws instead.
		assertArrayEquals("ab".getBytes(), StringCodec.decodeToBytes("YW I="));
		assertNull(StringCodec.decodeToBytes("YWI"));
		assertNull(StringCodec.decodeToBytes("YW*="));
		assertNull(StringCodec.decodeToBytes("YWJ="));
		assertNull(StringCodec.decodeToBytes("Y==="));
		try {
			StringCodec.decodeString("YW*=", 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
