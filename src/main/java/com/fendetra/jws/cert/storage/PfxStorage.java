/*
 * Keeps a certificate and its keys as one PFX file, unlocked with the password held by the storage
 * driver. list reads that file from the given path or the driver's configured one, parses it with
 * CertParse into a single Cert, and attaches the CA and a parent certificate looked up by
 * CertCAUtils. read(dir, filename) returns either the raw PFX bytes or one component pulled out of
 * them by getByteData. write, delete and makeDirectory work directly on the local file system
 * through java.io.File.
 */
package com.fendetra.jws.cert.storage;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.cert.exception.CertParseException;
import com.fendetra.jws.cert.exception.CertStorageException;
import com.fendetra.jws.cert.handle.CertParse;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.common.CommonCode;
import com.fendetra.jws.common.CommonConfiguration;
import com.fendetra.jws.common.utility.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class PfxStorage extends CertStorage {
	public PfxStorage(Media media, StorageDriver storageDriver) {
		super(media, storageDriver);
		// Assigned here so that messages logged by this class go to a logger named after
		// PfxStorage.
		log = Logger.getLogger(PfxStorage.class);
	}
	
	/**
	 * 	PFX 읽어들임 
	 */
    @Override
    public Vector<Cert> list(CA ca, Cert parentCert, String pfxPath) throws CertStorageException {
    	// Holds at most one certificate, because one PFX file gives one parsed Cert; it stays
    	// empty when parsePfx returns null.
    	Vector<Cert> listCert = new Vector<Cert>();
    	
    	// The argument path is passed to nullToStr together with the driver's configured PFX file
    	// path, and the null check below guards the result.
    	String pfx_path = StringUtils.nullToStr(pfxPath, getStorageDriver().getPfxFilePath());
    	String pfx_pwd = getStorageDriver().getPfxPwd();
    	
    	if(pfx_path == null){
    		throw new CertStorageException(-1, "PFX 파일 정보가 없습니다."); 
    	}
    	if(pfx_pwd == null){
    		throw new CertStorageException(-1, "PFX 비밀번호 정보가 없습니다.");  
	    }
    	
    	Cert newCert = new Cert();
    	try {
    		// A missing path or a path that is not a regular file throws CertStorageException from
    		// read, which passes straight out because only CertParseException is caught here.
    		byte[] pfxBuf = read(pfx_path);
    		CertParse certParse = new CertParse();
    		
    		newCert.setPfxbuf(pfxBuf);
    		newCert.setPfxlen(pfxBuf.length);
    		newCert.setPath(pfx_path);
    		newCert.setPfxPath(pfx_path);
    		newCert.setUserpwd(pfx_pwd);
    		// The fields are set again on the returned object below, since parsePfx may hand back
    		// a different instance from the one passed in.
    		newCert = certParse.parsePfx(newCert);
    		
    		if(newCert != null){
    			newCert.setPfxbuf(pfxBuf);
        		newCert.setPfxlen(pfxBuf.length);
        		newCert.setPath(pfx_path);
        		newCert.setPfxPath(pfx_path);
        		newCert.setUserpwd(pfx_pwd);
        		
        		newCert.setCACert(false);
        		newCert.setCA(ca);
        		newCert.setParentCert(parentCert);    			
        		// The caller's parentCert is set first, then replaced by whatever CertCAUtils
        		// derives from the parsed certificate.
        		parentCert = CertCAUtils.getParentCert(newCert);
        		newCert.setParentCert(parentCert);
        		
        		listCert.add(newCert);
    		}
    		
		}catch (CertParseException e){
			// A parse failure clears the shared PFX check flag in CommonConfiguration, blanks the
			// path and password on the local Cert, and shows a blocking modal dialog before
			// rethrowing with the original cause.
			CommonConfiguration.setPfxChk(false);
			
			newCert.setPath("");
			newCert.setPfxPath("");
			newCert.setUserpwd("");

			JOptionPane.showMessageDialog(null, "인증서 비밀번호가 맞지 않습니다.", "인증서 비밀번호 입력 Error", JOptionPane.ERROR_MESSAGE);
			throw new CertStorageException(-1, "CertParseException" , e.getCause());
		} finally {
			// Runs on success and on failure, trimming the vector's spare capacity down to its
			// size.
			if (listCert != null) {
				if (listCert.capacity() > listCert.size()) 
					listCert.trimToSize();
			}
		}
    	
    	return listCert;
    }
    
    /**
     * Parses the PFX bytes with the password and picks one buffer by kind, compared without regard
     * to case; any unrecognised kind falls through to the content buffer. A parse failure is
     * logged and gives null rather than an exception.
     */
    public byte[] getByteData(byte[] pfxBuf, String pfx_pwd,String CERT_FILE_KIND) throws CertStorageException{    	
    	byte[] bytesData = null; 
    	try {
    		CertParse certParse = new CertParse();    		
    		Cert cert = certParse.parsePfx(pfxBuf, pfx_pwd, "");
    		if(CERT_FILE_KIND.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_SignCert)){
    			bytesData = cert.getCertbuf();
    		}else if(CERT_FILE_KIND.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_SignPrikey)){
    			bytesData = cert.getPrikeybuf();
    		}else if(CERT_FILE_KIND.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_KmCert)){
    			bytesData = cert.getKmCertbuf();
    		}else if(CERT_FILE_KIND.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_KmPrikey)){
    			bytesData = cert.getKmPrikeybuf();
    		}else if(CERT_FILE_KIND.equalsIgnoreCase(CommonCode.CERT_FILE_KIND_CaPubs)){
    			bytesData = cert.getCaPubsbuf();
    		}else{
    			bytesData = cert.getContentbuf();
    		}			
		} catch (CertParseException e) {
			bytesData = null;
			log.error(e.getMessage());
			e.printStackTrace();
		}
    	return bytesData;
    }
    
    

	@Override
	public byte[] read(String dir, String filename) throws CertStorageException {
		
    	// Here dir names the PFX file itself rather than a folder, and filename selects which
    	// component to return.
    	String pfx_path = StringUtils.nullToStr(dir, getStorageDriver().getPfxFilePath());
    	String pfx_pwd = getStorageDriver().getPfxPwd();
    	
    	byte[] pfxBuf = read(pfx_path);
		// The PFX kind returns the file bytes unchanged; any other kind goes through getByteData,
		// so the result can be null when parsing fails.
		if (CommonCode.CERT_FILE_KIND_PFX.equalsIgnoreCase(filename))
			return pfxBuf;
		else {
			return getByteData(pfxBuf, pfx_pwd, filename);
		}
    	
	}
	
	public byte[] read(String pathName) throws CertStorageException{
    	return read(new File(pathName));
    }
	
	//파일로 부터 byte[]을 읽는다.
    public byte[] read(File file) throws CertStorageException {
    	// Existence and being a regular file are checked before any stream is opened, so a
    	// directory or missing path fails with a message naming the absolute path.
    	FileInputStream fis	= null;
    	byte[] byteData		= null;
    	
    	if (!file.exists()) {
    		String errMsg	= new StringBuilder("File(").append(file.getAbsolutePath()).append(")이 존재하지 않습니다.").toString();
    		throw new CertStorageException(-1, errMsg);
    	}
    	if (!file.isFile()) {
    		String errMsg	= new StringBuilder("File(").append(file.getAbsolutePath()).append(")이 아닙니다.").toString();
    		throw new CertStorageException(-1, errMsg);
    	}
    	
		try {
			fis 		= new FileInputStream(file);
			// The buffer is sized from available(), the byte count the stream reports, and a
			// single read call fills it.
			byteData 	= new byte[fis.available()];
			fis.read(byteData, 0, byteData.length);
			
			fis.close();
			// Nulling the stream after closing it keeps the finally block from closing it a second
			// time.
			fis 		= null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new CertStorageException(e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ignore) {}
		}
		return byteData;
	}
    
	@Override
	public void write(String dir, String filename, byte[] data)
			throws CertStorageException {
    	// The target file path comes from dir and the driver's configured PFX path through
    	// nullToStr; an empty result is rejected below.
    	String pfx_path = StringUtils.nullToStr(dir, getStorageDriver().getPfxFilePath());    	
    	File file							= null;
		FileOutputStream outputStream		= null;
		if (StringUtils.isEmpty(pfx_path)) 
			throw new CertStorageException( -1, "저장 경로 정보가 없습니다.");
		
		try {
			file 		= new File(pfx_path);

			// An existing directory at the path is refused, because a stream cannot be opened on
			// it.
			if ( file.isDirectory() )
				throw new CertStorageException( -1, new StringBuilder("The path ")
												.append( file.getPath() )
												.append(" does not specify a file. Program aborted.")
												.toString() );
			
			// When no file exists yet, the missing parent directories are created so the stream
			// below can be opened.
			if ( !file.isFile() ) {
		        file 		= file.getAbsoluteFile();
		        File parentDir 	= new File( file.getParent() );
		
		        if (!parentDir.exists()) {
		            parentDir.mkdirs();
		        }
		    }
			// Opening the stream truncates any existing file, so the old PFX contents are replaced
			// by data.
			outputStream 	= new FileOutputStream(file.getAbsolutePath());
			outputStream.write(data);
		} catch (FileNotFoundException e) {
			// Both I/O failures are wrapped with code -1 and the caught exception's cause.
			throw new CertStorageException(-1, "FileNotFoundException", e.getCause());
		} catch (IOException e) {
			throw new CertStorageException(-1, "IOException", e.getCause());
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception ignore) {}
		}
	}
	
	@Override
	public boolean delete(String filePathName) throws CertStorageException {
		// An absent file counts as deleted and returns true; otherwise the result of File.delete
		// is returned.
		boolean bRetValue	= true;		
		File f = new File(filePathName);
		if (f.exists())
			bRetValue =  f.delete();
		return bRetValue;
	}   

    /**
     * 디렉토리 생성한다.
     */
	@Override
	public boolean makeDirectory(String dir) throws CertStorageException {
		// Creates every missing directory along the path, and throws when creation fails or when
		// the path exists but is not a directory. It returns whether the directory exists
		// afterwards.
		boolean bRetValue 	= false;		
		File directoryFile 	= new File(dir);
		
		if (!directoryFile.exists()) {
			if (!directoryFile.mkdirs()) {
				String errMsg	= new StringBuilder("디렉토리(").append(dir).append(")를 생성할 수 없습니다.").toString();
				throw new CertStorageException(-1, errMsg);
			}
		} else {
			if (!directoryFile.isDirectory()) {
				String errMsg	= new StringBuilder("디렉토리(").append(dir).append(")가 아닙니다.").toString();
				throw new CertStorageException(-1, errMsg);
			}
		}
		bRetValue 	= directoryFile.exists();
		return bRetValue;
    }	
}
