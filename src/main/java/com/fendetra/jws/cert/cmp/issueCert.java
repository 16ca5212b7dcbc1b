/*
 * Shows a small dialog that collects a reference number and an authorization code to start
 * certificate issuance. Pressing OK copies both fields into m_szRef and m_szAuth through OnOK,
 * checks that neither is empty, then opens selectIssueMedia with the two values and disposes this
 * dialog. Cancel and the window close box only dispose it. getReturnValue builds a fresh instance,
 * centres it on screen and shows it always on top; getReturnValue2 skips this dialog and hands
 * supplied values straight to selectIssueMedia. m_nFlag only decides the window title.
 */
package com.fendetra.jws.cert.cmp;

import com.fendetra.jws.common.CommonConfiguration;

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
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class issueCert extends JDialog {

	/**
	 * Values for m_nFlag: 1 keeps the issuance title, 2 switches OnInitDialog to the re-issue
	 * title.
	 */
	public static int	CMP_ISSUE_CERT = 1;		// 인증서 발급
	public static int	CMP_KEY_RECOVERY = 2;	// 인증서 재발급
	
	public static String IDS_ISSUECERT_KEYREC_TITLE = "인증서 재발급";

	
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel idcLblAuthCode = null;
	private JLabel idcLblRefNum = null;
	private JLabel idcLblPrompt = null;
	private JTextField idcTxtCertIssueRefer = null;
	private JTextField idcTxtCertIssueAuth = null;
	private JButton idcBtnOK = null;
	private JButton idcBtnCancel = null;
	/**
	 * Compared with CMP_KEY_RECOVERY in OnInitDialog; only the title depends on it.
	 */
	private int m_nFlag;
	
	private String m_szRef = null ;
	private String m_szAuth = null;
	
	/**
	 * This is the default constructor
	 */
	public issueCert(Frame owner) {
		super(owner);
		initialize();
		 this.addWindowListener(new WindowAdapter() {
		      @Override
		      public void windowClosing(WindowEvent e) {
		        dispose();
		      }
		    });
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(257, 145);
		this.setTitle("인증서 발급");
		this.setContentPane(getJContentPane());
		// Must run after setContentPane, because the getters called there create the components
		// that the tab-order vector stores; earlier the fields would still be null.
		this.setFocusTraversalPolicy(setTabOrder());
		OnInitDialog();
	}
	
	private int OnInitDialog() {
		
		// Stored values are cleared so nothing from a previous entry is reused; the return value
		// of 1 is not read by initialize.
		m_szRef = null;
		m_szAuth = null;
		
		if ( m_nFlag == CMP_KEY_RECOVERY )
		{
			this.setTitle( IDS_ISSUECERT_KEYREC_TITLE );
		}
		return 1;
	}
	
	private MyOwnFocusTraversalPolicy setTabOrder() {
		Vector<Component>  order = new Vector<Component>(7);

	    // Labels are included so focus order follows the visual top-to-bottom layout, ending with
	    // OK then Cancel.
	    order.add(idcLblPrompt);
	    order.add(idcLblRefNum);
	    order.add(idcTxtCertIssueRefer);
	    order.add(idcLblAuthCode);
	    order.add(idcTxtCertIssueAuth);
	    order.add(idcBtnOK);
	    order.add(idcBtnCancel);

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
			// With a null layout each component is placed only by its setBounds rectangle, sized
			// to fit the 257 by 145 dialog.
			jContentPane.setLayout(null);
			jContentPane.add(getIdcLblAuthCode(), null);
			jContentPane.add(getIdcLblRefNum(), null);
			jContentPane.add(getIdcLblPrompt(), null);
			jContentPane.add(getIdcTxtCertIssueRefer(), null);
			jContentPane.add(getIdcTxtCertIssueAuth(), null);
			jContentPane.add(getIdcBtnOK(), null);
			jContentPane.add(getIdcBtnCancel(), null);
		}
		return jContentPane;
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
			idcLblPrompt.setBounds(new Rectangle(18,18,213,12));
			idcLblPrompt.setText("참조번호와 인가코드를 입력하십시오.");
		}
		return idcLblPrompt;
	}

	/**
	 * This method initializes idcLblRefNum	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getIdcLblRefNum() {
		if (idcLblRefNum == null) {
			idcLblRefNum = new JLabel();
			idcLblRefNum.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblRefNum.setBounds(new Rectangle(18,41,54,12));
			idcLblRefNum.setText("참조번호");
		}
		return idcLblRefNum;
	}

	/**
	 * This method initializes idcLblAuthCode	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getIdcLblAuthCode() {
		if (idcLblAuthCode == null) {
			idcLblAuthCode = new JLabel();
			idcLblAuthCode.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblAuthCode.setBounds(new Rectangle(18,63,54,12));
			idcLblAuthCode.setText("인가코드");
		}
		return idcLblAuthCode;
	}

	/**
	 * This method initializes idcTxtCertIssueRefer	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getIdcTxtCertIssueRefer() {
		if (idcTxtCertIssueRefer == null) {
			idcTxtCertIssueRefer = new JTextField();
			idcTxtCertIssueRefer.setBounds(new Rectangle(80,36,153,21));
		}
		return idcTxtCertIssueRefer;
	}

	/**
	 * This method initializes idcTxtCertIssueAuth	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getIdcTxtCertIssueAuth() {
		if (idcTxtCertIssueAuth == null) {
			idcTxtCertIssueAuth = new JTextField();
			idcTxtCertIssueAuth.setBounds(new Rectangle(80,60,153,21));
		}
		return idcTxtCertIssueAuth;
	}

	/**
	 * This method initializes idcBtnOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getIdcBtnOK() {
		if (idcBtnOK == null) {
			idcBtnOK = new JButton();
			idcBtnOK.setFont(new Font("Dialog", Font.BOLD, 12));
			idcBtnOK.setBounds(new Rectangle(30,88,87,21));
			idcBtnOK.setText("확인");
			idcBtnOK.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent e) {    
					System.out.println("actionPerformed()"); 
					// OnOK runs before validation, so getM_szRef and getM_szAuth already hold the
					// current text when selectIssueMedia is created.
					OnOK();
					
					// The reference number is checked first, so when both fields are empty only
					// the reference warning appears.
					if(idcTxtCertIssueRefer.getText().equals("")){
						JOptionPane.showMessageDialog(
							      (Component) e.getSource(), 
							      "참조번호를 입력해주세요.", 
							      "인증서 발급", 
							      JOptionPane.WARNING_MESSAGE);
					}else if(idcTxtCertIssueAuth.getText().equals("")){
						JOptionPane.showMessageDialog(
							      (Component) e.getSource(), 
							      "인가코드를 입력해주세요.", 
							      "인증서 발급", 
							      JOptionPane.WARNING_MESSAGE);
					}else{
						// 발급 매체 선택 대화상자
						selectIssueMedia sm = new selectIssueMedia(new JFrame(), getM_szRef(), getM_szAuth());
						
						// The media dialog's result is only printed; this listener disposes the
						// dialog whatever the value.
						int retValue = sm.getReturnValue();
						System.out.println("retValue => " + retValue);
						dispose();
					}
				}    
			});
		}
		return idcBtnOK;
	}

	private int OnOK() {

		m_szRef = idcTxtCertIssueRefer.getText();
		m_szAuth = idcTxtCertIssueAuth.getText();
		
		this.setM_szAuth(m_szAuth);
		this.setM_szRef(m_szRef);
		
		return 0;
	}

	/**
	 * This method initializes idcBtnCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getIdcBtnCancel() {
		if (idcBtnCancel == null) {
			idcBtnCancel = new JButton();
			idcBtnCancel.setFont(new Font("Dialog", Font.BOLD, 12));
			idcBtnCancel.setBounds(new Rectangle(141,88,87,21));
			idcBtnCancel.setText("취소");
			idcBtnCancel.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent e) {    
					// Cancel discards the typed values without calling OnOK.
					dispose();
					System.out.println("actionPerformed()"); 
				}    
			});
		}
		return idcBtnCancel;
	}

	public static void main(String[] args) {
		
		// Configuration is initialised before any dialog is built.
		CommonConfiguration.init();
		
		issueCert esc = new issueCert(new JFrame());
		// getReturnValue creates and shows its own instance, so esc itself is never displayed.
		esc.getReturnValue();
		
	}
	
	  public String getString(String key) {
		    String value = "";
		    // getBundle sits outside the try, so only a missing key is caught and turns into an
		    // empty string.
		    ResourceBundle bundle = ResourceBundle.getBundle("resources.swingset");
		    try {
		      value = bundle.getString(key);
		    } catch (MissingResourceException e) {
		      System.out.println("java.util.MissingResourceException: "
		          + "Couldn't find value for: " + key);
		    }
		    return value;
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
	  
	  public int getReturnValue() {
			
		  // A new dialog is built here rather than showing this one, so fields set on the calling
		  // instance are not carried over.
		  issueCert esc = new issueCert(new JFrame());
		  
		  Dimension monitorSize;
		  monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
		  
		  
		  Dimension frameSize = esc.getSize();
		  // Clamping keeps the centring offsets non-negative; for example 257 by 145 on a 1920 by
		  // 1080 screen gives a location of (831, 467) after integer division.
		  if (frameSize.height > monitorSize.height)
		    frameSize.height = monitorSize.height;
		  if (frameSize.width > monitorSize.width)
		    frameSize.width = monitorSize.width;
		  esc.setLocation((monitorSize.width - frameSize.width) / 2,
		                  (monitorSize.height - frameSize.height) / 2);     
			  
		  // Always-on-top keeps the prompt above the owner frame, which is a new hidden JFrame.
		  esc.setAlwaysOnTop(true);
		  esc.setVisible(true);
			
		  return 0;
	  }
	  
	public int getReturnValue2(String cham, String inga) {
			
			// cham and inga are passed in the reference and authorization-code positions that the
			// OK handler uses for getM_szRef and getM_szAuth.
			selectIssueMedia sm = new selectIssueMedia(new JFrame(), cham, inga);
			
			int retValue = sm.getReturnValue2();
			System.out.println("retValue => " + retValue);
			// The media dialog's result is printed but 0 is returned in every case.
			return 0;
	}


}
