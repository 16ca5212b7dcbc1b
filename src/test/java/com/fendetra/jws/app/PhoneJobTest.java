/*
 * Exercises the phone medium, whose storage is the folder ~/JUBIKeyPhone, in three ways. First,
 * the phone test screens copy a certificate's two files to the phone and back to the working
 * folder. Second, the certificate manager copies a hard-disk certificate to the phone and must
 * reject a wrong password first. Third, CertMgr lists the phone's certificates, both when the
 * phone is empty and when it holds one. press sends real mouse clicks, because the screens react
 * only to mouse events.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.storage.handphone.UbikeyJavaJDialog;
import com.fendetra.jws.cert.storage.handphone.UbikeyJavaTesterMainUI;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

/**
 * The phone (UBIKEY) through the JUBIKeyManager stand-in, whose phone is the folder ~/JUBIKeyPhone.
 * The test screens' Windows paths (C:\signCert.der, ...) are, on Linux, files of those names in the
 * working folder.
 */
class PhoneJobTest {
	/**
	 * The phone's storage. Tests read and write signCert.der and signPri.key here directly.
	 */
	static final File PHONE = new File(System.getProperty("user.home"), "JUBIKeyPhone");

	/** Clicks the button as the mouse does: the test screens listen for mouse clicks. */
	static void press(Container screen, String text) throws Exception {
		// MOUSE_CLICKED goes to mouse listeners, which doClick would not reach. invokeAndWait lets
		// the click finish on the event thread before the caller reads any files.
		AbstractButton button = DialogDriver.button(screen, text);
		SwingUtilities.invokeAndWait(() -> button.dispatchEvent(
				new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}

	@Test
	void testScreensSendACertificateToThePhoneAndTakeItBack() throws Exception {
		TestPki user = TestPki.user("Phone");
		byte[] cert = Files.readAllBytes(new File(user.folder, "signCert.der").toPath());
		byte[] key = Files.readAllBytes(new File(user.folder, "signPri.key").toPath());
		// The tester screen's send button is expected to carry these two files to the phone.
		Files.write(new File("C:\\signCert.der").toPath(), cert);
		Files.write(new File("C:\\signPri.key").toPath(), key);

		UbikeyJavaTesterMainUI tester = new UbikeyJavaTesterMainUI();
		Frame frame = new Frame();
		frame.add(tester);
		tester.init();
		frame.pack();
		frame.setVisible(true);
		// After the press, the phone folder must hold exactly the same bytes.
		press(tester, "인증서발급저장");
		assertArrayEquals(cert, Files.readAllBytes(new File(PHONE, "signCert.der").toPath()));
		assertArrayEquals(key, Files.readAllBytes(new File(PHONE, "signPri.key").toPath()));

		UbikeyJavaJDialog dialog = new UbikeyJavaJDialog(frame);
		dialog.setVisible(true);
		// The dialog's PC send writes the phone's files back as test.der and test.key.
		press(dialog, "PC전송");
		assertArrayEquals(cert, Files.readAllBytes(new File("C:\\test.der").toPath()));
		assertArrayEquals(key, Files.readAllBytes(new File("C:\\test.key").toPath()));
	}

	@Test
	void theManagerCopiesAHardDiskCertificateToThePhone() throws Exception {
		TestPki user = TestPki.user("ToPhone");
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		// The first copy uses a wrong password and must fail. The second uses the right one and
		// must succeed. The final 취소 closes the manager so that ManagementCert returns.
		DialogDriver driver = DialogDriver.drive(DialogDriver.row("ToPhone()"), DialogDriver.click("인증서 복사"), DialogDriver.click("media_mobile_off"),
				DialogDriver.password("wrong5678"), DialogDriver.message(), DialogDriver.click("인증서 복사"), DialogDriver.click("media_mobile_off"),
				DialogDriver.password(TestPki.PASSWORD), DialogDriver.message(), DialogDriver.click("취소"));
		applet.ManagementCert();
		driver.finish();
		// The two messages must appear in this order and be the only ones recorded.
		assertEquals("[인증서 비밀번호가 올바르지 않습니다., 인증서 복사를 완료하였습니다.]", driver.messages.toString());
		// Both files are copied byte for byte, so the key stays encrypted with the same password
		// it had on the disk.
		for (String name : new String[] { "signCert.der", "signPri.key" }) {
			assertArrayEquals(Files.readAllBytes(new File(user.folder, name).toPath()), Files.readAllBytes(new File(PHONE, name).toPath()));
		}
	}

	@Test
	void thePhoneStorageListsThePhonesCertificateAndNothingWhenEmpty() throws Exception {
		TestPki user = TestPki.user("Phone");
		AppletHost.startApplet();
		// Empties the phone, which the other tests fill, and mkdirs makes sure listFiles finds a
		// folder.
		PHONE.mkdirs();
		for (File f : PHONE.listFiles()) {
			f.delete();
		}
		CertMgr certMgr = new CertMgr();
		// An empty phone gives an empty list.
		assertEquals(0, certMgr.getCertList(CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_UBIKEY), null).size());

		for (String name : new String[] { "signCert.der", "signPri.key" }) {
			Files.copy(new File(user.folder, name).toPath(), new File(PHONE, name).toPath());
		}
		List<Cert> list = certMgr.getCertList(CommonConfiguration.getMediaByMID(CommonCode.MEDIA_TYPE_UBIKEY), null);
		// The two files on the phone make up exactly one certificate.
		assertEquals(1, list.size());
		assertEquals(user.dn, list.get(0).getSubject());
		// The key read from the phone must open with the certificate's password.
		assertTrue(PrikeyMgr.checkPassword(list.get(0), TestPki.PASSWORD));
	}
}
