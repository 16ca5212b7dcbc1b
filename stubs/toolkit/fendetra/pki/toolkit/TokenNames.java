/*
 * Part of the stand-in for the native toolkit library (libCCWJapi64.so), which can't be had: the
 * check of a secure-token driver's signature token (native VerifyTokenNamesST). The signature
 * token is a CMS SignedData (DER or Base64) whose signer is the root CA or a certificate the root
 * CA issued, and whose signed content names the driver's programs (the Programs= value).
 */
package fendetra.pki.toolkit;

import java.util.Base64;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

final class TokenNames {

	/** 0 when the token is signed by (a certificate of) the root CA and names the programs; 1 otherwise. */
	static int VerifyTokenNamesST(testpkiToolkit tk, byte[] rootCaCert, byte[] signatureToken, byte[] programs) throws Exception {
		if (rootCaCert == null || signatureToken == null || programs == null) {
			return 1;
		}
		byte[] der = signatureToken.length > 0 && signatureToken[0] == 0x30 ? signatureToken
				: Base64.getMimeDecoder().decode(signatureToken);
		CMSSignedData token = new CMSSignedData(der);
		X509CertificateHolder root = new X509CertificateHolder(rootCaCert);
		Object content = token.getSignedContent() == null ? null : token.getSignedContent().getContent();
		if (!(content instanceof byte[]) || !new String((byte[]) content).contains(new String(programs))) {
			return 1;
		}
		for (SignerInformation signer : token.getSignerInfos().getSigners()) {
			for (Object match : token.getCertificates().getMatches(signer.getSID())) {
				X509CertificateHolder cert = (X509CertificateHolder) match;
				if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))
						&& (cert.equals(root) || cert.isSignatureValid(new JcaContentVerifierProviderBuilder().build(root)))) {
					return 0;
				}
			}
		}
		return 1;
	}
}
