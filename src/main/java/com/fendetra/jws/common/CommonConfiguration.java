/*
 * Holds the client's PKI configuration and session choices in static fields that the whole process
 * shares. init loads an XML properties resource, copies the AppConfig entries into string fields,
 * builds a media map from the MEDIA entries and a list of CA objects from the CA.CA_INF entries,
 * then selects the default media and the system storage driver. The CA step reads COMMON_PKITYPE,
 * so initAppConfig must run first, and the default media lookup needs the finished media map.
 * Every other member is a static accessor, and after init's first success it rebuilds nothing, so
 * values set through the setters stay until changed again.
 */
package com.fendetra.jws.common;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static, so callers use the class name and all of them read and write one shared
 * copy of each value.
 */
public class CommonConfiguration {

    /**
     * Fendetra configuration property
     */
    private static boolean isInit = false;
    /**
     * A pipe-separated list of PKI types that initCAConfig splits to decide which CA.CA_INF groups
     * to read. Like every AppConfig field, its start value lasts only until init, which stores the
     * raw property value, or null when the key is absent.
     */
    private static String COMMON_PKITYPE = "";
    private static String CMP_CAIP = "";
    private static String CMP_CMPPORT = "";
    private static String CMP_DSIP = "";
    private static String CMP_DSPORT = "";
    private static String PKCS_SIGN_ISCONTENTINC = "";
    private static String PKCS_SIGN_ISCERTPATHINC = "";
    private static String PKCS_SIGN_CVOP = "";
    private static String PKCS_SIGN_ISENCOAEP = "";
    private static String PKCS_SIGN_SAVECERT = "";
    private static String PKCS_ENC_SIGNCERTOP = "";
    private static String PKCS_ENC_LOCALKMCERT = "";
    private static String PKCS_ENC_SAVECERT = "";
    private static String PKCS_ENC_ALGORITHM = "";
    /**
     * The non-empty start values here and below, such as "0", "8" and "30", are not fallbacks:
     * initAppConfig overwrites them with null when the matching property is missing.
     */
    private static String CV_ANYPOLICY = "0";
    private static String CV_ARLDN = "";
    private static String CV_POLICIES = "";
    private static String CV_PATHVALIDATIONOP = "0";
    private static String CV_VALIDATIONMETHOD = "";
    private static String CV_CRL_CHECKOP = "";
    private static String CV_CRL_SAVEOP = "";
    private static String CV_CAENCCERTVALIDATIONOP = "";
    private static String OPP_RAADMIN_PATH = "";
    private static String OPP_ADMINPORT = "";
    private static String CM_PRIKEY_ENCALG = "";
    private static String TIME_SERVER_IP = "203.0.113.10";
    private static String TIME_SERVER_PORT = "37";
    private static String SUBJECT_DEFAULT_MEDIA = "";
    private static String SUBJECT_PWD_POLICYOP = "0";
    private static String SUBJECT_PWD_MINLEN = "8";
    private static String SUBJECT_PWD_RANDOMLEVEL = "1";
    private static String SUBJECT_PWD_VALIDDAYS = "30";
    private static String SUBJECT_PWD_ALARMDAYS = "10";
    private static String INITIAL_POLICY_MAPPING_INHIBIT = "";
    private static String INITIAL_EXPLICIT_POLICY = "";
    private static String INITIAL_ANY_POLICY_INHIBIT = "";

    /**
     * Keyed by the trimmed token from MEDIA.M_KEY, not by each Media's MID field. initMediaConfig
     * puts a whole new map in place rather than editing this one.
     */
    private static HashMap<String, Media> mediaMap = new HashMap<String, Media>();
    /**
     * Holds CAs in the order initCAConfig reads them: each PKI type's root first, then that type's
     * other keys in list order.
     */
    private static Vector<CA> vectorCA = new Vector<CA>();
    /**
     * init sets this to the media named by SUBJECT_DEFAULT_MEDIA, or to null when that name has no
     * map entry.
     */
    private static Media selectedMedia = null;
    private static StorageDriver selectedStorageDriver = null;
    /**
     * Stays null until setSelectedCert is called, because init does not touch it.
     */
    private static Cert selectedCert = null;
    /**
     * Starts as CommonCode.CERT_TYPE_SIGNCERT and is changed only through setCertType.
     */
    private static String certType = CommonCode.CERT_TYPE_SIGNCERT;
    private static int certValidateType = 0;
    private static String tokenPath = "";
    private static String rootCAPath = "";
    private static String RootCAName = "";
    /**
     * Starts true. init does not touch this field or the other session fields below, so only their
     * setters change them.
     */
    private static boolean tokenChk = true;
    private static String tokenVID = "";
    private static String smartCardVID = "";
    private static String smartCardPIN = "";
    private static String smartCardCertPWD = "";
    private static boolean certSearchChk = false;
    private static String certSearchPWD = "";

    private static boolean SecureTokenLoginChk = true;

    private static boolean PfxChk = false;
    /**
     * The setters store the caller's array reference and the getters return that same array, so
     * changes made through either side are shared.
     */
    private static byte[] pfxBuf = null;
    private static byte[] pfxKeyBuf = null;
    private static String pfxCertPolicy = "";
    
    /**
     * Both int flags start at 0, and init never sets them.
     */
    private static int getUserDnFlag = 0;
    private static int ExpiredCertFlag = 0;
    
    private static boolean SecureTokenSetMediaType = false;
    private static boolean SecureTokenSetMediaTypeExistFLAG = false;
    
	/**
	 * Returns the PIN exactly as setSmartCardPIN last stored it. It starts empty and is never
	 * loaded from the configuration resource.
	 */
	public static String getSmartCardPIN() {
		return smartCardPIN;
	}

