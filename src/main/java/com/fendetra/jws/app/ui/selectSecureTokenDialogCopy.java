/*
 * Presents a modal table of security-token drivers; its confirm button writes the chosen driver's
 * DLL name into CommonConfiguration as the token path and then closes. Lazy getters assemble an
 * absolutely positioned panel, and initFrame centres and shows it. Because the dialog is modal,
 * each constructor blocks until dispose. After confirm, the selected-driver slot holds a generic
 * token entry rather than the chosen row. Cancel and the window close dispose without touching
 * configuration, and two static helpers move whole files to and from byte arrays.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.StorageDriver;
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Variant of the token selection dialog that records the selected driver and then closes,
 * without reading certificates from the token, changing the selected media (the copy still reads
 * the source certificate's key from it) or touching the owner's certificate table.
 */
public class selectSecureTokenDialogCopy extends JDialog {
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
	 * Filled in by getSecureTokenList while the panel is built, before the dialog is visible, so
	 * the confirm handler can read its selection.
	 */
	private secureTokenTable						listTabel;
	
    private byte[] byteSignCert = null;
    private byte[] byteKmCert = null;
    
    /**
     * Uses CertMgr's logger category, so these debug lines follow that category's level.
     */
    private static Logger log = Logger.getLogger(CertMgr.class);

	/**
	 * Modal construction: initFrame's setVisible(true) blocks, so control returns to the caller
	 * only after the dialog is disposed.
	 */
	public selectSecureTokenDialogCopy(CommonMainDialog frame, Vector<StorageDriver> secureTokenDriverList){
		super(frame, true);
		this.frame                  = frame;
		this.secureTokenDriverList  = secureTokenDriverList;
        
		this.initFrame();

        this.addWindowListener(new WindowAdapter(){
        	@Override
            public void windowClosing(WindowEvent e){
        		selectSecureTokenDialogCopy.this.dispose();
        	}
        }
        );
	}
	
	/**
	 * Also records actionPerform_Type, then shows the dialog exactly as the two-argument form
	 * does.
	 */
	public selectSecureTokenDialogCopy(CommonMainDialog frame, Vector<StorageDriver> secureTokenDriverList, String actionPerform_Type){
		super(frame, true);
		this.frame                  = frame;
		this.secureTokenDriverList  = secureTokenDriverList;
		this.actionPerform_Type		= actionPerform_Type;
        
		this.initFrame();

        this.addWindowListener(new WindowAdapter(){
        	@Override
            public void windowClosing(WindowEvent e){
        		selectSecureTokenDialogCopy.this.dispose();
        	}
        }
        );
	}
	
	/**
	 * Centres the fixed 460x320 window; on a 1280x1024 screen the location is ((1280-460)/2,
	 * (1024-320)/2) = (410, 352). The content pane is installed before the blocking setVisible
	 * call.
	 */
	private void initFrame(){
        this.setSize(460, 320);
        this.setTitle("보안토큰 선택창");
        this.setResizable(false);
        
        this.setContentPane(this.initPanel());
        
        Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize   = this.getSize();
        
        // Clamping to the screen size keeps both offsets at zero or above when the screen is
        // smaller than the dialog.
        if(frameSize.height > monitorSize.height)
            frameSize.height = monitorSize.height;

        if(frameSize.width > monitorSize.width)
            frameSize.width = monitorSize.width;

        this.setLocation((monitorSize.width - frameSize.width)/2, (monitorSize.height - frameSize.height)/2);
        this.setVisible(true);
	}
	
	/**
	 * Null layout: each getter sets absolute bounds. The text sits at the top, the table at y 80
	 * to 240, and the buttons at y 250.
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
                            // This DLL-only driver is overwritten a few lines below by the generic
                            // entry, so after confirm the chosen row survives only as the token
                            // path.
                            driver.setDllName(Name);
                            CommonConfiguration.setSelectedStorageDriver(driver);
                            
                            // tokenPath설정
                            CommonConfiguration.setTokenPath(Name);
                            // rootCAPath,rootCAName 조회
                            String rootCAPath = CommonConfiguration.getRootCAPath();
                            System.out.println("rootCAPath==>"+rootCAPath);
                            // Both root CA values are only printed to standard output here.
                            String rootCAName = CommonConfiguration.getRootCAName();
                            System.out.println("rootCAName==>"+rootCAName);
                            
                            // A fixed-label, non-system-drive entry replaces the DLL-only driver
                            // as the selection; the selected media is left as it was.
                            StorageDriver storageDriver = new StorageDriver();
                            storageDriver.setName("보안토큰");
                            storageDriver.setType("보안토큰");
                            storageDriver.setSystemDrive(false);
                            
                            CommonConfiguration.setSelectedStorageDriver(storageDriver);
                            
                            // 보안토큰 선택창 닫기
                        	selectSecureTokenDialogCopy.this.dispose();
                        }
                    }
                );
        }
        
        return this.confirmButton;
	}
	
	/**
	 * Cancel only disposes; the selection and token path in CommonConfiguration stay as they were.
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
                        	
                        	selectSecureTokenDialogCopy.this.dispose();
                        }
                    }
                );
        }
        
        return this.cancleButton;
	}
	
	/**
	 * Sends the system browser to a fixed driver-installation page. IO and URI errors are printed,
	 * and the dialog stays open.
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
	 * The instruction text is shown in an uneditable, unfocusable text area with wrapping off, so
	 * its line breaks are written into the string.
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
	 * Wraps a table built from the constructor's driver vector in a 440x160 scroll pane, so longer
	 * lists scroll.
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
     * Allocates a buffer of available() bytes and fills it with one read call. Failures are
     * printed, and null comes back when the file cannot be opened.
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
     * Creates or truncates the target file and writes the whole array. Errors are printed and
     * swallowed rather than thrown to the caller.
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
