package com.fendetra.jws.cert.storage.securetoken;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import com.fendetra.jws.cert.exception.SecureTokenException;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import static sun.security.pkcs11.wrapper.PKCS11Constants.*;

/*
 * <pre>
 * 주요기능: PKCS#11을 사용한 토큰의 데이터를 접근, 제어
 * </pre>
 *
 */

public class PKCS11Helper
{
	private String errorCode;
	private String errorMsg;
	/**
	 * Per-key record: the session the key lives in, its key ID, and the certificate, public key
	 * and VID bytes cached for it. getTokenIndex matches entries by key ID contents, so each key
	 * ID should appear at most once in the list.
	 */
	private class TokenData
	{
		private long 	m_session ;
		
		private byte[]	m_KeyID = null;
		private byte[]	m_certValue = null;
		private byte[]	m_pubkey = null;
		private byte[]	m_VID = null;
		
		/**
		 * Flag only, set through genPrikey(). The shown code never reads it to decide anything.
		 */
		private boolean m_genPrikey= false;
		
		public TokenData()
		{     
		}
		
		public void setSession(long session)
		{
			m_session = session;
		}
		
		public long getSession()
		{
			return m_session;
		}
		
		public void setKeyID(byte[] keyID)
		{
			m_KeyID = keyID;
		}
		
		/**
		 * Attaches a certificate to this entry. A key ID that is already set and not empty is
		 * kept, and the new keyID must pass the equals check on line 90 or a SecureTokenException
		 * is thrown. An unset or empty key ID is replaced by the one passed in.
		 */
		public void setKeyIDAndCert(byte[] keyID, byte[] certValue) throws Exception
		{
			try
			{
				if(m_KeyID != null && m_KeyID.length > 0)
				{
					if(m_KeyID.equals(keyID) == false)
					{
						throw new SecureTokenException("failed to check keyid");
					}
				}
				else
				{
					m_KeyID = keyID;
				}
				
				m_certValue = certValue;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new SecureTokenException("failed to check keyid ::" + e.getMessage());
			}
				
		}
		
		public byte[] getKeyID()
		{
			return 	m_KeyID;
		}
		
		public byte[] getCertValue()
		{
			return m_certValue;
		}
		
		public byte[] getVID()
		{
			return m_VID;
		}
		
		public void setVID(byte[] vid)
		{
			m_VID = vid;
		}
		
		public void setPubkey(byte[] pubkey)
		{
			m_pubkey = pubkey;
		}
		
		public byte[] getPubkey()
		{
			return m_pubkey;
		}
		
		public boolean checkPrikey()
		{
			return m_genPrikey;
		}
		
		public void genPrikey()
		{
			m_genPrikey = true;
		}
	}


	/**
	 * Key usage codes used by generateKeyPair and setCertAndPrikey. Any value other than
	 * CERT_KEYUSAGE_SIGN is handled like CERT_KEYUSAGE_KM, so both encryption and decryption get
	 * enabled.
	 */
	public static final int CERT_KEYUSAGE_SIGN = 1;
	public static final int CERT_KEYUSAGE_KM = 2;
	
	/**
	 * TokenType starts as the default type and can only move to CKF_TOKEN_ETOKEN, never back. One
	 * matching slot is enough to switch how every later key generation and signature is done.
	 */
	private int CKF_TOKEN_DEFAULT=0;
	private int CKF_TOKEN_ETOKEN=1;
	private int TokenType = CKF_TOKEN_DEFAULT;
	
	/**
	 * Upper bound on handles fetched by a single C_FindObjects call. Objects past this count are
	 * not seen by the searches below.
	 */
	private static int MAX_CERTS = 100;
	
	private String 	m_initArgs = "";
	private String	m_pk11LibPath = "";
	private String	m_name = "";
	
	/**
	 * Holds every session opened in initialize(), boxed as Long. finalizeToken closes them in
	 * insertion order, and getSession() returns the first one.
	 */
	private Vector	m_sessionVec = new Vector();
	
	/**
	 * In-memory index of the keys known to this helper. It is rebuilt in initialize() and added to
	 * by generateKeyPair and setPrikey. Every keyID lookup goes through getTokenIndex over this
	 * list.
	 */
	private Vector<TokenData> 	m_CertList = new Vector<TokenData>();
	private PKCS11 m_p11 = null;
	
	/**
	 * The "current" session used by every overload that takes no session argument. It is set by
	 * selectSession or login and reset to 0 by logout().
	 */
	private long 	m_session = 0;
	private long[] 	m_slot = null;
	
	/**
	 * 생성자(Constructor)
	 * <p>[parameters] initArgs :  (어댑터의 위치/pin 번호/실제 라이브러리의 위치) 정보
	 * <p>[parameters] pk11LibPath : pkcs11 파일 위치
	 * @exception Exception, SecureTokenException
	 */
	public PKCS11Helper(String pk11LibPath, String initArgs) throws Exception
	{
		m_initArgs = initArgs;
		m_pk11LibPath = pk11LibPath;
		
		initialize();
	}
	
	/**
	 * Unlike the other constructor, this one passes null init args and swallows a
	 * SecureTokenException from initialize(). The object can then exist with m_p11 or m_slot left
	 * null, and later calls will fail on them.
	 */
	public PKCS11Helper(String pk11LibPath) throws PKCS11Exception, Exception ,SecureTokenException
	{
		m_initArgs = null;
		m_pk11LibPath =pk11LibPath;
		
		try
		{
			this.initialize();
		}
		catch(SecureTokenException e1)
		{
			e1.getMessage();
		}
	}
	
	/** 
	 * helper의 이름을 제공하는 함수
	 * <p> 고정된 이름을 제공하고, 사용 안됌.
	 * @return String - 모듈의 이름을 리턴
	 */
	public String getName()
	{
		return m_name;
	}
	
	/** 
	 * 제조사 명을 확인하고, 토큰의 종류를 구분한다.
	 * <p> 현재 명부장으로 사용중인 ETOKEN 과 기존의 범용 토큰들의 구분을 지원한다.
	 */
	public void setTokenType(String MenufacID)
	{
		boolean bTokenType = MenufacID.matches("(?i).*Rainbow.*");
		
		if(bTokenType == true)
		{
			TokenType = CKF_TOKEN_ETOKEN;			
		}		
	}
	/** 
	 * 토큰의 종류를 리턴한다.
	 * <p> 현재 명부장으로 사용중인 ETOKEN 과 기존의 범용 토큰들의 구분을 지원한다.
	 */
	public int getTokenType()
	{
		return TokenType;
	}
	
	/** 
	 *  PKCS11Helper 의 초기화 작업
	 *  <p>- pkcs11 동작을 위한 초기등록 과정, 라이브러리 파일/ pin 번호
	 *  <p>- 여기에서 사용하는 것은 인증서를 확인하는 Certificate 만 사용하기 위함
	 * 			 
	 *  @exception (Exception, PKCS11Exception and SecureTokenException)
	 */
	private void initialize() throws Exception ,PKCS11Exception,SecureTokenException
	{
		long hSession = 0;
		
		CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1]; 
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		Method p11Getinstance = null;

		initArgs.pReserved=m_initArgs;
		initArgs.flags = 0; 
		
		// getInstance is looked up by name only. If several overloads exist, the last one in
		// getMethods() order wins, and the argument lists below must fit that signature.
		Method[] methods = PKCS11.class.getMethods();
		
		for(int i=0;i<methods.length;i++)
		{
			if(methods[i].getName().equals("getInstance"))
				p11Getinstance = methods[i];
		}
		
		try
		{	
			File _fpk11LibPath = new File(m_pk11LibPath);
			// The library path is made canonical before loading, so relative paths resolve against
			// the working directory at this point.
			m_pk11LibPath = _fpk11LibPath.getCanonicalPath();
			String version = System.getProperty("java.version");
			// The argument list depends on the JVM version string. 1.6, 1.7, 1.8 and Java 9 and later
			// (versions not starting with "1.") take the function-list name; 1.5 does not. Any
			// other version prints a message and returns, leaving m_p11 null, and no exception
			// reaches the caller.
			if(!version.startsWith("1.") || (version.indexOf("1.6") > -1) || (version.indexOf("1.7") > -1) || (version.indexOf("1.8") > -1)) {
				m_p11 = (PKCS11) p11Getinstance.invoke(null,  m_pk11LibPath,"C_GetFunctionList", initArgs, false);
			} else if(version.indexOf("1.5") > -1) {
				m_p11 = (PKCS11) p11Getinstance.invoke(null, m_pk11LibPath, initArgs, false);
			} else {
				System.err.println("Unsupported version of VM");
				return;
			}
		
		}catch(Exception e){
			e.printStackTrace();
			throw new SecureTokenException("Problem using java reflection with pkcs11 classes::" + e.getMessage());
		}
		
		try
		{
			// true restricts the list to slots that currently hold a token. No token means the
			// SecureTokenException below.
			m_slot = (long[])m_p11.C_GetSlotList(true);
			
			if(m_slot.length<=0)
				throw new SecureTokenException("not found token");
		}
		catch(SecureTokenException e)
		{
			throw new SecureTokenException("Getting Slot List::" +e.getMessage());
		}
		