	public static void setSmartCardPIN(String smartCardPIN) {
		CommonConfiguration.smartCardPIN = smartCardPIN;
	}

	public static String getSmartCardVID() {
		return smartCardVID;
	}

	public static void setSmartCardVID(String smartCardVID) {
		CommonConfiguration.smartCardVID = smartCardVID;
	}

    public static String getTokenVID() {
        return tokenVID;
    }

    public static void setTokenVID(String tokenVID) {
        CommonConfiguration.tokenVID = tokenVID;
    }

    public static boolean isTokenChk() {
        return tokenChk;
    }

    public static void setTokenChk(boolean tokenChk) {
        CommonConfiguration.tokenChk = tokenChk;
    }

    /**
     * Retries the full load on each call while isInit is false, and returns at once after a
     * successful load. Being synchronized, two threads cannot run the load at the same time.
     */
    public static synchronized void init() {
        try {
            if (!isInit()) {
                // A fresh Properties object on each attempt means a failed earlier load leaves no
                // stale entries behind.
                Properties prop = new Properties();
                // getResourceAsStream returns null when the resource is absent. loadFromXML then
                // throws NullPointerException, which the second catch handles by leaving isInit
                // false.
                prop.loadFromXML(CommonConfiguration.class.getResourceAsStream("/com/fendetra/jws/resource/fendetra.xml"));
                // The order matters: initCAConfig reads COMMON_PKITYPE, which initAppConfig sets,
                // and the default media lookup below needs the map that initMediaConfig builds.
                initAppConfig(prop);
                initMediaConfig(prop);
                initCAConfig(prop);
                // HashMap accepts a null key, so a missing SUBJECT_DEFAULT_MEDIA gives a null
                // default media rather than an exception.
                Media defaultMedia = mediaMap.get(SUBJECT_DEFAULT_MEDIA);
                setSelectedMedia(defaultMedia);
                StorageDriver defaultStorageDriver = SystemEnvUtils.getSystemStorageDriver();
                setSelectedStorageDriver(defaultStorageDriver);
                // Set last, so an exception in any step above leaves the flag false and the next
                // call starts the whole load again.
                isInit = true;
            }
        } catch (IOException e) {
            // Fields assigned before the failure are not rolled back. For example, initAppConfig's
            // values stay in place even if initCAConfig throws.
            isInit = false;
            e.printStackTrace();
        } catch (Exception e) {
            isInit = false;
            e.printStackTrace();
        }
    }

    /**
     * Copies each AppConfig.<name> property into the field of the same name with no default, so an
     * absent key stores null. No parsing or range checks happen here, and port numbers and day
     * counts stay strings.
     */
    private static void initAppConfig(Properties prop) {
        COMMON_PKITYPE = prop.getProperty("AppConfig.COMMON_PKITYPE");
        CMP_CAIP = prop.getProperty("AppConfig.CMP_CAIP");
        CMP_CMPPORT = prop.getProperty("AppConfig.CMP_CMPPORT");
        CMP_DSIP = prop.getProperty("AppConfig.CMP_DSIP");
        CMP_DSPORT = prop.getProperty("AppConfig.CMP_DSPORT");
        PKCS_SIGN_ISCONTENTINC = prop.getProperty("AppConfig.PKCS_SIGN_ISCONTENTINC");
        PKCS_SIGN_ISCERTPATHINC = prop.getProperty("AppConfig.PKCS_SIGN_ISCERTPATHINC");
        PKCS_SIGN_CVOP = prop.getProperty("AppConfig.PKCS_SIGN_CVOP");
        PKCS_SIGN_ISENCOAEP = prop.getProperty("AppConfig.PKCS_SIGN_ISENCOAEP");
        PKCS_SIGN_SAVECERT = prop.getProperty("AppConfig.PKCS_SIGN_SAVECERT");
        PKCS_ENC_SIGNCERTOP = prop.getProperty("AppConfig.PKCS_ENC_SIGNCERTOP");
        PKCS_ENC_LOCALKMCERT = prop.getProperty("AppConfig.PKCS_ENC_LOCALKMCERT");
        PKCS_ENC_SAVECERT = prop.getProperty("AppConfig.PKCS_ENC_SAVECERT");
        PKCS_ENC_ALGORITHM = prop.getProperty("AppConfig.PKCS_ENC_ALGORITHM");
        CV_ANYPOLICY = prop.getProperty("AppConfig.CV_ANYPOLICY");
        CV_ARLDN = prop.getProperty("AppConfig.CV_ARLDN");
        CV_POLICIES = prop.getProperty("AppConfig.CV_POLICIES");
        CV_PATHVALIDATIONOP = prop.getProperty("AppConfig.CV_PATHVALIDATIONOP");
        CV_VALIDATIONMETHOD = prop.getProperty("AppConfig.CV_VALIDATIONMETHOD");
        CV_CRL_CHECKOP = prop.getProperty("AppConfig.CV_CRL_CHECKOP");
        CV_CRL_SAVEOP = prop.getProperty("AppConfig.CV_CRL_SAVEOP");
        CV_CAENCCERTVALIDATIONOP = prop.getProperty("AppConfig.CV_CAENCCERTVALIDATIONOP");
        OPP_RAADMIN_PATH = prop.getProperty("AppConfig.OPP_RAADMIN_PATH");
        OPP_ADMINPORT = prop.getProperty("AppConfig.OPP_ADMINPORT");
        CM_PRIKEY_ENCALG = prop.getProperty("AppConfig.CM_PRIKEY_ENCALG");
        TIME_SERVER_IP = prop.getProperty("AppConfig.TIME_SERVER_IP");
        TIME_SERVER_PORT = prop.getProperty("AppConfig.TIME_SERVER_PORT");
        SUBJECT_DEFAULT_MEDIA = prop.getProperty("AppConfig.SUBJECT_DEFAULT_MEDIA");
        SUBJECT_PWD_POLICYOP = prop.getProperty("AppConfig.SUBJECT_PWD_POLICYOP");
        SUBJECT_PWD_MINLEN = prop.getProperty("AppConfig.SUBJECT_PWD_MINLEN");
        SUBJECT_PWD_RANDOMLEVEL = prop.getProperty("AppConfig.SUBJECT_PWD_RANDOMLEVEL");
        SUBJECT_PWD_VALIDDAYS = prop.getProperty("AppConfig.SUBJECT_PWD_VALIDDAYS");
        SUBJECT_PWD_ALARMDAYS = prop.getProperty("AppConfig.SUBJECT_PWD_ALARMDAYS");
        INITIAL_POLICY_MAPPING_INHIBIT = prop.getProperty("AppConfig.INITIAL_POLICY_MAPPING_INHIBIT");
        INITIAL_EXPLICIT_POLICY = prop.getProperty("AppConfig.INITIAL_EXPLICIT_POLICY");
        INITIAL_ANY_POLICY_INHIBIT = prop.getProperty("AppConfig.INITIAL_ANY_POLICY_INHIBIT");
    }

