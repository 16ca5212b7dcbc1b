/*
 * Error type for the signing code; each constructor passes a number and message, and the second
 * also a cause, straight to CertException.
 */
package com.fendetra.jws.sign.exception;

import com.fendetra.jws.cert.exception.CertException;

public class SignException extends CertException {
    private static final long serialVersionUID = 1L;
    
    // constructor
    public SignException(int num, String aMessage) {
        super(num, aMessage);
    }
    
    // constructor
    public SignException(int num, String aMessage, Throwable aCause) {
        super(num, aMessage, aCause);
    }
}
