package com.fendetra.jws.cert.utility;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.SecureRandom;

public class FindServerRValue {
	
	public String[] CertRandomValue(String CaIP, int CaPort, String dn, String signValue) {
		String[] returnValue = new String[2];
		
		int nRet = 0;
		// message = R value start dn end signeddata end
		String message = "random$type=random$dn=" + dn + "$signeddata=" + signValue + "$";
		
		Socket socket = new Socket();
		SocketAddress address = new InetSocketAddress(CaIP, CaPort);
		InputStream input = null;
		OutputStream output = null;
		
		try {
			socket.connect(address);
			
			input = socket.getInputStream();
			output = socket.getOutputStream();
			
			//Send CA - Request Certification
			sendData(output, modifyByte(2, 4), 32, modifyByte(0, 1));
			
			//Receive CA - Certification
            byte[] publicKey = reciveData(input); //Public Key
			
			SecureRandom random = new SecureRandom();
			random.generateSeed(8);
			
			// 8 bytes 난수 생성
			byte[] randomKey = new byte[8]; 
			random.nextBytes(randomKey);
			
			testpkiToolkit toolkit = new testpkiToolkit();
			
			//RSA Encryption
			nRet = toolkit.RSAKeyEncryption(randomKey, publicKey);
			
			if (nRet == 0) {
				byte[] encRandomKey = toolkit.GetRSAKeyEncryption();
				
				// Two bytes for the big-endian length prefix of encRandomKey.
				int contentLen = 2;
				contentLen = contentLen + encRandomKey.length;
				
				//전송 데이타 암호용 대칭키 암호화 Send CA - Request Random Value 送信データ暗号用共通鍵暗号化
				nRet = toolkit.SymmEncryption(4, 3, randomKey, "0123456789012345".getBytes(), message.getBytes(), 0);
				
				if (nRet == 0) {
					byte[] encContent = toolkit.GetSymmEncryption();
					
					contentLen = contentLen + 2;
					contentLen = contentLen + encContent.length;
					// Counts one byte past the two length-prefixed fields. It stays zero in
					// contentBuf but is included in the length header.
					contentLen = contentLen + 1;
					
					byte[] contentBuf = new byte[contentLen];
					
					// Body layout is [2-byte key length][encRandomKey][2-byte content
					// length][encContent][0]. For example, a 128-byte key and 48-byte content give
					// 2+128+2+48+1 = 181.
					System.arraycopy(modifyByte(encRandomKey.length, 2), 0, contentBuf, 0, 2);
					System.arraycopy(encRandomKey, 0, contentBuf, 2, encRandomKey.length);
					System.arraycopy(modifyByte(encContent.length, 2), 0, contentBuf, 2 + encRandomKey.length, 2);
					System.arraycopy(encContent, 0, contentBuf, 2 + encRandomKey.length + 2, encContent.length);

					sendData(output, modifyByte(contentLen, 4), 34, contentBuf);
					
					//Receive CA - Encrypted Random Content
                    byte[] serverMessage = reciveData(input);
					
                    //대칭키 복호화 共通鍵復号化
                    nRet = toolkit.SymmDecryption(4, 3, randomKey, "0123456789012345".getBytes(), serverMessage, 0);
                    if(nRet == 0){
                    	String content = new String(toolkit.GetSymmDecryption());
                    	// Splits at the first '$' into a status and the rest, then strips every
                    	// remaining '$'. Content with no '$' yields a one-element array, and the
                    	// next line throws ArrayIndexOutOfBoundsException.
                    	returnValue = content.split("\\$", 2);
                    	returnValue[1] = returnValue[1].replaceAll("\\$", "");
                    }
                    else{
                    	//대칭키 복호화에 실패하였습니다. 共通鍵復号化に失敗しました
                    	returnValue[0] = "nok";
                    	returnValue[1] = "대칭키 복호화에 실패하였습니다.";
                    }
				}
				else{
					//대칭키 암호화에 실패하였습니다. 共通鍵暗号化に失敗しました
					returnValue[0] = "nok";
					returnValue[1] = "대칭키 암호화에 실패하였습니다.";
				}
			}
			else{
				//비대칭키 암호화에 실패하였습니다. 非共通鍵暗号化に失敗しました
				returnValue[0] = "nok";
				returnValue[1] = "비대칭키 암호화에 실패하였습니다.";
			}
		}  catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 

		// If an IOException occurs, both entries of the returned array are still null.
		return returnValue;
	}
	
