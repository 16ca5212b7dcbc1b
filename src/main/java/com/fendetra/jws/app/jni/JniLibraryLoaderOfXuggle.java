package com.fendetra.jws.app.jni;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Loads a native library from the folders of java.library.path as it stands now. JniLibraryLoader
 * adds the library folder to that property at run time, which System.loadLibrary no longer sees,
 * so the mapped file name is looked up here and loaded by its full path.
 */
public class JniLibraryLoaderOfXuggle {

	public static void loadLibrary(String libraryName) {
		String fileName = System.mapLibraryName(libraryName);
		// Folders are tried in path order, and the first non-empty match is loaded.
		StringTokenizer st = new StringTokenizer(System.getProperty("java.library.path", ""), File.pathSeparator);
		while (st.hasMoreTokens()) {
			File file = new File(st.nextToken(), fileName);
			if (file.isFile() && file.length() > 0) {
				System.load(file.getAbsolutePath());
				return;
			}
		}
		// If nothing matches, the JVM's own lookup is used, which throws UnsatisfiedLinkError if
		// it also fails.
		System.loadLibrary(libraryName);
	}
}
