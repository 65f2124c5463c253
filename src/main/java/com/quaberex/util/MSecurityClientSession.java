/*
 * Carries one client's key material between calls as mutable fields: a String public key, its
 * PrivateKey, a random-value String and a SecretKey held under PMK.
 */
package com.quaberex.util;

import java.security.PrivateKey;

import javax.crypto.SecretKey;

public class MSecurityClientSession {
		private String publicKey;
		private PrivateKey privateKey;
		private String randValue;
		/**
		 * Held as a SecretKey here, whereas the server session keeps its PMK as a String.
		 */
		private SecretKey PMK;
		public SecretKey getPMK() {
			return PMK;
		}
		public void setPMK(SecretKey pMK) {
			PMK = pMK;
		}
		public String getPublicKey() {
			return publicKey;
		}
		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}
		
		public PrivateKey getPrivateKey() {
			return privateKey;
		}
		public void setPrivateKey(PrivateKey privateKey) {
			this.privateKey = privateKey;
		}
		public String getRandValue() {
			return randValue;
		}
		public void setRandValue(String randValue) {
			this.randValue = randValue;
		}
}
