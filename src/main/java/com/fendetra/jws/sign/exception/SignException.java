package com.fendetra.jws.sign.exception;

public class SignException extends Exception {
    private static final long serialVersionUID = 1L;
    
    private int errNum = 0;       // error number
    private String errMsg = "";   // error message

    // constructor
    public SignException(int num, String aMessage) {
        super(aMessage);
        errNum = num;
        errMsg = aMessage;
    }
    
    // constructor
    public SignException(int num, String aMessage, Throwable aCause) {
        super(aMessage, aCause);
        errNum = num;
        errMsg = aMessage;
    }
    
    /**
     * errMsg stays "" here even though getMessage() returns aMessage.
     */
    public SignException(String aMessage) {
        super(aMessage);
    }

    public SignException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
    
    public SignException(Throwable aCause) {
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
