/*
 * Encrypts text and files with the applet and decrypts them back, driving the certificate dialog
 * through DialogDriver. selecting answers that dialog with the test password. closing dismisses it
 * with no certificate chosen, after which the string calls give "" and the file calls give -1.
 * When the recipient is a page certificate, the Base64 of the user's key-management certificate is
 * passed and encryption runs with no dialog step. The user and the applet are made once for all
 * tests, while each test gets its own temporary folder.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;

import host.AppletHost;

/** Encrypt a text or a file to the key-management certificate and decrypt it with its key. */
class EncryptJobTest {
	/**
	 * Made once in setUp, before any test runs. Its key-management certificate is the recipient in
	 * the page-certificate cases, and user.dn names the recipient for EncryptFileP7.
	 */
	static TestPki user;
	static CC_MultiBrowserApplet applet;
	/**
	 * JUnit gives each test a fresh folder, so tests can reuse names such as in.p7 without
	 * clashing.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void setUp() throws Exception {
		user = TestPki.user("Hong");
		applet = AppletHost.startApplet();
	}

	/** The result of call, which opens the certificate dialog where the password is given. */
	static <T> T selecting(Callable<T> call) throws Exception {
		// Runs call with the password step ready for the dialog that call opens, and returns
		// call's own result.
		return DialogDriver.during(call, DialogDriver.password(TestPki.PASSWORD));
	}

	@Test
	void textEncryptedToTheSelectedCertificateDecrypts() throws Exception {
		String enc = selecting(() -> applet.EncryptData("", "secret text"));
		assertNotEquals("", enc);
		assertEquals("secret text", selecting(() -> applet.DecryptData(enc, "")));
	}

	@Test
	void textEncryptedToAPageCertificateDecrypts() throws Exception {
		// Encryption is called without any dialog step, because the recipient is given as Base64
		// DER. Only the decryption needs the key, so only it goes through selecting.
		String enc = applet.EncryptData(Base64.getEncoder().encodeToString(user.kmCert.getEncoded()), "secret text");
		assertEquals("secret text", selecting(() -> applet.DecryptData(enc, "")));
	}

	@Test
	void binaryFileEncryptedToTheSelectedCertificateDecryptsByteForByte() throws Exception {
		File in = new File(dir, "in.bin"), enc = new File(dir, "in.p7"), out = new File(dir, "out.bin");
		byte[] data = new byte[3000];
		// The fixed seed 7 fills the 3000 bytes the same way on every run, so a byte mismatch
		// repeats exactly.
		new Random(7).nextBytes(data);
		Files.write(in.toPath(), data);
		// The cast unboxes the Integer that comes back through the Callable, so assertEquals
		// compares two ints.
		assertEquals(0, (int) selecting(() -> applet.EncryptFileP7(in.getPath(), user.dn, enc.getPath())));
		assertEquals(0, (int) selecting(() -> applet.DecryptFileP7(enc.getPath(), "", out.getPath())));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
	}

	@Test
	void closingTheCertificateDialogWithNoCertificateGivesNoResult() throws Exception {
		File in = new File(dir, "in.txt"), enc = new File(dir, "in.p7"), out = new File(dir, "out.txt");
		Files.write(in.toPath(), "file secret".getBytes());
		// Each of the four calls meets a certificate dialog that closes with no certificate. The
		// string calls must then return "" and the file calls must return -1.
		assertEquals("", closing(() -> applet.EncryptData("", "secret text")));
		assertEquals("", closing(() -> applet.DecryptData("c2VjcmV0", "")));
		assertEquals(-1, (int) closing(() -> applet.EncryptFileP7(in.getPath(), user.dn, enc.getPath())));
		assertEquals(-1, (int) closing(() -> applet.DecryptFileP7(in.getPath(), "", out.getPath())));
	}

	/** The result of call, whose certificate dialog is closed with no certificate listed: the smart card is chosen, its PIN not given. */
	static <T> T closing(Callable<T> call) throws Exception {
		// The three clicks pick the smart-card medium, dismiss its PIN prompt, and then close the
		// certificate dialog, in that order.
		return DialogDriver.during(call, DialogDriver.click("media_token_off"), DialogDriver.click("취소"), DialogDriver.click("종료"));
	}

	@Test
	void fileEncryptedToAPageCertificateDecrypts() throws Exception {
		File in = new File(dir, "in.txt"), enc = new File(dir, "in.p7"), out = new File(dir, "out.txt");
		Files.write(in.toPath(), "file secret".getBytes());
		// EncryptFileP7 is called directly here, so its int result needs no cast.
		assertEquals(0, applet.EncryptFileP7(in.getPath(), Base64.getEncoder().encodeToString(user.kmCert.getEncoded()), enc.getPath()));
		assertEquals(0, (int) selecting(() -> applet.DecryptFileP7(enc.getPath(), "", out.getPath())));
		assertEquals("file secret", new String(Files.readAllBytes(out.toPath())));
	}
}
