package com.fendetra.jws.cert.handle;

import com.fendetra.jws.common.CommonConfiguration;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PolicyValidator{
	private static Logger log = Logger.getLogger(PolicyValidator.class);
	
	/**
	 * 정책 확인
	 * @param oid 사용자 or CA Policy OID
	 * @return boolean
	 */
	public boolean validatePolicy(String oid) {
		
		// A null oid matches only if the map holds a null key.
		HashMap<String,String> policies =CommonConfiguration.getPolicies();
		
	    if(policies.containsKey(oid))
	    	return true;
	    else
	    	return false;
	}

}
