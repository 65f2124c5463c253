/*
 * Holds the terminal settings and host list that an application fills in, then opens encrypted
 * sessions and logs in, either with a management server or with each transaction host. initSdk
 * drives the work. In TMS mode it fetches one session with getPMK, logs in with performLogin and
 * hands the session and terminal settings to EPIC_SDK_API.init. In TLE mode it repeats getPMK and
 * performLogin for every host, and again for a signature URL that differs, storing results in the
 * shared hostKeyInfor list. Both network calls encrypt a ServerBean request with the session and
 * exchange hex text in a JSON data member over HTTP POST. Many fields are static and shared by
 * every instance, and serial number, IMEI, version, URLs and user token must be set before
 * initSdk.
 */
package ALDEREN;

import DORVERA.AppLoggerTms;
import DORVERA.EPIC_SDK_API;
import DORVERA.SDKExceptions;

import TLE.DukptTms;
import TLE.KeysTms;

import com.google.gson.Gson;
import com.quaberex.handler.MSecurityEncrypt;
import com.quaberex.handler.MSecurityPKIHandler;
import com.quaberex.util.MSecurityClientSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.jpos.iso.ISOUtil;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 *
 * SDK Get the Basic information from the Application
 * 
 * 
 * PMK ,Login ,Host selection and Signature Host and specific to host 
 * 
 */
public class INIT_SDK {

    public static final int PIN_ENCRYPT_DYNAMIC_SDK = 1;//PIN ENCRYPTION SENT BY TERMINAL APPLICAITON
    public static final int PIN_ENCRYPT_STATIC_SDK = 2;//PIN ENCRYPTION SENT BY TERMINAL APPLICAITON
    public static final int PIN_ENCRYPT_DYNAMIC_TERMINAL = 3;//PIN ENCRYPTED AT TERMINAL AND APPLICATION SENT TO SDK FOR DECTYPTTION
    public static final int PIN_ENCRYPT_STATIC_TERMINAL = 4;//PIN ENCRYPTED AT TERMINAL AND APPLICATION SENT TO SDK FOR DECTYPTTION

    /**
     * Passed to performLogin; only LOGIN_RQUEST_HOST makes it slice key fields out of the response
     * message into the instance fields, while LOGIN_RQUEST_TMS takes just the token.
     */
    public static final int LOGIN_RQUEST_TMS = 1;
    public static final int LOGIN_RQUEST_HOST = 2;

    /**
     * Select the branch of initSdk; any other value skips both branches, so initSdk returns 0
     * after only setting up the logger and the PKI client.
     */
    public static final int INIT_SDK_TMS = 1;
    public static final int INIT_SDK_TLE = 2;
    
    /**
     * SERIAL_NUMBER and APP_VERNUMBER feed getDeviceUUid, and TID_LIST is sent in each login
     * request; INSTITUTE is only stored and returned here.
     */
    String INSTITUTE, SERIAL_NUMBER, APP_VERNUMBER, TID_LIST;
    /**
     * Static, so one value serves every instance: USR_TOKEN_KEY goes into every request header as
     * the user token, APPLICATION_MD5 into every PMK request.
     */
    static String USR_TOKEN_KEY, APPLICATION_MD5;
    /**
     * Host list kept for callers through getHstInfo and setHstInfo; initSdk works on the list
     * passed to it, not on this field.
     */
    ArrayList<HOST_INFOR> hstInfo = new ArrayList<INIT_SDK.HOST_INFOR>();
    /**
     * Terminal details passed unchanged, in this order, to EPIC_SDK_API.init in the TMS branch of
     * initSdk; none of them are checked here.
     */
    String tms_HostIp, tms_TerminalSerialNumber, tms_TerminalBaseTID, tms_TerminalApplicationVersion,
            tms_TerminalapplicationID, tms_TerminalInstitueCode, tms_TerminalInstanceCode, tms_initOperationCode,
            tms_Terminaldate, tms_Terminaltime, tms_TerminalDownldPth, tms_TerminalHttpConnectionTimeOut,
            tms_TerminalHttpReadTimeOut, tms_TerminalEchoRequestFrequency, tms_TerminalEmei,
            tms_TerminalDevicemodel, tms_TerminalApplicationcode, tms_TerminalUuid, tms_TerminalSimip,
            tms_TerminalSimserial, tms_TerminalLat, tms_TerminalLon, tms_TerminalCitycode;
    int tmsPortNumber;
    /**
     * Static URLs shared by all instances; tms_FullUrl receives the TMS PMK and login requests,
     * and both are turned into strings for EPIC_SDK_API.init, so a null value ends initSdk with
     * SDK_TMS_INIT_FAIL through a catch.
     */
    static URL tms_FullUrl, tms_FullUrlUpload;
    /**
     * Callback objects read once when initSdk runs in TMS mode and handed to the EPIC_SDK_API
     * instance, so they must be set before that call.
     */
    EPIC_SDK_API.OnErrorStateReport OnErrorStateReportFunc;
    EPIC_SDK_API.OnActionRequired OnActionRequiredFunc;
    EPIC_SDK_API.OnDataAqqRequired OnDataAqqRequiredFunc;
    /**
     * Static, so entries from every instance and every initSdk call collect in one list; initSdk
     * inserts one entry per host at that host's index.
     */
    public static ArrayList<HOST_KEY_INFOR> hostKeyInfor = new ArrayList<HOST_KEY_INFOR>();

    /**
     * LOGIN_TOKEN is overwritten by each performLogin call that gets a parsed reply, so it holds
     * the token of the latest login, whether TMS, host or signature.
     */
    static String K1, IMEI_NUM, LOGIN_TOKEN;
    /**
     * Token from the TMS login in initSdk; set to null when that login fails.
     */
    static String TMS_SESION_LOGIN_TOKEN;
    /**
     * Session from the TMS getPMK call, stored even when it is null or has no PMK.
     */
    MSecurityClientSession TMS_secuClientSes;

