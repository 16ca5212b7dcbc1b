/*
 * Checks the applet's symmetric cipher calls with a key given by the page, and the mail-opening
 * calls that build their key from a number typed into a password dialog. Each mail is encrypted
 * with SymmEncryption under a 16-character key whose first characters are the number the dialog
 * later receives. PrivateDecrypt and CorporateDecrypt must therefore build that full key from the
 * typed digits alone.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;

import host.AppletHost;

/** Symmetric encryption with a page key, and a secure mail opened with a key from an ID number. */
class SymmetricJobTest {
	static CC_MultiBrowserApplet applet;

	@BeforeAll
	static void setUp() {
		applet = AppletHost.startApplet();
	}

	@Test
	void symmetricEncryptionDecryptsWithTheSameKeyOnly() {
		String enc = applet.SymmEncryption("SEED", "page key 0123456", "some text");
		assertNotEquals("some text", enc);
		assertEquals("some text", applet.SymmDecryption("SEED", "page key 0123456", enc));
		// A different key must not give back the text; what it returns instead is not checked.
		assertNotEquals("some text", applet.SymmDecryption("SEED", "page key 6543210", enc));

		enc = applet.SymmEncrypt("3DES", "page key 0123456", "some text");
		// SymmEncrypt and SymmDecrypt are a second pair of entry points, checked here with 3DES.
		assertEquals("some text", applet.SymmDecrypt("3DES", "page key 0123456", enc));
	}

	@Test
	void personalMailOpensWithTheIdNumberTail() throws Exception {
		String mail = applet.SymmEncryption("SEED", "1234567abcdefghi", "mail for you");
		// Only the 7 digits are typed; the rest of the key the mail was encrypted with has to come
		// from the applet.
		DialogDriver driver = DialogDriver.drive(DialogDriver.password("1234567"));
		assertEquals("mail for you", applet.PrivateDecrypt("SEED", "", mail));
		driver.finish();
	}

	@Test
	void corporateMailOpensWithTheBusinessNumber() throws Exception {
		String mail = applet.SymmEncryption("SEED", "1234567890abcdef", "mail for the firm");
		// The 10 digits typed here are the first characters of the 16-character key the mail was
		// encrypted with.
		DialogDriver driver = DialogDriver.drive(DialogDriver.password("1234567890"));
		assertEquals("mail for the firm", applet.CorporateDecrypt("SEED", "", mail));
		driver.finish();
	}
}
