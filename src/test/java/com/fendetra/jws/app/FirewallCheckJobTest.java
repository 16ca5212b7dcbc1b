package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;

/** The reachability check: CheckFilewall probes CMP_CAIP:CMP_CMPPORT and CMP_DSIP:CMP_DSPORT and shows each outcome. */
class FirewallCheckJobTest {

	@Test
	void probesTheConfiguredCaAndDirectory() throws Exception {
		StandIn standIn = StandIn.start();
		String[] result = new String[1];
		// After the start click, the text area is polled until it shows "검사종료", so the close click
		// comes only once the check has ended.
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("검사시작"), (window, d) -> {
			for (JTextArea area : DialogDriver.find(window, JTextArea.class)) {
				result[0] = area.getText();
			}
			return result[0] != null && result[0].contains("검사종료");
		}, DialogDriver.click("종료"));
		// CheckFilewall returns an empty string; the outcomes are read from the dialog's text.
		assertEquals("", standIn.applet.CheckFilewall());
		driver.finish();
		assertTrue(result[0].contains("(127.0.0.1:" + standIn.servers.caPort() + ")"), result[0]);
		assertTrue(result[0].contains("(127.0.0.1:" + standIn.servers.ldapPort() + ")"), result[0]);
		// split gives one piece more than there are matches, e.g. 3 successes give 4 pieces, as
		// long as the text doesn't end with the phrase.
		assertEquals(3, result[0].split("접속에 성공했습니다").length - 1, result[0]);
	}
}
