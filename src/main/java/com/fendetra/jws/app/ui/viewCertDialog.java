/*
 * Shows a modal dialog that describes one certificate in two tabs. The first tab runs a CRL
 * validation through CertValidator once. It picks a status icon and message from the result and
 * lays out labels for subject, issuer, policy text and validity dates. The second tab pairs a
 * certDetailListTable, which receives this dialog, with a read-only text area that the table fills
 * through setDetailValue. Each component is built lazily by a getter that caches it in a field,
 * and each is placed with absolute bounds because the panels use no layout manager.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.handle.CertValidator;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

// 인증서명 클릭 시 인증서보기 창
public class viewCertDialog extends JDialog {
    private static final long serialVersionUID = -8716570363847850902L;
    // define UI Components
    private JPanel certPanel;
    private JButton confirmButton; // 확인 버튼
    private JButton addInfoButton; // 추가정보 버튼
    /**
     * Certificate shown by both tabs; it is set in the constructor before initFrame because the
     * tab builders read it.
     */
    private Cert view_cert;
    /**
     * Source of the status icons; setLabel needs it whenever a label is built from an image name.
     */
    private ImagesUtil imageUtil;
    private JTabbedPane tabbedPane;
    private JPanel tabViewCert;
    private JPanel tabViewDetailCert;
    private JTextPane viewCertTextPane;
    private JTextArea certDetailValue;
    private JScrollPane certDatailList;
    private JScrollPane certDatailValueScroll;
    private certDetailListTable listTable;

    public viewCertDialog(JDialog main, Cert cert, ImagesUtil img) {
        // Modal to the owning dialog, so the owner cannot be used until this one is disposed.
        super(main, true); // modal
        view_cert = cert;
        imageUtil = img;
        // Builds and installs all components now, so the first tab's validation runs during
        // construction, before the dialog is shown.
        initFrame(); // 기본 setting

        // Close 버튼 클릭 시 창 닫기
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e){
                dispose();
            }
        });
    }

    // init JDialog
    private void initFrame() {
        setSize(430, 385); // width, height
        setTitle("인증서-보기");
        setResizable(false);

        Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize(); // find size of the screen

        // getSize returns a copy, so the clamping below only changes the size used to compute the
        // centered position; the dialog itself keeps 430 x 385.
        Dimension frameSize = getSize(); // find size of the dialog
        if (frameSize.height > monitorSize.height) {
            // if height too big, set to full screen
            frameSize.height = monitorSize.height;
        }
        if (frameSize.width > monitorSize.width) {
            // if too wide, set to full screen
            frameSize.width = monitorSize.width;
        }
        // Example: on a 1920 x 1080 screen the dialog lands at ((1920-430)/2, (1080-385)/2) =
        // (745, 347), since integer division drops the half pixel.
        setLocation( // center the frame in the screen
                (monitorSize.width - frameSize.width) / 2,
                (monitorSize.height - frameSize.height) / 2);
        setContentPane(initPanel());
    }

    /**
     * Built once; with a null layout each child must carry its own bounds, which its getter sets.
     */
    private JPanel initPanel() {
        // create the main panel with buttons and tabs
        if (certPanel == null) {
            certPanel = new JPanel();
            certPanel.setLayout(null);

            certPanel.add(getConfirmButton(), null); // 확인 버튼
            certPanel.add(getAddInfoButton(), null); // 추가정보 버튼
            certPanel.add(getTabbedPane(), null); // TAB
        }
        return certPanel;
    }

    private JButton getConfirmButton() {
        // define "confirm" button
        if (confirmButton == null) {
            confirmButton = new JButton("확인");
            setTitle("확인");
            // Placed to the right of the add-info button (195 + 105 = 300, then a 5-pixel gap) on
            // the row below the tab pane, which ends at y 310.
            confirmButton.setBounds(305, 318, 105, 25);
            confirmButton.setMargin(new Insets(2, 4, 2, 4));
            confirmButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("확인버튼 Pressed!!");
					// Closing here releases the dialog the same way the window-close listener
					// does.
					dispose();
				}
			});
        }
        return confirmButton;
    }

    private JButton getAddInfoButton() {
        if (addInfoButton == null) {
            addInfoButton = new JButton("추가정보");
            addInfoButton.setBounds(195, 318, 105, 25);
            addInfoButton.setMargin(new Insets(2, 4, 2, 4));
            addInfoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("추가정보버튼 Pressed!!");
					  // Opens a fixed URI in the system browser; IO and URI errors are only
					  // printed, so the dialog stays open either way.
					  try {
						  Desktop.getDesktop().browse(new URI("http://www.cert-vendor.example/service_gcca/library/?_action=SHOW&_param=GCCA_LIBRARY_CPS01_PAGE"));
					  } catch (IOException e1) {
						  e1.printStackTrace();
					  } catch (URISyntaxException e1) {
						  e1.printStackTrace();
					  }
				}
			});
        }
        return addInfoButton;
    }

    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            tabbedPane.setBounds(new Rectangle(10, 10, 405, 300));

            // Insertion order fixes the indices: the general view is tab 0 and the detail view is
            // tab 1.
            tabbedPane.addTab("일반", null, getTabViewCert(), null);
            setTitle("일반");

            tabbedPane.addTab("자세히", null, getTabViewDetailCert(), null);
            setTitle("자세히");
        }

        return tabbedPane;
    }

    private JPanel getTabViewCert() {
        if (tabViewCert == null) {
            tabViewCert = new JPanel();
            tabViewCert.setLayout(null);
            tabViewCert.setBounds(new Rectangle(5, 5, 400, 295));

            tabViewCert.add(getViewCertTextPane(), null);
        }

        return tabViewCert;
    }

    /**
     * The list is added before the value area, so certDetailValue is still null while
     * certDetailListTable is constructed; the table must not call setDetailValue from its
     * constructor.
     */
    private JPanel getTabViewDetailCert() {
        if (tabViewDetailCert == null) {
            tabViewDetailCert = new JPanel();
            tabViewDetailCert.setLayout(null);
            tabViewDetailCert.setBounds(new Rectangle(5, 5, 400, 295));

            tabViewDetailCert.add(getCertDetailList(), null);
            tabViewDetailCert.add(getCertDetailValue(), null);
        }

        return tabViewDetailCert;
    }

    private JTextPane getViewCertTextPane() {
        if (viewCertTextPane == null) {
            // 검증성공 여부를 가져온다.
            CertValidator certValidator = new CertValidator();
            String sRetValiedateMsg = "";
            boolean bRetValiedateCert = true;

            // The message is read only after validateCertForCRL, since it reflects that call.
            bRetValiedateCert = certValidator.validateCertForCRL(view_cert);
            sRetValiedateMsg = certValidator.getErrorMsg();

            // A null or blank validator message is replaced by a default chosen only by the
            // boolean result; a non-blank message is shown as is, even when validation succeeded.
            if (sRetValiedateMsg == null || "".equals(sRetValiedateMsg.trim())) {
                if (bRetValiedateCert)
                    sRetValiedateMsg = "올바른 인증서 입니다.";
                else
                    sRetValiedateMsg = "인증서의 유효 기간이 만료되었거나 아직 유효하지 않습니다.";
            }

            viewCertTextPane = new JTextPane();
            viewCertTextPane.setBounds(new Rectangle(0, 0, 400, 295));

            // JLabel , ImageIcon
            viewCertTextPane.add(setLabel("인증서 정보", null, Font.BOLD, 13,
                            new Rectangle(55, 10, 300, 28)));

            viewCertTextPane.add(setLabel("발급 대상   :", null, Font.BOLD, 13,
                            new Rectangle(15, 140, 85, 28)));
            viewCertTextPane.add(setLabel("발  급  자   :", null, Font.BOLD, 13,
                            new Rectangle(15, 170, 85, 28)));
            viewCertTextPane.add(setLabel("유효 기간   :", null, Font.BOLD, 13,
                            new Rectangle(15, 200, 85, 28)));
            viewCertTextPane.add(setLabel("부터", null, Font.BOLD, 13,
                            new Rectangle(185, 200, 35, 28)));

            // Both branches put the message in the same place and differ only in the icon name,
            // which makes setLabel load cert_inv.bmp or cert_val.bmp.
            if (bRetValiedateCert == false) { // 유효한 기간이 아니거나 정상적이지 않을 경우
                viewCertTextPane.add(setLabel(null, "cert_inv", Font.PLAIN, 12,
                                new Rectangle(10, 10, 32, 28)));
                viewCertTextPane.add(setLabel(sRetValiedateMsg, null,
                                Font.PLAIN, 12, new Rectangle(15, 45, 390, 28)));

            } else { // 유효한기간일때

                viewCertTextPane.add(setLabel(null, "cert_val", Font.PLAIN, 12,
                                new Rectangle(10, 10, 32, 28)));
                viewCertTextPane.add(setLabel(sRetValiedateMsg, null,
                                Font.PLAIN, 12, new Rectangle(15, 45, 390, 28)));
            }

            String sRetValiedateMsg2 = certValidator.getErrorMsg2();

            System.out.println("sRetValiedateMsg2=> " + sRetValiedateMsg2);
            // A second message line appears under the first only when the validator supplies one;
            // an empty string still adds an empty label.
            if (sRetValiedateMsg2 != null) {
                viewCertTextPane.add(setLabel(sRetValiedateMsg2, null, Font.BOLD, 13,
                                new Rectangle(15, 75, 390, 28)));
            }
            // The policy text must not be null: setLabel with neither text nor image leaves its
            // label null.
            viewCertTextPane.add(setLabel(view_cert.getCertpolicyExplicitText(), null, Font.BOLD, 13,
                    new Rectangle(80, 230, 300, 28)));
            String name = view_cert.getSubject();
            // Takes the text after the first "=" up to the first ",", so "CN=Hong,OU=x" gives
            // "Hong". Any "," in the subject must come after its "="; with no comma, the text
            // runs to the end of the string.
            name = name.substring(name.indexOf("=") + 1, name.indexOf(",") < 0 ? name.length() : name.indexOf(","));
            viewCertTextPane.add(setLabel(name, null, Font.PLAIN,
                            12, new Rectangle(110, 140, 300, 28)));

            String issuer = view_cert.getIssuer();
            // Same cut as the subject: only the first RDN value of the issuer is shown, and the
            // issuer's first "," must not come before its first "=".
            issuer = issuer.substring(issuer.indexOf("=") + 1, issuer.indexOf(",") < 0 ? issuer.length() : issuer.indexOf(","));
            viewCertTextPane.add(setLabel(issuer, null,
                            Font.PLAIN, 12, new Rectangle(110, 170, 300, 28)));

            // Only the first ten characters of each validity string are shown, with every '.'
            // turned into '-'; a string shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            viewCertTextPane.add( setLabel(view_cert.getFrom().substring(0,10).replace(".","-"), null, Font.PLAIN, 12, new Rectangle(110, 200, 80, 28)));
            viewCertTextPane.add( setLabel(view_cert.getTo().substring(0,10).replace(".","-"), null, Font.PLAIN, 12, new Rectangle(230, 200, 80, 28)));

            // Read-only, so the user cannot type over the labels laid on the pane.
            viewCertTextPane.setEditable(false);
        }
        return viewCertTextPane;
    }

    /**
     * Text wins over image when both are given. The image name becomes the file name plus .bmp and
     * is also passed as the second argument. At least one of data and img must be non-null, or
     * setFont fails on a null label.
     */
    private JLabel setLabel(String data, String img, int style, int size,
                            Rectangle ret) {
        JLabel label = null;
        
        if ( data != null) {
            label = new JLabel(data);
        } else if ( img != null) {
            label = new JLabel(imageUtil.createImageIconBmp(img + ".bmp", img));
        }

        // Every label asks for the Gulim font; if it is not installed, Java's font lookup falls
        // back to a default family.
        label.setFont(new java.awt.Font("Gulim", style, size));
        label.setBounds(ret);

        return label;
    }

    private JScrollPane getCertDetailValue() {
        if (certDatailValueScroll == null) {
            certDetailValue = new JTextArea();
            certDetailValue.setText("");
            certDetailValue.setLineWrap(true);
            certDetailValue.setEditable(false);
            certDatailValueScroll = new JScrollPane(certDetailValue);
            // Sits right under the list, whose bounds end at y 150, and takes the remaining 120
            // pixels of the tab.
            certDatailValueScroll.setBounds(new Rectangle(0, 150, 400, 120));
        }

        return certDatailValueScroll;
    }

    private JScrollPane getCertDetailList() {
        if (certDatailList == null) {
            // The table gets this dialog so it can push a selected field's value into the text
            // area through setDetailValue.
            listTable = new certDetailListTable(view_cert, this);
            certDatailList = new JScrollPane();
            certDatailList.setBounds(new Rectangle(0, 0, 400, 150));
            certDatailList.setViewportView(listTable);
        }

        return certDatailList;
    }

    /**
     * Replaces the detail area text; this works only after getCertDetailValue has run, which
     * happens during construction.
     */
    public void setDetailValue(String data) {
        certDetailValue.setText(data);
    }

}
