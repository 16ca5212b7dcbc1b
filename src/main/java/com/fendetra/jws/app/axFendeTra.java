package com.fendetra.jws.app;

import com.fendetra.jws.app.jni.InitialEngineFactory;
import com.fendetra.jws.app.ui.mainFrame;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.PrikeyException;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;
import com.fendetra.jws.crypto.CryptoMgr;
import com.fendetra.jws.crypto.exception.CryptoException;
import com.fendetra.jws.sign.SignMgr;
import com.fendetra.jws.sign.exception.SignException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 *
 * <pre>
 * ☆ JWS OCX 대응용 클래스 ☆
 * axCC_MultiWebToolkit 인터페이스의 Function 들을 제공한다.
 * ----------------------------------------------------------
 * new axFendeTra() 호출시 공인인증서 ROOT Cert 과 CA Cert 의 리스트를 가져온다.
 * ----------------------------------------------------------
 * </pre>
 *
 *
 */
public class axFendeTra
{

    /**
     * This class does not implement Serializable, so this field has no effect on serialization.
     */
    private static final long serialVersionUID = -6492985980178822427L;

    /** log4j Logger */
    private static Logger log = Logger.getLogger(CC_MultiBrowserApplet.class);

    /** 오류코드 */
    private String errorCode = "";
    /** 오류메시지 */
    private String errorContent = "";
    /** 백그라운드 이미지: 공인인증서 선택창 */
    private byte[] titleImage = null;
    /** 보안매체 정보 */
    private Media media = null;
    /** 스토리지 드라이버 */
    private StorageDriver storageDriver = null;
    /** 인증서 저장매체 정보 MID - 기본값: 하드디스크 */
    private String mediaType = CommonCode.MEDIA_TYPE_HARDDISK;

    /** 기본 보안매체 */
    private Media defaultMedia;

