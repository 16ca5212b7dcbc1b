/*
 * Renews a user's signing and key-management certificates through a CMP server after two
 * confirmation dialogs, then stores the new material either on a smart card or as files in the
 * given directory. getrenewalCert reads the server address and port from CommonConfiguration,
 * loads the current signing certificate and key, and calls the toolkit's RenewalCertificate; the
 * toolkit's getter calls then hand back the returned certificates and keys, so they are only read
 * after a zero result. On the smart card path the PIN is verified first, each new key is split
 * from its random value, the card's old entries are deleted and the new ones written. On the file
 * path each non-null result is written by SaveFile and the results are combined into one status;
 * GetFile, SaveFile and ascii2binary are static helpers.
 */
package com.fendetra.jws.cert.cmp;

import com.fendetra.jws.app.ui.inputDialogToken;
import com.fendetra.jws.cert.PrikeyMgr;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.exception.PrikeyException;
import com.fendetra.jws.cert.exception.SmartCardException;
import com.fendetra.jws.cert.storage.smartcard.SmartCardStore;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.HexUtil;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.fendetra.jws.common.utility.BASE64Decoder;

/**
 * Carries one field that getrenewalCert sets on the smart card exits; the file path never sets it,
 * so there it keeps whatever value it held before the call.
 */
public class renewalCert {
	/**
	 * Starts at 0 and is read back through getReturnCode after a renewal.
	 */
	private int returnCode = 0;
	/**
	 * Re-read from CommonConfiguration on every call and compared with the SMARTCARD media to pick
	 * the storage branch.
	 */
	private Media defaultMedia;


	public static void main(String[] args) {

	}

