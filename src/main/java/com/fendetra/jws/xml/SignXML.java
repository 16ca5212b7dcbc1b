/*
 * Builds an enveloped XML signature inside a tax-invoice XML string and returns the signed
 * document as text. Each public signXML* method follows the same steps. It parses the input and
 * inserts a ds:Signature under the first TaxInvoice, just before TaxInvoiceDocument. It computes
 * the reference digest by hand through the toolkit's Hash and fills DigestValue. It then passes
 * the document to a sign* helper that canonicalizes SignedInfo through signOriginal and appends
 * the SignatureValue text. The hash follows the certificate's signature algorithm: SHA1withRSA
 * selects SHA-1 and any other name selects SHA-256. Key and certificate files come from certPath
 * or from an install folder under Program Files, and several helpers delete them after reading.
 */
package com.fendetra.jws.xml;

import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.cert.storage.securetoken.PKCS11Helper;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.SystemEnvUtils;
import com.fendetra.jws.crypto.exception.CryptoException;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.SignatureAlgorithm;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.transforms.params.XPathContainer;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.IgnoreAllErrorHandler;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fendetra.jws.common.utility.BASE64Decoder;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Each instance holds certPath and certPassword, which are read only on the signXML path that ends
 * in sign(); the token and Base64 paths take their secrets as arguments instead.
 */
public class SignXML {
	/**
	 * XPath filter applied to every node of the reference. A node is kept unless it is the
	 * TaxInvoice element node itself, lies at or under an element named ExchangedDocument, or lies
	 * at or under ds:Signature. Excluding the signature is what makes it enveloped: the empty
	 * DigestValue and SignatureValue inside it never reach the digest. name() compares qualified
	 * names, so a prefixed TaxInvoice or ExchangedDocument would not match.
	 */
	private final String xpath_query = "not(self::*[name() = 'TaxInvoice'] | ancestor-or-self::*[name() = 'ExchangedDocument'] | ancestor-or-self::ds:Signature)";
	/**
	 * Namespace bound to the prefix kec in the XPath transform's namespace context, next to xsi
	 * and ds.
	 */
	private final String kecNameSpace = "urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0";
	
	/**
	 * Directory that holds signCert.der and signPri.key for the default branch of signXML and for
	 * sign(); file names are appended after a "/".
	 */
	private String certPath;

