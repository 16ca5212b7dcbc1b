/*
 * Lists, reads, copies and deletes certificates across several storage media: disk, smart card,
 * USB security token, handphone storage, PFX files and whatever else CertStorageFactory maps a
 * media ID to. The list methods choose a storage from the media's MID, fetch raw certificates,
 * then filter them by policy and sometimes by expiry, using flags read from CommonConfiguration on
 * every call. The copy methods first reload the source with getCertDetail, clone it, and then
 * write it to a target storage, a PKCS#11 token or a smart card. Most failures are caught and
 * recorded in errorCode and errorMsg, or only printed. Callers have to check for an empty list, a
 * null result or false.
 */
package com.fendetra.jws.cert;

import com.fendetra.jws.app.ui.inputDialogToken;
import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.exception.PrikeyException;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.handle.CertValidator;
import com.fendetra.jws.cert.handle.PolicyValidator;
import com.fendetra.jws.cert.storage.CertStorage;
import com.fendetra.jws.cert.storage.CertStorageFactory;
import com.fendetra.jws.cert.storage.HSMStorage;
import com.fendetra.jws.cert.storage.HandphoneStorage;
import com.fendetra.jws.cert.storage.SmartCardStorage;
import com.fendetra.jws.cert.storage.securetoken.PKCS11Helper;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.CloneUtils;
import com.fendetra.jws.common.utility.StringUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.fendetra.jws.common.utility.BASE64Decoder;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * No method here ever clears errorCode or errorMsg on success. A code stays set until a later
 * failure replaces it or a caller resets it through the setters, so check it only right after a
 * call that returned null, false or an empty list.
 */
public class CertMgr {
    private static Logger log = Logger.getLogger(CertMgr.class);

    /**
     * Holds "-1" for most caught failures. copyCert and deleteCert store the exception's own error
     * number for CertStorageException and CertParseException, and copyCert also does so for
     * CertParseException.
     */
    private String errorCode;

    private String errorMsg;

    /**
     * When non-null, getSelectedStorage(Cert) returns this for every certificate, CA ones
     * included. When null, a storage is resolved from configuration on each call. Only
     * getCertDetail, getCertByteData and deleteCert go through it, while the list and copy methods
     * ask CertStorageFactory directly.
     */
    private CertStorage selectedStorage = null;

    /**
     * Leaves selectedStorage null, so storage is resolved per call from CommonConfiguration and
     * from whether the certificate is a CA certificate.
     */
    public CertMgr() {

    }

    public CertMgr(CertStorage certStorage) {
        this.selectedStorage = certStorage;
    }

    /**
     * The factory is given a null storage driver, so the media alone decides the storage it
     * builds.
     */
    public CertMgr(Media selectedMedia) {
        this.selectedStorage = CertStorageFactory.getInstance(selectedMedia, null);
    }

