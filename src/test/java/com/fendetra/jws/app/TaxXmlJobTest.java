/*
 * Signs a tax-invoice XML through the applet in three ways: with the certificate chosen by
 * password, with a certificate and key supplied Base64-encoded by the page, and with
 * Base64-encoded output. Each result is parsed, and its ds:Signature is checked with Santuario
 * against the user's signing certificate. Changing the total amount after signing must break the
 * signature. Each test starts with no selected certificate.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.io.File;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

/** Sign a tax-invoice XML; the signature must verify with a standard XML-signature verifier (Santuario). */
class TaxXmlJobTest {
	/**
	 * The invoice has a default namespace and a total of 100000; the tamper check rewrites that
	 * amount, so the check depends on that string appearing in the signed content.
	 */
	static final String INVOICE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<TaxInvoice xmlns=\"urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0\">\n"
			+ "<ExchangedDocument><IssueDateTime>20240101120000</IssueDateTime></ExchangedDocument>\n"
			+ "<TaxInvoiceDocument><IssueID>20240101-0001</IssueID></TaxInvoiceDocument>\n"
			+ "<TaxInvoiceTradeSettlement><ChargeTotalAmount>100000</ChargeTotalAmount></TaxInvoiceTradeSettlement>\n"
			+ "</TaxInvoice>";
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

	/** Whether the XML's ds:Signature verifies with the user's signing certificate. */
	static boolean verifies(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// The text is parsed as UTF-8 bytes, matching the encoding the prolog declares.
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Element signature = (Element) doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
		// checkSignatureValue returns false when the signature value or a reference digest does
		// not match; item(0) takes the first signature only.
		return new XMLSignature(signature, "").checkSignatureValue(user.signCert);
	}

	@Test
	void invoiceSignedWithTheSelectedCertificateVerifies() throws Exception {
		DialogDriver driver = DialogDriver.drive(DialogDriver.password(TestPki.PASSWORD));
		// With empty DN and certificate arguments, the certificate comes from the password dialog
		// the driver answers.
		String signed = applet.MakeTaxXMLDSIG("", "", INVOICE, 0);
		driver.finish();
		assertTrue(verifies(signed));
		// Raising the total to 900000 after signing changes the referenced content, so its digest
		// no longer matches.
		assertFalse(verifies(signed.replace("100000", "900000")));
	}

	@Test
	void invoiceSignedWithAPageCertificateVerifies() throws Exception {
		Base64.Encoder b64 = Base64.getEncoder();
		String key = b64.encodeToString(Files.readAllBytes(new File(user.folder, "signPri.key").toPath()));
		// The certificate and the key file are both passed Base64-encoded with the key's password,
		// so no dialog is driven.
		assertTrue(verifies(applet.MakeTaxXMLDSIG_withCert(b64.encodeToString(user.signCert.getEncoded()), key, TestPki.PASSWORD, INVOICE, 0)));
	}

	@Test
	void base64InvoiceVerifies() throws Exception {
		DialogDriver driver = DialogDriver.drive(DialogDriver.password(TestPki.PASSWORD));
		String signed = applet.MakeTaxXMLDSIG_BASE64("", "", INVOICE, 0);
		driver.finish();
		// The Base64 result is decoded back to the signed XML as UTF-8 before it is checked.
		assertTrue(verifies(new String(Base64.getDecoder().decode(signed), "UTF-8")));
	}
}
