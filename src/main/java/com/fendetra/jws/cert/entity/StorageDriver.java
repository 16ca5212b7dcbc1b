package com.fendetra.jws.cert.entity;

import java.io.Serializable;

/**
 * 수행 작업에 해당되는 매체 정보를 저장하기 위한 VO 클래스
 */
public class StorageDriver implements Serializable
{
	/** serialVersionUID */
	private static final long serialVersionUID = 4871705613179457289L;

	/** 매체명 */
	private String name = "";
	
	/** 매체 파일 경로 */
	private String path = "";
	
	/** 매체코드 */
	private String type = "";
	
	/** 시스템 드라이브 여부 */
	private boolean isSystemDrive = false;
	
	/** 매체 비밀번호 */
	private String PIN = "";
	
	/** DB 매체 정보 */
	private String info = "";
	
	/** 매체 드라이버 정보 */
	private String dllName = "";
	
	/** 매체도구 */
	private String programs = "";
	
	/** 서명토큰 */
	private String signatureToken = "";
	
	/** PFX 인증서 경로 값 */
	private String pfxFilePath = "";
	
	/** PFX 인증서 암호화 값 */
	private String pfxPwd = "";
	
	
	/**
	 * 매체명을 가져오는 메소드
	 * 
	 * @return 매체명
	 */
	public String getName()
	{
		// Every field defaults to "", so a newly made StorageDriver never returns null until a
		// setter is given null.
		return name;
	}
	
	/**
	 * 매체명을 저장하는 메소드
	 * 
	 * @param name 매체명
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * 매체 파일 경로를 가져오는 메소드
	 * 
	 * @return 매체 파일 경로 
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * 매체 파일 경로를 저장하는 메소드
	 * 
	 * @param path 매체 파일 경로
	 */
	public void setPath(String path)
	{
		// The path is stored as given. This class does not check that it exists or that it ends
		// with a separator.
		this.path = path;
	}
	
	/**
	 * 매체코드를 가져오는 메소드
	 * 
	 * @return 매체코드
	 */
	public String getType()
	{
		// The media code is a free-form string. This class does not check it against any list of
		// codes.
		return type;
	}
	
	/**
	 * 매체코드를 저장하는 메소드
	 * 
	 * @param type 매체코드
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * 시스템 드라이브 여부를 가져오는 메소드
	 * 
	 * @return 시스템 드라이브 여부
	 */
	public boolean isSystemDrive()
	{
		return isSystemDrive;
	}
	
	/**
	 * 시스템 드라이브 여부를 저장하는 메소드
	 * 
	 * @param isSystemDrive 시스템 드라이브 여부
	 */
	public void setSystemDrive(boolean isSystemDrive)
	{
		// This flag is set on its own. This class does not relate it to path or type.
		this.isSystemDrive = isSystemDrive;
	}

	/**
	 * 매체 비밀번호를 가져오는 메소드
	 * 
	 * @return 매체 비밀번호
	 */
	public String getPIN()
	{
		// The PIN is held as a plain String. As a field of this Serializable class, it is included
		// when the object is serialized.
		return PIN;
	}
	
	/**
	 * 매체 비밀번호를 저장하는 메소드
	 * 
	 * @param inPIN 매체 비밀번호
	 */
	public void setPIN(String inPIN)
	{
		// An empty string and null both mean "no PIN" only if callers treat them the same way.
		// This setter accepts either.
		PIN = inPIN;
	}

	/**
	 * DB 매체 정보를 가져오는 메소드
	 * 
	 * @return DB 매체 정보
	 */
	public String getInfo()
	{
		return info;
	}
	
	/**
	 * DB 매체 정보를 저장하는 메소드
	 * 
	 * @param info DB 매체 정보
	 */
	public void setInfo(String info) 
	{
		this.info = info;
	}
	
	/**
	 * 매체 드라이버 정보를 가져오는 메소드
	 * 
	 * @return 매체 드라이버 정보
	 */
	public String getDllName()
	{
		return dllName;
	}
	
	/**
	 * 매체 드라이버 정보를 저장하는 메소드
	 * 
	 * @param dllName 매체 드라이버 정보
	 */
	public void setDllName(String dllName)
	{
		// Only the name is stored. This class does not load or resolve the library.
		this.dllName = dllName;
	}
	
	/**
	 * 매체도구를 가져오는 메소드
	 * 
	 * @return 매체도구 
	 */
	public String getPrograms()
	{
		return programs;
	}
	
	/**
	 * 매체도구를 저장하는 메소드
	 * 
	 * @param programs 매체도구
	 */
	public void setPrograms(String programs)
	{
		this.programs = programs;
	}
	
	/**
	 * 서명토큰을 가져오는 메소드
	 * 
	 * @return 서명토큰
	 */
	public String getSignatureToken()
	{
		return signatureToken;
	}

	/**
	 * 서명토큰을 저장하는 메소드
	 * 
	 * @param signatureToken 서명토큰
	 */
	public void setSignatureToken(String signatureToken)
	{
		this.signatureToken = signatureToken;
	}

	/**
	 * pfx 인증서 경로 값을 가져오는 메소드
	 * 
	 * @return pfx 인증서 경로 값
	 */
	public String getPfxFilePath()
	{
		return pfxFilePath;
	}
	
	/**
	 * pfx 인증서 경로 값을 저장하는 메소드
	 * 
	 * @param pfxFilePath the pfx 인증서 경로 값
	 */
	public void setPfxFilePath(String pfxFilePath)
	{
		// The path is stored as given. This class does not read the file or check that it exists.
		this.pfxFilePath = pfxFilePath;
	}
	
	/**
	 * pfx 인증서 암호화 값을 가져오는 메소드
	 * 
	 * @return pfx 인증서 암호화 값
	 */
	public String getPfxPwd()
	{
		// The pfx password is kept as a plain String. As a field of this Serializable class, it is
		// included when the object is serialized.
		return pfxPwd;
	}
	
	/**
	 * pfx 인증서 암호화 값을 저장하는 메소드
	 * 
	 * @param pfxPwd the pfx 인증서 암호화 값
	 */
	public void setPfxPwd(String pfxPwd)
	{
		// The value is stored as given, with no check, and it may be empty.
		this.pfxPwd = pfxPwd;
	}
}
