/*
 * Finds, reads and writes certificate files on the local disk for a CertStorage built from a
 * Media. getCACertlist resolves a CA folder through getCAPath and passes it to listByCA, which
 * parses each *.der file there as a CA certificate; when the folder holds none, it tries to fetch
 * the issuer's CA certificate over LDAP into the folder above the user's certificate path. list
 * walks a user certificate folder one subfolder level deep and pairs each signing or
 * key-management certificate with the private key file stored beside it. Every file read goes
 * through read(File), and write creates parent folders through makeDirectory before writing.
 */
package com.fendetra.jws.cert.storage;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.cert.utility.ConvertHexToDec;
import com.fendetra.jws.cert.utility.FindCrl;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.naming.directory.SearchControls;

import org.apache.log4j.Logger;

public class HardDiskStorage_20101015_BAK extends CertStorage {
	public HardDiskStorage_20101015_BAK(Media  media){
		super(media);
		// The logger is reassigned here so that messages from this storage carry this class's
		// name.
		log = Logger.getLogger(HardDiskStorage_20101015_BAK.class);
	}
	
	/**
	 * Only the NPKI branch adds entries. GPKI and PPKI CAs resolve a folder but leave the Vector
	 * empty, so for them the result is always an empty Vector.
	 */
	public Vector<Cert> getCACertlist(CA ca, Cert parentCert) throws CertStorageException {
		String usePkiType = CommonConfiguration.getCOMMON_PKITYPE();
		String folder = null;
		Vector<Cert> vector = new Vector<Cert>();
		// The configured PKI type is tested as a substring, so one setting can enable several
		// kinds at once if it contains each kind's code.
		if(CommonCode.CERT_PKI_KIND_NPKI.equals(ca.getCA_PKI_TYPE()) && usePkiType.indexOf(CommonCode.CERT_PKI_KIND_NPKI) >= 0){
			folder = getCAPath(ca);
			if(StringUtils.isNotNull(folder)) {
				vector.addAll(listByCA(ca, parentCert, folder));
			}
		}
		
		if(CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE()) && usePkiType.indexOf(CommonCode.CERT_PKI_KIND_GPKI) >= 0){
			folder = getCAPath(ca);
			if(StringUtils.isNotNull(folder)) {
			}
		}
		
