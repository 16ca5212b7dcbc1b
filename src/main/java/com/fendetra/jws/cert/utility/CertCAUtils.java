/*
 * Finds the issuing (parent) certificate of a certificate and keeps the CA certificate lists read
 * from hard-disk storage. getRootCACertList caches its list in a static field until reset is
 * called, while getCACertList reloads its list on every call. getParentCert first works out an
 * NPKI folder from the issuer's o= value and names the expected CA file after the authority key id
 * and serial. When that file is missing, it fetches the CA certificate over LDAP through FindCrl.
 * It then uses getCA and the two list methods to match the issuer by subject DN and key id. Every
 * public method is static synchronized, so the shared vectors are read and written under the class
 * lock.
 */
package com.fendetra.jws.cert.utility;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.storage.CertStorageFactory;
import com.fendetra.jws.cert.storage.HardDiskStorage;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 인증서 관련 유틸리티클래스
 *
 */
public class CertCAUtils {
	private static Logger log = Logger.getLogger(CertCAUtils.class);

/**
 * 인증서 목록을 저장하는 백터
 */
	private static Vector<Cert> vecRootCACert = null;

	/**
	 * Holds the last non-empty list built by getCACertList; it is set back to null whenever a
	 * rebuild finds nothing.
	 */
	private static Vector<Cert> vecCACert = null;

	/**
	 * Dropping both caches makes the next getRootCACertList call read hard-disk storage again.
	 */
	public static synchronized void reset() {
		vecRootCACert = null;
		vecCACert = null;
	}

