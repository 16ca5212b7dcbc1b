/*
 * Part of the stand-in for the native toolkit library (libCCWJapi64.so), which can't be had: the
 * natives for certificates, private keys, R and VID, PFX and password change, reached through the
 * JNI shim (stubs/toolkit/native/CCWJapi.c), with BouncyCastle. Results go to the callers through
 * testpkiToolkit's Set* callbacks; an exception becomes errcode -1 in the shim.
 */
package fendetra.pki.toolkit;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

final class ToolkitBackend {
	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
			"keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
	private static final int[] KEY_USAGE_BITS = { KeyUsage.digitalSignature, KeyUsage.nonRepudiation, KeyUsage.keyEncipherment,
			KeyUsage.dataEncipherment, KeyUsage.keyAgreement, KeyUsage.keyCertSign, KeyUsage.cRLSign, KeyUsage.encipherOnly, KeyUsage.decipherOnly };

	private ToolkitBackend() {
	}

	/** All certificate slots of certDer (the 2nd argument is not a length), formatted as the callers read them. */
	static int GetExtractCertInfo(testpkiToolkit tk, byte[] certDer, int unused) throws Exception {
		byte[] empty = new byte[0];
		reset(tk);
		tk.SetVersion(empty); tk.SetSerial(empty); tk.SetSignatureAlgId(empty); tk.SetIssuer(empty); tk.SetSubject(empty);
		tk.SetSubjectPublicKeyAlgId(empty); tk.SetFrom(empty); tk.SetTo(empty); tk.Setsignature(empty); tk.SetsubjectAltName(empty);
		tk.SetissuerAltName(empty); tk.SetkeyUsage(empty); tk.SetextKeyUsage(empty); tk.Setpolicy(empty); tk.SetCertpolicy(empty);
		tk.SetCertpolicyCPSuri(empty); tk.SetCertpolicyExplicitText(empty); tk.SetpolicyMapping(empty); tk.SetbasicConstraint(empty);
		tk.SetpolicyConstraint(empty); tk.SetdistributionPoints(empty); tk.SetauthorityKeyId(empty); tk.SetauthorityCertIssuer(empty);
		tk.SetauthorityCertSerialNumber(empty); tk.SetsubjectKeyId(empty); tk.SetpublicKey(empty); tk.SetauthorityInfoAccess(empty);
		tk.SetPolicyIDs(empty);
		Certificate c = Certificate.getInstance(ASN1Primitive.fromByteArray(certDer));
		SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		tk.SetVersion(("V" + c.getVersionNumber()).getBytes());
		tk.SetSerial(hex(c.getSerialNumber().getValue()));
		tk.SetSignatureAlgId(algorithmName(c.getSignatureAlgorithm().getAlgorithm()).getBytes());
		tk.SetIssuer(dn(c.getIssuer()).getBytes());
		tk.SetSubject(dn(c.getSubject()).getBytes());
		ASN1ObjectIdentifier keyAlg = c.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm();
		tk.SetSubjectPublicKeyAlgId((keyAlg.equals(PKCSObjectIdentifiers.rsaEncryption) ? "RSAEncryption" : keyAlg.getId()).getBytes());
		tk.SetFrom(date.format(c.getStartDate().getDate()).getBytes());
		tk.SetTo(date.format(c.getEndDate().getDate()).getBytes());
		tk.Setsignature(Hex.toHexString(c.getSignature().getOctets()).toUpperCase().getBytes());
		tk.SetpublicKey(Hex.toHexString(c.getSubjectPublicKeyInfo().getPublicKeyData().getOctets()).toUpperCase().getBytes());
		tk.SetnRemainDate((int) ((c.getEndDate().getDate().getTime() - System.currentTimeMillis()) / 86400000L));
		Extensions ext = c.getTBSCertificate().getExtensions();
		if (ext == null) {
			return 0;
		}
		GeneralNames san = GeneralNames.fromExtensions(ext, Extension.subjectAlternativeName);
		if (san != null) {
			tk.SetsubjectAltName(names(san).getBytes());
		}
		GeneralNames ian = GeneralNames.fromExtensions(ext, Extension.issuerAlternativeName);
		if (ian != null) {
			tk.SetissuerAltName(names(ian).getBytes());
		}
		KeyUsage ku = KeyUsage.fromExtensions(ext);
		if (ku != null) {
			List<String> usages = new ArrayList<String>();
			for (int i = 0; i < KEY_USAGES.length; i++) {
				if (ku.hasUsages(KEY_USAGE_BITS[i])) {
					usages.add(KEY_USAGES[i]);
				}
			}
			tk.SetkeyUsage(String.join(", ", usages).getBytes());
		}
		ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(ext);
		if (eku != null) {
			List<String> oids = new ArrayList<String>();
			for (Object p : eku.getUsages()) {
				oids.add(p.toString());
			}
			tk.SetextKeyUsage(String.join(",", oids).getBytes());
		}
		CertificatePolicies policies = CertificatePolicies.fromExtensions(ext);
		if (policies != null && policies.getPolicyInformation().length > 0) {
			List<String> oids = new ArrayList<String>();
			for (PolicyInformation p : policies.getPolicyInformation()) {
				oids.add(p.getPolicyIdentifier().getId());
			}
			PolicyInformation first = policies.getPolicyInformation()[0];
			tk.Setpolicy(oids.get(0).getBytes());
			tk.SetCertpolicy(oids.get(0).getBytes());
			tk.SetPolicyIDs(String.join(",", oids).getBytes());
			for (int i = 0; first.getPolicyQualifiers() != null && i < first.getPolicyQualifiers().size(); i++) {
				PolicyQualifierInfo q = PolicyQualifierInfo.getInstance(first.getPolicyQualifiers().getObjectAt(i));
				if (q.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_cps)) {
					tk.SetCertpolicyCPSuri(((ASN1String) q.getQualifier()).getString().getBytes());
				} else if (q.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_unotice)
						&& UserNotice.getInstance(q.getQualifier()).getExplicitText() != null) {
					tk.SetCertpolicyExplicitText(UserNotice.getInstance(q.getQualifier()).getExplicitText().getString().getBytes());
				}
			}
		}
		tk.SetpolicyMapping(text(ext, Extension.policyMappings));
		tk.SetbasicConstraint(text(ext, Extension.basicConstraints));
		tk.SetpolicyConstraint(text(ext, Extension.policyConstraints));
		CRLDistPoint dps = CRLDistPoint.fromExtensions(ext);
		if (dps != null) {
			String uri = null;
			for (DistributionPoint dp : dps.getDistributionPoints()) {
				if (dp.getDistributionPoint() != null && dp.getDistributionPoint().getType() == 0) {
					for (GeneralName n : GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames()) {
						String s = n.getTagNo() == GeneralName.uniformResourceIdentifier ? ((ASN1String) n.getName()).getString() : null;
						if (s != null && (uri == null || !uri.startsWith("ldap://") && s.startsWith("ldap://"))) {
							uri = s;
						}
					}
				}
			}
			if (uri != null) {
				tk.SetdistributionPoints(("fullName=" + uri).getBytes());
			}
		}
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.fromExtensions(ext);
		if (aki != null) {
			if (aki.getKeyIdentifierObject() != null) {
				tk.SetauthorityKeyId(Hex.toHexString(aki.getKeyIdentifierObject().getOctets()).toUpperCase().getBytes());
			}
			for (int i = 0; aki.getAuthorityCertIssuer() != null && i < aki.getAuthorityCertIssuer().getNames().length; i++) {
				GeneralName n = aki.getAuthorityCertIssuer().getNames()[i];
				if (n.getTagNo() == GeneralName.directoryName) {
					tk.SetauthorityCertIssuer(dn(X500Name.getInstance(n.getName())).getBytes());
					break;
				}
			}
			if (aki.getAuthorityCertSerialNumber() != null) {
				tk.SetauthorityCertSerialNumber(hex(aki.getAuthorityCertSerialNumber()));
			}
		}
		SubjectKeyIdentifier ski = SubjectKeyIdentifier.fromExtensions(ext);
		if (ski != null) {
			tk.SetsubjectKeyId(Hex.toHexString(ski.getKeyIdentifier()).toUpperCase().getBytes());
		}
		AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(ext);
		if (aia != null) {
			for (AccessDescription ad : aia.getAccessDescriptions()) {
				if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
						&& ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
					tk.SetauthorityInfoAccess(("OCSP=" + ((ASN1String) ad.getAccessLocation().getName()).getString()).getBytes());
					break;
				}
			}
		}
		return 0;
	}

	/** The PrivateKeyInfo DER (attributes kept) of an encrypted key file; a wrong password fails. */
	static int GetPrivateKeyInfo(testpkiToolkit tk, byte[] encKey, byte[] password) throws Exception {
		reset(tk);
		tk.SetGetPrivateKeyInfo(NpkiKeys.decrypt(encKey, password));
		return 0;
	}

	/** R of the key, as lower-case hex text. */
	static int GetRFromKey(testpkiToolkit tk, byte[] encKey, byte[] password, int domain) throws Exception {
		reset(tk);
		byte[] r = NpkiKeys.random(NpkiKeys.decrypt(encKey, password));
		if (r == null) {
			return fail(tk, "the private key has no random value (R)");
		}
		tk.SetGetRFromKey(Hex.toHexString(r).getBytes());
		return 0;
	}

	/** The key without R, still encrypted under the same password and scheme, and R as raw bytes. */
	static int DetachPrivateKeyAndRandom(testpkiToolkit tk, byte[] encKey, byte[] password, int domain, int oldNew) throws Exception {
		reset(tk);
		byte[] info = NpkiKeys.decrypt(encKey, password);
		byte[] r = NpkiKeys.random(info);
		if (r == null) {
			return fail(tk, "the private key has no random value (R)");
		}
		PrivateKeyInfo pki = PrivateKeyInfo.getInstance(info);
		byte[] bare = new PrivateKeyInfo(pki.getPrivateKeyAlgorithm(), pki.parsePrivateKey()).getEncoded();
		tk.SetDetachPrivateKey(NpkiKeys.encrypt(bare, password, scheme(encKey)));
		tk.SetGetRFromKey(r);
		return 0;
	}

	/** 0 when the certificate's VID is that of (idn, R); R comes as hex text of either case. */
	static int ValidCert_VID(testpkiToolkit tk, byte[] certDer, byte[] rHex, byte[] idn, int domain) throws Exception {
		reset(tk);
		if (!NpkiKeys.checkVid(certDer, new String(idn).trim(), Hex.decode(new String(rHex).trim()))) {
			return fail(tk, "the identification number or R does not match the certificate's VID");
		}
		return 0;
	}

	/** PKCS#12 of the pairs; the keys go in as they are (they must open with password), so R stays. */
	static int MakePfx(testpkiToolkit tk, byte[] password, byte[] signCert, byte[] signPri, byte[] kmCert, byte[] kmPri, byte[] caPubs)
			throws Exception {
		reset(tk);
		PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
		byte[][][] pairs = { { signCert, signPri }, { kmCert, kmPri } };
		for (int i = 0; i < pairs.length; i++) {
			if (i == 0 || pairs[i][0] != null && pairs[i][1] != null) {
				NpkiKeys.decrypt(pairs[i][1], password);
				DEROctetString id = new DEROctetString(new byte[] { (byte) (i + 1) });
				pfx.addData(new PKCS12SafeBagBuilder(new X509CertificateHolder(pairs[i][0])).addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, id).build());
				pfx.addData(new PKCS12SafeBag(new SafeBag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag, EncryptedPrivateKeyInfo.getInstance(pairs[i][1]),
						new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DERSet(id))))));
			}
		}
		if (caPubs != null) {
			ASN1InputStream in = new ASN1InputStream(caPubs);
			for (ASN1Primitive p = in.readObject(); p != null; p = in.readObject()) {
				pfx.addData(new PKCS12SafeBagBuilder(Certificate.getInstance(p)).build());
			}
		}
		tk.SetPfx(pfx.build(new BcPKCS12MacCalculatorBuilder(), new String(password).toCharArray()).getEncoded("DER"));
		return 0;
	}

	/** The sign/KM certificates and keys of a PKCS#12 (keys as signPri.key bytes under password); other certificates as CaPubs. */
	static int ParsePfx(testpkiToolkit tk, byte[] password, byte[] pfxBytes) throws Exception {
		reset(tk);
		char[] pwd = new String(password).toCharArray();
		PKCS12PfxPdu pfx = new PKCS12PfxPdu(pfxBytes);
		if (pfx.hasMac() && !pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), pwd)) {
			return fail(tk, "wrong PFX password");
		}
		List<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>();
		List<byte[]> keys = new ArrayList<byte[]>();
		for (org.bouncycastle.asn1.pkcs.ContentInfo ci : pfx.getContentInfos()) {
			PKCS12SafeBagFactory f = ci.getContentType().equals(PKCSObjectIdentifiers.encryptedData)
					? new PKCS12SafeBagFactory(ci, new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pwd)) : new PKCS12SafeBagFactory(ci);
			for (PKCS12SafeBag bag : f.getSafeBags()) {
				if (bag.getBagValue() instanceof X509CertificateHolder) {
					certs.add((X509CertificateHolder) bag.getBagValue());
				} else if (bag.getBagValue() instanceof PKCS8EncryptedPrivateKeyInfo) {
					byte[] enc = ((PKCS8EncryptedPrivateKeyInfo) bag.getBagValue()).getEncoded();
					try {
						NpkiKeys.decrypt(enc, password);
					} catch (Exception e) { // a key under PKCS#12 PBE: stored again in signPri.key form
						PrivateKeyInfo info = ((PKCS8EncryptedPrivateKeyInfo) bag.getBagValue())
								.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pwd));
						enc = NpkiKeys.encrypt(info.getEncoded(), password, 1);
					}
					keys.add(enc);
				}
			}
		}
		ByteArrayOutputStream caPubs = new ByteArrayOutputStream();
		for (X509CertificateHolder cert : certs) {
			byte[] key = null;
			BigInteger modulus = ((RSAPublicKey) java.security.KeyFactory.getInstance("RSA").generatePublic(
					new java.security.spec.X509EncodedKeySpec(cert.getSubjectPublicKeyInfo().getEncoded()))).getModulus();
			for (byte[] k : keys) {
				if (((RSAPrivateKey) NpkiKeys.privateKey(NpkiKeys.decrypt(k, password))).getModulus().equals(modulus)) {
					key = k;
				}
			}
			KeyUsage ku = cert.getExtensions() == null ? null : KeyUsage.fromExtensions(cert.getExtensions());
			if (key == null) {
				caPubs.write(cert.getEncoded());
			} else if (ku != null && ku.hasUsages(KeyUsage.keyEncipherment) && !ku.hasUsages(KeyUsage.digitalSignature)) {
				tk.SetKmCertFromPfx(cert.getEncoded());
				tk.SetKmPriFromPfx(key);
			} else {
				tk.SetSignCertFromPfx(cert.getEncoded());
				tk.SetSignPriFromPfx(key);
				tk.userCert = cert.getEncoded();
				tk.userCertlen = tk.userCert.length;
			}
		}
		if (caPubs.size() > 0) {
			tk.SetCaPubsFromPfx(caPubs.toByteArray());
		}
		return tk.GetSignCertFromPfx() == null ? fail(tk, "no signing certificate with its key in the PFX") : 0;
	}

	/** Both keys decrypted with oldPwd and encrypted again under newPwd with their own scheme; the KM key only when given. */
	static int ChangeCertPwd(testpkiToolkit tk, byte[] oldPwd, byte[] newPwd, byte[] signPri, byte[] kmPri) throws Exception {
		reset(tk);
		byte[] sign = NpkiKeys.encrypt(NpkiKeys.decrypt(signPri, oldPwd), newPwd, scheme(signPri));
		byte[] km = kmPri == null ? null : NpkiKeys.encrypt(NpkiKeys.decrypt(kmPri, oldPwd), newPwd, scheme(kmPri));
		tk.SetChangeCertSignPri(sign);
		tk.SetChangeCertKmPri(km);
		return 0;
	}

	/** Clears the error of an earlier call: callers reuse toolkit objects. */
	static void reset(testpkiToolkit tk) {
		tk.errcode = 0;
		tk.errmessage = null;
	}

	static int fail(testpkiToolkit tk, String message) {
		tk.errcode = -1;
		tk.errmessage = message;
		return -1;
	}

	/** keyProtAlg of an encrypted key: 0 = PBES1 SEED, 1 = anything else (written as PBES2). */
	private static int scheme(byte[] encKey) {
		return EncryptedPrivateKeyInfo.getInstance(encKey).getEncryptionAlgorithm().getAlgorithm().equals(NpkiKeys.PBE_SHA1_SEED) ? 0 : 1;
	}

	/** Display text of an extension, empty when absent. */
	private static byte[] text(Extensions ext, ASN1ObjectIdentifier oid) {
		Extension x = ext.getExtension(oid);
		return x == null ? new byte[0] : x.getParsedValue().toString().getBytes();
	}

	private static byte[] hex(BigInteger value) {
		return value.toString(16).toUpperCase().getBytes();
	}

	private static String algorithmName(ASN1ObjectIdentifier oid) {
		String[][] names = { { "1.2.840.113549.1.1.11", "SHA256WithRSAEncryption" }, { "1.2.840.113549.1.1.5", "SHA1WithRSAEncryption" },
				{ "1.2.840.113549.1.1.12", "SHA384WithRSAEncryption" }, { "1.2.840.113549.1.1.13", "SHA512WithRSAEncryption" },
				{ "1.2.840.113549.1.1.4", "MD5WithRSAEncryption" } };
		for (String[] n : names) {
			if (n[0].equals(oid.getId())) {
				return n[1];
			}
		}
		return oid.getId();
	}

	/** NPKI style: most specific RDN first, lower-case types, values verbatim, "," without spaces. */
	static String dn(X500Name name) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		RDN[] rdns = name.getRDNs();
		for (int i = rdns.length - 1; i >= 0; i--) {
			AttributeTypeAndValue[] values = rdns[i].getTypesAndValues();
			for (int j = 0; j < values.length; j++) {
				String type = BCStyle.INSTANCE.oidToDisplayName(values[j].getType());
				ASN1Encodable v = values[j].getValue();
				sb.append(j > 0 ? "+" : sb.length() > 0 ? "," : "");
				sb.append(type != null ? type.toLowerCase() : values[j].getType().getId()).append('=');
				sb.append(v instanceof ASN1String ? ((ASN1String) v).getString() : Hex.toHexString(v.toASN1Primitive().getEncoded("DER")));
			}
		}
		return sb.toString();
	}

	/** Display text of general names: realName=... for identifyData, otherwise type:value. */
	private static String names(GeneralNames names) throws Exception {
		List<String> out = new ArrayList<String>();
		for (GeneralName n : names.getNames()) {
			if (n.getTagNo() == GeneralName.otherName) {
				OtherName o = OtherName.getInstance(n.getName());
				ASN1Encodable v = o.getValue();
				out.add(o.getTypeID().equals(NpkiKeys.IDENTIFY_DATA) && v instanceof ASN1Sequence
						&& ((ASN1Sequence) v).getObjectAt(0) instanceof ASN1String
						? "realName=" + ((ASN1String) ((ASN1Sequence) v).getObjectAt(0)).getString() : "otherName:" + o.getTypeID());
			} else if (n.getTagNo() == GeneralName.directoryName) {
				out.add("directoryName:" + dn(X500Name.getInstance(n.getName())));
			} else {
				out.add(n.toString());
			}
		}
		return String.join(", ", out);
	}
}
