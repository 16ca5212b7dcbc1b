/*
 * Wraps a PKI toolkit class for symmetric encryption and decryption, certificate-based encryption
 * and decryption, Base64 conversion, hashing and certificate validation, turning Java strings and
 * file contents into byte arrays for each call. Every working method creates a fresh
 * testpkiToolkit and makes one operation call that returns an int status, where zero means
 * success. On success it reads the result back from that same instance with the matching Get
 * method, so no toolkit state is shared between methods or calls. Certificate methods first pass
 * the Cert through CertMgr.getCertByteData, while the dn overloads take a Base64 certificate
 * string instead. Failures either throw CryptoException with the toolkit's errcode and errmessage
 * or return an empty string, depending on the method.
 */
package com.fendetra.jws.crypto;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.crypto.exception.CryptoException;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import com.fendetra.jws.common.utility.BASE64Decoder;

public class CryptoMgr {

	private static Logger log = Logger.getLogger(CryptoMgr.class);
	
	/**
	 * Error code and message reachable through the accessors below; none of the crypto methods in
	 * this class assign them, since they report failures through return values, exceptions and the
	 * log.
	 */
	private String errorCode;
	private String errorMsg;
	
	public String getErrorCode()
	{
		return this.errorCode;
	}
	
	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public String getErrorMsg()
	{
		return this.errorMsg;
	}
	
