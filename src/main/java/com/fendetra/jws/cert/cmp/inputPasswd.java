/*
 * Collects and confirms a certificate password in a Swing dialog. It then issues a certificate
 * over CMP through one shared testpkiToolkit instance and stores the returned signing and
 * key-management certificates, private keys and CA certificates. The flag field chooses where they
 * go: 0 or 1 write under the Program Files NPKI tree (through a cmd.exe process on some Windows
 * versions), 2 writes under the USB path, 3 writes to a smart card after a PIN check, and 4 or 5
 * return at once. A caller builds the dialog and calls getReturnValue, which shows a modal copy
 * built with the same values and returns the code its OK handler stored. The toolkit keeps the
 * result of its last call, so each Get... read must follow the call that produced it.
 */
package com.fendetra.jws.cert.cmp;

import com.fendetra.jws.app.ui.CommonMainDialog;
import com.fendetra.jws.app.ui.ImagesUtil;
import com.fendetra.jws.app.ui.inputDialogToken;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.exception.PrikeyException;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.HexUtil;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToggleButton;

import com.fendetra.jws.common.utility.BASE64Decoder;

/**
 * CMP 인증서 발급 시 인증서 비밀번호를 입력받는 대화상자
 */
public class inputPasswd extends JDialog {
    public static String IDS_INPUT_SIGPWD = "인증서 비밀번호를 입력하십시오.";
    /**
     * The INPUT_ values select the dialog mode held in m_nFlag; 444 is used as a literal for the
     * security-token mode and has no named constant.
     */
    public static int INPUT_ICPIN = 1; // 스마트카드 PIN
    public static int INPUT_SIGPWD = 4; // 인증서 비밀번호
    public static int INPUT_USBPIN = 2; // USB Token
    public static String IDS_TITLE_INPUTPIN = "PIN 번호 입력";
    public static String IDS_INPUT_ICPIN = "스마트카드 PIN 을 입력하십시오.";
    public static String IDS_INPUT_USBPIN = "USB 키의 PIN 번호를 입력하십시오.";
    public static String IDS_INPUT_ENCPWD = "복호화 비밀번호를 입력하십시오.";
    public static int INPUT_ENCPWD = 3;
    public static String IDS_INPUT_KEYPWD = "인증서의 비밀번호를 입력 하십시오.";
    public static String IDS_NAME_CM = "인증서 관리";

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JToggleButton idcTglBtnCancel = null;
    private JToggleButton idcTglBtnOK = null;
    private JToggleButton idcTglBtnChangePin = null;

    private ImagesUtil imagesUtil = null;
    private JPasswordField idcPwTxtSignPwd1 = null;
    private JPasswordField idcPwTxtSignPwd2 = null;
    private JPasswordField idcPwTxtPin = null;
    private JLabel idcLblPrompt = null;
    private JLabel idcLblSecureIcon = null;
    private JLabel idcLblCertIcon = null;
    private JLabel idcLblfirst = null;
    private JLabel idcLblsecond = null;
    /**
     * Dialog mode, read by OnInitDialog and OnOK; initialize sets it to INPUT_SIGPWD and no other
     * code assigns it.
     */
    private int m_nFlag;
    private int m_nPort;
    private int m_nDefaultKeyboardSec;
    private String m_Passwd1;
    private String m_Passwd2;
    private String m_szRef = null;
    private String m_szAuth = null;
    /**
     * Code handed back through getReturnCode; the OK handler overwrites it with OnOK's return
     * value, while Cancel or closing the window leaves it as it was.
     */
    private int returnCode = 0; // 결과 코드
    /**
     * Storage destination chosen by the caller (0 to 5), separate from the dialog mode in m_nFlag.
     */
    private int flag = 0;
    private String path = "";
    private String usbPath = "";
    /**
     * One toolkit instance serves every CMP, certificate-parsing, Base64 and key-detach call
     * below; its getters return data from the last call made on it, so calls on it must stay in
     * order.
     */
    testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

