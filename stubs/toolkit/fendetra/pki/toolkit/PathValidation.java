/*
 * Part of the stand-in for the native toolkit library (libCCWJapi64.so), which can't be had:
 * ValidateCert, the check of a certificate path [user, CA, root] (SetCertCrlList) with the CRL of
 * the CA and the ARL of the root. The signatures, names and validity periods are checked at the
 * toolkit's time (ServerClient.now()), then the user certificate against the CRL and the CA
 * certificate against the ARL. Option 1 needs both lists; option 0 checks the lists it is given.
 */
package fendetra.pki.toolkit;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PathValidation {

	private PathValidation() {
	}

	public static int ValidateCert(testpkiToolkit tk, int option) throws Exception {
		tk.errcode = 0;
		tk.errmessage = null;
		X509Certificate[] path = new X509Certificate[3];
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < 3; i++) {
			byte[] der = tk.GetCertFromArrayList(i);
			if (der == null) {
				return fail(tk, -1, "the certificate path is incomplete");
			}
			path[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
		}
		Date now = new Date(ServerClient.now());
		for (int i = 0; i < 3; i++) {
			X509Certificate issuer = path[Math.min(i + 1, 2)];
			if (!path[i].getIssuerX500Principal().equals(issuer.getSubjectX500Principal()) || (i > 0 && issuer.getBasicConstraints() < 0)) {
				return fail(tk, -1, "not issued by the next certificate of the path: " + path[i].getSubjectX500Principal());
			}
			path[i].verify(issuer.getPublicKey());
			if (now.before(path[i].getNotBefore()) || now.after(path[i].getNotAfter())) {
				return fail(tk, -2, "outside its validity period: " + path[i].getSubjectX500Principal());
			}
		}
		for (int i = 0; i < 2; i++) {
			byte[] der = tk.GetCrlFromArrayList(i);
			if (der == null) {
				if (option == 1) {
					return fail(tk, -4, (i == 0 ? "CRL" : "ARL") + " unavailable");
				}
				continue;
			}
			X509CRL crl = (X509CRL) factory.generateCRL(new ByteArrayInputStream(der));
			if (!crl.getIssuerX500Principal().equals(path[i + 1].getSubjectX500Principal())) {
				return fail(tk, -4, "the " + (i == 0 ? "CRL" : "ARL") + " is not the issuer's");
			}
			crl.verify(path[i + 1].getPublicKey());
			X509CRLEntry entry = crl.getRevokedCertificate(path[i]);
			if (entry != null && !entry.getRevocationDate().after(now)) {
				Method setter = testpkiToolkit.class.getDeclaredMethod("SetRevokeDate", byte[].class);
				setter.setAccessible(true);
				setter.invoke(tk, new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(entry.getRevocationDate()).getBytes());
				return fail(tk, -3, (entry.getRevocationReason() == null ? "revoked" : "revoked (" + entry.getRevocationReason() + ")") + ": "
						+ path[i].getSubjectX500Principal());
			}
		}
		return 0;
	}

	private static int fail(testpkiToolkit tk, int code, String message) {
		tk.errcode = code;
		tk.errmessage = message;
		return code;
	}
}
