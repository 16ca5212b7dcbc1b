/*
 * Drives the certificate manager that ManagementCert opens, using DialogDriver steps. Each test
 * issues a fresh user from TestPki and then checks the outcome on disk with NpkiKeys, or by
 * verifying a signature. Before each test the hard disk is made the default medium and the
 * selection is cleared. After each test, every folder under /mnt, which serves as a removable
 * disk, is deleted. manage adds a final 취소 click, so the manager closes and ManagementCert
 * returns. The other helpers export a PFX, create a removable disk, and check the stored
 * certificate, key and R.
 */
package com.fendetra.jws.app;

import static com.fendetra.jws.DialogDriver.answer;
import static com.fendetra.jws.DialogDriver.chooseFile;
import static com.fendetra.jws.DialogDriver.click;
import static com.fendetra.jws.DialogDriver.in;
import static com.fendetra.jws.DialogDriver.message;
import static com.fendetra.jws.DialogDriver.password;
import static com.fendetra.jws.DialogDriver.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;
import com.fendetra.jws.app.ui.viewCertDialog;
import com.fendetra.jws.common.CommonConfiguration;

import fendetra.pki.toolkit.NpkiKeys;
import fendetra.pki.toolkit.testpkiToolkit;
import host.AppletHost;

/** The certificate manager's functions on the hard disk, a removable disk and a PFX file. */
class ManageCertificatesJobTest {
	/**
	 * Started once for the whole class. The default medium and the selected certificate are reset
	 * before each test, because they are held in CommonConfiguration.
	 */
	static CC_MultiBrowserApplet applet;

	@BeforeAll
	static void start() throws Exception {
		TestPki.ca();
		applet = AppletHost.startApplet();
	}

	@BeforeEach
	void hardDiskAndNoSelection() {
		applet.SetDefaultMedia(0);
		// Clears the selection so that a certificate chosen by an earlier test does not stay
		// selected.
		CommonConfiguration.setSelectedCert(null);
	}

	@AfterEach
	void noRemovableDisk() {
		// Deletes each disk made by removableDisk, so it does not show up among a later test's
		// media.
		for (File disk : new File("/mnt").listFiles()) {
			delete(disk);
		}
	}

	/** Opens the manager, runs the steps, and closes it. */
	static DialogDriver manage(DialogDriver.Step... steps) throws Exception {
		// copyOf pads the array with one null slot, which is filled with the closing click. drive
		// is set up before ManagementCert opens the manager, and its steps then act on the
		// manager's windows.
		DialogDriver.Step[] all = java.util.Arrays.copyOf(steps, steps.length + 1);
		all[steps.length] = click("취소");
		DialogDriver driver = DialogDriver.drive(all);
		applet.ManagementCert();
		driver.finish();
		return driver;
	}

	/** The manager exports the user's certificate to the PFX file. */
	static File exportPfx(TestPki user) throws Exception {
		// Example: for a dn with three leading characters followed by "Pfx()", the file is Pfx.pfx
		// in the home folder and the row name is "Pfx()".
		File pfx = new File(System.getProperty("user.home"), user.dn.substring(3, user.dn.indexOf('(')) + ".pfx");
		String name = user.dn.substring(3, user.dn.indexOf(')') + 1);
		// The steps are: select the row, start the export, choose the file, give the password, and
		// accept the closing message.
		DialogDriver driver = manage(row(name), click("인증서 내보내기"), chooseFile(pfx), password(TestPki.PASSWORD), message());
		// The recorded messages, printed as a list, must be exactly the one completion message.
		assertEquals("[인증서 내보내기를 완료하였습니다.]", driver.messages.toString());
		return pfx;
	}

	/** A removable disk: /mnt/name/NPKI, which the test JVM's own /mnt holds (see src/test/removable-disk). */
	static File removableDisk(String name) {
		// mkdirs creates both the disk folder and its NPKI folder.
		File disk = new File("/mnt", name);
		new File(disk, "NPKI").mkdirs();
		return disk;
	}

	/**
	 * Deletes the children first, because File.delete does not remove a folder that still has
	 * contents. listFiles gives null for a plain file, which ends the loop.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** The certificate's files in the folder open with the password and hold the user's key and R. */
	static void assertCertificateIn(File folder, TestPki user) throws Exception {
		// Compares the DER of the certificate, then opens signPri.key with the password and
		// compares both the private key and R.
		assertArrayEquals(user.signCert.getEncoded(), read(folder, "signCert.der"));
		byte[] info = NpkiKeys.decrypt(read(folder, "signPri.key"), TestPki.PASSWORD.getBytes());
		assertArrayEquals(user.signKey.getEncoded(), NpkiKeys.privateKey(info).getEncoded());
		assertArrayEquals(user.r, NpkiKeys.random(info));
	}

