package com.fendetra.jws.cert.entity;

import java.io.Serializable;

/**
 * 수행 작업에 해당되는 CERT 정보를 저장하기 위한 VO 클래스
 */
public class Cert implements Serializable, Cloneable 
{
	
	/** serialVersionUID */
	private static final long serialVersionUID = 7506558200577468956L;
	
	/** 인증서 종류 정보 */
	private String certType;
	
	/** 인증서 버전 */
	private String version;
	
	/** 인증서 serial 번호 */
	private String serial;
	
	/** 인증서 subject */
	private String subject;
	
	/** 인증서 subject algorithm */
	private String subjectAlgId;
	
	/** 인증서 유효 기간(from)*/
	private String from;
	
	/** 인증서 유효 기간(to)*/
	private String to;
	
	/** 인증서 pubkey */
	private String pubkey;
	
	/** 인증서 서명 값 */
	private String signature;
	
	/** 인증서 sign algorithm */
	private String signatureAlgId;
	
	/** 인증서 issuer */
	private String issuer;
	
	/** 인증서 Alternatives issuer */
	private String issuerAltName;
	
	/** 인증서 Alternatives subject */
	private String subjectAltName;
	
	/** 인증서 키 사용 용도 */
	private String keyusage;
	
	/** 정책 정보 */
	private String policy;
	
	/** 기본 제약 정보 */
	private String basicConstraint;
	
	/** 정책 제약 정보 */
	private String policyConstraint;
	
	/** CRL 배포 지점 */
	private String distributionPoint;
	
	/** 기관 키 식별자 */
	private String authorityKeyId;
	
	/** 사용자 키 식별자 */
	private String subjectKeyId;

	/** 확장 키 사용 용도 */
	private String extKeyUsage;

	/** 인증서 정책 정보 */
	private String Certpolicy;

	/** CPS URI */
	private String CertpolicyCPSuri;

	/** 정책 설명 문구 */
	private String CertpolicyExplicitText;

	/** 정책 매핑 */
	private String policyMapping;

	/** 기관 인증서 발급자 */
	private String authorityCertIssuer;

	/** 기관 인증서 일련번호 */
	private String authorityCertSerialNumber;

	/** 기관 정보 접근 */
	private String authorityInfoAccess;

	/** 인증서 경로 */
	private String path = null;
	
	/** 서명용 인증서 경로 */
	private String certPath = null;
	
	/** 서명용 개인키 경로 */
	private String prikeyPath = null;
	
	/** 암/복호화용 인증서 경로 */	
	private String kmCertPath = null;
	
	/** 암/복호화용 개인키 경로 */
	private String kmPrikeyPath = null;
	
	/** CA Pubs 경로 */
	private String caPubsPath = null;
	
	/** pfx 인증서 경로 */
	private String pfxPath = null;
	
	/** 인증서 내용 정보 */
	private byte[] contentbuf = null;

	/** 인증서 내용 정보 길이 */
	private int contentlen = 0;
	
	/** 서명용 인증서 내용 정보 */
	private byte[] certbuf = null;

	/** 서명용 인증서 내용 정보 길이 */
	private int certlen = 0;

	/** 서명용 개인키 내용 정보 */
	private byte[] prikeybuf = null;

	/** 서명용 개인키 내용 정보 길이 */
	private int prikeylen = 0;

	/** 암/복호화용 인증서 내용 정보 */
	private byte[] kmCertbuf = null;

	/** 암/복호화용 인증서 내용 정보 길이 */
	private int kmCertlen = 0;

	/** 암/복호화용 개인키 내용 정보 */
	private byte[] kmPrikeybuf = null;

	/** 암/복호화용 개인키 내용 정보 길이 */
	private int kmPrikeylen = 0;

	/** CA Pubs 내용 정보 */
	private byte[] caPubsbuf = null;

	/** CA Pubs 내용 정보 길이 */
	private int caPubslen = 0;

	/** pfx 인증서 내용 정보 */
	private byte[] pfxbuf = null;

	/** pfx 인증서 내용 정보 길이 */
	private int pfxlen = 0;
	
	/** CA 인증서 정보 여부 */
	private boolean isCACert = false;
	
	/** CA 상세 정보 */
	private CA ca = null;
	
	/** 상위 인증서 상세 정보 */
	private Cert parentCert = null;
	
	/** 인증서 패스워드 */
	private String userpwd = "";
	
