/*
 * Adds a directory to the java.library.path property, then loads a named library through
 * JniLibraryLoaderOfXuggle, turning a link failure into a checked Exception.
 */
package com.fendetra.jws.app.jni;

import java.io.File;

public class JniLibraryLoader {

	public void loadLibrary(String libraryPath, String libraryName) throws Exception{		
		addLibraryPath(libraryPath);
		
		try{
			JniLibraryLoaderOfXuggle.loadLibrary(libraryName);
		}catch(UnsatisfiedLinkError e){
			throw new Exception("library loading failed. libraryName=" + libraryName, e);
		}
		
	}
	
	private static void addLibraryPath(String libraryPath){
		// A null or empty path leaves the property unchanged.
		if(libraryPath==null || libraryPath.equals("")){
			return; 		
		}
 		String javaLibraryPath = System.getProperty("java.library.path");
		// Skipped when the path already occurs as a substring. Otherwise the current directory and
		// the path are appended, so "/usr/lib" becomes "/usr/lib:.:/opt/x" on Unix.
		if(javaLibraryPath.indexOf(libraryPath) == -1){
			javaLibraryPath += java.io.File.pathSeparator + "." + File.pathSeparator + libraryPath;
 			System.setProperty("java.library.path", javaLibraryPath);
		}
 	}	
	
}
