/*
 * Deletes the selected user's signing certificate from a SoftHSM2 token through the certificate
 * manager's dialogs, then checks that none of the certificates left on the token matches it. The
 * token, applet and user all come from SecureTokenSignJobTest's static setup.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestToken;

class SecureTokenDeleteJobTest {

	@Test
	void deleteTokenCertificateFromManager() throws Throwable {
		// This class has no setup of its own, so this call builds the two-user token and the
		// applet that the steps below act on.
		SecureTokenSignJobTest.token();
		DialogDriver driver = DialogDriver.drive(TestToken.button(), DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password(TestToken.PIN), DialogDriver.row("Token()"),
				DialogDriver.click("인증서 삭제"), DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password(TestToken.PIN),
				DialogDriver.message());
		SecureTokenSignJobTest.applet.ManagementCert();
		driver.finish();
		assertEquals("인증서 삭제를 완료하였습니다.", driver.messages.get(2));
		for (byte[] cert : TestToken.certificates()) {
			// Every certificate still on the token must differ in its encoded bytes from the
			// user's signing certificate.
			assertFalse(Arrays.equals(SecureTokenSignJobTest.user.signCert.getEncoded(), cert));
		}
	}
}
