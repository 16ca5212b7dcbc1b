/*
 * Subclass of CertException for parse failures; each constructor forwards straight to the matching
 * superclass constructor, so errNum and errMsg are set only by the forms taking an int.
 */
package com.fendetra.jws.cert.exception;

public class CertParseException extends CertException {
    private static final long serialVersionUID = -7615794853626030304L;

    public CertParseException(int num, String aMessage) {
        super(num, aMessage);
    }
    
    public CertParseException(int num, String aMessage, Throwable aCause) {
        super(num, aMessage, aCause);
    }
    
    public CertParseException(String aMessage) {
        super(aMessage);
    }

    public CertParseException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    public CertParseException(Throwable aCause) {
        super(aCause);
    }
}
