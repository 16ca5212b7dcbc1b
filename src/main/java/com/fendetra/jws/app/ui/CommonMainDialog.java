/*
 * Provides an abstract modal Swing dialog that runs certificate actions: viewing, copying,
 * deleting from files, a USB token or a smart card, exporting to a PFX file and importing from
 * one. Each action gathers input through confirm boxes, file choosers and password dialogs, then
 * hands the work to CertMgr, PrikeyMgr, PfxUtils, PKCS11Helper or SmartCardStore and reports the
 * outcome in a message box. Most actions follow one order: null check, media or file selection,
 * password prompt, an 8-character minimum, PrikeyMgr.checkPassword, then the operation. Subclasses
 * supply getCertList and showCertList, and refreshCertList redraws the list through showCertList
 * after an action. Global state lives in CommonConfiguration (cert type, PFX flag and buffers,
 * selected media and driver, token path), which every constructor initialises first.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.storage.securetoken.PKCS11Helper;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.cert.utility.PfxUtils;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Subclasses must implement getCertList and showCertList; refreshCertList, and through it copy,
 * delete and import, depend on showCertList to redraw the list.
 */
public abstract class CommonMainDialog extends JDialog {
	private static final long serialVersionUID = -3485081094208364394L;

	
	/** log4j. */
    protected static Logger log = Logger.getLogger(CommonMainDialog.class);
  
	public boolean isPfxStatus() {
		return pfxStatus;
	}

