/*
 * Wraps a PKCS #11 library through the JDK's internal sun.security.pkcs11.wrapper classes to list
 * the certificates on present tokens and sign with matching private keys. Construction runs
 * initialize, which loads the library by reflection, opens a read/write session per slot that has
 * a token and fills m_CertList with one TokenData per certificate object found. The public methods
 * take an index into that list, and those indexes resolve only until finalizeToken clears it and
 * closes the sessions recorded in m_sessionVec. Signature searches the certificate's session for a
 * private key with the same CKA_ID, then signs either through a token-side hash mechanism or over
 * a locally built DigestInfo with CKM_RSA_PKCS.
 */
package com.fendetra.jws.cert.storage.securetoken;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Vector;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class PKCS11Helper_BAK
{
	/**
	 * Per-certificate record holding the session it was found in, its CKA_ID and CKA_VALUE, and a
	 * token type that decides how Signature builds its input.
	 */
	private class TokenData
	{
		private long m_session;
		private byte[] m_KeyID = null;
		private byte[] m_certValue = null;
		private byte[] m_VID = null;
		public static final int CKF_TOKEN_DEFAULT = 0x00000000;
		public static final int CKF_TOKEN_ETOKEN = 0x00000001;
		
		/**
		 * Stays CKF_TOKEN_DEFAULT unless setTokenType sees a matching manufacturer ID.
		 */
		private int TokenType = CKF_TOKEN_DEFAULT;
		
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

		public void setKeyIDAndCert(byte[] keyID, byte[] certValue)
		{
			m_certValue = certValue;
			m_KeyID = keyID;
		}
		
		public byte[] getKeyID()
		{
			return m_KeyID;
		}
		
		public byte[] getCertValue()
		{
			return m_certValue;
		}

		public void setVID(byte[] vid)
		{
			m_VID = vid;
		}
		
		public byte[] getVID()
		{
			return m_VID;
		}
		/**
		 * Case-insensitive substring match on the token's manufacturer ID; a non-matching ID
		 * leaves the current type unchanged, and a null ID throws NullPointerException.
		 */
		public void setTokenType(String MenufacID)
		{
			boolean bTokenType = 
			MenufacID.matches("(?i).*Rainbow.*");
			if(bTokenType)
			{
				TokenType = CKF_TOKEN_ETOKEN;
			}
		}
		public int getTokenType()
		{
			return TokenType;
		}
	}

	/**
	 * Upper bound passed to each C_FindObjects call, so at most 100 handles come back from one
	 * search.
	 */
	private static int MAX_CERTS = 100;
	String m_initArgs = "";
	String m_pk11LibPath = "";
	String m_name = "";
	
	/**
	 * Raw Vector of Long session handles, one per opened session with a non-zero handle;
	 * finalizeToken closes them in insertion order.
	 */
	Vector  m_sessionVec = new Vector();
	/**
	 * Indexed by the nIndex arguments of the public methods; entries are in slot order, then in
	 * object order within each slot.
	 */
	Vector<TokenData> m_CertList = new Vector<TokenData>();	
	PKCS11 m_p11 = null;
	
	/**
	 * Loads the PKCS #11 library and collects the certificates found on the
	 * present tokens.
	 */
	public PKCS11Helper_BAK(String pk11LibPath, String initArgs) throws Exception 
	{
		this.m_initArgs = initArgs;
		this.m_pk11LibPath = pk11LibPath;
		initialize();
	}

	public PKCS11Helper_BAK(String pk11LibPath) throws Exception 
	{
		// Null init args leave CK_C_INITIALIZE_ARGS.pReserved null.
		this.m_initArgs = null;
		this.m_pk11LibPath = pk11LibPath;
		initialize();
	}

	/**
	 * Returns the name of this token.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Every other method dereferences m_p11 and m_CertList, so this must have run first.
	 */
	private void initialize() throws Exception, PKCS11Exception
	{
		long[] slot = (long[]) null;
		long hSession = 0;
		int i;
		
		CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];			
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();			
        CK_TOKEN_INFO ckti = null;
		
		initArgs.pReserved = this.m_initArgs;
		// The CKF_OS_LOCKING_OK flag is left unset.
		initArgs.flags = 0;

		// getInstance is found by name, not by signature, because the two branches below call it
		// with different argument lists; if several public methods share the name, the last one in
		// getMethods order is kept.
		Method[] methods = PKCS11.class.getMethods();
		Method p11Getinstance = null;
		for(i=0;i<methods.length;i++)
		{
			if(methods[i].getName().equals("getInstance"))
				p11Getinstance = (Method)methods[i];
		}
		
		try 
		{
			File pkcs11LibFile = new File(m_pk11LibPath);
			// The canonical path resolves relative paths and symbolic links before the native
			// library is loaded.
			m_pk11LibPath = pkcs11LibFile.getCanonicalPath();
			
			String version = System.getProperty("java.version");

			// For "1.8.0_292" the indexOf("1.8") test matches, and "11.0.2" does not start with
			// "1.", so both take the four-argument form; a "1.5.0" string takes the three-argument
			// form.
			if ((version.indexOf("1.6") > -1) || (version.indexOf("1.7") > -1) || (version.indexOf("1.8") > -1) || !version.startsWith("1."))
	            m_p11 = (PKCS11)p11Getinstance.invoke(null, m_pk11LibPath, "C_GetFunctionList", initArgs, false);        	
			else if (version.indexOf("1.5") > -1)
	            m_p11 = (PKCS11)p11Getinstance.invoke(null, m_pk11LibPath, initArgs, false);
	        else {
	            System.err.println("Unsupported version of VM");
				// Returning here leaves m_p11 null and m_CertList empty without an exception, so
				// the constructor completes with zero certificates.
				return;
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Problem using java reflection with pkcs11 classes::" + e.getMessage());
		}
	
		
		try
		{
			// true restricts the list to slots with a token present.
			slot = m_p11.C_GetSlotList(true);
		}
		catch (Exception e)
		{
			throw new Exception("Getting Slot List::" + e.getMessage());
		}

		// The list is cleared once, so the certificates of every slot that has a token are listed.
		m_CertList.clear();
		for (long s : slot)
		{
			try 
			{
				// Get information about the token.
				ckti = m_p11.C_GetTokenInfo(s);
			}
			catch (Exception e)
			{
				throw new Exception("Getting token Info::" + e.getMessage());
			}
			
			try
			{
				// open a read/write serial session
				hSession = m_p11.C_OpenSession(s, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
				// A zero handle is not recorded in m_sessionVec but is still used for the object
				// search below.
				if(hSession != 0)
					m_sessionVec.add(new Long(hSession));
			}
			catch (Exception e)
			{
				throw new Exception("Opening a new Session::" + e.getMessage());
			}

			// One template is reused for every slot, matching each object whose CKA_CLASS is
			// CKO_CERTIFICATE.
			attr.type = PKCS11Constants.CKA_CLASS;
			attr.pValue = new Long (PKCS11Constants.CKO_CERTIFICATE);
			attrs[0] = attr;
			try
			{
				m_p11.C_FindObjectsInit(hSession, attrs);
				long[] l = m_p11.C_FindObjects(hSession, MAX_CERTS);
				for (long objectHandle : l)
				{
					byte[]  keyID = getAttrValue(hSession, objectHandle, m_p11, PKCS11Constants.CKA_ID);
					if (attr.pValue == null)
						continue;
					// Each certificate gets its own TokenData but shares the slot's session, so
					// several indexes can carry the same session handle.
					TokenData tokenData= new TokenData(); 
					tokenData.setSession(hSession);
					tokenData.setKeyIDAndCert(keyID, getAttrValue(hSession, objectHandle, m_p11, PKCS11Constants.CKA_VALUE));
					// manufacturerID is a blank-padded char array; the leading and trailing .* in
					// the pattern tolerate the padding.
					tokenData.setTokenType(new String(ckti.manufacturerID));
					m_CertList.add(tokenData);
				}
				// Ends the search so the session can start another find in Signature or getVID.
				m_p11.C_FindObjectsFinal(hSession);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception("Unsuccesfully FindObjects secuence::" + e.getMessage());
			}
		}
	}
	
	private void closeSession(int nIndex) throws Exception
	{
		// Only checks nIndex against m_CertList and reads the entry; no PKCS #11 call is made.
		TokenData tokenData = null;
		try
		{
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
				throw new Exception("Invalid Cert Index");
			
			tokenData = (TokenData)m_CertList.get(nIndex);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * Clears m_CertList first so no index resolves, then closes each recorded session and
	 * finalizes the library; m_p11 is set to null only if all of that succeeds, and m_sessionVec
	 * keeps its entries.
	 */
	public void finalizeToken() throws Exception, Throwable
	{
		try
		{
			long session = 0;
			int nCount = 0;
			int nSize = m_sessionVec.size();
			
			m_CertList.clear();
			
			// nSize counts down while nCount counts up from 0; with three sessions it closes
			// entries 0, 1 and 2.
			while(nSize > 0)
			{
				session = ((Long)m_sessionVec.get(nCount)).longValue();
				m_p11.C_CloseSession(session);
				nSize--;
				nCount++;
			}			
			m_p11.finalize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		m_p11 = null;
	}
	
	/**
	 * Logs in as CKU_USER on the session holding certificate nIndex; a negative index passes the
	 * size check, and the exception Vector.get then throws is wrapped like the other failures.
	 */
	public void login(int nIndex, String sPin) throws Exception, PKCS11Exception
	{
		TokenData tokenData = null;
		try
		{
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
				throw new Exception("Invalid Cert Index");
			
			tokenData = (TokenData) m_CertList.get(nIndex);

			m_p11.C_Login(tokenData.getSession(), PKCS11Constants.CKU_USER, sPin.toCharArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
	}
	
	public void logout(int nIndex) throws Exception, PKCS11Exception
	{
		TokenData tokenData = null;
		try
		{
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
				throw new Exception("Invalid Cert Index");
			
			tokenData = (TokenData) m_CertList.get(nIndex);
			m_p11.C_Logout(tokenData.getSession());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * If no private key matches the certificate's CKA_ID, handle stays 0 and is passed to
	 * C_SignInit as is.
	 */
	public byte[] Signature(int nIndex, String signAlg, byte[] plain) throws Exception, PKCS11Exception
	{
		long handle = 0;
		TokenData tokenData = null;
		CK_MECHANISM signMechanism = null;
		int nRetryTokenType = 0;//nRetryTokenType=0(Basic, 1(eToken)
		
		try
		{
			CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[2];			
			CK_ATTRIBUTE attr_Type = new CK_ATTRIBUTE();			
			CK_ATTRIBUTE attr_KeyID = new CK_ATTRIBUTE();
			
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
				throw new Exception("Invalid Cert Index");
			tokenData = (TokenData) m_CertList.get(nIndex);
			
			attr_Type.type = PKCS11Constants.CKA_CLASS;
			attr_Type.pValue = new Long (PKCS11Constants.CKO_PRIVATE_KEY);
			attr_KeyID.type = PKCS11Constants.CKA_ID;
			attr_KeyID.pValue = tokenData.getKeyID();
			
			attrs[0] = attr_Type;
			attrs[1] = attr_KeyID;
			
			m_p11.C_FindObjectsInit(tokenData.getSession(), attrs);
			long[] l = m_p11.C_FindObjects(tokenData.getSession(), MAX_CERTS);
			// Only the first matching key is used.
			if(l.length>0)
				handle = ((long[])l)[0];
			
			m_p11.C_FindObjectsFinal(tokenData.getSession());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed search private key::" + e.getMessage());
		}
		
		try
		{
			signMechanism = new CK_MECHANISM();
			byte[] signValue;
			
			// For tokens whose manufacturer ID contains "Rainbow", the digest is computed here,
			// put after its DigestInfo prefix and signed with plain CKM_RSA_PKCS.
			if(tokenData.getTokenType() == TokenData.CKF_TOKEN_ETOKEN)
			{
				byte[] digestValue = (byte[])null;
				byte[] digestInfo = (byte[])null;
				
				// matches() requires the whole string to equal the pattern, so the test is exact
				// and case-sensitive: "SHA1withRSA" selects no branch.
				if(signAlg.matches("sha1WithRSA"))
				{
					digestValue  = Digest("SHA-1", plain);
					digestInfo = new byte[] {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};
					signMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS; 
				}
				else if(signAlg.matches("sha256WithRSA"))
				{
					digestValue  = Digest("SHA-256", plain);
					digestInfo = new byte[] {0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
					signMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				}
				else if(signAlg.matches("MD5WithRSA"))
				{
					digestValue  = Digest("MD5", plain);
					digestInfo = new byte[] {0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10};
					signMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS; 
				}
				m_p11.C_SignInit(tokenData.getSession(), signMechanism, handle);
				// The signed input is prefix then hash: for SHA-256, 19 prefix bytes plus 32 hash
				// bytes give 51 bytes for CKM_RSA_PKCS to pad and sign.
				byte[] signInput = new byte[digestInfo.length + digestValue.length];
				System.arraycopy(digestInfo, 0, signInput, 0, digestInfo.length);
				System.arraycopy(digestValue, 0, signInput, digestInfo.length, digestValue.length);
				signValue = m_p11.C_Sign(tokenData.getSession(), signInput);
			}
			else
			{
				// Here the token hashes itself, so the chosen CKM_*_RSA_PKCS mechanism receives
				// plain unhashed.
				if(signAlg.matches("sha1WithRSA"))
					signMechanism.mechanism = PKCS11Constants.CKM_SHA1_RSA_PKCS;
				
				if(signAlg.matches("sha256WithRSA"))
					signMechanism.mechanism = PKCS11Constants.CKM_SHA256_RSA_PKCS;
				else if(signAlg.matches("MD5WithRSA"))
					signMechanism.mechanism = PKCS11Constants.CKM_MD5_RSA_PKCS;
				
				m_p11.C_SignInit(tokenData.getSession(), signMechanism, handle);
				signValue = m_p11.C_Sign(tokenData.getSession(), plain);
			}
			
			return signValue;
		}
		catch (PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed signature::" + e.getMessage());
		}
	}
	
	
	/**
	 * Hashes with the installed JCA provider for digestAlg; an unknown algorithm name surfaces as
	 * the message of the wrapped exception.
	 */
	public byte[] Digest(String digestAlg, byte[] plain) throws Exception
	{
		byte[] digestValue = (byte[])null;
		
		try
		{
			MessageDigest digest = null;
			digest = MessageDigest.getInstance(digestAlg);
			digestValue  = digest.digest(plain);
			return digestValue;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("failed signature::" + e.getMessage());
		}
	}
	
	/**
	 * Returns the CKA_VALUE of the first object whose CKA_LABEL is "R4VID=" followed by the
	 * lowercase hex CKA_ID, or null when no object matches.
	 */
	public byte[] getVID(int nIndex) throws Exception
	{
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];			
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		String VIDLabel = null;
		byte[] vid = (byte[])null;
		
		TokenData tokenData = null;
		try
		{
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
				throw new Exception("Invalid Cert Index");
			tokenData = (TokenData) m_CertList.get(nIndex);
			
			// the VID object is labelled with the hex key ID
			VIDLabel = "R4VID="+ byte2HexStr(tokenData.getKeyID());
			
			attr.type = PKCS11Constants.CKA_LABEL;			
			attr.pValue = VIDLabel;
			attrs[0] = attr;
			m_p11.C_FindObjectsInit(tokenData.getSession(), attrs);
			long[] l = m_p11.C_FindObjects(tokenData.getSession(), MAX_CERTS);
			if(l.length>0)
				vid = getAttrValue(tokenData.getSession(), ((long[])l)[0], m_p11, PKCS11Constants.CKA_VALUE);


			
			m_p11.C_FindObjectsFinal(tokenData.getSession());
			return vid;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Unsuccesfully FindObjects secuence::" + e.getMessage());
		}
	}
	
	private byte[] getAttrValue(long session, long oHandle, PKCS11 p11, long ValueType) throws Exception
	{
		// The template names only the attribute type; C_GetAttributeValue fills its value.
		CK_ATTRIBUTE[] attrs = {new CK_ATTRIBUTE(ValueType)};
		byte[] bytes = (byte[])null;
		
		try
		{
			p11.C_GetAttributeValue(session, oHandle, attrs);
			bytes = attrs[0].getByteArray();
			// A null result becomes an exception, so callers never receive null from this method.
			if (bytes == null)
				throw new Exception("unexpectedly retrieved null byte array");
			return bytes;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
	}
	
	/**
	 * Returns the stored array itself; the catch handles only PKCS11Exception, so "Invalid Cert
	 * Index" propagates unwrapped.
	 */
	public byte[] getCertValue(int nIndex) throws Exception
	{
		TokenData tokenData = null;
		try
		{
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
					throw new Exception("Invalid Cert Index");
			
			tokenData = (TokenData) m_CertList.get(nIndex);

		}
		catch (PKCS11Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}
		
		return tokenData.getCertValue();
	}
	
	public int getCertCount() throws Exception
	{
		if(m_CertList.isEmpty())
			return 0;
		else
			return m_CertList.size();
	}

	/**
	 * Exposes the raw session handle to callers for their own PKCS #11 calls on that session.
	 */
	public long getCertSession(int nIndex) throws Exception
	{
		TokenData tokenData = null;
		long session=0;
		try
		{
			if(m_CertList.isEmpty() || m_CertList.size() <= nIndex)
				throw new Exception("Invalid Cert Index");

			tokenData = (TokenData) m_CertList.get(nIndex);
			session= tokenData.getSession();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Cannot close sesion::" + e.getMessage());
		}

		return session;
	}
	
	private static  String byte2HexStr(byte[] b)
	{
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++)
		{
			// Two hex digits per byte: {0x0A, 0xFF} gives "0aff"; the & 0xff keeps negative bytes
			// from becoming "ffffff.." strings.
			stmp = (Integer.toHexString(b[n] & 0xff));
			if (stmp.length() == 1)
			{
				hs = hs + "0" + stmp;
			}
			else
			{
				hs = hs + stmp;
			}
		}
		return hs.toLowerCase();
	}
}