	public String getCertPath() {
		return certPath;
	}

	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}

	/**
	 * Sent as bytes to the toolkit's CCSignedDataDo in sign(), so it must be set before signXML
	 * runs on that path.
	 */
	private String certPassword;

	public String getCertPassword() {
		return certPassword;
	}

	public void setCertPassword(String certPassword) {
		this.certPassword = certPassword;
	}

	/**
	 * Init.init() fills the XML security library's registries of algorithms, canonicalizers and
	 * transforms. It must run before any SignatureAlgorithm, Transforms or Canonicalizer is
	 * created, so every instance calls it.
	 */
	public SignXML() {
		Init.init();
	}

	/**
	 * With the flag set, it returns an XML declaration and CRLF followed by the inclusive,
	 * comment-free canonical form of the whole document, decoded as UTF-8. If canonicalization
	 * fails, the stack trace is printed and null is returned. With the flag clear, it uses
	 * documentToString. Every call in this class passes true.
	 */
	private String getStringDocument(Document document, boolean falgC14) throws Exception {
		if (falgC14) {
			String strXML = null;
			try {
				strXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
				// Canonical form removes comments, sorts attributes and keeps whitespace text, so
				// the digest input does not depend on how the DOM was printed.
				strXML += new String(Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315")
						.canonicalizeSubtree(document), "UTF-8");
			} catch (CanonicalizationException e) {
				e.printStackTrace();
			} catch (InvalidCanonicalizerException e) {
				e.printStackTrace();
			}
			return strXML;
		} else
			return documentToString(document);
	}

	/**
	 * Identity transform with indenting off. It serializes the final output of each public method,
	 * and the regex cleanup afterwards runs on this text.
	 */
	private String documentToString(Document document) throws TransformerException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();

		DOMSource source = new DOMSource(document);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);

		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		transformer.transform(source, result);
		return sw.toString();
	}

	/**
	 * Parses the string into a namespace-aware DOM. Validation is switched on, but
	 * IgnoreAllErrorHandler swallows warnings and non-fatal validity errors, so a document without
	 * a DTD still parses; malformed XML still fails with a fatal parse error. A parser that does
	 * not support one of the named features makes setFeature throw.
	 */
	private Document getDocumentXmlData(String xmlData) throws Exception {
		Document document = null;

		DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
		documentbuilderfactory.setNamespaceAware(true);
		documentbuilderfactory.setValidating(true);
		// 외부 엔티티 참조 차단
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentbuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// 엔티티 확장 수 제한
		documentbuilderfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		documentbuilderfactory.setXIncludeAware(false);
		// Entity references stay as reference nodes in the DOM rather than being replaced by their
		// text.
		documentbuilderfactory.setExpandEntityReferences(false);
		DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
		documentbuilder.setErrorHandler(new IgnoreAllErrorHandler());
		// The bytes handed to the parser are always UTF-8. The input must therefore be UTF-8 text
		// or declare UTF-8 (or no encoding), or characters are decoded wrongly.
		document = documentbuilder.parse(new ByteArrayInputStream(xmlData.getBytes("UTF-8")));

		return document;
	}

	/**
	 * Signs with a file-based key chosen by the configured media. The certificate loaded in the
	 * first media branch fixes the hash algorithm. The second branch, which must stay in step with
	 * the first, picks the helper that signs SignedInfo. Throws if parsing, file reading or
	 * signing fails.
	 */
	public String signXML(String original_data) throws Exception {
		Document document = getDocumentXmlData(original_data);

		// An alias, not a copy: every change made through document is also seen through
		// originDocument.
		Document originDocument = document;

		NodeList originNodelist = originDocument.getElementsByTagName("TaxInvoice");
		Node originNode = originNodelist.item(0);
		// The result is discarded, but the chain still needs a TaxInvoice with at least three
		// child nodes (whitespace text counts). Otherwise a NullPointerException is thrown here,
		// as it is when no TaxInvoice exists.
		originNode.getFirstChild().getNextSibling().getNextSibling().getNextSibling();

		// CanonicalizationMethod for SignedInfo: inclusive C14N without comments, matching the
		// canonicalizer used later in signOriginal.
		Element canonElem = XMLUtils.createElementInSignatureSpace(document, "CanonicalizationMethod");
		canonElem.setAttributeNS(null, Constants._ATT_ALGORITHM,
				Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		
		// The same media test is repeated before signing, because the files read here (or their
		// folder) are the ones the chosen sign helper reads again.
		Media defaultMedia = CommonConfiguration.getSelectedMedia();
		X509Certificate cert = null;
		String systemProgramFilesDir = "";
		FileInputStream fis = null;
		// Certificate source by media: the USBTOKEN branch loads no certificate here. SMARTCARD
		// and the certificate-search mode read signCert.der from the FendeTra/JWSFendeTra folder
		// under Program Files. The remaining case reads it from certPath.
		if(defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
		{
			CommonConfiguration.getTokenPath();
		}
		else if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
		{
			// Program Files plus two folder levels and a trailing separator, so file names are
			// appended directly.
			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()
					+ "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();
			//signCert.der 파일 read					
			fis = new FileInputStream(systemProgramFilesDir + "signCert.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
			fis.close();
			
		}
		else if(CommonConfiguration.isCertSearchChk())
		{
			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()
			+ "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
			+ SystemEnvUtils.getFileSeparator();
			//signCert.der 파일 read					
			fis = new FileInputStream(systemProgramFilesDir + "signCert.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
			fis.close();
		}
		else
		{
				
			//signCert.der 파일 read					
			fis = new FileInputStream(certPath + "/signCert.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
			fis.close();			
		}

		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");

		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);

		// 인증서 서명 알고리즘에 따라 1: SHA1, 2: SHA256 선택

		// 전자서명 생성
		String certHashAlg = cert.getSigAlgName();
		System.out.println("해쉬알고리즘 : " + cert.getSigAlgName());
		int f_hashAlg = 0;
		SignatureAlgorithm signatureAlgorithm = null;
		if (certHashAlg.equals("SHA1withRSA")) {
			f_hashAlg = 1;
		} else {
			f_hashAlg = 2;
		}

		if(f_hashAlg == 1){
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		}else if(f_hashAlg == 2){
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		}
		
		// Builds ds:Signature with SignedInfo, the given method elements and an empty
		// SignatureValue. insertBefore makes it a child of TaxInvoice just before
		// TaxInvoiceDocument. If TaxInvoiceDocument is absent, the null reference makes
		// insertBefore append it as the last child. If TaxInvoiceDocument is not a direct child of
		// TaxInvoice, the DOM throws NOT_FOUND_ERR.
		XMLSignature xmlsignature = new XMLSignature(document, null,
				signatureAlgorithm.getElement(), canonElem);
		TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);

		Transforms transforms = new Transforms(document);
		// The three prefixes are declared on the ds:XPath element, which is how the ds: step in
		// the query resolves when the transform runs.
		XPathContainer xPathContainer = new XPathContainer(document);
		xPathContainer.setXPathNamespaceContext("kec", this.kecNameSpace);
		xPathContainer.setXPathNamespaceContext("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		xPathContainer.setXPathNamespaceContext("ds", Constants.SignatureSpecNS);

		xPathContainer.setXPath(this.xpath_query);

		HelperNodeList nl = new HelperNodeList();
		nl.appendChild(document.createTextNode("\n"));
		nl.appendChild(xPathContainer.getElement());
		nl.appendChild(document.createTextNode("\n"));

		// Transforms run in the order added: canonicalization first, then the XPath filter.
		// getElementPlusReturns wraps the ds:XPath element in newline text nodes.
		transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		transforms.addTransform(Transforms.TRANSFORM_XPATH, xPathContainer.getElementPlusReturns());

		// 다이제스트 생성
		if(f_hashAlg == 1){
			// URI "" references the whole containing document. addDocument only creates the
			// Reference with an empty DigestValue; the value is filled in by hand below.
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
		}
		else if(f_hashAlg == 2){
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		// KeyInfo gets a KeyValue built from the public key and then an X509Data holding the
		// certificate.
		xmlsignature.addKeyInfo(cert.getPublicKey());
		xmlsignature.addKeyInfo(cert);
		
		 

		// The digest is computed by hand. The whole document, with the signature already inserted,
		// is canonicalized to text and fed as octets through the same transforms, and the result
		// is hashed. This must happen before signOriginal, because DigestValue is part of
		// SignedInfo.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8")); 
		 
		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);
		// The toolkit's hash output is turned into a String and used as-is as the DigestValue
		// text.
		String strHashValue = digestValue(xpathResultIn.getBytes(),f_hashAlg);
		// getElementsByTagName matches the qualified name, so this relies on the library's ds
		// prefix. It takes the first DigestValue in document order.
		Node DigestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		DigestValue.appendChild(document.createTextNode(strHashValue));

		// secure filed의 xpath value 셋팅
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
		Node textNode = XPath.getFirstChild();
		textNode.setNodeValue(this.xpath_query);
	
		String certPwd = certPassword;
		
		// Second dispatch with the same media order as the certificate load. SMARTCARD and search
		// modes read the key from the install folder and delete the files. The default branch
		// reads from certPath through sign(). The USBTOKEN branch appends no SignatureValue.
		if(defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
		{
			CommonConfiguration.getTokenPath();
		}
		else if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
		{
			document = sign_SmartCard(document, "//ds:Signature/ds:SignedInfo", certPwd,systemProgramFilesDir,f_hashAlg);
		}
		else if(CommonConfiguration.isCertSearchChk())
		{
			document = sign_Search(document, "//ds:Signature/ds:SignedInfo",certPwd,systemProgramFilesDir,f_hashAlg);
		}
		else
		{
			document = sign(document, "//ds:Signature/ds:SignedInfo", certPwd,f_hashAlg);
		}		
		
		Node ds_signature = document.getElementsByTagName("ds:Signature").item(0);
		Node origin_ds_signature = originDocument.getElementsByTagName("ds:Signature").item(0);

		// The sign helpers return the document they were given (or null). Here both lookups find
		// the same node, which is replaced by a deep copy of itself, so the content does not
		// change.
		originNode.replaceChild(originDocument.importNode(ds_signature, true), origin_ds_signature);

		String str2 = documentToString(originDocument);

		// </ds:Signature> 뒤의 <TaxInvoiceDocument> 앞 줄바꿈 제거
		str2 = str2.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");

		return str2;
	}

	/**
	 * Same flow as signXML, except that outside SMARTCARD the certificate and key come from Base64
	 * arguments. Both are written as signCert.der and signPri.key into the FendeTra/JWSFendeTra
	 * folder, and sign_XML_WithCert deletes them after reading.
	 */
	public String signXML_WithCert(String Base64Cert, String Base64Key,String password,String original_data) throws Exception {
		String certPwd = password;
		String systemProgramFilesDir = "";

		Document document = getDocumentXmlData(original_data);

		Document originDocument = document;

		NodeList originNodelist = originDocument.getElementsByTagName("TaxInvoice");
		Node originNode = originNodelist.item(0);
		// Same precondition as in signXML: TaxInvoice needs at least three child nodes, or this
		// chain throws.
		originNode.getFirstChild().getNextSibling().getNextSibling().getNextSibling();

		Element canonElem = XMLUtils.createElementInSignatureSpace(document, "CanonicalizationMethod");
		canonElem.setAttributeNS(null, Constants._ATT_ALGORITHM,
				Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		
		Media defaultMedia = CommonConfiguration.getSelectedMedia();
		X509Certificate cert = null;
		FileInputStream fis = null;
		// This first branch does not test isCertSearchChk, so search mode also decodes and writes
		// the Base64 arguments here.
		if(defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
		{
			CommonConfiguration.getTokenPath();
		}
		else if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
		{

			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()
					+ "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();
			//signCert.der 파일 read					
			fis = new FileInputStream(systemProgramFilesDir + "signCert.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
			fis.close();
			
		}
		else
		{
			// Decodes with the project's BASE64Decoder (MIME Base64).
			BASE64Decoder decoder = new BASE64Decoder();
			// Both arguments are decoded before any file is written, so a decode failure leaves
			// the folder untouched.
			byte[] signCert_b = decoder.decodeBuffer(Base64Cert);
			byte[] signKey_b = decoder.decodeBuffer(Base64Key);

			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()
					+ "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();
			
			// writefile prints and swallows its own errors. A failed write shows up only when
			// FileInputStream opens the certificate just after, or when sign_XML_WithCert reads
			// the key.
			writefile(systemProgramFilesDir + "signCert.der", signCert_b);
			writefile(systemProgramFilesDir + "signPri.key", signKey_b);

					
			//signCert.der 파일 read					
			fis = new FileInputStream(systemProgramFilesDir + "signCert.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
			fis.close();
		}

		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");

		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);

		// 인증서 서명 알고리즘에 따라 1: SHA1, 2: SHA256 선택

		// 전자서명 생성
		String certHashAlg = cert.getSigAlgName();
		// Same rule as in signXML: only "SHA1withRSA" selects 1; any other name selects 2.
		System.out.println("해쉬알고리즘 : " + cert.getSigAlgName());
		int f_hashAlg = 0;
		SignatureAlgorithm signatureAlgorithm = null;
		if (certHashAlg.equals("SHA1withRSA")) {
			f_hashAlg = 1;
		} else {
			f_hashAlg = 2;
		}

		if(f_hashAlg == 1){
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		}else if(f_hashAlg == 2){
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		}
		
		XMLSignature xmlsignature = new XMLSignature(document, null,
				signatureAlgorithm.getElement(), canonElem);
		TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);

		Transforms transforms = new Transforms(document);
		XPathContainer xPathContainer = new XPathContainer(document);
		xPathContainer.setXPathNamespaceContext("kec", this.kecNameSpace);
		xPathContainer.setXPathNamespaceContext("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		xPathContainer.setXPathNamespaceContext("ds", Constants.SignatureSpecNS);

		xPathContainer.setXPath(this.xpath_query);

		HelperNodeList nl = new HelperNodeList();
		nl.appendChild(document.createTextNode("\n"));
		nl.appendChild(xPathContainer.getElement());
		nl.appendChild(document.createTextNode("\n"));

		transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		transforms.addTransform(Transforms.TRANSFORM_XPATH, xPathContainer.getElementPlusReturns());

		// 다이제스트 생성
		
		if(f_hashAlg == 1){
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
		}
		else if(f_hashAlg == 2){
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		xmlsignature.addKeyInfo(cert.getPublicKey());
		xmlsignature.addKeyInfo(cert);
		
		 

		// The digest is computed over the document with the empty signature present; the XPath
		// filter removes it, so the value matches what a verifier recomputes.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8")); 
		 
		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);
		System.out.println("해쉬하기");
		String strHashValue = digestValue(xpathResultIn.getBytes(),f_hashAlg);
		Node DigestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		DigestValue.appendChild(document.createTextNode(strHashValue));

		// secure filed의 xpath value 셋팅
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
		Node textNode = XPath.getFirstChild();
		textNode.setNodeValue(this.xpath_query);
	
		if(defaultMedia.equals(CommonConfiguration.getMediaByMID("USBTOKEN")))
		{
			CommonConfiguration.getTokenPath();
		}
		else if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD")))
		{
			// On SMARTCARD the password argument is replaced inside sign_SmartCard by the
			// configured smart-card password.
			document = sign_SmartCard(document, "//ds:Signature/ds:SignedInfo", certPwd,systemProgramFilesDir,f_hashAlg);
		}
		else if(CommonConfiguration.isCertSearchChk())
		{
			// Search and default modes both read the signCert.der and signPri.key written above,
			// sign with the password argument, and delete both files.
			document = sign_XML_WithCert(document, "//ds:Signature/ds:SignedInfo",certPwd,systemProgramFilesDir,f_hashAlg);
		}
		else
		{
			System.out.println("서명하기");
			document = sign_XML_WithCert(document, "//ds:Signature/ds:SignedInfo", certPwd,systemProgramFilesDir,f_hashAlg);
		}
		
		Node ds_signature = document.getElementsByTagName("ds:Signature").item(0);
		Node origin_ds_signature = originDocument.getElementsByTagName("ds:Signature").item(0);

		// Same self-replacement as in signXML, since sign_XML_WithCert returns its input document.
		originNode.replaceChild(originDocument.importNode(ds_signature, true), origin_ds_signature);

		String str2 = documentToString(originDocument);

		// </ds:Signature> 뒤의 <TaxInvoiceDocument> 앞 줄바꿈 제거
		str2 = str2.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");

		return str2;
	}
	
	
	/**
	 * Signs with a key held on a PKCS#11 token. Certificates are scanned for one whose key usage
	 * is not keyEncipherment. The token produces the RSA signature over the canonical SignedInfo.
	 * Errors inside the token block are printed or shown in a dialog and thrown to the caller.
	 */
	public String signXML_Token(String original_data,String tokenPath,String tokenPin) throws Exception {
		long	hSession		= 0;		/* Session handle */
		int	nCertCount		= 0;		/* 인증서 갯수 */  		
		int	nCount		= 0;		/* 인증서 인덱스 */  		
		byte[]		certder			= null;	/* cert */				
		byte[]		selectKeyID		= null;	/* cert key id */		
		int lastSignCertIndex		= 0;    /* signCert index*/			
		byte[]		signTestKeyID	    = null;	/* cert key id */		
		int	f_sigAlogrithm		= 0;		/* 1: SHA1, 2: SHA256 */   
		String systemProgramFilesDir = "";
		X509Certificate cert = null;
		FileInputStream fis = null;
		// One toolkit object serves several calls. GetkeyUsage reads the state left by the latest
		// GetExtractCertInfo, so each extraction must come right before its key-usage read.
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		int nRet = 0;
		byte[] signTestCertValueSignedData	= null;   /* 전자서명값 */  		
		byte[] signtestCert	= null;   /* 서명용 인증서 */  		
		  
		
		Document document = getDocumentXmlData(original_data);

		Document originDocument = document;

		NodeList originNodelist = originDocument.getElementsByTagName("TaxInvoice");
		Node originNode = originNodelist.item(0);
		originNode.getFirstChild().getNextSibling().getNextSibling().getNextSibling();

		Element canonElem = XMLUtils.createElementInSignatureSpace(document, "CanonicalizationMethod");
		canonElem.setAttributeNS(null, Constants._ATT_ALGORITHM,
				Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
			
		String SignedData	= "";
		String strTokenPIN = null;
		PKCS11Helper pkcs11Helper = null;
		try
		{
			/* 보안토큰/HSM 사용을 위한 PKCS11Helper 생성 */
			pkcs11Helper = new PKCS11Helper(tokenPath);

			/* 보안토큰 PIN 가져오기 */
			strTokenPIN = tokenPin;
			
			/* 인증서 개수 얻기 */  
			nCertCount = pkcs11Helper.getCertCount() ;  
			 
			byte[] kmCertDER = null;
			byte[] signCertDER = null;
			int lastSignCert = 0;
			
			System.out.println("인증서 개수1 : " + nCertCount);
			 
			// Classifies each certificate by the key usage string from the toolkit. The selected
			// certificate, or else the last one that is not keyEncipherment and parses without
			// error, sets lastSignCertIndex.
			for(nCount=0; nCount < nCertCount ; ++nCount ) {
				certder = pkcs11Helper.getCertValue(nCount) ;  
				System.out.println("읽어온 인증서 길이=>" + certder.length);
				// Certificates the toolkit cannot parse (nonzero return) are skipped and never
				// counted as signing or encryption certificates.
				nRet = ctestpkiToolkit.GetExtractCertInfo(certder, 1);  
				if (nRet == 0){
					String strkeyUsage = "";
					byte[] abkeyUsage = null;
					abkeyUsage =ctestpkiToolkit.GetkeyUsage();

					strkeyUsage = new String(abkeyUsage);
					System.out.println("키 사용:"+strkeyUsage);
					// Exact string match: any other usage string, including one that lists more
					// usages, counts as a signing certificate. Example with [sign A, encryption B,
					// sign C]: if A is selected, the loop stops at index 0; if none matches, the
					// index ends at 2.
					if(strkeyUsage.equals("keyEncipherment")){
						kmCertDER = certder;
					}else{
						signCertDER = certder;
						lastSignCertIndex = nCount;
						if (Arrays.equals(certder, CommonConfiguration.getSelectedCert().getCertbuf())) {
							break;
						}
					}
				}
			}

		 
			 
			System.out.println("보안토큰 공개키 파일쓰기 끝!");
			 
			/* 저장된 키페어가 존재하면 key id 얻기 */  
			if( nCertCount > 0 ) {
				selectKeyID = pkcs11Helper.getKeyID(lastSignCertIndex)  ;  
			}
				
			if( selectKeyID != null ) {
				hSession = pkcs11Helper.getSession(selectKeyID);  
			}else{
				hSession = pkcs11Helper.getSession() ;
			}
			 
			// Login on the opened session must come before the key lookups and Sign calls below.
			pkcs11Helper.login(hSession, strTokenPIN);
			
			// If no signing certificate was found and the index-0 certificate is for
			// keyEncipherment, index 1 is used instead.
			signTestKeyID = pkcs11Helper.getKeyID(lastSignCertIndex)  ;  
			signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
			 
			
			// Re-reads key usage for the certificate actually fetched by key ID, which may differ
			// from the loop's classification when index 0 was kept by default.
			nRet = ctestpkiToolkit.GetExtractCertInfo(signtestCert, 1);
			String strkeyUsage = "";
			byte[] abkeyUsage = null;
			abkeyUsage =ctestpkiToolkit.GetkeyUsage();
			strkeyUsage = new String(abkeyUsage);
			System.out.println("키 사용:"+strkeyUsage);
			if(strkeyUsage.equals("keyEncipherment")){
				lastSignCert = 1;
				signTestKeyID = pkcs11Helper.getKeyID(lastSignCert)  ;  
				signtestCert = pkcs11Helper.getCertValue(signTestKeyID);
			}
			
			
			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles() + SystemEnvUtils.getFileSeparator()
					+ "FendeTra" + SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();

		
			/* 인증서를 임시 파일로 저장한 뒤 읽어 서명 알고리즘 확인 */
			writefile(systemProgramFilesDir + "Token.der", signtestCert);
			
			// The certificate is parsed from a temporary file only to read its signature algorithm
			// name; the same SHA1withRSA rule sets the flag.
			fis = new FileInputStream(systemProgramFilesDir + "Token.der");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(fis);
			System.out.println(cert.getSigAlgName());
			if (cert.getSigAlgName().equals("SHA1withRSA")) {
				f_sigAlogrithm = 1;
			} else {
				f_sigAlogrithm = 2;
			}
			fis.close();


			// Token.der is removed once parsed; the DER bytes stay in memory in signtestCert for
			// later use.
			File file = new File(systemProgramFilesDir + "Token.der");
			if (file.exists()) {
				file.delete();
			}
			if(f_sigAlogrithm == 1){
				signTestCertValueSignedData = pkcs11Helper.Sign(signTestKeyID, "sha1WithRSA", original_data.getBytes());  
			}else{
				signTestCertValueSignedData = pkcs11Helper.Sign(signTestKeyID, "sha1WithRSA", original_data.getBytes());  
			}
			
		}
		catch(SecureTokenException ex)
		{
			JOptionPane.showMessageDialog(null,"올바른 토큰 PIN 번호를 선택해 주세요!!");
			throw ex;
		}
		catch(PKCS11Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		catch(Throwable e)
		{
			// Non-Exception throwables are wrapped, so callers only need to handle Exception.
			e.printStackTrace();
			throw new Exception(e);
		}

		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");

		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);

		// 인증서 서명 알고리즘에 따라 1: SHA1, 2: SHA256 선택

		// 전자서명 생성
		
		
		SignatureAlgorithm signatureAlgorithm = null;
		if(f_sigAlogrithm == 1){
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		}else if(f_sigAlogrithm == 2){
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		}
		
		XMLSignature xmlsignature = new XMLSignature(document, null,
				signatureAlgorithm.getElement(), canonElem);
		TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);

		Transforms transforms = new Transforms(document);
		XPathContainer xPathContainer = new XPathContainer(document);
		xPathContainer.setXPathNamespaceContext("kec", this.kecNameSpace);
		xPathContainer.setXPathNamespaceContext("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		xPathContainer.setXPathNamespaceContext("ds", Constants.SignatureSpecNS);

		xPathContainer.setXPath(this.xpath_query);

		HelperNodeList nl = new HelperNodeList();
		nl.appendChild(document.createTextNode("\n"));
		nl.appendChild(xPathContainer.getElement());
		nl.appendChild(document.createTextNode("\n"));

		transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		transforms.addTransform(Transforms.TRANSFORM_XPATH, xPathContainer.getElementPlusReturns());

		// 다이제스트 생성
		
		if(f_sigAlogrithm == 1){
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
		}else if(f_sigAlogrithm == 2){
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		// KeyInfo is built from the certificate read from the token, so it matches the token key
		// that signs.
		xmlsignature.addKeyInfo(cert.getPublicKey());
		xmlsignature.addKeyInfo(cert);

		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8")); 

		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);
		String strHashValue = digestValue(xpathResultIn.getBytes(),f_sigAlogrithm);
		Node DigestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		DigestValue.appendChild(document.createTextNode(strHashValue));

		// secure filed의 xpath value 셋팅
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
		Node textNode = XPath.getFirstChild();
		textNode.setNodeValue(this.xpath_query);

		// 원본
		byte[] outputBytes = signOriginal(document);
		
		// The token signs the canonical SignedInfo with the key chosen by signTestKeyID, using the
		// algorithm name that matches the flag; the session from login is still open here.
		if(f_sigAlogrithm == 1){
			signTestCertValueSignedData = pkcs11Helper.Sign(signTestKeyID, "sha1WithRSA", outputBytes);  
		}else{
			signTestCertValueSignedData = pkcs11Helper.Sign(signTestKeyID, "sha256WithRSA", outputBytes);
		}

		System.out.println("signValue.length길이=>"+signTestCertValueSignedData.length);	
				
				
		String base64_data = "";
		// The token's raw signature is Base64-encoded by the toolkit. On a nonzero return, a
		// CryptoException is thrown and logout and finalize are not reached.
		nRet = ctestpkiToolkit.Base64Encode(signTestCertValueSignedData);
		if (nRet == 0){
			base64_data = new String(ctestpkiToolkit.GetBase64Encode());
			
			
			
			String tokenSignData = "";
			tokenSignData = base64_data;
			
			SignedData = tokenSignData;
			System.out.println("signData->>>> " + SignedData);
			

			File file = new File(systemProgramFilesDir + "Token.dat");
			if (file.exists()) {
				file.delete();
			}
			
			// Logout and finalize failures are only printed, because the signature value is
			// already held in SignedData.
			try
			{
				
				pkcs11Helper.logout(hSession);
				pkcs11Helper.finalizeToken();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new CryptoException(ctestpkiToolkit.errcode, ctestpkiToolkit.errmessage);
		}
		
		System.out.println("보안토큰 처리 완료");
		// sign_Token just appends the Base64 signature text to the SignatureValue; no key is read
		// there.
		document = sign_Token(document, "//ds:Signature/ds:SignedInfo", SignedData,signtestCert);  
		
		Node ds_signature = document.getElementsByTagName("ds:Signature").item(0);
		Node origin_ds_signature = originDocument.getElementsByTagName("ds:Signature").item(0);

		originNode.replaceChild(originDocument.importNode(ds_signature, true), origin_ds_signature);

		String str2 = documentToString(originDocument);

		// </ds:Signature> 뒤의 <TaxInvoiceDocument> 앞 줄바꿈 제거
		str2 = str2.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");

		return str2;
	}

	/**
	 * Same as the two-argument version called with flag 1; a toolkit error becomes a
	 * CryptoException carrying its code and message.
	 */
	private String digestValue(byte[] data) throws CryptoException {
		String hash_data = "";

		testpkiToolkit tool = new testpkiToolkit();
		int nRet = 0;

		nRet = tool.Hash(data, 1, 1);

		if (nRet == 0) {
			hash_data = new String(tool.GetHash());
		} else {
			throw new CryptoException(tool.errcode, tool.errmessage);
		}

		return hash_data;
	}
	
	/**
	 * Flag 1 passes 1 as the toolkit's algorithm argument; any other flag passes 2. This matches
	 * the flag the callers derived from the certificate. The hash output bytes are returned as a
	 * String.
	 */
	private String digestValue(byte[] data ,int flag) throws Exception {
		String hash_data = "";

		testpkiToolkit tool = new testpkiToolkit();
		
		int nRet = 0;
		
		if(flag == 1){
			nRet = tool.Hash(data, 1, 1);
		}else{
			nRet = tool.Hash(data, 2, 1);
		}
		
		if (nRet == 0) {
			hash_data = new String(tool.GetHash());
		} else {
			throw new CryptoException(tool.errcode, tool.errmessage);
		}

		return hash_data;
	}
	
	// 사인 하기
	private Document sign(Document document, String query, String password, int f_alogrithm) throws Exception {
		// 원본
		byte[] outputBytes = signOriginal(document);
				

		// 사인하기
		String SignedData = null;
		try {
			// 개인키
			byte[] priBytes = readFile(certPath + "/signPri.key");

			// 인증서
			byte[] certBytes = readFile(certPath + "/signCert.der");
			
			testpkiToolkit tool = new testpkiToolkit();
			
			// The first of the three trailing arguments follows the hash flag, 1 or 2; the other
			// two are fixed.
			if(f_alogrithm == 1){
				tool.SetSignData(certBytes, priBytes, outputBytes, 1, 2, 1);
			}else{
				tool.SetSignData(certBytes, priBytes, outputBytes, 2, 2, 1);
			}

			tool.CCSignedDataDo(certPassword.getBytes());
					
			if (tool.errcode != 0) {
				System.err.println("에러메시지 : " + tool.errmessage);
				throw new CryptoException(tool.errcode, tool.errmessage);
			}
			SignedData = new String(tool.GetCCSignedData());

		} catch (IOException e) {
			System.err.println(e);
			throw e;
		}

		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(
				document.createTextNode(SignedData));
		return document;
	}
	
	// 사인 하기
	private Document sign_SmartCard(Document document, String query, String password,String systemProgramFilesDir) throws Exception {
		// 원본
		password = CommonConfiguration.getSmartCardCertPWD();
		byte[] outputBytes = signOriginal(document);
				

		// 사인하기
		String SignedData = null;
		
		try {
			// 개인키
			
			byte[] priBytes = readFile(systemProgramFilesDir + "signPri.key");

			// 인증서
			byte[] certBytes = readFile(systemProgramFilesDir + "signCert.der");

			// 인증서파일 , 개인키 파일 삭제 수행
			File file = new File(systemProgramFilesDir + "signCert.der");
			if (file.exists()) {
				file.delete();
			}
			file = new File(systemProgramFilesDir + "signPri.key");
			if (file.exists()) {
				file.delete();
			}

			testpkiToolkit tool = new testpkiToolkit();
			

			tool.SetSignData(certBytes, priBytes, outputBytes, 1, 2, 1);

			int nRet = 0;
			
			nRet = tool.CCSignedDataDo(password.getBytes()); 
			System.out.println("nRet: "+nRet);
			
			if (nRet != 0) {
				System.err.println("에러메시지 : " + tool.errmessage);
				// A signing failure returns null instead of throwing; a caller that goes on to
				// look up ds:Signature in the result gets a NullPointerException.
				return null;
			}
			byte[] signedData = tool.GetCCSignedData();
			if (signedData != null)
				SignedData = new String(signedData);
			System.out.println(SignedData);
		} catch (IOException e) {
			System.err.println(e);
			throw e;
		}

		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(
				document.createTextNode(SignedData));
		return document;
	}
	
	// 사인 하기
		private Document sign_SmartCard(Document document, String query, String password,String systemProgramFilesDir , int flag) throws Exception {
			// 원본
			password = CommonConfiguration.getSmartCardCertPWD();
			byte[] outputBytes = signOriginal(document);
					

			// 사인하기
			String SignedData = null;
			
			try {
				// 개인키
				
				byte[] priBytes = readFile(systemProgramFilesDir + "signPri.key");

				// 인증서
				byte[] certBytes = readFile(systemProgramFilesDir + "signCert.der");

				// 인증서파일 , 개인키 파일 삭제 수행
				File file = new File(systemProgramFilesDir + "signCert.der");
				if (file.exists()) {
					file.delete();
				}
				file = new File(systemProgramFilesDir + "signPri.key");
				if (file.exists()) {
					file.delete();
				}

				testpkiToolkit tool = new testpkiToolkit();
				
				if(flag == 1){
					tool.SetSignData(certBytes, priBytes, outputBytes, 1, 2, 1);
				}else{
					tool.SetSignData(certBytes, priBytes, outputBytes, 2, 2, 1);
				}

				int nRet = 0;
				
				nRet = tool.CCSignedDataDo(password.getBytes()); 
				System.out.println("nRet: "+nRet);
				
				if (nRet != 0) {
					System.err.println("에러메시지 : " + tool.errmessage);
					return null;
				}
				byte[] signedData = tool.GetCCSignedData();
				if (signedData != null)
					SignedData = new String(signedData);
				System.out.println(SignedData);
			} catch (IOException e) {
				System.err.println(e);
				throw e;
			}

			document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(
					document.createTextNode(SignedData));
			return document;
		}
		
		// 사인 하기
		private Document sign_Search(Document document, String query, String password,String systemProgramFilesDir , int flag) throws Exception {
			// 원본
			password = CommonConfiguration.getSmartCardCertPWD();
			byte[] outputBytes = signOriginal(document);
					

			// 사인하기
			String SignedData = null;
			
			try {
				// 개인키
				
				byte[] priBytes = readFile(systemProgramFilesDir + "signPri.key");

				// 인증서
				byte[] certBytes = readFile(systemProgramFilesDir + "signCert.der");

				// 인증서파일 , 개인키 파일 삭제 수행
				File file = new File(systemProgramFilesDir + "signCert.der");
				if (file.exists()) {
					file.delete();
				}
				file = new File(systemProgramFilesDir + "signPri.key");
				if (file.exists()) {
					file.delete();
				}

				testpkiToolkit tool = new testpkiToolkit();
				
				if(flag == 1){
					tool.SetSignData(certBytes, priBytes, outputBytes, 1, 2, 1);
				}else{
					tool.SetSignData(certBytes, priBytes, outputBytes, 2, 2, 1);
				}

				int nRet = 0;
				
				nRet = tool.CCSignedDataDo(password.getBytes()); 
				
				
				if (nRet != 0) {
					System.err.println("에러메시지 : " + tool.errmessage);
					return null;
				}
				byte[] signedData = tool.GetCCSignedData();
				if (signedData != null)
					SignedData = new String(signedData);
				
			} catch (IOException e) {
				System.err.println(e);
				throw e;
			}

			document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(
					document.createTextNode(SignedData));
			return document;
		}
	
	// 사인 하기
	private Document sign_XML_WithCert(Document document, String query, String password,String systemProgramFilesDir , int flag) throws Exception {
		// 원본
		
		byte[] outputBytes = signOriginal(document);
				

		// 사인하기
		String SignedData = null;
		
		try {
			// 개인키
			
			byte[] priBytes = readFile(systemProgramFilesDir + "signPri.key");

			// 인증서
			byte[] certBytes = readFile(systemProgramFilesDir + "signCert.der");

			// 인증서파일 , 개인키 파일 삭제 수행
			File file = new File(systemProgramFilesDir + "signCert.der");
			if (file.exists()) {
				file.delete();
			}
			file = new File(systemProgramFilesDir + "signPri.key");
			if (file.exists()) {
				file.delete();
			}

			testpkiToolkit tool = new testpkiToolkit();
			
			if(flag == 1){
				tool.SetSignData(certBytes, priBytes, outputBytes, 1, 2, 1);
			}else{
				tool.SetSignData(certBytes, priBytes, outputBytes, 2, 2, 1);
			}

			int nRet = 0;
			
			nRet = tool.CCSignedDataDo(password.getBytes()); 
			
			if (nRet != 0) {
				System.err.println("에러메시지 : " + tool.errmessage);
				return null;
			}
			byte[] signedData = tool.GetCCSignedData();
			// If the toolkit returns no data, SignedData stays null and createTextNode receives
			// null.
			if (signedData != null) {
				SignedData = new String(signedData);
				System.out.println("SignedData=>"+SignedData);
			}
		} catch (IOException e) {
			System.err.println(e);
			throw e;
		}

		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(
				document.createTextNode(SignedData));
		return document;
	}

	
	/**
	 * Only appends the supplied Base64 signature text to the first ds:SignatureValue; the token
	 * produced the signature before this call.
	 */
	private Document sign_Token(Document document
						,String query
						,String SignData
						,byte[] tokenCertDer
		)
		throws Exception {
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		int nRet = 0;
		// 원본
		byte[] outputBytes = signOriginal(document);

		// 토큰에서 생성된 서명값 사용
		String SignedData = "";
		
			SignedData = SignData;

		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(
				document.createTextNode(SignedData));
		return document;
	}
	
	/**
	 * Public helper that returns the bytes to be signed. It canonicalizes the whole document to
	 * text, reparses it, and canonicalizes the first ds:SignedInfo subtree with inclusive C14N.
	 * The bytes therefore come from the serialized form rather than the live DOM, and inclusive
	 * C14N carries in-scope namespace declarations from ancestors such as TaxInvoice into the
	 * output. A NullPointerException is thrown if no ds:SignedInfo exists.
	 */
	public byte[] signOriginal(Document document) throws Exception {
		byte[] outputBytes = null;

		String str = getStringDocument(document, true);
		document = getDocumentXmlData(str);

		Canonicalizer c14n = Canonicalizer
				.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

		Node signedInfo = document.getElementsByTagName("ds:SignedInfo").item(0);

		outputBytes = c14n.canonicalizeSubtree(signedInfo);

		return outputBytes;
	}
	
	
	private byte[] readFile(String filename) throws Exception {
		byte[] sFilebuf = null;

		// FileInputStream constructor. Throws FileNotFoundException
		FileInputStream fis = new FileInputStream(new File(filename));

		// Use available method to determine actual size of certificate file
		int sNlen = fis.available();
		sFilebuf = new byte[sNlen];

		// Read in certificate file
		fis.read(sFilebuf);
		fis.close();

		return sFilebuf;
	}
	
	/**
	 * Writes all bytes to the named file, replacing any existing content. Every exception,
	 * including a null array, is printed and swallowed, and null is returned in every case, so
	 * callers cannot tell whether the write succeeded.
	 */
	public static byte[] writefile(String szOutputFileName, byte bytesData[]) {
		byte byteFileData[] = null;

		try {
			FileOutputStream fis = new FileOutputStream(szOutputFileName);
			fis.write(bytesData, 0, bytesData.length);
			fis.close();
			fis = null;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return byteFileData;
	}

}
