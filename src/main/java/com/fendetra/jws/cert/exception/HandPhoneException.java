/*
 * Subclass of CertException with only message and cause constructors, so errNum stays 0 and errMsg
 * empty unless the setters change them.
 */
package com.fendetra.jws.cert.exception;

public class HandPhoneException extends CertException {
	private static final long serialVersionUID = -7615794853626030304L;

	public HandPhoneException(String aMessage){
		super(aMessage);
	}
	
	public HandPhoneException(String aMessage, Throwable aCause){
		super(aMessage, aCause);
	}
	
	public HandPhoneException(Throwable aCause){
		super(aCause);
	}
	
}
