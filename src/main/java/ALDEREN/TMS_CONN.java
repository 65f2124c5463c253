/*
 * Carries a set of terminal and device attributes as mutable properties. Each one is read and
 * written through a matching getter and setter, with no checks or conversion. Nearly every value
 * is a String, including the coordinates and the date-time. Two are structured: a JSONObject of
 * collected data and an AndroidDeviceProfile. Nothing is set at construction, so every property
 * reads null until its setter runs, and setters accept null.
 */
package ALDEREN;

import org.json.simple.JSONObject;

public class TMS_CONN {
	/**
	 * Fields have package access, so code in ALDEREN can read or assign them directly and skip the
	 * accessors.
	 */
	String sdkMsgFormatVer;
	String uniqueNum;
	String privateData;
	String serialNumber;
	String baseTid;
	String terminalApplicationVersion;
	/**
	 * dateTime is a plain string, and this class enforces no format on it.
	 */
	String dateTime;
	String terminalAppId;
	String instituteCode;
	String instanceCode;
	String operationCode;
	String alert;
	String immeNumber;
	String devicemodel;
    String applicationcode;
    String cityCode;
    String uuid;
    String simip;
    String simserial;
    /**
     * Coordinates are stored as raw strings with no parsing or range check, so any text is kept,
     * even non-numeric text.
     */
    String lat;
    String lon;
    /**
     * dataCollected keeps the very JSONObject passed in, so later changes the caller makes through
     * that reference show up here.
     */
    JSONObject dataCollected;
	
	AndroidDeviceProfile androidDeviceProfile;

	public String getDevicemodel() {
		return devicemodel;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	public String getApplicationcode() {
		return applicationcode;
	}

	public void setApplicationcode(String applicationcode) {
		this.applicationcode = applicationcode;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getSimip() {
		return simip;
	}

	public void setSimip(String simip) {
		this.simip = simip;
	}
	
	public String getSimserial() {
		return simserial;
	}

	public void setSimserial(String simserial) {
		this.simserial = simserial;
	}
	
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
	
	public JSONObject getDataCollected() {
		return dataCollected;
	}

	public void setDataCollected(JSONObject dataCollected) {
		this.dataCollected = dataCollected;
	}
	
	public String getSdkMsgFormatVer() {
		return sdkMsgFormatVer;
	}

	/**
	 * Setters only assign; none of them validates, trims or rejects empty values.
	 */
	public void setSdkMsgFormatVer(String sdkMsgFormatVer) {
		this.sdkMsgFormatVer = sdkMsgFormatVer;
	}

	public String getUniqueNum() {
		return uniqueNum;
	}

	public void setUniqueNum(String uniqueNum) {
		this.uniqueNum = uniqueNum;
	}

	public String getPrivateData() {
		return privateData;
	}

	public void setPrivateData(String privateData) {
		this.privateData = privateData;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getBaseTid() {
		return baseTid;
	}

	public void setBaseTid(String baseTid) {
		this.baseTid = baseTid;
	}

	public String getTerminalApplicationVersion() {
		return terminalApplicationVersion;
	}

	public void setTerminalApplicationVersion(String terminalApplicationVersion) {
		this.terminalApplicationVersion = terminalApplicationVersion;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getTerminalAppId() {
		return terminalAppId;
	}

	public void setTerminalAppId(String terminalAppId) {
		this.terminalAppId = terminalAppId;
	}

	public String getInstituteCode() {
		return instituteCode;
	}

	public void setInstituteCode(String instituteCode) {
		this.instituteCode = instituteCode;
	}

	public String getInstanceCode() {
		return instanceCode;
	}

	public void setInstanceCode(String instanceCode) {
		this.instanceCode = instanceCode;
	}

	/**
	 * cityCode is exposed as getCitycode/setCitycode, with a lower-case c in Code, so bean tools
	 * derive the property name citycode, not cityCode.
	 */
	public String getCitycode() {
		return cityCode;
	}

	public void setCitycode(String citycode) {
		this.cityCode = citycode;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getImmeNumber() {
		return immeNumber;
	}

	public void setImmeNumber(String immeNumber) {
		this.immeNumber = immeNumber;
	}

	public AndroidDeviceProfile getAndroidDeviceProfile() {
		return androidDeviceProfile;
	}

	public void setAndroidDeviceProfile(AndroidDeviceProfile androidDeviceProfile) {
		this.androidDeviceProfile = androidDeviceProfile;
	}
	
}
