/*
 * Shows a modal dialog that lists certificates from the selected storage medium, lets the user
 * pick one and confirms it with a password or a token PIN. Construction runs initFrame, whose
 * initPanel loads the list through getCertList, CertMgr and showCertList, which puts a fresh
 * CertListTable into the scroll pane. getSelectedCert reads the selected row and, for disk media,
 * rebuilds the certificate from its certificate and private key files. Selection state is shared
 * through CommonConfiguration and the inherited setters (setMedia, setStorageDriver,
 * setSelectedCert, setUserPassword). Handlers call statusButton to keep the verify and view
 * buttons' enabled state and the tab order in step.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.handle.CertValidator;
import com.fendetra.jws.cert.handle.PolicyValidator;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Opened as a modal dialog (super(parent, true)), and initFrame ends with setVisible(true), so a
 * constructor call blocks until the dialog is disposed; callers read the chosen certificate, media
 * and password from the inherited state afterwards.
 */
public class mainFrame extends CommonMainDialog {
	// information for serial information class
	private static final long serialVersionUID = -1668182508766648132L;
	/** 로고 라벨 */
	private JLabel												logLabel;
	/** 저장매체 선택 프레임 */
	private mediaSelectFrame						mediaSelectFrame;
	/** 버튼 프레임 */
	private JPanel												buttonLabel;
	/** 비밀번호 및 인증서 찾기 프레임 */
	private JPanel												findLabel;
	/** 메인 프레임 */
	private JPanel												mainPanel;
	/** 인증서 리스트 테이블 */
	private JScrollPane										certListPane;
	/** 인증서 검증 버튼 */
	private JButton												cert_VerifyButton;
	/** pfx 찾기 버튼 */
	private JButton												pfx_FindButton;
	/** 확인 버튼 */
	private JButton												confirmButton;
	/** 인증서 보기 버튼 */
	private JButton												cert_ViewButton;
	/** 인증서 관리 버튼 */
	private JButton												cert_ManageButton;
	/** 인증서 신청 버튼 */
	private JButton												cert_IssuanceButton;
	/** 종료 버튼 */
	private JButton												exitButton;
	/** 비밀번호 필드 */
	private JPasswordField								passwordField;
	/** mainDialog 객체 */
	private CommonMainDialog							frame	=	null;
	/** 상단 이미지 byte정보 */
	private byte[]												TitleImage	=	null;
	/**
	 * Medium whose certificates are listed first; a null constructor argument keeps the hard disk
	 * default.
	 */
	private String												MediaType = CommonCode.MEDIA_TYPE_HARDDISK;

	/**
	 * Returns only after the dialog is closed by confirm, by exit or by the USB token path, since
	 * the modal dialog is shown from initFrame.
	 */
	public mainFrame(Frame parent, String mediaType) {
		super(parent, true);
		if(mediaType != null) MediaType = mediaType;
		initFrame();
	}

	/**
	 * Same as the other constructor, but non-null TitleImage bytes replace the bundled logo bitmap
	 * in getLogoLabel.
	 */
	public mainFrame(Frame parent, byte[] TitleImage, String mediaType) {
		super(parent, true);
		this.TitleImage	=	TitleImage;
		if(mediaType != null) MediaType = mediaType;
		initFrame();
	}

