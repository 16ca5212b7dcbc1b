/*
 * Shows a dialog in which the user picks one of five certificate storage media and then hands the
 * choice to inputPasswd. Each toggle's listener swaps all five icons so that only the clicked one
 * shows its "on" image, and records a media code in flag. The removable-disk toggle also resolves
 * a drive path and opens inputPasswd at once. OK passes flag, and path when flag is 2, to
 * inputPasswd and hides the dialog; Cancel disposes it and shows a notice. Components are built
 * lazily by getters, all reached from initialize, and getReturnValue and getReturnValue2 show a
 * fresh centred instance carrying the same auth and ref strings.
 */
package com.fendetra.jws.cert.cmp;

import com.fendetra.jws.app.ui.CommonMainDialog;
import com.fendetra.jws.app.ui.ImagesUtil;
import com.fendetra.jws.app.ui.selectRemovedDiskDialog;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Its state is the chosen media code and the removable-drive path, and only its own button
 * listeners read either of them.
 */
public class selectIssueMedia extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JButton idcBtnCancel = null;
	private JButton idcBtnOK = null;
	private JToggleButton idcTglBtnHardDisk = null;
	private JToggleButton idcTglBtnMoveableDisk = null;
	private JToggleButton idcTglBtnSaveToken = null;
	private JToggleButton idcTglBtnSecureToken = null;
	private JToggleButton idcTglBtnUbiKey = null;
	private JLabel idcLblSelMediaPrompt = null;
	private JLabel idcLblHardDisk = null;
	private JLabel idcLblMoveableDisk = null;
	private JLabel idcLblSaveToken = null;
	private JLabel idcLblSecureToken = null;
	private JLabel idcLblUbiKey = null;
    private ImageIcon moveableDiskOnIcon = null;
    private ImageIcon moveableDiskOffIcon = null;
    private ImageIcon hardDiskOnIcon = null;
    private ImageIcon hardDiskOffIcon = null;
    private ImageIcon saveTokenOffIcon = null;
    private ImageIcon saveTokenOnIcon = null;
    private ImageIcon secureTokenOffIcon = null;
    private ImageIcon secureTokenOnIcon = null;
    private ImageIcon ubiKeyOnIcon = null;
    private ImageIcon ubiKeyOffIcon = null;
    private ImagesUtil imagesUtil = null;
    /**
     * Never read inside this dialog except to pass it unchanged to every inputPasswd constructor
     * and to the new instances built by getReturnValue and getReturnValue2; m_szAuth is handled
     * the same way.
     */
    private String m_szRef = null;
    private String m_szAuth = null;
    /**
     * Nothing in this class changes it except setRetCode, so it stays 0 unless a caller sets it.
     */
    private int retCode = 0;
    /**
     * Stays 0 until a toggle is clicked, so pressing OK first sends 0 to inputPasswd through the
     * four-argument constructor.
     */
    private int flag = 0;	// 1. 하드디스크, 2. 이동식디스크 , 3. 저장토큰 , 4. 보안토큰 , 5. 휴대폰

    /**
     * Empty until the removable-disk toggle resolves a drive, and passed to inputPasswd only when
     * flag is 2.
     */
    private String path = "";	// media 경로를 저장 
   

    
	/**
	 * Constructor for setting.
	 *
	 * @param owner
	 */
	public selectIssueMedia(Frame owner , String auth, String ref) {
		super(owner);		
		// Auth and ref are stored before initialize, but nothing reads them until a listener
		// builds inputPasswd.
		setM_szAuth(auth) ; 
		setM_szRef(ref) ;
		initialize();
		// Closing the window disposes the dialog as Cancel does, but shows no cancellation notice.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				selectIssueMedia.this.dispose();
			}
		});
	}
    private void initialize() {
    	imagesUtil = new ImagesUtil();
        // All panels use null layouts, so every child's absolute bounds must fit this 460x200
        // size; for example, the buttons occupy y 137 to 160.
        this.setSize(460,200);
        this.setTitle("인증서 저장매체 선택");
        // The content pane must be built first, because getJContentPane creates every component
        // through its getters, while setTabOrder reads the fields directly and would otherwise
        // collect nulls.
        this.setContentPane(getJContentPane());
        this.setFocusTraversalPolicy(this.setTabOrder());
    }
    
    private MyOwnFocusTraversalPolicy setTabOrder() {
    	// Capacity 14 matches the fourteen components added below.
    	Vector<Component> order = new java.util.Vector<Component>(14);

    	// The order handed to MyOwnFocusTraversalPolicy runs through the five toggles from left to
    	// right, then OK and Cancel, and then the labels and the panel.
    	order.add(this.idcTglBtnHardDisk);
    	order.add(this.idcTglBtnMoveableDisk);
    	order.add(this.idcTglBtnSaveToken);
    	order.add(idcTglBtnSecureToken);
    	order.add(idcTglBtnUbiKey);
    	order.add(idcBtnOK);
    	order.add(idcBtnCancel);
    	order.add(idcLblSelMediaPrompt);
    	order.add(jPanel);

    	order.add(idcLblHardDisk);
    	order.add(idcLblMoveableDisk);
    	order.add(idcLblSaveToken);
    	order.add(idcLblSecureToken);
    	order.add(idcLblUbiKey);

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
            // With no layout manager, each child is placed only by its own setBounds call.
            jContentPane.setLayout(null);
            jContentPane.add(getIdcBtnOK(), null);
            jContentPane.add(getIdcLblSelMediaPrompt(), null);
            jContentPane.add(getIdcBtnCancel(), null);
            jContentPane.add(getJPanel(), null);
        }
        return jContentPane;
    }
    
	/**
	 * This method initializes idcLblSelMediaPrompt
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getIdcLblSelMediaPrompt() {
		if(idcLblSelMediaPrompt == null){
			idcLblSelMediaPrompt = new JLabel();
			idcLblSelMediaPrompt.setFont(new Font("Dialog", Font.BOLD, 12));
			idcLblSelMediaPrompt.setBounds(new Rectangle(14, 9, 365, 14));
			idcLblSelMediaPrompt.setText("인증서를 저장할 매체를 선택하십시오.");
		}	
		return idcLblSelMediaPrompt;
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
            idcBtnOK.setBounds(new Rectangle(74, 137, 84, 23));
            idcBtnOK.setText("확인");
            idcBtnOK.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed()"); // 확인 버튼
					System.out.println("flag=>"+flag);
					System.out.println("path=>"+path);
			
					inputPasswd ip = null ;

					// Only code 2 carries the drive path; every other code, including 0 when
					// nothing was chosen, takes the four-argument constructor.
					if ( flag == 2 ){		// 이동식디스크 인경우 
						ip = new inputPasswd(new JFrame() , getM_szRef(), getM_szAuth(), flag , path);
					}else{
						ip = new inputPasswd(new JFrame() , getM_szRef(), getM_szAuth(), flag);
					}
					// The result is not checked here: the dialog is hidden whatever inputPasswd
					// returns, unlike the removable-disk handler, which hides only on 0.
					ip.getReturnValue();
					setVisible(false);
				}/* actionPerformed()*/
            });/* addActionListener*/
        }/* if-- idcBtnOK == null*/

        return idcBtnOK;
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
        	idcBtnCancel.setBounds(new Rectangle(237, 137, 84, 23));
        	idcBtnCancel.setText("취소");
        	idcBtnCancel.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed()"); // 취소 버튼. 
					// The dialog is disposed first, so the notice appears after it closes and is
					// positioned relative to the Cancel button that fired the event.
					selectIssueMedia.this.dispose();
					JOptionPane.showMessageDialog(
			                (Component)e.getSource(),
			                "인증서 발급을 취소하였습니다.",
			                "인증서 발급",
			                JOptionPane.PLAIN_MESSAGE);
				}
            });
        }
		return idcBtnCancel;
	}
    
    /**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
    private JPanel getJPanel() {
		if(jPanel == null ){
			jPanel = new JPanel();
			jPanel.setLayout(null);
			// Children use coordinates relative to this panel; for example, the hard-disk toggle
			// at (25,21) appears at (37,44) in the content pane.
			jPanel.setBounds(new Rectangle(12, 23, 426, 104));
			// Creating the toggles here also loads their icon pairs, and every toggle listener
			// uses the icons and fields of all five buttons, so all five getters must run before
			// any click.
			jPanel.add(getIdcTglBtnHardDisk(), null);
			jPanel.add(getIdcTglBtnMoveableDisk(), null);
			jPanel.add(getIdcTglBtnSaveToken(), null);
			jPanel.add(getIdcTglBtnSecureToken(), null);
			jPanel.add(getIdcTglBtnUbiKey(), null);
		    
			// The labels start at y 69 to 72, just below the toggles, which end at y 63 (21 plus a
			// height of 42).
			jPanel.add(getIdcLblHardDisk(), null);
			jPanel.add(getIdcLblMoveableDisk(), null);
			jPanel.add(getIdcLblSaveToken(), null);
			jPanel.add(getIdcLblSecureToken(), null);
			jPanel.add(getIdcLblUbiKey(), null);
			
		}
		return jPanel;
	} 
      
	/**
	 * This method initializes idcLblUbiKey
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIdcLblUbiKey() {
		if (idcLblUbiKey == null) {
			idcLblUbiKey = new JLabel();
			// Label x positions follow the toggles, which are 58 wide and start 78 apart: 25, 103,
			// 181, 259 and 337.
			idcLblUbiKey.setBounds(new Rectangle(350, 72, 56, 12));
			idcLblUbiKey.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblUbiKey.setText("휴대폰");
		}
		return idcLblUbiKey;
	}

	/**
	 * This method initializes idcLblSecureToken
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIdcLblSecureToken() {
		if (idcLblSecureToken == null) {
			idcLblSecureToken = new JLabel();
			idcLblSecureToken.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblSecureToken.setBounds(new Rectangle(266, 72, 56, 12));
			idcLblSecureToken.setText("보안 토큰");
		}
		return idcLblSecureToken;
	}

	/**
	 * This method initializes idcLblSaveToken
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIdcLblSaveToken() {
		if (idcLblSaveToken == null) {
			idcLblSaveToken = new JLabel();
			idcLblSaveToken.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblSaveToken.setBounds(new Rectangle(185, 72, 56, 12));
			idcLblSaveToken.setText("저장 토큰");
		}
		return idcLblSaveToken;
	}

	/**
	 * This method initializes idcLblMoveableDisk
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIdcLblMoveableDisk() {
		if (idcLblMoveableDisk == null) {
			idcLblMoveableDisk = new JLabel();
			idcLblMoveableDisk.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblMoveableDisk.setBounds(new Rectangle(98, 69, 72, 30));
			idcLblMoveableDisk.setText("<html>이동식디스크<br/>(FDD/USB)</html>");
		}
		return idcLblMoveableDisk;
	}

	/**
	 * This method initializes idcLblHardDisk
	 * 
	 * @return javax.swing.JLabel
	 */
    private JLabel getIdcLblHardDisk() {
		if (idcLblHardDisk == null) {
			idcLblHardDisk = new JLabel();
			idcLblHardDisk.setFont(new Font("Dialog", Font.BOLD, 11));
			idcLblHardDisk.setBounds(new Rectangle(26, 69, 60, 12));
			idcLblHardDisk.setText("하드디스크");
		}
		return idcLblHardDisk;
	}
    
    /**
	 * This method initializes idcTglBtnHardDisk
	 *
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getIdcTglBtnHardDisk() {
		if(idcTglBtnHardDisk == null){
			// Only this toggle is created with its "on" icon, so the dialog opens with hard disk
			// highlighted even though flag stays 0 until a click.
			hardDiskOnIcon = imagesUtil.createImageIconBmp("media_pc_on.bmp",
			"media_pc_on.bmp");
			hardDiskOffIcon = imagesUtil.createImageIconBmp("media_pc_off.bmp",
			"media_pc_off.bmp");			
			
			idcTglBtnHardDisk = new JToggleButton("하드디스크", hardDiskOnIcon);
			idcTglBtnHardDisk.setFont(new Font("Dialog", Font.BOLD, 11));
			idcTglBtnHardDisk.setBounds(new Rectangle(25, 21, 58, 42));
			// On every toggle, the pressed icon is "on" while the rollover and disabled icons are
			// "off", so hovering shows the unselected look.
			idcTglBtnHardDisk.setPressedIcon(hardDiskOnIcon);
			idcTglBtnHardDisk.setRolloverIcon(hardDiskOffIcon);
			idcTglBtnHardDisk.setDisabledIcon(hardDiskOffIcon);
			// This is the only toggle given zero margins.
			idcTglBtnHardDisk.setMargin(new java.awt.Insets(0, 0, 0, 0));
			idcTglBtnHardDisk.addActionListener(new java.awt.event.ActionListener() {

						// The toggles share no ButtonGroup, so selection is shown only through
						// icons: each listener sets all five, turning its own on and the other
						// four off, before recording its code.
						public void actionPerformed(java.awt.event.ActionEvent e) {	
							idcTglBtnHardDisk.setIcon(hardDiskOnIcon);
							idcTglBtnMoveableDisk.setIcon(moveableDiskOffIcon);
							idcTglBtnSaveToken.setIcon(saveTokenOffIcon);
							idcTglBtnSecureToken.setIcon(secureTokenOffIcon);
							idcTglBtnUbiKey.setIcon(ubiKeyOffIcon);
							System.out.println("actionPerformed()하드디스크");
							flag = 1;	// 하드디스크 flag = 1
						}
            		});
		}
		
		return idcTglBtnHardDisk;
	}
	
	private JToggleButton getIdcTglBtnMoveableDisk() {
		if(idcTglBtnMoveableDisk == null){
			moveableDiskOnIcon = imagesUtil.createImageIconBmp("media_disk_on.bmp",
			"media_disk_on");
			moveableDiskOffIcon = imagesUtil.createImageIconBmp("media_disk_off.bmp",
			"media_disk_off");
			
			idcTglBtnMoveableDisk = new JToggleButton("이동식디스크", moveableDiskOffIcon);
			idcTglBtnMoveableDisk.setFont(new Font("Dialog", Font.BOLD, 11));
			idcTglBtnMoveableDisk.setBounds(new Rectangle(103, 21, 58, 42));
			idcTglBtnMoveableDisk.setPressedIcon(moveableDiskOnIcon);
			idcTglBtnMoveableDisk.setRolloverIcon(moveableDiskOffIcon);
			idcTglBtnMoveableDisk.setDisabledIcon(moveableDiskOffIcon);
			idcTglBtnMoveableDisk.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							idcTglBtnHardDisk.setIcon(hardDiskOffIcon);
							idcTglBtnMoveableDisk.setIcon(moveableDiskOnIcon);
							idcTglBtnSaveToken.setIcon(saveTokenOffIcon);
							idcTglBtnSecureToken.setIcon(secureTokenOffIcon);
							idcTglBtnUbiKey.setIcon(ubiKeyOffIcon);
							System.out.println("actionPerformed()이동식디스크");
							flag = 2;	// 이동식디스크 flag = 2
							
							Media media = null;
							StorageDriver storageDriver = null;
							
							// This value is replaced in both branches below before it is used.
							storageDriver = SystemEnvUtils.getSystemStorageDriver();
							// Stays null and is passed as the owner of selectRemovedDiskDialog.
							CommonMainDialog frame = null;
							
							// With more than one removable drive, the user picks one in a further
							// dialog. Otherwise the default removable media and the first listed
							// drive are used. If the list is empty, a message is shown and the
							// handler returns.
							if(SystemEnvUtils.getRemovableStorageDrivers().size() == 0){
								JOptionPane.showMessageDialog(selectIssueMedia.this,
										"이동식디스크를 찾을 수 없습니다.",
										"인증서 발급",
										JOptionPane.PLAIN_MESSAGE);
								return;
							}
							if(SystemEnvUtils.getRemovableStorageDrivers().size() > 1){
								//필요한 Remove 디바이스 선택.
								selectRemovedDiskDialog dialog = new selectRemovedDiskDialog(frame, imagesUtil, "NOPERFORM");
								media = dialog.getMedia();
								storageDriver = dialog.getStorageDriver();
							}else{
								// 기본 값 설정 
								media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK);
								storageDriver = (StorageDriver) SystemEnvUtils.getRemovableStorageDrivers().get(0);
							}
							
							System.out.println("path ====> "+storageDriver.getPath());
							setPath(path);
							// Overwrites path with the drive just resolved, so a later press of OK
							// reuses the same drive.
							path = storageDriver.getPath();

							inputPasswd	ip = null ;
					
							// flag was set to 2 a few lines above, so this handler always takes
							// the five-argument branch.
							if ( flag == 2 ){		// 이동식디스크 인경우 
								ip = new inputPasswd(new JFrame() , getM_szRef(), getM_szAuth(), flag , path);
							}else{
								ip = new inputPasswd(new JFrame() , getM_szRef(), getM_szAuth(), flag);
							}
							// The password dialog opens as soon as the removable disk is chosen,
							// before OK is pressed. Once it has issued (or was cancelled), this
							// dialog is hidden as OK hides it, so the issuance is not started a
							// second time; after a failure it stays open for another try.
							if (ip.getReturnValue() == 0) {
								setVisible(false);
							}
						}
            		});
		}
		
		return idcTglBtnMoveableDisk;
	}
	
	private JToggleButton getIdcTglBtnSaveToken() {
		if(idcTglBtnSaveToken == null){
			saveTokenOffIcon = imagesUtil
					.createImageIconBmp("media_token_off.bmp", "media_token_off");
			saveTokenOnIcon = imagesUtil
					.createImageIconBmp("media_token_on.bmp", "media_token_on");

			idcTglBtnSaveToken = new JToggleButton("저장토큰", saveTokenOffIcon);
			idcTglBtnSaveToken.setFont(new Font("Dialog", Font.BOLD, 11));
			idcTglBtnSaveToken.setBounds(new Rectangle(181, 21, 58, 42));
			idcTglBtnSaveToken.setPressedIcon(saveTokenOnIcon);
			idcTglBtnSaveToken.setRolloverIcon(saveTokenOffIcon);
			idcTglBtnSaveToken.setDisabledIcon(saveTokenOffIcon);
			idcTglBtnSaveToken.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							// This listener follows the hard-disk pattern for code 3, with no
							// drive lookup.
							idcTglBtnHardDisk.setIcon(hardDiskOffIcon);
							idcTglBtnMoveableDisk.setIcon(moveableDiskOffIcon);
							idcTglBtnSaveToken.setIcon(saveTokenOnIcon);
							idcTglBtnSecureToken.setIcon(secureTokenOffIcon);
							idcTglBtnUbiKey.setIcon(ubiKeyOffIcon);
							System.out.println("actionPerformed()저장토큰");
							flag = 3;	// 저장토큰 flag =3;
						}
					});
		}

		return idcTglBtnSaveToken;
	}
	
	private JToggleButton getIdcTglBtnSecureToken() {
		if(idcTglBtnSecureToken == null){
			secureTokenOffIcon = imagesUtil
					.createImageIconBmp("media_security_off.bmp", "media_security_off");
			secureTokenOnIcon = imagesUtil
					.createImageIconBmp("media_security_on.bmp", "media_security_on");

			idcTglBtnSecureToken = new JToggleButton("보안토큰", secureTokenOffIcon);
			idcTglBtnSecureToken.setFont(new Font("Dialog", Font.BOLD, 11));
			idcTglBtnSecureToken.setBounds(new Rectangle(259, 21, 58, 42));
			idcTglBtnSecureToken.setPressedIcon(secureTokenOnIcon);
			idcTglBtnSecureToken.setRolloverIcon(secureTokenOffIcon);
			idcTglBtnSecureToken.setDisabledIcon(secureTokenOffIcon);
			idcTglBtnSecureToken.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							// This listener follows the same pattern for code 4.
							idcTglBtnHardDisk.setIcon(hardDiskOffIcon);
							idcTglBtnMoveableDisk.setIcon(moveableDiskOffIcon);
							idcTglBtnSaveToken.setIcon(saveTokenOffIcon);
							idcTglBtnSecureToken.setIcon(secureTokenOnIcon);
							idcTglBtnUbiKey.setIcon(ubiKeyOffIcon);
							System.out.println("actionPerformed()보안토큰");
							flag = 4;	// 보안토큰 flag =4;
						}
					});
		}

		return idcTglBtnSecureToken;
	}
	
	private JToggleButton getIdcTglBtnUbiKey() {
		if(idcTglBtnUbiKey == null){
			ubiKeyOnIcon = imagesUtil
					.createImageIconBmp("media_mobile_on.bmp", "media_mobile_on");
			ubiKeyOffIcon = imagesUtil
					.createImageIconBmp("media_mobile_off.bmp", "media_mobile_off");

			idcTglBtnUbiKey = new JToggleButton("휴대폰", ubiKeyOffIcon);
			idcTglBtnUbiKey.setFont(new Font("Dialog", Font.BOLD, 11));
			idcTglBtnUbiKey.setBounds(new Rectangle(337, 21, 58, 42));
			idcTglBtnUbiKey.setPressedIcon(ubiKeyOnIcon);
			idcTglBtnUbiKey.setRolloverIcon(ubiKeyOffIcon);
			idcTglBtnUbiKey.setDisabledIcon(ubiKeyOffIcon);
			idcTglBtnUbiKey.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							// This listener follows the same pattern for code 5.
							idcTglBtnHardDisk.setIcon(hardDiskOffIcon);
							idcTglBtnMoveableDisk.setIcon(moveableDiskOffIcon);
							idcTglBtnSaveToken.setIcon(saveTokenOffIcon);
							idcTglBtnSecureToken.setIcon(secureTokenOffIcon);
							idcTglBtnUbiKey.setIcon(ubiKeyOnIcon);
							System.out.println("actionPerformed()휴대폰");
							flag = 5;	// 휴대폰 flag =5;
						}
					});
		}

		return idcTglBtnUbiKey;
	}

	static public void main(String[] args) {
        // A standalone launch with empty auth and ref strings.
        selectIssueMedia esc = new selectIssueMedia(new JFrame() , "","");

        //Center the window
        Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = esc.getSize();

        // The size is clamped to the screen so the centred position cannot go negative; a 460x200
        // dialog on a 1920x1080 screen is placed at (730, 440).
        if (frameSize.height > monitorSize.height){ 
        	frameSize.height = monitorSize.height;
        }
        if (frameSize.width > monitorSize.width){
        	frameSize.width = monitorSize.width;
        }
        esc.setLocation((monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2);

        esc.setVisible(true);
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

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
    public int getReturnValue() {
	   	 // A separate instance is built from this one's auth and ref rather than showing this
	   	 // dialog itself.
	   	 selectIssueMedia esc = new selectIssueMedia(new JFrame() , getM_szRef(), getM_szAuth());
	
	   	 //Center the window
	   	 Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
	   	 Dimension frameSize = esc.getSize();
	
	   	 if (frameSize.height > monitorSize.height){ 
	   		 frameSize.height = monitorSize.height;
	   	 }
	   	 if (frameSize.width > monitorSize.width){
	   		 frameSize.width = monitorSize.width;
	   	 }
	   	 esc.setLocation((monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2);
	
	   	 // JDialog(Frame) creates a modeless dialog, so setVisible returns at once and 0 is
	   	 // returned before the user chooses anything.
	   	 esc.setVisible(true);
	   	 
	   	 return 0;
   }
    public int getReturnValue2() {
    	 selectIssueMedia esc = new selectIssueMedia(new JFrame() , getM_szRef(), getM_szAuth());
 	
    	 //Center the window
    	 Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
    	 Dimension frameSize = esc.getSize();

    	 if (frameSize.height > monitorSize.height){ 
    		 frameSize.height = monitorSize.height;
    	 }
    	 if (frameSize.width > monitorSize.width){
    		 frameSize.width = monitorSize.width;
    	 }
    	 esc.setLocation((monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2);
    	 // Same as getReturnValue, except the new instance is kept above other windows.
    	 esc.setAlwaysOnTop(true);
    	 esc.setVisible(true);

    	 return 0;
    }
}