	/** genSignature of "hello", the certificate chosen with the steps in the selection dialog. */
	static String signing(DialogDriver.Step... steps) throws Exception {
		// The empty first argument leaves the choice of certificate to the steps in the dialog.
		// The result is the Base64 signature that assertSignedBy decodes.
		return DialogDriver.during(() -> applet.genSignature("", TestPki.PASSWORD, "SHA256", "hello"), steps);
	}

	/** genSignature's PKCS#1 signature of "hello" verifies with the certificate. */
	static void assertSignedBy(String signature, TestPki user) throws Exception {
		// SHA256withRSA matches the "SHA256" that signing passes to genSignature.
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(user.signCert);
		s.update("hello".getBytes());
		assertTrue(s.verify(Base64.getDecoder().decode(signature)));
	}

	static byte[] read(File folder, String name) throws Exception {
		return Files.readAllBytes(new File(folder, name).toPath());
	}

	@Test
	void viewShowsTheCertificateDetails() throws Exception {
		TestPki user = TestPki.user("View");
		String[] shown = new String[1];
		// This step returns false for any window that is not a viewCertDialog. On the dialog, it
		// reads the first table's two columns as lines of the form name=value.
		manage(row("View()"), click("인증서 보기"), (window, driver) -> {
			if (!(window instanceof viewCertDialog)) {
				return false;
			}
			// The details table is read only after the second tab has been selected.
			DialogDriver.find(window, JTabbedPane.class).get(0).setSelectedIndex(1);
			JTable details = DialogDriver.find(window, JTable.class).get(0);
			StringBuilder text = new StringBuilder();
			for (int r = 0; r < details.getRowCount(); r++) {
				text.append(details.getValueAt(r, 0)).append('=').append(details.getValueAt(r, 1)).append('\n');
			}
			shown[0] = text.toString();
			return true;
		}, click("확인"));
		// The second argument prints the details text when the assertion fails.
		assertTrue(shown[0].contains(user.dn), shown[0]);
		// The details must also show the issuer's DN.
		assertTrue(shown[0].contains("cn=TestCA,o=TestCA,c=KR"), shown[0]);
	}

	@Test
	void deleteRemovesTheCertificateFromListAndDisk() throws Exception {
		TestPki user = TestPki.user("Delete");
		// After the confirmation, password and message steps, the last step checks that no cell in
		// any table still holds "Delete()". It finishes once the window has the delete button
		// again, which means the manager list is showing.
		DialogDriver driver = manage(row("Delete()"), click("인증서 삭제"), answer(JOptionPane.OK_OPTION),
				password(TestPki.PASSWORD), message(), (window, d) -> {
					for (JTable table : DialogDriver.find(window, JTable.class)) {
						for (int r = 0; r < table.getRowCount(); r++) {
							for (int c = 0; c < table.getColumnCount(); c++) {
								assertFalse(String.valueOf(table.getValueAt(r, c)).contains("Delete()"));
							}
						}
					}
					return DialogDriver.button(window, "인증서 삭제") != null;
				});
		// Index 1 is the second message recorded during the run.
		assertEquals("인증서 삭제를 완료하였습니다.", driver.messages.get(1));
		assertFalse(user.folder.exists());
	}

