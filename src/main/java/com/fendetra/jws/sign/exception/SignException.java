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
    
    // ***********************************************************************
    // Accessors
    // ***********************************************************************
    public int getErrNum() {
        return errNum;
    }
    public String getErrMsg() {
        return errMsg;
    }
}
