package com.fendetra.jws.cert.storage;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.HexUtil;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.fendetra.jws.common.utility.BASE64Decoder;

/**
 * 인증서 스토리지 수행 추상 클래스
 */
public abstract class CertStorage {
	protected static Logger log = Logger.getLogger(CertStorage.class);
	private Media media = null;
	private StorageDriver storageDriver = null;
	private CertFileFilter filter = null;
	private String certType = CommonCode.CERT_TYPE_SIGNCERT; // 서명용 인증서 type 초기 값을
																// 서명용 인증서로 셋한다.

	/**
	 * 해당 미디어를 이용하여 인증서 스토리지 생성자
	 * 
	 * @param media
	 *            - Media 정보 객체
	 */
	public CertStorage(Media media) {
		// This constructor has no storage driver, so any path logic that calls getStorageDriver()
		// fails until setStorageDriver is called.
		this.media = media;
		this.storageDriver = null;
		// The certificate type comes from configuration, overriding the signing-certificate
		// default set on the field.
		this.certType = CommonConfiguration.getCertType();
	}

	/**
	 * 해당 미디어를 이용하여 인증서 스토리지 생성자
	 * 
	 * @param media
	 *            - Media 정보 객체
	 * @param storageDriver
	 *            - StorageDriver 정보 객체
	 */
	public CertStorage(Media media, StorageDriver storageDriver) {
		this.media = media;
		this.storageDriver = storageDriver;
		this.certType = CommonConfiguration.getCertType();
	}

	/**
	 * 해당 미디어를 이용하여 인증서 스토리지 생성자
	 * 
	 * @param media
	 *            - Media 정보 객체
	 * @param storageDriver
	 *            - StorageDriver 정보 객체
	 * @param certType
	 *            - 인증서 Type
	 */
	public CertStorage(Media media, StorageDriver storageDriver, String certType) {
		this.media = media;
		this.storageDriver = storageDriver;
		// Only this constructor takes the type from the caller.
		this.certType = certType;
	}

	/**
	 * CA Path를 가져오는 메소드
	 * 
	 * @param ca
	 *            - 해당 인증서가 속해있는 CA 정보 객체
	 */
	public String getCAPath(CA ca) {
		String path = null;
		// A CA whose PKI kind matches none of the three leaves the path null before resolution.
		if (CommonCode.CERT_PKI_KIND_NPKI
				.equalsIgnoreCase(ca.getCA_PKI_TYPE())) {
			path = getMedia().getMPATH_NPKI() + ca.getCA_PATH();
		} else if (CommonCode.CERT_PKI_KIND_GPKI.equalsIgnoreCase(ca
				.getCA_PKI_TYPE())) {
			path = getMedia().getMPATH_GPKI() + ca.getCA_PATH();
		} else if (CommonCode.CERT_PKI_KIND_PPKI.equalsIgnoreCase(ca
				.getCA_PKI_TYPE())) {
			path = getMedia().getMPATH_PPKI() + ca.getCA_PATH();
		}
		log.debug("path1=" + path);

		// The configured path may contain placeholders that are resolved against the selected
		// storage driver, for example a drive letter on removable media. It must be resolved after
		// the PKI-specific prefix is chosen.
		path = SystemEnvUtils.getPropertyPathValueToRealPathValueByStorageDriver(
				path, getStorageDriver());
		log.debug("path=" + path);
		return path;
	}

