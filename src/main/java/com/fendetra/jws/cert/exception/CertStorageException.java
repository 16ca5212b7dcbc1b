/*
 * Subclass of CertException for storage failures; every constructor forwards to the matching
 * superclass constructor, so errNum and errMsg are filled only when an int code is passed.
 */
package com.fendetra.jws.cert.exception;

public class CertStorageException extends CertException {
    private static final long serialVersionUID = -7615794853626030304L;

    public CertStorageException(int num, String aMessage) {
        super(num, aMessage);
    }
    
    public CertStorageException(int num, String aMessage, Throwable aCause) {
        super(num, aMessage, aCause);
    }
    
    public CertStorageException(String aMessage) {
        super(aMessage);
    }

    public CertStorageException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    public CertStorageException(Throwable aCause) {
        super(aCause);
    }
}
