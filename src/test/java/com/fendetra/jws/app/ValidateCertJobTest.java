/*
 * Checks a certificate's status against the CA's revocation lists before and after revoking it at
 * the CA. Status is checked through the applet's ValidateCert under both validation flags, and
 * through CertValidator. The JVM-wide StandIn servers are used, with a pair issued by
 * StandIn.issue that the applet picks in its certificate dialog by part of the folder name.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.cert.handle.CertValidator;
import com.fendetra.jws.common.CommonConfiguration;

import fendetra.pki.toolkit.testpkiToolkit;

/** Validating a certificate with the CA's CRL and the root's ARL from the directory: the applet and the viewer's CertValidator. */
class ValidateCertJobTest {

	@Test
	void validBeforeRevocationAndRevokedAfter() throws Exception {
		StandIn standIn = StandIn.start();
		File folder = standIn.issue("Validate");
		// Before any certificate is selected, the call is wrapped in EncryptJobTest.closing and
		// must give -1.
		assertEquals(-1, (int) EncryptJobTest.closing(() -> standIn.applet.ValidateCert("")));
		// Characters 3 to 16 of the folder name, which begins cn=Validate(), give the row to pick:
		// for example, cn=Validate()1a2b3c4d,... yields Validate()1a2b.
		DialogDriver driver = DialogDriver.drive(DialogDriver.row(folder.getName().substring(3, 17)), DialogDriver.password(StandIn.PASSWORD));
		standIn.applet.SetValidationFlag(0);
		assertEquals(0, standIn.applet.ValidateCert(""));
		driver.finish();
		standIn.applet.SetValidationFlag(1);
		// The selection from the call above is reused, so flag 1 needs no dialog.
		assertEquals(0, standIn.applet.ValidateCert(""));
		assertTrue(new CertValidator().validateCertForCRL(CommonConfiguration.getSelectedCert()));

		byte[] cert = Files.readAllBytes(new File(folder, "signCert.der").toPath());
		byte[] key = Files.readAllBytes(new File(folder, "signPri.key").toPath());
		// Revocation goes straight to the CA through the toolkit, signed with the certificate's
		// own key and password.
		assertEquals(0, new testpkiToolkit().RevokeCertificate("127.0.0.1".getBytes(), standIn.servers.caPort(), cert, key, StandIn.PASSWORD.getBytes(), null, 1));
		assertNotEquals(0, standIn.applet.ValidateCert(""));
		standIn.applet.SetValidationFlag(0);
		// The revoked certificate must fail under both flags.
		assertNotEquals(0, standIn.applet.ValidateCert(""));
		CertValidator viewer = new CertValidator();
		assertFalse(viewer.validateCertForCRL(CommonConfiguration.getSelectedCert()));
		assertEquals("키 손상 없이 인증서가 폐지되었습니다.", viewer.getErrorMsg());
		// The second message must end with a date and time in yyyy.MM.dd HH:mm:ss form; (?s) lets
		// the part before it span lines.
		assertTrue(viewer.getErrorMsg2().matches("(?s).*\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"), viewer.getErrorMsg2());
	}
}
