/*
 * Signs text through the applet's several signing entry points with a certificate chosen by
 * password. Each output is checked either by the applet's own verifiers or by
 * java.security.Signature with the user's certificate. Attached signatures must return their text,
 * detached ones verify only with the exact text, and genSignature and GenSignature_withCert output
 * must verify as SHA256withRSA. selecting wraps a call so the password dialog is answered while it
 * runs, and each test starts with no selected certificate.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

/** Sign a text with the selected certificate and verify the signature. */
class SignTextJobTest {
	static TestPki user;
	static CC_MultiBrowserApplet applet;

	@BeforeAll
	static void setUp() throws Exception {
		user = TestPki.user("Hong");
		applet = AppletHost.startApplet();
	}

	@BeforeEach
	void noSelection() {
		CommonConfiguration.setSelectedCert(null);
	}

	/** Picks the certificate in the dialog during call and returns its result. */
	static <T> T selecting(Callable<T> call) throws Exception {
		return DialogDriver.during(call, DialogDriver.password(TestPki.PASSWORD));
	}

	@Test
	void signedTextVerifiesAndATamperedOneDoesNot() throws Exception {
		// Only this first signing call needs the dialog; the later calls in this test reuse the
		// selection it leaves.
		String signed = selecting(() -> applet.SignData("hello 한글", "SHA256", ""));
		assertEquals("hello 한글", applet.VerifySignData(signed, "SHA256"));
		// SignedData and VerifySignature form a separate pair of entry points; their round trip
		// must also return the text.
		assertEquals("hello 한글", applet.VerifySignature(applet.SignedData("hello 한글", "SHA256", ""), "SHA256"));
		assertEquals("hello 한글", applet.VerifySignedData(signed, "", 0));

		char[] t = signed.toCharArray();
		// One Base64 character ten from the end is changed, 'A' to 'B' or anything else to 'A',
		// which corrupts the signature bytes.
		t[t.length - 10] = t[t.length - 10] == 'A' ? 'B' : 'A';
		// A failed verification returns an empty string and leaves -1 as the error code.
		assertEquals("", applet.VerifySignData(new String(t), "SHA256"));
		assertEquals("-1", applet.GetErrorCode());
	}

	@Test
	void detachedSignatureVerifiesOnlyWithItsText() throws Exception {
		String signed = selecting(() -> applet.CC_sign("전자서명 시험 2", "SHA256", TestPki.PASSWORD));
		assertEquals("전자서명 시험 2", applet.CC_verify(signed, "전자서명 시험 2", "SHA256"));
		assertEquals("", applet.CC_verify(signed, "전자서명 시험 3", "SHA256"));

		// No dialog is driven here, so this call relies on the certificate CC_sign selected above.
		signed = applet.SignData_noCon("전자서명 시험 2", "SHA256", "");
		assertEquals(0, applet.VerifySignData_noCon(signed, "전자서명 시험 2", "SHA256"));
		assertEquals(-1, applet.VerifySignData_noCon(signed, "전자서명 시험 3", "SHA256"));

		CommonConfiguration.setSelectedCert(null);
		// signed is reassigned above, so this effectively final copy is what the lambda may
		// capture.
		String unchecked = signed;
		// With the selection cleared, verification is wrapped in EncryptJobTest.closing and must
		// return -1.
		assertEquals(-1, (int) EncryptJobTest.closing(() -> applet.VerifySignData_noCon(unchecked, "전자서명 시험 2", "SHA256")));
	}

	@Test
	void genSignatureIsAPkcs1SignatureOfTheText() throws Exception {
		String signed = selecting(() -> applet.genSignature("", TestPki.PASSWORD, "SHA256", "hello"));
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(user.signCert);
		s.update("hello".getBytes());
		assertTrue(s.verify(Base64.getDecoder().decode(signed)));
	}

	@Test
	void pageSuppliedCertificateAndKeySign() throws Exception {
		Base64.Encoder b64 = Base64.getEncoder();
		String cert = b64.encodeToString(user.signCert.getEncoded());
		// The private key file and the certificate are passed Base64-encoded, together with the
		// key's password.
		String key = b64.encodeToString(Files.readAllBytes(new File(user.folder, "signPri.key").toPath()));
		assertEquals("hello", applet.VerifySignData(applet.SignData_withCert(cert, key, TestPki.PASSWORD, "hello"), ""));

		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(user.signCert);
		s.update("hello".getBytes());
		assertTrue(s.verify(Base64.getDecoder().decode(applet.GenSignature_withCert(cert, key, TestPki.PASSWORD, "hello"))));

		// A wrong key password yields an empty string instead of a signature.
		assertEquals("", applet.SignData_withCert(cert, key, "wrong", "hello"));
	}

	@Test
	void axFendeTraSignsATextThatVerifies() throws Exception {
		axFendeTra ax = new axFendeTra();
		// axFendeTra's signature must verify with the applet's verifier.
		assertEquals("hello", applet.VerifySignData(selecting(() -> ax.SignData("hello", "SHA256", "")), ""));
	}

	@Test
	void anEmptySignatureIsRefused() {
		// An empty signature is refused with error code -1 and an explanatory message, with no
		// dialog needed.
		assertEquals("", applet.VerifySignData("", "SHA256"));
		assertEquals("-1", applet.GetErrorCode());
		assertEquals("입력된 전자서명 데이타 값이 없거나 잘 못 되었습니다.", applet.GetErrorContent());
	}
}