	/** 루트 인증서 경로 */
	private String rootCAPath = "";
	
	/** 토큰 인증 결과 */
	private boolean tokenChk = true;
	
	/** 토큰 인증 데이터 */
	private String tokenSignedData = "";
	
	/** 토큰 PIN NUMBER 정보 */
	private String tokenPinNumber = "";
	
	/** 사용될 Token의 라이브러리 경로 */
	private String tokenLibraryPath =""; 
	
	/**
	 * 토큰 PIN NUMBER 정보를 가져오는 메소드
	 * 
	 * @return 토큰 PIN NUMBER 정보
	 */
	public String getTokenPinNumber(){
		// The PIN is held in memory as a plain String. It defaults to "" rather than null.
		return tokenPinNumber;
	}
	
	/**
	 * 토큰 PIN NUMBER 정보를 저장하는 메소드
	 * 
	 * @param tokenPinNumber the 토큰 PIN NUMBER 정보
	 */
	public void setTokenPinNumber(String tokenPinNumber){
		this.tokenPinNumber = tokenPinNumber;
	}
	
	/**
	 * 토큰 라이브러리  정보를 가져오는 메소드
	 * 
	 * @return 토큰 라이브러리 정보
	 */
	public String getTokenLibraryPath(){
		return tokenLibraryPath;
	}
	
	/**
	 * 토큰 라이브러리 정보를 저장하는 메소드
	 * 
	 * @param tokenLibraryPath the 토큰 라이브러리 PATH 정보
	 */
	public void setTokenLibraryPath(String tokenLibraryPath){
		// The path is stored as given. An unset path is "", not null, so a caller must test for
		// empty as well as null.
		this.tokenLibraryPath = tokenLibraryPath;
	}
	/**
	 * 토큰 인증 데이터 값을 가져오는 메소드
	 * 
	 * @return Token Signed Data
	 */
	public String getTokenSignedData()
	{
		return tokenSignedData;
	}
	
	/**
	 * 토큰 인증 데이터 값을 저장하는 메소드
	 * 
	 * @param tokenSignedData the Token Signed Data
	 */
	public void setTokenSignedData(String tokenSignedData)
	{
		this.tokenSignedData = tokenSignedData;
	}
	
	/**
	 * 토큰 인증 결과 값을 가져오는 메소드
	 * 
	 * @return Token Signed Data 결과 값
	 */
	public boolean isTokenChk()
	{
		// This defaults to true. An unchecked Cert therefore reads as passed until
		// setTokenChk(false) is called.
		return tokenChk;
	}
	
	/**
	 * 토큰 인증 결과 값을 저장하는 메소드
	 * 
	 * @param tokenChk the Token Signed Data 결과 값
	 */
	public void setTokenChk(boolean tokenChk)
	{
		this.tokenChk = tokenChk;
	}
	
	/**
	 * 루트 인증서 경로 값을 가져오는 메소드
	 * 
	 * @return 루트 인증서 경로 값
	 */
	public String getRootCAPath()
	{
		return rootCAPath;
	}
	
	/**
	 * 루트 인증서 경로 값을 저장하는 메소드
	 * 
	 * @param rootCAPath the 루트 인증서 경로 값
	 */
	public void setRootCAPath(String rootCAPath)
	{
		this.rootCAPath = rootCAPath;
	}
	
	/**
	 * 인증서 종류 값을 가져오는 메소드
	 * 
	 * @return 인증서 종류 값
	 */
	public String getCertType()
	{
		// The certificate fields below default to null, not "". Callers must check for null before
		// comparing or parsing them.
		return certType;
	}
	
	/**
	 * 인증서 종류 값을 저장하는 메소드
	 * 
	 * @param certType the 인증서 종류 값
	 */
	public void setCertType(String certType)
	{
		this.certType = certType;
	}
	
	/**
	 * 인증서 버전 값을 가져오는 메소드
	 * 
	 * @return 인증서 버전 값
	 */
	public String getVersion()
	{
		return version;
	}
	
	/**
	 * 인증서 버전 값을 저장하는 메소드
	 * 
	 * @param version the 인증서 버전 값
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}
	
	/**
	 * 인증서 일련번호 값을 가져오는 메소드
	 * 
	 * @return 인증서 일련번호 값
	 */
	public String getSerial()
	{
		return serial;
	}
	
