/*
 * Lets the user pick one removable storage drive from a combo box, records the choice, and,
 * depending on the mode, also publishes it and shows the certificates found there. Each
 * constructor sets the mode in actionPerform_Type and calls initFrame, which builds the panel and
 * shows the modal dialog. getDriversSelect fills the combo from
 * SystemEnvUtils.getRemovableStorageDrivers, and the confirm listener reads that list again and
 * takes the entry at the selected combo index. In NOPERFORM mode the caller reads getMedia and
 * getStorageDriver after the constructor returns; otherwise confirm also sets
 * CommonConfiguration's selection and passes a certificate list to the parent CommonMainDialog.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class selectRemovedDiskDialog extends JDialog{
	
	private static final long serialVersionUID = 2683863593544033716L;
	
	/**
	 * Mode where confirm only stores the choice in this dialog's fields.
	 */
	public static final String ACTIONPERFORM_TYPE_NOPERFORM = "NOPERFORM";
	/**
	 * Default mode; confirm also updates CommonConfiguration and calls showCertList on the parent.
	 */
	public static final String ACTIONPERFORM_TYPE_SHOWCERTLIST = "showCertList";
	
	private Media media = null;
	private StorageDriver storageDriver = null;
	private ImagesUtil imageUtil;
	private CommonMainDialog frame;
	private String actionPerform_Type = ACTIONPERFORM_TYPE_SHOWCERTLIST;
	private JComboBox driversSelect;
	private JLabel messageLabel;
	private JLabel imagesLabel;
	private JButton confirmButton;
	private JButton cancleButton;
	private JPanel mainPanel;

	public selectRemovedDiskDialog(CommonMainDialog parentFrame,ImagesUtil img){
		super(parentFrame, true);
		this.frame = parentFrame;
		this.imageUtil = img;
		initFrame();
	}
	
	/**
	 * 이동식디스크 선택만 하고 인증서 목록은 표시하지 않음
	 * @param frame
	 * @param img
	 */
	public selectRemovedDiskDialog(JFrame frame,ImagesUtil img){
		// The frame field stays null here; this works because the NOPERFORM listener never calls
		// frame.
		super(frame, true);
		this.imageUtil = img;
		this.actionPerform_Type = ACTIONPERFORM_TYPE_NOPERFORM;
		initFrame();
	}
	
	/**
	 * 이동식디스크 선택 후 동작을 actionPerform_Type으로 지정
	 * @param parentFrame
	 * @param img
	 * @param actionPerform_Type
	 */
	public selectRemovedDiskDialog(CommonMainDialog parentFrame,ImagesUtil img,String actionPerform_Type){
		super(parentFrame,true);
		this.frame = parentFrame;
		this.imageUtil = img;
		// Any value other than NOPERFORM selects the certificate-list behaviour; a null value
		// throws when getConfirmButton calls equals on it.
		this.actionPerform_Type = actionPerform_Type;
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
		
		
		setSize(230,120);
		setTitle("인증서-저장매체선택");
		setResizable(false);
		// The content pane is set before centering, and the centering uses the fixed 230x120 size
		// set just above.
		this.setContentPane(initPanel());
		
		//Set center location when a dialog is opened
		Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if(frameSize.height > monitorSize.height){
			frameSize.height = monitorSize.height;
		}
		if(frameSize.width > monitorSize.width){
			frameSize.width = monitorSize.width;
		}
		this.setLocation((monitorSize.width - frameSize.width)/2,
				         (monitorSize.height - frameSize.height)/2);
		// Being modal, this call blocks until the dialog is disposed by one of the buttons or by
		// closing the window.
		this.setVisible(true);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				//监听窗口关闭事件
				dispose();
			}
		});
	}
	
	//initPanel
	private JPanel initPanel(){
		if(mainPanel == null){
			mainPanel = new JPanel();
			mainPanel.setLayout(null);
			
			//各种按钮添加
			mainPanel.add(getConfirmButton(), null);
			mainPanel.add(getCancleButton(), null);
			
			mainPanel.add(getMessageLabel(), null);
			mainPanel.add(getImagesLabel(), null);
			mainPanel.add(getDriversSelect(), null);
		}
		return mainPanel;
	}
	
	//getConfirmButton
	private JButton getConfirmButton(){
		if(confirmButton == null){
			confirmButton = new JButton("확인");
			confirmButton.setBounds(20, 55, 70, 25);
			confirmButton.setMargin(new Insets(2, 4, 2, 4));
			
			ActionListener cofirmActionListener = null;
			// The listener is chosen once, when the button is first built, so the mode cannot
			// change afterwards.
			if(actionPerform_Type.equals(ACTIONPERFORM_TYPE_NOPERFORM)){
				cofirmActionListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK); //Removable disk
						// The drive list is read again here, and the combo index is used in that
						// new list; this assumes it has the same order and size as the list read
						// when the combo was filled. An empty list leaves the index at -1, and the
						// dialog then closes with no media or driver set.
						if(driversSelect.getSelectedIndex() < 0){
							dispose();
							return;
						}
						StorageDriver storageDriver = (StorageDriver)SystemEnvUtils.getRemovableStorageDrivers().get(driversSelect.getSelectedIndex());
						setMedia(media);
						setStorageDriver(storageDriver);
						dispose();
					}
				};
			}else{
				cofirmActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK); //Removable disk
						if(driversSelect.getSelectedIndex() < 0){
							dispose();
							return;
						}
						// The same index rule applies here: the combo position is used as an index
						// into a freshly read drive list.
						StorageDriver storageDriver = (StorageDriver)SystemEnvUtils.getRemovableStorageDrivers().get(driversSelect.getSelectedIndex());
						setMedia(media);
						setStorageDriver(storageDriver);
						
						//Set selected media
						CommonConfiguration.setSelectedMedia(media);
						CommonConfiguration.setSelectedStorageDriver(storageDriver);
						//Get certificates list from the media
						CertMgr certMgr = new CertMgr();
						java.util.List<Cert> certList = certMgr.getCertList();
						// Needs a non-null parent, which only the two CommonMainDialog
						// constructors set.
						frame.showCertList(certList);
						dispose();
					}
				};
			}
			confirmButton.addActionListener(cofirmActionListener);
		}
		return confirmButton;
	}
	
	//getCancleButton
	private JButton getCancleButton(){
		if(cancleButton == null){
			cancleButton = new JButton("취소");
			cancleButton.setBounds(130, 55, 70, 25);
			cancleButton.setMargin(new Insets(2, 4, 2, 4));
			// Cancel sets nothing, so media and storageDriver stay null for a caller that checks
			// them afterwards.
			ActionListener cancelActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("취소버튼 Pressed!!");
					dispose();
				}
			};
			cancleButton.addActionListener(cancelActionListener);
		}
		return cancleButton;
	}
	
	//getMessageLabel
	private JLabel getMessageLabel(){
		if(messageLabel == null){
			messageLabel = new JLabel("디스크를 선택하세요.");
			messageLabel.setBounds(80, 2, 130, 25);
		}
		return messageLabel;
	}
	
	//getImagesLabel
	private JLabel getImagesLabel(){
		if(imagesLabel == null){
			imagesLabel = new JLabel(imageUtil
					.createImageIconBmp("media_disk_off.bmp", "media_disk_off"));
			imagesLabel.setBounds(10,10,65,40);
		}
		return imagesLabel;
	}
	
	//getDriversSelect
	private JComboBox getDriversSelect(){
		if(driversSelect == null){
			driversSelect = new JComboBox();
			driversSelect.setBounds(80,25,130,25);
			
			// The drive list is read once; combo item i is built from list entry i, and the
			// confirm listeners rely on that position match.
			ArrayList<StorageDriver> list = SystemEnvUtils.getRemovableStorageDrivers();
			StorageDriver driver = new StorageDriver();
			for(int i=0;i<list.size();i++){
				driver = (StorageDriver)list.get(i);

				String path = driver.getPath();
				// Paths under a mount directory are shortened to their last segment, so
				// "/media/usb0" becomes "usb0 [type]"; any other path, such as a drive letter, is
				// shown whole.
				if(path.indexOf("/Volumes") > -1 || path.indexOf("/media") > -1 || path.indexOf("/mnt") > -1){
					path = path.substring(path.lastIndexOf("/")+1);
				}
				driversSelect.addItem(path+" ["+driver.getType()+"]");
			}
		}
		return driversSelect;
	}

	//getMedia
	public Media getMedia() {
		// Returns null if the dialog closed through cancel, the window close, or an empty drive
		// list.
		return media;
	}

	//setMedia
	public void setMedia(Media media) {
		this.media = media;
	}

	//getStorageDriver
	public StorageDriver getStorageDriver() {
		// Holds the entry from the drive list re-read at confirm time, or null in the same cases
		// as getMedia.
		return storageDriver;
	}

	//setStorageDriver
	public void setStorageDriver(StorageDriver storageDriver) {
		this.storageDriver = storageDriver;
	}

}
