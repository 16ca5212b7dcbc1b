/*
 * Parses certificate bytes into Cert objects through testpkiToolkit, and builds or unpacks PFX
 * containers. parse(byte[]) runs GetExtractCertInfo on a fresh toolkit and copies each extracted
 * field into a new Cert as a String. parse(Cert) and the parsePfx(Cert...) overloads hand buffers
 * to the byte-array methods, then copy the caller's paths, buffers and flags onto the result.
 * parsePfx(byte[],String,String) unpacks a PFX with a password, parses its signing certificate and
 * records the certificate, key and password in static CommonConfiguration state. makePfx reads
 * component files from the certificate's folder and makePfx_SmartCard takes them from the Cert;
 * both pack them with MakePfx, and GetFile and writefile do the file work.
 */
package com.fendetra.jws.cert.handle;

import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Holds no instance state: every method creates its own testpkiToolkit, so extraction results left
 * in one toolkit never leak into another call's getters.
 */
public class CertParse {
	
	private static Logger log = Logger.getLogger(CertParse.class);
	
	public CertParse() {
		
	}
	
	
	/**
	 * Returns a new Cert whose text fields come from the toolkit's extraction of certBuf. A null
	 * certBuf or any nonzero GetExtractCertInfo result ends in CertParseException built from the
	 * toolkit's errcode and errmessage, so this method never returns a partly filled Cert.
	 */
	public Cert parse(byte[] certBuf) throws CertParseException{
		Cert cert = new Cert();
		
		byte[] abSerial = null; 
		byte[] abSignatureAlgId = null;
		byte[] abIssuer = null;
		byte[] abSubject = null;
		byte[] abSubjectPublicKeyAlgId = null;
		byte[] abFrom = null;
		byte[] abTo = null;
		byte[] absignature = null;
		byte[] absubjectAltName = null;
		byte[] abissuerAltName = null;
		byte[] abkeyUsage = null;
		byte[] abextKeyUsage = null;
		byte[] abpolicy = null;
		byte[] abCertpolicy = null;
		byte[] abCertpolicyCPSuri = null;
		byte[] abCertpolicyExplicitText = null;
		
		
		byte[] abpolicyMapping = null;
		byte[] abbasicConstraint = null;
		byte[] abpolicyConstraint = null;
		byte[] abdistributionPoints = null;
		byte[] abauthorityKeyId = null;
		byte[] authorityCertIssuer = null;
		byte[] authorityCertSerialNumber = null;
		byte[] absubjectKeyId = null;
		byte[] abpublicKey = null;
		byte[] abauthorityInfoAccess = null;
		byte[] version= null;
	
		String version_str = "";		
		String strSerial = "";
		String strSignatureAlgId = "";
		String strIssuer = "";
		String strFrom = "";
		String strTo = "";
		String strSubject = "";
		String strSubjectPublicKeyAlgId = "";
		String strpublicKey = "";
		String strauthorityKeyId = "";
		String strauthorityCertIssuer = "";
		String strauthorityCertSerialNumber = "";
		String strsubjectKeyId  = "";
		
		String strkeyUsage = "";
		String strpolicy = "";
		String strCertpolicy = "";
		String strCertpolicyCPSuri = "";
		String strCertpolicyExplicitText = "";
		String strextKeyUsage	= "";
		String strpolicyMapping = "";
		String strbasicConstraint = "";
		String strpolicyConstraint = "";
		String strdistributionPoints = "";
		String strsubjectAltName= "";
		String strissuerAltName = "";
		String strauthorityInfoAccess = "";
		String strsignature = "";
		
		int nRet = 0;
		      
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		
		log.debug("ctestpkiToolkit.GetExtractCertInfo(certBuf,1); \ud638\ucd9c \uc804!!!!");
		// A null buffer is mapped to -1 so it takes the same failure path as a toolkit error,
		// without calling into the toolkit at all.
		if(certBuf!=null) nRet = ctestpkiToolkit.GetExtractCertInfo(certBuf,1);
		else nRet = -1;
		if(nRet!=0){
			
			if(log.isDebugEnabled()){
			log.debug("\uc778\uc99d\uc11c \uc815\ubcf4 \ucd94\ucd9c errcode : " + ctestpkiToolkit.errcode);
			log.debug("\uc778\uc99d\uc11c \uc815\ubcf4 \ucd94\ucd9c errmessage : " + ctestpkiToolkit.errmessage);
			log.debug("\uc778\uc99d\uc11c \uc815\ubcf4 \ucd94\ucd9c errdetailmessage : " + ctestpkiToolkit.errdetailmessage);
			}
			
			throw new CertParseException(ctestpkiToolkit.errcode, ctestpkiToolkit.errmessage);
		}
		
		
		// Each getter reads what the successful GetExtractCertInfo call left in this same toolkit
		// instance, so these calls must come after it and on the same object.
		version = ctestpkiToolkit.GetVersion();
		version_str = new String(version);
		abSerial = ctestpkiToolkit.GetSerial();
		abSignatureAlgId = ctestpkiToolkit.GetSignatureAlgId();
		abIssuer = ctestpkiToolkit.GetIssuer();
		abSubject = ctestpkiToolkit.GetSubject();
		abSubjectPublicKeyAlgId = ctestpkiToolkit.GetSubjectPublicKeyAlgId();
		abFrom = ctestpkiToolkit.GetFrom();
		abTo = ctestpkiToolkit.GetTo();
		absignature = ctestpkiToolkit.Getsignature();
		absubjectAltName = ctestpkiToolkit.GetsubjectAltName();
		abissuerAltName = ctestpkiToolkit.GetissuerAltName();
		abkeyUsage = ctestpkiToolkit.GetkeyUsage();
		abextKeyUsage = ctestpkiToolkit.GetextKeyUsage();
		abpolicy = ctestpkiToolkit.Getpolicy();
		abCertpolicy = ctestpkiToolkit.GetCertpolicy();
		abCertpolicyCPSuri = ctestpkiToolkit.GetCertpolicyCPSuri();
		abCertpolicyExplicitText = ctestpkiToolkit.GetCertpolicyExplicitText();
		
		abpolicyMapping = ctestpkiToolkit.GetpolicyMapping(); 
		abbasicConstraint = ctestpkiToolkit.GetbasicConstraint();
		abpolicyConstraint = ctestpkiToolkit.GetpolicyConstraint();
		abdistributionPoints = ctestpkiToolkit.GetdistributionPoints();
		abauthorityKeyId = ctestpkiToolkit.GetauthorityKeyId();
		authorityCertIssuer = ctestpkiToolkit.GetauthorityCertIssuer();
		authorityCertSerialNumber = ctestpkiToolkit.GetauthorityCertSerialNumber();
		absubjectKeyId = ctestpkiToolkit.GetsubjectKeyId();
		abpublicKey = ctestpkiToolkit.GetpublicKey();
		abauthorityInfoAccess = ctestpkiToolkit.GetauthorityInfoAccess();
			
		// new String(byte[]) decodes with the platform default charset. A null result from any
		// getter would raise NullPointerException here rather than CertParseException.
		strSerial = new String(abSerial);
		strIssuer = new String(abIssuer);
		strSubject = new String(abSubject);
		strSubjectPublicKeyAlgId = new String(abSubjectPublicKeyAlgId);
		strFrom = new String(abFrom);
		strTo = new String(abTo);
		strSignatureAlgId = new String(abSignatureAlgId);
		strpublicKey = new String(abpublicKey);
		strsignature = new String(absignature);
		
		strissuerAltName = new String(abissuerAltName);
		strsubjectAltName = new String(absubjectAltName);
		strkeyUsage = new String(abkeyUsage);
		strpolicy = new String(abpolicy);
		strbasicConstraint = new String(abbasicConstraint);
		strpolicyConstraint = new String(abpolicyConstraint);
		strdistributionPoints = new String(abdistributionPoints);		
		strauthorityKeyId = new String(abauthorityKeyId);
		
		strsubjectKeyId = new String(absubjectKeyId);		
		strextKeyUsage = new String(abextKeyUsage);
		strCertpolicy = new String(abCertpolicy);
		strCertpolicyCPSuri = new String(abCertpolicyCPSuri);
		strCertpolicyExplicitText = new String(abCertpolicyExplicitText);
		strpolicyMapping = new String(abpolicyMapping);
		
		strauthorityCertIssuer = new String(authorityCertIssuer);
		strauthorityCertSerialNumber = new String(authorityCertSerialNumber);
		strauthorityInfoAccess = new String(abauthorityInfoAccess);
		
		log.debug("version;          " + version_str);
		log.debug("serial;           " + strSerial);
		log.debug("issuer;           " + strIssuer);
		log.debug("subject;          " + strSubject);
		log.debug("subjectAlgId;     " + strSubjectPublicKeyAlgId);
		log.debug("from;             " + strFrom);
		log.debug("to;               " + strTo);
		log.debug("signatureAlgId;   " + strSignatureAlgId);
		log.debug("pubkey;           " + strpublicKey);
		log.debug("signature;        " + strsignature);
		log.debug("issuerAltName;    " + strissuerAltName);
		log.debug("subjectAltName;   " + strsubjectAltName);
		log.debug("keyusage;         " + strkeyUsage);
		log.debug("policy;           " + strpolicy);
		log.debug("basicConstraint;  " + strbasicConstraint);
		log.debug("policyConstraint; " + strpolicyConstraint);
		log.debug("distributionPoint;" + strdistributionPoints);
		log.debug("authorityKeyId;   " + strauthorityKeyId);
		log.debug("subjectKeyId;     " + strsubjectKeyId);
		
		abextKeyUsage = ctestpkiToolkit.GetextKeyUsage();
		abCertpolicy = ctestpkiToolkit.GetCertpolicy();
		abCertpolicyCPSuri = ctestpkiToolkit.GetCertpolicyCPSuri();
		abCertpolicyExplicitText = ctestpkiToolkit.GetCertpolicyExplicitText();
		abpolicyMapping = ctestpkiToolkit.GetpolicyMapping(); 
		
		
		authorityCertIssuer = ctestpkiToolkit.GetauthorityCertIssuer();
		authorityCertSerialNumber = ctestpkiToolkit.GetauthorityCertSerialNumber();
		abauthorityInfoAccess = ctestpkiToolkit.GetauthorityInfoAccess();
		
		log.debug("extKeyUsage;     " + strextKeyUsage);
		log.debug("Certpolicy;     " + strCertpolicy);
		log.debug("CertpolicyCPSuri;     " + strCertpolicyCPSuri);
		log.debug("CertpolicyExplicitText;     " + strCertpolicyExplicitText);
		log.debug("policyMapping;     " + strpolicyMapping);
		log.debug("authorityCertIssuer;     " + strauthorityCertIssuer);
		log.debug("authorityCertSerialNumber;     " + strauthorityCertSerialNumber);
		log.debug("authorityInfoAccess;     " + strauthorityInfoAccess);		
		
		
		
		cert.setVersion(version_str);
		cert.setSerial(strSerial);
		cert.setIssuer(strIssuer);
		cert.setSubject(strSubject);
		cert.setSubjectAlgId(strSubjectPublicKeyAlgId);
		cert.setFrom(strFrom);
		cert.setTo(strTo);
		cert.setSignatureAlgId(strSignatureAlgId);
		cert.setPubkey(strpublicKey);
		cert.setSignature(strsignature);
		cert.setIssuerAltName(strissuerAltName);
		cert.setSubjectAltName(strsubjectAltName);
		cert.setKeyusage(strkeyUsage);
		cert.setPolicy(strpolicy);
		cert.setBasicConstraint(strbasicConstraint);
		cert.setPolicyConstraint(strpolicyConstraint);
		cert.setDistributionPoint(strdistributionPoints);
		cert.setAuthorityKeyId(strauthorityKeyId);
		cert.setSubjectKeyId(strsubjectKeyId);
		cert.setExtKeyUsage(strextKeyUsage);
		cert.setCertpolicy(strCertpolicy);
		cert.setCertpolicyCPSuri(strCertpolicyCPSuri);
		cert.setCertpolicyExplicitText(strCertpolicyExplicitText);
		cert.setPolicyMapping(strpolicyMapping);
		cert.setAuthorityCertIssuer(strauthorityCertIssuer);
		cert.setAuthorityCertSerialNumber(strauthorityCertSerialNumber);
		cert.setAuthorityInfoAccess(strauthorityInfoAccess);
		
		
		
		// Sets every field again to a new String with the same characters as the first pass, so
		// the Cert's final values equal those already set above.
		cert.setVersion(new String(version_str));
		cert.setSerial(new String(strSerial));
		cert.setIssuer(new String(strIssuer));
		cert.setSubject(new String(strSubject));
		cert.setSubjectAlgId(new String(strSubjectPublicKeyAlgId));
		cert.setFrom(new String(strFrom));
		cert.setTo(new String(strTo));
		cert.setSignatureAlgId(new String(strSignatureAlgId));
		cert.setPubkey(new String(strpublicKey));
		cert.setSignature(new String(strsignature));
		cert.setIssuerAltName(new String(strissuerAltName));
		cert.setSubjectAltName(new String(strsubjectAltName));
		cert.setKeyusage(new String(strkeyUsage));
		cert.setPolicy(new String(strpolicy));
		cert.setBasicConstraint(new String(strbasicConstraint));
		cert.setPolicyConstraint(new String(strpolicyConstraint));
		cert.setDistributionPoint(new String(strdistributionPoints));
		cert.setAuthorityKeyId(new String(strauthorityKeyId));
		cert.setSubjectKeyId(new String(strsubjectKeyId));
		cert.setExtKeyUsage(new String(strextKeyUsage));
		cert.setCertpolicy(new String(strCertpolicy));
		cert.setCertpolicyCPSuri(new String(strCertpolicyCPSuri));
		cert.setCertpolicyExplicitText(new String(strCertpolicyExplicitText));
		cert.setPolicyMapping(new String(strpolicyMapping));
		cert.setAuthorityCertIssuer(new String(strauthorityCertIssuer));
		cert.setAuthorityCertSerialNumber(new String(strauthorityCertSerialNumber));
		cert.setAuthorityInfoAccess(new String(strauthorityInfoAccess));
		
	
		return cert;
	}
	
	
	/**
	 * Picks the buffer by certType: the KM certificate buffer for CERT_TYPE_KMCERT, otherwise
	 * certbuf. It then copies the caller's paths, buffers, lengths, CA flags, parent and password,
	 * because parse(byte[]) fills only the extracted fields. A null certType throws
	 * NullPointerException at equals.
	 */
	public Cert parse(Cert inCert) throws CertParseException {
	
		Cert cert = null;
		String certType = inCert.getCertType(); 
		if (certType.equals(CommonCode.CERT_TYPE_KMCERT)) {
			cert = parse(inCert.getKmCertbuf());
		} else if ( certType.equals(CommonCode.CERT_TYPE_SIGNCERT)) {
			cert = parse(inCert.getCertbuf());
		} else {
			cert = parse(inCert.getCertbuf());
		}
		
		// parse(byte[]) either returns a non-null Cert or throws, so this copy runs whenever no
		// exception was raised.
		if (cert != null) {
			cert.setPath(inCert.getPath());
			
			cert.setContentbuf(inCert.getContentbuf());
			cert.setContentlen(inCert.getContentlen());
			
			cert.setCertPath(inCert.getCertPath());
			// certbuf is copied from the input even when the KM buffer was the one parsed, so the
			// result keeps both buffers as the caller had them.
			cert.setCertbuf(inCert.getCertbuf());
			cert.setCertlen(inCert.getCertlen());
			
	
			cert.setPrikeyPath(inCert.getPrikeyPath());
			cert.setPrikeybuf(inCert.getPrikeybuf());
			cert.setPrikeylen(inCert.getPrikeylen());
			
			
			cert.setKmCertPath(inCert.getKmCertPath());
			cert.setKmCertbuf(inCert.getKmCertbuf());
			cert.setKmCertlen(inCert.getKmCertlen());
			
			cert.setKmPrikeyPath(inCert.getKmPrikeyPath());
			cert.setKmPrikeybuf(inCert.getKmPrikeybuf());
			cert.setKmPrikeylen(inCert.getKmPrikeylen());
			
			cert.setCaPubsPath(inCert.getCaPubsPath());
			cert.setCaPubsbuf(inCert.getCaPubsbuf());
			cert.setCaPubslen(inCert.getCaPubslen());
			
			cert.setPfxPath(inCert.getPfxPath());
			cert.setPfxbuf(inCert.getPfxbuf());
			cert.setPfxlen(inCert.getPfxlen());
			
			cert.setCACert(inCert.isCACert());
			cert.setCA(inCert.getCA());
			cert.setParentCert(inCert.getParentCert());
			cert.setUserpwd(inCert.getUserpwd());
		}
		
		return cert;
	}
	
	
	/**
	 * Unpacks pfxBuf with pfx_pwd, parses the signing certificate inside it, and fills the Cert
	 * with the sign and KM parts, CaPubs, the PFX itself and a Base64 copy of the certificate.
	 * path is only printed. A null pfxBuf throws NullPointerException at the length print, before
	 * the toolkit runs.
	 */
	public Cert parsePfx(byte[] pfxBuf,String pfx_pwd, String path) throws CertParseException { 
		
		if(path==null || path.equals("")) System.out.println("CertParse.java\uc758 parsePfx: " + path);
		else System.out.println("CertParse.java\uc758 parsePfx: " + path);
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
	
		
		Cert cert = null;
		
		System.out.println("pfxBuf\uc758 \uae38\uc774: " +  pfxBuf.length);
				
		int nRet = 0;
		// getBytes() uses the platform default charset, so the password bytes handed to ParsePfx
		// depend on that charset.
		nRet = ctestpkiToolkit.ParsePfx(pfx_pwd.getBytes(),pfxBuf);
		
		byte[] bparse_signCert_der = null;
		byte[] bparse_signPri_key = null;
		byte[] bparse_kmCert_der = null;
		byte[] bparse_kmPri_key = null;
		byte[] bparse_capubs = null;
		
		if(nRet!=0){
			
			log.debug("certificate.CCParsePfx  \uc2e4\ud328 : " + nRet);
			log.debug("certificate.CCParsePfx errcode ==> : " + ctestpkiToolkit.errcode);
			log.debug("certificate.CCParsePfx errmessage ==> : " + ctestpkiToolkit.errmessage);
			log.debug("certificate.CCParsePfx errdetailmessage ==> : " + ctestpkiToolkit.errdetailmessage);
			
				
			// Unlike parse(byte[]), the exception here carries the ParsePfx return value rather
			// than the toolkit's errcode.
			throw new CertParseException(nRet,ctestpkiToolkit.errmessage);
		}
		
		// Set only after a successful ParsePfx. The flag lives in static configuration, so the
		// isPfxChk check further down sees true unless other code clears it in between.
		CommonConfiguration.setPfxChk(true);

		log.debug("certificate.CCParsePfx  \uc131\uacf5 : " + nRet);
		
		// These getters read what ParsePfx stored in this toolkit. Only bparse_capubs is
		// null-checked below; the signing certificate and key are dereferenced for their lengths,
		// so a null from either throws NullPointerException.
		bparse_signCert_der = ctestpkiToolkit.GetSignCertFromPfx();
		bparse_signPri_key = ctestpkiToolkit.GetSignPriFromPfx();
		bparse_kmCert_der = ctestpkiToolkit.GetKmCertFromPfx();
		bparse_kmPri_key = ctestpkiToolkit.GetKmPriFromPfx();
		bparse_capubs = ctestpkiToolkit.GetCaPubsFromPfx();

		
		// When certificate search is enabled, this writes the signing certificate and key as
		// signCert.der and signPri.key into a fixed folder under the system program-files
		// directory. It also stores the password in configuration and records the signing
		// certificate's policy string there.
		if(CommonConfiguration.isCertSearchChk()) {		
			
			
			String systemProgramFilesDir ="";
			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()+"FendeTra"+SystemEnvUtils.getFileSeparator()+"JWSFendeTra"+SystemEnvUtils.getFileSeparator();
			System.out.println("systemProgramFilesDir:" + systemProgramFilesDir);
			
			
			writefile(systemProgramFilesDir+"signCert.der",bparse_signCert_der);
			writefile(systemProgramFilesDir+"signPri.key",bparse_signPri_key);
			
			
			CommonConfiguration.setCertSearchPWD(pfx_pwd);
			
			// Extraction reuses the PFX toolkit instance, and Getpolicy then reads from the state
			// this call leaves in it.
			ctestpkiToolkit.GetExtractCertInfo(bparse_signCert_der,1);
			String certPolicy = "";
			byte[] abCertPolicy = null; 
			abCertPolicy = ctestpkiToolkit.Getpolicy();
			certPolicy = new String(abCertPolicy);
			
			CommonConfiguration.setPfxCertPolicy(certPolicy);
			
		}
		
			
		
		System.out.println("bparse_signCert_der\uae38\uc774 : " +  bparse_signCert_der.length);
		System.out.println("bparse_signPri_key\uae38\uc774 : " +  bparse_signPri_key.length);
		
	
		String certData = "";
		// If Base64Encode returns nonzero, certData stays empty, so the Cert's content buffer ends
		// up zero length instead of the method failing.
		nRet = ctestpkiToolkit.Base64Encode(bparse_signCert_der);
			
		
		if(nRet==0){
			log.debug("\uc2e0\uaddc JNI\uc801\uc6a9");	
			certData = new String(ctestpkiToolkit.GetBase64Encode());
		}
				
		
		// parse(byte[]) creates its own toolkit, so the extraction state of this one has no effect
		// on the parsed fields.
		cert = parse(bparse_signCert_der);
				
		cert.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
		cert.setCertbuf(bparse_signCert_der);
		
		// Passes the signing certificate and key to CommonConfiguration's static setters,
		// separately from the returned Cert.
		CommonConfiguration.setPfxBuf(bparse_signCert_der);
		CommonConfiguration.setPfxKeyBuf(bparse_signPri_key);
		
		if(CommonConfiguration.isPfxChk()) {
			cert.setCertlen(bparse_signCert_der.length);
		}
		
		
		cert.setPrikeybuf(bparse_signPri_key);
		cert.setPrikeylen(bparse_signPri_key.length);
		// Unlike the signing key, no KM lengths are set here; only the KM buffers are stored.
		cert.setKmCertbuf(bparse_kmCert_der);
		cert.setKmPrikeybuf(bparse_kmPri_key);
		
		if (bparse_capubs != null) {
			cert.setCaPubsbuf(bparse_capubs);
			cert.setCaPubslen(bparse_capubs.length);
			
		}
		
		
		cert.setPfxbuf(pfxBuf);
		cert.setPfxlen(pfxBuf.length);
		
			
		// contentlen is the byte count of the Base64 text in the default charset, taken from a
		// second getBytes call on the same string.
		cert.setContentbuf(certData.getBytes());
		cert.setContentlen(certData.getBytes().length);
		cert.setUserpwd(pfx_pwd);
		
		
		return cert;
	}
	
	
	/**
	 * Does the same unpacking as the three-argument form, but builds the Cert from the toolkit's
	 * userCert field rather than the extracted signing certificate. On top of the parsed fields it
	 * sets only the KM buffers and the password, and it touches no CommonConfiguration state and
	 * writes no files.
	 */
	public Cert parsePfx(byte[] pfxBuf,String pfx_pwd, String path, Media targetMedia, StorageDriver targetStorageDriver) throws CertParseException { 
		
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
	
		
		Cert cert = null;
		
		System.out.println("pfxBuf\uc758 \uae38\uc774: " +  pfxBuf.length);
				
		int nRet = 0;
		nRet = ctestpkiToolkit.ParsePfx(pfx_pwd.getBytes(),pfxBuf);
		
		byte[] bparse_signCert_der = null;
		byte[] bparse_signPri_key = null;
		byte[] bparse_kmCert_der = null;
		byte[] bparse_kmPri_key = null;
		byte[] bparse_capubs = null;
		
		if(nRet!=0){
			
			log.debug("certificate.CCParsePfx  \uc2e4\ud328 : " + nRet);
			log.debug("certificate.CCParsePfx errcode ==> : " + ctestpkiToolkit.errcode);
			log.debug("certificate.CCParsePfx errmessage ==> : " + ctestpkiToolkit.errmessage);
			log.debug("certificate.CCParsePfx errdetailmessage ==> : " + ctestpkiToolkit.errdetailmessage);
			
				
			// The exception carries the ParsePfx return value, as in the three-argument form.
			throw new CertParseException(nRet,ctestpkiToolkit.errmessage);
		}
		
		log.debug("certificate.CCParsePfx  \uc131\uacf5 : " + nRet);
		
		
		bparse_signCert_der = ctestpkiToolkit.GetSignCertFromPfx();
		bparse_signPri_key = ctestpkiToolkit.GetSignPriFromPfx();
		bparse_kmCert_der = ctestpkiToolkit.GetKmCertFromPfx();
		bparse_kmPri_key = ctestpkiToolkit.GetKmPriFromPfx();
		bparse_capubs = ctestpkiToolkit.GetCaPubsFromPfx();

		
		// parse(byte[]) throws if userCert is null, because that case takes its -1 path.
		cert = parse(ctestpkiToolkit.userCert);
				
		cert.setKmCertbuf(bparse_kmCert_der);
		cert.setKmPrikeybuf(bparse_kmPri_key);
		cert.setUserpwd(pfx_pwd);
		
		return cert;
	}
	
	
	/**
	 * Delegates with the stored PFX bytes, password and path, then copies path, PFX fields, CA
	 * flags, parent and password from inCert. pfxbuf and userpwd overwrite values the delegate
	 * already set from the same inputs.
	 */
	public Cert parsePfx(Cert inCert) throws CertParseException {
		
		System.out.println("inCert.getCertPath()=>" + inCert.getCertPath());
		
		Cert cert = parsePfx(inCert.getPfxbuf(),inCert.getUserpwd(),inCert.getPath());
		
		cert.setPath(inCert.getPath());
		
		cert.setPfxPath(inCert.getPfxPath());
		cert.setPfxbuf(inCert.getPfxbuf());
		cert.setPfxlen(inCert.getPfxlen());
		cert.setCACert(inCert.isCACert());
		cert.setCA(inCert.getCA());
		cert.setParentCert(inCert.getParentCert());
		cert.setUserpwd(inCert.getUserpwd());
		
		return cert;
	}
	