	/**
	 * 인증서 일련번호 값을 저장하는 메소드
	 * 
	 * @param serial the 인증서 일련번호 값
	 */
	public void setSerial(String serial)
	{
		this.serial = serial;
	}
	
	/**
	 * subject 값을 가져오는 메소드
	 * 
	 * @return subject 값
	 */
	public String getSubject()
	{
		return subject;
	}
	
	/**
	 * subject 값을 저장하는 메소드
	 * 
	 * @param subject the subject 값
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	/**
	 * subject algId 값을 가져오는 메소드
	 * 
	 * @return subject algId 값
	 */
	public String getSubjectAlgId()
	{
		return subjectAlgId;
	}
	
	/**
	 * subject algId 값을 저장하는 메소드
	 * 
	 * @param subjectAlgId the subject algId 값
	 */
	public void setSubjectAlgId(String subjectAlgId)
	{
		this.subjectAlgId = subjectAlgId;
	}
	
	/**
	 * 시작시간 값을 가져오는 메소드
	 * 
	 * @return 시작시간 값
	 */
	public String getFrom()
	{
		return from;
	}
	
	/**
	 * 시작시간 값을 저장하는 메소드
	 * 
	 * @param from the 시작시간 값
	 */
	public void setFrom(String from)
	{
		// The validity dates are kept as strings. This class does not parse them, check their
		// format, or check that from comes before to.
		this.from = from;
	}
	
	/**
	 * 만료시간 값을 가져오는 메소드
	 * 
	 * @return 만료시간 값
	 */
	public String getTo()
	{
		return to;
	}
	
	/**
	 * 만료시간 값을 저장하는 메소드
	 * 
	 * @param to the 만료시간 값
	 */
	public void setTo(String to)
	{
		this.to = to;
	}
	
	/**
	 * pubkey 값을 가져오는 메소드
	 * 
	 * @return pubkey 값
	 */
	public String getPubkey()
	{
		return pubkey;
	}
	
	/**
	 * pubkey 값을 저장하는 메소드
	 * 
	 * @param pubkey the pubkey 값
	 */
	public void setPubkey(String pubkey)
	{
		this.pubkey = pubkey;
	}
	
	/**
	 * 서명된 값을 가져오는 메소드
	 * 
	 * @return 서명된 값
	 */
	public String getSignature()
	{
		return signature;
	}
	
	/**
	 * 서명된 값을 저장하는 메소드
	 * 
	 * @param signature the 서명된 값
	 */
	public void setSignature(String signature)
	{
		this.signature = signature;
	}
	
	/**
	 * 서명시 적용된 알고리즘 값을 가져오는 메소드
	 * 
	 * @return 서명시 적용된 알고리즘 값
	 */
	public String getSignatureAlgId()
	{
		return signatureAlgId;
	}
	
	/**
	 * 서명시 적용된 알고리즘 값을 저장하는 메소드
	 * 
	 * @param signatureAlgId the 서명시 적용된 알고리즘 값
	 */
	public void setSignatureAlgId(String signatureAlgId)
	{
		this.signatureAlgId = signatureAlgId;
	}
	
	/**
	 * 발행자 값을 가져오는 메소드
	 * 
	 * @return 발행자 값
	 */
	public String getIssuer()
	{
		return issuer;
	}
	
	/**
	 * 발행자 값을 저장하는 메소드
	 * 
	 * @param inIssuer the 발행자 값
	 */
	public void setIssuer(String inIssuer)
	{
		this.issuer = inIssuer;
	}
	
	/**
	 * 발행자 대체 이름 값을 가져오는 메소드
	 * 
	 * @return 발행자 대체 이름 값
	 */
	public String getIssuerAltName()
	{
		return issuerAltName;
	}
	
	/**
	 * 발행자 대체 이름 값을 저장하는 메소드
	 * 
	 * @param issuerAltName the 발행자 대체 이름 값
	 */
	public void setIssuerAltName(String issuerAltName)
	{
		this.issuerAltName = issuerAltName;
	}
	
	/**
	 * Subject 대체 이름 값을 가져오는 메소드
	 * 
	 * @return Subject 대체 이름 값
	 */
	public String getSubjectAltName()
	{
		return subjectAltName;
	}
	
	/**
	 * Subject 대체 이름 값을 저장하는 메소드
	 * 
	 * @param subjectAltName the Subject 대체 이름 값
	 */
	public void setSubjectAltName(String subjectAltName)
	{
		this.subjectAltName = subjectAltName;
	}
	
