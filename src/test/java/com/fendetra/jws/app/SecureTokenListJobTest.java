/*
 * Selects the token medium and then a certificate on it through the applet, and checks what
 * CommonConfiguration stores for each. SetMediaType is answered by picking the SoftHSM2 row and
 * entering the PIN. GetUserDN is answered by the same steps, followed by picking the user's row
 * and confirming with the PIN again.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.TestToken;
import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

class SecureTokenListJobTest {

	@Test
	void chooseTokenMediumAndListItsCertificates() throws Exception {
		TestToken.make();
		TestPki user = TestPki.user("Token");
		TestToken.put(user);
		CC_MultiBrowserApplet applet = AppletHost.startApplet();

		DialogDriver driver = DialogDriver.drive(DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password(TestToken.PIN));
		// The medium code passed here opens the medium choice; after the dialogs, the selected
		// medium's MID is expected to be USBTOKEN.
		applet.SetMediaType(444);
		driver.finish();
		assertEquals("USBTOKEN", CommonConfiguration.getSelectedMedia().getMID());

		driver = DialogDriver.drive(TestToken.button(), DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password(TestToken.PIN),
				DialogDriver.row("Token()"), DialogDriver.click("확인"), DialogDriver.password(TestToken.PIN));
		assertEquals(user.dn, applet.GetUserDN());
		driver.finish();
		// Besides the DN, the stored certificate bytes must equal the user's signing certificate
		// exactly.
		assertArrayEquals(user.signCert.getEncoded(), CommonConfiguration.getSelectedCert().getCertbuf());
	}
}
