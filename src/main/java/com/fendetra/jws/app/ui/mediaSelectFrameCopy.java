/*
 * Shows a row of five image buttons, each standing for a place where certificates can be kept, and
 * records which one the user picks. There are two modes. When built with a dialog, the panel sits
 * inside its own modal dialog, stores the chosen Media and StorageDriver in its fields and then
 * closes. When built without one, it is embedded in the parent frame: each click also pushes the
 * choice into CommonConfiguration and asks the frame to refresh its certificate list. buttonAction
 * handles every click, and setSelectedMedia lets the caller set the highlight from outside.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.storage.securetoken.DriverFileExtract;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class mediaSelectFrameCopy extends JPanel {
	private static final long serialVersionUID = -3443926010417099773L;
	private static Logger log = Logger.getLogger(mediaSelectFrameCopy.class);
	
	/**
	 * The last selection. It stays null until a button sets it, and a cancelled chooser or PIN
	 * prompt can leave the previous value in place.
	 */
	private Media media = null;
	private StorageDriver storageDriver = null;
	private CommonMainDialog frame = null;
	private ImagesUtil imageUtil = null;
	/**
	 * Null selects embedded mode and non-null selects dialog mode in buttonAction. Only the
	 * three-argument constructor assigns it.
	 */
	private JDialog mediaSelectDialog = null;

	private JButton heardDisk = null;
	private JButton moveadDisk = null;
	private JButton saveToken = null;
	private JButton secureToken = null;
	private JButton ubiKey = null;
	private JLabel heardDiskLabel = null;
	private JLabel moveadDiskLabel = null;
	private JLabel saveTokenLabel = null;
	private JLabel secureTokenLabel = null;
	private JLabel ubiKeyLabel = null;

	private ImageIcon heardDiskOff = null;
	private ImageIcon heardDiskOn = null;
	private ImageIcon moveadDiskOff = null;
	private ImageIcon moveadDiskOn = null;
	private ImageIcon saveTokenOff = null;
	private ImageIcon saveTokenOn = null;
	private ImageIcon secureTokenOff = null;
	private ImageIcon secureTokenOn = null;
	private ImageIcon ubiKeyOff = null;
	private ImageIcon ubiKeyOn = null;

	private boolean type = false;
	private JButton confirmButton = null;
	private JButton cancleButton = null;

	/**
	 * Embedded mode: the panel is placed at (10, 100) inside the parent and mediaSelectDialog
	 * stays null. initLabel must run here because buttonAction and setSelectedMedia use all five
	 * buttons without checking for null.
	 */
	public mediaSelectFrameCopy(ImagesUtil util, CommonMainDialog parentFrame) {
		this.imageUtil = util;
		this.frame = parentFrame;

		this.setBounds(new Rectangle(10, 100, 420, 85));

		type = false;

		initLabel();
	}

	/**
	 * Dialog mode: the panel fills a new modal JDialog owned by parentFrame. Because
	 * setVisible(true) on a modal dialog blocks until the dialog is disposed, the caller can read
	 * getMedia and getStorageDriver as soon as this constructor returns.
	 */
	public mediaSelectFrameCopy(ImagesUtil util, CommonMainDialog parentFrame, JDialog dialog) {
		this.imageUtil = util;
		this.frame = parentFrame;
		this.mediaSelectDialog = dialog;

		mediaSelectDialog = new JDialog(frame, true);
		this.setBounds(new Rectangle(5, 5, 420, 85));

		type = true;
		initLabel();
		// The system look and feel is installed before the dialog is shown. A failure is only
		// printed, and the default look and feel stays in effect.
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
		// The dialog is 30 pixels taller than the 85-pixel panel, which leaves room for the title
		// bar.
		mediaSelectDialog.setSize(420, 115);
		mediaSelectDialog.setTitle("인증서");
		mediaSelectDialog.setContentPane(this);
		mediaSelectDialog.setResizable(false);

		// 모니터 해상도를 알아옴
		Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The panel's own size is used, not the dialog's. It comes from setBounds: 420 by 85.
		Dimension frameSize = this.getSize();

		// 사이즈가 모니터 사이즈가 크면 모니터 사이즈로 셋팅한다.
		if (frameSize.height > monitorSize.height) {
			frameSize.height = monitorSize.height;
		}
		if (frameSize.width > monitorSize.width) {
			frameSize.width = monitorSize.width;
		}
		// On a 1920 by 1080 screen this gives ((1920 - 420) / 2, (1080 - 85) / 2) = (750, 497),
		// using integer division.
		mediaSelectDialog.setLocation((monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2);

		// Tab order must be set before setVisible, because the modal call does not return until
		// the dialog closes.
		mediaSelectDialog.setFocusTraversalPolicy(this.setTableOrder());
		mediaSelectDialog.setVisible(true);
		mediaSelectDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				mediaSelectDialog.dispose();
			}
		});
	}

	/**
	 * With a null layout, each child's setBounds alone decides where it sits. Buttons go at y 20,
	 * and the captions under them at y 65.
	 */
	private void initLabel() {
		this.setLayout(null);

		this.add(this.getMoveadDisk(), null);
		this.add(this.getSecureToken(), null);
		this.add(this.getSaveToken(), null);
		this.add(this.getUbikey(), null);
		this.add(this.getHeardDisk(), null);

		this.add(this.getMoveadDiskLabel(), null);
		this.add(this.getSecureTokenLabel(), null);
		this.add(this.getSaveTokenLabel(), null);
		this.add(this.getUbikeyLabel(), null);
		this.add(this.getHeardDiskLabel(), null);

		this.setBorder(new TitledBorder("저장매체선택"));
	}

	/**
	 * Tab moves from left to right across the buttons, matching their x positions: 99, 256, 177,
	 * 335, then 20. The labels are left out so focus skips them.
	 */
	private handicappedFocusTraversalPolicy setTableOrder() {
		Vector<Component> order = new Vector<Component>(11);

		order.add(this.moveadDisk);
		order.add(this.secureToken);
		order.add(this.saveToken);
		order.add(this.ubiKey);
		order.add(this.heardDisk);

		handicappedFocusTraversalPolicy policy = new handicappedFocusTraversalPolicy(order);
		return policy;
	}

	private JButton getConfirmButton() {
		return confirmButton;
	}

	/**
	 * Built lazily, like every getter here, so repeated calls return the same instance. The
	 * configuration flag decides only the starting look. When the flag is true the button starts
	 * with the off icon. Otherwise it starts and stays pressed-looking with the on icon, so the
	 * hard disk appears preselected.
	 */
	private JButton getHeardDisk() {
		if (heardDisk == null) {
			if (CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG()) {
				heardDiskOff = imageUtil.createImageIconBmp("media_pc_off.bmp", "media_pc_off");
				heardDiskOn = imageUtil.createImageIconBmp("media_pc_on.bmp", "media_pc_on");

				heardDisk = new JButton(heardDiskOff);
				heardDisk.setBounds(new Rectangle(20, 20, 65, 40));
				heardDisk.setMargin(new Insets(0, 0, 0, 0));
				heardDisk.setPressedIcon(heardDiskOff);

				heardDisk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonAction(e);
						log.debug("Heard Disk Select!!");
					}
				});
			} else {
				heardDiskOff = imageUtil.createImageIconBmp("media_pc_off.bmp", "media_pc_off");
				heardDiskOn = imageUtil.createImageIconBmp("media_pc_on.bmp", "media_pc_on");

				heardDisk = new JButton(heardDiskOn);
				heardDisk.setBounds(new Rectangle(20, 20, 65, 40));
				heardDisk.setMargin(new Insets(0, 0, 0, 0));
				heardDisk.setPressedIcon(heardDiskOn);

				heardDisk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonAction(e);
						log.debug("Heard Disk Select!!");
					}
				});
			}
		}

		return heardDisk;
	}

	/**
	 * The component name is set only on this button. Its pressed icon is the on image, so it
	 * lights while held.
	 */
	private JButton getMoveadDisk() {
		if (moveadDisk == null) {
			moveadDiskOff = imageUtil.createImageIconBmp("media_disk_off.bmp", "media_disk_off");
			moveadDiskOn = imageUtil.createImageIconBmp("media_disk_on.bmp", "media_disk_on");

			moveadDisk = new JButton(moveadDiskOff);
			moveadDisk.setName("이동식데스크");
			moveadDisk.setBounds(new Rectangle(99, 20, 65, 40));
			moveadDisk.setMargin(new Insets(0, 0, 0, 0));
			moveadDisk.setPressedIcon(moveadDiskOn);

			moveadDisk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonAction(e);
					log.debug("Movead Disk Select!!");
				}
			});
		}

		return moveadDisk;
	}

	private JButton getSaveToken() {
		if (saveToken == null) {
			saveTokenOff = imageUtil.createImageIconBmp("media_token_off.bmp", "media_token_off");
			saveTokenOn = imageUtil.createImageIconBmp("media_token_on.bmp", "media_token_on");

			saveToken = new JButton(saveTokenOff);
			saveToken.setBounds(new Rectangle(177, 20, 65, 40));
			saveToken.setMargin(new Insets(0, 0, 0, 0));
			saveToken.setPressedIcon(saveTokenOn);

			saveToken.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonAction(e);
					log.debug("Save Token Select!!");
				}
			});
		}

		return saveToken;
	}

	private JButton getSecureToken() {
		if (secureToken == null) {
			secureTokenOff = imageUtil.createImageIconBmp("media_security_off.bmp", "media_security_off");
			secureTokenOn = imageUtil.createImageIconBmp("media_security_on.bmp", "media_security_on");

			secureToken = new JButton(secureTokenOff);
			secureToken.setBounds(new Rectangle(256, 20, 65, 40));
			secureToken.setMargin(new Insets(0, 0, 0, 0));
			secureToken.setPressedIcon(secureTokenOn);
			secureToken.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonAction(e);
					log.debug("Secure Token Select!!");
				}
			});
		}

		return secureToken;
	}

	private JButton getUbikey() {
		if (ubiKey == null) {
			ubiKeyOff = imageUtil.createImageIconBmp("media_mobile_off.bmp", "media_mobile_off");
			ubiKeyOn = imageUtil.createImageIconBmp("media_mobile_on.bmp", "media_mobile_on");

			ubiKey = new JButton(ubiKeyOff);
			ubiKey.setBounds(new Rectangle(335, 20, 65, 40));
			ubiKey.setMargin(new Insets(0, 0, 0, 0));
			ubiKey.setPressedIcon(ubiKeyOn);

			ubiKey.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonAction(e);
					log.debug("UBI Key Select!!");
				}
			});
		}

		return ubiKey;
	}

	/**
	 * Each caption is centred by hand under its button. For example, this 64-pixel label at x 22
	 * sits under the 65-pixel button at x 20.
	 */
	private JLabel getHeardDiskLabel() {
		if (heardDiskLabel == null) {
			heardDiskLabel = new JLabel("하드디스크");
			heardDiskLabel.setBounds(new Rectangle(22, 65, 64, 15));
		}

		return heardDiskLabel;
	}

	private JLabel getMoveadDiskLabel() {
		if (moveadDiskLabel == null) {
			moveadDiskLabel = new JLabel("이동식디스크");
			moveadDiskLabel.setBounds(new Rectangle(95, 65, 73, 15));
		}

		return moveadDiskLabel;
	}

	private JLabel getSaveTokenLabel() {
		if (saveTokenLabel == null) {
			saveTokenLabel = new JLabel("저장토큰");
			saveTokenLabel.setBounds(new Rectangle(185, 65, 60, 15));
		}

		return saveTokenLabel;
	}

	private JLabel getSecureTokenLabel() {
		if (secureTokenLabel == null) {
			secureTokenLabel = new JLabel("보안토큰");
			secureTokenLabel.setBounds(new Rectangle(264, 65, 60, 15));
		}

		return secureTokenLabel;
	}

	private JLabel getUbikeyLabel() {
		if (ubiKeyLabel == null) {
			ubiKeyLabel = new JLabel("휴대폰");
			ubiKeyLabel.setBounds(new Rectangle(349, 65, 60, 15));
		}

		return ubiKeyLabel;
	}

	/**
	 * Every button's listener routes here. All five icons are reset to off first, so after the
	 * branch below only the clicked button shows its on icon.
	 */
	private void buttonAction(ActionEvent e) {
		this.heardDisk.setIcon(heardDiskOff);
		this.moveadDisk.setIcon(moveadDiskOff);
		this.saveToken.setIcon(saveTokenOff);
		this.secureToken.setIcon(secureTokenOff);
		this.ubiKey.setIcon(ubiKeyOff);

		// Dialog mode: only remember the selection and close the dialog
		if (mediaSelectDialog != null) {
			// The sources are compared against the cached button fields, so the getters must
			// already have run.
			if (e.getSource().equals(heardDisk)) {
				heardDisk.setIcon(heardDiskOn);
				media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK);
				storageDriver = SystemEnvUtils.getSystemStorageDriver();
			} else if (e.getSource().equals(moveadDisk)) {
				moveadDisk.setIcon(moveadDiskOn);

				// With more than one removable drive, the user picks one in a chooser. With exactly
				// one, that entry is used. With none, the earlier choice is kept.
				if (SystemEnvUtils.getRemovableStorageDrivers().size() > 1) {
					// The extra NOPERFORM argument is passed only in dialog mode. The embedded
					// branch below uses the two-argument form.
					selectRemovedDiskDialog dialog = new selectRemovedDiskDialog(frame, imageUtil, "NOPERFORM");
					media = dialog.getMedia();
					storageDriver = dialog.getStorageDriver();
				} else if (SystemEnvUtils.getRemovableStorageDrivers().size() > 0) {
					media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK);
					storageDriver = (StorageDriver) SystemEnvUtils.getRemovableStorageDrivers().get(0);
				}
			} else if (e.getSource().equals(saveToken)) {
				saveToken.setIcon(saveTokenOn);

				// The PIN is stored globally even when it is null. The fields change only when a
				// PIN was entered, so cancelling keeps the earlier choice.
				inputDialogToken dialog = new inputDialogToken(frame, "token", null, "NOPERFORM");
				String password = dialog.getPassword();
				log.debug("password entered=" + (password != null));

				CommonConfiguration.setSmartCardPIN(password);
				if (password != null) {
					// These locals shadow the fields of the same name. The explicit this
					// assignments below are what publish the choice.
					Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_SMARTCARD);
					StorageDriver storageDriver = new StorageDriver();
					storageDriver.setName("스마트카드");
					storageDriver.setType("스마트카드");
					storageDriver.setPath("");
					storageDriver.setSystemDrive(false);
					storageDriver.setPIN(password);

					this.media = media;
					this.storageDriver = storageDriver;
				}
			} else if (e.getSource().equals(secureToken)) {
				secureToken.setIcon(secureTokenOn);
				log.debug("보안토큰 선택");

				// Builds the path of the token driver list under the system folder. With root
				// C:\Windows and separator \, removing separators gives C:Windows. That matches
				// the check, so the root becomes C:\windows and the path becomes
				// C:\windows\System32\npki_pkcs11.cnf.
				String sysRoot = SystemEnvUtils.getSystemRoot();
				String fileSeparator = SystemEnvUtils.getFileSeparator();

				sysRoot = StringUtils.replaceAll(sysRoot, fileSeparator, "");
				if (sysRoot.equalsIgnoreCase("C:windows")) {
					sysRoot = "C:\\windows";
				}

				String file_path = sysRoot + fileSeparator + "System32" + fileSeparator + "npki_pkcs11.cnf";
				log.debug("file_path==> " + file_path);

				File token_file = new File(file_path);
				boolean file_flag = true;

				file_flag = token_file.isFile();

				// A missing file only shows a message. Execution continues, and the list is still
				// read and the chooser still opened.
				if (file_flag == false) {
					log.debug("보안토큰 드라이버를 설치해 주세요.");
					JOptionPane.showMessageDialog(null, "보안토큰을 찾을 수 없습니다. 장치연결과 제품선택을 확인 해주시기 바랍니다.");
				}

				DriverFileExtract tr = new DriverFileExtract();
				Vector<StorageDriver> list = tr.Read_DriverFile(file_path);
				// The token chooser is created and not kept. Whatever the user picks there, the
				// fields below are always set to a generic USB token entry with an empty path and
				// no PIN.
				new selectSecureTokenDialogCopy(frame, list, "NOPERFORM");

				Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
				StorageDriver storageDriver = new StorageDriver();
				storageDriver.setName("보안토큰");
				storageDriver.setType("보안토큰");
				storageDriver.setPath("");
				storageDriver.setSystemDrive(false);

				this.media = media;
				this.storageDriver = storageDriver;
			} else if (e.getSource().equals(ubiKey)) {
				ubiKey.setIcon(ubiKeyOn);
				media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_UBIKEY);
				// The mobile option has no storage driver, so getStorageDriver returns null
				// afterwards.
				storageDriver = null;
			}

			// Closing here ends the modal setVisible call in the constructor, which returns
			// control to the code that created this panel.
			mediaSelectDialog.dispose();
		} else {
			// Embedded mode: apply the selection and refresh the certificate list
			frame.showCertList(null);

			if (e.getSource().equals(heardDisk)) {
				heardDisk.setIcon(heardDiskOn);
				media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK);
				storageDriver = SystemEnvUtils.getSystemStorageDriver();

				// The global selection must be set before the new CertMgr lists certificates,
				// because getCertList receives no media argument.
				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);

				CertMgr certMgr = new CertMgr();
				List<Cert> certList = certMgr.getCertList();
				frame.showCertList(certList);
			} else if (e.getSource().equals(moveadDisk)) {
				moveadDisk.setIcon(moveadDiskOn);

				// When the chooser is used, the selection is stored but showCertList is not called
				// again. Only the single-drive branch reloads the certificate list. With no
				// removable drive, nothing is selected.
				if (SystemEnvUtils.getRemovableStorageDrivers().size() > 1) {
					selectRemovedDiskDialog dialog = new selectRemovedDiskDialog(frame, imageUtil);
					media = dialog.getMedia();
					storageDriver = dialog.getStorageDriver();

					CommonConfiguration.setSelectedMedia(media);
					CommonConfiguration.setSelectedStorageDriver(storageDriver);
				} else if (SystemEnvUtils.getRemovableStorageDrivers().size() > 0) {
					media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK);
					storageDriver = (StorageDriver) SystemEnvUtils.getRemovableStorageDrivers().get(0);

					CommonConfiguration.setSelectedMedia(media);
					CommonConfiguration.setSelectedStorageDriver(storageDriver);

					CertMgr certMgr = new CertMgr();
					List<Cert> certList = certMgr.getCertList();
					frame.showCertList(certList);
				}
			} else if (e.getSource().equals(saveToken)) {
				log.debug("스마트카드 선택");
				saveToken.setIcon(saveTokenOn);
				// A smart card is selected with no driver before the PIN prompt opens. If the
				// prompt returns null, that driver-less selection stays.
				media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_SMARTCARD);
				storageDriver = null;

				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);

				frame.showCertList(null);

				inputDialogToken dialog = new inputDialogToken(frame, "token");
				String password = dialog.getPassword();
				// After a PIN is entered, the selection is replaced by a driver that carries it.
				// The certificate list is not reloaded in this branch.
				if (password != null) {
					Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_SMARTCARD);
					StorageDriver storageDriver = new StorageDriver();
					storageDriver.setName("스마트카드");
					storageDriver.setType("스마트카드");
					storageDriver.setPath("");
					storageDriver.setSystemDrive(false);
					storageDriver.setPIN(password);

					this.media = media;
					this.storageDriver = storageDriver;
					CommonConfiguration.setSelectedMedia(this.media);
					CommonConfiguration.setSelectedStorageDriver(this.storageDriver);
				}
			} else if (e.getSource().equals(secureToken)) {
				secureToken.setIcon(secureTokenOn);
				log.debug("보안토큰 선택");
				// The token type is stored first with no driver. It is then replaced by a driver
				// whose PIN field holds the config file path, not a user PIN. After that,
				// setTokenChk(true) is set and the token chooser opens.
				media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
				storageDriver = null;

				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);

				String sysRoot = SystemEnvUtils.getSystemRoot();
				String fileSeparator = SystemEnvUtils.getFileSeparator();

				sysRoot = StringUtils.replaceAll(sysRoot, fileSeparator, "");
				if (sysRoot.equalsIgnoreCase("C:windows")) {
					sysRoot = "C:\\windows";
				}

				String file_path = sysRoot + fileSeparator + "System32" + fileSeparator + "npki_pkcs11.cnf";
				log.debug("file_path==> " + file_path);

				File token_file = new File(file_path);
				boolean file_flag = true;

				file_flag = token_file.isFile();

				if (file_flag == false) {
					log.debug("보안토큰 드라이버를 설치해 주세요.");
					JOptionPane.showMessageDialog(null, "보안토큰을 찾을 수 없습니다. 장치연결과 제품선택을 확인 해주시기 바랍니다.");
				}

				Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
				StorageDriver storageDriver = new StorageDriver();
				storageDriver.setName("보안토큰");
				storageDriver.setType("보안토큰");
				storageDriver.setPath("");
				storageDriver.setSystemDrive(false);
				storageDriver.setPIN(file_path);

				this.media = media;
				this.storageDriver = storageDriver;
				CommonConfiguration.setSelectedMedia(this.media);
				CommonConfiguration.setSelectedStorageDriver(this.storageDriver);
				CommonConfiguration.setTokenChk(true);

				DriverFileExtract tr = new DriverFileExtract();
				Vector<StorageDriver> list = tr.Read_DriverFile(file_path);
				new selectSecureTokenDialog(frame, list);

			} else if (e.getSource().equals(ubiKey)) {
				ubiKey.setIcon(ubiKeyOn);
				media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_UBIKEY);
				storageDriver = null;

				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);

				// The mobile option asks the frame for its list with the UBI key media type and a
				// null second argument, instead of using CertMgr.
				frame.getCertList(CommonCode.MEDIA_TYPE_UBIKEY, null);
			}
		}
	}

	/**
	 * In dialog mode, read this after the constructor returns. In embedded mode, it shows the last
	 * click.
	 */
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

	/**
	 * Lights the button that matches mediaSelectedType and gives it focus, without running any
	 * click logic or changing the stored selection. The UBI key type, null or an unknown code
	 * leaves all five buttons off with no focus change.
	 */
	public void setSelectedMedia(String mediaType) {
		this.heardDisk.setIcon(heardDiskOff);
		this.moveadDisk.setIcon(moveadDiskOff);
		this.saveToken.setIcon(saveTokenOff);
		this.secureToken.setIcon(secureTokenOff);
		this.ubiKey.setIcon(ubiKeyOff);

		if (CommonCode.MEDIA_TYPE_HARDDISK.equals(mediaType)) {
			heardDisk.setIcon(heardDiskOn);
			heardDisk.grabFocus();
		} else if (CommonCode.MEDIA_TYPE_REMOVABLEDISK.equals(mediaType)) {
			moveadDisk.setIcon(moveadDiskOn);
			moveadDisk.grabFocus();
		} else if (CommonCode.MEDIA_TYPE_SMARTCARD.equals(mediaType)) {
			saveToken.setIcon(saveTokenOn);
			saveToken.grabFocus();
		} else if (CommonCode.MEDIA_TYPE_USBTOKEN.equals(mediaType)) {
			secureToken.setIcon(secureTokenOn);
			secureToken.grabFocus();
		}
	}
}
