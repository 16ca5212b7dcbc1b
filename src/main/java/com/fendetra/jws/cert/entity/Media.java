package com.fendetra.jws.cert.entity;

import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.Serializable;

/**
 * DB로부터 읽은 매체정보를 저장하기 위한 VO 클래스
 */
public class Media implements Serializable
{	
	/** serialVersionUID */
	private static final long serialVersionUID = 8593088965658602966L;

	/** ID */
	private String MID = "";
	
	/** 매체명 */
	private String MNAME = "";
	
	/** NPKI Path */
	private String MPATH_NPKI = "";
	
	/** GPKI Path */
	private String MPATH_GPKI = "";
	
	/** PPKI Path */
	private String MPATH_PPKI = "";
	
	/** EPKI Path */
	private String MPATH_EPKI = "";
	
	/**
	 * 매체 ID를 가져오는 메소드
	 * 
	 * @return 매체 ID
	 */
	public String getMID()
	{
		// Fields default to "", so an unset ID reads as empty rather than null.
		return MID;
	}
	
	/**
	 * 매체 ID를 저장하는 메소드
	 * 
	 * @param mID 매체 ID
	 */
	public void setMID(String mID)
	{
		MID = mID;
	}
	
	/**
	 * 매체명을 가져오는 메소드
	 * 
	 * @return 매체명
	 */
	public String getMNAME()
	{
		return MNAME;
	}
	
	/**
	 * 매체명을 저장하는 메소드
	 * 
	 * @param mNAME 매체명
	 */
	public void setMNAME(String mNAME)
	{
		MNAME = mNAME;
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 NPKI 매체의 PATH를 가져오는 메소드
	 * 
	 * @return MPATH_NPKI 환경설정이나 HSM와 같이 PATH에 제한이 없음에 따라 System Property 값과 함께
	 * @see SystemEnvUtils
	 */
	public String getMPATH_NPKI()
	{
		// Returns the result of SystemEnvUtils.getPropertyPathValueToRealPathValue applied to the
		// stored value, not the raw field. This may differ from what setMPATH_NPKI received. The
		// same applies to the GPKI, PPKI and EPKI getters.
		return SystemEnvUtils.getPropertyPathValueToRealPathValue(MPATH_NPKI);
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 NPKI 매체의 PATH를 저장하는 메소드
	 * 
	 * @param mPATHNPKI 환경설정이나 HSM와 같이 PATH에 제한이 없는 NPKI 매체의 PATH
	 */
	public void setMPATH_NPKI(String mPATHNPKI)
	{
		// The value is stored as given. It is converted only each time getMPATH_NPKI is called.
		MPATH_NPKI = mPATHNPKI;
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 GPKI 매체의 PATH를 가져오는 메소드
	 * 
	 * @return MPATH_GPKI 환경설정이나 HSM와 같이 PATH에 제한이 없음에 따라 System Property 값과 함께
	 * @see SystemEnvUtils
	 */
	public String getMPATH_GPKI()
	{
		// The same conversion is applied as for the NPKI path, on every read.
		return SystemEnvUtils.getPropertyPathValueToRealPathValue(MPATH_GPKI);
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 GPKI 매체의 PATH를 저장하는 메소드
	 * 
	 * @param mPATHGPKI 환경설정이나 HSM와 같이 PATH에 제한이 없는 GPKI 매체의 PATH
	 */
	public void setMPATH_GPKI(String mPATHGPKI)
	{
		// The raw value is stored. Passing a getter's result back into this setter would store the
		// already converted value.
		MPATH_GPKI = mPATHGPKI;
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 PPKI 매체의 PATH를 가져오는 메소드
	 * 
	 * @return MPATH_PPKI 환경설정이나 HSM와 같이 PATH에 제한이 없음에 따라 System Property 값과 함께
	 * @see SystemEnvUtils
	 */
	public String getMPATH_PPKI()
	{
		return SystemEnvUtils.getPropertyPathValueToRealPathValue(MPATH_PPKI);
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 PPKI 매체의 PATH를 저장하는 메소드
	 * 
	 * @param mPATHPPKI 환경설정이나 HSM와 같이 PATH에 제한이 없는 PPKI 매체의 PATH
	 */
	public void setMPATH_PPKI(String mPATHPPKI)
	{
		MPATH_PPKI = mPATHPPKI;
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 EPKI 매체의 PATH를 가져오는 메소드
	 * 
	 * @return MPATH_EPKI 환경설정이나 HSM와 같이 PATH에 제한이 없음에 따라 System Property 값과 함께
	 * @see SystemEnvUtils
	 */
	public String getMPATH_EPKI()
	{
		// The stored value is converted on every read, as with the other media paths.
		return SystemEnvUtils.getPropertyPathValueToRealPathValue(MPATH_EPKI);
	}
	
	/**
	 * 환경설정이나 HSM와 같이 PATH에 제한이 없는 EPKI 매체의 PATH를 저장하는 메소드
	 * 
	 * @param mPATHEPKI 환경설정이나 HSM와 같이 PATH에 제한이 없는 EPKI 매체의 PATH
	 */
	public void setMPATH_EPKI(String mPATHEPKI)
	{
		MPATH_EPKI = mPATHEPKI;
	}
}