	@Test
	void changedPasswordOpensTheKeysAndTheOldOneNoLonger() throws Exception {
		TestPki user = TestPki.user("Change");
		String newPassword = "changed5678";
		// Enter in the last field confirms, as the OK button does.
		DialogDriver driver = manage(row("Change()"), click("비밀번호 변경"), (window, d) -> {
			// The step waits for a window with exactly three password fields: the current
			// password, the new one, and its confirmation.
			List<JPasswordField> fields = DialogDriver.find(window, JPasswordField.class);
			if (fields.size() != 3) {
				return false;
			}
			fields.get(0).setText(TestPki.PASSWORD);
			fields.get(1).setText(newPassword);
			fields.get(2).setText(newPassword);
			KeyEvent enter = new KeyEvent(fields.get(2), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n');
			// invokeLater queues the Enter key on the event thread, so it is handled after this
			// step has returned.
			SwingUtilities.invokeLater(() -> fields.get(2).dispatchEvent(enter));
			return true;
		}, message());
		// Exactly one message is expected, the one that closes the change.
		assertEquals(1, driver.messages.size());
		// Both keys are re-encrypted with the new password and still hold the same R. The old
		// password must no longer open them.
		for (String key : new String[] { "signPri.key", "kmPri.key" }) {
			byte[] info = NpkiKeys.decrypt(read(user.folder, key), newPassword.getBytes());
			assertArrayEquals(user.r, NpkiKeys.random(info));
			assertThrows(Exception.class, () -> NpkiKeys.decrypt(read(user.folder, key), TestPki.PASSWORD.getBytes()));
		}
	}

	@Test
	void copyToARemovableDiskAndBack() throws Exception {
		TestPki user = TestPki.user("Copy");
		File disk = removableDisk("usbcopy");
		// The copy lands on the disk at NPKI/TestCA/USER/ followed by the user's dn.
		manage(row("Copy()"), click("인증서 복사"), in("인증서", click("media_disk_off")), password(TestPki.PASSWORD), message());
		assertCertificateIn(new File(disk, "NPKI/TestCA/USER/" + user.dn), user);

		// Removing the hard-disk copy means the copy back must create that folder again.
		delete(user.folder);
		// The first click switches the manager to the removable disk before the row is selected.
		manage(click("media_disk_off"), row("Copy()"), click("인증서 복사"), in("인증서", click("media_pc_on")), password(TestPki.PASSWORD), message());
		assertCertificateIn(user.folder, user);
	}

	@Test
	void exportedPfxImportsToTheSameCertificateAndKey() throws Exception {
		TestPki user = TestPki.user("Pfx");
		File pfx = exportPfx(user);
		// With the folder gone, only the import can bring the certificate back.
		delete(user.folder);
		// Both imports run in one manager session. The wrong password produces the first message,
		// and the right password then completes the import.
		DialogDriver driver = manage(click("인증서 가져오기"), chooseFile(pfx), password("wrong5678"), message(),
				click("인증서 가져오기"), chooseFile(pfx), password(TestPki.PASSWORD), message());
		assertEquals("[wrong PFX password, 인증서 가져오기를 완료하였습니다.]", driver.messages.toString());
		assertCertificateIn(user.folder, user);
		// The import also restores the key-management certificate and its key, not just the
		// signing pair.
		assertArrayEquals(user.kmCert.getEncoded(), read(user.folder, "kmCert.der"));
		byte[] km = NpkiKeys.decrypt(read(user.folder, "kmPri.key"), TestPki.PASSWORD.getBytes());
		assertArrayEquals(user.kmKey.getEncoded(), NpkiKeys.privateKey(km).getEncoded());
	}

	@Test
	void aKeyManagementCertificateExportsWithItsPair() throws Exception {
		TestPki user = TestPki.user("KmPfx");
		// With the type set to kmCert, the exported PFX must hold both the signing certificate and
		// the key-management certificate. The finally block switches back to signCert for the
		// tests that follow.
		applet.SetCertType("kmCert");
		try {
			File pfx = exportPfx(user);
			testpkiToolkit tk = new testpkiToolkit();
			// ParsePfx returns 0 when the file opens with the password.
			assertEquals(0, tk.ParsePfx(TestPki.PASSWORD.getBytes(), Files.readAllBytes(pfx.toPath())));
			assertArrayEquals(user.signCert.getEncoded(), tk.GetSignCertFromPfx());
			assertArrayEquals(user.kmCert.getEncoded(), tk.GetKmCertFromPfx());
		} finally {
			applet.SetCertType("signCert");
		}
	}

	@Test
	void certificateFromAPfxFileSignsAndTheDiskIsUsedAgainAfterwards() throws Exception {
		TestPki pfxUser = TestPki.user("PfxSign");
		File pfx = exportPfx(pfxUser);
		// After this deletion, the certificate exists only in the PFX file.
		delete(pfxUser.folder);
		TestPki diskUser = TestPki.user("Disk");

		// The 인증서 찾기 path loads the certificate from the PFX file, and its password is given in
		// the window named 비밀번호 입력.
		assertSignedBy(signing(click("인증서 찾기"), chooseFile(pfx), in("비밀번호 입력", password(TestPki.PASSWORD)), click("확인")), pfxUser);
		// Clearing the selection makes the second signing open the dialog again, where the
		// hard-disk certificate is picked.
		CommonConfiguration.setSelectedCert(null);
		assertSignedBy(signing(row("Disk()"), password(TestPki.PASSWORD)), diskUser);
	}

	@Test
	void removableDiskAsTheDefaultMediumSigns() throws Exception {
		TestPki user = TestPki.user("Usb");
		File disk = removableDisk("usbdefault");
		File folder = new File(disk, "NPKI/TestCA/USER/" + user.dn);
		folder.mkdirs();
		// Moving the files leaves the certificate only on the removable disk.
		for (File file : user.folder.listFiles()) {
			Files.move(file.toPath(), new File(folder, file.getName()).toPath());
		}
		// The user's folder is empty by now, so delete can remove it.
		user.folder.delete();

		// during takes a Callable, so the void SetDefaultMedia call is wrapped to return null,
		// while its confirmation window is answered.
		DialogDriver.during(() -> {
			applet.SetDefaultMedia(1);
			return null;
		}, in("인증서-저장매체선택", click("확인")));
		// No medium click is needed, because the removable disk is now the default medium.
		assertSignedBy(signing(row("Usb()"), password(TestPki.PASSWORD)), user);
	}
}
