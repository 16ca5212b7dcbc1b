/*
 * Exercises certificate use and management with a smart card backed by a file, whose path each
 * test sets through the smartcard.file property. onCard writes a user's sign and KM pairs to the
 * card. It then removes the user's hard-disk folder, so the card holds the only copy. Most tests
 * start the applet host, queue dialog steps for the card button, PIN, certificate row and
 * password, and then call an applet method. That method returns once the steps have run. Results
 * are checked by verifying CMS signatures, reading the DN and R value, running VID checks, or
 * listing the card again through CertMgr with pinDriver. Other tests cover a wrong PIN, copying
 * and PFX import from the manager, deleting, a copy whose key holds no R, and deleting from an
 * empty card.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.swing.JOptionPane;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.TestToken;
import com.fendetra.jws.app.ui.CommonMainDialog;
import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.sign.SignMgr;

import fendetra.pki.toolkit.NpkiKeys;
import fendetra.pki.toolkit.testpkiToolkit;
import host.AppletHost;

/** A certificate on the smart card (the stand-in card of stubs/smartcard). */
class SmartCardJobTest {
	static final String PIN = "12345678";

	@BeforeEach
	void newCard(TestInfo test) {
		// Each test method gets its own card file, deleted first, so it starts with an empty card.
		File card = new File(System.getProperty("user.home"), "card-" + test.getTestMethod().get().getName());
		card.delete();
		System.setProperty("smartcard.file", card.getPath());
		// Selected media and certificate are static, so they are reset to the hard disk and no
		// certificate before every test.
		CommonConfiguration.setSelectedMedia(CommonConfiguration.getMediaByMID("HARDDISK"));
		CommonConfiguration.setSelectedCert(null);
	}

