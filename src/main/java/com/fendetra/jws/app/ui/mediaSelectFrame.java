/*
 * Builds a panel of five storage-media buttons with captions and turns a click into a chosen Media
 * and StorageDriver. The constructor fixes one of two modes. In embedded mode the panel sits
 * inside CommonMainDialog, and a click also publishes the choice to CommonConfiguration; for disk
 * media it then reloads the frame's certificate list. In dialog mode the panel is the content of a
 * modal JDialog, and a click mainly records the choice in the media and storageDriver fields and
 * closes the dialog. initLabel must run before buttonAction or setSelectedMedia, because both
 * dereference every button field. CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG decides
 * which buttons receive listeners.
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

public class mediaSelectFrame extends JPanel {

    private static final long serialVersionUID = -3443926010417099773L;

    private static Logger log = Logger.getLogger(mediaSelectFrame.class);
    
    /**
     * Holds the latest choice, read back through getMedia. buttonAction, SecureToken or the setter
     * sets it, and it stays null until a handled button is clicked.
     */
    private Media media = null;
    /**
     * Paired with media: the system driver for hard disk, a detected driver for removable disk, a
     * StorageDriver built in place for smart card and secure token, and null for the phone choice.
     */
    private StorageDriver storageDriver = null;
    private CommonMainDialog frame = null;
    private ImagesUtil imageUtil = null;
    /**
     * Non-null only after the dialog constructor. buttonAction tests it to choose between the
     * dialog branch and the embedded branch.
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
    
    /**
     * Each button has an off and an on icon. buttonAction and setSelectedMedia reset all five
     * buttons to off and then light at most the chosen one.
     */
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
    
    /**
     * True when built by the dialog constructor, false for the embedded panel.
     */
    private boolean type = false;
    @SuppressWarnings("unused")
	private JButton confirmButton = null;
    @SuppressWarnings("unused")
	private JButton cancleButton = null;
    
    /**
     * 선택창 type Pane
     * @param imageUtil
     * @param frame
     */
    public mediaSelectFrame(ImagesUtil imageUtil, CommonMainDialog frame){
    	// In embedded mode the panel sits at x 10, y 100 of its parent and mediaSelectDialog stays
    	// null, so clicks take the embedded branch of buttonAction.
    	this.imageUtil   = imageUtil;
    	this.frame       = frame;
   
    	this.setBounds(new Rectangle(10, 100, 420, 85));
    	this.type = false;
        initLabel();
        
    }
    /**
     * 선택창 type Dialog
     * @param imageUtil
     * @param frame
     * @param mediaSelectDialog
     */
	public mediaSelectFrame(ImagesUtil imageUtil, CommonMainDialog frame, JDialog mediaSelectDialog) {
		
		this.imageUtil 			 = imageUtil;
		this.frame				 = frame;
		this.mediaSelectDialog	 = mediaSelectDialog;
		// The field ends up holding a new modal dialog owned by frame, and this panel becomes its
		// content pane below.
		this.mediaSelectDialog   = new JDialog( frame, true );
		
        this.setBounds(new Rectangle(5, 5, 420, 85));
        this.type = true;
        initLabel();

        // 시스템 Look&Feel 적용
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();

        // A failed look-and-feel switch is only printed, so the dialog still opens with whatever
        // look and feel was already installed.
        try {

            UIManager.setLookAndFeel( lookAndFeel );

        } catch ( ClassNotFoundException ex ) {
            ex.printStackTrace();
        } catch ( InstantiationException ex ) {
            ex.printStackTrace();
        } catch ( IllegalAccessException ex ) {
            ex.printStackTrace();
        } catch ( UnsupportedLookAndFeelException ex ) {
            ex.printStackTrace();
        }
        
        // The dialog is 420 by 115, while the panel's own bounds are 420 by 85.
        this.mediaSelectDialog.setSize( 420, 115 );
        this.mediaSelectDialog.setContentPane( this );
        this.mediaSelectDialog.setResizable( false );
        
        // The dialog is centred using the panel's size, clamped to the screen. On a 1920 by 1080
        // screen the 420 by 85 panel gives a location of ((1920-420)/2, (1080-85)/2) = (750, 497),
        // with integer division.
        Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension fSize = this.getSize();

        if ( fSize.height > sSize.height ) {
            fSize.height = sSize.height;
        }

        if ( fSize.width > sSize.width ) {
            fSize.width = sSize.width;
        }

        this.mediaSelectDialog.setLocation( ( sSize.width - fSize.width ) / 2, ( sSize.height - fSize.height ) / 2 );

        // Tab order comes from setTableOrder, which follows the left-to-right button layout.
        this.mediaSelectDialog.setFocusTraversalPolicy( setTableOrder() );
        // The dialog is modal, so setVisible blocks until it is disposed. The constructor
        // therefore returns only after a selection or a close, and the caller can then read
        // getMedia and getStorageDriver.
        this.mediaSelectDialog.setVisible( true );
        this.mediaSelectDialog.addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                mediaSelectFrame.this.mediaSelectDialog.dispose();
            }
        } );
	}
	 /**
	  * The layout is null, so every component relies on the absolute bounds its getter sets. These
	  * adds are the first calls to the lazy getters, which create the five buttons and five
	  * captions.
	  */
	 private void initLabel() {
		 
		 this.setLayout(null);
		 this.add( getMoveadDisk(), null );
	     this.add( getSecureToken(), null );
	     this.add( getSaveToken(), null );
	     this.add( getUbikey(), null );
	     this.add( getHeardDisk(), null );
	     this.add( getMoveadDiskLabel(),null);
	     this.add( getSecureTokenLabel(),null);
	     this.add( getSaveTokenLabel(),null);
	     this.add( getUbikeyLabel(),null);
	     this.add( getHeardDiskLabel(),null);
	     this.setBorder(new TitledBorder("저장매체선택"));
	 }
	 
	 private handicappedFocusTraversalPolicy setTableOrder() {

	        // Only the five buttons enter the traversal order, sorted by their x positions 20, 99,
	        // 177, 256 and 335. The captions are not focus targets, and 11 is only the initial
	        // capacity.
	        Vector<Component> order = new Vector<Component>( 11 );

	        order.add(mediaSelectFrame.this.moveadDisk);
	        order.add(mediaSelectFrame.this.secureToken);
	        order.add(mediaSelectFrame.this.saveToken);
	        order.add(mediaSelectFrame.this.ubiKey);
	        order.add(mediaSelectFrame.this.heardDisk);
	        
	        handicappedFocusTraversalPolicy policy = new handicappedFocusTraversalPolicy( order );

	        return policy;
	 }
	 
	/**
	 * 확인 버튼 
	 * @return
	 */
	private JButton getConfirmButton(){
		
		return confirmButton;
	}
	/**
	 * 하드디스크 버튼 생성
	 * @return
	 * 
	 */
	private JButton getHeardDisk(){
		
			// With the secure-token flag set, the button shows its off icon and gets no listener,
			// so clicks do nothing. Otherwise it starts with its on icon and forwards clicks to
			// buttonAction. Both icons are loaded before the branch because buttonAction and
			// setSelectedMedia need them either way.
			if( heardDisk == null ) {
            
				heardDiskOff = imageUtil.createImageIconBmp( "media_pc_off.bmp", "media_pc_off" );
				heardDiskOn  = imageUtil.createImageIconBmp( "media_pc_on.bmp", "media_pc_on" );
				if( CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG() ){
				  heardDisk = new JButton( heardDiskOff );  
				  heardDisk.setBounds(new Rectangle(335, 20, 65, 40));
				  heardDisk.setMargin(new Insets(0,0,0,0));
				  heardDisk.setPressedIcon(heardDiskOff);
				}else {

					heardDisk = new JButton( heardDiskOn );
					heardDisk.setBounds(new Rectangle(335, 20, 65, 40));
					heardDisk.setMargin(new Insets(0,0,0,0));
					heardDisk.setPressedIcon(heardDiskOn);
					heardDisk.addActionListener(new ActionListener(){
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
	 * 이동식디스크 버튼 생성
	 * @return
	 */
	private JButton getMoveadDisk(){
		
        if( moveadDisk == null ) {
            
        	// Both branches build the same button with the off icon. The flag only decides whether
        	// the pressed icon lights up and whether clicks reach buttonAction.
        	if( CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG() ){
	            moveadDiskOff = imageUtil.createImageIconBmp( "media_disk_off.bmp", "media_disk_off" );
	            moveadDiskOn  = imageUtil.createImageIconBmp( "media_disk_on.bmp", "media_disk_on" );
	            moveadDisk    = new JButton(moveadDiskOff);
	            moveadDisk.setName("이동식디스크");
	            moveadDisk.setBounds(new Rectangle(20, 20, 65, 40));
	            moveadDisk.setMargin(new Insets(0,0,0,0));
	            moveadDisk.setPressedIcon(moveadDiskOff);
        	}else{
        		moveadDiskOff = imageUtil.createImageIconBmp( "media_disk_off.bmp", "media_disk_off" );
	            moveadDiskOn  = imageUtil.createImageIconBmp( "media_disk_on.bmp", "media_disk_on" );
	            moveadDisk    = new JButton(moveadDiskOff);
	            moveadDisk.setName("이동식디스크");
	            moveadDisk.setBounds(new Rectangle(20, 20, 65, 40));
	            moveadDisk.setMargin(new Insets(0,0,0,0));
	            moveadDisk.setPressedIcon(moveadDiskOn);
	            moveadDisk.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						buttonAction(e);
						log.debug("Movead Disk Select!!");
					}
				});	
        	}
        }
           return moveadDisk;
	}
	/**
	 * 저장토큰 버튼 생성
	 * @return
	 */
	private JButton getSaveToken(){
		
		 if( saveToken == null ) {
	            
			 // The same pattern as the removable-disk button. In the flagged branch there is no
			 // pressed icon and no listener.
			 if( CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG() ){
				 saveTokenOff = imageUtil.createImageIconBmp( "media_token_off.bmp", "media_token_off" );
				 saveTokenOn  = imageUtil.createImageIconBmp( "media_token_on.bmp", "media_token_on" );
				 saveToken  = new JButton(saveTokenOff);                                  
	             saveToken.setBounds(new Rectangle(177, 20, 65, 40));
	             saveToken.setMargin(new Insets(0,0,0,0));
			 }else {
				 saveTokenOff = imageUtil.createImageIconBmp( "media_token_off.bmp", "media_token_off" );
				 saveTokenOn  = imageUtil.createImageIconBmp( "media_token_on.bmp", "media_token_on" );
				 saveToken  = new JButton(saveTokenOff);                                  
	             saveToken.setBounds(new Rectangle(177, 20, 65, 40));
	             saveToken.setMargin(new Insets(0,0,0,0));
	             
	             saveToken.setPressedIcon(saveTokenOn);
	             saveToken.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						buttonAction(e);
						log.debug("Save Token Select!!");
					}
				});
			 }
	        }
		return saveToken;
	}
	/**
	 * 보안토큰 버튼 생성
	 * @return
	 */
	private JButton getSecureToken(){
		
		// Unlike the other getters, this one ignores the secure-token flag. The secure-token
		// button is always wired to buttonAction and is the only button still live when the flag
		// is set.
		if( secureToken == null ) {
            
			secureTokenOff = imageUtil.createImageIconBmp( "media_security_off.bmp", "media_security_off" );
			secureTokenOn  = imageUtil.createImageIconBmp( "media_security_on.bmp", "media_security_on" );
			secureToken    = new JButton(secureTokenOff);
            secureToken.setBounds(new Rectangle(99, 20, 65, 40));
            secureToken.setMargin(new Insets(0,0,0,0));
            
            secureToken.setPressedIcon(secureTokenOn);
            secureToken.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					buttonAction(e);
					log.debug("Secure Token Select!!");
				}
			});
           }
		return secureToken;
	}
	/**
	 * 휴대폰(유비키) 버튼 생성
	 * @return
	 */
	private JButton getUbikey(){
		
		if( ubiKey == null ) {
            
			// With the flag set, the phone button is inert. Otherwise it lights on press and
			// forwards clicks to buttonAction.
			if( CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG() ) {
				 
				ubiKeyOff = imageUtil.createImageIconBmp( "media_mobile_off.bmp", "media_mobile_off" );
				ubiKeyOn  = imageUtil.createImageIconBmp( "media_mobile_on.bmp", "media_mobile_on" );
				ubiKey    = new JButton(ubiKeyOff);                                  
	            ubiKey.setBounds(new Rectangle(256, 20, 65, 40));
	            ubiKey.setMargin(new Insets(0,0,0,0));
			}else {
				 
				ubiKeyOff = imageUtil.createImageIconBmp( "media_mobile_off.bmp", "media_mobile_off" );
				ubiKeyOn  = imageUtil.createImageIconBmp( "media_mobile_on.bmp", "media_mobile_on" );
				ubiKey    = new JButton(ubiKeyOff);                                  
	            ubiKey.setBounds(new Rectangle(256, 20, 65, 40));
	            ubiKey.setMargin(new Insets(0,0,0,0));
	            ubiKey.setPressedIcon(ubiKeyOn);
	            ubiKey.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						buttonAction(e);
						log.debug("UBI Key Select!!");
					}
				});
			}
		}
		return ubiKey;
	}
	/**
	 * 하드디스크 Label 생성
	 * @return
	 */
	private JLabel getHeardDiskLabel(){
		 // Captions sit at y 65, just below the 40-pixel-high buttons that start at y 20, each
		 // placed near its button's x position.
		 if( heardDiskLabel == null ){
			 heardDiskLabel = new JLabel("하드디스크");
			 heardDiskLabel.setBounds(new Rectangle(336, 65, 60, 15));
		 }
		 return heardDiskLabel;
	}
	/**
	 * 이동식디스크 Lable 생성
	 * @return
	 */
	private JLabel getMoveadDiskLabel(){
		 if( moveadDiskLabel == null ){
			 moveadDiskLabel = new JLabel("이동식디스크");
			 moveadDiskLabel.setBounds(new Rectangle(15, 65, 73, 15));
		 }
		 return moveadDiskLabel;
	}
	/**
	 * 저장토큰 Lable 생성
	 * @return
	 */
	private JLabel getSaveTokenLabel(){
		 if( saveTokenLabel == null ){
			 saveTokenLabel = new JLabel("저장토큰");
			 saveTokenLabel.setBounds(new Rectangle(185, 65, 60, 15));
		 }
		 return saveTokenLabel;
	}
	/**
	 * 보안토큰 Lable 생성
	 * @return
	 */
	private JLabel getSecureTokenLabel(){
		 if( secureTokenLabel == null ){
			 secureTokenLabel = new JLabel("보안토큰");
			 secureTokenLabel.setBounds(new Rectangle(105, 65, 60, 15));
		 }
		 return secureTokenLabel;
	}
	/**
	 * 휴대폰(유비키) Lable 생성
	 * @return
	 */
	private JLabel getUbikeyLabel(){
		 if( ubiKeyLabel == null ){
			 ubiKeyLabel = new JLabel("휴대폰");
			 ubiKeyLabel.setBounds(new Rectangle(267, 65, 60, 15));
		 }
		 return ubiKeyLabel;
	}
	   
	/** 
	 * 각 매체 버튼이벤트
	 * @param e ActionEvent
	 */
	private void buttonAction(ActionEvent e){
		
		// All five icons are cleared first so that at most one button looks selected. This
		// dereferences every button field, so initLabel must already have run.
		heardDisk.setIcon(heardDiskOff);
		moveadDisk.setIcon(moveadDiskOff);
		saveToken.setIcon(saveTokenOff);
		secureToken.setIcon(secureTokenOff);
		ubiKey.setIcon(ubiKeyOff);
		
        // In the dialog branch, media and storageDriver are recorded. The dialog is then disposed
        // at the end of the branch whichever button fired, which ends the modal wait in the
        // constructor.
        if( mediaSelectDialog != null ) {
        	
		if(e.getSource().equals(heardDisk)){
			// setName renames the panel itself with the chosen medium's caption. The secure-token
			// and phone branches do not rename it.
			this.setName("하드디스크");
			heardDisk.setIcon(heardDiskOn);
			// The token check flag is false for every medium except the secure token.
			CommonConfiguration.setTokenChk(false);
			this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK);
        	this.storageDriver = SystemEnvUtils.getSystemStorageDriver();

		}else if(e.getSource().equals(moveadDisk)){
			this.setName("이동식디스크");
			moveadDisk.setIcon(moveadDiskOn);
			CommonConfiguration.setTokenChk(false);
        	// With more than one removable drive the disk picker is opened, and with exactly one
        	// that drive is taken directly. With none, media and storageDriver keep their old
        	// values, but the dialog still closes.
        	if(SystemEnvUtils.getRemovableStorageDrivers().size() > 1) {
        		selectRemovedDiskDialog dd = new selectRemovedDiskDialog(frame, imageUtil, "NOPERFORM");
        		this.media = dd.getMedia();
        		this.storageDriver = dd.getStorageDriver();
        	}else if(SystemEnvUtils.getRemovableStorageDrivers().size() == 1) {
        		this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK);
            	this.storageDriver = (StorageDriver) SystemEnvUtils.getRemovableStorageDrivers().get(0);
        	}
        	
		}else if(e.getSource().equals(saveToken)){
			this.setName("저장토큰");
			saveToken.setIcon(saveTokenOn);
			CommonConfiguration.setTokenChk(false);
            // When getPassword returns null, media and storageDriver are left unchanged, yet the
            // null is still stored as the smart-card PIN on the next line.
            inputDialogToken dd = new inputDialogToken( frame, "token" ,null , "NOPERFORM");
            String password = dd.getPassword();
            log.debug("password entered=" + (password != null));
            CommonConfiguration.setSmartCardPIN(password);
            
            if(password != null) {
            	Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_SMARTCARD);
            	// The smart-card driver has an empty path, and the entered password travels in its
            	// PIN field.
            	StorageDriver storageDriver = new StorageDriver();
            	storageDriver.setName("스마트카드");
            	storageDriver.setType( "스마트카드" );
            	storageDriver.setPath( "" );
            	storageDriver.setSystemDrive( false );
            	storageDriver.setPIN(password);
				this.media = media;
				this.storageDriver = storageDriver;
            }

		}else if(e.getSource().equals(secureToken)){
			secureToken.setIcon(secureTokenOn);
			CommonConfiguration.setTokenChk(true);
			log.debug("보안토큰 선택");
			//OS 디렉토리 폴더를 찾는다.
    		String sysRoot = SystemEnvUtils.getSystemRoot();
    		
    		String fileSeparator = SystemEnvUtils.getFileSeparator();
    		
    		//파싱 제거
    		sysRoot = StringUtils.replaceAll(sysRoot, fileSeparator, "");
    		// After separators are replaced with the empty string, a root such as C:\windows reads
    		// C:windows (compared ignoring case) and is set back to C:\windows. Any other root
    		// keeps its separator-stripped form.
    		if(sysRoot.equalsIgnoreCase("C:windows")){
    			sysRoot = "C:\\windows";
    		}
    		// With a backslash separator this yields C:\windows\System32\npki_pkcs11.cnf.
    		String file_path = sysRoot + fileSeparator +"System32" + fileSeparator +"npki_pkcs11.cnf";
    		log.debug("file_path==> "+file_path);
    		File token_file = new File(file_path);
    		boolean file_flag = true;
    		file_flag = token_file.isFile();
    		// A missing file only shows a message. The code goes on to read the path and build the
    		// token dialog in either case.
    		if(file_flag == false){
    			log.debug("보안토큰 드라이버를 설치해 주세요.");
    			JOptionPane.showMessageDialog(null,"보안토큰을 찾을 수 없습니다. 장치연결과 제품선택을 확인 해주시기 바랍니다.");


    		}
    		DriverFileExtract tr = new DriverFileExtract();
    		Vector<StorageDriver> list = tr.Read_DriverFile(file_path);
			// The token dialog is built from the driver entries read from the file. Its result is
			// not read here, and the secure-token medium is recorded regardless.
			new selectSecureTokenDialog( frame, list, "NOPERFORM" );  
			
			Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
        	StorageDriver storageDriver = new StorageDriver();
        	storageDriver.setName("보안토큰");
        	storageDriver.setType( "보안토큰" );
        	storageDriver.setPath( "" );
        	storageDriver.setSystemDrive( false );
			this.media = media;
			this.storageDriver = storageDriver;
		}else if(e.getSource().equals(ubiKey)){
			ubiKey.setIcon(ubiKeyOn);
			CommonConfiguration.setTokenChk(false);
			this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_UBIKEY);
			// The phone choice carries no storage driver.
			this.storageDriver = null;
		}
		
		mediaSelectDialog.dispose();
		
		}else {
			// In the embedded branch the certificate list is cleared first. Each disk branch
			// publishes its choice to CommonConfiguration before building CertMgr and reloading
			// the list.
			frame.showCertList(null);
			if(e.getSource().equals(heardDisk)){
				
				heardDisk.setIcon(heardDiskOn);
				CommonConfiguration.setTokenChk(false);
				this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK);
				this.storageDriver = SystemEnvUtils.getSystemStorageDriver();
				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);
				// The reloaded list comes from a new CertMgr created after the selection has been
				// stored.
				CertMgr certMgr = new CertMgr();
		    	List<Cert> certList = certMgr.getCertList();
		    	frame.showCertList(certList);

			}else if(e.getSource().equals(moveadDisk)){
				
				moveadDisk.setIcon(moveadDiskOn);
				CommonConfiguration.setTokenChk(false);
	        	// With several drives, the picker's values are published but the list is not
	        	// reloaded here. With one drive, the list is reloaded. With none, nothing is
	        	// published and the list stays cleared.
	        	if(SystemEnvUtils.getRemovableStorageDrivers().size() > 1) {
	        		selectRemovedDiskDialog dd = new selectRemovedDiskDialog(frame, imageUtil);
	        		this.media = dd.getMedia();
	        		this.storageDriver = dd.getStorageDriver();
	        		CommonConfiguration.setSelectedMedia(media);
	        		CommonConfiguration.setSelectedStorageDriver(storageDriver);
	        	}else if(SystemEnvUtils.getRemovableStorageDrivers().size() == 1) {
	        		this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_REMOVABLEDISK);
	            	this.storageDriver = (StorageDriver) SystemEnvUtils.getRemovableStorageDrivers().get(0);
					
					CommonConfiguration.setSelectedMedia(media);
					CommonConfiguration.setSelectedStorageDriver(storageDriver);
					CertMgr certMgr = new CertMgr();
			    	List<Cert> certList = certMgr.getCertList();
			    	frame.showCertList(certList);
	        	}
				
			}else if(e.getSource().equals(saveToken)){
				log.debug("스마트카드 선택");
				CommonConfiguration.setTokenChk(false);
				saveToken.setIcon(saveTokenOn);
				// The smart-card medium is first published with a null driver and the list is
				// cleared. If a PIN is entered, the publication is replaced by a driver carrying
				// that PIN.
				this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_SMARTCARD);
				this.storageDriver = null;
				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);
				frame.showCertList(null);
	            inputDialogToken dd = new inputDialogToken( frame, "token" );
	            String password = dd.getPassword();
	            CommonConfiguration.setSmartCardPIN(password);
	            
	            if(password != null) {
	            	Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_SMARTCARD);
	            	StorageDriver storageDriver = new StorageDriver();
	            	storageDriver.setName("스마트카드");
	            	storageDriver.setType( "스마트카드" );
	            	storageDriver.setPath( "" );
	            	storageDriver.setSystemDrive( false );
	            	storageDriver.setPIN(password);
					this.media = media;
					this.storageDriver = storageDriver;
					
					CommonConfiguration.setSelectedMedia(media);
					CommonConfiguration.setSelectedStorageDriver(storageDriver);
					
	            }
			}else if(e.getSource().equals(secureToken)){
				
				secureToken.setIcon(secureTokenOn);
				log.debug("보안토큰 선택");
				// The secure-token medium is first published with no driver, then republished
				// below with the driver built from the configuration path.
				this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
				this.storageDriver = null;
				
				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);
				
				//OS 디렉토리 폴더를 찾는다.
	    		String sysRoot = SystemEnvUtils.getSystemRoot();
	    		
	    		String fileSeparator = SystemEnvUtils.getFileSeparator();
	    		
	    		//파싱 제거
	    		sysRoot = StringUtils.replaceAll(sysRoot, fileSeparator, "");
	    		System.out.println();
	    		if(sysRoot !=null){
	    			sysRoot = "C:\\windows";
	    		}
	    		String file_path = sysRoot + fileSeparator +"System32" + fileSeparator +"npki_pkcs11.cnf";
	    		log.debug("file_path==> "+file_path);
	    		File token_file = new File(file_path);
	    		boolean file_flag = true;
	    		file_flag = token_file.isFile();
	    		if(file_flag == false){
	    			log.debug("보안토큰 드라이버를 설치해 주세요.");
	    			JOptionPane.showMessageDialog(null,"보안토큰을 찾을 수 없습니다. 장치연결과 제품선택을 확인 해주시기 바랍니다.");

	    		}
	    		Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
	        	StorageDriver storageDriver = new StorageDriver();
	        	storageDriver.setName("보안토큰");
	        	storageDriver.setType( "보안토큰" );
	        	storageDriver.setPath( "" );
	        	storageDriver.setSystemDrive( false );
	        	// In this branch the driver's PIN field carries the configuration file path, not a
	        	// password.
	        	storageDriver.setPIN(file_path);
	        	this.media = media;
				this.storageDriver = storageDriver;
				CommonConfiguration.setSelectedMedia(media);
				CommonConfiguration.setSelectedStorageDriver(storageDriver);
				
				// The token check flag is set after the final driver is published, just before the
				// driver list is read and the token dialog is built.
				CommonConfiguration.setTokenChk(true);
				DriverFileExtract tr = new DriverFileExtract();
	    		Vector<StorageDriver> list = tr.Read_DriverFile(file_path);
				new selectSecureTokenDialog( frame, list  );  
			}else if(e.getSource().equals(ubiKey)){
				// In embedded mode the phone button only shows a notice. Its icon stays off and
				// media and storageDriver keep their previous values.
				JOptionPane.showMessageDialog(null,"서비스 정책이 설정되어 있지 않습니다.다른 저장매체를 선택하여 주세요.");
			}
		}
        
	}
	/**
	 * Callers read this after the modal dialog closes. It may still be null if no handled choice
	 * was made.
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
	 * 지정된 저장매체 선택 표시
	 * @param mediaType
	 */
	public void setSelectedMedia(String mediaType) {
		// An empty mediaType switches the frame's pfx status off. Any other value, including null,
		// switches it on, because "".equals(null) is false.
		if ( "".equals(mediaType) ) {
		    frame.setPfxStatus(false);
		} else {
			frame.setPfxStatus(true);
		}
		
		moveadDisk.setIcon(moveadDiskOff);
		secureToken.setIcon(secureTokenOff);
		saveToken.setIcon(saveTokenOff);
		ubiKey.setIcon(ubiKeyOff);
		heardDisk.setIcon(heardDiskOff);
		// When the secure-token flag is set, the argument is overwritten, so the secure-token
		// button is lit and focused whatever type was passed in.
		if(CommonConfiguration.isSecureTokenSetMediaTypeExistFLAG()){
			mediaType = CommonCode.MEDIA_TYPE_USBTOKEN;
			if(CommonCode.MEDIA_TYPE_HARDDISK.equals(mediaType)) {
				heardDisk.setIcon(heardDiskOff);
				heardDisk.grabFocus();
			}else if(CommonCode.MEDIA_TYPE_REMOVABLEDISK.equals(mediaType)) {
				moveadDisk.setIcon(moveadDiskOff);
				moveadDisk.grabFocus();
			}else if(CommonCode.MEDIA_TYPE_SMARTCARD.equals(mediaType)) {
				saveToken.setIcon(saveTokenOff);
				saveToken.grabFocus();
			}else if(CommonCode.MEDIA_TYPE_USBTOKEN.equals(mediaType)) {

				secureToken.setIcon(secureTokenOn);
				secureToken.grabFocus();

			}
		}else{
			// Otherwise the matching button is lit and given focus. The phone medium and unknown
			// types leave every icon off and the focus unchanged.
			if(CommonCode.MEDIA_TYPE_HARDDISK.equals(mediaType)) {
				heardDisk.setIcon(heardDiskOn);
				heardDisk.grabFocus();
			}else if(CommonCode.MEDIA_TYPE_REMOVABLEDISK.equals(mediaType)) {
				moveadDisk.setIcon(moveadDiskOn);
				moveadDisk.grabFocus();
			}else if(CommonCode.MEDIA_TYPE_SMARTCARD.equals(mediaType)) {
				saveToken.setIcon(saveTokenOn);
				saveToken.grabFocus();
			}else if(CommonCode.MEDIA_TYPE_USBTOKEN.equals(mediaType)) {
				
				secureToken.setIcon(secureTokenOn);
				secureToken.grabFocus();
			
			}
		
		}
	
	}
	/**
	 * 보안토큰 정책 및 예외처리
	 */
	public void SecureToken() {

		// Performs the embedded-mode secure-token selection without a click. It publishes the
		// medium, builds the driver configuration path, publishes a driver whose PIN field carries
		// that path, sets the token flag and opens the token dialog.
		secureToken.setIcon(secureTokenOn);

		log.debug("보안토큰 선택");
		this.media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
		this.storageDriver = null;
		
		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDriver);
		//OS 디렉토리 지정
		String sysRoot = "C:\\Windows";
		System.out.println("sysRoot : "+sysRoot);
		
		//파일구분자 확인
		String fileSeparator = SystemEnvUtils.getFileSeparator();
		
		//파일구분자파싱 제거
		sysRoot = StringUtils.replaceAll(sysRoot, fileSeparator, "");
		System.out.println();
		if(sysRoot !=null){
			sysRoot = "C:\\windows";
		}
		//보안토큰 드라이버 설정파일 경로
		String file_path = sysRoot + fileSeparator +"System32" + fileSeparator +"npki_pkcs11.cnf";
		log.debug("file_path==> "+file_path);
		
		//보안토큰 드라이버 설정파일 존재 확인
		File token_file = new File(file_path);
		boolean file_flag = true;
		
		file_flag = token_file.isFile();
		// As in buttonAction, a missing file only shows a message, and the driver is still
		// published afterwards.
		if(file_flag == false){
			log.debug("보안토큰 드라이버를 설치해 주세요.");
			JOptionPane.showMessageDialog(null,"보안토큰을 찾을 수 없습니다. 장치연결과 제품선택을 확인 해주시기 바랍니다.");
		}
		Media media = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_USBTOKEN);
    	StorageDriver storageDriver = new StorageDriver();
    	storageDriver.setName("보안토큰");
    	storageDriver.setType( "보안토큰" );
    	storageDriver.setPath( "" );
    	storageDriver.setSystemDrive( false );
    	storageDriver.setPIN(file_path);
    	this.media = media;
		this.storageDriver = storageDriver;
		CommonConfiguration.setSelectedMedia(media);
		CommonConfiguration.setSelectedStorageDriver(storageDriver);
		
		CommonConfiguration.setTokenChk(true);
		DriverFileExtract tr = new DriverFileExtract();
		Vector<StorageDriver> list = tr.Read_DriverFile(file_path);
		// The token dialog is built after the flag, medium and driver are published, so those
		// values are already set when it is constructed.
		new selectSecureTokenDialog( frame, list  );  
		
	}
}
