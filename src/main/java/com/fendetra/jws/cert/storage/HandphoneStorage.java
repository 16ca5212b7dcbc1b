/*
 * Exchanges a signing certificate and its private key with a phone through one JUBIKeyInterface
 * shared by every instance. list and read pull the pair from the phone with tranx2PC on each call,
 * while write stores the certificate on the interface and sends it together with the key when the
 * key is written. Connection parameters are set on the interface before each exchange.
 * Key-management data is never transferred, and delete and makeDirectory return fixed values.
 */
package com.fendetra.jws.cert.storage;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.storage.handphone.JUBIKey.JUBIKeyInterface;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.common.CommonCode;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 핸드폰 스토리지 처리 클래스
 * 
 */

public class HandphoneStorage extends CertStorage {
	
	// 핸드폰 스토리지 처리용
	private static JUBIKeyInterface inter = new JUBIKeyInterface();
	/**
	 * Hold the last pair received in list; the key-management fields are reset to null there on
	 * every call.
	 */
	byte[] byteSignCert = null;
	byte[] byteSignkey  = null;
	byte[] byteKmCert   = null;
	byte[] byteKmkey    = null;

	public HandphoneStorage(Media media) {
		super(media);
		this.log = Logger.getLogger(HandphoneStorage.class);
	}

	/*
	 * 핸드폰 연결 파라미터 설정
	 */
	public void setParam(String paramName, String paramValue) {
	
		// Exceptions from the interface are printed and swallowed, so a rejected parameter does
		// not stop the caller.
		try {
			if (inter != null) {
				inter.setUBIKeyParam(paramName, paramValue); 
			}
		} catch (Exception ex) {
			ex.printStackTrace();			}
	}

	/*
	 * 모든 파일을 가져온다
	 * 
	 */
	@Override
	public Vector<Cert> list(CA ca, Cert parentCert, String folder)
			throws CertStorageException {
		
		Vector<Cert> listCert = new Vector<Cert>();
		CertParse certParse = new CertParse();
		
		try {
			inter.setParentDlg(null);
			inter.setUBIKeyParam("CHANNELNAME", "INFOVINE");
			inter.setUBIKeyParam("CERT_COMPANY","DREAMSECURE");
			
			setParam("CHANNELNAME", "INFOVINE");
			
			if (inter == null) {
				return listCert;
			}
			
			// 핸드폰에서 인증서를 받아오는 부분
			int ret = inter.tranx2PC();
			if (ret == -1)
			{
				return listCert;
			}

			byteSignCert = inter.getCert();
			byteSignkey = inter.getKey();
			// Because key-management data is never received, the check below always returns an
			// empty list when the configured type is the key-management one.
			byteKmCert = null;
			byteKmkey   = null;
			
			if(getCertType().equals(CommonCode.CERT_TYPE_KMCERT) && byteKmCert==null){
				return listCert;
			}
			else if(getCertType().equals(CommonCode.CERT_TYPE_SIGNCERT) && byteSignCert==null){
				return listCert;
			}
			
			if (byteSignCert == null && byteSignkey == null
					&& byteKmCert == null && byteKmkey == null) {
				return listCert;
			}
			
			Cert newCert = new Cert();
			newCert.setCertType(getCertType());
			newCert.setPath(folder);
			newCert.setCertPath(null);					
			newCert.setCertbuf(byteSignCert);   	                
		 	newCert.setCertlen(byteSignCert.length);   
		 	// If parse returns null, nothing is listed; a CertParseException is logged and also
		 	// leaves the list empty.
		 	newCert = certParse.parse(newCert);
		 	
		 	if (null != newCert) {
				newCert.setCertType(getCertType());
				newCert.setPath(folder);
				newCert.setCertPath(null);
				newCert.setCACert(false);
				newCert.setCA(ca);
				newCert.setParentCert(parentCert);
				newCert.setCertbuf(byteSignCert);   //signCert=> byte[]
	           	newCert.setCertlen(byteSignCert.length);   
	           	newCert.setPrikeybuf(byteSignkey);   //signKey=> byte[]
	           	newCert.setPrikeylen(byteSignkey.length);
	           	
	           	// The passed-in parentCert is replaced by the one CertCAUtils finds for this
	           	// certificate, and the entry is listed only when that lookup finds a parent.
	           	parentCert = CertCAUtils.getParentCert(newCert);
	           	
		   		if(parentCert != null){
					newCert.setParentCert(parentCert);
					listCert.add(newCert);
		   		}
		 	}
			
		} catch (CertParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Other failures, such as a null key buffer reaching its length, are wrapped in a
			// CertStorageException with code -1.
			throw new CertStorageException(-1, "Exception", e);
		}
		return listCert;
	}

	/*
	 * 지정된 파일을 읽어온다
	 * 
	 */
	@Override
	public byte[] read(String dir, String filename)
			throws CertStorageException {
		
		// Each call performs a full transfer from the phone and returns only the part named by
		// filename: the certificate or the private key. Key-management kinds, unknown names and a
		// cancelled transfer all return null.
		byte[] data = null;

		try {
			
			inter.setParentDlg(null);
			inter.setUBIKeyParam("CHANNELNAME", "INFOVINE");
			inter.setUBIKeyParam("CERT_COMPANY","DREAMSECURE");
			
			setParam("CHANNELNAME", "INFOVINE");
			
			if (inter != null) {
				int ret = inter.tranx2PC();
				if (ret == -1)	{
					// 가져오기가 취소된 경우 null 반환
				}
				else{
					if (filename.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_SignCert))   //signCert
					{
						data = inter.getCert();
					}
					else if (filename.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_SignPrikey))   //signPrikey
					{
						data = inter.getKey();
					}
					else if (filename.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_KmCert))   
					{
						// 암호용 인증서는 읽지 않음
					}
					else if (filename.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_KmPrikey))   
					{
						// 암호용 개인키는 읽지 않음
					}
				}
			}
				
			return data;

		} catch (Exception e) {
			e.printStackTrace();
			throw new CertStorageException(-1, "Exception", e);
		}
	}

	/*
	 * 지정된 파일에 데이터를 저장한다
	 * 
	 */
	@Override
	public void write(String dir, String filename, byte[] data)
			throws CertStorageException {
		
		inter.setParentDlg(null);
		inter.setUBIKeyParam("CHANNELNAME", "INFOVINE");
		inter.setUBIKeyParam("CERT_COMPANY","DREAMSECURE");
		
		// Order matters: the certificate must be written before the private key, because writing
		// the key sends both to the phone. Any other filename is ignored.
		if (filename.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_SignCert))   //signCert
		{
			inter.setCert(data);
		}
		else if (filename.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_SignPrikey))   //signPrikey
		{
			inter.setKey(data);
			// 인증서와 개인키를 핸드폰으로 보내는 부분
			if (inter.tranx2Phone() == -1) {
				throw new CertStorageException(-1, "Failed to send certificate to the phone");
			}
		}
	}

	/*
	 * 지정된 파일을 삭제한다
	 * 
	 */
	@Override
	public boolean delete(String filePathName) throws CertStorageException {

		// Always reports success; nothing on the phone is deleted.
		boolean bRetValue = true;

		return bRetValue;
	}

	/*
	 * 지정된 폴더를 생성한다
	 * 
	 */
	@Override
	public boolean makeDirectory(String dir) throws CertStorageException {

		// Always false; no folder is created on the phone.
		boolean bRetValue = false;

		return bRetValue;
	}

	
}
