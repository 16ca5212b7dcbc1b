/*
 * Lists certificates held on a PKCS#11 security token. list verifies the token driver with the
 * toolkit against a root CA file and a token file read by GetFile, and asks the user to confirm if
 * that check fails. It then opens the driver through PKCS11Helper, prompts for a PIN, pairs each
 * token certificate with a neighbour as signing and key-management buffers, and keeps the entries
 * matching the configured certificate type. Afterwards it opens a session and logs in with the
 * PIN, recording the outcome in CommonConfiguration flags. The other storage operations return
 * fixed values without touching the token.
 */
package com.fendetra.jws.cert.storage;

import com.fendetra.jws.app.ui.CommonMainDialog;
import com.fendetra.jws.app.ui.inputDialogToken;
import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.storage.securetoken.PKCS11Helper;
import com.fendetra.jws.common.CommonConfiguration;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * 보안토큰 저장소 처리 클래스
 * 
 * 
 */

public class HSMStorage extends CertStorage {

    byte[] byteSignCert = null;
    byte[] byteKMCert = null;
    /**
     * Stays null in the shown code, so the PIN dialog opens with no parent.
     */
    private CommonMainDialog frame = null; // inputDialogToken 의 부모 창

    private byte[] byteKmCert = null;

    public HSMStorage(Media media, StorageDriver storageDriver) {
	super(media, storageDriver);
	this.log = Logger.getLogger(HSMStorage.class);
    }

