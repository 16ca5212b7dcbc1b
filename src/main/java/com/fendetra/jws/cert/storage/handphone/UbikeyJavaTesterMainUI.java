/*
 * Applet with four buttons that exercises the key interface. One pulls a certificate and key to
 * the PC and writes them to fixed files. One reads certificate and key files and sends them to the
 * phone. One starts a phone transfer alone, and one shows a message. The interface is a static
 * field, so all instances share one manager and every parameter set on it. The constructor sets
 * two parameters before init builds the buttons.
 */
package com.fendetra.jws.cert.storage.handphone;

import com.fendetra.jws.cert.storage.handphone.JUBIKey.JUBIKeyInterface;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <br>==============================================================
 * <br>설명 : 유비키 TESTER를 위한 메인 Applet
 * <br>==============================================================
 */
public class UbikeyJavaTesterMainUI extends JApplet {

	private static final long serialVersionUID = 105520296596175884L;

	private JPanel jContentPane = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	
	/** U BIKEY를 이용하는 INTERFACE BEAN */
	private static JUBIKeyInterface inter = new JUBIKeyInterface();
	
	/** U비키 JAR URL 주소 */
	public String ubikeyJarUrl = "";
	private JButton jButton2 = null;
	private JButton jButton3 = null;
	
	private UbikeyJavaTesterMainUI THIS = null;
	/**
	 * This is the default constructor
	 */
	public UbikeyJavaTesterMainUI() {
		THIS = this;
		// Passes null as the parent window, so the manager is given no owner dialog.
		inter.setParentDlg(null);
		
		// Runs at construction, so these values are already on the manager before any button can
		// be pressed; later setParam calls go to the same manager.
		inter.setUBIKeyParam("CHANNELNAME", "INFOVINE");
		inter.setUBIKeyParam("CERT_COMPANY", "DREAMSECURE");
	}

	
	/**
	 * Forwards an extra parameter to the shared manager; any exception is printed and swallowed,
	 * so the caller never sees a failure.
	 */
	public void setParam(String paramName,String paramValue) {
		try {
			if(inter != null) {
				inter.setUBIKeyParam(paramName, paramValue);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method initializes this
	 */
	@Override
	public void init() {
		this.setSize(300, 200);
		this.setContentPane(getJContentPane());
		
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once and cached, like each button below, so listeners are registered only on first
		// creation.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Layout: PC transfer in the centre, test button west, phone transfer east,
			// issue-and-store north.
			jContentPane.add(getJButton(), BorderLayout.CENTER);
			jContentPane.add(getJButton1(), BorderLayout.WEST);
			jContentPane.add(getJButton2(), BorderLayout.EAST);
			jContentPane.add(getJButton3(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("PC전송");
			jButton.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent e) { 
					try {
						
						if(inter != null) {
							
							// The certificate and key are fetched after the transfer; the int
							// result of tranx2PC is not checked before writing.
							inter.tranx2PC();
							byte[] cert = inter.getCert();
							byte[] key = inter.getKey();
							
							// Fixed output paths; FileOutputStream without append replaces any
							// existing file contents.
							File file = new File("C:\\test.der");
							FileOutputStream fo = new FileOutputStream(file);
							fo.write(cert);
							fo.close();
							
							File file1 = new File("C:\\test.key");
							fo = new FileOutputStream(file1);
							fo.write(key);
							fo.close();
							
						}
						
					} catch (Exception e1) {
					}
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("TEST 버튼");
			jButton1.setActionCommand("TESTBtn");
			jButton1.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent e) { 
					
					// Only shows a message; it does not touch the key interface.
					JOptionPane.showMessageDialog(null, "PKI 동작");
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("휴대폰전송");
			jButton2.setFont(new Font("Franklin Gothic Medium", Font.BOLD, 12));
			// Reacts to mouse clicks through a MouseListener rather than an ActionListener, so
			// keyboard activation of the button does not trigger it.
			jButton2.addMouseListener(new MouseAdapter() { 
				@Override
				public void mouseClicked(MouseEvent e) { 
					if(inter != null) {
						inter.tranx2Phone();
					}
				}
			});
		}
		return jButton2;
	}

	/**
	 * This method initializes jButton3
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("인증서발급저장");
			jButton3.setToolTipText("C:\\signCert.der 와 signPri.key 저장");
			jButton3.addMouseListener(new MouseAdapter() { 
				@Override
				public void mouseClicked(MouseEvent e) { 
					
					try {
						// Both files are opened before either is read, so if either one is missing
						// the handler stops before anything reaches the manager.
						FileInputStream fis = new FileInputStream("C:\\signCert.der");
						
						FileInputStream fis1 = new FileInputStream("C:\\signPri.key");
						
						// Each buffer is sized from available() and filled with one read call.
						byte[] certBin = new byte[fis.available()];
						fis.read(certBin);
						fis.close();
						
						byte[] keyBin = new byte[fis1.available()];
						fis1.read(keyBin);
						fis1.close();
						
						if(inter != null) {
							// Certificate and key are set before tranx2Phone is called, in that
							// order.
							inter.setCert(certBin);
							inter.setKey(keyBin);
							//휴대폰 전송 수행
							inter.tranx2Phone();
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					
				}
			});
		}
		return jButton3;
	}
}
