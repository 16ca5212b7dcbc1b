/*
 * A modal Swing dialog checks whether TCP connections can be opened to three configured servers:
 * the CA server, the DS server and the first root CA's DS server. It shows the outcome as text.
 * The constructors store the images and call initFrame, which builds the content panel through
 * lazily created getters and shows the dialog. Pressing the start button runs checkFirewall on a
 * new thread. That method probes each host in turn with connect, gathers the log lines in one
 * StringBuffer through SendLogMessage, and writes them to the text area once at the end.
 */
package com.fendetra.jws.app.ui;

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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.common.CommonConfiguration;

/**
 * Each widget field starts null and is created once by its getter, so repeated getter calls return
 * the same component.
 */
public class checkFirewallDialog extends JDialog {
	
	private static final long serialVersionUID = -6689609912712895982L;
	
	private JPanel checkFirewallPanel = null;
	private ImagesUtil imageUtil = null;
	private JLabel logLabel = null;
	private JLabel textLabel = null;
	private JButton startButton = null;
	private JButton disposeButton = null;
	private JPanel statusResultPanel = null;
	private JTextArea statusResultTextArea = null;
	
	private String CAIp = CommonConfiguration.getCMP_CAIP();			// FendeTra CA 서버 IP Address
	/**
	 * Field initializers run before either constructor body, so the configuration must be readable
	 * here; a non-numeric port string makes Integer.parseInt throw NumberFormatException and the
	 * dialog is never built.
	 */
	private int CAPort = Integer.parseInt(CommonConfiguration.getCMP_CMPPORT());						// FendeTra CA 서버 Port
	private String rootCaDsIp = CommonConfiguration.getCMP_DSIP();	// FendeTra DS 서버 IP Address
	private int rootCaDsPort = Integer.parseInt(CommonConfiguration.getCMP_DSPORT());					// FendeTra DS 서버 Port
	/**
	 * Only the element at index 0 is used, so the configured CA list must hold at least one entry
	 * when the dialog is constructed.
	 */
	private CA rootCA = CommonConfiguration.getVectorCA().get(0);	// Root CA (CA_DS_IP, CA_DS_PORT: RootCA DS 서버)
	/**
	 * When left null, getLogoLabel falls back to the bundled BMP logo.
	 */
	private byte titleImage[] = null;

	public checkFirewallDialog( JFrame main, ImagesUtil img) {
		super(main, true);
		this.imageUtil = img;
		initFrame();
	}
	
	/**
	 * Same as the two-argument constructor, but the given bytes replace the default logo image.
	 */
	public checkFirewallDialog( JFrame main, ImagesUtil img, byte titleImage[]) {
		super(main, true);
		this.titleImage = titleImage;
		this.imageUtil = img;
		initFrame();
	}
	
