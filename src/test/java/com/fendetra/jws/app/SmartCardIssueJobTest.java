/*
 * Issues a certificate to the smart card through the applet's issue dialogs, then renews it on the
 * card: the first renewal is cancelled and the second accepted. A second test checks that
 * cancelling the PIN dialog leaves no dialog showing and nothing on the card. Each test starts
 * from a card prepared by SmartCardJobTest's setup, and onCard lists the card with that class's
 * PIN driver. register yields a reference number, an authorisation code and the expected subject,
 * which drive IssueCertificate and the subject checks.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestToken;
import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.common.CommonConfiguration;

/** Issuing a certificate straight to the smart card and renewing it there, against the stand-in CA. */
class SmartCardIssueJobTest {
	static final String PIN = SmartCardJobTest.PIN;

	@BeforeEach
	void newCard(TestInfo test) {
		// Reuses SmartCardJobTest's per-test card setup, passing the test info on, so both classes
		// prepare the card the same way.
		new SmartCardJobTest().newCard(test);
	}

	static List<Cert> onCard() {
		// The card's PIN dialog is answered by SmartCardJobTest's driver while the list is read.
		return new CertMgr().getCertList(CommonConfiguration.getMediaByMID("SMARTCARD"), SmartCardJobTest.pinDriver());
	}

	@Test
	void issueToTheCardAndRenewThere() throws Exception {
		// The constructor is used rather than StandIn.start(), so each test gets its own servers,
		// code file and applet.
		StandIn standIn = new StandIn();
		// code[0] is the reference number, code[1] the authorisation code and code[2] the subject
		// the issued certificate must carry.
		String[] code = standIn.register("Chip");
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("저장토큰"), DialogDriver.click("확인"),
				DialogDriver.fill(StandIn.PASSWORD, StandIn.PASSWORD), DialogDriver.click("확인"), DialogDriver.password(PIN),
				DialogDriver.message());
		standIn.applet.IssueCertificate(code[0], code[1]);
		driver.finish();
		assertEquals("[인증서 발급을 완료하였습니다.]", driver.messages.toString());
		// The card held nothing before the issue, so the first entry is the certificate just
		// issued.
		Cert issued = onCard().get(0);
		assertEquals(code[2], issued.getSubject());
		SmartCardJobTest.signsAs(issued, StandIn.PASSWORD, issued.getCertbuf());

		driver = DialogDriver.drive(DialogDriver.click("media_token_off"), DialogDriver.password(PIN), DialogDriver.row("Chip()"),
				DialogDriver.password(StandIn.PASSWORD), DialogDriver.answer(JOptionPane.OK_OPTION),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.click("취소"), DialogDriver.message());
		// The renewal is ended with 취소 at its last dialog, so it returns -1 and the card keeps the
		// issued certificate.
		assertEquals(-1, standIn.applet.UpdateCertificate(""));
		driver.finish();
		assertEquals("인증서 갱신을 취소하였습니다.", driver.messages.get(2));

		driver = DialogDriver.drive(DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.answer(JOptionPane.OK_OPTION),
				DialogDriver.password(PIN), DialogDriver.message());
		assertEquals(0, standIn.applet.UpdateCertificate(""));
		driver.finish();
		assertEquals("인증서 발급을 완료하였습니다.", driver.messages.get(2));
		Cert renewed = onCard().get(0);
		assertEquals(code[2], renewed.getSubject());
		// The accepted renewal keeps the subject but must carry a new serial number.
		assertNotEquals(issued.getSerial(), renewed.getSerial());
		SmartCardJobTest.signsAs(renewed, StandIn.PASSWORD, renewed.getCertbuf());
	}

	@Test
	void cancellingThePinDialogEndsTheIssue() throws Exception {
		StandIn standIn = new StandIn();
		String[] code = standIn.register("Stop");
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("저장토큰"), DialogDriver.click("확인"),
				DialogDriver.fill(StandIn.PASSWORD, StandIn.PASSWORD), DialogDriver.click("확인"), DialogDriver.click("취소"));
		standIn.applet.IssueCertificate(code[0], code[1]);
		driver.finish();
		// Half a second lets windows closed by the cancel finish hiding before they are checked.
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			// Only frames, such as the applet's own, may still be showing; the window's class name
			// is the failure message.
			assertTrue(!w.isShowing() || w instanceof Frame, w.getClass().getName());
		}
		assertTrue(onCard().isEmpty());
	}
}