    int pinEncryptionMode;
    /**
     * Filled by performLogin on a host login and copied into that host's HOST_KEY_INFOR by initSdk
     * right after; a later host or signature login overwrites them, so they hold one login's
     * values at a time.
     */
    String initialKey;
    String initialKsn;
    String initialKvc;
    String tpk;
    String tpkKvc;

    public DukptTms dkpt;

    /**
     * Static logger shared by all instances; initSdk initializes it with the download path on
     * every run.
     */
    public static AppLoggerTms logr = new AppLoggerTms("TLESDK");

    public int getPinEncryptionMode() {
        return pinEncryptionMode;
    }

    public void setPinEncryptionMode(int pinEncryptionMode) {
        this.pinEncryptionMode = pinEncryptionMode;
    }

    public static String getTMS_SESION_LOGIN_TOKEN() {
        return TMS_SESION_LOGIN_TOKEN;
    }

    public static void setTMS_SESION_LOGIN_TOKEN(String TMS_SESION_LOGIN_TOKEN) {
        INIT_SDK.TMS_SESION_LOGIN_TOKEN = TMS_SESION_LOGIN_TOKEN;
    }

    public MSecurityClientSession getTMS_secuClientSes() {
        return TMS_secuClientSes;
    }

    public void setTMS_secuClientSes(MSecurityClientSession TMS_secuClientSes) {
        this.TMS_secuClientSes = TMS_secuClientSes;
    }

    String KSN;

    /**
     * Returns the static list itself, so changes made through it reach every instance.
     */
    public ArrayList<HOST_KEY_INFOR> getHstKeyInfo() {
        return hostKeyInfor;
    }

    /**
     * Replaces the static list for all instances, not just this one.
     */
    public void setHstKeyInfo(ArrayList<HOST_KEY_INFOR> hstKeyInfo) {
        this.hostKeyInfor = hstKeyInfo;
    }

    public String getTms_HostIp() {
        return tms_HostIp;
    }

    public void setTms_HostIp(String tms_HostIp) {
        this.tms_HostIp = tms_HostIp;
    }

    public int getTmsPortNumber() {
        return tmsPortNumber;
    }

    public void setTmsPortNumber(int tmsPortNumber) {
        this.tmsPortNumber = tmsPortNumber;
    }

    public String getTms_TerminalSerialNumber() {
        return tms_TerminalSerialNumber;
    }

    public void setTms_TerminalSerialNumber(String tms_TerminalSerialNumber) {
        this.tms_TerminalSerialNumber = tms_TerminalSerialNumber;
    }

    public String getTms_TerminalBaseTID() {
        return tms_TerminalBaseTID;
    }

    public void setTms_TerminalBaseTID(String tms_TerminalBaseTID) {
        this.tms_TerminalBaseTID = tms_TerminalBaseTID;
    }

    public String getTms_TerminalApplicationVersion() {
        return tms_TerminalApplicationVersion;
    }

    public void setTms_TerminalApplicationVersion(String tms_TerminalApplicationVersion) {
        this.tms_TerminalApplicationVersion = tms_TerminalApplicationVersion;
    }

    public String getTms_TerminalapplicationID() {
        return tms_TerminalapplicationID;
    }

    public void setTms_TerminalapplicationID(String tms_TerminalapplicationID) {
        this.tms_TerminalapplicationID = tms_TerminalapplicationID;
    }

    public String getTms_TerminalInstitueCode() {
        return tms_TerminalInstitueCode;
    }

    public void setTms_TerminalInstitueCode(String tms_TerminalInstitueCode) {
        this.tms_TerminalInstitueCode = tms_TerminalInstitueCode;
    }

    public String getTms_TerminalInstanceCode() {
        return tms_TerminalInstanceCode;
    }

    public void setTms_TerminalInstanceCode(String tms_TerminalInstanceCode) {
        this.tms_TerminalInstanceCode = tms_TerminalInstanceCode;
    }

    public String getTms_initOperationCode() {
        return tms_initOperationCode;
    }

    public void setTms_initOperationCode(String tms_initOperationCode) {
        this.tms_initOperationCode = tms_initOperationCode;
    }

    public String getTms_Terminaldate() {
        return tms_Terminaldate;
    }

    public void setTms_Terminaldate(String tms_Terminaldate) {
        this.tms_Terminaldate = tms_Terminaldate;
    }

    public String getTms_Terminaltime() {
        return tms_Terminaltime;
    }

    public void setTms_Terminaltime(String tms_Terminaltime) {
        this.tms_Terminaltime = tms_Terminaltime;
    }

    public String getTms_TerminalDownldPth() {
        return tms_TerminalDownldPth;
    }

    public void setTms_TerminalDownldPth(String tms_TerminalDownldPth) {
        this.tms_TerminalDownldPth = tms_TerminalDownldPth;
    }

    public String getTms_TerminalHttpConnectionTimeOut() {
        return tms_TerminalHttpConnectionTimeOut;
    }

    public void setTms_TerminalHttpConnectionTimeOut(String tms_TerminalHttpConnectionTimeOut) {
        this.tms_TerminalHttpConnectionTimeOut = tms_TerminalHttpConnectionTimeOut;
    }

    public String getTms_TerminalHttpReadTimeOut() {
        return tms_TerminalHttpReadTimeOut;
    }

    public void setTms_TerminalHttpReadTimeOut(String tms_TerminalHttpReadTimeOut) {
        this.tms_TerminalHttpReadTimeOut = tms_TerminalHttpReadTimeOut;
    }

    public String getTms_TerminalEchoRequestFrequency() {
        return tms_TerminalEchoRequestFrequency;
    }

    public void setTms_TerminalEchoRequestFrequency(String tms_TerminalEchoRequestFrequency) {
        this.tms_TerminalEchoRequestFrequency = tms_TerminalEchoRequestFrequency;
    }

    public String getTms_TerminalEmei() {
        return tms_TerminalEmei;
    }

    public void setTms_TerminalEmei(String tms_TerminalEmei) {
        this.tms_TerminalEmei = tms_TerminalEmei;
    }

