/*
 * Picks one InitialEngine for the running operating system and gives every caller the same object.
 */
package com.fendetra.jws.app.jni;

import com.fendetra.jws.common.utility.SystemEnvUtils;

public class InitialEngineFactory {

	private static InitialEngineFactory _instance = null;	
	private static InitialEngine _initialEngine = null;	
	private static String os = null;

	private InitialEngineFactory(){
		os = SystemEnvUtils.getOS_Name().toLowerCase();
		// windows
		if ( os.indexOf( InitialEngine.OS_WINDOWS ) > -1 ){
			_initialEngine = new JniInitialEngine( InitialEngine.OS_WINDOWS );
		}
		// mac os x
		else if ( os.indexOf( InitialEngine.OS_MAC ) > -1 ){
			_initialEngine = new JniInitialEngine( InitialEngine.OS_MAC );
		}
		// linux
		else if ( os.indexOf( InitialEngine.OS_LINUX ) > -1 ){
			_initialEngine = new JniInitialEngine( InitialEngine.OS_LINUX );
		}
	}

	/**
	 * Synchronized so that only the first call builds the factory; later calls return the engine
	 * already stored in the static field.
	 */
	public static final synchronized InitialEngine getInitialEngine(){
		if ( _instance == null ){
			_instance = new InitialEngineFactory();
		}
		return _initialEngine;
	}	
}