    /*
     * 보안토큰 인증서 리스트 가져오기
     * 
     * @param driver_path 보안토큰 드라이버 경로
     * 
     * @param Program 오픈 프로그램 종류 보안토큰과 관련한 설정파일인 *.conf 파일 안에 속해있는 프로그램 종류를 말함
     * 
     * @param SignatureToken 전자서명 토큰 파일 경로
     * 
     * @param rootCaName KISA 발급 Root Ca 인증서의 byteCert 파일 경로
     * 
     * @return 인증서 리스트
     */
    public Vector<Cert> list(CA ca, Cert parentCert, String driver_path, String Program, String SignatureToken,
	    String rootCaName) throws CertStorageException {

	// Returns null when the user declines an unverified driver. Otherwise it returns the
	// certificates collected so far, which may be empty or partial, because token failures are
	// printed rather than thrown.
	System.out.println("보안토큰 파일 리스트 가져오기");
	Vector<Cert> listCert = new Vector<Cert>();
	CertParse certParse = new CertParse();

	System.out.println("보안토큰 파일 리스트 가져오기");
	log.debug("보안토큰 인증서 검증하기");
	log.debug("driver_path=> " + driver_path);
	log.debug("Program=> " + Program);
	log.debug("SignatureToken=> " + SignatureToken);
	log.debug("rootCaName=> " + rootCaName);

	byte[] bST_KISA_RootCert = null; // KISA 발급 Root Ca 인증서의 byteCert 파일
	byte[] bST_iKey = null; // 전자서명 토큰 파일

	// Either read yields null if the file is missing or unreadable, and that null goes to the
	// toolkit unchanged.
	bST_KISA_RootCert = GetFile(rootCaName); // KISA 발급 Root Ca 인증서의 byteCert 파일
	bST_iKey = GetFile(SignatureToken); // iKey 비교 용도

	String str_iKey_Conf_Programs = ""; // iKey 설정 확인용
	str_iKey_Conf_Programs = Program;

	int nRet = 0;
	testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
	// A non-zero result means the driver failed verification and triggers the confirmation below.
	nRet = ctestpkiToolkit.VerifyTokenNamesST(bST_KISA_RootCert, bST_iKey, str_iKey_Conf_Programs.getBytes()); // VerifyTokenNamesST
														   // 시행
														   // iKey

	System.out.println("보안토큰 검증 결과(iKey) : ctestpkiToolkit.VerifyTokenNamesST : " + nRet);

	boolean processFlag = true; // 검증 실패 시 사용자 확인에 따른 진행 여부
	String message = "";
	message = "신뢰성에 문제가 있는 드라이버입니다.계속 하시겠습니까?";
	if (nRet != 0) {
	    int iRet = JOptionPane.showConfirmDialog(null, message.toString(), "신뢰성확인",
		    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

	    // iRet 선택값 ok=0, cancel=2
	    if (iRet != JOptionPane.OK_OPTION) {
		// Any answer other than OK, including closing the dialog, skips all token work and makes
		// the method return null.
		JOptionPane.showMessageDialog(null, "사용자가 선택을 취소하였습니다.", "신뢰성확인", JOptionPane.INFORMATION_MESSAGE);
		processFlag = false;
	    } else {
		processFlag = true;
	    }
	}

	if (processFlag) {
	    try {
		String sPIN = null;
		// 하나의 키페어라 가정하고 work
		int nTokenType = 1;
		long session = 0L;
		int nCertIndex = 0;
		PKCS11Helper pkcs11Helper = null;
		byte[] selectKeyID = null;
		int lastSignCertIndex = 0;
		try {

		    Cert newCert = new Cert();
		    pkcs11Helper = new PKCS11Helper(driver_path);

		    inputDialogToken dialog = new inputDialogToken(frame, "token", null, "NOPERFORM");
		    // The PIN is read once here and used only for the login after the loop.
		    sPIN = dialog.getPassword(); // PIN 처리

			nCertIndex = 0;
			int nCount = 0;
			byte[] certder = null;

			int nCertCount = pkcs11Helper.getCertCount();
			System.out.println("인증서 개수 : " + nCertCount);

			System.out.println(CommonConfiguration.getCertType());
			int certFlag = 0;
			// certFlag 1 keeps signing entries and 2 keeps key-management entries. Any configured
			// type other than "signCert" selects key-management.
			if (CommonConfiguration.getCertType().equals("signCert")) // 사용용도가 서명용이면
			    certFlag = 1;
			else
			    // 사용용도가 암호용이면
			    certFlag = 2;

			Vector profiles = new Vector();
			Vector certPolicies = new Vector();

			// Zero certificates leads to the else branch, which flags the medium as missing and
			// throws.
			if (nCertCount != 0) {
			    byte[] byteKmCert = null;
			    byte[] byteSignCert = null;

			    for (; nCount < nCertCount; nCount++) {
				newCert = new Cert();
				certder = pkcs11Helper.getCertValue(nCount);

				// Loads this certificate into the toolkit so that GetkeyUsage reports its key
				// usage.
				nRet = ctestpkiToolkit.GetExtractCertInfo(certder, 1);
				String strkeyUsage = "";
				byte[] abkeyUsage = null;
				abkeyUsage = ctestpkiToolkit.GetkeyUsage();
				strkeyUsage = new String(abkeyUsage); // 키사용용도 확인
				System.out.println("키 사용:" + strkeyUsage);

				System.out.println("인증서 사용용도: " + CommonConfiguration.getCertType());

				// Only the exact string "keyEncipherment" marks a key-management certificate; any
				// other usage text is treated as signing.
				if (strkeyUsage.equals("keyEncipherment")) // 사용용도가 암호용이면
				{
				    // KM용 인증서 byteKMCert에 저장
				    byteKmCert = certder;

				    // The partner is the next index, or the certificate itself when it is last.
				    // For example, with three certificates, a key-management one at index 0 gets
				    // index 1 as its signing buffer, while one at index 2 gets index 2.
				    if (nCertCount - nCount != 1) {
					// 보안토큰에 서명용과 암호용 인증서가 존재
					byteSignCert = pkcs11Helper.getCertValue(nCount + 1);
					lastSignCertIndex = nCount + 1;
				    } else {
					// Only 암호용 인증서만 존재
					byteSignCert = pkcs11Helper.getCertValue(nCertCount - 1);
					lastSignCertIndex = nCertCount - 1;
				    }

				    nCount = nCount++;

				    System.out.println("byteSignCert길이: " + byteSignCert.length);
				    System.out.println("byteKmCert길이: " + byteKmCert.length);

				    newCert.setCertType(getCertType());
				    newCert.setCertPath(null);
				    newCert.setCertbuf(byteSignCert);
				    newCert.setCertlen(byteSignCert.length);
				    newCert.setKmCertbuf(byteKmCert); // KM용
				    // 배열
				    newCert.setKmCertlen(byteKmCert.length); // KM
					
				    // Here the key-management certificate is the one parsed, and the buffers are
				    // set again on the parsed result so the entry carries both certificates.
				    newCert = certParse.parse(byteKmCert); // KM 인증서 파싱
					    
				    if (null != newCert) {
					newCert.setCertType(getCertType());
					newCert.setCertPath(null);
					newCert.setCACert(false);
					newCert.setCA(ca);
					newCert.setParentCert(parentCert);
					newCert.setCertbuf(byteSignCert); // signCert=> byte[]
					newCert.setCertlen(byteSignCert.length);
					newCert.setKmCertbuf(byteKmCert); // kmCert=> byte[]
					newCert.setKmCertlen(byteKmCert.length);
					
					// An entry is built for every certificate, but it is added only when its kind
					// matches certFlag.
					if (certFlag == 2) {
					    listCert.add(newCert);
					}
				    }

				    System.out.println("보안토큰 처리 완료");

				}

				// 서명용 인증서인 경우
				else {
				    // 서명용 인증서 byteSignCert에 저장
				    byteSignCert = certder;

				    // Mirrors the pairing above: the next index becomes the key-management buffer,
				    // or the certificate itself when it is last.
				    if (nCertCount - nCount != 1)
					// 보안토큰에 서명용과 암호용 인증서가 존재
					byteKmCert = pkcs11Helper.getCertValue(nCount + 1);
				    else
					// Only 서명용 인증서만 존재
					byteKmCert = pkcs11Helper.getCertValue(nCertCount - 1);

				    nCount = nCount++;
				    System.out.println("byteSignCert길이: " + byteSignCert.length);
				    System.out.println("byteKmCert길이: " + byteKmCert.length);

				    newCert.setCertType(getCertType());
				    newCert.setCertPath(null);
				    newCert.setCertbuf(byteSignCert);
				    newCert.setCertlen(byteSignCert.length);
				    newCert.setKmCertbuf(byteKmCert);
				    newCert.setKmCertlen(byteKmCert.length);
				    // Parses the prepared Cert, then re-applies the same fields to whatever parse
				    // returns.
				    newCert = certParse.parse(newCert);

				    if (null != newCert) {
					newCert.setCertType(getCertType());
					newCert.setCertPath(null);
					newCert.setCACert(false);
					newCert.setCA(ca);
					newCert.setParentCert(parentCert);
					newCert.setCertbuf(byteSignCert); // signCert=> byte[]
					newCert.setCertlen(byteSignCert.length);
					newCert.setKmCertbuf(byteKmCert); // kmCert=> byte[]
					newCert.setKmCertlen(byteKmCert.length);

					if (certFlag == 1) {
					    listCert.add(newCert);
					}
				    }

				    System.out.println("보안토큰 처리 완료");

				}

				// lastSignCertIndex changes only in the key-management branch, so if the token has
				// no key-management certificate, the key ID of index 0 is used.
				if (0 < nCertCount)
				    // 서명 인증서 인덱스 저장
				    selectKeyID = pkcs11Helper.getKeyID(lastSignCertIndex);

				// A session is opened on every pass, and only the one from the last pass is used
				// for login.
				if (selectKeyID != null) {
				    session = pkcs11Helper.getSession(selectKeyID);
				    System.out.println("세션 값 : " + session);
				} else
				    session = pkcs11Helper.getSession();
			    }
			    // A zero session skips login, leaves the login flag untouched and returns the
			    // list.
			    if (session == 0) {
				pkcs11Helper.logout(session);
				pkcs11Helper.finalizeToken();
				return listCert;
			    }

			    try {
				// A successful login marks the token as logged in and present. A PKCS11Exception
				// is only printed, and the list is still returned without those flags changing.
				pkcs11Helper.login(session, sPIN);
				CommonConfiguration.setSecureTokenLoginChk(true);
				CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(false);
				pkcs11Helper.logout(session);
				pkcs11Helper.finalizeToken();
			    } catch (PKCS11Exception ex) {
				ex.printStackTrace();
			    }
			} else {
			    // Marks the token as missing before throwing; the inner handler below catches this
			    // same exception.
			    CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(true);
			    JOptionPane.showMessageDialog(null,
				    "인증서가 존재하지 않거나 올바른 토큰 드라이버를 선택해 주세요!!");
			    throw new SecureTokenException("보안토큰 에러");
			}

		} catch (SecureTokenException e) {
		    // Reached both by the zero-certificate throw and by a SecureTokenException from the
		    // helper calls. Both cases show the PIN error and clear the login flag.
		    e.getMessage();
		    CommonConfiguration.setSecureTokenSetMediaTypeExistFLAG(true);
		    JOptionPane.showMessageDialog(null, " 올바른 PIN 을 입력하십시오.", "PIN 입력 Error",
			    JOptionPane.ERROR_MESSAGE);
		    CommonConfiguration.setSecureTokenLoginChk(false);
		}
	    } catch (SecureTokenException e) {
		e.printStackTrace();
	    } catch (Throwable e) {
		// Any other failure, including runtime errors from the token or the parser, is printed,
		// and the partly filled list is returned.
		e.printStackTrace();
	    }

	} else {
	    // The declined-driver path throws and catches its own exception only to print a trace,
	    // then sets the result to null.
	    try {
		throw new SecureTokenException("보안토큰 에러");
	    } catch (SecureTokenException e) {
		e.printStackTrace();
		listCert = null;
	    }
	}

	return listCert;
    }

    /*
     * 모든 파일을 가져온다
     * 
     * @see com.fendetra.jws.cert.storage.CertStorage#list(com.fendetra.jws.cert
     * .entity.CA, com.fendetra.jws.cert.entity.Cert, java.lang.String)
     */
    @Override
    public Vector<Cert> list(CA ca, Cert parentCert, String driver_path) throws CertStorageException {
	// Lists nothing; token listing goes through the six-argument list with the driver and
	// verification files.
	return null;
    }

    /*
     * 지정된 파일을 읽어온다
     * 
     * @see
     * com.fendetra.jws.cert.storage.CertStorage#read(java.lang.String,
     * java.lang.String)
     */
    @Override
    public byte[] read(String dir, String filename) throws CertStorageException {
	// Always returns null; no data is read from the token.
	return null;
    }

    /*
     * 지정된 파일에 데이터를 저장한다
     * 
     * @see
     * com.fendetra.jws.cert.storage.CertStorage#write(java.lang.String,
     * java.lang.String, byte[])
     */
    @Override
    public void write(String dir, String filename, byte[] data) throws CertStorageException {
    }

    /*
     * 지정된 파일을 삭제한다
     * 
     * @see
     * com.fendetra.jws.cert.storage.CertStorage#delete(java.lang.String)
     */
    @Override
    public boolean delete(String filePathName) throws CertStorageException {
	// Reports success without deleting anything.
	boolean bRetValue = true;

	return bRetValue;
    }

    /*
     * 지정된 폴더를 생성한다
     * 
     * @see
     * com.fendetra.jws.cert.storage.CertStorage#makeDirectory(java.lang.String
     * )
     */
    @Override
    public boolean makeDirectory(String dir) throws CertStorageException {
	// Reports failure without creating anything.
	boolean bRetValue = false;

	return bRetValue;
    }

    /**
     * Reads a whole file into a byte array, returning null when the file cannot be opened or read.
     */
    public static byte[] GetFile(String filename) {
	InputStream inCert = null;
	byte[] Certfilebuf = null;
	int nCertlen = 0;
	int nRet = 0;

	try {
	    inCert = new FileInputStream(new File(filename));
	} catch (FileNotFoundException e) {
	    System.out.println(e);
	    return null;
	} catch (IOException e) {
	    System.out.println(e);
	    return null;
	}

	try {
	    // On a freshly opened FileInputStream, available() gives the bytes left in the file; that
	    // sizes the buffer, and a single read fills it.
	    nCertlen = inCert.available();
	    Certfilebuf = new byte[nCertlen];

	    nRet = inCert.read(Certfilebuf);
	    System.out.println(filename + " len : " + nCertlen);
	    inCert.close();

	    return Certfilebuf;

	} catch (IOException e) {
	    System.out.println(e);
	    return null;
	}
    }

    // 해당경로에 파일 저장 하는부분
    public static byte[] writefile(String szOutputFileName, byte[] bytesData) {
	// Writes all of bytesData to the named file, replacing any earlier content. Errors, including
	// a null array, are printed, and the method returns null in every case.
	byte[] byteFileData = null;
	try {
	    FileOutputStream fis;
	    fis = new FileOutputStream(szOutputFileName);
	    fis.write(bytesData, 0, bytesData.length);
	    fis.close();
	    fis = null;

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return byteFileData;
    }
}
