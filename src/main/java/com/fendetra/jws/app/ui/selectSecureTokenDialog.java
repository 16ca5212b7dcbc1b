/*
 * Shows a modal, fixed-size dialog that lists security-token drivers in a table and acts on the
 * chosen row. Construction builds the panel through lazy getters, centres the window and then
 * blocks in setVisible until the dialog is disposed. Confirm stores the chosen driver's DLL name
 * as the token path and switches the shared CommonConfiguration to token media. It then asks
 * CertMgr for the token's certificates and hands them to the owning CommonMainDialog, while cancel
 * and the window close only dispose the dialog. Two static helpers read and write whole files as
 * byte arrays.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;

import java.awt.Color;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class selectSecureTokenDialog extends JDialog {
	private static final long serialVersionUID = -7789220865146028432L;
	public static final String ACTIONPERFORM_TYPE_NOPERFORM = "NOPERFORM";					// 이벤트 발생X
	public static final String ACTIONPERFORM_TYPE_SHOWCERTLIST = "showCertList";
	
	private CommonMainDialog							frame;
	private String										actionPerform_Type=ACTIONPERFORM_TYPE_SHOWCERTLIST;
	
	private JButton                                 confirmButton;
	private JButton                                 cancleButton;
	private JButton                                 driverLinkButton;
	
	private Vector<StorageDriver> 					secureTokenDriverList;
	
	private JTextArea                               messageLabel;
	private JScrollPane                             secureTokenList;
	private JPanel                                  mainPanel;
	
	/**
	 * Created together with the scroll pane in getSecureTokenList during initPanel, so it already
	 * exists when the confirm handler reads the selected row from it.
	 */
	private secureTokenTable						listTabel;
	
    private byte[] byteSignCert = null;
    private byte[] byteKmCert = null;
    
    /**
     * Registered under CertMgr's category, so this dialog's debug output is governed by that
     * logger's level and appenders.
     */
    private static Logger log = Logger.getLogger(CertMgr.class);

	/**
	 * Passing the owner with modal=true makes setVisible(true) in initFrame block, so this
	 * constructor returns only after the dialog has been disposed.
	 */
	public selectSecureTokenDialog(CommonMainDialog frame, Vector<StorageDriver> secureTokenDriverList){
		super(frame, true);
		this.frame                  = frame;
		this.secureTokenDriverList  = secureTokenDriverList;
        
		this.initFrame();

        this.addWindowListener(new WindowAdapter(){
        	@Override
            public void windowClosing(WindowEvent e){
        		selectSecureTokenDialog.this.dispose();
        	}
        }
        );
	}
	
	/**
	 * Same setup as the two-argument form, but it also records actionPerform_Type before initFrame
	 * shows the dialog.
	 */
	public selectSecureTokenDialog(CommonMainDialog frame, Vector<StorageDriver> secureTokenDriverList, String actionPerform_Type){
		super(frame, true);
		this.frame                  = frame;
		this.secureTokenDriverList  = secureTokenDriverList;
		this.actionPerform_Type		= actionPerform_Type;
        
		this.initFrame();

        this.addWindowListener(new WindowAdapter(){
        	@Override
            public void windowClosing(WindowEvent e){
        		selectSecureTokenDialog.this.dispose();
        	}
        }
        );
	}
	
	/**
	 * Centres the 460x320 dialog on the screen; on a 1920x1080 screen the location is
	 * ((1920-460)/2, (1080-320)/2) = (730, 380). The content pane must be set before setVisible,
	 * because that call blocks for a modal dialog.
	 */
	private void initFrame(){
        this.setSize(460, 320);
        this.setTitle("보안토큰 선택창");
        this.setResizable(false);
        
        this.setContentPane(this.initPanel());
        
        Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize   = this.getSize();
        
        // Clamping the size to the screen keeps the computed offsets from going negative on a
        // screen smaller than the dialog.
        if(frameSize.height > monitorSize.height)
            frameSize.height = monitorSize.height;

        if(frameSize.width > monitorSize.width)
            frameSize.width = monitorSize.width;

        this.setLocation((monitorSize.width - frameSize.width)/2, (monitorSize.height - frameSize.height)/2);
        this.setVisible(true);
	}
	
	/**
	 * Uses absolute positioning (null layout), so every child sets its own bounds. The label sits
	 * at the top, the table at y 80 to 240, and the three buttons share the row at y 250.
	 */
	private JPanel initPanel(){
        if(this.mainPanel == null){
        	this.mainPanel = new JPanel();
            this.mainPanel.setLayout(null);
            
             mainPanel.add(this.getConfirmButton() , null);
             mainPanel.add(this.getCancleButton() , null);
             mainPanel.add(this.getDriverLinkButton() , null);
             mainPanel.add(this.getMessageLabel() , null);
             mainPanel.add(this.getSecureTokenList(), null);
        }
        
        return this.mainPanel;
	}

	private JButton getConfirmButton(){
        if(this.confirmButton == null){
        	this.confirmButton = new JButton("확인");
        	this.confirmButton.setBounds(305, 250, 70, 25);
            this.confirmButton.setMargin(new Insets(2, 4, 2, 4));
            this.confirmButton.addActionListener(
                    new ActionListener(){
                        @Override
						public void actionPerformed(ActionEvent e) {
                        	System.out.println("확인버튼 Pressed!!");
                        	System.out.println(listTabel.getStorageDriver(listTabel.getSelectedRow()));
                            String Driver = "";
                            String Info = "";
                            String Name = "";
                            String Program = "";
                            String SignatureToken = "";
                        	 Driver	= listTabel.getStorageDriver(listTabel.getSelectedRow()).getName();
                        	 Info =  listTabel.getStorageDriver(listTabel.getSelectedRow()).getInfo();
                        	 Name =  listTabel.getStorageDriver(listTabel.getSelectedRow()).getDllName();
                        	 Program =   listTabel.getStorageDriver(listTabel.getSelectedRow()).getPrograms();
                        	 SignatureToken =   listTabel.getStorageDriver(listTabel.getSelectedRow()).getSignatureToken();
                        	 
                        	log.debug("Driver Name="+Driver);
                        	log.debug("Info="+Info);
                        	log.debug("Name="+Name);
                            log.debug("Programs="+Program);
                            log.debug("SignatureToken="+SignatureToken);
                            
                            // storageDriver정보 저장
                            StorageDriver driver = new StorageDriver();
                            // This selection holds only the DLL name and is replaced a few lines
                            // below by the generic token entry, so afterwards the DLL name
                            // survives only as the token path.
                            driver.setDllName(Name);
                            CommonConfiguration.setSelectedStorageDriver(driver);
                            
                            // tokenPath설정
                            CommonConfiguration.setTokenPath(Name);
                            // rootCAPath,rootCAName 조회
                            String rootCAPath = CommonConfiguration.getRootCAPath();
                            System.out.println("rootCAPath==>"+rootCAPath);
                            String rootCAName = CommonConfiguration.getRootCAName();
                            System.out.println("rootCAName==>"+rootCAName);
                            
                            // media->보안토큰 으로 설정
                            Media media = (Media) CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_USBTOKEN);
                            // A placeholder driver with a fixed token label for both name and
                            // type, marked as a non-system drive; it becomes the selected driver
                            // alongside the token media.
                            StorageDriver storageDriver = new StorageDriver();
                            storageDriver.setName("보안토큰");
                            storageDriver.setType("보안토큰");
                            storageDriver.setSystemDrive(false);
                            
                            CommonConfiguration.setSelectedMedia(media);
                            CommonConfiguration.setSelectedStorageDriver(storageDriver);
                            
                            // Outside media-type mode the owner's certificate table is emptied
                            // before the token is read, so a failed read leaves no earlier list on
                            // screen.
                            if(!CommonConfiguration.isSecureTokenSetMediaType()){
                            	frame.showCertList(null); // 인증서 table 초기화
                            }
                            
                            // 보안토큰 인증서 목록 조회
                            CertMgr certMgr = new CertMgr();
                            // Dispose is reached only when getCertList returns normally. A
                            // SecureTokenException keeps the dialog open with an error message, so
                            // the user can pick another driver and confirm again.
                            try {
                            	List<Cert> certList = certMgr.getCertList(Name, Program, SignatureToken, rootCAName);
                            	// When the login flag is already set, the list goes straight to
                            	// the owner. Otherwise this read only sets the flag and leaves the
                            	// table empty, so certificates are shown only on a confirm made
                            	// after the flag is set.
                            	if(CommonConfiguration.isSecureTokenLoginChk()){
                            		if(frame != null){
                            			frame.showCertList(certList);
                            		}
                            	}else{
                            		if(!CommonConfiguration.isSecureTokenSetMediaType()){
                                        frame.showCertList(null); // 인증서 table 초기화
                                    }
                            		CommonConfiguration.setSecureTokenLoginChk(true);
                            	}
                            	
                            	// 보안토큰 선택창 닫기
                            	selectSecureTokenDialog.this.dispose();
							} catch (SecureTokenException e1) {
								// With a null parent the message box is placed on the screen by
								// Swing rather than over this dialog.
								JOptionPane.showMessageDialog(null,"인증서가 존재하지 않거나 올바른 토큰 드라이버를 선택해 주세요!!");
							}
                            
                        }
                    }
                );
        }
        
        return this.confirmButton;
	}
	
	/**
	 * Cancel changes configuration only in media-type mode, where it sets the exist flag before
	 * closing; otherwise it just disposes.
	 */
	private JButton getCancleButton(){
        if(this.cancleButton == null){
        	this.cancleButton = new JButton("취소");
        	this.cancleButton.setBounds(380, 250, 70, 25);
            this.cancleButton.setMargin(new Insets(2, 4, 2, 4));
            this.cancleButton.addActionListener(
                    new ActionListener(){
                        @Override
						public void actionPerformed(ActionEvent e) {
                        	System.out.println("취소버튼 Pressed!!");
                        	if(CommonConfiguration.isSecureTokenSetMediaType()){
                        		CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(true);
                        	}
                        	
                        	
                        	selectSecureTokenDialog.this.dispose();
                        }
                    }
                );
        }
        
        return this.cancleButton;
	}
	
	/**
	 * Opens a fixed driver-installation page in the system's default browser. IO and URI errors
	 * are printed, and the dialog stays open.
	 */
	private JButton getDriverLinkButton(){
        if(this.driverLinkButton == null){
        	this.driverLinkButton = new JButton("보안토큰 드라이버 설치");
        	this.driverLinkButton.setBounds(10, 250, 150, 25);
            this.driverLinkButton.setMargin(new Insets(2, 4, 2, 4));
            this.driverLinkButton.addActionListener(
                    new ActionListener(){
                        @Override
						public void actionPerformed(ActionEvent e) {
                        	System.out.println("보안토큰 드라이버 설치 Pressed!!");
							try {
								Desktop.getDesktop().browse(new URI("http://rootca.kisa.or.kr/kcac/jsp/kcac_7010.jsp"));
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
                        }
                    }
                );
        }
        
        return this.driverLinkButton;
	}
	
	/**
	 * A read-only, unfocusable text area with a panel-like background serves as the instruction
	 * label. Line wrapping is off, so the line breaks are written into the text itself.
	 */
	private JTextArea getMessageLabel() {
        if (this.messageLabel == null) {
            this.messageLabel = new JTextArea();
            String message    =  "사용하실 보안토큰을 선택해주십시오.\n보안토큰 드라이버가 없거나 신뢰성에 문제가 있을경우\n보안토큰 드라이버 설치 버튼을 눌러 검증받은 보안토큰 드라이버를 설치하십\n시오.";
            this.messageLabel.setText(message);
            this.messageLabel.setFont(new Font("Gulim", Font.PLAIN, 12));
            this.messageLabel.setEditable(false);
            this.messageLabel.setFocusable(false);
            this.messageLabel.setBackground(new Color(236, 233, 216));
            this.messageLabel.setBounds(new Rectangle(20, 10, 425, 70));
        }

        return this.messageLabel;
    }
	
	/**
	 * Builds the driver table from the vector given to the constructor and wraps it in a scroll
	 * pane, so a long driver list scrolls inside the 160-pixel-high area.
	 */
	private JScrollPane getSecureTokenList(){
		if(this.secureTokenList == null){
			this.listTabel 			 = new secureTokenTable(this.secureTokenDriverList);
			this.secureTokenList     = new JScrollPane();
			this.secureTokenList.setBounds(new Rectangle(5, 80, 440, 160));
			this.secureTokenList.setViewportView(this.listTabel);
		}
		
		return this.secureTokenList;
	}
	
	
	
    /**
     * Sizes the buffer from available() and fills it with a single read call. If the file cannot
     * be opened, the exception is printed and null is returned.
     */
    public static byte[] readfile(String szInputFileName)
    {
        byte[] byteFileData = null;
        FileInputStream fis;

        try 
        {
            fis = new FileInputStream(szInputFileName);
            byteFileData     = new byte[fis.available()];
            fis.read(byteFileData, 0, byteFileData.length);
            fis.close();
            fis = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return byteFileData;
    }
    
    /**
     * Creates or truncates the named file and writes all of bytesData to it. Exceptions are
     * printed and not rethrown, so the method returns normally either way.
     */
    public static byte[] writefile(String szOutputFileName, byte[] bytesData)
    {
        byte[] byteFileData = null;
        FileOutputStream fis;

        try 
        {
            fis = new FileOutputStream(szOutputFileName);
            fis.write(bytesData, 0, bytesData.length);
            fis.close();
            fis = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteFileData;
    }

}
