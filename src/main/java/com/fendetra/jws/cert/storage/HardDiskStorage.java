/*
 * Reads and writes certificate files on the local disk for the certificate store. getCACertlist
 * hands NPKI authorities to listByCA, which builds CA certificate entries from the .der files in
 * the CA folder. When that folder cannot be listed, listByCA instead works out the expected CA
 * file name and asks a directory server lookup to fetch it into the CA folder. list walks a user
 * certificate folder, going one level down into subject folders, and builds Cert entries through
 * CertParse for GPKI files (each paired with its key file) or through the JCA X.509 factory for
 * other files. The read overloads all end in read(File), and write creates missing parent folders
 * through makeDirectory before it writes.
 */
package com.fendetra.jws.cert.storage;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.cert.utility.ConvertHexToDec;
import com.fendetra.jws.cert.utility.FindCrl;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.naming.directory.SearchControls;

import org.apache.log4j.Logger;

/**
 * Disk-backed CertStorage. It declares no fields of its own, so every call works only from its
 * arguments, the inherited log and the file system.
 */
public class HardDiskStorage extends CertStorage {

    /**
     * HardDiskStorage 초기화
     * 
     * @param media 매체
     */
    public HardDiskStorage(final Media media) {
        super(media);

        // Points the inherited log field at this class's logger; every method below writes through
        // it.
        log = Logger.getLogger(HardDiskStorage.class);
    }

    /**
     * Collects the CA certificates for one authority. The configured PKI type string decides which
     * kinds are active, and only the NPKI block adds entries to the returned vector. The vector is
     * never null, and it is empty when nothing matches.
     */
    public Vector<Cert> getCACertlist(CA ca, Cert parentCert) throws CertStorageException {
        // 실행환경에 따라 사용공인인증서종류를 설정함.

        String usePkiType = CommonConfiguration.getCOMMON_PKITYPE();

        String folder = null;
        Vector<Cert> vector = new Vector<Cert>();

        // The authority's PKI type must equal the kind constant and also appear as a substring of
        // the configured COMMON_PKITYPE, so one configured value naming several kinds turns on
        // each of them. A null folder from getCAPath skips the scan.
        if (CommonCode.CERT_PKI_KIND_NPKI.equals(ca.getCA_PKI_TYPE()) && usePkiType.indexOf(CommonCode.CERT_PKI_KIND_NPKI) >= 0) {
            folder = getCAPath(ca);
            if (StringUtils.isNotNull(folder)) {
                vector.addAll(listByCA(ca, parentCert, folder));
            }
        }

        if (CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE()) && usePkiType.indexOf(CommonCode.CERT_PKI_KIND_GPKI) >= 0) {
            folder = getCAPath(ca);
            StringUtils.isNotNull(folder);
        }

        if (CommonCode.CERT_PKI_KIND_PPKI.equals(ca.getCA_PKI_TYPE()) && usePkiType.indexOf(CommonCode.CERT_PKI_KIND_PPKI) >= 0) {
            folder = getCAPath(ca);
            StringUtils.isNotNull(folder);
        }