	/**
	 * The five-argument form leaves path and the PFX buffer and length unset on its result, so
	 * this copy is what supplies them.
	 */
	public Cert parsePfx(Cert inCert, Media targetMedia, StorageDriver targetStorageDriver) throws CertParseException {
		
		
		Cert cert = parsePfx(inCert.getPfxbuf(),inCert.getUserpwd(),inCert.getPath(),targetMedia,targetStorageDriver);
		
		cert.setPath(inCert.getPath());
		
		cert.setPfxPath(inCert.getPfxPath());
		cert.setPfxbuf(inCert.getPfxbuf());
		cert.setPfxlen(inCert.getPfxlen());
		cert.setCACert(inCert.isCACert());
		cert.setCA(inCert.getCA());
		cert.setParentCert(inCert.getParentCert());
		cert.setUserpwd(inCert.getUserpwd());
		
		return cert;
	}
	
	
	/**
	 * Builds a PFX from five fixed file names in the folder that holds inCert's certPath,
	 * protected by inCert's password. For example, certPath /a/b/signCert.der gives the folder
	 * /a/b/, and the KM key is read from /a/b/kmPri.key. A nonzero MakePfx result throws
	 * CertParseException with the toolkit's errmessage.
	 */
	public byte[] makePfx(Cert inCert) throws CertParseException{
		byte[] pfxBuf = null;
	
	
		int nRet;
		String certPath =inCert.getCertPath();
			
		// the certificate's folder, whatever its file name (signCert.der or kmCert.der)
		String pathTrim = new File(certPath).getParent() + File.separator;
		// A certPath with no parent folder makes getParent return null, and the concatenation then
		// yields the text null followed by the separator.
		System.out.println("pathTrim => " + pathTrim);
		
		String pfx_signCert_der_path = "signCert.der";
		String pfx_signPri_key_path = "signPri.key";
		String pfx_kmCert_der_path = "kmCert.der";
		String pfx_kmPri_key_path = "kmPri.key";
		String pfx_capubs_path = "CaPubs";
	
		System.out.println("Path : " + certPath);
			
		
		byte[] bpfx_signCert_der = null;
		byte[] bpfx_signPri_key = null;
		byte[] bpfx_kmCert_der = null;
		byte[] bpfx_kmPri_key = null;
		byte[] bpfx_capubs = null;
		
	
		byte[] bpfx_pwd = null;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		nRet = 0;
		
		// A missing or unreadable file comes back from GetFile as null, and that null is passed on
		// to MakePfx as it is.
		bpfx_signCert_der = GetFile(pathTrim + pfx_signCert_der_path);
		
		bpfx_signPri_key = GetFile(pathTrim + pfx_signPri_key_path);
		
		bpfx_kmCert_der = GetFile(pathTrim + pfx_kmCert_der_path);
		bpfx_kmPri_key = GetFile(pathTrim + pfx_kmPri_key_path);
		bpfx_capubs = GetFile(pathTrim + pfx_capubs_path);
		
		// A null password throws NullPointerException here, before MakePfx runs.
		bpfx_pwd = inCert.getUserpwd().getBytes();
		
		nRet = ctestpkiToolkit.MakePfx(bpfx_pwd,bpfx_signCert_der,bpfx_signPri_key,bpfx_kmCert_der,bpfx_kmPri_key,bpfx_capubs);
		
			
		
		if(nRet == 0){
			pfxBuf =  ctestpkiToolkit.GetPfx();
			
		}else {	 
			System.out.println("ctestpkiToolkit.MakePfx nRete :" + nRet);
			throw new CertParseException(nRet, ctestpkiToolkit.errmessage);
		}
		
		return pfxBuf;	
	}
	
	
	/**
	 * Packs the certificate and key buffers already held in inCert instead of reading files, and
	 * always passes null for CaPubs. The length prints dereference all four buffers, so any null
	 * buffer throws NullPointerException before MakePfx is called.
	 */
	public byte[] makePfx_SmartCard(Cert inCert) throws CertParseException{
		
		byte[] bpfx_signCert_der = inCert.getCertbuf();
		byte[] bpfx_signPri_key = inCert.getPrikeybuf();
		byte[] bpfx_kmCert_der  = inCert.getKmCertbuf();
		byte[] bpfx_kmPri_key  = inCert.getKmPrikeybuf();
		
		
		byte[] bpfx_capubs = null;
		
		
		byte[] bpfx_pwd = null;
		
				
		System.out.println(bpfx_signCert_der.length);
		System.out.println(bpfx_signPri_key.length);
		System.out.println(bpfx_kmCert_der.length);
		System.out.println(bpfx_kmPri_key.length);
		
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		
		int nRet = 0;
		
		byte[] pfxBuf = null;
		
		bpfx_pwd = inCert.getUserpwd().getBytes();
		// Uses the same argument order as makePfx: sign certificate, sign key, KM certificate, KM
		// key, then the CaPubs slot.
		nRet = ctestpkiToolkit.MakePfx(bpfx_pwd,bpfx_signCert_der,bpfx_signPri_key,bpfx_kmCert_der,bpfx_kmPri_key,bpfx_capubs);
		
		if(nRet == 0){
			pfxBuf =  ctestpkiToolkit.GetPfx();
			
			
		}else {
			System.out.println("ctestpkiToolkit.MakePfx nRete :" + nRet);
			throw new CertParseException(nRet, ctestpkiToolkit.errmessage);
			
		}
		
		return pfxBuf;	
	}
	
	
	/**
	 * Reads a whole file into a buffer sized by available(), which for a local FileInputStream is
	 * the bytes remaining, so a 1200-byte file gives a 1200-byte array. Returns null when the file
	 * cannot be opened or a read throws, and callers such as makePfx pass that null on.
	 */
	public static byte[] GetFile(String filename) {
		
        InputStream inCert = null;
		byte[] Certfilebuf = null;
		int nCertlen = 0;
		int nRet = 0;
		
		
		try {
			 inCert = new FileInputStream(new File(filename));
		} catch (FileNotFoundException e) {
			System.out.println(e);
			return null;
		} catch (IOException e1) {
			System.out.println(e1);
			return null;
		}
		
		
		try {
			// The buffer is filled by a single read call whose count is stored in nRet but never
			// compared with nCertlen.
			nCertlen = inCert.available();
			Certfilebuf = new byte[nCertlen];
			nRet = inCert.read(Certfilebuf);
			
			System.out.println(filename + " len : " + nCertlen);
			
			inCert.close();
			return Certfilebuf;
			
		} catch (IOException e1) {
			System.out.println(e1);
		}
			
		return null;
	}
	
	/**
	 * Writes all of bytesData to the named file, replacing any existing contents. Any exception,
	 * including one from a null bytesData, is printed rather than thrown, so callers such as
	 * parsePfx carry on after a failed write. The returned array is always null.
	 */
	public static byte[] writefile(String szOutputFileName, byte[] bytesData) {
		byte[] byteFileData = null;
		try {
			FileOutputStream fis = new FileOutputStream(szOutputFileName);
			fis.write(bytesData, 0, bytesData.length);
			fis.close();
			fis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteFileData;
	}
	
}