    public String getTms_TerminalDevicemodel() {
        return tms_TerminalDevicemodel;
    }

    public void setTms_TerminalDevicemodel(String tms_TerminalDevicemodel) {
        this.tms_TerminalDevicemodel = tms_TerminalDevicemodel;
    }

    public String getTms_TerminalApplicationcode() {
        return tms_TerminalApplicationcode;
    }

    public void setTms_TerminalApplicationcode(String tms_TerminalApplicationcode) {
        this.tms_TerminalApplicationcode = tms_TerminalApplicationcode;
    }

    public String getTms_TerminalUuid() {
        return tms_TerminalUuid;
    }

    public void setTms_TerminalUuid(String tms_TerminalUuid) {
        this.tms_TerminalUuid = tms_TerminalUuid;
    }

    public String getTms_TerminalSimip() {
        return tms_TerminalSimip;
    }

    public void setTms_TerminalSimip(String tms_TerminalSimip) {
        this.tms_TerminalSimip = tms_TerminalSimip;
    }

    public String getTms_TerminalSimserial() {
        return tms_TerminalSimserial;
    }

    public void setTms_TerminalSimserial(String tms_TerminalSimserial) {
        this.tms_TerminalSimserial = tms_TerminalSimserial;
    }

    public String getTms_TerminalLat() {
        return tms_TerminalLat;
    }

    public void setTms_TerminalLat(String tms_TerminalLat) {
        this.tms_TerminalLat = tms_TerminalLat;
    }

    public String getTms_TerminalLon() {
        return tms_TerminalLon;
    }

    public void setTms_TerminalLon(String tms_TerminalLon) {
        this.tms_TerminalLon = tms_TerminalLon;
    }

    public String getTms_TerminalCitycode() {
        return tms_TerminalCitycode;
    }

    public void setTms_TerminalCitycode(String tms_TerminalCitycode) {
        this.tms_TerminalCitycode = tms_TerminalCitycode;
    }

    public EPIC_SDK_API.OnErrorStateReport getOnErrorStateReportFunc() {
        return OnErrorStateReportFunc;
    }

    public void setOnErrorStateReportFunc(EPIC_SDK_API.OnErrorStateReport OnErrorStateReportFunc) {
        this.OnErrorStateReportFunc = OnErrorStateReportFunc;
    }

    public EPIC_SDK_API.OnActionRequired getOnActionRequiredFunc() {
        return OnActionRequiredFunc;
    }

    public void setOnActionRequiredFunc(EPIC_SDK_API.OnActionRequired OnActionRequiredFunc) {
        this.OnActionRequiredFunc = OnActionRequiredFunc;
    }

    public EPIC_SDK_API.OnDataAqqRequired getOnDataAqqRequiredFunc() {
        return OnDataAqqRequiredFunc;
    }

    public void setOnDataAqqRequiredFunc(EPIC_SDK_API.OnDataAqqRequired OnDataAqqRequiredFunc) {
        this.OnDataAqqRequiredFunc = OnDataAqqRequiredFunc;
    }

    public ArrayList<HOST_INFOR> getHstInfo() {
        return hstInfo;
    }

    public void setHstInfo(ArrayList<HOST_INFOR> hstInfo) {
        this.hstInfo = hstInfo;
    }

    public static String getIMEI_NUM() {
        return IMEI_NUM;
    }

    /**
     * Static, so the IMEI feeds getDeviceUUid for every instance.
     */
    public static void setIMEI_NUM(String IMEI_NUM) {
        INIT_SDK.IMEI_NUM = IMEI_NUM;
    }

    public static String getK1() {
        return K1;
    }

    public static void setK1(String K1) {
        INIT_SDK.K1 = K1;
    }

    public String getKSN() {
        return KSN;
    }

    public void setKSN(String KSN) {
        this.KSN = KSN;
    }

    public String getINSTITUTE() {
        return INSTITUTE;
    }

    public void setINSTITUTE(String INSTITUTE) {
        this.INSTITUTE = INSTITUTE;
    }

    public String getSERIAL_NUMBER() {
        return SERIAL_NUMBER;
    }

    public void setSERIAL_NUMBER(String SERIAL_NUMBER) {
        this.SERIAL_NUMBER = SERIAL_NUMBER;
    }

    public String getAPP_VERNUMBER() {
        return APP_VERNUMBER;
    }

    public void setAPP_VERNUMBER(String APP_VERNUMBER) {
        this.APP_VERNUMBER = APP_VERNUMBER;
    }

    public String getTID_LIST() {
        return TID_LIST;
    }

    public void setTID_LIST(String TID_LIST) {
        this.TID_LIST = TID_LIST;
    }

    public static String getUSR_TOKEN_KEY() {
        return USR_TOKEN_KEY;
    }

    /**
     * Instance setter writing a static field, so the value applies to every instance.
     */
    public void setUSR_TOKEN_KEY(String USR_TOKEN_KEY) {
        INIT_SDK.USR_TOKEN_KEY = USR_TOKEN_KEY;
    }

    public URL getTms_FullUrl() {
        return tms_FullUrl;
    }

    /**
     * Writes the static URL shared by every instance.
     */
    public void setTms_FullUrl(URL tms_FullUrl) {
        this.tms_FullUrl = tms_FullUrl;
    }

    public static URL getTms_FullUrlUpload() {
        return tms_FullUrlUpload;
    }

    public static void setTms_FullUrlUpload(URL tms_FullUrlUpload) {
        INIT_SDK.tms_FullUrlUpload = tms_FullUrlUpload;
    }

    /**
     * Inner class, so it must be created through an INIT_SDK instance, as in sdk.new HOST_INFOR().
     * initSdk reads url for the main PMK and login, and compares it with signatureUrl to decide
     * whether a second session is needed.
     */
    public class HOST_INFOR {

        URL url;//Main URL
        URL signatureUrl;//				Signature URL
        int hostId;//Host Id For this URL set by application

