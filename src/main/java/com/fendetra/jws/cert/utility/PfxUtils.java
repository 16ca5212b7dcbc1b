/*
 * Reads password-protected PFX files into parsed Cert objects and copies certificates between
 * storage media, either importing a PFX into a target medium or exporting a Cert as a new PFX
 * file. Each path describes the file with a StorageDriver, obtains a CertStorage from
 * CertStorageFactory for a Media taken from CommonConfiguration, and then reads, parses, rebuilds
 * or writes through CertStorage and CertParse. Failures come back as null rather than exceptions.
 * Imports of an already parsed Cert and all exports go through the private copy helpers, which
 * modify and write the object returned by CloneUtils.cloneSerializableObject rather than the
 * source.
 */
package com.fendetra.jws.cert.utility;

import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.storage.CertStorage;
import com.fendetra.jws.cert.storage.CertStorageFactory;
import com.fendetra.jws.cert.storage.PfxStorage;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.CloneUtils;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

public class PfxUtils {
	
	private static Logger log = Logger.getLogger(PfxUtils.class);
	
	/**
	 * Static and shared by every caller and thread. Only the catch blocks of getPfxDetail and the
	 * path-based importPfx set these, and nothing resets them, so after a null result they hold
	 * the latest recorded failure, possibly from an earlier call.
	 */
	private static String errorCode;
	private static String errorMsg;

