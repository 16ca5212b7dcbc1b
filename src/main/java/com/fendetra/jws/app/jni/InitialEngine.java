/*
 * Defines the two-step contract for preparing and releasing native libraries, plus the
 * operating-system keys used to choose an implementation.
 */
package com.fendetra.jws.app.jni;

public interface InitialEngine {
	public static final String OS_WINDOWS 	= "windows";
	public static final String OS_MAC 		= "mac";
	public static final String OS_LINUX 	= "linux";
	public static final String OS_OTHER 	= "other";
	
	public abstract void loadLibrary() throws Exception;
	public abstract void disposeLibrary();
}
