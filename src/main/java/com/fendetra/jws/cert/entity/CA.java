package com.fendetra.jws.cert.entity;

import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.Serializable;

/**
 * DB로부터 읽은 CA정보를 저장하기 위한 VO 클래스
 */
public class CA implements Serializable
{
	/** serialVersionUID */
	private static final long serialVersionUID = -4454589266128193342L;
	
	/** CA KEY */
	private String CA_KEY = "";
	
	/** PKI TYPE */
	private String CA_PKI_TYPE = "";
	
	/** CA NAME */
	private String CA_NAME = "";
	
	/** CA DN */
	private String CA_DN = "";
	
	/** CTL DN */
	private String CA_CTLDN = "";
	
	/** DS IP */
	private String CA_DS_IP = "";
	
	/** DS PORT */
	private String CA_DS_PORT = "";
	
	/** DS BASE DN */
	private String CA_DS_BASEDN = "";
	
	/** isPUBLIC */
	private String CA_ISPUBLIC = "1";
	
	/** CA Path */
	private String CA_PATH = "";
	
	/** Root CA 정보 여부 */
	private boolean isRootCA = false;
	
	/** 상위 CA 정보 */
	private CA parentCA = null;
	
	/**
	 * CA KEY 값을 가져오는 메소드
	 * 
	 * @return CA KEY 값
	 */
	public String getCA_KEY()
	{
		// The key is stored as given. This class never checks it or fills it in, so it stays ""
		// until set.
		return CA_KEY;
	}
	
	/**
	 * CA KEY 값을 저장하는 메소드
	 * 
	 * @param cAKEY CA KEY 값
	 */
	public void setCA_KEY(String cAKEY)
	{
		CA_KEY = cAKEY;
	}
	
	/**
	 * CA TYPE 값을 가져오는 메소드
	 * 
	 * @return CA TYPE 값
	 */
	public String getCA_PKI_TYPE()
	{
		// The PKI type is kept as a string. This class does not check it against a fixed set of
		// values.
		return CA_PKI_TYPE;
	}
	
	/**
	 * CA TYPE 값을 저장하는 메소드
	 * 
	 * @param inCA_PKI_TYPE CA TYPE 값
	 */
	public void setCA_PKI_TYPE(String inCA_PKI_TYPE)
	{
		this.CA_PKI_TYPE = inCA_PKI_TYPE;
	}
	
	/**
	 * CA NAME 값을 가져오는 메소드
	 * 
	 * @return CA NAME 값
	 */
	public String getCA_NAME()
	{
		return CA_NAME;
	}
	
	/**
	 * CA NAME 값을 저장하는 메소드
	 * 
	 * @param cANAME CA NAME 값
	 */
	public void setCA_NAME(String cANAME)
	{
		CA_NAME = cANAME;
	}
	
	/**
	 * CA DN 값을 가져오는 메소드
	 * 
	 * @return CA DN 값
	 */
	public String getCA_DN()
	{
		return CA_DN;
	}
	
	/**
	 * CA DN 값을 저장하는 메소드
	 * 
	 * @param cADN the CA DN 값
	 */
	public void setCA_DN(String cADN)
	{
		CA_DN = cADN;
	}
	
	/**
	 * CTL DN 값을 가져오는 메소드
	 * 
	 * @return CTL DN 값
	 */
	public String getCA_CTLDN()
	{
		return CA_CTLDN;
	}
	
	/**
	 * CTL DN 값을 저장하는 메소드
	 * 
	 * @param cACTLDN CTL DN 값
	 */
	public void setCA_CTLDN(String cACTLDN)
	{
		CA_CTLDN = cACTLDN;
	}
	
	/**
	 * DS IP 값을 가져오는 메소드
	 * 
	 * @return DS IP 값
	 */
	public String getCA_DS_IP()
	{
		return CA_DS_IP;
	}
	
	/**
	 * DS IP 값을 저장하는 메소드
	 * 
	 * @param cADSIP DS IP 값
	 */
	public void setCA_DS_IP(String cADSIP)
	{
		CA_DS_IP = cADSIP;
	}
	
