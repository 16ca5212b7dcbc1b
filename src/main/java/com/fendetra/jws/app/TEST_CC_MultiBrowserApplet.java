package com.fendetra.jws.app;

import com.fendetra.jws.app.jni.InitialEngineFactory;
import com.fendetra.jws.app.ui.ImagesUtil;
import com.fendetra.jws.app.ui.checkFirewallDialog;
import com.fendetra.jws.app.ui.mainFrame;
import com.fendetra.jws.app.ui.managerCertDialog;
import com.fendetra.jws.app.ui.mediaSelectFrame;
import com.fendetra.jws.app.ui.securityMailDialog;
import com.fendetra.jws.app.ui.selectRemovedDiskDialog;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.cmp.RevokeCert;
import com.fendetra.jws.cert.cmp.issueCert;
import com.fendetra.jws.cert.cmp.renewalCert;
import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.PrikeyException;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.cert.utility.FindCrl;
import com.fendetra.jws.common.CertPolicyCode;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;
import com.fendetra.jws.crypto.CryptoMgr;
import com.fendetra.jws.crypto.exception.CryptoException;
import com.fendetra.jws.sign.SignMgr;
import com.fendetra.jws.sign.exception.SignException;
import com.fendetra.jws.xml.SignXML;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description : 멀티브라우저 API 구현
 * </p>
 */

public class TEST_CC_MultiBrowserApplet {

	private static final long serialVersionUID = -6492985980178822427L;
	/**
	 * Class-wide logger. Many catch blocks below print a stack trace only when its debug level is
	 * enabled, so changing the log level changes console output but not the stored error fields or
	 * the return values.
	 */
	private static Logger log = Logger.getLogger(TEST_CC_MultiBrowserApplet.class);
	/**
	 * Last error code and message, written only on failure paths and read back through
	 * GetErrorCode, GetErrorContent and CC_get_error. Nothing in the class resets them, so a value
	 * from an earlier failure is still readable after later calls succeed.
	 */
	private String errorCode = "";
	private String errorContent = "";
	
	/**
	 * Decoded title image bytes, null until SetTitleImage succeeds. Each dialog-opening method
	 * checks it to pick the dialog constructor with or without a custom image.
	 */
	private byte[] titleImage = null;
	/**
	 * Media and storage driver last chosen through SetDefaultMedia(1), or copied back after a
	 * managerCertDialog call. They are kept here for getMedia and getStorageDriver as well as
	 * being pushed into CommonConfiguration.
	 */
	private Media media = null;
	private StorageDriver storageDriver = null;
	/**
	 * Media type handed to mainFrame when a certificate is chosen. It starts as hard disk, is
	 * changed by SetDefaultMedia, and is overwritten with "USBTOKEN" inside getCert when the
	 * secure-token flag is on; that value then stays for later calls.
	 */
	private String mediaType = CommonCode.MEDIA_TYPE_HARDDISK;
	
	/**
	 * Scratch holder for a Media. The token branches set it to the USB token media before storing
	 * it as the selected media, and GetRFromKey sets it to the current selection to decide which
	 * branch to take.
	 */
	private Media defaultMedia;
	/**
	 * XML signing helper. It is created in init and replaced by a fresh instance in each
	 * MakeTaxXMLDSIG and MakeTaxXMLDSIG_withCert call. MakeTaxXMLDSIG_BASE64 uses whatever
	 * instance is here, so one of those must have run first.
	 */
	private SignXML signXML = null;
	
	/**
	 * Set by SetMediaType(4444) and cleared by SetMediaType(0). GetUserDN reads it to turn on the
	 * configuration's token media flag before opening the certificate dialog.
	 */
	private boolean SecureToken_Flag = false;
	
	public TEST_CC_MultiBrowserApplet() {
	}

	/**
	 * Set-up sequence run once before the API is used; main calls it straight after construction.
	 * The steps run in this order: native library, security manager, configuration, CA lists, then
	 * the XML helper.
	 */
	public void init() {

		if (log.isDebugEnabled()) {
			SystemEnvUtils.printAll();
		}
		
		try {
			// A failed native library load is only printed, so init still finishes. Later calls
			// that depend on the library are left to fail on their own.
			InitialEngineFactory.getInitialEngine().loadLibrary();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Clears the JVM-wide security manager. The file writes and native calls made later in
		// this process then run without its checks.
		System.setSecurityManager(null);

		// 설정 파일 불러오기.
		CommonConfiguration.init();

		// confing CA OID목록
		CertCAUtils.getRootCACertList();
		// The root CA list is loaded before the intermediate list, here and again in
		// SetCommonInfoFromVal. The returned values are discarded, so only the effects inside
		// CertCAUtils matter.
		CertCAUtils.getCACertList();

		// The initial SignXML instance. MakeTaxXMLDSIG_BASE64 depends on it because that method
		// does not create its own.
		signXML = new SignXML();
	}

	/**
	 * On Windows Vista or 7 only, copies the UACFileMgr.exe resource from the classpath into the
	 * program-files folder built below; destroy removes the same file. Other systems skip the
	 * whole step.
	 */
	public void start() {

		String OS = SystemEnvUtils.getOS_Name().toLowerCase();
		// The OS name is lower-cased and prefix-matched. For example, "Windows 7" becomes "windows
		// 7" and matches, while "Windows 10" becomes "windows 10" and does not.
		if (OS.startsWith("windows vista") || OS.startsWith("windows 7")) {
			FileOutputStream fos = null;
			InputStream is = null;
			String path = SystemEnvUtils.getSystemProgramFiles()
					+ SystemEnvUtils.getFileSeparator()
					+ "FendeTra"
					+ SystemEnvUtils.getFileSeparator()
					+ "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();
			// 1 KiB copy buffer. read returns -1 at end of stream, which ends the loop below.
			byte[] buff = new byte[1024];
			int leng = 0;

			is = this.getClass().getResourceAsStream("/com/fendetra/jws/app/resource/jni/win/UACFileMgr.exe");
			
			// The target folder is not created here. If it is missing or not writable,
			// FileOutputStream throws FileNotFoundException, which is printed and the copy is
			// skipped.
			File f = new File(path, "UACFileMgr.exe");
			try {
				fos = new FileOutputStream(f);
				// Copies in chunks of up to 1024 bytes, writing only the leng bytes actually read
				// in each pass.
				while ((leng = is.read(buff)) > -1) {
					fos.write(buff, 0, leng);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
	}

	/**
	 * Mirror of start for the same two Windows versions. It deletes the copied helper from the
	 * same folder path.
	 */
	public void destroy() {

		String OS = SystemEnvUtils.getOS_Name().toLowerCase();
		if (OS.startsWith("windows vista") || OS.startsWith("windows 7")) {
			String path = SystemEnvUtils.getSystemProgramFiles()
					+ SystemEnvUtils.getFileSeparator()
					+ "FendeTra"
					+ SystemEnvUtils.getFileSeparator()
					+ "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();
			File f = new File(path, "UACFileMgr.exe");
			// If the immediate delete fails, for example because the file is in use or absent,
			// deletion is deferred to JVM exit instead.
			if (!f.delete())
				f.deleteOnExit();
		}
	}

	// 테스트 지정값 설정
	public int SetCommonInfoFromVal(String inCMP_CAIP, String inCMP_CMPPORT,
			String inCMP_DSIP, String inCMP_DSPORT, String inCMP_DSIP2,
			String inCMP_DSPORT2, String inCV_ARLDN, String inCV_ANYPOLICY,
			String inCV_POLICIES) {
		// Returns 0 once every value is stored and the CA lists are reloaded, and -1 if any step
		// throws, including a null inCV_ANYPOLICY. The error fields are not set on that path.
		int retValue = 0;

		try {
			// Configuration is initialised first, so the setters below are applied on top of it.
			CommonConfiguration.init();

			// Normalises the any-policy switch to "1" or "0". "yes" in any case, or exactly "1",
			// gives "1"; anything else, such as "no", "true" or "", gives "0".
			String CV_ANYPOLICY = "0";
			if (inCV_ANYPOLICY.equalsIgnoreCase("yes")
					|| inCV_ANYPOLICY.equals("1")) {
				CV_ANYPOLICY = "1";
			} else {
				CV_ANYPOLICY = "0";
			}

			CommonConfiguration.setCMP_CAIP(inCMP_CAIP);
			CommonConfiguration.setCMP_CMPPORT(inCMP_CMPPORT);
			CommonConfiguration.setCMP_DSIP(inCMP_DSIP);
			CommonConfiguration.setCMP_DSPORT(inCMP_DSPORT);
			CommonConfiguration.setCV_ARLDN(inCV_ARLDN);
			CommonConfiguration.setCV_ANYPOLICY(CV_ANYPOLICY);
			CommonConfiguration.setCV_POLICIES(inCV_POLICIES);
			  
			// The CA lists are reloaded after the CA and policy settings change, in the same order
			// as init.
			CertCAUtils.getRootCACertList();
			CertCAUtils.getCACertList();

			retValue = 0;
		} catch (Exception e) {
			retValue = -1;
			e.printStackTrace();
		}

		return retValue;
	}

	public int SetPKCSInform(String inPKCS_SIGN_ISCONTENTINC,
			String inPKCS_SIGN_ISCERTPATHINC, String inPKCS_SIGN_CVOP,
			String inPKCS_SIGN_ISENCOAEP, String inPKCS_SIGN_SAVECERT,
			String inPKCS_ENC_SIGNCERTOP, String inPKCS_ENC_LOCALKMCERT,
			String inPKCS_ENC_SAVECERT, String inPKCS_ENC_ALGORITHM) {
		// Stores the nine PKCS settings exactly as given, with no validation. It returns -1 only
		// when initialisation or a setter throws.
		int retValue = 0;

		try {
			CommonConfiguration.init();
			CommonConfiguration
					.setPKCS_SIGN_ISCONTENTINC(inPKCS_SIGN_ISCONTENTINC);
			CommonConfiguration
					.setPKCS_SIGN_ISCERTPATHINC(inPKCS_SIGN_ISCERTPATHINC);
			CommonConfiguration.setPKCS_SIGN_CVOP(inPKCS_SIGN_CVOP);
			CommonConfiguration.setPKCS_SIGN_ISENCOAEP(inPKCS_SIGN_ISENCOAEP);
			CommonConfiguration.setPKCS_SIGN_SAVECERT(inPKCS_SIGN_SAVECERT);
			CommonConfiguration.setPKCS_ENC_SIGNCERTOP(inPKCS_ENC_SIGNCERTOP);
			CommonConfiguration
					.setPKCS_ENC_LOCALKMCERT(inPKCS_ENC_LOCALKMCERT);
			CommonConfiguration.setPKCS_ENC_SAVECERT(inPKCS_ENC_SAVECERT);
			CommonConfiguration.setPKCS_ENC_ALGORITHM(inPKCS_ENC_ALGORITHM);
			retValue = 0;
		} catch (Exception e) {
			retValue = -1;
			e.printStackTrace();
		}

		return retValue;
	}

	/**
	 * 사용할 인증서 용도(서명용 또는 암호용)를 설정한다.
	 * 
	 * @param inCertType
	 * @return 0 = 성공, -1 = 입력값 오류
	 */
	public int SetCertType(String inCertType) {
		// Returns 0 when the type matches and -1 otherwise. Matching ignores case, and the
		// canonical CommonCode constant is stored rather than the caller's spelling. Empty and
		// unknown inputs set errorCode "-1" and a message; an exception only returns -1.
		int retValue = 0;

		try {
			CommonConfiguration.init();

			// Empty input is rejected before the comparisons, so the equalsIgnoreCase calls below
			// never see it.
			if (StringUtils.isEmpty(inCertType)) {
				retValue = -1;
				setErrorCode("-1");
				setErrorContent("입력 값이 없습니다.");
			} else if (inCertType
					.equalsIgnoreCase(CommonCode.CERT_TYPE_KMCERT)) {
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_KMCERT);
			} else if (inCertType
					.equalsIgnoreCase(CommonCode.CERT_TYPE_SIGNCERT)) {
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			} else {
				retValue = -1;
				setErrorCode("-1");
				setErrorContent("입력 값이 잘 못 되었습니다.");
			}
		} catch (Exception e) {
			retValue = -1;
			e.printStackTrace();
		}

		return retValue;
	}

	/**
	 * 인증서 가져오는 메소드
	 * 
	 * @param certType
	 *            : 서명용or암호용
	 * @return 인증서
	 */
	private Cert getCert(String certType) {
		// Only SIGNCERT or KMCERT change the configured certificate type; null or any other value
		// keeps the previous one. The method then clears the selection, shows mainFrame and stores
		// its result, including null, as the new selected certificate.
		System.out.println("getCert(String certType)안에 들어옴!!");
		mainFrame mainDialog = null;
		if (certType != null
				&& (certType.equals(CommonCode.CERT_TYPE_SIGNCERT) || certType
						.equals(CommonCode.CERT_TYPE_KMCERT))) {
			CommonConfiguration.setCertType(certType);
		}

		// The selection is cleared before the dialog opens, so a dialog that yields no certificate
		// leaves nothing selected instead of the previous choice.
		CommonConfiguration.setSelectedCert(null);
		// -- mainFrame call -- //

		if(CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG()){
			// When the configuration's token media flag is on, the dialog opens in USB token mode.
			// The field keeps that value afterwards until SetDefaultMedia changes it.
			mediaType = "USBTOKEN";
		}
			
		// Chooses the mainFrame constructor with the custom title image when SetTitleImage has
		// provided one.
		if (titleImage == null) {
			mainDialog = new mainFrame(null, mediaType);
		} else {
			mainDialog = new mainFrame(null, titleImage, mediaType);
		}
		mainDialog.setAlwaysOnTop(true);
		// The certificate is read straight after construction; mainFrame decides when a choice is
		// available.
		Cert cert = mainDialog.getSelectedCert();

		CommonConfiguration.setSelectedCert(cert);
		return cert;
	}

	/**
	 * Keeps the currently configured certificate type and only opens the selection dialog.
	 */
	private Cert getCert() {
		return getCert(null);
	}

	/**
	 * 1. 시나리오 페이지에서 수행할 CC_get_user_dn 버튼 클릭하여 선택된 인증서의 SubjectDn 반환<br>
	 * 2. 선택된 인증서중 선택한 CertType(ex.signCert, kmCert)에 해당되는 인증서의 userDn 반환
	 * 
	 * @param certType
	 * @return userDN
	 */
	public String GetUserDN(String certType) {

		// Token-mode handshake. If the configuration flag is already on, it is cleared and "" is
		// returned without a dialog. Otherwise SecureToken_Flag turns it on for this call, so
		// getCert opens the dialog in USB token mode. For example, after SetMediaType(4444), the
		// first GetUserDN shows the token dialog and resets the flag at the end.
		if (CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG()) {
			CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(false);
			return "";
		} else {
			if (SecureToken_Flag) {
				CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(true);
			}
		}

		String userDN = "";
		// Unlike most methods, this always opens the dialog and never reuses an earlier selection.
		Cert cert = getCert(certType);

		// 반환값!!
		System.out.println("CommonConfiguration.getGetUserDnFlag()=>"
				+ CommonConfiguration.getGetUserDnFlag());
		// A configuration DN flag of -1 forces an empty result even when a certificate was chosen;
		// otherwise the certificate subject is returned, or "" when none was chosen.
		if (CommonConfiguration.getGetUserDnFlag() == -1) {
			userDN = "";
		} else if (cert != null) {
			userDN = cert.getSubject();
		} else {
			userDN = "";
		}

		System.out.println("userDN=" + userDN);
		System.out.println("UserDN flag : "
				+ CommonConfiguration.getGetUserDnFlag());
		log.debug("userDN=" + userDN);

		// distroy all..
		CommonConfiguration.setGetUserDnFlag(0);
		// Both flags are reset on every path past the early return, so the next call starts with
		// the DN flag at 0 and token media mode off.
		CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(false);
		return userDN;
	}

	/**
	 * Same as GetUserDN(null): the configured certificate type is kept.
	 */
	public String GetUserDN() {
		return GetUserDN(null);
	}

	public String SelectCert() {
		// Alias of GetUserDN with no type, so it shows the dialog and returns the chosen subject
		// DN.
		return GetUserDN(null);
	}
	
  public String CC_get_user_dn() {
    // Lighter variant of GetUserDN: it opens the dialog with the current type, skips both flag
    // checks, and returns the subject or "".
    String userDN = "";
    Cert cert = getCert();
    if (cert != null) {
      userDN = cert.getSubject();
    }

    log.debug("userDN=" + userDN);
    return userDN;
  }

	/* PKCS#1 전자서명 (1) */
	/* 입력한 암호로 개인키를 복호화한다. */
	public String genSignature(String userdn, String password, String hashAlgo,
			String sourceData) {

		// Two paths. With the token-check flag set, the selected certificate's token PIN and
		// library path are signed with directly. Otherwise a file-based certificate is signed via
		// SignMgr.genSignature, with the selected one reused or the dialog opened for a signing
		// certificate. Returns "" when nothing is chosen or signing fails.
		System.out.println("genSignature() 호출됨!");
		String signedData = "";

		System.out.println("보안토큰 여부: " + CommonConfiguration.isTokenChk());
		// The token path expects a certificate to be selected already; it does not open the
		// dialog.
		if (CommonConfiguration.isTokenChk()) {
			System.out.println("보안토큰 선택됨");
			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			System.out.println("tokenPath=> " + tokenPath);
			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedDataToken(tokenPin, tokenPath,
						sourceData);
				System.out.println("서명값========>" + signedData);
			} catch (SignException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());

				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			System.out.println("서명값 ==> " + signedData);

			// Runs whether or not token signing succeeded. The flag is cleared so the next call
			// takes the file path unless the flag is set again, and the selected media is pointed
			// at the USB token entry.
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);

			return signedData;
		} else {
			System.out.println("보안토큰 선택 안됨");
			// 인증서를 뽑고 사용할 인증서정보를 저장한다.
			Cert cert = CommonConfiguration.getSelectedCert();

			// Falls back to the dialog restricted to signing certificates when no selection is
			// kept.
			if (cert == null)
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);

			if (cert == null) {
				return signedData;
			}

			System.out.println("선택된 개인키 길이" + cert.getPrikeylen());

			String userPwd = "";
			// An empty or null password means the password stored on the certificate object is
			// used. For example, password "" plus a stored value "p1" gives userPwd "p1".
			if (password == null || password.equals(""))
				userPwd = cert.getUserpwd();
			else
				userPwd = password;

			// 개인키 패스워드를 체크한다.
			if (PrikeyMgr.checkPassword(cert, userPwd)) {
				log.debug("올바른 패스워드 값입니다.");
			} else {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				// 메시지 창 출력
				JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
						"가입자 알림", JOptionPane.WARNING_MESSAGE);
			}

			// Reached whether or not the password check above passed; a mismatch only showed a
			// modal warning.
			SignMgr signMgr = new SignMgr();
			try {
				// This path hands userPwd and hashAlgo to SignMgr. A SignException here is printed
				// only; errorCode and errorContent keep their previous values.
				signedData = signMgr.genSignature(cert, userPwd, hashAlgo,
						sourceData);
				System.out.println("PKCS#1 서명값========>" + signedData);
			} catch (SignException e) {
				e.printStackTrace();
			}
		}

