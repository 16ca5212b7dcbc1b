/*
 * Bridges page script to a certificate, signing and encryption toolkit through an applet whose
 * public methods take and return strings or ints. Most selection state lives in static
 * CommonConfiguration: the selected certificate, certificate type, token flag and selected media,
 * so a choice made in one call is reused by the next. Operations first read the selected
 * certificate and fall back to getCert, which opens the selection window and stores the user's
 * choice back into CommonConfiguration. When the token flag is set, signing uses the selected
 * certificate's token PIN and library path, then clears the flag and resets the selected media to
 * the USB token entry. init has to run before other calls, since it loads the native library,
 * applies page parameters and loads the CA certificate lists.
 */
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
import com.fendetra.jws.cert.utility.FindServerRValue;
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Instances are the page-facing endpoint. Apart from the title image, the media fields, the XML
 * signer and the error pair, state is kept statically in CommonConfiguration and shared with the
 * dialogs.
 */
public class CC_MultiBrowserApplet extends JApplet {
	private static final long serialVersionUID = -6492985980178822427L;
	private static Logger log = Logger.getLogger(CC_MultiBrowserApplet.class);
	/**
	 * Last failure code, set together with errorContent by failing calls and read back through
	 * GetErrorCode. No method here resets it after a success, so callers should read it only after
	 * a failure result.
	 */
	private String errorCode = "";
	private String errorContent = "";
	/**
	 * Decoded header image set by SetTitleImage. While it is null, every dialog opener in this
	 * class picks the constructor without an image.
	 */
	private byte[] titleImage = null;
	/**
	 * Removable-disk media chosen in SetDefaultMedia. The certificate management methods overwrite
	 * it with the media captured before their dialog.
	 */
	private Media media = null;
	private StorageDriver storageDriver = null;
	/**
	 * Media type handed to the selection window built in getCert. SetDefaultMedia changes it, and
	 * getCert switches it to USBTOKEN when the token-only flag is set; that change stays in effect
	 * for later selections.
	 */
	private String mediaType = CommonCode.MEDIA_TYPE_HARDDISK;
	/**
	 * Scratch holder for the media looked up after token signing and in GetRFromKey. Each use
	 * assigns it before reading it, so no value carries over between calls.
	 */
	private Media defaultMedia;
	/**
	 * XML signer. MakeTaxXMLDSIG and its _withCert variant replace it on each call, while
	 * MakeTaxXMLDSIG_BASE64 reuses whichever instance is current.
	 */
	private SignXML signXML = null;
	/**
	 * Set by SetMediaType(4444) and cleared by SetMediaType(0). While it is true, GetUserDN raises
	 * the shared token-only flag before opening the selection window.
	 */
	private boolean SecureToken_Flag = false;
	
	/**
	 * The steps run in a fixed order: an environment dump when debug logging is on, the native
	 * library load, the replacement security manager, the configuration reset with the token flag
	 * cleared, the page parameters, the root and CA certificate lists, and finally the XML signer.
	 */
	public void init() {
		if (log.isDebugEnabled()) {
			SystemEnvUtils.printAll();
		}
		try {
			// A failure to load the native library is only printed, and initialization continues
			// with the remaining steps.
			InitialEngineFactory.getInitialEngine().loadLibrary();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// checkPermission is overridden with an empty body, so permission checks that go through
		// this manager return without throwing.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			};
		});