        /**
         * @return the hostId
         */
        public int getHostId() {
            return hostId;
        }

        /**
         * @param hostId the hostId to set
         */
        public void setHostId(int hostId) {
            this.hostId = hostId;
        }

        /**
         * @return the url
         */
        public URL getUrl() {
            return url;
        }

        /**
         * @param url the url to set
         */
        public void setUrl(URL url) {
            this.url = url;
        }

        /**
         * @return the signatureUrl
         */
        public URL getSignatureUrl() {
            return signatureUrl;
        }

        /**
         * @param signatureUrl the signatureUrl to set
         */
        public void setSignatureUrl(URL signatureUrl) {
            this.signatureUrl = signatureUrl;
        }

    };

    /**
     * Result of initSdk's TLE branch for one host: sessions and tokens for the main and signature
     * URLs, plus the key fields parsed from the host login. Like HOST_INFOR it needs an enclosing
     * INIT_SDK instance.
     */
    public class HOST_KEY_INFOR {

        String SESION_LOGIN_TOKEN;
        String SIGNATURE_SESION_LOGIN_TOKEN;
        MSecurityClientSession secuClientSes;//Same PMK Object for Data excahnge 
        MSecurityClientSession signatureSecuClientSes;//Same PMK Object for Signature
        String initialKey;
        String initialKsn;
        String initialKvc;
        String tpk;
        String tpkKvc;
        /**
         * Starts as a 100-slot array, but initSdk replaces it with the KeysTms.keySet array
         * itself, so every host entry then refers to that one shared array.
         */
        String[] dukptKeys = new String[100];

        /**
         * @return the initialKey
         */
        public String getInitialKey() {
            return initialKey;
        }

        /**
         * @param initialKey the initialKey to set
         */
        public void setInitialKey(String initialKey) {
            this.initialKey = initialKey;
        }

        /**
         * @return the initialKsn
         */
        public String getInitialKsn() {
            return initialKsn;
        }

        /**
         * @param initialKsn the initialKsn to set
         */
        public void setInitialKsn(String initialKsn) {
            this.initialKsn = initialKsn;
        }

        /**
         * @return the initialKvc
         */
        public String getInitialKvc() {
            return initialKvc;
        }

        /**
         * @param initialKvc the initialKvc to set
         */
        public void setInitialKvc(String initialKvc) {
            this.initialKvc = initialKvc;
        }

        /**
         * @return the tpk
         */
        public String getTpk() {
            return tpk;
        }

        /**
         * @param tpk the tpk to set
         */
        public void setTpk(String tpk) {
            this.tpk = tpk;
        }

        /**
         * @return the tpkKvc
         */
        public String getTpkKvc() {
            return tpkKvc;
        }

        /**
         * @param tpkKvc the tpkKvc to set
         */
        public void setTpkKvc(String tpkKvc) {
            this.tpkKvc = tpkKvc;
        }

        public String getSESION_LOGIN_TOKEN() {
            return SESION_LOGIN_TOKEN;
        }

        public void setSESION_LOGIN_TOKEN(String SESION_LOGIN_TOKEN) {
            this.SESION_LOGIN_TOKEN = SESION_LOGIN_TOKEN;
        }

        public MSecurityClientSession getSecuClientSes() {
            return secuClientSes;
        }

        public void setSecuClientSes(MSecurityClientSession secuClientSes) {
            this.secuClientSes = secuClientSes;
        }

        public MSecurityClientSession getSignatureSecuClientSes() {
            return signatureSecuClientSes;
        }

        public void setSignatureSecuClientSes(MSecurityClientSession signatureSecuClientSes) {
            this.signatureSecuClientSes = signatureSecuClientSes;
        }

        public String getSIGNATURE_SESION_LOGIN_TOKEN() {
            return SIGNATURE_SESION_LOGIN_TOKEN;
        }

        public void setSIGNATURE_SESION_LOGIN_TOKEN(String SIGNATURE_SESION_LOGIN_TOKEN) {
            this.SIGNATURE_SESION_LOGIN_TOKEN = SIGNATURE_SESION_LOGIN_TOKEN;
        }

        public String[] getDukptKeys() {
            return dukptKeys;
        }

        public void setDukptKeys(String[] dukptKeys) {
            this.dukptKeys = dukptKeys;
        }

    };

    public static String getAPPLICATION_MD5() {
        return APPLICATION_MD5;
    }

    public static void setAPPLICATION_MD5(String APPLICATION_MD5) {
        INIT_SDK.APPLICATION_MD5 = APPLICATION_MD5;
    }


    //Initialize SDK 
    /**
     * Function to Initialize the SDK with the Login Token and require Variable
     * @param hstInfor
     * @param tmsOrTle
     * @return status code, 0 on success
     */
    
