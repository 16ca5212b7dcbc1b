/*
 * Reads CA certificates and revocation lists from an LDAP directory through JNDI and writes them
 * to files under the NPKI folder. connection must be called first, because caSearch and crlSearch
 * search through the static context that it stores. caSearch keeps the longest value of each
 * cACertificate attribute and passes it to MakeCAFile, which writes only inside the NPKI folder.
 * crlSearch returns the longest revocation-list value instead of saving it, and MakeFile writes
 * such bytes under fixed names.
 */
package com.fendetra.jws.cert.utility;

import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class FindCrl {
	/**
	 * Static, so every FindCrl instance shares one context, and each connection call replaces it
	 * for all of them.
	 */
	private static DirContext ctx = null;
	private static String dn = "";
	public FindCrl()
	{
		
	}
	
	/**
	 * Binds with an empty principal and empty credentials, and returns false when the context
	 * cannot be created.
	 */
	public boolean connection(String url)
	{
		Properties props = new Properties();
		props.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		props.setProperty(Context.PROVIDER_URL, url);
		props.setProperty(Context.SECURITY_PRINCIPAL, "");
		props.setProperty(Context.SECURITY_CREDENTIALS, "");
	
		try
		{			
			ctx = new InitialDirContext(props);
			return true;
			
		}
		catch (NamingException e)
		{
			System.out.println("LDAP에 접속할 수 없습니다.\n주소와 포트를 확인해 주세요."); 
			return false;
		}
	} 
		
	/**
	 * Returns the same message whether or not a context was open or closing failed, and it leaves
	 * the closed context in the field.
	 */
	public String disconnect()
	{
		if(ctx != null)
		{
			try 
			{
				ctx.close();
			} 
			catch (NamingException e) 
			{
				e.printStackTrace();
			}
		}
        return "LDAP 연결이 종료되었습니다.";
	} 
	
	/**
	 * OBJECT_SCOPE with filter (objectClass=*) reads only the entry named by CaName, not its
	 * children.
	 */
	public String caSearch(String CaName , String ca_path, String sb_CAName)
	{
		SearchControls cons = new SearchControls(); 
		cons.setSearchScope(SearchControls.OBJECT_SCOPE);
		String filter = "(objectClass=*)";
		NamingEnumeration result;
		try {
			// The folder is created only when it resolves inside the NPKI folder, and mkdir makes
			// just the last path level.
			result = ctx.search(CaName, filter, cons);
			
			//Directory 없을경우 생성 
						if(!new File(ca_path).exists() && isInsideDir(getNpkiDir(), new File(ca_path)))
							new File(ca_path).mkdir();
			
			while (result.hasMore()) 
			{  
				SearchResult nextEntry = null;                                   // 다음 entry 가져오기
				nextEntry = (SearchResult) result.next(); 
				 
				Attributes attrs = nextEntry.getAttributes();	 		
				 
				//해당 entry의 속성을 가져옴.
				NamingEnumeration e = attrs.getIDs();  
				                                                         
				byte[] aaa = (byte[])null;
				byte[] bbb = (byte[])null;
				while (e.hasMore()){  
					String attrName = (String) e.next();
					
					// The attribute name is matched case-insensitively on a substring, so names
					// such as "cACertificate;binary" also match.
					if (attrName.toLowerCase().indexOf("cacertificate") > -1) {
						if(attrs.get(attrName) != null)
						{					
							// Keeps the longest value. Among values of 900 and 1200 bytes, the
							// 1200-byte value is written, and equal lengths keep the earlier one.
							for(int i =0 ; i < attrs.get(attrName).size() ; i++)
							{
								if (i == 0)
								{
									aaa = (byte[])attrs.get(attrName).get(i);
								}
								
								bbb = (byte[])attrs.get(attrName).get(i);
								
								if ( aaa.length < bbb.length )
								{
									aaa = (byte[])attrs.get(attrName).get(i);
								}
								
							}
							//cACertificate 속성 값 중 가장 긴 값을 MakeCAFile 에 전송함.
							MakeCAFile(aaa , ca_path, sb_CAName);
						}
					}
				}
			}
			// Reached whenever the search completes, whether or not a certificate file was
			// written.
			return "인증서 다운로드가 완료되었습니다.\n";
			
		} catch (NamingException e) {
			return "다운로드할 인증서가 없습니다.\nDN을 확인해 주세요.\n";
		}
	}
	
	/**
	 * Returns the longest value of the requested revocation attribute, or null when there is none
	 * or the search fails.
	 */
	public byte[] crlSearch(String base_dn , String type)
	{
		SearchControls cons = new SearchControls(); 
		cons.setSearchScope(SearchControls.OBJECT_SCOPE);
		byte[] binaryResult = (byte[])null;
		byte[] bbb = (byte[])null;
		String filter = "(objectClass=*)";
		NamingEnumeration result;
		String attribute = "";
		// Any type other than "crl" or "arl" leaves the attribute empty, and indexOf("") then
		// matches every attribute name.
		if("crl".equals(type)) // CRL의 경우
			attribute = "certificaterevocationlist";
		else if("arl".equals(type)) // ARL의 경우
			attribute = "authorityrevocationlist";
		
		try {
			result = ctx.search(base_dn, filter, cons);			
			
			while (result.hasMore()) 
			{                                                                            
				SearchResult nextEntry = null;                                   // 다음 entry 가져오기
				nextEntry = (SearchResult) result.next(); 
				 
				Attributes attrs = nextEntry.getAttributes();	 		
				 
				//해당 entry의 속성을 가져옴.
				NamingEnumeration e = attrs.getIDs();  
				                                                        
				while (e.hasMore()){  
					String attrName = (String) e.next();
					if (attrName.toLowerCase().indexOf(attribute) > -1) {
						//속성 값 중 가장 긴 바이너리 값을 선택
						if(attrs.get(attrName) != null)
						{					
							for(int i =0 ; i < attrs.get(attrName).size() ; i++)
							{
								if (i == 0){
									binaryResult = (byte[])attrs.get(attrName).get(i);
								}
								bbb = (byte[])attrs.get(attrName).get(i);								
								if ( binaryResult.length < bbb.length)
								{
									binaryResult = (byte[])attrs.get(attrName).get(i);
								}								
							}
						}
					}
				}
			}
			// When several attributes match, the longest value of the last one seen is returned.
			return binaryResult;
		} catch (NamingException e) {
			return null;
		}
	} 
	
	/**
	 * Makes sure the NPKI folder exists before writing, and writes nothing when the target path
	 * leaves that folder.
	 */
	public static void MakeCAFile(byte[] cert , String ca_path,String sb_CAName)
	{
		String systemProgramFilesDir="";

		systemProgramFilesDir = getNpkiDir().getPath();

		System.out.println("systemProgramFilesDir: " + systemProgramFilesDir);
		//디렉토리 체크
		File f = new File(systemProgramFilesDir);
		  if (!f.exists()) f.mkdir();
		    
		String filename = "";
		try {
			
			filename = sb_CAName;			
			File target = new File(ca_path+"/"+filename);
			// Both paths are canonicalised first, so a name containing ".." that climbs out of
			// NPKI is refused.
			if (!isInsideDir(f, target)) {
				System.out.println("NPKI 폴더 밖의 경로입니다: " + target.getPath());
				return;
			}
			FileOutputStream fi = new FileOutputStream(target);
		    fi.write(cert);
		    fi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same NPKI root that CertCAUtils uses to build its CA folders.
	 */
	private static File getNpkiDir()
	{
		return new File(SystemEnvUtils.getSystemProgramFiles() 
										+ SystemEnvUtils.getFileSeparator()+ "NPKI");
	}

	/**
	 * A trailing separator is added so that a sibling such as "NPKI2" does not pass a plain prefix
	 * test against "NPKI". Canonicalisation errors count as outside.
	 */
	private static boolean isInsideDir(File base, File target)
	{
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Overwrites LatestCRL.crl or LatestARL.arl in ca_path, and writes nothing for any other type.
	 */
	public static void MakeFile(byte[] cert , String type , String ca_path)
	{
		 
		String filename = "";
		try {
			if ("crl".equals(type))
			{
				filename = "LatestCRL.crl";
				FileOutputStream fi = new FileOutputStream(new File(ca_path+"/"+filename));
			    fi.write(cert);
			    fi.close();
			}
			else if ("arl".equals(type))
			{
				filename = "LatestARL.arl";
				FileOutputStream fi = new FileOutputStream(new File(ca_path+"/"+filename));                                                                            
			    fi.write(cert);
			    fi.close();	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}          
	   
	/**
	 * Returns the key usage the toolkit extracts from the certificate, decoded with the platform
	 * default charset.
	 */
	public static String certType(byte[] cert)
	{
		testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
		int	 nRet	= 0; 
		nRet = ctestpkiToolkit.GetExtractCertInfo(cert, 1); // 인증서에서 해당 정보 추출
		String i_strkeyUsage = "";
		byte[] abkeyUsage = (byte[])null;
		abkeyUsage = ctestpkiToolkit.GetkeyUsage();
		i_strkeyUsage = new String(abkeyUsage);
		System.out.println("키 사용:" + i_strkeyUsage);
		return i_strkeyUsage; 
	}

}