		// The list is cleared once, so after the loop it holds the objects found on every slot.
		m_CertList.clear();
		
		// Each slot overwrites the token type only toward CKF_TOKEN_ETOKEN, so the result reflects
		// whether any slot matched.
		for(long k : m_slot)
		{
			try
			{
				CK_TOKEN_INFO ckti = m_p11.C_GetTokenInfo(k);
				setTokenType(new String(ckti.manufacturerID));
			}
			catch(Exception e)
			{
				throw new SecureTokenException("Getting token Info::" +e.getMessage());
			}

			try
			{
				// Only non-zero handles are recorded. A session opened here is used for the object
				// search that follows even when it is 0.
				hSession = m_p11.C_OpenSession(k, 6 , null, null); 
				
				if(hSession != 0)
				{
					m_sessionVec.add(hSession);	
				}
				
			}
			catch(Exception e)
			{
				throw new SecureTokenException("Opening a new Session::" +e.getMessage());
			}

			attr.type = 0;
			attr.pValue = 1L;
			attrs[0]=attr;
			
			try
			{
				m_p11.C_FindObjectsInit (hSession,attrs);
				
				long l[] = m_p11.C_FindObjects (hSession,MAX_CERTS);
				
				for(long objHandle:l)
				{	
					// The first value read for each found object becomes its key ID. getAttrValue
					// throws when the attribute is missing, which aborts the whole initialize().
					byte[] keyID = getAttrValue (hSession, objHandle, m_p11,0x102L);
					
					if(attr.pValue != null)
					{
						TokenData tokenData = new TokenData();
						
						tokenData.setSession(hSession);
						tokenData.setKeyIDAndCert(keyID,getAttrValue(hSession, objHandle, m_p11,0x11L));
						tokenData.genPrikey();
						
						m_CertList.add(tokenData);
					}
				}
				
				// Every search must be closed with C_FindObjectsFinal before the session can start
				// another one. If an exception is thrown first, the session is left mid-search.
				m_p11.C_FindObjectsFinal (hSession);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new SecureTokenException("Unsuccesfully FindObjects secuence::" +e.getMessage());
			}
		}
	}

	/**
	 * 현재 선택된 토큰의 세션을 닫음(로그인 정보를 삭제)
	 * <p>- 함수에 대한 설명
   * <p>- 현재 세션을 종료하고 로그아웃 
	 * <p>- 로그아웃한 토큰은 재로그인해야 사용 가능함.
         * <p>[exception] Exception, PKCS11Exception and SecureTokenException 
	 */
	private void closeSession() throws Exception
	{
		// Acts on the selected session m_session, which is 0 until selectSession or login has set
		// it.
		closeSession(m_session);
	}
	
	/**
	 * 현재 세션을 닫음(로그인 정보를 삭제)
         * <p>[parameters] session : 접속된 장치의 세션정보
	 * <p>- 함수에 대한 설명
         * <p>- 현재 세션을 종료하고 로그아웃 
	 * <p>- 로그아웃한 토큰은 재로그인해야 사용 가능함.
         * <p>[exception] Exception, PKCS11Exception and SecureTokenException
	 */
	private void closeSession(long session) throws Exception
	{
		try
		{
			m_p11.C_CloseSession (session);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * 토큰 종료 작업, 모든 session에 대해 수행하고, closesession 수행
	 * <p>- 함수에 대한 설명
         * <p>- 로그아웃한 토큰은 재로그인해야 사용 가능함.
	 * @exception Exception, PKCS11Exception and SecureTokenException
	 */
	public void finalizeToken() throws Exception, Throwable
	{		
		try
		{
			long session = 0;	
			int nCount = 0;
			int nSize = m_sessionVec.size();
			
			// The key list is emptied first, so keyID lookups fail after this call even if closing
			// throws.
			m_CertList.clear();
			
			while(nSize > 0)
			{
				session = ((Long)m_sessionVec.get(nCount)).longValue();
				closeSession(session);
				nSize--;
				nCount++;	
			}
			
			m_p11 = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
		
		m_p11 = null;
	}
	
	/**
	 * 선택할 세션을 찾는다.
	 * <p>- 함수에 대한 설명
         * <p>- 연결된 토큰에 대해 사용가능한 로그인 세션을 찾는다.
	 * <p>- 리턴값의 세션에 대해서 사용 가능한 session으로 생각하면 됨
	 * <p>[Return] long : 세션번호를 리턴하는 함수
	 */
	public long getSession() throws Exception
	{
		if(m_sessionVec.size() > 0)
			return ((Long)m_sessionVec.get(0)).longValue();
		else
			return 0;
	}
	
	/**
	 * 인증서 혹은 keyID로 사용할 세션을 찾는다.
         * <p>[parameters] keyID : 사용자의 keyID
	 * <p>- 함수에 대한 설명
         * <p>- 연결된 토큰에 대해 keyID에 해당하는 로그인 세션을 찾는다.
	 * <p>- 리턴값의 세션에 대해서 사용 가능한 session으로 생각하면 됨
	 * <p>[Return] long : 세션번호를 리턴하는 함수
	 */
	public long getSession(byte[] keyID) throws Exception
	{
		long session =0;
		
		try
		{
			int nIndex = getTokenIndex(keyID);
			
			TokenData tokenData = m_CertList.get(nIndex);
			
			session = tokenData.getSession();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
	
		return session;
			
	}
	
	/**
	 * 사용할 세션을 선택한다.
         * <p>[parameters] keyID : 사용자의 keyID
	 * <p>- 함수에 대한 설명
         * <p>- 연결된 토큰에 대해 keyID에 해당하는 로그인 세션을 찾는다.
	 * <p>- 리턴값의 세션에 대해서 사용 가능한 session으로 생각하면 됨
	 * @return Exception, PKCS11Exception, SecureTokenException
	 */
	public void selectSession(byte[] keyID) throws Exception
	{	
		try
		{
			int nIndex = getTokenIndex(keyID);
			TokenData tokenData = m_CertList.get(nIndex);
			
			m_session = tokenData.getSession();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * 선택할 세션을 리턴하는 함수
	 * <p>- 함수에 대한 설명
         * <p>- 연결된 토큰에 대해 선택한 로그인 세션을 확인한다.
	 * <p>[Return] long : 세션번호를 리턴하는 함수
	 */
	public long getSelectSession() throws Exception
	{	
		return m_session;		
	}
	
	/**
	 * KMToken의 보안매체 패스워드를 이용하여 로그인하기
         * <p>[parameters] sPin : 토큰패스워드
	 * <p>- 함수에 대한 설명
         * <p>- 현재 정해진 세션을 기준으로 로그인 수행
	 * <p>[exception] PKCS11Exception, Exception
	 */
	public void login(String sPin) throws Exception,PKCS11Exception
	{
		login(m_session, sPin);
	}
	
	/**
	 * Uses user type 1 on the given session. m_session is updated only after C_Login succeeds.
	 */
	public void login(long session, String sPin) throws Exception,PKCS11Exception
	{	
		try
		{
			m_p11.C_Login(session, 1, sPin.toCharArray ());
			m_session = session;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * KMToken의 로그아웃 하기
	 * <p>- 함수에 대한 설명
         * <p>- 현재 정해진 세션을 기준으로 로그아웃 수행
	 * <p>[exception] PKCS11Exception, Exception
	 */
	public void logout() throws Exception,PKCS11Exception
	{
		// m_session is reset only when the logout succeeds. If logout throws, the old session
		// stays selected.
		logout(m_session);
		m_session = 0;
	}
	
	public void logout(long session) throws Exception,PKCS11Exception
	{
		try
		{
			m_p11.C_Logout (session);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * KMToken의 키쌍을 생성한다.
         * <p>[parameters] keyAlg : 공개키 알고리즘
	 * <p>- 함수에 대한 설명
	 * <p>- 사용키(인증 , 암호)에 따라 가변적으로 생성함수
	 * <p>- RSA 에 대한 함수만을 사용중, 다른 알고리즘에 대한 처리는 하지 않음.
	 * <p>[exception] PKCS11Exception, Exception.
	 */
	public byte[] generateKeyPair(String keyAlg, int nKeyUsage, int keysize) throws Exception,PKCS11Exception
	{	
		return generateKeyPair(m_session, keyAlg, nKeyUsage, keysize);
	}
	
	/**
	 * Generates an RSA key pair on the token. The key ID is set to the SHA-1 of the encoded public
	 * key, the pair is labelled by usage, and the key is recorded in m_CertList. ECDSA and ECC
	 * names are recognised but rejected on line 613.
	 */
	public byte[] generateKeyPair(long session, String keyAlg, int nKeyUsage, int keysize) throws Exception,PKCS11Exception
	{	
		byte[] keyID = (byte[])null;
		
		try
		{
			boolean bTrue= true , bFalse = false, bSign, bVerify, bEncrypt, bDecrypt;
			long keyType;
			long vecModulusBits = keysize;
			// A three-byte public exponent with the middle byte left zero. It is passed both to
			// the token template and to the software key below.
			byte[] bs=new byte[3];
			bs[0]=1;
			bs[2]=1;
			byte[] publicExponent = bs;  		
			long hPriKey, hPubKey;
			hPriKey = hPubKey = 0;
			
			if(keyAlg.matches("RSA"))
				keyType = CKK_RSA;
			else if(keyAlg.matches("ECDSA"))
				keyType = CKK_ECDSA;
			else if(keyAlg.matches("ECC"))
				keyType = CKK_ECDSA;
			else
				throw new Exception("not support publickey algorithm" + keyAlg);		
			
			if(nKeyUsage == CERT_KEYUSAGE_SIGN)	
			{			
				bSign = bTrue;
				bVerify = bTrue;
				bEncrypt = bFalse;
				bDecrypt = bFalse;	
			}
			else	
			{
				
				bSign = bTrue;
				bVerify = bTrue;
				bEncrypt = bTrue;
				bDecrypt = bTrue;
			}
				
			if(keyType != CKK_RSA)
			{
				throw new  SecureTokenException("not support publickey algorithm" + keyAlg);
			}
			
			long[] keyHandles = (long[])null;
			
			// Tokens of this type get a minimal template with no usage flags, so the bSign and
			// bEncrypt choices apply only in the generic branch.
			if(this.getTokenType() == CKF_TOKEN_ETOKEN)
			{
				CK_ATTRIBUTE[] priKeyAttr = {             
                        new CK_ATTRIBUTE(CKA_CLASS, CKO_PRIVATE_KEY),
                        new CK_ATTRIBUTE(CKA_KEY_TYPE, keyType),
                        new CK_ATTRIBUTE(CKA_TOKEN, bTrue),
                        new CK_ATTRIBUTE(CKA_PRIVATE, bTrue),
				};			
				
				CK_ATTRIBUTE[] pubKeyAttr = {                		
		                new CK_ATTRIBUTE(CKA_CLASS, CKO_PUBLIC_KEY),
		                new CK_ATTRIBUTE (CKA_KEY_TYPE, keyType),
		                new CK_ATTRIBUTE(CKA_TOKEN, bTrue),
		                new CK_ATTRIBUTE(CKA_PRIVATE, bFalse),		                  
		                new CK_ATTRIBUTE(CKA_MODULUS_BITS, vecModulusBits),
		                new CK_ATTRIBUTE (CKA_PUBLIC_EXPONENT, publicExponent)
				};
				
				CK_MECHANISM pubkeyMechanism =new CK_MECHANISM(0L);
				
				pubkeyMechanism.mechanism = CKM_RSA_PKCS_KEY_PAIR_GEN;
				
				keyHandles = m_p11.C_GenerateKeyPair (session, pubkeyMechanism, pubKeyAttr, priKeyAttr);

			}
			else if(keyType == CKK_RSA)
			{
				// private key template
				CK_ATTRIBUTE[] priKeyAttr = {             
	                    new CK_ATTRIBUTE(CKA_CLASS, CKO_PRIVATE_KEY),
	                    new CK_ATTRIBUTE(CKA_KEY_TYPE, keyType),
	                    new CK_ATTRIBUTE(CKA_TOKEN, bTrue),
	                    new CK_ATTRIBUTE(CKA_PRIVATE, bTrue),
	                    new CK_ATTRIBUTE(CKA_SENSITIVE, bTrue),
	                    new CK_ATTRIBUTE(CKA_UNWRAP, bTrue),
	                    new CK_ATTRIBUTE(CKA_SIGN, bSign),
	                    new CK_ATTRIBUTE(CKA_DECRYPT, bDecrypt)
				};
				
				// public key template
				CK_ATTRIBUTE[] pubKeyAttr = {                		
		                new CK_ATTRIBUTE(CKA_CLASS, CKO_PUBLIC_KEY),
		                new CK_ATTRIBUTE (CKA_KEY_TYPE, keyType),	
		                new CK_ATTRIBUTE(CKA_TOKEN, bTrue),
		                new CK_ATTRIBUTE(CKA_PRIVATE, bFalse),
		                new CK_ATTRIBUTE(CKA_WRAP, bFalse),
		                new CK_ATTRIBUTE(CKA_ENCRYPT, bEncrypt),
		                new CK_ATTRIBUTE(CKA_VERIFY, bVerify),
		                new CK_ATTRIBUTE(CKA_MODULUS_BITS, vecModulusBits),
		                new CK_ATTRIBUTE (CKA_PUBLIC_EXPONENT, publicExponent)
				};
				
				CK_MECHANISM pubkeyMechanism =new CK_MECHANISM(0L);
				pubkeyMechanism.mechanism = CKM_RSA_PKCS_KEY_PAIR_GEN;

				// generate key pair
				keyHandles = m_p11.C_GenerateKeyPair (session, pubkeyMechanism, pubKeyAttr, priKeyAttr);
			}
			else
			{
				throw new  SecureTokenException("not support publickey algorithm" + keyAlg);
			}
			
			// keyHandles[0] is read as the public key and keyHandles[1] as the private key. The ID
			// and labels below rely on this order.
			byte[] modulus = getAttrValue(session, keyHandles[0], m_p11,PKCS11Constants.CKA_MODULUS);
			byte[] pubkey = new byte[modulus.length + publicExponent.length + 32];

			java.math.BigInteger m = new java.math.BigInteger(1, modulus);
	        java.math.BigInteger e = new java.math.BigInteger(publicExponent);
	        
	        java.security.spec.RSAPublicKeySpec publicKeySpec = new java.security.spec.RSAPublicKeySpec(m,e);
	        
	        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
	        
	        java.security.interfaces.RSAPublicKey rsaPublicKey = (java.security.interfaces.RSAPublicKey)keyFactory.generatePublic(publicKeySpec);
	        byte[] bytepubkey = rsaPublicKey.getEncoded();
	        
	        // The key ID is derived, not chosen: SHA-1 gives 20 bytes, which byte2HexStr shows as
	        // 40 hex characters in the labels.
	        keyID = Digest("SHA-1", bytepubkey);
	        
	        // Both halves get the same CKA_ID. Later searches by ID therefore find the public key,
	        // the private key and any certificate together.
	        setAttrValue(session, keyHandles[0], m_p11,PKCS11Constants.CKA_ID, keyID);
			setAttrValue(session, keyHandles[1], m_p11,PKCS11Constants.CKA_ID, keyID);
			
			String objlabel = null;
			if(nKeyUsage == CERT_KEYUSAGE_SIGN)	
			{
				objlabel = "SignPubkey=" + new String(byte2HexStr(keyID));
				setAttrValue(session, keyHandles[0], m_p11,PKCS11Constants.CKA_LABEL, objlabel.getBytes());
				
				objlabel = "SignPrikey=" + new String(byte2HexStr(keyID));
				setAttrValue(session, keyHandles[1], m_p11,PKCS11Constants.CKA_LABEL, objlabel.getBytes());
			}
			else
			{
				objlabel = "KMPubkey=" + new String(byte2HexStr(keyID));
				setAttrValue(session, keyHandles[0], m_p11,PKCS11Constants.CKA_LABEL, objlabel.getBytes());
				
				objlabel = "KMPrikey=" + new String(byte2HexStr(keyID));
				setAttrValue(session, keyHandles[1], m_p11,PKCS11Constants.CKA_LABEL, objlabel.getBytes());	
			}
	        
	        TokenData tokenData = new TokenData();
			tokenData.setSession(session);
			tokenData.setKeyID(keyID);
			tokenData.genPrikey();
			tokenData.setPubkey(bytepubkey);
			
			m_CertList.add(tokenData);
		}
		catch(Exception e)
		{
			// Every failure, including an unsupported algorithm, is rethrown as
			// SecureTokenException with the same message text.
			e.printStackTrace();
			throw new SecureTokenException("Cannot close sesion::" + e.getMessage());
		}
		
		return keyID;
	}

	/**
	 * 개인키 인증서를 삭제 및 PKCS11 에 설정
	 * <p>[parameters] cert : 생성된 개인키에 대한 인증서 정보
	 * <p>[parameters] PKCS8EncryptPrivateKeyInfo : 개인키 정보
	 * <p>[parameters] password : 개인키 decrypt를 하기 위한 패스워드
	 * <p>[exception] PKCS11Exception, Exception.
	 */
	public boolean setCertAndEncPrikey(byte[] cert, byte[] PKCS8EncryptPrivateKeyInfo,  String password) throws Exception ,PKCS11Exception
	{
		int nRet =0;
		
		byte[] Pri_key_info = (byte[])null;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		nRet = ctestpkiToolkit.GetPrivateKeyInfo(PKCS8EncryptPrivateKeyInfo,password.getBytes());
		
		if(nRet == 0)
		{
			Pri_key_info = ctestpkiToolkit.GetGetPrivateKeyInfo();
		}
		else
		{
			System.out.println("개인키 추출실패!!");
			throw new SecureTokenException("failed private key::" + ctestpkiToolkit.errmessage);
		}
		
		return setCertAndPrikey(cert, Pri_key_info);
	}

	/**
	 * 개인키 인증서를 삭제 및 PKCS11 에 설정
	 * <p>[parameters] cert : 생성된 개인키에 대한 인증서 정보
	 * <p>[parameters] PKCS8PrivateKeyInfo : 개인키 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */
	public boolean setCertAndPrikey(byte[] cert, byte[] PKCS8PrivateKeyInfo) throws Exception, PKCS11Exception
	{
		boolean bRet = false;
		int nKeyUsageType = 1; //default
		String PubkeyAlg = "";
		
		byte[] vidRandom = (byte[])null;
		
		byte[] certSKI = (byte[])null; // KeyID
		byte[] randomNum = (byte[])null;
		
		DERSequence _derPrivateKeyInfo = new DERSequence(
				(new ASN1InputStream(new ByteArrayInputStream(PKCS8PrivateKeyInfo))).readObject());

		// The first element of the outer sequence is parsed as the PrivateKeyInfo, so the input is
		// expected to be wrapped one level deeper than a bare PKCS#8 structure.
		PrivateKeyInfo _privateKeyInfo = PrivateKeyInfo.getInstance(_derPrivateKeyInfo.getObjectAt(0));

		_privateKeyInfo.getPrivateKey().getEncoded();
		ASN1Set _prikeyAttributes = _privateKeyInfo.getAttributes();
		
		// When attributes are present, the bit string in the first value of the first attribute is
		// taken as the VID random, whatever that attribute's type is.
		if(_prikeyAttributes != null)
		{
			new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
			
			Attribute _AttributeVIDR = Attribute.getInstance(_prikeyAttributes.getObjectAt(0));
			
			DERBitString _bitstringVIDR = (DERBitString) _AttributeVIDR.getAttrValues().getObjectAt(0).toASN1Primitive();

			vidRandom = _bitstringVIDR.getBytes();		
		}
		
		X509CertificateStructure obj = new X509CertificateStructure( (ASN1Sequence) (new ASN1InputStream(
				new ByteArrayInputStream(cert))).readObject());
	
		TBSCertificateStructure tbsCert = obj.getTBSCertificate();		
		X509Extensions _extensions = tbsCert.getExtensions();
		X509Extension x509extension = null;
		ASN1ObjectIdentifier oid = null;
		
		// 키용도 타입
		oid = new ASN1ObjectIdentifier("2.5.29.15");
		// The certificate must carry this key-usage extension. Without it, x509extension is null
		// and the next line throws.
		x509extension = (X509Extension)_extensions.getExtension(oid);
		KeyUsage ku = KeyUsage.getInstance(X509Extension.convertValueToObject(x509extension));
		// Only the first byte of the key-usage bits is looked at. 0x80 set means signing, 0x20 set
		// without 0x80 means KM, and anything else keeps the default of 1, the signing code.
		int bits = ((int)ku.getBytes()[0]&0xFF);
		
		if((bits&0x80) != 0)
			nKeyUsageType = CERT_KEYUSAGE_SIGN;
		else if((bits&0x20) != 0)
			nKeyUsageType = CERT_KEYUSAGE_KM;
		
		// KeyID
		oid = new ASN1ObjectIdentifier("2.5.29.14");
		x509extension = (X509Extension)_extensions.getExtension(oid);
		// The subject key identifier is required as well. It becomes the key ID for every object
		// stored below.
		SubjectKeyIdentifier keyId = SubjectKeyIdentifier.getInstance(new ASN1InputStream (new ByteArrayInputStream(x509extension.getValue().getOctets())).readObject ());
		certSKI = keyId.getKeyIdentifier()	;

		// Public Key Alg
		SubjectPublicKeyInfo _subjectPublicKeyInfo = (SubjectPublicKeyInfo)tbsCert.getSubjectPublicKeyInfo();
		AlgorithmIdentifier contentEncryptionAlgorithm = _subjectPublicKeyInfo.getAlgorithmId();				
		String AlgorithmID = contentEncryptionAlgorithm.getAlgorithm().getId();
		
		if(AlgorithmID.equals("1.2.840.113549.1.1.1"))
		{
			PubkeyAlg = "RSA";
			
			RSAPublicKeyStructure _PublicKeyInfo = RSAPublicKeyStructure.getInstance(
	 				_subjectPublicKeyInfo.getPublicKey());

			_PublicKeyInfo.getModulus();
			
			byte[] PublicKeyModulus = _PublicKeyInfo.getModulus().toByteArray();
			
			// toByteArray adds a leading 0x00 when the top bit is set, for example 257 bytes for a
			// 2048-bit modulus. Dropping it leaves the 256-byte unsigned modulus that the token
			// template expects.
			if(PublicKeyModulus[0] == 0)
			{
				byte[] PublicKeyModulusTemp = new byte[PublicKeyModulus.length-1];
				System.arraycopy(PublicKeyModulus, 1, PublicKeyModulusTemp, 0, PublicKeyModulus.length-1);
				PublicKeyModulus = (byte[])null;
				PublicKeyModulus = PublicKeyModulusTemp;
			}
			
			byte[] PublicKeyExponent = _PublicKeyInfo.getPublicExponent().toByteArray();

			// Uses the selected m_session, so selectSession or login must have run first.
			bRet = setCertAndPrikey(m_session, PubkeyAlg, nKeyUsageType, certSKI, cert,
					PublicKeyModulus, PublicKeyExponent, PKCS8PrivateKeyInfo);
			
			// The VID is written only after the key and certificate were stored, because setVID
			// finds its session through the key ID entry added by setPrikey.
			if(bRet == true && vidRandom != null && vidRandom.length > 0)
			{
				setVID(certSKI,vidRandom);
			}
		}
		
		return bRet;
	}

	/**
	 * 개인키 인증서를 삭제 및 PKCS11 에 설정
	 * <p>[parameters] cert : 생성된 개인키에 대한 인증서 정보
	 * <p>[parameters] PKCS8PrivateKeyInfo : 개인키 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */
	public boolean setCertAndPrikey(String PubkeyAlg, int nKeyUsageType, byte[] ski, byte[] cert,
			byte[] PKCS8PublicKeyModulus, byte[] PKCS8PublicKeyExponent, byte[] PKCS8PrivateKeyInfo) throws Exception ,PKCS11Exception
	{	
		return setCertAndPrikey(m_session, PubkeyAlg, nKeyUsageType, ski,
				cert, PKCS8PublicKeyModulus, PKCS8PublicKeyExponent, PKCS8PrivateKeyInfo);
	}
	
	/**
	 * Order matters here. Old objects with the same ID are deleted first, then the private key is
	 * stored, which adds the list entry, then the public key, and finally the certificate, which
	 * needs that entry to find its session.
	 */
	private boolean setCertAndPrikey(long session, String PubkeyAlg, int nKeyUsageType, byte[] ski, byte[] cert,
			byte[] PKCS8PublicKeyModulus, byte[] PKCS8PublicKeyExponent, byte[] PKCS8PrivateKeyInfo) throws Exception ,PKCS11Exception
	{	
		boolean bRet = true;
		
		try
		{
			// Deletion is attempted only when the list is not empty, because getTokenIndex throws
			// on an empty list.
			if(m_CertList.size() > 0)
				deleteCertAndKey(ski);
			
			setPrikey(session, PubkeyAlg, nKeyUsageType, ski, PKCS8PrivateKeyInfo);
			setPubkey(session, PubkeyAlg, nKeyUsageType, ski, PKCS8PublicKeyModulus, PKCS8PublicKeyExponent);
			setCertificate(ski,cert);
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
			throw new Exception("failed set certificate::" + e.getMessage());
		}
		
		return bRet;
	}

	/**
	 * 개인키를 PKCS11 에 설정
	 * <p>[parameters] keyID : 인증서에 대한 keyID 정보
	 * <p>[parameters] PKCS8PrivateKeyInfo : 개인키 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */
	private boolean setPrikey(long session, String PubkeyAlg, int nKeyUsageType, byte[] keyID, byte[] PKCS8PrivateKeyInfo) throws Exception ,PKCS11Exception
	{
		boolean bRet = true;
		long deskeyhandle = 0;
		
		try
		{
			boolean bP11True = true, bP11False = false, bDecrypt, bSign;

			CK_MECHANISM deskeyMechanism = new CK_MECHANISM(CKM_DES3_KEY_GEN);

			CK_ATTRIBUTE[] des3KeyTemplate = {
					new CK_ATTRIBUTE(CKA_CLASS, CKO_SECRET_KEY),
					new CK_ATTRIBUTE(CKA_KEY_TYPE, CKK_DES3),
					new CK_ATTRIBUTE(CKA_TOKEN, bP11False),
					new CK_ATTRIBUTE(CKA_SENSITIVE, bP11False),
					new CK_ATTRIBUTE(CKA_PRIVATE, bP11False),
					new CK_ATTRIBUTE(CKA_ENCRYPT, bP11True),
					new CK_ATTRIBUTE(CKA_DECRYPT, bP11True),
					new CK_ATTRIBUTE(CKA_WRAP, bP11True),
					new CK_ATTRIBUTE(CKA_UNWRAP, bP11True),
					new CK_ATTRIBUTE(CKA_DERIVE, bP11True)};
			
			deskeyhandle =  m_p11.C_GenerateKey(session, deskeyMechanism, des3KeyTemplate);
			byte[] iv = new byte[8];
			new SecureRandom().nextBytes(iv);
			// The pad length is always between 1 and 8 bytes and the padding bytes are zero. For
			// example, 1217 bytes get 7 bytes of padding, making 1224, while 1216 bytes get a full
			// 8, making 1224.
			int padSize = ((8-(PKCS8PrivateKeyInfo.length % 8))); 

            byte[] PriKeyInfo = new byte[PKCS8PrivateKeyInfo.length+padSize];                
            byte[] encPriKey = new byte[PKCS8PrivateKeyInfo.length+padSize];
            
            System.arraycopy(PKCS8PrivateKeyInfo,0,PriKeyInfo,0,PKCS8PrivateKeyInfo.length);
            
			CK_MECHANISM encMechanism = new CK_MECHANISM	(CKM_DES3_CBC, iv);
			
			m_p11.C_EncryptInit(session, encMechanism, deskeyhandle);
			// The same IV and mechanism are used for C_UnwrapKey below, which is required for the
			// token to recover the same plaintext.
			m_p11.C_Encrypt(session, 0, PriKeyInfo, 0, PriKeyInfo.length, 0, encPriKey, 0, encPriKey.length);

			String PrikeyLabel = "PRIKEY=" + new String(byte2HexStr(keyID));

			// For algorithms other than RSA or ECC, keytype stays 0 and both flags stay true.
			long keytype = 0;
			bSign = bP11True;
			bDecrypt = bP11True;
			
			if(PubkeyAlg.equals("RSA"))
			{
				keytype = CKK_RSA;

				if(nKeyUsageType == CERT_KEYUSAGE_SIGN)
				{
					bSign = bP11True;
                	bDecrypt = bP11False;	
				}
				else
				{
					bSign = bP11True;
					bDecrypt = bP11True;	
				}
			}
			else if(PubkeyAlg.equals("ECC"))
			{
				if(nKeyUsageType ==  CERT_KEYUSAGE_SIGN)
				{
					keytype = CKK_ECDSA;
					bSign = bP11True;
                	bDecrypt = bP11False;	
				}
				else
				{
					keytype = CKK_ECDSA;
					bSign = bP11True;
					bDecrypt = bP11True;	
				}
			}
			
			CK_ATTRIBUTE[] pUnwrapedKeyAttributes = {	
					new CK_ATTRIBUTE(CKA_CLASS,     CKO_PRIVATE_KEY),
					new CK_ATTRIBUTE(CKA_KEY_TYPE,  keytype),
					new CK_ATTRIBUTE(CKA_TOKEN,     bP11True),
					new CK_ATTRIBUTE(CKA_PRIVATE,   bP11True),
					new CK_ATTRIBUTE(CKA_EXTRACTABLE,   bP11False),
					new CK_ATTRIBUTE(CKA_DECRYPT,   bDecrypt),
					new CK_ATTRIBUTE(CKA_SIGN,      bSign),
					new CK_ATTRIBUTE(CKA_UNWRAP,    bP11True),
					new CK_ATTRIBUTE(CKA_ID, keyID),
					new CK_ATTRIBUTE(CKA_LABEL, PrikeyLabel.getBytes())
			};

			m_p11.C_UnwrapKey(session,encMechanism,deskeyhandle,encPriKey,pUnwrapedKeyAttributes);

			TokenData tokenData = new TokenData();
			
			tokenData.setSession(session);
			tokenData.setKeyID(keyID);
			// checkPrikey only reads the flag, so entries added here keep m_genPrikey false,
			// unlike entries from initialize and generateKeyPair.
			tokenData.checkPrikey();
			
			// The entry has a key ID but no certificate yet. setCertificate fills that in later.
			m_CertList.add(tokenData);
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
			throw new SecureTokenException("failed set certificate::" + e.getMessage());
		}
		finally
		{
			try
			{
		   	 	if(deskeyhandle != 0)
		   	 		m_p11.C_DestroyObject (session, deskeyhandle);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	/**
	 * 공개키를 PKCS11 에 설정
	 * <p>[parameters] ski : 인증서에 대한 keyID 정보
	 * <p>[parameters] modulus, exponent : 공개키 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */
	private boolean setPubkey(long session, String PubkeyAlg, int nKeyUsageType, byte[] ski, 
			byte[] modulus, byte[] exponent) throws Exception, PKCS11Exception
	{
		boolean bRet = true;

		try
		{
			boolean bP11True = true, bP11False = false;	
			long keytype = 0;
			String PubkeyLabel;
			boolean bVerify = bP11True, bEncrypt = bP11True;

			PubkeyLabel = "PUBKEY=" + new String(byte2HexStr(ski));
			long hpubkey = 0;
			
			if(PubkeyAlg.equals("RSA"))
			{
				keytype = CKK_RSA;

				// Signing keys verify only, and KM keys encrypt only. CKA_WRAP is set true in both
				// cases.
				if(nKeyUsageType == CERT_KEYUSAGE_SIGN)
				{
					bVerify = bP11True;
					bEncrypt = bP11False;  
				}
				else
				{
					bVerify = bP11False;
					bEncrypt = bP11True;
				}

				CK_ATTRIBUTE[] pRSAPublicKeyAttributes = {
						new CK_ATTRIBUTE(CKA_CLASS,   		CKO_PUBLIC_KEY),
						new CK_ATTRIBUTE(CKA_KEY_TYPE,  	keytype),
						new CK_ATTRIBUTE(CKA_TOKEN,   		bP11True),
						new CK_ATTRIBUTE(CKA_PRIVATE,   	bP11False),
						new CK_ATTRIBUTE(CKA_WRAP,   		bP11True),
						new CK_ATTRIBUTE(CKA_ENCRYPT,   	bEncrypt),
						new CK_ATTRIBUTE(CKA_VERIFY,	  	bVerify),
						new CK_ATTRIBUTE(CKA_MODULUS,   	modulus),
						new CK_ATTRIBUTE(CKA_PUBLIC_EXPONENT,   exponent),
						new CK_ATTRIBUTE(CKA_ID,        	ski),
						new CK_ATTRIBUTE(CKA_LABEL,			PubkeyLabel.getBytes())
				};

				hpubkey = m_p11.C_CreateObject(session, pRSAPublicKeyAttributes);	
			}
			else if(PubkeyAlg.equals("ECC"))
			{
				if(nKeyUsageType ==  CERT_KEYUSAGE_SIGN)
				{
					keytype = CKK_ECDSA;

					bVerify = bP11True;
					bEncrypt = bP11False;
				}
				else
				{
					keytype = CKK_ECDSA;

					bVerify = bP11False;
					bEncrypt = bP11True;
				}

				CK_ATTRIBUTE[] pECCPublicKeyAttributes = {
						new CK_ATTRIBUTE(CKA_CLASS,   		CKO_PUBLIC_KEY),
						new CK_ATTRIBUTE(CKA_KEY_TYPE,  	keytype),
						new CK_ATTRIBUTE(CKA_TOKEN,   		bP11True),
						new CK_ATTRIBUTE(CKA_PRIVATE,   	bP11False),
						new CK_ATTRIBUTE(CKA_WRAP,   		bP11True),
						new CK_ATTRIBUTE(CKA_ENCRYPT,   	bEncrypt),
						new CK_ATTRIBUTE(CKA_VERIFY,	  	bVerify),
						new CK_ATTRIBUTE(CKA_EC_PARAMS,   	modulus),
						new CK_ATTRIBUTE(CKA_EC_POINT, 		exponent),
						new CK_ATTRIBUTE(CKA_ID,        	ski),
						new CK_ATTRIBUTE(CKA_LABEL,			PubkeyLabel.getBytes())
				};

				hpubkey = m_p11.C_CreateObject(session, pECCPublicKeyAttributes);	
			}
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
			throw new SecureTokenException("failed set certificate::" + e.getMessage());
		}
		
		return bRet;
	}
	
	/**
	 * 기존 인증서를 삭제하고 인증서를 PKCS11 에 설정
	 * <p>[parameters] keyID : 인증서에 대한 keyID 정보
	 * <p>[parameters] certValue : 인증서에 대한 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */	
	
	public boolean setCertificate(byte[] keyID, byte[] certValue) throws Exception ,PKCS11Exception
	{
		boolean bRet = true;

		TokenData tokenData = null;
		
		try
		{
			long handle = 0;
			
			CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[2]; 
			
			CK_ATTRIBUTE attr_Type = new CK_ATTRIBUTE();
			CK_ATTRIBUTE attr_KeyID = new CK_ATTRIBUTE();
			
			int nIndex = getTokenIndex(keyID);
			
			// If keyID is unknown, this throws inside the ignored block and tokenData stays null,
			// so the second block fails with a NullPointerException wrapped in the exception.
			tokenData = m_CertList.get(nIndex);
			
			attr_Type.type = 0;
			attr_Type.pValue = CKO_CERTIFICATE;
			attr_KeyID.type = 0x102;
			attr_KeyID.pValue = tokenData.getKeyID();

			attrs[0] = attr_Type;
			attrs[1] = attr_KeyID;

			m_p11.C_FindObjectsInit (tokenData.getSession(),attrs);
			
			long l[] = m_p11.C_FindObjects (tokenData.getSession(),MAX_CERTS);
			
			if(l.length > 0)
				handle = l[0];

			m_p11.C_FindObjectsFinal (tokenData.getSession());

			if(handle != 0) // 이미 등록된 인증서 삭제
				m_p11.C_DestroyObject (tokenData.getSession(), handle);
		}
		catch(Exception e)
		{
			// 이미 등록된 인증서 없어서 발생하는 예외처리 그대로 진행
		}
		
		try
		{
			X509CertificateStructure obj = new X509CertificateStructure( (ASN1Sequence) (new ASN1InputStream(
					new ByteArrayInputStream(certValue))).readObject());

			TBSCertificateStructure tbsCert = obj.getTBSCertificate();

			byte[] subjectder = tbsCert.getSubject().getEncoded();
			String certlabel = "Cert=" + new String(byte2HexStr(tokenData.getKeyID()));
			
			CK_ATTRIBUTE[] x509CertTemplate = {
					new CK_ATTRIBUTE(CKA_CLASS, 		CKO_CERTIFICATE),
					new CK_ATTRIBUTE(CKA_CERTIFICATE_TYPE,	 	0),
					new CK_ATTRIBUTE(CKA_TOKEN, 		true),
					new CK_ATTRIBUTE(CKA_VALUE,         certValue),
					new CK_ATTRIBUTE(CKA_ID,		 	keyID),
					new CK_ATTRIBUTE(CKA_SUBJECT,		subjectder),
					new CK_ATTRIBUTE(CKA_LABEL,			certlabel.getBytes())
			};
			
			m_p11.C_CreateObject(tokenData.getSession(),x509CertTemplate);
			// Updates the cached certificate so that getCertValue returns the new bytes without a
			// new search.
			tokenData.setKeyIDAndCert(tokenData.getKeyID(),certValue);
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
			throw new Exception("failed set certificate::" + e.getMessage());
		}		
		
		return bRet;
	}	
	
	/**
	 * keyID 에 해당하는 인증서, 키 및 VID 를 삭제
	 * <p>[parameters] keyID : 인증서에 대한 keyID 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */	
	public boolean deleteCertAndKey(byte[] keyID) throws Exception
	{
		boolean bRet = true;

		TokenData tokenData = null;
		
		long[] lhandles = (long[])null;
		
		int nIndex = 0;
		
		try
		{
			CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1]; 
			
			CK_ATTRIBUTE attr_KeyID = new CK_ATTRIBUTE();
			
			// 인증서 리스트 목록에서 keyID 를 확인한다.
			nIndex = getTokenIndex(keyID);
			
			if(nIndex >= 0)
			{
				tokenData = m_CertList.get(nIndex);
					
				attr_KeyID.type = 0x102;
				attr_KeyID.pValue = tokenData.getKeyID();
	
				attrs[0] = attr_KeyID;
	
				m_p11.C_FindObjectsInit (tokenData.getSession(),attrs);
				
				// Only the first MAX_CERTS matches are destroyed.
				lhandles = m_p11.C_FindObjects (tokenData.getSession(),MAX_CERTS);
				m_p11.C_FindObjectsFinal (tokenData.getSession());
				
				//lhandles 인증서, 개인키, 공개키 모두 핸들이다. 한줄로 나오는 것을 이용하여 처리한다.
				for (long k:lhandles)
					m_p11.C_DestroyObject (tokenData.getSession(), k);
					
				// The entry is removed by position, so indexes returned earlier by getTokenIndex
				// are shifted after this call.
				m_CertList.remove(nIndex);
			}
		}
		catch(Exception e)
		{	
			setErrorCode("-1");
			setErrorMsg("인증서 정보가 없습니다.");
			
			bRet = false;
			e.printStackTrace();
			throw new Exception("failed delete certificate and privatekey ::" + e.getMessage());			
		}
		
		try
		{
			// VID 를 삭제한다
			//인증서를 삭제하는 함수 내부에서 VID 의 삭제를 확인한다.
			if(nIndex >= 0)
			{
				CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1]; 
				
				CK_ATTRIBUTE attr_label = new CK_ATTRIBUTE();
				
				// VID Label 에 대해 삭제를 바로 확인한다.
				String VIDLabel = "R4VID=" + new String(byte2HexStr(keyID));
				attr_label.type = CKA_LABEL;
				attr_label.pValue = VIDLabel.getBytes();
	
				attrs[0] = attr_label;
	
				m_p11.C_FindObjectsInit (tokenData.getSession(),attrs);
				lhandles = m_p11.C_FindObjects (tokenData.getSession(),MAX_CERTS);
				m_p11.C_FindObjectsFinal (tokenData.getSession());
				
				// An empty result throws here and is swallowed by the catch below, which is how
				// the case "no VID" ends quietly.
				if(lhandles[0] != 0)
				{
					for (long k:lhandles)
						m_p11.C_DestroyObject (tokenData.getSession(), k);
				}
			}
		}
		catch(Exception e)
		{
			// VID 가 없는 경우는 무시한다.
		}	
		
		return bRet;
	}	
	

	/**
	 * VIDRandom 을 PKCS11에 설정 
	 * <p>[parameters] keyID : 인증서에 대한 keyID 정보
	 * <p>[parameters] VID : 신원확인정보에 대한 VID 정보
	 * <p>[exception] PKCS11Exception, Exception.
	 */	
	public boolean setVID(byte[] keyID, byte[] VID) throws Exception ,PKCS11Exception
	{
		boolean bRet = true;

		TokenData tokenData = null;
		String VIDLabel = null;
		
		try
		{
			long handle = 0;

			CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[2]; 
			CK_ATTRIBUTE attr_Type = new CK_ATTRIBUTE();
			CK_ATTRIBUTE attr_label = new CK_ATTRIBUTE();
			
			int nIndex = getTokenIndex(keyID);
			
			tokenData = m_CertList.get(nIndex);

			attr_Type.type = 0;
			attr_Type.pValue = 0L;
			attr_label.type = CKA_LABEL;
					
			VIDLabel="R4VID="+  new String(byte2HexStr(tokenData.getKeyID()));
			attr_label.pValue = VIDLabel.getBytes();

			attrs[0] = attr_Type;
			attrs[1] = attr_label;

			m_p11.C_FindObjectsInit(tokenData.getSession(), attrs);
			
			long l[] = m_p11.C_FindObjects(tokenData.getSession(), MAX_CERTS);
			
			if(l.length > 0)
				handle = l[0];

			m_p11.C_FindObjectsFinal (tokenData.getSession());
			// Runs even when nothing was found, with handle 0. The resulting error is swallowed by
			// the empty catch.
			m_p11.C_DestroyObject (tokenData.getSession(), handle);
		}
		catch(Exception e)
		{
			// 이미 등록된 VID 가 없어서 발생하는 예외처리 그대로 진행
		}
		
		try
		{
			byte[] appValue = ("Licensed PKI Application").getBytes();
			
			CK_ATTRIBUTE[] VIDTemplate = {
					new CK_ATTRIBUTE(CKA_CLASS, 		CKO_DATA),
					new CK_ATTRIBUTE(CKA_TOKEN, 		true),
					new CK_ATTRIBUTE(CKA_PRIVATE, 		true),
					new CK_ATTRIBUTE(CKA_MODIFIABLE, 	false),
					new CK_ATTRIBUTE(CKA_APPLICATION,	appValue),
					new CK_ATTRIBUTE(CKA_VALUE,        	VID),
					new CK_ATTRIBUTE(CKA_LABEL,		    VIDLabel.getBytes())
			};
			
			// If keyID was unknown, tokenData and VIDLabel are still null here, and the exception
			// is rethrown as "failed set certificate".
			m_p11.C_CreateObject(tokenData.getSession(),VIDTemplate);
			tokenData.setVID(VID);
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
			throw new Exception("failed set certificate::" + e.getMessage());
		}		
		
		return bRet;
	}	
	
	/**
	 * 개인키로 서명
	 * <p>[parameters] keyID : 인증서에 대한 keyID 정보
	 * <p>[parameters] signAlg : 서명 알고리즘
	 * <p>[parameters] plain : 서명할 메세지
	 * <p>[exception] PKCS11Exception,  Exception.
	 */	
	public byte[] Sign(byte[] keyID, String signAlg, byte[] plain) throws Exception, PKCS11Exception
	{	
		long handle=0; // 서명을 위한 개인키 핸들(검색 및 선택)
		TokenData tokenData = null;
		CK_MECHANISM signMechanism = null;		

		int nRetryTokenType = 0;

		try
		{
			CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[2]; 
			CK_ATTRIBUTE attr_Type = new CK_ATTRIBUTE();
			CK_ATTRIBUTE attr_KeyID = new CK_ATTRIBUTE();
			
			int nIndex = getTokenIndex(keyID); // 토큰의 인덱스 확인
			
			tokenData = m_CertList.get(nIndex);	// keyID 에 해당하는 토큰리스트에서 가져오기
			
			attr_Type.type = 0;			// 속성 옵션을 정의(PKCS11Constants.java에 미리 정의)
			attr_Type.pValue = CKO_PRIVATE_KEY;	// 개인키에 대한 정보
			attr_KeyID.type = 0x102;
			attr_KeyID.pValue = tokenData.getKeyID();

			attrs[0] = attr_Type;
			attrs[1] = attr_KeyID;

			m_p11.C_FindObjectsInit (tokenData.getSession(),attrs); // 개인키로 등록된 정보만을 가지고 있음
			
			// 실제 private키를 finding 하는 부분
			long l[] = m_p11.C_FindObjects (tokenData.getSession(),MAX_CERTS);
			
			// If no private key is found, handle stays 0 and C_SignInit fails further down.
			if(l.length > 0)
				handle = l[0];

			m_p11.C_FindObjectsFinal (tokenData.getSession()); 
		}
		catch(Exception e)
			{
				e.printStackTrace();
				throw new Exception("failed search private key::" + e.getMessage());
			}
		
		try
		{
			signMechanism =new CK_MECHANISM(0L);
			
			byte[] signValue;
			
			if(this.getTokenType() == CKF_TOKEN_ETOKEN)
			{									
				byte[] digestInfo = (byte[]) null;
				byte[] digestValue = (byte[])null;

				if(signAlg.matches("sha1WithRSA"))
				{
					// 35 bytes = a 15-byte fixed prefix followed by the 20-byte SHA-1 digest
					// copied in at offset 15.
					byte[] adigestOID = new byte[35];
					// 0x302130090605 2B0E 03021A05 0004 14
					adigestOID[0] = 0x30;
					adigestOID[1] = 0x21;
					adigestOID[2] = 0x30;
					adigestOID[3] = 0x09;
					adigestOID[4] = 0x06;
					adigestOID[5] = 0x05;
					adigestOID[6] = 0x2B;
					adigestOID[7] = 0x0E;
					adigestOID[8] = 0x03;
					adigestOID[9] = 0x02;
					adigestOID[10] = 0x1A;
					adigestOID[11] = 0x05;
					adigestOID[12] = 0x00;
					adigestOID[13] = 0x04;
					adigestOID[14] = 0x14;
					digestInfo = adigestOID;
					digestValue = Digest("SHA-1", plain); //digest
					System.arraycopy(digestValue, 0, digestInfo, 15, digestValue.length);
					
					signMechanism.mechanism = CKM_RSA_PKCS;
				}
				else if(signAlg.matches("sha256WithRSA"))
				{
					// 51 bytes = a 19-byte fixed prefix followed by the 32-byte SHA-256 digest
					// copied in at offset 19.
					byte[] adigestOID = new byte[51];
					// 0x3031300D0609 608648016503040201 0500 0420
					adigestOID[0] = 0x30;
					adigestOID[1] = 0x31;
					adigestOID[2] = 0x30;
					adigestOID[3] = 0x0D;
					adigestOID[4] = 0x06;
					adigestOID[5] = 0x09;
					adigestOID[6] = 0x60;
					adigestOID[7] = (byte)0x86;
					adigestOID[8] = 0x48;
					adigestOID[9] = 0x01;
					adigestOID[10] = 0x65;
					adigestOID[11] = 0x03;
					adigestOID[12] = 0x04;
					adigestOID[13] = 0x02;
					adigestOID[14] = 0x01;
					
					adigestOID[15] = 0x05;
					adigestOID[16] = 0x00;

					adigestOID[17] = 0x04;
					adigestOID[18] = 0x20;
					digestInfo = adigestOID;
					digestValue = Digest("SHA-256", plain); //digest
					System.arraycopy(digestValue, 0, digestInfo, 19, digestValue.length);
					
					signMechanism.mechanism = CKM_RSA_PKCS;
				}
				else if(signAlg.matches("MD5WithRSA"))
				{
					// 34 bytes = an 18-byte fixed prefix followed by the 16-byte MD5 digest copied
					// in at offset 18.
					byte[] adigestOID = new byte[34];
					// 0x3020300C0608 2A864886F70D0205 0500 0410
					adigestOID[0] = 0x30;
					adigestOID[1] = 0x20;
					adigestOID[2] = 0x30;
					adigestOID[3] = 0x0C;
					adigestOID[4] = 0x06;
					adigestOID[5] = 0x08;
					adigestOID[6] = 0x2A;
					adigestOID[7] = (byte)0x86;
					adigestOID[8] = 0x48;
					adigestOID[9] = (byte)0x86;
					adigestOID[10] = (byte)0xF7;
					adigestOID[11] = 0x0D;
					adigestOID[12] = 0x02;
					adigestOID[13] = 0x05;
					adigestOID[14] = 0x05;
					
					adigestOID[15] = 0x00;

					adigestOID[16] = 0x04;
					adigestOID[17] = 0x10;
					digestInfo = adigestOID;
					digestValue = Digest("MD5", plain); //digest
					System.arraycopy(digestValue, 0, digestInfo, 18, digestValue.length);
					
					signMechanism.mechanism = CKM_RSA_PKCS;
				}
				
				// 전자서명 문자열 생성
				m_p11.C_SignInit(tokenData.getSession(),signMechanism,handle);
				signValue = m_p11.C_Sign(tokenData.getSession(),digestInfo); 
			}
			else
			{
				if(signAlg.matches("sha1WithRSA"))
				{
					signMechanism.mechanism = CKM_SHA1_RSA_PKCS;
				}
				else if(signAlg.matches("sha256WithRSA"))
				{
					signMechanism.mechanism = CKM_SHA256_RSA_PKCS;
				}
				else if(signAlg.matches("MD5WithRSA"))
				{
					signMechanism.mechanism = CKM_MD5_RSA_PKCS;
				}
				
				// 전자서명 문자열 생성
				m_p11.C_SignInit(tokenData.getSession(),signMechanism,handle);
				signValue = m_p11.C_Sign(tokenData.getSession(),plain);
			}
			
			return signValue;
		}
		catch(PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed signature::" + e.getMessage());
		}
	 
	}
	
	/**
	 * 개인키로 복호화
	 * <p>[parameters] keyID : 인증서에 대한 keyID 정보
	 * <p>[parameters] decryptAlg : 복호화 알고리즘
	 * <p>[parameters] cipherdata : 암호문
	 * <p>[exception] PKCS11Exception,  Exception.
	 */
	public byte[] prikeyDecrypt(byte[] keyID, String decryptAlg, byte[] cipherdata) throws Exception,PKCS11Exception
	{
		long handle = 0;
		byte[] plain = new byte[cipherdata.length];
		TokenData tokenData = null;	
		int nRetryTokenType = 0;

		try
		{
			CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[2]; 
			CK_ATTRIBUTE attr_Type = new CK_ATTRIBUTE();
			CK_ATTRIBUTE attr_KeyID = new CK_ATTRIBUTE();
			
			int nIndex = getTokenIndex(keyID);
			
			tokenData = m_CertList.get(nIndex);
			
			attr_Type.type = 0;
			attr_Type.pValue = CKO_PRIVATE_KEY;
			attr_KeyID.type = 0x102;
			attr_KeyID.pValue = tokenData.getKeyID();

			attrs[0]=attr_Type;
			attrs[1]=attr_KeyID;

			m_p11.C_FindObjectsInit (tokenData.getSession(),attrs);
			
			long l[] = m_p11.C_FindObjects (tokenData.getSession(),MAX_CERTS);
			
			if(l.length > 0)
				handle = l[0];

			m_p11.C_FindObjectsFinal (tokenData.getSession());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed search private key::" + e.getMessage());
		}
		
		try
		{
			CK_MECHANISM decryptMechanism =new CK_MECHANISM(0L);

			if(decryptAlg.matches("RSA"))
			{
				decryptMechanism.mechanism = CKM_RSA_PKCS;
			}
			else if(decryptAlg.matches("ECC"))
			{
				// For ECC, the derive mechanism is passed to C_DecryptInit. Whether it succeeds
				// depends on the token.
				decryptMechanism.mechanism = CKM_ECDH1_DERIVE;
			}
			else
			{
				throw new Exception("not support encrypt key algorithm " + decryptAlg);
			}

			m_p11.C_DecryptInit(tokenData.getSession(),decryptMechanism,handle); 
			int nPlain = m_p11.C_Decrypt(tokenData.getSession(),0,cipherdata,0,cipherdata.length,0,plain,0,cipherdata.length);
			
			return Arrays.copyOf(plain, nPlain);
		}
		catch(PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed decrypt publickey :: Alorithm = " + decryptAlg + " :: " + e.getMessage());
		}
	}
	
	/**
	 * 메세지의 다이제스트 계산
	 * <p>[parameters] digestAlg : 다이제스트 알고리즘 
	 * <p>[parameters] plain : 다이제스트를 할 메세지
	 * <p>[exception] Exception.
	 */
	public byte[] Digest(String digestAlg, byte[] plain) throws Exception
	{
		byte[] digestValue = (byte[])null;

		try
		{			
			MessageDigest digest = null;

			digest = MessageDigest.getInstance(digestAlg);
			digestValue = digest.digest(plain);

			return digestValue;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed signature::" + e.getMessage());
		}
	}
	
	/**
	 * VID 가져오기
	 * <p>[parameters] keyID : 개인키의 키아이디
	 * <p>[exception]  Exception.
	 */
	public byte[] getVID(byte[] keyID) throws Exception
	{	
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1]; 
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		String VIDLabel = null;

		byte[] vid = (byte[])null;
		
		try
		{
			int nIndex = getTokenIndex(keyID);
			
			TokenData tokenData = m_CertList.get(nIndex);
			
			VIDLabel="R4VID="+  new String(byte2HexStr(tokenData.getKeyID()));
			attr.type = CKA_LABEL;
			// Here the label is passed as a String, whereas setVID and deleteCertAndKey pass
			// getBytes(). The match depends on how the wrapper converts each value.
			attr.pValue = VIDLabel;

			attrs[0]=attr;

			m_p11.C_FindObjectsInit (tokenData.getSession(),attrs);
			
			long l[] = m_p11.C_FindObjects (tokenData.getSession(),MAX_CERTS); 
			
			if(l.length > 0)
				vid = getAttrValue(tokenData.getSession(), l[0], m_p11,PKCS11Constants.CKA_VALUE);
			
			m_p11.C_FindObjectsFinal (tokenData.getSession());
			
			return vid;
		}
		catch(Exception e)
			{
				e.printStackTrace();
				throw new Exception("Unsuccesfully FindObjects secuence::" + e.getMessage());
			}	
	}
	
	/**
	 * 객체의 속성값을 가져온다.
	 * <p>[parameters] session : 접속된 자원의 handle
	 * <p>[parameters] oHandle : 접속된 자원의 호출 정보 
	 * <p>[parameters] p11 : pkcs11 모듈의 세션 정보
	 * <p>[parameters] ValueType : 자원이 가지고 있는 정보의 타입
	 */
	private byte[] getAttrValue(long session, long oHandle, PKCS11 p11, long ValueType) throws Exception
	{	
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1]; 
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE(ValueType);
		attrs[0] = attr;
		
		byte[] bytes=(byte[])null;
		
		try
		{
			p11.C_GetAttributeValue (session, oHandle, attrs);
			bytes = attrs[0].getByteArray();
			
			if (bytes == null)
				throw new Exception("unexpectedly retrieved null byte array");
			
			return bytes;
		}
		catch(Exception e)
			{
				e.printStackTrace();
				throw new Exception("Cannot close sesion::" + e.getMessage());
			}		
	}

	/**
	 * 객체의 속성값을 설정한다.
	 * <p>[parameters] session : 접속된 자원의 handle
	 * <p>[parameters] oHandle : 접속된 자원의 호출 정보 
	 * <p>[parameters] p11 : pkcs11 모듈의 세션 정보
	 * <p>[parameters] ValueType : 자원이 가지고 있는 정보의 타입
	 */
	private boolean setAttrValue(long session, long oHandle, PKCS11 p11, long ValueType, byte[] Value) throws Exception
	{	
		boolean bRet = true;
		
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1]; 
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE(ValueType, (Object)Value);
		attrs[0] = attr;
		
		byte[] bytes=(byte[])null;
		
		try
		{
			p11.C_SetAttributeValue (session, oHandle, attrs);
		}
		catch(Exception e)
		{
			bRet = false;
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		return bRet;
	}
	
	/**
	 *  keyID 에 해당하는 공개키 정보
	 *  <p>[parameters] keyID :  keyID
	 *  @exception (Exception, PKCS11Exception)
	 */
	public byte[] getPublickey(byte[] keyID) throws Exception
	{
		TokenData tokenData = null;

		try
		{
	    	int nIndex = getTokenIndex(keyID);
	    	
	    	if(nIndex >=0)
	    		tokenData = m_CertList.get(nIndex);
	    	else
	    		throw new Exception("Invalid KeyID");
		}
		catch(PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		return tokenData.getPubkey();
	}	
	
	/**
	 *  keyID 에 해당하는 토큰에 등록된 인증서 가져오기.
	 *  <p>[parameters] keyID :  keyID
	 *  @exception (Exception, PKCS11Exception)
	 */
	public byte[] getCertValue(byte[] keyID) throws Exception
	{
		TokenData tokenData = null;

		try
		{
			int nIndex = getTokenIndex(keyID);
			
			if(nIndex >= 0)
				tokenData = m_CertList.get(nIndex);
			else
	    		throw new Exception("Invalid KeyID");
		}
		catch(PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		return tokenData.getCertValue();
	}
	
	/**
	 *  nIndex 에 해당하는 인증서를 가져오기
	 *  <p>[parameters] nIndex :  index number
	 *  @exception (Exception, PKCS11Exception)
	 */
	public byte[] getCertValue(int nIndex) throws Exception
	{
		TokenData tokenData = null;

		try
		{
			System.out.println("empty 여부" + m_CertList.isEmpty());
			System.out.println("m_CertList.size()" +m_CertList.size());
			
			// A negative nIndex passes this check, and m_CertList.get then throws
			// ArrayIndexOutOfBoundsException, which is not caught here.
			if(m_CertList.isEmpty() == false && m_CertList.size() > nIndex)
				tokenData = m_CertList.get(nIndex);
			else
				throw new Exception("Invalid Cert Index");
		}
		catch(PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		return tokenData.getCertValue();
	}
	
	/**
	 *  전체 인증서 갯수
	 *  @exception (Exception, PKCS11Exception)
	 */	
	public int getCertCount() throws Exception
	{
		if(m_CertList.isEmpty() == true)
			return 0;
		
		return m_CertList.size();
	}
	
	/**
	 *  nIndex 에 해당하는 등록된 keyID 가져오기
	 *  <p>[parameters] nIndex :  index number
	 *  @exception (Exception, PKCS11Exception)
	 */
	public byte[] getKeyID(int nIndex) throws Exception
	{
		byte[] keyID=(byte[])null;
		
		try
		{
			if(m_CertList.isEmpty() == false && m_CertList.size() > nIndex)
				keyID = (m_CertList.get(nIndex)).getKeyID();
			else
				throw new Exception("Invalid Cert Index");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("Not found KeyID ::" + e.getMessage());			
		}
		
		return keyID;
	}
	
	/**
	 *  keyID 에 해당하는 token index 를 가져오기
	 *  <p>[parameters] keyID :  keyID
	 *  @exception (Exception, PKCS11Exception)
	 */	
	public int getTokenIndex(byte[] keyID) throws Exception
	{
		int nIndex = -1;
		
		try
		{
			if(m_CertList.isEmpty() == false)
			{
				for(int nCount=0; nCount < m_CertList.size(); nCount++)
				{
					if(Arrays.equals(keyID, m_CertList.get(nCount).getKeyID()))
					{
						nIndex = nCount;
						return nIndex;
					}
				}
			}
			else
				throw new Exception("Not found Token Index");			
		}
		catch(Exception e)
		{
			nIndex = -1;
			e.printStackTrace();
			throw new Exception("Not found KeyID ::" + e.getMessage());			
		}
		
		return nIndex;
	}

	/**
	 *  keyID 에 해당하는 token의 session id를 가지고 오기
	 *  <p>[parameters] keyID :  keyID
	 *  @exception (Exception, PKCS11Exception)
	 */
	public long getKeyIDSession(byte[] keyID) throws Exception
	{
		long session =0;		
		try
		{
			int nIndex = getTokenIndex(keyID);
			
			TokenData tokenData = m_CertList.get(nIndex);
			
			session = tokenData.getSession();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		return session;
	}
	
	/**
	 *  바이트 배열을 소문자 16진수 문자열로 표시해준다.
	 *  <p>[parameters] b:  bytearray
	 *  @exception none
	 */
	private static String byte2HexStr(byte[] b)
	{
		  String hs="";
		  String stmp="";
		  
		  for (int n=0;n<b.length;n++) {
		   stmp=(java.lang.Integer.toHexString(b[n] & 0XFF));
		   if (stmp.length()==1) hs=hs+"0"+stmp;
		   else hs=hs+stmp;
		  }
		  
		  return hs.toLowerCase();
	}

	/**
	 *  에러 코드를 리턴
	 *  @exception none
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 *  에러 코드를 설정
	 *  @exception none
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 *  에러 메세지를 리턴
	 *  @exception none
	 */	
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 *  에러 메세지를 설정
	 *  @exception none
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
