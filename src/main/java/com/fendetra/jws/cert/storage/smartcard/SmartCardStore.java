/*
 * Reads, writes, deletes and checks certificate and private-key records on a smart card, using the
 * selectFile, readRecord, updateRecord, deleteRecord and readRecordLength calls it inherits from
 * SmartcardIO. Each public operation first selects either the signing directory or the
 * key-management directory, then addresses a record by a short file identifier taken from the low
 * four bits of a two-byte file ID. Directory selection tries the AID first. If that fails, it sets
 * the shared m_nSelectFIDType field to path selection from the MF, and that setting holds for
 * every later call on the same instance.
 */
package com.fendetra.jws.cert.storage.smartcard;

import com.fendetra.jws.cert.exception.SmartCardException;

import javax.swing.JOptionPane;

public class SmartCardStore extends SmartcardIO {
	
	/**
	 * File type codes from 300 up to but not including 400 belong to the signing directory, and
	 * all other codes to the key-management directory; getRecord and writeCertAndPrikey branch on
	 * that range.
	 */
	private int FILETYPE_SIGNDF = 300;
	private int FILETYPE_SIGNTYPE = 302;
	private int FILETYPE_SIGNPRIKEY = 303;
	private int FILETYPE_SIGNCERT = 304;
	private int FILETYPE_SIGNVIDR = 305;
	private int FILETYPE_SIGNINFO = 306;
	private int FILETYPE_KMDF = 400;
	private int FILETYPE_KMUSERINFO = 401;
	private int FILETYPE_KMTYPE = 402;
	private int FILETYPE_KMPRIKEY = 403;
	private int FILETYPE_KMCERT = 404;
	private int FILETYPE_KMVIDR = 405;

	private byte[] AID_SignDF = { (byte) 0xD4, (byte) 0x10, (byte) 0x65, (byte) 0x09, (byte) 0x90, (byte) 0x00, (byte) 0x30 };
	private byte[] AID_KMDF = { (byte) 0xD4, (byte) 0x10, (byte) 0x65, (byte) 0x09, (byte) 0x90, (byte) 0x00, (byte) 0x40 };

	/**
	 * Path selection uses these two-byte file IDs. For records only the low four bits of the
	 * second byte are used, so FID_SignCert and FID_KMCert both give record identifier 4, and the
	 * directory selected beforehand tells them apart.
	 */
	private byte[] FID_MF = { (byte) 0x3F, (byte) 0x00 };
	private byte[] FID_SignDF = { (byte) 0xF3, (byte) 0x00 };
	private byte[] FID_KMDF = { (byte) 0xF4, (byte) 0x00 };
	private byte[] FID_SignPrikey = { (byte) 0xF3, (byte) 0x03 };
	private byte[] FID_SignCert = { (byte) 0xF3, (byte) 0x04 };
	private byte[] FID_SignVIDR = { (byte) 0xF3, (byte) 0x05 };
	private byte[] FID_SignINFO = { (byte) 0xF3, (byte) 0x06 };
	private byte[] FID_KMPrikey = { (byte) 0xF4, (byte) 0x03 };
	private byte[] FID_KMCert = { (byte) 0xF4, (byte) 0x04 };
	private byte[] FID_KMVIDR = { (byte) 0xF4, (byte) 0x05 };

	// 32: select DFs by AID, 16: select DFs by file ID path from the MF
	private int m_nSelectFIDType = 32;

	public SmartCardStore() {
	}

