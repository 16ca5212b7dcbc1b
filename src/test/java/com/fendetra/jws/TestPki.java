package com.fendetra.jws;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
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
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

import fendetra.pki.toolkit.NpkiKeys;

/**
 * Test helper: a root CA {@code o=KISA,c=KR} and a CA {@code cn=TestCA,o=TestCA,c=KR}, made once per
 * user.home (keys kept in {@code ~/TestPki}), their certificates in {@code ~/NPKI/KISA} and
 * {@code ~/NPKI/TestCA} named {@code <SKI>_<decimal serial>.der} as CertCAUtils looks for them, and
 * user certificate pairs (policy 2.999.1.1 with a CPS and a notice, as NPKI certificates have) in
 * {@code ~/NPKI/TestCA/USER/<subject dn>/}: signCert.der, signPri.key
 * (PBES2), kmCert.der, kmPri.key (PBES1), both keys under {@link #PASSWORD} carrying R, the signing
 * certificate's VID made of {@link #IDN} and R. The first user made in a JVM clears the USER folder,
 * so a test class sees only the users it made.
 */
public final class TestPki {
	public static final String PASSWORD = "test1234!";
	public static final String IDN = "8001011234567";
	public static final String CRL_DN = "cn=dp1,ou=crldp,o=TestCA,c=KR";
	public static final String ARL_DN = "cn=arl,ou=crldp,o=KISA,c=KR";
	public static final X500Name ROOT_NAME = new X500Name("C=KR,O=KISA");
	public static final X500Name CA_NAME = new X500Name("C=KR,O=TestCA,CN=TestCA");

	public static X509Certificate rootCert, caCert;
	public static PrivateKey rootKey, caKey;
	/**
	 * This is set once per JVM, so only the first user() call clears the USER folder.
	 */
	private static boolean cleared;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Subject DN as the toolkit prints it (also the folder name), e.g. cn=Hong()...,ou=personal,o=TestCA,c=KR. */
	public final String dn;
	public final File folder;
	/**
	 * R is 20 random bytes per user, put into both keys and the signing VID.
	 */
	public final byte[] r = new byte[20];
	public X509Certificate signCert, kmCert;
	public PrivateKey signKey, kmKey;

	private TestPki(String name) {
		dn = "cn=" + name + "()0012345678901234,ou=personal,o=TestCA,c=KR";
		folder = new File(npki(), "TestCA/USER/" + dn);
		RANDOM.nextBytes(r);
	}

	/** Makes a user (name = first argument, default Hong) under -Duser.home and prints its DN, for runs by hand. */
	public static void main(String[] args) throws Exception {
		System.out.println(user(args.length > 0 ? args[0] : "Hong").dn);
	}

	/** R as the applet's GetRFromKey returns it: lower-case hex. */
	public String rHex() {
		return Hex.toHexString(r);
	}