    /**
     * Builds one Media per token of MEDIA.M_KEY. For M_KEY "A|B" it reads MEDIA.A.MID,
     * MEDIA.A.MNAME and the four MPATH entries, then does the same for B, giving a map with two
     * entries. A missing M_KEY becomes an empty string, which yields no tokens and an empty map.
     */
    private static void initMediaConfig(Properties prop) {
        HashMap<String, Media> map = new HashMap<String, Media>();
        Media media = null;
        // StringTokenizer treats adjacent delimiters as a single separator, so "A||B" gives two
        // tokens rather than an empty one between them.
        StringTokenizer token = new StringTokenizer(StringUtils.nullToStr(prop.getProperty("MEDIA.M_KEY"), ""), "|");
        while (token.hasMoreTokens()) {
            // Trimming keeps spaces around the pipes out of the property names built below. For
            // example, " A " looks up MEDIA.A.MID.
            String key = token.nextToken().trim();
            if (StringUtils.isNotEmpty(key)) {
                media = new Media();
                // With nullToStr and "" as the fallback, a missing per-media entry is stored as an
                // empty string rather than null, unlike the AppConfig fields.
                media.setMID(StringUtils.nullToStr(prop.getProperty("MEDIA." + key + ".MID"), ""));
                media.setMNAME(StringUtils.nullToStr(prop.getProperty("MEDIA." + key + ".MNAME"), ""));
                media.setMPATH_NPKI(StringUtils.nullToStr(prop.getProperty("MEDIA." + key + ".MPATH_NPKI"), ""));
                media.setMPATH_GPKI(StringUtils.nullToStr(prop.getProperty("MEDIA." + key + ".MPATH_GPKI"), ""));
                media.setMPATH_PPKI(StringUtils.nullToStr(prop.getProperty("MEDIA." + key + ".MPATH_PPKI"), ""));
                media.setMPATH_EPKI(StringUtils.nullToStr(prop.getProperty("MEDIA." + key + ".MPATH_EPKI"), ""));
                // A repeated key builds an identical Media and replaces the earlier entry, so
                // duplicates leave a single entry.
                map.put(key, media);
            }
        }

        // Assigned only after the loop, so readers never see a half-built map.
        mediaMap = map;
    }

