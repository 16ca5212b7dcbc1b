/*
 * Part of the stand-in for the native toolkit library (libCCWJapi64.so), which can't be had:
 * NPKI private-key files (signPri.key/kmPri.key: PKCS#8 EncryptedPrivateKeyInfo under PBES1 SEED
 * or PBES2 with PBKDF2 and SEED-CBC, with the VID random R as the key's first attribute) and the
 * VID in a signing certificate's subjectAltName (KISA identity check), with BouncyCastle.
 */
package fendetra.pki.toolkit;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

public final class NpkiKeys {
	static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
	static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
	static final ASN1ObjectIdentifier PBE_SHA1_SEED = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	static final ASN1ObjectIdentifier SEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
	private static final int COUNT = 2048;
	private static final SecureRandom RANDOM = new SecureRandom();

	private NpkiKeys() {
	}

	/** DER PKCS#8 PrivateKeyInfo of key; when r != null it carries R as its first (only) attribute 1.2.410.200004.10.1.1.3, a BIT STRING. */
	public static byte[] privateKeyInfo(PrivateKey key, byte[] r) throws Exception {
		PrivateKeyInfo info = PrivateKeyInfo.getInstance(key.getEncoded());
		ASN1Set attributes = r == null ? null : new DERSet(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(r))));
		return new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(), attributes).getEncoded(ASN1Encoding.DER);
	}

	/** signPri.key/kmPri.key bytes: DER EncryptedPrivateKeyInfo of privateKeyInfo under password; keyProtAlg 0 = PBES1 SEED (1.2.410.200004.1.15), 1 = PBES2 (PBKDF2 + SEED-CBC). */
	public static byte[] encrypt(byte[] privateKeyInfo, byte[] password, int keyProtAlg) throws Exception {
		byte[] salt = new byte[8];
		RANDOM.nextBytes(salt);
		AlgorithmIdentifier alg;
		byte[][] keyIv;
		if (keyProtAlg == 0) {
			alg = new AlgorithmIdentifier(PBE_SHA1_SEED, new PBEParameter(salt, COUNT));
			keyIv = pbkdf1(password, salt, COUNT);
		} else {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			AlgorithmIdentifier prf = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256, DERNull.INSTANCE);
			PBKDF2Params kdf = new PBKDF2Params(salt, COUNT, 16, prf);
			alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, new PBES2Parameters(
					new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, kdf), new EncryptionScheme(SEED_CBC, new DEROctetString(iv))));
			keyIv = new byte[][] { pbkdf2(password, kdf, 16), iv };
		}
		byte[] data = cipher(true, new SEEDEngine(), keyIv, privateKeyInfo);
		return new EncryptedPrivateKeyInfo(alg, data).getEncoded(ASN1Encoding.DER);
	}

	/** The PrivateKeyInfo DER inside a signPri.key; a wrong password throws. */
	public static byte[] decrypt(byte[] encryptedKey, byte[] password) throws Exception {
		EncryptedPrivateKeyInfo epki = EncryptedPrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(encryptedKey));
		AlgorithmIdentifier alg = epki.getEncryptionAlgorithm();
		byte[] plain;
		if (alg.getAlgorithm().equals(PBE_SHA1_SEED)) {
			PBEParameter p = PBEParameter.getInstance(alg.getParameters());
			plain = cipher(false, new SEEDEngine(), pbkdf1(password, p.getSalt(), p.getIterationCount().intValue()), epki.getEncryptedData());
		} else if (alg.getAlgorithm().equals(PKCSObjectIdentifiers.id_PBES2)) {
			PBES2Parameters p = PBES2Parameters.getInstance(alg.getParameters());
			PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
			ASN1ObjectIdentifier scheme = p.getEncryptionScheme().getAlgorithm();
			BlockCipher engine;
			int keyLength;
			if (scheme.equals(SEED_CBC)) {
				engine = new SEEDEngine();
				keyLength = 16;
			} else if (scheme.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
				engine = new DESedeEngine();
				keyLength = 24;
			} else if (scheme.equals(NISTObjectIdentifiers.id_aes128_CBC) || scheme.equals(NISTObjectIdentifiers.id_aes192_CBC)
					|| scheme.equals(NISTObjectIdentifiers.id_aes256_CBC)) {
				engine = AESEngine.newInstance();
				keyLength = scheme.equals(NISTObjectIdentifiers.id_aes128_CBC) ? 16 : scheme.equals(NISTObjectIdentifiers.id_aes192_CBC) ? 24 : 32;
			} else {
				throw new IllegalArgumentException("unsupported key encryption scheme " + scheme);
			}
			byte[] iv = ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets();
			plain = cipher(false, engine, new byte[][] { pbkdf2(password, kdf, keyLength), iv }, epki.getEncryptedData());
		} else {
			throw new IllegalArgumentException("unsupported key protection " + alg.getAlgorithm());
		}
		PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(plain)).parsePrivateKey(); // a wrong password gives no key
		return plain;
	}

	/** R from a PrivateKeyInfo DER, or null when it has none. */
	public static byte[] random(byte[] privateKeyInfo) throws Exception {
		ASN1Set attributes = PrivateKeyInfo.getInstance(privateKeyInfo).getAttributes();
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			Attribute a = Attribute.getInstance(attributes.getObjectAt(i));
			if (a.getAttrType().equals(RANDOM_NUM)) {
				ASN1Encodable v = a.getAttrValues().getObjectAt(0);
				return v instanceof ASN1BitString ? ((ASN1BitString) v).getOctets() : ASN1OctetString.getInstance(v).getOctets();
			}
		}
		return null;
	}

	/** The JCA private key of a PrivateKeyInfo DER. */
	public static PrivateKey privateKey(byte[] privateKeyInfo) throws Exception {
		PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKeyInfo);
		byte[] plain = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey()).getEncoded(ASN1Encoding.DER);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(plain));
	}

	/** subjectAltName value for a signing certificate: otherName 1.2.410.200004.10.1.1 (identifyData) with realName and the VID of (idn, r). */
	public static GeneralNames identifyData(String realName, String idn, byte[] r) throws Exception {
		AlgorithmIdentifier sha256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
		DERSequence vid = new DERSequence(new ASN1Encodable[] { sha256, new DEROctetString(virtualId(sha256, idn, r)) });
		DERSequence userInfo = new DERSequence(new DERSequence(vid));
		DERSequence data = new DERSequence(new ASN1Encodable[] { new DERUTF8String(realName), userInfo });
		return new GeneralNames(new GeneralName(GeneralName.otherName, new OtherName(IDENTIFY_DATA, data)));
	}

	/** true when the certificate's identifyData VID matches (idn, r). */
	public static boolean checkVid(byte[] certDer, String idn, byte[] r) throws Exception {
		Extension san = Certificate.getInstance(certDer).getTBSCertificate().getExtensions().getExtension(Extension.subjectAlternativeName);
		if (san == null) {
			return false;
		}
		for (GeneralName name : GeneralNames.getInstance(san.getParsedValue()).getNames()) {
			if (name.getTagNo() == GeneralName.otherName && OtherName.getInstance(name.getName()).getTypeID().equals(IDENTIFY_DATA)) {
				Object[] found = new Object[2]; // the hash AlgorithmIdentifier (if any) and virtualID
				find(OtherName.getInstance(name.getName()).getValue().toASN1Primitive(), found);
				AlgorithmIdentifier alg = found[0] != null ? (AlgorithmIdentifier) found[0] : new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
				return found[1] != null && MessageDigest.isEqual((byte[]) found[1], virtualId(alg, idn, r));
			}
		}
		return false;
	}

	/** Lenient walk of identifyData: the first OCTET STRING is virtualID, the last AlgorithmIdentifier before it the hash. */
	private static void find(ASN1Primitive p, Object[] found) {
		if (found[1] != null) {
			return;
		}
		if (p instanceof ASN1OctetString) {
			found[1] = ((ASN1OctetString) p).getOctets();
		} else if (p instanceof ASN1TaggedObject) {
			find(((ASN1TaggedObject) p).getBaseObject().toASN1Primitive(), found);
		} else if (p instanceof ASN1Sequence) {
			ASN1Sequence s = (ASN1Sequence) p;
			if (s.size() > 0 && s.size() <= 2 && s.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
				found[0] = AlgorithmIdentifier.getInstance(s);
				return;
			}
			for (ASN1Encodable e : s) {
				find(e.toASN1Primitive(), found);
			}
		}
	}

	/** H(H(DER SEQUENCE{ PrintableString idn, BIT STRING r })) with H the hash of alg. */
	private static byte[] virtualId(AlgorithmIdentifier alg, String idn, byte[] r) throws Exception {
		byte[] der = new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(r) }).getEncoded(ASN1Encoding.DER);
		MessageDigest md = MessageDigest.getInstance(alg.getAlgorithm().getId());
		return md.digest(md.digest(der));
	}

	/** PBKDF1-SHA1: DK = SHA1^count(password || salt); key = DK[0..16), IV = SHA1(DK[16..20))[0..16). */
	private static byte[][] pbkdf1(byte[] password, byte[] salt, int count) throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] dk = sha1.digest(Arrays.concatenate(password, salt));
		for (int i = 1; i < count; i++) {
			dk = sha1.digest(dk);
		}
		return new byte[][] { Arrays.copyOf(dk, 16), Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16) };
	}

	private static byte[] pbkdf2(byte[] password, PBKDF2Params kdf, int keyLength) {
		ASN1ObjectIdentifier prf = kdf.getPrf().getAlgorithm();
		Digest digest = prf.equals(PKCSObjectIdentifiers.id_hmacWithSHA256) ? new SHA256Digest() : new SHA1Digest();
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(digest);
		gen.init(password, kdf.getSalt(), kdf.getIterationCount().intValue());
		int length = kdf.getKeyLength() != null ? kdf.getKeyLength().intValue() : keyLength;
		return ((KeyParameter) gen.generateDerivedParameters(length * 8)).getKey();
	}

	private static byte[] cipher(boolean encrypt, BlockCipher engine, byte[][] keyIv, byte[] data) throws Exception {
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
		c.init(encrypt, new ParametersWithIV(new KeyParameter(keyIv[0]), keyIv[1]));
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		n += c.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}
}