	/** The root CA and CA, made on first use in this user.home; their certificates (re)written under ~/NPKI. */
	public static synchronized void ca() throws Exception {
		// The keys and certificates are loaded once per JVM, but the certificates are rewritten
		// under ~/NPKI on every call.
		if (caKey == null) {
			File dir = new File(System.getProperty("user.home"), "TestPki");
			File[] files = { new File(dir, "root.der"), new File(dir, "root.p8"), new File(dir, "ca.der"), new File(dir, "ca.p8") };
			// ca.p8 is written last, so its presence means all four files were written.
			if (!files[3].isFile()) {
				KeyPair root = keyPair(), ca = keyPair();
				byte[] rootDer = cert(ROOT_NAME, root.getPublic(), ROOT_NAME, root.getPrivate(), null, BigInteger.ONE, true, null).getEncoded();
				// The root certificate is parsed so the CA's authority key identifier can take its
				// key and serial.
				X509Certificate r = convert(rootDer);
				// Serials 1 and 2 are fixed. With the kept keys, the CA file names stay the same
				// across runs.
				byte[] caDer = cert(CA_NAME, ca.getPublic(), ROOT_NAME, root.getPrivate(), r, BigInteger.TWO, true, ARL_DN + "?authorityRevocationList").getEncoded();
				dir.mkdirs();
				Files.write(files[0].toPath(), rootDer);
				Files.write(files[1].toPath(), root.getPrivate().getEncoded());
				Files.write(files[2].toPath(), caDer);
				Files.write(files[3].toPath(), ca.getPrivate().getEncoded());
			}
			// The files are read back even when just made, so both paths give certificates parsed
			// from the stored bytes.
			rootCert = convert(Files.readAllBytes(files[0].toPath()));
			caCert = convert(Files.readAllBytes(files[2].toPath()));
			KeyFactory kf = KeyFactory.getInstance("RSA");
			rootKey = kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(files[1].toPath())));
			caKey = kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(files[3].toPath())));
		}
		write(new File(npki(), "KISA/" + fileName(rootCert)), rootCert.getEncoded());
		write(new File(npki(), "TestCA/" + fileName(caCert)), caCert.getEncoded());
	}

	/** A new certificate pair for cn={@code name}()0012345678901234 (realName {@code name}), valid from yesterday for a year. */
	public static synchronized TestPki user(String name) throws Exception {
		ca();
		if (!cleared) {
			delete(new File(npki(), "TestCA/USER"));
			cleared = true;
		}
		TestPki u = new TestPki(name);
		X500Name subject = new X500Name("C=KR,O=TestCA,OU=personal,CN=" + name + "()0012345678901234");
		KeyPair sign = keyPair(), km = keyPair();
		// Only the signing certificate gets the VID. A null extra marks the KM certificate.
		u.signCert = cert(subject, sign.getPublic(), CA_NAME, caKey, caCert, null, false, NpkiKeys.identifyData(name, IDN, u.r));
		u.kmCert = cert(subject, km.getPublic(), CA_NAME, caKey, caCert, null, false, null);
		u.signKey = sign.getPrivate();
		u.kmKey = km.getPrivate();
		write(new File(u.folder, "signCert.der"), u.signCert.getEncoded());
		// signPri.key takes 1 and kmPri.key takes 0. The class comment gives these as PBES2 and
		// PBES1.
		write(new File(u.folder, "signPri.key"), NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(u.signKey, u.r), PASSWORD.getBytes(), 1));
		write(new File(u.folder, "kmCert.der"), u.kmCert.getEncoded());
		write(new File(u.folder, "kmPri.key"), NpkiKeys.encrypt(NpkiKeys.privateKeyInfo(u.kmKey, u.r), PASSWORD.getBytes(), 0));
		return u;
	}

	/** extra: for a CA (serial given) the ARL point; for a user the signing VID (GeneralNames) or null for the KM certificate. */
	private static X509Certificate cert(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey, X509Certificate issuerCert,
			BigInteger serial, boolean isCa, Object extra) throws Exception {
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		long now = System.currentTimeMillis();
		// A random 63-bit serial is never negative and fits in 8 bytes.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial != null ? serial : new BigInteger(63, RANDOM),
				new Date(now - 86400000L), new Date(now + (isCa ? 3650L : 365L) * 86400000L), subject, key);
		b.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
		if (issuerCert != null) {
			// The key id is built from the issuer's key the same way as the issuer's own SKI, so
			// the two match.
			byte[] keyId = SubjectKeyIdentifier.getInstance(utils.createSubjectKeyIdentifier(issuerCert.getPublicKey())).getKeyIdentifier();
			X500Name issuerOfIssuer = X500Name.getInstance(issuerCert.getIssuerX500Principal().getEncoded());
			b.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(keyId,
					new GeneralNames(new GeneralName(issuerOfIssuer)), issuerCert.getSerialNumber()));
		}
		if (isCa) {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else {
			// A VID in extra marks a signing certificate, which gets signature usages. Without
			// one, the KM certificate gets key encipherment.
			b.addExtension(Extension.keyUsage, true, new KeyUsage(extra != null ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation : KeyUsage.keyEncipherment));
			DERSequence qualifiers = new DERSequence(new ASN1Encodable[] { new PolicyQualifierInfo("http://127.0.0.1/cps.html"),
					new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, "test certificate")) });
			b.addExtension(Extension.certificatePolicies, false, new DERSequence(new PolicyInformation(new ASN1ObjectIdentifier("2.999.1.1"), qualifiers)));
			if (extra != null) {
				b.addExtension(Extension.subjectAlternativeName, false, (GeneralNames) extra);
			}
		}
		if (issuerCert != null) {
			// For a CA, extra is the ARL path, while users point at CRL_DN. The root gets no
			// point, having no issuer certificate.
			String dp = "ldap://127.0.0.1:10389/" + (isCa ? extra : CRL_DN + "?certificateRevocationList");
			DistributionPointName name = new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, dp)));
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(name, null, null) }));
		}
		return convert(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded());
	}

	private static String fileName(X509Certificate c) throws Exception {
		byte[] ski = SubjectKeyIdentifier.getInstance(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(c.getPublicKey())).getKeyIdentifier();
		// The name is the upper-case hex SKI and the decimal serial, so serial 2 gives
		// <SKI>_2.der.
		return Hex.toHexString(ski).toUpperCase() + "_" + c.getSerialNumber() + ".der";
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static X509Certificate convert(byte[] der) throws Exception {
		return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));
	}

	private static File npki() {
		return new File(System.getProperty("user.home"), "NPKI");
	}

	private static void write(File f, byte[] data) throws Exception {
		// Parent folders are made first, since the USER/<dn> folder may have just been deleted.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/**
	 * Children are deleted first, as File.delete fails on a non-empty folder. A missing folder
	 * lists as null and nothing is deleted.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