	public static String getErrorCode() {
		return errorCode;
	}
	public static void setErrorCode(String errorCode) {
		PfxUtils.errorCode = errorCode;
	}
	public static String getErrorMsg() {
		return errorMsg;
	}
	public static void setErrorMsg(String errorMsg) {
		PfxUtils.errorMsg = errorMsg;
	}
	
	
	/**
	 * 개인정보파일 읽기
	 * @param pfxFilePath
	 * @param pfxPassWord
	 * @return
	 */
	public static Cert getPfxDetail(String pfxFilePath, String pfxPassWord)  {

		// Stays null unless reading and parsing both succeed; any CertStorageException or
		// CertParseException resets it to null before return.
		Cert pfxCert = null;
		
		try {
			// The source file is always opened through the media registered under
			// MEDIA_TYPE_LOADPFX, whatever medium it sits on.
			Media pfxMedia = CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_LOADPFX);
			
			// The driver names the source file: name and type share one fixed label, and both path
			// and pfxFilePath are the given file, with the given password attached for decryption.
			StorageDriver pfxStorageDriver = new StorageDriver();
			pfxStorageDriver.setName("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
			pfxStorageDriver.setType("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
			pfxStorageDriver.setPath(pfxFilePath);
			pfxStorageDriver.setSystemDrive(false);
			pfxStorageDriver.setPfxFilePath(pfxFilePath);
			pfxStorageDriver.setPfxPwd(pfxPassWord);
			
			log.debug("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c \uc77d\uae30");
			
			// The cast requires the factory to return a PfxStorage for the LOADPFX media.
			PfxStorage pfxStorage = (PfxStorage)CertStorageFactory.getInstance(pfxMedia, pfxStorageDriver);
			
			byte[] pfxBuf = pfxStorage.read(pfxFilePath);
			
			// The raw bytes, length and password are placed on a fresh Cert so parsePfx has what
			// it needs to open the container.
			pfxCert = new Cert();
			pfxCert.setPfxbuf(pfxBuf);
			pfxCert.setPfxlen(pfxBuf.length);
			pfxCert.setPath(pfxFilePath);
			pfxCert.setPfxPath(pfxFilePath);
			pfxCert.setUserpwd(pfxPassWord);
			
			CertParse certParse = new CertParse();
			pfxCert = certParse.parsePfx(pfxCert);

			// parsePfx returns the object to use from here on, so the source bytes, paths and
			// password are set again on that result, whatever the parser filled in.
			if(pfxCert != null){
				pfxCert.setPfxbuf(pfxBuf);
				pfxCert.setPfxlen(pfxBuf.length);
				pfxCert.setPath(pfxFilePath);
				pfxCert.setPfxPath(pfxFilePath);
				pfxCert.setUserpwd(pfxPassWord);
				
				// A certificate loaded from a PFX is treated as an end-user certificate, and its
				// issuing CA is then looked up through CertCAUtils and attached as the parent.
				pfxCert.setCACert(false);
				
				Cert parentCert = CertCAUtils.getParentCert(pfxCert);
				pfxCert.setParentCert(parentCert);
			}
			
			if (pfxCert != null) {
				log.debug("Source pfxCert.getSubject() : " + pfxCert.getSubject());
				log.debug("Source pfxCert.getPath() : " + pfxCert.getPath());
			}
		
		} catch (CertStorageException e) {
			pfxCert = null;
			// getErrNum is turned into a string by concatenation; StringUtils.nullToStr chooses
			// between the exception's getErrMsg and getMessage for the stored message.
			PfxUtils.setErrorCode(e.getErrNum() + "");
			PfxUtils.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
			e.printStackTrace();
		} catch (CertParseException e) {
			pfxCert = null;
			PfxUtils.setErrorCode(e.getErrNum() + "");
			PfxUtils.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
			e.printStackTrace();
		}
		
		return pfxCert;
	}
	
	
	/**
	 * 가져오기
	 * @param pfxCert
	 * @param targetMedia
	 * @param targetStorageDriver
	 * @return
	 */
	public static Cert importPfx(Cert pfxCert, Media targetMedia, StorageDriver targetStorageDriver) {
		
		// Imports an already parsed Cert by copying it into the target storage; a copy failure
		// yields null without touching errorCode or errorMsg.
		Cert importCert = null;
		
		log.debug("Source pfxCert.getSubject() : " + pfxCert.getSubject());
		log.debug("Source pfxCert.getPath() : " + pfxCert.getPath());

		log.debug("Target targetMedia.getMID() : " + targetMedia.getMID());
		log.debug("Target targetMedia.getMNAME() : " + targetMedia.getMNAME());
		
		importCert = copyCertTo(pfxCert, targetMedia, targetStorageDriver);
		
		log.debug("Pfx \uac1c\uc778\uc815\ubcf4\ud30c\uc77c \uac00\uc838\uc624\uae30 \uacb0\uacfc : ");
		if (importCert != null) {
			log.debug("Target srcCert.getSubject() : " + importCert.getSubject());
		}
		
		return importCert;
	}
	
	
	/**
	 * 가져오기 바로하기	
	 * @param pfxFilePath
	 * @param pfxPassWord
	 * @param targetMedia
	 * @param targetStorageDriver
	 * @return
	 */
	public static Cert importPfx(String pfxFilePath, String pfxPassWord, Media targetMedia, StorageDriver targetStorageDriver) {
		
		// Reads and parses like getPfxDetail, then points the Cert at an issuer-specific folder on
		// the target media before passing it to the Cert-based importPfx.
		Cert importCert = null;
		
		try {
			Media pfxMedia = CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_LOADPFX);
			
			StorageDriver pfxStorageDriver = new StorageDriver();
			pfxStorageDriver.setName("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
			pfxStorageDriver.setType("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
			pfxStorageDriver.setPath(pfxFilePath);
			pfxStorageDriver.setSystemDrive(false);
			pfxStorageDriver.setPfxFilePath(pfxFilePath);
			pfxStorageDriver.setPfxPwd(pfxPassWord);
			
			log.debug("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c \uc77d\uae30");
			
			PfxStorage pfxStorage = (PfxStorage)CertStorageFactory.getInstance(pfxMedia, pfxStorageDriver);
			
			byte[] pfxBuf = pfxStorage.read(pfxFilePath);
			
			Cert pfxCert = new Cert();
			pfxCert.setPfxbuf(pfxBuf);
			pfxCert.setPfxlen(pfxBuf.length);
			pfxCert.setPath(pfxFilePath);
			pfxCert.setPfxPath(pfxFilePath);
			pfxCert.setUserpwd(pfxPassWord);
			
			CertParse certParse = new CertParse();
			pfxCert = certParse.parsePfx(pfxCert);

			if(pfxCert != null){
				pfxCert.setPfxbuf(pfxBuf);
				pfxCert.setPfxlen(pfxBuf.length);
				// The path is not re-set here because it is replaced with the target folder below.
				pfxCert.setPfxPath(pfxFilePath);
				pfxCert.setUserpwd(pfxPassWord);
				
				pfxCert.setCACert(false);
				
				log.debug("Target targetMedia.getMID() : " + targetMedia.getMID());
				log.debug("Target targetMedia.getMNAME() : " + targetMedia.getMNAME());
				
				//파일경로 변경
				String fileSeparator = SystemEnvUtils.getFileSeparator();
				String defaultTargetPath = "";
				
				//to check the device(target)
				defaultTargetPath = targetMedia.getMPATH_NPKI();
				System.out.println(defaultTargetPath);
				
				//add path to match their certification company 
				//ex) issuer : o=yessign 
				String issuer = pfxCert.getIssuer();
				
				//1. find the index
				int issuer_index1 = issuer.indexOf("o=");
				
				//2. substring
				String issuer_string1 = issuer.substring(issuer_index1);
				
				//3. find the index
				int issuer_index2 = issuer_string1.indexOf(",");
				
				//4. substring
				String issuer_string2 = issuer_string1.substring(0, issuer_index2);
				log.debug("#####"+issuer_string2);
				
				//5. add path
				if(issuer_string2.equals("o=FendeTra")){
					defaultTargetPath += fileSeparator + "FendeTra" + fileSeparator +"USER";
				}else if(issuer_string2.equals("o=KICA")){
					defaultTargetPath += fileSeparator + "KICA" + fileSeparator +"USER";
				}else if(issuer_string2.equals("o=yessign")){
					defaultTargetPath += fileSeparator + "yessign" + fileSeparator +"USER";
				}else if(issuer_string2.equals("o=SignKorea")){
					defaultTargetPath += fileSeparator + "SignKorea" + fileSeparator +"USER";
				}else if(issuer_string2.equals("o=TradeSign")){
					defaultTargetPath += fileSeparator + "TradeSign" + fileSeparator +"USER";
				}
				
				System.out.println(defaultTargetPath);
				
				// The computed path is set before the parent lookup and before copying; copyCertTo
				// passes this Cert to the target storage's getPath and then replaces the path with
				// the result.
				pfxCert.setPath(defaultTargetPath);

				Cert parentCert = CertCAUtils.getParentCert(pfxCert);
				pfxCert.setParentCert(parentCert);
				
				
			}
			
			if (pfxCert != null) {
				log.debug("Source pfxCert.getSubject() : " + pfxCert.getSubject());
				log.debug("Source pfxCert.getPath() : " + pfxCert.getPath());
				
				// Null here means the copy step failed; those failures are caught inside
				// copyCertTo and do not reach the error fields below.
				importCert = importPfx(pfxCert, targetMedia, targetStorageDriver);
			}
		
		} catch (CertStorageException e) {
			importCert = null;
			PfxUtils.setErrorCode(e.getErrNum() + "");
			PfxUtils.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
			e.printStackTrace();
		} catch (CertParseException e) {
			importCert = null;
			PfxUtils.setErrorCode(e.getErrNum() + "");
			PfxUtils.setErrorMsg(StringUtils.nullToStr(e.getErrMsg(), e.getMessage()));
			e.printStackTrace();
		}
		
		return importCert;
	}


	/**
	 * 개인정보파일 내보내기
	 * @param srcCert
	 * @param targetPfxMedia
	 * @param targetPfxStorageDriver
	 * @return
	 */
	public static Cert exportPfx(Cert srcCert, Media targetPfxMedia, StorageDriver targetPfxStorageDriver) {
		
		// Unlike getPfxDetail, export records no error code or message; callers only see a null
		// result.
		Cert pfxCert = null;
		
		
		log.debug("Source srcCert.getSubject() : " + srcCert.getSubject());
		log.debug("Source srcCert.getPath() : " + srcCert.getPath());

		log.debug("Target targetMedia.getMID() : " + targetPfxMedia.getMID());
		log.debug("Target targetMedia.getMNAME() : " + targetPfxMedia.getMNAME());

		log.debug("Target targetPfxStorageDriver.getName() : " + targetPfxStorageDriver.getName());
		log.debug("Target targetPfxStorageDriver.getPath() : " + targetPfxStorageDriver.getPath());
		log.debug("Target targetPfxStorageDriver.getPfxFilePath() : " + targetPfxStorageDriver.getPfxFilePath());
		// The password is logged as "****" when present and as null otherwise, so the secret never
		// reaches the log.
		log.debug("Target targetPfxStorageDriver.getPfxPwd() : " + (targetPfxStorageDriver.getPfxPwd() != null ? "****" : null));
		
		// When the target media is the LOADPFX type, copyCertTo rebuilds the PFX bytes from the
		// Cert before writing; for other media it writes the Cert at the storage's path.
		pfxCert = copyCertTo(srcCert, targetPfxMedia, targetPfxStorageDriver);
		
		log.debug("Pfx \uac1c\uc778\uc815\ubcf4\ud30c\uc77c \ub0b4\ubcf4\ub0b4\uae30 \uacb0\uacfc : ");
		if (pfxCert != null) {
			log.debug("Target pfxCert.getSubject() : " + pfxCert.getSubject());
			log.debug("Target pfxCert.getPath() : " + pfxCert.getPath());
			log.debug("Target pfxCert.getPfxPath() : " + pfxCert.getPfxPath());
		}
		
		return pfxCert;
	}
	
	
	public static Cert exportPfx_SmartCard(Cert srcCert, Media targetPfxMedia, StorageDriver targetPfxStorageDriver) {
		
		// Same flow as exportPfx, but the copy goes through copyCertTo_SmartCard, which builds the
		// container with makePfx_SmartCard.
		Cert pfxCert = null;
		
		
		log.debug("Source srcCert.getSubject() : " + srcCert.getSubject());
		log.debug("Source srcCert.getPath() : " + srcCert.getPath());

		log.debug("Target targetMedia.getMID() : " + targetPfxMedia.getMID());
		log.debug("Target targetMedia.getMNAME() : " + targetPfxMedia.getMNAME());

		log.debug("Target targetPfxStorageDriver.getName() : " + targetPfxStorageDriver.getName());
		log.debug("Target targetPfxStorageDriver.getPath() : " + targetPfxStorageDriver.getPath());
		log.debug("Target targetPfxStorageDriver.getPfxFilePath() : " + targetPfxStorageDriver.getPfxFilePath());
		log.debug("Target targetPfxStorageDriver.getPfxPwd() : " + (targetPfxStorageDriver.getPfxPwd() != null ? "****" : null));
		
		pfxCert = copyCertTo_SmartCard(srcCert, targetPfxMedia, targetPfxStorageDriver);
		
		log.debug("Pfx \uac1c\uc778\uc815\ubcf4\ud30c\uc77c \ub0b4\ubcf4\ub0b4\uae30 \uacb0\uacfc : ");
		if (pfxCert != null) {
			log.debug("Target pfxCert.getSubject() : " + pfxCert.getSubject());
			log.debug("Target pfxCert.getPath() : " + pfxCert.getPath());
			log.debug("Target pfxCert.getPfxPath() : " + pfxCert.getPfxPath());
		}
		
		return pfxCert;
	}
	
	
	/**
	 * 개인정보파일 내보내기
	 * @param srcCert
	 * @param destPfxFilePath
	 * @param destPfxPassWord
	 * @return
	 */
	public static Cert exportPfx(Cert srcCert, String destPfxFilePath, String destPfxPassWord) {
		
		// Builds a driver for the destination file with the new password, then reuses the
		// media-based overload with the LOADPFX media, so the copy always takes the branch that
		// rebuilds PFX bytes.
		Cert pfxCert = null;

		Media pfxMedia = CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_LOADPFX);
		
		StorageDriver pfxStorageDriver = new StorageDriver();
		pfxStorageDriver.setName("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
		pfxStorageDriver.setType("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
		pfxStorageDriver.setPath(destPfxFilePath);
		pfxStorageDriver.setSystemDrive(false);
		pfxStorageDriver.setPfxFilePath(destPfxFilePath);
		pfxStorageDriver.setPfxPwd(destPfxPassWord);
		
		pfxCert = exportPfx(srcCert, pfxMedia, pfxStorageDriver);
		
		return pfxCert;
	}

	
	/**
	 * 개인정보파일 내보내기
	 * @param srcCert
	 * @param destPfxFilePath
	 * @param destPfxPassWord
	 * @return
	 */
	public static Cert exportPfx_SmartCard(Cert srcCert, String destPfxFilePath, String destPfxPassWord) {
		
		// Smart-card counterpart of the path-based exportPfx: the same driver setup, delegating to
		// the media-based exportPfx_SmartCard.
		Cert pfxCert = null;

		Media pfxMedia = CommonConfiguration.getMediaMap().get(CommonCode.MEDIA_TYPE_LOADPFX);
		
		StorageDriver pfxStorageDriver = new StorageDriver();
		pfxStorageDriver.setName("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
		pfxStorageDriver.setType("\uac1c\uc778\uc815\ubcf4\ud30c\uc77c");
		pfxStorageDriver.setPath(destPfxFilePath);
		pfxStorageDriver.setSystemDrive(false);
		pfxStorageDriver.setPfxFilePath(destPfxFilePath);
		pfxStorageDriver.setPfxPwd(destPfxPassWord);
		
		pfxCert = exportPfx_SmartCard(srcCert, pfxMedia, pfxStorageDriver);
		
		return pfxCert;
	}
	
	
	/**
	 * Copies a Cert into the storage chosen by the media and driver, returning the written copy or
	 * null if cloning, path lookup, PFX building or writing throws any of the caught exceptions.
	 */
	private static Cert copyCertTo(Cert srcCert, Media targetMedia, StorageDriver targetStorageDriver) {
		
		Cert copyCert = null;
		
		log.debug("srcCert.getSubject()=" + srcCert.getSubject());
		log.debug("targetMedia.getMID()=" + targetMedia.getMID());
		
		try {
			// Every later setter acts on this clone, so fields set for the target do not reach the
			// object the caller passed in.
			copyCert = (Cert)CloneUtils.cloneSerializableObject(srcCert);
			
			CertStorage targetCertStorage = CertStorageFactory.getInstance(targetMedia, targetStorageDriver);
			// The storage decides the destination path from the Cert's own data.
			String targetPath = targetCertStorage.getPath(copyCert);
			log.debug("targetPath=" + targetPath);
			
			copyCert.setPath(targetPath);
			

			// write volume
			if(CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(targetCertStorage.getMedia().getMID())) {
				String pfxPath = StringUtils.nullToStr(targetCertStorage.getStorageDriver().getPfxFilePath(), copyCert.getPfxPath());
				String userpwd = StringUtils.nullToStr(targetCertStorage.getStorageDriver().getPfxPwd(), copyCert.getUserpwd());
				// The chosen password is set before makePfx so the Cert passed to it carries the
				// password for the new file.
				copyCert.setUserpwd(userpwd);

				CertParse certParse = new CertParse();
				byte[] pfxBuf = certParse.makePfx(copyCert);

				// The rebuilt bytes and length replace the source container's, and the path, file
				// path and password are set again after makePfx so the written Cert carries the
				// target values.
				copyCert.setPfxbuf(pfxBuf);
				copyCert.setPfxlen(pfxBuf.length);
				copyCert.setPath(targetPath);
				copyCert.setPfxPath(pfxPath);
				copyCert.setUserpwd(userpwd);

			} else { // All Media
				copyCert.setPath(targetPath);
			}
			
			// Writing happens only after the branch has filled in the target fields; if it throws,
			// the caught exception nulls the result and only a stack trace is printed.
			targetCertStorage.write(copyCert);
		} catch (CertStorageException e) {
			copyCert = null;
			e.printStackTrace();
		} catch (CertParseException e) {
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
		}
		
		return copyCert;
	}

	/**
	 * Same steps as copyCertTo, differing only in building the container with makePfx_SmartCard.
	 */
	private static Cert copyCertTo_SmartCard(Cert srcCert, Media targetMedia, StorageDriver targetStorageDriver) {
		
		Cert copyCert = null;
		
		log.debug("srcCert.getSubject()=" + srcCert.getSubject());
		log.debug("targetMedia.getMID()=" + targetMedia.getMID());
		log.debug("targetCertStorage.getStorageDriver().getPfxPwd()=" + targetStorageDriver.getName());
		
		try {
			copyCert = (Cert)CloneUtils.cloneSerializableObject(srcCert);
			
			CertStorage targetCertStorage = CertStorageFactory.getInstance(targetMedia, targetStorageDriver);
			String targetPath = targetCertStorage.getPath(copyCert);
			log.debug("targetPath=" + targetPath);
			
			copyCert.setPath(targetPath);
			

			// write volume
			if(CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(targetCertStorage.getMedia().getMID())) {
				String pfxPath = StringUtils.nullToStr(targetCertStorage.getStorageDriver().getPfxFilePath(), copyCert.getPfxPath());
				String userpwd = StringUtils.nullToStr(targetCertStorage.getStorageDriver().getPfxPwd(), copyCert.getUserpwd());
				copyCert.setUserpwd(userpwd);

				CertParse certParse = new CertParse();
				// Smart-card variant of the PFX builder; its result is stored exactly as in
				// copyCertTo.
				byte[] pfxBuf = certParse.makePfx_SmartCard(copyCert);

				copyCert.setPfxbuf(pfxBuf);
				copyCert.setPfxlen(pfxBuf.length);
				copyCert.setPath(targetPath);
				copyCert.setPfxPath(pfxPath);
				copyCert.setUserpwd(userpwd);

			} else { // All Media
				copyCert.setPath(targetPath);
			}
			
			// Failures from here or earlier steps are reported only by a printed stack trace and a
			// null return.
			targetCertStorage.write(copyCert);
		} catch (CertStorageException e) {
			copyCert = null;
			e.printStackTrace();
		} catch (CertParseException e) {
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
		}
		
		return copyCert;
	}
	
	
}
