/*
 * Error type for the crypto code; it passes a number and message straight to CertException.
 */
package com.fendetra.jws.crypto.exception;

import com.fendetra.jws.cert.exception.CertException;

public class CryptoException extends CertException {
    private static final long serialVersionUID = 1L;
    
    // constructor
    public CryptoException(int num, String aMessage) {
        super(num, aMessage);
    }
}
