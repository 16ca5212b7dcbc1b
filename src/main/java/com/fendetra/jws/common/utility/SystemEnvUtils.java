/*
 * Detects the host OS from the os.name property and maps it to base directories. It finds the root
 * that holds the system drive and the extra drives or mounts that contain an NPKI directory. It
 * also expands %ProgramFiles%, %SystemDrive%, %SystemRoot% and %FloppyDrive% tokens in configured
 * paths. getSystemDrive feeds both drive scans and token expansion, while getSystemProgramFiles
 * and getSystemRoot feed expansion only. Every method is static and re-reads properties and the
 * environment on each call, so there is no cached state and no required call order; the logger is
 * the only shared field.
 */
package com.fendetra.jws.common.utility;

import com.fendetra.jws.cert.entity.StorageDriver;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * OS Environment Variable Utilities class
 * 
 */
public class SystemEnvUtils {
	private static Logger log = Logger.getLogger(SystemEnvUtils.class);
	
	public final static String OS_WINDOWS = "windows";
	public final static String OS_MAC = "mac";
	public final static String OS_LINUX = "linux";
	public final static String OS_OTHER = "other";
	
	/**
	 * OS Name Return
	 * 
	 * @return String
	 */
	public static String getOS_Name()
	{
		// Maps a missing os.name to "" so callers can lowercase and match it without a null check.
		String value = System.getProperty("os.name");
		return (value==null ? "" : value);
	}

	/**
	 * OS Version Return
	 * 
	 * @return String
	 */
	public static String getOS_Version()
	{
		// Returns null when os.version is unset; unlike getOS_Name, there is no empty-string
		// fallback.
		String value = System.getProperty("os.version");
		return value;
	}
	
	/**
	 * Return File Separator
	 * 
	 * @return String
	 */
	public static String getFileSeparator()
	{
    	String value = System.getProperty("file.separator"); 
		return value;
	}

	
	/**
	 * Return OS
	 * 
	 * @return String
	 */
	public static String getSystemOS()
	{
    	// Reads a JVM system property named "OS", not the environment variable of that name, so it
    	// is null unless set, for example with -DOS=value.
    	String value = System.getProperty("OS"); 
		return value;
	}
	
	/**
	 * Return System Driver
	 * 
	 * @return String
	 */
	public static String getSystemDrive()
	{
    	// Most branches return a base directory rather than only a drive. The chain tests the
    	// lowercased OS name, and the specific Windows versions must come before the generic
    	// "windows" prefix; otherwise Windows 7 would get ProgramFiles instead of USERPROFILE plus
    	// \AppData\LocalLow.
    	String systemDrive = null; 
    	String sOSName = SystemEnvUtils.getOS_Name().toLowerCase();
    	
    	// Any name containing "98" keeps user.home up to its first backslash, so "C:\WINDOWS"
    	// becomes "C:".
    	if (sOSName.indexOf("98") > -1) {
			String userAccount = System.getProperty("user.home");
			userAccount = userAccount.substring(0, userAccount.indexOf("\\"));
			systemDrive = userAccount;
        } else if ("windows xp".equalsIgnoreCase(sOSName)) {
        	systemDrive = (String)System.getenv().get("ProgramFiles");
    	} else if (sOSName.startsWith("windows vista")) {
    		systemDrive = (String)System.getenv().get("USERPROFILE");
    		systemDrive += "\\AppData\\LocalLow";
        } else if (sOSName.startsWith("windows 7")) {
        	systemDrive = (String)System.getenv().get("USERPROFILE");
        	systemDrive += "\\AppData\\LocalLow";
        } else if (sOSName.startsWith("windows 8")) {
        	systemDrive = (String)System.getenv().get("USERPROFILE");
        	systemDrive += "\\AppData\\LocalLow";
        } else if (sOSName.startsWith("windows server 2008")) {
        	systemDrive = (String)System.getenv().get("USERPROFILE");
        	systemDrive += "\\AppData\\LocalLow";
        } else if (sOSName.startsWith("windows")) {
        	systemDrive = (String)System.getenv().get("ProgramFiles");
        } else if (sOSName.startsWith("linux")) {
        	String userHome = System.getProperty("user.home");
        	systemDrive = userHome;
        } else if (sOSName.startsWith("unix")) {
        	String userHome = System.getProperty("user.home");
        	systemDrive = userHome;
        } else if (sOSName.startsWith("mac")) {
        	String userHome = System.getProperty("user.home");
        	systemDrive = userHome;
        } else {
        	// Unlisted systems use the SystemDrive environment variable, which is null where it is
        	// unset.
        	systemDrive = System.getenv("SystemDrive");
        }
        log.debug("systemDrive : " + systemDrive);
        
		// 64비트 Windows
        if (systemDrive.equals("C:\\Program Files (x86)")) {
        	systemDrive = "C:\\Program Files";
        }
        log.debug("변환 후 systemDrive : " + systemDrive);
        
        return systemDrive;
	}