	/**
	 * Key 사용 용도 값을 가져오는 메소드
	 * 
	 * @return Key 사용 용도 값
	 */
	public String getKeyusage()
	{
		return keyusage;
	}
	
	/**
	 * Key 사용 용도 값을 저장하는 메소드
	 * 
	 * @param keyusage the Key 사용 용도 값
	 */
	public void setKeyusage(String keyusage)
	{
		this.keyusage = keyusage;
	}
	
	/**
	 * 인증서 정책 값을 가져오는 메소드
	 * 
	 * @return 인증서 정책 값
	 */
	public String getPolicy()
	{
		return policy;
	}
	
	/**
	 * 인증서 정책 값을 저장하는 메소드
	 * 
	 * @param policy the 인증서 정책 값
	 */
	public void setPolicy(String policy)
	{
		this.policy = policy;
	}
	
	/**
	 * 기본 제약 값을 가져오는 메소드
	 * 
	 * @return 기본 제약 값
	 */
	public String getBasicConstraint()
	{
		return basicConstraint;
	}
	
	/**
	 * 기본 제약 값을 저장하는 메소드
	 * 
	 * @param basicConstraint the 기본 제약 값
	 */
	public void setBasicConstraint(String basicConstraint)
	{
		this.basicConstraint = basicConstraint;
	}
	
	/**
	 * 정책 제약 값을 가져오는 메소드
	 * 
	 * @return 정책 제약 값
	 */
	public String getPolicyConstraint()
	{
		return policyConstraint;
	}
	
	/**
	 * 정책 제약 값을 저장하는 메소드
	 * 
	 * @param policyConstraint the 정책 제약 값
	 */
	public void setPolicyConstraint(String policyConstraint)
	{
		this.policyConstraint = policyConstraint;
	}
	
	/**
	 * CRL 배포 지점 값을 가져오는 메소드
	 * 
	 * @return CRL 배포 지점 값
	 */
	public String getDistributionPoint()
	{
		return distributionPoint;
	}
	
	/**
	 * CRL 배포 지점 값을 저장하는 메소드
	 * 
	 * @param distributionPoint the CRL 배포 지점 값
	 */
	public void setDistributionPoint(String distributionPoint)
	{
		this.distributionPoint = distributionPoint;
	}
	
	/**
	 * 기관 키 식별자 값을 가져오는 메소드
	 * 
	 * @return 기관 키 식별자 값
	 */
	public String getAuthorityKeyId()
	{
		return authorityKeyId;
	}
	
	/**
	 * 기관 키 식별자 값을 저장하는 메소드
	 * 
	 * @param authorityKeyId the 기관 키 식별자 값
	 */
	public void setAuthorityKeyId(String authorityKeyId)
	{
		this.authorityKeyId = authorityKeyId;
	}
	
	/**
	 * 사용자 키 식별자 값을 가져오는 메소드
	 * 
	 * @return 사용자 키 식별자 값
	 */
	public String getSubjectKeyId()
	{
		return subjectKeyId;
	}
	
	/**
	 * 사용자 키 식별자 값을 저장하는 메소드
	 * 
	 * @param subjectKeyId the 사용자 키 식별자 값
	 */
	public void setSubjectKeyId(String subjectKeyId)
	{
		this.subjectKeyId = subjectKeyId;
	}
	
	/**
	 * 인증서 경로 값을 가져오는 메소드
	 * 
	 * @return 인증서 경로 값
	 */
	public String getPath()
	{
		// All path fields default to null, while rootCAPath and the token fields default to "". A
		// test for "no path" depends on which field is read.
		return path;
	}
	
	/**
	 * 인증서 경로 값을 저장하는 메소드
	 * 
	 * @param path the 인증서 경로 값
	 */
	public void setPath(String path)
	{
		this.path = path;
	}
	
	/**
	 * 서명용 인증서 경로 값을 가져오는 메소드
	 * 
	 * @return 서명용 인증서 경로 값
	 */
	public String getCertPath()
	{
		return certPath;
	}
	
	/**
	 * 서명용 인증서 경로 값을 저장하는 메소드
	 * 
	 * @param certPath the 서명용 인증서 경로 값
	 */
	public void setCertPath(String certPath)
	{
		this.certPath = certPath;
	}
	
	/**
	 * 서명용 개인키 경로 값을 가져오는 메소드
	 * 
	 * @return 서명용 개인키 경로 값
	 */
	public String getPrikeyPath()
	{
		return prikeyPath;
	}
	
