/*
 * Checks a certificate's private-key password and extracts values from the key through
 * testpkiToolkit. The key bytes come either from files next to the certificate or from the storage
 * selected in CommonConfiguration. checkPassword loads key data with getPriKeyByteData and asks
 * the toolkit to open it with the password. On success it copies the bytes into the caller's Cert
 * and may record the password in CommonConfiguration. GetRFromKey reads a value from the key held
 * in the given Cert and returns it lower-cased.
 */
package com.fendetra.jws.cert;

import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.PrikeyException;
import com.fendetra.jws.cert.storage.CertStorage;
import com.fendetra.jws.cert.storage.CertStorageFactory;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.CloneUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 개인키 비밀번호 체크/파일 추출
 * */

public class PrikeyMgr {
	private static Logger log = Logger.getLogger(PrikeyMgr.class);
	
	
	private String errorCode;
	private String errorMsg;
	private byte[] priKeyBuf = null; // 개인키 BUFF
	
	
	public byte[] getPriKeyBuf() {
		return priKeyBuf;
	}

	public void setPriKeyBuf(byte[] priKeyBuf) {
		this.priKeyBuf = priKeyBuf;
	}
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
	
	
	
	/*****************************************************
	 * 1. 개인키 비밀번호 체크 
	 * 
	 * @return true or false
	 * *****************************************************
	 * 
	 */
	public static boolean checkPassword(Cert cert , String userPwd) {
		// Each early exit below returns false: a null cert, a null or empty password, or no key
		// data loaded.
		boolean bRetValue = false;
		if(cert==null) {
			return bRetValue;
    	}
		if(StringUtils.isEmpty(userPwd)) {
			return bRetValue;
    	}
		Cert certData = getPriKeyByteData(cert);
		if(certData==null) {
			return bRetValue;
		}
		log.debug("cert.getPrikeybuf()="+certData.getPrikeybuf());
		log.debug("cert.getPrikeylen()="+certData.getPrikeylen());
		log.debug("개인키추출시작");
		log.debug(cert.getParentCert());
		int nRet = 0;
		byte[] bsignPri_key = null;			// 추출된 서명 개인키
		byte[] bsignPri_key_info = null;	// 추출된 개인키 정보
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		byte[] Prifilebuf = null;
		byte[] Certfilebuf = null;
		
		String certType = CommonConfiguration.getCertType();
		
		// For the kmCert type the key and certificate are read from kmPri.key and kmCert.der in
		// the certificate's directory instead of from the buffer loaded above.
		if (certType.equals("kmCert")){
			
			System.out.println(cert.getPath());
			String fileSpath = SystemEnvUtils.getFileSeparator();
			String priKeyPATH = cert.getPath() + fileSpath +"kmPri.key";
			String CertPATH = cert.getPath() + fileSpath +"kmCert.der";
			
			ctestpkiToolkit = new testpkiToolkit();
			nRet = 0;
			
			try {
				FileInputStream fis = new FileInputStream(new File(priKeyPATH));
				FileInputStream fisCert = new FileInputStream(new File(CertPATH));
				
				int nPrilen = fis.available();
				Prifilebuf = new byte[nPrilen];
				fis.read(Prifilebuf);
				
				int nPrilenCert = fisCert.available();
				Certfilebuf = new byte[nPrilenCert];
				fisCert.read(Certfilebuf);
				
				// A nonzero return from the toolkit means the password did not open the key.
				nRet = ctestpkiToolkit.GetPrivateKeyInfo(Prifilebuf,userPwd.getBytes());
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			nRet = ctestpkiToolkit.GetPrivateKeyInfo(certData.getPrikeybuf(),userPwd.getBytes());	
		}
		// Success needs both a zero return and a non-null key info buffer; if either fails, the
		// result stays false and the caller's Cert is not updated here.
		if(nRet == 0){
			bsignPri_key_info = ctestpkiToolkit.GetGetPrivateKeyInfo();
			
			if(bsignPri_key_info==null) {
				bRetValue = false;
				log.debug("PrivateKey errmessage=>"+ctestpkiToolkit.errmessage);
				log.debug("개인키 추출 실패!!");
			} else {
				bRetValue = true;
				if(certType.equals("kmCert")) {
					cert.setPrikeybuf(Prifilebuf);
					cert.setCertbuf(Certfilebuf);
				} else {
					cert.setPrikeybuf(certData.getPrikeybuf());
				}
			    // The password is stored for reuse when the selected media equals the SMARTCARD
			    // media or a certificate search is in progress; both checks can store it.
			    Media defaultMedia = CommonConfiguration.getSelectedMedia();
			    if(defaultMedia.equals( CommonConfiguration.getMediaByMID("SMARTCARD"))) {
			    	CommonConfiguration.setSmartCardCertPWD(userPwd); // 비밀번호가 정상적일 경우 설정
			    }
			    if(CommonConfiguration.isCertSearchChk()) {
			    	CommonConfiguration.setSmartCardCertPWD(userPwd); // 인증서 찾기에서 비밀번호가 정상일 경우 설정
			    }
			}
		}else{
			log.debug("PrivateKey errmessage=>"+ctestpkiToolkit.errmessage);
			log.debug("개인키 추출 실패!!");
			bRetValue = false;
		}
		
		
		return bRetValue;
	}
	
	
	/*****************************************************
	 * R값 가져오기
	 * @param cert 
	 * @return 소문자로 변환된 R값 스트링
	 * @throws PrikeyException 
	 * *****************************************************
	 * 
	 */
	public static String GetRFromKey(Cert cert , String userPwd) throws PrikeyException {
		String getR = "";
		byte[] getRBuf = null;
		byte[] convertBuf = null;
		getPriKeyByteData(cert);
		
		int nRet = 0;
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		//R값 가져오기
		nRet = ctestpkiToolkit.GetRFromKey(cert.getPrikeybuf(), userPwd.getBytes(),2);
		
		// A nonzero toolkit return becomes a PrikeyException carrying the toolkit's own error code
		// and message.
		if(nRet != 0) {
			System.out.println("R값 추출 에러메시지 : " + ctestpkiToolkit.errmessage);
			throw new PrikeyException(ctestpkiToolkit.errcode, ctestpkiToolkit.errmessage);
		} else {
			getRBuf = ctestpkiToolkit.GetGetRFromKey();
		    // The bytes are decoded with the platform default charset before lower-casing.
		    getR = new String(getRBuf);
		    getR = getR.toLowerCase();
		}
		return getR;
	}
	
	
	/**
	 * Returns a new Cert that holds private-key bytes. If the argument already has key bytes, the
	 * kmCert type gets a bare Cert with only the key bytes re-read from storage, and other types
	 * get a serialized deep copy. Without key bytes, the argument is deep-copied and the key read
	 * from the selected storage is added. Any exception is logged and newCert is returned as it
	 * stands: null if it failed before a Cert was made, otherwise a Cert whose key bytes were not
	 * set.
	 */
	public static Cert getPriKeyByteData(Cert cert) {
		Cert newCert = null;
		try {
			if(cert.getPrikeybuf()!=null && cert.getPrikeybuf().length>0) {
				String certType = CommonConfiguration.getCertType();
				if(certType.equals("kmCert")) {
					newCert = new Cert();
					Media media = CommonConfiguration.getSelectedMedia();
					StorageDriver storageDriver  = CommonConfiguration.getSelectedStorageDriver();
					CertStorage certStorage = CertStorageFactory.getInstance(media, storageDriver );
					byte[] prikeybuf = certStorage.readPrikey(cert);
					System.out.println(prikeybuf.length);
					newCert.setPrikeybuf(prikeybuf);
					newCert.setPrikeylen(prikeybuf.length);
				}else {
				
					newCert = (Cert) CloneUtils.cloneSerializableObject(cert);
				}
			} else {
				Media media = CommonConfiguration.getSelectedMedia();
				StorageDriver storageDriver  = CommonConfiguration.getSelectedStorageDriver();
				CertStorage certStorage = CertStorageFactory.getInstance(media, storageDriver );
				
				newCert = (Cert) CloneUtils.cloneSerializableObject(cert);
				
				byte[] prikeybuf = certStorage.readPrikey(cert);
				System.out.println(prikeybuf);
				
				newCert.setPrikeybuf(prikeybuf);
				newCert.setPrikeylen(prikeybuf.length);
			}
		} catch(Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return newCert;
	}
}
