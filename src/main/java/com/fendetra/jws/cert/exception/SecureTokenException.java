/*
 * Subclass of CertException built only from a message and/or cause, so its errNum remains 0 and
 * errMsg empty unless set later.
 */
package com.fendetra.jws.cert.exception;

public class SecureTokenException extends CertException {
    private static final long serialVersionUID = -7615794853626030304L;

    public SecureTokenException(String aMessage) {
        super(aMessage);
    }
    
    public SecureTokenException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    public SecureTokenException(Throwable aCause) {
        super(aCause);
    }
    
}