	/**
	 * 서명용 개인키 경로 값을 저장하는 메소드
	 * 
	 * @param prikeyPath the 서명용 개인키 경로 값
	 */
	public void setPrikeyPath(String prikeyPath)
	{
		this.prikeyPath = prikeyPath;
	}
	
	/**
	 * 암/복호화용 인증서 경로 값을 가져오는 메소드
	 * 
	 * @return 암/복호화용 인증서 경로 값
	 */
	public String getKmCertPath()
	{
		return kmCertPath;
	}
	
	/**
	 * 암/복호화용 인증서 경로 값을 저장하는 메소드
	 * 
	 * @param kmCertPath the 암/복호화용 인증서 경로 값 
	 */
	public void setKmCertPath(String kmCertPath)
	{
		this.kmCertPath = kmCertPath;
	}
	
	/**
	 * 암/복호화용 개인키 경로 값을 가져오는 메소드
	 * 
	 * @return 암/복호화용 개인키 경로 값
	 */
	public String getKmPrikeyPath()
	{
		return kmPrikeyPath;
	}
	
	/**
	 * 암/복호화용 개인키 경로 값을 저장하는 메소드
	 * 
	 * @param kmPrikeyPath the 암/복호화용 개인키 경로 값
	 */
	public void setKmPrikeyPath(String kmPrikeyPath)
	{
		this.kmPrikeyPath = kmPrikeyPath;
	}
	
	/**
	 * CA Pubs 경로를 가져오는 메소드
	 * 
	 * @return CA Pubs 경로
	 */
	public String getCaPubsPath()
	{
		return caPubsPath;
	}
	
	/**
	 * CA Pubs 경로를 저장하는 메소드
	 * 
	 * @param caPubsPath the CA Pubs 경로
	 */
	public void setCaPubsPath(String caPubsPath)
	{
		this.caPubsPath = caPubsPath;
	}
	
	/**
	 * pfx 인증서 경로 값을 가져오는 메소드
	 * 
	 * @return pfx 인증서 경로 값
	 */
	public String getPfxPath()
	{
		return pfxPath;
	}
	
	/**
	 * pfx 인증서 경로 값을 저장하는 메소드
	 * 
	 * @param pfxPath the pfx 인증서 경로 값
	 */
	public void setPfxPath(String pfxPath)
	{
		this.pfxPath = pfxPath;
	}
	
	/**
	 * 인증서 내용 정보를 가져오는 메소드
	 * 
	 * @return 인증서 내용 정보
	 */
	public byte[] getContentbuf()
	{
		// Returns the stored array itself, not a copy. Writing into it changes this Cert's
		// content, and any clone made with clone() sees the change too.
		return contentbuf;
	}
	
	/**
	 * 인증서 내용 정보를 저장하는 메소드
	 * 
	 * @param contentbuf the 인증서 내용 정보
	 */
	public void setContentbuf(byte[] contentbuf)
	{
		// The array reference is kept as given. contentlen is a separate field and is not updated
		// here. A caller must set both so the length matches the data it describes.
		this.contentbuf = contentbuf;
	}
	
	/**
	 * 인증서 내용 정보 길이를 가져오는 메소드
	 * 
	 * @return 인증서 내용 정보 길이
	 */
	public int getContentlen()
	{
		return contentlen;
	}
	
	/**
	 * 인증서 내용 정보 길이를 저장하는 메소드
	 * 
	 * @param contentlen the 인증서 내용 정보 길이
	 */
	public void setContentlen(int contentlen)
	{
		// The length is stored as given. It is not checked against contentbuf.length, and it may
		// be zero or negative.
		this.contentlen = contentlen;
	}
	
	/**
	 * 서명용 인증서 내용 정보를 가져오는 메소드
	 * 
	 * @return 서명용 인증서 내용 정보
	 */
	public byte[] getCertbuf()
	{
		// The same array is returned, not a copy. certlen must be kept in step by the caller.
		return certbuf;
	}
	
	/**
	 * 서명용 인증서 내용 정보를 저장하는 메소드
	 * 
	 * @param certbuf the 서명용 인증서 내용 정보
	 */
	public void setCertbuf(byte[] certbuf)
	{
		// Only the reference is stored. Call setCertlen too, or getCertlen will still report the
		// old length, which is 0 if it was never set.
		this.certbuf = certbuf;
	}
	