	/**
	 * Returns -1 on a cancel or a smart card failure, and 0 after a smart card write. On the file
	 * path it returns the toolkit's renewal code, or the combined SaveFile status when a write
	 * failed.
	 */
	public int getrenewalCert(String dn,byte[] Prikeybuf, byte[] Certbuf, String Userpwd, String certpath) {

		String message = "";
		message = "선택된 인증서를 키갱신하시겠습니까?";
		int iRet = JOptionPane.showConfirmDialog(null, message.toString(), "인증서 갱신", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Cancel and closing the dialog both cancel.
		if( iRet != JOptionPane.OK_OPTION )
		{
			JOptionPane.showMessageDialog(null, "인증서 갱신을 취소하였습니다.", "인증서 갱신", JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}


		// A refusal of this second prompt ends the call the same way as the first one, with the
		// same notice and -1.
		message = "CA의 암호키분배용 인증서를 검증하시겠습니까?";
		iRet = JOptionPane.showConfirmDialog(null, message.toString(), "인증서 삭제", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if( iRet != JOptionPane.OK_OPTION )
		{
			JOptionPane.showMessageDialog(null, "인증서 갱신을 취소하였습니다.", "인증서 갱신", JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}

		System.out.println("여기서 JNI갱신 진행하면 됨!!");

		String ip = "";
		String port = "";	

		// The port is only parsed by Integer.parseInt at the renewal call, so a non-numeric
		// configured value throws NumberFormatException there rather than here.
		ip = CommonConfiguration.getCMP_CAIP();
		port = CommonConfiguration.getCMP_CMPPORT();

		System.out.println("CMPIP : " + ip);
		System.out.println("CMPport : " + port);

		// 개인키 보호알고리즘
		// 0 : PBES1, 1: PBES2
		String strPripwdAlgol = "";
		// Parsed to the int 1 at each RenewalCertificate call and passed as the protection
		// algorithm argument.
		strPripwdAlgol = "1";

		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		// CMP서버로 부터 받아오는 데이터
		int nRet = 0;
		byte[] bsignCertderCMP = null;
		byte[] bsignPrikeyCMP = null;
		byte[] bkmCertderCMP = null;
		byte[] bkmPrikeyCMP = null;
		byte[] bCaPubsCMP = null;

		System.out.println("비밀번호=>****");
		

		String path = "";
		path = certpath;

		System.out.println("인증서 갱신할 위치 : "+path);

		// 사용자 환경 저장 파일
		byte[] UserSignCert = null;
		byte[] UserSignPri = null;

		// Both paths renew from the files under certpath; a smart card certificate has none, so
		// its branch below takes the certificate and key it was given instead.
		UserSignCert = GetFile(path+"/signCert.der"); 
		UserSignPri = GetFile(path+"/signPri.key"); 

		System.out.println("ctestpkiToolkit.IssueCertificate nRet : "+nRet);
		// Nothing below reassigns flag, so the write in the flag == 0 branch is the one that runs.
		int flag = 0;
		System.out.println("path=========>"+path);

		// 스마트카드 매체 선택 시 스마트카드에 저장
		defaultMedia = CommonConfiguration.getSelectedMedia();
		if(defaultMedia.equals(CommonConfiguration.getMediaByMID("SMARTCARD"))) {
			System.out.println("CMP 스마트카드 선택!!");
			UserSignCert = Certbuf;
			UserSignPri = Prikeybuf;
			// A null password from the token dialog means the user cancelled, which ends the
			// renewal with -1.
			inputDialogToken dialog = new inputDialogToken(null, "token", null, "NOPERFORM");
			String userPwd = dialog.getPassword();
			if (userPwd == null) {
				JOptionPane.showMessageDialog(null, "인증서 갱신을 취소하였습니다.", "인증서 갱신", JOptionPane.INFORMATION_MESSAGE);
				return -1;
			}

			System.out.println("password=****");
			String PIN = "";
			PIN = userPwd;
			
			SmartCardStore smartcardStore = new SmartCardStore();

			try {
				smartcardStore.ConnectSmartCard();
				// getBytes() turns the PIN into bytes using the platform default charset.
				boolean verifyPinFlag = smartcardStore.verifyPIN(PIN.getBytes());

				if(verifyPinFlag == false){
					JOptionPane.showMessageDialog(null, "스마트카드 PIN번호가 맞지 않습니다.");

					setReturnCode(nRet);
					return -1;
				}
			} catch (SmartCardException ex) {
				JOptionPane.showMessageDialog(null, "스마트카드 PIN번호가 맞지 않습니다.");

				setReturnCode(nRet);
				return -1;
			}

			// The renewal call and both key detach calls use the Userpwd argument; the PIN entered
			// above is only used for verifyPIN.
			nRet = ctestpkiToolkit.RenewalCertificate(ip.getBytes(),
					Integer.parseInt(port),
					UserSignCert,
					UserSignPri,
					Userpwd.getBytes(),
					Integer.parseInt(strPripwdAlgol)
			);
			
			System.out.println("ctestpkiToolkit.RenewalCertificate nRet : "+nRet);

			if (nRet == 0) {

				System.out.println("CMP nRet성공"+nRet);

				// These getters read what the last RenewalCertificate left in the toolkit. The
				// length prints below dereference every result except CaPubs, so a null from any
				// of those four throws NullPointerException.
				bsignCertderCMP = ctestpkiToolkit.GetSignCertFromCMP();
				bsignPrikeyCMP = ctestpkiToolkit.GetSignPriFromCMP();
				bkmCertderCMP = ctestpkiToolkit.GetKmCertFromCMP();
				bkmPrikeyCMP = ctestpkiToolkit.GetKmPriFromCMP();
				bCaPubsCMP = ctestpkiToolkit.GetCaPubsFromCMP();

				System.out.println("서명용인증서 길이 : "+bsignCertderCMP.length);
				System.out.println("서명용 개인키 길이 : "+bsignPrikeyCMP.length);
				System.out.println("암호화용인증서 길이 : "+bkmCertderCMP.length);
				System.out.println("암호화용 개인키 길이 : "+bkmPrikeyCMP.length);
				
				// The size of the new signing key is checked before the card is touched. For
				// example, a 1457-byte key is rejected here, while a 1456-byte key passes. nRet is
				// still 0 at this point, so 0 is what gets stored as the return code.
				if( bsignPrikeyCMP.length > 1456 ) {
					System.out.println("서명용개인키 길이 OverFlow");
					JOptionPane.showMessageDialog(null, "지원되지 않은 스마트카드 형식입니다.");

					setReturnCode(nRet);
					return -1;
				}
				
				// The Cert object holds only the new signing key and its length; it is the input
				// to PrikeyMgr.GetRFromKey further down.
				Cert cert = new Cert();
				cert.setPrikeybuf(bsignPrikeyCMP);
				cert.setPrikeylen(bsignPrikeyCMP.length);

				BASE64Decoder decoder = new BASE64Decoder();
			
				// Base64 인코딩 : byte배열 -> String				
				String signDEREncode = "";
				String signKEYEncode = "";
				String kmDEREncode = "";
				String kmKEYEncode = "";
				String signKEYDetachEncode = "";
				String signVIdDetach = "";
				String kmKEYDetachEncode = "";
				String kmVIdDetach = "";
				
				// Each Base64Encode overwrites nRet and the toolkit's encode buffer, so
				// GetBase64Encode has to be read right after its own encode. If an encode fails,
				// the matching string stays empty.
				nRet = ctestpkiToolkit.Base64Encode(bsignCertderCMP);
				if (nRet == 0) {
					System.out.println("bsignCertderCMP base인코드 결과 : 성공" );
					signDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
					System.out.println("signDEREncode=> "+signDEREncode);
				}
				nRet = ctestpkiToolkit.Base64Encode(bsignPrikeyCMP);
				if (nRet == 0) {
					System.out.println("bsignPrikeyCMP base인코드 결과 : 성공" );
					signKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
					System.out.println("signKEYEncode=> "+signKEYEncode.length());
				}
				nRet = ctestpkiToolkit.Base64Encode(bkmCertderCMP);
				if (nRet == 0) {
					System.out.println("bkmCertderCMP base인코드 결과 : 성공" );
					kmDEREncode = new String(ctestpkiToolkit.GetBase64Encode());
					System.out.println("kmDEREncode=> "+kmDEREncode);
				}
				nRet = ctestpkiToolkit.Base64Encode(bkmPrikeyCMP);
				if (nRet == 0) {
					System.out.println("bkmPrikeyCMP base인코드 결과 : 성공" );
					kmKEYEncode = new String(ctestpkiToolkit.GetBase64Encode());
					System.out.println("kmKEYEncode=> "+kmKEYEncode.length());
				}

				// 디코딩 byte배열
				byte[] signCertToDecode  = null;
				byte[] signKEYToDecode   = null;
				byte[] kmCertToDecode    = null;
				byte[] kmKEYToDecode     = null;
				byte[] signVID		     = null;

				byte[] signKEYDetcahToDecode     = null;
				byte[] signVIDDetcah	         = null;
				byte[] kmKEYDetcahToDecode       = null;	
				byte[] kmVIDDetcah		         = null;

				// An IOException here is only printed, and arrays that were not decoded stay null.
				try {
					signCertToDecode  = decoder.decodeBuffer(signDEREncode);
					signKEYToDecode   = decoder.decodeBuffer(signKEYEncode);
					kmCertToDecode    = decoder.decodeBuffer(kmDEREncode);
					kmKEYToDecode     = decoder.decodeBuffer(kmKEYEncode);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// F306_flag is fixed at 0, so the detach block below always runs.
				int F306_flag = 0;

				// 개인키와 랜덤값(VID) 분리
				if( F306_flag == 0){
					byte[] bDetach_prikey = null;
					byte[] bDetach_random = null;
					byte[] bDetach_KMprikey = null;
					byte[] bDetach_KMrandom = null;

					System.out.println("#######   서명용 개인키 분리 ########### ");
					// Separates the key from its random value using Userpwd. On failure, renewal
					// stops before anything on the card is touched.
					nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom(bsignPrikeyCMP, Userpwd.getBytes(),1, 0);
					System.out.println(" $$$$$$$ pbes2 DetachPrivateKeyAndRandom nRet : "+nRet);
					if(nRet==0){
						// These two getters return the result of the latest detach, so they must
						// be read before the key-management detach at the next call replaces it.
						bDetach_prikey = ctestpkiToolkit.GetDetachPrivateKey();
						bDetach_random = ctestpkiToolkit.GetGetRFromKey();
			
						nRet = ctestpkiToolkit.Base64Encode(bDetach_prikey);
						if (nRet == 0) {
							System.out.println("bsignPrikeyCMP base인코드 결과 : 성공" );
							signKEYDetachEncode = new String(ctestpkiToolkit.GetBase64Encode());
							System.out.println("signKEYDetachEncode=> "+signKEYDetachEncode.length());
						}
						nRet = ctestpkiToolkit.Base64Encode(bDetach_random);
						if (nRet == 0) {
							System.out.println("bDetach_random base인코드 결과 : 성공" );
							signVIdDetach = new String(ctestpkiToolkit.GetBase64Encode());
							System.out.println("signVIdDetach=> "+signVIdDetach);
						}

						try {
							signKEYDetcahToDecode  = decoder.decodeBuffer(signKEYDetachEncode);
							signVIDDetcah  = decoder.decodeBuffer(signVIdDetach);
						} catch (IOException e) {
							e.printStackTrace();
						}			

					} else {
						JOptionPane.showMessageDialog(null, "인증서 갱신에 실패하였습니다.");
						setReturnCode(nRet);
						return -1;
					}

					System.out.println("#######   암호화용 개인키 분리 ########### ");
					// Repeats the separation for the key-management key; a failure here also
					// returns -1 before any card entry is deleted.
					nRet = ctestpkiToolkit.DetachPrivateKeyAndRandom(bkmPrikeyCMP, Userpwd.getBytes(),1, 0);
					System.out.println(" $$$$$$$ pbes2 DetachPrivateKeyAndRandom nRet : "+nRet);
					if(nRet==0){
						bDetach_KMprikey = ctestpkiToolkit.GetDetachPrivateKey();
						bDetach_KMrandom = ctestpkiToolkit.GetGetRFromKey();
			
						nRet = ctestpkiToolkit.Base64Encode(bDetach_KMprikey);
						if (nRet == 0) {
							System.out.println("bDetach_KMprikey base인코드 결과 : 성공" );
							kmKEYDetachEncode = new String(ctestpkiToolkit.GetBase64Encode());
							System.out.println("kmKEYDetachEncode=> "+kmKEYDetachEncode.length());
						}
						nRet = ctestpkiToolkit.Base64Encode(bDetach_KMrandom);
						if (nRet == 0) {
							System.out.println("bDetach_Kmrandom base인코드 결과 : 성공" );
							kmVIdDetach = new String(ctestpkiToolkit.GetBase64Encode());
							System.out.println("kmVIdDetach=> "+kmVIdDetach);
						}

						try {
							kmKEYDetcahToDecode  = decoder.decodeBuffer(kmKEYDetachEncode);
							kmVIDDetcah  = decoder.decodeBuffer(kmVIdDetach);
						} catch (IOException e) {
							e.printStackTrace();
						}			

					} else {
						JOptionPane.showMessageDialog(null, "인증서 갱신에 실패하였습니다.");
						setReturnCode(nRet);
						return -1;
					}
								
				}

				// 기존 VID값 추출
				try {
					// Takes a hex string from the new signing key in cert, which ascii2binary
					// converts to bytes. A PrikeyException is handled by the outer catch and ends
					// with -1.
					String getR = PrikeyMgr.GetRFromKey(cert, Userpwd);
					System.out.println("getR===> "+getR);
					byte[] getR_Ascii = null;
					String getR_Final = null;
					// ascii2binary throws Error on a non-hex character. Error is not an Exception,
					// so none of the catch clauses here stop it and it leaves the method.
					getR_Ascii = ascii2binary(getR);
					nRet = ctestpkiToolkit.Base64Encode(getR_Ascii);
					if (nRet == 0) {
						System.out.println("getR값 인코딩 성공" );
						getR_Final = new String(ctestpkiToolkit.GetBase64Encode());
					}
					System.out.println("getR_Final=> "+getR_Final);
					// signVID is only written in the flag != 0 branch.
					signVID  = decoder.decodeBuffer(getR_Final);
					//smartCard checkData
					try {
						
						// When checkCertificate is false, nothing is deleted, nRet becomes -1, and
						// the write below still runs. That -1 is what setReturnCode stores in the
						// flag == 0 branch.
						if(smartcardStore.checkCertificate()){
							byte[] byteTempData = null;
							// The existing entries are read only to print their lengths. The VID
							// is kept just long enough to print it as hex.
							byteTempData = smartcardStore.getSignCert();
							System.out.println("읽어온 서명용 인증서 길이=>"+byteTempData.length);
			
							byteTempData = smartcardStore.getSignPrikey();
							System.out.println("읽어온 서명용 개인키 길이=>"+byteTempData.length);
			
							byte[] smartCardVID = smartcardStore.getSignVIDR();
							System.out.println("읽어온 서명용 VID 길이=>"+byteTempData.length);
			
							HexUtil hexUtil = new HexUtil();
							
							String vidToHexa = hexUtil.byteArrayToHex(smartCardVID);
							System.out.println("바이너리값을 HexaString으로 변환값==> "+vidToHexa);
			
							byteTempData = smartcardStore.getKMCert();
							// A key-management certificate with a positive length is treated as
							// present on the card.
							if(byteTempData.length > 0 ){
								System.out.println("읽어온 키관리용 인증서 길이=>"+byteTempData.length); 
			
								byteTempData = smartcardStore.getSignPrikey();
								System.out.println("읽어온 키관리용 개인키 길이=>"+byteTempData.length);
			
							}
						
							// This deletion happens before the write. If the write then throws,
							// the failure is reported, but the card is left without a
							// certificate.
							smartcardStore.deleteCertAndKey();
							System.out.println("삭제 완료!!");
						}else{	
							nRet = -1;
							System.out.println("Failed to find certificate in smartcard");
						}
			
			
						// Writes the certificates with the detached keys and the signing VID from
						// the detach step. The key-management write passes null in that position.
						if(flag == 0 ){
			
							System.out.println("인증서 쓰기 시작!!");
							smartcardStore.writeSignCertAndPrikey(signCertToDecode, signKEYDetcahToDecode, signVIDDetcah);
							smartcardStore.writeKMCertAndPrikey(kmCertToDecode, kmKEYDetcahToDecode, null);
							System.out.println("인증서 쓰기 완료!!");
			
							JOptionPane.showMessageDialog(null, "인증서 발급을 완료하였습니다.");

							setReturnCode(nRet);
							return 0;
		
						}else{
							System.out.println("인증서 쓰기 시작!!");
							smartcardStore.writeSignCertAndPrikey(signCertToDecode, signKEYToDecode, signVID);
							smartcardStore.writeKMCertAndPrikey(kmCertToDecode, kmKEYToDecode, null);
							System.out.println("인증서 쓰기 완료!!");		
						}

						// Reached only in the flag != 0 branch, which returns without a dialog or
						// a return code update.
						return 0;
		
					} catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, "인증서 갱신에 실패하였습니다.");
						setReturnCode(-1);
						return -1;
					}
					
				} catch (PrikeyException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, "인증서 갱신에 실패하였습니다.");
					setReturnCode(-1);
					return -1;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			else{
				// A non-zero renewal result on the smart card path stores that code and returns
				// -1.
				JOptionPane.showMessageDialog(null, "참조번호/인가코드가 맞지 않습니다.");

				setReturnCode(nRet);
				return -1;
			}	

		}else{ // 파일로 저장

			// Same renewal call as on the card path, but fed with the certificate and key read
			// from the files under certpath.
			nRet = ctestpkiToolkit.RenewalCertificate(ip.getBytes(),
					Integer.parseInt(port),
					UserSignCert,
					UserSignPri,
					Userpwd.getBytes(),
					Integer.parseInt(strPripwdAlgol)
			);
		
			if (nRet == 0) {

				bsignCertderCMP = ctestpkiToolkit.GetSignCertFromCMP();
				bsignPrikeyCMP = ctestpkiToolkit.GetSignPriFromCMP();
				bkmCertderCMP = ctestpkiToolkit.GetKmCertFromCMP();
				bkmPrikeyCMP = ctestpkiToolkit.GetKmPriFromCMP();

											
				bCaPubsCMP = ctestpkiToolkit.GetCaPubsFromCMP();

				// SaveFile returns 0 or -1, and -1 has every bit set. So any failed write makes
				// nSave -1: for example 0|0|-1|0|0 gives -1. Files are overwritten one by one, so
				// files written before a failure already hold the new content.
				int nSave = 0;
				if (bsignCertderCMP != null) {
					nSave |= SaveFile(path+"/signCert.der", bsignCertderCMP);
				}

				if (bsignPrikeyCMP != null) {
					nSave |= SaveFile(path+"/signPri.key", bsignPrikeyCMP);
				}

				if (bkmCertderCMP != null) {
					nSave |= SaveFile(path+"/kmCert.der", bkmCertderCMP);
				}

				if (bkmPrikeyCMP != null) {
					nSave |= SaveFile(path+"/kmPri.key", bkmPrikeyCMP);
				}

				// The CA public data is stored only on this file path.
				if (bCaPubsCMP != null) {
					nSave |= SaveFile(path+"/CaPubs", bCaPubsCMP);
				}

				if (nSave != 0) {
					JOptionPane.showMessageDialog(new JDialog(), "인증서 갱신에 실패하였습니다.");
					return nSave;
				}

				JOptionPane.showMessageDialog(new JDialog(), "인증서 갱신을 완료하였습니다.");
				// nRet is 0 here, so a fully saved renewal returns 0.
				return nRet;
			}

			// A non-zero renewal code falls through and is returned unchanged at the end.
			JOptionPane.showMessageDialog(new JDialog(), "인증서 갱신에 실패하였습니다.");
		}


		return nRet;
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read call. Returns null when
	 * the file cannot be opened or the read throws IOException.
	 */
	public static byte[] GetFile( String filename )
	{
		InputStream inCert = null;
		byte[] 		Certfilebuf = null;
		int 		nCertlen = 0;
		int 		nRet = 0;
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
			nCertlen = inCert.available();
			Certfilebuf = new byte[nCertlen];
			nRet = inCert.read(Certfilebuf);
			System.out.println(filename+" len : "+ nCertlen);
			inCert.close();
			return Certfilebuf;
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * Overwrites the file (append=false) and returns 0 on success or -1 on IOException. Callers in
	 * this class check the result.
	 */
	public static int SaveFile( String filename, byte [] content )
	{
		FileOutputStream 	OppSts = null;
		try {
			OppSts = new FileOutputStream(filename,false);
			OppSts.write(content);
			OppSts.close();
			return 0;

		} catch (IOException e){
			System.out.println(e);
			return -1;
		}
	}


	// 16진수 문자열을 바이트 배열로 변환
	public static byte[] ascii2binary(String str) {
		// A null input returns null rather than throwing.
		if(str==null) return null;
		int size = str.length();
		// Two characters make one byte, so an odd-length string drops its last character. For
		// example, "abc" yields a single byte, 0xAB.
		byte[] buf = new byte[size/2];

		byte[] p = str.getBytes();
		for(int i=0;i<size/2;i++) {
			byte v = 0;

			int j = i*2;
			// Upper and lower case hex digits are both accepted. For example, "3F" gives 3<<4 =
			// 0x30, plus 15, which is 0x3F. "ff" gives 0xF0 plus 15, which is 0xFF, stored as -1.
			// Any other character throws Error carrying the whole input string.
			if(p[j]>=(byte)'0' && p[j] <= (byte)'9')
				v = (byte)((byte)(p[j]-0x30)<<4);
			else if(p[j]>=(byte)'a' && p[j] <= (byte)'f')
				v = (byte)((byte)(p[j]-'a'+10)<<4);
			else if(p[j]>=(byte)'A' && p[j] <= (byte)'F')
				v = (byte)((byte)(p[j]-'A'+10)<<4);
			else
				throw new Error("BAD format :"+str);

			if(p[j+1]>=(byte)'0' && p[j+1] <= (byte)'9')
				v += (byte)(p[j+1]-0x30);
			else if(p[j+1]>=(byte)'a' && p[j+1] <= (byte)'f')
				v += (byte)(p[j+1]-'a'+10);
			else if(p[j+1]>=(byte)'A' && p[j+1] <= (byte)'F')
				v += (byte)(p[j+1]-'A'+10);
			else
				throw new Error("BAD format :"+str);

			buf[i]=v;
		}
		return buf;
	}


	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Called from getrenewalCert's exits; callers read the stored code afterwards through
	 * getReturnCode.
	 */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
