/*
 * Tests the applet's and axFendeTra's certificate-selection calls against TestPki users, with
 * DialogDriver picking Hong's row and typing the password into the dialogs each call opens. setUp
 * makes Kim before Hong, so the USER folder holds two users and the row step must pick Hong's.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.app.ui.mainFrame;
import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

/** Select a certificate, read its attributes, the VID identity check, the install check. */
class CertificateSelectionJobTest {
	static TestPki user;
	static CC_MultiBrowserApplet applet;

	@BeforeAll
	static void setUp() throws Exception {
		TestPki.user("Kim");
		user = TestPki.user("Hong");
		applet = AppletHost.startApplet();
	}

	@BeforeEach
	void noSelection() {
		// Clears the selection kept by CommonConfiguration, so a test does not reuse the
		// certificate an earlier test picked.
		CommonConfiguration.setSelectedCert(null);
	}

	/** Picks the user's row in the selection dialog, enters the password during call and returns its result. */
	static <T> T selecting(Callable<T> call, DialogDriver.Step... before) throws Exception {
		// The caller's steps come first, then the row pick and the password, so a step such as a
		// wrong-password round runs before the final password.
		DialogDriver.Step[] steps = Arrays.copyOf(before, before.length + 2);
		steps[before.length] = DialogDriver.row("Hong()");
		steps[before.length + 1] = DialogDriver.password(TestPki.PASSWORD);
		return DialogDriver.during(call, steps);
	}

	@Test
	void selectingACertificateGivesItsDn() throws Exception {
		assertEquals(user.dn, selecting(() -> applet.GetUserDN()));
		assertEquals(user.dn, selecting(() -> applet.SelectCert()));
		assertEquals(user.dn, selecting(() -> applet.CC_get_user_dn()));
		// The fourth call goes through a new axFendeTra rather than the applet, and still yields
		// the same DN.
		assertEquals(user.dn, selecting(() -> new axFendeTra().GetUserDN()));
	}

	@Test
	void closingTheDialogGivesNoDn() throws Exception {
		// Pressing 종료 instead of picking a row makes the call return an empty string.
		assertEquals("", DialogDriver.during(() -> applet.CC_get_user_dn(), DialogDriver.click("종료")));
	}

	@Test
	void attributesOfTheSelectedCertificate() throws Exception {
		SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String from = date.format(user.signCert.getNotBefore()), to = date.format(user.signCert.getNotAfter());
		assertEquals("Test CA|Hong()0012345678901234|" + from + "|" + to + "|개인 범용(테스트)", selecting(() -> applet.GetCertInfo()));
		// Only GetCertInfo is wrapped in selecting; these getters read the certificate it left
		// selected, without a dialog.
		assertEquals(from, applet.GetUserCertFrom());
		assertEquals(to, applet.GetUserCertTo());
		assertTrue(Arrays.asList("364", "365").contains(applet.GetUserValidDate())); // whole days left of the year it is valid
		assertEquals(user.folder.getPath(), applet.GetCertPath());
		assertEquals(user.signCert.getSerialNumber().toString(16).toUpperCase(), applet.GetSerialNumber(user.dn));
		assertEquals("2.999.1.1", applet.GetOIDFromCert(user.dn));
		assertEquals(Base64.getEncoder().encodeToString(user.signCert.getEncoded()), applet.CC_get_cert_local(user.dn));
	}

	@Test
	void vidCheckPassesOnlyWithTheRightNumber() throws Exception {
		String r = selecting(() -> applet.GetRFromKey(user.dn, TestPki.PASSWORD));
		assertEquals(user.rHex(), r);
		assertEquals(0, applet.ValidCert_VID(user.dn, r, TestPki.IDN));
		assertEquals(-1, applet.ValidCert_VID(user.dn, r, "8001012345678"));
		// Changes only the first digit of R ('0' becomes '1', anything else '0'), e.g. "a3f9"
		// becomes "03F9", and expects -1.
		assertEquals(-1, applet.ValidCert_VID(user.dn, (r.charAt(0) == '0' ? "1" : "0") + r.substring(1).toUpperCase(), TestPki.IDN));

		axFendeTra ax = new axFendeTra();
		// Drops the applet's selection so the axFendeTra call opens the dialog itself.
		CommonConfiguration.setSelectedCert(null);
		assertEquals(r, selecting(() -> ax.GetRFromKey(user.dn, TestPki.PASSWORD)));
		// axFendeTra takes R in upper case, and on a wrong number the test asks only for a
		// non-zero result, not -1.
		assertEquals(0, ax.ValidCert_VID(user.dn, r.toUpperCase(), TestPki.IDN));
		assertNotEquals(0, ax.ValidCert_VID(user.dn, r, "8001012345678"));
	}

	@Test
	void installCheckIsTheHashOfCheck() throws Exception {
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("check".getBytes())), applet.GetCheckObject());
	}

	/** A wrong password in the selection dialog, entered on a later event, as its refusal is a modal message the next step closes. */
	static DialogDriver.Step wrongPassword() {
		// Acts only on a mainFrame and returns true at once, so the driver moves to the message
		// step while the queued password press waits to run.
		return (window, d) -> {
			if (!(window instanceof mainFrame)) {
				return false;
			}
			DialogDriver.Step password = DialogDriver.password("wrong-password");
			SwingUtilities.invokeLater(() -> {
				try {
					password.act(window, d);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			return true;
		};
	}

	@Test
	void aWrongPasswordIsRefused() throws Exception {
		// Steps in order: pick Hong, enter the wrong password, close the refusal box, then enter
		// the right password; GetUserDN returns once that last step is done.
		DialogDriver driver = DialogDriver.drive(DialogDriver.row("Hong()"), wrongPassword(), DialogDriver.message(), DialogDriver.password(TestPki.PASSWORD));
		assertEquals(user.dn, applet.GetUserDN());
		driver.finish();
		// Exactly one message box was closed: the wrong-password refusal.
		assertEquals(Arrays.asList("인증서 비밀번호가 올바르지 않습니다."), driver.messages);
	}
}
