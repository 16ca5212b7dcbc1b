package com.fendetra.jws.common.utility;

/**
 * Hex text of a byte array: two lower-case digits a byte, no separators.
 */
public class HexUtil {

	public static String byteArrayToHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The mask drops the sign bits that the shift brings in. Byte 0xAF gives "af".
			sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(data[i] & 0x0F, 16));
		}
		return sb.toString();
	}
}