	/**
	 * 하드디스크에 저장된 ROOT CA 인증서 목록을 조회한다. 비어 있지 않은 목록은 캐시한다.
	 *
	 * @return ROOT CA 인증서 목록
	 */
	public static synchronized List<Cert> getRootCACertList() {
		// A cached list is returned as is, and it is the same Vector object on every call until
		// reset or a rebuild.
		Vector<Cert> certList = vecRootCACert;
		
		if(certList == null){
			
			certList = new Vector<Cert>();
	
		// Certificates are always read from the hard-disk media entry, and the storage returned by
		// the factory is cast to HardDiskStorage.
		Media media = (Media)CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_HARDDISK); 
		HardDiskStorage certStore = (HardDiskStorage)CertStorageFactory.getInstance(media);
			Vector<CA> vectorCA = CommonConfiguration.getVectorCA();
		for(CA ca : vectorCA) {
			if(ca.isRootCA()) {
				// A storage failure for one root CA is logged and skipped, so the list may be
				// partial rather than the call failing.
				try{
					//ROOT CA 인증서를 목록에 추가
						certList.addAll(certStore.getCACertlist(ca, null));
				}catch(Exception ex){
					log.error(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
				
		// Only a non-empty result is cached, so an empty disk is queried again on the next call
		// instead of staying empty.
		if(certList.size() > 0) {
		vecRootCACert = certList;
		} else {
			vecRootCACert = null;
		}
		
			return certList;
		}else{
			return certList;
		}
		
	}
	
	/**
	 * 인증서의 상위(발급) 기관 CA 인증서 목록 조회를 하고 목록을 반환한다. ROOT CA를 제외한다.
	 *
	 * @return 인증서의 상위(발급) 기관 CA 인증서 목록을 리턴한다. ROOT CA는 제외한다.
	 */
	public static synchronized List<Cert> getCACertList() {
		// The cached value read here is replaced at once, so the list is rebuilt from storage on
		// every call.
		Vector<Cert> certList = vecCACert;

		Vector<CA> vectorCA = CommonConfiguration.getVectorCA();
		certList = new Vector<Cert>();
		Media media = (Media)CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_HARDDISK); 
		HardDiskStorage certStore = (HardDiskStorage)CertStorageFactory.getInstance(media);
		
		// Root CAs are skipped here because getRootCACertList lists them separately, which keeps
		// the two lists disjoint.
		for(CA ca : vectorCA) {
			if(ca.isRootCA()) {
				continue;
		}

		// Only CertStorageException is caught here, so any other runtime failure in storage
		// propagates to the caller.
		try{				
					certList.addAll(certStore.getCACertlist(ca, null));
				}
				catch(CertStorageException ex){
					log.error(ex.toString());
					ex.printStackTrace();
		}

		}

		if(certList.size() > 0) {
		vecCACert = certList;
		} else {
			vecCACert = null;
		}

		return certList;

	}

	/**
	 * 해당 인증서의 발급 기관 정보 객체를 찾아 인증서에 설정한다.
	 *
	 * @param cert
	 * @return 주체 DN이 기관의 기본 DN으로 끝나는 첫 기관, 없으면 null
	 */
	public static synchronized CA getCA(Cert cert) {
		// Returns null when cert is null or no configured CA matches, and then the cert's CA field
		// is left unchanged.
		CA ca = null;

		if(cert != null){
			// Both DNs are lower-cased so the suffix test ignores case, and a null subject becomes
			// an empty string.
			String certDn = StringUtils.nullToStr(cert.getSubject(), "").toLowerCase();
			Vector<CA> vector = CommonConfiguration.getVectorCA();

			for(CA c : vector) {
				String caDn = StringUtils.nullToStr(c.getCA_DS_BASEDN()).toLowerCase();

				// The first CA in configuration order whose base DN is a suffix of the subject
				// wins. For example, subject "cn=user,ou=ra,o=abc,c=kr" matches base DN
				// "o=abc,c=kr".
				if(certDn.endsWith(caDn) || certDn.equalsIgnoreCase(caDn)) {
					ca = c;
					cert.setCA(ca);
					break;
				}
			}
		}

		return ca;
	}

	/**
	 * 인증서의 상위 조직(발급 기관) 인증서 조회
	 *
	 * @param cert
	 * @return 상위 조직의 인증서를 리턴한다.
	 */
	public static synchronized Cert getParentCert(Cert cert) {

		// Stays null unless one of the matching branches below finds a parent.
		Cert parentCert = null;
		log.debug("인증서의 상위 조직(발급 기관) 인증서 조회 : 시작");
		log.debug("cert.getSubject()=" + cert.getSubject());
		log.debug("cert.getIssuer()=" + cert.getIssuer());
		
		String issuer = cert.getIssuer();
		// The match on "o=" is case-sensitive, and an issuer without it yields an empty string,
		// which skips both path branches.
		int issuer_index1 = issuer.indexOf("o=");
		String issuer_string1 = issuer_index1 < 0 ? "" : issuer.substring(issuer_index1);
		int issuer_index2 = issuer_string1.indexOf(",");
		// Keeps only the first RDN from "o=". For issuer "ou=ca,o=ABC,c=KR" this gives "o=ABC",
		// and the else branch then uses folder NPKI/ABC.
		String issuer_string2 = issuer_string1.substring(0, issuer_index2 < 0 ? issuer_string1.length() : issuer_index2);
		String caPath = "";
		int indexUser = 0;
		String certSerial = "";
		
		// 기본 경로 + "NPKI" + "KISA"
		if (issuer_string2.equals("o=KISA")){
			// The o=KISA issuer gets a fixed folder and is the only branch that records its path
			// and file name in CommonConfiguration.
			caPath 	= SystemEnvUtils.getSystemProgramFiles() 
								+ SystemEnvUtils.getFileSeparator() + "NPKI" 
								+ SystemEnvUtils.getFileSeparator() 
								+ "KISA" 
								+ SystemEnvUtils.getFileSeparator();
			 
			log.debug("Root CA인증서 위치:" + caPath);
			cert.setRootCAPath(caPath);
			CommonConfiguration.setRootCAPath(caPath);
			certSerial = StringUtils.nullToStr(cert.getAuthorityCertSerialNumber(), "");
			log.debug("Serial=" + certSerial);
			
			// Without an authority serial no file name can be formed, so the disk check and LDAP
			// download are skipped.
			if(!certSerial.equals("") && certSerial != null){
				int parseSerial = 0;
				//상위기관의 시리얼번호로 설정함.
				ConvertHexToDec conv = new ConvertHexToDec() ;
				certSerial = certSerial.toUpperCase();
				// The upper-cased hex serial is turned into an int by parseHex, and that int is
				// what goes into the file name.
				parseSerial = conv.parseHex(certSerial);				
				log.debug("파싱된 시리얼번호=>" + parseSerial);
						
				
				// The expected file is "<AUTHORITY KEY ID>_<parsed serial>.der". For key id "ab12"
				// and a parsed serial of 26, this gives "AB12_26.der".
				StringBuffer sb_CAName = new StringBuffer();
				sb_CAName.append(cert.getAuthorityKeyId().toUpperCase());
				sb_CAName.append("_");
				sb_CAName.append(parseSerial);
				sb_CAName.append(".der");
				log.debug("***************************");
				log.debug("CA인증서 조합=>" + sb_CAName);
				log.debug("***************************");
								
				log.debug(cert.getCertPath());
				
				StringBuffer sb_CAPathCAName = new StringBuffer();
				sb_CAPathCAName.append(caPath);
				sb_CAPathCAName.append(sb_CAName);
				log.debug("CA인증서 존재여부 파일위치:" + sb_CAPathCAName);
				CommonConfiguration.setRootCAName(sb_CAPathCAName.toString());
			
			//파일 존재 여부를 파악함.
			File caFile = new File(sb_CAPathCAName.toString());
			// The LDAP fetch happens only when no regular file already exists at the expected
			// path.
			boolean file_flag = true;
			file_flag = caFile.isFile();
			log.debug("CA인증서 존재여부: "+file_flag);
			
				
				if(file_flag == false){
					log.debug("#####" + issuer_string2);
			
					String dp = cert.getDistributionPoint();				
					String dn = cert.getIssuer();												
					String url = dp.substring(dp.indexOf("=")+1,dp.lastIndexOf("/"));
					
					log.debug("인증기관 LDAP URL : " + url);
					log.debug("인증기관 DN : " + dn);
								
			// LDAP 접속		
				FindCrl crl = new FindCrl();
				// The connection goes through FindCrl's static context, and caSearch reads the
				// issuer DN entry and writes its certificate into caPath.
				boolean connetFlag = false;
				if(!url.equals("") && url != null){
					connetFlag = crl.connection(url);
					if(connetFlag){
						crl.caSearch(dn, caPath,sb_CAName.toString());				
						log.debug(caPath + "위치에 "+sb_CAName+"인증서파일 LDAP가져오기 완료");
					}else{
						System.out.println("접속실패");
					}
				}
				
				}
	}
		}else if(issuer_index1 >= 0){
			// Any other issuer with an o= value uses NPKI/<value after "o=">/ and goes through the
			// same file-name, file-check and LDAP steps. It does not update CommonConfiguration.
			caPath 	= SystemEnvUtils.getSystemProgramFiles() 
										+ SystemEnvUtils.getFileSeparator()  + "NPKI" 
										+ SystemEnvUtils.getFileSeparator() 
										+ issuer_string2.substring(2)
										+ SystemEnvUtils.getFileSeparator();
			
			log.debug("CA인증서 위치:" + caPath);
		certSerial = StringUtils.nullToStr(cert.getAuthorityCertSerialNumber(), "");
			log.debug("Serial=" + certSerial);
			
		if(!certSerial.equals("") && certSerial != null){
				int parseSerial = 0;
				//상위기관의 시리얼번호로 설정함.
				ConvertHexToDec conv = new ConvertHexToDec() ;
				certSerial = certSerial.toUpperCase();
				parseSerial = conv.parseHex(certSerial);				
				log.debug("파싱된 시리얼번호=>" + parseSerial);
						
				
				StringBuffer sb_CAName = new StringBuffer();
				sb_CAName.append(cert.getAuthorityKeyId().toUpperCase());
				sb_CAName.append("_");
				sb_CAName.append(parseSerial);
				sb_CAName.append(".der");
				log.debug("***************************");
				log.debug("CA인증서 조합=>" + sb_CAName);
				log.debug("***************************");
								
				log.debug(cert.getCertPath());
				
				StringBuffer sb_CAPathCAName = new StringBuffer();
				sb_CAPathCAName.append(caPath);
				sb_CAPathCAName.append(sb_CAName);
				log.debug("CA인증서 존재여부 파일위치:" + sb_CAPathCAName);
			
			//파일 존재 여부를 파악함.
			File caFile = new File(sb_CAPathCAName.toString());
			boolean file_flag = true;
			file_flag = caFile.isFile();
			log.debug("CA인증서 존재여부: "+file_flag);
			
				
				if(file_flag == false){
				log.debug("#####" + issuer_string2);
		
			String dp = cert.getDistributionPoint();				
			String dn = cert.getIssuer();												
			String url = dp.substring(dp.indexOf("=")+1,dp.lastIndexOf("/"));
		
				log.debug("인증기관 LDAP URL : " + url);
				log.debug("인증기관 DN : " + dn);
						
		// LDAP 접속		
			FindCrl crl = new FindCrl();
			boolean connetFlag = false;
				if(!url.equals("") && url != null){
				connetFlag = crl.connection(url);
				if(connetFlag){
					crl.caSearch(dn, caPath,sb_CAName.toString());				
					log.debug(caPath + "위치에 "+sb_CAName+"인증서파일 LDAP가져오기 완료");
				}else{
					System.out.println("접속실패");
				}
			}
				
			}
	}
		}
		
		// The matching below runs after any download and uses only the certificate lists from
		// storage, not the downloaded file.
		try {

			if(cert != null){
			// getCA also stores the found CA on cert, and its root flag decides which list is
			// searched.
			CA ca = getCA(cert);
			String certUserAuthorityKeyId = StringUtils.nullToStr(cert.getAuthorityKeyId(), "");
			StringUtils.nullToStr(cert.getSubject(), "").toLowerCase();
				log.debug("authorityKeyId=" + certUserAuthorityKeyId);

		// A certificate issued under a root CA entry is treated as its own parent.
		if(ca.isRootCA()) {
			parentCert = cert;
					cert.setParentCert(parentCert);
		}
		else if(cert.isCACert() == false) {
			// An end-entity certificate is matched against the non-root CA list, which is reloaded
			// from storage here.
			List<Cert> parentCertList = getCACertList();
					Iterator iterator = parentCertList.iterator();
			while(iterator.hasNext()){
				Cert tmpCert = (Cert)iterator.next();

				log.debug("tmpCert.getSubject()="  + tmpCert.getSubject());
				log.debug("tmpCert.getIssuer()="  + tmpCert.getIssuer());
				//Issuer를 이용하여 상위기관의 Cert Subject를 매칭
				String tmpSubjectKeyId = StringUtils.nullToStr(tmpCert.getSubjectKeyId(), "");
				log.debug("tmpSubjectKeyId="  + tmpSubjectKeyId);

				System.out.println("cert.getIssuer()"+cert.getIssuer());
				System.out.println("tmpCert.getSubject()"+tmpCert.getSubject());
				System.out.println("certUserAuthorityKeyId"+certUserAuthorityKeyId);
				System.out.println("tmpSubjectKeyId"+tmpSubjectKeyId);

				// The issuer DN must equal the candidate's subject exactly, while the key ids are
				// compared ignoring case. A missing authority key id becomes empty and then
				// matches only an empty subject key id.
				if(cert.getIssuer().equals(tmpCert.getSubject()) && certUserAuthorityKeyId.equalsIgnoreCase(tmpSubjectKeyId)) {
					parentCert = tmpCert;
							cert.setParentCert(parentCert);
					break;
				}
			}
		}
		else if(parentCert == null) {
					// A CA certificate that is not under a root CA is matched against the cached
					// root CA list.
					List<Cert> parentCertList = getRootCACertList();
		Iterator iterator = parentCertList.iterator();
						
		while(iterator.hasNext()){
			Cert tmpCert = (Cert)iterator.next();					
									
					log.debug("tmpCert.getSubject()="  + tmpCert.getSubject());
					log.debug("tmpCert.getIssuer()="  + tmpCert.getIssuer());
					//Issuer를 이용하여 상위기관의 Cert Subject를 매칭	
					
					String tmpSubjectKeyId = StringUtils.nullToStr(tmpCert.getSubjectKeyId());
					 String tmpSerial = StringUtils.nullToStr(tmpCert.getSerial());
					
					log.debug("tmpSubjectKeyId="  + tmpSubjectKeyId);
					log.debug("tmpSerial()="  + tmpSerial);
					if(cert.getIssuer().equals(tmpCert.getSubject()) && certUserAuthorityKeyId.equalsIgnoreCase(tmpSubjectKeyId)) {
								parentCert = tmpCert;
									cert.setParentCert(parentCert);break;
				}
			}
		}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null here means no branch matched or an exception was caught above.
		if(parentCert == null)
			log.debug("parentCert is NULL.");
		else{
			log.debug("parentCert.getSubject()="  + parentCert.getSubject());
			log.debug("parentCert.getIssuer()="  + parentCert.getIssuer());
		}
		
		log.debug("인증서의 상위 조직(발급 기관) 인증서 조회 : 종료");
		return parentCert;
	}


}