		return signedData;
	}
	
	public String GenSignature_withCert(String Base64Cert,String Base64Key, String password, String sourceData) {
		// The token path is the same as genSignature's. Otherwise it signs with the Base64
		// certificate, key and password passed in, without touching the selected certificate or
		// opening a dialog.
		System.out.println("GenSignature_withCert() 호출됨!");
		String signedData = "";
		if (CommonConfiguration.isTokenChk()) {
			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			System.out.println("tokenPath=> " + tokenPath);
			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedDataToken(tokenPin, tokenPath, sourceData);
				System.out.println("서명값========>"+ signedData);
			} catch (SignException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());

				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			System.out.println("서명값 ==> " + signedData);

			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);

			return signedData;

		} else {
			SignMgr signMgr = new SignMgr();
			try {
				// Failures here are printed only; the error fields are not updated.
				signedData = signMgr.genSignature_withCert(Base64Cert, Base64Key, password, sourceData);
				System.out.println("PKCS#1 서명값========>" + signedData);
			} catch (SignException e) {
				e.printStackTrace();
			}
		}

		return signedData;
	}
	
  /* PKCS#1 전자서명 */
  public String SignData(String sourceData, String hashAlgo , String password) {
    // 서명값
    String signedData = "";

    // Token path as in genSignature. The file path signs with the selected or newly chosen signing
    // certificate via SignMgr.getSignedData and records SignException details in the error fields.
    System.out.println("보안토큰 여부: " + CommonConfiguration.isTokenChk());
    if (CommonConfiguration.isTokenChk()) {
    	System.out.println("보안토큰 선택됨");
		System.out.println("보안토큰 선택");
		// The token branch reads the selected certificate without a null check or dialog.
		Cert cert = CommonConfiguration.getSelectedCert();
		String tokenPin = cert.getTokenPinNumber();
		String tokenPath = cert.getTokenLibraryPath();
		System.out.println("tokenPath=> " + tokenPath);
		SignMgr signMgr = new SignMgr();
		try {
			signedData = signMgr.getSignedDataToken(tokenPin, tokenPath, sourceData);
			System.out.println("서명값========>"+ signedData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		System.out.println("서명값 ==> " + signedData);

		CommonConfiguration.setTokenChk(false);
		defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
		CommonConfiguration.setSelectedMedia(defaultMedia);

		return signedData;

	} else {
		System.out.println("보안토큰 선택 안됨");
	    System.out.println("사용할 인증서 가지고 오기함수 CommonConfiguration.getSelectedCert()");
	    // File-based path: reuse the kept selection first, then fall back to a signing-certificate
	    // dialog.
	    Cert cert = CommonConfiguration.getSelectedCert();
	    System.out.println("000000");
	    if (cert == null){
	    	System.out.println("11111111");
	      cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
	    }
	
	    // 인증서를 뽑았는지 체크한다.
	    if (cert == null) {
	    	System.out.println("22222");
	    	return signedData;
	    }
	
	    System.out.println(cert.getPath());
	    System.out.println(cert.getPrikeyPath());
	    // Console diagnostics; the key-buffer length call needs getPrikeybuf to be non-null.
	    System.out.println(cert.getPrikeybuf().length);
	    System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
	
		//전자서명 객체
		SignMgr signMgr = new SignMgr();
	    try {
	      // Signs with the password held on the Cert object, not the password argument, and
	      // without a hash algorithm argument.
	      signedData = signMgr.getSignedData(cert, cert.getUserpwd(), sourceData);
	      System.out.println("서명값========>"+signedData);
	    }
	    catch(SignException e) {
	      setErrorCode(e.getErrNum()+"");
	      setErrorContent(e.getErrMsg());
	      
	      log.error(e.getErrMsg());
	      
	      if(log.isDebugEnabled()) {
	        e.printStackTrace();
	      }
	    }
    }

    return signedData;
  }
  
  public String SignData_withCert(String Base64Cert,String Base64Key, String password, String sourceData) {
	  // Token path as elsewhere. Otherwise it signs with the caller's Base64 certificate, key and
	  // password via getSignedData_withCert and records failures in the error fields.
	  String signedData = "";
	  if (CommonConfiguration.isTokenChk()) {
		  Cert cert = CommonConfiguration.getSelectedCert();
		  String tokenPin = cert.getTokenPinNumber();
		  String tokenPath = cert.getTokenLibraryPath();
		  SignMgr signMgr = new SignMgr();
		  try {
			  signedData = signMgr.getSignedDataToken(tokenPin, tokenPath, sourceData);
			  System.out.println("서명값========>" + signedData);
		  } catch (SignException e) {
			  setErrorCode(e.getErrNum() + "");
			  setErrorContent(e.getErrMsg());
			  log.error(e.getErrMsg());

			  if (log.isDebugEnabled()) {
				  e.printStackTrace();
			  }
		  }
		
		  System.out.println("서명값 ==> " + signedData);
		
		  // The same post-token reset as the other signing methods: the flag is cleared and the
		  // media is set to the USB token entry.
		  CommonConfiguration.setTokenChk(false);
		  defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
		  CommonConfiguration.setSelectedMedia(defaultMedia);
		
		  return signedData;

	  } else {
		  SignMgr signMgr = new SignMgr();
		  try {
		      signedData = signMgr.getSignedData_withCert(Base64Cert, Base64Key, password, sourceData);
		      System.out.println("서명값========>"+signedData);
		  } catch (SignException e) {
		      setErrorCode(e.getErrNum()+"");
		      setErrorContent(e.getErrMsg());
		      log.error(e.getErrMsg());
		      if(log.isDebugEnabled()) {
		        e.printStackTrace();
		      }
		  }
	  }
	  return signedData;
  }

/* PKCS#7 전자서명 (1) - PKCS#7 Signature Data Create */
	public String SignedData(String sourceData, String hashAlgo , String password) {
		// 서명값
		String signedData = "";
		// Follows the same steps as SignData, including the same SignMgr.getSignedData and token
		// calls, so its output comes from the same code path.
		System.out.println("보안토큰 여부: " + CommonConfiguration.isTokenChk());
		if (CommonConfiguration.isTokenChk()) {
			System.out.println("보안토큰 선택됨");
			
			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			System.out.println("tokenPath=> " + tokenPath);
			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedDataToken(tokenPin, tokenPath, sourceData);
				System.out.println("서명값========>"+ signedData);
			} catch (SignException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());

				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			System.out.println("서명값 ==> " + signedData);

			// Clears the token flag and resets the selected media, even when token signing failed.
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);

			return signedData;
			
		} else {
			System.out.println("보안토큰 선택 안됨");
	    	System.out.println("사용할 인증서 가지고 오기함수 CommonConfiguration.getSelectedCert()");
	    	// Same selection fallback as SignData: kept selection first, then a
	    	// signing-certificate dialog.
	    	Cert cert = CommonConfiguration.getSelectedCert();
		    System.out.println("000000");
		    if (cert == null){
		    	System.out.println("11111111");
		    	cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		    }
		
		    // 인증서를 뽑았는지 체크한다.
		    if (cert == null) {
		    	System.out.println("22222");
		    	return signedData;
		    }
		
		    System.out.println(cert.getPath());
		    System.out.println(cert.getPrikeyPath());
		    System.out.println(cert.getPrikeybuf().length);
		    System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		
			//전자서명 객체
			SignMgr signMgr = new SignMgr();
		    try {
		      // Uses the certificate's stored password; failures are recorded in the error fields
		      // and the result stays "".
		      signedData = signMgr.getSignedData(cert, cert.getUserpwd(), sourceData);
		      System.out.println("서명값========>"+signedData);
		    }
		    catch(SignException e) {
		      setErrorCode(e.getErrNum()+"");
		      setErrorContent(e.getErrMsg());
		      
		      log.error(e.getErrMsg());
		      
		      if(log.isDebugEnabled()) {
		        e.printStackTrace();
		      }
		    }
		}

		return signedData;
	}
	
	/**
	 * 전자서명값을 검증하고 검증 결과값을 반환한다.
	 */
	public String VerifySignData(String signData, String hashAlgo) {
		// 검증 결과값
		String verifyData = "";
		// Rejects empty input with errorCode "-1" and returns "". Otherwise it returns whatever
		// SignMgr.VerifySignData produces, or "" with the error fields set on SignException.
		try {
			if (StringUtils.isEmpty(signData)) {
				setErrorCode("-1");
				setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
				return verifyData;
			}

			SignMgr signMgr = new SignMgr();

			verifyData = signMgr.VerifySignData(signData);
			log.debug("서명값========>" + verifyData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return verifyData;
	}

	/**
	 * 전자서명값을 검증하고 검증 결과값을 반환한다.
	 */
	public String VerifySignature(String signData, String hashAlgo) {
		// 검증 결과값
		String verifyData = "";
		// Same steps as VerifySignData, so both names give identical results for the same signed
		// value.
		try {
			if (StringUtils.isEmpty(signData)) {
				setErrorCode("-1");
				setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
				return verifyData;
			}

			SignMgr signMgr = new SignMgr();

			verifyData = signMgr.VerifySignData(signData);
			log.debug("서명값========>" + verifyData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return verifyData;
	}
	
	/* 인증서 DER 획득 */
	public String CC_get_cert_local(String userDn) {
		// Returns the selected certificate's bytes as Base64 text, or "" when no certificate is
		// chosen or the toolkit's encode call returns a nonzero code.
		String certData = "";

		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert();
		}

		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return certData;
		}

		// cert.getCertbuf : 선택된 인증서의 byte 값
		byte[] certBuf = cert.getCertbuf();

		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		// The toolkit encodes into internal state and reports 0 on success; the text is then
		// fetched with GetBase64Encode.
		int nRet = ctestpkiToolkit.Base64Encode(certBuf);

		if (nRet == 0) {
			log.debug("신규 JNI적용");
			// Base64 output is ASCII, so decoding it with the platform default charset yields the
			// same text.
			certData = new String(ctestpkiToolkit.GetBase64Encode());
			System.out.println("Base64Encode : " + certData);
			System.out.println("인증서값========>" + certData);
		}

		return certData;
	}

	/* 선택된 저장매체의 인증서에서 본인확인용 R값을 가져온다. */
	public String GetRFromKey(String userDn, String password) {
		// 키 값
		String getR = "";
		// Picks a branch from the selected media. For the USB token entry it returns the
		// configured token VID; for the smart card entry, the smart card VID; for anything else,
		// the R value read from the private key after a password check.
		defaultMedia = CommonConfiguration.getSelectedMedia();

		if (defaultMedia.equals((CommonConfiguration
				.getMediaByMID("USBTOKEN")))) {
			System.out.println("보안토큰 선택");

			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			System.out.println("tokenPath=> " + tokenPath);

			// getR값을 구하는부분 커스터마이징함
			String vidToHexa = CommonConfiguration.getTokenVID();
			System.out.println("토큰 getR값 ========================>>>>" + vidToHexa);
			getR = vidToHexa;

			// Only the token-check flag is cleared here; the selected media is left as it was,
			// unlike the signing methods.
			CommonConfiguration.setTokenChk(false);
			return getR;
			
		} else if (defaultMedia.equals((CommonConfiguration
			.getMediaByMID("SMARTCARD")))) {
		
			String vidToHexa = CommonConfiguration.getSmartCardVID();
			System.out.println("토큰 getR값 ========================>>>>" + vidToHexa);
			getR = vidToHexa;
		
			// The smart card branch leaves the token-check flag untouched.
			return getR;
		}else {
			System.out.println("보안토큰 아님!");
			System.out.println("보안토큰 선택 안됨");
			// 인증서를 뽑고 사용할 인증서정보를 저장한다.
			Cert cert = CommonConfiguration.getSelectedCert();
			if (cert == null) {
				// File-based media: reuse the selection, or open the dialog with the current
				// certificate type.
				cert = getCert();
			}
	
			if (cert == null) {
				return getR;
			}
	
			// 개인키 패스워드를 체크한다.
			if (PrikeyMgr.checkPassword(cert, cert.getUserpwd())) {
				log.debug("올바른 패스워드 값입니다.");
			} else {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				// Unlike the signing methods, a failed check of the stored password ends the call
				// here with "", after the warning dialog.
				getR = "";
				// 메시지 창 출력
				JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
						"가입자 알림", JOptionPane.WARNING_MESSAGE);
				return getR;
			}
	
			try {
				// PrikeyMgr extracts the value with the stored password. A PrikeyException records
				// the error fields and leaves getR as "".
				getR = PrikeyMgr.GetRFromKey(cert, cert.getUserpwd());
			} catch (PrikeyException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
	
				log.error(e.getErrMsg());
	
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
	
			System.out.println("R값========>" + getR);
	
			return getR;
		}
	}

	public int ValidCert_VID(String userDn, String randomValue, String ssn) {
		// Reuses the selected certificate only when its subject equals userDn exactly, case
		// included. For example, a selection of "cn=A,o=X" with userDn "cn=B,o=X" opens the
		// dialog. Cancelling it returns -1 with the error fields set.
		int validVID = 0;

		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null || !cert.getSubject().equals(userDn)) {
			cert = getCert();

			if (cert == null) {
				// 취소
				errorCode = "-1";
				errorContent = "사용자가 취소하였습니다.";
				return -1;
			}
		}

		try {
			CryptoMgr cryptoMgr = new CryptoMgr();
			System.out.println("신규 JNI로 validVID 검증시작");
			// Passes the certificate's bytes and length with the caller's random value and
			// identifier to the native check; its int result is returned unchanged.
			validVID = cryptoMgr.ValidCert_VID(cert.getCertbuf(),
					cert.getCertlen(), randomValue, ssn);

			// Any nonzero result also shows a failure dialog to the user before being returned.
			if (validVID != 0) {
				JOptionPane
						.showMessageDialog(
								null,
								"본인확인에 실패했습니다.[-63103]([cccertificate-13799])",
								"경고", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return validVID;
	}

	/* 대칭키 암호화 (1) */
	public String SymmEncryption(String alg, String key, String origin) {
		// 암호화된 데이타값
		String enc_data = "";
		// Maps the algorithm name to the CryptoMgr flag, matching case exactly: "SEED" gives 1,
		// "3DES" gives 2, "RC2" gives 3. Any other value, such as "seed", leaves 0 and is still
		// passed on.
		int nFlag = 0;

		if (alg.equals("SEED"))
			nFlag = 1;
		else if (alg.equals("3DES"))
			nFlag = 2;
		else if (alg.equals("RC2"))
			nFlag = 3;

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			// Returns the CryptoMgr result, or "" with the error fields set when it throws.
			enc_data = cryptoMgr.SymmEncryption(origin, key, nFlag);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return enc_data;
	}

	/**
	 * Same mapping and same CryptoMgr.SymmEncryption call as SymmEncryption, so the two names are
	 * interchangeable.
	 */
	public String SymmEncrypt(String alg, String key, String origin) {
		// 암호화된 데이타값
		String enc_data = "";
		int nFlag = 0;

		if (alg.equals("SEED"))
			nFlag = 1;
		else if (alg.equals("3DES"))
			nFlag = 2;
		else if (alg.equals("RC2"))
			nFlag = 3;

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			enc_data = cryptoMgr.SymmEncryption(origin, key, nFlag);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return enc_data;
	}

	/* 대칭키 복호화 (1) */
	public String SymmDecryption(String alg, String key, String origin) {
		// 복호화된 데이타값
		String dec_data = "";
		// Decryption counterpart with the same name-to-flag mapping: SEED 1, 3DES 2, RC2 3,
		// otherwise 0.
		int nFlag = 0;

		if (alg.equals("SEED"))
			nFlag = 1;
		else if (alg.equals("3DES"))
			nFlag = 2;
		else if (alg.equals("RC2"))
			nFlag = 3;

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			// Returns the decrypted text, or "" with the error fields set on CryptoException.
			dec_data = cryptoMgr.SymmDecryption(origin, key, nFlag);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return dec_data;
	}

	public String SymmDecrypt(String alg, String key, String origin) {
		// 복호화된 데이타값
		String dec_data = "";
		// Same steps as SymmDecryption.
		int nFlag = 0;

		if (alg.equals("SEED"))
			nFlag = 1;
		else if (alg.equals("3DES"))
			nFlag = 2;
		else if (alg.equals("RC2"))
			nFlag = 3;

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			dec_data = cryptoMgr.SymmDecryption(origin, key, nFlag);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return dec_data;
	}

	/* 입력된 데이타 해쉬 값 생성 */
	public String GetHashData(String origin, String alg) {
		// The algorithm name is passed to CryptoMgr as given; this method does no mapping.
		String hash_data = "";

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			// Returns the hash text, or "" with the error fields set on failure.
			hash_data = cryptoMgr.GetHashData(origin, alg);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return hash_data;
	}

	/**
	 * 1. 시나리오 페이지에서 수행할 GetOIDFromCert 버튼을 클릭하여 선택한 인증서의 OID(정책)값 반환<br>
	 * 2. 선택된 인증서중 선택한 CertType(ex. signCert, kmCert)에 해당되는 인증서의 OID 반환
	 * 
	 * @param userDn
	 * @return OID 반환
	 */
	public String GetOIDFromCert(String userDn) {
		// Returns the selected certificate's policy OID string, opening the dialog with the
		// current type when nothing is selected, and "" when none is chosen.
		String getOID = "";
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert();
		}

		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return getOID;
		}

		getOID = cert.getPolicy();

		log.debug("OID값========>" + getOID);

		return getOID;
	}

	/* PKCS#1 전자서명 (2) - 원문이 없는 서명 */
	public String CC_sign(String sourceData, String hashAlgo, String password) {
		// 서명값
		String signedData = "";

		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		// Content-less signing of sourceData with the selected certificate, or one picked through
		// the dialog with the current type. SignMgr.getSignedDataForNoContent receives the
		// certificate's stored password.
		if (cert == null) {
			cert = getCert();
		}

		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return signedData;
		}

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());

		String userPwd = "";
		// The empty-password fallback only decides which value the password check below tests.
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;

		// 개인키 패스워드를 체크한다.
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			// 메시지 창 출력
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}

		SignMgr signMgr = new SignMgr();
		try {
			// Failures record the error fields and leave the result "".
			signedData = signMgr.getSignedDataForNoContent(cert,
					cert.getUserpwd(), sourceData);
			System.out.println("원문없는 서명값========>" + signedData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return signedData;
	}

	/* 원문이 없는 전자서명 */
	public String SignData_noCon(String sourceData, String hashAlgo , String password) {
		// 서명값
		String signedData = "";
		System.out.println("보안토큰 여부: " + CommonConfiguration.isTokenChk());
		// Token path signs with getSignedDataToken_NoCon; the rest matches CC_sign, including the
		// dialog keeping the current certificate type.
		if (CommonConfiguration.isTokenChk()) {
			System.out.println("보안토큰 선택됨");
			
			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			System.out.println("tokenPath=> " + tokenPath);
			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedDataToken_NoCon(tokenPin, tokenPath, sourceData);
				System.out.println("서명값========>"+ signedData);
			} catch (SignException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());

				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			System.out.println("서명값 ==> " + signedData);

			// The same token reset as the other signing methods, applied after the content-less
			// token call.
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);

			return signedData;
			
		} else {
			System.out.println("보안토큰 선택 안됨");
			signedData = "";
			// 인증서를 뽑고 사용할 인증서정보를 저장한다.
			Cert cert = CommonConfiguration.getSelectedCert();
			if (cert == null) {
				cert = getCert();
			}
	
			// 인증서를 뽑았는지 체크한다.
			if (cert == null) {
				return signedData;
			}
	
			System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
			String userPwd = "";
			if (password == null || password.equals(""))
				userPwd = cert.getUserpwd();
			else
				userPwd = password;
	
			// 개인키 패스워드를 체크한다.
			if (PrikeyMgr.checkPassword(cert, userPwd)) {
				log.debug("올바른 패스워드 값입니다.");
			} else {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				// 메시지 창 출력
				JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
						"가입자 알림", JOptionPane.WARNING_MESSAGE);
			}
	
			SignMgr signMgr = new SignMgr();
			try {
				// Uses the certificate's stored password, as CC_sign does.
				signedData = signMgr.getSignedDataForNoContent(cert,
						cert.getUserpwd(), sourceData);
				System.out.println("원문없는 서명값========>" + signedData);
			} catch (SignException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
	
				log.error(e.getErrMsg());
	
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}

		return signedData;
	}

	/***
	 * 1. 시나리오 페이지에서 선택한 인증서로 서명값 검증
	 * 
	 * @param signdData
	 *            : 서명값
	 * @param sourceData
	 *            : 원문
	 * @return 검증 결과값
	 */
	public String CC_verify(String signdData, String sourceData, String hashAlgo) {

		// Needs a selected certificate, or opens the dialog, and checks its stored password before
		// verifying. With no certificate it returns "" without verifying.
		String signedData = "";

		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert();
		}

		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return signedData;
		}

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		String userPwd = "";
		userPwd = cert.getUserpwd();

		// 개인키 패스워드를 체크한다.
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			// 메시지 창 출력
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
			// Only the signed value goes to SignMgr.VerifySignData; its string result is returned,
			// or "" with the error fields set on SignException.
			signedData = signMgr.VerifySignData(signdData);
			System.out.println("원문없는 서명값 검증========>" + signedData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return signedData;
	}

	public int MultiSignFileP7(String InFilePath, String hashAlgo, String password, String outFilePath) {
		String signedData = "";
		// Returns 0 only when signing produced non-empty data and SaveFile wrote it to
		// outFilePath. Every other path, including no certificate and SignException, returns -1.
		int nRet = 0;

		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}

		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return -1;
		}

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		String userPwd = "";
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;
		
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
					"가입자 알림", JOptionPane.WARNING_MESSAGE);
		}

		SignMgr signMgr = new SignMgr();
		try {
			System.out.println("InFilePath=> " + InFilePath);
			// The file at InFilePath is signed with the certificate's stored password.
			signedData = signMgr.SignFileP7(cert, cert.getUserpwd(), InFilePath);
			System.out.println("서명값========>" + signedData);
			
			if (signedData == null || signedData.equals("")){
				System.out.println("서명에러");
				return -1;
			} else {
				byte[] signeddataValue = null;
				// The signed text is written using the platform default charset.
				signeddataValue = signedData.getBytes();
				nRet = SaveFile(outFilePath, signeddataValue);
				
				if(nRet != 0){
					return -1;
				} else {
					System.out.println("파일값 저장 최종성공");
					return nRet;
				}
			}
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());

			log.error(e.getErrMsg());

			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public String MultiSignFileP7_vista(String InFilePath, String hashAlgo, String password, String outFilePath){
		String signedData = "";
		
		return signedData;
	}
	
	/**
	 * Rejects an empty path with errorCode "-1" and returns -1. Otherwise it returns
	 * SignMgr.VerifySignFileP7's code unchanged; a SignException is not caught and reaches the
	 * caller.
	 */
	public int MultiVerifySignFileP7(String signEncFilePath, String dn, String hashAlgo, String multiVerifyFilePath) throws SignException {

		int returnValue = 0;

		if(StringUtils.isEmpty(signEncFilePath)) {
			setErrorCode("-1");
			setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
			return -1;
		}
		
		log.debug("검증할 경로========>"+signEncFilePath);
     	SignMgr signMgr = new SignMgr();
    	returnValue = signMgr.VerifySignFileP7(signEncFilePath ,hashAlgo, multiVerifyFilePath);

    	if(returnValue == 0){
    	    return returnValue;
    	}else{
    	    return returnValue;
    	}
    	
	}
	
	public String MultiVerifySignFileP7_vista(String signEncFilePath, String dn, String hashAlgo, String multiVerifyFilePath){
		String fileValue = "";
		
		return fileValue;	
	}

	public String SignedAndEncryptFileP7(String InFilePath, String dn, String password, String signedEncFilePath){
		String encFileValue = "";
		
		return encFileValue;	
	}
	
	public String SignedAndEncryptFileP7_vista(String InFilePath, String dn, String password, String signedEncFilePath){
		String encFileValue = "";
		
		return encFileValue;	
	}
	
	// 데이터 서명 후 암호화 후 EnvelopedData 생성
	public String SignedAndEnvelopedData(String origin, String dn, String password){
		String envee = "";
	
		return envee;	
	}
	
    /* 파일 전자서명 - Attached Signature의 Version (1)*/
    public String SignFile(String InFilePath, String hashAlgo, String password) {
		// 서명값
		String signedData = "";
    
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		// Attached-signature file signing: reuse the selection or pick a signing certificate,
		// check the password, and return SignMgr.SignFile's text, or "" on failure.
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}
	
		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return signedData;
		}
	
		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		String userPwd = "";
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;
	
		// 개인키 패스워드를 체크한다.
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
					"가입자 알림", JOptionPane.WARNING_MESSAGE);
		}

		SignMgr signMgr = new SignMgr();
		try {
			System.out.println("InFilePath=> " + InFilePath);
			// Signs with the certificate's stored password; the error fields record any
			// SignException.
			signedData = signMgr.SignFile(cert, cert.getUserpwd(), InFilePath);
			System.out.println("서명값========>" + signedData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
	
			log.error(e.getErrMsg());
	
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

    	return signedData;	
    }
    
    /* 파일 전자서명 - Attached Signature의 Version (2) - 원문 없는 전자서명 */
    public String SignFile_noCon(String InFilePath, String hashAlgo, String password) {
    	// 서명값
		String signedData = "";
    
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		// Same flow as SignFile, but calls SignMgr.SignFile_noCon for a signature without embedded
		// content.
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}
	
		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return signedData;
		}
	
		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		String userPwd = "";
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;
	
		// 개인키 패스워드를 체크한다.
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
					"가입자 알림", JOptionPane.WARNING_MESSAGE);
		}

		SignMgr signMgr = new SignMgr();
		try {
			System.out.println("InFilePath=> " + InFilePath);
			// Returns the content-less signature text, or "" with the error fields set on failure.
			signedData = signMgr.SignFile_noCon(cert, cert.getUserpwd(), InFilePath);
			System.out.println("서명값========>" + signedData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
	
			log.error(e.getErrMsg());
	
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

    	return signedData;	
    }
    
    /**
     * Same steps as MultiSignFileP7, writing to signFilePath. It returns 0 only when a non-empty
     * signature was produced and saved, and -1 on every other path.
     */
    public int SignFileP7(String InFilePath, String hashAlgo, String password, String signFilePath) {
    	String signedData = "";
    	int nRet = 0;

    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();
    	if (cert == null) {
    	    cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}

    	// 인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return -1;
    	}
    	System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
    	String userPwd = "";
    	if (password == null || password.equals(""))
    	    userPwd = cert.getUserpwd();
    	else
    	    userPwd = password;
    	if (PrikeyMgr.checkPassword(cert, userPwd)) {
    	    log.debug("올바른 패스워드 값입니다.");
    	} else {
    	    log.debug("인증서 비밀번호가 올바르지 않습니다.");
    	    JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.",
    		    "가입자 알림", JOptionPane.WARNING_MESSAGE);
    	}
    	SignMgr signMgr = new SignMgr();
    	try {
    	    System.out.println("InFilePath=> " + InFilePath);
    	    // The signed text from SignMgr is what gets written; an empty result counts as a
    	    // signing error.
    	    signedData = signMgr.SignFileP7(cert, cert.getUserpwd(), InFilePath);
    	    System.out.println("서명값========>" + signedData);
    		if (signedData == null || signedData.equals("")){
    			System.out.println("서명에러");
    			return -1;
    		} else {
    			byte[] signeddataValue = null;
    			signeddataValue = signedData.getBytes();
    			nRet = SaveFile(signFilePath, signeddataValue);
    			if(nRet != 0){
    				return -1;
    			} else {
    				System.out.println("파일값 저장 최종성공");
    				return nRet;
    			}
    		}
    	} catch (SignException e) {
    	    setErrorCode(e.getErrNum() + "");
    	    setErrorContent(e.getErrMsg());

    	    log.error(e.getErrMsg());

    	    if (log.isDebugEnabled()) {
    	    	e.printStackTrace();
    	    }
    	}
    	return -1;
        }

    public String SignFileP7_vista(String InFilePath, String hashAlgo, String password, String outFilePath){
		String fileValue = "";

		return fileValue;
	}

   
    
    /* 원문이 없는 전자서명값 검증 */
    public int VerifySignData_noCon(String signData, String origin, String hashAlgo) {
		// 검증 결과값
		int signedData = 0;
    
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		// Ensures a certificate is selected and checks its stored password before verifying. It
		// passes the signature and the original to SignMgr.VerifySignData_noCon and returns its
		// int result.
		if (cert == null) {
			cert = getCert();
		}
	
		// 인증서를 뽑았는지 체크한다.
		if (cert == null) {
			return signedData;
		}
	
		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		String userPwd = "";
		userPwd = cert.getUserpwd();
	
		// 개인키 패스워드를 체크한다.
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			// 메시지 창 출력
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
	
		SignMgr signMgr = new SignMgr();
		try {
			// On SignException the error fields are set and the result keeps its initial value.
			signedData = signMgr.VerifySignData_noCon(signData, origin);
			System.out.println("원문없는 서명값 검증========>" + signedData);
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
	
			log.error(e.getErrMsg());
	
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
    
    	return signedData;
    }
    
    public String VerifySignedAndEnvelopedData(String dn, String password, String signedAndEnvelopedData, int flag){
		String ooo = "";
		
		return ooo;
	}
	
	public String VerifySignedAndEnvelopedDataFile(String dn, String password, String signEnvFile, String srcSaveFile, int flag){
		String fileValue = "";
		
		return fileValue;	
	}
	
	public String VerifySignedAndEnvelopedDataFile_vista(String dn, String password, String signEnvFile, String srcSaveFile, int flag){
		String fileValue = "";
	    
		return fileValue;
	}
    
    /********* Original Data 검증 - p7s의 Attached signature 일때************/
    public String VerifySignedData(String signedData, String origin, int flag){
    	// 검증 결과값
		String verifyData = "";
		try {
			// Same checks and SignMgr.VerifySignData call as VerifySignData: an empty input gives
			// errorCode "-1" and "".
			if(StringUtils.isEmpty(signedData)) {
				setErrorCode("-1");
				setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
				return verifyData;
			}
	    	
			SignMgr signMgr = new SignMgr();
		    verifyData = signMgr.VerifySignData(signedData);
		    log.debug("서명값========>"+verifyData);
	    } catch(SignException e) {
	    	setErrorCode(e.getErrNum()+"");
	    	setErrorContent(e.getErrMsg());
	      
	    	log.error(e.getErrMsg());
	      
	    	if(log.isDebugEnabled()) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    return verifyData;
    }
    
    /* 파일 전자서명값 검증 - Attached Signature의 Version (1)*/
    public int VerifySignFile_noCon(String signEncFilePath, String origin, String hashAlgo){
    	// Empty path gives errorCode "-1" and -1. Unlike VerifySignFileP7, a SignException is
    	// caught here and turned into -1 without setting the error fields.
    	int returnValue = 0;

		if(StringUtils.isEmpty(signEncFilePath)) {
			setErrorCode("-1");
			setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
			return -1;
		}

		log.debug("검증할 경로========>" + signEncFilePath);
		SignMgr signMgr = new SignMgr();
		try {
			// The original and hash algorithm are passed through for content-less file
			// verification; the code is returned unchanged.
			returnValue = signMgr.VerifySignFileP7_noCon(signEncFilePath, origin,
					hashAlgo);
		} catch (SignException e) {
			e.printStackTrace();
			returnValue = -1;
		}

		if (returnValue == 0) {
			return returnValue;
		} else {
			return returnValue;
		}
    }

    
    
    /* Original File 검증 - Attached Signature의 Version (2)*/
    public int VerifySignFileP7(String signEncFilePath, String hashAlgo, String multiVerifyFilePath) throws SignException{
    	// Same steps as MultiVerifySignFileP7 without the DN argument; a SignException propagates
    	// to the caller.
    	int returnValue = 0;
    
        if(StringUtils.isEmpty(signEncFilePath)) {
          setErrorCode("-1");
          setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
          return -1;
        }
        
        log.debug("검증할 경로========>"+signEncFilePath);
        SignMgr signMgr = new SignMgr();
        returnValue = signMgr.VerifySignFileP7(signEncFilePath ,hashAlgo, multiVerifyFilePath);
        
        if(returnValue == 0){
            return returnValue;
        }else{
            return returnValue;
        }
    }
    
    public String VerifySignFileP7_vista(String signedData, String hashAlgo, String verifyFilePath){
    	String verfyData = "";
    
    	return verfyData;
    }
    
    /********* 암호화 데이타 생성 (Enveloped Data Content Type) ************/
    public String EncryptData(String dn, String origin ) throws IOException{
    	// With no DN, the caller picks a key-management certificate in the dialog and the data is
    	// enveloped to it. With a DN, the string goes straight to CryptoMgr.EncryptData and no
    	// dialog or password check happens.
    	if(dn == null || dn.equals("")){
    		String encData = "";    
    		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    		Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
    		// The dialog branch always opens mainFrame for a key-management certificate; an
    		// earlier selection is not reused.
    		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	
    		String userPwd = "";
    		userPwd = cert.getUserpwd(); 
       
    		//개인키 패스워드를 체크한다.
    		if(PrikeyMgr.checkPassword(cert,userPwd))
    		{
    		    log.debug("올바른 패스워드 값입니다.");
    		}else{
        		log.debug("인증서 비밀번호가 올바르지 않습니다.");
        		//메시지 창 출력 
        		JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
    		}
    		
    		CryptoMgr cryptoMgr = new CryptoMgr();
            try {
                // Returns the enveloped data, or "" with the error fields set on CryptoException.
                encData = cryptoMgr.EncryptData(cert , origin);
            } catch(CryptoException e) {
                setErrorCode(e.getErrNum()+"");
                setErrorContent(e.getErrMsg());
                log.error(e.getErrMsg());
                if(log.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
    		return encData;
    	}else{

			String encData = "";
    		CryptoMgr cryptoMgr = new CryptoMgr();
            try {
                // DN branch result, or "" with the error fields set on failure.
                encData = cryptoMgr.EncryptData(dn , origin);
            } catch(CryptoException e) {
                setErrorCode(e.getErrNum()+"");
                setErrorContent(e.getErrMsg());
                log.error(e.getErrMsg());
                if(log.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
    		return encData;
		}

    }
    
    /******** 암호화 데이타 복호화 (Enveloped Data Content Type) **********/
    public String DecryptData(String encData, String password) {
		// Always opens the dialog for a key-management certificate, then decrypts with the
		// certificate's stored password.
		String decData = "";
		
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
	
		String userPwd = "";
		userPwd = cert.getUserpwd(); 
	
		//개인키 패스워드를 체크한다.
		if(PrikeyMgr.checkPassword(cert,userPwd))
		{
		    log.debug("올바른 패스워드 값입니다.");
		}else{
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			//메시지 창 출력 
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
		}
				
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			// Returns the plain text, or "" with the error fields set on CryptoException.
			decData = cryptoMgr.DecryptData(encData , userPwd, cert );
		} catch(CryptoException e) {
			setErrorCode(e.getErrNum()+"");
			setErrorContent(e.getErrMsg());
			
			log.error(e.getErrMsg());
			
			if(log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	
		return decData;
    }
    
    public String Check_trusted_zone(String currentSite){
	String trust_zone = "";
	
	return trust_zone;
    }
    
  /* 암호화된 Enveloped 파일을 복호화하여 저장한다. */
  public int DecryptFileP7(String encFilePath, String password, String decFilePath) throws CryptoException {
		
		
		// 데이타 값
		String decData = "";
		
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
		// Picks a key-management certificate through the dialog and decrypts the whole file read
		// into memory. It writes the result to decFilePath, returning 0 on success and -1 when the
		// result is empty or the save fails. A CryptoException propagates.
		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
	
		String userPwd = "";
		userPwd = cert.getUserpwd(); 
	
		//개인키 패스워드를 체크한다.
		if(PrikeyMgr.checkPassword(cert,userPwd))
		{
		    log.debug("올바른 패스워드 값입니다.");
		}else{
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			//메시지 창 출력 
			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
		}
				
		CryptoMgr cryptoMgr = new CryptoMgr();
		byte[] originGetByte = null;
		// The entire encrypted file is loaded as one byte array before decryption.
		originGetByte = CryptoMgr.GetFile(encFilePath);
		decData = cryptoMgr.DecryptFileP7(originGetByte , userPwd, cert );
		
		int nRet = 0;
		
		if(decData == null | decData.equals("")){
			return -1;
		} else {
			byte[] decDataValue = null;
			// The decrypted text is written back using the platform default charset.
			decDataValue = decData.getBytes();
			nRet = SaveFile(decFilePath, decDataValue);
			
			if(nRet == 0){
				System.out.println("파일값 저장 최종성공");
				return nRet;
			} else {
				return -1;
			}
		}
		
  }
    
  public String DecryptFileP7_vista(String encFilePath, String password, String decFilePath){
    	String decFileValue = "";

		return decFileValue;
  }
    
  /* 입력된 원문을 전자서명하지 않고 암호화한다. Enveloped 파일 - Attached Signature의 Versio (1) */
  public int EncryptFileP7(String inFilePath, String dn, String encFilePath){
		// Chooses the recipient by whether dn starts with lowercase "cn=". For example,
		// "cn=User01,o=Org" gives index 0 and opens the key-management dialog, while "CN=User01"
		// or "o=Org,cn=User01" take the else branch and pass dn itself to CryptoMgr.
		String encData = "";
		int nRet = 0;
		System.out.println("dn==> " + dn);
		
		int dnIndex = dn.indexOf("cn=");
		System.out.println("dnIndex==> " + dnIndex);
		
	  if(dnIndex == 0){
			System.out.println("DN세팅!!@");
			// 인증서를 뽑고 사용할 인증서정보를 저장한다.
			Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
			System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
		
			String userPwd = "";
			userPwd = cert.getUserpwd(); 
		
			//개인키 패스워드를 체크한다.
			if(PrikeyMgr.checkPassword(cert,userPwd))
			{
			    log.debug("올바른 패스워드 값입니다.");
			}else{
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				//메시지 창 출력 
				JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
			}
			CryptoMgr cryptoMgr = new CryptoMgr();
				try {
					// The returned string is then written over encFilePath by SaveFile, so the
					// file ends up holding this value whatever the CryptoMgr call did with that
					// path.
					encData = cryptoMgr.EncryptFileP7(inFilePath , cert, encFilePath);
					if(encData == "" || encData == null){
						return -1;
					} else {
						byte[] signeddataValue = null;
						signeddataValue = encData.getBytes();
						nRet = SaveFile(encFilePath, signeddataValue);
						if(nRet != 0){
							return -1;
						} else {
							System.out.println("파일값 저장 최종성공");
							return nRet;
						}
					}

				} catch(CryptoException e) {
					setErrorCode(e.getErrNum()+"");
					setErrorContent(e.getErrMsg());
					
					log.error(e.getErrMsg());
					
					if(log.isDebugEnabled()) {
						e.printStackTrace();
					}
					// In the dialog branch a CryptoException returns -1 after the error fields are
					// set.
					return -1;
				}
				
		} else {
			System.out.println("인증서값(인코딩값) 세팅!!@");
			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				// Else branch: dn is handed to CryptoMgr as the recipient value.
				encData = cryptoMgr.EncryptFileP7(inFilePath , dn, encFilePath);
				if(encData == "" || encData == null){
					return -1;
				} else {
					byte[] signeddataValue = null;
					signeddataValue = encData.getBytes();
					nRet = SaveFile(encFilePath, signeddataValue);
					if(nRet != 0){
						// Here SaveFile's own code is returned, which is -1 when the write failed.
						return nRet;
					} else {
						System.out.println("파일값 저장 최종성공");
						return nRet;
					}
				}
			} catch(CryptoException e) {
				setErrorCode(e.getErrNum()+"");
				setErrorContent(e.getErrMsg());
				
				log.error(e.getErrMsg());
				
				if(log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		return nRet;
  }
    
  public String EncryptFileP7_vista(String inFilePath, String dn, String encFilePath){
		String encFileValue = "";

		return encFileValue;
  }

    /* Base64 Decode Data */
    public String GetBase64Decode(String origin){
	// Returns CryptoMgr's decoded text, or "" with the error fields set on failure.
	String base64_data = "";
	
	CryptoMgr cryptoMgr = new CryptoMgr();
	try {
	    base64_data = cryptoMgr.GetBase64Decode(origin);
	} catch(CryptoException e) {
		setErrorCode(e.getErrNum()+"");
		setErrorContent(e.getErrMsg());
		
		log.error(e.getErrMsg());
		
		if(log.isDebugEnabled()) {
			e.printStackTrace();
		}
    }
	
	return base64_data;
    }
    
  public String GetBase64DecodeFile(String inFilePath, String outFilePath) {
	
	// Decodes through CryptoMgr, then writes the returned bytes over outFilePath. It returns "0"
	// on every path; failures show only in the error fields, for CryptoException, or on the
	// console.
	byte[] base64_data = null;
	
	CryptoMgr cryptoMgr = new CryptoMgr();
	
	try {
		base64_data = cryptoMgr.GetBase64DecodeFile(inFilePath,  outFilePath);
		
	    FileOutputStream fos = null;
	    // false opens the file for overwrite, not append.
	    fos = new FileOutputStream(outFilePath, false);
	    fos.write(base64_data);
	} catch(CryptoException e) {
		setErrorCode(e.getErrNum()+"");
		setErrorContent(e.getErrMsg());
		
		log.error(e.getErrMsg());
		
		if(log.isDebugEnabled()) {
			e.printStackTrace();
		}
    } catch (FileNotFoundException e) {
    	e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return "0";
    }
    
    public String GetBase64DecodeFile_vista(String inFilePath, String outFilePath){
	//데이타 값
	String base64_data = "";
	
	return base64_data;
    }
    
    public String GetBase64Encode(String origin){
	// Returns CryptoMgr's Base64 text, or "" with the error fields set on failure.
	String base64_data = "";
	
	CryptoMgr cryptoMgr = new CryptoMgr();
	try {
	    base64_data = cryptoMgr.GetBase64Encode(origin);
	} catch(CryptoException e) {
		setErrorCode(e.getErrNum()+"");
		setErrorContent(e.getErrMsg());
		
		log.error(e.getErrMsg());
		
		if(log.isDebugEnabled()) {
			e.printStackTrace();
		}
    }
	
	return base64_data;
    }
    
  public String GetBase64EncodeFile(String inFilePath, String outFilePath) {
	
	// Encode counterpart of GetBase64DecodeFile. The returned bytes overwrite outFilePath, and "0"
	// is returned on every path.
	byte[] base64_data = null;
	
	CryptoMgr cryptoMgr = new CryptoMgr();
	try {
		base64_data = cryptoMgr.GetBase64EncodeFile(inFilePath,  outFilePath);
		
	    FileOutputStream fos = null;
	    fos = new FileOutputStream(outFilePath, false);
	    fos.write(base64_data);
	} catch(CryptoException e) {
		setErrorCode(e.getErrNum()+"");
		setErrorContent(e.getErrMsg());
		
		log.error(e.getErrMsg());
		
		if(log.isDebugEnabled()) {
			e.printStackTrace();
		}
    } catch (FileNotFoundException e) {
    	e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	return "0";
    }
    
	public String GetBase64EncodeFile_vista(String inFilePath, String outFilePath){
	//데이타 값
	String base64_data = "";
	
	return base64_data;
    }
    
  public String GetHashFile(String inFilePath, String hashAlgo){
	// Returns the file hash text from CryptoMgr, or "" with the error fields set on failure.
	String hash_data = "";
	
	CryptoMgr cryptoMgr = new CryptoMgr();
	try {
		hash_data = cryptoMgr.GetHashFile(inFilePath, hashAlgo);		
	} catch(CryptoException e) {
		setErrorCode(e.getErrNum()+"");
		setErrorContent(e.getErrMsg());
		
		log.error(e.getErrMsg());
		
		if(log.isDebugEnabled()) {
			e.printStackTrace();
		}
    }
	
	return hash_data;
    }
  
    public String Set_trustzone(String site){
	//데이타 값
	String trust_zone = "";
	
	return trust_zone;
    }
    
    public String Set_trustzone_vista(String site){
	//데이타 값
	String trust_zone = "";
	
	return trust_zone;
    }
    
    public String SetKeyBoardSec(int flag){
	//데이타 값
	String keyboard_zone = "";
	
	return keyboard_zone;
    }
    
    public String SetOIDDSMapFromVal(String oid,String dn, String addr,int port){
	String ooo = "";
	
	return ooo;
    }
    
    /* 검증 플래그 설정*/
    public void SetValidationFlag(int flag){
    	// 0 stores validation type 0; any other value, such as 5 or -1, stores 1. ValidateCert
    	// reads this value.
    	if(flag == 0){
    		System.out.println("검증플래그 0");
    		CommonConfiguration.setCertValidateType(0);
    	}else{
    		System.out.println("검증플래그 1");
    		CommonConfiguration.setCertValidateType(1);
    	}
    }
    
    //기본 인증서 저장장소 설정 플래그
	public void SetDefaultMedia(int flag){
		// 0 selects the hard disk media and system storage driver. 1 lets the user pick a
		// removable disk, stored both here and in the configuration. 3 only switches the dialog
		// media type to USB token. Other values, including 2, change nothing.
		if(flag == 0){
			System.out.println("검증플래그 0");
			mediaType = CommonCode.MEDIA_TYPE_HARDDISK;
			CommonConfiguration.setSelectedMedia(CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK));
			CommonConfiguration.setSelectedStorageDriver(SystemEnvUtils.getSystemStorageDriver());
		}else if(flag == 1){
			System.out.println("검증플래그 1");
			mediaType = CommonCode.MEDIA_TYPE_REMOVABLEDISK;
			// Opens the removable-disk dialog; its chosen media and driver are read right after
			// construction.
			selectRemovedDiskDialog dialog = new selectRemovedDiskDialog(new JFrame(), new ImagesUtil());
		
			media = dialog.getMedia();
			storageDriver = dialog.getStorageDriver();
		
			CommonConfiguration.setSelectedMedia(media);
			CommonConfiguration.setSelectedStorageDriver(storageDriver);
		}else if(flag == 3){
			System.out.println("검증플래그 3");
			// The configuration's selected media is not changed here; only the next certificate
			// dialog opens in token mode.
			mediaType = CommonCode.MEDIA_TYPE_USBTOKEN;
		}
	}
    /* 인증서 상세보기 */
    public String VerifyViewCert(String cert){

    	return "";
    }
    
    /***
     * 1. 시나리오 페이지에서 선택한 인증서의 검증만 진행한다.
     * @param dn : 사용하지 않음.
     * @return : 검증 결과값
     */
    public int ValidateCert(String dn)
    {
    	// Validates the selected certificate, or one picked through the dialog, against its issuer
    	// chain and revocation lists. It returns the toolkit's code, or -1 when no certificate is
    	// chosen. The certificate must have a parent and a grandparent, since all three are put in
    	// the chain.
    	System.out.println("ValidateCert()안에 들어옴!");
    	
    	int nRet = 0;
    	    	
    	testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
    	
    	
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
	Cert cert = CommonConfiguration.getSelectedCert();
	
	if(cert == null){
	    cert = getCert();
	    if(cert == null){
	        return -1;
	    }
	}else{
	    System.out.println("계속 유지~");
	    System.out.println("인증서의 상위 조직(발급 기관) 인증서 조회 : 시작");
	    System.out.println("cert.getSubject()="+cert.getSubject());
	    System.out.println("cert.getIssuer()="+cert.getIssuer());
	    System.out.println("cert.getParentCert().getCertPath()="+cert.getParentCert().getCertPath());
	}
	
	log.debug("인증서의 상위 조직(발급 기관) 인증서 조회 : 시작");
	log.debug("cert.getSubject()="+cert.getSubject());
	log.debug("cert.getIssuer()="+cert.getIssuer());
	log.debug("cert.getParentCert().getCertPath()="+cert.getParentCert().getCertPath());
	
	byte[] crlbuffer = null;
	byte[] arlbuffer = null;

	// CRL 조회 : 시작
	String dp = cert.getDistributionPoint();
	// Splits the distribution point into server and DN. For dp "URI=srv/cn-CRL1,o-Org?x": url is
	// the text after the first '=' up to the last '/', "srv"; crl_dn is the text between the last
	// '/' and the last '?', "cn-CRL1,o-Org", which becomes "cn CRL1,o Org". A dp lacking '/' or
	// '?' makes substring throw.
	String url = dp.substring(dp.indexOf("=")+ 1, dp.lastIndexOf("/"));
	String crl_dn = dp.substring(dp.lastIndexOf("/")+1, dp.lastIndexOf("?"));
	crl_dn = crl_dn.replace("-", " ");
	
	// One FindCrl serves both lookups, connecting and disconnecting for each. A failed connection
	// leaves that buffer null, and it is still added to the list.
	FindCrl crl = new FindCrl();
	
	if(!url.equals("") && url!=null){
		boolean connetFlag = crl.connection(url);
		if(connetFlag){
			crlbuffer = crl.crlSearch(crl_dn, "crl");
			crl.disconnect();
		} else {
			System.out.println("접속실패");
		}
	}

	// 상위 인증서의 ARL 조회
	dp = cert.getParentCert().getDistributionPoint();
	// Same parsing applied to the issuer's distribution point, this time fetching its "arl" entry.
	url = dp.substring(dp.indexOf("=")+ 1, dp.lastIndexOf("/"));
	crl_dn = dp.substring(dp.lastIndexOf("/")+1, dp.lastIndexOf("?"));
	crl_dn = crl_dn.replace("-", " ");
	
	if(!url.equals("") && url!=null){
		boolean connetFlag = crl.connection(url);
		if(connetFlag){
				arlbuffer = crl.crlSearch(crl_dn, "arl");
				crl.disconnect();
		} else {
			System.out.println("접속실패");
		}
	}
	ArrayList<Object> CertList = new ArrayList<Object>();
	ArrayList<byte[]> CrlList = new ArrayList<byte[]>();
	
	// Chain order is fixed: end certificate, issuer, then the issuer's issuer.
	CertList.add(cert.getCertbuf());
	CertList.add(cert.getParentCert().getCertbuf());
	CertList.add(cert.getParentCert().getParentCert().getCertbuf());
	
	// List order matches the lookups: the certificate's CRL first, then the issuer's ARL; either
	// may be null.
	CrlList.add(crlbuffer);
	CrlList.add(arlbuffer);
	
	ctestpkiToolkit.SetCertCrlList(CertList, CrlList);
	
	int validFlag = 0;
	
	System.out.println("검증 플래그=> " + CommonConfiguration.getCertValidateType());
	// 0 from SetValidationFlag requests mode 0; any other stored value requests mode 1.
	validFlag = CommonConfiguration.getCertValidateType();
	
	if(validFlag == 0){
		nRet = ctestpkiToolkit.ValidateCert(0);
	} else {
		nRet = ctestpkiToolkit.ValidateCert(1);
	}
	
	System.out.println(nRet);
    	
	return nRet;
    }
    
    /* 개인 복호 */
    public String PrivateDecrypt(String encAlg, String symmKey, String origin){
    	
    	// When symmKey is empty, the key is built from text typed into the mail dialog (mode 0)
    	// plus a fixed suffix; otherwise the given key is used. It then decrypts with the usual
    	// name mapping: SEED 1, 3DES 2, RC2 3, else 0.
    	System.out.println("알고리즘: " + encAlg);
	    System.out.println("암호화값: " + origin);
	    
    	String decKey = "";
    	if (symmKey == null || symmKey.equals("")){
			securityMailDialog dialog = new securityMailDialog(new JFrame(), new ImagesUtil(), 0);
			String userssn = dialog.getInputField();
			decKey = userssn + "abcdefghi";
		} else {
			decKey = symmKey;
		}
		
		// 복호화값
		String dec_data = "";
		dec_data = origin;
		int nFlag = 0;
		
		if (encAlg.equals("SEED")) nFlag = 1;
			else if (encAlg.equals("3DES")) nFlag = 2;
			else if (encAlg.equals("RC2")) nFlag = 3;
		
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
		    // On CryptoException the error fields are set and dec_data keeps its earlier value.
		    dec_data = cryptoMgr.SymmDecryption(origin, decKey, nFlag);
		    System.out.println("dec_data=> " + dec_data);
		    if(dec_data != null | dec_data.equals("")){
		    	return dec_data;
		    } else {
		    	dec_data = "";
		    }
		} catch(CryptoException e) {
			setErrorCode(e.getErrNum()+"");
			setErrorContent(e.getErrMsg());
			
			log.error(e.getErrMsg());
			
			if(log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return dec_data;
    }
    
    /* 법인 복호 */
    public String CorporateDecrypt(String encAlg, String symmKey, String origin){
    	// Same steps as PrivateDecrypt, but the dialog opens in mode 1 and a shorter fixed suffix
    	// is appended to the typed text.
    	System.out.println("알고리즘: " + encAlg);
	    System.out.println("암호화값: " + origin);
	    
    	String decKey = "";
    	if (symmKey == null || symmKey.equals("")){
			securityMailDialog dialog = new securityMailDialog(new JFrame(), new ImagesUtil(), 1);
			String userssn = dialog.getInputField();
			decKey = userssn + "abcdef";
		} else {
			decKey = symmKey;
		}
		
		// 복호화값
		String dec_data = "";
		dec_data = origin;
		int nFlag = 0;
		
		if (encAlg.equals("SEED")) nFlag = 1;
			else if (encAlg.equals("3DES")) nFlag = 2;
			else if (encAlg.equals("RC2")) nFlag = 3;
		
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
		    // Decrypts with the derived or supplied key; exceptions are recorded as in
		    // PrivateDecrypt.
		    dec_data = cryptoMgr.SymmDecryption(origin, decKey, nFlag);
		    System.out.println("dec_data=> " + dec_data);
		    if(dec_data != null | dec_data.equals("")){
		    	return dec_data;
		    } else {
		    	dec_data = "";
		    }
		} catch(CryptoException e) {
			setErrorCode(e.getErrNum()+"");
			setErrorContent(e.getErrMsg());
			
			log.error(e.getErrMsg());
			
			if(log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return dec_data;
    }
    
    /* 타임서버로 부터 시간 받아오기
     * * 리턴값
     * 0 : 성공 */
    public int SetSystemTimeFromServer(){
    	// Asks the toolkit to set the clock from a fixed time server host and port, passing the
    	// host as bytes and 1 as the third argument. The toolkit's code is returned: 0 on success;
    	// otherwise errorContent is set and errorCode is left unchanged.
    	int nRet = 0;
    	String strTimeServerIP = "";
    	String strTimeServerPort = "";
    	int nTimeServerPort = 0;
    	
    	//인터넷 망 접속을 위한 설정
    	strTimeServerIP = "203.0.113.10";
    	System.out.println(" TimeServer IP : " + strTimeServerIP);
    	
    	strTimeServerPort = "37";
    	System.out.println(" TimeServer Port : " + strTimeServerPort);
    	
    	// The port is fixed in code, so this parse cannot fail.
    	nTimeServerPort = Integer.parseInt(strTimeServerPort);
    	testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
    	nRet = ctestpkiToolkit.SetTimeFromTimeServer(strTimeServerIP.getBytes() , nTimeServerPort , 1);

    	if(nRet == 0){
    		System.out.println("타임서버 성공");
    		return nRet;
    	} else {
    		setErrorContent("타임서버 실패");
    		return nRet;
    	}
    }
        
    public String CheckFilewall(){
    	// Shows the firewall check dialog, with the custom title image when one is set, and
    	// returns "" regardless of the dialog's outcome.
    	if(titleImage == null){
    		new checkFirewallDialog(null ,new ImagesUtil());
    	}else{
    		new checkFirewallDialog(null ,new ImagesUtil(),titleImage);
    	}
    	
    	return "";
    }
    
    /* 인증서 발급받기 */
    public int IssueCertificate(String cham,String inga){
    	// With both arguments empty, the plain issuing flow runs. Otherwise the reference number
    	// and code go to getReturnValue2, even when only one of them is empty, for example cham ""
    	// and inga "x". The method returns 1 either way and discards the dialog's result.
    	System.out.println("IssueCertificate() 함수호출!!");
        if(cham.equals("") && inga.equals("")){
            System.out.println("참조번호,인가코드 널!");
        	issueCert esc = new issueCert(new JFrame());
        	esc.getReturnValue();
        	return 1;
		}else{
			System.out.println("참조번호,인가코드 입력값 들어옴!");
			String refNum = "";
			String auth = "";
			refNum = cham;
			auth = inga;
		    issueCert esc = new issueCert(new JFrame());
			esc.getReturnValue2(refNum,auth);
			return 1;
		}
    }
    public int RenewCertificate(){
    	// Opens the issuing dialog's plain flow and returns 0 whatever it reports;
    	// PG_RenewCertificate, PG_RenewCertificateSelect and KeyUpdateCertificate do the same.
    	issueCert esc = new issueCert(new JFrame());
    	esc.getReturnValue();
		return 0;
    }
    
    public int PG_RenewCertificate(){
    	issueCert esc = new issueCert(new JFrame());
    	esc.getReturnValue();
		return 0;
    }
    
    public int PG_RenewCertificateSelect(){
    	issueCert esc = new issueCert(new JFrame());
    	esc.getReturnValue();
		return 0;
    }
    
    public int KeyUpdateCertificate(){
    	issueCert esc = new issueCert(new JFrame());
    	esc.getReturnValue();
		return 0;
    }
    
    public int UpdateCertificate(String dn)
    {
    	// Renews using the selected certificate, or one picked as a signing certificate. It passes
    	// dn, the key and certificate bytes, the stored password and the certificate path to
    	// renewalCert and returns its code, or -1 when none is chosen.
    	System.out.println("UpdateCertificate(dn) 안으로 들어옴!"+dn);
    	
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}

		//인증서를 뽑았는지 체크한다.
		if (cert == null) {
		    return -1;
		}
		
		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
		System.out.println("cert.getPath()=>"+cert.getPath());
		
		//인증서를 갱신한다.
		renewalCert renew = new renewalCert();
		int retValue = 0;
		// The certificate path is passed along with the key and certificate buffers.
		retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(), cert.getCertbuf(), cert.getUserpwd(),cert.getPath());
	
		return retValue;
    }
    
    public int PG_UpdateCertificateSelect(String dn)
    {
    	// Same renewal steps as UpdateCertificate.
    	System.out.println("UpdateCertificate(dn) 안으로 들어옴!"+dn);
    	
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}

		//인증서를 뽑았는지 체크한다.
		if (cert == null) {
		    return -1;
		}
		
		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
		System.out.println("cert.getPath()=>"+cert.getPath());
		
		//인증서를 갱신한다.
		renewalCert renew = new renewalCert();
		int retValue = 0;
		retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(), cert.getCertbuf(), cert.getUserpwd(),cert.getPath());
	
		return retValue;
    }
    
    public int PG_UpdateCertificate(String dn)
    {
    	// Same renewal steps as UpdateCertificate.
    	System.out.println("UpdateCertificate(dn) 안으로 들어옴!"+dn);
    	
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}

		//인증서를 뽑았는지 체크한다.
		if (cert == null) {
		    return -1;
		}
		
		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
		System.out.println("cert.getPath()=>"+cert.getPath());
		
		//인증서를 갱신한다.
		renewalCert renew = new renewalCert();
		int retValue = 0;
		retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(), cert.getCertbuf(), cert.getUserpwd(),cert.getPath());
	
		return retValue;
    }
    
    /* 인증서 폐지 */
    public int RevokeCertificate(){
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();
    	
    	// Revocation with the stored password and certificate path, sending reason flag "1". The
    	// code from RevokeCert is returned, or -1 when no certificate is chosen.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return -1;
    	}

    	System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	System.out.println("cert.getPath()=>"+cert.getPath());
    	
    	String revokeFlag = "";
    	//1. 폐지
    	revokeFlag = "1";
    	
    	RevokeCert revoke = new RevokeCert();
    	int retValue = 0;
    	retValue = revoke.getRevokeCert(cert.getUserpwd(), cert.getPath(), revokeFlag);
		
		return retValue;
    }

    /* 인증서 일시 정지 */
    public int HoldCertificate(){
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();

    	// Same flow as RevokeCertificate, but it sends flag "6" for suspension.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return -1;
    	}
    	
    	System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	System.out.println("cert.getPath()=>"+cert.getPath());
    	
    	String revokeFlag = "";
    	//6. 일시 정지
    	revokeFlag = "6";
    	
    	RevokeCert revoke = new RevokeCert();
    	int retValue = 0;
    	retValue = revoke.getRevokeCert(cert.getUserpwd(), cert.getPath(), revokeFlag);
	
    	return retValue;
    }
        
    public String RecoverCert(){
    	
    	return "";
    }
    
    /* 인증서 백업 Dialog */
  public void BackupCert() {
		// Dialog네 인증서 선택이 유지되기 위해서 값을 담아둔다.	
		Media media = CommonConfiguration.getSelectedMedia();
		// The selected media and driver are saved before managerCertDialog opens and restored
		// after, so choices made inside the dialog do not replace the caller's selection. They are
		// also copied into this object's fields. ChangePrivKeyPwd, ChangeMedia, DeleteCert and
		// ManagementCert follow the same steps.
		StorageDriver storageDrivers = CommonConfiguration.getSelectedStorageDriver();
		
		if (titleImage == null) {
			new managerCertDialog(new JDialog());
		}
		else {
			new managerCertDialog(new JDialog(), titleImage);
		}
		
		// The saved values, not anything chosen in the dialog, end up in the fields and the
		// configuration.
		setMedia(media);
		setStorageDriver(storageDrivers);
		
		// 담아둔 값을 설정한다.
		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);
  }
  
    /* 인증서 등록 */
    public String RegisterCert(){
    	return "";
    }
    
    /* 개인키 비밀번호 변경 */
  public void ChangePrivKeyPwd() {
    	// Dialog네 인증서 선택이 유지되기 위해서 값을 담아둔다.	
    	Media media = CommonConfiguration.getSelectedMedia();
		// Same save, open and restore sequence as BackupCert.
		StorageDriver storageDrivers = CommonConfiguration.getSelectedStorageDriver();
		
		if (titleImage == null) {
			new managerCertDialog(new JDialog());
		}
		else {
			new managerCertDialog(new JDialog(), titleImage);
		}
		
		setMedia(media);
		setStorageDriver(storageDrivers);
		
		// 담아둔 값을 설정한다.
		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);
    }
    
    /* 미디어 선택 */
  	public void ChangeMedia() {
		// Dialog네 인증서 선택이 유지되기 위해서 값을 담아둔다.	
		Media media = CommonConfiguration.getSelectedMedia();
		// Same save, open and restore sequence as BackupCert.
		StorageDriver storageDrivers = CommonConfiguration.getSelectedStorageDriver();
		
		if (titleImage == null) {
			new managerCertDialog(new JDialog());
		}
		else {
			new managerCertDialog(new JDialog(), titleImage);
		}
		
		setMedia(media);
		setStorageDriver(storageDrivers);
		
		// 담아둔 값을 설정한다.
		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);
    }
  
    /* 인증서 삭제 */
	public void DeleteCert() {
		// Dialog네 인증서 선택이 유지되기 위해서 값을 담아둔다.	
		Media media = CommonConfiguration.getSelectedMedia();
		// Same save, open and restore sequence as BackupCert.
		StorageDriver storageDrivers = CommonConfiguration.getSelectedStorageDriver();
		
		if (titleImage == null) {
			new managerCertDialog(new JDialog());
		}
		else {
			new managerCertDialog(new JDialog(), titleImage);
		}
		
		setMedia(media);
		setStorageDriver(storageDrivers);
		
		// 담아둔 값을 설정한다.
		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);
    }
    
    
    /* 키 복구 - 선택된 인증서로 갱신을 수행한다. */
    public int KeyRecovery(String dn){
    	// Same renewal call as UpdateCertificate with the selected or newly picked signing
    	// certificate.
    	System.out.println("UpdateCertificate(dn) 안으로 들어옴!"+dn);
    	
		// 인증서를 뽑고 사용할 인증서정보를 저장한다.
		Cert cert = CommonConfiguration.getSelectedCert();
		
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}

		//인증서를 뽑았는지 체크한다.
		if (cert == null) {
		    return -1;
		}
		
		System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
		System.out.println("cert.getPath()=>"+cert.getPath());
		
		//인증서를 갱신한다.
		renewalCert renew = new renewalCert();
		int retValue = 0;
		retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(), cert.getCertbuf(), cert.getUserpwd(),cert.getPath());
	
		return retValue;
    }
    
 /* 사용자 인증서관련된 모든 작업을 수행한다 */
  public void ManagementCert() {
  	
	// Dialog네 인증서 선택이 유지되기 위해서 값을 담아둔다.	
	Media media = CommonConfiguration.getSelectedMedia();
	// Same save, open and restore sequence as BackupCert.
	StorageDriver storageDrivers = CommonConfiguration.getSelectedStorageDriver();
	
	if (titleImage == null) {
		new managerCertDialog(new JDialog());
	}
	else {
		new managerCertDialog(new JDialog(), titleImage);
	}
	
	setMedia(media);
	setStorageDriver(storageDrivers);
	
	// 담아둔 값을 설정한다.
	CommonConfiguration.setSelectedMedia(media);
	CommonConfiguration.setSelectedStorageDriver(storageDrivers);
  }
  
  
  /* 이미지를 받아온다. */
  public void SetTitleImage(String imageBase64) {
	  
    // Decodes the Base64 image for later dialogs. If decoding throws, base64_data stays null, so
    // titleImage is reset to null and the dialogs fall back to their default look.
    byte[] base64_data = null;
            
    CryptoMgr cryptoMgr = new CryptoMgr();
    try {
        base64_data = cryptoMgr.Base64Decode(imageBase64);
    } catch(CryptoException e) {
    	setErrorCode(e.getErrNum()+"");
    	setErrorContent(e.getErrMsg());
    	
    	log.error(e.getErrMsg());
    	
    	if(log.isDebugEnabled()) {
    		e.printStackTrace();
    	}
    }
    
    titleImage = base64_data;
  }
    
    
    
    /**
     * Returns the last recorded error code, or "" if none was recorded.
     */
    public String GetErrorCode(){
    	
    	return errorCode;
    }
    
    public void setErrorCode(String errorCode) {
    	this.errorCode = errorCode;
    }
    
    /**
     * Returns the last recorded error message; CC_get_error returns the same value.
     */
    public String GetErrorContent() {
    	
      return errorContent;
    }
    
    public void setErrorContent(String errorContent) {
    	this.errorContent = errorContent;
    }
    
    /* 인증서정보를 반환하는 함수 */
    public String GetCertInfo(){
    	//반환값
    	String returnValue = "";
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();

    	// Returns "caName|name|from|to|type" for the selected certificate, or one picked as a
    	// signing certificate, and "" when none is chosen.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return "";
    	}
    	
    	System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	
    	
    	String caName = "";
    	// Uses the CA attached to the certificate, or looks it up through CertCAUtils; an unknown
    	// CA yields an empty name field.
    	CA ca = cert.getCA() == null ? CertCAUtils.getCA(cert) : cert.getCA();
    	if(ca != null){
    	    caName = ca.getCA_NAME();
    	}else{
    	    caName = "";
    	}
    	
    	String name = cert.getSubject();
    	// The name is the text between the first '=' and the first ','. For example,
    	// "cn=User01,ou=Dept,o=Org" gives "User01"; a subject without a comma makes substring
    	// throw.
    	name = name.substring(name.indexOf("=")+1,name.indexOf(","));
    	
    	System.out.println("name()=>"+name);
    	
    	System.out.println("getFrom()=>"+cert.getFrom());
    	System.out.println("getTo()=>"+cert.getTo());
    	
    	
    	// The policy OID is mapped to a display type name by CertPolicyCode.
    	String type = CertPolicyCode.getOidTypeName(cert.getPolicy());
    	
    	System.out.println("type()=>"+type);
    	
    	
    	returnValue = cert.getFrom();
    	returnValue = caName+"|"+name+"|"+cert.getFrom()+"|"+cert.getTo()+"|"+type;
    	
    	return returnValue;
    }
    
    
    /* 사용자 인증서 시작일 정보를 반환하는 함수 */
    public String GetUserCertFrom(){
    	//반환값
    	String returnValue = "";
    	
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();

    	// Returns the certificate's start-of-validity text as the Cert object formats it, or ""
    	// when none is chosen.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return "";
    	}
    	
    	System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	
    	System.out.println("getFrom()=>"+cert.getFrom());
    	
    	returnValue = cert.getFrom();
    	
    	return returnValue;
    }
    
    /* 사용자 인증서 만기일 정보를 반환하는 함수 */
    public String GetUserCertTo(){
    	//반환값
    	String returnValue = "";
    	
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();

    	// Returns the end-of-validity text, or "" when none is chosen.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return "";
    	}
    	
    	System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	
    	System.out.println("getTo()=>"+cert.getTo());
    	
    	returnValue = cert.getTo();
    	
    	return returnValue;
    }
    
    /* 사용자 유효기간 정보를 반환하는 함수 */
    public String GetUserValidDate(){
    	//반환값
    	String returnValue = "";
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();

    	// Returns the days left until the certificate's end date as a decimal string, negative
    	// once expired, by passing getTo to CertexpiredDate.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return "";
    	}
		
    	String certTo = "";
    	String certFrom = "";
    	
    	certTo = cert.getTo();
    	certFrom = cert.getFrom();

    	System.out.println("certTo=> " + certTo);
    	System.out.println("certFrom=> " + certFrom);
    	
    	long certDateFunction = CertexpiredDate(certTo);
    	
    	System.out.println("long====> " + certDateFunction);
    	
    	// long -> string 형변환
    	returnValue = Long.toString(certDateFunction);
    	        	
    	return returnValue;
    }
    
    /* 입력된 만료일까지 남은 일수를 반환한다. */
    public long CertexpiredDate(String certFromDate){
    	// Despite the parameter name, the value is treated as the end date. The result is whole
    	// days from now until then, truncated toward zero: 36 hours ahead gives 2160 minutes and 1
    	// day, 36 hours past gives -1, and a string that does not parse gives 0.
    	System.out.println("CertexpiredDate()안에 들어옴!");
    	
    	SimpleDateFormat formatter = null;
    	
    	long miniute = 0, day = 0;
    	
    	Date Date2;
    	Date2 = new Date();
    	
    	String certFrom = certFromDate;
    	
    	// The pattern is purely numeric, so the input must look like "yyyy.MM.dd HH:mm:ss" to
    	// parse; the locale only affects formatting symbols.
    	formatter = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss" , Locale.KOREA);

        Date2 = new Date();
        String today = formatter.format(Date2);
        System.out.println("현재 날짜: " + today);         
        
        try {
        	System.out.println("try안에 들어옴!!");
        	// Now is formatted and parsed again, which drops milliseconds so both dates have the
        	// same precision.
        	Date beginDate = formatter.parse(today);
        	Date EndDate = formatter.parse(certFrom);
        	
        	System.out.println("beginDate=> " + beginDate);
        	System.out.println("EndDate=> " + EndDate);
        	
        	// Milliseconds are divided into whole minutes, then into days by dividing by 60 and
        	// 24.
        	miniute = (EndDate.getTime() - beginDate.getTime())/60000;
        	
            long hour = miniute/60;
            day = (miniute/60)/24;
                               
            if(day >= 0){
            	System.out.println("유효기간이 " + day + "일  남았습니다..!!");
            } else {
            	System.out.println("유효기간이 " + day + "일 지났습니다..!!");
            }
        } catch (ParseException e) {
        	e.printStackTrace();
        }
    	return day;
    }
    
    /* 인증서 위치 반환 */
    public String GetCertPath(){
    	//반환값
    	String returnValue = "";
    	// 인증서를 뽑고 사용할 인증서정보를 저장한다.
    	Cert cert = CommonConfiguration.getSelectedCert();

    	// Returns the selected certificate's storage path, or "" when none is chosen.
    	if (cert == null) {
    		cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
    	}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return "";
    	}
    	
    	System.out.println("선택된 개인키 길이"+cert.getPrikeylen());
    	System.out.println("cert.getPath()=>"+cert.getPath());
    	
    	returnValue = cert.getPath();
    	return returnValue;
    }
    
    // 전자세금계산서용 XML 전자서명값을 생성한다.
	public String MakeTaxXMLDSIG(String userdn, String password, String data, int flag) {	
		// Signs XML with a fresh SignXML. The token path uses the token library path and PIN, then
		// applies the usual token reset. The file path uses the certificate path and stored
		// password. Exceptions are printed only and leave "".
		String returnValue = "";

		signXML = new SignXML();
		
		if (CommonConfiguration.isTokenChk()) {	
			System.out.println("보안토큰 선택");
			
			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			
			System.out.println(cert.getPath());
			// The path and password setters are given the token library path and PIN on the token
			// path.
			signXML.setCertPath(tokenPath);
			signXML.setCertPassword(tokenPin);
		       
			try {
			    returnValue = signXML.signXML_Token(data, tokenPath , tokenPin);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
			
			return returnValue;
		} else {
			// 인증서를 뽑고 사용할 인증서정보를 저장한다.
			Cert cert = CommonConfiguration.getSelectedCert();
			if (cert == null) {
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
			}
			
			if (cert == null) {
			    return "";
			}
			
			System.out.println(cert.getPath());
			// The file path needs a selected certificate or a dialog choice; with none, "" is
			// returned before any signing.
			signXML.setCertPath(cert.getPath());
			signXML.setCertPassword(cert.getUserpwd());
	       
			try {
	   		    returnValue = signXML.signXML(data);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
			return returnValue;
		}
    }
	
	public String MakeTaxXMLDSIG_withCert(String Base64Cert,String Base64Key, String password, String data, int flag) {	
		String returnValue = "";

		// A fresh helper is created here too, replacing the one from init.
		signXML = new SignXML();
		
		if (CommonConfiguration.isTokenChk()) {	
			System.out.println("보안토큰 선택");
			
			Cert cert = CommonConfiguration.getSelectedCert();
			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();
			
			System.out.println(cert.getPath());
			signXML.setCertPath(tokenPath);
			signXML.setCertPassword(tokenPin);
		       
			try {
			    returnValue = signXML.signXML_Token(data, tokenPath , tokenPin);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
			
			return returnValue;
		} else {

	       
			try {
	   		    // The non-token path signs with the caller's Base64 certificate, key and password,
	   		    // never touching the selected certificate.
	   		    returnValue = signXML.signXML_WithCert(Base64Cert, Base64Key, password, data);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
			return returnValue;
		}
    }
	
	
   public String MakeTaxXMLDSIG_BASE64(String userdn, String password, String data, int flag){
	   // Signs XML with the existing signXML field, so init or an earlier MakeTaxXMLDSIG call must
	   // have set it. The signed XML is then Base64-encoded as UTF-8. Failures set errorCode "0"
	   // with a message and return "".
	   String returnValue = "";
	   
	   String base64_data = "";
	   
		Cert cert = CommonConfiguration.getSelectedCert();
		
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}
		
		if (cert == null) {
		    return "";
		}
		System.out.println(cert.getPath());
		signXML.setCertPath(cert.getPath());
		signXML.setCertPassword(cert.getUserpwd());
       
		try {
   		    returnValue = signXML.signXML(data);
   		    
   			CryptoMgr cryptoMgr = new CryptoMgr();
   			try {
   			    // The UTF-8 charset argument fixes the byte form that gets encoded.
   			    base64_data = cryptoMgr.GetBase64Encode(returnValue , "UTF-8");
   			    
   			    if( base64_data.equals("") || base64_data==null){
   			    	setErrorContent("입력값이 없거나, 올바르지 않습니다.");
   			    	setErrorCode("0");
   			    }
   			} catch(CryptoException e) {
   				setErrorContent("입력값이 없거나, 올바르지 않습니다.");
   				setErrorCode("0");
   				
   			    log.error(e.getErrMsg());
   			    if(log.isDebugEnabled()) {
   			    	e.printStackTrace();
   			    }
   			}
   			
			// The returned value is the Base64 text; if encoding failed it is "", not the raw
			// signed XML.
			returnValue =  base64_data;
		} catch (Exception e) {
		    e.printStackTrace();
						
		    setErrorContent("입력값이 없거나, 올바르지 않습니다.");
			setErrorCode("0");
		}
		
		return returnValue;
    }
   
	   // 선택된 인증서가 있는지 확인한다. (없으면 -1)
	   public int SetRToKey(){
		   // Only ensures a certificate is selected, opening the signing-certificate dialog if
		   // needed. It returns 0, or -1 when none is chosen, and stores nothing else.
		   String returnValue = "";
		   
		   Cert cert = CommonConfiguration.getSelectedCert();
			
			if (cert == null) {
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
			}
			
			if (cert == null) {
			    return -1;
			}
			
			System.out.println(cert.getPath());
			
			
			
			return 0;
	   }

   /**
    * Returns the media stored by SetDefaultMedia(1) or by the dialog-wrapper methods.
    */
   public Media getMedia() {
		return media;
	}
   
   public void setMedia(Media media) {
		this.media = media;
	}
   
   /**
    * Returns the storage driver stored alongside the media.
    */
   public StorageDriver getStorageDriver() {
		return storageDriver;
	}
   
   public void setStorageDriver(StorageDriver storageDriver) {
		this.storageDriver = storageDriver;
	}
   
   // 인증서 시리얼번호 조회
   public String GetSerialNumber(String userDn){
 	//반환값
    	String returnValue = "";
    	
		// Returns the selected or newly chosen certificate's serial number as the Cert object
		// provides it, or "" when none is chosen.
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}
    	
    	//인증서를 뽑았는지 체크한다.
    	if (cert == null) {
    	    return "";
    	}
    	
    	System.out.println("GetSerialNumber()=>"+cert.getSerial());
    	
    	returnValue = cert.getSerial();
    	
    	return returnValue;
	  
   }
   
   
   // 인증서 만료시 에러처리 설정 플래그
	public void SetValidateViewCert(int flag) {
       // 1 stores -1 and 0 stores 0 in the configuration's expired-certificate flag; any other
       // value leaves it as it was.
       if (flag == 1) {
    	   CommonConfiguration.setExpiredCertFlag(-1);
       } else if (flag == 0) {
    	   CommonConfiguration.setExpiredCertFlag(0);
       }
   }
	
	public void SetMediaType(int flag){
		// 444 turns on the configuration's token media mode and opens the media selection frame in
		// token mode. 4444 and 0 only set or clear SecureToken_Flag for the next GetUserDN. Other
		// values do nothing.
		if(flag == 444) {	
			CommonConfiguration.setSecureTokenSetMediaType(true);
			System.out.println("보안토큰만 수행함.");
			ImagesUtil imageUtil = new ImagesUtil();
	 		mediaSelectFrame mediaSelectFrame1 = new mediaSelectFrame(imageUtil, null);
	 		mediaSelectFrame1.SecureToken();
	 	} else if (flag == 4444){
	 		SecureToken_Flag = true;
	 	} else if (flag == 0){
	 		SecureToken_Flag = false;
	 	} 
	}
	
    /**
     * Overwrites filename with content and returns 0, or -1 when opening or writing throws
     * IOException. A null content array throws NullPointerException, which is not caught here.
     */
    public static int SaveFile(String filename, byte[] content)
    {
       FileOutputStream OppSts = null;
       try
       {
             OppSts = new FileOutputStream(filename,false);
             OppSts.write(content);
             OppSts.close();
              return 0;
       }
       catch (IOException e1)
       {
    	   System.out.println(e1);
             return -1;
       }
    }
    
    /**
     * Returns the error message only, not the code.
     */
    public String CC_get_error() {
    	return GetErrorContent();
    }

   /**
    * Manual entry point: initialise, clear the token flag, ask the user for a signing
    * certificate's DN and print its storage path. An empty DN means the selection was cancelled.
    */
   public static void main(String[] args) throws UnsupportedEncodingException, IOException
   {
	CommonConfiguration.init();
	
	TEST_CC_MultiBrowserApplet cc = new TEST_CC_MultiBrowserApplet();
	cc.init();
	CommonConfiguration.setTokenChk(false);

	String userDn = cc.GetUserDN(CommonCode.CERT_TYPE_SIGNCERT);
	if (!userDn.equals("") && userDn != null)
	{
		System.out.println("userDn=======> " + userDn);
		
		System.out.println("cc.GetCertPath: " + cc.GetCertPath());

	} else
	{
	    System.out.println(" 사용자 DN 선택이 취소 되었습니다.");
	}
   }
}