        return vector;
    }

    /**
     * Builds CA entries from the .der files in folder. If the folder exists but listing it fails,
     * it tries to obtain the issuer's CA certificate file for parentCert instead, and in that case
     * the returned list stays empty. It never returns null.
     */
    private Vector<Cert> listByCA(CA ca, Cert parentCert, String folder) throws CertStorageException {
        Vector<Cert> listCert = new Vector<Cert>();
        CertParse certParse = new CertParse();
        // The filter gets the pattern *.der, so only files matched by CertFilenameFilter are read
        // here.
        CertFilenameFilter certFilenameFilter = new CertFilenameFilter("*.der");
        File file = new File(folder);

        // A missing path or a plain file returns the empty list at once, and the directory-server
        // fallback below is skipped.
        if (!file.isDirectory())
            return listCert;
        // listFiles returns null only when the directory cannot be read, because isDirectory was
        // checked just before. A null result sends control to the fallback branch.
        File[] list = file.listFiles(certFilenameFilter);

        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    try {
                        // A read failure throws CertStorageException, which the generic catch
                        // below logs before skipping the file.
                        byte[] certBuf = read(f);
                        Cert newCert = new Cert();
                        // Path and buffer fields are filled before parse because CertParse works
                        // from this Cert. The object parse returns replaces newCert, so the same
                        // fields are set again on that result.
                        newCert.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
                        newCert.setPath(folder);
                        newCert.setCertPath(f.getAbsolutePath());
                        newCert.setCertbuf(certBuf);
                        newCert.setCertlen(certBuf.length);
                        newCert = certParse.parse(newCert);
                        if (newCert != null) {
                            newCert.setCertType(CommonCode.CERT_TYPE_SIGNCERT);
                            newCert.setPath(folder);
                            newCert.setCertPath(f.getAbsolutePath());
                            newCert.setCACert(true);
                            newCert.setCA(ca);
                            newCert.setParentCert(parentCert);

                            // Reassigning parentCert carries the found parent into the next loop
                            // pass, where it is overwritten again before any add. A file whose
                            // parent CertCAUtils cannot resolve is parsed but left out of the
                            // list.
                            parentCert = CertCAUtils.getParentCert(newCert);
                            if (parentCert != null) {
                                newCert.setParentCert(parentCert);
                                listCert.add(newCert);
                            }
                        }
                    } catch (CertParseException cpe) {
                        // A parse failure on one file is logged and the loop moves on, so a single
                        // bad file does not stop the listing.
                        log.error(cpe.getMessage());
                        continue;
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        continue;
                    }
                }
            }
        } else {
            // 폴더 목록을 읽지 못한 경우, 상위 CA 인증서를 찾고 없으면 인증기관 LDAP에서 가져온다.
            String issuer = parentCert.getIssuer();
            // Takes the organization part of the issuer DN up to the next comma. For example,
            // "cn=x,ou=y,o=z,c=KR" yields "o=z".
            int issuer_index1 = issuer.indexOf("o=");
            String issuer_string1 = issuer.substring(issuer_index1);
            int issuer_index2 = issuer_string1.indexOf(",");
            String issuer_string2 = issuer_string1.substring(0, issuer_index2);

            String caPath = "";
            int indexUser = 0;
            String certSerial = "";
            // The CA folder is everything in the user certificate path before "USER". For example,
            // "/base/kind/USER/cn=a/" gives "/base/kind/".
            indexUser = parentCert.getPath().indexOf("USER");
            caPath = parentCert.getPath().substring(0, indexUser);

            log.debug("CA인증서 위치:" + caPath);
            // A null serial becomes "", and then the whole lookup is skipped.
            certSerial = StringUtils.nullToStr(parentCert.getAuthorityCertSerialNumber(), "");
            log.debug("Serial=" + certSerial);
            if (!certSerial.equals("") && certSerial != null) {
                int parseSerial = 0;
                ConvertHexToDec conver = new ConvertHexToDec();
                certSerial = certSerial.toUpperCase();
                // The upper-cased authority serial goes through parseHex, and the int result
                // becomes the number part of the file name.
                parseSerial = conver.parseHex(certSerial);

                log.debug("파싱된 시리얼번호=>" + parseSerial);
                // The expected CA file name is the upper-cased authority key id, an underscore,
                // the parsed serial and ".der". For example, key id "ab12" and parsed value 4660
                // give "AB12_4660.der".
                StringBuffer sb_CAName = new StringBuffer();
                sb_CAName.append(parentCert.getAuthorityKeyId().toUpperCase());
                sb_CAName.append("_");
                sb_CAName.append(parseSerial);
                sb_CAName.append(".der");

                log.debug("***************************");
                log.debug("CA인증서 조합=>" + sb_CAName);
                log.debug("***************************");

                log.debug(parentCert.getCertPath());
                StringBuffer sb_CAPathCAName = new StringBuffer();
                sb_CAPathCAName.append(caPath);
                sb_CAPathCAName.append(sb_CAName);
                log.debug("CA인증서 존재여부 파일위치:" + sb_CAPathCAName);
                File caFile = new File(sb_CAPathCAName.toString());

                boolean file_flag = true;
                file_flag = caFile.isFile();

                log.debug("CA인증서 존재여부: " + file_flag);

                // The directory lookup runs only when that file is not already in the CA folder.
                if (!file_flag) {
                    issuer = parentCert.getIssuer();
                    issuer_index1 = issuer.indexOf("o=");
                    issuer_string1 = issuer.substring(issuer_index1);
                    issuer_index2 = issuer_string1.indexOf(",");
                    issuer_string2 = issuer_string1.substring(0, issuer_index2);
                    log.debug("#####" + issuer_string2);

                    FindCrl crl = null;
                    String url = "";
                    String dn = "";
                    // A fixed table maps the issuer organization to a directory host and the CA
                    // entry DN. Any other organization leaves url empty, so no connection is
                    // attempted.
                    if (issuer_string2.equals("o=FendeTra")) {
                        url = "dir.fendetra.com:389";
                        dn = "cn=FendeTra Certificate Authority,ou=AccreditedCA,o=FendeTra,c=KR";
                    } else if (issuer_string2.equals("o=KICA")) {
                        url = "ldap.signgate.com:389";
                        dn = "cn=signGATE CA2,ou=AccreditedCA,o=KICA,c=KR";
                    } else if (issuer_string2.equals("o=yessign")) {
                        url = "ds.yessign.or.kr:389";
                        dn = "cn=yessignCA,ou=AccreditedCA,o=yessign,c=kr";
                    } else if (issuer_string2.equals("o=SignKorea")) {
                        url = "dir.signkorea.com:389";
                        dn = "cn=SignKorea CA,ou=AccreditedCA,o=SignKorea,c=KR";
                    } else if (issuer_string2.equals("o=TradeSign")) {
                        url = "ldap.tradesign.net:389";
                        dn = "cn=TradeSignCA,ou=AccreditedCA,o=TradeSign,c=KR";
                    }
                    log.debug("인증기관 LDAP URL : " + url);
                    log.debug("인증기관 DN : " + dn);

                    SearchControls cons = new SearchControls();
                    cons.setSearchScope(SearchControls.OBJECT_SCOPE);

                    crl = new FindCrl();
                    if (!url.equals("") && url != null) {
                        {
                            // After a successful connection, caSearch receives the CA DN, the
                            // target folder and the expected file name. A failed connection only
                            // prints to standard output and raises no exception.
                            boolean connetFlag = crl.connection(url);
                            if (connetFlag) {
                                crl.caSearch(dn, caPath, sb_CAName.toString());
                                log.debug(caPath + "위치에 " + sb_CAName + "인증서파일 LDAP가져오기 완료");
                            } else {
                                System.out.println("접속실패");
                            }
                        }
                    }
                }
            }
        }
        if (listCert != null) {
            // Trims spare capacity so the returned vector's capacity matches its size; list does
            // the same in its finally block.
            if (listCert.capacity() > listCert.size())
                listCert.trimToSize();
        }

        return listCert;
    }

    // 사용자 인증서 폴더(GPKI는 지정 폴더)를 탐색해 인증서 목록을 만든다.
    @Override
    public Vector<Cert> list(CA ca, Cert parentCert, String folder) throws CertStorageException {
        // Lists user certificates under folder and adds the resulting entries to one vector. It
        // recurses once from the user folder into each subject subfolder, and the certificate type
        // from getCertType picks which file of each pair is loaded.
        Vector<Cert> listCert = new Vector<Cert>();
        CertParse certParse = new CertParse();
        String userCertPath = new String();
        String fileSeparator = SystemEnvUtils.getFileSeparator();

        // The user segment with a separator on both sides, for example "/P/" when the separator is
        // "/" and the pathname constant is P. Matching on this form avoids hits on names that
        // merely contain P.
        userCertPath = fileSeparator + CommonCode.CERT_FILE_USER_PATHNAME + fileSeparator;

        log.debug("list folder=" + folder);

        log.debug("list toLowerCase=" + userCertPath.toLowerCase());

        log.debug("list getCA_PKI_TYPE=" + ca.getCA_PKI_TYPE());

        log.debug("list CERT_PKI_KIND_GPKI=" + CommonCode.CERT_PKI_KIND_GPKI);

        // A null folder gives an empty list rather than an exception.
        if (folder == null)
            return listCert;

        // A folder without the user segment gets it appended, except for GPKI, where the given
        // folder is scanned as it is. All containment checks here are case-insensitive.
        if (folder.toLowerCase().indexOf(userCertPath.toLowerCase()) < 0) {
            if (!CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE())) {
                folder = folder + userCertPath;
            }
        } else {
            // A path that already has the user segment and contains "cn" is treated as a subject
            // folder, such as ".../USER/cn=a", and used unchanged.
            if (folder.toLowerCase().indexOf("cn") > -1) {
                ;
            } else {
                folder = folder + userCertPath;
            }
        }

        log.debug("list folder=" + folder);

        try {
            File file = new File(folder);
            if (!file.isDirectory())
                return listCert;

            File[] list = file.listFiles();

            if (list != null) {
                for (File f : list) {
                    // Subfolders are entered only while scanning the user folder itself, that is
                    // when folder ends with the segment. Recursive calls get a path without a
                    // trailing separator that contains "cn", so they keep that path and descend no
                    // further.
                    if (f.isDirectory() && (folder.toLowerCase().endsWith(userCertPath.toLowerCase()))) {
                        Vector<Cert> vec = this.list(ca, parentCert, f.getAbsolutePath()); // recursive
                        if (vec != null) {
                            if (vec.size() > 0) {
                                listCert.addAll(listCert.size(), vec);
                            }
                        }
                    } else if (f.isFile()) {
                        String filePath = StringUtils.nullToStr(f.getAbsolutePath(), "");
                        String fileName = StringUtils.nullToStr(f.getName(), "");

                        // GPKI files are recognised by their name suffix rather than by a fixed
                        // file name.
                        if (CommonCode.CERT_PKI_KIND_GPKI.equals(ca.getCA_PKI_TYPE())) {
                            String parsignFileName = "";
                            int tmp = 0;

                            // Each check needs the suffix at an index above 0, and a later match
                            // overwrites an earlier one. For example, "abc_sig.cer" leaves
                            // parsignFileName as "sig.cer", while a file named exactly "sig.cer"
                            // leaves it empty.
                            tmp = fileName.indexOf("sig.cer");
                            if (tmp > 0) {
                                parsignFileName = fileName.substring(tmp, fileName.length());
                            }
                            tmp = fileName.indexOf("sig.key");
                            if (tmp > 0) {
                                parsignFileName = fileName.substring(tmp, fileName.length());
                            }
                            tmp = fileName.indexOf("env.cer");
                            if (tmp > 0) {
                                parsignFileName = fileName.substring(tmp, fileName.length());
                            }
                            tmp = fileName.indexOf("env.key");
                            if (tmp > 0) {
                                parsignFileName = fileName.substring(tmp, fileName.length());
                            }
                            // The case-insensitive test lets the file in, but the branches below
                            // compare with equals, so a suffix that differs only in case passes
                            // here and then matches neither branch.
                            if (CommonCode.CERT_FILE_KIND_GPKI_KmCert.equalsIgnoreCase(parsignFileName) ||
                                    CommonCode.CERT_FILE_KIND_GPKI_SignCert.equalsIgnoreCase(parsignFileName))
                            {
                                System.out.println("GPKI 여기 들어옴!!");
                                try {
                                    // Encryption certificate branch. The key buffer and key path
                                    // are read from the matching key file.
                                    if (CommonCode.CERT_FILE_KIND_GPKI_KmCert.equals(parsignFileName)) {// 암호화
                                        byte[] certBuf = read(f);
                                        Cert newCert = new Cert();
                                        // Nothing is parsed unless the storage's own certificate
                                        // type is the encryption type, so an encryption file is
                                        // skipped while listing signing certificates.
                                        newCert.setCertType(getCertType());
                                        newCert.setPath(folder);
                                        newCert.setKmCertPath(f.getAbsolutePath());
                                        newCert.setKmCertbuf(certBuf);
                                        newCert.setKmCertlen(certBuf.length);

                                        String certType = newCert.getCertType();
                                        if (certType.equals(CommonCode.CERT_TYPE_KMCERT)) {
                                            newCert = certParse.parse(newCert);
                                            if (newCert != null) {
                                                newCert.setCertType(getCertType());
                                                newCert.setPath(folder);
                                                newCert.setCACert(false);
                                                newCert.setCA(ca);
                                                newCert.setParentCert(parentCert);
                                                newCert.setKmCertPath(f.getAbsolutePath());
                                                newCert.setKmCertbuf(certBuf);
                                                newCert.setKmCertlen(certBuf.length);

                                                // The key file path swaps the last "env.cer" for
                                                // "env.key", for example "/g/abc_env.cer" becomes
                                                // "/g/abc_env.key". A missing key file makes read
                                                // throw CertStorageException, which is not caught
                                                // here and ends the whole listing through the outer
                                                // handler.
                                                String path = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("env.cer")) + "env.key";
                                                byte[] keybuf = read(path);
                                                newCert.setPrikeyPath(path);
                                                newCert.setPrikeybuf(keybuf);
                                                newCert.setPrikeylen(keybuf.length);

                                                listCert.add(newCert);
                                            }
                                        }
                                    } else if (CommonCode.CERT_FILE_KIND_GPKI_SignCert.equals(parsignFileName)) {// 전자서명용
                                        byte[] certBuf = read(f);
                                        Cert newCert = new Cert();
                                        newCert.setCertType(getCertType());
                                        newCert.setPath(folder);
                                        newCert.setCertPath(f.getAbsolutePath());
                                        newCert.setCertbuf(certBuf);
                                        newCert.setCertlen(certBuf.length);
                                        String certType = newCert.getCertType();
                                        if (certType.equals(CommonCode.CERT_TYPE_SIGNCERT)) {
                                            newCert = certParse.parse(newCert);
                                            if (newCert != null) {
                                                newCert.setCertType(getCertType());
                                                newCert.setPath(folder);
                                                newCert.setCACert(false);
                                                newCert.setCA(ca);
                                                newCert.setParentCert(parentCert);
                                                newCert.setCertPath(f.getAbsolutePath());
                                                newCert.setCertbuf(certBuf);
                                                newCert.setCertlen(certBuf.length);

                                                // Same pairing for signing files: "/g/abc_sig.cer"
                                                // reads its private key from "/g/abc_sig.key".
                                                String path = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("sig.cer")) + "sig.key";
                                                byte[] keybuf = read(path);
                                                newCert.setPrikeyPath(path);
                                                newCert.setPrikeybuf(keybuf);
                                                newCert.setPrikeylen(keybuf.length);

                                                listCert.add(newCert);
                                            }
                                        }
                                    }
                                } catch (CertParseException e) {
                                    // Only parse failures are skipped per file; other exceptions
                                    // leave this loop.
                                    log.error(e.getMessage());
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                        } else
                        if ((filePath.toLowerCase().indexOf(userCertPath.toLowerCase()) > 0) && (CommonCode.CERT_FILE_KIND_KmCert.equalsIgnoreCase(fileName) || CommonCode.CERT_FILE_KIND_SignCert.equalsIgnoreCase(fileName))) {
                            // Non-GPKI files must sit below the user segment (found at an index
                            // above 0) and carry one of the two fixed file names, compared
                            // ignoring case. The storage's certificate type then picks the
                            // encryption or the signing name.
                            if (getCertType().equals(CommonCode.CERT_TYPE_KMCERT) && (CommonCode.CERT_FILE_KIND_KmCert.equalsIgnoreCase(fileName))) // 암호용
                            {
                                // These entries come from the JCA X.509 factory, not CertParse.
                                // They get only summary fields, with no certificate buffer, key
                                // data or parent set.
                                FileInputStream fis = new FileInputStream(filePath);
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                                X509Certificate cert = (X509Certificate) cf.generateCertificate(fis);
                                fis.close();

                                // The DN is normalised to lower-case attribute names and no space
                                // after commas. For example, "CN=a, OU=b, O=c, C=KR" becomes
                                // "cn=a,ou=b,o=c,c=KR".
                                String SubjectDN = cert.getSubjectDN().getName();
                                SubjectDN = SubjectDN.replaceAll(", ", ",");
                                SubjectDN = SubjectDN.replaceAll("CN=", "cn=");
                                SubjectDN = SubjectDN.replaceAll("OU=", "ou=");
                                SubjectDN = SubjectDN.replaceAll("O=", "o=");
                                SubjectDN = SubjectDN.replaceAll("C=", "c=");
                                Date NotAfter = cert.getNotAfter();
                                // The expiry date is formatted in the JVM's default time zone, for
                                // example "2030.01.31 23:59:59".
                                SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
                                String certExpiredDate = df.format(NotAfter);

                                String strpolicy = cert.getSigAlgOID();

                                String certKeyUsage = "";
                                byte[] readCert = read(filePath);
                                if (readCert != null) {
                                    X509CertificateStructure x509 = X509CertificateStructure.getInstance(ASN1Primitive.fromByteArray(readCert));
                                    X509Extensions exts = x509.getTBSCertificate().getExtensions();
                                    X509Extension ext = exts.getExtension(new ASN1ObjectIdentifier("2.5.29.32"));
                                    ASN1InputStream dIn = new ASN1InputStream(new ByteArrayInputStream(ext.getValue().getOctets()));
                                    ASN1Primitive obj = dIn.readObject();
                                    dIn.close();
                                    strpolicy = obj.toString();
                                    strpolicy = strpolicy.split("\\,", -1)[0].replaceAll("\\[", "");

                                    System.out.println("strpolicy==>" + strpolicy);

                                }
                                boolean usages[] = cert.getKeyUsage();
                                // Key usage bits follow the X.509 order: index 0 is
                                // digitalSignature, 1 is nonRepudiation and 2 is keyEncipherment.
                                // Signing wins when both 0 and 1 are set. Otherwise the value is
                                // keyEncipherment, or stays empty.
                                if (usages[0] == true && usages[1] == true) {
                                    certKeyUsage = "digitalSignature,nonRepudiation";
                                } else if (usages[2] == true) {
                                    certKeyUsage = "keyEncipherment";
                                }

                                BigInteger oSerialNo = cert.getSerialNumber();
                                // The whole serial is printed in decimal. For example, serial
                                // 0x1234 is stored as "4660".
                                String serial = oSerialNo.toString();
                                Cert newCert = new Cert();

                                newCert.setSubject(SubjectDN);
                                newCert.setTo(certExpiredDate);
                                newCert.setPolicy(strpolicy);
                                newCert.setCertType(getCertType());
                                newCert.setPath(folder);
                                newCert.setCertPath(f.getAbsolutePath());
                                // Encryption entries record the file both as the certificate path
                                // and as the KM certificate path; signing entries below set only
                                // the certificate path.
                                newCert.setKmCertPath(f.getAbsolutePath());
                                newCert.setCACert(false);
                                newCert.setCA(ca);
                                newCert.setSerial(serial);
                                newCert.setSignatureAlgId(cert.getSigAlgName());
                                newCert.setKeyusage(certKeyUsage);

                                listCert.add(newCert);
                            } else if (getCertType().equals(CommonCode.CERT_TYPE_SIGNCERT) && (CommonCode.CERT_FILE_KIND_SignCert.equalsIgnoreCase(fileName))) // 전자서명용
                            {
                                // Same steps as the encryption branch; only the stored path fields
                                // differ.
                                FileInputStream fis = new FileInputStream(filePath);
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                                X509Certificate cert = (X509Certificate) cf.generateCertificate(fis);
                                fis.close();

                                String SubjectDN = cert.getSubjectDN().getName();
                                SubjectDN = SubjectDN.replaceAll(", ", ",");
                                SubjectDN = SubjectDN.replaceAll("CN=", "cn=");
                                SubjectDN = SubjectDN.replaceAll("OU=", "ou=");
                                SubjectDN = SubjectDN.replaceAll("O=", "o=");
                                SubjectDN = SubjectDN.replaceAll("C=", "c=");
                                Date NotAfter = cert.getNotAfter();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
                                String certExpiredDate = df.format(NotAfter);

                                String strpolicy = cert.getSigAlgOID();

                                String certKeyUsage = "";
                                byte[] readCert = read(filePath);
                                if (readCert != null) {
                                    X509CertificateStructure x509 = X509CertificateStructure.getInstance(ASN1Primitive.fromByteArray(readCert));
                                    X509Extensions exts = x509.getTBSCertificate().getExtensions();
                                    X509Extension ext = exts.getExtension(new ASN1ObjectIdentifier("2.5.29.32"));
                                    ASN1InputStream dIn = new ASN1InputStream(new ByteArrayInputStream(ext.getValue().getOctets()));
                                    ASN1Primitive obj = dIn.readObject();
                                    dIn.close();
                                    strpolicy = obj.toString();
                                    strpolicy = strpolicy.split("\\,", -1)[0].replaceAll("\\[", "");

                                }

                                boolean usages[] = cert.getKeyUsage();
                                // Same bit order as the encryption branch: 0 is digitalSignature,
                                // 1 is nonRepudiation and 2 is keyEncipherment.
                                if (usages[0] == true && usages[1] == true) {
                                    certKeyUsage = "digitalSignature,nonRepudiation";
                                } else if (usages[2] == true) {
                                    certKeyUsage = "keyEncipherment";
                                }

                                BigInteger oSerialNo = cert.getSerialNumber();
                                // Same conversion as the encryption branch. The whole serial is
                                // kept, in decimal.
                                String serial = oSerialNo.toString();

                                Cert newCert = new Cert();

                                newCert.setSubject(SubjectDN);
                                newCert.setTo(certExpiredDate);
                                newCert.setPolicy(strpolicy);
                                newCert.setCertType(getCertType());
                                newCert.setPath(folder);
                                newCert.setCertPath(f.getAbsolutePath());
                                newCert.setCACert(false);
                                newCert.setCA(ca);
                                newCert.setSerial(serial);
                                newCert.setSignatureAlgId(cert.getSigAlgName());
                                newCert.setKeyusage(certKeyUsage);

                                listCert.add(newCert);
                            }
                        }
                    }
                }
            }// if
        } catch (CertStorageException e) {
            // Storage errors are rethrown with only their message, so the partial list is dropped
            // and the original stack is lost.
            throw new CertStorageException(e.getMessage());
        } catch (FileNotFoundException e) {
            // Missing files and certificate or I/O errors are printed, not thrown, and the entries
            // collected so far are still returned.
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the rethrow path, so the trim never changes what a
            // caller receives.
            if (listCert != null) {
                if (listCert.capacity() > listCert.size())
                    listCert.trimToSize();
            }
        }

        return listCert;
    }

    @Override
    public byte[] read(String dir, String filename) throws CertStorageException {
        File file = null;
        byte data[] = null;
        try {
            file = new File(dir, filename);
            data = read(file);
            return data;
        } catch (CertStorageException e) {
            throw new CertStorageException(e);
        }
    }

    /**
     * Same wrapping as the two-argument overload, for a single path string.
     */
    public byte[] read(String pathName) throws CertStorageException {

        File file = null;
        byte data[] = null;

        try {
            file = new File(pathName);
            data = read(file);
            return data;
        } catch (CertStorageException e) {
            throw new CertStorageException(e);
        }
    }

    /**
     * Loads a whole file into memory. A missing path or a directory fails with code -1 and a
     * message naming the absolute path, before any stream is opened.
     */
    public byte[] read(File file) throws CertStorageException {
        FileInputStream fis = null;
        byte byteData[] = null;
        String errMsg = null;

        if (!file.exists()) {
            errMsg = "File(" + file.getAbsolutePath() + ")이 존재하지 않습니다.";
            throw new CertStorageException(-1, errMsg);
        }

        if (!file.isFile()) {
            errMsg = "File(" + file.getAbsolutePath() + ")이 아닙니다.";
            throw new CertStorageException(-1, errMsg);
        }

        try {
            fis = new FileInputStream(file);
            // The buffer is sized from available(), which for a FileInputStream is the number of
            // bytes left in the file; for example, a 1,234-byte file gets a 1,234-byte array. An
            // empty file yields a zero-length array, never null.
            byteData = new byte[fis.available()];
            fis.read(byteData, 0, byteData.length);
            fis.close();
            // Clearing fis after the close keeps the finally block from closing the stream a
            // second time.
            fis = null;
        } catch (IOException e) {
            // An I/O error is turned into code -1, keeping the message and the exception's cause.
            throw new CertStorageException(-1, e.getMessage(), e.getCause());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception sub_e) {
            }
        }

        return byteData;
    }

    @Override
    public void write(String dir, String filename, byte[] data) throws CertStorageException {
        File file = null;
        FileOutputStream outputStream = null;

        // Empty directory or file names, as judged by StringUtils.isEmpty, are rejected before any
        // disk access.
        if (StringUtils.isEmpty(dir))
            throw new CertStorageException(-1, "저장 경로 정보가 없습니다.");

        if (StringUtils.isEmpty(filename))
            throw new CertStorageException(-1, "저장 파일명 정보가 없습니다.");

        try {
            file = new File(dir, filename);
            // An existing directory at the target path is refused rather than written over.
            if (file.isDirectory())
                throw new CertStorageException(-1, "The path " + file.getPath() + " does not specify a file. Program aborted.");
            if (!file.isFile()) {
                file = file.getAbsoluteFile();
                // makeDirectory throws itself when it cannot create the parent, so the false test
                // is a second guard only.
                if (!makeDirectory(file.getParent())) {
                    throw new CertStorageException(-1, "디렉토리(" + file.getParent() + ")가 존재하지 않거나 생성할 수 없습니다.");
                }
            }
            // FileOutputStream opens in truncate mode, so a longer old file is not left with
            // trailing bytes.
            outputStream = new FileOutputStream(file);
            outputStream.write(data);

        } catch (IOException e) {
            e.printStackTrace();
            throw new CertStorageException(-1, e.getMessage());
        } finally {
            try {
                // Errors from close are swallowed, so a failure while flushing on close is not
                // reported to the caller.
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception sub_e) {
            }
        }
    }

    @Override
    public boolean delete(String filePathName) throws CertStorageException {
        boolean bRetValue = true;

        File f = new File(filePathName);

        if (f.exists()) {
            bRetValue = f.delete();
        }

        return bRetValue;
    }

    @Override
    public boolean makeDirectory(String dir) throws CertStorageException {
        boolean bRetValue = false;
        String errMsg = "";
        File directoryFile = new File(dir);
        if (!directoryFile.exists()) {
            if (!directoryFile.mkdirs()) {
                errMsg = "디렉토리(" + dir + ")를 생성할 수 없습니다.";
                throw new CertStorageException(-1, errMsg);
            }
        } else if (!directoryFile.isDirectory()) {
            errMsg = "디렉토리(" + dir + ")가 아닙니다.";
            throw new CertStorageException(-1, errMsg);
        }

        // Returns the result of exists() rather than mkdirs(), so an already existing directory
        // also gives true.
        bRetValue = directoryFile.exists();
        return bRetValue;
    }
}
