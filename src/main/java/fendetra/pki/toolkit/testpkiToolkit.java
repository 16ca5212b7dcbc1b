/*
 * Wraps a native PKI toolkit through JNI for signing, verification, certificate parsing, hashing,
 * Base64, encryption, PFX and certificate-request work. A static initializer picks and loads a 32-
 * or 64-bit native library before any native method runs. Each native method returns an int
 * status, while its byte[] outputs are kept in private fields through matching Set... methods and
 * read back with Get... methods. Callers stage signing inputs with SetSignData or SetSignDataST
 * before a signing call, and must read each result before the next call that writes the same
 * field.
 */
package fendetra.pki.toolkit;

import com.fendetra.jws.app.jni.JniLibraryLoader;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.util.ArrayList;

public class testpkiToolkit {
	private String    m_ConfPath;
	
	/**
	 * Public buffers that test fills from string bytes; each length field holds the byte count of
	 * its array, not the string's character count.
	 */
	public  byte[]  userCert ;
	public  int  userCertlen;
	public  byte[]  userPriKey ;
	public  int  userPriKeylen;
	/**
	 * Written only by sendByteArrayResults, which replaces the array rather than filling it;
	 * contentlen is not updated there.
	 */
	public  byte[]  contentbuf;
	public  int  contentlen;
	/**
	 * Starts at 0 for every new instance; nothing in this class changes it or the two message
	 * fields below.
	 */
	public  int  errcode = 0;
	public  String  errmessage;
	public  String  errdetailmessage;
	private byte[]  m_userCert;
	private byte[]  m_userPriKey;
	private byte[]  m_signContent;
	/**
	 * Option codes are passed through untouched, so their meaning and valid range are whatever the
	 * native toolkit accepts.
	 */
	private int    m_nsignOption;
	private int    m_nsignReturnType;
	private int    m_nMsgDigestOption;
	private byte[] m_signedData;
	/**
	 * Holds the already-signed input for the ST variant; SetSignData never clears it, so it stays
	 * until SetSignDataST runs again.
	 */
	private byte[] m_st_signedData;
	private byte[] m_signedContent;
	private byte[] m_signedCert;
	private byte[] m_Version;
	private byte[] m_Serial;
	private byte[] m_SignatureAlgId;
	private byte[] m_Issuer;
	private byte[] m_Subject;
	private byte[] m_SubjectPublicKeyAlgId;
	private byte[] m_From;
	private byte[] m_To;
	private byte[] m_signature;
	private byte[] m_subjectAltName;
	private byte[] m_issuerAltName;
	private byte[] m_keyUsage;
	private byte[] m_extKeyUsage;
	private byte[] m_policy;
	private byte[] m_Certpolicy;
	private byte[] m_CertpolicyCPSuri;
	private byte[] m_CertpolicyExplicitText;
	private byte[] m_policyMapping;
	private byte[] m_basicConstraint;
	private byte[] m_policyConstraint;
	private byte[] m_distributionPoints;
	private byte[] m_authorityKeyId;
	private byte[] m_authorityCertIssuer;
	private byte[] m_authorityCertSerialNumber;
	private byte[] m_subjectKeyId;
	private byte[] m_publicKey;
	private byte[] m_authorityInfoAccess;
	private byte[] m_PolicyIDs;
	/**
	 * Only integer among the certificate fields; it reads as 0 until SetnRemainDate runs.
	 */
	private int    m_nRemainDate;
	
	private byte[] m_RevokeDate;
	
	private byte[] m_HashedData;
	
	private byte[] m_Base64encode;
	private byte[] m_Base64decode;
	
	/**
	 * One slot for both SymmEncryption and EncryptData results, so whichever setter runs last
	 * decides what either getter returns.
	 */
	private byte[] m_EncData;
	/**
	 * Shared by SymmDecryption and DecryptData results in the same way as m_EncData.
	 */
	private byte[] m_DecData;
	
	private byte[] m_RandomValue;
	
	private byte[] m_PrivateKeyInfo;
	private byte[] m_PrivateKey_noRvalue;
	
