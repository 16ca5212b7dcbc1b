/*
 * Drives the certificate issue dialogs while the applet's IssueCertificate call runs, then checks
 * what was written to disk. A registered code issues to the hard disk under the home folder: the
 * signing key decrypts with the chosen password, and its random value verifies the identity number
 * against the certificate. An unknown code is refused with a message. A second test issues to a
 * folder laid out as a removable disk. It then waits for the media dialog to close, because that
 * dialog's 확인 would start issuing again.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;

import fendetra.pki.toolkit.NpkiKeys;

/** Issuing a certificate: the issue dialogs, the toolkit's IssueCertificate, the stand-in CA. */
class IssueCertificateJobTest {

	@Test
	void issuesToTheHardDiskForARegisteredCodeAndRefusesAnUnknownOne() throws Exception {
		StandIn standIn = StandIn.start();
		// register yields three strings: the two codes given to the dialog or to IssueCertificate,
		// and the folder name used under NPKI/FendeTra/USER.
		String[] code = standIn.register("Issue");
		// Empty arguments to IssueCertificate make the dialog ask for both codes, so the first
		// step fills them in.
		DialogDriver driver = DialogDriver.drive(DialogDriver.fill(code[0], code[1]), DialogDriver.click("확인"), DialogDriver.click("확인"),
				DialogDriver.fill(StandIn.PASSWORD, StandIn.PASSWORD), DialogDriver.click("확인"), DialogDriver.message());
		assertEquals(1, standIn.applet.IssueCertificate("", ""));
		driver.finish();
		assertEquals(Arrays.asList("인증서 발급을 완료하였습니다."), driver.messages);
		File folder = new File(System.getProperty("user.home"), "NPKI/FendeTra/USER/" + code[2]);
		byte[] key = NpkiKeys.decrypt(Files.readAllBytes(new File(folder, "signPri.key").toPath()), StandIn.PASSWORD.getBytes());
		assertTrue(NpkiKeys.checkVid(Files.readAllBytes(new File(folder, "signCert.der").toPath()), "8001011234567", NpkiKeys.random(key)));
		assertTrue(new File(folder, "kmCert.der").isFile() && new File(folder, "kmPri.key").isFile() && new File(folder, "CaPubs").isFile());

		// The codes are passed directly this time, so the steps skip filling them and start at the
		// media choice.
		driver = DialogDriver.drive(DialogDriver.click("확인"), DialogDriver.fill(StandIn.PASSWORD, StandIn.PASSWORD), DialogDriver.click("확인"),
				DialogDriver.message());
		standIn.applet.IssueCertificate("unknown", code[1]);
		driver.finish();
		assertEquals(Arrays.asList("참조번호/인가코드가 맞지 않습니다."), driver.messages);
	}

	/** The removable disk is a folder /mnt/<name>/NPKI, as SystemEnvUtils finds one on Linux (the tests' /mnt is the build folder's mnt/). */
	@Test
	void issuesToARemovableDisk() throws Exception {
		StandIn standIn = StandIn.start();
		String[] code = standIn.register("Usb");
		// A random name keeps parallel or repeated runs from sharing a disk folder; finally
		// deletes it either way.
		File disk = new File("/mnt/servers-test-" + UUID.randomUUID());
		new File(disk, "NPKI").mkdirs();
		try {
			DialogDriver driver = DialogDriver.drive(DialogDriver.click("이동식디스크"), DialogDriver.fill(StandIn.PASSWORD, StandIn.PASSWORD),
					DialogDriver.click("확인"), DialogDriver.message());
			standIn.applet.IssueCertificate(code[0], code[1]);
			driver.finish();
			assertEquals(Arrays.asList("인증서 발급을 완료하였습니다."), driver.messages);
			assertTrue(new File(disk, "NPKI/FendeTra/USER/" + code[2] + "/signPri.key").isFile());
			// the media dialog closes: its 확인 would start the issuance again
			long deadline = System.currentTimeMillis() + 5000;
			// Polls every 100 ms for up to 5 seconds before the final check.
			while (mediaDialogShowing() && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			assertFalse(mediaDialogShowing());
		} finally {
			StandIn.delete(disk);
		}
	}

	/**
	 * Reads window state on the event thread through invokeAndWait and spots the media dialog by
	 * its 이동식디스크 button.
	 */
	static boolean mediaDialogShowing() throws Exception {
		boolean[] showing = { false };
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				showing[0] |= window.isShowing() && DialogDriver.button(window, "이동식디스크") != null;
			}
		});
		return showing[0];
	}
}
