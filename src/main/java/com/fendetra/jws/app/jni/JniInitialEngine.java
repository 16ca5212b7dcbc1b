/*
 * Unpacks the native libraries bundled for one operating system into a fixed folder under the
 * system program-files directory, and removes them again. The constructor picks a JniLibInfo
 * field-name prefix and a classpath resource folder for the OS. loadLibrary and disposeLibrary
 * scan JniLibInfo's constants by reflection, keep those whose names match, and skip 64-bit file
 * names on a 32-bit JVM. Both methods first register the install folder's existing contents for
 * deletion when the JVM exits.
 */
package com.fendetra.jws.app.jni;

import com.fendetra.jws.app.ui.CommonMainDialog;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

class JniInitialEngine implements InitialEngine {
	protected static Logger log = Logger.getLogger(CommonMainDialog.class);
	
	private String fileName;
	private String filePath;
	
	/**
	 * Install folder with a trailing separator; copies and deletions resolve file names against
	 * it.
	 */
	private String systemProgramFilesDir = 
		new StringBuilder
			(String.valueOf(SystemEnvUtils.getSystemProgramFiles()))
				.append(SystemEnvUtils.getFileSeparator())
			.append("FendeTra")
				.append(SystemEnvUtils.getFileSeparator())
			.append("JWSFendeTra")
				.append(SystemEnvUtils.getFileSeparator())
		.toString();
	
	/**
	 * Only the three OS constants set the fields. The Windows prefix CERT_JNI_DLL_WIN matches
	 * CERT_JNI_DLL_WIN0 and CERT_JNI_DLL_WIN1 but no *_PATH field.
	 */
	public JniInitialEngine(String os){
		if ( os.equals(OS_WINDOWS) ){
			this.fileName = "CERT_JNI_DLL_WIN";
			this.filePath = "/com/fendetra/jws/app/resource/jni/win/";
		}
		else if ( os.equals(OS_MAC) ){
			this.fileName = "CERT_JNI_DLL_MAC";
			this.filePath = "/com/fendetra/jws/app/resource/jni/mac/";
		}
		else if ( os.equals(OS_LINUX) ){
			this.fileName = "CERT_JNI_DLL_LINUX";
			this.filePath = "/com/fendetra/jws/app/resource/jni/linux/";
		}
	}
	
	@Override
	public void loadLibrary() throws IOException {
		String systemProgramFilesDir2 = "";
		
		// Same folder as systemProgramFilesDir but without the trailing separator. Its current
		// contents are only marked for removal at exit, so the copy below still runs now.
		systemProgramFilesDir2 = new StringBuilder
				(String.valueOf(SystemEnvUtils.getSystemProgramFiles()))
					.append(SystemEnvUtils.getFileSeparator())
				.append("FendeTra")
					.append(SystemEnvUtils.getFileSeparator())
				.append("JWSFendeTra")
			.toString();
		File file2= new File(systemProgramFilesDir2);
		deleteWidthSubTings(file2);
		
		FileOutputStream fos = null;
		InputStream is = null;		

		try{
			byte[] buff = new byte[1024];
			int leng = 0;
			
			File f = null;
			f = new File( systemProgramFilesDir );	
			if (!f.exists()) 
				f.mkdirs();

			// copy every bundled library of this OS listed in JniLibInfo into the install directory
			Field[] fields = JniLibInfo.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().indexOf(fileName) > -1) {
					String fieldValue = null;
					try {
						// The fields are static, so the object passed to get is ignored and the
						// value read is the file name.
						fieldValue = fields[i].get(new String()).toString();
						// a 32-bit JVM skips the 64-bit libraries
						String jvm_bit = System.getProperty("sun.arch.data.model");
						// On a 32-bit JVM under Windows only CCWJapi.dll is copied, since
						// CCWJapi64.dll contains "64"; a 64-bit JVM copies both.
						if(("32".equals(jvm_bit)) && (fieldValue.indexOf("64") > -1)) {
							continue;
						}

						is = getClass().getResourceAsStream(filePath + fieldValue);
						f = new File(systemProgramFilesDir, fieldValue);
						// a library this JVM has loaded is replaced by a new file, not overwritten in place
						f.delete();
						fos = new FileOutputStream(f);
				
						// Copies the resource in 1024-byte chunks until read returns -1. Any
						// exception for this file ends its copy, and the loop goes on to the next
						// field.
						while ((leng = is.read(buff)) > -1){
							fos.write(buff, 0, leng);
						}
					} catch (Exception e) {
					} finally{
						if(is != null){
							try {
								is.close();
							} catch (IOException e) {}
						}
						if(fos != null){
							try {
								fos.close();
							} catch (IOException e) {}
						}
					}
				}
			}
		}catch(Exception e){}
	}
	
	@Override
	public void disposeLibrary() {
		String systemProgramFilesDir2 = "";
		systemProgramFilesDir2 = new StringBuilder
				(String.valueOf(SystemEnvUtils.getSystemProgramFiles()))
					.append(SystemEnvUtils.getFileSeparator())
				.append("FendeTra")
					.append(SystemEnvUtils.getFileSeparator())
				.append("JWSFendeTra")
			.toString();
		File file2= new File(systemProgramFilesDir2);
		deleteWidthSubTings(file2);

		File f = null;
		Field[] fields = JniLibInfo.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			// This shorter prefix matches the library names of all three platforms, not just the
			// one chosen in the constructor.
			if (fields[i].getName().indexOf("CERT_JNI_DLL") > -1) {
				String fieldValue = null;
				try {
					fieldValue = fields[i].get(new String()).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String jvm_bit = System.getProperty("sun.arch.data.model");
				if(("32".equals(jvm_bit)) && (fieldValue.indexOf("64") > -1)){
					continue;
				}
				
				f = new File(systemProgramFilesDir, fieldValue);		
				// A file that cannot be deleted now, such as one that does not exist, is left for
				// deletion at JVM exit.
				if (!f.delete()) {
					f.deleteOnExit();
				}
			}
		}		
	}

	/**
	 * Walks the tree depth first, registering every file and subdirectory for deletion at JVM
	 * exit; nothing is removed immediately.
	 */
	public static void deleteWidthSubTings(File file2) {
		if (file2.isDirectory()) { 
			if (file2.listFiles().length == 0) {
				file2.deleteOnExit();
			} else {
				File[] fileList = file2.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					deleteWidthSubTings(fileList[i]);
					file2.deleteOnExit();
				}
			}
		} else {
			file2.deleteOnExit();
		}
	}
}