	private byte[] m_Pfx;
	private byte[] m_Pfx_SignCert;
	private byte[] m_Pfx_SignPri;
	private byte[] m_Pfx_KmCert;
	private byte[] m_Pfx_KmPri;
	private byte[] m_Pfx_Capubs;
	
	private byte[] m_CMP_SignCert;
	private byte[] m_CMP_SignPri;
	private byte[] m_CMP_KmCert;
	private byte[] m_CMP_KmPri;
	private byte[] m_CMP_Capubs;
	
	private byte[] m_add_RandomV_SignPri;
	private byte[] m_add_RandomV_KmPri;
	private byte[] m_add_RandomV_PrivateKey;
	
	private byte[] m_rasEncData;
	private byte[] m_rasDecData;

	private byte[] m_change_SignPri;
	private byte[] m_change_KmPri;
	
	/**
	 * Raw lists whose elements must be byte[]; any other element type fails with
	 * ClassCastException in the index getters.
	 */
	private ArrayList m_CertList;
	private ArrayList m_CrlList;
	
	/**
	 * Zero until SetUACInstence stores a handle.
	 */
	private long m_UACHahdle;
	
	// Loads the native toolkit library matching the JVM bitness
	static 
	{
		// Builds the library folder from the system program-files directory plus two fixed
		// subfolders, joined with the platform file separator.
		String strPath = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator() + "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra";
		
		// This property is usually "32" or "64"; if it is missing, the null never equals "64", so
		// the 32-bit library name is chosen.
		String strArch = System.getProperty("sun.arch.data.model");

		JniLibraryLoader jniLibLoader = new JniLibraryLoader();
		try {
			if("64".equals(strArch)) {
				jniLibLoader.loadLibrary(strPath, "CCWJapi64");
			}
			else {
				jniLibLoader.loadLibrary(strPath, "CCWJapi");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Stores references to the caller's arrays without copying, so changing those arrays
	 * afterwards changes what a later signing call sees.
	 */
	public  void SetSignData(
			byte[] userCert, 
			byte[] userPriKey, 
			byte[] content,
			int nMsgDigestOption, 
			int nsignOption, 
			int signReturnType
		)
	{

		m_userCert = userCert;
		m_userPriKey = userPriKey; 
		m_signContent = content;
		m_nMsgDigestOption = nMsgDigestOption;
		m_nsignOption = nsignOption;
		m_nsignReturnType = signReturnType;
 
	}
	
	/**
	 * Clears any private key left by SetSignData, so the ST path works from the signed data and
	 * certificate alone.
	 */
	public  void SetSignDataST(
			byte[] signedData,
			byte[] userCert, 
			byte[] content,
			int nMsgDigestOption, 
			int nsignOption, 
			int signReturnType
		)
	{
		m_userCert = userCert;
		m_st_signedData = signedData;
		m_signContent = content;
		m_userPriKey = null;
		m_nMsgDigestOption = nMsgDigestOption;
		m_nsignOption = nsignOption;
		m_nsignReturnType = signReturnType;
 
	}


	public byte[] GetSignDataCert()
	{

		return m_userCert;

	}


	public byte[] GetSignDataPriKey()

	{

		return m_userPriKey;

	}


	public byte[] GetSignDataContent()

	{

		return m_signContent;

	}


	public int GetSignDataMsgDigestOption()

	{

		return m_nMsgDigestOption;

	}


	public int GetSignDataSignOption()

	{

		return m_nsignOption;

	}

	public int GetSignDataReturnType()

	{

		return m_nsignReturnType;

	}

	/**
	 * Returns the signed data staged by SetSignDataST, or null if it was never called.
	 */
	public byte[] GetSTSignData()
	{
   		return m_st_signedData;
	}

   /**
    * Returns a native status code; the signature produced is kept only through SetSignedData and
    * read with GetCCSignedData.
    */
   public native int CCSignedDataDo(byte[] msgsignedData);
	/**
	 * Takes no arguments, so everything it works on must already be staged on this object by
	 * SetSignDataST.
	 */
	public native int CCSignedDataSTDo();

	public byte[] GetCCSignedData()

	{

		return m_signedData;

	}

	public void SetSignedData(byte[] input)

	{

		m_signedData = input;

	}

	/**
	 * Content and signer certificate found during verification are kept through the
	 * package-private SetSignedContent and SetSignedCert below.
	 */
	public native int VerifySignedData(byte[] signedData, byte[] userCert, byte[] content, int msgForm, int verifyOption, int signOption);

	/**
	 * Package-private: outside callers can read these results but cannot overwrite them.
	 */
	void SetSignedContent(byte[] input)

	{

		m_signedContent = input;

	}

	void SetSignedCert(byte[] input)
	{

		m_signedCert = input;

	}

	public byte[] GetVerifySignedData_Content()

	{

		return m_signedContent;

	}

	public byte[] GetVerifySignedData_Cert()

	{

		return m_signedCert;

	}

	public native int GetSignedData(byte[] buffer, int bufferLen);

	public native int GetTbsCertificate(byte[] Cert, int CertLen);

	/**
	 * Certificate detail fields further down are written only by their package-private setters and
	 * read back through public getters.
	 */
	public native int GetExtractCertInfo(byte[] Cert, int CertLen);

	public native int ValidateCert(int CertPathValidateOption);

	/**
	 * Encoded output is kept with SetBase64Encode; the int is a status, not a length.
	 */
	public native int Base64Encode(byte[] data);


	public byte[] GetBase64Encode()

	{

		return m_Base64encode;

	}


	public void SetBase64Encode(byte[] result)

	{

		m_Base64encode = result;

	}
	public native int Base64Decode(byte[] base64EncodedData);

	public byte[] GetBase64Decode()

	{

		return m_Base64decode;

	}


	public void SetBase64Decode(byte[] result)

	{

		m_Base64decode = result;

	}

	/**
	 * dataLen is passed separately from data, so the array need not be exactly the length to be
	 * hashed.
	 */
	public native int Hash(byte[] data, int dataLen, int hashAlgorithmOption);
	public  void SetHash(byte[] result)

	{

		m_HashedData = result;

	}


	public byte[] GetHash()

	{

		return m_HashedData;

	}


	/**
	 * Despite the parameter name, the input here is the text to encrypt; the output lands in the
	 * shared m_EncData slot.
	 */
	public   native int SymmEncryption(int dwDomainCode, int dwalg, byte[] binKey, byte[] iv, byte[] strPlainText, int dwPlainTextLen);

	public  void SetSymmEncryption(byte[] result)

	{

		m_EncData = result;

	}


	public byte[] GetSymmEncryption()

	{

		return m_EncData;

	}


	/**
	 * Result lands in m_DecData, the same slot DecryptData uses.
	 */
	public   native int SymmDecryption(int dwDomainCode, int dwalg, byte[] binKey, byte[] iv, byte[] strPlainText, int dwPlainTextLen);
	public  void SetSymmDecryption(byte[] result)

	{

		m_DecData = result;

	}


	public byte[] GetSymmDecryption()

	{

		return m_DecData;

	}

	/**
	 * Writes m_EncData too, replacing any SymmEncryption result still unread.
	 */
	public   native int EncryptData(byte[] cert, byte[] input, int domainCode, int transferEncodingOption);
	public void SetEncryptData(byte[] result)

	{

		m_EncData = result;

	}


	public byte[] GetEncryptData()

	{
		return m_EncData;

	}

	/**
	 * Overwrites the same m_DecData slot that SymmDecryption writes.
	 */
	public   native int DecryptData(byte[]privateKey, byte[] cert , byte[]  input, byte[] passwd, int domainCode, int transferEncodingOption);
	public void SetDecryptData(byte[] result)

	{

		m_DecData = result;

	}


	public byte[] GetDecryptData()

	{

		return m_DecData;

	}
	

	/**
	 * The returned int is a status; the extracted value is kept through SetGetRFromKey.
	 */
	public native int GetRFromKey(byte[] privateKey, byte[] Rvalue, int domainCode);

	public void SetGetRFromKey(byte[] result)

	{
		m_RandomValue = result;

	}


	public byte[] GetGetRFromKey()

	{

		return m_RandomValue;

	}

	 
	public native int GetPrivateKeyInfo(byte[] privateKey, byte[] infoData);

	public void SetGetPrivateKeyInfo(byte[] result)

	{

		m_PrivateKeyInfo = result;

	}


	public byte[] GetGetPrivateKeyInfo()

	{

		return m_PrivateKeyInfo;

	}


	/**
	 * The key with the random value removed is kept through SetDetachPrivateKey.
	 */
	public native int DetachPrivateKeyAndRandom(byte[] privateKey, byte[] randomValue, int domainCode, int OldNew);

	public void SetDetachPrivateKey(byte[] result)

	{

		m_PrivateKey_noRvalue = result;

	}


	public byte[] GetDetachPrivateKey()

	{

		return m_PrivateKey_noRvalue;

	}
	


	public native int ValidCert_VID(byte[] strVid, byte[] strRandom, byte[] IdnNbyKSKI, int domainCode);

	/**
	 * The built container is kept through SetPfx and read with GetPfx.
	 */
	public native int MakePfx(byte[] signCert, byte[] signPri, byte[] encCert, byte[] encPri, byte[] cabund, byte[] pfxData);

	public void SetPfx(byte[] result)

	{

		m_Pfx = result;

	}


	public byte[] GetPfx()

	{

		return m_Pfx;

	}

	/**
	 * One parse can fill up to five fields, each through its own setter below; a field not written
	 * keeps its earlier value, or null.
	 */
	public native int ParsePfx(byte[] pfxData, byte[] passwd);

	public void SetSignCertFromPfx(byte[] result)

	{

		m_Pfx_SignCert = result;

	}

	public void SetSignPriFromPfx(byte[] result)

	{

		m_Pfx_SignPri = result;

	}

	public void SetKmCertFromPfx(byte[] result)

	{

		m_Pfx_KmCert = result;

	}

	public void SetKmPriFromPfx(byte[] result)

	{

		m_Pfx_KmPri = result;

	}

	public void SetCaPubsFromPfx(byte[] result)

	{

		m_Pfx_Capubs = result;

	}

	public byte[] GetSignCertFromPfx()

	{

		return m_Pfx_SignCert;

	}

	public byte[] GetSignPriFromPfx()

	{

		return m_Pfx_SignPri;

	}

	public byte[] GetKmCertFromPfx()

	{

		return m_Pfx_KmCert;

	}

	public byte[] GetKmPriFromPfx()

	{

		return m_Pfx_KmPri;

	}

	public byte[] GetCaPubsFromPfx()

	{

		return m_Pfx_Capubs;

	}
	
	/**
	 * The certificates, keys and CA bundle from this request land in the five CMP fields through
	 * the setters below.
	 */
	public native int IssueCertificate(byte[] reqData, int reqFormat, byte[] position, byte[] ldapClientHandle, byte[] distinguishedName, int certificateRequestOption);

	public void SetSignCertFromCMP(byte[] result)

	{

		m_CMP_SignCert = result;

	}


	public void SetSignPriFromCMP(byte[] result)

	{

		m_CMP_SignPri = result;

	}


	public void SetKmCertFromCMP(byte[] result)

	{

		m_CMP_KmCert = result;

	}


	public void SetKmPriFromCMP(byte[] result)

	{

		m_CMP_KmPri = result;

	}


	public void SetCaPubsFromCMP(byte[] result)

	{

		m_CMP_Capubs = result;

	}


	public byte[] GetSignCertFromCMP()

	{

		return m_CMP_SignCert;

	}


	public byte[] GetSignPriFromCMP()

	{

		return m_CMP_SignPri;

	}


	public byte[] GetKmCertFromCMP()

	{

		return m_CMP_KmCert;

	}


	public byte[] GetKmPriFromCMP()

	{

		return m_CMP_KmPri;

	}
	

	public byte[] GetCaPubsFromCMP()

	{

		return m_CMP_Capubs;

	}
	

	public native int RevokeCertificate(byte[] userCert, int revokeReason, byte[] ldapPosition, byte[] ldapClientHandle, byte[] userDistinguishedName, byte[] caDistinguishedName, int revokeRequestOption);

	public native int RenewalCertificate(byte[] reqData, int reqFormat, byte[] position, byte[] ldapClientHandle, byte[] distinguishedName, int certificateRequestOption);

	public native int VerifyTokenNamesST(byte[] signedData, byte[] userCert, byte[] contents);

   public native int SetRToKey(byte[] privatekeyalob, byte[] Rvalue, byte[] pvkalobwithpwd, byte[] rkalobwithpwd);


   /**
    * Output for a single key goes to m_add_RandomV_PrivateKey; signing and key-management variants
    * have their own slots.
    */
   public native int AddRandomToPrivateKey(byte[] strPriKey, byte[] R_Value, byte[] strPriKeyOut, int dwDomainCode);

	public void SetSignPriAddRandomV(byte[] result)
	{
		m_add_RandomV_SignPri = result;
	}

	public void SetKmPriAddRandomV(byte[] result)
	{
		m_add_RandomV_KmPri = result;
	}

	public byte[] GetSignPriAddRandomV()
	{
		return m_add_RandomV_SignPri;
	}

	public byte[] GetKmPriAddRandomV()
	{
		return m_add_RandomV_KmPri;
	}

	public void SetAddRandomToPrivateKey(byte[] result)
	{
		m_add_RandomV_PrivateKey = result;
	}

	public byte[] GetAddRandomToPrivateKey()
	{
		return m_add_RandomV_PrivateKey;
	}


   /**
    * Each direction keeps its output in a separate field, so encrypt and decrypt results never
    * overwrite each other.
    */
   public native int RSAKeyEncryption(byte[] input, byte[] privateKey);
   public native int RSAKeyDecryption(byte[] input, byte[] cert);

	public void SetRSAKeyEncryption(byte[] result)
	{
		m_rasEncData = result;
	}

	public void SetRSAKeyDecryption(byte[] result)
	{
		m_rasDecData = result;
	}

	public byte[] GetRSAKeyEncryption()
	{
		return m_rasEncData;
	}

	public byte[] GetRSAKeyDecryption()
	{
		return m_rasDecData;

	}

   /**
    * Updated signing and key-management keys are kept separately through the two setters below.
    */
   public native int ChangeCertPwd(byte[] strPriKey, byte[] R_Value, byte[] strPriKeyOut, byte[] passwd);

	public void SetChangeCertSignPri(byte[] result)
	{
		m_change_SignPri = result;
	}

	public void SetChangeCertKmPri(byte[] result)
	{
		m_change_KmPri = result;
	}

	public byte[] GetChangeCertSignPri()
	{
		return m_change_SignPri;
	}

	public byte[] GetChangeCertKmPri()
	{
		return m_change_KmPri;
	}


   public native int SetTimeFromTimeServer(byte[] timeServerAddr, int timeServerPort, int signType);
   
   /**
    * Takes an array of arrays, which lets one native call pass several buffers at once.
    */
   public native int test1(byte[][] input);	

	/**
	 * Copies the first nDataLen bytes into a new array of exactly that size; for a 10-byte bData
	 * and nDataLen 4, contentbuf gets 4 bytes. A negative length or one past bData's end throws
	 * before contentbuf changes.
	 */
	public void  sendByteArrayResults(byte[] bData, int nDataLen)
	{
		contentbuf = new byte[nDataLen];		
		System.arraycopy(bData, 0, contentbuf, 0, nDataLen);		
	}

	/**
	 * getBytes uses the platform default charset, so for non-ASCII text the stored byte lengths
	 * can differ from the printed character lengths.
	 */
	public void test(String inputData, String inputData1)
	{
		System.out.println(inputData);
		
		// A null inputData1 throws NullPointerException here, before either field is set.
		System.out.println(inputData1.length());
		
		userCert = inputData.getBytes();
		userCertlen = inputData.getBytes().length;
		
		userPriKey = inputData1.getBytes();
		userPriKeylen = inputData1.getBytes().length;
		
		System.out.println(inputData);
		
		System.out.println(inputData1.length());
 
	}

	/**
	 * Returns what test stored, not m_userCert from SetSignData.
	 */
	public byte[] GetSelectCert()
	{
		return  userCert;
	}
	
	public byte[] GetPriKey()
	{
		return  userPriKey;
	}

	/**
	 * Stores the lists themselves, so later changes to them by the caller show up in the count and
	 * index methods.
	 */
	public void SetCertCrlList(ArrayList certlist, ArrayList crllist)
	{
		m_CertList = certlist;
		m_CrlList = crllist;

	}

	/**
	 * Throws NullPointerException until SetCertCrlList has given a certificate list.
	 */
	public int CertFromArrayListCount()
	{
		return m_CertList.size();
	}

	public int  CrlFromArrayListCount()
	{
		return m_CrlList.size();
	}
	
	/**
	 * Returns null rather than throwing for an index out of range; with 3 entries, index 3 gives 3
	 * < 4 and null, index 2 returns the third entry, and -1 is caught by the second check.
	 */
	public  byte[] GetCertFromArrayList(int nindex)
	{
		int nCnt = 0;
		nCnt = m_CertList.size(); 
		
		if(nCnt < nindex + 1)
			return null;

		if(nindex < 0)
			return null;
		
		return (byte[])m_CertList.get(nindex);
	}
	
	/**
	 * Same bounds handling as GetCertFromArrayList, applied to the CRL list.
	 */
	public  byte[] GetCrlFromArrayList(int nindex)
	{
		int nCnt = 0;

		nCnt = m_CrlList.size();
		
		if(nCnt < nindex + 1)
			return null;

		if(nindex < 0)
			return null;
		
		return (byte[])m_CrlList.get(nindex);
	}
	
	/**
	 * Private, so no Java caller outside this class can set the revoke date; GetRevokeDate returns
	 * null until it is set.
	 */
	private void SetRevokeDate(byte[] result)
	{
		m_RevokeDate = result;
	}
		
	public byte[] GetRevokeDate()
	{
		return m_RevokeDate;
	}

	
	/**
	 * Package-private setters for certificate parts; each replaces its field with the given array
	 * as is.
	 */
	void SetVersion(byte[] result)
	{
		m_Version = result;
	}
	void SetSerial(byte[] result)
	{
		m_Serial = result;
	}
	void SetSignatureAlgId(byte[] result)
	{
		m_SignatureAlgId = result;
	}
	void SetIssuer(byte[] result)
	{
		m_Issuer = result;
	}
	void SetSubject(byte[] result)
	{
		m_Subject = result;
	}
	void SetSubjectPublicKeyAlgId(byte[] result)
	{
		m_SubjectPublicKeyAlgId = result;
	}
	void SetFrom(byte[] result)
	{
		m_From = result;
	}
	void SetTo(byte[] result)
	{
		m_To = result;
	}
	void Setsignature(byte[] result)
	{
		m_signature = result;
	}
	void SetsubjectAltName(byte[] result)
	{
		m_subjectAltName = result;
	}
	void SetissuerAltName(byte[] result)
	{
		m_issuerAltName = result;
	}
	void SetkeyUsage(byte[] result)
	{
		m_keyUsage = result;
	}
	void SetextKeyUsage(byte[] result)
	{
		m_extKeyUsage = result;
	}
	void Setpolicy(byte[] result)
	{
		m_policy = result;
	}
	void SetCertpolicy(byte[] result)
	{
		m_Certpolicy = result;
	}
	void SetCertpolicyCPSuri(byte[] result)
	{
		m_CertpolicyCPSuri = result;
	}
	void SetCertpolicyExplicitText(byte[] result)
	{
		m_CertpolicyExplicitText = result;
	}
	void SetpolicyMapping(byte[] result)
	{
		m_policyMapping = result;
	}
	void SetbasicConstraint(byte[] result)
	{
		m_basicConstraint = result;
	}
	void SetpolicyConstraint(byte[] result)
	{
		m_policyConstraint = result;
	}
	void SetdistributionPoints(byte[] result)
	{
		m_distributionPoints = result;
	}
	void SetauthorityKeyId(byte[] result)
	{
		m_authorityKeyId = result;
	}
	void SetauthorityCertIssuer(byte[] result)
	{
		m_authorityCertIssuer = result;
	}
	void SetauthorityCertSerialNumber(byte[] result)
	{
		m_authorityCertSerialNumber = result;
	}
	void SetsubjectKeyId(byte[] result)
	{
		m_subjectKeyId = result;
	}
	void SetpublicKey(byte[] result)
	{
		m_publicKey = result;
	}
	void SetauthorityInfoAccess(byte[] result)
	{
		m_authorityInfoAccess = result;
	}
	/**
	 * Takes an int, unlike the byte[] setters around it.
	 */
	void SetnRemainDate(int result)
	{
		m_nRemainDate = result;
	}
	
	void SetPolicyIDs(byte[] result)
	{
		m_PolicyIDs = result;
	}

	/**
	 * Each getter returns the stored array itself, or null if its setter has not run, so callers
	 * must check for null and must not change the array.
	 */
	public byte[] GetVersion()
	{
		return m_Version;
	}
	
	public byte[] GetSerial()
	{
		return m_Serial;
	}
	public byte[] GetSignatureAlgId()
	{
		return m_SignatureAlgId;
	}
	
	public byte[] GetIssuer()
	{
		return m_Issuer;
	}
	
	public byte[] GetSubject()
	{
		return m_Subject;		
	}
	
	public byte[] GetSubjectPublicKeyAlgId()
	{
		return m_SubjectPublicKeyAlgId;
	}
	
	public byte[] GetFrom()
	{
		return m_From;
	}
	
	public byte[] GetTo()
	{
		return m_To;
	}
	
	public byte[] Getsignature()
	{
		return m_signature;
	}
	
	public byte[] GetsubjectAltName()
	{
		return m_subjectAltName;
	}
	
	public byte[] GetissuerAltName()
	{
		return m_issuerAltName;
	}
	
	public byte[] GetkeyUsage()
	{
		return m_keyUsage;		
	}
	
	public byte[] GetextKeyUsage()
	{
		return m_extKeyUsage;		
	}
	
	public byte[] Getpolicy()
	{
		return m_policy;
	}
	
	public byte[] GetCertpolicy()
	{
		return m_Certpolicy;
	}
	
	public byte[] GetCertpolicyCPSuri()
	{
		return m_CertpolicyCPSuri;
	}
	
	public byte[] GetCertpolicyExplicitText()
	{
		return m_CertpolicyExplicitText;		
	}
	
	public byte[] GetpolicyMapping()
	{
		return m_policyMapping;		
	}
	public byte[] GetbasicConstraint()
	{
		return m_basicConstraint;
	}
	
	public byte[] GetpolicyConstraint()
	{
		return m_policyConstraint;		
	}
	
	public byte[] GetdistributionPoints()
	{
		return m_distributionPoints;
	}
	
	public byte[] GetauthorityKeyId()
	{
		return m_authorityKeyId;		
	}
	
	public byte[] GetauthorityCertIssuer()
	{
		return m_authorityCertIssuer;
	}
	public byte[] GetauthorityCertSerialNumber()
	{
		return m_authorityCertSerialNumber;		
	}
	
	public byte[] GetsubjectKeyId()
	{
		return m_subjectKeyId;
	}
	
	public byte[] GetpublicKey()
	{
		return m_publicKey;
	}
	
	public byte[] GetauthorityInfoAccess()
	{
		return m_authorityInfoAccess;
	}
	
	public  int  GetnRemainDate()
	{
		return m_nRemainDate;
	}
	
	public  byte[] GetPolicyIDs()
	{
		return  m_PolicyIDs;
	}

	/**
	 * The handle returned here is what UACWriteFile expects as its first argument.
	 */
	public native long UACInstenceInit(byte[] strSignCert);
	public native int UACWriteFile(long ccUacHandle, byte[] bSignedMessage, byte[] bSignedFile);
	/**
	 * Takes no handle, so it cannot say which instance it ends, unlike UACWriteFile.
	 */
	public native void UACInstenceFinish();
	
	/**
	 * Only stores the handle; it does not check it or tie it to UACInstenceInit.
	 */
	public void SetUACInstence(long handle)
	{
		m_UACHahdle = handle;
	}
	public long GetUACInstence()
	{
		
		return m_UACHahdle;
	}
}