	/**
	 * 서명용 인증서 내용 정보 길이를 가져오는 메소드
	 * 
	 * @return 서명용 인증서 내용 정보 길이
	 */
	public int getCertlen()
	{
		return certlen;
	}
	
	/**
	 * 서명용 인증서 내용 정보 길이를 저장하는 메소드
	 * 
	 * @param certlen the 서명용 인증서 내용 정보 길이
	 */
	public void setCertlen(int certlen)
	{
		this.certlen = certlen;
	}
	
	/**
	 * 서명용 개인키 내용 정보를 가져오는 메소드
	 * 
	 * @return 서명용 개인키 내용 정보
	 */
	public byte[] getPrikeybuf()
	{
		// The private key bytes are returned by reference. Clearing this array also clears the
		// bytes seen by every clone sharing it.
		return prikeybuf;
	}
	
	/**
	 * 서명용 개인키 내용 정보를 저장하는 메소드
	 * 
	 * @param prikeybuf the 서명용 개인키 내용 정보
	 */
	public void setPrikeybuf(byte[] prikeybuf)
	{
		// The array passed in is kept, not copied. The caller still owns it, and any later change
		// to it shows through here.
		this.prikeybuf = prikeybuf;
	}
	
	/**
	 * 서명용 개인키 내용 정보 길이를 가져오는 메소드
	 * 
	 * @return 서명용 개인키 내용 정보 길이
	 */
	public int getPrikeylen()
	{
		return prikeylen;
	}
	
	/**
	 * 서명용 개인키 내용 정보 길이를 저장하는 메소드
	 * 
	 * @param prikeylen the 서명용 개인키 내용 정보 길이
	 */
	public void setPrikeylen(int prikeylen)
	{
		this.prikeylen = prikeylen;
	}
	
	/**
	 * 암/복호화용 인증서 내용 정보를 가져오는 메소드
	 * 
	 * @return 암/복호화용 인증서 내용 정보
	 */
	public byte[] getKmCertbuf()
	{
		// Like the signing buffers, this array is shared by reference, and its length field is
		// kept apart from it.
		return kmCertbuf;
	}
	
	/**
	 * 암/복호화용 인증서 내용 정보를 저장하는 메소드
	 * 
	 * @param kmCertbuf the 암/복호화용 인증서 내용 정보
	 */
	public void setKmCertbuf(byte[] kmCertbuf)
	{
		this.kmCertbuf = kmCertbuf;
	}
	
	/**
	 * 암/복호화용 인증서 내용 정보 길이를 가져오는 메소드
	 * 
	 * @return 암/복호화용 인증서 내용 정보 길이
	 */
	public int getKmCertlen()
	{
		return kmCertlen;
	}
	
	/**
	 * 암/복호화용 인증서 내용 정보 길이를 저장하는 메소드
	 * 
	 * @param kmCertlen the 암/복호화용 인증서 내용 정보 길이
	 */
	public void setKmCertlen(int kmCertlen)
	{
		this.kmCertlen = kmCertlen;
	}
	
	/**
	 * 암/복호화용 개인키 내용 정보를 가져오는 메소드
	 * 
	 * @return 암/복호화용 개인키 내용 정보
	 */
	public byte[] getKmPrikeybuf()
	{
		// The key bytes are shared by reference with the caller and with any clones.
		return kmPrikeybuf;
	}
	
	/**
	 * 암/복호화용 개인키 내용 정보를 저장하는 메소드
	 * 
	 * @param kmPrikeybuf the 암/복호화용 개인키 내용 정보
	 */
	public void setKmPrikeybuf(byte[] kmPrikeybuf)
	{
		// Only the reference is stored. kmPrikeylen must be set separately.
		this.kmPrikeybuf = kmPrikeybuf;
	}
	
	/**
	 * 암/복호화용 개인키 길이를 가져오는 메소드
	 * 
	 * @return 암/복호화용 개인키 길이
	 */
	public int getKmPrikeylen()
	{
		return kmPrikeylen;
	}
	
	/**
	 * 암/복호화용 개인키 길이 저장하는 메소드
	 * 
	 * @param kmPrikeylen the 암/복호화용 개인키 길이
	 */
	public void setKmPrikeylen(int kmPrikeylen)
	{
		this.kmPrikeylen = kmPrikeylen;
	}
	
