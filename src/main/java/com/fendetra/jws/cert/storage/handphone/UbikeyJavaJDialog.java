/*
 * Swing dialog with three buttons that drive one shared JUBIKeyInterface. The constructor sets two
 * key parameters. The "PC전송" button pulls a certificate and key to the PC and writes them to fixed
 * files, and the "휴대폰 저장" button starts a transfer to the phone. Before each transfer call the
 * dialog registers itself as the interface's parent window. main shows the dialog without an
 * owner.
 */
package com.fendetra.jws.cert.storage.handphone;

import com.fendetra.jws.cert.storage.handphone.JUBIKey.JUBIKeyInterface;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * UBI Application연동 jar를 직접 호출
 */
public class UbikeyJavaJDialog extends JDialog
{
  private static final long serialVersionUID = 1L;
  private JPanel jContentPane        = null;
  private JButton jButton            = null;
  private JButton jButton1           = null;
  private JButton jButton2           = null;
  /**
   * Static, so every dialog instance shares it; each constructor call resets its parent and
   * parameters.
   */
  private static JUBIKeyInterface inter = new JUBIKeyInterface();
  public String ubikeyJarUrl         = "";
  /**
   * Holds the dialog for the anonymous listeners, where this refers to the MouseAdapter.
   */
  private UbikeyJavaJDialog THIS     = null;

	public UbikeyJavaJDialog(Frame owner){
		super(owner);

		THIS = this;

		// The parent stays null until a button click sets it.
		inter.setParentDlg(null);
		inter.setUBIKeyParam( "CHANNELNAME", "INFOVINE" );
		inter.setUBIKeyParam( "CERT_COMPANY", "DREAMSECURE" );

	initialize();
	}

  private void initialize()
  {
      this.setSize(300, 200);
      this.setContentPane(getJContentPane());
  }

  private JPanel getJContentPane()
  {
    if(jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      // The three buttons fill the NORTH, CENTER and EAST regions of the BorderLayout.
      jContentPane.add(getJButton(), BorderLayout.NORTH);
      jContentPane.add(getJButton1(), BorderLayout.CENTER);
      jContentPane.add(getJButton2(), BorderLayout.EAST);
    }
    return jContentPane;
  }

  /**
   * Built lazily like the other buttons, but no listener is attached, so clicking it does nothing.
   */
  private JButton getJButton() {
    if (jButton == null) {
      jButton = new JButton();
      jButton.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      jButton.setText("저장");
      jButton.setMnemonic(KeyEvent.VK_UNDEFINED);
    }
    return jButton;
  }

  private JButton getJButton1() {
    if (jButton1 == null) {
      jButton1 = new JButton();
      jButton1.setText("PC전송");
        jButton1.addMouseListener(
            new MouseAdapter()
            {
              // Reacts only to mouse clicks, not keyboard activation. tranx2PC must run before
              // getCert and getKey. Any exception is dropped without a message.
              public void mouseClicked(final MouseEvent e)
              {
              try
              {
                if(inter != null) {
                  inter.setParentDlg(THIS);//부모 window를 지정해준다.
                  inter.tranx2PC();

                   byte[] cert = inter.getCert();
                   byte[] key = inter.getKey();

                   // Each transfer overwrites the previous certificate and key files at these
                   // fixed paths.
                   File file = new File("C:\\test.der");
                   FileOutputStream fo = new FileOutputStream(file);
                   fo.write(cert);
                   fo.close();

                   file = new File("C:\\test.key");
                   fo = new FileOutputStream(file);
                   fo.write(key);
                   fo.close();

                }
              } catch (Exception ex) {
              }

              }
            });

    }
    return jButton1;
  }

  private JButton getJButton2() {
    if(jButton2 == null) {
      jButton2 = new JButton();
      jButton2.setText("휴대폰 저장");
        jButton2.addMouseListener(
            new MouseAdapter()
            {
              public void mouseClicked(final MouseEvent e)
              {
                // Unlike the PC transfer, there is no try here, so an exception from tranx2Phone
                // reaches the event dispatch thread.
                if(inter != null) {
                  inter.setParentDlg(THIS);//부모 window를 지정해준다.
                  inter.tranx2Phone();
                }
              }
            });
    }
    return jButton2;
  }

	public static void main(String[] args) {
		// A null owner is accepted, which is how this dialog is shown standalone.
		UbikeyJavaJDialog test = new UbikeyJavaJDialog(null);
		test.setVisible(true);
	}

}