	public String getPath(Cert cert) {
		String path = null;

		String fileSeparator = SystemEnvUtils.getFileSeparator();
		String userCertPath = fileSeparator
				+ CommonCode.CERT_FILE_USER_PATHNAME;
		
		CA ca = cert.getCA();
		// Token and PFX media keep no per-CA directory tree, so the path comes from the storage
		// driver. File media build "CA path + separator + USER + separator + subject", except for
		// CA certificates, which live directly in the CA path.
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // Smart Card일 경우
			path = getStorageDriver().getPath();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey일 경우 (the phone is chosen without a storage driver)
			path = getStorageDriver() == null ? null : getStorageDriver().getPath();
		} else if (CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(getMedia()
				.getMID())) { // PFX 로딩일경우
			path = getStorageDriver().getPfxFilePath();
		} else { // CA 경로를 가져온다.
			path = getCAPath(ca);
			// CA 인증서가 아닐경우
			if (!cert.isCACert()) {
				path = path + userCertPath + fileSeparator + cert.getSubject();
				log.debug("path3=" + path);
			}
		}		
		log.debug("path=" + path);
		return path;
	}

	/**
	 * 해당 인증서가 담긴 경로를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @param ca
	 *            - 해당 인증서가 속해있는 CA 정보 객체
	 */
	public String getPath(Cert cert, CA ca) {
		String path = null;

		String fileSeparator = SystemEnvUtils.getFileSeparator();
		String userCertPath = fileSeparator
				+ CommonCode.CERT_FILE_USER_PATHNAME;

		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // Smart Card일 경우
			path = getStorageDriver().getPath();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey일 경우
			path = getStorageDriver() == null ? null : getStorageDriver().getPath();
		} else if (CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(getMedia()
				.getMID())) { // PFX 로딩일경우
			path = getStorageDriver().getPfxFilePath();
		} else { // CA 경로를 가져온다.
			path = getCAPath(ca);
			// CA 인증서가 아닐경우
			if (!cert.isCACert()) {
				path = path + userCertPath + fileSeparator + cert.getSubject();
				log.debug("path3=" + path);
			}
		}		
		log.debug("path=" + path);
		return path;
	}

	/**
	 * 해당 인증서의 상위 정보로 하위 인증서 정보를 가져오는 메소드
	 * 
	 * @param ca
	 *            - 해당 인증서가 속해있는 CA 정보 객체
	 * @param parentCert
	 *            - 상위 인증서 정보 객체
	 * @return 하위 인증서 리스트 정보 vecCert
	 * @throws CertStorageException
	 */
	public final Vector<Cert> getCertlist(CA ca, Cert parentCert)
			throws CertStorageException {
        // Each PKI block runs only if the CA's kind matches and the configured PKI type string
        // contains that kind, so a kind left out of the configuration yields no certificates. The
        // blocks are independent ifs, but one CA has a single kind, so at most one block runs.
        String usePkiType = CommonConfiguration.getCOMMON_PKITYPE();		
		String folder = null;		
		Vector<Cert> vector = new Vector<Cert>();

		// With no CA, the subclass list() is called with a null path. Each subclass decides what
		// the root-level listing means.
		if (ca == null) { // 상위 인증서 정보가 null일 경우 최상위 경로의 인증서 정보를 가져온다.
			vector.addAll(list(ca, parentCert, null));
		}else {
			// NPKI 스토리지에 있는 인증서들을 가져온다.
			if (CommonCode.CERT_PKI_KIND_NPKI.equals(ca.getCA_PKI_TYPE())
					&& usePkiType.indexOf(CommonCode.CERT_PKI_KIND_NPKI) >= 0) {
				// 하드디스크 내 NPKI 경로에 있는 인증서 정보를 가져온다.
				if (CommonCode.MEDIA_TYPE_HARDDISK.equalsIgnoreCase(getMedia()
						.getMID())) {

					folder = getMedia().getMPATH_NPKI() + ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
					// On the listed Windows versions, certificates may also sit under Program
					// Files, so both the 64-bit ProgramW6432 folder and the ProgramFiles folder
					// are scanned in addition to the media path. Environment lookup tries the
					// mixed-case name and then the uppercase name.
					String OS = SystemEnvUtils.getOS_Name().toLowerCase();
					if (OS.startsWith("windows 7") || OS.startsWith("windows 8")
							|| OS.startsWith("windows vista")
							|| OS.startsWith("windows server 2008")) {
						String path = System.getenv().get("ProgramW6432") == null ? System
								.getenv().get("PROGRAMW6432") : System.getenv()
								.get("ProgramW6432");
						// ProgramW6432 is checked for null because it is absent on 32-bit systems.
						// ProgramFiles below is not checked, so a missing value is concatenated as
						// the text "null".
						if (path != null) {
							folder = path + SystemEnvUtils.getFileSeparator()
									+ "NPKI" + ca.getCA_PATH();
							if (StringUtils.isNotNull(folder)) {
								vector.addAll(list(ca, parentCert, folder));
							}
						}
						path = System.getenv().get("ProgramFiles") == null ? System
								.getenv().get("PROGRAMFILES") : System.getenv()
								.get("ProgramFiles");
						folder = path + SystemEnvUtils.getFileSeparator()
								+ "NPKI" + ca.getCA_PATH();
						if (StringUtils.isNotNull(folder)) {
							vector.addAll(list(ca, parentCert, folder));
						}
					}

				}
				// 이동식 디스크 NPKI 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_REMOVABLEDISK
						.equalsIgnoreCase(getMedia().getMID())) {

					// For removable disks, the media base path is resolved against the driver
					// first and the CA path is appended afterwards.
					folder = SystemEnvUtils
							.getPropertyPathValueToRealPathValueByStorageDriver(
									getMedia().getMPATH_NPKI(), storageDriver)
							+ ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
				}
				// 스마트카드  NPKI 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_SMARTCARD
						.equalsIgnoreCase(getMedia().getMID())) {
					// For a smart card, the PIN is passed in place of a folder path, and for PFX
					// loading the PFX file path is passed. list() implementations must interpret
					// the third argument by media type.
					vector.addAll(list(ca, parentCert, storageDriver.getPIN()));
				}
				//  uBiKey 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
						.getMID())) {
					vector.addAll(list(ca, parentCert, null));
				}
				// PFX 암호파일 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(getMedia()
						.getMID())) {
					vector.addAll(list(ca, parentCert, storageDriver.getPfxFilePath()));
				}
				// 기타경로 NPKI 경로에 있는 인증서 정보를 가져온다.
				else {
					vector.addAll(list(ca, parentCert, null));	//기타 미디어 디바이스
				}
			}
			// GPKI 스토리지에 있는 인증서들을 가져온다.
			if (CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE())
					&& usePkiType.indexOf(CommonCode.CERT_PKI_KIND_GPKI) >= 0) {
				// 하드디스크 내 GPKI 경로에 있는 인증서 정보를 가져온다.
				if (CommonCode.MEDIA_TYPE_HARDDISK.equalsIgnoreCase(getMedia()
						.getMID())) {
					folder = getMedia().getMPATH_GPKI() + ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
					String OS = SystemEnvUtils.getOS_Name().toLowerCase();
					if (OS.startsWith("windows 7") || OS.startsWith("windows 8")
							|| OS.startsWith("windows vista")
							|| OS.startsWith("windows server 2008")) {
						// GPKI, PPKI and EPKI hard-disk lookups still scan the "NPKI" folder under
						// Program Files, not a folder named after their own kind.
						String path = System.getenv().get("ProgramW6432") == null ? System
								.getenv().get("PROGRAMW6432") : System.getenv()
								.get("ProgramW6432");
						if (path != null) {
							folder = path + SystemEnvUtils.getFileSeparator()
									+ "NPKI" + ca.getCA_PATH();
							if (StringUtils.isNotNull(folder)) {
								vector.addAll(list(ca, parentCert, folder));
							}
						}
						path = System.getenv().get("ProgramFiles") == null ? System
								.getenv().get("PROGRAMFILES") : System.getenv()
								.get("ProgramFiles");
						folder = path + SystemEnvUtils.getFileSeparator()
								+ "NPKI" + ca.getCA_PATH();
						if (StringUtils.isNotNull(folder)) {
							vector.addAll(list(ca, parentCert, folder));
						}
					}

				}
				// 이동식 디스크 GPKI 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_REMOVABLEDISK
						.equalsIgnoreCase(getMedia().getMID())) {

					folder = SystemEnvUtils
							.getPropertyPathValueToRealPathValueByStorageDriver(
									getMedia().getMPATH_GPKI(), storageDriver)
							+ ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
				}
				// SMARTCARD GPKI 경로에 있는 인증서 정보를 Vector 지정한 index에 넣는다. 
				else if (CommonCode.MEDIA_TYPE_SMARTCARD
						.equalsIgnoreCase(getMedia().getMID())) {
					// Inserting at vector.size() is the same as a plain append.
					vector.addAll(vector.size(), list(ca, parentCert, storageDriver.getPIN()));
				}
				//  uBiKey 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
						.getMID())) {
					vector.addAll(list(ca, parentCert, null));
				}
				// 기타경로 GPKI 경로에 있는 인증서 정보를 가져온다.
				else {
					vector.addAll(list(ca, parentCert, null));
				}
			}
			// PPKI 스토리지에 있는 인증서들을 가져온다.
			if (CommonCode.CERT_PKI_KIND_PPKI.equals(ca.getCA_PKI_TYPE())
					&& usePkiType.indexOf(CommonCode.CERT_PKI_KIND_PPKI) >= 0) {
				// 하드디스크 내 PPKI 경로에 있는 인증서 정보를 가져온다.
				if (CommonCode.MEDIA_TYPE_HARDDISK.equalsIgnoreCase(getMedia()
						.getMID())) {
					folder = getMedia().getMPATH_PPKI() + ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
					String OS = SystemEnvUtils.getOS_Name().toLowerCase();
					if (OS.startsWith("windows 7") || OS.startsWith("windows 8")
							|| OS.startsWith("windows vista")
							|| OS.startsWith("windows server 2008")) {
						String path = System.getenv().get("ProgramW6432") == null ? System
								.getenv().get("PROGRAMW6432") : System.getenv()
								.get("ProgramW6432");
						if (path != null) {
							folder = path + SystemEnvUtils.getFileSeparator()
									+ "NPKI" + ca.getCA_PATH();
							if (StringUtils.isNotNull(folder)) {
								vector.addAll(list(ca, parentCert, folder));
							}
						}
						path = System.getenv().get("ProgramFiles") == null ? System
								.getenv().get("PROGRAMFILES") : System.getenv()
								.get("ProgramFiles");
						folder = path + SystemEnvUtils.getFileSeparator()
								+ "NPKI" + ca.getCA_PATH();
						if (StringUtils.isNotNull(folder)) {
							vector.addAll(list(ca, parentCert, folder));
						}
					}

				}
				// 이동식 디스크 PPKI 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_REMOVABLEDISK
						.equalsIgnoreCase(getMedia().getMID())) {

					folder = SystemEnvUtils
							.getPropertyPathValueToRealPathValueByStorageDriver(
									getMedia().getMPATH_PPKI(), storageDriver)
							+ ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
				}
				// SMARTCARD PPKI 경로에 있는 인증서 정보를 Vector 지정한 index에 넣는다. 
				else if (CommonCode.MEDIA_TYPE_SMARTCARD
						.equalsIgnoreCase(getMedia().getMID())) {
					vector.addAll(vector.size(), list(ca, parentCert, storageDriver.getPIN()));
				}
				//  uBiKey 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
						.getMID())) {
					vector.addAll(list(ca, parentCert, null));
				}
				// 기타경로 PPKI 경로에 있는 인증서 정보를 가져온다.
				else {
					vector.addAll(list(ca, parentCert, null));
				}
			}
			// EPKI 스토리지에 있는 인증서들을 가져온다.
			if (CommonCode.CERT_PKI_KIND_EPKI.equals(ca.getCA_PKI_TYPE())
					&& usePkiType.indexOf(CommonCode.CERT_PKI_KIND_EPKI) >= 0) {
				// 하드디스크 내 EPKI 경로에 있는 인증서 정보를 가져온다.
				if (CommonCode.MEDIA_TYPE_HARDDISK.equalsIgnoreCase(getMedia()
						.getMID())) {
					folder = getMedia().getMPATH_EPKI() + ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
					String OS = SystemEnvUtils.getOS_Name().toLowerCase();
					if (OS.startsWith("windows 7") || OS.startsWith("windows 8")
							|| OS.startsWith("windows vista")
							|| OS.startsWith("windows server 2008")) {
						String path = System.getenv().get("ProgramW6432") == null ? System
								.getenv().get("PROGRAMW6432") : System.getenv()
								.get("ProgramW6432");
						if (path != null) {
							folder = path + SystemEnvUtils.getFileSeparator()
									+ "NPKI" + ca.getCA_PATH();
							if (StringUtils.isNotNull(folder)) {
								vector.addAll(list(ca, parentCert, folder));
							}
						}
						path = System.getenv().get("ProgramFiles") == null ? System
								.getenv().get("PROGRAMFILES") : System.getenv()
								.get("ProgramFiles");
						folder = path + SystemEnvUtils.getFileSeparator()
								+ "NPKI" + ca.getCA_PATH();
						if (StringUtils.isNotNull(folder)) {
							vector.addAll(list(ca, parentCert, folder));
						}
					}

				}
				// 이동식 디스크 EPKI 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_REMOVABLEDISK
						.equalsIgnoreCase(getMedia().getMID())) {

					folder = SystemEnvUtils
							.getPropertyPathValueToRealPathValueByStorageDriver(
									getMedia().getMPATH_EPKI(), storageDriver)
							+ ca.getCA_PATH();
					if (StringUtils.isNotNull(folder)) {
						vector.addAll(list(ca, parentCert, folder));
					}
				}
				// SMARTCARD EPKI 경로에 있는 인증서 정보를 Vector 지정한 index에 넣는다. 
				else if (CommonCode.MEDIA_TYPE_SMARTCARD
						.equalsIgnoreCase(getMedia().getMID())) {
					vector.addAll(vector.size(), list(ca, parentCert, storageDriver.getPIN()));
				}
				//  uBiKey 경로에 있는 인증서 정보를 가져온다.
				else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
						.getMID())) {
					vector.addAll(list(ca, parentCert, null));
				}
				// 기타경로 EPKI 경로에 있는 인증서 정보를 가져온다.
				else {
					vector.addAll(list(ca, parentCert, null));
				}
			}
		}

		// Duplicates are merged only after every PKI kind and every folder has been scanned, so
		// the same certificate found under both the media NPKI path and the Program Files NPKI
		// path collapses into one entry keyed by subject, and the result comes back sorted by
		// subject.
		vector = overlapCheck(vector);
		return vector;
	}

	/**
	 * 인증서 정렬 메소드 - Vector 배열로 받은 인증서 객체를 정렬 한다.
	 * 
	 * @param vc
	 *            - 인증서 정보가 담긴 Vector 객체
	 */
	public Vector<Cert> vecSort(Vector<Cert> vc) {
		// Subjects are compared with String.compareTo, so the order is case-sensitive by UTF-16
		// code unit. A null subject throws.
		Collections.sort(vc, new Comparator<Cert>() {
			public int compare(Cert o1, Cert o2) {
				String to_str1 = o1.getSubject();
				String to_str2 = o2.getSubject();
				int to_int = to_str1.compareTo(to_str2);
				if (to_int > 0)
					return 1;
				else if (to_int < 0)
					return -1;
				else
					return 0;
			}
		});
		return vc;
	}

	/**
	 * 일치하는 subject가 있는지 확인하고 만료일이 작은 인증서를 제거 메소드
	 * 
	 * @param vc
	 *            - 인증서 정보가 담긴 Vector 객체
	 */
	public Vector<Cert> overlapCheck(Vector<Cert> vc) {
		Cert cert1 = new Cert();
		Cert cert2 = new Cert();
		Hashtable<String, Cert> ht = new Hashtable<String, Cert>();
		for (int i = 0; i < vc.size(); i++) {
			cert1 = vc.get(i);
			// The table is keyed by subject alone, so at most one certificate per subject DN
			// survives. Hashtable enumeration order is unspecified, which is why the result is
			// re-sorted before returning.
			if (ht.get(cert1.getSubject()) != null) {
				cert2 = ht.get(cert1.getSubject());
				// SubjectDN값이 같지만 시리얼이 다른 경우 판단하기 위해 조건을 추가
				if (cert1.getSubject().equals(cert2.getSubject())
						&& !cert1.getSerial().equals(cert2.getSerial())) {
					// 각각의 만료일시를 얻어옴
					String new_exp_date = cert1.getTo();
					String temp_exp_date = cert2.getTo();

					// 기준시 제거
					new_exp_date = new_exp_date.substring(0, new_exp_date
							.indexOf(" "));
					temp_exp_date = temp_exp_date.substring(0, temp_exp_date
							.indexOf(" "));

					String[] nCertDate = new_exp_date.split("\\.");
					String[] tCertDate = temp_exp_date.split("\\.");

					// Calendar 객체를 이용하여 만료일을 각각 1970년도 1월 1일 0:0:0 으로 부터의 경과 밀리세컨드로
					// 변경
					Calendar calendar = Calendar.getInstance();
					// Both dates go through the same Calendar with the same field mapping. Only
					// their relative order matters here. For example, "2024.05.01" and
					// "2023.05.01" compare by year alone, whatever month convention is used.
					calendar.set(Integer.parseInt(nCertDate[0]), Integer
							.parseInt(nCertDate[1]), Integer
							.parseInt(nCertDate[2]));
					long nDate = calendar.getTimeInMillis();

					calendar.set(Integer.parseInt(tCertDate[0]), Integer
							.parseInt(tCertDate[1]), Integer
							.parseInt(tCertDate[2]));
					long tDate = calendar.getTimeInMillis();

					// 경과 밀리세컨드 비교하여 날짜 비교
					if (nDate <= tDate) {
						cert1 = cert2;
					}

				}else if(cert1.getSubject().equals(cert2.getSubject()) && cert1.getSerial().equals(cert2.getSerial())){
					// 같은 인증서가 Program Files 아래 NPKI 디렉토리와 미디어 NPKI 경로에 함께 있는 경우 하나를 선택한다.
					String path = System.getenv().get("ProgramFiles") == null ? System
                            .getenv().get("PROGRAMFILES") : System.getenv()
                            .get("ProgramFiles");
                    String folder = path + SystemEnvUtils.getFileSeparator()
                            + "NPKI";
					// For an identical subject and serial, the signature algorithm of the stored
					// copy decides which location is preferred. A SHA256WithRSAEncryption copy
					// favours the media NPKI path, and any other algorithm favours the Program
					// Files NPKI copy. The matching uses substring tests on the paths.
					if(cert2.getSignatureAlgId().equals("SHA256WithRSAEncryption")){
						// Program Files 경로의 인증서 대신 미디어 NPKI 경로의 인증서를 사용
						if(cert1.getPath().indexOf(folder) > -1&& cert2.getPath().indexOf(getMedia().getMPATH_NPKI()) > -1 ){
							cert1 = cert2;
						}
					}else{
						// 미디어 NPKI 경로의 인증서 대신 Program Files 경로의 인증서를 사용
						if(cert1.getPath().indexOf(getMedia().getMPATH_NPKI()) > -1&& cert2.getPath().indexOf(folder) > -1 ){
							cert1 = cert2;
						}
					}

					
					// 같은 위치에 있는 경우 기존 인증서를 유지
					if((cert1.getPath().indexOf(folder) > -1&& cert2.getPath().indexOf(folder) > -1)
					|| (cert1.getPath().indexOf(getMedia().getMPATH_NPKI()) > -1&& cert2.getPath().indexOf(getMedia().getMPATH_NPKI()) > -1 )
					
					){
						continue;
					}

				}
			}
			// This step is reached for a first sighting, for a resolved pair with different
			// serials, and for copies in different roots. In every case it overwrites the
			// subject's entry with the chosen certificate.
			ht.put(cert1.getSubject(), cert1);
		}
		Vector<Cert> checkVector = new Vector<Cert>();
		Enumeration<String> keys = ht.keys();
		while (keys.hasMoreElements()) {
			// SubjectDN이 key값, 인증서정보가 value
			checkVector.add(ht.get(keys.nextElement()));
		}

		return vecSort(checkVector);
	}

	/**
	 * 지정된 인증서 NPKI 저장소들의 인증서 정보를 가져오는 메소드
	 * 
	 * @param ca
	 *            - 해당 인증서가 속해있는 CA 정보 객체
	 * @param parentCert
	 *            - 상위 인증서 정보 객체
	 * @param path
	 *            - 인증서 경로
	 * @return 하위 인증서 리스트 정보 vecCert
	 * @throws CertStorageException
	 */
	public abstract Vector<Cert> list(CA ca, Cert parentCert, String path)
			throws CertStorageException;

	/**
	 * 지정된 인증서의 저장소들의 데이터(인증서,개인키,KM인증서,KM개인키,상위인증서) 정보를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서가 속해있는 인증서 정보 객체
	 * @return 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public Cert read(Cert cert) throws CertStorageException {
		if (CommonCode.MEDIA_TYPE_LOADPFX.equals(media.getMID())) {
			if(cert.getPfxbuf() == null) { // PFX 파일 데이터를 읽는다.
				byte[] pfxBuf = read(cert.getPfxPath(),
						CommonCode.CERT_FILE_KIND_PFX);
				cert.setPfxbuf(pfxBuf);
				cert.setPfxlen(pfxBuf == null ? 0 : pfxBuf.length);
			}
		}
		byte[] certbuf = readCert(cert);
		cert.setCertbuf(certbuf);
		cert.setCertlen(certbuf == null ? 0 : certbuf.length);

		// The certificate and private key are read outside any try, so a failure on either aborts
		// read(). The KM pair and the CA chain below are optional: their failures are only logged,
		// and the fields keep whatever was set before the failure.
		byte[] prikeybuf = readPrikey(cert);
		cert.setPrikeybuf(prikeybuf);
		cert.setPrikeylen(prikeybuf == null ? 0 : prikeybuf.length);
		try {// KM 인증서 및 개인키 데이터
			byte[] kmCertbuf = readKmCert(cert);
			cert.setKmCertbuf(kmCertbuf);
			cert.setKmCertlen(kmCertbuf == null ? 0 : kmCertbuf.length);

			byte[] kmPrikeybuf = readKmPrikey(cert);
			cert.setKmPrikeybuf(kmPrikeybuf);
			cert.setKmPrikeylen(kmPrikeybuf == null ? 0 : kmPrikeybuf.length);
		} catch (CertStorageException e) {
			log.error(e.getMessage());
		}
		
		// 상위인증서 인증사슬 데이터
		try {						
			byte[] caPubsbuf = readCaPubs(cert);
			cert.setCaPubsbuf(caPubsbuf);
			cert.setCaPubslen(caPubsbuf == null ? 0 : caPubsbuf.length);
		} catch (CertStorageException e) {
			log.error(e.getMessage());
		}

		return cert;
	}

	/**
	 * 지정된 인증서 객체로부터 인증서 데이터(인증서) 정보를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @return 인증서 정보
	 * @throws CertStorageException
	 */
	public byte[] readCert(Cert cert) throws CertStorageException {
		byte[] data = (byte[]) null;
		// On smart card and uBiKey media, data is taken only from the Cert buffer, which list() is
		// expected to have filled. On other media, a non-empty buffer is used as a cache and the
		// file is read only when it is empty.
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // 스마트카드
			data = cert.getCertbuf();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey
			data = cert.getCertbuf();
		}else if(cert.getCertbuf() != null && cert.getCertbuf().length > 0){
			data = cert.getCertbuf();
		}
		else {
			data = read(cert.getPath(), CommonCode.CERT_FILE_KIND_SignCert);
		}
		return data;
	}

	/**
	 * 지정된 인증서 객체로부터 개인키 데이터(개인키) 정보를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @return 개인키 정보
	 * @throws CertStorageException
	 */
	public byte[] readPrikey(Cert cert) throws CertStorageException {
		byte[] data = (byte[]) null;
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // 스마트카드
			data = cert.getPrikeybuf();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey
			data = cert.getPrikeybuf();
		}else if(cert.getPrikeybuf() != null && cert.getPrikeybuf().length > 0){
			data = cert.getPrikeybuf();
		}
		else {
			data = read(cert.getPath(), CommonCode.CERT_FILE_KIND_SignPrikey);
		}
		return data;
	}

	/**
	 * 지정된 인증서 객체로부터 KM인증서 데이터 정보를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @return KM인증서 정보
	 * @throws CertStorageException
	 */
	public byte[] readKmCert(Cert cert) throws CertStorageException {
		byte[] data = (byte[]) null;
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // 스마트카드
			data = cert.getKmCertbuf();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey
			data = cert.getKmCertbuf();
		}else if(cert.getKmCertbuf() != null && cert.getKmCertbuf().length > 0){
			data = cert.getKmCertbuf();
		}
		else {
			data = read(cert.getPath(), CommonCode.CERT_FILE_KIND_KmCert);
		}
		return data;
	}

	/**
	 * 지정된 인증서 객체로부터 KM개인키 데이터 정보를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @return KM개인키 정보
	 * @throws CertStorageException
	 */
	public byte[] readKmPrikey(Cert cert) throws CertStorageException {
		byte[] data = (byte[]) null;
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // 스마트카드
			data = cert.getKmPrikeybuf();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey
			data = cert.getKmPrikeybuf();
		}else if(cert.getKmPrikeybuf() != null && cert.getKmPrikeybuf().length > 0){
			data = cert.getKmPrikeybuf();
		}
		else {
			data = read(cert.getPath(), CommonCode.CERT_FILE_KIND_KmPrikey);
		}
		return data;
	}
	
	/**
	 * 지정된 인증서 객체로부터 상위인증서 인증사슬 데이터 정보를 가져오는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @return 상위인증서 인증사슬 정보
	 * @throws CertStorageException
	 */
	public byte[] readCaPubs(Cert cert) throws CertStorageException {
		byte[] data = (byte[]) null;
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia()
				.getMID())) { // 스마트카드
			data = cert.getCaPubsbuf();
		} else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia()
				.getMID())) { // uBiKey
			data = cert.getCaPubsbuf();
		}else if(cert.getCaPubsbuf() != null && cert.getCaPubsbuf().length > 0){
			data = cert.getCaPubsbuf();
		}
		else {
			data = read(cert.getPath(), CommonCode.CERT_FILE_KIND_CaPubs);
		}
		return data;
	}

	/**
	 * 지정된 경로로부터 인증서 및 개인키 데이터 정보를 가져오는 메소드
	 * 
	 * @param path
	 *            - 해당 인증서 정보의 경로
	 * @param kind
	 *            - 해당 인증서 정보의 종류(서명용,암호용..)
	 * @return 인증서 정보
	 * @throws CertStorageException
	 */
	public abstract byte[] read(String path, String kind)
			throws CertStorageException;

	/**
	 * 저장소에 인증서 정보를 저장하는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public void write(Cert cert) throws CertStorageException {
		if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(getMedia().getMID())) { // smartCard
			String PIN = CommonConfiguration.getSmartCardPIN(); 
			
			SmartCardStore smartcardStore = new SmartCardStore();			
			
                        try {
                            //로컬 pc에 연결된 스마트카드 접속정보 생성
                            smartcardStore.ConnectSmartCard();
        			// PIN 검증을 통과하면 true 값으로 리턴                            
        			boolean verifyPinNum = smartcardStore.verifyPIN(PIN.getBytes());      
        			
        			if(!verifyPinNum) {
        			    log.debug("스마트카드 PIN번호가 올바르지 않습니다.");
        			    JOptionPane.showMessageDialog(null, "스마트카드 PIN번호가 올바르지 않습니다.", "인증서 보기", JOptionPane.WARNING_MESSAGE);        			    
        			    throw new CertStorageException(-1, "Failed to verify PIN number in smartcard");
        			}
        			
        			// 스마트카드안에 저장되어 있는 인증서들(서명용, KM용) 존재 여부 확인
        			boolean bSmartCardCheck = smartcardStore.checkCertificate();
        			
        			// 인증서가 존재
        			if(bSmartCardCheck) {
        					byte[] byteTempData = null;
        					
        					byteTempData = smartcardStore.getSignCert(); // 서명용 인증서 DER 값을 그대로 가져옴
        					System.out.println("읽어온 서명용 인증서 길이=>"+byteTempData.length);
        					
        					byteTempData = smartcardStore.getSignPrikey();// 서명용 개인키 DER 형식으로 가져옴
        					System.out.println("읽어온 서명용 개인키 길이=>"+byteTempData.length);
        					
        					byte[] smartCardVID = smartcardStore.getSignVIDR(); // 서명키저장소내 VID 값을 바이너리형태로 가져옴
        					System.out.println("읽어온 서명용 VID 길이=>"+byteTempData.length);
        					
        					// 서명키저장소내 VID 값을 바이너리형태의 데이터를 문자열(HexaString) 형태로 변환해줌
        					HexUtil util = new HexUtil();
        					String vidToHexa = util.byteArrayToHex(smartCardVID);
        					System.out.println("바이너리값을 HexaString으로 변환값==> "+vidToHexa);
        					
        					//----------------------------------<스마트카드 키관리 저장소 내 인증서, 개인키 읽기>
        					byteTempData = smartcardStore.getKMCert(); // 키관리용 인증서 DER 값을 그대로 가져옴
        					if(byteTempData.length > 0) { // 키관리 저장소버퍼 길이
        						System.out.println("읽어온 키관리용 인증서 길이=>"+byteTempData.length);
        						
        						byteTempData = smartcardStore.getSignPrikey();
                            
        						System.out.println("읽어온 키관리용 개인키 길이=>"+byteTempData.length);
        					}
        				
                            smartcardStore.deleteCertAndKey();
                        
        				}else {
        					// 인증서가 존재하지 않으면 실패 메시지를 출력한다.
        					System.out.println("Failed to find certificate in smartcard");
        				}
                            
                        } catch (SmartCardException e) {
                            throw new CertStorageException(-1, e.getMessage(), e);
                        } catch (CertStorageException e) {
                            throw e;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
			
			
			/**
			   fendetra PPKI toolkit 를 활용한 서명용 인증서 작업테스트  
			 */
			 int nRet = 0;
			 testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
			 
			 byte[] signCert = null;				
			 byte[] signPriKey = null;				
			 byte[] signVID = null;			 
			 byte[] kmCert = null;
			 byte[] kmPriKey = null;
			 
			 signCert = cert.getCertbuf();					
			 signPriKey = cert.getPrikeybuf();	
			 kmCert = cert.getKmCertbuf();
			 kmPriKey = cert.getKmPrikeybuf();
		
			 
			 String userPWD = cert.getUserpwd();
			 
			 BASE64Decoder decoder = new BASE64Decoder();

			 
			 
			 String signDEREncode = "";		// base64 인코딩 서명용 인증서
			 String signKEYEncode = "";		// base64 인코딩 서명용 개인키
			 
			 String kmDEREncode = "";			// base64 인코딩 키관리용 인증서
			 String kmKEYEncode = "";			// base64 인코딩 키관리용 개인키
			 
			 String signKEYDetachEncode = "";		// base64 인코딩 분리된 개인키
			 String signVIdDetach = "";
			 
			 String kmKEYDetachEncode = "";		// base64 인코딩 키관리 분리된 개인키
			 String kmVIdDetach = "";
			 
			 
			 
			 //서명용 인증서 base64 인코딩 nRet == 0 이면 성공
			 nRet = ctestpkiToolkit.Base64Encode(signCert);
			 if(nRet == 0)
				{
					System.out.println("bsignCertderCMP base인코드 결과 : 성공");
					signDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
					System.out.println("signDEREncode=> "+ signDEREncode );
				}
				
			 //서명용 개인키 base64 인코딩 nRet == 0 이면 성공
			 nRet = ctestpkiToolkit.Base64Encode(signPriKey);
			 if(nRet == 0)
				{
					System.out.println("bsignPrikeyCMP base인코드 결과 : 성공");
					signKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
					System.out.println("signKEYEncode length=> "+ signKEYEncode.length() );
				}
			 
			//키관리 인증서 base64 인코딩 nRet == 0 이면 성공
			 nRet = ctestpkiToolkit.Base64Encode(kmCert);
				if(nRet == 0)
			{
				System.out.println("bkmCertderCMP base인코드 결과 : 성공");
				kmDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
				System.out.println("kmDEREncode=> "+ kmDEREncode );
			}
				
			//키관리 개인키 base64 인코딩 nRet == 0 이면 성공
			 nRet = ctestpkiToolkit.Base64Encode(kmCert);
				if(nRet == 0)
			{
				System.out.println("bkmPrikeyCMP base인코드 결과 : 성공");
				kmKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
				System.out.println("kmKEYEncode=> "+ kmPriKey );
			}	 	
			 

					 
			 byte[] signCertToDecode = null;   /////서명용 인증서
		     byte[] signKEYToDecode = null;    /////서명용 개인키
		     byte[] kmCertToDecode = null;     /////키관리 인증서
		     byte[] kmKEYToDecode = null;      /////키관리 개인키
		     byte[] signKEYDetcahToDecode = null;  /////서명용 분리된 개인키
		     byte[] signVIDDetcah = null;      /////서명용 분리된 개인키 vID
		     byte[] kmKEYDetcahToDecode = null;    /////키관리 분리된 개인키
		     byte[] kmVIDDetcah = null;        /////키관리 분리된 개인키 vID
		       
		     try {
		    	 signCertToDecode = decoder.decodeBuffer(signDEREncode);    /////서명용 인증서
		    	 signKEYToDecode = decoder.decodeBuffer(signKEYEncode);    /////서명용 개인키
		 		 kmCertToDecode = decoder.decodeBuffer(kmDEREncode);     /////키관리 인증서
		 		 kmKEYToDecode = decoder.decodeBuffer(kmKEYEncode);      /////키관리 개인키
			
			 } catch (IOException e1) {
			     e1.printStackTrace();
			 }

		     //서명용 개인키를 분리하기 위한 함수를 호출합니다.
			int flag = 0;
			  if(flag == 0) {
				 
				 byte[] bDetach_prikey = null;  //서명용 분리된 개인키
				 byte[] bDetach_random = null;  //서명용 분리된 랜덤값
				 
				 
				 byte[] bDetach_KMprikey = null;  //키관리용 분리된 개인키
				 byte[] bDetach_KMrandom = null;  //키관리용 분리된 랜덤값
				 
					System.out.println("#######   서명용 개인키 분리 ########### ");
					nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom (signPriKey, userPWD.getBytes(), 1, 0);
					System.out.println(" $$$$$$$ pbes2 DetachPrivateKeyAndRandom nRet : " + nRet);
					if (nRet == 0) {
						bDetach_prikey = ctestpkiToolkit.GetDetachPrivateKey();
						bDetach_random = ctestpkiToolkit.GetGetRFromKey();
					}
					if (kmPriKey != null && ctestpkiToolkit.DetachPrivateKeyAndRandom(kmPriKey, userPWD.getBytes(), 1, 0) == 0) {
						bDetach_KMprikey = ctestpkiToolkit.GetDetachPrivateKey();
					}
					try {
						if (smartcardStore.writeSignCertAndPrikey(signCertToDecode, bDetach_prikey, bDetach_random) != 0
								|| (kmPriKey != null && smartcardStore.writeKMCertAndPrikey(kmCertToDecode, bDetach_KMprikey, null) != 0)) {
							throw new CertStorageException(-1, "Failed to write certificate in smartcard");
						}
					} catch (SmartCardException e) {
						throw new CertStorageException(-1, e.getMessage(), e);
					}
			  }
			 
	        		 
		}
		else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(getMedia().getMID())) { // ubikey
			writeCert(cert);
			writePrikey(cert);
		}else if(CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(getMedia().getMID())){
			// PFX media stores the whole bundle as one file at the PFX path, with a null kind
			// name.
			write(cert.getPfxPath(), null, cert.getPfxbuf());
		}else {
			writeCert(cert);
			writePrikey(cert);

			// KM and CA chain files are written only when their buffers are present. The
			// certificate and key are always attempted first, and an empty certificate buffer
			// throws before anything is written.
			if (cert.getKmCertbuf() != null) {
				writeKmCert(cert);
			}

			if (cert.getKmPrikeybuf() != null) {
				writeKmPrikey(cert);
			}
			
			if (cert.getCaPubsbuf() != null) {
				writeCaPubs(cert);
			}
		}

	}

	/**
	 * 저장소에 인증서 정보를 저장하는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public void writeCert(Cert cert) throws CertStorageException {
		// All write helpers gate on the signing certificate buffer being non-empty before writing
		// their own buffer.
		if (cert.getCertbuf() != null && cert.getCertbuf().length > 0) {
			write(cert.getPath(), CommonCode.CERT_FILE_KIND_SignCert, cert
					.getCertbuf());
		} else {
			throw new CertStorageException(-1, "저장할 데이타 값이 없습니다.");
		}
	}

	/**
	 * 저장소에 개인키 정보를 저장하는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public void writePrikey(Cert cert) throws CertStorageException {
		if (cert.getCertbuf() != null && cert.getCertbuf().length > 0) {
			write(cert.getPath(), CommonCode.CERT_FILE_KIND_SignPrikey, cert
					.getPrikeybuf());
		} else {
			throw new CertStorageException(-1, "저장할 데이타 값이 없습니다.");
		}
	}

	/**
	 * 저장소에 KM인증서 정보를 저장하는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public void writeKmCert(Cert cert) throws CertStorageException {
		if (cert.getCertbuf() != null && cert.getCertbuf().length > 0) {
			write(cert.getPath(), CommonCode.CERT_FILE_KIND_KmCert, cert
					.getKmCertbuf());
		} else {
			throw new CertStorageException(-1, "저장할 데이타 값이 없습니다.");
		}
	}

	/**
	 * 저장소에 KM개인키 정보를 저장하는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public void writeKmPrikey(Cert cert) throws CertStorageException {
		if (cert.getCertbuf() != null && cert.getCertbuf().length > 0) {
			write(cert.getPath(), CommonCode.CERT_FILE_KIND_KmPrikey, cert
					.getKmPrikeybuf());
		} else {
			throw new CertStorageException(-1, "저장할 데이타 값이 없습니다.");
		}
	}
	
	/**
	 * 저장소에 상위인증서 정보를 저장하는 메소드
	 * 
	 * @param cert
	 *            - 해당 인증서 정보 객체
	 * @throws CertStorageException
	 */
	public void writeCaPubs(Cert cert) throws CertStorageException {
		if (cert.getCertbuf() != null && cert.getCertbuf().length > 0) {
			write(cert.getPath(), CommonCode.CERT_FILE_KIND_CaPubs, cert
					.getCaPubsbuf());
		} else {
			throw new CertStorageException(-1, "저장할 데이타 값이 없습니다.");
		}
	}

	/**
	 * 사용자 인증서의 데이터(인증서,개인키,kmCert,,kmPrikey) 저장하는 메소드
	 * 
	 * @param certPath
	 *            - 저장 경로
	 * @param certFileName
	 *            - 저장 파일 종류
	 * @param data
	 *            - 저장할 데이터
	 * @throws CertStorageException
	 */
	public abstract void write(String certPath, String certFileName, byte[] data)
			throws CertStorageException;

	/**
	 * Files are removed before the directory, since the directory delete targets the same
	 * getPath() that held them. An exception from any step stops the remaining deletions.
	 */
	public void delete(Cert cert) throws CertStorageException {

		// 인증서 삭제
		deleteCert(cert);

		// 개인키 삭제
		deletePrikey(cert);

		// KM 인증서 삭제
		deleteKmCert(cert);

		// KM 개인키 삭제
		deleteKmPrikey(cert);
		
		// CaPubs 삭제
		deleteCaPubs(cert);
		
		// Directory 삭제
		deleteDirectory(cert);
	}

	public boolean deleteCert(Cert cert) throws CertStorageException {
		// An explicit per-file path takes precedence. Otherwise, the file is located by joining
		// the certificate directory and the kind name. The method fails when neither path is
		// available.
		if (cert.getPath() == null && cert.getCertPath() == null) {
			throw new CertStorageException(-1, "삭제할 파일 정보가 없습니다.");
		}
		if (cert.getCertPath() != null) {
			return delete(cert.getCertPath());
		}
		return delete(cert.getPath(), CommonCode.CERT_FILE_KIND_SignCert);
	}

	public boolean deletePrikey(Cert cert) throws CertStorageException {
		if (cert.getPath() == null && cert.getPrikeyPath() == null) {
			throw new CertStorageException(-1, "삭제할 파일 정보가 없습니다.");
		}
		if (cert.getPrikeyPath() != null) {
			return delete(cert.getPrikeyPath());
		}
		return delete(cert.getPath(), CommonCode.CERT_FILE_KIND_SignPrikey);
	}

	public boolean deleteKmCert(Cert cert) throws CertStorageException {
		if (cert.getPath() == null && cert.getKmCertPath() == null) {
			throw new CertStorageException(-1, "삭제할 파일 정보가 없습니다.");
		}
		if (cert.getKmCertPath() != null) {
			return delete(cert.getKmCertPath());
		}
		return delete(cert.getPath(), CommonCode.CERT_FILE_KIND_KmCert);
	}

	public boolean deleteKmPrikey(Cert cert) throws CertStorageException {
		if (cert.getPath() == null && cert.getKmPrikeyPath() == null) {
			throw new CertStorageException(-1, "삭제할 파일 정보가 없습니다.");
		}
		if (cert.getKmPrikeyPath() != null) {
			return delete(cert.getKmPrikeyPath());
		}
		return delete(cert.getPath(), CommonCode.CERT_FILE_KIND_KmPrikey);
	}
	
	public boolean deleteCaPubs(Cert cert) throws CertStorageException {
		if (cert.getPath() == null && cert.getCaPubsPath() == null) {
			throw new CertStorageException(-1, "삭제할 파일 정보가 없습니다.");
		}
		if (cert.getCaPubsPath() != null) {
			return delete(cert.getCaPubsPath());
		}
		return delete(cert.getPath(), CommonCode.CERT_FILE_KIND_CaPubs);
	}

	public boolean delete(String dir, String filename)
			throws CertStorageException {
		String fileSeparator = SystemEnvUtils.getFileSeparator();
		// A filename is appended with the platform separator. For example, dir
		// "C:\NPKI\ca\USER\cn=x" and kind "signCert.der" give "C:\NPKI\ca\USER\cn=x\signCert.der",
		// assuming that kind value.
		String filePath = dir + fileSeparator + filename;
		return delete(filePath);
	}

	public abstract boolean delete(String path) throws CertStorageException;

	public boolean makeDirectory(Cert cert) throws CertStorageException {
		// The directory is created at the certificate's own path, so getPath() must already be
		// set.
		return makeDirectory(cert.getPath());
	}

	public abstract boolean makeDirectory(String path)
			throws CertStorageException;

	public boolean deleteDirectory(Cert cert) throws CertStorageException {
		// The directory is removed through the same abstract delete(String) used for files, so
		// implementations must handle directories.
		return delete(cert.getPath());
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media selectedMedia) {
		this.media = selectedMedia;
	}

	public StorageDriver getStorageDriver() {
		return storageDriver;
	}

	public void setStorageDriver(StorageDriver selectedStorageDriver) {
		this.storageDriver = selectedStorageDriver;
	}

	public CertFileFilter getFilter() {
		return filter;
	}

	public void setFilter(CertFileFilter filter) {
		this.filter = filter;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}
}
