/*
 * Asks the user to confirm revoking a certificate, then loads the signing certificate, signing
 * private key and key-management certificate from a folder. It sends them with the password and a
 * reason code to the toolkit's RevokeCertificate, using the CMP host and port from
 * CommonConfiguration. The result is -1 on cancel, 0 on success, or the toolkit's nonzero code,
 * each announced in a message box. GetFile and SaveFile are static helpers that move raw bytes
 * between a file and an array, printing the exception on IO failure.
 */
package com.fendetra.jws.cert.cmp;

import com.fendetra.jws.common.CommonConfiguration;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class RevokeCert {
	
	public static void main(String[] args) {

	}
	
	public int getRevokeCert(String Userpwd, String certpath, String revokeFlag) {
		
		String message = "";
		message = "선택된 인증서를 폐지 하시겠습니까?";
		
		// With OK_CANCEL_OPTION, OK returns 0 and is the only answer that reaches the revocation
		// request.
		int iRet = JOptionPane.showConfirmDialog(
			    null, 
			    message.toString(), 
			    "인증서 폐지", 
			    JOptionPane.OK_CANCEL_OPTION, 
			    JOptionPane.QUESTION_MESSAGE);
		
		// 2 is JOptionPane.CANCEL_OPTION; closing the dialog yields -1 (CLOSED_OPTION), which
		// is treated like Cancel.
		if(iRet == 2 || iRet == JOptionPane.CLOSED_OPTION){
			//취소한 경우 -> 창 닫기
			JOptionPane.showMessageDialog(
					      null, 
					      "인증서 폐지를 취소하였습니다.", 
					      "인증서 폐지", 
					      JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		else{
			System.out.println("여기서 JNI갱신 진행하면 됨!!");
		}

		String ip = CommonConfiguration.getCMP_CAIP();
		String port = CommonConfiguration.getCMP_CMPPORT();
		
		System.out.println("CMPIP : " + ip);
		System.out.println("CMPport : " + port);
		
		String strRevokeReason = "";
		
		strRevokeReason = revokeFlag;
		
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		int nRet = 0;
		byte[] bsignCertderCMP = null;
		byte[] bsignPrikeyCMP = null;
		byte[] bkmCertderCMP = null;
		byte[] bkmPrikeyCMP = null;
		byte[] bCaPubsCMP = null;

		String path = "";
		path = certpath;
		
		System.out.println("인증서 갱신할 위치 : "+path);
		
		byte[] UserSignCert = null;
		byte[] UserSignPri = null;
		byte[] UserKmCert = null;

		// The three files must sit directly under certpath with these exact names; a missing one
		// makes GetFile print the error and yield null, which is still passed on.
		UserSignCert = GetFile(path+"/signCert.der");
		UserSignPri = GetFile(path+"/signPri.key");
		UserKmCert = GetFile(path+"/kmCert.der");
		
		// Both the port and revokeFlag are parsed as decimal integers here, so a non-numeric value
		// throws NumberFormatException before any request is sent.
		nRet = ctestpkiToolkit.RevokeCertificate(ip.getBytes(), Integer.parseInt(port), UserSignCert, UserSignPri, Userpwd.getBytes(), UserKmCert, Integer.parseInt(strRevokeReason));
		
		System.out.println("ctestpkiToolkit.IssueCertificate nRet : "+nRet);
		
		if( nRet == 0)
		{
			
			JOptionPane.showMessageDialog(new JDialog(),"인증서 폐지를 완료하였습니다.");
			return 0;
			
		}
		else
		{
			JOptionPane.showMessageDialog(new JDialog(),"인증서 폐지에 실패하였습니다.");
			return nRet;
		}
		
	}
	
	// ==========================================
	// name : GetFile()
	// 기능 : 인증서 정보 파일에서 읽어온다.
	// ==========================================
	static public byte[] GetFile(String filename)
	{
		InputStream inCert = null;
		byte[] Certfilebuf = null;
		int nCertlen = 0, nRet = 0;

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
			// The buffer length comes from available() and is filled by one read call; the length
			// is printed for tracing.
			nCertlen =  inCert.available();
			Certfilebuf = new byte[nCertlen];
			nRet = inCert.read(Certfilebuf);

			System.out.println(filename + " len : " + nCertlen);

			inCert.close();
		} catch (IOException e1) {
			System.out.println(e1);
			return null;
		}

		return Certfilebuf;

	}

	static public int SaveFile(String filename, byte[] content)
	{
		FileOutputStream OppSts = null;

		try {
			// Passing false truncates an existing file instead of appending to it.
			OppSts = new FileOutputStream(filename, false);
			OppSts.write(content);
			OppSts.close();
		} catch (IOException e1) {
			System.out.println(e1);
			return -1;
		}

		return 0;
	}

}
