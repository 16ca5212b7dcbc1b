/*
 * Builds and shows the certificate-management dialog: a logo, a media selector, a three-tab
 * certificate list (personal, intermediate CA, trusted root CA) and eight buttons, all placed at
 * fixed pixel bounds. Construction stores the hard-disk media and the OS storage driver as the
 * shared selection in CommonConfiguration, then builds each component once through lazy getters
 * and shows the dialog. Button handlers and double-clicks on a table read the current row through
 * getSelectedCert, which also records it with setSelectedCert. Delete and export pick their
 * routine by comparing the shared selected media. getCertList, given a media ID and PIN, updates
 * that shared selection, reloads the list and redraws the first tab through showCertList.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.app.Version;
import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * 인증서 관리자 클래스
 */

public class managerCertDialog extends CommonMainDialog {
	private static final long serialVersionUID = -2336669276310930713L;
	private static Logger log = Logger.getLogger(managerCertDialog.class);

	public final static String TAB_TYPE_PRIVATE = "PRIVATE_PERSON";
	public final static String TAB_TYPE_OTHERS = "OTHER_PEOPLE";
	public final static String TAB_TYPE_CA = "CA";
	public final static String TAB_TYPE_ROOTCA = "ROOTCA";
	
	private JLabel logLabel;		// 로고 레이블

	/**
	 * 저장소 선택 화면
	 */
	private mediaSelectFrame mediaSelectFrame;
	
	private JPanel buttonLabel;		// 버튼을 가지고 있는 레이블
	private JPanel mainPanel;		// 주 패널

	private JTabbedPane tabbedPane;	// 탭 붙이기 위한 패널
	
	private JButton cert_ViewButton;	// 인증서 보기 버튼
	private JButton cert_CopyButton;	// 인증서 복사 버튼
	private JButton modify_PasswordButton;	// 비밀번호 변경 버튼
	private JButton cert_DeleteButton;	// 인증서 삭제 버튼

	private JButton cert_ImportButton;	// 인증서 가져오기 버튼
	private JButton cert_ExportButton;	// 인증서 내보내기 버튼
	private JButton program_InfoButton;	// 프로그램 정보 버튼
	private JButton cancleButton;		// 취소 버튼
	
	/**
	 * 기본 매체 - 하드디스크
	 */
	private Media defaultMedia;
	
	/**
	 * Optional logo bytes; when non-null, getLogoLabel builds the logo from them instead of the
	 * bundled bitmap, so the field must be set before initFrame runs.
	 */
	private byte[] titleImage = null;
	
	/**
	 * 생성자
	 * @param frame
	 */
	public managerCertDialog(final JDialog frame) {
		super(frame, true);
		
		// 기본 매체는 하드디스크
        defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK);
        // The selection is written to CommonConfiguration, not only kept in defaultMedia, because
        // the delete and export handlers read it back from there through getSelectedMedia.
        CommonConfiguration.setSelectedMedia(defaultMedia);
        
        // 기본 Media는 하드디스크임으로.. 기본 스토리지는 OS 기본 스토리지가 선택됨
        StorageDriver defaultStorageDriver = SystemEnvUtils.getSystemStorageDriver();
        CommonConfiguration.setSelectedStorageDriver(defaultStorageDriver);
		