	/**
	 * CA Pubs 내용 정보를 가져오는 메소드
	 * 
	 * @return CA Pubs 내용 정보
	 */
	public byte[] getCaPubsbuf()
	{
		return caPubsbuf;
	}
	
	/**
	 * CA Pubs 내용 정보를 저장하는 메소드
	 * 
	 * @param caPubsbuf the CA Pubs 내용 정보
	 */
	public void setCaPubsbuf(byte[] caPubsbuf)
	{
		this.caPubsbuf = caPubsbuf;
	}
	
	/**
	 * CA Pubs 내용 길이를 가져오는 메소드
	 * 
	 * @return CA Pubs 내용 길이
	 */
	public int getCaPubslen()
	{
		return caPubslen;
	}
	
	/**
	 * CA Pubs 내용 길이를 저장하는 메소드
	 * 
	 * @param caPubslen the CA Pubs 내용 길이
	 */
	public void setCaPubslen(int caPubslen)
	{
		this.caPubslen = caPubslen;
	}
	
	/**
	 * pfx 인증서 내용 정보를 가져오는 메소드
	 * 
	 * @return pfxbuf pfx 인증서 내용 정보
	 */
	public byte[] getPfxbuf()
	{
		// The pfx bytes are returned by reference and paired with pfxlen, which is kept in a
		// separate field.
		return pfxbuf;
	}
	
	/**
	 * pfx 인증서 내용 정보를 저장하는 메소드
	 * 
	 * @param pfxbuf the pfx 인증서 내용 정보
	 */
	public void setPfxbuf(byte[] pfxbuf)
	{
		this.pfxbuf = pfxbuf;
	}
	
	/**
	 * pfx 인증서 내용 길이를 가져오는 메소드
	 * 
	 * @return pfxlen pfx 인증서 내용 길이
	 */
	public int getPfxlen()
	{
		return pfxlen;
	}
	
	/**
	 * pfx 인증서 내용 길이를 저장하는 메소드
	 * 
	 * @param pfxlen the pfx 인증서 내용 길이
	 */
	public void setPfxlen(int pfxlen)
	{
		this.pfxlen = pfxlen;
	}
	
	/**
	 * CA 인증서 정보 여부를 가져오는 메소드
	 * 
	 * @return CA 인증서 정보 여부
	 */
	public boolean isCACert()
	{
		// This flag and parentCert are set on their own. This class does not check that they
		// agree.
		return isCACert;
	}
	
	/**
	 * CA 인증서 정보 여부를 저장하는 메소드
	 * 
	 * @param isCACert the CA 인증서 정보 여부
	 */
	public void setCACert(boolean isCACert)
	{
		this.isCACert = isCACert;
	}
	
	/**
	 * CA 상세 정보를 가져오는 메소드
	 * 
	 * @return CA 상세 정보
	 */
	public CA getCA()
	{
		return ca;
	}
	
	/**
	 * CA 상세 정보를 저장하는 메소드
	 * 
	 * @param ca the CA 상세 정보
	 */
	public void setCA(CA ca)
	{
		// Only the reference is stored. The CA object is shared with whoever supplied it, and with
		// any clone of this Cert.
		this.ca = ca;
	}
	
	/**
	 * 상위 인증서 상세 정보를 가져오는 메소드
	 * 
	 * @return 상위 인증서 상세 정보
	 */
	public Cert getParentCert()
	{
		// Returns null if no parent was set. Code that walks up the chain must stop at null.
		return parentCert;
	}
	
	/**
	 * 상위 인증서 상세 정보를 저장하는 메소드
	 * 
	 * @param parentCert the 상위 인증서 상세 정보
	 */
	public void setParentCert(Cert parentCert)
	{
		this.parentCert = parentCert;
	}
	
	/**
	 * 인증서 패스워드를 가져오는 메소드
	 * 
	 * @return 인증서 패스워드
	 */
	public String getUserpwd()
	{
		// The password is held as a plain String. It defaults to "" and is copied into every
		// clone.
		return userpwd;
	}
	
	/**
	 * 인증서 패스워드를 저장하는 메소드
	 * 
	 * @param userpwd the 인증서 패스워드
	 */
	public void setUserpwd(String userpwd)
	{
		this.userpwd = userpwd;
	}

	/**
	 * 확장 키 사용 용도를 가져오는 메소드
	 *
	 * @return 확장 키 사용 용도
	 */
	public String getExtKeyUsage()
	{
		return extKeyUsage;
	}

