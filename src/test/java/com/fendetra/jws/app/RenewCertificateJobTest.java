/*
 * Issues a certificate, selects it in the dialog, gives its password, confirms two prompts and
 * accepts a message. It then checks that UpdateCertificate returns 0, that the third message
 * reports completion, that signCert.der now has a new serial, and that the new signPri.key still
 * opens with the same password.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;

import fendetra.pki.toolkit.NpkiKeys;

/** Renewing the selected certificate: selection dialog, renewalCert, the toolkit's RenewalCertificate, the stand-in CA. */
class RenewCertificateJobTest {

	@Test
	void renewsTheSelectedCertificateWithANewSerial() throws Exception {
		StandIn standIn = StandIn.start();
		File folder = standIn.issue("Renew");
		BigInteger serial = serial(folder);
		// The row is found by a slice of the certificate folder's name, which is taken from the
		// point after its first three characters.
		DialogDriver driver = DialogDriver.drive(DialogDriver.row(folder.getName().substring(3, 15)), DialogDriver.password(StandIn.PASSWORD),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.message());
		assertEquals(0, standIn.applet.UpdateCertificate(""));
		driver.finish();
		// Index 2 is the third message recorded, after the two confirmations.
		assertEquals("인증서 갱신을 완료하였습니다.", driver.messages.get(2));
		assertNotEquals(serial, serial(folder));
		// decrypt throws if the password no longer opens the renewed key, and that fails the test.
		NpkiKeys.decrypt(Files.readAllBytes(new File(folder, "signPri.key").toPath()), StandIn.PASSWORD.getBytes());
	}

	/**
	 * Reads the serial number from the DER certificate in the folder.
	 */
	private static BigInteger serial(File folder) throws Exception {
		byte[] der = Files.readAllBytes(new File(folder, "signCert.der").toPath());
		return ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der))).getSerialNumber();
	}
}
