/*
 * Reads a user's signing certificate, its private key, a VID value and an optional key-management
 * certificate and key from a smart card, and returns them as one parsed Cert. list connects,
 * verifies the PIN and checks that a certificate exists before reading anything, then reads each
 * item in a fixed order. It keeps the bytes it reads in instance fields so the later Cert
 * population can use them. It writes the signing certificate and key to files through writefile,
 * and publishes the VID as a hex string through CommonConfiguration.
 */
package com.fendetra.jws.cert.storage;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.HexUtil;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SmartCardStorage extends CertStorage {

	byte[] byteSignCert = null;
	byte[] byteSignPrikey = null;
	byte[] byteSignVIDR = null;

	byte[] byteKmCert = null;
	byte[] byteKmPrikey = null;

	public SmartCardStorage(Media media, StorageDriver storageDriver) {
		super(media, storageDriver);
		this.log = Logger.getLogger(SmartCardStorage.class);
	}

	@Override
	public Vector<Cert> list(CA ca, Cert parentCert, String pin_no)
			throws CertStorageException {
		Vector<Cert> listCert = new Vector<Cert>();
		CertParse certParse = new CertParse();
		System.out.println("스마트 카드 파일 리스트 가져오기");

		// The PIN used for verification comes from nullToStr, with the storage driver's PIN as the
		// fallback; the same value is later stored as the Cert's path.
		pin_no = StringUtils.nullToStr(pin_no, getStorageDriver().getPIN());

		try {
			SmartCardStore smartcardStore = new SmartCardStore();

			smartcardStore.ConnectSmartCard();
			// PIN번호 검증
			boolean verifyPinNum = smartcardStore.verifyPIN(pin_no.getBytes());

			// A wrong PIN shows a modal warning before throwing. The thrown CertStorageException
			// is caught by the generic catch below and rewrapped with the same message.
			if (!verifyPinNum) {
				log.debug("스마트카드 PIN번호가 올바르지 않습니다.");
				JOptionPane.showMessageDialog(null, "스마트카드 PIN번호가 올바르지 않습니다.",
						"인증서 보기", JOptionPane.WARNING_MESSAGE);

				throw new CertStorageException(-1,
						"Failed to verify PIN number in smartcard");
			}

			if (!smartcardStore.checkCertificate()) {
				System.out.println("Failed to find certificate in smartcard");
				throw new CertStorageException(-1,
						"Failed to find certificate in smartcard");
			}

			// SignCert
			this.byteSignCert = smartcardStore.getSignCert();
			String systemProgramFilesDir = "";
			// The directory string ends with a separator so file names can be appended directly.
			// If the directory does not exist, writefile only prints the error and list carries
			// on.
			systemProgramFilesDir = SystemEnvUtils.getSystemProgramFiles()
					+ SystemEnvUtils.getFileSeparator() + "FendeTra"
					+ SystemEnvUtils.getFileSeparator() + "JWSFendeTra"
					+ SystemEnvUtils.getFileSeparator();
			System.out.println("systemProgramFilesDir:"
					+ systemProgramFilesDir);

			SmartCardStorage.writefile(systemProgramFilesDir + "signCert.der",
					this.byteSignCert);

			this.byteSignPrikey = smartcardStore.getSignPrikey();
			SmartCardStorage.writefile(systemProgramFilesDir + "signPri.key",
					this.byteSignPrikey);

			// SmartCard로부터 받은 VID Data를 리턴해 줍니다.
			byte[] byteSignVIDR = smartcardStore.getSignVIDR();

			HexUtil hexUtil = new HexUtil();
			// The card's VID is stored as a hex string in shared configuration so other code can
			// read it without the card.
			String vidToHexa = HexUtil.byteArrayToHex(byteSignVIDR);
			System.out.println("바이너리값을 HexaString으로 변환값==> " + vidToHexa);
			CommonConfiguration.setSmartCardVID(vidToHexa);

			// 암호화 Cert
			this.byteKmCert = smartcardStore.getKMCert();
			if (this.byteKmCert != null) {

				int kmCertBufLen = this.byteKmCert.length;
			}

			this.byteKmPrikey = smartcardStore.getKMPrikey();
			if (this.byteKmPrikey != null) {
				int kmPriBufLen = this.byteKmPrikey.length;

			}

			// An empty list is returned when the buffer for the requested certificate type was not
			// found on the card.
			if (getCertType().equals(CommonCode.CERT_TYPE_KMCERT)
					&& this.byteKmCert == null) {

				return listCert;
			} else if (getCertType().equals(CommonCode.CERT_TYPE_SIGNCERT)
					&& this.byteSignCert == null) {

				return listCert;
			} else {
				// This first Cert only feeds parse. The object parse returns is filled again from
				// the card buffers below, so these settings are not relied on afterwards.
				Cert newCert = new Cert();
				newCert.setCertType(getCertType());
				newCert.setPath(pin_no);
				newCert.setCertPath(null);
				newCert.setCertbuf(this.byteSignCert);
				newCert.setCertlen(this.byteSignCert.length);

				newCert.setKmCertbuf(this.byteKmCert);
				// When the card has no key-management certificate, its length is recorded as 0
				// instead of reading the length of a null buffer.
				newCert.setKmCertlen(this.byteKmCert == null ? 0 : this.byteKmCert.length);

				newCert = certParse.parse(newCert);

				// If parse returns null, nothing is added and the caller gets an empty list.
				if (newCert != null) {
					newCert.setCertType(getCertType());
					newCert.setPath(pin_no);
					newCert.setCertPath(null);
					// 사용자 인증서만 찾을 수 있으니까 기본 false
					newCert.setCACert(false);
					newCert.setCA(ca);
					newCert.setParentCert(parentCert);

					newCert.setCertbuf(this.byteSignCert);
					newCert.setCertlen(this.byteSignCert.length);
					newCert.setPrikeybuf(this.byteSignPrikey);
					newCert.setPrikeylen(this.byteSignPrikey.length);

					newCert.setKmCertbuf(this.byteKmCert);
					newCert.setKmCertlen(this.byteKmCert == null ? 0 : this.byteKmCert.length);
					newCert.setKmPrikeybuf(this.byteKmPrikey);
					newCert.setKmPrikeylen(this.byteKmPrikey == null ? 0 : this.byteKmPrikey.length);

					listCert.add(newCert);
				}

			}
		} catch (SmartCardException e) {
			e.printStackTrace();
			throw new CertStorageException(-1, e.getMessage(), e);
		} catch (CertParseException e) {
			e.printStackTrace();
			throw new CertStorageException(-1, e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CertStorageException(-1, e.getMessage(), e);
		}
		return listCert;

	}

	@Override
	public byte[] read(String dir, String filename) throws CertStorageException {
		byte[] data = null;
		return data;
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read. It returns null if
	 * opening the file fails, and errors are only printed.
	 */
	public static byte[] readfile(String szInputFileName) {
		byte[] byteFileData = null;
		try {
			FileInputStream fis = new FileInputStream(szInputFileName);
			byteFileData = new byte[fis.available()];
			fis.read(byteFileData, 0, byteFileData.length);
			fis.close();
			fis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteFileData;
	}

	/**
	 * Writes the whole array, replacing any existing file. It always returns null and only prints
	 * errors, so callers cannot tell whether the write succeeded.
	 */
	public static byte[] writefile(String szOutputFileName, byte[] bytesData) {
		byte[] byteFileData = null;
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

	@Override
	public void write(String dir, String filename, byte[] data)
			throws CertStorageException {
	}

	@Override
	public boolean delete(String filePathName) throws CertStorageException {
		boolean bRetValue = true;
		return bRetValue;
	}

	@Override
	public boolean makeDirectory(String dir) throws CertStorageException {
		boolean bRetValue = false;
		return bRetValue;
	}
}
