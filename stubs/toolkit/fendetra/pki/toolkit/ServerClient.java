/*
 * Part of the stand-in for the native toolkit library (libCCWJapi64.so), which can't be had: its
 * calls to servers. IssueCertificate, RenewalCertificate and RevokeCertificate talk to the CA
 * stand-in (stubs/server/StandInCa, whose handle() describes the frames); the keys are made here and
 * handed back only as signPri.key/kmPri.key bytes with R inside. RSAKeyEncryption serves
 * FindServerRValue. SetTimeFromTimeServer reads an RFC 868 time server and keeps the difference to
 * the local clock in this process (now()), leaving the machine's clock alone.
 */
package fendetra.pki.toolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import server.StandInCa;

public final class ServerClient {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The time server's clock minus the local clock, in milliseconds, from the last SetTimeFromTimeServer. */
	private static volatile long offset;

	private ServerClient() {
	}

	/** The current time as the toolkit sees it: the local clock moved by the last time server reading. */
	public static long now() {
		return System.currentTimeMillis() + offset;
	}

	/** A new certificate pair for the reference number and authorisation code, the keys under password (keyProtAlg 0 = PBES1, 1 = PBES2). */
	public static int IssueCertificate(testpkiToolkit tk, byte[] caHost, int caPort, byte[] refNum, byte[] authCode, byte[] password, int keyProtAlg)
			throws Exception {
		ToolkitBackend.reset(tk);
		KeyPair sign = keyPair(), km = keyPair();
		byte[] r = new byte[20];
		RANDOM.nextBytes(r);
		byte[] data = concat(refNum, sign.getPublic().getEncoded(), km.getPublic().getEncoded(), r);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(authCode, "HmacSHA256"));
		byte[][] reply = call(tk, caHost, caPort, 'I', refNum, sign.getPublic().getEncoded(), km.getPublic().getEncoded(), r,
				sign(sign.getPrivate(), data), mac.doFinal(data));
		return reply == null ? tk.errcode : pair(tk, reply, sign, km, r, password, keyProtAlg);
	}

	/** A new certificate pair in place of signCert, asked for with its key signPri (opened with password), the new keys under the same password. */
	public static int RenewalCertificate(testpkiToolkit tk, byte[] caHost, int caPort, byte[] signCert, byte[] signPri, byte[] password, int keyProtAlg)
			throws Exception {
		ToolkitBackend.reset(tk);
		PrivateKey old = NpkiKeys.privateKey(NpkiKeys.decrypt(signPri, password));
		KeyPair sign = keyPair(), km = keyPair();
		byte[] r = new byte[20];
		RANDOM.nextBytes(r);
		byte[] data = concat(signCert, sign.getPublic().getEncoded(), km.getPublic().getEncoded(), r);
		byte[][] reply = call(tk, caHost, caPort, 'U', signCert, sign.getPublic().getEncoded(), km.getPublic().getEncoded(), r, sign(old, data),
				sign(sign.getPrivate(), data));
		return reply == null ? tk.errcode : pair(tk, reply, sign, km, r, password, keyProtAlg);
	}

	/** Revokes (or with reason 6 suspends) signCert and, when given, kmCert, asked for with the key signPri opened with password. */
	public static int RevokeCertificate(testpkiToolkit tk, byte[] caHost, int caPort, byte[] signCert, byte[] signPri, byte[] password, byte[] kmCert,
			int reason) throws Exception {
		ToolkitBackend.reset(tk);
		PrivateKey key = NpkiKeys.privateKey(NpkiKeys.decrypt(signPri, password));
		byte[] km = kmCert == null ? new byte[0] : kmCert;
		byte[] why = ByteBuffer.allocate(4).putInt(reason).array();
		return call(tk, caHost, caPort, 'R', signCert, km, why, sign(key, concat(signCert, km, why))) == null ? tk.errcode : 0;
	}

	/** data encrypted (RSA, PKCS#1 v1.5) to serverPublicKey: a certificate, a SubjectPublicKeyInfo or an RSAPublicKey, DER. */
	public static int RSAKeyEncryption(testpkiToolkit tk, byte[] data, byte[] serverPublicKey) throws Exception {
		ToolkitBackend.reset(tk);
		PublicKey key;
		try {
			key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(serverPublicKey)).getPublicKey();
		} catch (Exception notCertificate) {
			try {
				key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(serverPublicKey));
			} catch (Exception notKeyInfo) {
				RSAPublicKey k = RSAPublicKey.getInstance(serverPublicKey);
				key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
			}
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, key);
		tk.SetRSAKeyEncryption(rsa.doFinal(data));
		return 0;
	}

	/** Reads the RFC 868 time server at host:port and keeps its difference to the local clock for now(). */
	public static int SetTimeFromTimeServer(testpkiToolkit tk, byte[] host, int port, int type) throws Exception {
		ToolkitBackend.reset(tk);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(new String(host), port), 10000);
			socket.setSoTimeout(10000);
			long seconds = new DataInputStream(socket.getInputStream()).readInt() & 0xffffffffL;
			offset = (seconds - 2208988800L) * 1000 - System.currentTimeMillis();
		}
		return 0;
	}

	/** Stores the CA's certificates and CaPubs and the new keys, R inside both, under password. */
	private static int pair(testpkiToolkit tk, byte[][] reply, KeyPair sign, KeyPair km, byte[] r, byte[] password, int keyProtAlg)
			throws Exception {
		tk.SetSignCertFromCMP(reply[0]);
		tk.SetSignPriFromCMP(NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(sign.getPrivate(), r), password, keyProtAlg));
		tk.SetKmCertFromCMP(reply[1]);
		tk.SetKmPriFromCMP(NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(km.getPrivate(), r), password, keyProtAlg));
		tk.SetCaPubsFromCMP(reply[2]);
		return 0;
	}

	/** Sends one request to the CA and returns its fields, or null with errcode/errmessage set when the CA refuses. */
	private static byte[][] call(testpkiToolkit tk, byte[] host, int port, char type, byte[]... fields) throws Exception {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(new String(host), port), 10000);
			socket.setSoTimeout(60000);
			StandInCa.send(socket.getOutputStream(), type, StandInCa.fields(fields));
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] body = new byte[in.readInt() - 1];
			int status = in.read();
			in.readFully(body);
			if (status != 0) {
				tk.errcode = -1;
				tk.errmessage = new String(body, StandardCharsets.UTF_8);
				return null;
			}
			return StandInCa.fields(body);
		}
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(data);
		return s.sign();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}
}
