/*
 * Records the outcome of handling one device message on the server as mutable fields: the
 * extracted message text, a String PMK, device and user identifiers, request ids, a key index, and
 * flags for errors, key initialisation, encryption and device lookup. Setters store values without
 * checks, so each getter returns the Java default (null, false or zero) until its setter runs.
 */
package com.quaberex.util;

public class MSecurityServerSession {

		 private String extractedMessage;
		 private String PMK;
		/**
		 * Paired with errorStatus, but setting one never changes the other, so callers must set
		 * both.
		 */
		private String errorMsg;
		private boolean errorStatus;
		private boolean deviceFound;
		/**
		 * Both request ids are long values and read zero until their setters run.
		 */
		private long recodRequestId;
		private long  messageRequestId;
		private boolean initKeyStatus;
		private String keyIndex;
		private String userToken;
		/**
		 * Stored as a raw int, with no mapping to named kinds in this class.
		 */
		private int deviceType;
		private String deviceId;
		private boolean encryptStatus;
		
		public boolean isEncryptStatus() {
			return encryptStatus;
		}
		public void setEncryptStatus(boolean encryptStatus) {
			this.encryptStatus = encryptStatus;
		}
		public String getDeviceId() {
			return deviceId;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public int getDeviceType() {
			return deviceType;
		}
		public void setDeviceType(int deviceType) {
			this.deviceType = deviceType;
		}
		public String getUserToken() {
			return userToken;
		}
		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
		public String getKeyIndex() {
			return keyIndex;
		}
		public void setKeyIndex(String keyIndex) {
			this.keyIndex = keyIndex;
		}
		public boolean isInitKeyStatus() {
			return initKeyStatus;
		}
		public void setInitKeyStatus(boolean initKeyStatus) {
			this.initKeyStatus = initKeyStatus;
		}
		public long getRecodRequestId() {
			return recodRequestId;
		}
		public void setRecodRequestId(long recodRequestId) {
			this.recodRequestId = recodRequestId;
		}
		public long getMessageRequestId() {
			return messageRequestId; 
		}
		public void setMessageRequestId(long messageRequestId) {
			this.messageRequestId = messageRequestId;
		}
		public boolean isDeviceFound() {
			return deviceFound;
		}
		public void setDeviceFound(boolean deviceFound) {
			this.deviceFound = deviceFound;
		}
		public String getExtractedMessage() {
			return extractedMessage;
		}
		public void setExtractedMessage(String extractedMessage) {
			this.extractedMessage = extractedMessage;
		}
		public String getPMK() {
			return PMK;
		}
		public void setPMK(String pMK) {
			PMK = pMK;
		}
		public String getErrorMsg() {
			return errorMsg;
		}
		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}
		public boolean isErrorStatus() {
			return errorStatus;
		}
		public void setErrorStatus(boolean errorStatus) {
			this.errorStatus = errorStatus;
		}
}