    /**
     * This constructor uses no USB path, so flag 2 would combine an empty usbPath with
     * "/NPKI/FendeTra/USER/".
     */
    public inputPasswd(Frame owner, String auth, String ref, int flag) {
        super(owner);
        setFlag(flag);
        // This constructor has no parameter named path, so this reads the field itself and path
        // keeps its initial empty string.
        setPath(path);
        this.path = path;
        setM_szAuth(auth);
        setM_szRef(ref);
        initialize();
        // Closing the window only disposes the dialog, so returnCode keeps its value (0 unless OK
        // already ran).
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                inputPasswd.this.dispose();
            }
        });
    }

    /**
     * path 는 저장 경로이며 USB 저장 경로로도 사용된다.
     */
    public inputPasswd(Frame owner, String auth, String ref, int flag, String path) {
        super(owner);
        setFlag(flag);
        setPath(path);
        setUsbPath(path);
        setM_szAuth(auth);
        setM_szRef(ref);
        initialize();
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                inputPasswd.this.dispose();
            }
        });

    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
        // Created first because the icon getters called from getJContentPane load their images
        // through it.
        this.imagesUtil = new ImagesUtil();
        // Set before OnInitDialog reads it; because nothing else assigns m_nFlag, the dialog
        // always shows the two password fields and OnOK always takes the password branch.
        m_nFlag = INPUT_SIGPWD;
        this.setSize(290, 170);
        this.setTitle("인증서 비밀번호 입력");
        this.setContentPane(getJContentPane());
        // The focus order is built from components that getJContentPane has just created, so it
        // must come after setContentPane.
        this.setFocusTraversalPolicy(this.setTabOrder());

        // Runs last because it changes the visibility and documents of fields built by
        // getJContentPane.
        OnInitDialog();
    }

    private int OnInitDialog() {
        // PIN modes show one field with JTextFieldLimit(8), mode 444 shows the token icon and one
        // field with JTextFieldLimit(30), and every other mode shows both password fields with
        // JTextFieldLimit(30) each.
        if (m_nFlag == INPUT_ICPIN || m_nFlag == INPUT_USBPIN) {
            idcPwTxtSignPwd1.setVisible(false);
            idcPwTxtSignPwd2.setVisible(false);
            idcPwTxtPin.setVisible(true);
            this.setTitle(IDS_TITLE_INPUTPIN);
            idcPwTxtPin.setDocument(new JTextFieldLimit(8));
        } else {
            if (m_nFlag == 444) {
                idcLblCertIcon.setVisible(false);
                idcLblSecureIcon.setVisible(true);
                idcPwTxtSignPwd1.setVisible(false);
                idcPwTxtSignPwd2.setVisible(false);
                idcPwTxtPin.setVisible(true);
                this.setTitle("보안토큰 비밀번호 입력");
                idcPwTxtPin.setDocument(new JTextFieldLimit(30));
            } else {
                idcLblSecureIcon.setVisible(false);
                idcTglBtnChangePin.setVisible(false);
                idcPwTxtSignPwd1.setVisible(true);
                idcPwTxtSignPwd2.setVisible(true);
                idcPwTxtPin.setVisible(false);
                idcPwTxtSignPwd1.setDocument(new JTextFieldLimit(30));
                idcPwTxtSignPwd2.setDocument(new JTextFieldLimit(30));
            }
        }
        // The prompt text follows m_nFlag; a value outside 1 to 4 and 444 leaves the label empty.
        if (m_nFlag == INPUT_ICPIN) {
            idcLblPrompt.setText(IDS_INPUT_ICPIN);
        } else if (m_nFlag == INPUT_USBPIN) {
            idcLblPrompt.setText(IDS_INPUT_USBPIN);
        } else if (m_nFlag == INPUT_ENCPWD) {
            idcLblPrompt.setText(IDS_INPUT_ENCPWD);
        } else if (m_nFlag == INPUT_SIGPWD) {
            idcLblPrompt.setText(IDS_INPUT_SIGPWD);
        } else if (m_nFlag == 444) {
            idcLblPrompt.setText("보안토큰의 비밀번호를 입력하십시오.");
        }
        return 1;
    }

    private MyOwnFocusTraversalPolicy setTabOrder() {
        // 탭 이동 순서
        Vector<Component> order = new Vector<Component>(6);
        order.add(this.idcLblPrompt);
        order.add(this.idcPwTxtSignPwd1);
        order.add(this.idcPwTxtSignPwd2);
        order.add(this.idcPwTxtPin);
        order.add(this.idcTglBtnChangePin);
        order.add(this.idcTglBtnOK);
        order.add(this.idcTglBtnCancel);
        order.add(this.idcLblSecureIcon);
        order.add(this.idcLblCertIcon);
        MyOwnFocusTraversalPolicy moftp = new MyOwnFocusTraversalPolicy(order);
        return moftp;
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            // Null layout, so each component is placed only by the setBounds call in its getter.
            jContentPane.setLayout(null);
            jContentPane.add(getIdcTglBtnCancel(), null);
            jContentPane.add(getIdcLblPrompt(), null);
            jContentPane.add(getIdcTglBtnOK(), null);
            jContentPane.add(getIdcTglBtnChangePin(), null);
            jContentPane.add(getIdcPwTxtSignPwd1(), null);
            jContentPane.add(getIdcPwTxtSignPwd2(), null);
            jContentPane.add(getIdcPwTxtPin(), null);
            jContentPane.add(getIdcLblSecureIcon(), null);
            // These two captions are added in every mode, next to the two password fields they
            // describe.
            jContentPane.add(this.idcLblfirst(), null);
            jContentPane.add(this.idcLblsecond(), null);
        }
        return jContentPane;
    }

    private JLabel idcLblfirst() {
        if (idcLblfirst == null) {
            idcLblfirst = new JLabel();
            idcLblfirst.setFont(new Font("Dialog", Font.BOLD, 11));// 폰트는 굵게.
            idcLblfirst.setBounds(new Rectangle(9, 33, 218, 17));
            idcLblfirst.setText("인증서 비밀번호");
        }
        return idcLblfirst;
    }

    private JLabel idcLblsecond() {
        if (idcLblsecond == null) {
            idcLblsecond = new JLabel();
            idcLblsecond.setFont(new Font("Dialog", Font.BOLD, 11));// 폰트는 굵게.
            idcLblsecond.setBounds(new Rectangle(9, 57, 218, 17));
            idcLblsecond.setText("비밀번호 재입력");
        }
        return idcLblsecond;
    }

    /**
     * This method initializes idcLblSecureIcon
     *
     * @return javax.swing.JLabel
     */
    private JLabel getIdcLblSecureIcon() {
        if (idcLblSecureIcon == null) {
            ImageIcon SECTOKEN = imagesUtil.createImageIconBmp("SECTOKEN.bmp", "SECTOKEN");
            idcLblSecureIcon = new JLabel(SECTOKEN);
            idcLblSecureIcon.setBounds(new Rectangle(6, 17, 47, 41));
        }
        return idcLblSecureIcon;
    }

    /**
     * This method initializes idcLblCertIcon
     *
     * @return javax.swing.JLabel
     */
    private JLabel getIdcLblCertIcon() {
        if (idcLblCertIcon == null) {
            ImageIcon cert_val = imagesUtil.createImageIconBmp("cert_val.bmp", "cert_val");
            idcLblCertIcon = new JLabel(cert_val);
            idcLblCertIcon.setBounds(new Rectangle(14, 27, 32, 24));
        }
        return idcLblCertIcon;
    }

    /**
     * This method initializes idcLblPrompt
     *
     * @return javax.swing.JLabel
     */
    private JLabel getIdcLblPrompt() {
        if (idcLblPrompt == null) {
            idcLblPrompt = new JLabel();
            idcLblPrompt.setFont(new Font("Dialog", Font.BOLD, 11));
            idcLblPrompt.setBounds(new Rectangle(59, 5, 218, 17));
        }
        return idcLblPrompt;
    }

    /**
     * This method initializes idcTglBtnChangePin
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getIdcTglBtnChangePin() {
        if (idcTglBtnChangePin == null) {
            idcTglBtnChangePin = new JToggleButton();
            idcTglBtnChangePin.setFont(new Font("Dialog", Font.BOLD, 11));
            idcTglBtnChangePin.setText("PIN 변경");
            idcTglBtnChangePin.setBounds(new Rectangle(213, 29, 56, 21));
            idcTglBtnChangePin.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The PIN change button only prints to the console; OnInitDialog hides it in
                    // the password modes.
                    System.out.println("actionPerformed()");

                }
            });
        }
        return idcTglBtnChangePin;
    }

    /**
     * This method initializes idcTglBtnCancel
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getIdcTglBtnCancel() {
        if (idcTglBtnCancel == null) {
            idcTglBtnCancel = new JToggleButton();
            idcTglBtnCancel.setFont(new Font("Dialog", Font.BOLD, 11));
            idcTglBtnCancel.setText("취소");
            idcTglBtnCancel.setBounds(new Rectangle(177, 88, 92, 21));
            idcTglBtnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.out.println("actionPerformed()");
                    // Disposing ends the modal setVisible call in getReturnValue without touching
                    // returnCode.
                    dispose();
                }
            });
        }
        return idcTglBtnCancel;
    }

    /**
     * This method initializes idcTglBtnOK
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getIdcTglBtnOK() {
        if (idcTglBtnOK == null) {
            idcTglBtnOK = new JToggleButton();
            idcTglBtnOK.setFont(new Font("Dialog", Font.BOLD, 11));
            idcTglBtnOK.setBounds(new Rectangle(56, 88, 92, 21));
            idcTglBtnOK.setText("확인");
            idcTglBtnOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.out.println("actionPerformed()");
                    // OnOK's return value replaces whatever OnOK passed to setReturnCode, so
                    // getReturnCode reports exactly what OnOK returned; dispose then releases the
                    // modal wait in getReturnValue.
                    returnCode = OnOK();
                    dispose();
                }
            });
        }
        return idcTglBtnOK;
    }

    /**
     * Reads the typed secret and, in password mode, validates it and runs the issue path chosen by
     * flag, returning 0 on success and -1 or a toolkit code on failure. Checks run in a fixed
     * order: first field empty, second field empty, fields differ, then shorter than 8 characters.
     * For example "abc1234" typed twice passes the first three and fails the last, because its
     * length is 7. Each message box is modal, so it is closed before the method returns.
     */
    private int OnOK() {
        int nRet = 0;
        // PIN and token modes only copy the PIN field; no issue step runs for them.
        if (m_nFlag == INPUT_ICPIN || m_nFlag == INPUT_USBPIN || m_nFlag == 444) {
            m_Passwd1 = String.valueOf(idcPwTxtPin.getPassword());

        } else {
            String szMsg = "";
            String szBuffer = "";
            m_Passwd1 = String.valueOf(idcPwTxtSignPwd1.getPassword());
            m_Passwd2 = String.valueOf(idcPwTxtSignPwd2.getPassword());

            // Both empty checks show the same key-password warning, whichever box is empty.
            if (m_Passwd1.length() <= 0) {
                JOptionPane.showMessageDialog(this, IDS_INPUT_KEYPWD, IDS_NAME_CM, JOptionPane.WARNING_MESSAGE);
                setReturnCode(-1);
                this.dispose();
                return -1;
            }
            if (m_Passwd2.length() <= 0) {
                JOptionPane.showMessageDialog(this, IDS_INPUT_KEYPWD, IDS_NAME_CM, JOptionPane.WARNING_MESSAGE);
                setReturnCode(-1);
                this.dispose();
                return -1;
            }

            // 인증서 발급 부분
            String strCaIP = "";
            String strCAPort = "";
            // Passed through cmpProcess as nPripwdAlgol to IssueCertificate; it is 1 for every
            // flag.
            int strPripwdAlgol = 0;
            strPripwdAlgol = 1;
            // The CA address and port come from CommonConfiguration; the port text is parsed to an
            // int in cmpProcess.
            strCaIP = CommonConfiguration.getCMP_CAIP();
            strCAPort = CommonConfiguration.getCMP_CMPPORT();
            System.out.println("CMPIP : " + strCaIP);
            System.out.println("CMPport : " + strCAPort);
            String cham = "";
            String inga = "";
            cham = this.getM_szAuth();
            inga = this.getM_szRef();

            if (!m_Passwd1.equals(m_Passwd2)) {
                JOptionPane.showMessageDialog(this, "동일한 비밀번호를 입력하세요.");
                setReturnCode(-1);
                this.dispose();
                return -1;
            }

            if (m_Passwd1.length() < 8) {
                JOptionPane.showMessageDialog(this, "8자리이상을 입력하세요.");
                setReturnCode(-1);
                this.dispose();
                return -1;
            }

            byte[] bsignCertderCMP = null;
            byte[] bsignPrikeyCMP = null;
            byte[] bkmCertderCMP = null;
            byte[] bkmPrikeyCMP = null;
            byte[] bCaPubsCMP = null;
            String defaultPath = "";
            // Base directory for flags 0 and 1: Program Files, then NPKI, FendeTra and USER joined
            // with the platform separator; flag 2 builds its own base from the USB path.
            String path = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator() + "NPKI" + SystemEnvUtils.getFileSeparator() + "FendeTra" + SystemEnvUtils.getFileSeparator() + "USER";
            String uacPathFileName = "";
            // Lower-cased so the startsWith checks below match the OS name regardless of case.
            String OS =  SystemEnvUtils.getOS_Name().toLowerCase();
            defaultPath = path;
            // Flags 0 and 1 share the disk path, 2 is USB, 3 is smart card, 4 and 5 do nothing,
            // and any other value falls through to the final return.
            if (flag == 0 || flag == 1) {

                // The base directory is created before issuing, so the subject folder can later be
                // made beneath it.
                File file = new File(defaultPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Only a 0 result counts as success; any other value is reported as a wrong
                // reference number or authorization code.
                nRet = cmpProcess(strCaIP, strCAPort, cham, inga, m_Passwd1, strPripwdAlgol);

                if (nRet == 0) {
                    // These getters read the CMP response held by the toolkit, so they must follow
                    // a successful IssueCertificate on the same instance.
                    bsignCertderCMP = ctestpkiToolkit.GetSignCertFromCMP();
                    bsignPrikeyCMP = ctestpkiToolkit.GetSignPriFromCMP();
                    bkmCertderCMP = ctestpkiToolkit.GetKmCertFromCMP();
                    bkmPrikeyCMP = ctestpkiToolkit.GetKmPriFromCMP();
                    bCaPubsCMP = ctestpkiToolkit.GetCaPubsFromCMP();

                    String issueDN = "";
                    byte[] abSubject = null;
                    boolean fileWriteChk = true;

                    // GetExtractCertInfo parses the signing certificate and GetSubject then
                    // returns its subject, which names the per-certificate folder.
                    ctestpkiToolkit.GetExtractCertInfo(bsignCertderCMP, 1);
                    abSubject = ctestpkiToolkit.GetSubject();
                    issueDN = new String(abSubject);
                    System.out.println("주체:" + issueDN);
                    String fullPath = "";
                    // The subject becomes a folder name: base ".../USER" with subject "cn=a" gives
                    // ".../USER/cn=a/".
                    fullPath = defaultPath + "/" + issueDN + "/";
                    // Canonical resolution rejects a subject whose folder would not sit strictly
                    // below the base, such as one with "../" segments, before any folder for it is
                    // created.
                    if (!isWithinDirectory(defaultPath, fullPath)) {
                        JOptionPane.showMessageDialog(this, "인증서 쓰기에 실패하였습니다.");
                        setReturnCode(-1);
                        return -1;
                    }

                    // On these Windows versions the parts are saved by a process started through
                    // cmd.exe instead of by Java file writes.
                    if (OS.startsWith("windows vista") || OS.startsWith("windows 7") || OS.startsWith("windows 8") || OS.startsWith("windows server 2008")) {
                        // Vista 이후 Windows: 권한 상승을 거쳐 저장
                        byte[] abSignALG = null;

                        abSignALG = ctestpkiToolkit.GetSignatureAlgId();

                        if (abSignALG.equals("SHA256WithRSAEncryption")) {
                            fullPath = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator() + "NPKI" + SystemEnvUtils.getFileSeparator() + "FendeTra" + SystemEnvUtils.getFileSeparator() + "USER" + SystemEnvUtils.getFileSeparator()
                                    + issueDN + SystemEnvUtils.getFileSeparator();
                        }
                        // The subject folder is created before the external process is asked to
                        // write into it.
                        file = new File(fullPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        BASE64Decoder decoder = new BASE64Decoder();
                        String signCert = "";
                        String signPrikey = "";
                        String kmCert = "";
                        String kmPrikey = "";
                        String CaPubs = "";
                        // A part becomes Base64 text only when Base64Encode returns 0; otherwise
                        // its string stays empty and is passed on as it is. Each GetBase64Encode
                        // read must follow its own Base64Encode call, because the toolkit holds
                        // one result at a time.
                        nRet = ctestpkiToolkit.Base64Encode(bsignCertderCMP);
                        if (nRet == 0) {
                            signCert = new String(ctestpkiToolkit.GetBase64Encode());
                        }

                        nRet = ctestpkiToolkit.Base64Encode(bsignPrikeyCMP);
                        if (nRet == 0) {
                            signPrikey = new String(ctestpkiToolkit.GetBase64Encode());
                        }

                        nRet = ctestpkiToolkit.Base64Encode(bkmCertderCMP);
                        if (nRet == 0) {
                            kmCert = new String(ctestpkiToolkit.GetBase64Encode());
                        }

                        nRet = ctestpkiToolkit.Base64Encode(bkmPrikeyCMP);
                        if (nRet == 0) {
                            kmPrikey = new String(ctestpkiToolkit.GetBase64Encode());
                        }

                        nRet = ctestpkiToolkit.Base64Encode(bCaPubsCMP);
                        if (nRet == 0) {
                            CaPubs = new String(ctestpkiToolkit.GetBase64Encode());
                        }

                        uacPathFileName = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator() + "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
                                + SystemEnvUtils.getFileSeparator() + "UACFileMgr.exe";


                        String execProgram = "";

                        Runtime rt = Runtime.getRuntime();

                        try {
                            // The target folder and the five Base64 strings follow "/C" and "/c"
                            // as separate arguments; waitFor blocks this handler until the process
                            // ends.
                            Process p1 = rt.exec(new String[] {"cmd.exe", "/C", execProgram, "/c", fullPath, signCert, signPrikey, kmCert, kmPrikey, CaPubs});

                            p1.waitFor();
                            System.out.println("Exit value of p1: " + p1.exitValue());

                            // Exit value 0 counts as a successful write; any other value reports a
                            // write failure.
                            if (p1.exitValue() == 0) {
                                fileWriteChk = true;
                                System.out.println("권한상승 성공");
                            } else {
                                fileWriteChk = false;
                                System.out.println("권한상승 실패");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("deletefile error...");
                        }
                        if (fileWriteChk) {
                            JOptionPane.showMessageDialog(this, "인증서 발급을 완료하였습니다.");
                            setReturnCode(nRet);
                            return 0;
                        } else {
                            JOptionPane.showMessageDialog(this, "인증서 쓰기에 실패하였습니다.");
                            setReturnCode(nRet);
                            return -1;
                        }

                    } else {

                        // On other systems the parts are written directly from Java into the
                        // subject folder.
                        file = new File(fullPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // A part that the CA did not return (null) is skipped. The user is told
                        // the write failed if any SaveFile call fails.
                        int saveRet = 0;
                        if (bsignCertderCMP != null) {
                            // OR-ing keeps saveRet nonzero once any write fails: 0 | -1 | 0 gives
                            // -1, while five successes leave 0.
                            saveRet |= SaveFile(fullPath + "signCert.der", bsignCertderCMP);
                        }
                        if (bsignPrikeyCMP != null) {
                            saveRet |= SaveFile(fullPath + "/signPri.key", bsignPrikeyCMP);
                        }
                        if (bkmCertderCMP != null) {
                            saveRet |= SaveFile(fullPath + "/kmCert.der", bkmCertderCMP);
                        }
                        if (bkmPrikeyCMP != null) {
                            saveRet |= SaveFile(fullPath + "/kmPri.key", bkmPrikeyCMP);
                        }
                        if (bCaPubsCMP != null) {
                            saveRet |= SaveFile(fullPath + "/CaPubs", bCaPubsCMP);
                        }
                        if (saveRet != 0) {
                            JOptionPane.showMessageDialog(this, "인증서 쓰기에 실패하였습니다.");
                            setReturnCode(-1);
                            return -1;
                        }
                        JOptionPane.showMessageDialog(this, "인증서 발급을 완료하였습니다.");
                        setReturnCode(nRet);
                        return 0;
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "참조번호/인가코드가 맞지 않습니다.");
                    setReturnCode(nRet);
                    return -1;
                }
            } else if (flag == 2) {
                // The USB root comes from usbPath, and the NPKI tree is placed beneath it.
                path = getUsbPath();
                defaultPath = path + "/NPKI/FendeTra/USER/";

                // This creates the USB root itself; the subject folder below it is created after
                // the path check.
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                nRet = cmpProcess(strCaIP, strCAPort, cham, inga, m_Passwd1, strPripwdAlgol);
                if (nRet == 0) {
                    bsignCertderCMP = ctestpkiToolkit.GetSignCertFromCMP();
                    bsignPrikeyCMP = ctestpkiToolkit.GetSignPriFromCMP();
                    bkmCertderCMP = ctestpkiToolkit.GetKmCertFromCMP();
                    bkmPrikeyCMP = ctestpkiToolkit.GetKmPriFromCMP();
                    bCaPubsCMP = ctestpkiToolkit.GetCaPubsFromCMP();

                    String issueDN = "";
                    byte[] abSubject = null;
                    boolean fileWriteChk = true;

                    // Same subject-folder derivation and containment check as the disk path, now
                    // relative to the USB tree.
                    ctestpkiToolkit.GetExtractCertInfo(bsignCertderCMP, 1);
                    abSubject = ctestpkiToolkit.GetSubject();
                    issueDN = new String(abSubject);
                    System.out.println("주체:" + issueDN);
                    String fullPath = "";
                    fullPath = defaultPath + "/" + issueDN + "/";
                    if (!isWithinDirectory(defaultPath, fullPath)) {
                        JOptionPane.showMessageDialog(this, "인증서 쓰기에 실패하였습니다.");
                        setReturnCode(-1);
                        return -1;
                    }

                    file = new File(fullPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // Each non-null part is written to its own file in the subject folder, with
                    // the same file names as the disk path.
                    if (bsignCertderCMP != null) {
                        SaveFile(fullPath + "signCert.der", bsignCertderCMP);
                    }
                    if (bsignPrikeyCMP != null) {
                        SaveFile(fullPath + "/signPri.key", bsignPrikeyCMP);
                    }
                    if (bkmCertderCMP != null) {
                        SaveFile(fullPath + "/kmCert.der", bkmCertderCMP);
                    }
                    if (bkmPrikeyCMP != null) {
                        SaveFile(fullPath + "/kmPri.key", bkmPrikeyCMP);
                    }
                    if (bCaPubsCMP != null) {
                        SaveFile(fullPath + "/CaPubs", bCaPubsCMP);
                    }
                    JOptionPane.showMessageDialog(this, "인증서 발급을 완료하였습니다.");
                    setReturnCode(nRet);
                    return 0;

                } else {
                    JOptionPane.showMessageDialog(this, "참조번호/인가코드가 맞지 않습니다.");
                    setReturnCode(nRet);
                    return -1;
                }

            } else if (flag == 3) {
                System.out.println("CMP 스마트카드 선택!!");

                // The token PIN is read through a separate inputDialogToken; a null password ends
                // issuing with -1 before any card access.
                inputDialogToken dialog = new inputDialogToken((CommonMainDialog) null, "token", null, "NOPERFORM");
                String userPwd = dialog.getPassword();
                if (userPwd == null) {
                    setReturnCode(-1);
                    this.dispose();
                    return -1;
                }
                String PIN = "";
                PIN = userPwd;
                SmartCardStore smartcardStore = new SmartCardStore();
                try {
                    // The card is connected and its PIN verified before CMP issuing, so a wrong
                    // PIN never requests a certificate; a false result and a SmartCardException
                    // both show the same message. The PIN is sent as bytes in the platform default
                    // charset.
                    smartcardStore.ConnectSmartCard();
                    boolean verifyPinFlag = smartcardStore.verifyPIN(PIN.getBytes());
                    if (!verifyPinFlag) {
                        JOptionPane.showMessageDialog(this, "스마트카드 PIN번호가 맞지 않습니다.");
                        setReturnCode(nRet);
                        this.dispose();
                        return -1;
                    }
                } catch (SmartCardException ex) {
                    JOptionPane.showMessageDialog(this, "스마트카드 PIN번호가 맞지 않습니다.");
                    setReturnCode(nRet);
                    this.dispose();
                    return -1;
                }

                // The issue itself uses the certificate password from this dialog, not the card
                // PIN.
                nRet = cmpProcess(strCaIP, strCAPort, cham, inga, m_Passwd1, strPripwdAlgol);

                if (nRet == 0) {
                    System.out.println("CMP nRet성공" + nRet);

                    bsignCertderCMP = ctestpkiToolkit.GetSignCertFromCMP();
                    bsignPrikeyCMP = ctestpkiToolkit.GetSignPriFromCMP();
                    bkmCertderCMP = ctestpkiToolkit.GetKmCertFromCMP();
                    bkmPrikeyCMP = ctestpkiToolkit.GetKmPriFromCMP();
                    bCaPubsCMP = ctestpkiToolkit.GetCaPubsFromCMP();
                    // A signing private key longer than 1456 bytes is refused as an unsupported
                    // card format before anything is written; 1456 bytes passes and 1457 fails.
                    if (bsignPrikeyCMP.length > 1456) {
                        System.out.println("서명용개인키 길이 OverFlow");
                        JOptionPane.showMessageDialog(this, "지원되지 않은 스마트카드 형식입니다.");
                        setReturnCode(nRet);
                        this.dispose();
                        return -1;
                    }

                    // Cert carries the raw signing private key so that PrikeyMgr.GetRFromKey can
                    // later derive a value from it with the password.
                    Cert cert = new Cert();
                    cert.setPrikeybuf(bsignPrikeyCMP);
                    cert.setPrikeylen(bsignPrikeyCMP.length);
                    BASE64Decoder decoder = new BASE64Decoder();
                    String signDEREncode = "";
                    String signKEYEncode = "";
                    String kmDEREncode = "";
                    String kmKEYEncode = "";
                    String signKEYDetachEncode = "";
                    String signVIdDetach = "";
                    String kmKEYDetachEncode = "";
                    String kmVIdDetach = "";

                    // Each part is encoded with the toolkit and decoded again with BASE64Decoder
                    // to produce the byte arrays handed to the card writer.
                    nRet = ctestpkiToolkit.Base64Encode(bsignCertderCMP);
                    if (nRet == 0) {
                        signDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
                    }
                    nRet = ctestpkiToolkit.Base64Encode(bsignPrikeyCMP);
                    if (nRet == 0) {
                        signKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
                    }
                    nRet = ctestpkiToolkit.Base64Encode(bkmCertderCMP);
                    if (nRet == 0) {
                        kmDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
                    }
                    nRet = ctestpkiToolkit.Base64Encode(bkmPrikeyCMP);
                    if (nRet == 0) {
                        kmKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
                    }

                    byte[] signCertToDecode = null;
                    byte[] signKEYToDecode = null;
                    byte[] kmCertToDecode = null;
                    byte[] kmKEYToDecode = null;
                    byte[] signVID = null;

                    byte[] signKEYDetcahToDecode = null;
                    byte[] signVIDDetcah = null;
                    byte[] kmKEYDetcahToDecode = null;
                    byte[] kmVIDDetcah = null;

                    try {
                        signCertToDecode = decoder.decodeBuffer(signDEREncode);
                        signKEYToDecode = decoder.decodeBuffer(signKEYEncode);
                        kmCertToDecode = decoder.decodeBuffer(kmDEREncode);
                        kmKEYToDecode = decoder.decodeBuffer(kmKEYEncode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 0: 개인키와 랜덤값을 분리해 저장
                    int flag = 0;
                    // This local flag hides the field and is 0, so this block and the first write
                    // branch below always run.
                    if (flag == 0) {
                        byte[] bDetach_prikey = null;
                        byte[] bDetach_random = null;
                        byte[] bDetach_KMprikey = null;
                        byte[] bDetach_KMrandom = null;
                        // DetachPrivateKeyAndRandom splits the signing private key, given the
                        // certificate password; on 0 the detached key and its random value are
                        // read from the toolkit and turned into bytes, otherwise those arrays stay
                        // null.
                        nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom(bsignPrikeyCMP, m_Passwd1.getBytes(), 1, 0);
                        if (nRet == 0) {
                            bDetach_prikey = ctestpkiToolkit.GetDetachPrivateKey();
                            bDetach_random = ctestpkiToolkit.GetGetRFromKey();

                            nRet = ctestpkiToolkit.Base64Encode(bDetach_prikey);
                            if (nRet == 0) {
                                signKEYDetachEncode = new String(ctestpkiToolkit.GetBase64Encode());
                            }
                            nRet = ctestpkiToolkit.Base64Encode(bDetach_random);
                            if (nRet == 0) {
                                signVIdDetach = new String(ctestpkiToolkit.GetBase64Encode());
                            }
                            try {
                                signKEYDetcahToDecode = decoder.decodeBuffer(signKEYDetachEncode);
                                signVIDDetcah = decoder.decodeBuffer(signVIdDetach);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The same split is applied to the key-management private key, again only
                        // when the toolkit returns 0.
                        nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom(bkmPrikeyCMP, m_Passwd1.getBytes(), 1, 0);
                        if (nRet == 0) {
                            bDetach_KMprikey = ctestpkiToolkit.GetDetachPrivateKey();
                            bDetach_KMrandom = ctestpkiToolkit.GetGetRFromKey();

                            nRet = ctestpkiToolkit.Base64Encode(bDetach_KMprikey);
                            if (nRet == 0) {
                                kmKEYDetachEncode = new String(ctestpkiToolkit.GetBase64Encode());
                            }
                            nRet = ctestpkiToolkit.Base64Encode(bDetach_KMrandom);
                            if (nRet == 0) {
                                kmVIdDetach = new String(ctestpkiToolkit.GetBase64Encode());
                            }
                            try {
                                kmKEYDetcahToDecode = decoder.decodeBuffer(kmKEYDetachEncode);
                                kmVIDDetcah = decoder.decodeBuffer(kmVIdDetach);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    try {
                        // GetRFromKey returns text that ascii2binary reads as hex pairs, so "0a1f"
                        // becomes the bytes 0x0A and 0x1F; the result is then encoded and decoded
                        // into signVID.
                        String getR = PrikeyMgr.GetRFromKey(cert, m_Passwd1);
                        byte[] getR_Ascii = null;
                        String getR_Final = null;
                        getR_Ascii = ascii2binary(getR);
                        nRet = ctestpkiToolkit.Base64Encode(getR_Ascii);
                        if (nRet == 0) {
                            getR_Final = new String(ctestpkiToolkit.GetBase64Encode());
                        }
                        signVID = decoder.decodeBuffer(getR_Final);

                        try {

                            // When the card already holds a certificate, its stored items are read
                            // and then deleted so that the new pair can be written in their place.
                            if (smartcardStore.checkCertificate()) {
                                byte[] byteTempData = null;
                                byteTempData = smartcardStore.getSignCert();
                                byteTempData = smartcardStore.getSignPrikey();

                                byte[] smartCardVID = smartcardStore.getSignVIDR();
                                new HexUtil();
                                HexUtil.byteArrayToHex(smartCardVID);

                                byteTempData = smartcardStore.getKMCert();
                                if (byteTempData.length > 0) {
                                    byteTempData = smartcardStore.getSignPrikey();

                                }

                                // 새로 쓰기 위해 카드 내 기존 인증서와 키를 삭제
                                smartcardStore.deleteCertAndKey();
                            }
                            // The signing certificate goes with its detached key and random value;
                            // the key-management certificate goes with its detached key and no
                            // random value.
                            if (flag == 0) {

                                smartcardStore.writeSignCertAndPrikey(signCertToDecode, signKEYDetcahToDecode, signVIDDetcah);

                                smartcardStore.writeKMCertAndPrikey(kmCertToDecode, kmKEYDetcahToDecode, null);
                                JOptionPane.showMessageDialog(this, "인증서 발급을 완료하였습니다.");
                                setReturnCode(nRet);
                                return 0;
                            } else {

                                smartcardStore.writeSignCertAndPrikey(signCertToDecode, signKEYToDecode, signVID);

                                smartcardStore.writeKMCertAndPrikey(kmCertToDecode, kmKEYToDecode, null);
                                return 0;
                            }

                        } catch (Exception e) {
                            // Any failure while reading, deleting or writing card data returns -1
                            // without a message box.
                            e.printStackTrace();
                            return -1;
                        }

                    } catch (PrikeyException e) {
                        // A PrikeyException or IOException returns the last toolkit result held in
                        // nRet rather than -1.
                        e.printStackTrace();
                        return nRet;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return nRet;
                    }

                } else {
                    JOptionPane.showMessageDialog(this, "참조번호/인가코드가 맞지 않습니다.");
                    setReturnCode(nRet);
                    this.dispose();
                    return -1;
                }

            } else if (flag == 4) {
                // Flags 4 and 5 issue nothing and report success.
                return 0;
            } else if (flag == 5) {
                return 0;
            }
        }
        // Reached by the PIN modes and by flags outside 0 to 5, returning nRet, which is still 0
        // on those paths.
        return nRet;
    }

    /**
     * This method initializes idcPwTxtPin
     *
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getIdcPwTxtPin() {
        if (idcPwTxtPin == null) {
            idcPwTxtPin = new JPasswordField();
            idcPwTxtPin.setBounds(new Rectangle(56, 29, 158, 21));
        }
        return idcPwTxtPin;
    }

    /**
     * This method initializes idcPwTxtSignPwd1
     *
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getIdcPwTxtSignPwd1() {
        if (idcPwTxtSignPwd1 == null) {
            idcPwTxtSignPwd1 = new JPasswordField();
            idcPwTxtSignPwd1.setBounds(new Rectangle(100, 35, 173, 21));

        }

        return idcPwTxtSignPwd1;
    }

    /**
     * This method initializes idcPwTxtSignPwd2
     *
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getIdcPwTxtSignPwd2() {
        if (idcPwTxtSignPwd2 == null) {
            idcPwTxtSignPwd2 = new JPasswordField();
            idcPwTxtSignPwd2.setBounds(new Rectangle(100, 58, 173, 21));
        }
        return idcPwTxtSignPwd2;
    }


    public static void main(String[] args) {
        // Builds a dialog with empty code and reference and flag 0 only to call getReturnValue,
        // which shows a second, modal copy.
        inputPasswd esc = new inputPasswd(new JFrame(), "", "", 0);
        esc.getReturnValue();
    }

    /**
     * 새 대화상자를 화면 가운데에 띄운다.
     */
    public int getReturnValue() {
        // A null path is turned into the empty string before it is passed to the new dialog.
        if (path == null || path.equals("")) {
            path = "";
        }
        // A fresh dialog is built instead of showing this one, and its returnCode, not this
        // instance's, is what the method returns.
        inputPasswd esc = new inputPasswd(new JFrame(), this.getM_szAuth(), this.getM_szRef(), this.flag, path);

        Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = esc.getSize();
        if (frameSize.height > monitorSize.height) {
            frameSize.height = monitorSize.height;
        }
        if (frameSize.width > monitorSize.width) {
            frameSize.width = monitorSize.width;
        }
        // Centers the dialog: a 290 by 170 dialog on a 1920 by 1080 screen lands at (815, 455); a
        // size larger than the screen is clamped first, so the offset is never negative.
        esc.setLocation((monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2);

        // Modal is set before showing, so setVisible blocks until OK, Cancel or closing the window
        // disposes the dialog.
        esc.setModal(true);
        esc.setVisible(true);
        System.out.println("1111111111");

        return esc.getReturnCode();
    }

    public String getM_szRef() {
        return m_szRef;
    }

    public void setM_szRef(String mSzRef) {
        m_szRef = mSzRef;
    }

    public String getM_szAuth() {
        return m_szAuth;
    }

    public void setM_szAuth(String mSzAuth) {
        m_szAuth = mSzAuth;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUsbPath() {
        return usbPath;
    }

    public void setUsbPath(String usbPath) {
        this.usbPath = usbPath;
    }

    /**
     * Writes content to filename, replacing any existing file, and returns 0 on success or -1 on
     * an IOException, which is only printed.
     */
    public static int SaveFile(String filename, byte[] content) {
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

    /**
     * Resolves both paths canonically and requires target to be strictly inside baseDir. With base
     * "/x/USER", "/x/USER/cn=a" passes, while "/x/USER" itself fails the length check and
     * "/x/USERS/a" fails the prefix with its trailing separator. A resolution error counts as
     * outside.
     */
    private static boolean isWithinDirectory(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalFile().getPath();
            String child = new File(target).getCanonicalFile().getPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return child.startsWith(prefix) && child.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Converts hex text to bytes, two characters per byte, in either case, so "0a1F" gives {0x0A,
     * 0x1F}. An odd trailing character is ignored, null gives null, and any other character throws
     * Error.
     */
    public static byte[] ascii2binary(String str) {
        if (str == null) {
            return null;
        }
        byte[] buf;
        int size = str.length();
        buf = new byte[size / 2];
        byte[] p = str.getBytes();

        for (int i = 0; i < size / 2; i++) {
            int j = i * 2;
            byte v = 0;
            if ((p[j] >= '0') && (p[j] <= '9')) {
                // High nibble: for 'F', 15 << 4 is 240, which the byte cast stores as -16; adding
                // the low nibble 15 then gives -1, the byte 0xFF.
                v = (byte) ((p[j] - '0') << 4);
            } else if ((p[j] >= 'a') && (p[j] <= 'f')) {
                v = (byte) ((p[j] - 'a' + 10) << 4);
            } else if ((p[j] >= 'A') && (p[j] <= 'F')) {
                v = (byte) ((p[j] - 'A' + 10) << 4);
            } else {
                throw new Error("BAD format :" + str);
            }
            if ((p[j + 1] >= '0') && (p[j + 1] <= '9')) {
                v += p[j + 1] - '0';
            } else if ((p[j + 1] >= 'a') && (p[j + 1] <= 'f')) {
                v += p[j + 1] - 'a' + 10;
            } else if ((p[j + 1] >= 'A') && (p[j + 1] <= 'F')) {
                v += p[j + 1] - 'A' + 10;
            } else {
                throw new Error("BAD format :" + str);
            }
            buf[i] = v;
        }
        return buf;
    }

    /**
     * Logs the request with the authorization code and password masked, then passes the CA
     * address, parsed port, reference number, authorization code and certificate password to
     * IssueCertificate and returns its result. Callers treat 0 as success and then read the issued
     * parts from the same toolkit.
     */
    public int cmpProcess(String ip, String port, String cham, String inga, String pwd, int nPripwdAlgol) {
        int nRet = 0;
        try {
            System.out.println("참조번호 : " + cham);
            System.out.println("인가코드 : ****");
            System.out.println("CA IP: " + ip);
            System.out.println("CA port: " + port);
            System.out.println("pwd : ****");
            System.out.println("nPripwdAlgol : " + nPripwdAlgol);
            nRet = ctestpkiToolkit.IssueCertificate(ip.getBytes(), Integer.parseInt(port), cham.getBytes(), inga.getBytes(), pwd.getBytes(), nPripwdAlgol);
        } catch (NumberFormatException ne) {
            System.out.println(ne);
        }
        System.out.println("ctestpkiToolkit.IssueCertificate nRet : " + nRet);
        return nRet;
    }

}
