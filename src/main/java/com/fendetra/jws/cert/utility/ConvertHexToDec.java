package com.fendetra.jws.cert.utility;

/**
 * Decimal value of a hex serial number, as it stands in a CA certificate's file name
 * (AKI_serial.der). Characters that are not hex digits, such as spaces and colons, are skipped.
 */
public class ConvertHexToDec {

	/**
	 * Null or a string with no hex digits gives 0. For example, "0A:1F" gives 0x0A1F = 2591.
	 */
	public static int parseHex(String hex) {
		int value = 0;
		if (hex == null) {
			return value;
		}
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			if (digit >= 0) {
				value = value * 16 + digit;
			}
		}
		return value;
	}
}