	private void initFrame() {
		// The look and feel is set before any component is created so that the new components use
		// it; if it cannot be set, the stack trace is printed and Swing's current look stays.
		String strLookAndFell =	UIManager.getSystemLookAndFeelClassName();
		
		try {
			UIManager.setLookAndFeel(strLookAndFell);

		} 
		catch (ClassNotFoundException e) { e.printStackTrace();	}
		catch (InstantiationException e) { e.printStackTrace(); }
		catch (IllegalAccessException e) { e.printStackTrace(); }
		catch (UnsupportedLookAndFeelException e) { e.printStackTrace(); }

		// The fixed 450x440 size matches the absolute bounds of the null-layout panels, e.g. the
		// button row at y 375 with height 40 ends at 415.
		setSize(450, 440);
		setTitle( "인증서" );
		setContentPane(initPanel());
		setResizable(false);

		// Centres the dialog. For a 1920x1080 screen and a 450x440 frame the location is (735,
		// 320); clamping the frame size first keeps the offset from going negative on a smaller
		// screen.
		Dimension monitorSize =	Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize =	getSize();

		if (frameSize.height > monitorSize.height) {
			frameSize.height =	monitorSize.height;
		}
		
		if (frameSize.width	>	monitorSize.width)
		{
			frameSize.width	=	monitorSize.width;
		}
		
		setLocation((monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2);
		// The traversal policy is built after initPanel because setTableOrder reads components
		// created there; showing the dialog comes last because that call blocks.
		setFocusTraversalPolicy(setTableOrder());
		setVisible(true);
	}

	/**
	 * Tab Key Focus 지정 함수
	 */

	private handicappedFocusTraversalPolicy setTableOrder()
	{
		// The capacity is only a starting size: the list holds 14 entries when the verify and view
		// buttons are enabled and 12 when they are not, and the Vector grows as needed.
		Vector<Component>	order	=	new	Vector<Component>(11);

		/*
		 * mainFrame 인증서 
		 * password text field / 확인버튼
		 * 인증서 검증 / 인증서 보기 등 부가버튼
		 * 저장매체 선택 등
		 * 인증서 list 및 pfx 찾기 버튼 
		 */
		order.add(passwordField);
		order.add(confirmButton);
		// Disabled verify and view buttons are left out of the tab cycle; statusButton rebuilds
		// this order whenever it changes their state.
		if(cert_VerifyButton.isEnabled())
		{
			order.add(cert_VerifyButton);
			order.add(cert_ViewButton);
		}
		order.add(cert_ManageButton);
		order.add(cert_IssuanceButton);
		order.add(exitButton);
		// Expects mediaSelectFrame to have at least five child components at indexes 0 to 4;
		// getComponent throws ArrayIndexOutOfBoundsException otherwise.
		order.add(mediaSelectFrame.getComponent(0));
		order.add(mediaSelectFrame.getComponent(1));
		order.add(mediaSelectFrame.getComponent(2));
		order.add(mediaSelectFrame.getComponent(3));
		order.add(mediaSelectFrame.getComponent(4));
		// Takes the component from whatever table is the current viewport view, so the order must
		// be rebuilt after showCertList swaps the table, which it does through statusButton.
		order.add(certListPane.getViewport().getView().getComponentAt(1, 0));
		order.add(pfx_FindButton);
		
		handicappedFocusTraversalPolicy policy = new handicappedFocusTraversalPolicy(order);
		
		return policy;
	}
	
	/**
	 * 메인 프레임 Construct 초기화 함수
	 */
	private JPanel initPanel() {
		// Built once. imageUtil must exist before mediaSelectFrame and the logo, and mainPanel and
		// the button panel must exist before getCertList, because showCertList adds the scroll
		// pane to mainPanel and statusButton enables the verify and view buttons.
		if (mainPanel == null) {
			imageUtil = new ImagesUtil();
			mediaSelectFrame = new mediaSelectFrame(imageUtil, this);

			mainPanel = new JPanel();
			mainPanel.setLayout(null);
			mainPanel.add(getLogoLabel(), null);
			mainPanel.add(getButtonLabel(), null);
			// The first load passes a null PIN, so smart card or token drivers start with a null
			// PIN.
			getCertList(MediaType, null);

			mainPanel.add(getFindLabel(), null);
			mainPanel.add(mediaSelectFrame, null);
			// Marks the starting medium in the selector after the list for it has been loaded.
			mediaSelectFrame.setSelectedMedia(MediaType);
		}

		return mainPanel;
	}
	
	/**
	 * 인증서 찾기 버튼 및 비밀번호 입력 위치 초기화
	 */
	private JPanel getFindLabel() {
		if (findLabel == null) {
			findLabel = new JPanel();
			findLabel.setLayout(null);
			// Placed at y 325 to 365, between the certificate list (y 190 to 320) and the button
			// row (y 375).
			findLabel.setBounds(new	Rectangle(10, 325, 420, 40));
			findLabel.setBorder(new TitledBorder(""));
			findLabel.add(getpfx_FindButton(), null);
			findLabel.add(getPasswordLabel(), null);
			findLabel.add(getPasswordField(), null);
			findLabel.add(getConfirmButton(), null);
		}

		return findLabel;
	}

	/**
	 * 부가기능 버튼 초기화
	 */
	private JPanel getButtonLabel() {
		if (buttonLabel	== null) {
			buttonLabel	= new JPanel();
			buttonLabel.setLayout(null);
			buttonLabel.setBounds(new Rectangle(15, 375 , 415, 40));
			buttonLabel.add(getCert_VerifyButton(), null);
			buttonLabel.add(getCert_ViewButton(), null);
			buttonLabel.add(getCert_ManageButton(), null);
			buttonLabel.add(getCert_IssuanceButton(), null);
			buttonLabel.add(getExitButton(), null);
		}

		return buttonLabel;
	}

	/**
	 * 로고 부분 panel 초기화
	 */
	private JLabel getLogoLabel() {
		if	(logLabel == null) {
			if(TitleImage != null)
			{
				// Caller-supplied image bytes take precedence; otherwise the bundled bitmap is
				// loaded by name.
				logLabel =new JLabel( imageUtil.createImageIcon(TitleImage,"log"));
			}else{
				logLabel =new JLabel( imageUtil.createImageIconBmp("LOGO_FendeTra_1.bmp","log"));
			}
			logLabel.setBounds(new Rectangle(10, 10, 420, 85));
		}

		return	logLabel;
	}
	
	/**
	 * 비밀번호 Label 초기화
	 */
	private JLabel getPasswordLabel() {
		// Creates a new label on every call; getFindLabel calls it once, when the find panel is
		// first built.
		JLabel password	=	new JLabel("비밀번호");
		password.setBounds(new Rectangle(130,8,50,25));
		return password;
	}

	/**
	 * 선택된 인증서 및 비밀번호 검증
	 */
	private void confirmCert(JPasswordField field) 
	{
		// Disk-media confirmation: needs a selected row and a password of at least 8 characters,
		// then checks the password against the certificate's private key through PrikeyMgr.
		log.debug("confirmCert method called!!");
		Cert cert =	getSelectedCert();
		if (cert == null) 
		{
			log.debug("인증서를 선택해 주세요.");
			JOptionPane.showMessageDialog(null,"인증서를 선택해 주세요.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Counts characters, so a 7-character password such as "abc1234" is rejected before any
		// key check, and the selected certificate's subject is cleared.
		if (field.getPassword().length < 8) 
		{
			log.debug("비밀번호를 8자리 이상으로 입력해 주세요.");
			JOptionPane.showMessageDialog(null,"비밀번호를 8자리 이상으로 입력해 주세요.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
			cert.setSubject("");
			return;
		}
		// The characters are turned into a String here because both PrikeyMgr.checkPassword and
		// setUserPassword take one.
		String password	=	new String(field.getPassword());
		log.debug("개인키경로 : " + cert.getPath());
		// Only a matching password is stored through setUserPassword and closes the dialog; a
		// wrong one clears the field and the cert subject and leaves the dialog open, and a later
		// right one gives the subject back.
		if (PrikeyMgr.checkPassword(cert, password)) 
		{
			// 비밀번호가 맞음
			log.debug("올바른 패스워드 값입니다.");
			try {
				// If parsing fails, the trace is printed and the subject keeps whatever it had,
				// but the password is still stored and the dialog still closes.
				cert.setSubject(new CertParse().parse(cert.getCertbuf()).getSubject());
			} catch (CertParseException e) {
				e.printStackTrace();
			}
			setUserPassword(password);
			dispose();
		}
		else
		{
			// 비밀번호가 틀림.
			log.debug("인증서 비밀번호가 올바르지 않습니다.");
			JOptionPane.showMessageDialog(null,"인증서 비밀번호가 올바르지 않습니다.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
			field.setText("");
			cert.setSubject("");
		}
	}

	/**
	 * 선택된 인증서 및 비밀번호 검증
	 */
	private void confirmCert_USBTOKEN(JPasswordField field, String tokenPath) 
	{
		log.debug("confirmCert method called!!");
		Cert cert =	getSelectedCert();
		if (cert == null) 
		{
			log.debug("인증서를 선택해 주세요.");
			JOptionPane.showMessageDialog(null,"인증서를 선택해 주세요.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Token confirmation skips the password field and the length check: the PIN comes from an
		// inputDialogToken, is stored on the certificate with the token library path, and the
		// dialog closes whatever was entered.
		cert.setTokenChk(true);
		inputDialogToken dialog = new inputDialogToken(frame, "token", null, "NOPERFORM");
		String password	=	dialog.getPassword();
		log.debug("password entered");
		cert.setTokenLibraryPath(tokenPath);
		cert.setTokenPinNumber(password);
		dispose();
		
	}
	
	/**
	 * 비밀번호 용 TextField 초기화
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField =	new JPasswordField();
			passwordField.setBounds(new	Rectangle(180, 8, 120, 25));
			// Enter is caught in keyTyped as the '\n' character and always takes the disk path
			// confirmCert, whereas the confirm button chooses by medium.
			passwordField .addKeyListener(new KeyAdapter() {
				public void keyTyped (KeyEvent e) {
					if(e.getKeyChar()=='\n')
					{
						log.debug("Password Enter Pressed!!");
						confirmCert(passwordField);
					}
				}
				
			});
		}

		return	passwordField;
	}

	/**
	 * 확인 버튼 초기화
	 */
	private JButton getConfirmButton() {
		if
		(confirmButton == null) {
			confirmButton = new	JButton("확인");
			setTitle("확인");
			confirmButton.setBounds(305, 8, 110, 25);
			confirmButton.setMargin(new Insets(2, 4, 2, 4));
			confirmButton.addActionListener(new	ActionListener()
				{
					public void actionPerformed (ActionEvent e) 
					{
						log.debug("확인버튼 Pressed!!");
						
						// The USB token medium is recognised by equality with the Media looked up
						// by id "USBTOKEN"; the token flag is set in CommonConfiguration before
						// either confirmation runs.
						Media media = CommonConfiguration.getSelectedMedia();
						if (media.equals(CommonConfiguration.getMediaByMID("USBTOKEN"))) 
						{
							CommonConfiguration.setTokenChk(true);
							String tokenPath = CommonConfiguration.getTokenPath();
							confirmCert_USBTOKEN(passwordField,tokenPath);
						}
						else
						{
							CommonConfiguration.setTokenChk(false);
							confirmCert(passwordField);
						}						
					}
				}
			);
		}
		
		return	confirmButton;
	}

	/**
	 * 인증서 Find 버튼 초기화
	 */
	private JButton getpfx_FindButton()
	{
		if (pfx_FindButton == null)
		{
			pfx_FindButton =	new JButton("인증서 찾기");
			setTitle("인증서 찾기");
			pfx_FindButton.setBounds(10, 8, 110, 25);
			pfx_FindButton.setMargin(new Insets(2, 4, 2, 4));
			pfx_FindButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					log.debug("pfx_FindButton Pressed!!");
					int rVal;

					// Clears any typed password so that it cannot be used with the file about to
					// be chosen.
					if(passwordField.getPassword().length>0 ) {
						passwordField.setText("");
					}
					JFileChooser chooser	=	new	JFileChooser();
					FileNameExtensionFilter filter	=	new	FileNameExtensionFilter("Personal Information Exchange(*.pfx, *.p12)", "pfx",	"p12");
					chooser.setFileFilter(filter);

					// Open	dialog
					rVal =	chooser.showOpenDialog(	mainFrame.this);

					// Only an approved choice is processed; cancel is just logged, and any other
					// chooser result does nothing.
					if (rVal	== JFileChooser.APPROVE_OPTION) {

						String pfx_path	=	chooser.getSelectedFile().getAbsolutePath();

						// With this flag set, getSelectedCert loads the sign or km certificate and
						// key from a fixed folder under the system program-files directory instead
						// of from the listed row's path.
						CommonConfiguration.setCertSearchChk(true);
						// The password is read from dia after the constructor returns; isPfxChk
						// and the pfx policy string are read from CommonConfiguration.
						inputDialog dia =	new	inputDialog(
							mainFrame.this,
							"pfx",
							pfx_path
						);
						if(CommonConfiguration.isPfxChk()){							
						
							String certPolicy =CommonConfiguration.getPfxCertPolicy();
							System.out.println("certPolicy: "+certPolicy);

							PolicyValidator policyValidator = new PolicyValidator();
							// When CV_ANYPOLICY is "1", the policy check is skipped; otherwise the
							// pfx password is copied only if its policy validates. In both cases
							// the field is locked so confirmation uses that password, and
							// showCertList unlocks it later when isPfxStatus is false.
							if("1".equals(CommonConfiguration.getCV_ANYPOLICY()) ){
								passwordField.setText(dia.getPassword());
								passwordField.setEditable(false);
							}else{	
								if( policyValidator.validatePolicy(certPolicy)){
									passwordField.setText(dia.getPassword());
									passwordField.setEditable(false);	
								
								}
							}
						}

						// Selects column 1 of the first row of the current table and clears the
						// medium selection by passing an empty string.
						CertListTable certListTable =	(CertListTable)certListPane.getViewport().getView();
						certListTable.changeSelection(0, 1,	false, false);
						mediaSelectFrame.setSelectedMedia("");
					}

					if (rVal ==	JFileChooser.CANCEL_OPTION) {
						log.debug("You pressed cancel");
						log.debug("");
					}
				}
			});
			
			// When focus leaves the find button, a non-empty table gets a selection (row 0 if
			// none) and the verify and view buttons are enabled; an empty table sends focus to the
			// password field.
			pfx_FindButton.addFocusListener(new FocusAdapter () {
				public void	focusLost (FocusEvent e) {
					CertListTable certListTable =	(CertListTable)certListPane.getViewport().getView();
					if(certListTable.getRowCount()!= 0)
					{
						if(certListTable.getSelectedRow() == -1)
						{
							certListTable.changeSelection(0, 1,	false, false);
						}
						else
						{
							certListTable.changeSelection(certListTable.getSelectedRow(), 1,	false, false);
						}
						
						statusButton(true);						
					}
					else
					{
						passwordField.grabFocus();
					}
				}
			});
		}
		
		return pfx_FindButton;
	}

	/**
	 * 인증서 검증 버튼 초기화
	 */
	private JButton getCert_VerifyButton() {
		if (cert_VerifyButton == null) {
			cert_VerifyButton = new	JButton("인증서 검증");
			setTitle("인증서 검증");
			cert_VerifyButton.setBounds(1, 0, 80, 25);
			cert_VerifyButton.setMargin(new Insets(2, 4, 2, 4));
			cert_VerifyButton.addActionListener(	
				new	ActionListener() 
				{
					public void actionPerformed	(ActionEvent e) 
					{
						log.debug("인증서 검증 버튼 Pressed!!");
						Cert cert =	getSelectedCert();
						if (cert ==	null) 
						{
							log.debug("cert is null.");
							JOptionPane.showMessageDialog(null,"인증서를 선택해 주세요.", "가입자 알림", JOptionPane.WARNING_MESSAGE);
						}
						else 
						{
							// Validation check
							log.debug("cert.getSubject()=" +	cert.getSubject());
							
							CertValidator certValidator = new	CertValidator();
							// validateCertForCRL gives the pass or fail result, and getErrorMsg
							// may give a text for it.
							boolean	bRet = certValidator.validateCertForCRL(cert);
							
							String sRetMsg = certValidator.getErrorMsg();
							// A non-blank validator message wins; only a null or blank one is
							// replaced by a text chosen by the result, e.g. false with an empty
							// message shows the validity-period text.
							if( (sRetMsg == null) || "".equals(sRetMsg.trim())  )
							{
								if(bRet)
								{
									sRetMsg = "유효한 인증서 입니다.";
								}
								else
								{
									sRetMsg = "인증서의 유효 기간이 만료되었거나 아직 유효하지 않습니다.";
								}
							}
							JOptionPane.showMessageDialog(null,	sRetMsg, "가입자 알림", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			);
		}

		return cert_VerifyButton;
	}

	/**
	 * 인증서 보기 버튼 초기화
	 */
	private JButton getCert_ViewButton() {
		if (cert_ViewButton == null) {
			cert_ViewButton = new	JButton("인증서 보기");
			setTitle("인증서 보기");
			cert_ViewButton.setName("인증서 보기");
			cert_ViewButton.setBounds(82, 0, 80, 25);
			cert_ViewButton.setMargin(new Insets(2, 4, 2, 4));
			cert_ViewButton.addActionListener(new	ActionListener() {
				public void	actionPerformed	(ActionEvent e) {
					log.debug("인증서 보기 버튼 Pressed!!");
					viewCert(getSelectedCert());
				}
			}
				);
		}
		return	cert_ViewButton;
	}

	/**
	 * 인증서 관리 등록 버튼 초기화
	 */
	private JButton getCert_ManageButton() {
		if (cert_ManageButton == null) {
			cert_ManageButton =	new JButton("인증서 관리");
			setTitle("인증서 관리");
			cert_ManageButton.setBounds(163, 0, 80, 25);
			cert_ManageButton.setMargin(new Insets(2, 4, 2, 4));
			cert_ManageButton.addActionListener(new	ActionListener() {
				public void	actionPerformed	(ActionEvent e) {
					log.debug("인증서 관리 버튼 Pressed!!");
					log.debug("인증서 관리 : 시작");
					// The medium and driver are captured before the management dialog opens and
					// written back to this dialog and to CommonConfiguration afterwards, so
					// refreshCertList lists the same medium as before.
					Media media =	CommonConfiguration.getSelectedMedia();
					StorageDriver storageDrivers =	CommonConfiguration.getSelectedStorageDriver();
					new	managerCertDialog(mainFrame.this);
					mainFrame.this.setMedia(media);
					mainFrame.this.setStorageDriver(storageDrivers);
					CommonConfiguration.setSelectedMedia(media);
					CommonConfiguration.setSelectedStorageDriver(storageDrivers);
					refreshCertList();
					log.debug("인증서 관리 : 종료");
				}
			}
			);
		}

		return	cert_ManageButton;
	}

	/**
	 * 인증서 신청 버튼 초기화
	 */
	private JButton getCert_IssuanceButton() {
		if (cert_IssuanceButton ==	null) {
			cert_IssuanceButton = new JButton("인증서 신청");
			setTitle("인증서 신청");
			cert_IssuanceButton.setBounds(244, 0, 80, 25);
			cert_IssuanceButton.setMargin(new Insets(2, 4, 2, 4));
			cert_IssuanceButton.addActionListener(new ActionListener() {
				public void	actionPerformed	(ActionEvent e) {
					log.debug("인증서 신청 버튼 Pressed!!");
					
					try {
						// Opens the application page in the system browser through Desktop; URI
						// and I/O failures only print a stack trace.
						Desktop.getDesktop().browse(new URI("https://ra.example/customer/tk/Main.jsp?Y3Jvc3NjZXJ0=YOUR_ACCESS_TOKEN"));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
					
				}
			}
			);
		}
		return cert_IssuanceButton;
	}

	/**
	 * 종료버튼 초기화
	 */
	private JButton getExitButton()
	{
		if	(exitButton == null)
		{
			exitButton = new JButton("종료");
			setTitle("종료");
			exitButton.setBounds(325, 0, 80, 25);

			exitButton.setMargin(new Insets(2, 4, 2, 4));
			exitButton.addActionListener(new ActionListener() {
				public void	actionPerformed	(ActionEvent e) {
					System.out.println("종료 버튼 Pressed!!");
					log.debug("종료 버튼 Pressed!!");
					// Sets the user DN flag to -1 and clears the medium, driver and selected
					// certificate before closing, so the blocked caller sees no selection.
					CommonConfiguration.setGetUserDnFlag(-1);
					mainFrame.this.setMedia(null);
					mainFrame.this.setStorageDriver(null);
					mainFrame.this.setSelectedCert(null);
					mainFrame.this.dispose();
					
				}
			}
			);
		}
		
		return exitButton;
	}

	/**
	 * 상태버튼 정보 설정
	 */
	public void statusButton(boolean type)
	{
		// Rebuilding the policy is required because setTableOrder includes the verify and view
		// buttons only when they are enabled.
		cert_VerifyButton.setEnabled(type);
		cert_ViewButton.setEnabled(type);
		setFocusTraversalPolicy(setTableOrder());
	}
	
	/**
	 * 인증서 리스트 정보 받아오기
	 */
	public void getCertList(String mediaType,String pinNumber) 
	{
		// The Media found for the id is stored on this dialog and in CommonConfiguration before
		// CertMgr is asked for the list, and getCertList is called with no arguments.
		Media media	=	CommonConfiguration.getMediaByMID(mediaType);
		setMedia(media);
		CommonConfiguration.setSelectedMedia(media);
		if (CommonCode.MEDIA_TYPE_HARDDISK.equals(mediaType) || CommonCode.MEDIA_TYPE_REMOVABLEDISK.equals(mediaType)) 
		{
		}
		else if (CommonCode.MEDIA_TYPE_SMARTCARD.equals(mediaType)) 
		{
			// Smart card and USB token media get a driver built from pinNumber; the token driver
			// takes pinNumber as both its PIN and its DLL name.
			StorageDriver sd = new StorageDriver();
			sd.setName("스마트카드");
			sd.setType("스마트카드");
			sd.setPath("");
			sd.setSystemDrive(false);
			sd.setPIN(pinNumber);
			setStorageDriver(sd);
			CommonConfiguration.setSelectedStorageDriver(sd);
		}
		else if (CommonCode.MEDIA_TYPE_UBIKEY.equals(mediaType)) 
		{
		}
		else if (CommonCode.MEDIA_TYPE_USBTOKEN.equals(mediaType)) 
		{
			StorageDriver sd = new StorageDriver();
			sd.setName("보안토큰");
			sd.setType("보안토큰");
			sd.setPath("");
			sd.setSystemDrive(false);
			sd.setPIN(pinNumber);
			sd.setDllName(pinNumber);
			setStorageDriver(sd);
			CommonConfiguration.setSelectedStorageDriver(sd);
		}
		CertMgr certMgr =	new CertMgr();
		java.util.List<Cert> certList =	certMgr.getCertList();
		showCertList(certList);
	}

	/**
	 * 인증서 리스트 정보 화면에 출력하기
	 */
	public void showCertList(java.util.List<Cert> certList)
	{
		// Each call builds a new table with new listeners, so handlers read the current table from
		// the viewport instead of holding this one.
		CertListTable listTable	=	new	CertListTable(certList,	"certList");
		listTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent	e) {
				// If double click occurred
				if (e.getClickCount() == 2 && e.getButton()	== MouseEvent.BUTTON1) {	
					viewCert(getSelectedCert());
				}
				
				CertListTable certListTable =	(CertListTable)certListPane.getViewport().getView();
				// A null first column in the selected row disables verify and view; any other
				// value moves focus to the password field and enables them.
				if(certListTable.getValueAt(certListTable.getSelectedRow(),0)==null)
				{
					statusButton(false);
				}
				else
				{
					passwordField.grabFocus();
					statusButton(true);
				}
			}
		});

		// Any key first reselects column 1 of the current row. Tab goes to the find button,
		// Shift+Tab to media component 4, and Space to the password field with the buttons
		// enabled.
		listTable.addKeyListener(new KeyAdapter() {
			public void	keyPressed	(KeyEvent e) {
				
				CertListTable certListTable =	(CertListTable)certListPane.getViewport().getView();
				certListTable.changeSelection(certListTable.getSelectedRow(), 1,	false, false);
				if(e.isShiftDown()==false && e.getKeyCode()== KeyEvent.VK_TAB )
				{
					pfx_FindButton.grabFocus();
				}
				else if	(e.isShiftDown()==true && e.getKeyCode()== KeyEvent.VK_TAB )
				{
					((JButton)mediaSelectFrame.getComponent(4)).grabFocus();
				}
				else if(e.getKeyCode() == KeyEvent.VK_SPACE	)
				{
					passwordField.grabFocus();
					statusButton(true);
				}
			}
		});

		// The first call creates the scroll pane and adds it to mainPanel, so mainPanel must
		// already exist; later calls only replace the viewport view.
		if	(certListPane == null) {
			certListPane = new JScrollPane();
			certListPane.setBounds(new Rectangle(10, 190 ,420, 130));
			certListPane.setViewportView(listTable);
			certListPane.setFocusable(false);
			certListPane.repaint();
			mainPanel.add(certListPane);
			mainPanel.repaint();
		}
		else
		{
			certListPane.setViewportView(listTable);
			certListPane.repaint();
		}

		// The first row is selected automatically, so confirm works without a click; an empty list
		// disables verify and view.
		if ( listTable.getRowCount() != 0)
		{
			listTable.changeSelection(0, 0, false, false);
			statusButton(true);
		}
		else 
		{
			statusButton(false);
		}
		
		// When focus leaves the last media component, a non-empty table gets a selection (row 0 if
		// none) and the buttons are enabled; an empty table sends focus on to the find button.
		mediaSelectFrame.getComponent(4).addFocusListener(new FocusAdapter () {
			public void	focusLost (FocusEvent e) {
				CertListTable certListTable =	(CertListTable)certListPane.getViewport().getView();
				if(certListTable.getRowCount()!= 0)
				{
					if(certListTable.getSelectedRow() == -1)
					{
						certListTable.changeSelection(0, 1,	false, false);
					}
					else
					{
						certListTable.changeSelection(certListTable.getSelectedRow(), 1,	false, false);
					}
					statusButton(true);					
				}
				else
				{
					pfx_FindButton.grabFocus();
				}
			}
		});
		
		
		// Unlocks and clears the password field left locked by a pfx import, unless isPfxStatus
		// reports pfx mode.
		if(passwordField!=null && !isPfxStatus() && !passwordField.isEditable() ) {
			passwordField.setEditable(true);
			passwordField.setText("");
		}
	}

	/**
	 * 선택된 인증서 정보 받아오기 (FromSource: certListPane)
	 * 
	 * @return 선택된 인증서 정보
	 */
	public Cert getSelectedCert() 
	{
		// Returns null when no row is selected. Token certificates come back as listed, and smart
		// card ones carry the stored password. For disk media a new Cert is built from
		// signCert.der and signPri.key, or from kmCert.der and kmPri.key, read from the row's path
		// or from the fixed search folder.
		boolean certExistChk = true;
		Cert cert =	null;
		CertListTable certListTable =	(CertListTable)certListPane.getViewport().getView();
		
		if (certListTable != null) {
			log.debug("certListTable.getSelectedRow()=" +certListTable.getSelectedRow());
			if (certListTable.getSelectedRow() == -1)
			{
				System.out.println("선택된 인증서 없음!!");
				certExistChk = false;
			}
			else
			{
				cert = certListTable.getCert(certListTable.getSelectedRow());
			}
		}
		
		if(certExistChk == false)
		{
			cert = null;
			return cert;
		}
		Media media = CommonConfiguration.getSelectedMedia();
		
		// Token and smart card certificates are returned as listed, the smart card one with the
		// confirmed password; only disk-based certificates are reloaded below with their key files.
		if (media.equals(CommonConfiguration.getMediaByMID("USBTOKEN"))) 
		{
			
			CommonConfiguration.getTokenPath();
			setSelectedCert(cert);
			return cert;
			
		}
		else if (media.equals(CommonConfiguration.getMediaByMID("SMARTCARD"))) 
		{
			cert.setUserpwd(getUserPassword());
			setSelectedCert(cert);
			return cert;
		}
		Cert CertTemp		=	new	Cert();
		String	certTemp ="";
		String	rootPath = "";
		
		// The certificate type in CommonConfiguration decides the files: "signCert" picks the
		// signing pair, any other value the km pair. E.g. a row path P gives P plus separator plus
		// "signCert.der".
		if(CommonConfiguration.getCertType().equals("signCert"))
		{
			certTemp = cert.getPath() +SystemEnvUtils.getFileSeparator() + "signCert.der";
			log.debug("signCertPath : " +certTemp);
			try 
			{
				if(CommonConfiguration.isCertSearchChk()){
					rootPath = "";
					rootPath =SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()+"FendeTra" 
								+ SystemEnvUtils.getFileSeparator() + "JWSFendeTra" + SystemEnvUtils.getFileSeparator();
					certTemp = rootPath + "signCert.der";
					byte[] signCertBuf	=	read(certTemp);
					CertTemp.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					CertTemp.setPath(cert.getPath());
					CertTemp.setCertPath(certTemp);
					CertTemp.setCertbuf(signCertBuf);
					CertTemp.setCertlen(signCertBuf.length);
					CertParse certParse =	new	CertParse();
					CertTemp	=	certParse.parse(CertTemp);
					// The private key is read only when parsing returns a certificate; both read
					// and parse failures are printed, and the partly filled Cert is still
					// returned.
					if (CertTemp !=	null) 
					{
						CertTemp.setCACert(false);
						String priKey = rootPath + "signPri.key"; 
						byte[]	keybuf = read(priKey);
						CertTemp.setPrikeyPath(priKey);
						CertTemp.setPrikeybuf(keybuf);
						CertTemp.setPrikeylen(keybuf.length);
					}
				}else{
					byte[] signCertBuf	=	read(certTemp);
					CertTemp.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
					CertTemp.setPath(cert.getPath());
					
					CertTemp.setCertPath(certTemp);
					CertTemp.setCertbuf(signCertBuf);
					CertTemp.setCertlen(signCertBuf.length);
					CertParse certParse =	new	CertParse();
					CertTemp	=	certParse.parse(CertTemp);
					if (CertTemp !=	null) 
					{
						CertTemp.setCACert(false);
						String priKey = cert.getPath() + SystemEnvUtils.getFileSeparator() + "signPri.key"; 

						byte[]	keybuf = read(priKey);
						CertTemp.setPrikeyPath(priKey);
						CertTemp.setPrikeybuf(keybuf);
						CertTemp.setPrikeylen(keybuf.length);
					}
				}
			}
			catch (CertStorageException e)
			{
				e.printStackTrace();
			}
			catch (CertParseException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			certTemp = cert.getPath() + SystemEnvUtils.getFileSeparator() + "kmCert.der";
			
			File fTemp = new File(certTemp);
			// The km pair is loaded only when kmCert.der exists in the row's folder, even in
			// search mode; otherwise an empty Cert is returned.
			if (fTemp.isFile()) 
			{
				try 
				{
					if(CommonConfiguration.isCertSearchChk()){
						rootPath = "";
						rootPath =SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()+"FendeTra" 
									+ SystemEnvUtils.getFileSeparator() + "JWSFendeTra" + SystemEnvUtils.getFileSeparator();
						certTemp = rootPath + "kmCert.der";						
						byte[] kmCertBuf =	read(certTemp);
						CertTemp.setCertType(CommonCode.CERT_TYPE_KMCERT);
						CertTemp.setPath(cert.getPath());
						CertTemp.setKmCertPath(certTemp);
						CertTemp.setKmCertbuf(kmCertBuf);
						CertTemp.setKmCertlen(kmCertBuf.length);
						CertParse certParse =	new	CertParse();
						CertTemp	= certParse.parse(CertTemp);
						if (CertTemp !=	null)
						{
							CertTemp.setCACert(false);
							String priKey = rootPath + "kmPri.key"; 
							byte[]	keybuf = read(priKey);
							CertTemp.setPrikeyPath(priKey);
							CertTemp.setPrikeybuf(keybuf);
							CertTemp.setPrikeylen(keybuf.length);
						}					
					}
					else
					{
						byte[] kmCertBuf =	read(certTemp);
						CertTemp.setCertType(CommonCode.CERT_TYPE_KMCERT);
						CertTemp.setPath(cert.getPath());
						CertTemp.setKmCertPath(certTemp);
						CertTemp.setKmCertbuf(kmCertBuf);
						CertTemp.setKmCertlen(kmCertBuf.length);
						CertParse certParse =	new	CertParse();
						CertTemp	= certParse.parse(CertTemp);
						if (CertTemp !=	null)
						{
							CertTemp.setCACert(false);
							String priKey = cert.getPath() + SystemEnvUtils.getFileSeparator() +  "kmPri.key"; 
							byte[]	keybuf = read(priKey);
							CertTemp.setPrikeyPath(priKey);
							CertTemp.setPrikeybuf(keybuf);
							CertTemp.setPrikeylen(keybuf.length);
						}
					}
				}
				catch (CertStorageException e)
				{
					e.printStackTrace();
				}
				catch (CertParseException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// The confirmed password is attached only when getUserPassword is non-empty, and the
		// rebuilt certificate becomes the selected one.
		if(!"".equals(getUserPassword()))
		{
			 CertTemp.setUserpwd(getUserPassword());
		}
		setSelectedCert(CertTemp);
		return CertTemp;
	}

	/**
	 * Writes all of bytesData to the named file, replacing its contents; exceptions are printed,
	 * and the returned array is never filled.
	 */
	public static byte[] writefile(String szOutputFileName,	byte[] bytesData)
	{
		byte[] byteFileData	=	null;
		
		try
		{
			FileOutputStream fis	=	new	FileOutputStream(szOutputFileName);
			fis.write(bytesData, 0,	bytesData.length);
			fis.close();
			fis	=	null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return byteFileData;
	}
	
    /**
     * Opens the dialog with no parent, listing hard disk certificates.
     */
    public static void main(String[] args)
    {
    	new mainFrame(null, CommonCode.MEDIA_TYPE_HARDDISK);
    }
}
