/*
 * Compares the applet's hash and Base64 functions, for strings and for files in a temporary
 * folder, against results computed with the JDK's MessageDigest and Base64. It also checks that a
 * PNG given to SetTitleImage shows as an icon in the certificate dialog that GetUserDN opens.
 * shows finds that icon by walking the dialog's component tree.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestPki;

import host.AppletHost;

/** Hash and Base64 of a text or a file; the page's title image in the certificate dialog. */
class HashBase64JobTest {
	static CC_MultiBrowserApplet applet;
	@TempDir
	File dir;

	@BeforeAll
	static void setUp() {
		applet = AppletHost.startApplet();
	}

	/**
	 * Builds the expected value: the Base64 of the SHA-1 digest, which is the form GetHashData and
	 * GetHashFile are expected to return for "SHA1".
	 */
	static String sha1(byte[] data) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
	}

	@Test
	void hashOfATextAndOfAFile() throws Exception {
		assertEquals(sha1("hello".getBytes()), applet.GetHashData("hello", "SHA1"));
		File in = new File(dir, "in.bin");
		// The bytes 0 and 0xff make sure the file hash is taken over raw bytes and not over
		// decoded text.
		Files.write(in.toPath(), new byte[] { 0, 1, 2, (byte) 0xff });
		assertEquals(sha1(new byte[] { 0, 1, 2, (byte) 0xff }), applet.GetHashFile(in.getPath(), "SHA1"));
	}

	@Test
	void base64OfATextComesBack() throws Exception {
		String b64 = applet.GetBase64Encode("hello 한글");
		// The expected value uses getBytes() with the JVM's default charset, so this test relies
		// on the applet encoding with that same charset.
		assertEquals(Base64.getEncoder().encodeToString("hello 한글".getBytes()), b64);
		assertEquals("hello 한글", applet.GetBase64Decode(b64));
		// These bytes are KSC5601 rather than the default charset, so "한글" comes back only when
		// the two-argument form decodes with the named charset.
		assertEquals("한글", applet.GetBase64Decode(Base64.getMimeEncoder().encodeToString("한글".getBytes("KSC5601")), "KSC5601"));
	}

	@Test
	void base64OfAFileComesBack() throws Exception {
		File in = new File(dir, "in.bin"), b64 = new File(dir, "in.b64"), back = new File(dir, "back.bin");
		byte[] data = { 0, 1, 2, (byte) 0xff, 'x' };
		Files.write(in.toPath(), data);
		// The file functions report success as the string "0", not as an int.
		assertEquals("0", applet.GetBase64EncodeFile(in.getPath(), b64.getPath()));
		// The .b64 file must hold exactly the basic encoder's output, with no line breaks.
		assertEquals(Base64.getEncoder().encodeToString(data), new String(Files.readAllBytes(b64.toPath())));
		assertEquals("0", applet.GetBase64DecodeFile(b64.getPath(), back.getPath()));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
	}

	@Test
	void titleImageShowsInTheCertificateDialog() throws Exception {
		TestPki user = TestPki.user("Hong");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The dialog is recognised by an icon of exactly 37 by 11 pixels, so this size must match
		// the numbers passed to shows.
		ImageIO.write(new BufferedImage(37, 11, BufferedImage.TYPE_INT_RGB), "png", png);
		applet.SetTitleImage(Base64.getEncoder().encodeToString(png.toByteArray()));
		// The first step returns true only for a window that holds the 37 by 11 icon. The password
		// then finishes the selection that GetUserDN opens.
		DialogDriver driver = DialogDriver.drive((window, d) -> shows(window, 37, 11), DialogDriver.password(TestPki.PASSWORD));
		assertEquals(user.dn, applet.GetUserDN());
		// finish is called after GetUserDN has returned.
		driver.finish();
	}

	/**
	 * Searches depth-first. Because && binds tighter than ||, a component matches when it is a
	 * JLabel whose icon is width by height, or when it is a Container that holds such a label. A
	 * JLabel is itself a Container, so labels are searched too.
	 */
	static boolean shows(Container c, int width, int height) {
		for (Component x : c.getComponents()) {
			if (x instanceof JLabel && ((JLabel) x).getIcon() != null && ((JLabel) x).getIcon().getIconWidth() == width
					&& ((JLabel) x).getIcon().getIconHeight() == height || x instanceof Container && shows((Container) x, width, height)) {
				return true;
			}
		}
		return false;
	}
}
