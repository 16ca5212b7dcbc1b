package com.fendetra.jws.crypto.exception;

public class CryptoException extends Exception {
    private static final long serialVersionUID = 1L;
    
    private int errNum = 0;       // error number
    private String errMsg = "";   // error message

    // constructor
    public CryptoException(int num, String aMessage) {
        super(aMessage);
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
