package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.log4j.Logger;

/**
 * 텍스트를 입력할 수 있는 대화상자 클래스<br/>
 * <br/>
 * 대화상자 종류에 따라 상이한 대화상자가 출력된다.
 * <li>"pfx"는 인증서 파일 암호 대화창이다. 암호를 입력하면 파일로부터 인증서 목록을 읽어낸다.</li>
 * <li>"token"은 스마트카드의 PIN 암호 대화창이다. PIN을 입력하면 스마트카드로부터 인증서를 가져온다.</li>
 * <li>"modifyPassword"는 암호 변경 대화창이다.</li><br/>
 */
public class inputDialogToken extends JDialog {
	private static final long serialVersionUID = 2766753267679676688L;
	private static Logger log = Logger.getLogger(inputDialogToken.class);

	// PIN 번호 입력창의 인증서 가져오기 OR 인증서 선택 갱신 구분
	public static final String ACTIONPERFORM_TYPE_NOPERFORM = "NOPERFORM";
	/**
	 * This default means confirm loads and shows certificates. NOPERFORM only records the entered
	 * password.
	 */
	public static final String ACTIONPERFORM_TYPE_SHOWCERTLIST = "showCertList";

	private String password = null; // 사용자가 입력한 비밀번호

	/**
	 * The parent main dialog receives the certificate list or the PIN. It is also the modal owner
	 * passed to super.
	 */
	private CommonMainDialog frame = null;
	private String actionPerform_Type = ACTIONPERFORM_TYPE_SHOWCERTLIST;
	private JPasswordField passwordField; // 비밀번호필드
	private JPasswordField oldPasswordField; // 이전 비밀번호 필드
	private JPasswordField newPasswordField; // 새 비밀번호 필드
	private JPasswordField newPasswordCheckField; // 새 비밀번호 재입력 필드
	private JLabel messageLabel; // 메시지 레이블
	private JButton confirmButton; // 확인 버튼
	private JButton cancleButton; // 취소 버튼

	private JPanel mainPanel; // InputDialog 메인 패널

	private String dialogTitle = null; // 창제목
	private String dialogMessage = null; // 사용자 안내메시지
	private String dialogType = null; // token, pfx, modifyPassword

	/**
	 * This is used as both the storage path and the PFX file path when listing certificates. It is
	 * null when built with the two-argument constructor.
	 */
	private String pfxPath = null;

	/**
	 * 생성자 대화상자 종류로부터 JDialog 객체를 생성한다.
	 */
	public inputDialogToken(CommonMainDialog frame, String dialogType) {
		super(frame, true);
		init(frame, dialogType, null, ACTIONPERFORM_TYPE_SHOWCERTLIST);
	}

	public inputDialogToken(CommonMainDialog frame, String dialogType,
			String pfxPath) {
		super(frame, true);
		init(frame, dialogType, pfxPath, ACTIONPERFORM_TYPE_SHOWCERTLIST);
	}

	public inputDialogToken(CommonMainDialog frame, String dialogType,
			String pfxPath, String actionPerform_Type) {
		super(frame, true);
		init(frame, dialogType, pfxPath, actionPerform_Type);
	}

