/*
 * Stand-in for the CA (the CMP server at CMP_CAIP:CMP_CMPPORT), which can't be had. It keeps a root CA
 * o=KISA,c=KR and a CA cn=TestCA,o=TestCA,c=KR in its folder (made on first start). It issues signing
 * and key-management certificate pairs for the reference numbers and authorisation codes registered in
 * its code file, renews them and revokes or suspends them, and publishes its certificates, CRL and ARL
 * in the directory. On the same port it answers FindServerRValue's R-value exchange. Its other client
 * is the toolkit stand-in's ServerClient; handle() describes the frames.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import fendetra.pki.toolkit.NpkiKeys;

public class StandInCa {
	static final String ROOT_DN = "o=KISA,c=KR", CA_DN = "cn=TestCA,o=TestCA,c=KR";
	static final String CRL_DN = "cn=dp1,ou=crldp,o=TestCA,c=KR", ARL_DN = "cn=arl,ou=crldp,o=KISA,c=KR";
	private static final long DAY = 86400000L;
	private static final SecureRandom RANDOM = new SecureRandom();
	private final File dir, codes;
	private final InMemoryDirectoryServer ldap;
	private final String ldapUrl;
	private PrivateKey rootKey, caKey;
	X509Certificate rootCert, caCert;
	/** Issued certificates by serial: identification number, R in hex, then the revocation reason and time once revoked. */
	private final Map<BigInteger, String[]> issued = new LinkedHashMap<BigInteger, String[]>();

	/** The CA of folder dir (made there on first start), its codes registered in the file codes, publishing in ldap (reached at ldapUrl). */
	StandInCa(File dir, File codes, InMemoryDirectoryServer ldap, String ldapUrl) throws Exception {
		this.dir = dir;
		this.codes = codes;
		this.ldap = ldap;
		this.ldapUrl = ldapUrl;
		if (!new File(dir, "ca.key").isFile()) {
			dir.mkdirs();
			KeyPair root = keyPair(), ca = keyPair();
			X509v3CertificateBuilder b = builder(name(ROOT_DN), root.getPublic(), null, 7300);
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
			rootCert = sign(b, root.getPrivate());
			b = builder(name(CA_DN), ca.getPublic(), rootCert, 3650);
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
			write("root.der", rootCert.getEncoded());
			write("root.key", root.getPrivate().getEncoded());
			write("ca.der", sign(b, root.getPrivate()).getEncoded());
			write("ca.key", ca.getPrivate().getEncoded());
		}
		rootCert = certificate(read("root.der"));
		caCert = certificate(read("ca.der"));
		rootKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(read("root.key")));
		caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(read("ca.key")));
		File list = new File(dir, "issued.txt");
		for (String line : list.isFile() ? Files.readAllLines(list.toPath()) : new ArrayList<String>()) {
			String[] f = line.trim().split(" ");
			issued.put(new BigInteger(f[0], 16), Arrays.copyOfRange(f, 1, f.length));
		}
		ldap.add(entry("c=KR", null, null));
		ldap.add(entry(ROOT_DN, "cACertificate", rootCert.getEncoded()));
		ldap.add(entry("ou=crldp," + ROOT_DN, null, null));
		ldap.add(entry(ARL_DN, "authorityRevocationList", crl(rootCert, rootKey, false)));
		ldap.add(entry("o=TestCA,c=KR", null, null));
		ldap.add(entry(CA_DN, "cACertificate", caCert.getEncoded()));
		ldap.add(entry("ou=crldp,o=TestCA,c=KR", null, null));
		ldap.add(entry(CRL_DN, "certificateRevocationList", crl(caCert, caKey, true)));
	}

	/**
	 * Answers one connection. Each frame is length (4 bytes, big-endian, counting what follows it),
	 * type (1 byte) and body. Type 0x20 opens FindServerRValue's R-value exchange. ServerClient sends
	 * 'I' (issue: reference number, signing and KM public keys, R, proof of possession, HMAC under the
	 * authorisation code), 'U' (renew: old signing certificate, new public keys, R, signature with the
	 * old key, proof of possession) or 'R' (revoke: signing certificate, KM certificate or nothing,
	 * reason, signature); the body is a list of fields, each a 4-byte length and its bytes. The answer
	 * has type 0 and the fields (the signing and KM certificates and CaPubs), or type 1 and a message.
	 */
	void handle(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int length = in.readInt(), type = in.read();
			byte[] body = new byte[length - 1];
			in.readFully(body);
			if (type == 0x20) {
				rValue(in, out);
				return;
			}
			byte[][] f = fields(body);
			try {
				byte[][] reply = type == 'I' ? issue(f) : type == 'U' ? renew(f) : type == 'R' ? revoke(f) : null;
				if (reply == null) {
					throw new GeneralSecurityException("unknown request " + type);
				}
				send(out, 0, fields(reply));
			} catch (Exception e) {
				System.out.println("CA: refused: " + e.getMessage());
				send(out, 1, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (EOFException e) {
			// closed without a request, as the reachability check does
		} catch (Exception e) {
			System.out.println("CA: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private synchronized byte[][] issue(byte[][] f) throws Exception {
		String[] code = register(new String(f[0]));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(code[1].getBytes(), "HmacSHA256"));
		byte[] data = concat(f[0], f[1], f[2], f[3]);
		if (!MessageDigest.isEqual(mac.doFinal(data), f[5])) {
			throw new GeneralSecurityException("the authorisation code does not match the reference number");
		}
		return pair(name(code[3]), code[2], data, f, 4);
	}

	private synchronized byte[][] renew(byte[][] f) throws Exception {
		X509Certificate old = own(f[0]);
		String[] record = issued.get(old.getSerialNumber());
		if (record.length > 2) {
			throw new GeneralSecurityException("the certificate is revoked");
		}
		byte[] data = concat(f[0], f[1], f[2], f[3]);
		verify(old.getPublicKey(), data, f[4], "the request is not signed with the certificate's key");
		return pair(X500Name.getInstance(old.getSubjectX500Principal().getEncoded()), record[0], data, f, 5);
	}

	private synchronized byte[][] revoke(byte[][] f) throws Exception {
		X509Certificate cert = own(f[0]);
		verify(cert.getPublicKey(), concat(f[0], f[1], f[2]), f[3], "the request is not signed with the certificate's key");
		int reason = ByteBuffer.wrap(f[2]).getInt();
		if (reason < 0 || reason > 10 || reason == 7) {
			throw new GeneralSecurityException("no such revocation reason: " + reason);
		}
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		certs.add(cert);
		if (f[1].length > 0 && own(f[1]).getSubjectX500Principal().equals(cert.getSubjectX500Principal())) {
			certs.add(own(f[1]));
		}
		for (X509Certificate c : certs) {
			String[] record = issued.get(c.getSerialNumber());
			if (record.length > 2 && !(record[2].equals("6") && reason != 6)) {
				throw new GeneralSecurityException("the certificate is already revoked");
			}
			issued.put(c.getSerialNumber(), new String[] { record[0], record[1], String.valueOf(reason), String.valueOf(System.currentTimeMillis()) });
			System.out.println("CA: revoked serial " + c.getSerialNumber().toString(16) + " (reason " + reason + ")");
		}
		save();
		publishCrls();
		return new byte[0][];
	}

	/** New signing and KM certificates for the public keys f[1], f[2] and R f[3], after checking the proof of possession f[pop] over data. */
	private byte[][] pair(X500Name subject, String idn, byte[] data, byte[][] f, int pop) throws Exception {
		PublicKey signKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(f[1]));
		PublicKey kmKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(f[2]));
		verify(signKey, data, f[pop], "no proof of possession of the new key");
		String cn = IETFUtils.valueToString(subject.getRDNs(BCStyle.CN)[0].getFirst().getValue());
		String realName = cn.indexOf('(') < 0 ? cn : cn.substring(0, cn.indexOf('('));
		X509Certificate sign = user(subject, signKey, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, NpkiKeys.identifyData(realName, idn, f[3]));
		X509Certificate km = user(subject, kmKey, KeyUsage.keyEncipherment, null);
		for (X509Certificate c : new X509Certificate[] { sign, km }) {
			issued.put(c.getSerialNumber(), new String[] { idn, Hex.toHexString(f[3]) });
		}
		save();
		System.out.println("CA: issued serials " + sign.getSerialNumber().toString(16) + " and " + km.getSerialNumber().toString(16) + " to "
				+ sign.getSubjectX500Principal());
		return new byte[][] { sign.getEncoded(), km.getEncoded(), concat(caCert.getEncoded(), rootCert.getEncoded()) };
	}

	private X509Certificate user(X500Name subject, PublicKey key, int keyUsage, GeneralNames vid) throws Exception {
		X509v3CertificateBuilder b = builder(subject, key, caCert, 365);
		b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		PolicyQualifierInfo notice = new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, "Stand-in CA test certificate"));
		b.addExtension(Extension.certificatePolicies, false,
				new DERSequence(new PolicyInformation(new ASN1ObjectIdentifier("2.999.1.1"), new DERSequence(notice))));
		if (vid != null) {
			b.addExtension(Extension.subjectAlternativeName, false, vid);
		}
		return sign(b, caKey);
	}

	/** A certificate for subject and key, issued by issuer (null: self-signed) for that many days, with the key ids and the CRL point. */
	private X509v3CertificateBuilder builder(X500Name subject, PublicKey key, X509Certificate issuer, int days) throws Exception {
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		long now = System.currentTimeMillis();
		X500Name issuerName = issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		BigInteger serial = new BigInteger(issuer == null || issuer == rootCert ? 31 : 63, RANDOM);
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, serial, new Date(now - 600000), new Date(now + days * DAY), subject, key);
		b.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
		if (issuer != null) {
			byte[] keyId = SubjectKeyIdentifier.getInstance(utils.createSubjectKeyIdentifier(issuer.getPublicKey())).getKeyIdentifier();
			GeneralNames issuerOfIssuer = new GeneralNames(new GeneralName(X500Name.getInstance(issuer.getIssuerX500Principal().getEncoded())));
			b.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(keyId, issuerOfIssuer, issuer.getSerialNumber()));
			String point = ldapUrl + "/" + (issuer == rootCert ? ARL_DN + "?authorityRevocationList;binary" : CRL_DN + "?certificateRevocationList;binary");
			GeneralNames uri = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, point));
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(uri), null, null) }));
		}
		return b;
	}

	/** Signs and publishes the CA's CRL (its revoked certificates with their reasons) and the root's ARL (no CA is revoked). */
	private void publishCrls() throws Exception {
		byte[] crl = crl(caCert, caKey, true), arl = crl(rootCert, rootKey, false);
		ldap.modify(CRL_DN, new Modification(ModificationType.REPLACE, "certificateRevocationList", crl));
		ldap.modify(ARL_DN, new Modification(ModificationType.REPLACE, "authorityRevocationList", arl));
	}

	private byte[] crl(X509Certificate issuer, PrivateKey key, boolean entries) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()), now);
		b.setNextUpdate(new Date(now.getTime() + 7 * DAY));
		for (Map.Entry<BigInteger, String[]> e : issued.entrySet()) {
			if (entries && e.getValue().length > 2) {
				b.addCRLEntry(e.getKey(), new Date(Long.parseLong(e.getValue()[3])), Integer.parseInt(e.getValue()[2]));
			}
		}
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer.getPublicKey()));
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(now.getTime())));
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded();
	}

	/**
	 * FindServerRValue's exchange, after its opening frame: sends the CA certificate (hex), gets an
	 * 8-byte key under it (RSA) and the request under that key (DES-CBC, IV "01234567"), checks the
	 * signed subject in it and answers with the R kept for the signer's certificate, "ok$R$", or
	 * "nok$why$", under the same key.
	 */
	private void rValue(DataInputStream in, OutputStream out) throws Exception {
		send(out, 0x21, Hex.toHexString(caCert.getEncoded()).getBytes());
		int length = in.readInt();
		in.read();
		// This frame's length counts its body only (FindServerRValue sends one more byte than it counts).
		ByteBuffer body = ByteBuffer.wrap(new byte[length]);
		in.readFully(body.array());
		byte[] wrapped = new byte[body.getShort() & 0xffff];
		body.get(wrapped);
		byte[] request = new byte[body.getShort() & 0xffff];
		body.get(request);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, caKey);
		byte[] key = rsa.doFinal(wrapped);
		String reply;
		try {
			reply = "ok$" + rOf(new String(des(key, Cipher.DECRYPT_MODE, request))) + "$";
		} catch (Exception e) {
			System.out.println("CA: R refused: " + e.getMessage());
			reply = "nok$" + e.getMessage() + "$";
		}
		send(out, 0x21, Hex.toHexString(des(key, Cipher.ENCRYPT_MODE, reply.getBytes())).getBytes());
	}

	/** The R of the certificate that signed the request "random$type=random$dn=<subject>$signeddata=<Base64 SignedData of the subject>$". */
	private synchronized String rOf(String request) throws Exception {
		String dn = null, signed = null;
		for (String part : request.split("\\$")) {
			dn = part.startsWith("dn=") ? part.substring(3) : dn;
			signed = part.startsWith("signeddata=") ? part.substring(11) : signed;
		}
		CMSSignedData data = new CMSSignedData(Base64.decode(signed));
		SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder holder = (X509CertificateHolder) data.getCertificates().getMatches(signer.getSID()).iterator().next();
		if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder))) {
			throw new GeneralSecurityException("the signature does not verify");
		}
		X509Certificate cert = own(holder.getEncoded());
		String content = new String((byte[]) data.getSignedContent().getContent(), "EUC-KR");
		if (!content.equals(dn) || !new X500Principal(dn).equals(cert.getSubjectX500Principal())) {
			throw new GeneralSecurityException("the signed subject is not the signer's");
		}
		String[] record = issued.get(cert.getSerialNumber());
		if (record.length > 2) {
			throw new GeneralSecurityException("the certificate is revoked");
		}
		System.out.println("CA: R sent for serial " + cert.getSerialNumber().toString(16));
		return record[1];
	}

	/** A certificate this CA issued, within its validity. */
	private X509Certificate own(byte[] der) throws Exception {
		X509Certificate cert = certificate(der);
		cert.verify(caCert.getPublicKey());
		if (!issued.containsKey(cert.getSerialNumber())) {
			throw new GeneralSecurityException("not a certificate of this CA");
		}
		cert.checkValidity();
		return cert;
	}

	/** The registered line "reference-number authorisation-code identification-number subject" of this reference number. */
	private String[] register(String reference) throws Exception {
		for (String line : Files.readAllLines(codes.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 4);
			if (!line.trim().startsWith("#") && f.length == 4 && f[0].equals(reference)) {
				return f;
			}
		}
		throw new GeneralSecurityException("unknown reference number " + reference);
	}

	private void save() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<BigInteger, String[]> e : issued.entrySet()) {
			sb.append(e.getKey().toString(16)).append(' ').append(String.join(" ", e.getValue())).append('\n');
		}
		write("issued.txt", sb.toString().getBytes());
	}

	static byte[] des(byte[] key, int mode, byte[] data) throws Exception {
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		des.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec("01234567".getBytes()));
		return des.doFinal(data);
	}

	private static void verify(PublicKey key, byte[] data, byte[] signature, String message) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(key);
		s.update(data);
		if (!s.verify(signature)) {
			throw new GeneralSecurityException(message);
		}
	}

	public static void send(OutputStream out, int type, byte[] body) throws IOException {
		out.write(ByteBuffer.allocate(5 + body.length).putInt(1 + body.length).put((byte) type).put(body).array());
		out.flush();
	}

	public static byte[] fields(byte[]... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (byte[] f : fields) {
			out.writeInt(f.length);
			out.write(f);
		}
		return bytes.toByteArray();
	}

	public static byte[][] fields(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		List<byte[]> fields = new ArrayList<byte[]>();
		while (in.available() > 0) {
			byte[] f = new byte[in.readInt()];
			in.readFully(f);
			fields.add(f);
		}
		return fields.toArray(new byte[0][]);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	private static Entry entry(String dn, String attribute, byte[] value) {
		Entry e = new Entry(dn);
		e.addAttribute("objectClass", "top");
		if (attribute != null) {
			e.addAttribute(attribute, value);
		}
		return e;
	}

	private static X500Name name(String dn) {
		return X500Name.getInstance(new X500Principal(dn).getEncoded());
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static X509Certificate sign(X509v3CertificateBuilder b, PrivateKey key) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
	}

	private static X509Certificate certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private void write(String name, byte[] data) throws IOException {
		Files.write(new File(dir, name).toPath(), data);
	}
}
