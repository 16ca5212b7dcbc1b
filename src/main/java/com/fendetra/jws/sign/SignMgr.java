/*
 * Creates and checks digital signatures through a testpkiToolkit object. Signatures come either
 * from software certificate and private-key bytes or from a PKCS#11 security token reached through
 * PKCS11Helper. A software signing call loads or decodes the certificate and key, then picks a
 * digest option from the certificate's signature algorithm. It then calls SetSignData,
 * CCSignedDataDo with the password and GetCCSignedData in that order, and returns the output as a
 * String. Verification calls VerifySignedData and reads the recovered content with
 * GetVerifySignedData_Content. Every method builds its own toolkit instance, so toolkit state is
 * never shared between calls; the token methods do share static state through CommonConfiguration,
 * reading the selected certificate and writing the token VID.
 */
package com.fendetra.jws.sign;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.storage.securetoken.PKCS11Helper;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.HexUtil;
import com.fendetra.jws.sign.exception.SignException;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.fendetra.jws.common.utility.BASE64Decoder;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Holds no signing state between calls beyond the two error fields; each public method works only
 * from its arguments, static CommonConfiguration and the files it is given.
 */
public class SignMgr {

	private static Logger log = Logger.getLogger(SignMgr.class);
	/**
	 * Read and written only through the accessors below; the signing and verifying methods report
	 * failures through SignException or return codes instead of setting these fields.
	 */
	private String errorCode;
	private String errorMsg;
	
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	/**
	 * 인증서와 서명 원문을 이용하여 서명값을 생성한다.
	 * @param cert							인증서 타입 객체
	 * @param userPwd						사용자 비밀번호
	 * @param origin						원문 | 서명할 데이터
	 * @return SignedData						전자서명 값 
	 * @throws SignException	전자서명 과정에서 예외 발생 전달
	 */
	public String genSignature(Cert cert, String userPwd, String HashAlgo, String origin)
			throws SignException {

		// Signs origin with the software certificate's private key, unlocked by userPwd. The fifth
		// SetSignData argument here is 2, where getSignedData passes 1 and
		// getSignedDataForNoContent passes 0. The HashAlgo argument plays no part; the digest
		// choice comes from the certificate itself.
		log.debug("SignMgr.java에 genSignature()메소드 안!");
		String SignedData = "";
		CertMgr certMgr = new CertMgr();
		try {
			// Replaces cert with the object CertMgr returns, whose certbuf and prikeybuf feed
			// SetSignData below. The debug lines that follow dereference both buffers, so a null
			// buffer raises an exception that ends up as SignException with code -1.
			cert = certMgr.getCertByteData(cert);

			log.debug("cert.getCertbuf()=" + (cert.getCertbuf()).toString());
			log.debug("cert.getCertlen()=" + cert.getCertlen());
			log.debug("cert.getPrikeybuf()="
					+ (cert.getPrikeybuf()).toString());
			log.debug("cert.getPrikeylen()=" + cert.getPrikeylen());

			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
			
			int messageDigestOption = 0;
			String signHashALG = "";
			signHashALG = cert.getSignatureAlgId();
			System.out.println("서명알고리즘 : "+signHashALG);
			// Case-sensitive exact match: a certificate reporting "SHA256WithRSAEncryption" gives
			// option 2, while "SHA1WithRSAEncryption" or "sha256WithRSAEncryption" gives 1. A null
			// algorithm id throws here and is rewrapped by the catch below.
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			
			// origin is encoded as KSC5601 before signing, so a verifier must encode the same text
			// the same way to match a detached signature.
			ctestpkiToolkit.SetSignData(cert.getCertbuf(), cert.getPrikeybuf(),
					origin.getBytes("KSC5601"), messageDigestOption, 2,1);

			// The password is encoded with the platform default charset, unlike the KSC5601 used
			// for origin.
			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			// A nonzero toolkit result carries errcode and errmessage out. Because this throw sits
			// inside the try, if SignException is an Exception subtype the catch below rewraps it,
			// and the caller sees code -1 with the toolkit exception as the cause.
			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);
				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			// The toolkit output bytes are turned into text with the platform default charset
			// before being returned.
			SignedData = new String(signeddata);
			System.out.println("서명값 :"+SignedData);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SignException(-1, "UnsupportedEncodingException", e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}
	
	
	/**
	 * Base64로 인코딩된 인증서와 개인키로 서명값을 생성한다.
	 */
	public String genSignature_withCert(String Base64Cert,String Base64Key, String userPwd, String origin)
			throws SignException {
		// Same flow as genSignature, but the certificate and private key arrive as Base64 strings
		// instead of being loaded through CertMgr.
		String SignedData = "";
		CertMgr certMgr = new CertMgr();
		try {
			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
			Cert cert = new Cert();
			BASE64Decoder decoder = new BASE64Decoder();
			String signHashALG = "";
			//서명
			byte[] signCert = null;
			byte[] signPri = null;
			String signCertBase64 = Base64Cert;
			String signPriBase64 = Base64Key;
			
			try {
				// If decoding or parsing fails, the exception is only printed and the method
				// carries on. signHashALG then stays "" (digest option 1), and signCert or signPri
				// may still be null when handed to SetSignData.
				signCert = decoder.decodeBuffer(signCertBase64);
				signPri = decoder.decodeBuffer(signPriBase64);
				CertParse parse = new CertParse();
				// The parsed certificate is used only for its signature algorithm id; the decoded
				// signCert bytes, not this object, are what gets signed with.
				cert = parse.parse(signCert); 
				signHashALG = cert.getSignatureAlgId();
				System.out.println("서명알고리즘 : "+signHashALG);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CertParseException e) {
				e.printStackTrace();
			}
			
			int messageDigestOption = 0;
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			
			
			// Fifth argument 2 as in genSignature; getSignedData_withCert makes the same call with
			// 1.
			ctestpkiToolkit.SetSignData(signCert, signPri,
					origin.getBytes("KSC5601"), messageDigestOption, 2,1);
			

			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);
				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#1(원문포함)서명값 :"+SignedData);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SignException(-1, "UnsupportedEncodingException", e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}
	
	public String makeTaxXMLDSIG(String userDN, String dn, String xmlData, String password){
		String signedXml = null;
		return signedXml;
	}

	public String MultiSignFileP7(String InFilePath, String hashAlgo, String password, String outFilePath){
		String signedEncData = "";
		return signedEncData;
	}

	public String MultiSignFileP7_vista(String InFilePath, String hashAlgo, String password, String outFilePath){
		String signedEncData = "";
		return signedEncData;
	}

	public String MultiVerifySignFileP7(String signEncFilePath, String dn, String hashAlgo, String multiVerifyFilePath){
		String resultMsg = "";
		return resultMsg;
	}

	public String MultiVerifySignFileP7_vista(String signEncFilePath, String dn, String hashAlgo, String multiVerifyFilePath){
		String resultMsg = "";
		return resultMsg;
	}

	public String getSignData(){
		String value = null;
		return value;
	}

	public String getSignDataForNoContent(){
		String value = null;
		return value;
	}

	public String SignedAndEncryptFileP7(String InFilePath, String dn, String password, String signedEncFilePath){
		String signedEncData = "";
		return signedEncData;
	}

	public String SignedAndEncryptFileP7_vista(String InFilePath, String dn, String password, String signedEncFilePath){
		String signedEncData = "";
		return signedEncData;
	}

	public String SignedAndEnvelopedData(String origin, String dn, String password){
		String signedEncData = "";
		return signedEncData;
	}
		/**
		 * 보안토큰의 인증서로 원문 포함 전자서명을 생성한다.
		 * @param pin							보안토큰 비밀번호
		 * @param path							PKCS11Helper에 전달할 경로
		 * @param origin 						서명할 데이터
		 * @return SignedData					전자서명 값 
		 */
		public String getSignedDataToken(String pin, String path, String origin) throws SignException
		{
			// Signs origin with a key on a PKCS#11 token and wraps the result in a signed-data
			// structure that includes the content. The PIN-error case shows a dialog, and every
			// other failure is printed; in both cases the method returns "", so callers must test
			// for an empty result rather than expect a SignException.
			String SignedData = "";
			String sPIN = null;
			PKCS11Helper pkcs11Helper = null;
	        try 
	        {
			
		        // path is passed straight to PKCS11Helper and selects which token library or
		        // device is opened.
		        pkcs11Helper = new PKCS11Helper(path);
		        sPIN = pin;
				long session = 0;
				int nCertCount = 0;
				int nCount = 0;
				int nRet = 0;
				
				byte[] certder = null;
				byte[] selectKeyID = null;
				int lastSignCertIndex = 0;				
				testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
				
				// Certificate indexes 0..nCertCount-1 are used both for getCertValue(int) and
				// getKeyID(int) below, so the two must stay aligned.
				nCertCount = pkcs11Helper.getCertCount();
				
	    		byte[] kmCertDER = null;			
	    		byte[] signCertDER = null;
	    		int lastSignCert = 0;

				System.out.println("인증서 개수1 : " + nCertCount);
			
				// Each certificate is classified by key usage. When several signing certificates
				// are present, the selected one wins, or else the last one.
				for (nCount = 0; nCount < nCertCount; nCount++)
				{
					certder = pkcs11Helper.getCertValue(nCount);
					
				
					System.out.println("읽어온 인증서 길이=>" + certder.length);
					
					// key usage에 따른 구분
					nRet = ctestpkiToolkit.GetExtractCertInfo(certder,1);
	
					
					// Only certificates the toolkit parses successfully (result 0) are classified;
					// a certificate that fails extraction is skipped and cannot become the signing
					// certificate.
					if ( nRet==0 )
					{
						String strkeyUsage="";
						byte[] abkeyUsage = null;
						abkeyUsage = ctestpkiToolkit.GetkeyUsage();
						strkeyUsage= new String(abkeyUsage);
						
						System.out.println("키 사용:"+strkeyUsage);
						
						// Exact string comparison: only a usage reported as exactly
						// "keyEncipherment" goes to the key-management slot, and any other usage
						// string is treated as a signing certificate.
						if(strkeyUsage.equals("keyEncipherment"))
						{
							kmCertDER = certder;
							
						}
						else 
						{
							//서명용 KEY 선택
							signCertDER = certder;
							lastSignCertIndex = nCount;
							// Example: with certificates [sign A, key-management B, sign C] and A
							// selected, the loop stops at index 0; with no match it ends with
							// index 2. getSelectedCert() must not return null, or the exception
							// lands in the generic catch and the method returns "".
							if (Arrays.equals(certder, CommonConfiguration.getSelectedCert().getCertbuf())) {
								break;
							}
						}
					} //end if
					
				}
				
				System.out.println("보안토큰 공개키 파일쓰기 끝!");
				
				// With zero certificates selectKeyID stays null, so the session is opened without
				// a key id and lastSignCertIndex remains 0.
				if(nCertCount > 0)
				{
					selectKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
				}
				
				if (selectKeyID != null)
				{
					session = pkcs11Helper.getSession(selectKeyID);
				}
				else
				{
					session = pkcs11Helper.getSession();
				}
				
				// Login must follow getSession and precede Sign, because signing needs the
				// authenticated session.
				pkcs11Helper.login(session, sPIN);
				
				// getCertValue is called here with a key id rather than an index, so the
				// certificate is re-read from the key it belongs to.
				byte[] signTestKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
				byte[] signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
				nRet = ctestpkiToolkit.GetExtractCertInfo(signtestCert,1);
				
				String strkeyUsage="";
				byte[] abkeyUsage = null;
				abkeyUsage = ctestpkiToolkit.GetkeyUsage();
				strkeyUsage= new String(abkeyUsage);
				
				System.out.println("키 사용:"+strkeyUsage);
				
				// If no signing certificate was found and the index-0 certificate is for key
				// encipherment, index 1 is used instead. The index-1 key's usage is not checked again.
				if(strkeyUsage.equals("keyEncipherment"))
				{
					//keyEncipherment 키인 경우 전자서명키로 바꿔주기
					lastSignCert =1;
					signTestKeyID = pkcs11Helper.getKeyID(lastSignCert);
					signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
				}
				// 원문 서명
				byte[] signTestCertValueSignedData = pkcs11Helper.Sign(signTestKeyID,"sha1WithRSA",origin.getBytes());
				System.out.println("signValue.length길이=>"+signTestCertValueSignedData.length);
					
				//서명값, 인증서, 원문
				ctestpkiToolkit.SetSignDataST(signTestCertValueSignedData, signtestCert, origin.getBytes(), 1, 1, 1);
				
				nRet = ctestpkiToolkit.CCSignedDataSTDo();
				System.out.println("ctestpkiToolkit.CCSignedDataDo nRet :" + nRet);
				byte[] signData = ctestpkiToolkit.GetCCSignedData();
				System.out.println("signData길이: "+ signData.length);
				
				//서명에 사용한 키로 VID를 구함
				byte[] tokenVID = pkcs11Helper.getVID(signTestKeyID);
				
				HexUtil HUtil = new HexUtil();
				String vidToHexa = HexUtil.byteArrayToHex(tokenVID);
				System.out.println("바이너리값을 HexaString으로 변환값==> "+vidToHexa);
				CommonConfiguration.setTokenVID(vidToHexa);
				
				String tokenSignData = "";
	    		
	    		tokenSignData = new String(signData);
	    		System.out.println("signData->>>> " + tokenSignData);
	    		
				SignedData = tokenSignData;
				
				// Logout and finalizeToken run only on the success path; any exception above jumps
				// to the catches without reaching them.
				pkcs11Helper.logout(session);				
				pkcs11Helper.finalizeToken();
				
				System.out.println("보안토큰 처리 완료");
				
	    } 
	    catch(SecureTokenException e) 
	    {
	    	// A SecureTokenException, for example from login, is reported as a PIN problem through
	    	// a dialog with no parent window, and the method then returns "".
	    	JOptionPane.showMessageDialog(null, "올바른 토큰 PIN 번호를 선택해 주세요!!");
	    }
		catch (PKCS11Exception e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
			
			// Holds the token output on success, or "" after any of the catches above.
			return SignedData;
		}//end
		
		
		/**
		 * 보안토큰의 인증서로 원문 미포함 전자서명을 생성한다.
		 * @param pin							보안토큰 비밀번호
		 * @param path							PKCS11Helper에 전달할 경로
		 * @param origin 						전자서명할 평문
		 * @return SignedData					전자서명 값 
		 */
		public String getSignedDataToken_NoCon(String pin, String path, String origin)
	            throws SignException{
			// Same token flow as getSignedDataToken, but the signed-data structure is built
			// without the content (SetSignDataST fifth argument 0), so a verifier must supply
			// origin separately.
			String SignedData = "";
			String sPIN = null;
			PKCS11Helper pkcs11Helper = null;
	        try {
			
		        pkcs11Helper = new PKCS11Helper(path);
		        sPIN = pin;
				long session = 0;
				int nCertCount = 0;
				int nCount = 0;
				int nRet = 0;
				
				byte[] certder = null;
				byte[] selectKeyID = null;
				int lastSignCertIndex = 0;				
				testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
				
				nCertCount = pkcs11Helper.getCertCount();
				
	    		byte[] kmCertDER = null;			
	    		byte[] signCertDER = null;
	    		int lastSignCert = 0;
	    		
				System.out.println("인증서 개수1 : " + nCertCount);
			
				for (nCount = 0; nCount < nCertCount; nCount++)
				{
					certder = pkcs11Helper.getCertValue(nCount);
					System.out.println("읽어온 인증서 길이=>" + certder.length);
					
					// Unlike getSignedDataToken, the extraction result is not tested before
					// GetkeyUsage is read, so every certificate on the token goes through the
					// key-usage classification.
					nRet = ctestpkiToolkit.GetExtractCertInfo(certder,1);
	
					String strkeyUsage="";
					byte[] abkeyUsage = null;
					abkeyUsage = ctestpkiToolkit.GetkeyUsage();
					strkeyUsage= new String(abkeyUsage);
					
					System.out.println("키 사용:"+strkeyUsage);
					
					if(strkeyUsage.equals("keyEncipherment"))
					{
						kmCertDER = certder;
						
					}
					else 
					{
						//서명용 KEY 선택
						signCertDER = certder;
						lastSignCertIndex = nCount;
						// As in getSignedDataToken: the selected certificate wins, otherwise the
						// last non-keyEncipherment certificate does; a null selected certificate
						// ends the method with "".
						if (Arrays.equals(certder, CommonConfiguration.getSelectedCert().getCertbuf())) {
							break;
						}
					}
				}
				
				System.out.println("보안토큰 공개키 파일쓰기 끝!");
				
				if(nCertCount > 0)
				{
					selectKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
				}
				
				if (selectKeyID != null)
				{
					session = pkcs11Helper.getSession(selectKeyID);
				}
				else
				{
					session = pkcs11Helper.getSession();
				}
				
				//여기서 로그인 시도함
				try
				{
					pkcs11Helper.login(session, sPIN);
					
				}
				catch(SecureTokenException ex)
				{
					ex.printStackTrace();
					System.out.println(ex.getMessage());
					throw ex;
				}
				
				byte[] signTestKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
				byte[] signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
				nRet = ctestpkiToolkit.GetExtractCertInfo(signtestCert,1);
				String strkeyUsage="";
				byte[] abkeyUsage = null;
				abkeyUsage = ctestpkiToolkit.GetkeyUsage();
				strkeyUsage= new String(abkeyUsage);
				
				System.out.println("키 사용:"+strkeyUsage);
				
				// If the chosen key is for key encipherment, index 1 is used instead, without
				// checking its usage again.
				if(strkeyUsage.equals("keyEncipherment"))
				{
					//keyEncipherment 키인 경우 전자서명키로 바꿔주기
					lastSignCert =1;
					signTestKeyID = pkcs11Helper.getKeyID(lastSignCert);
					signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
				}
				// 원문 먼저 서명하기
				byte[] signTestCertValueSignedData = pkcs11Helper.Sign(signTestKeyID,"sha1WithRSA",origin.getBytes());//1.2.840.113549.1.1.5
				System.out.println("signValue.length길이=>"+signTestCertValueSignedData.length);
				
				//서명값, 인증서, 원문
				ctestpkiToolkit.SetSignDataST(signTestCertValueSignedData, signtestCert, origin.getBytes(), 1, 0, 1);
				
				nRet = ctestpkiToolkit.CCSignedDataSTDo();
				System.out.println("ctestpkiToolkit.CCSignedDataDo nRet :" + nRet);
				byte[] signData = ctestpkiToolkit.GetCCSignedData();
				System.out.println("signData길이: "+ signData.length);
				
				
				//서명에 사용한 키로 VID를 구함
				byte[] tokenVID = pkcs11Helper.getVID(signTestKeyID);
				
				HexUtil HUtil = new HexUtil();
				String vidToHexa = HexUtil.byteArrayToHex(tokenVID);
				System.out.println("바이너리값을 HexaString으로 변환값==> "+vidToHexa);
				// Overwrites the VID stored by any earlier token signature.
				CommonConfiguration.setTokenVID(vidToHexa);
				
				String tokenSignData = "";
	    		
	    		tokenSignData = new String(signData);
	    		System.out.println("signData->>>> " + tokenSignData);
	    		
				SignedData = tokenSignData;
				
				pkcs11Helper.logout(session);
				
				pkcs11Helper.finalizeToken();
				
				System.out.println("보안토큰 처리 완료");
				
	    } 
	    catch(SecureTokenException e) 
	    {
	    	JOptionPane.showMessageDialog(null, "올바른 토큰 PIN 번호를 선택해 주세요!!");
	    }
		catch (PKCS11Exception e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	        
			return SignedData;
		}//end
	

	/**
	 * 서명값을 생성한다.
	 * @param cert				인증서 타입 객체
	 * @param userPwd			사용자 비밀번호
	 * @param origin			서명할 데이터
	 * @return SignedData		전자서명값 
	 */
	public String getSignedData(Cert cert, String userPwd,
			String origin) throws SignException {
		// Same as genSignature except for the fifth SetSignData argument, which is 1 here.
		String SignedData = "";
		
		CertMgr certMgr = new CertMgr();
		try {
			cert = certMgr.getCertByteData(cert);

			log.debug("cert.getCertbuf()=" + (cert.getCertbuf()).toString());
			log.debug("cert.getCertlen()=" + cert.getCertlen());
			log.debug("cert.getPrikeybuf()="
					+ (cert.getPrikeybuf()).toString());
			log.debug("cert.getPrikeylen()=" + cert.getPrikeylen());
			

			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
			
			int messageDigestOption = 0;
			
			String signHashALG = "";
			signHashALG = cert.getSignatureAlgId();
			System.out.println("서명알고리즘 : "+signHashALG);
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			// origin is encoded as KSC5601; the fifth argument is 1, matching
			// getSignedData_withCert, SignFile and SignFileP7.
			ctestpkiToolkit.SetSignData(cert.getCertbuf(), cert.getPrikeybuf(),
					origin.getBytes("KSC5601"), messageDigestOption,1,1);

			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);
				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();
			
			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#7(원문포함)서명값 :"+SignedData);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SignException(-1, "UnsupportedEncodingException", e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}
	
	
	public String getSignedData_withCert(String Base64Cert,String Base64Key, String userPwd, String origin)
			throws SignException {
		// Same decoding and fallback behaviour as genSignature_withCert (a failed decode or parse
		// leaves option 1 and possibly null buffers), with fifth SetSignData argument 1.
		String SignedData = "";
		
		CertMgr certMgr = new CertMgr();
		try {
			
			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
			Cert cert = new Cert();
			BASE64Decoder decoder = new BASE64Decoder();
			String signHashALG = "";
			byte[] signCert = null;
			byte[] signPri = null;
			
			String signCertBase64 = Base64Cert;
			String signPriBase64 = Base64Key;

			
			try {
				signCert = decoder.decodeBuffer(signCertBase64);
				signPri = decoder.decodeBuffer(signPriBase64);
				CertParse parse = new CertParse();
				cert = parse.parse(signCert);
				signHashALG = cert.getSignatureAlgId();
				System.out.println("서명알고리즘 : "+signHashALG);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CertParseException e) {
				e.printStackTrace();
			}
			
			int messageDigestOption = 0;
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			
			ctestpkiToolkit.SetSignData(signCert, signPri, 
					origin.getBytes("KSC5601"), messageDigestOption, 1,1);

			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);
				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#7(원문포함)서명값 :"+SignedData);
			

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SignException(-1, "UnsupportedEncodingException", e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		
		return SignedData;
	}

	/**
	 * 원문 미포함 서명값을 생성한다.
	 * @param cert				인증서 타입 객체
	 * @param userPwd			사용자 비밀번호
	 * @param signData			서명할 데이터
	 * @return SignedData		전자서명값 
	 */
	public String getSignedDataForNoContent(Cert cert, String userPwd,
			String signData) throws SignException {
		// Detached variant of getSignedData: fifth argument 0, so the output omits signData. A
		// checker must pass the same text to VerifySignData_noCon, which also encodes it as
		// KSC5601.
		String SignedData = "";
		CertMgr certMgr = new CertMgr();
		try {
			cert = certMgr.getCertByteData(cert);

			log.debug("cert.getCertbuf()=" + (cert.getCertbuf()).toString());
			log.debug("cert.getCertlen()=" + cert.getCertlen());
			log.debug("cert.getPrikeybuf()="
					+ (cert.getPrikeybuf()).toString());
			log.debug("cert.getPrikeylen()=" + cert.getPrikeylen());
			
			int messageDigestOption = 0;
			
			String signHashALG = "";
			signHashALG = cert.getSignatureAlgId();
			System.out.println("서명알고리즘 : "+signHashALG);
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);

			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();


			// signData is encoded as KSC5601 here, so verifying with
			// VerifySignData_noCon(signature, sameText) re-encodes identically and the bytes
			// match.
			ctestpkiToolkit.SetSignData(cert.getCertbuf(), cert.getPrikeybuf(), 
					signData.getBytes("KSC5601"), messageDigestOption, 0,
					1);

			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);

				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#7(원문 미포함)서명값 :"+SignedData);

		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}

	
	/**
	 * 파일 내용을 서명하고 서명값을 반환한다.
	 * @param cert					인증서 타입 객체
	 * @param userPwd				사용자 비밀번호
	 * @param origin				전자서명할 대상 파일경로
	 * @return SignedData			전자서명값
	 */
	public String SignFile(Cert cert, String userPwd,
			String origin) throws SignException {
		// Signs the bytes of the file at path origin exactly as read, without any charset
		// conversion.
		String SignedData = "";
		
		CertMgr certMgr = new CertMgr();
		try {
			cert = certMgr.getCertByteData(cert);

			log.debug("cert.getCertbuf()=" + (cert.getCertbuf()).toString());
			log.debug("cert.getCertlen()=" + cert.getCertlen());
			log.debug("cert.getPrikeybuf()="
					+ (cert.getPrikeybuf()).toString());
			log.debug("cert.getPrikeylen()=" + cert.getPrikeylen());
			
			byte[] originGetByte = null;
			// GetFile returns null when the file cannot be opened or read, and that null is what
			// reaches SetSignData below.
			originGetByte = GetFile(origin);
						
			int messageDigestOption = 0;
			
			String signHashALG = "";
			signHashALG = cert.getSignatureAlgId();
			System.out.println("서명알고리즘 : "+signHashALG);
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			
			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();


			// Fifth argument 1, identical to SignFileP7, so the two methods produce output from
			// the same toolkit settings.
			ctestpkiToolkit.SetSignData(cert.getCertbuf(), cert.getPrikeybuf(), 
					originGetByte, messageDigestOption, 1
			,1);
			
			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);

				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#7(원문포함)서명값 :"+SignedData);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}
	/**
	 * 파일 내용을 서명하고 서명값을 반환한다.
	 * @param cert					인증서 타입 객체
	 * @param userPwd				사용자 비밀번호
	 * @param origin				전자서명할 대상 파일경로
	 * @return SignedData			전자서명값
	 */
	public String SignFileP7(Cert cert, String userPwd,
			String origin) throws SignException {
		// Same steps and toolkit arguments as SignFile.
		String SignedData = "";
		
		CertMgr certMgr = new CertMgr();
		try {
			cert = certMgr.getCertByteData(cert);

			log.debug("cert.getCertbuf()=" + (cert.getCertbuf()).toString());
			log.debug("cert.getCertlen()=" + cert.getCertlen());
			log.debug("cert.getPrikeybuf()="
					+ (cert.getPrikeybuf()).toString());
			log.debug("cert.getPrikeylen()=" + cert.getPrikeylen());
			
			byte[] originGetByte = null;
			originGetByte = GetFile(origin);
			
			int messageDigestOption = 0;
			
			String signHashALG = "";
			signHashALG = cert.getSignatureAlgId();
			System.out.println("서명알고리즘 : "+signHashALG);
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			
			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();


			ctestpkiToolkit.SetSignData(cert.getCertbuf(), cert.getPrikeybuf(), 
					originGetByte, messageDigestOption, 1
			,1);

			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);

				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#7(원문포함)서명값 :"+SignedData);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}
	
	/**
	 * 파일 내용을 원문 미포함으로 서명하고 서명값을 반환한다.
	 * @param cert					인증서 타입 객체
	 * @param userPwd				사용자 비밀번호
	 * @param origin				전자서명할 대상 파일경로
	 * @return SignedData			전자서명값
	 */
	public String SignFile_noCon(Cert cert, String userPwd,
			String origin) throws SignException {
		// File-based detached signature: same as SignFile but with fifth SetSignData argument 0.
		String SignedData = "";
		
		CertMgr certMgr = new CertMgr();
		try {
			cert = certMgr.getCertByteData(cert);

			log.debug("cert.getCertbuf()=" + (cert.getCertbuf()).toString());
			log.debug("cert.getCertlen()=" + cert.getCertlen());
			log.debug("cert.getPrikeybuf()="
					+ (cert.getPrikeybuf()).toString());
			log.debug("cert.getPrikeylen()=" + cert.getPrikeylen());
			
			byte[] originGetByte = null;
			originGetByte = GetFile(origin);
			
			int messageDigestOption = 0;
			
			String signHashALG = "";
			signHashALG = cert.getSignatureAlgId();
			System.out.println("서명알고리즘 : "+signHashALG);
			if(signHashALG.equals("SHA256WithRSAEncryption"))
			{
				messageDigestOption=2;
			}
			else
			{
				messageDigestOption=1;
			}
			
			System.out.println("messageDigestOption : "+messageDigestOption);
			
			int nRet = 0;
			byte[] signeddata = null;
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();


			// The file content is not carried in the output, so verification needs the original
			// file bytes.
			ctestpkiToolkit.SetSignData(cert.getCertbuf(), cert.getPrikeybuf(), 
					originGetByte, messageDigestOption, 0
			,1);

			nRet = ctestpkiToolkit.CCSignedDataDo(userPwd.getBytes());

			log.debug("nRet: "+nRet);

			if (nRet != 0) {
				log.debug("에러 메시지:"+ctestpkiToolkit.errmessage);

				throw new SignException(ctestpkiToolkit.errcode,
						ctestpkiToolkit.errmessage);

			}

			signeddata = ctestpkiToolkit.GetCCSignedData();

			SignedData = new String(signeddata);
			System.out.println("신규 JNI PKCS#7(원문포함)서명값 :"+SignedData);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SignException(-1, "Exception", e);
		}
		return SignedData;
	}
	
	public String SignFileP7(String InFilePath,String hashAlgo, String password, String signFilePath){
		String signedEncData = "";
		return signedEncData;
	}

	public String SignFileP7_vista(String InFilePath, String hashAlgo, String password, String outFilePath){
		String signedEncData = "";
		return signedEncData;
	}

	public String VerifySignature(String signData) throws SignException {

		// Verifies a signature that carries its content and returns that content decoded as
		// KSC5601; a toolkit failure throws SignException with the toolkit's code and message.
		int nRet = 0;
		String verifyData = ""; //전자서명 검증 값
		
		byte[] content = null;
		byte[] busercert = null;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit(); 

		//signData base64값으로 안쓰고, 전자서명값으로 그대로 넣어서 검증한다.
		nRet = ctestpkiToolkit.VerifySignedData(signData.getBytes(), content, busercert, 1, 1,
		1);
		
		
		System.out.println("ctestpkiToolkit.VerifySignedData nRet : "+nRet);

		if(nRet==0)
		{
			try {
				// If KSC5601 is unavailable the exception is only printed and "" is returned as
				// though nothing was recovered.
				verifyData = new String(ctestpkiToolkit.GetVerifySignedData_Content(), "KSC5601");
				System.out.println("서명검증값: " + verifyData);
				log.debug("전자서명 검증 결과 : 성공<br>");
				log.debug("원문 : " + verifyData + "<br>");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else
		{
			log.debug("전자서명 검증 결과 : 실패<br>");
			log.debug("에러내용 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("에러코드 : " + ctestpkiToolkit.errcode + "<br>");
			verifyData="";
			throw new SignException(ctestpkiToolkit.errcode, ctestpkiToolkit.errmessage);
		}	
		return verifyData;
	}
	
	/**
	 * 원문 포함 서명값을 검증하여 원문내용을 리턴한다.
	 * @param signData			서명값
	 * @return verifyData		검증된 원문내용
	 */
	public String VerifySignData(String signData) throws SignException {
		
		// Same steps as VerifySignature; both return the recovered content or throw on a nonzero
		// toolkit result.
		int nRet = 0;
		String verifyData = ""; //전자서명 검증 값
		
		byte[] content = null;
		byte[] busercert = null;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit(); 

		//signData base64값으로 안쓰고, 전자서명값으로 그대로 넣어서 검증한다.
		nRet = ctestpkiToolkit.VerifySignedData(signData.getBytes(), content, busercert, 1, 1,
		1);
		
		System.out.println("ctestpkiToolkit.VerifySignedData nRet : "+nRet);

		if(nRet==0)
		{
			try {
				verifyData = new String(ctestpkiToolkit.GetVerifySignedData_Content(), "KSC5601");
				System.out.println("서명검증값: " + verifyData);
				log.debug("전자서명 검증 결과 : 성공<br>");
				log.debug("원문 : " + verifyData + "<br>");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			log.debug("전자서명 검증 결과 : 실패<br>");
			log.debug("에러내용 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("에러코드 : " + ctestpkiToolkit.errcode + "<br>");
			verifyData="";
			throw new SignException(ctestpkiToolkit.errcode, ctestpkiToolkit.errmessage);
		}	
		return verifyData;
	}
	
	
	/**
	 * 원문 미포함 서명값을 주어진 원문으로 검증한다.
	 * @param signData			서명값
	 * @param origin			검증할 원문
	 * @return nRet				검증 결과 코드 (0이면 성공)
	 */
	public int VerifySignData_noCon(String signData, String origin) throws SignException {
		// Checks a detached signature against origin and returns the toolkit code (0 on success).
		// A failed check is logged and returned, not thrown.
		System.out.println("signData=> "+signData);
		System.out.println("origin=> "+origin);
		
		int nRet = 0;
		String verifyData = ""; //전자서명 검증 값
		
		byte[] content = null;
		byte[] busercert = null;
		
		// Must match the encoding used at signing time: getSignedDataForNoContent also uses
		// KSC5601, so the same text yields the same bytes.
		content = origin.getBytes(Charset.forName("KSC5601")); //검증할 원문

		testpkiToolkit ctestpkiToolkit = new testpkiToolkit(); 

		//signData base64값으로 안쓰고, 전자서명값으로 그대로 넣어서 검증한다.
		nRet = ctestpkiToolkit.VerifySignedData(signData.getBytes(), content, busercert, 1, 0,
		1);
		
		System.out.println("ctestpkiToolkit.VerifySignedData nRet : "+nRet);

		if(nRet==0)
		{
			System.out.println("서명검증 성공함!");
			
		}
		else
		{
			log.debug("전자서명 검증 결과 : 실패<br>");
			log.debug("에러내용 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("에러코드 : " + ctestpkiToolkit.errcode + "<br>");
			verifyData="";
		}	
		return nRet;
	}
	
	public String VerifySignedAndEnvelopedData(String dn, String password,
			String signedAndEnvelopedData, int flag) {

		String verifyData = "";
		return verifyData;
	}

	public String VerifySignedAndEnvelopedDataFile(String dn,
			String password, String signEnvFile, String srcSaveFile, int flag) {

		String result = "";

		return result;
	}
	public String VerifySignedAndEnvelopedDataFile_vista(String dn,
			String password, String signEnvFile, String srcSaveFile, int flag) {

		String fileContentStr = "";

		return fileContentStr;
	}

	public String VerifySignedData(String signedData, String origin, int flag) {

		String verifyData = "";
		return verifyData;
	}

	public String VerifySignFile_noCon(String signedData, String inFilePath, String hashAlgo){
		String result = "";
		return result;
	}

	/**
	 * 원문 포함 서명값 파일을 검증한다.(화일기반)
	 * @param signEncFilePath			전자서명값 파일경로
	 * @param hashAlgo					해시알고리즘
	 * @param verifyFilePath			검증된 원문을 저장할 파일경로
	 * @return nRet						검증 결과 코드 (0이면 성공)
	 */
	public int VerifySignFileP7(String signEncFilePath, String hashAlgo, String verifyFilePath) throws SignException
	{
		// Reads the signature file and verifies it as an attached signature. GetFile yields null
		// for an unreadable path, which is then handed to the toolkit.
		byte[] originGetByte = null;
		originGetByte = GetFile(signEncFilePath);
		int nRet = 0;
		
		byte[] content = null;
		byte[] busercert = null;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit(); 
		
		nRet = ctestpkiToolkit.VerifySignedData(originGetByte, content, busercert, 1, 1, 1);
			
		System.out.println("ctestpkiToolkit.VerifySignedData nRet : "+nRet);
		
		// The recovered content is saved to verifyFilePath; the caller receives the result code.
		if(nRet==0)
		{
			System.out.println("서명검증 성공함!");
			// The content is written over any existing file at verifyFilePath; SaveFile's 0/-1
			// result does not affect the returned code.
			SaveFile(verifyFilePath, ctestpkiToolkit.GetVerifySignedData_Content());
			String verifyData=null;
			try {
				// Decoded only for the console line below; the caller receives just nRet.
				verifyData = new String(ctestpkiToolkit.GetVerifySignedData_Content(), "KSC5601");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("원문포함 서명검증값: " + verifyData);
			
		}
		else
		{
			log.debug("전자서명 검증 결과 : 실패<br>");
			log.debug("에러내용 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("에러코드 : " + ctestpkiToolkit.errcode + "<br>");
		}
		return nRet;	
	}
	
	
	/**
	 * 원문 미포함 서명값 파일을 주어진 원문으로 검증한다.(화일기반)
	 * @param signEncFilePath			전자서명값 파일경로
	 * @param origin					검증할 원문
	 * @param hashAlgo					해시알고리즘
	 * @return nRet						검증 결과 코드 (0이면 성공)
	 */
	public int VerifySignFileP7_noCon(String signEncFilePath,String origin, String hashAlgo) throws SignException
	{
		// File counterpart of VerifySignData_noCon: the signature comes from signEncFilePath and
		// origin is encoded as KSC5601 for comparison.
		byte[] originGetByte = null;
		originGetByte = GetFile(signEncFilePath);
		System.out.println("#####"+new String(originGetByte.toString()));
		int nRet = 0;
		
		byte[] content = null;
		byte[] busercert = null;
		
		// Like VerifySignData_noCon, this encoding must match the one used when the signature was
		// made.
		content = origin.getBytes(Charset.forName("KSC5601")); //검증할 원문
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit(); 
		
		// A flag of 0 verifies a detached signature against origin, which is encoded as KSC5601.
		nRet = ctestpkiToolkit.VerifySignedData(originGetByte, content, busercert, 1, 0, 1);
			
		System.out.println("ctestpkiToolkit.VerifySignedData nRet : "+nRet);
		
		if(nRet==0)
		{
			System.out.println("서명검증 성공함!");
			String verifyData=null;
			try {
				verifyData = new String(ctestpkiToolkit.GetVerifySignedData_Content(), "KSC5601");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			log.debug("전자서명 검증 결과 : 실패<br>");
			log.debug("에러내용 : " + ctestpkiToolkit.errmessage + "<br>");
			log.debug("에러코드 : " + ctestpkiToolkit.errcode + "<br>");
		}
		return nRet;	
	}
	
	
	
	public String VerifySignFileP7_vista(String signedData, String hashAlgo, String verifyFilePath)
	{
		String result = "";
		return result;
	}
	
	/**
	 * Returns the whole file as a byte array, or null after printing the exception if the file is
	 * missing or reading fails; an empty file gives a zero-length array.
	 */
	public static byte[]  GetFile(String filename){
		System.out.println("filename=> "+filename);
        InputStream inFile = null;
        
        byte[] filebuf = null;
        int nFilelen = 0;
        int nRet = 0;
			
	       try {
	    	   	inFile = new FileInputStream(new File(filename));
	    	   	
	    	   	// The buffer is sized from available(), and a single read call fills it; the byte
	    	   	// count in nRet is not compared with the buffer length.
	    	   	nFilelen = inFile.available();
		  		filebuf = new byte[nFilelen];
		  		nRet = inFile.read(filebuf);
		  		
	    	   	inFile.close();
	    	    return filebuf;
	        } catch (FileNotFoundException e1) {
	    	   System.out.println(e1);
	    	   return null;
	        } catch (IOException e2) {
	 	       System.out.println(e2);
	 	       return null;
	        }
	}
	
	/**
	 * Writes content to filename, replacing any existing file (append is false), and returns 0 on
	 * success or -1 after printing an IOException.
	 */
	public static int SaveFile(String filename, byte[] content){
		FileOutputStream OppSts = null; 
		
        try{
            OppSts = new FileOutputStream(filename,false);
            // A null content array throws an exception that is not an IOException, so it is not
            // caught here and reaches the caller.
            OppSts.write(content);
            OppSts.close(); 
            return 0;
        } catch (IOException e1) {
        System.out.println(e1);
        return -1;
        }
	}
}