	/**
	 * The look and feel is applied before any component is created, so the widgets built by
	 * initPanel pick it up; failures are only printed, and the current look and feel stays in
	 * effect.
	 */
	private void initFrame() {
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
		
		setSize(450,410);
		setTitle("사용자 방화벽 검사");
		setResizable(false);
		
		// frame 을 monitor의 가운데 정렬하기 위해서 모니터의 width, height 를 구한다 
		Dimension monitorSize = Toolkit.getDefaultToolkit().getScreenSize();

		// frame의 width, height 를 구한다 
		Dimension frameSize = this.getSize();
		
		// The size is clamped to the screen so the centering arithmetic below never gives a
		// negative offset.
		if (frameSize.height > monitorSize.height) {
			frameSize.height = monitorSize.height;
		}
		
		if (frameSize.width > monitorSize.width) {
			frameSize.width = monitorSize.width;
		}
		
		// For example, a 450x410 dialog on a 1920x1080 screen is placed at (735, 335).
		this.setLocation((monitorSize.width - frameSize.width) / 2,(monitorSize.height - frameSize.height) / 2);
		
		this.setContentPane(initPanel());
		
		// The dialog is modal, so this call returns only after the dialog is closed.
		this.setVisible(true);
		
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			}
		);
	}
	
	private JPanel initPanel() {
		if ( checkFirewallPanel == null) {
			checkFirewallPanel = new JPanel();
			// With a null layout, each child is positioned only by the bounds set in its getter.
			checkFirewallPanel.setLayout(null);
			checkFirewallPanel.add(getLogoLabel(), null);
			checkFirewallPanel.add(getTextLabel(), null);
			checkFirewallPanel.add(getStartButton(), null);
			checkFirewallPanel.add(getDisposeButton(), null);
			checkFirewallPanel.add(getStatusResultPanel(), null);
		}
		return this.checkFirewallPanel;
	}
	
	private JLabel getLogoLabel() {
		if ( logLabel == null) {
			// The custom image bytes, if supplied, take priority over the default file.
			if ( this.titleImage != null) {
				logLabel = new JLabel(this.imageUtil.createImageIcon(titleImage, "log"));
			} else {
				logLabel = new JLabel(this.imageUtil.createImageIconBmp("LOGO_FendeTra_1.bmp", "log"));
			}
			logLabel.setBounds(new Rectangle(10, 10, 420, 85));
		}
		return logLabel;
	}

	private JLabel getTextLabel() {
		if ( textLabel == null) {
			textLabel = new JLabel();
			textLabel.setText("사용자 방화벽 검사 프로그램 입니다. 버튼을 누르시면 결과를 보실 수 있습니다.");
			textLabel.setBounds(new Rectangle(7, 100, 433, 25));
		}
		return textLabel;
	}
	
	private JButton getStartButton() {
		if ( startButton == null ) {
			startButton = new JButton("검사시작");
			startButton.setBounds(120, 130, 100, 25);
			startButton.setMargin(new Insets(2, 4, 2, 4));
			startButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The probes block for up to the timeout each, so they run off the event
						// thread.
						new Thread() {
							public void run() {
								checkFirewall();
							}
						}.start();
					}
				}
			);
		}
		return startButton;
	}
	
	private JButton getDisposeButton() {
		if ( disposeButton == null ) {
			disposeButton = new JButton("종료");
			disposeButton.setBounds(230, 130, 100, 25);
			disposeButton.setMargin(new Insets(2, 4, 2, 4));
			disposeButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				}
			);
		}
		return disposeButton;
	}
	
	private JPanel getStatusResultPanel() {
		if ( statusResultPanel == null ) {
			statusResultPanel = new JPanel();
			statusResultPanel.setLayout(null);
			statusResultPanel.setBounds(new Rectangle(7, 160, 433,210));
			statusResultPanel.setBorder(new TitledBorder("검사결과"));
			statusResultPanel.add(getStatusResultTextArea(),null);
		}
		return statusResultPanel;
	}
	
	private JTextArea getStatusResultTextArea() {
		if ( statusResultTextArea == null ) {
			statusResultTextArea = new JTextArea();
			statusResultTextArea.setBounds(new Rectangle(8, 20, 417,180));
			statusResultTextArea.setLineWrap(true);
			statusResultTextArea.setEditable(false);
		}
		return statusResultTextArea;
	}
	
	/**
	 * Runs on a thread of its own, started by the start button, so the dialog stays responsive
	 * while the probes wait. With a 10000 ms timeout each, that can take about 30 seconds if every
	 * host times out. Results appear only at the end, because the text area is filled once after
	 * the last probe.
	 */
	private void checkFirewall() {
		// Used for every probe, so a full run where all three hosts time out lasts about 30
		// seconds.
		long timeout = 10000;
		statusResultTextArea.setText("");
		statusResultTextArea.repaint();
		
		StringBuffer sbMsg = new StringBuffer();
		int nSocket = 0;
		
		// The button is disabled at the start of a run; each probe's result branch turns it back
		// on.
		startButton.setEnabled(false);
		
		sbMsg = this.SendLogMessage(sbMsg, " 검사시작 ...");
		sbMsg = this.SendLogMessage(sbMsg, " ");
		
		/*	FendeTra CA Server Test	*/
		sbMsg = this.SendLogMessage(sbMsg, " FendeTra CA 서버 접속(" + CAIp + ":" + CAPort + ") 시작 ...");
		try {
			// connect returns 0 when the connection opens; a failed or timed-out connect surfaces
			// as an IOException, mapped here to -3.
			nSocket = this.connect(CAIp, CAPort, timeout);
		} catch (IOException e) {
			nSocket = -3;
			e.printStackTrace();
		}
		
		// Any negative value counts as failure, so -1, -2 and -3 all produce the same message.
		if ( nSocket < 0 ) {
			sbMsg = this.SendLogMessage(sbMsg, " FendeTra CA 서버 접속에 실패했습니다.");
			sbMsg = this.SendLogMessage(sbMsg, " ");
			startButton.setEnabled(true);
		} else {
			sbMsg = this.SendLogMessage(sbMsg, " FendeTra CA 서버 접속에 성공했습니다.");
			sbMsg = this.SendLogMessage(sbMsg, " ");
			startButton.setEnabled(true);
		}
		
		/*	FendeTra DS Server Test	*/
		sbMsg = this.SendLogMessage(sbMsg, " FendeTra DS 서버 접속(" + rootCaDsIp + ":" + rootCaDsPort + ") 시작 ...");
		try {
			nSocket = this.connect(rootCaDsIp, rootCaDsPort, timeout);
		} catch (IOException e) {
			nSocket = -3;
			e.printStackTrace();
		}
		
		if ( nSocket < 0 ) {
			sbMsg = this.SendLogMessage(sbMsg, " FendeTra DS 서버 접속에 실패했습니다.");
			sbMsg = this.SendLogMessage(sbMsg, " ");
			startButton.setEnabled(true);
		} else {
			sbMsg = this.SendLogMessage(sbMsg, " FendeTra DS 서버 접속에 성공했습니다.");
			sbMsg = this.SendLogMessage(sbMsg, " ");
			startButton.setEnabled(true);
		}
		
		/*	RootCA DS Server Test		*/
		sbMsg = this.SendLogMessage(sbMsg, " RootCA DS 서버 접속(" + rootCA.getCA_DS_IP() + ":" + rootCA.getCA_DS_PORT() + ") 시작 ...");
		try {
			// The root CA's port is stored as a string and is parsed at probe time, unlike the two
			// ports above, which are parsed at construction.
			nSocket = this.connect(rootCA.getCA_DS_IP(), Integer.parseInt(rootCA.getCA_DS_PORT()), timeout);
		} catch (IOException e) {
			nSocket = -3;
			e.printStackTrace();
		}
		
		if ( nSocket < 0 ) {
			sbMsg = this.SendLogMessage(sbMsg, " RootCA DS 서버 접속에 실패했습니다.");
			sbMsg = this.SendLogMessage(sbMsg, " ");
			startButton.setEnabled(true);
		} else {
			sbMsg = this.SendLogMessage(sbMsg, " RootCA DS 서버 접속에 성공했습니다.");
			sbMsg = this.SendLogMessage(sbMsg, " ");
			startButton.setEnabled(true);
		}
		
		sbMsg = this.SendLogMessage(sbMsg, " 검사종료 ...");
		// The whole log is written in one call, so nothing from the run is visible until this
		// point.
		statusResultTextArea.setText(sbMsg.toString());
		statusResultTextArea.setFont(new Font("Gulim",Font.PLAIN,12));
	}
	
	/**
	 * Appends the line plus a CRLF and returns the same buffer, which lets callers reassign sbMsg
	 * without creating a new object.
	 */
	private StringBuffer SendLogMessage( StringBuffer sb, String strAdd) {
		sb.append(strAdd);
		sb.append("\r\n");
		
		return sb;
	}
	

	
	/**
	 * Socket 연결 시도. 연결에 실패하거나 타임아웃이 지나면 예외가 발생한다.
	 * 
	 * @param host
	 * @param connectPort
	 * @param ms
	 *            연결 타임아웃(ms)
	 * @return 성공시 0, 실패시 음수
	 * @throws IOException
	 */
	public int connect(String host, int connectPort, long ms)
			throws  IOException {
		// Stays 0 on the normal path, so a completed connect returns 0.
		int i=0;
		
		Socket socket = null;

		if (socket == null) {
			socket = new Socket();
			SocketAddress adr = new InetSocketAddress(host,connectPort);
			System.out.println(1);
			// The long timeout is cast to int milliseconds; if the connect fails or the timeout
			// passes, an IOException leaves the method here.
			socket.connect(adr, (int)ms);
			System.out.println(2);
		}
		
		try {
			if (socket == null) {
				SocketConnectThread sth = new SocketConnectThread(this, host,
						connectPort);
				sth.start();
				synchronized (this) {
					try {
						wait(ms);
					} catch (InterruptedException e) {
						i = -2;
					}
				}

				socket = sth.getSocket();
				if (socket == null) {
					i = -1;
				}

			}
		} catch (Exception e) {
			i=-3;
		} finally {
			// The probe only checks that a connection can be opened; no data is exchanged, and the
			// socket is closed right away.
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}

		return i;
	}
}
