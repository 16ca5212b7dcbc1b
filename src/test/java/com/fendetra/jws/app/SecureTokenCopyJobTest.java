/*
 * Makes a SoftHSM2 token and a hard-disk user, then drives the manager's copy onto the token: it
 * picks the token, gives the certificate password and then the PIN. The test expects the failure
 * message and no certificate on the token afterwards.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.TestToken;

import host.AppletHost;

class SecureTokenCopyJobTest {

	/** SoftHSM2 doesn't unwrap with DES3-CBC, which PKCS11Helper.setCertAndPrikey uses: the copy fails and says so. */
	@Test
	void copyHardDiskCertificateToToken() throws Throwable {
		TestToken.make();
		TestPki.user("Copy");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		DialogDriver driver = DialogDriver.drive(DialogDriver.row("Copy()"), DialogDriver.click("인증서 복사"), TestToken.button(),
				DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"), DialogDriver.password(TestPki.PASSWORD),
				DialogDriver.password(TestToken.PIN), DialogDriver.message(), DialogDriver.click("취소"));
		applet.ManagementCert();
		driver.finish();
		// This must be the only message recorded.
		assertEquals("[인증서 복사에 실패하였습니다.]", driver.messages.toString());
		// A failed copy must leave nothing on the token.
		assertEquals(0, TestToken.certificates().size());
	}
}
