/*
 * Holds shared string constants: storage media kinds, PKI kinds, certificate and key file names
 * for two directory layouts, a user path segment and certificate type labels. The fields are
 * public static and not final, so code can reassign them at runtime, and every reader then sees
 * the new value.
 */
package com.fendetra.jws.common;

public final class CommonCode {
	
	/**
	 * Media System Type
	 */
	public static String MEDIA_TYPE_HARDDISK = "HARDDISK";
	public static String MEDIA_TYPE_REMOVABLEDISK = "REMOVABLEDISK";
	public static String MEDIA_TYPE_SMARTCARD = "SMARTCARD";
	public static String MEDIA_TYPE_USBTOKEN = "USBTOKEN";
	
	public static String MEDIA_TYPE_UBIKEY = "UBIKEY";

	public static String MEDIA_TYPE_LOADPFX = "LOADPFX";
	
	
	public static String CERT_PKI_KIND_NPKI = "NPKI";
	public static String CERT_PKI_KIND_GPKI = "GPKI";
	public static String CERT_PKI_KIND_PPKI = "PPKI";
	public static String CERT_PKI_KIND_EPKI = "EPKI";
	

	public static String CERT_FILE_KIND_SignCert = "signCert.der";
	public static String CERT_FILE_KIND_SignPrikey = "signPri.key";
	public static String CERT_FILE_KIND_KmCert = "kmCert.der";
	public static String CERT_FILE_KIND_KmPrikey = "kmPri.key";
	public static String CERT_FILE_KIND_CaPubs = "CaPubs";
	/**
	 * A glob-style pattern rather than a fixed file name, unlike the other entries in this group.
	 */
	public static String CERT_FILE_KIND_PFX = "*.pfx";	
	
	
	public static String CERT_FILE_KIND_GPKI_SignCert = "sig.cer";
	public static String CERT_FILE_KIND_GPKI_SignPrikey = "sig.key";
	public static String CERT_FILE_KIND_GPKI_KmCert= "env.cer";
	public static String CERT_FILE_KIND_GPKI_KmPrikey= "env.key";

	
	public static String CERT_FILE_USER_PATHNAME = "USER";


	public static String CERT_TYPE_SIGNCERT = "signCert";
	public static String CERT_TYPE_KMCERT = "kmCert";

	/**
	 * These hold the same strings as the GPKI sign and KM certificate file names above.
	 */
	public static String CERT_TYPE_GPKI_SIGNCERT = "sig.cer";
	public static String CERT_TYPE_GPKI_KMCERT = "env.cer";


}
