/*
 * Keeps certificates as separate files in a folder tree on a removable disk, one certificate per
 * folder with its private key file beside it. list walks the user certificate folder, and for each
 * certificate file whose kind matches the storage's certificate type it reads and parses the file,
 * loads the key file from the same folder and looks up a parent certificate through CertCAUtils. A
 * certificate is kept only when a parent is found. read and write address files by directory and
 * name, and write creates missing parent folders through makeDirectory.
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
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RemovableDiskStorage extends CertStorage {
	public RemovableDiskStorage(Media media, StorageDriver storageDriver) {
		super(media, storageDriver);
		// Assigned here so that messages logged by this class go to a logger named after
		// RemovableDiskStorage.
		log = Logger.getLogger(RemovableDiskStorage.class);
	}

	@Override
	public Vector<Cert> list(CA ca, Cert parentCert, String folder)
			throws CertStorageException {
		Vector<Cert> listCert = new Vector<Cert>();
		CertParse certParse = new CertParse();
		
		String separator = SystemEnvUtils.getFileSeparator();
		// Built as the file separator followed by the user folder name, so it matches whole path
		// segments, for example separator plus user name appended to a base folder such as
		// D:\certs.
		String userCertPath = new StringBuilder(String.valueOf(separator)).append(CommonCode.CERT_FILE_USER_PATHNAME).toString();
		
		// A null folder gives an empty list instead of an error.
		if (folder == null)
			return listCert;
		
		// 기본 경로에 USER 폴더의 위치가 포함되어 있지 않다면 붙여준다.
		if (folder.toLowerCase().indexOf(userCertPath.toLowerCase()) < 0)
			folder = new StringBuilder(String.valueOf(folder)).append(userCertPath).toString();
		
		try {
			File file 	= new File(folder);
			
			// A folder that is missing, or is a file, gives an empty list instead of an error.
			if (!file.isDirectory())
				return listCert;
			
			File[] list 	= file.listFiles();
			if (list != null) {
				for (File f : list) {
					// Recursion happens only while the current folder ends with the user segment.
					// A subfolder's path then contains but normally does not end with it, so only
					// the direct subfolders of the user folder are scanned, and directories below
					// them fall to the file branch and are skipped.
					if (f.isDirectory() && folder.toLowerCase().endsWith(userCertPath.toLowerCase())) {
						Vector<Cert> vec = list(ca,parentCert, f.getAbsolutePath());
						if(vec != null && vec.size() > 0){							
							listCert.addAll(listCert.size(), vec);
						}	
					} else {
						if (f.isFile()) {
							String filePath = StringUtils.nullToStr(f.getAbsolutePath(), "");
							String fileName = StringUtils.nullToStr(f.getName(), "");

							// indexOf must be greater than zero, so the user segment has to appear
							// after the start of the absolute path, and the file name must be the
							// KM or signing certificate kind, compared without regard to case.
							if( filePath.toLowerCase().indexOf(userCertPath.toLowerCase()) > 0
								&& (CommonCode.CERT_FILE_KIND_KmCert.equalsIgnoreCase(fileName) 
									|| CommonCode.CERT_FILE_KIND_SignCert.equalsIgnoreCase(fileName))){
								try{
									// Only the certificate file matching getCertType is loaded, so
									// a KM-type storage ignores signing certificates and the
									// reverse.
									if(getCertType().equals(CommonCode.CERT_TYPE_KMCERT)
											&& CommonCode.CERT_FILE_KIND_KmCert.equalsIgnoreCase(fileName)){
										byte[] certBuf = read(f);
										
										Cert newCert = new Cert();
										newCert.setCertType(getCertType());
										newCert.setPath(folder);
										
			    		        		newCert.setKmCertPath(f.getAbsolutePath());
			    		        		newCert.setKmCertbuf(certBuf);
			    		        		newCert.setKmCertlen(certBuf.length);
			    		        		// parse may return a different instance, so the type,
			    		        		// path, buffers and CA links are set again on the result
			    		        		// below.
			    		        		newCert = certParse.parse(newCert);
			    		        		
			    		        		if(newCert != null){
		    		        				newCert.setCertType(getCertType());
		    		        				newCert.setPath(folder);
		    		        				newCert.setCACert(false);
		    		        				newCert.setCA(ca);
		    		        				newCert.setParentCert(parentCert);		    		        				
		    		        				newCert.setKmCertPath(f.getAbsolutePath());
		    		        				newCert.setKmCertbuf(certBuf);
		    		        				newCert.setKmCertlen(certBuf.length);
		    		        				
		    		        				// The private key is expected under the fixed name
		    		        				// kmPri.key in the certificate's own folder. If it is
		    		        				// missing, read throws CertStorageException, which the
		    		        				// inner catch does not handle, so the whole listing
		    		        				// stops.
		    		        				String path = new StringBuilder(String.valueOf(f.getParent())).append(SystemEnvUtils.getFileSeparator()).append("kmPri.key").toString(); 
											byte[] keybuf = read(path);
											newCert.setPrikeyPath(path);
											newCert.setPrikeybuf(keybuf);
											newCert.setPrikeylen(keybuf.length);

		    					        	// parentCert is reassigned here, so later certificates
		    					        	// in this loop start from this result rather than from
		    					        	// the caller's value.
		    					        	parentCert = CertCAUtils.getParentCert(newCert);
		    					        	if(parentCert != null){
		    					        		newCert.setParentCert(parentCert);
		    					        		listCert.add(newCert);
		    					        	}
			    		        		}
									}else if(getCertType().equals(CommonCode.CERT_TYPE_SIGNCERT)
											&& CommonCode.CERT_FILE_KIND_SignCert.equalsIgnoreCase(fileName)){
										byte[] certBuf = read(f);
										
										Cert newCert = new Cert();
										newCert.setCertType(getCertType());
										newCert.setPath(folder);
										
			    		        		newCert.setCertPath(f.getAbsolutePath());
			    		        		newCert.setCertbuf(certBuf);
			    		        		newCert.setCertlen(certBuf.length);
			    		        		newCert = certParse.parse(newCert);
			    		        		
			    		        		if(newCert != null){
		    		        				newCert.setCertType(getCertType());
		    		        				newCert.setPath(folder);
		    		        				newCert.setCACert(false);
		    		        				newCert.setCA(ca);
		    		        				newCert.setParentCert(parentCert);		    		        				
		    		        				newCert.setCertPath(f.getAbsolutePath());
		    		        				newCert.setCertbuf(certBuf);
		    		        				newCert.setCertlen(certBuf.length);
		    		        				
		    		        				// The signing key is read from signPri.key in the same
		    		        				// folder, and it fails the same way as the KM key when
		    		        				// absent.
		    		        				String path = new StringBuilder(String.valueOf(f.getParent())).append(SystemEnvUtils.getFileSeparator()).append("signPri.key").toString(); 
											byte[] keybuf = read(path);
											newCert.setPrikeyPath(path);
											newCert.setPrikeybuf(keybuf);
											newCert.setPrikeylen(keybuf.length);

		    					        	parentCert = CertCAUtils.getParentCert(newCert);
		    					        	if(parentCert != null){
		    					        		newCert.setParentCert(parentCert);
		    					        		listCert.add(newCert);
		    					        	}
			    		        		}
									}
			        	        }catch (CertParseException e){
			        	        	// A file that fails to parse is logged and skipped, and the
			        	        	// scan goes on with the next entry.
			        	        	log.error(e.getMessage());
			        	        	e.printStackTrace();			        		
			        	        }
	    			         }
						}
					}					
				}				
			}
		}catch (CertStorageException e){
			// Storage errors raised anywhere in the walk, including in recursive calls, are
			// rethrown here with only their message.
			throw new CertStorageException(e.getMessage());
		}finally {
			if (listCert != null) {
				// Runs on success and on failure, trimming the vector's spare capacity down to its
				// size.
				if (listCert.capacity() > listCert.size()) 
					listCert.trimToSize();
			}
		}							
	
		return listCert;
	}

	@Override
	public byte[] read(String dir, String filename) throws CertStorageException {
		
		File file 		= null;	
		byte[] data 	= null;
		
		try {
			// The filename is resolved inside dir, and any read failure is wrapped in a new
			// CertStorageException.
			file 	= new File(dir, filename);
			data 	= read(file);
	    } catch (CertStorageException e){			 
		    throw new CertStorageException(e);
		}
		  
		return data;		 
	}
	
	public byte[] read(String pathName) throws CertStorageException{
    	File file 		= null;		
    	byte[] data 	= null;
    	
    	try {    		
    		file 	= new File(pathName);		    		
    		data 	= read(file);    		
	     } catch (CertStorageException e){  			 
			 throw new CertStorageException(e);
		 }
    	
    	return data;
    }
	
	//파일로 부터 byte[]을 읽는다.
    public byte[] read(File file) throws CertStorageException {
    	FileInputStream fis	= null;
    	byte[] byteData		= null;
    	
    	// Existence and being a regular file are checked first, so a directory or missing path
    	// fails with a message naming the absolute path.
    	if (!file.exists()) {
    		String errMsg	= new StringBuilder("File(").append(file.getAbsolutePath()).append(")이 존재하지 않습니다.").toString();
    		throw new CertStorageException(-1, errMsg);
    	}
    	if (!file.isFile()) {
    		String errMsg	= new StringBuilder("File(").append(file.getAbsolutePath()).append(")이 아닙니다.").toString();
    		throw new CertStorageException(-1, errMsg);
    	}
    	
		try {
			fis          = new FileInputStream(file);
			// The buffer is sized from available() and filled by one read call; an IOException is
			// wrapped with code -1 and its cause.
			byteData     = new byte[fis.available()];
			fis.read(byteData, 0, byteData.length);
			
			fis.close();
			// Nulling the stream after closing it keeps the finally block from closing it a second
			// time.
			fis = null;
		} catch (IOException e) {
			throw new CertStorageException(-1, "IOException", e.getCause());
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
		File file							= null;
		FileOutputStream outputStream		= null;
		// Both the directory and the file name must be non-empty before any file-system access.
		if (StringUtils.isEmpty(dir)) 
			throw new CertStorageException( -1, "저장 경로 정보가 없습니다.");			
		if (StringUtils.isEmpty(filename)) 
			throw new CertStorageException( -1, "저장 파일명 정보가 없습니다.");
		
		try {
			file 		= new File(dir, filename);			

			if ( file.isDirectory() )
				throw new CertStorageException( -1, new StringBuilder("The path ")
												.append( file.getPath() )
												.append(" does not specify a file. Program aborted.")
												.toString() );
			
			if ( !file.isFile() ) {
		        file 		= file.getAbsoluteFile();
				// makeDirectory either creates the parent folders or throws, so this exception is
				// reached only if the folder still does not exist after that call.
				if(!makeDirectory(file.getParent())){
					throw new CertStorageException( -1, new StringBuilder("디렉토리(")
							.append(file.getParent())
							.append(")가 존재하지 않거나 생성할 수 없습니다.")
							.toString() );
				}
		    }
			
			// Opening the stream truncates an existing file, so its contents are replaced by data.
			outputStream 	= new FileOutputStream(file);
			outputStream.write(data);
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