	/**
	 * CA 전송 함수 クライアント送信処理
	 * sendData
	 * @param output - 송신 데이타 送信データ
	 * @param dataLength - 본문 길이 送信データ本文の長さ
	 * @param delimiter - 구분자 区分値
	 * @param dataValue - 본문 내용 送信データ本文内容
	 * @return void
	 * @exception IOException
	 */
	private void sendData(OutputStream output, byte[] dataLength, int delimiter, byte[] dataValue) throws IOException {		
		output.write(dataLength); //전문 길이 (4 bytes, 전송용) 전文길이(４バイト、電文用)
		output.write(delimiter); //구분자 (1 byte, 전송용)   구분자(1バイト、電文用)
		output.write(dataValue); //전문 내용  전문내용 데이터본문
		
		//패킷 전송  パケット送信
		output.flush();		
	}
	
	/**
	 * CA Response함수 クライアント回答処理
	 * reciveData
	 * @param input - 수신 데이타 受信データ
	 * @return byte[]
	 * @exception IOException
	 */
	private byte[] reciveData(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		byte[] dataLength = new byte[4]; //전문 길이 (4 bytes, 전송용)電文長さ(4バイト、電文用)
		in.readFully(dataLength);
		int length = modifyInt(dataLength);
		
		byte[] delimiter = new byte[1]; //구분자 (1 byte, 전송용) 区分値(1バイト、電文用)
		in.readFully(delimiter);
		
		// The length field counts the delimiter byte, so the body is length-1 bytes. A length of 0
		// throws NegativeArraySizeException, which the caller's IOException handler does not
		// catch.
		byte[] dataValue = new byte[length - 1]; //전문 내용 電文内容
		in.readFully(dataValue);
		
		String data = new String(dataValue);
		
		// The body arrives as hex text and is decoded to raw bytes.
		return HexToByte(data);
	}
	
	/**
	 * 4,2,1bytes 변환 함수 4,2,1バイト変換処理
	 * modifyByte
	 * @param value - 파라미터 パラメター
	 * @param length - 길이 長さ
	 * @return byte[]
	 */
	private byte[] modifyByte(int value, int length) {	
		// Big-endian. A length-2 value above 65535 keeps only its low 16 bits, and lengths other
		// than 4, 2 or 1 return all zeros.
		byte buf[] = new byte[length];

		if(length == 4){
			buf[3] = (byte) ((value >>> 0) & 0xff );    
			buf[2] = (byte) ((value >>> 8) & 0xff );    
			buf[1] = (byte) ((value >>> 16) & 0xff );    
			buf[0] = (byte) ((value >>> 24) & 0xff );
		}
		else if(length == 2){
			buf[1] = (byte) ((value >>> 0) & 0xff );    
			buf[0] = (byte) ((value >>> 8) & 0xff ); 
		}
		else if(length == 1){
			buf[0] = (byte) ((value >>> 0) & 0xff );
		}		
	 
		return buf;
	}	
	
	/**
	 * 바이트 정수변환 함수 バイト整数変換処理
	 * modifyInt
	 * @param value - 파라미터 パラメター
	 * @return int
	 */
	private int modifyInt(byte[] value) {	
	    int modifyValue = 0;
	     
	    // The masks undo sign extension of byte, so 0x80 contributes 0x80000000 rather than
	    // setting all upper bits.
	    modifyValue |= (value[0] << 24) & 0xFF000000;
	    modifyValue |= (value[1] << 16) & 0x00FF0000;
	    modifyValue |= (value[2] << 8) & 0x0000FF00;
	    modifyValue |= (value[3]) & 0x000000FF;
	     
	    return modifyValue;
	}
	
	
	/**
	 * HEX변환 함수 HEX変換処理
	 * HexToByte
	 * @param hex - 파라미터 パラメター
	 * @return byte[]
	 */
	private byte[] HexToByte(String hex){
		if (((hex.trim()!="")&&(!hex.equals(null)))||(hex.trim().length()!=0)) {
			// An odd-length string drops its last character, and a non-hex pair throws
			// NumberFormatException.
			int num = hex.length() / 2;
		   	byte[] b = new byte[num];
		   	
		    String split = "";
		    for (int i = 0; i < b.length; i++){
		    	split = hex.substring(i*2,(i+1)*2);
		    	b[i] = Integer.valueOf(split, 16).byteValue();
		    }
		     
		    return b;
		}
		return null;
	 }
}
