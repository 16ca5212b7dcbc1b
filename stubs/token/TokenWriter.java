/*
 * Stand-in for a secure-token vendor's tool that stores an NPKI certificate pair on the token
 * (the program's own import, PKCS11Helper.setCertAndPrikey, unwraps the key with DES3-CBC, which
 * SoftHSM2 doesn't offer). It puts signCert.der/signPri.key and kmCert.der/kmPri.key of a
 * certificate folder on the first token of a PKCS#11 module in the layout PKCS11Helper reads and
 * writes: private key, public key and certificate with the certificate's subject key identifier as
 * CKA_ID and the labels PRIKEY=, PUBKEY=, Cert=<hex id>, and the key's VID random R in a
 * private data object R4VID=<hex id>. The private key is created from its parts.
 *
 *   java -cp security.jar token.TokenWriter /usr/lib/softhsm/libsofthsm2.so PIN certificate-folder password
 */
package token;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;

import fendetra.pki.toolkit.NpkiKeys;
import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;

import static sun.security.pkcs11.wrapper.PKCS11Constants.*;

public class TokenWriter {

	public static void main(String[] args) throws Exception {
		for (String name : new String[] { "sign", "km" }) {
			File cert = new File(args[2], name + "Cert.der");
			if (cert.isFile()) {
				byte[] key = Files.readAllBytes(new File(args[2], name + "Pri.key").toPath());
				put(args[0], args[1], Files.readAllBytes(cert.toPath()), NpkiKeys.decrypt(key, args[3].getBytes()));
			}
		}
	}

	/** Puts the certificate (DER) and its key (PKCS#8 PrivateKeyInfo DER, R as its attribute) on the module's first token. */
	public static void put(String module, String pin, byte[] certDer, byte[] privateKeyInfo) throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(certDer));
		byte[] id = SubjectKeyIdentifier.fromExtensions(new X509CertificateHolder(certDer).getExtensions()).getKeyIdentifier();
		String hex = Hex.toHexString(id);
		boolean sign = cert.getKeyUsage()[0];
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) NpkiKeys.privateKey(privateKeyInfo);
		byte[] r = NpkiKeys.random(privateKeyInfo);

		PKCS11 p11 = PKCS11.getInstance(new File(module).getCanonicalPath(), "C_GetFunctionList", null, false);
		long session = p11.C_OpenSession(p11.C_GetSlotList(true)[0], CKF_SERIAL_SESSION | CKF_RW_SESSION, null, null);
		try {
			p11.C_Login(session, CKU_USER, pin.toCharArray());
			p11.C_CreateObject(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(CKA_CLASS, CKO_PRIVATE_KEY),
					new CK_ATTRIBUTE(CKA_KEY_TYPE, CKK_RSA), new CK_ATTRIBUTE(CKA_TOKEN, true), new CK_ATTRIBUTE(CKA_PRIVATE, true),
					new CK_ATTRIBUTE(CKA_SENSITIVE, true), new CK_ATTRIBUTE(CKA_EXTRACTABLE, false), new CK_ATTRIBUTE(CKA_SIGN, true),
					new CK_ATTRIBUTE(CKA_DECRYPT, !sign), new CK_ATTRIBUTE(CKA_UNWRAP, true), new CK_ATTRIBUTE(CKA_ID, id),
					new CK_ATTRIBUTE(CKA_LABEL, ("PRIKEY=" + hex).getBytes()), new CK_ATTRIBUTE(CKA_MODULUS, key.getModulus()),
					new CK_ATTRIBUTE(CKA_PUBLIC_EXPONENT, key.getPublicExponent()),
					new CK_ATTRIBUTE(CKA_PRIVATE_EXPONENT, key.getPrivateExponent()), new CK_ATTRIBUTE(CKA_PRIME_1, key.getPrimeP()),
					new CK_ATTRIBUTE(CKA_PRIME_2, key.getPrimeQ()), new CK_ATTRIBUTE(CKA_EXPONENT_1, key.getPrimeExponentP()),
					new CK_ATTRIBUTE(CKA_EXPONENT_2, key.getPrimeExponentQ()), new CK_ATTRIBUTE(CKA_COEFFICIENT, key.getCrtCoefficient()) });
			p11.C_CreateObject(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(CKA_CLASS, CKO_PUBLIC_KEY),
					new CK_ATTRIBUTE(CKA_KEY_TYPE, CKK_RSA), new CK_ATTRIBUTE(CKA_TOKEN, true), new CK_ATTRIBUTE(CKA_PRIVATE, false),
					new CK_ATTRIBUTE(CKA_WRAP, true), new CK_ATTRIBUTE(CKA_ENCRYPT, !sign), new CK_ATTRIBUTE(CKA_VERIFY, sign),
					new CK_ATTRIBUTE(CKA_MODULUS, key.getModulus()), new CK_ATTRIBUTE(CKA_PUBLIC_EXPONENT, key.getPublicExponent()),
					new CK_ATTRIBUTE(CKA_ID, id), new CK_ATTRIBUTE(CKA_LABEL, ("PUBKEY=" + hex).getBytes()) });
			p11.C_CreateObject(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE),
					new CK_ATTRIBUTE(CKA_CERTIFICATE_TYPE, CKC_X_509), new CK_ATTRIBUTE(CKA_TOKEN, true),
					new CK_ATTRIBUTE(CKA_VALUE, certDer), new CK_ATTRIBUTE(CKA_ID, id),
					new CK_ATTRIBUTE(CKA_SUBJECT, cert.getSubjectX500Principal().getEncoded()),
					new CK_ATTRIBUTE(CKA_LABEL, ("Cert=" + hex).getBytes()) });
			if (r != null) {
				p11.C_CreateObject(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(CKA_CLASS, CKO_DATA),
						new CK_ATTRIBUTE(CKA_TOKEN, true), new CK_ATTRIBUTE(CKA_PRIVATE, true), new CK_ATTRIBUTE(CKA_MODIFIABLE, false),
						new CK_ATTRIBUTE(CKA_APPLICATION, "Licensed PKI Application".getBytes()), new CK_ATTRIBUTE(CKA_VALUE, r),
						new CK_ATTRIBUTE(CKA_LABEL, ("R4VID=" + hex).getBytes()) });
			}
			p11.C_Logout(session);
		} finally {
			p11.C_CloseSession(session);
		}
	}
}
