/*
 * Subclass of CertException with message and cause constructors only; errNum and errMsg keep their
 * defaults of 0 and "".
 */
package com.fendetra.jws.cert.exception;

public class SmartCardException extends CertException {
    private static final long serialVersionUID = -7615794853626030304L;

    public SmartCardException(String aMessage) {
        super(aMessage);
    }
    
    public SmartCardException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    public SmartCardException(Throwable aCause) {
        super(aCause);
    }
  
}
