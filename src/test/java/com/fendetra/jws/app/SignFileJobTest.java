/*
 * Signs files through the applet with a certificate chosen by password in a dialog, verifies the
 * resulting signature files or strings, and checks that a changed signature or a missing input
 * fails. Each test starts with no selected certificate and a fresh contract.txt in a JUnit
 * temporary folder. Signing runs while the driver from selecting() answers the password dialog.
 * tampered() derives a corrupted copy of whatever the last signing wrote to signed.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

/** Sign a file with the selected certificate and verify the signature file. */
class SignFileJobTest {
	static CC_MultiBrowserApplet applet;
	@TempDir
	File dir;
	File in, signed;

	@BeforeAll
	static void setUp() throws Exception {
		// The user's certificate pair is created only for its effect on disk; the returned object
		// is not needed here.
		TestPki.user("Hong");
		applet = AppletHost.startApplet();
	}

	@BeforeEach
	void files() throws Exception {
		// Clearing the selection makes each test's first signing call open the certificate dialog
		// again, which the driver then answers.
		CommonConfiguration.setSelectedCert(null);
		in = new File(dir, "contract.txt");
		Files.write(in.toPath(), "contract text".getBytes());
		signed = new File(dir, "contract.p7");
	}

	static DialogDriver selecting() {
		return DialogDriver.drive(DialogDriver.password(TestPki.PASSWORD));
	}

	/** The signature file with one character near its end changed. */
	File tampered() throws Exception {
		byte[] b = Files.readAllBytes(signed.toPath());
		// The byte ten from the end is swapped between 'A' and another letter, so the copy always
		// differs from the original: 'A' becomes 'B', and any other byte becomes 'A'.
		b[b.length - 10] = (byte) (b[b.length - 10] == 'A' ? 'B' : 'A');
		File t = new File(dir, "tampered.p7");
		Files.write(t.toPath(), b);
		return t;
	}

	@Test
	void signFileP7WritesASignatureFileThatVerifies() throws Exception {
		DialogDriver driver = selecting();
		assertEquals(0, applet.SignFileP7(in.getPath(), "SHA256", TestPki.PASSWORD, signed.getPath()));
		driver.finish();
		File result = new File(dir, "verified.txt");
		// Verification writes the recovered content to result, which must hold the original text.
		assertEquals(0, applet.VerifySignFileP7(signed.getPath(), "SHA256", result.getPath()));
		assertEquals("contract text", new String(Files.readAllBytes(result.toPath())));
		// Only the return code is checked for the tampered copy, since result may still hold the
		// content from the successful verification.
		assertNotEquals(0, applet.VerifySignFileP7(tampered().getPath(), "SHA256", result.getPath()));
	}

	@Test
	void multiSignFileP7WritesASignatureFileThatVerifies() throws Exception {
		DialogDriver driver = selecting();
		assertEquals(0, applet.MultiSignFileP7(in.getPath(), "SHA256", TestPki.PASSWORD, signed.getPath()));
		driver.finish();
		File result = new File(dir, "verified.txt");
		assertEquals(0, applet.MultiVerifySignFileP7(signed.getPath(), "", "SHA256", result.getPath()));
		assertEquals("contract text", new String(Files.readAllBytes(result.toPath())));
		assertNotEquals(0, applet.MultiVerifySignFileP7(tampered().getPath(), "", "SHA256", result.getPath()));
	}

	@Test
	void signFileReturnsASignatureHoldingTheFile() throws Exception {
		DialogDriver driver = selecting();
		String p7 = applet.SignFile(in.getPath(), "SHA256", TestPki.PASSWORD);
		driver.finish();
		assertEquals("contract text", applet.VerifySignData(p7, "SHA256"));
	}

	@Test
	void detachedFileSignatureVerifiesOnlyWithTheFileText() throws Exception {
		// The text is written in KSC5601. The verifier gets a Java string, so it must reproduce
		// these same bytes for the detached signature to match.
		Files.write(in.toPath(), "전자 계약서".getBytes("KSC5601"));
		DialogDriver driver = selecting();
		// SignFile_noCon returns the detached signature as a string, which is written to the file
		// the verifier reads.
		Files.write(signed.toPath(), applet.SignFile_noCon(in.getPath(), "SHA256", TestPki.PASSWORD).getBytes());
		driver.finish();
		assertEquals(0, applet.VerifySignFile_noCon(signed.getPath(), "전자 계약서", "SHA256"));
		assertNotEquals(0, applet.VerifySignFile_noCon(signed.getPath(), "전자 계약서!", "SHA256"));
	}

	@Test
	void signingAMissingFileFails() throws Exception {
		String missing = new File(dir, "missing.txt").getPath();
		DialogDriver driver = selecting();
		assertEquals(-1, applet.SignFileP7(missing, "SHA256", TestPki.PASSWORD, signed.getPath()));
		driver.finish();
		// This call runs after finish with no driver, so it relies on the selection made during
		// the first call.
		assertEquals(-1, applet.MultiSignFileP7(missing, "SHA256", TestPki.PASSWORD, signed.getPath()));
	}
}