		CommonConfiguration.init();
		CommonConfiguration.setTokenChk(false);// 보안토큰 사용여부 FLAG초기화...
		initHtmlParameters();
		CertCAUtils.getRootCACertList();
		CertCAUtils.getCACertList();
		signXML = new SignXML();
	}

	public void start() {

	}

	/**
	 * Releases the native library loaded in init. A failure here is only printed.
	 */
	public void stop() {
		try {
			InitialEngineFactory.getInitialEngine().disposeLibrary();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Terminates the whole JVM with status -1.
	 */
	public void destory() {
		System.exit(-1);
	}

	/**
	 * Maps applet parameters onto configuration setters by reflection. Every public method whose
	 * name starts with "set" yields a parameter name with that prefix removed, so setCMP_CAIP
	 * reads the parameter CMP_CAIP. A parameter absent from the page comes back null, and that
	 * setter is not called. Each value is passed as a single String argument.
	 */
	private void initHtmlParameters() {
		try {
			Class<?> configClass = CommonConfiguration.class;
			// The instance exists only as the invoke target; for static setters, Method.invoke
			// ignores it.
			Object configObject = configClass.newInstance();
			Object[] methodParamObject = new Object[1];
			
			// getMethods also returns inherited public methods, but only names starting with "set"
			// pass the filter below.
			Method[] methods = configClass.getMethods();
			Method methodsCopy[] = methods;
			for (int length = methods.length, i = 0; i < length; i++) {
				Method method = methodsCopy[i];

				String methodName = method.getName();
				if (method.getName().startsWith("set")) {

					String paramName = methodName.substring(3); // "set" 접두어 제거
					String paramValue = getParameter(paramName);
					log.debug("paramName:" + paramName + "=paramValue:"
							+ paramValue);
					if (paramValue != null) {
						// "yes" in any case or "1", after trimming, becomes "1"; any other text,
						// such as "no" or "true", becomes "0".
						if (paramName.equalsIgnoreCase("CV_ANYPOLICY")) {
							if ("yes".equalsIgnoreCase(paramValue.trim())
									|| "1".equals(paramValue.trim())) {
								paramValue = "1";
							} else {
								paramValue = "0";
							}
						}
						methodParamObject[0] = paramValue;
						// An exception thrown inside a setter is printed and the loop continues.
						// An IllegalArgumentException from a setter whose parameters are not one
						// String escapes to the outer handler, and the remaining setters are
						// skipped.
						try {
							method.invoke(configObject, methodParamObject);
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the connection and validation settings in one call, then reloads the root and CA
	 * certificate lists after the new values are stored. Any exception, including one caused by a
	 * null inCV_ANYPOLICY, yields -1; otherwise the result is 0.
	 */
	public int SetCommonInfoFromVal(String inCMP_CAIP, String inCMP_CMPPORT,
			String inCMP_DSIP, String inCMP_DSPORT, String inCMP_DSIP2,
			String inCMP_DSPORT2, String inCV_ARLDN, String inCV_ANYPOLICY,
			String inCV_POLICIES) {
		int retValue = 0;
		try {
			CommonConfiguration.init();

			String CV_ANYPOLICY = "0";
			// Unlike the parameter loader, nothing is trimmed here, so " yes" maps to "0".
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
			CertCAUtils.getRootCACertList();
			CertCAUtils.getCACertList();
			retValue = 0;
		} catch (Exception e) {
			retValue = -1;
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Stores the nine PKCS signing and envelope options exactly as given, without validation. It
	 * returns -1 only if a setter throws.
	 */
	public int SetPKCSInform(String inPKCS_SIGN_ISCONTENTINC,
			String inPKCS_SIGN_ISCERTPATHINC, String inPKCS_SIGN_CVOP,
			String inPKCS_SIGN_ISENCOAEP, String inPKCS_SIGN_SAVECERT,
			String inPKCS_ENC_SIGNCERTOP, String inPKCS_ENC_LOCALKMCERT,
			String inPKCS_ENC_SAVECERT, String inPKCS_ENC_ALGORITHM) {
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
			CommonConfiguration.setPKCS_ENC_LOCALKMCERT(inPKCS_ENC_LOCALKMCERT);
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
	 * Accepts the KM or sign certificate type ignoring case and stores the canonical constant.
	 * Empty or unrecognised input returns -1 and sets errorCode "-1" with a message.
	 */
	public int SetCertType(String inCertType) {
		int retValue = 0;
		try {
			CommonConfiguration.init();

			if (StringUtils.isEmpty(inCertType)) {
				retValue = -1;
				setErrorCode("-1");
				setErrorContent("입력 값이 없습니다.");
			} else {
				if (inCertType.equalsIgnoreCase(CommonCode.CERT_TYPE_KMCERT)) {
					CommonConfiguration.setCertType(CommonCode.CERT_TYPE_KMCERT);
				} else if (inCertType
						.equalsIgnoreCase(CommonCode.CERT_TYPE_SIGNCERT)) {
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				} else {
					retValue = -1;
					setErrorCode("-1");
					setErrorContent("입력 값이 잘 못 되었습니다.");
				}
			}
		} catch (Exception e) {
			retValue = -1;
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Climbs the container chain until it finds a Frame, which becomes the parent of the selection
	 * window. Some ancestor must be a Frame, because a null parent is not checked.
	 */
	private Frame getParentFrame(Component c) {
		Container cont = c.getParent();
		if (cont instanceof Frame)
			return (Frame) cont;
		else {
			return getParentFrame(cont);
		}
	}

	/**
	 * Central certificate picker used by most operations. It changes the certificate type only for
	 * the sign or KM constant, clears the stored selection, opens the selection window and stores
	 * whatever the window returns, null included, as the new selection. The result is read right
	 * after construction, so the window must finish the user's choice inside its constructor.
	 */
	private Cert getCert(String certType) {

		if (certType != null
				&& (certType.equals(CommonCode.CERT_TYPE_SIGNCERT) || certType
						.equals(CommonCode.CERT_TYPE_KMCERT))) {
			CommonConfiguration.setCertType(certType);
		}
		// Clearing first means a cancelled window leaves no earlier certificate selected.
		CommonConfiguration.setSelectedCert(null);
		mainFrame mainDialog = null;
		
		/* 보안토큰만 수행 */
		if(CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG()){
			// This assignment stays in the field, so later selections in this applet also use the
			// token media type until SetDefaultMedia changes it.
			mediaType = "USBTOKEN";
		}
		
		if (titleImage == null) {
			mainDialog = new mainFrame(getParentFrame(this), mediaType);
		} else {
			mainDialog = new mainFrame(getParentFrame(this), titleImage,
					mediaType);
		}
		
		Cert cert = mainDialog.getSelectedCert();
		CommonConfiguration.setSelectedCert(cert);
		return cert;
	}

	/**
	 * Passing null skips the type update, so the current certificate type is kept.
	 */
	private Cert getCert() {
		return getCert(null);
	}

	/**
	 * Returns the subject DN of a freshly selected certificate, or "" on cancel or when the
	 * configuration's user-DN flag is -1. Each path that reaches the end resets that flag to 0, so
	 * a -1 affects one call only.
	 */
	public String GetUserDN(String certType) {
		/* 보안토큰만 수행 */
		if (CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG()) {
			// A call that finds the token-only flag set clears it and returns "" without opening
			// the window.
			CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(false);
			return "";
		}
		// SetMediaType(4444) arms this. Raising the shared flag makes getCert use the USBTOKEN
		// media type for this selection.
		if (SecureToken_Flag) {
			CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(true);
		}

		String userDN = "";
		Cert cert = getCert(certType);
		if (CommonConfiguration.getGetUserDnFlag() == -1)
			userDN = "";
		else if (cert != null)
			userDN = cert.getSubject();
		else {
			userDN = "";
		}
		System.out.println("userDN=" + userDN);
		System.out.println("UserDN flag : "
				+ CommonConfiguration.getGetUserDnFlag());
		log.debug("userDN=" + userDN);
		CommonConfiguration.setGetUserDnFlag(0);
		return userDN;
	}

	/**
	 * Both this method and SelectCert are aliases for GetUserDN(null), which keeps the configured
	 * certificate type.
	 */
	public String GetUserDN() {
		String certType = null;
		return GetUserDN(certType);
	}

	public String SelectCert() {
		String certType = null;
		return GetUserDN(certType);
	}

	/**
	 * Variant without the token-flag handling. It reuses the current certificate type, returns ""
	 * when nothing is chosen or the user-DN flag is -1, and then resets the flag.
	 */
	public String CC_get_user_dn() {
		String userDN = "";
		Cert cert = getCert();
		if (cert != null && CommonConfiguration.getGetUserDnFlag() != -1)
			userDN = cert.getSubject();
		log.debug("userDN=" + userDN);
		CommonConfiguration.setGetUserDnFlag(0);
		return userDN;
	}

	/**
	 * Produces a signature over sourceData by one of two routes, chosen by the token flag. Token
	 * route: the selected certificate's PIN and library path go to the token signer, so a
	 * certificate must already be selected. Disk route: reuse the selected certificate or prompt
	 * for a sign certificate, returning "" if none is chosen; a null or empty password falls back
	 * to the password stored on the certificate. In the disk route a SignException is only printed
	 * and does not fill the error fields.
	 */
	public String genSignature(String userdn, String password, String hashAlgo,
			String sourceData) {
		System.out.println("genSignature() 호출됨!");
		String signedData = "";
		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();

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
			// Token mode lasts for one operation. The flag is cleared and the selected media is
			// set to the USB token entry, so the next call takes the disk route unless the flag is
			// set again.
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {
			// A selection left by an earlier call is reused without prompting. The window opens
			// with the sign type only when nothing is stored.
			Cert cert = CommonConfiguration.getSelectedCert();
			if (cert == null)
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
			if (cert == null)
				return signedData;
			String userPwd = "";
			if (password == null || password.equals(""))
				userPwd = cert.getUserpwd();
			else
				userPwd = password;
			if (!PrikeyMgr.checkPassword(cert, userPwd)) {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				JOptionPane.showMessageDialog(null,
						"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
						JOptionPane.WARNING_MESSAGE);
			} else
				log.debug("올바른 패스워드 값입니다.");
			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.genSignature(cert, userPwd, hashAlgo,
						sourceData);
				System.out.println("PKCS#1 서명값========>" + signedData);
			} catch (SignException e) {
				e.printStackTrace();
			}
		}
		return signedData;
	}

	/**
	 * 인증서 정보를 Base64로 Encoding 해서 파라미터로 넘기는 함수.
	 * 
	 * @param Base64Cert
	 *            Base64 Encoding 된 cert (그대로 쓴다.)
	 * @param Base64Key
	 *            Base64 Encoding 된 private Key (그대로 쓴다.)
	 * @param password
	 *            인증서비밀번호
	 * @param sourceData
	 *            서명할 원문 데이터.
	 * @return 서명된 값 리턴.
	 */
	public String GenSignature_withCert(String Base64Cert, String Base64Key,
			String password, String sourceData) {
		// Follows the same two routes as genSignature. The disk route signs with the Base64
		// certificate and key given by the caller, so no selection window opens and no
		// stored-password fallback applies. As in genSignature, a SignException in that route is
		// only printed.
		System.out.println("GenSignature_withCert() 호출됨!");
		String signedData = "";

		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();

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
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {

			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.genSignature_withCert(Base64Cert,
						Base64Key, password, sourceData);
				System.out.println("PKCS#1 서명값========>" + signedData);
			} catch (SignException e) {
				e.printStackTrace();
			}

		}

		return signedData;
	}

	/**
	 * The token route works as in genSignature. The disk route signs with the password stored on
	 * the certificate. In both routes a SignException fills errorCode and errorContent, and the
	 * method returns "".
	 */
	public String SignData(String sourceData, String hashAlgo, String password) {
		String signedData = "";

		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();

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

			CommonConfiguration.setTokenChk(false);

			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {
			Cert cert = CommonConfiguration.getSelectedCert();

			if (cert == null) {
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
			}

			if (cert == null) {
				return signedData;
			}

			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedData(cert, cert.getUserpwd(),
						sourceData);
				System.out
						.println("서명값========>" + signedData);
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

	/***************************************************************************************
	 * 전자서명 - Base64 Encoding된 인증서와 개인키를 파라미터로 넘기는 방식.
	 * 
	 * @param Base64Cert
	 *            Base64 Encoding 된 인증서
	 * @param Base64Key
	 *            Base64 Encoding 된 개인키
	 * @param password
	 *            인증서비밀번호
	 * @param sourceData
	 *            서명할 원문 데이터
	 * @return 서명된 값
	 ****************************************************************************************/
	public String SignData_withCert(String Base64Cert, String Base64Key,
			String password, String sourceData) {
		// The token route works as above. Otherwise the method signs with the caller's Base64
		// certificate and key, without opening the selection window.
		String signedData = "";

		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();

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

			CommonConfiguration.setTokenChk(false);

			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {

			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedData_withCert(Base64Cert,
						Base64Key, password, sourceData);
				System.out.println("서명값========>" + signedData);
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

	/**
	 * Behaves like SignData. The extra console lines print the certificate path, the key path and
	 * the key buffer length, so getPrikeybuf must return non-null for a disk certificate.
	 */
	public String SignedData(String sourceData, String hashAlgo, String password) {
		String signedData = "";
		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();
			SignMgr signMgr = new SignMgr();

			try {
				signedData = signMgr.getSignedDataToken(tokenPin, tokenPath,
						sourceData);
			} catch (SignException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			CommonConfiguration.setTokenChk(false);

			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {
			System.out.println("사용할 인증서 가지고 오기함수 CommonConfiguration.getSelectedCert()");
			Cert cert = CommonConfiguration.getSelectedCert();
			if (cert == null) {
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
			}
			if (cert == null) {
				return signedData;
			}
			System.out.println(cert.getPath());
			System.out.println(cert.getPrikeyPath());
			System.out.println(cert.getPrikeybuf().length);
			SignMgr signMgr = new SignMgr();
			try {
				signedData = signMgr.getSignedData(cert, cert.getUserpwd(),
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
		}
		return signedData;
	}

	/**
	 * Verifies an attached signature and returns what SignMgr.VerifySignData yields. Empty input
	 * gives "" with errorCode "-1", and a SignException gives "" with the library's code.
	 * VerifySignature and VerifySignedData follow the same steps.
	 */
	public String VerifySignData(String signData, String hashAlgo) {
		String verifyData = "";
		try {
			if (StringUtils.isEmpty(signData)) {
				setErrorCode("-1");
				setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
				return verifyData;
			}
			SignMgr signMgr = new SignMgr();
			verifyData = signMgr.VerifySignData(signData);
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

	public String VerifySignature(String signData, String hashAlgo) {
		String verifyData = "";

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
	 * Returns the selected certificate, prompting when none is stored, encoded as Base64 by the
	 * toolkit. A nonzero toolkit result leaves "".
	 */
	public String CC_get_cert_local(String userDn) {
		String certData = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert();
		}
		if (cert == null) {
			return certData;
		}
		byte[] certBuf = cert.getCertbuf();

		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		int nRet = ctestpkiToolkit.Base64Encode(certBuf);

		if (nRet == 0) {
			certData = new String(ctestpkiToolkit.GetBase64Encode());
			System.out.println("Base64Encode : " + certData);
			System.out.println("인증서값========>" + certData);
		}
		return certData;
	}

	/**
	 * Chooses the source of the result by the selected media, which must be non-null. A USB token
	 * returns the token VID from configuration and clears the token flag, and a smart card returns
	 * its VID. Any other media uses the disk private key through PrikeyMgr.GetRFromKey after a
	 * password check; a failed check shows a warning and returns "".
	 */
	public String GetRFromKey(String userDn, String password) {
		String getR = "";

		defaultMedia = CommonConfiguration.getSelectedMedia();

		// Matching relies on Media.equals against the entries looked up by media ID.
		if (defaultMedia.equals(CommonConfiguration
				.getMediaByMID("USBTOKEN"))) {
			Cert cert = CommonConfiguration.getSelectedCert();

			String tokenPin = cert.getTokenPinNumber();
			String tokenPath = cert.getTokenLibraryPath();

			String vidToHexa = CommonConfiguration.getTokenVID();

			getR = vidToHexa;
			CommonConfiguration.setTokenChk(false);
			return getR;
		} else if (defaultMedia.equals(CommonConfiguration
				.getMediaByMID("SMARTCARD"))) {

			String vidToHexa = CommonConfiguration.getSmartCardVID();

			getR = vidToHexa;

			return getR;
		} else {
			Cert cert = CommonConfiguration.getSelectedCert();

			if (cert == null) {
				cert = getCert();
			}

			if (cert == null) {
				return getR;
			}

			if (PrikeyMgr.checkPassword(cert, cert.getUserpwd())) {
				log.debug("올바른 패스워드 값입니다.");
			} else {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				JOptionPane.showMessageDialog(null,
						"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
						JOptionPane.WARNING_MESSAGE);

				return "";
			}
			try {
				getR = PrikeyMgr.GetRFromKey(cert, cert.getUserpwd());
			} catch (PrikeyException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			return getR;
		}
	}

	/**
	 * Checks the certificate against randomValue and ssn through CryptoMgr. Any nonzero library
	 * result, or a CryptoException, maps to -1 with errorCode "-1"; 0 is returned only when
	 * CryptoMgr returns 0.
	 */
	public int ValidCert_VID(String userDn, String randomValue, String ssn) {
		int validVID = 0;
		Cert cert = CommonConfiguration.getSelectedCert();

		// The stored selection is reused only when its subject equals userDn exactly. Any other
		// subject, such as one chosen for a different DN, forces a new selection.
		if (cert == null || !cert.getSubject().equals(userDn)) {
			cert = getCert();
			if (cert == null) {
				setErrorCode("-1");
				setErrorContent("사용자가 선택을 취소하였습니다.");
				return -1;
			}
		}
		try {
			CryptoMgr cryptoMgr = new CryptoMgr();
			validVID = cryptoMgr.ValidCert_VID(cert.getCertbuf(),
					cert.getCertlen(), randomValue, ssn);
			if (validVID != 0) {
				validVID = -1;
				setErrorCode("-1");
				setErrorContent("사용자가 선택을 취소하였습니다.");
			}
		} catch (CryptoException e) {
			errorCode = "-1";
			errorContent = "사용자가 선택을 취소하였습니다.";
			setErrorCode("-1");
			setErrorContent("사용자가 선택을 취소하였습니다.");
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return validVID;
	}

	/**
	 * Maps the algorithm name to the library flag, case-sensitively: "SEED" gives 1, "3DES" gives
	 * 2 and "RC2" gives 3. Any other name, including "seed", gives 0 and is passed on as is. alg
	 * must be non-null. SymmEncrypt, SymmDecryption and SymmDecrypt use the same mapping.
	 */
	public String SymmEncryption(String alg, String key, String origin) {
		String enc_data = "";
		int nFlag = 0;

		if (alg.equals("SEED")) {
			nFlag = 1;
		} else if (alg.equals("3DES")) {
			nFlag = 2;
		} else if (alg.equals("RC2")) {
			nFlag = 3;
		}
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
		// On CryptoException the result stays "" and the error fields hold the library's code and
		// message.
		return enc_data;
	}

	/**
	 * Repeats the steps of SymmEncryption.
	 */
	public String SymmEncrypt(String alg, String key, String origin) {
		String enc_data = "";
		int nFlag = 0;

		if (alg.equals("SEED")) {
			nFlag = 1;
		} else if (alg.equals("3DES")) {
			nFlag = 2;
		} else if (alg.equals("RC2")) {
			nFlag = 3;
		}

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

	/**
	 * Decryption counterpart, using the same name-to-flag mapping.
	 */
	public String SymmDecryption(String alg, String key, String origin) {
		String dec_data = "";
		int nFlag = 0;

		if (alg.equals("SEED")) {
			nFlag = 1;
		} else if (alg.equals("3DES")) {
			nFlag = 2;
		} else if (alg.equals("RC2")) {
			nFlag = 3;
		}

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

	public String SymmDecrypt(String alg, String key, String origin) {
		String dec_data = "";
		int nFlag = 0;

		if (alg.equals("SEED")) {
			nFlag = 1;
		} else if (alg.equals("3DES")) {
			nFlag = 2;
		} else if (alg.equals("RC2")) {
			nFlag = 3;
		}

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

	/**
	 * Hashes origin with the named algorithm. On CryptoException it returns "" and fills the error
	 * fields.
	 */
	public String GetHashData(String origin, String alg) {
		String hash_data = "";
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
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
	 * Returns the policy value of the selected or newly chosen certificate, or "" if none is
	 * chosen.
	 */
	public String GetOIDFromCert(String userDn) {
		String getOID = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert();

		if (cert == null) {
			return getOID;
		}
		getOID = cert.getPolicy();

		return getOID;
	}

	/**
	 * Signs without embedding the content, using the selected certificate or a prompt with the
	 * current certificate type. The password argument, or the stored password when the argument is
	 * empty, goes through PrikeyMgr.checkPassword, and a mismatch shows a warning dialog.
	 */
	public String CC_sign(String sourceData, String hashAlgo, String password) {
		String signedData = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert();

		if (cert == null) {
			return signedData;
		}
		String userPwd = "";
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;

		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
			signedData = signMgr.getSignedDataForNoContent(cert,
					cert.getUserpwd(), sourceData);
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
	 * The token route calls the content-less token signer and then ends token mode. The disk route
	 * follows CC_sign's steps and records a SignException in the error fields.
	 */
	public String SignData_noCon(String sourceData, String hashAlgo,
			String password) {
		String signedData = "";
		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();

			System.out.println("tokenPath=> " + tokenPath);

			SignMgr signMgr = new SignMgr();

			try {
				signedData = signMgr.getSignedDataToken_NoCon(tokenPin,
						tokenPath, sourceData);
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
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {
			signedData = "";
			Cert cert = CommonConfiguration.getSelectedCert();
			if (cert == null)
				cert = getCert();

			if (cert == null) {
				return signedData;
			}
			String userPwd = "";
			if (password == null || password.equals(""))
				userPwd = cert.getUserpwd();
			else
				userPwd = password;

			if (PrikeyMgr.checkPassword(cert, userPwd)) {
				log.debug("올바른 패스워드 값입니다.");
			} else {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				JOptionPane.showMessageDialog(null,
						"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
						JOptionPane.WARNING_MESSAGE);
			}
			SignMgr signMgr = new SignMgr();
			try {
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

	/**
	 * Verifies a detached signature against sourceData. A certificate must be selected or chosen
	 * first; with none, the method returns "".
	 */
	public String CC_verify(String signdData, String sourceData, String hashAlgo) {
		String signedData = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert();

		if (cert == null) {
			return signedData;
		}
		String userPwd = "";

		userPwd = cert.getUserpwd();

		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
			// A result of 0 returns the original text. Any other code, such as -1, returns "".
			signedData = signMgr.VerifySignData_noCon(signdData, sourceData) == 0 ? sourceData : "";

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

	/**
	 * Signs the input file as PKCS#7 and writes the resulting string's default-charset bytes to
	 * outFilePath, replacing the file. It returns 0 only when signing yields non-empty data and
	 * SaveFile succeeds. No certificate, empty output, a save failure or a SignException each give
	 * -1.
	 */
	public int MultiSignFileP7(String InFilePath, String hashAlgo,
			String password, String outFilePath) {
		String signedData = "";
		int nRet = 0;
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;
		String userPwd = "";
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;
		if (!PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		} else
			log.debug("올바른 패스워드 값입니다.");
		SignMgr signMgr = new SignMgr();
		try {
			System.out.println("InFilePath=> " + InFilePath);
			signedData = signMgr.SignFileP7(cert, cert.getUserpwd(), InFilePath);
			// A null or empty result from SignMgr counts as a failure, and no error fields are
			// set.
			if (signedData == null || signedData.equals("")) {
				System.out.println("서명에러");
				return -1;
			}
			byte[] signeddataValue = null;
			signeddataValue = signedData.getBytes();
			nRet = SaveFile(outFilePath, signeddataValue);
			if (nRet != 0) {
				return -1;
			}
			return nRet;
		} catch (SignException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		// Reached only after a SignException, whose code is then in the error fields.
		return -1;

	}

	public String MultiSignFileP7_vista(String InFilePath, String hashAlgo,
			String password, String outFilePath) {
		String signedData = "";
		return signedData;

	}

	/**
	 * PKCS7 서명 파일 검증
	 * 
	 * @param signEncFilePath
	 *            디지털서명된 파일 - 필수
	 * @param dn
	 *            DN
	 * @param hashAlgo
	 *            Hash Algorithm
	 * @param multiVerifyFilePath
	 *            검증 결과 파일 경로
	 * @return 상태코드
	 * */

	public int MultiVerifySignFileP7(String signEncFilePath, String dn,
			String hashAlgo, String multiVerifyFilePath) throws SignException {
		// Rejects an empty path with -1 and otherwise returns SignMgr's status unchanged. A
		// SignException is not caught here and reaches the caller.
		int returnValue = 0;
		if (StringUtils.isEmpty(signEncFilePath)) {
			setErrorCode("-1");
			setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
			return -1;
		}

		SignMgr signMgr = new SignMgr();

		returnValue = signMgr.VerifySignFileP7(signEncFilePath, hashAlgo,
				multiVerifyFilePath);
		if (returnValue == 0) {
			return returnValue;
		} else {
			return returnValue;
		}

	}

	public String MultiVerifySignFileP7_vista(String signEncFilePath,
			String dn, String hashAlgo, String multiVerifyFilePath) {
		String verifyData = "";
		return verifyData;

	}

	public String SignedAndEncryptFileP7(String InFilePath, String dn,
			String password, String signedEncFilePath) {
		String signedEncData = "";
		return signedEncData;

	}

	public String SignedAndEncryptFileP7_vista(String InFilePath, String dn,
			String password, String signedEncFilePath) {
		String signedEncData = "";
		return signedEncData;

	}

	public String SignedAndEnvelopedData(String origin, String dn,
			String password) {
		String signedEncData = "";
		return signedEncData;

	}

	/**
	 * Signs a file with the selected certificate or a prompt for a sign certificate. It returns
	 * SignMgr's string, or "" with the error fields set on SignException. SignFile_noCon uses the
	 * content-less signer in the same way.
	 */
	public String SignFile(String InFilePath, String hashAlgo, String password) {
		String signedData = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}
		if (cert == null) {
			return signedData;
		}
		String userPwd = "";
		if (password == null || password.equals("")) {
			userPwd = cert.getUserpwd();
		} else {
			userPwd = password;
		}
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
			System.out.println("InFilePath=> " + InFilePath);
			signedData = signMgr.SignFile(cert, cert.getUserpwd(), InFilePath);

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

	public String SignFile_noCon(String InFilePath, String hashAlgo,
			String password) {
		String signedData = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null) {
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		}
		if (cert == null) {
			return signedData;
		}
		String userPwd = "";
		if (password == null || password.equals("")) {
			userPwd = cert.getUserpwd();
		} else {
			userPwd = password;
		}
		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
			System.out.println("InFilePath=> " + InFilePath);
			signedData = signMgr.SignFile_noCon(cert, cert.getUserpwd(),
					InFilePath);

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
	 * Same flow as MultiSignFileP7 without the console tracing: 0 when the signature is saved, -1
	 * otherwise.
	 */
	public int SignFileP7(String InFilePath, String hashAlgo, String password,
			String signFilePath) {
		String signedData = "";
		int nRet = 0;
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;
		String userPwd = "";
		if (password == null || password.equals(""))
			userPwd = cert.getUserpwd();
		else
			userPwd = password;
		if (!PrikeyMgr.checkPassword(cert, userPwd)) {
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
			signedData = signMgr
					.SignFileP7(cert, cert.getUserpwd(), InFilePath);
			if (signedData == null || signedData.equals("")) {
				return -1;
			}
			byte[] signeddataValue = null;
			signeddataValue = signedData.getBytes();
			nRet = SaveFile(signFilePath, signeddataValue);
			if (nRet != 0) {
				return -1;
			}
			return nRet;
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

	public String SignFileP7_vista(String InFilePath, String hashAlgo,
			String password, String outFilePath) {
		return "";
	}

	/**
	 * Returns SignMgr's status for a detached signature over origin. The status starts at -1, so
	 * having no selection also yields -1, and a selection is required before verifying.
	 */
	public int VerifySignData_noCon(String signData, String origin,
			String hashAlgo) {
		int signedData = -1;
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert();

		if (cert == null) {
			return signedData;
		}
		String userPwd = "";

		userPwd = cert.getUserpwd();

		if (!PrikeyMgr.checkPassword(cert, userPwd)) {
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
		}
		SignMgr signMgr = new SignMgr();
		try {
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

	public String VerifySignedAndEnvelopedData(String dn, String password,
			String signedAndEnvelopedData, int flag) {
		return "";
	}

	public String VerifySignedAndEnvelopedDataFile(String dn, String password,
			String signEnvFile, String srcSaveFile, int flag) {
		return "";

	}

	public String VerifySignedAndEnvelopedDataFile_vista(String dn,
			String password, String signEnvFile, String srcSaveFile, int flag) {
		return "";

	}

	/**
	 * Repeats the steps of VerifySignData on signedData.
	 */
	public String VerifySignedData(String signedData, String origin, int flag) {
		String verifyData = "";
		try {
			if (StringUtils.isEmpty(signedData)) {
				setErrorCode("-1");
				setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
				return verifyData;
			}
			SignMgr signMgr = new SignMgr();
			verifyData = signMgr.VerifySignData(signedData);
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
	 * 원문 없는 서명 파일 검증
	 * 
	 * @param signEncFilePath
	 *            디지털서명된 파일 - 필수
	 * @param origin
	 *            원문
	 * @param hashAlgo
	 *            Hash Algorithm
	 * @return 상태코드
	 * */

	public int VerifySignFile_noCon(String signEncFilePath, String origin,
			String hashAlgo) {
		// Unlike VerifySignFileP7, a SignException is caught here and becomes -1, without filling
		// the error fields.
		int returnValue = 0;

		if (StringUtils.isEmpty(signEncFilePath)) {
			setErrorCode("-1");
			setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
			return -1;
		}

		SignMgr signMgr = new SignMgr();

		try {
			returnValue = signMgr.VerifySignFileP7_noCon(signEncFilePath,
					origin, hashAlgo);
		} catch (SignException e) {
			returnValue = -1;
			e.printStackTrace();
		}
		if (returnValue == 0) {
			return returnValue;
		} else {
			return returnValue;
		}

	}

	/**
	 * PKCS7 서명 파일 검증
	 * 
	 * @param signEncFilePath
	 *            디지털서명된 파일 - 필수
	 * @param hashAlgo
	 *            Hash Algorithm
	 * @param multiVerifyFilePath
	 *            검증 결과 파일 경로
	 * @return 상태코드
	 * */

	public int VerifySignFileP7(String signEncFilePath, String hashAlgo,
			String multiVerifyFilePath) throws SignException {
		// Same as MultiVerifySignFileP7 without the dn parameter. A SignException propagates to
		// the caller.
		int returnValue = 0;
		if (StringUtils.isEmpty(signEncFilePath)) {
			setErrorCode("-1");
			setErrorContent("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.");
			return -1;
		}

		SignMgr signMgr = new SignMgr();

		returnValue = signMgr.VerifySignFileP7(signEncFilePath, hashAlgo,
				multiVerifyFilePath);
		if (returnValue == 0) {
			return returnValue;
		} else {
			return returnValue;
		}

	}

	public String VerifySignFileP7_vista(String signedData, String hashAlgo,
			String verifyFilePath) {
		String verifyData = "";
		return verifyData;
	}

	// 암호화
	public String EncryptData(String dn, String origin) throws IOException {
		// Two routes, chosen by dn. A non-empty dn is passed to CryptoMgr as the recipient, and no
		// window opens. A null or empty dn prompts for a KM certificate and encrypts to it after a
		// password check. Each return path sets the certificate type back to the sign type, so the
		// KM choice does not carry into later calls.
		if (dn != null && !dn.equals("")) {
			String encData = "";
			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				encData = cryptoMgr.EncryptData(dn, origin);
			} catch (CryptoException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			return encData;
		} else {
			String encData = "";
			// getCert stores the KM type in shared configuration, which is why every exit below
			// restores the sign type.
			Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
			if (cert == null) {
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				return "";
			}

			String userPwd = "";
			userPwd = cert.getUserpwd();
			if (!PrikeyMgr.checkPassword(cert, userPwd)) {
				JOptionPane.showMessageDialog(null,
						"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
						JOptionPane.WARNING_MESSAGE);
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				return "";
			}

			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				encData = cryptoMgr.EncryptData(cert, origin);
			} catch (CryptoException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			return encData;
		}

	}

	// 복호화
	public String DecryptData(String encData, String password) {
		// Prompts for a KM certificate and decrypts with its stored password. Success and library
		// failure both restore the sign type before returning. A failed password check shows a
		// warning and returns "".
		String decData = "";
		Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
		if (cert == null) {
			CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			return "";
		}
		String userPwd = "";
		userPwd = cert.getUserpwd();

		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				decData = cryptoMgr.DecryptData(encData, userPwd, cert);
			} catch (CryptoException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			return decData;
		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
			return "";
		}

	}

	public String Check_trusted_zone(String currentSite) {
		return "";
	}

	// 암호화 파일 복호화
	public int DecryptFileP7(String encFilePath, String password,
			String decFilePath) throws CryptoException {
		// Decrypts an encrypted file with a chosen KM certificate and writes the plaintext to
		// decFilePath. It returns 0 after a successful save, and -1 when no certificate is chosen,
		// the password check fails, decryption yields nothing or saving fails. A CryptoException
		// from reading or decrypting is not caught and reaches the caller.
		String decData = "";
		Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
		if (cert == null) {
			CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			return -1;
		}
		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());

		String userPwd = "";
		userPwd = cert.getUserpwd();

		if (PrikeyMgr.checkPassword(cert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
			CryptoMgr cryptoMgr = new CryptoMgr();

			byte[] originGetByte = null;
			originGetByte = CryptoMgr.GetFile(encFilePath); // GetFile을 통한 byte[] 반환;
			decData = cryptoMgr.DecryptFileP7(originGetByte, userPwd, cert);

			if (decData == null || decData.equals("")) {
				return -1;
			}
			int nRet = 0;
			byte[] decDataValue = null;
			// ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so a String
			// holding raw bytes converts back byte for byte. For example, the char U+00E9 becomes
			// the single byte 0xE9, where UTF-8 would give two bytes.
			decDataValue = decData.getBytes(StandardCharsets.ISO_8859_1);
			nRet = SaveFile(decFilePath, decDataValue);
			if (nRet == 0) {
				System.out.println("파일값 저장 최종성공");
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				return nRet;
			} else {
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				return -1;
			}

		} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,
					"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
					JOptionPane.WARNING_MESSAGE);
			CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
			return -1;
		}

	}

	// 암호화 파일 복호화
	public String DecryptFileP7_vista(String encFilePath, String password,
			String decFilePath) {
		return "";

	}

	// 파일 암호화
	public int EncryptFileP7(String inFilePath, String dn, String encFilePath) {
		// dn selects the route. Text with "cn=" at index 0 is treated as a DN, and the user picks
		// a KM certificate to encrypt to; anything else is handed to CryptoMgr as an encoded
		// certificate. The returned string is then written over encFilePath using the default
		// charset. dn must be non-null.
		int nRet = 0;
		System.out.println("dn==> " + dn);
		// 인증서 디엔값 분기
		int dnIndex = dn.indexOf("cn=");
		System.out.println("dnIndex==> " + dnIndex);
		// The match is case-sensitive. "cn=user1,ou=dept" takes the DN route, while
		// "CN=user1,ou=dept" or " cn=user1" takes the encoded-certificate route.
		if (dnIndex == 0) {
			// cn=으로 시작하면 DN으로 보고 KM 인증서를 선택받는다
			System.out.println("DN세팅!!@");
			String encData = "";

			Cert cert = getCert(CommonCode.CERT_TYPE_KMCERT);
			if (cert == null) {
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				return -1;
			}
			System.out.println("선택된 개인키 길이" + cert.getPrikeylen());

			String userPwd = "";
			userPwd = cert.getUserpwd();

			if (PrikeyMgr.checkPassword(cert, userPwd)) {
				log.debug("올바른 패스워드 값입니다.");
			} else {
				log.debug("인증서 비밀번호가 올바르지 않습니다.");
				JOptionPane.showMessageDialog(null,
						"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
						JOptionPane.WARNING_MESSAGE);
				CommonConfiguration.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				return -1;
			}

			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				encData = cryptoMgr.EncryptFileP7(inFilePath, cert, encFilePath);
				if (encData == "" || encData == null) {
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					return -1;
				}

				byte[] signeddataValue = null;
				signeddataValue = encData.getBytes();
				nRet = SaveFile(encFilePath, signeddataValue);
				if (nRet == 0) {
					System.out.println("파일값 저장 최종성공");
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					return nRet;
				} else {
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					return -1;
				}

			} catch (CryptoException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

		} else {
			// 그 외에는 인코딩된 인증서값으로 처리
			System.out.println("인증서값(인코딩값) 세팅!!@");
			String encData = "";
			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				encData = cryptoMgr.EncryptFileP7(inFilePath, dn, encFilePath);
				if (encData == "" || encData == null) {
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					return -1;
				}

				byte[] signeddataValue = null;
				signeddataValue = encData.getBytes();
				nRet = SaveFile(encFilePath, signeddataValue);
				if (nRet == 0) {
					System.out.println("파일값 저장 최종성공");
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					return nRet;
				} else {
					CommonConfiguration
							.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					return nRet;
				}

			} catch (CryptoException e) {
				setErrorCode(e.getErrNum() + "");
				setErrorContent(e.getErrMsg());
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

		}

		// Reached only after a CryptoException in either route, with the library's code in the
		// error fields.
		return -1;

	}

	// 파일 암호화
	public String EncryptFileP7_vista(String inFilePath, String dn,
			String encFilePath) {
		return "";

	}

	// Base64 디코드
	public String GetBase64Decode(String origin) {
		// Wraps CryptoMgr's Base64 decoding and returns "" with the error fields set on failure.
		// The two-argument form also passes the character encoding and only prints an
		// UnsupportedEncodingException.
		String base64_data = "";
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			base64_data = cryptoMgr.GetBase64Decode(origin);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return base64_data;
	}

	public String GetBase64Decode(String origin, String encoding) {
		String base64_data = "";

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			base64_data = cryptoMgr.GetBase64Decode(origin, encoding);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64_data;
	}

	// Base64 디코드파일
	public String GetBase64DecodeFile(String inFilePath, String outFilePath) {
		// Decodes inFilePath through CryptoMgr and writes the returned bytes to outFilePath,
		// replacing any existing content. It returns "0" in every case, so failures show only in
		// the error fields or in printed traces.
		byte[] base64_data = null;
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			base64_data = cryptoMgr.GetBase64DecodeFile(inFilePath, outFilePath);
			FileOutputStream fos = null;
			fos = new FileOutputStream(outFilePath, false);
			fos.write(base64_data);
			fos.close();
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "0";

	}

	// Base64 디코드파일
	public String GetBase64DecodeFile_vista(String inFilePath, String outFilePath) {
		return "";

	}

	// Base64 인코드
	public String GetBase64Encode(String origin) {
		String base64_data = "";
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			base64_data = cryptoMgr.GetBase64Encode(origin);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return base64_data;
	}

	// Base64 인코드파일
	public String GetBase64EncodeFile(String inFilePath, String outFilePath) {
		// Encoding counterpart of GetBase64DecodeFile, with the same overwrite and the same fixed
		// "0" result.
		byte[] base64_data = null;
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			base64_data = cryptoMgr.GetBase64EncodeFile(inFilePath, outFilePath);
			FileOutputStream fos = null;
			fos = new FileOutputStream(outFilePath, false);
			fos.write(base64_data);
			fos.close();
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "0";

	}

	// Base64 인코드파일
	public String GetBase64EncodeFile_vista(String inFilePath, String outFilePath) {
		return "";

	}

	// 파일해쉬값구하기
	public String GetHashFile(String inFilePath, String hashAlgo) {
		// Hashes a file's contents. On CryptoException it returns "" and fills the error fields.
		String hash_data = "";
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			hash_data = cryptoMgr.GetHashFile(inFilePath, hashAlgo);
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

	public String Set_trustzone(String site) {
		return "";
	}

	public String Set_trustzone_vista(String site) {
		return "";
	}

	public String SetKeyBoardSec(int flag) {
		return "";
	}

	public String SetOIDDSMapFromVal(String oid, String dn, String addr,
			int port) {
		return "";
	}

	/**
	 * 0 selects validation type 0, and any other value selects 1; ValidateCert reads this type
	 * later.
	 */
	public void SetValidationFlag(int flag) {
		if (flag == 0) {
			System.out.println("검증플래그 0");
			CommonConfiguration.setCertValidateType(0);
		} else {
			System.out.println("검증플래그 1");
			CommonConfiguration.setCertValidateType(1);
		}
	}

	/**
	 * Sets the media type for the next selection window. 0 selects the hard disk together with the
	 * system storage driver. 1 selects a removable disk chosen in a dialog and stores it both in
	 * these fields and in configuration. 2 selects the smart card and 3 the USB token, changing
	 * only the field. Other values change nothing.
	 */
	public void SetDefaultMedia(int flag) {
		if (flag == 0) {
			System.out.println("검증플래그 0");
			mediaType = CommonCode.MEDIA_TYPE_HARDDISK;
			CommonConfiguration.setSelectedMedia(CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK));
			CommonConfiguration.setSelectedStorageDriver(SystemEnvUtils
					.getSystemStorageDriver());
		} else if (flag == 1) {
			System.out.println("검증플래그 1");
			mediaType = CommonCode.MEDIA_TYPE_REMOVABLEDISK;

			selectRemovedDiskDialog dialog = new selectRemovedDiskDialog(
					new JFrame(), new ImagesUtil());
			media = dialog.getMedia();
			storageDriver = dialog.getStorageDriver();
			CommonConfiguration.setSelectedMedia(media);
			CommonConfiguration.setSelectedStorageDriver(storageDriver);
		} else if (flag == 2) {
			System.out.println("검증플래그 2");
			mediaType = CommonCode.MEDIA_TYPE_SMARTCARD;
		} else if (flag == 3) {
			System.out.println("검증플래그 3");
			mediaType = CommonCode.MEDIA_TYPE_USBTOKEN;
		}

	}

	public String VerifyViewCert(String cert) {
		String viewCert = "";
		return viewCert;
	}

	/**
	 * Validates the selected or chosen certificate with the toolkit. It fetches a CRL from the
	 * certificate's distribution point and an ARL from its issuer's, builds a three-certificate
	 * chain of certificate, issuer and the issuer's issuer, and validates in the mode set by
	 * SetValidationFlag. It returns the toolkit's code, or -1 when no certificate is chosen.
	 */
	public int ValidateCert(String dn) {
		int nRet = 0;

		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null)
			cert = getCert();
		if (cert == null)
			return -1;
		// The lines below call getParentCert twice in a row, so this lookup has to fill in both
		// the issuer and the issuer's issuer.
		CertCAUtils.getParentCert(cert);
		/*********************************************************************
		 * 현재 디스크에 저장된 상위 조직(발급 기관) 인증서 조회
		 *********************************************************************/
		log.debug("인증서의 상위 조직(발급 기관) 인증서 조회 : 시작");
		log.debug("cert.getSubject()=" + cert.getSubject());
		log.debug("cert.getIssuer()=" + cert.getIssuer());
		log.debug("cert.getParentCert().getCertPath()="
				+ cert.getParentCert().getCertPath());

		byte[] crlbuffer = null;
		byte[] arlbuffer = null;

		// crl
		String dp = cert.getDistributionPoint();
		String url = dp.substring(dp.indexOf("=") + 1, dp.lastIndexOf("/"));
		String crl_dn = dp.substring(dp.lastIndexOf("/") + 1,
				dp.lastIndexOf("?"));
		crl_dn = crl_dn.replace("-", " ");
		FindCrl crl = new FindCrl();

		// An empty url skips the lookup and leaves the buffer null. A failed connection also
		// leaves it null, and the null is still added to the list.
		if (!url.equals("") && url != null) {
			boolean connetFlag = crl.connection(url);
			if (connetFlag) {
				crlbuffer = crl.crlSearch(crl_dn, "crl");
				crl.disconnect();
			} else
				System.out.println("접속실패");
		}

		// Arl Search
		dp = cert.getParentCert().getDistributionPoint();
		// Same parsing for the issuer's distribution point. The one FindCrl object is reused after
		// its disconnect.
		url = dp.substring(dp.indexOf("=") + 1, dp.lastIndexOf("/"));
		crl_dn = dp.substring(dp.lastIndexOf("/") + 1, dp.lastIndexOf("?"));
		crl_dn = crl_dn.replace("-", " ");

		if (!url.equals("") && url != null) {
			boolean connetFlag = crl.connection(url);
			if (connetFlag) {
				arlbuffer = crl.crlSearch(crl_dn, "arl");
				crl.disconnect();
			} else
				System.out.println("접속실패");
		}

		// The lists are built in the order certificate, issuer, issuer's issuer, followed by the
		// CRL and then the ARL.
		ArrayList<Object> CertList = new ArrayList<Object>();
		ArrayList<byte[]> CrlList = new ArrayList<byte[]>();

		CertList.add(cert.getCertbuf());
		CertList.add(cert.getParentCert().getCertbuf());
		CertList.add(cert.getParentCert().getParentCert().getCertbuf());

		CrlList.add(crlbuffer);
		CrlList.add(arlbuffer);

		ctestpkiToolkit.SetCertCrlList(CertList, CrlList);

		int validFlag = 0;

		System.out.println("검증 플래그=> " + CommonConfiguration.getCertValidateType());
		validFlag = CommonConfiguration.getCertValidateType();

		// Any stored type other than 0 validates in mode 1.
		if (validFlag == 0)
			nRet = ctestpkiToolkit.ValidateCert(0);
		else
			nRet = ctestpkiToolkit.ValidateCert(1);
		System.out.println(nRet);
		return nRet;
	}

	/**
	 * Decrypts origin with a symmetric key. When symmKey is null or empty, the key is the text
	 * typed into a dialog opened in mode 0 with a fixed suffix appended. The name-to-flag mapping
	 * is the same as in SymmEncryption. On a CryptoException the method returns origin itself,
	 * because that value was assigned before the call, and the error fields are set.
	 */
	public String PrivateDecrypt(String encAlg, String symmKey, String origin) {
		System.out.println("알고리즘: " + encAlg);
		System.out.println("암호화값: " + origin);

		String decKey = "";

		if (symmKey == null || symmKey.equals("")) {
			securityMailDialog dialog = new securityMailDialog(new JFrame(),
					new ImagesUtil(), 0);
			String userssn = dialog.getInputField();
			decKey = userssn + "abcdefghi";
		} else {
			decKey = symmKey;
		}

		String dec_data = "";
		dec_data = origin;

		int nFlag = 0;

		if (encAlg.equals("SEED")) {
			nFlag = 1;
		} else if (encAlg.equals("3DES")) {
			nFlag = 2;
		} else if (encAlg.equals("RC2")) {
			nFlag = 3;
		}

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			dec_data = cryptoMgr.SymmDecryption(origin, decKey, nFlag);
			System.out.println("dec_data=> " + dec_data);

			if (dec_data != null | dec_data.equals("")) {
				return dec_data;
			}

			dec_data = "";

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

	/**
	 * Same steps as PrivateDecrypt, but the dialog opens in mode 1 and a shorter fixed suffix is
	 * appended to the typed text.
	 */
	public String CorporateDecrypt(String encAlg, String symmKey, String origin) {
		System.out.println("알고리즘: " + encAlg);
		System.out.println("암호화값: " + origin);

		String decKey = "";

		if (symmKey == null || symmKey.equals("")) {
			securityMailDialog dialog = new securityMailDialog(new JFrame(),
					new ImagesUtil(), 1);
			String userssn = dialog.getInputField();
			decKey = userssn + "abcdef";
		} else {
			decKey = symmKey;
		}

		String dec_data = "";
		dec_data = origin;

		int nFlag = 0;

		if (encAlg.equals("SEED")) {
			nFlag = 1;
		} else if (encAlg.equals("3DES")) {
			nFlag = 2;
		} else if (encAlg.equals("RC2")) {
			nFlag = 3;
		}

		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			dec_data = cryptoMgr.SymmDecryption(origin, decKey, nFlag);

			if (dec_data != null | dec_data.equals("")) {
				return dec_data;
			}

			dec_data = "";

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

	/**
	 * Sets the system clock from the configured time server through the toolkit and returns the
	 * toolkit's code. 0 means success, and any other code sets errorContent. The port must be
	 * numeric, because a NumberFormatException from parsing it is not caught.
	 */
	public int SetSystemTimeFromServer() {
		
		int nRet = 0;
		String strTimeServerIP = "";
		String strTimeServerPort = "";
		int nTimeServerPort = 0;
		strTimeServerIP = CommonConfiguration.getTIME_SERVER_IP();
		System.out.println(" TimeServer IP : " + strTimeServerIP);
		strTimeServerPort = CommonConfiguration.getTIME_SERVER_PORT();
		System.out.println(" TimeServer Port : " + strTimeServerPort);
		nTimeServerPort = Integer.parseInt(strTimeServerPort);

		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

		nRet = ctestpkiToolkit.SetTimeFromTimeServer(
				strTimeServerIP.getBytes(), nTimeServerPort, 1);

		if (nRet == 0) {
			System.out.println("타임서버 성공");
		} else {
			setErrorContent("타임서버 실패");
		}
		return nRet;
	}

	/**
	 * Opens the firewall check dialog, with the title image when one is set, and returns "".
	 */
	public String CheckFilewall() {
		if (titleImage == null) {
			checkFirewallDialog dialog = new checkFirewallDialog(null,
					new ImagesUtil());
		} else {
			checkFirewallDialog dialog = new checkFirewallDialog(null,
					new ImagesUtil(), titleImage);
		}
		return "";
	}

	/**
	 * Both arguments must be non-null. Only when both are empty does the issuing dialog use its
	 * own input path; otherwise both values go to getReturnValue2, even when one of them is empty.
	 * Either way the method returns 1.
	 */
	public int IssueCertificate(String cham, String inga) {
		System.out.println("IssueCertificate() 함수호출!!");
		if (cham.equals("") && inga.equals("")) {
			System.out.println("참조번호,인가코드 널!");
			issueCert esc = new issueCert(new JFrame());
			esc.getReturnValue();
			return 1;
		} else {
			System.out.println("참조번호,인가코드 입력값 들어옴!");
			String refNum = "";
			String auth = "";
			refNum = cham;
			auth = inga;
			issueCert esc = new issueCert(new JFrame());
			esc.getReturnValue2(refNum, auth);
			return 1;
		}

	}

	/**
	 * Opens the issuing dialog on its own input path and returns 0 whatever the outcome.
	 * PG_RenewCertificate, PG_RenewCertificateSelect and KeyUpdateCertificate do the same.
	 */
	public int RenewCertificate() {
		issueCert esc = new issueCert(new JFrame());
		esc.getReturnValue();
		return 0;
	}

	public int PG_RenewCertificate() {
		issueCert esc = new issueCert(new JFrame());
		esc.getReturnValue();
		return 0;
	}

	public int PG_RenewCertificateSelect() {
		issueCert esc = new issueCert(new JFrame());
		esc.getReturnValue();
		return 0;
	}

	public int KeyUpdateCertificate() {
		issueCert esc = new issueCert(new JFrame());
		esc.getReturnValue();
		return 0;
	}

	/**
	 * Passes dn together with the chosen sign certificate's key bytes, certificate bytes, stored
	 * password and path to renewalCert, and returns its code, or -1 when nothing is chosen.
	 * PG_UpdateCertificateSelect, PG_UpdateCertificate and KeyRecovery make the same call.
	 */
	public int UpdateCertificate(String dn) {
		System.out.println("UpdateCertificate(dn) 안으로 들어옴!" + dn);
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		System.out.println("cert.getPath()=>" + cert.getPath());
		renewalCert renew = new renewalCert();
		int retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(),
				cert.getCertbuf(), cert.getUserpwd(), cert.getPath());

		return retValue;

	}

	public int PG_UpdateCertificateSelect(String dn) {
		System.out.println("UpdateCertificate(dn) 안으로 들어옴!" + dn);
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;
		renewalCert renew = new renewalCert();
		int retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(),
				cert.getCertbuf(), cert.getUserpwd(), cert.getPath());

		return retValue;

	}

	public int PG_UpdateCertificate(String dn) {
		System.out.println("UpdateCertificate(dn) 안으로 들어옴!" + dn);
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;
		renewalCert renew = new renewalCert();
		int retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(),
				cert.getCertbuf(), cert.getUserpwd(), cert.getPath());

		return retValue;

	}

	/**
	 * Sends the chosen certificate's stored password and path with flag "1" to RevokeCert and
	 * returns its code. HoldCertificate differs only in passing flag "6".
	 */
	public int RevokeCertificate() {
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;
		String revokeFlag = "";

		revokeFlag = "1";

		RevokeCert revoke = new RevokeCert();
		int retValue = revoke.getRevokeCert(cert.getUserpwd(), cert.getPath(),
				revokeFlag);

		return retValue;

	}

	public int HoldCertificate() {
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;
		String revokeFlag = "";

		revokeFlag = "6";

		RevokeCert revoke = new RevokeCert();
		int retValue = revoke.getRevokeCert(cert.getUserpwd(), cert.getPath(),
				revokeFlag);

		return retValue;

	}

	public String RecoverCert() {
		return "";
	}

	/**
	 * Captures the selected media and storage driver before opening the management dialog and
	 * writes them back afterwards, both to these fields and to configuration. A media choice made
	 * inside the dialog is therefore replaced once it closes. ChangePrivKeyPwd, ChangeMedia,
	 * DeleteCert and ManagementCert repeat this pattern.
	 */
	public void BackupCert() {

		Media media = CommonConfiguration.getSelectedMedia();

		StorageDriver storageDrivers = CommonConfiguration
				.getSelectedStorageDriver();

		if (titleImage == null) {
			managerCertDialog dialog = new managerCertDialog(new JDialog());
		} else {
			managerCertDialog dialog = new managerCertDialog(new JDialog(),
					titleImage);
		}

		setMedia(media);
		setStorageDriver(storageDrivers);

		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);

	}

	public String RegisterCert() {
		return "";
	}

	public void ChangePrivKeyPwd() {
		Media media = CommonConfiguration.getSelectedMedia();

		StorageDriver storageDrivers = CommonConfiguration
				.getSelectedStorageDriver();

		if (titleImage == null) {
			managerCertDialog dialog = new managerCertDialog(new JDialog());
		} else {
			managerCertDialog dialog = new managerCertDialog(new JDialog(),
					titleImage);
		}

		setMedia(media);
		setStorageDriver(storageDrivers);

		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);

	}

	public void ChangeMedia() {
		Media media = CommonConfiguration.getSelectedMedia();
		StorageDriver storageDrivers = CommonConfiguration
				.getSelectedStorageDriver();

		if (titleImage == null) {
			managerCertDialog dialog = new managerCertDialog(new JDialog());
		} else {
			managerCertDialog dialog = new managerCertDialog(new JDialog(),
					titleImage);
		}

		setMedia(media);
		setStorageDriver(storageDrivers);

		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);

	}

	public void DeleteCert() {
		Media media = CommonConfiguration.getSelectedMedia();

		StorageDriver storageDrivers = CommonConfiguration
				.getSelectedStorageDriver();

		if (titleImage == null) {
			managerCertDialog dialog = new managerCertDialog(new JDialog());
		} else {
			managerCertDialog dialog = new managerCertDialog(new JDialog(),
					titleImage);
		}

		setMedia(media);
		setStorageDriver(storageDrivers);

		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);

	}

	public int KeyRecovery(String dn) {
		System.out.println("UpdateCertificate(dn) 안으로 들어옴!" + dn);
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return -1;

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		System.out.println("cert.getPath()=>" + cert.getPath());
		renewalCert renew = new renewalCert();
		int retValue = renew.getrenewalCert(dn, cert.getPrikeybuf(),
				cert.getCertbuf(), cert.getUserpwd(), cert.getPath());

		return retValue;

	}

	public void ManagementCert() {
		Media media = CommonConfiguration.getSelectedMedia();

		StorageDriver storageDrivers = CommonConfiguration
				.getSelectedStorageDriver();

		if (titleImage == null) {
			managerCertDialog dialog = new managerCertDialog(new JDialog());
		} else {
			managerCertDialog dialog = new managerCertDialog(new JDialog(),
					titleImage);
		}

		setMedia(media);
		setStorageDriver(storageDrivers);

		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDrivers);

	}

	/**
	 * A decoding failure stores null in titleImage, so dialogs then open without an image. A later
	 * valid call replaces the value.
	 */
	public void SetTitleImage(String imageBase64) {
		byte[] base64_data = null;
		CryptoMgr cryptoMgr = new CryptoMgr();

		try {
			base64_data = cryptoMgr.Base64Decode(imageBase64);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		titleImage = base64_data;

	}

	public String GetErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String GetErrorContent() {
		return errorContent;
	}

	public void setErrorContent(String errorContent) {
		this.errorContent = errorContent;
	}

	/**
	 * Builds "CA|name|from|to|type" for the selected or chosen sign certificate. The CA name is ""
	 * when neither the certificate nor CertCAUtils supplies a CA, and the type comes from the
	 * policy lookup in CertPolicyCode.
	 */
	public String GetCertInfo() {
		String returnValue = "";
		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return "";

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());

		String caName = "";
		CA ca = null;
		if (cert.getCA() == null) {
			ca = CertCAUtils.getCA(cert);
		} else {
			ca = cert.getCA();
		}
		if (ca != null) {
			caName = ca.getCA_NAME();
		}
		String name = cert.getSubject();
		// name is the text after the first "=" up to the first ",". The subject
		// "cn=user1,ou=dept,o=org" gives "user1", and a subject without a comma, such as
		// "cn=user1", gives everything after the "=".
		name = name.substring(name.indexOf("=") + 1, name.indexOf(",") < 0 ? name.length() : name.indexOf(","));
		System.out.println("name()=>" + name);
		System.out.println("getFrom()=>" + cert.getFrom());
		System.out.println("getTo()=>" + cert.getTo());

		String type = CertPolicyCode.getOidTypeName(cert.getPolicy());
		System.out.println("type()=>" + type);

		returnValue = cert.getFrom();
		returnValue = caName + "|" + name + "|" + cert.getFrom() + "|"
				+ cert.getTo() + "|" + type;

		return returnValue;
	}

	// 사용자 FROM값 return
	public String GetUserCertFrom() {
		// Returns the chosen certificate's start value as stored. GetUserCertTo returns the end
		// value the same way.
		String returnValue = "";

		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return "";

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		System.out.println("getFrom()=>" + cert.getFrom());

		returnValue = cert.getFrom();

		return returnValue;
	}

	// 사용자 To값 return
	public String GetUserCertTo() {
		String returnValue = "";

		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return "";

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		System.out.println("getTo()=>" + cert.getTo());

		returnValue = cert.getTo();

		return returnValue;
	}

	/**
	 * Returns, as text, the whole days between now and the certificate's end value as computed by
	 * CertexpiredDate; the number is negative once the end value is more than a day past.
	 */
	public String GetUserValidDate() {
		String returnValue = "";

		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);

		if (cert == null)
			return "";

		String certTo = "";
		String certFrom = "";
		
		certTo = cert.getTo();
		certFrom = cert.getFrom();
		
		System.out.println("certTo=> "+certTo);
		System.out.println("certFrom=> "+certFrom);
		
		long certDateFunction = CertexpiredDate(certTo);
		System.out.println("long====> "+certDateFunction);
		
		returnValue = Long.toString(certDateFunction); 
		
		return returnValue;
	}
	
	/**
	 * The date text must match "yyyy.MM.dd HH:mm:ss"; otherwise the ParseException is printed and
	 * 0 is returned. Formatting the current time and parsing it back drops the milliseconds, so
	 * both sides carry whole seconds.
	 */
	public long CertexpiredDate(String certFromDate)
	{
		System.out.println("CertexpiredDate()안에 들어옴!");
		
		SimpleDateFormat formatter = null;
		long miniute = 0;
		long day = 0;
		Date Date2 = new Date();
		
		String certFrom = certFromDate;
		  
		formatter = new SimpleDateFormat ( "yyyy.MM.dd HH:mm:ss", Locale.KOREA ); //인증서날짜포맷팅
		Date2 = new Date();
		String today = formatter.format(Date2);
		
		System.out.println("현재 날짜: "+today);

	try{
		System.out.println("try안에 들어옴!!");
			Date beginDate = formatter.parse(today);
			Date EndDate = formatter.parse(certFrom);
			System.out.println("beginDate=> "+beginDate);
			System.out.println("EndDate=> "+EndDate);
			
			// Integer division truncates toward zero at each step. An end 36 hours away gives 2160
			// minutes and day 1, while one 36 hours past gives -2160 minutes and day -1, not -2.
			// An end less than a day past therefore still reports 0.
			miniute = ( ( EndDate.getTime() - beginDate.getTime() ) / 60000 ); //60초*1000밀리초
			long hour = miniute / 60; //60분으로
			day = ( miniute / 60 ) / 24;  //시간을 24로 나눠준다.
			
			if(day>=0)
			{
				System.out.println("유효기간이 "+day+"일  남았습니다..!!");
			}
			else
			{
				System.out.println("유효기간이 "+day+"일 지났습니다..!!");
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return day;
		
	}

	/**
	 * Returns the stored path of the selected or chosen sign certificate, or "" when none is
	 * chosen.
	 */
	public String GetCertPath() {
		String returnValue = "";

		Cert cert = CommonConfiguration.getSelectedCert();
		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
		if (cert == null)
			return "";

		System.out.println("선택된 개인키 길이" + cert.getPrikeylen());
		System.out.println("cert.getPath()=>" + cert.getPath());

		returnValue = cert.getPath();

		return returnValue;
	}

	// XMLDSIG

	public String MakeTaxXMLDSIG(String userdn, String password, String data,
			int flag) {
		// Signs XML with a new SignXML on each call. The token route gives the signer the token
		// library path and PIN and then ends token mode, as the signing methods do. The disk route
		// uses the certificate's path and stored password. Exceptions are printed and leave "".
		String returnValue = "";
		signXML = new SignXML();

		if (CommonConfiguration.isTokenChk()) {
			String tokenPin;
			String tokenPath;

			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();

			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();

			System.out.println(cert.getPath());
			signXML.setCertPath(tokenPath);
			signXML.setCertPassword(tokenPin);

			try {
				returnValue = signXML.signXML_Token(data, tokenPath, tokenPin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration
					.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
		} else {
			Cert cert = CommonConfiguration.getSelectedCert();

			if (cert == null)
				cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);

			if (cert == null)
				return "";

			System.out.println(cert.getPath());

			signXML.setCertPath(cert.getPath());
			signXML.setCertPassword(cert.getUserpwd());

			try {
				returnValue = signXML.signXML(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnValue;
	}

	public String MakeTaxXMLDSIG_withCert(String Base64Cert, String Base64Key, String password, 
			String data, int  flag) {
		// The token route matches MakeTaxXMLDSIG. Otherwise the method signs with the caller's
		// Base64 certificate, key and password, without a window.
		String returnValue = "";
		signXML = new SignXML();

		if( CommonConfiguration.isTokenChk()  ){
			String tokenPin;
			String tokenPath;
			
			System.out.println("보안토큰 선택");
			Cert cert = CommonConfiguration.getSelectedCert();
			
			tokenPin = cert.getTokenPinNumber();
			tokenPath = cert.getTokenLibraryPath();
			
			System.out.println(cert.getPath());
			signXML.setCertPath(   tokenPath );
			signXML.setCertPassword( tokenPin 	);
			
			try {
				returnValue =  signXML.signXML_Token( data, tokenPath, tokenPin );
			} catch (Exception e) {
				e.printStackTrace();
			}
			CommonConfiguration.setTokenChk(false);
			defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
			CommonConfiguration.setSelectedMedia(defaultMedia);
			return returnValue;
		} else {
			try {
				System.out.println("Base64Cert: "+ Base64Cert);
				returnValue =  signXML.signXML_WithCert( Base64Cert, Base64Key, password, data );
				System.out.println("returnValue=> "+returnValue);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;
	}

	/**
	 * Signs like MakeTaxXMLDSIG's disk route, but with the current signXML instance, then returns
	 * the signed XML Base64-encoded from its UTF-8 bytes. Any failure sets errorCode "0" along
	 * with a message.
	 */
	public String MakeTaxXMLDSIG_BASE64(String userdn, String password,
			String data, int flag) {
		String returnValue = "";
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);

		if (cert == null)
			return "";

		System.out.println(cert.getPath());

		signXML.setCertPath(cert.getPath());
		signXML.setCertPassword(cert.getUserpwd());

		try {
			returnValue = signXML.signXML(data);
			
			String base64_data = "";
			CryptoMgr cryptoMgr = new CryptoMgr();
			try {
				base64_data = cryptoMgr.GetBase64Encode(returnValue,"UTF-8");
				if( base64_data.equals("") || base64_data == null ){
					setErrorContent("입력값이 없거나, 올바르지 않습니다.");
					setErrorCode("0");
				}
					
			} catch (CryptoException e) {
				setErrorContent("입력값이 없거나, 올바르지 않습니다.");
				setErrorCode("0");
				
				log.error(e.getErrMsg());
				if (log.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			returnValue = base64_data;
		} catch (Exception e) {
			setErrorContent("입력값이 없거나, 올바르지 않습니다.");
			setErrorCode("0");
			
			
			e.printStackTrace();
		}

		return returnValue;

	}

	public String SetRToKey() {
		String returnValue = "";
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);

		if (cert == null)
			return returnValue;

		System.out.println(cert.getPath());

		// The signed text is the subject string itself, signed through SignedData's
		// sign-certificate route.
		String signdata = SignedData(cert.getSubject(), "sha-1", "");
		FindServerRValue rvalue = new FindServerRValue();
		// Uses the CA address and CMP port from configuration, and the port must be numeric. The
		// reply must hold two entries: "nok" in the first means the second is an error message,
		// and anything else means the second is the result.
		String data[] = rvalue.CertRandomValue(
				CommonConfiguration.getCMP_CAIP(),
				Integer.parseInt(CommonConfiguration.getCMP_CMPPORT()),
				cert.getSubject(), signdata);

		if (("nok").equals(data[0])) {
			setErrorContent(data[1]);
		} else {
			returnValue = data[1];
		}
		return returnValue;
	}

	/**
	 * Returns the serial of the selected or chosen sign certificate.
	 */
	public String GetSerialNumber(String userDn) {
		String returnValue = "";
		Cert cert = CommonConfiguration.getSelectedCert();

		if (cert == null)
			cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);

		if (cert == null)
			return "";

		returnValue = cert.getSerial();

		return returnValue;
	}

	/**
	 * 1 stores -1 as the expired-certificate flag, and every other value stores 0.
	 */
	public void SetValidateViewCert(int flag) {
		if (flag == 1) {
			CommonConfiguration.setExpiredCertFlag(-1);
		} else if (flag == 0) {
			CommonConfiguration.setExpiredCertFlag(0);
		} else {
			CommonConfiguration.setExpiredCertFlag(0);
		}

	}

	/* 444: 보안토큰만 사용, 4444: 보안토큰 플래그 설정, 0: 보안토큰 플래그 해제 */
	public void SetMediaType(int flag) {

		// 444 also runs the media selection window's token path immediately. 4444 and 0 only
		// change the field that GetUserDN checks, and other values do nothing.
		if(flag == 444) {
			
			CommonConfiguration.setSecureTokenSetMediaType(true); 		
			System.out.println("보안토큰만 수행함."); 
			ImagesUtil imageUtil = new ImagesUtil();
		    mediaSelectFrame mediaSelectFrame1 = new mediaSelectFrame(imageUtil, null);    
		    mediaSelectFrame1.SecureToken();
		    
		} else if(flag == 4444) { 
			
			SecureToken_Flag = true;
			
		} else if(flag == 0) { 
			
			SecureToken_Flag = false;
			
		}

	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public StorageDriver getStorageDriver() {
		return storageDriver;
	}

	public void setStorageDriver(StorageDriver storageDriver) {
		this.storageDriver = storageDriver;
	}

	/**
	 * 클라이언트 파일 SAVE
	 * 
	 * @param filename
	 *            파일 저장 경로
	 * @param content
	 *            파일 데이터 (byte[])
	 * @return 0 성공, -1 실패
	 * */
	public static int SaveFile(String filename, byte[] content) {
		// Writes content to filename, replacing any existing file. An IOException is printed and
		// gives -1.
		FileOutputStream OppSts = null;
		try {
			OppSts = new FileOutputStream(filename, false);
			OppSts.write(content);
			OppSts.close();
			return 0;
		} catch (IOException e1) {
			System.out.println(e1);
			return -1;
		}
	}

	public String CC_get_error() {
		return GetErrorContent();
	}

	/**
	 * Hashes the fixed text "check" with SHA1 through CryptoMgr. On CryptoException it returns
	 * null, unlike the "" the other wrappers return.
	 */
	public String GetCheckObject() {
		String origin = "";
		String alg = "";
		origin = "check";
		alg = "SHA1";
		String hash_data = "";
		CryptoMgr cryptoMgr = new CryptoMgr();
		try {
			hash_data = cryptoMgr.GetHashData(origin, alg);
		} catch (CryptoException e) {
			setErrorCode(e.getErrNum() + "");
			setErrorContent(e.getErrMsg());
			log.error(e.getErrMsg());
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			hash_data = null;
		}

		return hash_data;
	}

	/**
	 * Looks for the native DLL under the system program files folder. A non-empty file gives
	 * "success" and a missing file gives null. An empty file gives null after the whole folder
	 * containing it is deleted.
	 */
	public String GetCheckFile() {
		String returnValue = "";
		String systemProgramFilesDir = "";
		systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles()
				+ SystemEnvUtils.getFileSeparator() + "FendeTra"
				+ SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
				+ SystemEnvUtils.getFileSeparator() + "CCWJapi.dll";
		System.out.println("systemProgramFilesDir:" + systemProgramFilesDir);
		File file = new File(systemProgramFilesDir);
		boolean checkFile = file.isFile();
		System.out.println("checkFile => "+checkFile);
		if (checkFile) {
			byte[] checkFileBuf = readfile(systemProgramFilesDir);
			int checkFileSize = 0;
			checkFileSize = checkFileBuf.length;
			// Only the zero-size case triggers removal, and the folder removed is the parent of
			// the checked file.
			if (checkFileSize == 0) {
				returnValue = null;

				String systemProgramFilesDir2 = "";
				systemProgramFilesDir2 = SystemEnvUtils.getSystemProgramFiles()
						+ SystemEnvUtils.getFileSeparator() + "FendeTra"
						+ SystemEnvUtils.getFileSeparator() + "JWSFendeTra";

				File file2 = new File(systemProgramFilesDir2);
				deleteWidthSubTings(file2);

			} else {
				returnValue = "success";
			}
		} else {
			returnValue = null;
		}

		return returnValue;
	}

	/**
	 * Deletes files and folders depth-first, trying the folder's own delete after each child.
	 * File.delete fails on a non-empty folder, so it succeeds only once the last child is gone; a
	 * folder with two files fails after the first and succeeds after the second.
	 */
	public static void deleteWidthSubTings(File file2) {
		if (file2.isDirectory()) {
			File fileList[] = file2.listFiles();// 디렉터리 안의 파일 목록
			if (fileList.length != 0) {// 하위 파일이 있는 경우
				fileList = file2.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					deleteWidthSubTings(fileList[i]);
					file2.delete();
				}
			} else {// 내부에 파일이 존재 하지 않는 경우...
				file2.delete();
			}
		} else {// 파일의 경우 삭제 루틴
			file2.delete();
		}
	}

	/**
	 * Sizes the buffer from available(), which for a FileInputStream on a regular file is its
	 * remaining length, then reads once. If opening the file throws, the exception is printed and
	 * null is returned.
	 */
	public static byte[] readfile(String szInputFileName) {
		byte byteFileData[] = null;

		try {
			FileInputStream fis = new FileInputStream(szInputFileName);
			byteFileData = new byte[fis.available()];
			fis.read(byteFileData, 0, byteFileData.length);
			fis.close();
			fis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return byteFileData;
	}
}
