package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.common.CommonConfiguration;

/**
 * The reachability check: CheckFilewall probes CMP_CAIP:CMP_CMPPORT, CMP_DSIP:CMP_DSPORT and the root CA's
 * CA_DS_IP:CA_DS_PORT and shows each outcome.
 */
class FirewallCheckJobTest {

	/** Runs the check from its dialog; extra steps act while it runs. */
	static String check(StandIn standIn, DialogDriver.Step... during) throws Exception {
		// A one-element array lets the lambda below store the text that check returns.
		String[] result = new String[1];
		List<DialogDriver.Step> steps = new ArrayList<>();
		steps.add(DialogDriver.click("검사시작"));
		steps.addAll(List.of(during));
		steps.add((window, d) -> {
			// With several text areas the last one's text wins.
			for (JTextArea area : DialogDriver.find(window, JTextArea.class)) {
				result[0] = area.getText();
			}
			// This step counts as done only once the end marker 검사종료 appears, so the close click
			// never comes before the check finishes.
			return result[0] != null && result[0].contains("검사종료");
		});
		steps.add(DialogDriver.click("종료"));
		// The driver is started before CheckFilewall is called, so its steps can act on the dialog
		// that call opens.
		DialogDriver driver = DialogDriver.drive(steps.toArray(new DialogDriver.Step[0]));
		assertEquals("", standIn.applet.CheckFilewall());
		driver.finish();
		return result[0];
	}

	@Test
	void probesTheConfiguredCaAndDirectory() throws Exception {
		StandIn standIn = StandIn.start();
		CommonConfiguration.getVectorCA().get(0).setCA_DS_PORT("" + standIn.servers.ldapPort());
		String result = check(standIn);
		assertTrue(result.contains("(127.0.0.1:" + standIn.servers.caPort() + ")"), result);
		assertTrue(result.contains("(127.0.0.1:" + standIn.servers.ldapPort() + ")"), result);
		// Counting split pieces minus one gives the number of success phrases, so three successes
		// give four pieces.
		assertEquals(3, result.split("접속에 성공했습니다").length - 1, result);
	}

	/** A CA that does not answer (a full accept queue) keeps the dialog responsive; the root CA's own directory is probed. */
	@Test
	void aSlowCaLeavesTheDialogResponsiveAndTheRootDirectoryIsProbedOnItsOwn() throws Exception {
		StandIn standIn = StandIn.start();
		// Binding and then closing yields a loopback port with no listener, so the root CA
		// directory probe is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		CommonConfiguration.getVectorCA().get(0).setCA_DS_PORT("" + closed.getLocalPort());
		// Backlog 1: connections are queued until one times out after 500 ms, and from then on the
		// port accepts nothing, so a probe to it hangs instead of failing fast.
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List<Socket> queued = new ArrayList<>();
			try {
				while (true) {
					Socket socket = new Socket();
					queued.add(socket);
					socket.connect(full.getLocalSocketAddress(), 500);
				}
			} catch (SocketTimeoutException filled) {
			}
			CommonConfiguration.setCMP_CMPPORT("" + full.getLocalPort());
			// Runs while the check is in progress and passes only when 검사시작 shows as disabled,
			// which proves the dialog still repaints during a slow probe.
			String result = check(standIn, (window, d) -> DialogDriver.find(window, JButton.class).stream()
					.anyMatch(button -> "검사시작".equals(button.getText()) && !button.isEnabled()));
			assertTrue(result.contains("FendeTra CA 서버 접속에 실패했습니다."), result);
			assertTrue(result.contains("FendeTra DS 서버 접속에 성공했습니다."), result);
			assertTrue(result.contains("RootCA DS 서버 접속(127.0.0.1:" + closed.getLocalPort() + ")"), result);
			assertTrue(result.contains("RootCA DS 서버 접속에 실패했습니다."), result);
			for (Socket socket : queued) {
				socket.close();
			}
		} finally {
			CommonConfiguration.setCMP_CMPPORT("" + standIn.servers.caPort());
		}
	}
}
