package com.fendetra.jws;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import com.fendetra.jws.cert.storage.securetoken.PKCS11Helper;

import fendetra.pki.toolkit.NpkiKeys;
import token.TokenWriter;

/**
 * Test helper: the secure token, a SoftHSM2 token "TEST" with PIN {@link #PIN}, its configuration
 * $SOFTHSM2_CONF and token folder in the build folder (surefire sets SOFTHSM2_CONF and
 * SystemRoot=C:\windows and runs the tests in the build folder), and the Windows driver list
 * {@code C:\windows/System32/npki_pkcs11.cnf} there, as the program looks for it, naming SoftHSM2's
 * module as driver "SoftHSM2" with an absent signature token (so the program asks whether to trust
 * the driver). Call {@link #make()} once per test class, before the module is loaded.
 */
public final class TestToken {
	public static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";
	public static final String PIN = "12345678";

	public static void make() throws Exception {
		// SOFTHSM2_CONF must be set, or new File throws NullPointerException.
		File conf = new File(System.getenv("SOFTHSM2_CONF"));
		File tokens = new File(conf.getParentFile(), "softhsm-tokens");
		// Old tokens are removed so the fresh init leaves TEST as the only token.
		delete(tokens);
		tokens.mkdirs();
		// The config is written before softhsm2-util runs, since the tool reads it through
		// SOFTHSM2_CONF.
		Files.write(conf.toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\nlog.level = ERROR\n").getBytes());
		Process p = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "TEST", "--so-pin", "87654321", "--pin", PIN)
				.inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("softhsm2-util failed");
		}
		// On other systems this Windows path is a relative name under the working (build) folder.
		File cnf = new File("C:\\windows/System32/npki_pkcs11.cnf");
		cnf.getParentFile().mkdirs();
		// The signature token file is never made here, so the program treats the driver as
		// unsigned.
		Files.write(cnf.toPath(), ("[NPKI PKCS#11]\nDriver=SoftHSM2\n\n[SoftHSM2]\nInfo=SoftHSM2 test token\nName=" + MODULE
				+ "\nPrograms=softhsm2\nSignatureToken=" + new File(conf.getParentFile(), "softhsm2.sig") + "\n").getBytes());
	}

	/** Puts the user's signing and KM certificates with their keys and R on the token. */
	public static void put(TestPki user) throws Exception {
		// Both pairs carry the same R as the key files on disk.
		TokenWriter.put(MODULE, PIN, user.signCert.getEncoded(), NpkiKeys.privateKeyInfo(user.signKey, user.r));
		TokenWriter.put(MODULE, PIN, user.kmCert.getEncoded(), NpkiKeys.privateKeyInfo(user.kmKey, user.r));
	}

	/** The certificates on the token, read with the program's PKCS11Helper. */
	public static List<byte[]> certificates() throws Throwable {
		PKCS11Helper helper = new PKCS11Helper(MODULE);
		List<byte[]> certs = new ArrayList<byte[]>();
		for (int i = 0; i < helper.getCertCount(); i++) {
			certs.add(helper.getCertValue(i));
		}
		helper.finalizeToken();
		return certs;
	}

	/** Presses the secure-token button (an icon, no text) of a media strip. */
	public static DialogDriver.Step button() {
		return new DialogDriver.Step() {
			public boolean act(java.awt.Window window, DialogDriver driver) {
				for (AbstractButton b : DialogDriver.find(window, AbstractButton.class)) {
					// String.valueOf turns a null description into "null", which doesn't match
					// instead of throwing.
					if (b.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) b.getIcon()).getDescription()).startsWith("media_security")) {
						DialogDriver.later(b);
						return true;
					}
				}
				return false;
			}
		};
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
