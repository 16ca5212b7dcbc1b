package com.fendetra.jws.common.utility;

import java.util.Base64;

/**
 * Takes the place of the JDK-internal encoder of the same name, which later JDKs dropped: Base64
 * in lines of 76 characters.
 */
public class BASE64Encoder {

	public String encode(byte[] inputData) {
		// Lines end with a bare LF, not the MIME default CRLF.
		return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(inputData);
	}
}
