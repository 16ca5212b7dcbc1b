/*
 * Shows a modal password prompt for an encrypted mail and keeps the text the user typed until the
 * caller reads it back. The constructor builds and shows the window through initFrame, which
 * places the panel from initPanel and the component factories on a null layout. Pressing confirm
 * copies the password text into inputField, and processConfirm then checks only its length against
 * the mode held in type. Because the dialog is modal, the constructor returns only after the
 * window closes, and the caller can then call getInputField.
 */
package com.fendetra.jws.app.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class securityMailDialog extends JDialog {
	
	private static final long serialVersionUID = -4088222426436272372L;
	private ImagesUtil imageUtil;
	private JPanel securityMailPanel;
	private JButton confirmButton;
	private JButton cancleButton;
	private JPasswordField passwordField;
	
	private String message1 = "본 메일은 고객님의 정보보호를 위하여 암호화 되어 있습니다.";
	private String message2 = "내용을 확인하시려면 비밀번호를 입력하세요.";
	private String ssn1 = "주민번호 뒤7자리를 입력하세요.";
	private String ssn2 = "사업자번호를 입력하세요.";
	
	/**
	 * Set by the confirm listener before the length check, so it can hold text that was rejected
	 * if the user then cancels; it stays empty if confirm is never pressed.
	 */
	private String inputField = "";
	/**
	 * Value 0 shows the ssn1 prompt and needs at least 7 characters, and 1 shows ssn2 and needs at
	 * least 10; any other value shows no prompt but is checked like 1.
	 */
	private int type   = 0;//0:개인 , 1:기업...
	
	public securityMailDialog(JFrame main,ImagesUtil imageUtil,int type){
		// Modal, so setVisible(true) in initFrame blocks until the dialog is hidden or disposed,
		// and the constructor does not return before that.
		super(main,true);
		this.imageUtil = imageUtil;
		this.type      = type;
		initFrame();
	}
	
	private void initFrame(){
		//Default UI settings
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
		
		// The fixed size has to contain the absolute bounds set in initPanel, which reach x=368
		// (logo 9+359) and y=235 (buttons 210+25).
		setSize(382, 280);
		setTitle("비밀번호입력");
		setResizable(false);
		
		//Set center location when a dialog is opened
		Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Clamping keeps the offsets from going negative on a screen smaller than the dialog; on a
		// 1920x1080 screen the dialog goes to (769, 400).
		if(frameSize.height > monitorSize.height){
			frameSize.height = monitorSize.height;
		}
		if(frameSize.width > monitorSize.width){
			frameSize.width = monitorSize.width;
		}
		this.setLocation((monitorSize.width - frameSize.width)/2,
				         (monitorSize.height - frameSize.height)/2);
		
		this.setContentPane(initPanel());
		this.setVisible(true);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				System.exit(-1);
				dispose();
			}
		});
	}
	
	//initPanel()
	private JPanel initPanel(){
		// Built only once and cached, and with no layout manager each child is placed only by its
		// setBounds rectangle.
		if(securityMailPanel == null){
			securityMailPanel = new JPanel();
			securityMailPanel.setLayout(null);
			
			securityMailPanel.add(getLogoLabel(imageUtil.createImageIconBmp("img_pw.bmp","log"),new Rectangle(9,10,359,66)), null);
			securityMailPanel.add(getLogoLabel(imageUtil.createImageIconBmp("icon_pw.bmp","log"),new Rectangle(83,150, 53,43)), null);
			
			securityMailPanel.add(getTextLabel(message1,new Rectangle(9,90,359,25)), null);
			securityMailPanel.add(getTextLabel(message2,new Rectangle(9,103,359,25)),null);
			
			if(type == 0){
				securityMailPanel.add(getTextLabel(ssn1,new Rectangle(150,143,200,25)), null);
			}else if(type == 1){
				securityMailPanel.add(getTextLabel(ssn2,new Rectangle(150,143,200,25)), null);
			}
			
			securityMailPanel.add(getPasswordField(), null);
			securityMailPanel.add(getConfirmButton(), null);
			securityMailPanel.add(getCancleButton(), null);
		}
		return securityMailPanel;
	}
	
	//getLogoLabel
	private JLabel getLogoLabel(ImageIcon img,Rectangle re){
		JLabel logLabel = new JLabel(img);
		logLabel.setBounds(re);
		return logLabel;
	}
	
	//getTextLabel
	private JLabel getTextLabel(String message,Rectangle re){
		JLabel textLabel = new JLabel();
		textLabel.setText(message);
		textLabel.setBounds(re);
		return textLabel;
	}
	
	//getPasswordField
	private JPasswordField getPasswordField(){
		if(passwordField == null){
			passwordField = new JPasswordField();
			passwordField.setBounds(new Rectangle(150,168,150,25));
		}
		return passwordField;
	}
	
	//getConfirmButton
	private JButton getConfirmButton(){
		if(confirmButton == null){
			confirmButton = new JButton("확인");
			confirmButton.setBounds(63,210,80,25);
			confirmButton.setMargin(new Insets(2, 4, 2, 4));
			confirmButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The text is stored before validation, so getInputField reflects the latest
					// attempt whether or not it passed.
					setInputField(passwordField.getText());
					processConfirm(getInputField());
				}
			});
		}
		return confirmButton;
	}
	
	
	//getCancleButton
	private JButton getCancleButton(){
		if(cancleButton == null){
			cancleButton = new JButton("취소");
			cancleButton.setBounds(230,210,80,25);
			cancleButton.setMargin(new Insets(2, 4, 2, 4));
			cancleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return cancleButton;
	}
	
	//processConfirm
	private void processConfirm(String passwordField){
		if(type == 0){//개인
			// Only a minimum length is checked, not content or maximum: 6 characters show the
			// error and leave the dialog open for another try, while 7 or more close it.
			if(passwordField.length() <7){
				//Warning message, Invalid input
				JOptionPane.showMessageDialog( this, "주민번호 뒤7자리를 입력해 주세요", "주민번호 입력 Error",JOptionPane.ERROR_MESSAGE );
			}else{
				dispose();
			}
		}else{//기업
			// Reached for every type other than 0; for example 9 characters show the error, and 10
			// or more close the dialog.
			if (passwordField.length() <10) {
				// Warning message, Invalid input
				JOptionPane.showMessageDialog( this, "사업자번호 10자리를 입력해 주세요", "주민번호 입력 Error",JOptionPane.ERROR_MESSAGE);
			} else {
				dispose();
			}
		}
	}
	
	
	//getInputField
	public String getInputField() {
		return inputField;
	}

	//setInputField
	public void setInputField(String inputField) {
		this.inputField = inputField;
	}

	public static void main(String[] args){
		// Runs the dialog on its own in company mode with a throwaway parent frame.
		new securityMailDialog(new JFrame(),new ImagesUtil(),1);
	}
}