	/**
	 * DS PORT 값을 가져오는 메소드
	 * 
	 * @return DS PORT 값
	 */
	public String getCA_DS_PORT()
	{
		return CA_DS_PORT;
	}
	
	/**
	 * DS PORT 값을 저장하는 메소드
	 * 
	 * @param cADSPORT DS PORT 값
	 */
	public void setCA_DS_PORT(String cADSPORT)
	{
		CA_DS_PORT = cADSPORT;
	}
	
	/**
	 * 디렉토리 기본 경로를 가져오는 메소드
	 * 
	 * @return DS BASE DN 경로
	 */
	public String getCA_DS_BASEDN()
	{
		return CA_DS_BASEDN;
	}
	
	/**
	 * 디렉토리 기본 경로를 저장하는 메소드
	 * 
	 * @param cADSBASEDN the DS BASE DN 경로
	 */
	public void setCA_DS_BASEDN(String cADSBASEDN)
	{
		CA_DS_BASEDN = cADSBASEDN;
	}
	
	/**
	 * 공인/사설인증서 사용 여부를 가져오는 메소드
	 * 
	 * @return CA_ISPUBLIC 공인/사설인증서 사용 여부
	 */
	public String getCA_ISPUBLIC()
	{
		return CA_ISPUBLIC;
	}
	
	/**
	 * 공인/사설인증서 사용 여부를 저장하는 메소드
	 * 
	 * @param cAISPUBLIC 공인/사설인증서 사용 여부
	 */
	public void setCA_ISPUBLIC(String cAISPUBLIC)
	{
		// The value is stored as given, with no check. A CA that is never set keeps the field
		// default "1".
		CA_ISPUBLIC = cAISPUBLIC;
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 CA PATH를 가져오는 메소드
	 * 
	 * @return CA_PATH환경설정이나 HSM와 같이 PATH에 제한이 없음에 따라 System Property 값과 함께
	 * @see SystemEnvUtils
	 */
	public String getCA_PATH()
	{
		// Unlike the other getters, this one does not return the stored field as is. It returns
		// the result of SystemEnvUtils.getPropertyPathValueToRealPathValue applied to CA_PATH, so
		// a value read back may differ from the one passed to setCA_PATH. Code that copies this CA
		// should copy the raw field, not this result, so the conversion is not applied twice.
		return SystemEnvUtils.getPropertyPathValueToRealPathValue(CA_PATH);
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 CA PATH를 저장하는 메소드
	 * 
	 * @param inCA_PATH the HSM와 같이 PATH에 제한이 없는 CA PATH
	 */
	public void setCA_PATH(String inCA_PATH)
	{
		// The raw value is stored unchanged. Conversion happens only on each read through
		// getCA_PATH.
		CA_PATH = inCA_PATH;
	}
	
	/**
	 * CA 정보가 Root CA 정보 인지의 여부를 확인하는 메소드
	 * 
	 * @return Root CA 정보 여부
	 */
	public boolean isRootCA()
	{
		return isRootCA;
	}
	
	/**
	 * CA 정보가 Root CA 정보 인지의 여부를 저장하는 메소드
	 * 
	 * @param isRootCA the Root CA 정보 여부
	 */
	public void setRootCA(boolean isRootCA)
	{
		// This flag and parentCA are set on their own. This class does not check that a CA marked
		// as root has no parent.
		this.isRootCA = isRootCA;
	}
	
	/**
	 * 상위 CA 정보를 가져오는 메소드
	 * 
	 * @return 상위 CA 정보
	 */
	public CA getParentCA()
	{
		// Returns the same CA object that was passed to setParentCA, or null if none was set. Code
		// that walks up the chain must stop at null.
		return parentCA;
	}
	
	/**
	 * 상위 CA 정보를 저장하는 메소드
	 * 
	 * @param parentCA the 상위 CA 정보
	 */
	public void setParentCA(CA parentCA)
	{
		// Only the reference is kept. Changes made later to the given CA show through here. This
		// class does not stop a CA from being set as its own parent or from forming a loop.
		this.parentCA = parentCA;
	}
}