	/**
	 * Returns null instead of propagating when getRecord throws, so callers must check for null;
	 * each of the seven getters below follows this pattern.
	 */
	public byte[] getSignCert() throws SmartCardException {
		try {
			return getRecord(FILETYPE_SIGNCERT);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getSignPrikey() throws SmartCardException {
		try {
			return getRecord(FILETYPE_SIGNPRIKEY);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getSignVIDR() throws SmartCardException {
		try {
			return getRecord(FILETYPE_SIGNVIDR);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getSignINFO() throws SmartCardException {
		try {
			return getRecord(FILETYPE_SIGNINFO);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getKMCert() throws SmartCardException {
		try {
			return getRecord(FILETYPE_KMCERT);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getKMPrikey() throws SmartCardException {
		try {
			return getRecord(FILETYPE_KMPRIKEY);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getKMVIDR() throws SmartCardException {
		try {
			return getRecord(FILETYPE_KMVIDR);
		} catch (SmartCardException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Selects the directory that owns nFileType, then reads the record whose short file identifier
	 * comes from the matching FID. For example, 304 lies in the signing range, so the signing DF
	 * is selected and FID_SignCert gives 0x04 & 0x0F = 4. A type that matches none of the branches
	 * is read with identifier 0.
	 */
	public byte[] getRecord(int nFileType) throws SmartCardException {
		byte byteSFI = 0;

		if (m_nSelectFIDType == 32) {
			try {
				if (nFileType >= FILETYPE_SIGNDF && nFileType < FILETYPE_KMDF) {
					selectFile(AID_SignDF);
				} else {
					selectFile(AID_KMDF);
				}
			} catch (SmartCardException e) {
				m_nSelectFIDType = 16;
			}
		}

		if (m_nSelectFIDType == 16) // fall back to selection by file ID
		{
			try {
				// Path selection starts at the MF so that the DF is resolved from the root,
				// whatever was selected before.
				selectFile(FID_MF);
				if (nFileType >= FILETYPE_SIGNDF && nFileType < FILETYPE_KMDF) {
					selectFile(FID_SignDF);
				} else {
					selectFile(FID_KMDF);
				}
			} catch (SmartCardException e) {
				e.printStackTrace();
				throw new SmartCardException(e.getMessage());
			}
		}

		if (nFileType == FILETYPE_SIGNCERT) {
			byteSFI = (byte) (FID_SignCert[1] & 0x0F);
		} else if (nFileType == FILETYPE_SIGNPRIKEY) {
			byteSFI = (byte) (FID_SignPrikey[1] & 0x0F);
		} else if (nFileType == FILETYPE_SIGNVIDR) {
			byteSFI = (byte) (FID_SignVIDR[1] & 0x0F);
		} else if (nFileType == FILETYPE_SIGNINFO) {
			byteSFI = (byte) (FID_SignINFO[1] & 0x0F);
		} else if (nFileType == FILETYPE_KMCERT) {
			byteSFI = (byte) (FID_KMCert[1] & 0x0F);
		} else if (nFileType == FILETYPE_KMPRIKEY) {
			byteSFI = (byte) (FID_KMPrikey[1] & 0x0F);
		} else if (nFileType == FILETYPE_KMVIDR) {
			byteSFI = (byte) (FID_KMVIDR[1] & 0x0F);
		}

		return readRecord(byteSFI);
	}

	/**
	 * Returns 0 on success. On any exception it shows a message dialog and returns -1, so write
	 * failures reach the caller only as the return code.
	 */
	public int writeSignCertAndPrikey(byte[] byteCert, byte[] bytePrikey, byte[] byteVIDR) throws SmartCardException {

		try {
			writeCertAndPrikey(FILETYPE_SIGNDF, byteCert, bytePrikey, byteVIDR);
		} catch (SmartCardException e) {
			JOptionPane.showMessageDialog(null, "인증서 쓰기에 실패하였습니다.");
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "인증서 쓰기에 실패하였습니다.");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public int writeKMCertAndPrikey(byte[] byteCert, byte[] bytePrikey, byte[] byteVIDR) throws SmartCardException {
		try {
			writeCertAndPrikey(FILETYPE_KMDF, byteCert, bytePrikey, byteVIDR);
		} catch (SmartCardException e) {
			JOptionPane.showMessageDialog(null, "인증서 발급에 실패하였습니다.");
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "인증서 발급에 실패하였습니다.");
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
    
	/**
	 * Selects the directory, then updates the certificate, the private key and the VIDR in that
	 * order, using the same AID-then-path fallback as getRecord.
	 */
	public void writeCertAndPrikey(int nFileType, byte[] byteCert, byte[] bytePrikey, byte[] byteVIDR)
			throws SmartCardException {
		if (m_nSelectFIDType == 32) {
			try {
				if (nFileType >= FILETYPE_SIGNDF && nFileType < FILETYPE_KMDF) {
					selectFile(AID_SignDF);
				} else {
					selectFile(AID_KMDF);
				}
			} catch (SmartCardException e) {
				m_nSelectFIDType = 16;
			}
		}

		if (m_nSelectFIDType == 16) // fall back to selection by file ID
		{
			try {
				selectFile(FID_MF);
				if (nFileType >= FILETYPE_SIGNDF && nFileType < FILETYPE_KMDF) {
					selectFile(FID_SignDF);
				} else {
					selectFile(FID_KMDF);
				}
			} catch (SmartCardException e) {
				e.printStackTrace();
				throw new SmartCardException(e.getMessage());
			}
		}

		try {
			if (nFileType >= FILETYPE_SIGNDF && nFileType < FILETYPE_KMDF) {
				updateRecord((byte) (FID_SignCert[1] & 0x0F), byteCert);
				updateRecord((byte) (FID_SignPrikey[1] & 0x0F), bytePrikey);
				// A null or empty VIDR deletes the stored VIDR record instead of writing one.
				if (byteVIDR != null && byteVIDR.length > 0) {
					updateRecord((byte) (FID_SignVIDR[1] & 0x0F), byteVIDR);
				} else {
					deleteRecord((byte) (FID_SignVIDR[1] & 0x0F));
				}
			} else {
				updateRecord((byte) (FID_KMCert[1] & 0x0F), byteCert);
				updateRecord((byte) (FID_KMPrikey[1] & 0x0F), bytePrikey);
				if (byteVIDR != null && byteVIDR.length > 0) {
					updateRecord((byte) (FID_KMVIDR[1] & 0x0F), byteVIDR);
				} else {
					deleteRecord((byte) (FID_KMVIDR[1] & 0x0F));
				}
			}
		} catch (SmartCardException e) {
			e.printStackTrace();
			throw new SmartCardException(e.getMessage());
		}
	}

	/**
	 * Clears the three signing DF records first, then the three KM DF records. The return value is
	 * always true, so failures surface only as exceptions.
	 */
	public boolean deleteCertAndKey() throws Exception {
		boolean returnBool = true;

		if (m_nSelectFIDType == 32) {
			try {
				selectFile(AID_SignDF);
			} catch (Exception e) {
				m_nSelectFIDType = 16;
			}
		}

		if (m_nSelectFIDType == 16) // fall back to selection by file ID
		{
			try {
				selectFile(FID_MF);
				selectFile(FID_SignDF);
			} catch (SmartCardException e) {
				e.printStackTrace();
				throw new SmartCardException(e.getMessage());
			}
		}

		deleteRecord((byte) (FID_SignCert[1] & 0x0F));
		deleteRecord((byte) (FID_SignPrikey[1] & 0x0F));
		deleteRecord((byte) (FID_SignVIDR[1] & 0x0F));

		// The mode is read again here because the block above may have switched it to 16, so the
		// KM DF is selected the same way the signing DF was.
		if (m_nSelectFIDType == 32) {
			selectFile(AID_KMDF);
		} else {
			selectFile(FID_MF);
			selectFile(FID_KMDF);
		}
		deleteRecord((byte) (FID_KMCert[1] & 0x0F));
		deleteRecord((byte) (FID_KMPrikey[1] & 0x0F));
		deleteRecord((byte) (FID_KMVIDR[1] & 0x0F));

		return returnBool;
	}

	/**
	 * Returns true only when both the signing certificate record and the signing private key
	 * record have a positive length. The key record is not queried once the certificate check
	 * fails, and the KM DF is never examined.
	 */
	public boolean checkCertificate() throws SmartCardException {
		boolean bCheckValue = true;

		if (m_nSelectFIDType == 32) {
			try {
				selectFile(AID_SignDF);
			} catch (Exception e) {
				m_nSelectFIDType = 16;
			}
		}

		if (m_nSelectFIDType == 16) {
			try {
				selectFile(FID_MF);
				selectFile(FID_SignDF);
			} catch (SmartCardException e) {
				e.printStackTrace();
				throw new SmartCardException(e.getMessage());
			}
		}
		try {
			if (readRecordLength((byte) (FID_SignCert[1] & 0x0F)) <= 0) {
				bCheckValue = false;
			}
			if (bCheckValue && (readRecordLength((byte) (FID_SignPrikey[1] & 0x0F)) <= 0)) {
				bCheckValue = false;
			}
		} catch (SmartCardException e) {
			e.printStackTrace();
			throw new SmartCardException(e.getMessage());
		}
		return bCheckValue;
	}
}
