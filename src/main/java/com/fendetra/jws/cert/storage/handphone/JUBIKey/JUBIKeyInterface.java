/*
 * Forwards parameter, certificate, key, parent-dialog and transfer calls to one JUBIKeyManager
 * created with the instance. Every call is guarded by isUbikeyInstalled. When the guard fails, the
 * int transfers return -1, the byte getters return null and the setters do nothing. Callers
 * therefore cannot tell a missing manager from an empty result except by these values.
 */
package com.fendetra.jws.cert.storage.handphone.JUBIKey;

import javax.swing.JDialog;

import kr.co.JUBIKey.JUBIKeyManager;

/**
 * <br>==============================================================
 * <br>설명 : 유비키 연동 인터페이스 
 * <br>==============================================================
 */
public class JUBIKeyInterface {
	
	/** UBIKEY 매니저 */
	JUBIKeyManager jUbiKeyMgr = new JUBIKeyManager();
	
	/**
	 * Checks only that the manager reference is non-null. It does not probe for a device or
	 * driver.
	 */
	public boolean isUbikeyInstalled() {
		/**
		 * JUBIKeyManager 오브젝트 생성 여부만 검사한다.
		 */
		if (jUbiKeyMgr == null) {
			System.out.println("jUbiKeyMgr 생성실패");
			return false;
		}
		return true;
	}
	
	
	
	private void setMethod(Class cls) {
	}
	


	/**
	 * 환경설정 정보를 설정한다.
	 */
	public void setUBIKeyParam(String paramName,String paramValue) {
		if(this.isUbikeyInstalled()) {
			jUbiKeyMgr.setUBIKeyParam(paramName, paramValue);
		}
	}
	

	public int tranx2PC() {
		if(this.isUbikeyInstalled()) {
			return jUbiKeyMgr.tranx2PC();
		}
		// -1 means no manager was available; otherwise the manager's own return code passes
		// through unchanged.
		return -1;
	}
	
	public int tranx2Phone() {
		if(this.isUbikeyInstalled()) {
			return jUbiKeyMgr.tranx2Phone();
		}
		return -1;
	}
	
	public byte[] getCert() {
		if(this.isUbikeyInstalled()) {
			return jUbiKeyMgr.getCert();
		}
		return null;
	}
	
	public byte[] getKey() {
		if(this.isUbikeyInstalled()) {
			return jUbiKeyMgr.getKey();
		}
		return null;
	}
	
	public void setCert(byte[] certByte) {
		if(this.isUbikeyInstalled()) {
			 jUbiKeyMgr.setCert(certByte);
		}
	}

	public void setKey(byte[] keyByte) {
		if(this.isUbikeyInstalled()) {
			jUbiKeyMgr.setKey(keyByte);
		}
	}
	/**
	 * 부모창을 설정한다.
	 * @param parentDlg
	 */
	public void setParentDlg(JDialog parentDlg) {
		if(this.isUbikeyInstalled()) {
			jUbiKeyMgr.setParentDlg(parentDlg);
		}
	}
}
