/*
 * Issues three certificates. Revocation of the first is cancelled, the second is revoked, and the
 * third is suspended, each through the applet with its own dialog steps. It then reads the CRL
 * from the LDAP directory and checks the reason recorded for both the signing and the
 * key-management certificate of each revoked or suspended user. The kept user must have no entry.
 * The selection is cleared between calls, so each call opens the dialog for its own certificate.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.cert.utility.FindCrl;
import com.fendetra.jws.common.CommonConfiguration;

/** Revoking and suspending the selected certificate: RevokeCert, the toolkit's RevokeCertificate, the CA's CRL in the directory. */
class RevokeCertificateJobTest {

	@Test
	void revokesAndSuspendsTheSelectedCertificate() throws Exception {
		StandIn standIn = StandIn.start();
		File revoked = standIn.issue("Revoke"), held = standIn.issue("Hold"), kept = standIn.issue("Kept");
		// CLOSED_OPTION closes the confirmation without agreeing. RevokeCertificate then returns
		// -1 and the kept certificate stays off the CRL.
		DialogDriver driver = DialogDriver.drive(DialogDriver.row(kept.getName().substring(3, 14)), DialogDriver.password(StandIn.PASSWORD),
				DialogDriver.answer(JOptionPane.CLOSED_OPTION), DialogDriver.message());
		assertEquals(-1, standIn.applet.RevokeCertificate());
		driver.finish();
		assertEquals("인증서 폐지를 취소하였습니다.", driver.messages.get(1));
		// Clearing the selection makes the next call open the selection dialog again.
		CommonConfiguration.setSelectedCert(null);
		// The end index grows with the name's length: "Revoke" is two letters longer than "Kept",
		// and its end index is 16 instead of 14.
		driver = DialogDriver.drive(DialogDriver.row(revoked.getName().substring(3, 16)), DialogDriver.password(StandIn.PASSWORD),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.message());
		assertEquals(0, standIn.applet.RevokeCertificate());
		driver.finish();
		CommonConfiguration.setSelectedCert(null);
		driver = DialogDriver.drive(DialogDriver.row(held.getName().substring(3, 14)), DialogDriver.password(StandIn.PASSWORD),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.message());
		// Suspending ends with the same completion message as revoking.
		assertEquals(0, standIn.applet.HoldCertificate());
		driver.finish();
		assertEquals("인증서 폐지를 완료하였습니다.", driver.messages.get(1));

		FindCrl directory = new FindCrl();
		directory.connection("ldap://127.0.0.1:" + standIn.servers.ldapPort());
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// The CRL is taken from the attribute "crl" of the named distribution-point entry and
		// parsed with CertificateFactory.
		X509CRL crl = (X509CRL) factory.generateCRL(new ByteArrayInputStream(directory.crlSearch("cn=dp1,ou=crldp,o=TestCA,c=KR", "crl")));
		for (String name : new String[] { "signCert.der", "kmCert.der" }) {
			// Revoking or suspending a user must list both that user's signing and key-management
			// certificates, each with its own reason.
			assertEquals(CRLReason.KEY_COMPROMISE, crl.getRevokedCertificate(certificate(factory, new File(revoked, name))).getRevocationReason());
			assertEquals(CRLReason.CERTIFICATE_HOLD, crl.getRevokedCertificate(certificate(factory, new File(held, name))).getRevocationReason());
			// null means the CRL has no entry for the kept certificate.
			assertNull(crl.getRevokedCertificate(certificate(factory, new File(kept, name))));
		}
	}

	private static X509Certificate certificate(CertificateFactory factory, File file) throws Exception {
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
	}
}