    public int initSdk(ArrayList<HOST_INFOR> hstInfor, int tmsOrTle) {
        // Only ever set to failure codes; each new failure replaces the last and a later success
        // does not clear it, so the result is the last failure met or 0.
        int ret = 0;
        try {
            logr.initialize(getTms_TerminalDownldPth());
            logr.disable();
            // Placeholders only; each branch replaces c with a getPMK result and hstKeyInf with a
            // fresh entry per host.
            MSecurityClientSession c = new MSecurityClientSession();
            HOST_KEY_INFOR hstKeyInf = new HOST_KEY_INFOR();
            EPIC_SDK_API sdkTms = new EPIC_SDK_API();
            // Runs before any getPMK call; the device ID comes from serial number, IMEI and app
            // version, so those must already be set.
            MSecurityPKIHandler.initialize_client(null, true, new BouncyCastleProvider(), getDeviceUUid(), 1); // add BouncyCastleProvider, device ID , Scope) Please refer MSecurityPKIHandler Define
            if (tmsOrTle == INIT_SDK_TMS) {
                System.out.println("------------------- STRAT TMS PMK AND Login ----------------");
                logr.info("------------------- STRAT TMS PMK AND Login ----------------");

                String url = getTms_FullUrl().toString();
                logr.info("TMS Full Url " + url);
                // getPMK returns null on any failure, including a non-zero response code; the
                // check below also rejects a session whose PMK was not derived.
                c = getPMK(new URL(url));
                if (c == null || c.getPMK() == null) {
                    System.err.println("TMS Get PMK Fail !" + url);
                    logr.error("TMS Get PMK Fail !" + url);

                    ret = sdkresponsecode.SDK_TMS_PMK_FAIL;
                }
                // Stored whatever the outcome, so after a failed PMK fetch the TMS session is null
                // or has no PMK.
                setTMS_secuClientSes(c);

                // Login and EPIC init run only when the PMK step succeeded; at this point ret can
                // only hold that failure or 0.
                if (ret != sdkresponsecode.SDK_TMS_PMK_FAIL) {
                    // Same URL and session as the PMK step; LOGIN_RQUEST_TMS keeps performLogin
                    // from parsing key fields.
                    String loginToken = performLogin(new URL(url), c, LOGIN_RQUEST_TMS);
                    if (loginToken == null) {
                        System.err.println("TMS Login Fail !" + url);
                        logr.error("TMS Login Fail !" + url);
                        ret = sdkresponsecode.SDK_TMS_LOGIN_FAIL;
                    }
                    // Stored even when null, and a failed login does not stop the init below,
                    // which may replace ret with SDK_TMS_INIT_FAIL.
                    setTMS_SESION_LOGIN_TOKEN(loginToken);
                    System.out.println("------------------- END TMS PMK AND Login ----------------");
                    logr.info("------------------- END TMS PMK AND Login ----------------");
                    System.out.println("------------------- INIT TMS SDK FOR ECHO ----------------");

                    //EPIC TMS SDK Init for Host Echo service
                    try {
                        //Sets classes for Callback functions
                        sdkTms.setOnACtionRequired(getOnActionRequiredFunc());
                        sdkTms.setOnDataAqqRequired(getOnDataAqqRequiredFunc());
                        sdkTms.setOnErrorStateReport(getOnErrorStateReportFunc());
                        // Receives the TMS session and every terminal setting in a fixed order; a
                        // non-zero return becomes SDK_TMS_INIT_FAIL. A null upload URL throws in
                        // toString, and the catch below sets the same code.
                        int initRet = sdkTms.init(c, getTms_HostIp(), getTmsPortNumber(), getTms_TerminalSerialNumber(), getTms_TerminalBaseTID(),
                                getTms_TerminalApplicationVersion(), getTms_TerminalapplicationID(), getTms_TerminalInstitueCode(), getTms_TerminalInstanceCode(),
                                getTms_initOperationCode(), getTms_Terminaldate(), getTms_Terminaltime(), getTms_TerminalDownldPth(),
                                getTms_TerminalHttpConnectionTimeOut(), getTms_TerminalHttpReadTimeOut(), getTms_TerminalEchoRequestFrequency(),
                                getTms_TerminalEmei(), getTms_TerminalDevicemodel(), getTms_TerminalApplicationcode(), getTms_TerminalUuid(),
                                getTms_TerminalSimip(), getTms_TerminalSimserial(), getTms_TerminalLat(),
                                getTms_TerminalLon(), getTms_TerminalCitycode(), getTms_FullUrl().toString(),
                                getTms_FullUrlUpload().toString());

                        if (initRet != 0) {
                            System.err.println("Init TMS Fail !");
                            logr.error("Init TMS Fail !");
                            ret = sdkresponsecode.SDK_TMS_INIT_FAIL;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println(e.toString());
                        ret = sdkresponsecode.SDK_TMS_INIT_FAIL;
                    }

                } else {
                    // Reached only when the PMK step failed, so ret already holds
                    // SDK_TMS_PMK_FAIL.
                    System.err.println("TMS Get PMK Fail and Login not Performed!" + url);
                    logr.error("TMS Get PMK Fail and Login not Performed!" + url);

                }
            } else if (tmsOrTle == INIT_SDK_TLE) {
                // For each host index i, get a session and log in at url, then open a second
                // session at signatureUrl or reuse the first one.
                System.out.println("------------------- STRAT DO HOST WISE LOGIN /PMK ----------------");
                // A null host list throws here, and the general catch returns SDK_TLE_PMK_FAIL; an
                // empty list adds no entries and leaves ret at 0.
                System.out.println("hstInfor.size() - " + hstInfor.size());
                for (int i = 0; i <= hstInfor.size() - 1; i++) {
                    System.out.println("Host Index - " + i);
                    hstKeyInf = new HOST_KEY_INFOR();
                    // The entry is inserted before the PMK call, so a failing host still has a
                    // slot at index i with null sessions and tokens. Because the list is static,
                    // inserting at i on a repeat call moves older entries to later indexes.
                    hostKeyInfor.add(i, hstKeyInf);
                    c = getPMK(hstInfor.get(i).url);
                    if (c == null || c.getPMK() == null) {
                        System.err.println("SDK TLE Get PMK Fail !");
                        logr.error("SDK TLE Get PMK Fail !");
                        ret = sdkresponsecode.SDK_TLE_PMK_FAIL;
                    }

                    // Only a session with a derived PMK is used for login; otherwise this host's
                    // entry keeps a null session and token.
                    if (c != null && c.getPMK() != null) {
                        hstKeyInf.setSecuClientSes(c);
                        String loginToken = performLogin(hstInfor.get(i).url, c, LOGIN_RQUEST_HOST);
                        if (loginToken == null) {
                            System.err.println("SDK PMK Login Fail !");
                            logr.error("SDK PMK Login Fail !");
                            ret = sdkresponsecode.SDK_TLE_LOGIN_FAIL;
                        }
                        // Stored even when null; the key fields below come from the instance
                        // fields that performLogin fills, so after a failed login they keep
                        // whatever the last login to reach the parsing left there.
                        hstKeyInf.setSESION_LOGIN_TOKEN(loginToken);

                        hstKeyInf.setInitialKey(initialKey);
                        hstKeyInf.setInitialKvc(initialKvc);
                        hstKeyInf.setInitialKsn(initialKsn);
                        hstKeyInf.setTpk(tpk);
                        hstKeyInf.setTpkKvc(tpkKvc);
                        // Stores the KeysTms.keySet array itself, so the writes below show through
                        // this entry and through every earlier host entry too.
                        hstKeyInf.setDukptKeys(KeysTms.keySet);

                        // hostKeyInfor.get(i) is the entry just inserted, the same object as
                        // hstKeyInf. These slots of the shared array get this host's initial key
                        // and KSN and fixed strings of zeros; with several hosts, the last host
                        // processed leaves its values there.
                        KeysTms.keySet[3] = hostKeyInfor.get(i).initialKey;
                        KeysTms.keySet[29] = hostKeyInfor.get(i).initialKey;
                        KeysTms.keySet[30] = "0000000000000000";
                        KeysTms.keySet[31] = "000000";
                        KeysTms.keySet[32] = hostKeyInfor.get(i).initialKsn;
                        System.out.println("inInitKeyDukpt Done !");
                        System.out.println(hostKeyInfor.toString());
                    } else {
                        System.err.println("TLE Get PMK Fail and Login not Performed!" + hstInfor.get(i).url + "Index " + i);
                        logr.error("TLE Get PMK Fail and Login not Performed!" + hstInfor.get(i).url + "Index " + i);
                    }

                    //Make SecuCli object with Signature if Different 
                    System.out.println(hstInfor.get(i).url);
                    System.out.println(hstInfor.get(i).signatureUrl);
                    // URL.equals compares the two URLs; a null signatureUrl compares unequal,
                    // getPMK(null) then throws inside and returns null, and ret becomes
                    // SDK_SIGNATURE_PMK_FAIL.
                    if (!hstInfor.get(i).url.equals(hstInfor.get(i).signatureUrl)) {
                        System.out.println("Signature PMK Login -------------");
                        logr.info("Signature PMK Login -------- Start");
                        // Second session and login for the signature URL; this host-type login
                        // also overwrites the instance key fields, after they were already copied
                        // for this host.
                        c = getPMK(hstInfor.get(i).signatureUrl);
                        if (c == null || c.getPMK() == null) {
                            System.err.println("SDK Signature Get PMK Fail !");
                            logr.error("SDK Signature Get PMK Fail !");
                            ret = sdkresponsecode.SDK_SIGNATURE_PMK_FAIL;
                        }
                        if (c != null && c.getPMK() != null) {
                            hstKeyInf.setSignatureSecuClientSes(c);
                            String loginToken = performLogin(hstInfor.get(i).signatureUrl, c, LOGIN_RQUEST_HOST);
                            if (loginToken == null) {
                                System.err.println("SDK Signature Login Fail !");
                                logr.error("SDK Signature Login Fail !");
                                ret = sdkresponsecode.SDK_SIGNATURE_LOGIN_FAIL;
                            }
                            hstKeyInf.setSIGNATURE_SESION_LOGIN_TOKEN(loginToken);
                            System.out.println(hostKeyInfor.toString());
                        } else {
                            System.err.println("Signature Get PMK Fail and Login not Performed!" + hstInfor.get(i).signatureUrl + "Index " + i);
                            logr.error("Signature Get PMK Fail and Login not Performed!" + hstInfor.get(i).signatureUrl + "Index " + i);
                        }
                    } else {

                        System.out.println("Signature URL adn Host Same -------------");

                        // Same URL, so the main token and session are reused; if the main PMK or
                        // login failed, these copies are null as well.
                        hstKeyInf.setSIGNATURE_SESION_LOGIN_TOKEN(hostKeyInfor.get(i).getSESION_LOGIN_TOKEN());
                        hstKeyInf.setSignatureSecuClientSes(hostKeyInfor.get(i).getSecuClientSes());

                    }

                }

                System.out.println("------------------- END DO HOST WISE LOGIN /PMK ----------------");
                logr.info("------------------- END DO HOST WISE LOGIN /PMK ----------------");

            }

        } catch (SDKExceptions ex) {
            Logger.getLogger(INIT_SDK.class.getName()).log(Level.SEVERE, null, ex);
            logr.error(ex.toString());
            // An exception escaping the branches sets a code only when no failure was recorded
            // yet: SDK_TMS_INIT_FAIL in TMS mode, SDK_TLE_PMK_FAIL for TLE or any other mode
            // value.
            if (ret == 0) {
                ret = tmsOrTle == INIT_SDK_TMS ? sdkresponsecode.SDK_TMS_INIT_FAIL : sdkresponsecode.SDK_TLE_PMK_FAIL;
            }
        } catch (Exception ex) {
            Logger.getLogger(INIT_SDK.class.getName()).log(Level.SEVERE, null, ex);
            logr.error(ex.toString());
            if (ret == 0) {
                ret = tmsOrTle == INIT_SDK_TMS ? sdkresponsecode.SDK_TMS_INIT_FAIL : sdkresponsecode.SDK_TLE_PMK_FAIL;
            }
        }

        logr.info("initSdk - Return value - " + ret);

        // 0 means every step that ran succeeded; a non-zero code names the last failure met.
        return ret;
    }

    /*
    URL :  For Login Request to Server
    MSecurityClientSession c : For PMK object
    hostOrTms :Integer defines what type of request LOGIN_RQUEST_TMS, LOGIN_RQUEST_HOST 
    
     */
    /**
     *
     * @param url: For Login Request to Server
     * @param c: MSecurityClientSession object
     * @param hostOrTms : Login request
     * @return Token 
     */
    
    public String performLogin(URL url, MSecurityClientSession c, int hostOrTms) {
        // Builds a user-token request carrying the TID list, sends it encrypted with session c,
        // and returns the token from the decrypted reply's header; any exception along the way
        // makes it return null.
        System.out.println("ALDEREN.INIT_SDK.performLogin()-------------------- Start");
        logr.info("performLogin()  Start");

        // Header timestamp in local time with second precision.
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Transactions txn = new Transactions();
            ServerBean sb = new ServerBean();
            Transactions.LoginTokenRequest lg = txn.new LoginTokenRequest();
            CommonHeader hd = new CommonHeader();
            hd.setDatetime(dateFormat.format(date));
            hd.setDevice_type(1);
            // Request ID comes from get32BitUniqueNum, a 17-digit millisecond timestamp.
            hd.setRequestId(get32BitUniqueNum(getSERIAL_NUMBER()));
            hd.setTxnType(CommonHeader.TXN_USER_TOKEN_REQUEST);
            hd.setUserToken(getUSR_TOKEN_KEY());
            // The same SHA-1 hex value passed to initialize_client, as long as serial number, IMEI
            // and version have not changed since.
            hd.setDeviceId(getDeviceUUid());
            lg.setTids(getTID_LIST());
            txn.setLoginTokenRequest(lg);
            sb.setCommonHeader(hd);
            sb.setTransaction(txn);
            // The ServerBean JSON is encrypted with the session, hex-encoded and sent as the only
            // member of a data object; the reply uses the same wrapper.
            String json = new Gson().toJson(sb);
            System.out.println("ALDEREN.INIT_SDK.performLogin()" + json.toString());
            logr.info("performLogin()  Request  " + json.toString());
            // String to bytes uses the platform default charset.
            byte[] snd = MSecurityEncrypt.packet_encrypte(json.getBytes(), true, c);
            // Each call opens a fresh POST connection to the given URL, and the JSON wrapper is
            // written as UTF-8.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            JSONObject jsn = new JSONObject();
            System.out.println(ISOUtil.hexString(snd));
            jsn.put("data", ISOUtil.hexString(snd));
            System.out.println(jsn.toJSONString());

            osw.write(jsn.toString());
            osw.flush();
            osw.close();
            os.close();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.connect();
            int respCode = connection.getResponseCode();
            if (respCode != HttpURLConnection.HTTP_OK) {
                System.out.println("HTTP_OK");
            }
            // For an HTTP error status getInputStream throws an IOException, which the catch turns
            // into a null result.
            InputStream inpStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inpStream));
            String curLine;
            StringBuilder response = new StringBuilder();
            // readLine drops line breaks, so a multi-line reply is joined into one JSON string.
            while ((curLine = in.readLine()) != null) {
                response.append(curLine);
            }
            in.close();
            System.out.println(" Response -> " + response);
            JSONParser jPaser = new JSONParser();
            JSONObject jsonObj = (JSONObject) jPaser.parse(response.toString());
            // A reply without a data member makes get return null and toString throw, which also
            // ends in null.
            String res = jsonObj.get("data").toString();
            // Decryption yields hex text, which is decoded once more into the JSON string.
            String rcv = MSecurityEncrypt.packet_decrypte(ISOUtil.hex2byte(res), c);
            String jst = new String(ISOUtil.hex2byte(rcv));
            // The regex keeps the responseMessage key and opening quote, then replaces everything
            // up to the next quote with [WIPED], so neither the print nor the log carries the key
            // fields of a host login.
            String shown = jst.replaceAll("(\"responseMessage\":\")[^\"]*", "$1[WIPED]");
            System.out.println("jst " + shown);
            logr.info("performLogin()  Response  " + shown);
            // Parsed into a ServerBean; a reply with no response or header object makes the
            // getters below throw, and the method returns null.
            ServerBean srp = new Gson().fromJson(jst, ServerBean.class);
            System.out.println("Response code " + srp.getResponse().getResponseCode());
            System.out.println("Response desc " + srp.getResponse().getResponseDesc());
            System.out.println("Response keyinfor " + srp.getResponse().getResponseCode());
            System.out.println("Response Comman LoginToken " + srp.getCommonHeader().getLoginToken());
            logr.info("performLogin() Responce code     ------  " + srp.getResponse().getResponseCode());
            logr.info("performLogin() Responce desc     ------  " + srp.getResponse().getResponseDesc());
            logr.info("performLogin() Responce keyinfor ------  " + srp.getResponse().getResponseCode());
            logr.info("performLogin() Comman LoginToken ------  " + srp.getCommonHeader().getLoginToken());

