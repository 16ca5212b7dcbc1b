/*
 * Stand-in for the phone vendor's library, which can't be had: the "phone" is a folder, named by
 * the system property jubikey.phone.dir (default ~/JUBIKeyPhone), holding the signing certificate
 * signCert.der and its key signPri.key. tranx2PC takes them from there, tranx2Phone stores what
 * setCert and setKey gave.
 */
package kr.co.JUBIKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JDialog;

public class JUBIKeyManager {

	private byte[] cert;
	private byte[] key;

	private File phoneDir() {
		return new File(System.getProperty("jubikey.phone.dir",
				System.getProperty("user.home") + File.separator + "JUBIKeyPhone"));
	}

	/** The vendor's settings (channel, company) have no meaning for a folder. */
	public void setUBIKeyParam(String paramName, String paramValue) {
	}

	public void setParentDlg(JDialog parentDlg) {
	}

	/** Reads the certificate and key from the phone; -1 when there is nothing to take. */
	public int tranx2PC() {
		File certFile = new File(phoneDir(), "signCert.der");
		File keyFile = new File(phoneDir(), "signPri.key");
		if (!certFile.isFile() || !keyFile.isFile()) {
			return -1;
		}
		try {
			cert = Files.readAllBytes(certFile.toPath());
			key = Files.readAllBytes(keyFile.toPath());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Stores the certificate and key given to the phone; -1 when either is missing. */
	public int tranx2Phone() {
		if (cert == null || key == null) {
			return -1;
		}
		try {
			File dir = phoneDir();
			dir.mkdirs();
			Files.write(new File(dir, "signCert.der").toPath(), cert);
			Files.write(new File(dir, "signPri.key").toPath(), key);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public byte[] getCert() {
		return cert;
	}

	public byte[] getKey() {
		return key;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}
}
