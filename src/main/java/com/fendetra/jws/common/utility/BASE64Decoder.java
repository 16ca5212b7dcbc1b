package com.fendetra.jws.common.utility;

import java.io.IOException;
import java.util.Base64;

/**
 * Takes the place of the JDK-internal decoder of the same name, which later JDKs dropped: MIME
 * Base64, line breaks allowed, and a malformed input is reported as an IOException.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String inputData) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(inputData);
		} catch (IllegalArgumentException e) {
			// Malformed input is reported as an IOException, so callers' IOException handlers
			// still catch it.
			throw new IOException(e.getMessage(), e);
		}
	}
}