	/**
	 * Return System Storage Driver
	 * 
	 * @return StorageDriver
	 */
	public static StorageDriver getSystemStorageDriver() {
		// Returns null when no root matches the trimmed system drive.
		StorageDriver storageDriver = null;
		
		String fileSeparator = SystemEnvUtils.getFileSeparator();
		// Roots are matched against getSystemDrive after stripping separators, e.g. "C:\" becomes
		// "C:"; the system drive value is first cut to its prefix before the first separator.
		String systemDrive = SystemEnvUtils.getSystemDrive();
		if (systemDrive.indexOf(fileSeparator) > -1) {
			systemDrive = systemDrive.substring(0, systemDrive.indexOf(fileSeparator));
		}
		
		
		List<File> files = Arrays.asList(File.listRoots());
		for (File f : files) {
			log.debug("f.getPath() : " + f.getPath());

			String path = com.fendetra.jws.common.utility.StringUtils.replaceAll(f.getPath(), fileSeparator, "");
			if (!systemDrive.equalsIgnoreCase(path)) {
				continue;
			}

			String s1 = FileSystemView.getFileSystemView().getSystemDisplayName(f);
			String s2 = FileSystemView.getFileSystemView().getSystemTypeDescription(f);

			log.debug("getSystemDisplayName : " + s1);
			log.debug("getSystemTypeDescription : " + s2);

			storageDriver = new StorageDriver();
			storageDriver.setName(s1);
			storageDriver.setType(s2);
			storageDriver.setPath(path);
			storageDriver.setSystemDrive(true);
			// Stops at the first match, so at most one driver is returned.
			break;
		}
		
		return storageDriver;
	}