            // Saved in the static field before key parsing, so it is updated even if the slicing
            // below throws and the method returns null.
            LOGIN_TOKEN = srp.getCommonHeader().getLoginToken();

            if (hostOrTms == LOGIN_RQUEST_HOST) {
                // Key material is not written out; only check values and KSN are shown
                initialKey = srp.getResponse().getResponseMessage().substring(0, 32);
                initialKvc = srp.getResponse().getResponseMessage().substring(32, 38);
                initialKsn = srp.getResponse().getResponseMessage().substring(38, 54);
                tpk = srp.getResponse().getResponseMessage().substring(54, 102);
                tpkKvc = srp.getResponse().getResponseMessage().substring(102, 108);
                System.out.println("initialKvc > " + initialKvc);
                System.out.println("initialKsn > " + initialKsn);
                System.out.println("tpkKvc     > " + tpkKvc);

                logr.info("performLogin() initialKvc > " + initialKvc);
                logr.info("performLogin() initialKsn > " + initialKsn);
                logr.info("performLogin() tpkKvc     > " + tpkKvc);

            }
            logr.info("performLogin()  Start");
            // The header token read again from the parsed reply, the same value stored in
            // LOGIN_TOKEN; it is null if the reply header has none.
            return srp.getCommonHeader().getLoginToken();
        } catch (Exception ex) {
            Logger.getLogger(INIT_SDK.class.getName()).log(Level.SEVERE, null, ex);
            logr.error("performLogin()initialKey > " + ex.toString());
        }
        // Reached only through the catch above.
        return null;
    }

    /**
     * Reusable Function to Get the PMK on URL Passes
     * @param url: URL passed 
     * @return MSecurityClientSession
     */
    
    public MSecurityClientSession getPMK(URL url) {

        // Starts as null so an early exception returns null; on success it is the session created
        // below, completed by deriveDeviceKey.
        MSecurityClientSession c = null;
        try {
            System.out.println("getPMK()  Start");
            logr.info("getPMK()  Start");

            Date date = new Date();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            ServerBean sb = new ServerBean();
            Transactions txn = new Transactions();
            Transactions.PMKRequest pmk = txn.new PMKRequest();
            txn.new LoginTokenRequest();
            // A new client session on every call; its public key goes to the server as keyInfor
            // together with APPLICATION_MD5, and the same session encrypts this request and
            // decrypts the reply.
            c = MSecurityPKIHandler.createClientSession();
            pmk.setKeyInfor(c.getPublicKey());
            pmk.setApplicationMd5(getAPPLICATION_MD5());
            txn.setPmkRequest(pmk);

            CommonHeader hd = new CommonHeader();
            hd.setDatetime(dateFormat.format(date));
            hd.setDevice_type(1);
            hd.setRequestId(get32BitUniqueNum(getSERIAL_NUMBER()));
            hd.setTxnType(CommonHeader.TXN_PMK_REQUEST);
            hd.setUserToken(getUSR_TOKEN_KEY());
            hd.setDeviceId(getDeviceUUid());
            sb.setCommonHeader(hd);
            sb.setTransaction(txn);

            String json = new Gson().toJson(sb);
            System.out.println("ALDEREN.INIT_SDK.getPMK()" + json.toString());
            logr.info("getPMK() Request ------  " + json.toString());
            // Same encryption and hex-in-JSON wrapper as performLogin, with the platform default
            // charset for the request bytes.
            byte[] snd = MSecurityEncrypt.packet_encrypte(json.getBytes(), true, c);

            System.out.println("URL Conn---" + url.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            JSONObject jsn = new JSONObject();
            System.out.println(ISOUtil.hexString(snd));
            jsn.put("data", ISOUtil.hexString(snd));
            System.out.println(jsn.toJSONString());

            osw.write(jsn.toString());
            osw.flush();
            osw.close();
            os.close();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.connect();
            int respCode = connection.getResponseCode();
            if (respCode != HttpURLConnection.HTTP_OK) {
                System.out.println("HTTP_OK");
            }
            InputStream inpStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inpStream));
            String curLine;
            StringBuilder response = new StringBuilder();
            while ((curLine = in.readLine()) != null) {
                response.append(curLine);
            }
            in.close();
            System.out.println(" Response -> " + response);
            JSONParser jPaser = new JSONParser();
            JSONObject jsonObj = (JSONObject) jPaser.parse(response.toString());
            String res = jsonObj.get("data").toString();
            String rcv = MSecurityEncrypt.packet_decrypte(ISOUtil.hex2byte(res), c);
            String jst = new String(ISOUtil.hex2byte(rcv));
            System.out.println(" jst -> " + jst);
            logr.info("getPMK() Responce  ------  " + jst);

            ServerBean srp = new Gson().fromJson(jst, ServerBean.class);

            System.out.println("Response code " + srp.getResponse().getResponseCode());
            System.out.println("Response desc " + srp.getResponse().getResponseDesc());
            System.out.println("Response keyinfor " + srp.getResponse().getResponseCode());
            logr.info("getPMK() Responce code     ------  " + srp.getResponse().getResponseCode());
            logr.info("getPMK() Responce desc     ------  " + srp.getResponse().getResponseDesc());
            logr.info("getPMK() Responce keyinfor ------  " + srp.getResponse().getResponseCode());

            // Only response code 0 completes the session, by passing the response message with c
            // to deriveDeviceKey. A non-zero code returns null, and a null or non-numeric code
            // throws in parseInt, which the catch also turns into null.
            if (Integer.parseInt(srp.getResponse().getResponseCode()) == 0) {
                MSecurityPKIHandler.deriveDeviceKey(c, srp.getResponse().getResponseMessage());
                System.out.println("ALDEREN.INIT_SDK.getPMK() ------------------------------- End");
                System.out.println("getPMK()  END");
            } else {
                return null;
            }

        } catch (Exception e) {
            System.out.println(e);
            logr.error("getPMK() " + e.toString());
            return null;
        }

        // c now has its PMK derived, which initSdk checks through getPMK().
        return c;
    }

    /*
    Reusable Function to Get Device Unique ID From Device Parameters
     */
    
    public String getDeviceUUid() {

        // Concatenates serial number, IMEI and app version with no separator; a null part is added
        // as the text null, so the ID still changes whenever any part changes.
        String UUID = getSERIAL_NUMBER();
        UUID = UUID + getIMEI_NUM();
        UUID = UUID + getAPP_VERNUMBER();
        // Registers BouncyCastle on every call; Security.addProvider leaves the list unchanged
        // when a provider of that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        try {
            // SHA-1 gives 20 bytes, so the returned ID is 40 hex characters.
            MessageDigest hash = MessageDigest.getInstance("SHA-1");
            hash.update(UUID.getBytes());
            byte[] digest = hash.digest();
            UUID = new String(Hex.encode(digest));
            System.out.println("result sha-1 uuid: " + UUID);
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the unhashed concatenation is returned instead.
            System.out.println("No such algorithm");
            e.printStackTrace();
        }
        return UUID;
    }

    /*
        Reusable Function to Get a Unique Request Number (timestamp based)
     */
    
    public String get32BitUniqueNum(String TID) {

        String uniqueNum = "";
        // The pattern yields 17 digits: 4 for the year, 2 each for month, day, hour, minute and
        // second, and 3 for milliseconds; calls within the same millisecond return the same value.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date1 = new Date();
        uniqueNum = uniqueNum + dateFormat.format(date1);
        return uniqueNum;
    }
    
    /*
    Reusable Function to Get SDK Version
    */
    
    public String getSDKVersion()
    {
        // A fixed literal, returned as is on every call.
        return "EAEH_SKD Ver_0.21";
    }

}
