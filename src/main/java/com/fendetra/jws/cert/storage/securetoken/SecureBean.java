/*
 * Serializable bean carrying certificate bytes in certDer, read and written only through its
 * getter and setter.
 */
package com.fendetra.jws.cert.storage.securetoken;

import java.io.Serializable;

	public class SecureBean implements Serializable {
		private static final long	serialVersionUID = 4871705613179457289L;
		private byte[] certDer;
		
		public byte[] getCertDer() {
			return certDer;
		}

		public void setCertDer(byte[] certDer) {
			this.certDer = certDer;
		}
		
	}
