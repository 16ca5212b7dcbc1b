/*
 * Collects a certificate password, a smart-card PIN, a three-field password change, or an issue
 * reference and authorization code in one modal dialog, depending on the type string given to the
 * constructor. Each constructor records its inputs, sets the title and size, then calls initFrame,
 * which builds the panel once and shows the dialog; because the dialog is modal, the constructor
 * does not return until the dialog is disposed. Confirm handlers validate the input and then
 * either call back into the owning CommonMainDialog with the password or PIN, re-encrypt the key
 * files through testpkiToolkit, or hand the issue codes to selectIssueMedia. A caller can read the
 * stored password through getPassword after the constructor returns.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.cmp.selectIssueMedia;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;

import fendetra.pki.toolkit.testpkiToolkit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

public class inputDialog extends JDialog {

	private static final long serialVersionUID = 2766753267679676688L;

	private static Logger log = Logger.getLogger(inputDialog.class);
	
	/**
	 * When actionPerform_Type holds this value, a valid password or PIN is only stored in the
	 * password field and the dialog closes, with no call back into the owning frame.
	 */
	public static final String ACTIONPERFORM_TYPE_NOPERFORM = "NOPERFORM";
	public static final String ACTIONPERFORM_TYPE_SHOWCERTLIST = "showCertList";
	
	/**
	 * Filled only after a password or PIN of at least 8 characters is accepted; it stays null if
	 * the dialog is cancelled or closed, so callers of getPassword must handle null.
	 */
	private String password = null;
	/**
	 * Owning frame; only the dialogs built through the CommonMainDialog constructors set it, and
	 * the confirm handlers call showCertList or getCertList on it.
	 */
	private CommonMainDialog frame = null;
	
	/**
	 * Defaults to showing the certificate list; initPanel overwrites it with NOPERFORM for any
	 * type other than modifyPassword, issue, token or pfx.
	 */
	private String actionPerform_Type = ACTIONPERFORM_TYPE_SHOWCERTLIST;

	
    /**
     * Shared by the token and pfx layouts; whichever of getPinPasswordField or getPasswordField
     * runs first creates it and fixes which Enter handler it gets.
     */
    private JPasswordField passwordField;
    private JPasswordField oldPasswordField;
    private JPasswordField newPasswordField;
    private JPasswordField newPasswordCheckField;
    
    private JLabel messageLabel;

	/**
	 * Both button fields are shared by every layout, so the first getter called creates the button
	 * and attaches its listener; later getters of another kind would return that same button
	 * unchanged.
	 */
	private JButton confirmButton;
	private JButton cancleButton;
	private JPanel mainPanel;	
    
    //참조번호 입력 필드
    private JTextField	idcTxtCertIssueRefer	= null; 
    
    //인가코드 입력 필드
    private JTextField	idcTxtCertIssueAuth		= null; 
    
    /**
     * Title, message and type are set by init before initFrame runs, and initPanel reads
     * dialogType to choose the layout.
     */
    private String      dialogTitle             = null;
    private String      dialogMessage           = null;
    private String      dialogType              = null;
    /**
     * Path of the PFX file; processConfirm copies it into the StorageDriver as both the path and
     * the PFX file path.
     */
    private String      pfxPath = null;    
      
    
    /**
     * Directory that holds signPri.key and kmPri.key; only the password-change constructor sets
     * it, from the certificate.
     */
    private String      certPath				= null;
    private Cert        cert                    = null;
    
    
    /**
     * 패스워드 변경시 생성자
     * @param main
     * @param type
     * @param cert
     */
    public inputDialog(CommonMainDialog main, String type, Cert cert) {
		// Modal: the constructor blocks inside initFrame's setVisible call until the dialog is
		// disposed.
		super(main, true);
		
		// 인증서 경로 저장
		this.setCertPath(cert.getPath());
		// Stored before init runs, because init shows the dialog and its handlers read the cert
		// and its path. The cert argument must not be null, since its path is read first.
		this.setCert(cert);
		
		// The result is the same as for the two-argument constructor unless type is
		// modifyPassword, which selects the three-field change layout.
		this.init(main, type, null, ACTIONPERFORM_TYPE_SHOWCERTLIST);
    }
    
    /**
     * 비밀번호 질의시 생성자 
     * @param main
     * @param type
     */
    public inputDialog(CommonMainDialog main, String type) {
		// No path is stored, so with the pfx type the StorageDriver would receive a null path.
		super(main, true);
		this.init(main, type, null, ACTIONPERFORM_TYPE_SHOWCERTLIST);
    }
    
    /**
     * PFX 로딩 생성자
     * @param main
     * @param type
     * @param path
     */
    public inputDialog(CommonMainDialog main, String type, String path) {
		super(main, true);
		this.init(main, type, path, ACTIONPERFORM_TYPE_SHOWCERTLIST);
    }
    
    /**
     * Lets a caller pass NOPERFORM so that a pfx or token confirm only stores the password.
     * initPanel may still override the value for other types.
     */
    public inputDialog(CommonMainDialog main, String type, String path, String actionPerform_Type) {
    	super(main, true);
		this.init(main, type, path, actionPerform_Type);      	
    }
    
    /**
     * 인증서 신청화면 생성자
     * @param main
     */
    public inputDialog(JFrame main) {
    	// Builds the issue dialog, which has no CommonMainDialog, so frame stays null.
    	super(main, true);
    	// Shows the dialog and blocks until it is disposed, or until the JVM exits from the
    	// window-closing handler.
    	this.init();
    }
    
    /**
     * 비밀번호 다이얼로그 초기화
     * @param type (modifyPassword, token, pfx)
     */
    private void init(CommonMainDialog main, String type, String path, String actionPerform_Type) {
		// These four fields must be set before initFrame, because initPanel and the handlers read
		// them while the modal dialog is open.
		this.frame = main;
	    this.dialogType = type;
	    this.pfxPath = path;
	    this.actionPerform_Type = actionPerform_Type;
        
		// Only modifyPassword gets the larger size to fit its three fields. Every other type,
		// including token and pfx, gets the smaller single-field size and the message shown by the
		// shared label.
		if("modifyPassword".equals(dialogType))
		{
			this.dialogTitle = "\ube44\ubc00\ud0a4 \uc554\ud638 \uc785\ub825";
	        this.setSize(310, 200);
		}
		else
		{
		    this.dialogTitle = "\ube44\ubc00\ubc88\ud638 \uc785\ub825";

		    this.dialogMessage = "\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638\ub97c  \uc785\ub825\ud558\uc2ed\uc2dc\uc624.";

	        this.setSize(290, 115);
		}
    
        // Blocks here until the dialog closes, so the window listener below is added only
        // afterwards; while the dialog is open, the close box falls back to JDialog's default
        // close behaviour.
        this.initFrame();
            
    	// Disposes the dialog if it is closed after being shown again; the password field is left
    	// null.
    	this.addWindowListener (
    			new WindowAdapter () {
    				public void windowClosing (final WindowEvent e) {
    					dispose();
    				}
    			});
    }
    
    
    /**
     * 인증서 발급 초기화
     */
    private void init() {    	
    	// dialogMessage is set here because initPanel puts it on the first label of the issue
    	// layout.
    	this.dialogTitle = "\uc778\uc99d\uc11c \ubc1c\uae09";
    	this.dialogMessage =  "\ucc38\uc870\ubc88\ud638\uc640 \uc778\uac00\ucf54\ub4dc\ub97c \uc785\ub825\ud558\uc2ed\uc2dc\uc624.";
   
    	// The type string drives initPanel into the branch with the reference and authorization
    	// fields.
    	this.dialogType = "issue";   
        
        this.setSize(265, 152);
        
        // The look and feel is set before initFrame creates the components, so they are built with
        // the system look. Any failure only prints a stack trace, and construction continues.
        String lookAndFell = UIManager.getSystemLookAndFeelClassName();

		try {
			UIManager.setLookAndFeel(lookAndFell);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
    	
    	// This listener is added before the dialog is shown, unlike in the other init. Closing the
    	// issue dialog ends the whole JVM, so the dispose call after it is never reached.
    	this.addWindowListener (
        	new WindowAdapter () {
    			public void windowClosing (final WindowEvent e) {
    				System.exit(0);
    				dispose();
    			}
    		});
    	
    	// Must come last: the dialog is modal, and initFrame does not return until it is disposed.
    	this.initFrame();
    }
    
    /**
     * Frame 초기화
     */
    private void initFrame() {
    	// Must run after dialogTitle is set, which both init methods do before calling this.
    	this.setTitle(dialogTitle);
        this.setResizable(false);        
        
    	// initPanel caches mainPanel, so the layout is built at most once for each dialog.
    	this.setContentPane(this.initPanel());

    	// 스크린의 크기를 구한다
    	Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
        // 프레임의 크기를 구한다
        Dimension frameSize = this.getSize();
        // 전체 화면에 비해 프레임이 더 크면 축소한다
        if (frameSize.height > monitorSize.height) {
        	// Clamping changes only the copy returned by getSize; the dialog's real size is not
        	// reset.
        	frameSize.height = monitorSize.height;
        	}
        // The clamped size is used only to centre the dialog. For example, a 1920x1080 screen and
        // a 290x115 dialog give the location ((1920-290)/2, (1080-115)/2) = (815, 482), using
        // integer division.
        if (frameSize.width > monitorSize.width) {
        	frameSize.width = monitorSize.width;
        }

        // 화면 중앙에 배치한다 
        this.setLocation ((monitorSize.width - frameSize.width)/ 2, (monitorSize.height - frameSize.height) / 2);    
        // 프레임 보여줌
        this.setVisible(true);	
	}
	
    
    /**
     * 다이얼로그 유형별 패널 구성
     * @return	<code>JPanel</code>
     */
    private JPanel initPanel() {
    	
    	// Built once and reused; later calls return the same panel.
    	if (mainPanel == null) {
    		mainPanel = new JPanel();
    		
    		// With the null layout, every component relies on the setBounds call in its getter; a
    		// component without bounds would not be visible.
    		mainPanel.setLayout(null);
    		
        	// Layout choice: modifyPassword gets three password fields, issue gets two text
        	// fields, and every other type gets one password field plus the shared message label.
        	if("modifyPassword".equals(dialogType))
        	{
        		mainPanel.add(this.getMessageLabel("\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638\ub97c  \uc785\ub825\ud558\uc2ed\uc2dc\uc624.", 60, 2, 200, 25));
        		mainPanel.add(this.getMessageLabel("(8\uc790\ub9ac \uc774\uc0c1)", 60, 20, 200, 25));
    			mainPanel.add(this.getMessageLabel("\uc774\uc804 \uc554\ud638", 20, 58, 90, 25));
    			mainPanel.add(this.getMessageLabel("\uc0c8\uc554\ud638", 20, 82, 90, 25));
    			mainPanel.add(this.getMessageLabel("\uc0c8\uc554\ud638(\uc7ac\uc785\ub825)", 20, 105, 90, 25));

    			mainPanel.add(this.getMessageLabel(":", 108, 58, 10, 25));
    			mainPanel.add(this.getMessageLabel(":", 108, 82, 10, 25));
    			mainPanel.add(this.getMessageLabel(":", 108, 105, 10, 25));    			
     
        		//비밀번호
        		mainPanel.add(this.getOldPasswordField(), null);
        		mainPanel.add(this.getNewPasswordField(), null);
        		mainPanel.add(this.getNewPasswordCheckField(), null);
        		//비밀번호 변경확인, 취소버튼
        		mainPanel.add(this.getModifyPasswordConfirmButton(), null);
        		mainPanel.add(this.getModifyPasswordCancleButton(), null);
        		 		 		
        	}
        	else if("issue".equals(dialogType))
        	{
        		//인증서 발급 메시지
        		mainPanel.add(this.getMessageLabel(dialogMessage, 20,12, 250, 25));
        		//Message
		        mainPanel.add(this.getMessageLabel("\ucc38\uc870\ubc88\ud638", 20, 35, 90, 25));
		        // The labels and the colons are placed at fixed pixel positions next to the text
		        // fields, which are placed at x=80 with y=36 and y=60.
		        mainPanel.add(this.getMessageLabel("\uc778\uac00\ucf54\ub4dc", 20, 58, 90, 25));
		        mainPanel.add(this.getMessageLabel(":", 70, 35, 10, 25));
				mainPanel.add(this.getMessageLabel(":", 70, 58, 10, 25));

				//참조번호, 인가코드 Field
				mainPanel.add(this.getIdcTxtCertIssueRefer(), null);
				mainPanel.add(this.getIdcTxtCertIssueAuth(), null);
				//Button
        		mainPanel.add(this.getIssueConfirmButton(), null);
        		mainPanel.add(this.getIssueCancleButton(), null);
        	}
        	else 
        	{
        		// The cancel button and message label are added first; the confirm button and
        		// field added next depend on the type.
        		mainPanel.add(this.getCancleButton(), null);
          		mainPanel.add(this.getMessageLabel(), null);
        		
        		// For token, Enter and the confirm button both go through processPinConfirm. For
        		// pfx and any other type, they go through processConfirm with a single field.
        		if("token".equals(dialogType)) {
        			mainPanel.add(this.getPinConfirmButton(), null);
        			mainPanel.add(this.getPinPasswordField(), null);
        		} else if("pfx".equals(dialogType)) {
        			mainPanel.add(this.getConfirmButton(), null);
        			mainPanel.add(this.getPasswordField(), null);
        		} else {
        			// Overrides whatever the constructor was given, so for an unrecognised type
        			// processConfirm stores the password without touching the shared configuration
        			// or the frame.
        			this.actionPerform_Type = ACTIONPERFORM_TYPE_NOPERFORM;
        			mainPanel.add(this.getConfirmButton(), null);
        			mainPanel.add(this.getPasswordField(), null);
        		}
        	}
    	} 
    	return mainPanel;
    }
        
    
    /**
     * 비밀번호 변경 확인 버튼
     * @return	<code>JButton</code>
     */
    private JButton getModifyPasswordConfirmButton() {
	    // Runs its listener only if this getter created the button, which it does in the
	    // modifyPassword layout.
	    if (confirmButton == null) {
	    	confirmButton = new JButton("\ud655\uc778");
	    	confirmButton.setBounds(70, 140, 70, 25);
	    	confirmButton.setMargin(new Insets(2, 4, 2, 4));
	    	confirmButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			log.debug("\ud655\uc778\ubc84\ud2bc Pressed!!");
					// The getters return the fields created during initPanel, so the three
					// arguments are never null here.
					processConfirm (getOldPasswordField(), getNewPasswordField(), getNewPasswordCheckField());    			
	    		}
	    	});
	    }
    	return confirmButton;
    }
       
    /**
     * 비밀번호 변경 취소 버튼
     * @return	<code>JButton</code>
     */
    private JButton getModifyPasswordCancleButton() {
	    if (cancleButton == null) {
	    	cancleButton = new JButton("\ucde8\uc18c");
	    	cancleButton.setBounds(180, 140, 70, 25);
	    	cancleButton.setMargin(new Insets(2, 4, 2, 4));
	    	cancleButton.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		log.debug("\ucde8\uc18c\ubc84\ud2bc Pressed!!");
		    		dispose();
		    	}
	    	});
	    	}
    	return cancleButton;
    }


    /**
     * 비밀번호 확인 버튼
     * @return	<code>JButton</code>
     */
    private JButton getConfirmButton() {
	    // Used for the pfx layout and the default layout; the listener reads the shared
	    // passwordField created by getPasswordField.
	    if (confirmButton == null) {
	    	confirmButton = new JButton("\ud655\uc778");
	    	confirmButton.setBounds(70, 55, 100, 25);
	    	confirmButton.setMargin(new Insets(2, 4, 2, 4));
	    	confirmButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			log.debug("\ud655\uc778\ubc84\ud2bc Pressed!!");
	    			
					// This is the field, not a getter call; it is non-null because initPanel adds
					// the password field to the same layout.
					processConfirm (passwordField);	    			
	    		}
	    	});
	    }
    	return confirmButton;
    }
    
    
    /**
     * PIN 비밀번호 확인 버튼
     * @return	<code>JButton</code>
     */
    private JButton getPinConfirmButton() {
	    // Same position as the pfx confirm button, but it routes to processPinConfirm, which
	    // passes the PIN to getCertList instead of building a PFX storage driver.
	    if (confirmButton == null) {
	    	confirmButton = new JButton("\ud655\uc778");
	    	confirmButton.setBounds(70, 55, 100, 25);
	    	confirmButton.setMargin(new Insets(2, 4, 2, 4));
	    	confirmButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			log.debug("PIN \ud655\uc778\ubc84\ud2bc Pressed!!");
					processPinConfirm (passwordField);	    			
	    		}
	    	});
	    }
    	return confirmButton;
    }
    
    
    /**
     * 비밀번호 창 취소 버튼
     * @return
     */
    private JButton getCancleButton() {
	    if (cancleButton == null) {
	    	cancleButton = new JButton("\ucde8\uc18c");
	    	cancleButton.setBounds(180, 55, 100, 25);
	    	cancleButton.setMargin(new Insets(2, 4, 2, 4));
	    	cancleButton.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		log.debug("\ucde8\uc18c\ubc84\ud2bc Pressed!!");
		    		dispose();
		    	}
	    	});
	    	}
    	return cancleButton;
    }
    
    
    /**
     * 인증서 발급 확인 버튼
     * @return
     */
   private JButton getIssueConfirmButton() {
	    // The reference code is checked first, then the authorization code, so when both are empty
	    // only the reference warning appears.
	    if (confirmButton == null) {
	    	confirmButton = new JButton("\ud655\uc778");
	    	confirmButton.setBounds(35, 90, 85, 25);
	    	confirmButton.setMargin(new Insets(2, 4, 2, 4));
	    	confirmButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			log.debug("PIN \ud655\uc778\ubc84\ud2bc Pressed!!");	    						
	    			System.out.println("actionPerformed()");
	    			
	    			selectIssueMedia sm;
	    			// The check is exact: text made only of spaces counts as filled in and is
	    			// passed on as is.
	    			if(idcTxtCertIssueRefer.getText().equals("")) {
	    				JOptionPane.showMessageDialog((Component) e.getSource(),
	    					"\ucc38\uc870\ubc88\ud638\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.",
						    "\uc778\uc99d\uc11c \ubc1c\uae09", JOptionPane.WARNING_MESSAGE);
	    			}
	    			else if (idcTxtCertIssueAuth.getText().equals("")) {
	    				JOptionPane.showMessageDialog((Component) e.getSource(),
		    					"\uc778\uac00\ucf54\ub4dc\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.",
							    "\uc778\uc99d\uc11c \ubc1c\uae09", JOptionPane.WARNING_MESSAGE);
	    			}
	    			else { //둘다 값이 있을때 
	    				
	    				String CertIssueRefer = idcTxtCertIssueRefer.getText();
	    				String CertIssueAuth = idcTxtCertIssueAuth.getText(); 

	    				// Both codes are passed as typed, and a new untitled JFrame becomes the
	    				// owner of the media selection.
	    				sm = new selectIssueMedia(new JFrame(), CertIssueRefer, CertIssueAuth);
	    				// The return value is only printed; the dialog is disposed whatever it
	    				// holds.
	    				int retValue = sm.getReturnValue();
	    				System.out.println("retValue => "+retValue);	    				
	    				dispose();
	    			}
	    		}
	    	});
	    }
    	return confirmButton;
    }
   
   /** 
    *	인증서 발급 취소버튼
    * @return
    */
   private JButton getIssueCancleButton() {
	    // Closing the issue dialog this way only disposes it, unlike the window close box, which
	    // exits the JVM.
	    if (cancleButton == null) {
	    	cancleButton = new JButton("\ucde8\uc18c");
	    	cancleButton.setBounds(140, 90, 85, 25);
	    	cancleButton.setMargin(new Insets(2, 4, 2, 4));
	    	cancleButton.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		log.debug("\ucde8\uc18c\ubc84\ud2bc Pressed!!");
		    		dispose();
		    	}
	    	});
	    	}
    	return cancleButton;
    }
       
    
    /**
     * 비밀번호 라벨 
     * @return	<code>JLabel</code>
     */
    private JLabel getMessageLabel () {
    	
    	// Created once with the current dialogMessage; later changes to dialogMessage do not
    	// update the label.
    	if (this.messageLabel == null) {
	        this.messageLabel = new JLabel(dialogMessage);
	        this.messageLabel.setBounds(70, 2, 200, 25);
	    }
    	
        return this.messageLabel;
    }
    
    /**
     * message 라벨
     * @param message
     * @param x
     * @param y
     * @param width
     * @param height
     * @return	<code>JLabel messageLabel</code>
     */
    private JLabel getMessageLabel (String message, int x, int y, int width, int height) {
    	
        // Makes a new label on each call, unlike the no-argument overload, which caches one label
        // in the field.
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBounds(x, y, width, height);
         
        return messageLabel;
    }
    
    
    /**
     * PIN 비밀번호 Field
     * @return	<code>JPasswordField</code>
     */
    private JPasswordField getPinPasswordField() {
    	// Created only if the field is still null, so the listener attached depends on whether
    	// this getter or getPasswordField runs first.
    	if (this.passwordField == null) {
		    passwordField = new JPasswordField();
		    passwordField.setBounds(70, 25, 200, 25);
		    passwordField.addKeyListener(new KeyAdapter() {
		    	public void keyTyped(KeyEvent e) {
		      	// For Enter, keyTyped reports the newline character, which equals VK_ENTER's
		      	// value, so pressing Enter acts like the confirm button.
		      	if (e.getKeyChar() == KeyEvent.VK_ENTER) {
		    		  log.debug("PinPasswordField ENTER Key Pressed!!");
		    		  
					  processPinConfirm (passwordField);
		    		}
		    	}
		    });
    	}
    	
		return passwordField;
    }
    
    /**
     * 비밀번호 Field
     * @return	<code>JPasswordField</code>
     */
    private JPasswordField getPasswordField() {
    	// The Enter handler calls the single-field processConfirm; it applies the same length
    	// check as the confirm button.
    	if (this.passwordField == null) {
		    passwordField = new JPasswordField();
		    passwordField.setBounds(70, 25, 200, 25);
		    passwordField.addKeyListener(new KeyAdapter() {
		    	public void keyTyped(KeyEvent e) {
		      	  if (e.getKeyChar() == KeyEvent.VK_ENTER) {
		    		  log.debug("PasswordField ENTER Key Pressed!!");
		    		  
					  processConfirm (passwordField);

		    		}
		    	}
		    });
    	}
    	
		return passwordField;
    }    

    
    /**
     * 이전 비밀번호 필드
     * @return	<code>JPasswordField</code>
     */
    private JPasswordField getOldPasswordField() {
	    // All three change fields share the same Enter handler, so pressing Enter in any of them
	    // submits all three.
	    if (oldPasswordField == null) {
	    	oldPasswordField = new JPasswordField();
	    	oldPasswordField.setBounds(120, 59, 170, 20);
	    	oldPasswordField.addKeyListener(new KeyAdapter() {
	    		public void keyTyped(KeyEvent e) {
	    			// Event가 ENTER일 때 처리
	    			if (e.getKeyChar() == KeyEvent.VK_ENTER) {
	    				log.debug("PasswordField ENTER Key Pressed!!");
	    				processConfirm (getOldPasswordField(), getNewPasswordField(), getNewPasswordCheckField());
	    				}
	    			}
	    		});
	    	}
    	
		return oldPasswordField;
    }
    
    private JPasswordField getNewPasswordField() {
	    if (newPasswordField == null) {
	    	newPasswordField = new JPasswordField();
	    	newPasswordField.setBounds(120, 84, 170, 20);
	    	newPasswordField.addKeyListener(new KeyAdapter() {
	    		public void keyTyped(KeyEvent e) {
	    			// Event가 ENTER일 때 처리
	    			if (e.getKeyChar() == KeyEvent.VK_ENTER) {
	    				log.debug("PasswordField ENTER Key Pressed!!");
	    				processConfirm (getOldPasswordField(), getNewPasswordField(), getNewPasswordCheckField());
	    				}
	    			}
	    		});
	    	}
    	
		return newPasswordField;
    }
    private JPasswordField getNewPasswordCheckField() {
	    if (newPasswordCheckField == null) {
	    	newPasswordCheckField = new JPasswordField();
	    	newPasswordCheckField.setBounds(120, 108, 170, 20);
	    	newPasswordCheckField.addKeyListener(new KeyAdapter() {
	    		public void keyTyped(KeyEvent e) {
	    			// Event가 ENTER일 때 처리
	    			if (e.getKeyChar() == KeyEvent.VK_ENTER) {
	    				log.debug("PasswordField ENTER Key Pressed!!");
	    				processConfirm (getOldPasswordField(), getNewPasswordField(), getNewPasswordCheckField());
	    				}
	    			}
	    		});
	    	}
    	
		return newPasswordCheckField;
    }
  
    /**
     * 비밀번호 입력시 처리
     * @return	<code>void</code>
     */
	private void processConfirm(JPasswordField passwordField) {
		
		// 8자리 미만인 경우 인증서 리스트를 로딩하지 않음
		if(passwordField.getPassword().length > 7) {
				
			// The check above accepts 8 or more characters: 7 characters shows the error and keeps
			// the dialog open, and 8 continues.
			char[] password_char = passwordField.getPassword();
			String password = "";
			
			for (int i = 0; i < password_char.length; i++) {
				password += password_char[i];
			}
			
			// Stored before any further work, so getPassword returns the value even when NOPERFORM
			// skips the rest.
			this.password = password;
			
			// Every branch beyond storing the password needs frame to be set, so NOPERFORM is the
			// only path that works without a CommonMainDialog.
			if(!actionPerform_Type.equals(ACTIONPERFORM_TYPE_NOPERFORM)) {
				// The PFX media and a storage driver pointing at pfxPath with this password are
				// placed in the shared CommonConfiguration, which CertMgr is expected to read when
				// listing certificates.
				Media media = (Media) CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_LOADPFX);
				
				StorageDriver storageDriver = new StorageDriver();
				storageDriver.setName("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
				storageDriver.setType("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
				storageDriver.setPath(this.pfxPath);
				storageDriver.setSystemDrive(false);
				storageDriver.setPfxFilePath(this.pfxPath);
				storageDriver.setPfxPwd(password);
				
				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);
				// showCertList is called first with null and then again with the list CertMgr
				// loads.
				frame.showCertList(null);
				
				this.setPassword(this.password); // 인증서 로딩을 위한 비밀번호 설정
				CertMgr certMgr = new CertMgr();
				List<Cert> certList = certMgr.getCertList();
				
				// When the PFX check flag in CommonConfiguration is false after loading, the frame
				// gets null instead of the list, and the search flag is cleared.
				if(!CommonConfiguration.isPfxChk()) {
					certList = null;
					CommonConfiguration.setCertSearchChk(false);
				}
				
				frame.showCertList(certList);
			}
			
			// Reached on every accepted password, whether or not the list was loaded; a rejected
			// password keeps the dialog open.
			dispose();
			
		} else {
			// The message dialog is placed over the panel, so the password dialog stays open for
			// another try.
			JOptionPane.showMessageDialog(  mainPanel ,
					"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638\ub97c \uc785\ub825\ud558\uc2ed\uc2dc\uc624.",
				    "\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
				    JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * Order of steps: verify the old password against the certificate, check all three lengths,
	 * check that the new password differs from the old one and that both new entries match, then
	 * re-encrypt the two key files and write them back. Every rejection disposes the dialog, so
	 * the user has to open it again.
	 */
	private void processConfirm (JPasswordField oldpasswordField, JPasswordField newPasswordField, JPasswordField newPasswordCheckField) {
    	int nRet = 0;
		 
		 // The three fields come from the getters and are never null in practice, so the else
		 // branch is reached only if a caller passes null.
		 if(oldpasswordField != null && newPasswordField != null && newPasswordCheckField != null ) {
			    
			   System.out.println("\uc778\uc99d\uc11c \uacbd\ub85c: "+this.getCertPath());		
			   String certDefaultPath = this.getCertPath();
			     
			   System.out.println("\uae38\uc774: " +oldpasswordField.getPassword().length);
			   System.out.println("\uae38\uc774: " +newPasswordField.getPassword().length);
			   System.out.println("\uae38\uc774: " +newPasswordCheckField.getPassword().length);
			   
			   char[] oldpassword_char = oldpasswordField.getPassword();
			   char[] newpassword_char = newPasswordField.getPassword();
			   char[] newchkpassword_char = newPasswordCheckField.getPassword();

			   //old pwd			
			   String oldpassword = "";
			   
			   //new pwd			   
			   String newpassword = "";
			   
			   //new chk pwd
			   String newchkpassword = "";
				
			   for (int i = 0; i < oldpassword_char.length; i++) {
			   oldpassword += oldpassword_char[i];
			   }
			   for (int i = 0; i < newpassword_char.length; i++) {
				   newpassword += newpassword_char[i];
			   }
			   
			   for (int i = 0; i < newchkpassword_char.length; i++) {
				   newchkpassword += newchkpassword_char[i];
			   }    

			   System.out.println("#####################################");
			   System.out.println("#####################################");
				
			   cert = this.getCert();
				// The old password is checked against the certificate before the length checks, so
				// a short but correct old password passes this step and is then rejected below.
				if(PrikeyMgr.checkPassword(cert, oldpassword))
				{
					log.debug("\uc62c\ubc14\ub978 \ud328\uc2a4\uc6cc\ub4dc \uac12\uc785\ub2c8\ub2e4.");
					
					// Any length under 8 fails; for example, a 7-character old password shows the
					// error and closes the dialog.
					if(oldpasswordField.getPassword().length < 8) {
						JOptionPane.showMessageDialog(  mainPanel ,
														"\uc774\uc804\uc554\ud638\ub97c \uc815\ud655\ud788 \uc785\ub825\ud574\uc8fc\uc138\uc694 ",
													    "\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
													    JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					}
					
					if(newPasswordField.getPassword().length < 8) {
						JOptionPane.showMessageDialog(  mainPanel ,
														"\uc0c8\uc554\ud638\ub97c \uc815\ud655\ud788 \uc785\ub825\ud574\uc8fc\uc138\uc694.",
														"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
													    JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					}					
					
					if(newPasswordCheckField.getPassword().length < 8) {
						JOptionPane.showMessageDialog(  mainPanel ,
														"\uc0c8\uc554\ud638\ub97c \uc815\ud655\ud788 \uc785\ub825\ud574\uc8fc\uc138\uc694.",
														"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
													    JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					}	
										
					// With the checks in this order, entering the same 8-character value in all
					// three fields fails here, before the match check.
					if(oldpassword.equals(newpassword)) {
						JOptionPane.showMessageDialog(  mainPanel ,
								"\uc774\uc804 \ube44\ubc00\ubc88\ud638 \uc0c8 \ube44\ubc00\ubc88\ud638\uac00 \uac19\uc2b5\ub2c8\ub2e4.",
								"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
							    JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					}	

					// The new password must equal its confirmation exactly, including case and
					// trailing spaces.
					if(!newpassword.equals(newchkpassword)) {
						JOptionPane.showMessageDialog(  mainPanel ,
								"\uc0c8\uc554\ud638\uac00 \uc11c\ub85c \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.",
								"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
							    JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					}	
						
					// 비밀번호 변경
					byte[] bchange_oldpwd = null; 
					byte[] bchange_newpwd = null;
					byte[] bchange_signPri = null;
					byte[] bchange_kmPri = null;
					
					byte[] bnew_signPri = null;
					byte[] bnew_kmPri = null;
					
					// 인증서 경로의 서명키, 암호화키 파일을 읽는다
					String changepwd_signPri_key_path = certDefaultPath+ "/signPri.key";
					// The key files are read before the change, and those original bytes are what
					// handleKeyWriteFailure writes back if saving the new keys fails. GetFile
					// returns null for a file it cannot open or read.
					String changepwd_kmPri_key_path =  certDefaultPath+ "/kmPri.key";					
					bchange_signPri = GetFile(changepwd_signPri_key_path);
					bchange_kmPri = GetFile(changepwd_kmPri_key_path);
					// getBytes uses the platform default charset, so non-ASCII passwords turn into
					// bytes that depend on that platform.
					bchange_oldpwd = oldpassword.getBytes();
					bchange_newpwd = newpassword.getBytes();					
					
					// testpkiToolkit 클래스 초기화
					testpkiToolkit ctestpkiToolkit = new testpkiToolkit();			
		            		
					//인증서 비밀번호 변경
					nRet = ctestpkiToolkit.ChangeCertPwd(bchange_oldpwd,bchange_newpwd,bchange_signPri,bchange_kmPri);
		            
					System.out.println("ctestpkiToolkit.ChangeCertPwd :"+nRet);
					
		           // Only a return code of 0 counts as success; any other value is shown to the
		           // user, appended to the error message.
		           if(nRet == 0) {
		        	   System.out.println("\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd \uc131\uacf5!!");
		        	   // The re-encrypted keys are fetched from the same toolkit instance after
		        	   // ChangeCertPwd, so the call order matters.
		        	   bnew_signPri = ctestpkiToolkit.GetChangeCertSignPri();
		        	   bnew_kmPri = ctestpkiToolkit.GetChangeCertKmPri();		        	  
		        	   
		                FileOutputStream          OppSts = null;
		                
		                // A null result skips writing that file and leaves it untouched on disk.
		                if(bnew_signPri!=null) {
		                  try {
			                    // Open the file for output
			                    OppSts = new FileOutputStream(changepwd_signPri_key_path, false);
			                    // Opening with append false truncates the file, so the old key is
			                    // replaced, not extended. The signing key is written before the
			                    // key-management key.
			                    OppSts.write(bnew_signPri);

			                    // Close the file
			                    OppSts.close();
		                  
		                  }
		                  catch (FileNotFoundException e) {
		                    // A write failure restores the original key files, shows a message and
		                    // disposes the dialog.
		                    System.out.println(e);
		                    handleKeyWriteFailure(changepwd_signPri_key_path, bchange_signPri, changepwd_kmPri_key_path, bchange_kmPri);
		                    return;
		                  }
		                  catch (IOException e) {
		                    System.out.println(e);
		                    handleKeyWriteFailure(changepwd_signPri_key_path, bchange_signPri, changepwd_kmPri_key_path, bchange_kmPri);
		                    return;
		                  }
		                  
		                }
		                
		                // If this second write fails after the signing key was saved, the failure
		                // handler writes both original keys back, so the pair stays consistent.
		                if(bnew_kmPri!=null) {
		                  try {
			                    // Open the file for output
			                    OppSts = new FileOutputStream(changepwd_kmPri_key_path, false);
			                    OppSts.write(bnew_kmPri);

			                    // Close the file
			                    OppSts.close();
		                  
		                  }
		                  catch (FileNotFoundException e) {
		                    System.out.println(e);
		                    handleKeyWriteFailure(changepwd_signPri_key_path, bchange_signPri, changepwd_kmPri_key_path, bchange_kmPri);
		                    return;
		                  }
		                  catch (IOException e) {
		                    System.out.println(e);
		                    handleKeyWriteFailure(changepwd_signPri_key_path, bchange_signPri, changepwd_kmPri_key_path, bchange_kmPri);
		                    return;
		                  }
		                  
		                }	
		                
		                // The success notice has no parent component, so it is centred on the
		                // screen, not over the dialog.
		                JOptionPane.showMessageDialog(null,"\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd\uc744 \uc644\ub8cc\ud558\uc600\uc2b5\ub2c8\ub2e4.",
		    					  "\uac00\uc785\uc790 \uc54c\ub9bc",  JOptionPane.WARNING_MESSAGE);
		                
		        	   dispose();
		        	   return;

		           }
		           else
		           {
		        	   // The key files on disk are not touched in this branch, so the old password
		        	   // stays valid.
		        	   System.out.println("\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd JNI \uc2e4\ud328 : "+nRet);  
		        	   JOptionPane.showMessageDialog(  mainPanel ,
								"\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."+nRet,
								"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
							    JOptionPane.ERROR_MESSAGE);			 					  
		        				dispose();
		        				return;
		           }										
				
				}
				else
				{
					 // A wrong old password ends the attempt before any key file is read.
					 log.debug("\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638\uac00 \uc62c\ubc14\ub974\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
					 JOptionPane.showMessageDialog(null,"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638\uac00 \uc62c\ubc14\ub974\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.",
	    					  "\uac00\uc785\uc790 \uc54c\ub9bc",  JOptionPane.WARNING_MESSAGE);
					 dispose();
					 
					 return;
				}
		 }
		 else
		 {			
				JOptionPane.showMessageDialog(  mainPanel ,
						"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638\ub97c \uc785\ub825\ud558\uc2ed\uc2dc\uc624.",
					    "\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
					    JOptionPane.ERROR_MESSAGE);
		 }
	}
	
	/**
	 * Writes back each original key whose bytes were read (a null array is skipped), then reports
	 * the failure and closes the dialog. Callers pass the bytes read before the change.
	 */
	private void handleKeyWriteFailure(String signPath, byte[] signPri, String kmPath, byte[] kmPri) {
		if (signPri != null) {
			mainFrame.writefile(signPath, signPri);
		}
		if (kmPri != null) {
			mainFrame.writefile(kmPath, kmPri);
		}
		JOptionPane.showMessageDialog(  mainPanel ,
				"\ube44\ubc00\ubc88\ud638 \ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.",
				"\uc778\uc99d\uc11c \ube44\ubc00\ubc88\ud638 \uc785\ub825 Error",
			    JOptionPane.ERROR_MESSAGE);
		dispose();
	}
	
	/**
	 * PIN 비밀번호 입력시 처리
	 * @return	<code>void</code>
	 */
	private void processPinConfirm(JPasswordField passwordField) {
		
		// 8자리 미만인 경우 인증서 리스트를 로딩하지 않음
		if(passwordField.getPassword().length > 7) {
				
			// Same 8-character minimum as the PFX password; for example, a 6-digit PIN is rejected
			// here.
			char[] password_char = passwordField.getPassword();
			String password = "";
			
			for (int i = 0; i < password_char.length; i++) {
				password += password_char[i];
			}
			
			this.password = password;
			
			if(!actionPerform_Type.equals(ACTIONPERFORM_TYPE_NOPERFORM)) {
				// The PIN is passed straight to the frame with the smart-card media type, without
				// the shared storage-driver setup that processConfirm builds.
				frame.getCertList(CommonCode.MEDIA_TYPE_SMARTCARD, password);
			}
			
			dispose();
			
		} else {
			JOptionPane.showMessageDialog(  mainPanel ,
					"\uc2a4\ub9c8\ud2b8\uce74\ub4dc PIN \uc744 \uc785\ub825\ud558\uc2ed\uc2dc\uc624.",
				    "PIN \uc785\ub825 Error",
				    JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
     * 인증서 참조번호 Field
     * @return	<code>JTextField</code>
     */
    private JTextField	getIdcTxtCertIssueRefer() {
	    // Created lazily and reused; the confirm listener reads it directly, which works because
	    // initPanel creates it first.
	    if (idcTxtCertIssueRefer == null) {
	    	idcTxtCertIssueRefer = new JTextField();
	    	idcTxtCertIssueRefer.setBounds(new Rectangle(80, 36, 153, 21));
	    }
	     return idcTxtCertIssueRefer;
    }
   
    /**
     * 인증서 인가코드 Field
     * @return	<code>JTextField</code>
     */
    private JTextField	getIdcTxtCertIssueAuth() {
	    // Must exist before the issue confirm button is clicked, because its listener reads this
	    // field without calling the getter.
	    if (idcTxtCertIssueAuth == null) {
	    	idcTxtCertIssueAuth = new JTextField();
	    	idcTxtCertIssueAuth.setBounds(new Rectangle(80, 60, 153, 21));
	    }
	    return idcTxtCertIssueAuth;
    }


	   /**
	    * GetFile	: 특정 경로의 파일 Read 함수
	    * Parameter	: filename		- read file name
	    * 			  
	    * Return	: byte array contains file
	    */
        public static byte[] GetFile(String filename) 
        {
        	
          // Returns the whole file as bytes, or null if it cannot be opened or read, so callers
          // must expect null.
          byte[] Certfilebuf = null;
          int nCertlen;
          int nRet;
          
          InputStream inCert = null;
          try 
          {
            // Open the file for input
            inCert = new FileInputStream(new File(filename));
          }
          catch (FileNotFoundException e) {
            // if file not found, then return null
            System.out.println (e);
            return null;
          }
          catch (IOException e) {
            // if some other IO error, then return null
            System.out.println (e);
            return null;
          }

          // The buffer size comes from available() and the file is read with a single read call,
          // so a file the stream reports only in part yields a partly filled array.
          try{
          // Read the file
          nCertlen = inCert.available();
          Certfilebuf = new byte[nCertlen];
          nRet = inCert.read(Certfilebuf);
          System.out.println(filename+" len : "+nCertlen);
          inCert.close();
          }
          catch (IOException e) {
            // if some other IO error, then return null
            System.out.println (e);
            return null;
          }
          
          // An empty file gives a zero-length array, not null.
          return Certfilebuf;
          
        }
    
	
	
	/**
	 * Null until a password or PIN of at least 8 characters has been accepted.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Called by processConfirm with the value it already stored, just before CertMgr loads the
	 * list.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	
	/**************
	 * GET & SET
	 **************/
	public String getCertPath() {
		return certPath;
	}

	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}
	
	public Cert getCert() {
		return cert;
	}

	public void setCert(Cert cert) {
		this.cert = cert;
	}
	
	
	/**
	 * Opens the issue dialog with no owner; closing its window exits the JVM through the issue
	 * window listener.
	 */
	public static void main(String[] args) {
		new inputDialog(null);
	}

}