	/**
	 * 대화상자 종류에 맞게 제목, 크기를 정하고 대화상자를 띄운다.
	 */
	private void init(CommonMainDialog frame, String dialogType, String pfxPath,
			String actionPerform_Type) {
		this.frame = frame;
		this.dialogType = dialogType;
		this.pfxPath = pfxPath;
		this.actionPerform_Type = actionPerform_Type;

		// "modifyPassword" gets the larger three-field layout. Every other type, including null or
		// unknown values, gets the single-field PIN layout.
		if ("modifyPassword".equals(this.dialogType)) { // 비밀번호 암호 입력창
			this.dialogTitle = "비밀키 암호 입력";
			this.setSize(310, 200);
		} else {
			this.dialogTitle = "PIN 비밀번호 입력";
			this.dialogMessage = "PIN 비밀번호를  입력하십시오.";
			this.setSize(290, 115);
		}

		this.initFrame();
		this.addWindowListener(new WindowAdapter() {
			// Closing the window disposes without setting a password, so the caller sees the same
			// result as Cancel.
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	/**
	 * 대화상자 초기화 메소드
	 */
	private void initFrame() {
		this.setTitle(dialogTitle);
		this.setResizable(false);
		this.setContentPane(initPanel());

		// The dialog is modal, so the setVisible(true) call at the end blocks the constructor
		// until dispose(). Size must therefore be set before initFrame runs. The size is clamped
		// to the screen, then the dialog is centred. For example, 290x115 on a 1920x1080 screen
		// gives a location of (815, 482).
		Dimension MONITOR_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > MONITOR_SIZE.height)
			frameSize.height = MONITOR_SIZE.height;
		if (frameSize.width > MONITOR_SIZE.width)
			frameSize.width = MONITOR_SIZE.width;
		this.setLocation((MONITOR_SIZE.width - frameSize.width) / 2,
				(MONITOR_SIZE.height - frameSize.height) / 2);

		// This runs last, after the content pane and location are set. In a modal dialog the
		// caller gets control back only after the dialog is disposed, and can then read
		// getPassword().
		this.setVisible(true);
	}

	/**
	 * 대화상자의 기본패널(JPanel)에 각 개별 컴포넌트를 추가한다
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel initPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			// The null layout means every component is placed by its own setBounds coordinates.
			// Moving or resizing one does not shift the others.
			mainPanel.setLayout(null);
			if ("modifyPassword".equals(this.dialogType)) {
				mainPanel.add(getMessageLabel("PIN 비밀번호를  입력하십시오.", 60, 2,
						200, 25));
				mainPanel.add(getMessageLabel("(8자리 이상)", 60, 20, 200, 25));

				mainPanel.add(getMessageLabel("이전 암호", 20, 58, 90, 25));
				mainPanel.add(getMessageLabel("새암호", 20, 82, 90, 25));
				mainPanel.add(getMessageLabel("새암호(재입력)", 20, 105, 90, 25));

				mainPanel.add(getMessageLabel(":", 108, 58, 10, 25));
				mainPanel.add(getMessageLabel(":", 108, 82, 10, 25));
				mainPanel.add(getMessageLabel(":", 108, 105, 10, 25));

				mainPanel.add(getOldPasswordField(), null);
				mainPanel.add(getNewPasswordField(), null);
				mainPanel.add(getNewPasswordCheckField(), null);

				mainPanel.add(getModifyPasswordConfirmButton(), null);
				mainPanel.add(getModifyPasswordCancleButton(), null);
			} else {
				mainPanel.add(getCancleButton(), null);
				mainPanel.add(getMessageLabel(), null);

				if ("token".equals(this.dialogType)) {
					mainPanel.add(getPinConfirmButton(), null);
					mainPanel.add(getPinPasswordField(), null);
				} else if ("pfx".equals(this.dialogType)) {
					mainPanel.add(getConfirmButton(), null);
					mainPanel.add(getPasswordField(), null);
				} else {
					// An unrecognised dialog type switches to NOPERFORM. Confirm then only stores
					// the password and closes, without loading any certificates.
					this.actionPerform_Type = ACTIONPERFORM_TYPE_NOPERFORM;
					mainPanel.add(getConfirmButton(), null);
					mainPanel.add(getPasswordField(), null);
				}
			}
		}

		return mainPanel;
	}

	/**
	 * 비밀번호 변경 - 확인버튼 
	 */
	private JButton getModifyPasswordConfirmButton() {
		// confirmButton is shared by all confirm getters. Whichever getter runs first fixes its
		// bounds and listener, and later getters return that same instance unchanged.
		if (confirmButton == null) {
			confirmButton = new JButton("확인");
			confirmButton.setBounds(70, 140, 70, 25);
			confirmButton.setMargin(new Insets(2, 4, 2, 4));
			confirmButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("확인버튼 Pressed!!");
					processConfirm(newPasswordField); // 확인버튼 이벤트 처리
				}
			});
		}
		return confirmButton;
	}

	/**
	 * 비밀번호 변경 - 취소버튼 
	 */
	private JButton getModifyPasswordCancleButton() {
		if (cancleButton == null) {
			cancleButton = new JButton("취소");
			cancleButton.setBounds(180, 140, 70, 25);
			cancleButton.setMargin(new Insets(2, 4, 2, 4));
			cancleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("취소버튼 Pressed!!");
					dispose();
				}
			});
		}
		return cancleButton;
	}

	/**
	 * 확인버튼 객체를 생성하는 메소드
	 */
	private JButton getConfirmButton() {
		if (confirmButton == null) {
			confirmButton = new JButton("확인");
			confirmButton.setBounds(70, 55, 100, 25);
			confirmButton.setMargin(new Insets(2, 4, 2, 4));
			confirmButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("확인버튼 Pressed!!");
					processConfirm(passwordField); // 확인버튼 이벤트 처리
				}
			});
		}
		return confirmButton;
	}

	/**
	 * 확인버튼 객체를 생성하는 메소드
	 */
	private JButton getPinConfirmButton() {
		// Only the "token" type reaches this getter first, so its listener routes to the
		// smart-card path, processPinConfirm.
		if (confirmButton == null) {
			confirmButton = new JButton("확인");
			confirmButton.setBounds(70, 55, 100, 25);
			confirmButton.setMargin(new Insets(2, 4, 2, 4));
			confirmButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("PIN 확인버튼 Pressed!!");
					processPinConfirm(passwordField); // 확인버튼 이벤트 처리
				}
			});
		}
		return confirmButton;
	}

	/**
	 * 취소버튼 객체를 생성하는 메소드
	 */
	private JButton getCancleButton() {
		if (cancleButton == null) {
			cancleButton = new JButton("취소");
			cancleButton.setBounds(180, 55, 100, 25);
			cancleButton.setMargin(new Insets(2, 4, 2, 4));
			cancleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					log.debug("취소버튼 Pressed!!");
					dispose();
				}
			});
		}
		return cancleButton;
	}

	/**
	 * 메시지를 출력하기 위한 JLabel 객체를 생성하는 메소드
	 */
	private JLabel getMessageLabel() {
		if (messageLabel == null) {
			// dialogMessage is set only for the non-modifyPassword types, which are the only types
			// that add this label.
			messageLabel = new JLabel(dialogMessage);
			messageLabel.setBounds(70, 2, 200, 25);
		}
		return messageLabel;
	}
	
	/**
	 * Unlike the no-argument overload, this creates a new label on every call and caches nothing.
	 */
	private JLabel getMessageLabel(String message, int x, int y, int width, int height) {
		JLabel label = new JLabel(message);
		label.setBounds(x, y, width, height);
		return label;
	}

	/**
	 * 비밀번호 입력 필드 생성하는 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 생성하는 메소드
	 */
	private JPasswordField getPinPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setBounds(70, 25, 200, 25);
			passwordField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// keyTyped reports the Enter key as '\n', so pressing Enter in the field acts
					// the same as the confirm button.
					if (e.getKeyChar() == '\n') {
						log.debug("PinPasswordField ENTER Key Pressed!!");
						processPinConfirm(passwordField); // 확인버튼과 동일한
															// 이벤트 처리
					}
				}
			});
		}
		return passwordField;
	}
	
	/**
	 * 비밀번호 입력 필드 생성하는 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 생성하는 메소드
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setBounds(70, 25, 200, 25);
			passwordField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						log.debug("PasswordField ENTER Key Pressed!!");
						processConfirm(passwordField); // 확인버튼과 동일한 이벤트 처리
					}
				}
			});
		}
		return passwordField;
	}
	
	/**
	 * 기존 비밀번호 입력 필드 생성하는 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 생성하는 메소드
	 */
	private JPasswordField getOldPasswordField() {
		if (oldPasswordField == null) {
			oldPasswordField = new JPasswordField();
			oldPasswordField.setBounds(120, 59, 170, 20);
			oldPasswordField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						log.debug("PasswordField ENTER Key Pressed!!");
						processConfirm(oldPasswordField); // 이 필드의 값으로 확인 처리
					}
				}
			});
		}
		return oldPasswordField;
	}
	
	/**
	 * 비밀번호 변경 - 새 비밀번호 입력 필드 생성하는 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 생성하는 메소드
	 */
	private JPasswordField getNewPasswordField() {
		if (newPasswordField == null) {
			newPasswordField = new JPasswordField();
			newPasswordField.setBounds(120, 84, 170, 20);
			newPasswordField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						log.debug("PasswordField ENTER Key Pressed!!");
						processConfirm(newPasswordField); // 이 필드의 값으로 확인 처리
					}
				}
			});
		}
		return newPasswordField;
	}
	
	/**
	 * 비밀번호 변경 - 새 비밀번호 확인 입력 필드 생성하는 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 생성하는 메소드
	 */
	private JPasswordField getNewPasswordCheckField() {
		if (newPasswordCheckField == null) {
			newPasswordCheckField = new JPasswordField();
			newPasswordCheckField.setBounds(120, 108, 170, 20);
			newPasswordCheckField.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						log.debug("PasswordField ENTER Key Pressed!!");
						processConfirm(newPasswordCheckField); // 이 필드의 값으로 확인 처리
					}
				}
			});
		}
		return newPasswordCheckField;
	}

	/**
	 * 확인버튼 이벤트 처리 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 입력받아서 진행
	 */
	private void processConfirm(JPasswordField passwordField) {
		// The check is length > 7, so at least 8 characters are required. Shorter or empty input
		// shows an error, keeps the dialog open, and leaves the stored password unchanged.
		if ((passwordField.getPassword()).length > 7) { // 8자리 이상
			char[] password_char = passwordField.getPassword();
			String password = "";
			for (int i = 0; i < password_char.length; i++)
				password = password + password_char[i];

			// The password is stored before dispose(), so after the modal constructor returns,
			// getPassword() gives the confirmed value. It stays null if the user cancels or closes
			// the window.
			this.password = password;

			/* 인증서 목록 보기 */
			if (!this.actionPerform_Type
					.equals(ACTIONPERFORM_TYPE_NOPERFORM)) {

				// The PFX path and password travel to the certificate layer through the global
				// selected media and storage driver. Those must be set before CertMgr reads the
				// list.
				Media media = CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_LOADPFX);
				StorageDriver storageDriver = new StorageDriver();
				storageDriver.setName("개인정보파일");
				storageDriver.setType("개인정보파일");
				storageDriver.setPath(pfxPath);
				storageDriver.setSystemDrive(false);
				storageDriver.setPfxFilePath(pfxPath);
				storageDriver.setPfxPwd(password);

				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);
				// The list is cleared first with null, then filled from CertMgr with the entries
				// read using the settings just stored.
				frame.showCertList(null);

				CertMgr certMgr = new CertMgr();

				List<Cert> certList = certMgr.getCertList();
				frame.showCertList(certList);
				
			}

			dispose();
		} else
			JOptionPane.showMessageDialog(mainPanel,
					"PIN 비밀번호를 입력하십시오.",
					"PIN 비밀번호 입력 Error",
					JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * 확인버튼 이벤트 처리 메소드 글자 하나하나가 * 마크로 처리되는 JPasswordField 객체를 입력받아서 진행
	 */
	private void processPinConfirm(JPasswordField passwordField) {
		// The PIN follows the same 8-character minimum as processConfirm. Shorter input shows an
		// error and keeps the dialog open.
		if ((passwordField.getPassword()).length > 7) { // 8자리 이상
			char[] password_char = passwordField.getPassword();
			String password = "";
			for (int i = 0; i < password_char.length; i++)
				password = password + password_char[i];

			this.password = password;

			/* 인증서 목록 보기 */
			if (!this.actionPerform_Type
					.equals(ACTIONPERFORM_TYPE_NOPERFORM)) {

				// For the smart card, the PIN is handed straight to the main dialog, which loads
				// the certificates. No storage driver is built here.
				frame.getCertList(CommonCode.MEDIA_TYPE_SMARTCARD, password);
			}

			dispose();
		} else
			JOptionPane.showMessageDialog(mainPanel,
					" PIN 을 입력하십시오.",
					"PIN 입력 Error", JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