    /**
     * axCC_MultiWebToolkit OCX 컨트롤 생성자
     */
    public axFendeTra()
    {
        if (log.isDebugEnabled())
        {
            SystemEnvUtils.printAll();
        }

        // 암호 엔진 라이브러리 로드
        try
        {
            InitialEngineFactory.getInitialEngine().loadLibrary();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        CommonConfiguration.init(); // 초기화 작업
        CommonConfiguration.setTokenChk(false); // 토큰 사용 여부 설정값 초기화
        CertCAUtils.getRootCACertList();
        CertCAUtils.getCACertList();

    }

    /**
     *
     * <pre>
     * CMP 관련정보의 설정 함수이다.
     * 설정 후 ROOT Cert 과 CA Cert 의 리스트를 다시 가져온다.
     * </pre>
     *
     * @param inCMP_CAIP
     *            String CMP Server IP
     * @param inCMP_CMPPORT
     *            String CMP Server PORT
     * @param inCMP_DSIP
     *            String DS IP
     * @param inCMP_DSPORT
     *            String DS PORT
     * @param inCMP_DSIP2
     *            String DS 2 IP (사용하지 않음)
     * @param inCMP_DSPORT2
     *            String DS 2 PORT (사용하지 않음)
     * @param inCV_ARLDN
     *            String CV_ARLDN
     * @param inCV_ANYPOLICY
     *            String CV_ANYPOLICY ("yes" 또는 "1" 이면 "1", 그 외에는 "0")
     * @param inCV_POLICIES
     *            String CV_POLICIES
     *
     * @return int 성공시 0, 실패시 -1
     */
    public int SetCommonInfoFromVal(String inCMP_CAIP, String inCMP_CMPPORT, String inCMP_DSIP, String inCMP_DSPORT,
            String inCMP_DSIP2, String inCMP_DSPORT2, String inCV_ARLDN, String inCV_ANYPOLICY, String inCV_POLICIES)
    {
        int retValue = 0;
        try
        {
            // init() runs before the setters, so each call first resets the configuration and then
            // applies these values; the DS2 values are never stored. A null inCV_ANYPOLICY throws
            // a NullPointerException here, which the catch turns into -1.
            CommonConfiguration.init(); // 초기화 작업
            String CV_ANYPOLICY = "0";
            if (inCV_ANYPOLICY.equalsIgnoreCase("yes") || inCV_ANYPOLICY.equals("1"))
            {
                CV_ANYPOLICY = "1";
            }
            else
            {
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
        }
        catch (Exception e)
        {
            retValue = -1;
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     *
     * <pre>
     * 전자서명 및 암호화 관련 정보 설정 함수
     * </pre>
     *
     * @param inPKCS_SIGN_ISCONTENTINC
     *            String 서명시 출력 평문 포함 여부
     * @param inPKCS_SIGN_ISCERTPATHINC
     *            String 서명시 인증서 경로 포함 여부
     * @param inPKCS_SIGN_CVOP
     *            String 상태정보 확인 방법
     * @param inPKCS_SIGN_ISENCOAEP
     *            String OAEP 사용 여부
     * @param inPKCS_SIGN_SAVECERT
     *            String 전자서명 시 전자서명인증서 저장 여부
     * @param inPKCS_ENC_SIGNCERTOP
     *            String 서명교환인증서 로딩 방법
     * @param inPKCS_ENC_LOCALKMCERT
     *            String 사용할 인증서번호
     * @param inPKCS_ENC_SAVECERT
     *            String 암호화 시 암호화용인증서 저장여부
     * @param inPKCS_ENC_ALGORITHM
     *            String 암호화 알고리즘 종류
     *
     * @return int 성공시 0, 실패시 -1
     */
    public int SetPKCSInform(String inPKCS_SIGN_ISCONTENTINC, String inPKCS_SIGN_ISCERTPATHINC,
            String inPKCS_SIGN_CVOP, String inPKCS_SIGN_ISENCOAEP, String inPKCS_SIGN_SAVECERT,
            String inPKCS_ENC_SIGNCERTOP, String inPKCS_ENC_LOCALKMCERT, String inPKCS_ENC_SAVECERT,
            String inPKCS_ENC_ALGORITHM)
    {
        int retValue = 0;
        try
        {
            // Because of the init() call, values set earlier through SetCommonInfoFromVal may be
            // reset here; what init() resets is decided by CommonConfiguration.
            CommonConfiguration.init(); // 초기화 작업
            CommonConfiguration.setPKCS_SIGN_ISCONTENTINC(inPKCS_SIGN_ISCONTENTINC);
            CommonConfiguration.setPKCS_SIGN_ISCERTPATHINC(inPKCS_SIGN_ISCERTPATHINC);
            CommonConfiguration.setPKCS_SIGN_CVOP(inPKCS_SIGN_CVOP);
            CommonConfiguration.setPKCS_SIGN_ISENCOAEP(inPKCS_SIGN_ISENCOAEP);
            CommonConfiguration.setPKCS_SIGN_SAVECERT(inPKCS_SIGN_SAVECERT);
            CommonConfiguration.setPKCS_ENC_SIGNCERTOP(inPKCS_ENC_SIGNCERTOP);
            CommonConfiguration.setPKCS_ENC_LOCALKMCERT(inPKCS_ENC_LOCALKMCERT);
            CommonConfiguration.setPKCS_ENC_SAVECERT(inPKCS_ENC_SAVECERT);
            CommonConfiguration.setPKCS_ENC_ALGORITHM(inPKCS_ENC_ALGORITHM);
            retValue = 0;
        }
        catch (Exception e)
        {
            retValue = -1;
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * 인증서 정보를 가져온다.
     *
     * @return Cert
     */
    private Cert getCert(String certType)
    {
        // 서명용, 암호용 인증서 설정값 초기화
        if (certType != null
                && (certType.equals(CommonCode.CERT_TYPE_SIGNCERT) || certType.equals(CommonCode.CERT_TYPE_KMCERT)))
        {
            CommonConfiguration.setCertType(certType);
        }

        // 인증서 재선택을 위해 설정된 값 초기화
        CommonConfiguration.setSelectedCert(null);

        mainFrame mainDialog = null;
        if (titleImage == null)
        {
            mainDialog = new mainFrame(null, mediaType);
        }
        else
        {
            mainDialog = new mainFrame(null, titleImage, mediaType);
        }

        // Reads the result of the selection dialog; null means no certificate was chosen.
        Cert cert = mainDialog.getSelectedCert();

        CommonConfiguration.setSelectedCert(cert);

        return cert;
    }

    /**
     * 공인인증서 선택창 화면에서 사용자가 선택한 인증서 정보를 가져온다.
     *
     * @return Cert
     */
    private Cert getCert()
    {
        return getCert(null);
    }

    /**
     * 인증서 선택창에서 사용자가 선택한 인증서의 Subject DN 값을 가져온다.
     *
     * @return String
     */
    private String GetUserDN(String certType)
    {
        String userDN = "";

        Cert cert = getCert(certType);

        // A flag of -1 forces an empty DN even when a certificate was chosen. The flag is then set
        // back to 0 so it only affects this one call.
        if (CommonConfiguration.getGetUserDnFlag() == -1)
        {
            userDN = "";
        }
        else if (cert != null)
        {
            userDN = cert.getSubject();
        }
        else
        {
            userDN = "";
        }

        log.debug("userDN=" + userDN);

        CommonConfiguration.setGetUserDnFlag(0); // 초기화시켜준다.

        return userDN;
    }

    /**
     * DN 정보를 받기 위해 사용한다.
     * axCC_MultiWebToolkit OCX 클라이언트에서 사용한다.
     *
     * @return String 사용자가 선택한 인증서의 Subject DN 값
     */
    public String GetUserDN()
    {
        return GetUserDN(null);
    }

    /**
     * 사용자가 선택한 인증서로 전자서명을 수행한다.
     *
     * @param sourceData
     *            String 전자서명을 수행할 실제 데이터
     * @param hashAlgo
     *            String 해쉬 알고리즘 (사용하지 않음)
     * @param password
     *            String 사용하지 않음 - 선택한 인증서에 설정된 비밀번호를 사용한다.
     * @return String
     */
    public String SignData(String sourceData, String hashAlgo, String password)
    {
        String signedData = "";

        // 사용자가 선택한 보안매체가 USBTOKEN 인경우
        if (CommonConfiguration.isTokenChk())
        {
            Cert cert = CommonConfiguration.getSelectedCert();
            String tokenPin = cert.getTokenPinNumber();
            String tokenPath = cert.getTokenLibraryPath();

            SignMgr signMgr = new SignMgr();
            try
            {
                signedData = signMgr.getSignedDataToken(tokenPin, tokenPath, sourceData);
            }
            catch (SignException e)
            {
                setErrorCode(e.getErrNum() + "");
                setErrorContent(e.getErrMsg());
                log.error(e.getErrMsg());
                if (log.isDebugEnabled())
                {
                    e.printStackTrace();
                }
            }

            // The token flag and selected medium are updated even when signing failed; on failure
            // signedData stays "" and the error code and message hold the cause.
            CommonConfiguration.setTokenChk(false); //USBTOKEN 설정값을 초기화한다.

            //선택된 보안매체 정보를 USBTOKEN 으로 설정한다.
            defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
            CommonConfiguration.setSelectedMedia(defaultMedia);

            return signedData;
        }
        else
        {
            Cert cert = CommonConfiguration.getSelectedCert();

            // A certificate chosen earlier is reused with its stored password, so the dialog only
            // opens when nothing is selected yet.
            if (cert == null)
            {
                // 사용자가 선택한 인증서 정보가 없으면, 서명용 인증서 선택창을 출력한다.
                cert = getCert(CommonCode.CERT_TYPE_SIGNCERT);
            }

            if (cert == null)
            {
                return signedData;
            }

            SignMgr signMgr = new SignMgr();

            try
            {
                signedData = signMgr.getSignedData(cert, cert.getUserpwd(), sourceData);
            }
            catch (SignException e)
            {
                setErrorCode(e.getErrNum() + "");
                setErrorContent(e.getErrMsg());
                log.error(e.getErrMsg());
                if (log.isDebugEnabled())
                {
                    e.printStackTrace();
                }
            }
        }
        return signedData;
    }

    /**
     *
     * <pre>
     * 사용자가 선택한 보안매체 또는 인증서 개인키에서 R 값(VID 랜덤값)을 가져온다.
     *
     * USBTOKEN, SMARTCARD 인 경우 해당 매체의 VID 값을 돌려준다.
     * 그 외에는 선택한 인증서의 비밀번호를 확인한 후 개인키에서 R 값을 꺼낸다.
     * </pre>
     *
     * @param userDn
     *            String 사용자의 DN 값 (사용하지 않음)
     * @param password
     *            String PrKey 암호 (사용하지 않음)
     * @return String
     */
    public String GetRFromKey(String userDn, String password)
    {
        // 리턴값
        String getR = "";

        // The selected medium must not be null here, or the equals calls below throw.
        defaultMedia = CommonConfiguration.getSelectedMedia();

        if (defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
        {
            // USBTOKEN -> VID
            Cert cert = CommonConfiguration.getSelectedCert();
            String tokenPin = cert.getTokenPinNumber();
            String tokenPath = cert.getTokenLibraryPath();
            // For a token the VID comes from configuration; tokenPin and tokenPath are read but
            // not used in this branch.
            String vidToHexa = CommonConfiguration.getTokenVID();
            getR = vidToHexa;
            CommonConfiguration.setTokenChk(false); //USBTOKEN 설정값을 초기화한다.

            return getR;
        }
        else if (defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
        {
            // SMARTCARD -> VID
            String vidToHexa = CommonConfiguration.getSmartCardVID();
            getR = vidToHexa;

            return getR;
        }
        else
        {
            Cert cert = CommonConfiguration.getSelectedCert();

            if (cert == null)
            {
                // 사용자가 선택한 인증서 정보가 없으면, 인증서 선택창을 출력한다.
                cert = getCert();
            }

            if (cert == null)
            {
                return getR;
            }

            // The password is checked before the R value is extracted. A wrong password shows a
            // warning dialog and returns "" without setting the error code.
            if (PrikeyMgr.checkPassword(cert, cert.getUserpwd()))
            {
                log.debug("올바른 패스워드 값입니다.");
                try
                {
                    getR = PrikeyMgr.GetRFromKey(cert, cert.getUserpwd());
                }
                catch (PrikeyException e)
                {
                    setErrorCode(e.getErrNum() + "");
                    setErrorContent(e.getErrMsg());
                    log.error(e.getErrMsg());
                    if (log.isDebugEnabled())
                    {
                        e.printStackTrace();
                    }
                }
                return getR;
            }
            else
            {
                log.debug("인증서 비밀번호가 올바르지 않습니다.");
                JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "가입자 알림",
                        JOptionPane.WARNING_MESSAGE);
                return "";
            }
        }
    }

    /**
     *
     * <pre>
     * 선택한 인증서의 VID 를 검증한다.
     *
     * 전달되는 RandomValue 와 ssn 을 이용해서 VID 를 검증한다.
     * 전달받은 DN 과 선택된 인증서의 DN 이 다르면 인증서 선택창을 출력한다.
     * axCC_MultiWebToolkit OCX 클라이언트에서 사용한다.
     * </pre>
     *
     * @param userDn
     *            String 가맹점에서 전달받은 DN 값
     * @param randomValue
     *            String 가맹점에서 전달받은 Random Value
     * @param ssn
     *            String 가맹점에서 전달받은 주민등록번호
     * @return int return value
     */
    public int ValidCert_VID(String userDn, String randomValue, String ssn)
    {
        int validVID = 0;

        Cert cert = CommonConfiguration.getSelectedCert();

        // The stored selection is only reused when its subject equals userDn exactly; otherwise
        // the dialog opens, and a cancel returns -1 with a cancel message.
        if (cert != null && cert.getSubject().equals(userDn))
        {
            // 지정된 Cert 값을 사용한다.
        }
        else
        {
            cert = getCert();
            if (cert == null)
            {
                errorCode = "-1";
                errorContent = "사용자가 취소하였습니다.";
                return -1;
            }
        }

        try
        {
            CryptoMgr cryptoMgr = new CryptoMgr();
            // If a CryptoException is thrown, 0 is returned and the error details are kept for
            // GetErrorCode and GetErrorContent.
            validVID = cryptoMgr.ValidCert_VID(cert.getCertbuf(), cert.getCertlen(), randomValue, ssn);
        }
        catch (CryptoException e)
        {
            setErrorCode(e.getErrNum() + "");
            setErrorContent(e.getErrMsg());
            log.error(e.getErrMsg());
            if (log.isDebugEnabled())
            {
                e.printStackTrace();
            }
        }

        return validVID;
    }

    /**
     *
     * <pre>
     * ERROR 처리함수.
     *
     * axCC_MultiWebToolkit OCX 클라이언트에서 사용한다.
     * </pre>
     * @return String Error Code
     */
    public String GetErrorCode()
    {
        // Error fields are only overwritten on failure and never cleared, so after a later success
        // they still hold the last error.
        return errorCode;
    }

    /**
     * ERROR 코드 설정 Method
     *
     * @param errorCode
     *            ERROR Code
     */
    private void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * <pre>
     * ERROR 처리함수.
     *
     * axCC_MultiWebToolkit OCX 클라이언트에서 사용한다.
     * </pre>
     *
     * @return String Error Content
     */
    public String GetErrorContent()
    {
        return errorContent;
    }

    /**
     * ERROR 메세지 설정 Method
     *
     * @param errorContent
     */
    private void setErrorContent(String errorContent)
    {
        this.errorContent = errorContent;
    }

}
