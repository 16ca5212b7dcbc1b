/*
 * Stand-in for the servers the program talks to, which can't be had, all on 127.0.0.1: the CA with
 * its R-value service (StandInCa) at CMP_CAIP:CMP_CMPPORT, the directory (an in-memory LDAP server
 * holding the CA certificates, CRL and ARL) and the time server (RFC 868). One command starts them
 * (README, "Stand-in servers"):
 *
 *   java -cp target/security.jar server.StandInServers stubs/server/servers.properties
 *
 * The arguments are settings files and key=value settings, later ones winning: ca.port, ldap.port,
 * time.port (0 = any free port), data (the CA's folder) and codes (the file of registered reference
 * numbers and authorisation codes).
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.function.Consumer;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class StandInServers {
	public static final String HOST = "127.0.0.1";
	private final InMemoryDirectoryServer ldap;
	private final ServerSocket ca, time;

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ca.port", "4502");
		settings.setProperty("ldap.port", "10389");
		// RFC 868 assigns the time service port 37 over both TCP and UDP. This stub defaults to
		// 10037 and answers only over TCP.
		settings.setProperty("time.port", "10037");
		settings.setProperty("data", "stand-in-ca");
		settings.setProperty("codes", "codes.txt");
		for (String arg : args) {
			if (arg.contains("=")) {
				settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				try (InputStream in = new FileInputStream(arg)) {
					settings.load(in);
				}
			}
		}
		StandInServers servers = new StandInServers(settings);
		System.out.println("CA (and R values) on " + HOST + ":" + servers.caPort() + ", directory on ldap://" + HOST + ":" + servers.ldapPort()
				+ ", time server on " + HOST + ":" + servers.timePort() + "; CA folder " + new File(settings.getProperty("data")).getAbsolutePath()
				+ ", codes from " + new File(settings.getProperty("codes")).getAbsolutePath());
		Thread.currentThread().join();
	}

	/** Starts the three servers with these settings (keys as in main). */
	public StandInServers(Properties settings) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=KR");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(HOST), port(settings, "ldap.port"), null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.startListening();
		StandInCa authority = new StandInCa(new File(settings.getProperty("data")), new File(settings.getProperty("codes")), ldap,
				"ldap://" + HOST + ":" + ldap.getListenPort());
		ca = listen(port(settings, "ca.port"), authority::handle);
		time = listen(port(settings, "time.port"), socket -> {
			// RFC 868: the seconds since 1900-01-01 00:00 UTC, 4 bytes big-endian, then close.
			try (Socket s = socket) {
				s.getOutputStream().write(ByteBuffer.allocate(4).putInt((int) (System.currentTimeMillis() / 1000 + 2208988800L)).array());
			} catch (IOException e) {
				System.out.println("time: " + e);
			}
		});
	}

	public int caPort() {
		return ca.getLocalPort();
	}

	public int ldapPort() {
		return ldap.getListenPort();
	}

	public int timePort() {
		return time.getLocalPort();
	}

	public void stop() throws IOException {
		ca.close();
		time.close();
		ldap.shutDown(true);
	}

	private static int port(Properties settings, String key) {
		return Integer.parseInt(settings.getProperty(key, "0").trim());
	}

	/** A server socket on HOST:port whose connections are each handled on a thread of their own. */
	private static ServerSocket listen(int port, Consumer<Socket> handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					if (server.isClosed()) {
						// accepted while stop() was closing the server: not answered
						socket.close();
					} else {
						daemon(() -> handler.accept(socket));
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return server;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
