/*
 * Part of the stand-in for the native toolkit library (libCCWJapi64.so), which can't be had: the
 * natives for signatures (CMS SignedData, PKCS#1), their verification, envelopes (CMS
 * EnvelopedData with SEED-CBC), hashes, Base64 and symmetric ciphers, with BouncyCastle. The JNI
 * shim forwards each native here; results go to the toolkit's Set* slots, texts as one-line Base64.
 */
package fendetra.pki.toolkit;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RC2Parameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Arrays;

public final class CryptoBackend {
	private static final String BC = "BC";

	static {
		if (Security.getProvider(BC) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private CryptoBackend() {
	}

	/**
	 * Signs the content given by SetSignData with the certificate's key (signPri.key bytes opened
	 * with password): digest option 1 = SHA-1, 2 = SHA-256; sign option 0 = CMS SignedData without
	 * the content, 1 = with the content, 2 = the raw PKCS#1 v1.5 signature; return type 1 = Base64.
	 */
	public static int CCSignedDataDo(testpkiToolkit tk, byte[] password) throws Exception {
		ToolkitBackend.reset(tk);
		byte[] cert = tk.GetSignDataCert();
		byte[] content = tk.GetSignDataContent();
		if (cert == null || tk.GetSignDataPriKey() == null || content == null || password == null) {
			return ToolkitBackend.fail(tk, "missing certificate, private key, content or password");
		}
		PrivateKey key = privateKey(tk.GetSignDataPriKey(), password);
		if (key == null) {
			return ToolkitBackend.fail(tk, "invalid password");
		}
		String alg = signatureAlgorithm(tk);
		byte[] signed;
		if (tk.GetSignDataSignOption() == 2) {
			Signature signature = Signature.getInstance(alg);
			signature.initSign(key);
			signature.update(content);
			signed = signature.sign();
		} else {
			signed = signedData(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC).build(alg, key, certificate(cert)), tk);
		}
		tk.SetSignedData(text(signed, tk.GetSignDataReturnType()));
		return 0;
	}

	/**
	 * CMS SignedData, without signed attributes, around the raw signature a secure token made over
	 * the content given by SetSignDataST; the signature must verify with the certificate.
	 */
	public static int CCSignedDataSTDo(testpkiToolkit tk) throws Exception {
		ToolkitBackend.reset(tk);
		final byte[] tokenSignature = tk.GetSTSignData();
		byte[] content = tk.GetSignDataContent();
		if (tokenSignature == null || tk.GetSignDataCert() == null || content == null) {
			return ToolkitBackend.fail(tk, "missing signature, certificate or content");
		}
		X509Certificate cert = certificate(tk.GetSignDataCert());
		final String alg = signatureAlgorithm(tk);
		Signature check = Signature.getInstance(alg);
		check.initVerify(cert.getPublicKey());
		check.update(content);
		if (!check.verify(tokenSignature)) {
			return ToolkitBackend.fail(tk, "the token's signature does not verify with its certificate");
		}
		ContentSigner given = new ContentSigner() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return new DefaultSignatureAlgorithmIdentifierFinder().find(alg);
			}

			public OutputStream getOutputStream() {
				return OutputStream.nullOutputStream();
			}

			public byte[] getSignature() {
				return tokenSignature;
			}
		};
		SignerInfoGenerator signer = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
				.setDirectSignature(true).build(given, cert);
		tk.SetSignedData(text(signedData(signer, tk), tk.GetSignDataReturnType()));
		return 0;
	}

	/**
	 * Verifies a CMS SignedData (Base64 text or DER): attached 1 = the content is inside, 0 = the
	 * content is given; the signer's certificate is cert, or the one inside. Gives back the content
	 * and the signer's certificate.
	 */
	public static int VerifySignedData(testpkiToolkit tk, byte[] signedData, byte[] content, byte[] cert, int form, int attached,
			int type) throws Exception {
		ToolkitBackend.reset(tk);
		if (signedData == null || (attached == 0 && content == null)) {
			return ToolkitBackend.fail(tk, "missing signed data or content");
		}
		byte[] der = der(signedData);
		CMSSignedData cms = attached == 0 ? new CMSSignedData(new CMSProcessableByteArray(content), der) : new CMSSignedData(der);
		if (cms.getSignedContent() == null) {
			return ToolkitBackend.fail(tk, "the signed data holds no content");
		}
		X509CertificateHolder signerCert = null;
		for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(signer.getSID());
			signerCert = cert != null ? new X509CertificateHolder(cert) : certs.isEmpty() ? null : certs.iterator().next();
			try {
				if (signerCert == null || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signerCert))) {
					return ToolkitBackend.fail(tk, "the signature does not verify");
				}
			} catch (CMSException e) {
				return ToolkitBackend.fail(tk, "the signature does not verify: " + e.getMessage());
			}
		}
		if (signerCert == null) {
			return ToolkitBackend.fail(tk, "the signed data has no signer");
		}
		tk.SetSignedContent((byte[]) cms.getSignedContent().getContent());
		tk.SetSignedCert(signerCert.getEncoded());
		return 0;
	}

	/** CMS EnvelopedData of input to the certificate (RSA key transport, SEED-CBC); enc 1 = Base64. */
	public static int EncryptData(testpkiToolkit tk, byte[] cert, byte[] input, int domain, int enc) throws Exception {
		ToolkitBackend.reset(tk);
		if (cert == null || input == null) {
			return ToolkitBackend.fail(tk, "missing certificate or data");
		}
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate(cert)).setProvider(BC));
		CMSEnvelopedData enveloped = gen.generate(new CMSProcessableByteArray(input),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.SEED_CBC).setProvider(BC).build());
		tk.SetEncryptData(text(enveloped.toASN1Structure().getEncoded(ASN1Encoding.DER), enc));
		return 0;
	}

	/** Opens a CMS EnvelopedData (Base64 text or DER) made to cert with its key (kmPri.key bytes opened with password). */
	public static int DecryptData(testpkiToolkit tk, byte[] cert, byte[] encKey, byte[] password, byte[] input, int domain, int enc)
			throws Exception {
		ToolkitBackend.reset(tk);
		if (cert == null || encKey == null || password == null || input == null) {
			return ToolkitBackend.fail(tk, "missing certificate, private key, password or data");
		}
		PrivateKey key = privateKey(encKey, password);
		if (key == null) {
			return ToolkitBackend.fail(tk, "invalid password");
		}
		CMSEnvelopedData enveloped = new CMSEnvelopedData(der(input));
		RecipientInformation recipient = enveloped.getRecipientInfos().get(new JceKeyTransRecipientId(certificate(cert)));
		if (recipient == null) {
			return ToolkitBackend.fail(tk, "the data is not encrypted to this certificate");
		}
		tk.SetDecryptData(recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC)));
		return 0;
	}

	public static int Base64Encode(testpkiToolkit tk, byte[] data) {
		ToolkitBackend.reset(tk);
		if (data == null) {
			return ToolkitBackend.fail(tk, "no data");
		}
		tk.SetBase64Encode(Base64.getEncoder().encode(data));
		return 0;
	}

	/** Decodes Base64 text (whitespace ignored, padding optional) into the slot and contentbuf/contentlen. */
	public static int Base64Decode(testpkiToolkit tk, byte[] text) {
		ToolkitBackend.reset(tk);
		if (text == null) {
			return ToolkitBackend.fail(tk, "no data");
		}
		byte[] data = decode(text);
		tk.SetBase64Decode(data);
		tk.contentbuf = data;
		tk.contentlen = data.length;
		return 0;
	}

	/** alg 1 = SHA-1, 2 = SHA-256; enc 1 = Base64 text of the digest. */
	public static int Hash(testpkiToolkit tk, byte[] data, int alg, int enc) throws Exception {
		ToolkitBackend.reset(tk);
		if (data == null || (alg != 1 && alg != 2)) {
			return ToolkitBackend.fail(tk, "no data or unknown hash algorithm " + alg);
		}
		tk.SetHash(text(MessageDigest.getInstance(alg == 1 ? "SHA-1" : "SHA-256").digest(data), enc));
		return 0;
	}

	/** cipher 1 = SEED, 2 = 3DES, 3 = RC2, 4 = DES, in CBC mode with PKCS#5 padding; enc 1 = Base64 output; option (2 or 3) is not used. */
	public static int SymmEncryption(testpkiToolkit tk, int cipher, int option, byte[] key, byte[] iv, byte[] data, int enc)
			throws Exception {
		ToolkitBackend.reset(tk);
		PaddedBufferedBlockCipher c = symmetric(cipher, true, key, iv);
		if (c == null || data == null) {
			return ToolkitBackend.fail(tk, "unknown cipher " + cipher + ", or no key, IV or data");
		}
		tk.SetSymmEncryption(text(run(c, data), enc));
		return 0;
	}

	/** The reverse of SymmEncryption; enc 1 = Base64 input. */
	public static int SymmDecryption(testpkiToolkit tk, int cipher, int option, byte[] key, byte[] iv, byte[] data, int enc)
			throws Exception {
		ToolkitBackend.reset(tk);
		PaddedBufferedBlockCipher c = symmetric(cipher, false, key, iv);
		if (c == null || data == null) {
			return ToolkitBackend.fail(tk, "unknown cipher " + cipher + ", or no key, IV or data");
		}
		tk.SetSymmDecryption(run(c, enc == 1 ? decode(data) : data));
		return 0;
	}

	/** The key inside signPri.key/kmPri.key bytes, or null when the password does not open it. */
	private static PrivateKey privateKey(byte[] encKey, byte[] password) {
		try {
			return NpkiKeys.privateKey(NpkiKeys.decrypt(encKey, password));
		} catch (Exception e) {
			return null;
		}
	}

	private static String signatureAlgorithm(testpkiToolkit tk) {
		return tk.GetSignDataMsgDigestOption() == 2 ? "SHA256withRSA" : "SHA1withRSA";
	}

	/** DER CMS SignedData of the SetSignData content with the signer and its certificate; sign option 1 keeps the content inside. */
	private static byte[] signedData(SignerInfoGenerator signer, testpkiToolkit tk) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(signer);
		gen.addCertificate(new JcaX509CertificateHolder(certificate(tk.GetSignDataCert())));
		return gen.generate(new CMSProcessableByteArray(tk.GetSignDataContent()), tk.GetSignDataSignOption() == 1).getEncoded(ASN1Encoding.DER);
	}

	private static X509Certificate certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Base64 text when enc is 1, else the bytes themselves. */
	private static byte[] text(byte[] data, int enc) {
		return enc == 1 ? Base64.getEncoder().encode(data) : data;
	}

	private static byte[] decode(byte[] text) {
		return Base64.getDecoder().decode(new String(text, StandardCharsets.ISO_8859_1).replaceAll("\\s", ""));
	}

	/** DER from Base64 text, or the bytes themselves when they are no Base64. */
	private static byte[] der(byte[] input) {
		try {
			return decode(input);
		} catch (IllegalArgumentException e) {
			return input;
		}
	}

	private static PaddedBufferedBlockCipher symmetric(int cipher, boolean encrypt, byte[] key, byte[] iv) {
		if (key == null || iv == null) {
			return null;
		}
		BlockCipher engine;
		CipherParameters keyParameter;
		switch (cipher) {
		case 1:
			engine = new SEEDEngine();
			keyParameter = new KeyParameter(Arrays.copyOf(key, 16));
			break;
		case 2:
			engine = new DESedeEngine();
			keyParameter = new KeyParameter(Arrays.copyOf(key, key.length <= 16 ? 16 : 24));
			break;
		case 3:
			engine = new RC2Engine();
			keyParameter = new RC2Parameters(key);
			break;
		case 4:
			engine = new DESEngine();
			keyParameter = new KeyParameter(Arrays.copyOf(key, 8));
			break;
		default:
			return null;
		}
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
		c.init(encrypt, new ParametersWithIV(keyParameter, Arrays.copyOf(iv, engine.getBlockSize())));
		return c;
	}

	private static byte[] run(PaddedBufferedBlockCipher c, byte[] data) throws Exception {
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		n += c.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}
}