	public void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}
	
	/**
	 * Returns the toolkit's validation status unchanged, so callers must treat 0 as success and
	 * any other value as failure. The error text goes only to the debug log, and no
	 * CryptoException is thrown here despite the declaration.
	 */
	public int ValidCert_VID(byte[] certBuf, int certBufLen, String getR, String ssn)
		throws CryptoException
	{
		int validVID = -1;
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		log.debug("\uc2e0\uaddc JNI ValidCert_VID()");
		// getR and ssn are converted with the platform default charset, and the trailing 2 is a
		// fixed flag passed on every call.
		validVID = ctestpkiToolkit.ValidCert_VID(certBuf, getR.getBytes(), ssn.getBytes(), 2);
		
		log.debug("validVID\uac12: " + validVID);
		
		// Both branches return the same status; the branch only adds the toolkit's error message
		// and code to the log.
		if(validVID != 0){
			log.debug("\uc5d0\ub7ec\ub0b4\uc6a9 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("\uc5d0\ub7ec\ucf54\ub4dc : " + ctestpkiToolkit.errcode + "<br>");
			return validVID;
		}
		return validVID;
	}

	/**
	 * Encrypts origin with key through the toolkit's symmetric cipher and returns the toolkit
	 * output as a String. On a nonzero status it throws CryptoException carrying the toolkit's
	 * errcode and errmessage.
	 */
	public String SymmEncryption(String origin, String key, int nFlag)
	   throws CryptoException
	{
		String enc_data = "";
		int nRet = 0;
		byte[] IV = null;
		
		// The IV is the same 16 ASCII bytes on every call, and SymmDecryption uses the identical
		// value, so text encrypted here can only be reversed with the same IV.
		IV = "0123456789012345".getBytes();
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		nRet = ctestpkiToolkit.SymmEncryption(nFlag, 2, key.getBytes(), IV, origin.getBytes(), 1);
		if(nRet != 0){
			log.debug("\uc554\ud638\ud6542 \uc5d0\ub7ec\ub0b4\uc6a9 : " + ctestpkiToolkit.errmessage);
			log.debug("\uc554\ud638\ud6542 \uc5d0\ub7ec\ucf54\ub4dc : " + ctestpkiToolkit.errcode);
			
			throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);

		}
		log.debug("\ub300\uce6d\ud0a4 \uc554\ud638\ud654(SEED) \uc131\uacf5<br>");
		// The result is read from the same toolkit instance after a zero status and decoded with
		// the platform default charset.
		enc_data = new String(ctestpkiToolkit.GetSymmEncryption());
		
		return enc_data;
	}

	/**
	 * Mirror of SymmEncryption with the same IV and flags, but a failure returns "" instead of
	 * throwing. A successful decryption of empty plaintext also yields "", so callers cannot tell
	 * the two cases apart from the return value alone.
	 */
	public String SymmDecryption(String origin, String key, int nFlag)
	 throws CryptoException
	{
		String dec_data = "";
		int nRet = 0;
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		byte[] IV = null;
		
		IV = "0123456789012345".getBytes();
	
		nRet = ctestpkiToolkit.SymmDecryption(nFlag, 2, key.getBytes(), IV, origin.getBytes(), 1);
		if(nRet != 0){
			log.debug("\ubcf5\ud638\ud6542 \uc5d0\ub7ec\ub0b4\uc6a9 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("\ubcf5\ud638\ud6542 \uc5d0\ub7ec\ucf54\ub4dc : " + ctestpkiToolkit.errcode + "<br>");

			return "";
		}
		
		dec_data = new String(ctestpkiToolkit.GetSymmDecryption());
		System.out.println("SymmDecryption : " + dec_data);
		return dec_data;
	}
	
	/**
	 * 인증서와 개인키로 암호화된 데이터를 복호화한다.
	 * encData:암호화된 데이터 , password:비밀번호 , cert:인증서
	 * 복호화 데이터를 리턴하고, 실패하면 CryptoException을 던진다.
	 */
	public String DecryptData(String encData, String password, Cert cert)
		throws CryptoException
	{
		String decData = "";
		CertMgr certMgr = new CertMgr();
		
		// The caller's Cert is replaced by the object getCertByteData returns; that object's
		// certificate and private-key buffers are what reach the toolkit.
		cert = certMgr.getCertByteData(cert);
		
		// Calling toString on a byte array logs its type and identity hash, not its contents.
		log.debug("cert.getCertbuf()="+cert.getCertbuf().toString());
		log.debug("cert.getCertlen()="+cert.getCertlen());
		log.debug("cert.getPrikeybuf()="+cert.getPrikeybuf().toString());
		log.debug("cert.getPrikeylen()="+cert.getPrikeylen());
		
		
		int nRet = 0;
		byte[] userCerttmp = null;
		byte[] userPriKeytmp = null;
		userCerttmp = cert.getCertbuf();	
		userPriKeytmp = cert.getPrikeybuf();
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		// encData is sent as its default-charset bytes together with the certificate, private key
		// and password bytes; the two trailing 1 values are fixed flags.
		nRet = ctestpkiToolkit.DecryptData(userCerttmp, userPriKeytmp, password.getBytes(), encData.getBytes(), 1, 1);
		
		log.debug("nRet: "+nRet);
		if(nRet !=0){
			log.debug("\uc5d0\ub7ec \uba54\uc2dc\uc9c0:" +ctestpkiToolkit.errmessage);
			throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
		}
	
		// The plaintext bytes are decoded with the platform default charset, so the returned
		// String depends on the platform encoding.
		decData = new String(ctestpkiToolkit.GetDecryptData());
		log.debug("\ubcf5\ud638\ud654\uac12 length :" + decData.length());
		
		return decData;
	}
	
	/**
	 * 인증서와 개인키로 암호화된 바이트 데이터를 복호화한다.
	 * encData:암호화된 데이터 , password:비밀번호 , cert:인증서
	 * 복호화 데이터를 리턴하고, 실패하면 빈 문자열을 리턴한다.
	 */
	public String DecryptFileP7(byte[] encData, String password, Cert cert)
		throws CryptoException
	{
		System.out.println("DecryptFileP7()\uc548\uc5d0 \ub4e4\uc5b4\uc634!!");
		
		String decData = "";
		CertMgr certMgr = new CertMgr();
		
		cert = certMgr.getCertByteData(cert);
		
		log.debug("cert.getCertbuf()="+cert.getCertbuf().toString());
		log.debug("cert.getCertlen()="+cert.getCertlen());
		log.debug("cert.getPrikeybuf()="+cert.getPrikeybuf().toString());
		log.debug("cert.getPrikeylen()="+cert.getPrikeylen());
		
		
		int nRet = 0;
		byte[] userCerttmp = null;	
		byte[] userPriKeytmp = null;
		userCerttmp = cert.getCertbuf();
		userPriKeytmp = cert.getPrikeybuf();
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		// Unlike DecryptData, the ciphertext is passed as raw bytes, so binary input is not
		// altered by any charset conversion before decryption.
		nRet = ctestpkiToolkit.DecryptData(userCerttmp, userPriKeytmp, password.getBytes(), encData, 1, 1);
		
		log.debug("nRet: "+nRet);
		if(nRet !=0){
			log.debug("\uc5d0\ub7ec \uba54\uc2dc\uc9c0:" +ctestpkiToolkit.errmessage);
			return "";
		}
	
		// ISO-8859-1 maps each byte to exactly one char. For example, byte 0xE9 becomes U+00E9, so
		// a caller can get the original bytes back with getBytes(StandardCharsets.ISO_8859_1).
		decData = new String(ctestpkiToolkit.GetDecryptData(), StandardCharsets.ISO_8859_1);
		System.out.println("\ubcf5\ud638\ud654\uac12 :" + decData);
		
		return decData;
	}
	
	public String DecryptFileP7_vista(String encFilePath, String password, String decFilePath)
	{
		return "";
	}
	
	/**
	 * Encrypts origin for the holder of the given certificate. Only the certificate buffer is
	 * passed to the toolkit, and the private key is merely logged. A nonzero status throws
	 * CryptoException.
	 */
	public String EncryptData(Cert cert, String origin)
		throws CryptoException
	{
		
		String encData = "";
		CertMgr certMgr = new CertMgr();
		
		cert = certMgr.getCertByteData(cert);
		
		log.debug("cert.getCertbuf()="+cert.getCertbuf().toString());
		log.debug("cert.getCertlen()="+cert.getCertlen());
		log.debug("cert.getPrikeybuf()="+cert.getPrikeybuf().toString());
		log.debug("cert.getPrikeylen()="+cert.getPrikeylen());
		
		
		int nRet = 0;
		byte[] userCerttmp = null;	
		userCerttmp = cert.getCertbuf();
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		nRet = ctestpkiToolkit.EncryptData(userCerttmp, origin.getBytes(), 1, 1);
		
		log.debug("nRet: "+nRet);
		if(nRet !=0){
			log.debug("\uc5d0\ub7ec \uba54\uc2dc\uc9c0:" +ctestpkiToolkit.errmessage);
			throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
		}
	
		encData = new String(ctestpkiToolkit.GetEncryptData());
		System.out.println("\uc554\ud638\ud654\uac12 :" + encData);
		
		return encData;
	}
	
	/**
	 * Same encryption as the Cert overload, but the recipient certificate arrives as a Base64
	 * string. Any IOException raised by decodeBuffer is not caught and propagates to the caller.
	 */
	public String EncryptData(String dn, String origin)
		throws CryptoException, IOException
	{
		String encData = "";
		
		int nRet = 0;
		byte[] userCerttmp = null;	
		log.debug("\ub118\uc5b4\uc628 \uc778\uc99d\uc11c"+dn);
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] signCert = null;
		
		/*
		 * 
		 * 얻어온 암호용 인증서를 바이트로 변환
		 * 
		 */
		signCert = decoder.decodeBuffer(dn);
	
		userCerttmp = signCert;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.EncryptData(userCerttmp, origin.getBytes(), 1, 1);

		log.debug("nRet: "+nRet);
				
		if(nRet !=0){
			log.debug("\uc5d0\ub7ec \uba54\uc2dc\uc9c0:" +ctestpkiToolkit.errmessage);
			throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
			
		}
	
		encData = new String(ctestpkiToolkit.GetEncryptData());
		System.out.println("\uc554\ud638\ud654\uac12 :" + encData);
		
		return encData;
	}
	
	/**
	 * Encrypts the bytes of the file at inFilePath for a Base64-encoded certificate. Failure is
	 * signalled by an empty return rather than an exception.
	 */
	public String EncryptFileP7(String inFilePath, String dn, String encFilePath)
	 throws CryptoException
	{
		byte[] originGetByte = null;
		originGetByte = GetFile(inFilePath);
		
		String encData = "";
		
		int nRet = 0;
		byte[] userCerttmp = null;	
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		String deCodeData = "";
		// The toolkit's own Base64 decoder turns dn into certificate bytes. When it succeeds, the
		// decoded bytes are also printed as text.
		nRet = ctestpkiToolkit.Base64Decode(dn.getBytes());
		
		if (nRet == 0) { 
			log.debug("\uc2e0\uaddc JNI\uc801\uc6a9");
			deCodeData = new String(ctestpkiToolkit.GetBase64Decode());
			System.out.println("Base64Decode : " + deCodeData);
		} 
		
		// The decoded certificate is read from the same toolkit instance that then performs the
		// encryption.
		userCerttmp = ctestpkiToolkit.GetBase64Decode();
		

		nRet = ctestpkiToolkit.EncryptData(userCerttmp, originGetByte, 1, 1);
		
		log.debug("nRet: "+nRet);
		if(nRet !=0){
			log.debug("\uc5d0\ub7ec \uba54\uc2dc\uc9c0:" +ctestpkiToolkit.errmessage);
			return "";
		}
	
		encData = new String(ctestpkiToolkit.GetEncryptData());
		System.out.println("\uc554\ud638\ud654\uac12 :" + encData);
		
		return encData;
	}
	
	/**
	 * Encrypts the whole content of inFilePath for the certificate that getCertByteData returns. A
	 * nonzero status returns "" instead of throwing.
	 */
	public String EncryptFileP7(String inFilePath, Cert cert, String encFilePath)
		 throws CryptoException
	{
		
		CertMgr certMgr = new CertMgr();
		cert = certMgr.getCertByteData(cert);
		
		byte[] originGetByte = null;
		originGetByte = GetFile(inFilePath);
		
		String encData = "";
		
		int nRet = 0;
		byte[] userCerttmp = null;	
		userCerttmp = cert.getCertbuf();
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.EncryptData(userCerttmp, originGetByte, 1, 1);
		
		log.debug("nRet: "+nRet);
		if(nRet !=0){
			log.debug("\uc5d0\ub7ec \uba54\uc2dc\uc9c0:" +ctestpkiToolkit.errmessage);
			return "";
		}
	
		encData = new String(ctestpkiToolkit.GetEncryptData());
		System.out.println("\uc554\ud638\ud654\uac12 :" + encData);
		
		return encData;
	}
	
	/**
	 * Returns an empty string for any input and makes no toolkit call.
	 */
	public String EncryptFileP7_vista(String inFilePath, String dn, String encFilePath)
	{
		return "";
	}
	
	/**
	 * Decodes Base64 text and returns the bytes as a String in the platform default charset. For
	 * example, "QUJD" decodes to bytes 41 42 43 and returns "ABC". A nonzero status throws
	 * CryptoException.
	 */
	public String GetBase64Decode(String origin)
		throws CryptoException
	{
		String base64_data = "";
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Decode(origin.getBytes());
		
		if (nRet == 0) { 
			log.debug("base\ub514\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = new String(ctestpkiToolkit.GetBase64Decode());
			log.debug("base\ub514\ucf54\ub4dc : " + base64_data);
			
			return base64_data;
		} 
	
		log.debug("base\ub514\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	/**
	 * Same as the single-argument overload, except that the decoded bytes are read with the named
	 * charset. An unknown charset name raises UnsupportedEncodingException after decoding has
	 * already succeeded.
	 */
	public String GetBase64Decode(String origin, String encoding) 
		throws CryptoException, UnsupportedEncodingException
	{
		String base64_data = "";
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Decode(origin.getBytes());
		
		if (nRet == 0) { 
			log.debug("base\ub514\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = new String(ctestpkiToolkit.GetBase64Decode(), encoding);
			log.debug("base\ub514\ucf54\ub4dc : " + base64_data);
			
			return base64_data;
		} 
	
		log.debug("base\ub514\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	
	/**
	 * Reads the whole file at inFilePath as Base64 text and returns the decoded raw bytes without
	 * converting them to a String.
	 */
	public byte[] GetBase64DecodeFile(String inFilePath, String outFilePath)
		throws CryptoException
	{
		
		byte[] base64_data = null;
		byte[] originGetByte = null;
		originGetByte = GetFile(inFilePath);
		
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Decode(originGetByte);
		
		if (nRet == 0) { 
			log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = ctestpkiToolkit.GetBase64Decode();
			// Concatenating a byte array logs its identity hash, not the decoded data.
			log.debug("base\uc778\ucf54\ub4dc : " + base64_data);
			
			return base64_data;
		} 
	
		log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	
	/**
	 * Returns the decoded bytes directly, avoiding any charset conversion, which suits binary data
	 * such as certificates. Only the byte count is logged.
	 */
	public byte[] Base64Decode(String origin)
		throws CryptoException
	{
		byte[] base64_data = null;
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Decode(origin.getBytes());
		
		if (nRet == 0) { 
			log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = ctestpkiToolkit.GetBase64Decode();
			log.debug("base\uc778\ucf54\ub4dc : " + base64_data.length);
			
			return base64_data;
		} 
	
		log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	
	public String GetBase64DecodeFile_vista(String inFilePath, String outFilePath)
	{
		return "";
	}
	
	/**
	 * Encodes the default-charset bytes of origin as Base64. For example, "ABC" yields "QUJD".
	 * Base64 output is ASCII, so reading it with the default charset is lossless.
	 */
	public String GetBase64Encode(String origin)
		throws CryptoException
	{
		String base64_data = "";
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Encode(origin.getBytes());
		
		if (nRet == 0) { 
			log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = new String(ctestpkiToolkit.GetBase64Encode());
			log.debug("base\uc778\ucf54\ub4dc : " + base64_data);
			
			return base64_data;
		} 
	
		log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	/**
	 * The encoding argument controls only how origin is turned into bytes before encoding, so the
	 * same text gives different Base64 under UTF-8 and EUC-KR when it contains non-ASCII
	 * characters.
	 */
	public String GetBase64Encode(String origin, String encoding)
		throws CryptoException, UnsupportedEncodingException
	{
		String base64_data = "";
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Encode(origin.getBytes(encoding));
		
		if (nRet == 0) { 
			log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = new String(ctestpkiToolkit.GetBase64Encode());
			log.debug("base\uc778\ucf54\ub4dc : " + base64_data);
			
			return base64_data;
		} 
	
		log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	
	/**
	 * Base64-encodes the raw bytes of inFilePath and returns the encoded bytes.
	 */
	public byte[] GetBase64EncodeFile(String inFilePath, String outFilePath)
		throws CryptoException
	{
		
		byte[] base64_data = null;
		byte[] originGetByte = null;
		originGetByte = GetFile(inFilePath);
		
		int nRet = 0;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.Base64Encode(originGetByte);
		
		if (nRet == 0) { 
			log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc131\uacf5<br>");
			base64_data = ctestpkiToolkit.GetBase64Encode();
			log.debug("base\uc778\ucf54\ub4dc : " + base64_data);
			
			return base64_data;
		} 
	
		log.debug("base\uc778\ucf54\ub4dc \uacb0\uacfc : \uc2e4\ud328<br>");
		throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
	}
	
	public String GetBase64EncodeFile_vista(String inFilePath, String outFilePath)
	{
		return "";
	}
	
	/**
	 * Hashes the default-charset bytes of origin with fixed flags 1 and 1, and returns the
	 * toolkit's hash output decoded as a String. A nonzero status throws CryptoException.
	 */
	public String GetHashData(String origin, String alg)
		throws CryptoException
	{
		String hsah_data = "";
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		log.debug("\uc2e0\uaddc JNI \ud574\uc26c\uac12 \ucd94\ucd9c");
		int nRet = ctestpkiToolkit.Hash(origin.getBytes(), 1, 1);

		if(nRet ==0){
			hsah_data = new String(ctestpkiToolkit.GetHash());
			log.debug("\ud574\uc26c\uac12 : " + hsah_data);
		}else{
			log.debug("\ud574\uc26c\uac12 \ucd94\ucd9c \uacb0\uacfc : \uc2e4\ud328<br>");
			throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
		}
	
		return hsah_data;
		
	}
	
	/**
	 * File counterpart of GetHashData: the full file content read by GetFile is hashed with the
	 * same fixed flags.
	 */
	public String GetHashFile(String inFilePath, String hashAlgo)
	throws CryptoException
	{
		String hsah_data = "";
		byte[] originGetByte = null;
		originGetByte = GetFile(inFilePath);
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		log.debug("\uc2e0\uaddc JNI \ud574\uc26c\uac12 \ucd94\ucd9c");
		int nRet = ctestpkiToolkit.Hash(originGetByte, 1, 1);
		

		if(nRet ==0){
			hsah_data = new String(ctestpkiToolkit.GetHash());
			log.debug("\ud574\uc26c\uac12 : " + hsah_data);
		}else{
			log.debug("\ud574\uc26c\uac12 \ucd94\ucd9c \uacb0\uacfc : \uc2e4\ud328<br>");
			throw new CryptoException(ctestpkiToolkit.errcode,ctestpkiToolkit.errmessage);
		}
	
		return hsah_data;
		
	}
	
	/**
	 * This method and the ones below it up to GetFile return an empty string regardless of their
	 * arguments and make no toolkit call.
	 */
	public String GetUserCertFrom()
	{
		return "";
	}
	
	public String GetUserCertTo()
	{
		return "";
	}
	
	public String GetUserValidDate()
	{
		return "";
	}
	
	public String Set_trustzone(String site)
	{
		return "";
	}
	
	public String Set_trustzone_vista(String site)
	{
		return "";
	}
	
	public String SetKeyBoardSec(int flag)
	{
		return "";
	}
	
	public String SetOIDDSMapFromVal(String oid, String dn, String addr, int port)
	{
		return "";
	}
	
	public String SetValidationFlag(int flag)
	{
		return "";
	}
	
	public String VerifyViewCert(String cert)
	{
		return "";
	}
	
	public String PrivateDecrypt(String encAlg, String symmKey, String origin)
	{
		return "";
	}
	
	public String CheckFilewall()
	{
		return "";
	}
	
	/**
	 * Loads a whole file into memory and is shared by every file-based method above. A missing
	 * file or an I/O error is printed and turned into a null return rather than an exception.
	 */
	public static byte[] GetFile(String filename){
		
         System.out.println("filename=> " + filename);
         
         InputStream inFile = null;
		 byte[] filebuf = null;
		 int nFilelen = 0;
		 int nRet = 0;
		 
		 try {
			inFile = new FileInputStream(new File(filename));
			// On a newly opened regular file, available() gives its remaining length, which sizes
			// the buffer; a 10-byte file gives a 10-byte array and an empty file gives a
			// zero-length array.
			nFilelen = inFile.available();
			filebuf = new byte[nFilelen];
			nRet = inFile.read(filebuf);
			
			
			inFile.close(); 
			
			return filebuf;
		    				 
		} catch (FileNotFoundException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
		return null;
		
	}
}
