/*
 * Carries the common request fields (tokens, device id, request id, transaction type, timestamp
 * and device type) as a mutable bean. It also defines the int codes for transaction kinds. Nothing
 * here checks or fills any field; callers set each value before use.
 */
package ALDEREN;

public class CommonHeader {
    
    private String userToken;
    private String deviceId;
    private String loginToken;
    private String requestId;
    /**
     * Plain int with no range check, so any value is stored; the TXN_* constants below give named
     * codes to compare it with.
     */
    private int txnType;
    private String datetime;
    

    /**
     * Codes 1 to 19 run consecutively, one per transaction kind; the two codes further down stand
     * apart from this run, at 90 and 99.
     */
    public final static int TXN_KEYDWONLOAD = 1;
    public final static int TXN_SALE = 2;
    public final static int TXN_VOID = 3;
    public final static int TXN_REVERSAL = 4;
    public final static int TXN_SETTLMENT = 5;
    public final static int TXN_BATCHUPLOAD = 6;
    public final static int TXN_OFFLINE = 7;
    public final static int TXN_UNKNOWN = 8;
    public final static int TXN_OTP_VERIFY = 9;
    public final static int TXN_PMK_REQUEST = 10;
    public final static int TXN_USER_TOKEN_REQUEST = 11;
    public final static int TXN_FILE_UPLOAD = 12;
    public final static int TXN_TMS_PROFILE_UPLOAD = 13;
    public final static int TXN_PRE_AUTH = 14;
    public final static int TXN_PRE_AUTH_COMP = 15;
    public final static int TXN_REFUND = 16;
    public final static int TXN_CASH_ADVANCE = 17;
    public final static int TXN_CASH_INSTALLMENT = 18;
    public final static int TXN_VOID_REVERSAL = 19;
    
    /**
     * Outside the 1–19 run, so code that loops over or bounds-checks that run will not include it.
     */
    public static final int TXN_TMS = 90;
    

    /**
     * Highest code defined here; like 90, it sits outside the consecutive run.
     */
    public final static int TXN_ADIITIONALHST_TRANUPLOAD=99;

    
    
    
    /**
     * Separate from txnType and has no named constants here; it defaults to 0 until set.
     */
    private int device_type;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
  
    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
    
    public int getTxnType() {
        return txnType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
   
    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    

    }
}
