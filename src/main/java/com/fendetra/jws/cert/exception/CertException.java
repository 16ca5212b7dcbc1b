/*
 * Checked exception that can carry a numeric error code and a copy of its message alongside the
 * standard message and cause. Only the two constructors taking an int fill errNum and errMsg, and
 * the setters let a handler change both afterwards.
 */
package com.fendetra.jws.cert.exception;

public class CertException extends Exception {
    private static final long serialVersionUID = -7076526855701401115L;
    
    private int errNum = 0;       // error number
    private String errMsg = "";   // error message

    // constructor
    public CertException(int num, String aMessage) {
        super(aMessage);
        errNum = num;
        errMsg = aMessage;
    }
    
    // constructor
    public CertException(int num, String aMessage, Throwable aCause) {
        super(aMessage, aCause);
        errNum = num;
        errMsg = aMessage;
    }
    
    // constructor
    public CertException(String aMessage) {
        // Here and in the two constructors below, errNum stays 0 and errMsg stays empty, so
        // getErrMsg returns "" even though getMessage returns aMessage.
        super(aMessage);
    }
    
    public CertException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    public CertException(Throwable aCause) {
        super(aCause);
    }
    
    // ***********************************************************************
    // Accessors
    // ***********************************************************************
    public int getErrNum() {
        return errNum;
    }
    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }
    public String getErrMsg() {
        return errMsg;
    }
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