	/** A new user whose certificate pairs are only on the card: keys without R, R in the VID record. */
	static TestPki onCard(String name) throws Exception {
		TestPki u = TestPki.user(name);
		byte[] pwd = TestPki.PASSWORD.getBytes();
		SmartCardStore card = new SmartCardStore();
		card.ConnectSmartCard();
		assertTrue(card.verifyPIN(PIN.getBytes()));
		// The signing key is encrypted with iteration count 1 and without R, and R is handed to
		// the card separately; 0 means the write succeeded.
		assertEquals(0, card.writeSignCertAndPrikey(u.signCert.getEncoded(),
				NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(u.signKey, null), pwd, 1), u.r));
		// The KM pair is stored with no R at all.
		assertEquals(0, card.writeKMCertAndPrikey(u.kmCert.getEncoded(),
				NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(u.kmKey, null), pwd, 1), null));
		card.DisconnectSmartCard();
		// The folder's files are deleted first because File.delete fails on a non-empty directory.
		for (File f : u.folder.listFiles()) {
			f.delete();
		}
		u.folder.delete();
		return u;
	}

	/**
	 * An empty path plus the PIN is what CertMgr needs to list the card's certificates here.
	 */
	static StorageDriver pinDriver() {
		StorageDriver driver = new StorageDriver();
		driver.setPath("");
		driver.setPIN(PIN);
		return driver;
	}

	/** Signs with the certificate and key as listed from the card, and checks the signature with cert. */
	static void signsAs(Cert fromCard, String password, byte[] cert) throws Exception {
		// getSignedData returns MIME Base64, which is decoded into CMS; the first signer must
		// verify against the given certificate bytes.
		CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(new SignMgr().getSignedData(fromCard, password, "card")));
		assertTrue(signed.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder()
				.build(new X509CertificateHolder(cert))));
	}

	@Test
	void listSignAndVidWithTheCardCertificate() throws Exception {
		TestPki u = onCard("Card");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		// media_token_off is the card button while it is not the selected medium; the row label is
		// the user's name followed by empty brackets.
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("media_token_off"), DialogDriver.password(PIN), DialogDriver.row("Card()"),
				DialogDriver.password(TestPki.PASSWORD));
		assertEquals(u.dn, applet.GetUserDN());
		driver.finish();

		// SignData embeds the content, so the signed bytes can be compared with the input
		// afterwards.
		CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(applet.SignData("hello card", "SHA256", "")));
		assertTrue(signed.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(u.signCert)));
		assertEquals("hello card", new String((byte[]) signed.getSignedContent().getContent()));

		String xml = applet.MakeTaxXMLDSIG(u.dn, TestPki.PASSWORD,
				"<TaxInvoice>\n<ExchangedDocument/>\n<TaxInvoiceDocument>100</TaxInvoiceDocument>\n</TaxInvoice>", 0);
		// The XML signature must contain a Base64 SignatureValue of at least 100 characters.
		assertTrue(xml.matches("(?s).*<ds:SignatureValue>[A-Za-z0-9+/=\\s]{100,}</ds:SignatureValue>.*"), xml);

		// The R value comes from the card's VID record, and GetRFromKey returns it in the same hex
		// form as rHex.
		String r = applet.GetRFromKey(u.dn, TestPki.PASSWORD);
		assertEquals(u.rHex(), r);
		assertEquals(0, applet.ValidCert_VID(u.dn, r, TestPki.IDN));
		// Changing only the last digit of the identity number makes the VID check return -1.
		assertEquals(-1, applet.ValidCert_VID(u.dn, r, "8001011234568"));
	}

	@Test
	void aRightPasswordAfterAWrongOneGivesTheDnAndSigns() throws Exception {
		TestPki u = onCard("Card");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		// One wrong password shows a message, and a second password prompt then takes the right
		// one.
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("media_token_off"), DialogDriver.password(PIN), DialogDriver.row("Card()"),
				CertificateSelectionJobTest.wrongPassword(), DialogDriver.message(), DialogDriver.password(TestPki.PASSWORD));
		assertEquals(u.dn, applet.GetUserDN());
		driver.finish();
		CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(applet.SignData("hello card", "SHA256", "")));
		assertTrue(signed.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(u.signCert)));
	}

	@Test
	void theSmartCardAsTheDefaultMedium() throws Exception {
		TestPki u = onCard("Card");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		// Medium 2 makes the card the default, so the dialog opens with its button already lit as
		// media_token_on.
		applet.SetDefaultMedia(2);
		// the dialog opens with the card's button lit
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("media_token_on"), DialogDriver.password(PIN), DialogDriver.row("Card()"),
				DialogDriver.password(TestPki.PASSWORD));
		assertEquals(u.dn, applet.GetUserDN());
		driver.finish();
	}

	@Test
	void aWrongPinIsRefusedWithTheProgramsMessage() throws Exception {
		onCard("Card");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		// After the PIN error message, 종료 closes the dialog, and GetUserDN then returns an empty
		// string.
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("media_token_off"), DialogDriver.password("87654321"), DialogDriver.message(),
				DialogDriver.click("종료"));
		assertEquals("", applet.GetUserDN());
		driver.finish();
		assertEquals("[스마트카드 PIN번호가 올바르지 않습니다.]", driver.messages.toString());
	}

	@Test
	void copyAHardDiskCertificateToTheCardFromTheManager() throws Exception {
		TestPki u = TestPki.user("Copy");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		DialogDriver driver = DialogDriver.drive(DialogDriver.row("Copy()"), DialogDriver.click("인증서 복사"), DialogDriver.click("media_token_off"),
				DialogDriver.password(PIN), DialogDriver.password(TestPki.PASSWORD), DialogDriver.message(), DialogDriver.click("취소"));
		applet.ManagementCert();
		driver.finish();
		assertEquals("[인증서 복사를 완료하였습니다.]", driver.messages.toString());

		// Reads the card back independently of the applet to confirm the copy landed and can sign.
		List<Cert> onCard = new CertMgr().getCertList(CommonConfiguration.getMediaByMID("SMARTCARD"), pinDriver());
		assertEquals(u.dn, onCard.get(0).getSubject());
		signsAs(onCard.get(0), TestPki.PASSWORD, u.signCert.getEncoded());
	}

	@Test
	void importAPfxFileToTheCardFromTheManager() throws Exception {
		TestPki u = TestPki.user("Pfx");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		testpkiToolkit tk = new testpkiToolkit();
		// The PFX is built from the four hard-disk files; 0 means success, and GetPfx gives the
		// bytes written to card.pfx.
		assertEquals(0, tk.MakePfx(TestPki.PASSWORD.getBytes(), read(u, "signCert.der"), read(u, "signPri.key"), read(u, "kmCert.der"),
				read(u, "kmPri.key"), null));
		File pfx = new File(System.getProperty("user.home"), "card.pfx");
		Files.write(pfx.toPath(), tk.GetPfx());
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("media_token_off"), DialogDriver.password(PIN), DialogDriver.click("인증서 가져오기"),
				DialogDriver.chooseFile(pfx), DialogDriver.password(TestPki.PASSWORD), DialogDriver.message(), DialogDriver.click("취소"));
		applet.ManagementCert();
		driver.finish();
		assertEquals("[인증서 가져오기를 완료하였습니다.]", driver.messages.toString());

		List<Cert> onCard = new CertMgr().getCertList(CommonConfiguration.getMediaByMID("SMARTCARD"), pinDriver());
		assertEquals(u.dn, onCard.get(0).getSubject());
		signsAs(onCard.get(0), TestPki.PASSWORD, u.signCert.getEncoded());
	}

	static byte[] read(TestPki u, String name) throws Exception {
		return Files.readAllBytes(new File(u.folder, name).toPath());
	}

	@Test
	void deleteTheCardCertificateFromTheManager() throws Exception {
		onCard("Gone");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		DialogDriver driver = DialogDriver.drive(DialogDriver.click("media_token_off"), DialogDriver.password(PIN), DialogDriver.row("Gone()"),
				DialogDriver.click("인증서 삭제"), DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password(TestPki.PASSWORD), DialogDriver.message());
		applet.ManagementCert();
		driver.finish();
		// The deletion result is the second recorded message, after the one answered with OK.
		assertEquals("인증서 삭제를 완료하였습니다.", driver.messages.get(1));
		assertTrue(new CertMgr().getCertList(CommonConfiguration.getMediaByMID("SMARTCARD"), pinDriver()).isEmpty());
	}

	/** The key of the copied certificate holds no R value; the card's own certificate stays. */
	@Test
	void aCopyThatStoresNothingIsReportedAsFailed() throws Exception {
		TestPki old = onCard("Old");
		TestPki u = TestPki.user("NoR");
		// Overwrites the new user's signing key with one that carries no R, so the card copy has
		// nothing to store.
		Files.write(new File(u.folder, "signPri.key").toPath(), NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(u.signKey, null),
				TestPki.PASSWORD.getBytes(), 1));
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		DialogDriver driver = DialogDriver.drive(DialogDriver.row("NoR()"), DialogDriver.click("인증서 복사"), DialogDriver.click("media_token_off"),
				DialogDriver.password(PIN), DialogDriver.password(TestPki.PASSWORD), DialogDriver.message(), DialogDriver.click("취소"));
		applet.ManagementCert();
		driver.finish();
		assertEquals("[인증서 복사에 실패하였습니다.]", driver.messages.toString());
		// The certificate already on the card is still listed first after the failed copy.
		assertEquals(old.dn, new CertMgr().getCertList(CommonConfiguration.getMediaByMID("SMARTCARD"), pinDriver()).get(0).getSubject());
	}

	@Test
	void deletingFromACardWithoutCertificateReportsFailure() throws Exception {
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		CommonMainDialog[] manager = new CommonMainDialog[1];
		// The first step only records the manager window, so the test can call
		// deleteCert_SMARTCARD on it directly.
		DialogDriver driver = DialogDriver.drive((window, d) -> (manager[0] = window instanceof CommonMainDialog
				? (CommonMainDialog) window : null) != null, DialogDriver.click("media_token_off"), DialogDriver.password(PIN));
		// ManagementCert runs on its own thread here, because this thread has to call into the
		// open manager while that call is still running.
		new Thread(applet::ManagementCert).start();
		driver.finish();
		driver = DialogDriver.drive(DialogDriver.answer(JOptionPane.OK_OPTION));
		// A blank Cert on a card that holds no certificate gives false after the confirmation is
		// answered.
		assertFalse(manager[0].deleteCert_SMARTCARD(new Cert()));
		driver.finish();
	}
}
