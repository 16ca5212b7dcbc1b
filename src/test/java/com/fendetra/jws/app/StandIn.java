package com.fendetra.jws.app;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;


import com.fendetra.jws.common.CommonConfiguration;

import fendetra.pki.toolkit.testpkiToolkit;
import host.AppletHost;
import server.StandInServers;

/**
 * Test helper: the stand-in servers started in this process (once) on free loopback ports (the CA's folder
 * and code file in a new folder under user.home), and the applet pointed at them. What the run leaves
 * under user.home is removed when the JVM ends, so later test classes see only their own certificates.
 */
final class StandIn {
	static final String PASSWORD = "servers1234";
	final StandInServers servers;
	final CC_MultiBrowserApplet applet;
	private final File codes;
	/**
	 * The one instance per JVM. start() is synchronized, so test classes run in parallel still
	 * share one set of servers and one applet.
	 */
	private static StandIn started;

	/** The stand-in servers and the applet of this JVM, started on first use. */
	static synchronized StandIn start() throws Exception {
		if (started == null) {
			started = new StandIn();
		}
		return started;
	}

	StandIn() throws Exception {
		File home = new File(System.getProperty("user.home"));
		// Files.createTempDirectory needs its parent folder to exist.
		home.mkdirs();
		File dir = Files.createTempDirectory(home.toPath(), "servers").toFile();
		codes = new File(dir, "codes.txt");
		// The code file must exist before the servers start, and register() appends to it later.
		// StandInCa's register skips lines starting with "#", so this header never matches a
		// reference number.
		Files.write(codes.toPath(), "# reference-number authorisation-code identification-number subject\n".getBytes());
		Properties settings = new Properties();
		settings.setProperty("data", new File(dir, "ca").getPath());
		settings.setProperty("codes", codes.getPath());
		servers = new StandInServers(settings);
		// Another test class's CA certificates would be the applet's cached roots, not this CA's.
		delete(new File(home, "NPKI"));
		applet = AppletHost.startApplet();
		applet.SetCommonInfoFromVal("127.0.0.1", "" + servers.caPort(), "127.0.0.1", "" + servers.ldapPort(), "", "", "", "1", "2.999.1.1");
		CommonConfiguration.setTIME_SERVER_IP("127.0.0.1");
		CommonConfiguration.setTIME_SERVER_PORT("" + servers.timePort());
		// Clean-up runs once, at JVM exit, not after each test class.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> cleanUp(home, dir)));
	}

	/** Removes what the run left under user.home: the issued certificates, the CA certificates fetched into ~/NPKI, the CA's folder. */
	private static void cleanUp(File home, File dir) {
		try {
			// The CA's certificates are read before its folder is deleted, because they are needed
			// afterwards to find the copies fetched into ~/NPKI.
			List<byte[]> cas = Arrays.asList(Files.readAllBytes(new File(dir, "ca/root.der").toPath()), Files.readAllBytes(new File(dir, "ca/ca.der").toPath()));
			delete(dir);
			delete(new File(home, "NPKI/FendeTra"));
			for (String folder : new String[] { "KISA", "TestCA" }) {
				File[] files = new File(home, "NPKI/" + folder).listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					// A folder gives null, which equals neither certificate. So only files
					// byte-identical to this run's root or CA certificate are removed.
					byte[] content = files[i].isFile() ? Files.readAllBytes(files[i].toPath()) : null;
					if (Arrays.equals(cas.get(0), content) || Arrays.equals(cas.get(1), content)) {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
			// another test's clean-up got there first
		}
	}

	static void delete(File folder) throws Exception {
		if (folder.exists()) {
			// Reverse order puts children before their folder, since File.delete fails on a folder
			// that is not empty.
			Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** Registers a new reference number (returned with its authorisation code) for the subject cn=name()...,ou=personal,o=TestCA,c=KR. */
	String[] register(String name) throws Exception {
		// Eight hex characters. For example, "3f2a9c1b" gives ref3f2a9c1b, auth-3f2a9c1b and
		// cn=Name()3f2a9c1b, so repeated names stay distinct.
		String id = UUID.randomUUID().toString().substring(0, 8);
		String[] code = { "ref" + id, "auth-" + id, "cn=" + name + "()" + id + ",ou=personal,o=TestCA,c=KR" };
		// Every registration carries the same identification number.
		String line = code[0] + " " + code[1] + " 8001011234567 " + code[2] + "\n";
		Files.write(codes.toPath(), line.getBytes(), StandardOpenOption.APPEND);
		return code;
	}

	/** Issues a certificate pair for name through the toolkit, saved as the issue dialog saves it; returns its folder. */
	File issue(String name) throws Exception {
		String[] code = register(name);
		testpkiToolkit tk = new testpkiToolkit();
		// A non-zero result is a failure, and its text is in errmessage.
		if (tk.IssueCertificate("127.0.0.1".getBytes(), servers.caPort(), code[0].getBytes(), code[1].getBytes(), PASSWORD.getBytes(), 1) != 0) {
			throw new AssertionError(tk.errmessage);
		}
		// The cn ends in the random id, so each issue gets its own folder. cleanUp removes
		// NPKI/FendeTra as a whole.
		File folder = new File(System.getProperty("user.home"), "NPKI/FendeTra/USER/" + code[2]);
		folder.mkdirs();
		Files.write(new File(folder, "signCert.der").toPath(), tk.GetSignCertFromCMP());
		Files.write(new File(folder, "signPri.key").toPath(), tk.GetSignPriFromCMP());
		Files.write(new File(folder, "kmCert.der").toPath(), tk.GetKmCertFromCMP());
		Files.write(new File(folder, "kmPri.key").toPath(), tk.GetKmPriFromCMP());
		return folder;
	}
}
