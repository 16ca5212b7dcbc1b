package com.fendetra.jws.common;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Policy names come from policies.xml on the classpath; if loading fails the table stays empty
 * rather than null, so lookups fall back to defaults.
 */
public final class CertPolicyCode {
	private static Properties propPolicies = null;
	static{
        try {
        	propPolicies = new Properties();
        	propPolicies.loadFromXML(CommonConfiguration.class.getResourceAsStream("/com/fendetra/jws/resource/policies.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	
	/**
	 * Reloads the policy table.
	 */
	public static void init() {
        try {
        	propPolicies = new Properties();
        	propPolicies.loadFromXML(CommonConfiguration.class.getResourceAsStream("/com/fendetra/jws/resource/policies.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	
	/**
	 * @param oid
	 * @return policy name for the OID, falling back to the "unkown" entry and then a default
	 */
	public static String getOidTypeName(String oid) {
		// The table is null only if construction itself failed; a failed XML load leaves an empty
		// table.
		if (propPolicies == null ) {
			init();
		}
		String OidTypeName = (String)propPolicies.get(oid);
		// Lookup order: the OID itself, then the "unkown" key as spelled in the resource, then a
		// fixed literal, so the result is never empty.
		if (StringUtils.isEmpty(OidTypeName))
			OidTypeName = (String)propPolicies.get("unkown");
		
		if (StringUtils.isEmpty(OidTypeName))
			OidTypeName = "용도제한용";
		
		return OidTypeName;
	}
	
	
	
}