	public void setPfxStatus(boolean pfxStatus) {
		this.pfxStatus = pfxStatus;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	private Media media = null;

    private StorageDriver storageDriver = null;

    private Cert selectedCert = null;

    private String userPassword = "";
    
    /**
     * Starts as true and changes only through setPfxStatus in this class.
     */
    private boolean pfxStatus = true;
    
    /**
     * Passed as the first argument to viewCertDialog, mediaSelectFrameCopy and mediaSelectFrame;
     * it is protected so subclasses can set it directly, and it stays null until someone sets it.
     */
    protected ImagesUtil imageUtil;

    /**
     * 생성자.
     * 
     * @param frame
     */
    public CommonMainDialog(Frame frame) {
        // The parent frame is given and modality is fixed to true, so setVisible on this dialog
        // blocks the caller until it is closed.
        super(frame, true);
        // CommonConfiguration.init runs before the listener is added and before any action,
        // because viewCert and the copy and import paths read values from CommonConfiguration.
        CommonConfiguration.init();
        // Closing the window by its close control writes -1 into CommonConfiguration's get-user-DN
        // flag before disposing, so code that reads the flag after this modal dialog returns sees
        // that value.
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
					CommonConfiguration.setGetUserDnFlag(-1);
					dispose();
				}
			});
    }

    /**
     * 생성자.
     * 
     * @param frame
     * @param modal
     */
    public CommonMainDialog(Frame frame, boolean modal) {
        // Same setup as the one-argument constructor, but the caller chooses whether the dialog is
        // modal.
        super(frame, modal);
        CommonConfiguration.init();
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
					CommonConfiguration.setGetUserDnFlag(-1);
					dispose();
				}
			});
    }

    /**
     * 생성자.
     * 
     * @param frame
     * @param modal
     */
    public CommonMainDialog(JDialog frame, boolean modal) {
        // Variant whose owner is another JDialog; it runs the same init and installs the same
        // close handler as the frame constructors.
        super(frame, modal);
        CommonConfiguration.init();
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
					CommonConfiguration.setGetUserDnFlag(-1);
					dispose();
				}
			});
    }
    
    /**
     * 
     * @param certType
     * @param srcPath
     */
    public abstract void getCertList(String certType, String srcPath);
    
    /**
     * 
     * @param certList
     */
    public abstract void showCertList(List<Cert> certList);
    
    /**
     * 인증서 리스트를 새로 고침.
     */
    public void refreshCertList() {
    	// The list is first cleared by passing null, so every showCertList implementation must
    	// accept null as well as a list.
    	showCertList(null);
    	// A new CertMgr is created on each refresh, and getCertList takes no arguments, so the
    	// list reflects whatever source CertMgr reads at that moment.
    	CertMgr certMgr = new CertMgr();
    	List<Cert> certList = certMgr.getCertList();
    	showCertList(certList);
    }
    
    /**
     * 
     * @param cert
     */
    public void viewCert(Cert cert) {
    	// getCertType is read here before the null check and compared with equals further down, so
    	// it must not be null.
    	System.out.println(CommonConfiguration.getCertType());
    	// newCert is filled step by step and handed to the viewer at the end even when reading
    	// failed, so the viewer can receive an empty or partly filled Cert.
    	Cert newCert = new Cert();
    	   
    	// A null cert shows an error box and returns before any logging, reading or viewer
    	// creation.
    	if (cert == null) {
			JOptionPane.showMessageDialog(null, "인증서 정보가 없습니다.",
					"인증서 보기", JOptionPane.ERROR_MESSAGE);
			return;
		} 	
    	log.debug("managerCertDialog.viewCert method called.");
    	log.debug("cert Subject : " + cert.getSubject());
		log.debug("cert getPath : " + cert.getPath());
    	// When pfxChk is true the signing certificate and key bytes come from
    	// CommonConfiguration's PFX buffers instead of files under cert.getPath(); the encryption
    	// branch ignores this flag.
    	boolean pfxChk = CommonConfiguration.isPfxChk();
    	// 인증서 종류와 PFX 여부에 따라 키 데이타 읽기 방식이 다름
    	if (CommonConfiguration.getCertType().equals("signCert")) {
    		//  서명용 인증서 일 경우
    		// 인증서 읽기를 시도한다.
			String signCertPath = "";
			// The file is the certificate directory plus the platform separator plus
			// "signCert.der"; for example "/home/u/cert" gives "/home/u/cert/signCert.der" on
			// Unix. The path is recorded even in PFX mode, where the bytes do not come from it.
			signCertPath = cert.getPath() + SystemEnvUtils.getFileSeparator() + "signCert.der";
			try {

				byte[] signCertBuf = (byte[])null;
				if(pfxChk) {
					// In PFX mode the bytes come from the buffer held by CommonConfiguration, not
					// from disk.
					signCertBuf = CommonConfiguration.getPfxBuf();
				} else {
					// 인증서 파일 읽기
					signCertBuf = read(signCertPath); 		
				}

				// Type, paths, bytes and length are set before parsing because CertParse.parse
				// receives this Cert and returns the filled one.
				newCert.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
				newCert.setPath(cert.getPath());
				newCert.setCertPath(signCertPath);
				newCert.setCertbuf(signCertBuf);
				// The length is taken from the buffer, so signCertBuf must be non-null at this
				// point.
				newCert.setCertlen(signCertBuf.length);
				// 인증서 정보 추출
				CertParse certParse = new CertParse();
					// The parsed Cert replaces newCert, and the CA flag and key steps below run
					// only if the result is not null.
					newCert = certParse.parse(newCert);
				// 인증서 정책 추출 테스트
				System.out.println(newCert.getCertpolicyExplicitText());
				if (newCert != null) {
					newCert.setCACert(false);
					// 개인키 읽기
					String path = cert.getPath() + SystemEnvUtils.getFileSeparator() + "signPri.key";
					// In PFX mode the key bytes come from getPfxKeyBuf; otherwise they are read
					// from signPri.key in the same directory.
					byte[] keybuf = (byte[])null;
					if(pfxChk) {
						keybuf = CommonConfiguration.getPfxKeyBuf();
					} else {
						keybuf = read(path);
					}

					// The key path is stored even when the bytes came from the PFX buffer.
					newCert.setPrikeyPath(path);
					newCert.setPrikeybuf(keybuf);
					// As with the certificate, the key buffer must be non-null for its length to
					// be read.
					newCert.setPrikeylen(keybuf.length);
				}
			} catch (CertStorageException e) {
				e.printStackTrace();
			} catch (CertParseException e) {
				e.printStackTrace();
			}

    	} else {
    		//  암호용 인증서 읽기 시도
			String kmCertPath = cert.getPath() + SystemEnvUtils.getFileSeparator() + "kmCert.der";
			// The encryption branch runs only when kmCert.der exists as a regular file; otherwise
			// newCert stays empty and is still shown.
			File kmFile = new File(kmCertPath);
			if (kmFile.isFile()) {
				try {
					// 인증서 파일 읽기
					byte[] kmCertBuf = read(kmCertPath);

					// The encryption certificate goes into the km fields (kmCertPath, kmCertbuf,
					// kmCertlen), not the signing ones used in the other branch.
					newCert.setCertType(CommonCode.CERT_TYPE_KMCERT);
					newCert.setPath(cert.getPath());
					newCert.setKmCertPath(kmCertPath);
					newCert.setKmCertbuf(kmCertBuf);
					newCert.setKmCertlen(kmCertBuf.length);
					// 인증서 정보 추출
					CertParse certParse = new CertParse();
					// A parse failure is caught here, so newCert keeps the unparsed object, stays
					// non-null, and the private key is still read below.
					try { 
							newCert = certParse.parse(newCert);
					} catch (CertParseException e) {
						e.printStackTrace();
					}
					if (newCert != null) {
						newCert.setCACert(false);
						// 개인키 읽기
						String path = cert.getPath() + SystemEnvUtils.getFileSeparator() + "kmPri.key";
						// The encryption key is always read from kmPri.key on disk, whatever the
						// PFX flag says.
						byte[] keybuf = read(path);

						newCert.setPrikeyPath(path);
						newCert.setPrikeybuf(keybuf);
						newCert.setPrikeylen(keybuf.length);
					}
				} catch (CertStorageException e) {
					e.printStackTrace();
				}
			}
    	}

    	// This dialog is the viewer's parent, and the viewer gets the same imageUtil this dialog
    	// holds.
    	viewCertDialog viewCertDialog = new viewCertDialog(this, newCert, imageUtil);
    	viewCertDialog.setVisible(true);
    }

    
    /**
     * 
     * @param srcCert
     * @return
     */
    public boolean copyCert(Cert srcCert) throws SmartCardException{
    	// The result is true only when a copy was attempted and CertMgr returned a non-null Cert;
    	// every cancel, validation failure or wrong password returns false.
    	boolean bRet = false;
    	Media targetMedia = null;
        StorageDriver targetStorageDriver = null;

        log.debug("copyCertTo method 실행!!!!");

        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "복사할 인증서 정보가 없습니다.", "인증서 복사", JOptionPane.ERROR_MESSAGE);
        	return bRet;
        }
    	
		// The media choice is read right after the selection dialog is constructed, so the choice
		// must be finished by the time the constructor returns.
		mediaSelectFrameCopy dialog = new mediaSelectFrameCopy(imageUtil, this, new JDialog());
        targetMedia = dialog.getMedia();
        targetStorageDriver = dialog.getStorageDriver();

        // 매체가 선택되지 않은 경우
		if (targetMedia == null) {
			// A null media from the selection dialog counts as a user cancel.
			log.debug("인증서 복사를 취소하였습니다. : 매체 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 복사를 취소하였습니다.", "인증서 복사", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
		}
        
    	// 비밀번호 입력창 띄우기
    	inputDialog passwordInputDialog = new inputDialog(null, "password", null, "NOPERFORM");
        
        // A null password means the input dialog was cancelled; the length rule below then rejects
        // anything shorter than 8 characters, so "abc12345" passes and "abc1234" is refused before
        // any key check.
        String userPwd = passwordInputDialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 복사를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 복사를 취소하였습니다.", "인증서 복사", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 복사", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
		
		// 해당 인증서 개인키 패스워드와 입력창에서 입력받은 패스워드를 비교한다.
		if (PrikeyMgr.checkPassword(srcCert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");

			// 2. 해당 매체/저장 매체에 인증서와 개인키를 복사한다.
			CertMgr certMgr = new CertMgr();
			// The target media's MID picks the backend: "SMARTCARD" goes to copyCert_SmartCard,
			// "USBTOKEN" goes to copyCert_USBToken with the configured token path, and any other
			// value goes to the plain copyCert with an empty last argument.
			Cert copyCert = null;
			if (targetMedia.getMID().equals("SMARTCARD")){
				// 스마트카드일 경우 처리
			   	try {
			   		// A SmartCardException is caught here, so copyCert stays null and the failure
			   		// branch below reports it.
			   		copyCert = certMgr.copyCert_SmartCard(srcCert, targetMedia, targetStorageDriver, userPwd, "");
			    } catch (SmartCardException ex){
			        bRet = false;
			    }
			} else if(targetMedia.getMID().equals("USBTOKEN")) {
				// The USB token path comes from CommonConfiguration rather than from the selected
				// media or driver.
				String tokenPath = CommonConfiguration.getTokenPath();
				copyCert = certMgr.copyCert_USBToken(srcCert, targetMedia, targetStorageDriver, userPwd, tokenPath);
			}
			else {
				copyCert = certMgr.copyCert(srcCert, targetMedia, targetStorageDriver, userPwd, "");
			}			

	    	log.debug("복사 결과 정보:");
			// 3. 복사 결과를 확인하여, 성공여부를 리턴한다.
			if (copyCert == null){
				bRet = false;
				
				// CertMgr's own error message is preferred, with a generic failure text when it
				// has none.
				String errMsg = certMgr.getErrorMsg();
				if (errMsg == null) errMsg = "인증서 복사에 실패하였습니다.";  
				
				log.debug("복사 결과 certMgr.getErrorCode()=" + certMgr.getErrorCode());
				log.debug("복사 결과 certMgr.getErrorMsg()=" + certMgr.getErrorMsg());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 복사", JOptionPane.ERROR_MESSAGE);
			} else {
				// Success is judged only by the returned Cert being non-null; its subject and path
				// are logged.
				bRet = true;
				
				String errMsg = "인증서 복사를 완료하였습니다.";
				log.debug("복사 결과 copyCert.getSubject()=" + copyCert.getSubject());
				log.debug("복사 결과 copyCert.getPath()=" + copyCert.getPath());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 복사", JOptionPane.INFORMATION_MESSAGE);
			}
			// 인증서 리스트 갱신
			refreshCertList();
    	} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
		    JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "인증서 복사", JOptionPane.WARNING_MESSAGE);
    	}
    	
    	return bRet;
    }
    
    /**
     * Same flow as copyCert, but it uses mediaSelectFrame for selection and always calls the plain
     * certMgr.copyCert, whatever MID the chosen media has.
     */
    public boolean copyCert_SMARTCARD(Cert srcCert){
    	boolean bRet = false;
    	Media targetMedia = null;
        StorageDriver targetStorageDriver = null;

        log.debug("copyCertTo method 실행!!!!");

        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "복사할 인증서 정보가 없습니다.", "인증서 복사", JOptionPane.ERROR_MESSAGE);
        	return bRet;
        }
    	
		// The selection dialog differs from copyCert's mediaSelectFrameCopy; the media and driver
		// are read as soon as it is constructed.
		mediaSelectFrame dialog = new mediaSelectFrame(imageUtil, this, new JDialog());
        targetMedia = dialog.getMedia();
        targetStorageDriver = dialog.getStorageDriver();

        // 매체가 선택되지 않은 경우
		if (targetMedia == null) {
			log.debug("인증서 복사를 취소하였습니다. : 매체 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 복사를 취소하였습니다.", "인증서 복사", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
		}
        
    	// 비밀번호 입력창 띄우기
    	inputDialog passwordInputDialog = new inputDialog(null, "password", null, "NOPERFORM");
        
        String userPwd = passwordInputDialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 복사를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 복사를 취소하였습니다.", "인증서 복사", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 복사", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
		
		// 해당 인증서 개인키 패스워드와 입력창에서 입력받은 패스워드를 비교한다.
		if (PrikeyMgr.checkPassword(srcCert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");

			// 2. 해당 매체/저장 매체에 인증서와 개인키를 복사한다.
			CertMgr certMgr = new CertMgr();
			
			// No MID dispatch happens here: smart card, token and file targets all go through the
			// same copyCert call with an empty last argument.
			Cert copyCert = certMgr.copyCert(srcCert, targetMedia, targetStorageDriver, userPwd, "");
			
	    	log.debug("복사 결과 정보:");
			// 3. 복사 결과를 확인하여, 성공여부를 리턴한다.
			if (copyCert == null){
				bRet = false;
				
				// A missing CertMgr message falls back to the generic copy-failure text.
				String errMsg = certMgr.getErrorMsg();
				if (errMsg == null) errMsg = "인증서 복사에 실패하였습니다.";  
				
				log.debug("복사 결과 certMgr.getErrorCode()=" + certMgr.getErrorCode());
				log.debug("복사 결과 certMgr.getErrorMsg()=" + certMgr.getErrorMsg());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 복사", JOptionPane.ERROR_MESSAGE);
			} else {
				bRet = true;
				
				String errMsg = "인증서 복사를 완료하였습니다.";
				log.debug("복사 결과 copyCert.getSubject()=" + copyCert.getSubject());
				log.debug("복사 결과 copyCert.getPath()=" + copyCert.getPath());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 복사", JOptionPane.INFORMATION_MESSAGE);
			}
			// 인증서 리스트 갱신
			refreshCertList();
    	} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
		    JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "인증서 복사", JOptionPane.WARNING_MESSAGE);
    	}
    	
    	return bRet;
    }
    
    
    /**
     * 
     * @param srcCert
     * @return
     */
    public boolean deleteCert(Cert srcCert) {
    	// Order: null check, a warning confirmation, password prompt, 8-character minimum,
    	// PrikeyMgr.checkPassword, then CertMgr.deleteCert; the list is refreshed only once the
    	// password check has passed.
    	boolean bRet = false;
    	log.debug("deleteCert method 실행!!!!");

        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "삭제할 인증서 정보가 없습니다.", "인증서 삭제", JOptionPane.ERROR_MESSAGE);
        	return bRet;
        }
        
        // The token flag is read from the cert and printed, but the branch taken below does not
        // depend on it.
        boolean tokenChk = srcCert.isTokenChk();
        System.out.println("tokenChk=> "+tokenChk);
                      
		// 인증서를 삭제할 경우 이 인증서로 암호화된 데이타를 해독 할 수 없습니다.
		StringBuffer message = new StringBuffer();
		message.append("인증서를 삭제할 경우 이 인증서로 암호화된 데이타를 해독할 수 없습니다.\n");
		message.append("인증서 삭제는 서명용 인증서와 암호키분배용 인증서 그리고 개인키 모두를 삭제합니다.\n");
		message.append("만약의 경우를 대비하여 인증서를 백업 후 삭제하시기를 권장해 드립니다.\n");
		message.append("\n인증서 및 개인키를 영구히 삭제하시겠습니까?\n");

		// Anything other than OK, including closing the box (which returns CLOSED_OPTION), is
		// treated as a cancel.
		int iRet = JOptionPane.showConfirmDialog(null, message.toString(),
				"인증서 삭제", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		// ok를 누르지 않았을 경우는 인증서 삭제를 취소한다.
		if (iRet != JOptionPane.OK_OPTION) {
			log.debug("인증서 삭제를 취소하였습니다. : 인증서 삭제 알림 메세지 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 삭제를 취소하였습니다.", "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);
			return bRet;
		}
		
    	// 비밀번호 입력창 띄우기
    	inputDialog dialog = new inputDialog(null, "password", null, "NOPERFORM");
        
        String userPwd = dialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 삭제를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 삭제를 취소하였습니다.", "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 삭제", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
		
		// 해당 인증서 개인키 패스워드와 입력창에서 입력받은 패스워드를 비교한다.
		if (PrikeyMgr.checkPassword(srcCert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
					
			CertMgr certMgr = new CertMgr();
			
			// The boolean from CertMgr.deleteCert becomes the method's result directly.
			bRet = certMgr.deleteCert(srcCert);

			log.debug("삭제 결과 정보:");
			
			// 3. 삭제 결과를 확인하여, 성공여부를 리턴한다.
			if (bRet == false){
				bRet = false;

				// On failure CertMgr's message is shown, falling back to the generic
				// delete-failure text.
				String errMsg = certMgr.getErrorMsg();
				if (errMsg == null) errMsg = "인증서 삭제에 실패하였습니다.";  
				
				log.debug("삭제 결과 certMgr.getErrorCode()=" + certMgr.getErrorCode());
				log.debug("삭제 결과 certMgr.getErrorMsg()=" + certMgr.getErrorMsg());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 삭제", JOptionPane.ERROR_MESSAGE);
			} else {
				bRet = true;

				String errMsg = "인증서 삭제를 완료하였습니다.";
				log.debug("삭제 결과 srcCert.getSubject()=" + srcCert.getSubject());
				log.debug("삭제 결과 srcCert.getPath()=" + srcCert.getPath());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);			
			}
			// 인증서 리스트 갱신
			refreshCertList();
    	} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
		    JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "인증서 삭제", JOptionPane.WARNING_MESSAGE);
    	}
		
		return bRet;
    }
    
    /**
     * Deletes from a PKCS#11 token at tokenPath. The entered password is used as the token PIN,
     * and there is no PrikeyMgr check; the token login takes its place.
     */
    public boolean deleteCert_USBTOKEN(Cert srcCert, String tokenPath) {
    	boolean bRet = false;
    	log.debug("deleteCert method 실행!!!!");

        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "삭제할 인증서 정보가 없습니다.", "인증서 삭제", JOptionPane.ERROR_MESSAGE);
        	return bRet;
        }
        
		
		// 인증서를 삭제할 경우 이 인증서로 암호화된 데이타를 해독 할 수 없습니다.
		StringBuffer message = new StringBuffer();
		message.append("인증서를 삭제할 경우 이 인증서로 암호화된 데이타를 해독할 수 없습니다.\n");
		message.append("인증서 삭제는 서명용 인증서와 암호키분배용 인증서 그리고 개인키 모두를 삭제합니다.\n");
		message.append("만약의 경우를 대비하여 인증서를 백업 후 삭제하시기를 권장해 드립니다.\n");
		message.append("\n인증서 및 개인키를 영구히 삭제하시겠습니까?\n");

		int iRet = JOptionPane.showConfirmDialog(null, message.toString(),
				"인증서 삭제", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		// ok를 누르지 않았을 경우는 인증서 삭제를 취소한다.
		if (iRet != JOptionPane.OK_OPTION) {
			log.debug("인증서 삭제를 취소하였습니다. : 인증서 삭제 알림 메세지 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 삭제를 취소하였습니다.", "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);
			return bRet;
		}
    	
		// 비밀번호 입력창 띄우기
    	inputDialogToken dialog = new inputDialogToken(null, "token", null, "NOPERFORM");
        
        // The PIN comes from inputDialogToken, and the same rules apply: null means cancel, and
        // fewer than 8 characters is refused.
        String userPwd = dialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 삭제를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 삭제를 취소하였습니다.", "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 삭제", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
        
        String sPIN = null;
		long session = 0;
		PKCS11Helper pkcs11Helper = null;
		try {
			// 입력받은 비밀번호를 PIN으로 사용한다.
			pkcs11Helper = new PKCS11Helper(tokenPath);
			sPIN = userPwd;
			int nCertCount = 0;
			int nCount = 0;
			int nRet = 0;
			byte[] certder = (byte[])null;
			byte[] selectKeyID = (byte[])null;
			int lastSignCertIndex = 0;			
			boolean certFound = false;
			
			// The certificate count is taken from the first helper before a second one is created;
			// the loop runs over indices 0 to nCertCount-1.
			nCertCount = pkcs11Helper.getCertCount();
			
			byte[] kmCertDER = (byte[])null;		// 암호용 인증서
			byte[] signCertDER = (byte[])null;		// 서명용 인증서
			int lastSignCert = 0;		// 서명용 인증서 인덱스
			
			testpkiToolkit ctestpkiToolkit = new testpkiToolkit();

			/*********************** 추출된 인증서 구분 ***********************************/
			pkcs11Helper = new PKCS11Helper(tokenPath);
			// nCertIndex is set to 0 here.
			int nCertIndex = 0;
			// Each certificate is classified by its key usage. An exact "keyEncipherment" marks it
			// as the encryption certificate; anything else counts as a signing certificate. The
			// selected certificate's index is kept; if it is not found, nothing is deleted.
			for(nCount = 0; nCount < nCertCount; nCount++) {

				// Certificates are fetched by index here, and later by key ID.
				certder = pkcs11Helper.getCertValue(nCount);
				// 인증서 정보 추출 요청
				nRet = ctestpkiToolkit.GetExtractCertInfo(certder, 1);
				
				// 키 사용 용도에서 키용도만 때어서 확인 한다
				String str_keyUsage = "";
				byte[] ab_keyUsage = (byte[])null;
				
				// The key-usage bytes from the toolkit are turned into a String with the platform
				// default charset and compared as an exact whole string.
				ab_keyUsage = ctestpkiToolkit.GetkeyUsage();
				str_keyUsage = new String(ab_keyUsage);
				
				if(str_keyUsage.equals("keyEncipherment")) {
					kmCertDER = certder;
				} else {
					signCertDER = certder;
					lastSignCertIndex = nCount;
					// Byte content is compared with the selected certificate's buffer. A match
					// stops the loop, so lastSignCertIndex keeps the selected index. For example,
					// with three certificates where index 0 is "keyEncipherment", index 1 is a
					// non-matching signing certificate and index 2 matches, the loop ends with
					// lastSignCertIndex 2 and certFound true.
					if (Arrays.equals(certder, srcCert.getCertbuf())) {
						certFound = true;
						break;
					}
				}
			}

			// 서명용 인증서의 개인키 사용
			if(nCertCount > 0) {
				// A key ID is requested only when the token holds at least one certificate; with
				// zero certificates selectKeyID stays null and the session below is opened without
				// one.
				selectKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
			}
			
			
            /********************* 추출된 인증서 구분 끝 ***********************************/
			
			if (selectKeyID != null) {
			    // The session is opened against the chosen key ID when one exists.
			    session = pkcs11Helper.getSession(selectKeyID);
			} else {
				session = pkcs11Helper.getSession();
			}
			
			try{
				// A login failure is printed and rethrown, so the outer SecureTokenException
				// handler shows the PIN message; logout and finalizeToken are then skipped.
				pkcs11Helper.login(session, sPIN);
			} catch (SecureTokenException ex){
				ex.printStackTrace();
				throw ex;
			}
			// The target is the selected signing certificate, or else the last one. If no signing
			// certificate was found and index 0 is "keyEncipherment", the target switches to index 1.
			byte[] signTestKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
			// The certificate is fetched again through its key ID, and its key usage decides below
			// whether the target moves to index 1.
			byte[] signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
			
			// 암호용 인증서 신분 확인
			byte[] kmTestKeyID = pkcs11Helper.getKeyID(lastSignCert);
			byte[] kmtestCert = pkcs11Helper.getCertValue(signTestKeyID);
			// The toolkit now holds the extracted information of signtestCert, so GetkeyUsage
			// below reports that certificate's usage.
			nRet = ctestpkiToolkit.GetExtractCertInfo(signtestCert, 1);
			
			String str_keyUsage = "";
			byte[] ab_keyUsage = (byte[])null;
			
			ab_keyUsage = ctestpkiToolkit.GetkeyUsage();
			str_keyUsage = new String(ab_keyUsage);
			
			if(str_keyUsage.equals("keyEncipherment")) {
				kmTestKeyID = pkcs11Helper.getKeyID(lastSignCert);
				kmtestCert = pkcs11Helper.getCertValue(signTestKeyID);
				
				lastSignCert = 1;
				signTestKeyID = pkcs11Helper.getKeyID(lastSignCert);
				signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
			}
			// Only the pair found by signTestKeyID is removed, and only when the selected
			// certificate was found; the other certificate on the token is not touched.
			bRet = certFound && pkcs11Helper.deleteCertAndKey(signTestKeyID);
	
			CertMgr certMgr = new CertMgr();

			// 3. 삭제 결과를 확인하여, 성공여부를 리턴한다.
			if (bRet == false){
				bRet = false;

				// Errors on this path come from the PKCS11Helper, not from CertMgr.
				String errMsg = pkcs11Helper.getErrorMsg();
				if (errMsg == null) errMsg = "인증서 삭제에 실패하였습니다.";  
				
				log.debug("삭제 결과 certMgr.getErrorCode()=" + pkcs11Helper.getErrorCode());
				log.debug("삭제 결과 certMgr.getErrorMsg()=" + pkcs11Helper.getErrorMsg());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 삭제", JOptionPane.ERROR_MESSAGE);
			} else {
				bRet = true;

				String errMsg = "인증서 삭제를 완료하였습니다.";
				log.debug("삭제 결과 srcCert.getSubject()=" + srcCert.getSubject());
				log.debug("삭제 결과 srcCert.getPath()=" + srcCert.getPath());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);			
			}
			
			// Logout, finalizeToken and dispose run only when no exception was thrown; dispose
			// closes this dialog before the list is refreshed.
			pkcs11Helper.logout(session);
			pkcs11Helper.finalizeToken();
			dispose();
			// 인증서 리스트 갱신
			refreshCertList();
		}
		catch (SecureTokenException e) {
			// Any SecureTokenException, including the rethrown login failure, is reported as a
			// wrong PIN; bRet then keeps the value it had when the exception was thrown.
			JOptionPane.showMessageDialog(null, "올바른 토큰 PIN 번호를 선택해 주세요!!");			
		} catch (PKCS11Exception e) {
			// PKCS11Exception, other Exceptions and Throwables are only printed, and the method
			// returns the current bRet.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return bRet;
    }
    public boolean deleteCert_SMARTCARD(Cert srcCert) {
    	// Unlike the file and token deletes, the card is connected and checked for a certificate
    	// before the password is asked for.
    	boolean bRet = false;

        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "삭제할 인증서 정보가 없습니다.", "인증서 삭제", JOptionPane.ERROR_MESSAGE);
        	return bRet;
        }
        
        
		
		// 인증서를 삭제할 경우 이 인증서로 암호화된 데이타를 해독 할 수 없습니다.
		StringBuffer message = new StringBuffer();
		message.append("인증서를 삭제할 경우 이 인증서로 암호화된 데이타를 해독할 수 없습니다.\n");
		message.append("인증서 삭제는 서명용 인증서와 암호키분배용 인증서 그리고 개인키 모두를 삭제합니다.\n");
		message.append("만약의 경우를 대비하여 인증서를 백업 후 삭제하시기를 권장해 드립니다.\n");
		message.append("\n인증서 및 개인키를 영구히 삭제하시겠습니까?\n");

		int iRet = JOptionPane.showConfirmDialog(null, message.toString(),
				"인증서 삭제", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		// ok를 누르지 않았을 경우는 인증서 삭제를 취소한다.
		if (iRet != JOptionPane.OK_OPTION) {
			log.debug("인증서 삭제를 취소하였습니다. : 인증서 삭제 알림 메세지 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 삭제를 취소하였습니다.", "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);
			return bRet;
		}
		
		// A new SmartCardStore is created and connected; if checkCertificate is false, no password
		// is asked for and the method falls through to dispose and refresh, returning false.
		SmartCardStore smartcardStore = new SmartCardStore();
		try {
			smartcardStore.ConnectSmartCard();
			if(smartcardStore.checkCertificate()){
                //인증서가 있는 경우 처리
				byte[] byteTempData = (byte[])null;
				
				// The signing certificate, key and VID are read and their lengths printed before
				// the password prompt; they are not compared with srcCert.
				byteTempData = smartcardStore.getSignCert();
				System.out.println("읽어온 서명용 인증서 길이=>"+byteTempData.length);
				
				byteTempData = smartcardStore.getSignPrikey();
				System.out.println("읽어온 서명용 개인키 길이=>"+byteTempData.length);
				
				byteTempData = smartcardStore.getSignVIDR();
				System.out.println("읽어온 서명용 VID 길이=>"+byteTempData.length);

					// 비밀번호 입력창 띄우기
			    	inputDialog dialog = new inputDialog(null, "password", null, "NOPERFORM");
			    			
			        	// Null means cancel and fewer than 8 characters is refused; both return
			        	// before dispose, so the dialog stays open.
			        	String userPwd = dialog.getPassword();
			        if (userPwd == null) {
						log.debug("인증서 삭제를 취소하였습니다. : 비밀번호 입력 창에서");
					    JOptionPane.showMessageDialog(null, "인증서 삭제를 취소하였습니다.", "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);
					    return bRet;
			        }				
			        // 비밀번호 길이 체크
					if (userPwd.length() < 8) {
						log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
						JOptionPane.showMessageDialog(null,
								"비밀번호를 8자리 이상으로 입력해 주세요.",
								"인증서 삭제", JOptionPane.WARNING_MESSAGE);
						return bRet;
					}	
					// The password is checked against srcCert's private key, not against data read
					// from the card.
					if(!PrikeyMgr.checkPassword(srcCert, userPwd)) {
						log.debug("인증서 비밀번호가 올바르지 않습니다.");
						JOptionPane.showMessageDialog(null,
								"인증서 비밀번호가 올바르지 않습니다.",
								"인증서 복사", JOptionPane.WARNING_MESSAGE);
						return bRet;
					}
	    		
					log.debug("올바른 패스워드 값입니다.");
				
					
					// When the key-management certificate has a non-zero length, the lengths are
					// only printed; the delete below runs whether or not it is present.
					byteTempData = smartcardStore.getKMCert();
					if(byteTempData.length > 0){
						System.out.println("읽어온 키관리용 인증서 길이=>"+byteTempData.length);

						byteTempData = smartcardStore.getSignPrikey();
						System.out.println("읽어온 키관리용 개인키 길이=>"+byteTempData.length);

						
					}
					// deleteCertAndKey's result is the method's result; when a certificate was
					// found, the list is refreshed inside this block and again after the try.
					bRet = smartcardStore.deleteCertAndKey();

					log.debug("삭제 결과 정보:");
					
					// 3. 삭제 결과를 확인하여, 성공여부를 리턴한다.
					if (bRet == false){
						bRet = false;

						String errMsg = "";
						if (errMsg == null) errMsg = "인증서 삭제에 실패하였습니다.";  
						
					    JOptionPane.showMessageDialog(null, errMsg, "인증서 삭제", JOptionPane.ERROR_MESSAGE);
					} else {
						bRet = true;

						String errMsg = "인증서 삭제를 완료하였습니다.";
						// Subject and path in the log come from srcCert, not from the card.
						log.debug("삭제 결과 srcCert.getSubject()=" + srcCert.getSubject());
						log.debug("삭제 결과 srcCert.getPath()=" + srcCert.getPath());
					    JOptionPane.showMessageDialog(null, errMsg, "인증서 삭제", JOptionPane.INFORMATION_MESSAGE);			
					}
				// 인증서 리스트 갱신
				refreshCertList();
			}
		} catch (SmartCardException e1) {
			// Card errors are only printed; dispose and refresh below still run and the method
			// returns false unless the delete already succeeded.
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After the try block the dialog is disposed and the list refreshed, whether a certificate
		// was found, whether the delete succeeded, and whether an exception was caught. The early
		// cancel and password returns inside the try skip it.
		dispose();		
		System.out.println("스마트카드 삭제 처리 완료");
		// 인증서 리스트 갱신
		refreshCertList();
		
		return bRet;
    }
    
    public boolean exportCert(Cert srcCert){
    	// Returns true only when PfxUtils produced a non-null Cert; each cancel or validation
    	// failure returns false after a message box.
    	boolean bRet = false;
    	
    	log.debug("exportCertTo method 실행!!!!");

    	// 파라미터 값 점검
        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "내보내기할 인증서 정보가 없습니다.", "인증서 내보내기", JOptionPane.ERROR_MESSAGE);            	
        	return bRet;
        }
        
       	// The subject must be non-null. With no '=', indexOf returns -1 and the name starts at
       	// index 0, so "Hong,ou=x" gives "Hong"; if a ',' comes before the first '=', the end index
       	// falls before the start and substring throws.
       	String fileName = srcCert.getSubject();
		// The default file name is the text between the first '=' and the first ',' of the
		// subject, or up to its end when it has no ','; for example, "cn=Hong,ou=x" gives "Hong".
		fileName = fileName.substring(fileName.indexOf("=") + 1, fileName.indexOf(",") < 0 ? fileName.length() : fileName.indexOf(","));

        // 2. 내보내기 폴더 선택창을 오픈한다.
		JFileChooser chooser = new JFileChooser();
		// The filter only limits which files are listed; the extension is enforced separately
		// below.
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Personal Information Exchange(*.pfx, *.p12)", "pfx", "p12");
		chooser.setFileFilter(filter);

		// The derived name is placed in the chooser's current directory as the preselected save
		// target.
		File file = new File(chooser.getCurrentDirectory(), fileName);
		chooser.setSelectedFile(file);

		// Anything other than APPROVE_OPTION, such as cancel or an error, ends the export.
		int rVal = chooser.showSaveDialog(this);
		// 인증서를 저장하지 않고 취소를 선택했을 경우
		if (rVal != JFileChooser.APPROVE_OPTION) {
			log.debug("인증서 내보내기를 취소하였습니다. : 화일 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 내보내기를 취소하였습니다.", "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);                		
			return bRet;
		}
		
		if (chooser.getSelectedFile() == null) {
			log.debug("인증서 내보내기를 취소하였습니다. : 화일 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 내보내기를 취소하였습니다.", "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);
			return bRet;
		}	
		
		// PFX 파일 확장자가 없는 경우는 명시적으로 .pfx 를 붙여준다.
		String pfx_path = chooser.getSelectedFile().getAbsolutePath();
		// The check is case-insensitive on the chosen name: "Hong" becomes "Hong.pfx", while
		// "Hong.P12" and "hong.pfx" are kept as typed.
		fileName = chooser.getSelectedFile().getName();
		
		if (!(fileName.toLowerCase().endsWith(".pfx") || fileName.toLowerCase().endsWith(					".p12"))){
			pfx_path += ".pfx";
		}    	
				
		// 비밀번호 입력창 띄우기
    	inputDialog dialog = new inputDialog(null, "password", null, "NOPERFORM");
    			
        String userPwd = dialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 내보내기를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 내보내기를 취소하였습니다.", "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 내보내기", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
		
		// 해당 인증서 개인키 패스워드와 입력창에서 입력받은 패스워드를 비교한다.
		if (PrikeyMgr.checkPassword(srcCert, userPwd)) {
			// The same password that unlocks the private key is passed to exportPfx, where it
			// serves as the PFX password.
			log.debug("올바른 패스워드 값입니다.");
			
			CertMgr certMgr = new CertMgr();
			
			// srcCert is replaced with CertMgr's detailed version before exporting, so the PFX is
			// built from that object.
			srcCert = certMgr.getCertDetail(srcCert);
			// 해당 경로로 인증서 내보내기
			Cert pfxCert = PfxUtils.exportPfx(srcCert, pfx_path, userPwd);
			
	    	log.debug("Pfx 개인정보파일로 내보내기 결과 : ");
			// 4. 내보내기 결과를 확인하여, 성공여부를 리턴한다.
			if (pfxCert == null){
				bRet = false;
				
				// PfxUtils reports errors through static getters, so they reflect its most recent
				// call.
				String errMsg = PfxUtils.getErrorMsg();
				if (errMsg == null) errMsg = "인증서 내보내기에 실패하였습니다.";  
				
				log.debug("내보내기 결과 PfxUtils.getErrorCode()=" + PfxUtils.getErrorCode());
				log.debug("내보내기 결과 PfxUtils.getErrorMsg()=" + PfxUtils.getErrorMsg());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 내보내기", JOptionPane.ERROR_MESSAGE);                		
			} else {
				bRet = true;
				
				String errMsg = "인증서 내보내기를 완료하였습니다.";
				log.debug("내보내기 결과 pfxCert.getSubject() : " + pfxCert.getSubject());
				log.debug("내보내기 결과 pfxCert.getPath() : " + pfxCert.getPath());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);                		
			}		
    	} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
		    JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "인증서 내보내기", JOptionPane.WARNING_MESSAGE);
    	}            	
    	
    	return bRet;
    }
    
    /**
     * Same flow as exportCert, but without the getCertDetail step, and it calls
     * exportPfx_SmartCard with srcCert as passed in.
     */
    public boolean exportCert_SmartCard(Cert srcCert){
    	boolean bRet = false;
    	
    	log.debug("exportCertTo method 실행!!!!");

    	// 파라미터 값 점검
        if (srcCert == null){
        	JOptionPane.showMessageDialog(null, "내보내기할 인증서 정보가 없습니다.", "인증서 내보내기", JOptionPane.ERROR_MESSAGE);            	
        	return bRet;
        }
        
       	String fileName = srcCert.getSubject();
		// Same default-name rule as exportCert: the text between the first '=' and the first ','.
		fileName = fileName.substring(fileName.indexOf("=") + 1, fileName.indexOf(",") < 0 ? fileName.length() : fileName.indexOf(","));

        // 2. 내보내기 폴더 선택창을 오픈한다.
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Personal Information Exchange(*.pfx, *.p12)", "pfx", "p12");
		chooser.setFileFilter(filter);

		File file = new File(chooser.getCurrentDirectory(), fileName);
		chooser.setSelectedFile(file);

		int rVal = chooser.showSaveDialog(this);
		// 인증서를 저장하지 않고 취소를 선택했을 경우
		if (rVal != JFileChooser.APPROVE_OPTION) {
			log.debug("인증서 내보내기를 취소하였습니다. : 화일 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 내보내기를 취소하였습니다.", "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);                		
			return bRet;
		}
		
		if (chooser.getSelectedFile() == null) {
			log.debug("인증서 내보내기를 취소하였습니다. : 화일 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 내보내기를 취소하였습니다.", "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);
			return bRet;
		}	
		
		// PFX 파일 확장자가 없는 경우는 명시적으로 .pfx 를 붙여준다.
		String pfx_path = chooser.getSelectedFile().getAbsolutePath();
		fileName = chooser.getSelectedFile().getName();
		
		// As in exportCert, ".pfx" is added unless the name ends with .pfx or .p12 in any case.
		if (!(fileName.toLowerCase().endsWith(".pfx") || fileName.toLowerCase().endsWith(					".p12"))){
			pfx_path += ".pfx";
		}    	
				
		// 비밀번호 입력창 띄우기
    	inputDialog dialog = new inputDialog(null, "password", null, "NOPERFORM");
    			
        String userPwd = dialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 내보내기를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 내보내기를 취소하였습니다.", "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 내보내기", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
		
		// 해당 인증서 개인키 패스워드와 입력창에서 입력받은 패스워드를 비교한다.
		if (PrikeyMgr.checkPassword(srcCert, userPwd)) {
			log.debug("올바른 패스워드 값입니다.");
			
			CertMgr certMgr = new CertMgr();
			
			// 해당 경로로 인증서 내보내기
			Cert pfxCert = PfxUtils.exportPfx_SmartCard(srcCert, pfx_path, userPwd);
			
	    	log.debug("Pfx 개인정보파일로 내보내기 결과 : ");
			// 4. 내보내기 결과를 확인하여, 성공여부를 리턴한다.
			if (pfxCert == null){
				bRet = false;
				
				String errMsg = PfxUtils.getErrorMsg();
				if (errMsg == null) errMsg = "인증서 내보내기에 실패하였습니다.";  
				
				log.debug("내보내기 결과 PfxUtils.getErrorCode()=" + PfxUtils.getErrorCode());
				log.debug("내보내기 결과 PfxUtils.getErrorMsg()=" + PfxUtils.getErrorMsg());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 내보내기", JOptionPane.ERROR_MESSAGE);                		
			} else {
				bRet = true;
				
				String errMsg = "인증서 내보내기를 완료하였습니다.";
				log.debug("내보내기 결과 pfxCert.getSubject() : " + pfxCert.getSubject());
				log.debug("내보내기 결과 pfxCert.getPath() : " + pfxCert.getPath());
			    JOptionPane.showMessageDialog(null, errMsg, "인증서 내보내기", JOptionPane.INFORMATION_MESSAGE);                		
			}		
    	} else {
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
		    JOptionPane.showMessageDialog(null, "인증서 비밀번호가 올바르지 않습니다.", "인증서 내보내기", JOptionPane.WARNING_MESSAGE);
    	}            	
    	
    	return bRet;
    }
    public boolean importCert() {
    	// Imports into the media currently selected in CommonConfiguration; there is no PrikeyMgr
    	// check, because the password here opens the PFX file itself.
    	boolean bRet = false;
    	
    	log.debug("importCertFrom method 실행!!!!");
    	
    	// 1. 가져오기 PFX 파일 선택창을 오픈한다.
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Personal Information Exchange(*.pfx, *.p12)", "pfx", "p12");
		chooser.setFileFilter(filter);
		
		// An open dialog is used, so the user picks an existing file; any result other than
		// APPROVE_OPTION cancels.
		int rVal = chooser.showOpenDialog(this);
		
		if (rVal != JFileChooser.APPROVE_OPTION) {
			log.debug("인증서 가져오기를 취소하였습니다. : 화일 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 가져오기를 취소하였습니다.", "인증서 가져오기", JOptionPane.INFORMATION_MESSAGE);                		
			return bRet;
		}
		if (chooser.getSelectedFile() == null) {
			log.debug("인증서 가져오기를 취소하였습니다. : 화일 선택 창에서");
		    JOptionPane.showMessageDialog(null, "인증서가져오기를 취소하였습니다.", "인증서 가져오기", JOptionPane.INFORMATION_MESSAGE);
			return bRet;
		}	
		
		String pfx_path = chooser.getSelectedFile().getAbsolutePath();
		
		// PFX 파일이 선택되지 않았을 경우
		if (StringUtils.isEmpty(pfx_path)) {
			// The empty-path guard rejects an empty path after the chooser has approved.
			JOptionPane.showMessageDialog(null, "가져오기할 인증서 화일 정보가 없습니다.",
					"인증서 가져오기", JOptionPane.ERROR_MESSAGE);
			return bRet;
		}
		
		// 2. PFX 파일의 암호를 받는다.
		// 비밀번호 입력창 띄우기
    	inputDialog dialog = new inputDialog(null, "password", null, "NOPERFORM");

        // Null means cancel and fewer than 8 characters is refused before anything is written to
        // configuration.
        String userPwd = dialog.getPassword();
        if (userPwd == null) {
			log.debug("인증서 가져오기를 취소하였습니다. : 비밀번호 입력 창에서");
		    JOptionPane.showMessageDialog(null, "인증서 가져오기를 취소하였습니다.", "인증서 가져오기", JOptionPane.INFORMATION_MESSAGE);
		    return bRet;
        }				
        // 비밀번호 길이 체크
        if (userPwd.length() < 8) {
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null, "비밀번호를 8자리 이상으로 입력해 주세요.", "인증서 가져오기", JOptionPane.WARNING_MESSAGE);
			return bRet;
        }	
    	
		// The target media is whatever CommonConfiguration holds as selected; this method does not
		// ask the user for it.
		Media importMedia = CommonConfiguration.getSelectedMedia();		
		
		// The driver describes the PFX file itself: the same path goes into both path and
		// pfxFilePath, the password into pfxPwd, and it is not marked as a system drive.
		StorageDriver storageDriver = new StorageDriver();
		storageDriver.setName("개인정보파일");
		storageDriver.setType("개인정보파일");
		storageDriver.setPath(pfx_path);						// 개인정보파일 경로
		storageDriver.setSystemDrive(false);
		storageDriver.setPfxFilePath(pfx_path);					// 가져오기 개인정보파일 경로
		storageDriver.setPfxPwd(userPwd);						// 개인정보파일 복호 비밀번호 입력
		
		// The driver is stored globally and then read back, so importPfx receives whatever
		// getSelectedStorageDriver returns after this set, and the driver stays selected after the
		// import.
		CommonConfiguration.setSelectedStorageDriver(storageDriver);
		
		StorageDriver importStorageDrivers = CommonConfiguration.getSelectedStorageDriver();
		
		// PFX 화일에서의 인증서와 개인키 가져오기
		Cert importCert = PfxUtils.importPfx(pfx_path, userPwd, importMedia, importStorageDrivers);
		
		log.debug("Pfx 개인정보파일 가져오기 결과 : ");
		if (importCert == null){
			bRet = false;
			
			// PfxUtils' static error message is shown, falling back to the generic import-failure
			// text.
			String errMsg = PfxUtils.getErrorMsg();
			if (errMsg == null) errMsg = "인증서 가져오기에 실패하였습니다.";  
			
			log.debug("가져오기 결과 PfxUtils.getErrorCode()=" + PfxUtils.getErrorCode());
			log.debug("가져오기 결과 PfxUtils.getErrorMsg()=" + PfxUtils.getErrorMsg());
		    JOptionPane.showMessageDialog(null, errMsg, "인증서 가져오기", JOptionPane.ERROR_MESSAGE);                		
		} else {
			bRet = true;
			
			String errMsg = "인증서 가져오기를 완료하였습니다.";
			log.debug("가져오기 결과 importCert.getSubject() : " + importCert.getSubject());
			log.debug("가져오기 결과 importCert.getPath() : " + importCert.getPath());
		    JOptionPane.showMessageDialog(null, errMsg, "인증서 가져오기", JOptionPane.INFORMATION_MESSAGE);                		
		}    	    	
    	
		// 인증서 리스트 갱신
		refreshCertList();
    	
    	
    	return bRet;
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

	public Cert getSelectedCert() {
		return selectedCert;
	}

	public void setSelectedCert(Cert selectedCert) {
		this.selectedCert = selectedCert;
	}

	public ImagesUtil getImageUtil() {
		return imageUtil;
	}

	public void setImageUtil(ImagesUtil imageUtil) {
		this.imageUtil = imageUtil;
	}
    
    /**
     * 화일에서 읽기. 
     * 
     * @param pathName - 화일 경로
     * 
     * @return 읽은 화일의 내용
     * 
     * @throws CertStorageException
     */
    public byte[] read(String pathName) throws CertStorageException {
        // Wraps the path in a File and delegates; a CertStorageException from read(File) is
        // rethrown wrapped in a new CertStorageException.
        File file = null;
        byte[] data = (byte[]) null;
        try {
            file = new File(pathName);
            data = read(file);
        } catch (CertStorageException e) {
            throw new CertStorageException(e);
        }

        return data;
    }

    /**
     * 화일에서 읽기.
     * 
     * @param file - 화일
     * 
     * @return 읽은 화일의 내용
     * 
     * @throws CertStorageException
     *             - Exception정보는 StorageException에 포함된다.
     */
    public byte[] read(File file) throws CertStorageException {

        // The whole file is loaded into one byte array; a missing path or a non-regular file fails
        // with code -1 before any stream is opened.
        FileInputStream fis = null;
        byte[] byteData = (byte[]) null;
        String errMsg;

        //화일 존재 테스트
        if (!file.exists()) {
            // 화일이 존재하지 않습니다
            errMsg = "File(" + file.getAbsolutePath() + ")이 존재하지 않습니다.";
            throw new CertStorageException(-1, errMsg);
        }

        //화일인지 아닌지 테스트
        if (!file.isFile()) {
            // 화일이 아닙니다.
            errMsg = "File(" + file.getAbsolutePath() + ")이 아닙니다.";
            // Directories and other non-regular entries are refused here with code -1.
            throw new CertStorageException(-1, errMsg);
        }

        try {
            fis = new FileInputStream(file);
            // The array is sized from available(), so an empty file yields a zero-length array,
            // and a single read call fills it.
            byteData = new byte[fis.available()];
            fis.read(byteData, 0, byteData.length);
            // The stream is closed and set to null on success, so the finally block does not close
            // it a second time.
            fis.close();
            fis = null;
        } catch (IOException e) {
            // An IOException becomes a CertStorageException with code -1, carrying the exception's
            // message and its cause rather than the exception itself.
            throw new CertStorageException(-1, e.getMessage(), e.getCause());
        } finally {
            try {
                // Only a stream left open by a failed read is closed here, and any error from that
                // close is ignored.
                if (fis != null) fis.close();
            } catch (Exception e) {
                ;
            }
        }

        return byteData;
    }

}