		if(CommonCode.CERT_PKI_KIND_PPKI.equals(ca.getCA_PKI_TYPE()) && usePkiType.indexOf(CommonCode.CERT_PKI_KIND_PPKI) >= 0){
			folder = getCAPath(ca);
			if(StringUtils.isNotNull(folder)) {
			}
		}
		return vector;
	}
	
	/**
	 * Returns an empty Vector when folder is not an existing directory. Otherwise each listed .der
	 * file is parsed and kept only if a parent certificate can be found for it.
	 */
	private Vector<Cert> listByCA(CA ca, Cert parentCert, String folder) throws CertStorageException {
		Vector<Cert> listCert = new Vector<Cert>();
		CertParse certParse = new CertParse();
		CertFilenameFilter certFilenameFilter = new CertFilenameFilter("*.der");
		File file = null;
		File[] list = null;
		
		file = new File(folder);
		if(!file.isDirectory()) {
			return listCert;
		}
		
		list = file.listFiles(certFilenameFilter);
		
		// No CA certificate files could be listed: try to fetch the issuer's CA certificate from its LDAP directory
		if(list == null || list.length == 0){
			// Cuts the issuer DN down to its o= component. For "cn=X,o=Org,c=KR", the substring
			// from o= is "o=Org,c=KR", and the part before the next comma is "o=Org". If there is
			// no o= or no comma after it, indexOf gives -1 and substring throws.
			int issuer_index = 0;
			String issuer_string = parentCert.getIssuer();
			issuer_index = issuer_string.indexOf("o=");
			issuer_string = issuer_string.substring(issuer_index);
			issuer_index = issuer_string.indexOf(",");
			issuer_string = issuer_string.substring(0,issuer_index);
			String caPath = "";
			int indexUser = 0;
			String certSerial = "";
			// The CA folder is the part of the parent certificate's path before "USER". For
			// example, "/certs/CA/USER/cn1" gives "/certs/CA/". A path without "USER" makes
			// substring throw.
			indexUser = parentCert.getPath().indexOf("USER");
			caPath = parentCert.getPath().substring(0, indexUser);
			log.debug("CA인증서 위치:"+caPath);			
				
				// A null authority serial becomes "", so no LDAP fetch is attempted for that
				// certificate.
				certSerial = StringUtils.nullToStr(parentCert.getAuthorityCertSerialNumber(), "");
				log.debug("Serial="+certSerial);
			if(!certSerial.equals("")&&certSerial!=null){
				int parseSerial = 0;
				
				new ConvertHexToDec();
				// The serial is upper-cased before parseHex, and the int it returns becomes part
				// of the file name.
				certSerial = certSerial.toUpperCase();
				parseSerial = ConvertHexToDec.parseHex(certSerial);
				log.debug("파싱된 시리얼번호=>"+parseSerial);
				
				// The expected file name is the upper-cased authority key id, an underscore, the
				// parsed serial and ".der". Key id "ab12" with serial 26 gives "AB12_26.der".
				StringBuffer sb_CAName = new StringBuffer();
	    		sb_CAName.append(parentCert.getAuthorityKeyId().toUpperCase());
	    		sb_CAName.append("_");
	    		sb_CAName.append(parseSerial);
	    		sb_CAName.append(".der");
	    		
	    		log.debug("***************************");
	    		log.debug("CA인증서 조합=>"+sb_CAName);
	    		log.debug("***************************");
	    		log.debug(parentCert.getCertPath());
	    		
	    		File f;
	    		StringBuffer sb_CAPathCAName = new StringBuffer();	    		
	    		sb_CAPathCAName.append(caPath);
	    		sb_CAPathCAName.append(sb_CAName);
	    		log.debug("CA인증서 존재여부 파일위치:"+sb_CAPathCAName);
				f = new File(sb_CAPathCAName.toString());
				boolean file_flag = true;
				// The LDAP download is attempted only when this file is not already present in the
				// CA folder.
				file_flag = f.isFile();
				log.debug("CA인증서 존재여부: "+file_flag);
				
				if(file_flag==false) {
					issuer_index = 0;
					issuer_string = parentCert.getIssuer();
					issuer_index = issuer_string.indexOf("o=");
					issuer_string = issuer_string.substring(issuer_index);
					issuer_index = issuer_string.indexOf(",");
					issuer_string = issuer_string.substring(0,issuer_index);
					log.debug("#####"+issuer_string);
					String url ="";
					String dn ="";
					// Maps the issuer organization to a directory host:port and the CA entry's DN.
					// Any other organization leaves url empty, so no connection is made.
					if(issuer_string.equals("o=FendeTra")){
						url = "dir.fendetra.com:389";
						dn = "cn=FendeTra Certificate Authority,ou=AccreditedCA,o=FendeTra,c=KR";
					}else if(issuer_string.equals("o=KICA")){
						url ="ldap.signgate.com:389";
						dn="cn=signGATE CA2,ou=AccreditedCA,o=KICA,c=KR";
					}else if(issuer_string.equals("o=yessign")){
						url ="ds.yessign.or.kr:389";
						dn="cn=yessignCA,ou=AccreditedCA,o=yessign,c=kr";
					}else if(issuer_string.equals("o=SignKorea")){
						url ="dir.signkorea.com:389";
						dn="cn=SignKorea CA,ou=AccreditedCA,o=SignKorea,c=KR";
					}else if(issuer_string.equals("o=TradeSign")){
						url ="ldap.tradesign.net:389";
						dn="cn=TradeSignCA,ou=AccreditedCA,o=TradeSign,c=KR";
					}
					log.debug("인증기관 LDAP URL : "+url);
					log.debug("인증기관 DN : "+dn);
					SearchControls cons  = new SearchControls();
					cons.setSearchScope(SearchControls.OBJECT_SCOPE);
					FindCrl crl = new FindCrl();
					if(!url.equals("")&&url!=null){
						// If the connection fails, only a message is printed and nothing is
						// fetched.
						boolean connetFlag = crl.connection(url);
						if(connetFlag){
							// caSearch receives the CA entry DN, the target folder and the
							// composed file name.
							crl.caSearch(dn, caPath,sb_CAName.toString());
							log.debug(caPath+"위치에 "+sb_CAName+"인증서파일 LDAP가져오기 완료");
						}else{
							System.out.println("접속실패");
						}
					}
				}
			}
		}
		
		// After a download, the folder is not listed again, so the fetched file is not parsed in this call.
		if(list != null) {
			// Each listed entry is checked again with isFile, because the filter alone does not
			// exclude directories.
			for (File f : list) {
				if (f.isFile()) {
					try {
						byte[] certBuf = read(f);
						
						Cert newCert = new Cert();
						newCert.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
						newCert.setPath(folder);
						newCert.setCertPath(f.getAbsolutePath());
						newCert.setCertbuf(certBuf);
						newCert.setCertlen(certBuf.length);
						
						// parse returns the Cert to keep, so path, type and CA fields are set
						// again on its result.
						newCert = certParse.parse(newCert);
						if (newCert != null) {
							newCert.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
							newCert.setPath(folder);
							newCert.setCertPath(f.getAbsolutePath());
							newCert.setCACert(true);
							newCert.setCA(ca);
							newCert.setParentCert(parentCert);

							// parentCert is reassigned to this certificate's parent. The next file
							// in the loop starts with that value, and a certificate without a
							// found parent is dropped.
							parentCert = CertCAUtils.getParentCert(newCert);
							if (parentCert != null) {
								newCert.setParentCert(parentCert);
								listCert.add(newCert);
							}						
						}
					} catch (CertParseException e) {
						log.error(e.getMessage());
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			}
		}
		
		if(listCert != null && listCert.capacity() > listCert.size()) listCert.trimToSize();
		return listCert;
	}

	/**
	 * Lists end-user certificates that match this storage's certificate type. A null folder or a
	 * path that is not a directory gives an empty Vector. Unless the CA is GPKI, the user sub-path
	 * is appended when the folder does not already contain it.
	 */
	@Override
	public Vector<Cert> list(CA ca, Cert parentCert, String folder) throws CertStorageException {
		Vector<Cert> listCert = new Vector<Cert>();
		CertParse certParse = new CertParse();
		File file = null;
		File[] list = null;
		
		String fileSeparator = SystemEnvUtils.getFileSeparator(); 
		// The user sub-path is the constant wrapped in separators. With "/" and a constant "U", it
		// is "/U/".
		String userCertPath = new StringBuilder().append(fileSeparator).append(CommonCode.CERT_FILE_USER_PATHNAME).append(fileSeparator).toString();
		
		log.debug("list folder=" + folder);
		if(folder == null) return listCert;
		
		// The containment check ignores case, so an existing user sub-path in any case is not
		// appended twice.
		if ((folder.toLowerCase().indexOf(userCertPath.toLowerCase()) < 0) && !(CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE()))) {
			folder = new StringBuilder(String.valueOf(folder)).append(userCertPath).toString();
		}
		log.debug("list folder=" + folder);
		
		try {
			file = new File(folder);
			if(!file.isDirectory()) {
				return listCert;
			}
			
			list = file.listFiles();
			
			if(list != null) {
				for (File f : list) {
					// Recursion happens only from a folder that ends with the user sub-path. A
					// subfolder such as "/base/U/cn1" already contains "/U/", so nothing is
					// appended to it, and its own subfolders are skipped because it does not end
					// with "/U/".
					if(f.isDirectory() && folder.toLowerCase().endsWith(userCertPath.toLowerCase())) {
						Vector<Cert> vec = list(ca, parentCert, f.getAbsolutePath());
						if (vec != null && vec.size() > 0) {
							listCert.addAll(listCert.size(), vec);
						}
					} else if (f.isFile()) {
						String filePath = StringUtils.nullToStr(f.getAbsolutePath(), "");
						String fileName = StringUtils.nullToStr(f.getName(), "");
						
						// For GPKI, the file name's tail from the last of four suffixes checked in
						// order is kept. "user_sig.cer" gives "sig.cer". An index above 0 means a
						// suffix at the very start of the name is ignored.
						if (CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE())) {
							String parsignFileName  = "";
							
							int sig_cer = fileName.indexOf("sig.cer");
							if(sig_cer > 0)
								parsignFileName = fileName.substring(sig_cer,fileName.length());
							
							int sig_key = fileName.indexOf("sig.key");
							if(sig_key > 0)
								parsignFileName = fileName.substring(sig_key, fileName.length());
							
							int env_cer = fileName.indexOf("env.cer");
							if(env_cer > 0)
								parsignFileName = fileName.substring(env_cer, fileName.length());
							
							int env_key = fileName.indexOf("env.key");
							if(env_key > 0)
								parsignFileName = fileName.substring(env_key, fileName.length());
							
							// Only tails equal to one of the two GPKI certificate kinds go on. Key
							// files are recognized here but never parsed on their own.
							if (CommonCode.CERT_FILE_KIND_GPKI_KmCert.equalsIgnoreCase(parsignFileName) || CommonCode.CERT_FILE_KIND_GPKI_SignCert.equalsIgnoreCase(parsignFileName)) {
								System.out.println("GPKI 여기 들어옴!!");
								
								try
								{		
									if (CommonCode.CERT_FILE_KIND_GPKI_KmCert.equals(parsignFileName)) 
									{
										byte[] certBuf = read(f);
										
										Cert newCert = new Cert();
										
										newCert.setCertType(this.getCertType());;
										newCert.setPath(folder);
										newCert.setKmCertPath(f.getAbsolutePath());
										newCert.setKmCertbuf(certBuf);
										newCert.setKmCertlen(certBuf.length);
										
										String certType = newCert.getCertType();
										
										// certType was just copied from this storage, so this
										// tests whether the storage lists key-management
										// certificates.
										if (certType.equals(CommonCode.CERT_TYPE_KMCERT)) 
										{
											newCert = certParse.parse(newCert);										
											if (newCert != null) 
											{
												newCert.setCertType(this.getCertType());
												newCert.setPath(folder);
												newCert.setCACert(false);
												newCert.setCA(ca);
												newCert.setParentCert(parentCert);
												
												newCert.setKmCertPath(f.getAbsolutePath());
												newCert.setKmCertbuf(certBuf);
												newCert.setKmCertlen(certBuf.length);
												
												// The private key is the env.key file beside the
												// certificate.
												String path = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("env.cer")) + "env.key";
												// For "/d/a_env.cer" the key path is "/d/a_env.key".
												// A missing key makes read throw
												// CertStorageException. This inner try does not
												// catch it, so it ends the whole list call through
												// the outer catch.
												byte [] keybuf =read(path);
											 
												
												newCert.setPrikeyPath(path);
												newCert.setPrikeybuf(keybuf);
												newCert.setPrikeylen(keybuf.length);
																							
												listCert.add(newCert);
											}									
										}	
									} 
									else if (CommonCode.CERT_FILE_KIND_GPKI_SignCert.equals(parsignFileName)) 
									{
										byte[] certBuf = read(f);
										
										Cert newCert = new Cert();
										
										newCert.setCertType(this.getCertType());;
										newCert.setPath(folder);
										newCert.setCertPath(f.getAbsolutePath());
										newCert.setCertbuf(certBuf);
										newCert.setCertlen(certBuf.length);
										
										String certType = newCert.getCertType();
										
										if (certType.equals(CommonCode.CERT_TYPE_SIGNCERT)) 
										{
											newCert = certParse.parse(newCert);										
											if (newCert != null) 
											{
												newCert.setCertType(this.getCertType());
												newCert.setPath(folder);
												newCert.setCACert(false);
												newCert.setCA(ca);
												newCert.setParentCert(parentCert);
												
												newCert.setCertPath(f.getAbsolutePath());
												newCert.setCertbuf(certBuf);
												newCert.setCertlen(certBuf.length);
												
												// Same pairing for signing certificates:
												// "/d/a_sig.cer" reads "/d/a_sig.key".
												String path = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("sig.cer")) + "sig.key";
												byte [] keybuf =read(path);
											 
												
												newCert.setPrikeyPath(path);
												newCert.setPrikeybuf(keybuf);
												newCert.setPrikeylen(keybuf.length);
																							
												listCert.add(newCert);
											}									
										}	
									}					
								}
								catch (CertParseException e) 
								{
									log.error(e.getMessage());
									e.printStackTrace();
								}
							}
							
							
						} else {
							
							// Outside GPKI, the file must lie below the user sub-path (index above
							// 0) and have exactly one of the two certificate file names, ignoring
							// case.
							if((filePath.toLowerCase().indexOf(userCertPath.toLowerCase()) > 0) && 
									(CommonCode.CERT_FILE_KIND_KmCert.equalsIgnoreCase(fileName) || 
											CommonCode.CERT_FILE_KIND_SignCert.equalsIgnoreCase(fileName))) 
							{
								try 
								{		
									// The storage's certificate type selects which of the two
									// files is used. The other file in the same folder is skipped.
									if (this.getCertType().equals(CommonCode.CERT_TYPE_KMCERT) && 
											CommonCode.CERT_FILE_KIND_KmCert.equalsIgnoreCase(fileName)) 
									{
										byte[] certBuf = read(f);
										
										Cert newCert = new Cert();
										
										newCert.setCertType(this.getCertType());;
										newCert.setPath(folder);
										newCert.setKmCertPath(f.getAbsolutePath());
										newCert.setKmCertbuf(certBuf);
										newCert.setKmCertlen(certBuf.length);
										
										
											newCert = certParse.parse(newCert);										
											if (newCert != null) 
											{
												newCert.setCertType(this.getCertType());
												newCert.setPath(folder);
												newCert.setCACert(false);
												newCert.setCA(ca);
												newCert.setParentCert(parentCert);
												
												newCert.setKmCertPath(f.getAbsolutePath());
												newCert.setKmCertbuf(certBuf);
												newCert.setKmCertlen(certBuf.length);
												
												
												// The key-management private key is kmPri.key in the
												// certificate's own folder. If it is missing, the
												// CertStorageException is caught below and only this
												// certificate is skipped.
												String path = new StringBuilder(String.valueOf(f.getParent())).append(SystemEnvUtils.getFileSeparator()).append("kmPri.key").toString();
												byte [] keybuf =read(path);
											 
												
												newCert.setPrikeyPath(path);
												newCert.setPrikeybuf(keybuf);
												newCert.setPrikeylen(keybuf.length);
											 
																							
												// parentCert is reassigned here and carries over to
												// later files in this loop through setParentCert.
												parentCert = CertCAUtils.getParentCert(newCert);
												
												// A certificate signed with SHA256WithRSAEncryption
												// is kept even without a found parent. Any other
												// certificate needs a non-null parent.
												if(newCert.getSignatureAlgId().equals("SHA256WithRSAEncryption"))
												{
													System.out.println("2048인증서");							
													listCert.add(newCert);
												}
												else if (parentCert != null) 
												{
													newCert.setParentCert(parentCert);
													listCert.add(newCert);
												}
											}							
									} 
									else if (this.getCertType().equals(CommonCode.CERT_TYPE_SIGNCERT) && 
											CommonCode.CERT_FILE_KIND_SignCert.equalsIgnoreCase(fileName)) 
									{
										byte[] certBuf = read(f);
										
										Cert newCert = new Cert();
										
										newCert.setCertType(this.getCertType());;
										newCert.setPath(folder);
										newCert.setCertPath(f.getAbsolutePath());
										newCert.setCertbuf(certBuf);
										newCert.setCertlen(certBuf.length);
										
										
											newCert = certParse.parse(newCert);										
											if (newCert != null) 
											{
												newCert.setCertType(this.getCertType());
												newCert.setPath(folder);
												newCert.setCACert(false);
												newCert.setCA(ca);
												newCert.setParentCert(parentCert);
												
												newCert.setCertPath(f.getAbsolutePath());
												newCert.setCertbuf(certBuf);
												newCert.setCertlen(certBuf.length);
												
												// The signing key is read from signPri.key in the
												// same directory. If that file is missing, read
												// throws CertStorageException and only this
												// certificate is skipped.
												String path = new StringBuilder(String.valueOf(f.getParent())).append(SystemEnvUtils.getFileSeparator()).append("signPri.key").toString();
												byte[] keybuf = read(path);
												newCert.setPrikeyPath(path);
												newCert.setPrikeybuf(keybuf);
												newCert.setPrikeylen(keybuf.length);
													
												// Same parent lookup and acceptance rule as for the
												// key-management certificate above.
												parentCert = CertCAUtils.getParentCert(newCert);
												
												if(newCert.getSignatureAlgId().equals("SHA256WithRSAEncryption")){
													System.out.println("2048인증서");							
													listCert.add(newCert);
												}
												else if (parentCert != null) 
												{
													newCert.setParentCert(parentCert);
													listCert.add(newCert);
												}
											}							
									}
								} 
								catch (CertParseException e) 
								{
									log.error(e.getMessage());
									e.printStackTrace();
								}
								catch (CertStorageException e) 
								{
									log.error(e.getMessage());
								}
							}
						}
					}
				}
			}
		} catch (CertStorageException e) {
			throw new CertStorageException(e.getMessage());
		} finally {
			if(listCert != null && listCert.capacity() > listCert.size()) listCert.trimToSize();
		}
		
		return listCert;
	}
	
	/**
	 * Joins dir and filename with File(dir, filename) and delegates to read(File). Failures come
	 * back wrapped in a new CertStorageException.
	 */
	@Override
	public byte[] read(String dir, String filename) throws CertStorageException {
		File file = null;
		byte[] data = null;
		
		try {
			file = new File(dir, filename);
			data = read(file);
		} catch (CertStorageException e) {
			throw new CertStorageException(e);
		}
		
		return data;
	}

	/**
	 * Path-string form of the same delegation, used for key files whose path is built as a string.
	 */
	public byte[] read(String pathName) throws CertStorageException {
		File file = null;
		byte[] data = null;
		
		try {
			file = new File(pathName);
			data = read(file);
		} catch (CertStorageException e) {
			throw new CertStorageException(e);
		}
		
		return data;
	}

	/**
	 * Rejects a missing path or a non-file with code -1 before opening anything, so directories
	 * are never read.
	 */
	public byte[] read(File file) throws CertStorageException {
		FileInputStream fis = null;
		byte[] byteData = null;
		
		if ( !file.exists() ) {
			String errMsg = "File(" + file.getAbsolutePath() + ")이 존재하지 않습니다.";
			throw new CertStorageException(-1, errMsg);
		}
		
		if ( !file.isFile() ) {
			String errMsg = "File(" + file.getAbsolutePath() + ")이 아닙니다.";
			throw new CertStorageException(-1, errMsg);
		}
		
		try {
			fis = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read call, and the array
			// is returned at that size.
			byteData = new byte[fis.available()];
			fis.read(byteData, 0, byteData.length);
			// The stream is set to null after closing, so the finally block does not close it a
			// second time.
			fis.close();
			fis = null;
		} catch (IOException e) {
			// I/O failures are converted into CertStorageException with code -1.
			throw new CertStorageException(-1, e.getMessage(), e.getCause());
		} finally {
			try {
				if(fis != null) fis.close();
			} catch (Exception e) {
			}
		}
		
		return byteData;
	}

	/**
	 * Rejects an empty dir or filename, and a target that is an existing directory, each with code
	 * -1. An existing file is overwritten, because FileOutputStream truncates it.
	 */
	@Override
	public void write(String dir, String filename, byte[] data) throws CertStorageException {
		File file = null;
		FileOutputStream fos = null;
		
		if (StringUtils.isEmpty(dir)) { 
			throw new CertStorageException(-1, "저장 경로 정보가 없습니다.");
		}
		
		if (StringUtils.isEmpty(filename)) {
			throw new CertStorageException(-1, "저장 파일명 정보가 없습니다.");
		}
		
		try {
			file = new File(dir, filename);
			
			if (file.isDirectory()) {
				throw new CertStorageException(-1, "The path " + file.getPath()
						+ " does not specify a file. Program aborted.");
			}

			// Parent folders are created only when the target is not already a file. makeDirectory
			// throws if that fails, so its false branch follows only a false return.
			if (!file.isFile()) {
				file = file.getAbsoluteFile();
			
				if (!makeDirectory(file.getParent())) {
					throw new CertStorageException(-1, "디렉토리(" + file.getParent() + ")가 존재하지 않거나 생성할 수 없습니다.");
				}
			}
			
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			throw new CertStorageException(-1, e.getMessage());
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true when the file does not exist, so absence counts as success. Otherwise it
	 * returns the result of File.delete.
	 */
	@Override
	public boolean delete(String filePathName) throws CertStorageException {
		boolean bRetValue = true;
		
		File f = new File(filePathName);
		if (f.exists()){
			bRetValue = f.delete();
		}
		
		return bRetValue;
	}
	
	/**
	 * Creates missing folders with mkdirs. It throws if that fails or if the path exists as a
	 * non-directory, and then returns exists(), which is true on success.
	 */
	@Override
	public boolean makeDirectory(String dir) throws CertStorageException {
	    boolean bRetValue = false;
	    
	    File directoryFile = new File(dir);
	    
	    if ( !directoryFile.exists() ) {
	        if ( !directoryFile.mkdirs() ) {
	            final String errMsg = "디렉토리(" + dir + ")를 생성할 수 없습니다.";
	            throw new CertStorageException(-1, errMsg); 
	        } 
	    } else if ( !directoryFile.isDirectory() ) {
	    	final String errMsg = "디렉토리(" + dir + ")가 아닙니다.";
            throw new CertStorageException(-1, errMsg);
	    }
	    
	    bRetValue = directoryFile.exists();
	    
	    return bRetValue;
	}
}
