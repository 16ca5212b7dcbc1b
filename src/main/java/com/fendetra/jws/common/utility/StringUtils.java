package com.fendetra.jws.common.utility;

/**
 * Text Utilities class
 * 
 */
public class StringUtils {
	/**
	 * Null Check
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isNull(String str) { 
		// Whitespace-only strings count as null here, not only null and "".
		if(str != null && !"".equals(str.trim()))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Not Null Check
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isNotNull(String str) {
		return !isNull(str);
	}
	
	/**
	 * Null to String
	 * 
	 * @param str
	 * @return String
	 */
	public static String nullToStr(String str) {
		return (isNull(str))?"":str;
	}
	
	/**
	 * Null to String
	 * 
	 * @param str
	 * @param str2
	 * @return String
	 */
	public static String nullToStr(String str, String str2) {
		return (isNull(str))?str2:str;
	}
	
	/**
	 * Empty Check
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isEmpty(String str) { 
		if (isNull(str)) {
			return true;
		} else {
			// Unreachable for true results: isNull already caught null, empty and blank strings,
			// so this always ends in false.
			if ("".equals(str.trim()) || str.length() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Not Empty Check
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
	/**
	 * 텍스트 데이터를 대치하는 메소드
	 * 
	 * @param target 대상문자열
	 * @param from 찾을문자열
	 * @param to 변경할문자열
	 * @return String
	 */
	public static String replaceAll(String target, String from, String to) {
		// Throws NullPointerException when target is null.
		String retStr = new String(target);

		// Loops until no match remains, or stops after one pass when "to" contains "from", e.g. "a" to
		// "aa".
		while (true) {
			if (retStr.indexOf(from) < 0)
				break;

			retStr = retStr.replace(from, to);
			if (to.contains(from))
				break;
		}

		return retStr;
	}

}
