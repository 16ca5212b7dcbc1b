/*
 * Checked exception, separate from CertException, holding a numeric code and a message; the int
 * constructors copy both, and the cause-only constructor derives them from the cause.
 */
package com.fendetra.jws.cert.exception;

public class PrikeyException extends Exception { 
    private static final long serialVersionUID = 7871290342991317366L;
    
    private int errNum = 0;       // error number
    private String errMsg = "";   // error message
  
    public PrikeyException(int num, String aMessage){
        super(aMessage);
        errNum = num;
        errMsg = aMessage;
    }

    public PrikeyException(int num, String aMessage, Throwable aCause){
        super(aMessage, aCause);
        errNum = num;
        errMsg = aMessage;
    }
    
    public PrikeyException(Throwable aCause){
        super(aCause);
        // -1 marks a wrapped exception; aCause must not be null because getMessage is called on
        // it, and errMsg becomes null when the cause has no message.
        errNum = -1;
        errMsg = aCause.getMessage(); 
    }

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