		// initFrame ends with setVisible(true), so the dialog is shown as part of construction and
		// callers make no separate show call.
		initFrame();
	}
	
	public managerCertDialog(final JDialog frame, final byte[] titleImage) {
		super(frame, true);
		
		// 기본 매체는 하드디스크
        defaultMedia = CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_HARDDISK);
        CommonConfiguration.setSelectedMedia(defaultMedia);
        
        // 기본 Media는 하드디스크임으로.. 기본 스토리지는 OS 기본 스토리지가 선택됨
        StorageDriver defaultStorageDriver = SystemEnvUtils.getSystemStorageDriver();
        CommonConfiguration.setSelectedStorageDriver(defaultStorageDriver);
        
        // Assigned before initFrame because building the panel calls getLogoLabel, which reads
        // this field.
        this.titleImage = titleImage;
		
		initFrame();
	}
	
	private void initFrame() {
		// The look and feel is set before any component is created so that the new components use
		// it; each failure is printed and ignored, and the dialog is still built.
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
		
		// Fixed size that fits the absolute layout: the button panel starts at y=395 and is 60
		// high, so it ends at 455, inside the 490 height.
		setSize(460, 490);
		setTitle("인증서-관리");
		setContentPane(initPanel());
		setResizable(false);
		
		// 컴퓨터 모니터 해상도 정보를 물어본다.
		Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();
		// 프레임 사이즈를 물어본다.
		Dimension frameSize = getSize();
		// The size is clamped to the screen before centering. For example, on a 1024x768 screen
		// the 460x490 dialog fits unchanged and is placed at ((1024-460)/2, (768-490)/2) = (282,
		// 139).
		if( frameSize.height > monitorSize.height )
		{
			frameSize.height = monitorSize.height;
		}

		if( frameSize.width > monitorSize.width )
		{
			frameSize.width = monitorSize.width;
		}

		// 모니터 정중앙에 배치시킨다..
		setLocation( (monitorSize.width - frameSize.width) / 2, (monitorSize.height - frameSize.height) / 2 );
		setVisible(true);
	}
	
	/**
	 * 메인 패널 생성
	 * 
	 * @return
	 */
	private JPanel initPanel() {
		// 메인 화면
		if( mainPanel == null )
		{
			// imageUtil is created first because mediaSelectFrame receives it and getLogoLabel,
			// called next, uses it to build the logo icon.
			imageUtil = new ImagesUtil();
			mediaSelectFrame = new mediaSelectFrame(imageUtil, this);
			
			mainPanel = new JPanel();
			// With a null layout, each child appears only where its own setBounds places it.
			mainPanel.setLayout(null);
			mainPanel.add(getLogoLabel(), null);
			mainPanel.add(getButtonLabel(), null);
			mainPanel.add(getTabbedPane(), null);
			mainPanel.add(mediaSelectFrame, null);
		}
		
		return mainPanel;
	}
	
	/**
	 * 버튼을 가지고 있는 레이블 구하기
	 * @return
	 */
	private JPanel getButtonLabel() {
		if( buttonLabel == null )
		{
			buttonLabel = new JPanel();
			buttonLabel.setLayout(null);
			// The buttons form two rows of four. Each is 100 wide at x = 5, 110, 215 and 320
			// (5-pixel gaps), with y = 0 for the first row and y = 30 for the second.
			buttonLabel.setBounds(new Rectangle(18, 395, 425, 60));
			
			buttonLabel.add( getCert_ViewButton(), null );
			buttonLabel.add( getCert_CopyButton(), null );
			buttonLabel.add( getModify_PasswordButton(), null );
			buttonLabel.add( getCert_DeleteButton(), null );
			
			buttonLabel.add( getCert_ImportButton(), null );
			buttonLabel.add( getCert_ExportButton(), null );
			buttonLabel.add( getProgram_InfoButton(), null );
			buttonLabel.add( getCancleButton(), null );
		}
		
		return buttonLabel;
	}
	
	/**
	 * 로고 레이블 구하기
	 * @return
	 */
	private JLabel getLogoLabel()
	{
		if( logLabel == null ) {
			// A caller-supplied image takes precedence; otherwise the bundled BMP resource is
			// loaded.
			if( titleImage != null ){
				logLabel = new JLabel( imageUtil.createImageIcon(titleImage, "log"));
			} else {
				logLabel = new JLabel( imageUtil.createImageIconBmp("LOGO_FendeTra_1.bmp", "log") );
			}
			logLabel.setBounds( new Rectangle( 18, 10, 420, 85 ) );
		}
		
		return logLabel;
	}

	/**
	 * 탭 패널 구하기
	 * @return
	 */
	private JTabbedPane getTabbedPane() {
		if( tabbedPane == null )
		{
			tabbedPane	= new JTabbedPane();
			tabbedPane.setBounds(new Rectangle(20, 190, 420, 180));
			// Tab order matters: index 0 is the personal list, which showCertList selects and
			// repopulates. Every tab's component is a JScrollPane from createJScrollPane, and
			// getSelectedCert relies on that when it casts.
			tabbedPane.addTab("개인    ", null, procPrivateTab(), null);	// 개인
			tabbedPane.addTab("중개 인증 기관", null, procCATab(), null);		// 중개 인증 기관
			tabbedPane.addTab("신뢰된 루트 인증 기관", null, procRootCATab(), null);	// 신뢰된 루트 인증 기관
		}
		
		return tabbedPane;
	}
	
	/**
	 * 인증서 목록
	 * @param list
	 * @return
	 */
	private JScrollPane createJScrollPane(List<Cert> list, String type) {
		// The type string is "managerCertList" for the personal tab and "managerCACertList" for
		// both CA tabs.
		CertListTable listTable = new CertListTable(list, type);
		listTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// Only a double-click with button 1 opens the viewer; single clicks and other
				// buttons just return.
				if( e.getClickCount() != 2 || e.getButton() != 1 )
				{
					return;
				}
				
				log.debug("더블클킥 : 인증서 선택!!");
				
				// getSelectedCert reads the table of the currently selected tab, which is the tab
				// holding the clicked table.
				viewCert(getSelectedCert());
			}
		});

		JScrollPane certListPane;
		certListPane = new javax.swing.JScrollPane();
		certListPane.setBounds(new Rectangle(20, 190, 420, 180));
		certListPane.setViewportView(listTable);
		certListPane.repaint();		// 컴포넌트 다시 그리기

		return certListPane;
	}

	/**
	 * 개인 탭 구하기
	 * @return
	 */
	private JScrollPane procPrivateTab() {
		// The list is fetched once, when the tab is built. It changes only when showCertList
		// replaces the table.
		CertMgr certMgr = new CertMgr();
		List<Cert> certList = certMgr.getCertList();
		
		return createJScrollPane(certList, "managerCertList");
	}

	/**
	 * 다른 사람 탭 구하기 - 현재 사용하지 않는다.
	 * @return
	 */
	@SuppressWarnings("unused")
	private JScrollPane procOthersTab() {
		CertMgr certMgr = new CertMgr();
		List<Cert> certList = certMgr.getCertList();
		
		return createJScrollPane(certList, "managerCertList");
	}
	
	/**
	 * 중개 인증 기관 탭 구하기
	 * @return
	 */
	private JScrollPane procCATab() {
		// CA tabs are filled from CertCAUtils rather than CertMgr.
		List<Cert> certList = CertCAUtils.getCACertList();
		
		return createJScrollPane(certList, "managerCACertList");
	}
	
	/**
	 * 신뢰된 루트 인증 기관 구하기
	 * @return
	 */
	private JScrollPane procRootCATab() {
		List<Cert> certList = CertCAUtils.getRootCACertList();
		
		return createJScrollPane(certList, "managerCACertList");
	}
	
	/**
	 * 인증서 보기 버튼 구하기
	 * @return
	 */
	private JButton getCert_ViewButton() {
		// Each button getter creates its button and attaches its listener only on the first call,
		// so the listener is registered once.
		if (cert_ViewButton == null) {
			cert_ViewButton = new JButton("인증서 보기");
			cert_ViewButton.setBounds(5, 0, 100, 25);
			cert_ViewButton.setMargin(new Insets(2, 4, 2, 4));
			cert_ViewButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					log.debug("인증서 보기 버튼 클릭!!!");
					viewCert(getSelectedCert());
				}
			});
		}

		return cert_ViewButton;
	}

	/**
	 * 인증서 복사 버튼 구하기
	 * @return
	 */
	private JButton getCert_CopyButton() {
		if (cert_CopyButton == null) {
			cert_CopyButton = new JButton("인증서 복사");
			cert_CopyButton.setBounds(110, 0, 100, 25);
			cert_CopyButton.setMargin(new Insets(2, 4, 2, 4));
			cert_CopyButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					log.debug("인증서 복사 : 시작");

					Cert cert = getSelectedCert();
					// Guard for when no certificate resolves from the current selection; the user
					// gets a warning and the copy is skipped.
					if( cert == null )
					{
						log.debug("인증서를 선택해 주세요.");
						JOptionPane.showMessageDialog(null, "인증서를 선택해 주세요.", "인증서 복사", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// A SmartCardException from copyCert is printed, and the end-of-copy debug
					// line is still logged.
					try {
						copyCert(cert);
					} catch (SmartCardException e1) {
						e1.printStackTrace();
					}
					
					log.debug("인증서 복사 : 종료");
				}
			});
		}

		return cert_CopyButton;
	}
	
	/**
	 * 비밀번호 변경 버튼 구하기
	 * @return
	 */
	private JButton getModify_PasswordButton() {
		if (modify_PasswordButton == null) {
			modify_PasswordButton = new JButton("비밀번호 변경");
			modify_PasswordButton.setBounds(215, 0, 100, 25);
			modify_PasswordButton.setMargin(new Insets(2, 4, 2, 4));
			modify_PasswordButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// 선택된 인증서를 가져온다.
					Cert cert = getSelectedCert();

					// Opens inputDialog in "modifyPassword" mode with this dialog as owner and
					// with whatever getSelectedCert returned.
					new inputDialog(managerCertDialog.this, "modifyPassword", cert);
				} // actionPerformed()
			} // new ActionListener
			);
		}

		return modify_PasswordButton;
	}
	
	/**
	 * 인증서 삭제 버튼 구하기
	 * @return
	 */
	private JButton getCert_DeleteButton() {
		if (cert_DeleteButton == null) {
			cert_DeleteButton = new JButton("인증서 삭제");
			cert_DeleteButton.setBounds(320, 0, 100, 25);
			cert_DeleteButton.setMargin(new Insets(2, 4, 2, 4));
			cert_DeleteButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					Cert cert = getSelectedCert();
					if( cert == null )
					{
						log.debug("인증서를 선택해 주세요.");
						JOptionPane.showMessageDialog(null, "인증서를 선택해 주세요.", "인증서 삭제", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// The media is read again at click time because getCertList may have changed
					// the shared selection since construction. The result is also written back
					// into defaultMedia.
					defaultMedia = CommonConfiguration.getSelectedMedia();
					// Media are matched with equals against the entries looked up by ID:
					// "USBTOKEN" goes to the token routine with the configured token path,
					// "SMARTCARD" goes to the card routine, and any other media goes to
					// deleteCert.
					if(defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
					{
						System.out.println("보안토큰");

						String tokenPath = CommonConfiguration.getTokenPath();

						deleteCert_USBTOKEN(cert, tokenPath);	// 인증서 삭제
					}
					else if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
					{
						System.out.println("스마트카드");
						
						deleteCert_SMARTCARD(cert);
					}
					else
					{
						deleteCert(cert); // 인증서 삭제
					}
					
				} // actionPerformed()
			} // new ActionListener
			);
		}

		return cert_DeleteButton;
	}
	
	/**
	 * 인증서 가져오기 버튼 - 다른 곳에서 인증서를 가져옴
	 * @return
	 */
	private JButton getCert_ImportButton() {
		if (cert_ImportButton == null) {
			cert_ImportButton = new JButton("인증서 가져오기");
			cert_ImportButton.setBounds(5, 30, 100, 25);
			cert_ImportButton.setMargin(new Insets(2, 4, 2, 4));
			cert_ImportButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					log.debug("인증서 가져오기 : 시작");

					importCert();

					log.debug("인증서 가져오기 : 종료");
				}
			});
		}

		return cert_ImportButton;
	}
	
	/**
	 * 인증서 내보내기 버튼 - 다른 곳으로 인증서를 내보냄
	 * @return
	 */
	private JButton getCert_ExportButton() {
		if (cert_ExportButton == null) {
			cert_ExportButton = new JButton("인증서 내보내기");
			cert_ExportButton.setBounds(110, 30, 100, 25);
			cert_ExportButton.setMargin(new Insets(2, 4, 2, 4));
			cert_ExportButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					log.debug("인증서 내보내기 : 시작");

					Cert cert = getSelectedCert();
					if( cert == null )
					{
						log.debug("인증서를 선택해 주세요.");
						JOptionPane.showMessageDialog(null, "인증서를 선택해 주세요.", "인증서 내보내기", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// Same media dispatch as delete. For the USB token branch nothing is exported
					// and only the end log runs.
					defaultMedia = CommonConfiguration.getSelectedMedia();
					if(defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
					{
						// 보안토큰의 인증서는 내보내지 않는다.
					}
					else if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
					{
						exportCert_SmartCard(cert);
					}
					else
					{
						exportCert(cert);
					}
					log.debug("인증서 내보내기 : 종료");
				}
			});
		}

		return cert_ExportButton;
	}
	
	/**
	 * 프로그램 정보 버튼 구하기
	 * @return
	 */
	private JButton getProgram_InfoButton() {
		if (program_InfoButton == null) {
			program_InfoButton = new JButton("제품 정보");
			program_InfoButton.setBounds(215, 30, 100, 25);
			program_InfoButton.setMargin(new Insets(2, 4, 2, 4));
			program_InfoButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Shows the string from Version.getVersion() as a plain message.
					JOptionPane.showMessageDialog(null, Version.getVersion(), "제품 정보", JOptionPane.PLAIN_MESSAGE );
				}
			});
		}

		return program_InfoButton;
	}
	
	/**
	 * 취소 버튼 구하기
	 * @return
	 */
	private JButton getCancleButton() {
		if (cancleButton == null) {
			cancleButton = new JButton("취소");
			cancleButton.setBounds(320, 30, 100, 25);
			cancleButton.setMargin(new Insets(2, 4, 2, 4));
			cancleButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e)
				{
					log.debug("취소 버튼 Pressed!!");

					// Passes null to setMedia, setStorageDriver and setSelectedCert before dispose
					// closes the dialog.
					setMedia(null);
					setStorageDriver(null);
					setSelectedCert(null);

					dispose();
				}
			});
		}

		return cancleButton;
	}
	
	/**
	 * 선택한 매체에서 인증서 목록을 가져옴.
	 * @param name 매체 ID
	 * @param PIN 스마트카드인 경우 필요한 비밀번호, 다른 매체는 필요없음.
	 */
	@Override
	public void getCertList(final String name, final String PIN) {
		// The media found for the given ID is stored both through setMedia and as the shared
		// CommonConfiguration selection.
		Media media = CommonConfiguration.getMediaByMID(name);
		setMedia(media);
		CommonConfiguration.setSelectedMedia(media);
		
		List<Cert> certList = null;
		
		CertMgr certMgr = new CertMgr();

		// 선택한 매체에서 인증서 목록을 가져옴...
		if( CommonCode.MEDIA_TYPE_HARDDISK.equals(name) )
		{
		}
		else if(CommonCode.MEDIA_TYPE_REMOVABLEDISK.equals(name))
		{

		}
		else if(CommonCode.MEDIA_TYPE_SMARTCARD.equals(name))
		{
			// A smart card has no file path. Its driver carries an empty path, is not a system
			// drive, and holds the PIN passed in. It is stored the same two ways as the media.
			StorageDriver storageDriver = new StorageDriver();
			storageDriver.setName( "스마트카드" );
			storageDriver.setType( "스마트카드" );
			storageDriver.setPath( "" );
			storageDriver.setSystemDrive( false );
			storageDriver.setPIN(PIN);
			
			setStorageDriver(storageDriver);
			CommonConfiguration.setSelectedStorageDriver(storageDriver);
		}
		else if(CommonCode.MEDIA_TYPE_UBIKEY.equals(name))
		{
			
		}
		
		// getCertList takes no arguments here; it is called after the media and driver selections
		// have been updated above.
		certList = certMgr.getCertList();

			// 인증서 목록 표시
			showCertList(certList);
	}
	
	/**
	 * 가져온 인증서 목록을 화면에 표시한다.
	 * @param list 인증서 목록
	 */
	@Override
	public void showCertList(List<Cert> list) {
		log.debug("tabbedPane.getSelectedIndex()="
				+ tabbedPane.getSelectedIndex());

		// Results are always shown in the personal tab, so any other selected tab is switched to
		// index 0 first.
		if (tabbedPane.getSelectedIndex() > 0) {
			tabbedPane.setSelectedIndex(0);
		}

		JScrollPane selectedCertListPane = (JScrollPane) tabbedPane
				.getSelectedComponent();

		if (selectedCertListPane == null) {
			selectedCertListPane = createJScrollPane(list, "managerCertList");
		} else {
			// A new table replaces the old one in the existing scroll pane's viewport. It gets the
			// same left-double-click listener as createJScrollPane adds, with the test written
			// positively.
			CertListTable listTable = new CertListTable(list,
					"managerCertList");
			listTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2 && e.getButton() == 1) {
						log.debug("더블클킥 : 인증서 선택!!");
						viewCert(getSelectedCert());
					}
				}
			});
			selectedCertListPane.setViewportView(listTable);
		}

		selectedCertListPane.repaint(); // 컴포넌트 다시 그리기
	}
	
	/**
	 * 선택된 인증서를 리턴함
	 * @return
	 */
	@Override
	public Cert getSelectedCert() {
		Cert cert = null;

		log.debug("tabbedPane.getSelectedIndex()="
				+ tabbedPane.getSelectedIndex());

		// The selected component is cast to JScrollPane, and its view to CertListTable; both casts
		// hold for the three tabs built in getTabbedPane and for tables set by showCertList.
		JScrollPane selectedCertListPane = (JScrollPane) tabbedPane
				.getSelectedComponent();

		if (selectedCertListPane != null) {
			CertListTable certListTable = (CertListTable) selectedCertListPane
					.getViewport().getView();

			if (certListTable != null) {
				log.debug("certListTable.getSelectedRow()="
						+ certListTable.getSelectedRow());
				
				// getSelectedRow is -1 when no row is selected, and that value is passed to
				// getCert unchanged.
				cert = certListTable.getCert(certListTable.getSelectedRow());
			}

		}

		// The result is recorded on every call, even when null, so the stored selection always
		// matches the latest lookup.
		setSelectedCert(cert);
		return cert;
	}
	
	// ----------------------------------------------------------------------------------------
	public static void main(String[] args){
		// Builds the dialog with a null owner.
		new managerCertDialog(null);
	}

}