    public CertMgr(Media selectedMedia, StorageDriver selectedStorageDriver) {
        this.selectedStorage = CertStorageFactory.getInstance(selectedMedia, selectedStorageDriver);
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public CertStorage getSelectedStorage() {
        return selectedStorage;
    }

    public void setSelectedStorage(CertStorage certStorage) {
        this.selectedStorage = certStorage;
    }

    /**
     * Resolves the storage for one certificate. An explicitly set storage wins. Otherwise a CA
     * certificate is sent to the hard-disk media with no driver, and any other certificate, or a
     * null one, uses the media and driver selected in configuration. If the lookup or the factory
     * throws, the error is recorded and null is returned. Callers then fail on their first use of
     * the storage.
     */
    public CertStorage getSelectedStorage(Cert cert) {
        CertStorage certStorage = null;
        try {
            if (this.getSelectedStorage() != null) {
                certStorage = this.getSelectedStorage();
            }
            else {
                Media media = null;
                StorageDriver storageDriver = null;
                // CA 인증서는 media와 storageDriver를 자동으로 하드디스크, 파일패스로 setting이 되도록.
                if (cert != null && cert.isCACert()) {
                    // The media map is keyed by media-type code. If it holds no hard-disk entry,
                    // media is null and that null goes to the factory.
                    media = (Media) CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_HARDDISK);
                    storageDriver = null;
                }
                else {
                    media = CommonConfiguration.getSelectedMedia();
                    storageDriver = CommonConfiguration.getSelectedStorageDriver();
                }
                certStorage = CertStorageFactory.getInstance(media, storageDriver);
            }
        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certStorage;
    }

    /**
     * The cast holds because the two-argument overload always returns a Vector, either its own
     * list or the policy-sorted one.
     */
    public List<Cert> getCertList() {
        Vector<Cert> certList = (Vector<Cert>) getCertList(CommonConfiguration.getSelectedMedia(), CommonConfiguration
                .getSelectedStorageDriver());
        return certList;
    }

    public List<Cert> getCertList(String tokenName, String Program, String SignatureToken, String rootCAName)
            throws SecureTokenException {
        Vector<Cert> certList = (Vector<Cert>) getCertList(CommonConfiguration.getSelectedMedia(), CommonConfiguration
                .getSelectedStorageDriver(), tokenName, Program, SignatureToken, rootCAName);
        return certList;
    }

    /**
     * Dispatches on the media's MID, compared without regard to case. A USB token MID leaves
     * tmpCertList null, so this overload returns an empty list for tokens. The smart card, UBIKEY
     * and disk helpers already filter by policy and expiry. The generic branch at the end is
     * filtered here by policy only, with no expiry check. A null media throws inside the try,
     * which leaves errorCode "-1" and an empty list.
     */
    public List<Cert> getCertList(Media selectedMedia, StorageDriver selectedStorageDriver) {
        Vector<Cert> certList = new Vector<Cert>();
        try {
            Vector<Cert> tmpCertList = null;

            if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(selectedMedia.getMID())) {
                tmpCertList = (Vector<Cert>) getCertListForSMARTCARD(selectedMedia, selectedStorageDriver);
            }
            else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(selectedMedia.getMID())) {
                tmpCertList = (Vector<Cert>) getCertListForUBIKEY(selectedMedia);
            }
            else if (CommonCode.MEDIA_TYPE_USBTOKEN.equalsIgnoreCase(selectedMedia.getMID())) {
                // USB tokens are listed through the token-specific overload
            }
            else if (CommonCode.MEDIA_TYPE_HARDDISK.equalsIgnoreCase(selectedMedia.getMID())
                    || CommonCode.MEDIA_TYPE_REMOVABLEDISK.equalsIgnoreCase(selectedMedia.getMID())) {
                // A disk list ends an earlier PFX search: with its flags left set, a disk
                // certificate chosen after a PFX file's was signed with the PFX file's key.
                CommonConfiguration.setCertSearchChk(false);
                CommonConfiguration.setPfxChk(false);
                tmpCertList = (Vector<Cert>) getCertListForDISK(selectedMedia, selectedStorageDriver);
            } else {
                // Any MID not matched above falls through to the factory and that storage's own
                // getCertlist, with no CA and no second argument.
                CertStorage certStore = CertStorageFactory.getInstance(selectedMedia, selectedStorageDriver);
                tmpCertList = certStore.getCertlist(null, null);
            }

            // Runs a policy pass over every source list. For lists built by the per-media helpers
            // this repeats the filter those helpers already applied. CV_ANYPOLICY "1" accepts
            // every certificate whatever its policy.
            if (tmpCertList != null) {
                PolicyValidator policyValidator = new PolicyValidator();
                for (Cert userCert : tmpCertList) {
                    if ("1".equals(CommonConfiguration.getCV_ANYPOLICY())
                            || policyValidator.validatePolicy(userCert.getPolicy())) {
                        certList.add(userCert);
                    }
                }

                // With CV_ANYPOLICY "0", the list is rebuilt in the order of CV_POLICIES. A
                // certificate whose policy is not named there is dropped. For example, CV_POLICIES
                // "A|B" and certificates [B1, A1, B2] give [A1, B1, B2]. Any other CV_ANYPOLICY
                // value keeps the filtered list in its original order.
                if ("0".equals(CommonConfiguration.getCV_ANYPOLICY())) {
                    Vector<Cert> sortList = new Vector<Cert>();
                    // split takes a regular expression, so the pipe separator has to be escaped.
                    // Without the escape it would split between every character.
                    String[] polices = CommonConfiguration.getCV_POLICIES().split("\\|");
                    for (String policy : polices) {
                        for (Cert userCert : certList) {
                            if (policy.equals(userCert.getPolicy())) {
                                sortList.add(userCert);
                            }
                        }
                    }

                    certList = sortList;
                }
            }

        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certList;
    }

