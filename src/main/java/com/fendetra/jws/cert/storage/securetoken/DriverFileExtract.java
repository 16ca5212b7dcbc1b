/*
 * Reads an INI-style token driver configuration into StorageDriver records. A line containing
 * "Driver=" supplies the list of accepted driver names. Then a bracketed section header whose name
 * occurs in that list opens a record. Info, Name and Programs lines fill the record, and a
 * SignatureToken line completes it and adds it to the result. A record that never reaches
 * SignatureToken is dropped. main builds the configuration path from the system root, refuses to
 * run without the file, and logs each parsed record.
 */
package com.fendetra.jws.cert.storage.securetoken;

import com.fendetra.jws.cert.CertMgr;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.SecureTokenException;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DriverFileExtract {
	
	/**
	 * The logger is named after CertMgr, so output appears under that category rather than this
	 * class.
	 */
	private static Logger log = Logger.getLogger(CertMgr.class);
	
	/**
	 * @param file_path
	 * @return
	 */
	public Vector<StorageDriver> Read_DriverFile(String file_path){
		// Returned even after a read error, holding whatever records were completed before the
		// exception was printed.
		Vector<StorageDriver> list = new Vector<StorageDriver>();
		String drivers = null;
		StorageDriver storageDriver = null;
		
		RandomAccessFile file = null;
		try {
			String str = null;
			file = new RandomAccessFile(new File(file_path), "r");
			while( (str = file.readLine()) != null ) { //파일을 끝까지 읽는다.
				log.debug("str="+str);
				if( StringUtils.isEmpty(str) ) continue;
				// Any line containing "Driver=" sets the accepted list to the text after the first
				// '='; for example "Driver=A,B" gives "A,B". A later such line replaces it.
				if( str.indexOf("Driver=") >=0 ) {
					drivers = StringUtils.nullToStr(str.trim().split("=")[1], "").trim();
					log.debug("drivers="+drivers);
					continue;
				}
				if( drivers != null ) {
					// Headers match by substring, so "[B]" opens a record if "B" occurs anywhere
					// in the list, including inside "AB". A header not in the list leaves any open
					// record in place.
					if( StringUtils.nullToStr(str, "").indexOf("[") >= 0 ) {
						String name = StringUtils.replaceAll(str, "[", "");
						name = StringUtils.replaceAll(name, "]", "").trim();
						if( drivers.indexOf(name) >= 0 ) {
							log.debug("StorageDriver 생성[driver name="+name+"]");
							storageDriver = new StorageDriver();
							storageDriver.setName(name);
						}
						continue;
					}
					// Key lines count only while a record is open and '=' is not the first
					// character.
					if( storageDriver != null && StringUtils.nullToStr(str, "").indexOf("=") > 0 ) {
						// This exact line is skipped; other keys with nothing after '=' get an
						// empty value.
						if( str.equals("SignatureToken= ")) continue;
						String f_name = StringUtils.nullToStr(str.trim().split("=")[0], "").trim();
						// The -1 limit keeps a trailing empty field, so "Info=" yields an empty
						// value; a value holding '=' keeps only the text up to the next '=', e.g.
						// "Info=x=y" gives "x".
						String f_value = StringUtils.nullToStr(str.trim().split("=", -1)[1], "").trim();
						if( f_name.equalsIgnoreCase("Info") ) {
							storageDriver.setInfo(f_value);
							continue;
						}
						if( f_name.equalsIgnoreCase("Name") ) {
							storageDriver.setDllName(f_value);
							continue;
						}
						if( f_name.equalsIgnoreCase("Programs") ) {
							storageDriver.setPrograms(f_value);
							continue;
						}
						// SignatureToken closes the record: it is added to the list and the
						// reference cleared, so keys that follow are ignored until another listed
						// header appears.
						if( f_name.equalsIgnoreCase("SignatureToken") ) {
							System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
							System.out.println("SignatureToken value=> "+f_value);
							System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
							if(f_value==null || f_value.equals("")) {
								System.out.println("널입니다...");
							}
							log.debug("StorageDriver 종료[driver name="+storageDriver.getName()+"]");
							//storageDriver 생성 종료
							storageDriver.setSignatureToken(f_value);
							list.add(storageDriver);
							storageDriver = null;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(file !=null)
				try {file.close(); } catch(Exception e) {}
		}
		
		return list;
	}

	/**
	 * 토큰 탐색 실패시 Exception
	 * @param args
	 * @throws SecureTokenException
	 */
	public static void main(String[] args) throws SecureTokenException {
		DriverFileExtract tr = new DriverFileExtract();
		new SystemEnvUtils();
		String file_path = "";
		String sysRoot = SystemEnvUtils.getSystemRoot();
		String fileSeparator = System.getProperty("file.separator");
		sysRoot = StringUtils.replaceAll(sysRoot, fileSeparator, "");
		// The system root, with file-separator characters removed, is joined to a fixed System32
		// file name.
		file_path = sysRoot+"/System32/npki_pkcs11.cnf";
		
		System.out.println("file_path=> "+ file_path);
		File token_file = new File(file_path);
		boolean file_flag = true;
		
		file_flag = token_file.isFile(); 
		// A missing configuration file aborts with SecureTokenException before any parsing.
		if( !file_flag ) {
			log.debug("보안토큰 드라이버를 설치해 주세요.");
			throw new SecureTokenException("보안토큰 드라이버를 설치해 주세요.");
		}
		
		Vector<StorageDriver> list = tr.Read_DriverFile(file_path);
		log.debug("조회 결과 : "+list.size());
		for(StorageDriver sd: list) {
			log.debug("Driver Name="+sd.getName());
			log.debug("Info="+sd.getInfo());
			log.debug("Name="+sd.getDllName());
			log.debug("Programs="+sd.getPrograms());
			log.debug("SignatureToken="+sd.getSignatureToken());
			log.debug("");
		}
	}
}
