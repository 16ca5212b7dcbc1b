/*
 * Holds the classpath folders and file names of the bundled native libraries, one plain and one
 * 64-bit name per platform. JniInitialEngine reads the CERT_JNI_DLL_* constants by reflection, so
 * both their field names and the "64" in their values matter.
 */
package com.fendetra.jws.app.jni;

public final class JniLibInfo {
	
	private JniLibInfo(){}
	
	public static final String CERT_JNI_WIN_PATH	= "/com/fendetra/jws/app/resource/jni/win/";
	public static final String CERT_JNI_MAC_PATH	= "/com/fendetra/jws/app/resource/jni/mac/";
	public static final String CERT_JNI_LINUX_PATH	= "/com/fendetra/jws/app/resource/jni/linux/";

	public static final String CERT_JNI_DLL_WIN0	= "CCWJapi.dll";
	public static final String CERT_JNI_DLL_WIN1	= "CCWJapi64.dll";

	public static final String CERT_JNI_DLL_MAC0	= "libCCWJapi.jnilib";
	public static final String CERT_JNI_DLL_MAC1	= "libCCWJapi64.jnilib";
	
	public static final String CERT_JNI_DLL_LINUX0	= "libCCWJapi.so";
	public static final String CERT_JNI_DLL_LINUX1	= "libCCWJapi64.so";

}
