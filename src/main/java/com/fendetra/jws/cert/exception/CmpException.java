/*
 * Checked exception with the same code-and-message shape as CertException but not derived from it,
 * so a handler catching CertException does not catch it. errNum and errMsg are filled only by the
 * constructors that take an int.
 */
package com.fendetra.jws.cert.exception;

public class CmpException extends Exception {
    private static final long serialVersionUID = -7076526855701401115L;
    
    private int errNum = 0;       // error number
    private String errMsg = "";   // error message

    // constructor
    public CmpException(int num, String aMessage) {
        super(aMessage);
        errNum = num;
        errMsg = aMessage;
    }
    
    // constructor
    public CmpException(int num, String aMessage, Throwable aCause) {
        super(aMessage, aCause);
        errNum = num;
        errMsg = aMessage;
    }
    
    /**
     * Leaves errNum at 0 and errMsg empty, as do the two constructors after it.
     */
    public CmpException(String aMessage) {
        super(aMessage);
    }

    public CmpException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    public CmpException(Throwable aCause) {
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
