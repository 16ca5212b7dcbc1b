/*
 * Signs with a key held on a SoftHSM2 token through the applet and checks the output with
 * independent libraries: Bouncy Castle for CMS, Santuario for XML signatures, and the user's own R
 * value for the VID check. The static token, applet and user set by token() are shared, and other
 * test classes call token(), select and these fields directly. Each test first calls select, so
 * that GetUserDN, driven through the token dialogs, leaves the user's certificate selected before
 * the signing call.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Base64;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.TestToken;

import host.AppletHost;

class SecureTokenSignJobTest {
	/**
	 * The user whose pair is put on the token second; signing output is compared against this
	 * user's certificate.
	 */
	static TestPki user;
	static CC_MultiBrowserApplet applet;

	/** A token holding two users' pairs, the selected user's second. */
	@BeforeAll
	static void token() throws Exception {
		TestToken.make();
		TestToken.put(TestPki.user("Other"));
		user = TestPki.user("Token");
		TestToken.put(user);
		applet = AppletHost.startApplet();
	}

	/** GetUserDN choosing the token medium and its certificate, listing with listPin and confirming with pin. */
	static String select(String listPin, String pin) throws Exception {
		// The driver starts before GetUserDN because that call opens the medium and certificate
		// dialogs itself; finish comes only after the DN is read.
		DialogDriver driver = DialogDriver.drive(TestToken.button(), DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password(listPin),
				DialogDriver.row("Token()"), DialogDriver.click("확인"), DialogDriver.password(pin));
		String dn = applet.GetUserDN();
		driver.finish();
		return dn;
	}

	/** The signer of the CMS signature (Base64), checked against the data. */
	static X509CertificateHolder signer(String signed, byte[] detachedData) throws Exception {
		// The MIME decoder ignores line breaks, so Base64 output wrapped into lines still decodes.
		CMSSignedData cms = new CMSSignedData(Base64.getMimeDecoder().decode(signed));
		if (detachedData != null) {
			// A detached signature does not carry its content, so the CMS structure is rebuilt
			// around the supplied bytes; without them, verify would have no data to digest.
			cms = new CMSSignedData(new CMSProcessableByteArray(detachedData), cms.getEncoded());
		}
		// Only the first signer, and the first certificate matching its identifier, are checked.
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		return cert;
	}

	@Test
	void signTextWithTokenKey() throws Exception {
		assertEquals(user.dn, select(TestToken.PIN, TestToken.PIN));
		String signed = applet.SignData("token text", "", "");
		assertArrayEquals(user.signCert.getEncoded(), signer(signed, null).getEncoded());
		// VerifySignData returns the embedded content, so the round trip must give back the signed
		// text.
		assertEquals("token text", applet.VerifySignData(signed, ""));

		select(TestToken.PIN, TestToken.PIN);
		signed = applet.SignData_noCon("detached text", "", "");
		// SignData_noCon makes a detached signature, so the text's bytes are handed to signer
		// separately.
		assertArrayEquals(user.signCert.getEncoded(), signer(signed, "detached text".getBytes()).getEncoded());
	}

	@Test
	void tokenVidAfterSignature() throws Exception {
		select(TestToken.PIN, TestToken.PIN);
		applet.SignData("vid", "", "");
		String r = applet.GetRFromKey(user.dn, "");
		// The applet's hex output is lowercased so that it compares equal to the user's hex form
		// regardless of case.
		assertEquals(user.rHex(), r.toLowerCase());
		// 0 is the expected result for the user's own DN, the R just read and TestPki.IDN.
		assertEquals(0, applet.ValidCert_VID(user.dn, r, TestPki.IDN));
	}

	@Test
	void signTaxInvoiceXmlWithTokenKey() throws Exception {
		select(TestToken.PIN, TestToken.PIN);
		String xml = applet.MakeTaxXMLDSIG(user.dn, "",
				"<TaxInvoice>\n<ExchangedDocument/>\n<TaxInvoiceDocument>100</TaxInvoiceDocument>\n</TaxInvoice>", 0);
		// Santuario has to be initialised before an XMLSignature can be built from the element.
		org.apache.xml.security.Init.init();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS would not find the ds:Signature
		// element.
		factory.setNamespaceAware(true);
		Element signature = (Element) factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
		// checkSignatureValue checks both the SignedInfo signature and its references; the XML is
		// passed as the failure message.
		assertTrue(new XMLSignature(signature, "").checkSignatureValue(user.signCert), xml);
	}
}