	/**
	 * Return Removable Storage Drivers
	 * 
	 * @return List<StorageDriver>
	 */
	public static ArrayList<StorageDriver> getRemovableStorageDrivers() {
		// Returns an empty list when the OS name contains none of windows, mac or linux, or when
		// no candidate holds an NPKI directory.
		ArrayList<StorageDriver> diskList = new ArrayList<StorageDriver>();
		
		String fileSeparator = SystemEnvUtils.getFileSeparator();
		// Unlike in getSystemStorageDriver, this value is not cut at the first separator. The skip
		// below therefore applies only when the whole result equals a stripped root, such as "C:"
		// from the "98" branch.
		String systemDrive = SystemEnvUtils.getSystemDrive();
		
		String os = SystemEnvUtils.getOS_Name().toLowerCase();
		// Any OS name containing "windows" takes this branch.
		if(os.indexOf("windows") > -1)
		{
			List<File> files = Arrays.asList(File.listRoots());
			
			File checkDirectory = null;
			for (File f : files) {
				log.debug("f.getPath() : " + f.getPath());

				String path = com.fendetra.jws.common.utility.StringUtils.replaceAll(f.getPath(), fileSeparator, "");
				if (systemDrive.equalsIgnoreCase(path)) {
					continue;
				}

				// The display name and type are fetched and logged for each root that is not
				// skipped, before the NPKI check.
				String s1 = FileSystemView.getFileSystemView().getSystemDisplayName(f);
				String s2 = FileSystemView.getFileSystemView().getSystemTypeDescription(f);

				log.debug("getSystemDisplayName : " + s1);
				log.debug("getSystemTypeDescription : " + s2);
				
				// A root counts only if an NPKI directory sits directly on it; for example, root
				// "E:\" is stripped to "E:" and checked as "E:\NPKI".
				checkDirectory = new File(path + fileSeparator + "NPKI");
				if (!checkDirectory.exists()) {
					continue;
				}
				
				StorageDriver storageDriver = new StorageDriver();
				storageDriver.setName(s1);
				storageDriver.setType(s2);
				storageDriver.setPath(path);
				storageDriver.setSystemDrive(false);
				diskList.add(storageDriver);
			}
		}
		else if(os.indexOf("mac") > -1 || os.indexOf("linux") > -1)
		{
			File checkDirectory = null;
			// mac is tested first, so a name containing both mac and linux takes the /Volumes
			// branch.
			if(os.indexOf("mac") > -1)
			{
				File rootPath = new File (fileSeparator + "Volumes");
				File[] pathList = rootPath.listFiles(new FileFilter(){
					@Override
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
				// listFiles returns null when the mount root does not exist
				if (pathList == null) {
					pathList = new File[0];
				}
				for(File f : pathList)
				{
					// Skips any volume whose absolute path contains "Macintosh HD".
					if( f.getAbsolutePath().indexOf("Macintosh HD") > -1)
					{
						continue;
					}
					// Concatenating a File uses its path, so volume /Volumes/USB is checked at
					// /Volumes/USB/NPKI; the driver name is just the directory name "USB".
					checkDirectory = new File(f.getAbsoluteFile() + fileSeparator + "NPKI");
					if (checkDirectory.exists()) {
						String type = FileSystemView.getFileSystemView().getSystemTypeDescription(f);
						StorageDriver storageDriver = new StorageDriver();
						storageDriver.setName(f.getName());
						storageDriver.setType(type);
						storageDriver.setPath(f.getAbsolutePath());
						storageDriver.setSystemDrive(false);
						diskList.add(storageDriver);
					}
				}
			}
			else
			{
				// Only direct children of /media, and then of /mnt, are scanned. So
				// /media/usb/NPKI is found but /media/u/usb/NPKI is not, and entries from /media
				// come before those from /mnt in the list.
				File rootPath = new File (fileSeparator + "media");
				File[] pathList = rootPath.listFiles(new FileFilter(){
					@Override
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
				if (pathList == null) {
					pathList = new File[0];
				}
				for(File f : pathList)
				{
					checkDirectory = new File(f.getAbsoluteFile() + fileSeparator + "NPKI");
					if (checkDirectory.exists()) {
						String type = FileSystemView.getFileSystemView().getSystemTypeDescription(f);
						StorageDriver storageDriver = new StorageDriver();
						storageDriver.setName(f.getName());
						storageDriver.setType(type);
						storageDriver.setPath(f.getAbsolutePath());
						storageDriver.setSystemDrive(false);
						diskList.add(storageDriver);
					}
				}
				
				rootPath = new File (fileSeparator + "mnt");
				pathList = rootPath.listFiles(new FileFilter(){
					@Override
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
				if (pathList == null) {
					pathList = new File[0];
				}
				for(File f : pathList)
				{
					checkDirectory = new File(f.getAbsoluteFile() + fileSeparator + "NPKI");
					if (checkDirectory.exists()) {
						String type = FileSystemView.getFileSystemView().getSystemTypeDescription(f);
						StorageDriver storageDriver = new StorageDriver();
						storageDriver.setName(f.getName());
						storageDriver.setType(type);
						storageDriver.setPath(f.getAbsolutePath());
						storageDriver.setSystemDrive(false);
						diskList.add(storageDriver);
					}
				}
			}
		}
		
		return diskList;
	}

	/**
	 * Return System Root Path
	 * 
	 * @return String
	 */
	public static String getSystemRoot() {
		// Returns null where SystemRoot is not set, as on non-Windows systems.
		String systemDrive = (String)System.getenv().get("SystemRoot");
		return systemDrive;
	}

	/**
	 * Return Program Files Path
	 * 
	 * @return String
	 */
	public static String getSystemProgramFiles() {
		// Mirrors getSystemDrive with three differences: there is no "98" branch, there is an
		// extra "windows nt (unknown)" case, and macOS gets ~/Library/Preferences. The starting ""
		// is replaced on every branch.
		String value = "";
    	String OS = SystemEnvUtils.getOS_Name().toLowerCase();
    	
    	log.debug("OS="+OS);
    	
        if ("windows xp".equalsIgnoreCase(OS)) {
        	value = (String)System.getenv().get("ProgramFiles");
    	} else if (OS.startsWith("windows vista")) {
    		value = (String)System.getenv().get("USERPROFILE");
    		value += "\\AppData\\LocalLow";
        } else if (OS.startsWith("windows 7")) {
        	value = (String)System.getenv().get("USERPROFILE");
        	value += "\\AppData\\LocalLow";
        } else if (OS.startsWith("windows 8")) {
        	value = (String)System.getenv().get("USERPROFILE");
        	value += "\\AppData\\LocalLow";
        } else if (OS.startsWith("windows nt (unknown)")) {
        	value = (String)System.getenv().get("USERPROFILE");
        	value += "\\AppData\\LocalLow";
        } else if (OS.startsWith("windows server 2008")) {
        	value = (String)System.getenv().get("USERPROFILE");
        	value += "\\AppData\\LocalLow";
        } else if (OS.startsWith("windows")) {
        	value = (String)System.getenv().get("ProgramFiles");
        } else if (OS.startsWith("linux")) {
        	String userHome = System.getProperty("user.home");
        	value = userHome;
        } else if (OS.startsWith("unix")) {
        	String userHome = System.getProperty("user.home");
            value = userHome;
        } else if (OS.startsWith("mac")) {
        	String userHome = System.getProperty("user.home");
            value = userHome + "/Library/Preferences";
        } else {
        	value = (String)System.getenv().get("ProgramFiles");
        }
        log.debug("getSystemProgramFiles="+value);
        
		// 64비트 Windows
        if (value.equals("C:\\Program Files (x86)")) {
        	value = "C:\\Program Files";
        }

        return value;
	}

    /**
     * Return Convert Path Value
     * 
     * @param propValue
     * @return String
     */
	public static String getPropertyPathValueToRealPathValue(String propValue) {
    	// A null argument throws NullPointerException here; a blank value skips expansion and is
    	// returned as given.
    	String castingValue = propValue.toString();
    	
    	// This StringUtils is the same-package class, so a value made only of spaces counts as
    	// empty.
    	if (StringUtils.isNotEmpty(castingValue)) {
			String fileSeparator = getFileSeparator();
	    	
	    	if (castingValue.indexOf("%ProgramFiles%") >= 0) {
	    		castingValue = com.fendetra.jws.common.utility.StringUtils.replaceAll(castingValue, "%ProgramFiles%", getSystemProgramFiles());
	    	} else if (castingValue.indexOf("%SystemDrive%") >= 0) {
	    		castingValue = com.fendetra.jws.common.utility.StringUtils.replaceAll(castingValue, "%SystemDrive%", getSystemDrive());
	    	} else if (castingValue.indexOf("%SystemRoot%") >= 0) {
	    		castingValue = com.fendetra.jws.common.utility.StringUtils.replaceAll(castingValue, "%SystemRoot%", getSystemRoot());
	    	}

	    	if (castingValue.indexOf("/") >= 0) {
		    	// fix '/' to OS file separator 
		    	if (!"/".equals(fileSeparator)) {
		    		castingValue = com.fendetra.jws.common.utility.StringUtils.replaceAll(castingValue, "/", fileSeparator);
		    	}
	    	}
		}

		log.debug("getPropertyPathValueToRealPathValue="+castingValue);
		
		return castingValue;
	}
    
	/**
     * Return Convert Storage Path Value
     * 
     * @param propValue
     * @param storageDriver
     * @return String
     */
	public static String getPropertyPathValueToRealPathValueByStorageDriver(String propValue, StorageDriver storageDriver) {
    	// Runs the general expansion first, so %FloppyDrive% is the only token handled here. With
    	// a null driver or a blank result, it returns that first result unchanged.
    	String castingValue = getPropertyPathValueToRealPathValue(propValue);
    	
    	if (StringUtils.isNotEmpty(castingValue) && storageDriver != null) {
			String fileSeparator = getFileSeparator();

	    	if (castingValue.indexOf("%FloppyDrive%") >= 0) {
	    		// A blank drive path substitutes "". On Windows, "%FloppyDrive%/NPKI" becomes
	    		// "%FloppyDrive%\NPKI" from the first step and then "E:\NPKI" with drive path
	    		// "E:".
	    		castingValue = com.fendetra.jws.common.utility.StringUtils.replaceAll(castingValue, "%FloppyDrive%", com.fendetra.jws.common.utility.StringUtils.nullToStr(storageDriver.getPath(), ""));
	    	} 
	    	
	    	// Repeats the separator conversion for any "/" brought in by the inserted drive path.
	    	if (!"/".equals(fileSeparator) && castingValue.indexOf("/") >= 0) {
	    		castingValue = com.fendetra.jws.common.utility.StringUtils.replaceAll(castingValue, "/", fileSeparator);
	    	}
		}

    	log.debug("getPropertyPathValueToRealPathValueByStorageDriver="+castingValue);
    	
		return castingValue;
	}
	
	/**
	 * Writes every JVM system property, then every environment variable, to standard output as
	 * name=value lines.
	 */
	public static void printAll() {
		System.out.println("\n\n자바 가상머신 시스템 속성(JVM 환경변수) 구하기/출력하기; Print All Properties\n");
		System.getProperties();
		for (String name : System.getProperties().stringPropertyNames())
		{
			System.out.println(name + "="+System.getProperty(name));
		}

		System.out.println("\n\n시스템(OS) 환경변수 구하기; Get-Print Environment Variable\n");
		Map<String, String> env = System.getenv();
		for (Map.Entry<String, String> entry : env.entrySet()) {         
		     System.out.println(entry.getKey() + "=" + entry.getValue());
		}
	}
}