    /**
     * Always lists through getCertListForUSBTOKEN, whatever the media's MID. It then applies the
     * same policy and expiry filter a second time. Exceptions from the token listing are caught
     * and recorded, and an empty list is returned.
     */
    public List<Cert> getCertList(Media selectedMedia, StorageDriver selectedStorageDriver, String tokenName, String Program, String SignatureToken,
            String rootCaName) throws SecureTokenException {
        Vector<Cert> certList = new Vector<Cert>();
        try {
            Vector<Cert> tmpCertList = null;

            tmpCertList = (Vector<Cert>) getCertListForUSBTOKEN(selectedMedia,selectedStorageDriver, tokenName, Program, SignatureToken, rootCaName);

            if (tmpCertList != null) {
                PolicyValidator policyValidator = new PolicyValidator();
                for (Cert userCert : tmpCertList) {
                    if ("1".equals(CommonConfiguration.getCV_ANYPOLICY())
                            || policyValidator.validatePolicy(userCert.getPolicy())) {
                        // An expired-certificate flag of -1 means expired certificates are left
                        // out, judged by CertValidator.isExpires. Any other value keeps them.
                        if (CommonConfiguration.getExpiredCertFlag() == -1) {
                            CertValidator certValidator = new CertValidator(userCert);
                            boolean isExpires = certValidator.isExpires();
                            if (!isExpires) {
                                certList.add(userCert);
                            }
                        }
                        else {
                            certList.add(userCert);
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certList;
    }

    /**
     * Builds the disk list by asking one storage for the certificates under each CA in the
     * configured CA vector, in that vector's order. Each certificate is then kept or dropped by
     * policy and by the expiry flag. An empty CA vector yields an empty list. A null one throws
     * before the loop, which records "-1".
     */
    public List<Cert> getCertListForDISK(Media selectedMedia, StorageDriver selectedStorageDriver) {
        Vector<Cert> certList = new Vector<Cert>();
        try {
            Vector<CA> vectorCA = CommonConfiguration.getVectorCA();
            Vector<Cert> tmpCertList = null;

            HashMap<CA, Vector<Cert>> certlistMap = new HashMap<CA, Vector<Cert>>();
            PolicyValidator policyValidator = new PolicyValidator();
            CertStorage certStore = CertStorageFactory.getInstance(selectedMedia, selectedStorageDriver);

            for (CA ca : vectorCA) {
                // A CertStorageException for one CA is only printed, so the loop goes on and the
                // other CAs still contribute. Any other exception leaves the loop, and the
                // certificates gathered so far are returned.
                try {
                    tmpCertList = certStore.getCertlist(ca, null);
                    if (tmpCertList != null) {
                        for (Cert userCert : tmpCertList) {
                            if ("1".equals(CommonConfiguration.getCV_ANYPOLICY())
                                    || policyValidator.validatePolicy(userCert.getPolicy())) {
                                if (CommonConfiguration.getExpiredCertFlag() == -1) {
                                    CertValidator certValidator = new CertValidator(userCert);
                                    boolean isExpires = certValidator.isExpires();
                                    if (!isExpires) {
                                        certList.add(userCert);
                                    }
                                }
                                else {
                                    certList.add(userCert);
                                }
                            }
                        }
                    }
                }
                catch (CertStorageException ex) {
                    ex.printStackTrace();
                }
            }

        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certList;
    }

    /**
     * Lists the smart card with the PIN held by the given storage driver, so a null driver throws
     * and yields an empty list with errorCode "-1". The factory result is cast to
     * SmartCardStorage. If the factory returns another type for this media, the ClassCastException
     * is caught the same way.
     */
    public List<Cert> getCertListForSMARTCARD(Media selectedMedia, StorageDriver selectedStorageDriver) {
        Vector<Cert> certList = new Vector<Cert>();
        try {
            PolicyValidator policyValidator = new PolicyValidator();
            SmartCardStorage certStore = (SmartCardStorage) CertStorageFactory.getInstance(selectedMedia,
                    selectedStorageDriver);
            Vector<Cert> tmpCertList = certStore.list(null, null, selectedStorageDriver.getPIN());
            if (tmpCertList != null) {
                for (Cert userCert : tmpCertList) {
                    if ("1".equals(CommonConfiguration.getCV_ANYPOLICY())
                            || policyValidator.validatePolicy(userCert.getPolicy())) {
                        if (CommonConfiguration.getExpiredCertFlag() == -1) {
                            CertValidator certValidator = new CertValidator(userCert);
                            boolean isExpires = certValidator.isExpires();
                            if (!isExpires) {
                                certList.add(userCert);
                            }
                        }
                        else {
                            certList.add(userCert);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certList;
    }

    /**
     * Lists a PKCS#11 token through HSMStorage, passing the token name, program, signature token
     * and root CA name straight through. Any exception, the cast included, is recorded and turned
     * into an empty list. Policy and expiry are then filtered as in the other per-media helpers.
     */
    public List<Cert> getCertListForUSBTOKEN(Media selectedMedia, StorageDriver selectedStorageDriver, String tokenName, String Program,
            String SignatureToken, String rootCaName) throws SecureTokenException {
        Vector<Cert> certList = new Vector<Cert>();
        try {
            PolicyValidator policyValidator = new PolicyValidator();
            HSMStorage certStore = (HSMStorage) CertStorageFactory.getInstance(selectedMedia, selectedStorageDriver);

            Vector<Cert> tmpCertList = certStore.list(null, null, tokenName, Program, SignatureToken, rootCaName);
            if (tmpCertList != null) {
                for (Cert userCert : tmpCertList) {
                    if ("1".equals(CommonConfiguration.getCV_ANYPOLICY())
                            || policyValidator.validatePolicy(userCert.getPolicy())) {
                        if (CommonConfiguration.getExpiredCertFlag() == -1) {
                            CertValidator certValidator = new CertValidator(userCert);
                            boolean isExpires = certValidator.isExpires();
                            if (!isExpires) {
                                certList.add(userCert);
                            }
                        }
                        else {
                            certList.add(userCert);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certList;
    }

    /**
     * Lists handphone storage with no driver and no PIN. The result is filtered by policy and by
     * the expiry flag.
     */
    public List<Cert> getCertListForUBIKEY(Media selectedMedia) {
        Vector<Cert> certList = new Vector<Cert>();
        try {
            PolicyValidator policyValidator = new PolicyValidator();
            HandphoneStorage certStore = (HandphoneStorage) CertStorageFactory.getInstance(selectedMedia, null);
            Vector<Cert> tmpCertList = certStore.list(null, null, null);
            if (tmpCertList != null) {
                for (Cert userCert : tmpCertList) {
                    if ("1".equals(CommonConfiguration.getCV_ANYPOLICY())
                            || policyValidator.validatePolicy(userCert.getPolicy())) {
                        if (CommonConfiguration.getExpiredCertFlag() == -1) {
                            CertValidator certValidator = new CertValidator(userCert);
                            boolean isExpires = certValidator.isExpires();
                            if (!isExpires) {
                                certList.add(userCert);
                            }
                        }
                        else {
                            certList.add(userCert);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return certList;
    }

    /**
     * Returns a fully read and parsed copy of the certificate. The argument is not passed to read
     * or parse; the value returned by CloneUtils is used instead. The storage read fills the
     * buffers, parse decodes them, and a parent certificate is attached when CertCAUtils finds
     * one. On failure the result is whatever detailCert held at that point. That is null if the
     * clone failed, or an unparsed clone if read or parse threw, so check errorCode and not only
     * for null.
     */
    public Cert getCertDetail(Cert cert) {
        Cert detailCert = null;

        try {
            CertStorage certStorage = getSelectedStorage(cert);
            // The storage comes from getSelectedStorage(cert), so a CA certificate is read from
            // the hard disk unless an explicit storage was set.
            detailCert = (Cert) CloneUtils.cloneSerializableObject(cert);
            detailCert = certStorage.read(detailCert);

            CertParse certParse = new CertParse();
            detailCert = certParse.parse(detailCert);
            // 상위인증서도 가져와서 사용자인증서에 set
            Cert parentCert = CertCAUtils.getParentCert(detailCert);
            if (parentCert != null) {
                detailCert.setParentCert(parentCert);
            }
        }
        catch (CertParseException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }

        return detailCert;
    }

    /**
     * Loads raw bytes from the resolved storage into a clone. A CA certificate gets only its
     * certificate bytes, while a user certificate also gets its private-key bytes and length. Only
     * the four listed checked exceptions are caught. A null storage, or a null buffer reaching
     * .length, propagates to the caller as a NullPointerException.
     */
    public Cert getCertByteData(Cert cert) {
        Cert newCert = null;
        try {
            CertStorage certStorage = getSelectedStorage(cert);
            newCert = (Cert) CloneUtils.cloneSerializableObject(cert);
            if (cert.isCACert()) {
                byte[] certbuf = certStorage.readCert(cert);
                newCert.setCertbuf(certbuf);
                newCert.setCertlen(certbuf.length);
            }
            else {
                byte[] certbuf = certStorage.readCert(cert);
                newCert.setCertbuf(certbuf);
                newCert.setCertlen(certbuf.length);
                byte[] prikeybuf = certStorage.readPrikey(cert);
                newCert.setPrikeybuf(prikeybuf);
                newCert.setPrikeylen(prikeybuf.length);
            }

        }
        catch (ClassNotFoundException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        catch (CloneNotSupportedException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        catch (CertStorageException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return newCert;
    }

    /**
     * Copies a certificate to another medium. The source is reloaded through getCertDetail,
     * cloned, given the target storage's path for it, and written there. In the
     * CertStorageException and CertParseException catches the result is reset to null, with the
     * exception's own number and message. The IOException, ClassNotFoundException and
     * CloneNotSupportedException catches do not reset copyCert, so the value returned is whatever
     * was assigned before the failure.
     */
    public Cert copyCert(Cert srcCert, Media targetMedia, StorageDriver targetStorageDriver, String userPwd,
                         String tokenPath) {
        Cert copyCert = null;

        log.debug("srcCert.getSubject()=" + srcCert.getSubject());
        log.debug("targetMedia.getMID()=" + targetMedia.getMID());
        log.debug("targetCertStorage.getStorageDriver()=" + targetStorageDriver);

        try {
            srcCert = getCertDetail(srcCert);
            copyCert = (Cert) CloneUtils.cloneSerializableObject(srcCert);

            // The target storage is built fresh from the target media and driver. selectedStorage
            // plays no part in where the copy is written.
            CertStorage targetCertStorage = CertStorageFactory.getInstance(targetMedia, targetStorageDriver);
            String targetPath = targetCertStorage.getPath(copyCert);
            log.debug("targetPath=" + targetPath);
            copyCert.setPath(targetPath);
            // For PFX-file targets, the driver's PFX path and password are given first to
            // nullToStr, with the certificate's own values as the alternative. The chosen values
            // then travel with the certificate into write.
            if (CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(targetCertStorage.getMedia().getMID())) {
                String pfxPath = StringUtils.nullToStr(targetCertStorage.getStorageDriver().getPfxFilePath(),
                        copyCert.getPfxPath());
                String userpwd = StringUtils
                        .nullToStr(targetCertStorage.getStorageDriver().getPfxPwd(), copyCert.getUserpwd());

                // The password has to be set on copyCert before makePfx, because makePfx receives
                // only the certificate.
                copyCert.setUserpwd(userpwd);

                CertParse certParse = new CertParse();
                byte[] pfxBuf = certParse.makePfx(copyCert);
                copyCert.setPfxbuf(pfxBuf);
                copyCert.setPfxlen(pfxBuf.length);

                copyCert.setPath(targetPath);
                copyCert.setPfxPath(pfxPath);
                copyCert.setUserpwd(userpwd);
            }
            else {
                copyCert.setPath(targetPath);
            }

            // The write is the last step, so a failure in path lookup or PFX building leaves the
            // target medium unchanged.
            targetCertStorage.write(copyCert);
        }
        catch (CertStorageException e) {
            copyCert = null;
            this.setErrorCode(e.getErrNum() + "");
            this.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
            e.printStackTrace();
            log.error(e.getMessage());
        }
        catch (CertParseException e) {
            copyCert = null;
            this.setErrorCode(e.getErrNum() + "");
            this.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
            log.error(e.getMessage());
        }
        catch (IOException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }
        catch (CloneNotSupportedException e) {
            this.setErrorCode("-1");
            this.setErrorMsg(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }

        return copyCert;
    }

    /**
     * Writes a certificate's signing and KM pairs into a PKCS#11 token opened at tokenPath. The
     * token PIN is taken from a token dialog, not from the arguments. userPwd is handed to
     * setCertAndEncPrikey with each certificate and key pair. The method returns the clone on
     * success. Every exception and error, down to Throwable, is only printed and yields null, and
     * errorCode and errorMsg are never set here.
     */
    public Cert copyCert_USBToken(Cert srcCert, Media targetMedia, StorageDriver targetStorageDriver, String userPwd,
                                  String tokenPath) {
        Cert copyCert = null;
        log.debug("srcCert.getSubject()=" + srcCert.getSubject());
        log.debug("targetMedia.getMID()=" + targetMedia.getMID());
        log.debug("targetCertStorage.getStorageDriver().getPfxPwd()=" + targetStorageDriver.getName());

        // getCertDetail runs outside the try. Its failures are recorded in errorCode and do not
        // stop the token write.
        srcCert = getCertDetail(srcCert);
        try {
            copyCert = (Cert) CloneUtils.cloneSerializableObject(srcCert);

            byte[] signCert = copyCert.getCertbuf();
            byte[] signPriKey = copyCert.getPrikeybuf();
            byte[] kmCert = copyCert.getKmCertbuf();
            byte[] kmPriKey = copyCert.getKmPrikeybuf();
            int bRet = 0;
            // The user is prompted here for the token password, which becomes sPIN for the login
            // below.
            inputDialogToken dialog = new inputDialogToken(null, "token", null, "NOPERFORM");
            String usertokenPwd = dialog.getPassword();
            String sPIN = null;
            long session = 0;
            PKCS11Helper pkcs11Helper = null; //밑에서 객체 생성함.

            pkcs11Helper = new PKCS11Helper(tokenPath);
            sPIN = usertokenPwd;

            int nCertCount = 0;
            int nCount = 0;
            int nRet = 0;

            byte[] certder = null;
            byte[] selectKeyID = null;
            int lastSignCertIndex = 0;

            // The certificate count is read from the first helper. The scan below reads values by
            // index from the second helper, built on the same tokenPath.
            nCertCount = pkcs11Helper.getCertCount();
            byte[] kmCertDER = null;
            byte[] signCertDER = null;
            int lastSignCert = 0;

            testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
            pkcs11Helper = new PKCS11Helper(tokenPath);

            int nCertIndex = 0;

            log.debug("인증서 개수1 : " + nCertCount);
            // Sorts the token's existing certificates by key usage to find the index of the last
            // signing certificate. For example, with two certificates whose usages are
            // "keyEncipherment" and "digitalSignature", lastSignCertIndex ends at 1. If no
            // certificate counts as signing, the index stays 0.
            for (nCount = 0; nCount < nCertCount; nCount++) {
                certder = pkcs11Helper.getCertValue(nCount);
                log.debug("읽어온 인증서 길이=>" + certder.length);
                // Each certificate is handed to the PKI toolkit before GetkeyUsage reads its key
                // usage. The return code of this call is not checked.
                nRet = ctestpkiToolkit.GetExtractCertInfo(certder, 1);
                String strkeyUsage = "";
                byte[] abkeyUsage = null;
                abkeyUsage = ctestpkiToolkit.GetkeyUsage();
                strkeyUsage = new String(abkeyUsage);
                log.debug("키 사용:" + strkeyUsage);
                // Only an exact match on the string "keyEncipherment" counts as KM. Any other
                // usage string, including one listing several usages, counts as signing.
                if (strkeyUsage.equals("keyEncipherment")) {
                    kmCertDER = certder;
                } else {
                    signCertDER = certder;
                    lastSignCertIndex = nCount;
                }
            }


            // With no certificates on the token there is no key ID, and the session is opened with
            // getSession() and no key.
            if (nCertCount > 0) {
                selectKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);
            }
            if (selectKeyID != null) {
                session = pkcs11Helper.getSession(selectKeyID);
            } else {
                session = pkcs11Helper.getSession();
            }

            // Order matters here: login first, then store the signing pair, then the KM pair, then
            // logout and finalize. Any exception skips logout and finalize, and null is returned.
            pkcs11Helper.login(session, sPIN);
            pkcs11Helper.setCertAndEncPrikey(signCert, signPriKey, userPwd);
            pkcs11Helper.setCertAndEncPrikey(kmCert, kmPriKey, userPwd);
            pkcs11Helper.logout(session);
            pkcs11Helper.finalizeToken();
            log.debug("보안토큰 처리 완료");

            return copyCert;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (SecureTokenException e) {
            e.printStackTrace();
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a certificate's signing pair, and its KM pair when present, onto a smart card. The
     * PIN comes from CommonConfiguration, not from the arguments. Every exception is caught
     * inside, including the one thrown on a bad PIN, so the method returns null on any failure,
     * sets no error code and does not throw SmartCardException in practice. On success it returns
     * the clone of the reloaded source.
     */
    public Cert copyCert_SmartCard(Cert srcCert, Media targetMedia, StorageDriver targetStorageDriver, String userPwd,
                                   String tokenPath) throws SmartCardException {
        Cert copyCert = null;

        log.debug("srcCert.getSubject()=" + srcCert.getSubject());
        log.debug("targetMedia.getMID()=" + targetMedia.getMID());
        log.debug("targetCertStorage.getStorageDriver().getPfxPwd()=" + targetStorageDriver.getName());

        String smartCartPinNO = CommonConfiguration.getSmartCardPIN();
        // Only "****" or null is logged, so the PIN value never reaches the log.
        log.debug("smartCartPinNO==" + (smartCartPinNO != null ? "****" : null));
        SmartCardStore smartcardStore = new SmartCardStore();

        byte[] signCert = null;
        byte[] signPriKey = null;
        byte[] kmCert = null;
        byte[] kmPriKey = null;
        byte[] getRBuf = null;
        byte[] signVID = null;

        try {
            smartcardStore.ConnectSmartCard(); // 스마트카드 리더기 초기화 및 디바이스 인식 함수
            // String.getBytes uses the platform default charset, so the PIN bytes sent to the card
            // depend on it. A null configured PIN throws here and yields null.
            boolean verifyPINnum = smartcardStore.verifyPIN(smartCartPinNO.getBytes()); //스마트카드 암호 검증하는 부분

            if (verifyPINnum == false) {
                log.debug("스마트카드 PIN번호가 올바르지 않습니다.");
                JOptionPane.showMessageDialog(null, "스마트카드 PIN번호가 올바르지 않습니다.", "인증서 보기", JOptionPane.WARNING_MESSAGE);
                // This exception is caught by the final catch of this method. The caller sees a
                // null result after the warning dialog, not the exception.
                throw new CertStorageException(-1, "Failed to verify PIN number in smartcard");
            }
            int nRet = 0;
            String getR = "";

            // The source is reloaded only after the PIN has verified, so a wrong PIN costs no
            // storage read.
            srcCert = getCertDetail(srcCert);
            copyCert = (Cert) CloneUtils.cloneSerializableObject(srcCert);

            CertStorage targetCertStorage = CertStorageFactory.getInstance(targetMedia, targetStorageDriver);

            signCert = copyCert.getCertbuf();
            signPriKey = copyCert.getPrikeybuf();
            kmCert = copyCert.getKmCertbuf();
            kmPriKey = copyCert.getKmPrikeybuf();
            getRBuf = null;
            testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
            // The R value is pulled from the signing private key using the user's certificate
            // password, and it must succeed before anything is written. A nonzero return throws
            // PrikeyException, which the catch below only prints, so the method returns null and
            // the card keeps what it held.
            nRet = ctestpkiToolkit.GetRFromKey(signPriKey, userPwd.getBytes(), 2);
            if (nRet != 0) {
                log.debug("R값 추출 에러메시지 : " + ctestpkiToolkit.errmessage);
                throw new PrikeyException(ctestpkiToolkit.errcode, ctestpkiToolkit.errmessage);
            }

            // The R bytes read back after GetRFromKey are lowercased and later base64-decoded into
            // signVID.
            getRBuf = ctestpkiToolkit.GetGetRFromKey();
            getR = new String(getRBuf);
            getR = getR.toLowerCase();
            log.debug("getR==> " + getR.length());

            // A signing certificate over 1456 bytes is refused before anything on the card is
            // touched. The user is told the card format is not supported, and the method returns
            // null.
            if (signCert.length > 1456) {
                System.out.println("서명용개인키 길이 OverFlow");
                JOptionPane.showMessageDialog(null, "지원되지 않은 스마트카드 형식입니다.");
                copyCert = null;
            } else {
                // Any certificate already on the card is deleted before the new one is written,
                // once the source has been read and its key opened.
                if (smartcardStore.checkCertificate() == true) {
                    // The deletion happens only when the card reports a certificate and
                    // getSignCert returns data. A card with no certificate is logged and written
                    // directly.
                    byte[] byteTempData = null;
                    byteTempData = smartcardStore.getSignCert();

                    if (byteTempData != null) {
                        smartcardStore.deleteCertAndKey();
                    }
                } else {
                    log.debug("Failed to find certificate in smartcard");
                }

                BASE64Decoder decoder = new BASE64Decoder();
                signVID = decoder.decodeBuffer(getR);

                String signDEREncode = "";
                String signKEYEncode = "";
                String kmDEREncode = "";
                String kmKEYEncode = "";
                String signKEYDetachEncode = "";
                String signVIdDetach = "";
                String kmKEYDetachEncode = "";
                String kmVIdDetach = "";

                // Each buffer is base64-encoded by the toolkit and then decoded back with
                // BASE64Decoder, and the decoded bytes are what get written. A failed encode only
                // skips its block and leaves that string at its initial value, with no error
                // raised.
                nRet = ctestpkiToolkit.Base64Encode(signCert);
                if (nRet == 0) {
                    System.out.println("signCert base인코드 결과 : 성공");
                    signDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
                    System.out.println("signDEREncode=> " + signDEREncode);
                }
                //signPriKey base 인코딩
                nRet = ctestpkiToolkit.Base64Encode(signPriKey);
                if (nRet == 0) {
                    System.out.println("signPriKey base인코드 결과 : 성공");
                    signKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
                    System.out.println("signKEYEncode=> " + signKEYEncode.length());
                }
                //kmCert base 인코딩
                nRet = ctestpkiToolkit.Base64Encode(kmCert);
                if (nRet == 0) {
                    System.out.println("kmCert base인코드 결과 : 성공");
                    kmDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
                    System.out.println("kmDEREncode=> " + kmDEREncode);
                }
                //kmPriKey base 인코딩
                nRet = ctestpkiToolkit.Base64Encode(kmPriKey);
                if (nRet == 0) {
                    System.out.println("kmPriKey base인코드 결과 : 성공");
                    kmKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
                    System.out.println("kmKEYEncode=> " + kmKEYEncode.length());
                }

                byte[] signCertToDecode = null;
                byte[] signKEYToDecode = null;
                byte[] kmCertToDecode = null;
                byte[] kmKEYToDecode = null;
                byte[] signKEYDetcahToDecode = null;
                byte[] signVIDDetcah = null;
                byte[] kmKEYDetcahToDecode = null;
                byte[] kmVIDDetcah = null;

                try {
                    signCertToDecode = decoder.decodeBuffer(signDEREncode);
                    signKEYToDecode = decoder.decodeBuffer(signKEYEncode);
                    kmCertToDecode = decoder.decodeBuffer(kmDEREncode);
                    kmKEYToDecode = decoder.decodeBuffer(kmKEYEncode);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                int flag = 0;
                if (flag == 0) {
                    byte[] bDetach_prikey = null;
                    byte[] bDetach_random = null;
                    byte[] bDetach_KMprikey = null;
                    byte[] bDetach_KMrandom = null;

                    System.out.println("#######   서명용 개인키 분리 ########### ");
                    // Splits the signing private key, opened with userPwd, into a detached key and
                    // a random value. Both are read back from the toolkit and base64 round-tripped
                    // like the buffers above. If nRet is nonzero, signKEYDetcahToDecode and
                    // signVIDDetcah stay null and are still passed to the write below.
                    nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom(signPriKey, userPwd.getBytes(), 1, 0);
                    System.out.println(" $$$$$$$ pbes2 DetachPrivateKeyAndRandom nRet : " + nRet);
                    if (nRet == 0) {
                        bDetach_prikey = ctestpkiToolkit.GetDetachPrivateKey();
                        bDetach_random = ctestpkiToolkit.GetGetRFromKey();
                        nRet = ctestpkiToolkit.Base64Encode(bDetach_prikey);
                        if (nRet == 0) {

                            System.out.println("bsignPrikeyCMP base인코드 결과 : 성공");
                            signKEYDetachEncode = new String(ctestpkiToolkit.GetBase64Encode());
                            System.out.println("signKEYDetachEncode=> " + signKEYDetachEncode.length());
                        }
                        nRet = ctestpkiToolkit.Base64Encode(bDetach_random);
                        if (nRet == 0) {

                            System.out.println("bDetach_random base인코드 결과 : 성공");
                            signVIdDetach = new String(ctestpkiToolkit.GetBase64Encode());
                            System.out.println("signVIdDetach=> " + signVIdDetach.length());
                        }
                        try {
                            signKEYDetcahToDecode = decoder.decodeBuffer(signKEYDetachEncode);
                            signVIDDetcah = decoder.decodeBuffer(signVIdDetach);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The KM key is split the same way, but only when the source has one. The KM
                    // write below passes null in place of a random value.
                    if (kmPriKey != null) {
                        System.out.println("#######   암호화용 개인키 분리 ########### ");
                        nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom(kmPriKey, userPwd.getBytes(), 1, 0);
                        System.out.println(" $$$$$$$ pbes2 DetachPrivateKeyAndRandom nRet : " + nRet);
                        if (nRet == 0) {
                            bDetach_KMprikey = ctestpkiToolkit.GetDetachPrivateKey();
                            bDetach_KMrandom = ctestpkiToolkit.GetGetRFromKey();
                            nRet = ctestpkiToolkit.Base64Encode(bDetach_KMprikey);
                            if (nRet == 0) {

                                System.out.println("bDetach_KMprikey base인코드 결과 : 성공");
                                kmKEYDetachEncode = new String(ctestpkiToolkit.GetBase64Encode());
                                System.out.println("kmKEYDetachEncode=> " + kmKEYDetachEncode.length());
                            }
                            nRet = ctestpkiToolkit.Base64Encode(bDetach_KMrandom);
                            if (nRet == 0) {

                                System.out.println("bDetach_Kmrandom base인코드 결과 : 성공");
                                kmVIdDetach = new String(ctestpkiToolkit.GetBase64Encode());
                                System.out.println("kmVIdDetach=> " + kmVIdDetach.length());
                            }
                            try {
                                kmKEYDetcahToDecode = decoder.decodeBuffer(kmKEYDetachEncode);
                                kmVIDDetcah = decoder.decodeBuffer(kmVIdDetach);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                /*** 분리 플래그 ***/
                if (flag == 0) {
                    System.out.println("인증서 쓰기 시작!!");
                    // The signing pair is written first. The KM pair is written only when that
                    // write did not return -1 and a KM key exists, and any return other than -1
                    // counts as success. A -1 from either write sets the result to null. It comes
                    // after the deletion above, so the card's earlier certificate is not restored.
                    nRet = smartcardStore
                            .writeSignCertAndPrikey(signCertToDecode, signKEYDetcahToDecode, signVIDDetcah);
                    if (nRet == -1) {
                        copyCert = null;
                    } else {
                        if (kmPriKey != null) {
                            int nRet2 = smartcardStore.writeKMCertAndPrikey(kmCertToDecode, kmKEYDetcahToDecode, null);
                            if (nRet2 == -1) {
                                copyCert = null;
                            }
                        }
                    }
                    System.out.println("인증서 쓰기 완료!!");
                } else {
                    System.out.println("인증서 쓰기 시작!!");
                    nRet = smartcardStore.writeSignCertAndPrikey(signCert, signPriKey, signVID);
                    if (nRet == -1) {
                        copyCert = null;
                    } else {
                        if (kmPriKey != null) {
                            int nRet2 = smartcardStore.writeKMCertAndPrikey(kmCertToDecode, kmKEYDetcahToDecode, null);
                            if (nRet2 == -1) {
                                copyCert = null;
                            }
                        }
                    }
                    System.out.println("인증서 쓰기 완료!!");
                }
            }
        }
        catch (SmartCardException e) {
            copyCert = null;
            e.printStackTrace();
        } catch (IOException e) {
            copyCert = null;
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            copyCert = null;
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            copyCert = null;
            e.printStackTrace();
        } catch (PrikeyException e) {
            copyCert = null;
            e.printStackTrace();
        } catch (Exception e) {
            copyCert = null;
            e.printStackTrace();
        }

        return copyCert;
    }

    /**
     * Deletes a certificate from its resolved storage and returns true when delete returns without
     * throwing. A null certificate records an error and returns false. When the certificate has no
     * path, the storage computes one and stores it back into the caller's Cert object. Only
     * CertStorageException is caught. A null storage from getSelectedStorage surfaces as a
     * NullPointerException.
     */
    public boolean deleteCert(Cert cert) {
        boolean bRetValue = false;
        if (cert == null) {
            this.setErrorCode("-1");
            this.setErrorMsg("인증서 정보가 없습니다.");
            log.error("인증서 정보가 없습니다.");
            return bRetValue;
        }

        try {
            String path = cert.getPath();
            // CA certificates resolve to the hard disk here, unless an explicit storage was set,
            // so they are deleted from there.
            CertStorage certStorage = getSelectedStorage(cert);

            if (StringUtils.isEmpty(path)) {
                path = certStorage.getPath(cert);
                log.debug("path=" + path);
                cert.setPath(path);
            }

            log.debug("delete Cert Path=" + path);
            if (cert.isCACert()) {
                certStorage.delete(cert);
            }
            else {
                certStorage.delete(cert);
            }
            bRetValue = true;
        }
        catch (CertStorageException e) {
            bRetValue = false;
            this.setErrorCode(e.getErrNum() + "");
            this.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
            log.error(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
        }
        return bRetValue;

    }

    /**
     * Writes the whole byte array to the named file. Opening the stream creates the file or
     * truncates it, so a failing write can leave the file empty or partial. Exceptions are only
     * printed. The returned array is never assigned, so the method always returns null.
     */
    public static byte[] writefile(String szOutputFileName, byte[] bytesData) {
        byte[] byteFileData = null;
        FileOutputStream fis;
        try {
            fis = new FileOutputStream(szOutputFileName);
            fis.write(bytesData, 0, bytesData.length);
            fis.close();
            fis = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return byteFileData;
    }
}