	/**
	 * 확장 키 사용 용도를 저장하는 메소드
	 *
	 * @param extKeyUsage the 확장 키 사용 용도
	 */
	public void setExtKeyUsage(String extKeyUsage)
	{
		this.extKeyUsage = extKeyUsage;
	}

	/**
	 * 인증서 정책를 가져오는 메소드
	 *
	 * @return 인증서 정책
	 */
	public String getCertpolicy()
	{
		return Certpolicy;
	}

	/**
	 * 인증서 정책를 설정하는 메소드
	 *
	 * @param certpolicy the 인증서 정책
	 */
	public void setCertpolicy(String certpolicy)
	{
		Certpolicy = certpolicy;
	}

	/**
	 * CPS uri를 가져오는 메소드
	 *
	 * @return CPS uri
	 */
	public String getCertpolicyCPSuri()
	{
		return CertpolicyCPSuri;
	}

	/**
	 * CPS uri를 설정하는 메소드
	 *
	 * @param certpolicyCPSuri the CPS uri
	 */
	public void setCertpolicyCPSuri(String certpolicyCPSuri)
	{
		CertpolicyCPSuri = certpolicyCPSuri;
	}

	/**
	 * 정책 설명 문구를 가져오는 메소드
	 *
	 * @return 정책 설명 문구
	 */
	public String getCertpolicyExplicitText()
	{
		return CertpolicyExplicitText;
	}

	/**
	 * 정책 설명 문구를 설정하는 메소드
	 *
	 * @param certpolicyExplicitText the 정책 설명 문구
	 */
	public void setCertpolicyExplicitText(String certpolicyExplicitText)
	{
		CertpolicyExplicitText = certpolicyExplicitText;
	}

	/**
	 * 정책 매핑를 가져오는 메소드
	 *
	 * @return 정책 매핑
	 */
	public String getPolicyMapping()
	{
		return policyMapping;
	}

	/**
	 * 정책 매핑를 설정하는 메소드
	 *
	 * @param policyMapping the 정책 매핑
	 */
	public void setPolicyMapping(String policyMapping)
	{
		this.policyMapping = policyMapping;
	}

	/**
	 * 기관 인증서 발급자를 가져오는 메소드
	 *
	 * @return 기관 인증서 발급자
	 */
	public String getAuthorityCertIssuer()
	{
		return authorityCertIssuer;
	}

	/**
	 * 기관 인증서 발급자를 설정하는 메소드
	 *
	 * @param authorityCertIssuer the 기관 인증서 발급자
	 */
	public void setAuthorityCertIssuer(String authorityCertIssuer)
	{
		this.authorityCertIssuer = authorityCertIssuer;
	}

	/**
	 * 기관 인증서 일련번호를 가져오는 메소드
	 *
	 * @return 기관 인증서 일련번호
	 */
	public String getAuthorityCertSerialNumber()
	{
		return authorityCertSerialNumber;
	}

	/**
	 * 기관 인증서 일련번호를 설정하는 메소드
	 *
	 * @param authorityCertSerialNumber the 기관 인증서 일련번호
	 */
	public void setAuthorityCertSerialNumber(String authorityCertSerialNumber)
	{
		this.authorityCertSerialNumber = authorityCertSerialNumber;
	}

	/**
	 * 기관 정보 접근 값을 가져오는 메소드
	 *
	 * @return 기관 정보 접근 값
	 */
	public String getAuthorityInfoAccess()
	{
		return authorityInfoAccess;
	}

	/**
	 * 기관 정보 접근 값을 설정하는 메소드
	 *
	 * @param authorityInfoAccess the 기관 정보 접근 값
	 */
	public void setAuthorityInfoAccess(String authorityInfoAccess)
	{
		this.authorityInfoAccess = authorityInfoAccess;
	}
	
	/**
	 * Cert 클래스에 대한 Clone 메소드 재정의
	 * 
	 * @see Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Because Cert implements Cloneable, super.clone() cannot throw here, so the catch block
		// is never reached in practice.
		try 
		{
			// Object.clone makes a shallow copy. Strings and primitive values are copied, but the
			// byte arrays, the CA and parentCert stay shared between the original and the copy. A
			// caller that changes those in the copy also changes them in the original, unless it
			// sets new objects first.
			return super.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
			// A new exception is thrown in place of the caught one, so the message and cause of
			// the original exception are dropped.
			throw new CloneNotSupportedException();
		}
	}
}