    /**
     * Turns each PKI type into a root CA plus its listed CAs. For COMMON_PKITYPE "X" with
     * CA.CA_INF.X.CA_ROOT_KEY "R" and CA.CA_INF.X.CA_KEY "R|S|T", the list gets R as a root and
     * then S and T with R as their parent, unless one of them has CA_ISROOT "1". R appears only
     * once because the key loop skips it.
     */
    private static void initCAConfig(Properties prop) {
        Vector<CA> vector = new Vector<CA>();

        String pkiType = "";

        // A null COMMON_PKITYPE, which initAppConfig stores when that property is absent, makes
        // this constructor throw NullPointerException, and init then fails.
        StringTokenizer tokenPkiType = new StringTokenizer(COMMON_PKITYPE, "|");
        while (tokenPkiType.hasMoreTokens()) {
            pkiType = tokenPkiType.nextToken().trim();
            if (StringUtils.isNotNull(pkiType)) {
                // A missing root key becomes an empty string, so the root's lookups use names such
                // as CA.CA_INF.X..CA_NAME, and its fields end up empty unless such keys exist.
                String CA_ROOT_KEY = StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + ".CA_ROOT_KEY"), "");

                CA rootCA = new CA();

                // The CA_KEY value comes from the per-CA entry rather than from the token, so it
                // can differ from the name used to find the entry.
                rootCA.setCA_KEY(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_KEY"), ""));
                rootCA.setCA_PKI_TYPE(pkiType.trim());
                rootCA.setCA_NAME(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_NAME"), ""));
                rootCA.setCA_DN(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_DN"), ""));
                rootCA.setCA_CTLDN(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_CTLDN"), ""));
                rootCA.setCA_DS_IP(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_DS_IP"), ""));
                rootCA.setCA_DS_PORT(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_DS_PORT"), ""));
                rootCA.setCA_DS_BASEDN(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_DS_BASEDN"), ""));
                rootCA.setCA_ISPUBLIC(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_ISPUBLIC"), ""));
                rootCA.setCA_PATH(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + CA_ROOT_KEY + ".CA_PATH"), ""));
                // The root of each type has no parent. It is also the object that every non-root
                // CA of that type points to below.
                rootCA.setRootCA(true);
                rootCA.setParentCA(null);
                vector.add(rootCA);

                // Unlike the other lookups, this one has no nullToStr fallback. If
                // CA.CA_INF.<type>.CA_KEY is missing, the tokenizer throws NullPointerException
                // and init fails.
                StringTokenizer token = new StringTokenizer(prop.getProperty("CA.CA_INF." + pkiType + ".CA_KEY"), "|");
                while (token.hasMoreTokens()) {
                    String key = token.nextToken().trim();
                    // The root was already added above, so skipping its key here keeps it from
                    // appearing twice. The trimmed token is compared with the untrimmed root key,
                    // so both must be written the same way for the skip to apply.
                    if (!CA_ROOT_KEY.equals(key)) {
                        CA ca = new CA();
                        ca.setCA_KEY(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_KEY"), ""));
                        ca.setCA_PKI_TYPE(pkiType.trim());
                        ca.setCA_NAME(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_NAME"), ""));
                        ca.setCA_DN(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_DN"), ""));
                        ca.setCA_CTLDN(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_CTLDN"), ""));
                        ca.setCA_DS_IP(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_DS_IP"), ""));
                        ca.setCA_DS_PORT(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_DS_PORT"), ""));
                        ca.setCA_DS_BASEDN(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_DS_BASEDN"), ""));
                        ca.setCA_ISPUBLIC(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_ISPUBLIC"), ""));
                        ca.setCA_PATH(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_PATH"), ""));

                        // Only the exact string "1" marks a listed CA as another root. A missing
                        // flag defaults to "0", which attaches the CA to this type's root.
                        if ("1".equals(StringUtils.nullToStr(prop.getProperty("CA.CA_INF." + pkiType + "." + key + ".CA_ISROOT"), "0"))) {
                            ca.setRootCA(true);
                            ca.setParentCA(null);
                        } else {
                            ca.setRootCA(false);

                            // Every non-root CA gets the root of its own PKI type as its parent,
                            // whatever the key order, so the hierarchy is at most two levels deep.
                            ca.setParentCA(rootCA);
                        }
                        vector.add(ca);
                    }
                }
            }
        }

        // Replaced as a whole after all types are read, so a reader holding the old Vector keeps
        // its old contents.
        vectorCA = vector;
    }

    /**
     * @return the isInit
     */
    public static boolean isInit() {
        // Not synchronized. It reads the flag that init sets only after a full load has succeeded.
        return isInit;
    }

    /**
     * @return the COMMON_PKITYPE
     */
    public static String getCOMMON_PKITYPE() {
        return COMMON_PKITYPE;
    }

    /**
     * @param cOMMONPKITYPE the COMMON_PKITYPE to set
     */
    public static void setCOMMON_PKITYPE(String cOMMONPKITYPE) {
        // Changing this after init does not rebuild the CA list, because only initCAConfig reads
        // it and init stops loading once it has succeeded.
        COMMON_PKITYPE = cOMMONPKITYPE;
    }

    /**
     * @return the CMP_CAIP
     */
    public static String getCMP_CAIP() {
        return CMP_CAIP;
    }

    /**
     * @param cMPCAIP the CMP_CAIP to set
     */
    public static void setCMP_CAIP(String cMPCAIP) {
        CMP_CAIP = cMPCAIP;
    }

    /**
     * @return the CMP_CMPPORT
     */
    public static String getCMP_CMPPORT() {
        return CMP_CMPPORT;
    }

    /**
     * @param cMPCMPPORT the CMP_CMPPORT to set
     */
    public static void setCMP_CMPPORT(String cMPCMPPORT) {
        CMP_CMPPORT = cMPCMPPORT;
    }

    /**
     * @return the CMP_DSIP
     */
    public static String getCMP_DSIP() {
        return CMP_DSIP;
    }

    /**
     * @param cMPDSIP the CMP_DSIP to set
     */
    public static void setCMP_DSIP(String cMPDSIP) {
        CMP_DSIP = cMPDSIP;
    }

    /**
     * @return the CMP_DSPORT
     */
    public static String getCMP_DSPORT() {
        return CMP_DSPORT;
    }

    /**
     * @param cMPDSPORT the CMP_DSPORT to set
     */
    public static void setCMP_DSPORT(String cMPDSPORT) {
        CMP_DSPORT = cMPDSPORT;
    }

    /**
     * @return the PKCS_SIGN_ISCONTENTINC
     */
    public static String getPKCS_SIGN_ISCONTENTINC() {
        return PKCS_SIGN_ISCONTENTINC;
    }

    /**
     * @param pKCSSIGNISCONTENTINC the PKCS_SIGN_ISCONTENTINC to set
     */
    public static void setPKCS_SIGN_ISCONTENTINC(String pKCSSIGNISCONTENTINC) {
        PKCS_SIGN_ISCONTENTINC = pKCSSIGNISCONTENTINC;
    }

    /**
     * @return the PKCS_SIGN_ISCERTPATHINC
     */
    public static String getPKCS_SIGN_ISCERTPATHINC() {
        return PKCS_SIGN_ISCERTPATHINC;
    }

    /**
     * @param pKCSSIGNISCERTPATHINC the PKCS_SIGN_ISCERTPATHINC to set
     */
    public static void setPKCS_SIGN_ISCERTPATHINC(String pKCSSIGNISCERTPATHINC) {
        PKCS_SIGN_ISCERTPATHINC = pKCSSIGNISCERTPATHINC;
    }

    /**
     * @return the PKCS_SIGN_CVOP
     */
    public static String getPKCS_SIGN_CVOP() {
        return PKCS_SIGN_CVOP;
    }

    /**
     * @param pKCSSIGNCVOP the PKCS_SIGN_CVOP to set
     */
    public static void setPKCS_SIGN_CVOP(String pKCSSIGNCVOP) {
        PKCS_SIGN_CVOP = pKCSSIGNCVOP;
    }

    /**
     * @return the PKCS_SIGN_ISENCOAEP
     */
    public static String getPKCS_SIGN_ISENCOAEP() {
        return PKCS_SIGN_ISENCOAEP;
    }

    /**
     * @param pKCSSIGNISENCOAEP the PKCS_SIGN_ISENCOAEP to set
     */
    public static void setPKCS_SIGN_ISENCOAEP(String pKCSSIGNISENCOAEP) {
        PKCS_SIGN_ISENCOAEP = pKCSSIGNISENCOAEP;
    }

    /**
     * @return the PKCS_SIGN_SAVECERT
     */
    public static String getPKCS_SIGN_SAVECERT() {
        return PKCS_SIGN_SAVECERT;
    }

    /**
     * @param pKCSSIGNSAVECERT the PKCS_SIGN_SAVECERT to set
     */
    public static void setPKCS_SIGN_SAVECERT(String pKCSSIGNSAVECERT) {
        PKCS_SIGN_SAVECERT = pKCSSIGNSAVECERT;
    }

    /**
     * @return the PKCS_ENC_SIGNCERTOP
     */
    public static String getPKCS_ENC_SIGNCERTOP() {
        return PKCS_ENC_SIGNCERTOP;
    }

    /**
     * @param pKCSENCSIGNCERTOP the PKCS_ENC_SIGNCERTOP to set
     */
    public static void setPKCS_ENC_SIGNCERTOP(String pKCSENCSIGNCERTOP) {
        PKCS_ENC_SIGNCERTOP = pKCSENCSIGNCERTOP;
    }

    /**
     * @return the PKCS_ENC_LOCALKMCERT
     */
    public static String getPKCS_ENC_LOCALKMCERT() {
        return PKCS_ENC_LOCALKMCERT;
    }

    /**
     * @param pKCSENCLOCALKMCERT the PKCS_ENC_LOCALKMCERT to set
     */
    public static void setPKCS_ENC_LOCALKMCERT(String pKCSENCLOCALKMCERT) {
        PKCS_ENC_LOCALKMCERT = pKCSENCLOCALKMCERT;
    }

    /**
     * @return the PKCS_ENC_SAVECERT
     */
    public static String getPKCS_ENC_SAVECERT() {
        return PKCS_ENC_SAVECERT;
    }

    /**
     * @param pKCSENCSAVECERT the PKCS_ENC_SAVECERT to set
     */
    public static void setPKCS_ENC_SAVECERT(String pKCSENCSAVECERT) {
        PKCS_ENC_SAVECERT = pKCSENCSAVECERT;
    }

    /**
     * @return the PKCS_ENC_ALGORITHM
     */
    public static String getPKCS_ENC_ALGORITHM() {
        return PKCS_ENC_ALGORITHM;
    }

    /**
     * @param pKCSENCALGORITHM the PKCS_ENC_ALGORITHM to set
     */
    public static void setPKCS_ENC_ALGORITHM(String pKCSENCALGORITHM) {
        PKCS_ENC_ALGORITHM = pKCSENCALGORITHM;
    }

    /**
     * @return the CV_ANYPOLICY
     */
    public static String getCV_ANYPOLICY() {
        return CV_ANYPOLICY;
    }

    /**
     * @param cVANYPOLICY the CV_ANYPOLICY to set
     */
    public static void setCV_ANYPOLICY(String cVANYPOLICY) {
        CV_ANYPOLICY = cVANYPOLICY;
    }
    
    /**
     * @return the CV_ARLDN
     */
    public static String getCV_ARLDN() {
        return CV_ARLDN;
    }

    /**
     * @param cVARLDN the CV_ARLDN to set
     */
    public static void setCV_ARLDN(String cVARLDN) {
        CV_ARLDN = cVARLDN;
    }

    /**
     * @return the CV_POLICIES
     */
    public static String getCV_POLICIES() {
        return CV_POLICIES;
    }

    /**
     * @param cVPOLICIES the CV_POLICIES to set
     */
    public static void setCV_POLICIES(String cVPOLICIES) {
        // getPolicies splits this value again on every call, so a new value shows up in its next
        // result.
        CV_POLICIES = cVPOLICIES;
    }
    
    /**
     * @return the CV_PATHVALIDATIONOP
     */
    public static String getCV_PATHVALIDATIONOP() {
        return CV_PATHVALIDATIONOP;
    }
    
    /**
     * @param cVPATHVALIDATIONOP the CV_PATHVALIDATIONOP to set
     */
    public static void setCV_PATHVALIDATIONOP(String cVPATHVALIDATIONOP) {
        CV_PATHVALIDATIONOP = cVPATHVALIDATIONOP;
    }
    
    /**
     * @return the CV_VALIDATIONMETHOD
     */
    public static String getCV_VALIDATIONMETHOD() {
        return CV_VALIDATIONMETHOD;
    }

    /**
     * @param cVVALIDATIONMETHOD the CV_VALIDATIONMETHOD to set
     */
    public static void setCV_VALIDATIONMETHOD(String cVVALIDATIONMETHOD) {
        CV_VALIDATIONMETHOD = cVVALIDATIONMETHOD;
    }

    /**
     * @return the CV_CRL_CHECKOP
     */
    public static String getCV_CRL_CHECKOP() {
        return CV_CRL_CHECKOP;
    }

    /**
     * @param cVCRLCHECKOP the CV_CRL_CHECKOP to set
     */
    public static void setCV_CRL_CHECKOP(String cVCRLCHECKOP) {
        CV_CRL_CHECKOP = cVCRLCHECKOP;
    }

    /**
     * @return the CV_CRL_SAVEOP
     */
    public static String getCV_CRL_SAVEOP() {
        return CV_CRL_SAVEOP;
    }

    /**
     * @param cVCRLSAVEOP the CV_CRL_SAVEOP to set
     */
    public static void setCV_CRL_SAVEOP(String cVCRLSAVEOP) {
        CV_CRL_SAVEOP = cVCRLSAVEOP;
    }

    /**
     * @return the CV_CAENCCERTVALIDATIONOP
     */
    public static String getCV_CAENCCERTVALIDATIONOP() {
        return CV_CAENCCERTVALIDATIONOP;
    }

    /**
     * @param cVCAENCCERTVALIDATIONOP the CV_CAENCCERTVALIDATIONOP to set
     */
    public static void setCV_CAENCCERTVALIDATIONOP(String cVCAENCCERTVALIDATIONOP) {
        CV_CAENCCERTVALIDATIONOP = cVCAENCCERTVALIDATIONOP;
    }

    /**
     * @return the OPP_RAADMIN_PATH
     */
    public static String getOPP_RAADMIN_PATH() {
        return OPP_RAADMIN_PATH;
    }

    /**
     * @param oPPRAADMINPATH the OPP_RAADMIN_PATH to set
     */
    public static void setOPP_RAADMIN_PATH(String oPPRAADMINPATH) {
        OPP_RAADMIN_PATH = oPPRAADMINPATH;
    }

    /**
     * @return the OPP_ADMINPORT
     */
    public static String getOPP_ADMINPORT() {
        return OPP_ADMINPORT;
    }

    /**
     * @param oPPADMINPORT the OPP_ADMINPORT to set
     */
    public static void setOPP_ADMINPORT(String oPPADMINPORT) {
        OPP_ADMINPORT = oPPADMINPORT;
    }

    /**
     * @return the CM_PRIKEY_ENCALG
     */
    public static String getCM_PRIKEY_ENCALG() {
        return CM_PRIKEY_ENCALG;
    }

    /**
     * @param cMPRIKEYENCALG the CM_PRIKEY_ENCALG to set
     */
    public static void setCM_PRIKEY_ENCALG(String cMPRIKEYENCALG) {
        CM_PRIKEY_ENCALG = cMPRIKEYENCALG;
    }

    /**
     * @return the TIME_SERVER_IP
     */
    public static String getTIME_SERVER_IP() {
        // After init has run, this returns the loaded property value, or null when the
        // configuration lacks it, rather than the start value.
        return TIME_SERVER_IP;
    }

    /**
     * @param tIMESERVERIP the TIME_SERVER_IP to set
     */
    public static void setTIME_SERVER_IP(String tIMESERVERIP) {
        TIME_SERVER_IP = tIMESERVERIP;
    }

    /**
     * @return the TIME_SERVER_PORT
     */
    public static String getTIME_SERVER_PORT() {
        // Kept as a string, so any caller that needs a number must parse it and deal with null or
        // non-numeric text.
        return TIME_SERVER_PORT;
    }

    /**
     * @param tIMESERVERPORT the TIME_SERVER_PORT to set
     */
    public static void setTIME_SERVER_PORT(String tIMESERVERPORT) {
        TIME_SERVER_PORT = tIMESERVERPORT;
    }

    /**
     * @return the SUBJECT_DEFAULT_MEDIA
     */
    public static String getSUBJECT_DEFAULT_MEDIA() {
        return SUBJECT_DEFAULT_MEDIA;
    }

    /**
     * @param sUBJECTDEFAULTMEDIA the SUBJECT_DEFAULT_MEDIA to set
     */
    public static void setSUBJECT_DEFAULT_MEDIA(String sUBJECTDEFAULTMEDIA) {
        // Only init uses this name to pick selectedMedia, so setting it later does not change the
        // selected media unless setSelectedMedia is also called.
        SUBJECT_DEFAULT_MEDIA = sUBJECTDEFAULTMEDIA;
    }

    /**
     * @return the SUBJECT_PWD_POLICYOP
     */
    public static String getSUBJECT_PWD_POLICYOP() {
        return SUBJECT_PWD_POLICYOP;
    }

    /**
     * @param sUBJECTPWDPOLICYOP the SUBJECT_PWD_POLICYOP to set
     */
    public static void setSUBJECT_PWD_POLICYOP(String sUBJECTPWDPOLICYOP) {
        SUBJECT_PWD_POLICYOP = sUBJECTPWDPOLICYOP;
    }

    /**
     * @return the SUBJECT_PWD_MINLEN
     */
    public static String getSUBJECT_PWD_MINLEN() {
        return SUBJECT_PWD_MINLEN;
    }

    /**
     * @param sUBJECTPWDMINLEN the SUBJECT_PWD_MINLEN to set
     */
    public static void setSUBJECT_PWD_MINLEN(String sUBJECTPWDMINLEN) {
        // Stored as given, with no check that the text is a number.
        SUBJECT_PWD_MINLEN = sUBJECTPWDMINLEN;
    }

    /**
     * @return the SUBJECT_PWD_RANDOMLEVEL
     */
    public static String getSUBJECT_PWD_RANDOMLEVEL() {
        return SUBJECT_PWD_RANDOMLEVEL;
    }

    /**
     * @param sUBJECTPWDRANDOMLEVEL the SUBJECT_PWD_RANDOMLEVEL to set
     */
    public static void setSUBJECT_PWD_RANDOMLEVEL(String sUBJECTPWDRANDOMLEVEL) {
        SUBJECT_PWD_RANDOMLEVEL = sUBJECTPWDRANDOMLEVEL;
    }

    /**
     * @return the SUBJECT_PWD_VALIDDAYS
     */
    public static String getSUBJECT_PWD_VALIDDAYS() {
        return SUBJECT_PWD_VALIDDAYS;
    }

    /**
     * @param sUBJECTPWDVALIDDAYS the SUBJECT_PWD_VALIDDAYS to set
     */
    public static void setSUBJECT_PWD_VALIDDAYS(String sUBJECTPWDVALIDDAYS) {
        SUBJECT_PWD_VALIDDAYS = sUBJECTPWDVALIDDAYS;
    }

    /**
     * @return the SUBJECT_PWD_ALARMDAYS
     */
    public static String getSUBJECT_PWD_ALARMDAYS() {
        return SUBJECT_PWD_ALARMDAYS;
    }

    /**
     * @param sUBJECTPWDALARMDAYS the SUBJECT_PWD_ALARMDAYS to set
     */
    public static void setSUBJECT_PWD_ALARMDAYS(String sUBJECTPWDALARMDAYS) {
        SUBJECT_PWD_ALARMDAYS = sUBJECTPWDALARMDAYS;
    }

    /**
     * @return the INITIAL_POLICY_MAPPING_INHIBIT
     */
    public static String getINITIAL_POLICY_MAPPING_INHIBIT() {
        return INITIAL_POLICY_MAPPING_INHIBIT;
    }

    /**
     * @param iNITIALPOLICYMAPPINGINHIBIT the INITIAL_POLICY_MAPPING_INHIBIT to set
     */
    public static void setINITIAL_POLICY_MAPPING_INHIBIT(String iNITIALPOLICYMAPPINGINHIBIT) {
        INITIAL_POLICY_MAPPING_INHIBIT = iNITIALPOLICYMAPPINGINHIBIT;
    }

    /**
     * @return the INITIAL_EXPLICIT_POLICY
     */
    public static String getINITIAL_EXPLICIT_POLICY() {
        return INITIAL_EXPLICIT_POLICY;
    }

    /**
     * @param iNITIALEXPLICITPOLICY the INITIAL_EXPLICIT_POLICY to set
     */
    public static void setINITIAL_EXPLICIT_POLICY(String iNITIALEXPLICITPOLICY) {
        INITIAL_EXPLICIT_POLICY = iNITIALEXPLICITPOLICY;
    }

    /**
     * @return the INITIAL_ANY_POLICY_INHIBIT
     */
    public static String getINITIAL_ANY_POLICY_INHIBIT() {
        return INITIAL_ANY_POLICY_INHIBIT;
    }

    /**
     * @param iNITIALANYPOLICYINHIBIT the INITIAL_ANY_POLICY_INHIBIT to set
     */
    public static void setINITIAL_ANY_POLICY_INHIBIT(String iNITIALANYPOLICYINHIBIT) {
        INITIAL_ANY_POLICY_INHIBIT = iNITIALANYPOLICYINHIBIT;
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller are seen by every later
     * lookup.
     */
    public static HashMap<String, Media> getMediaMap() {
        return mediaMap;
    }

    public static void setMediaMap(HashMap<String, Media> mapMedia) {
        // Replaces the map used by getMediaMap and getMediaByMID, but selectedMedia keeps whatever
        // Media it already held.
        mediaMap = mapMedia;
    }

    public static Vector<CA> getVectorCA() {
        // Returns the live Vector, so changes a caller makes to it reach every later reader.
        return vectorCA;
    }

    public static void setVectorCA(Vector<CA> vectorCA) {
        // Takes the caller's Vector itself. Later edits to that object show up through
        // getVectorCA.
        CommonConfiguration.vectorCA = vectorCA;
    }

    public static Media getSelectedMedia() {
        return selectedMedia;
    }

    public static void setSelectedMedia(Media selectedMedia) {
        // init calls this with the default media. Any later call replaces that choice, and null is
        // stored as given.
        CommonConfiguration.selectedMedia = selectedMedia;
    }

    public static StorageDriver getSelectedStorageDriver() {
        return selectedStorageDriver;
    }

    public static void setSelectedStorageDriver(StorageDriver selectedStorageDriver) {
        // init calls this with the driver from SystemEnvUtils. Later calls replace that driver.
        CommonConfiguration.selectedStorageDriver = selectedStorageDriver;
    }


    public static Cert getSelectedCert() {
        return selectedCert;
    }

    public static void setSelectedCert(Cert selectedCert) {
        CommonConfiguration.selectedCert = selectedCert;
    }


    /**
     * Builds a fresh map on each call from CV_POLICIES, using each trimmed policy token as both
     * key and value, so the map works as a set for membership tests. For "P1|P2|P1" it holds two
     * entries, P1 and P2. A null CV_POLICIES, which init leaves when the property is missing,
     * makes the tokenizer throw NullPointerException.
     */
    public static HashMap<String, String> getPolicies() {
        HashMap<String, String> policies = new HashMap<String, String>();
        StringTokenizer token = new StringTokenizer(getCV_POLICIES(), "|");
        while (token.hasMoreTokens()) {
            String key = token.nextToken().trim();
            policies.put(key, key);
        }

        return policies;
    }

    /**
     * Looks up the argument as a map key, which is the MEDIA.M_KEY token rather than the MID
     * field, so the two match only when the configuration gives them the same value. An unknown
     * key returns null.
     */
    public static Media getMediaByMID(String mid) {
        HashMap mediaMap = getMediaMap();
        Media media = (Media)mediaMap.get(mid);
        
        return media;
    }

    public static String getCertType() {
        return certType;
    }

    public static void setCertType(String certType) {
        CommonConfiguration.certType = certType;
    }

    public static String getTokenPath() {
        return tokenPath;
    }

    public static void setTokenPath(String tokenPath) {
        CommonConfiguration.tokenPath = tokenPath;
    }

    public static int getCertValidateType() {
        return certValidateType;
    }

    public static void setCertValidateType(int certValidateType) {
        // Stored as given, with no range check. It starts at 0.
        CommonConfiguration.certValidateType = certValidateType;
    }

    public static String getRootCAPath() {
        return rootCAPath;
    }

    public static void setRootCAPath(String rootCAPath) {
        CommonConfiguration.rootCAPath = rootCAPath;
    }

    public static String getRootCAName() {
        return RootCAName;
    }

    public static void setRootCAName(String rootCAName) {
        // The backing field is RootCAName, which init never sets and which has no link to the
        // names in vectorCA.
        RootCAName = rootCAName;
    }

    /**
     * @return the smartCardCertPWD
     */
    public static String getSmartCardCertPWD() {
        return smartCardCertPWD;
    }

    /**
     * @param smartCardCertPWD the smartCardCertPWD to set
     */
    public static void setSmartCardCertPWD(String smartCardCertPWD) {
        CommonConfiguration.smartCardCertPWD = smartCardCertPWD;
    }

    /**
     * @return the certSearchChk
     */
    public static boolean isCertSearchChk() {
        return certSearchChk;
    }

    /**
     * @param certSearchChk the certSearchChk to set
     */
    public static void setCertSearchChk(boolean certSearchChk) {
        // The flag and certSearchPWD are separate fields, so setting one does not clear or change
        // the other.
        CommonConfiguration.certSearchChk = certSearchChk;
    }

    /**
     * @return the certSearchPWD
     */
    public static String getCertSearchPWD() {
        return certSearchPWD;
    }

    /**
     * @param certSearchPWD the certSearchPWD to set
     */
    public static void setCertSearchPWD(String certSearchPWD) {
        CommonConfiguration.certSearchPWD = certSearchPWD;
    }

    /**
     * @return the SecureTokenLoginChk
     */
    public static boolean isSecureTokenLoginChk() {
        return SecureTokenLoginChk;
    }

    /**
     * @param SecureTokenLoginChk the SecureTokenLoginChk to set
     */
    public static void setSecureTokenLoginChk(boolean SecureTokenLoginChk) {
        CommonConfiguration.SecureTokenLoginChk = SecureTokenLoginChk;
    }

    /**
     * @return the PfxChk
     */
    public static boolean isPfxChk() {
        return PfxChk;
    }

    /**
     * @param PfxChk the PfxChk to set
     */
    public static void setPfxChk(boolean PfxChk) {
        CommonConfiguration.PfxChk = PfxChk;
    }

    /**
     * @return the pfxBuf
     */
    public static byte[] getPfxBuf() {
        // Returns the stored array itself, or null until setPfxBuf is called.
        return pfxBuf;
    }

    /**
     * @param pfxBuf the pfxBuf to set
     */
    public static void setPfxBuf(byte[] pfxBuf) {
        // Stores the caller's array without copying, so later changes to that array are visible
        // here.
        CommonConfiguration.pfxBuf = pfxBuf;
    }

    /**
     * @return the pfxKeyBuf
     */
    public static byte[] getPfxKeyBuf() {
        return pfxKeyBuf;
    }

    /**
     * @param pfxKeyBuf the pfxKeyBuf to set
     */
    public static void setPfxKeyBuf(byte[] pfxKeyBuf) {
        // Like setPfxBuf, this keeps the array reference, and passing null clears the stored
        // value.
        CommonConfiguration.pfxKeyBuf = pfxKeyBuf;
    }

    /**
     * @return the pfxCertPolicy
     */
    public static String getPfxCertPolicy() {
        return pfxCertPolicy;
    }

    /**
     * @param pfxCertPolicy the pfxCertPolicy to set
     */
    public static void setPfxCertPolicy(String pfxCertPolicy) {
        CommonConfiguration.pfxCertPolicy = pfxCertPolicy;
    }

    /**
     * @return the getUserDnFlag
     */
    public static int getGetUserDnFlag() {
        return getUserDnFlag;
    }

    /**
     * @param getUserDnFLAG the getUserDnFlag to set
     */
    public static void setGetUserDnFlag(int getUserDnFLAG) {
        // Any int is accepted, and the value stays until the next call.
        getUserDnFlag = getUserDnFLAG;
    }

    /**
     * @return the ExpiredCertFlag
     */
    public static int getExpiredCertFlag() {
        return ExpiredCertFlag;
    }

    /**
     * @param expiredCertFlag the ExpiredCertFlag to set
     */
    public static void setExpiredCertFlag(int expiredCertFlag) {
        ExpiredCertFlag = expiredCertFlag;
    }
    
    /**
     * @return the SecureTokenSetMediaType
     */
    public static boolean isSecureTokenSetMediaType() {
        return SecureTokenSetMediaType;
    }

    /**
     * @param SecureTokenSetMediaType the SecureTokenSetMediaType to set
     */
    public static void setSecureTokenSetMediaType(boolean SecureTokenSetMediaType) {
        // Starts false and, like the ExistFLAG companion below, changes only through its own
        // setter.
        CommonConfiguration.SecureTokenSetMediaType = SecureTokenSetMediaType;
    }

    /**
     * @return the SecureTokenSetMediaTypeExistFLAG
     */
    public static boolean isSecureTokenSetMediaTypeExistFLAG() {
        return SecureTokenSetMediaTypeExistFLAG;
    }

    /**
     * @param SecureTokenSetMediaTypeExistFLAG the SecureTokenSetMediaTypeExistFLAG to set
     */
    public static void setSecureTokenSetMediaTypeExistFLAG(boolean SecureTokenSetMediaTypeExistFLAG) {
        // Independent of SecureTokenSetMediaType: each of the two setters updates only its own
        // flag.
        CommonConfiguration.SecureTokenSetMediaTypeExistFLAG = SecureTokenSetMediaTypeExistFLAG;
    }
}
