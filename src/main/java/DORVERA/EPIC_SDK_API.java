/*
 * Runs a terminal-management client that polls a server in a background loop and turns each server
 * reply into callbacks for the host application. init copies its arguments into static fields and
 * starts one PerformPeriodicEchoOperations thread per call. Each cycle POSTs an encrypted echo,
 * decrypts the reply into a ServerBean and branches on its operation code, which may download a
 * file, upload logs, fetch keys or change timeouts. It then asks the data listener for collected
 * data and POSTs a second encrypted request. Static fields carry the operation code, the alert
 * status and the collected data from one request to the next.
 */
package DORVERA;

import ALDEREN.CommonHeader;
import ALDEREN.INIT_SDK;
import ALDEREN.ServerBean;
import ALDEREN.TMS_CONN;
import ALDEREN.Transactions;

import com.google.gson.Gson;
import com.quaberex.handler.MSecurityEncrypt;
import com.quaberex.util.MSecurityClientSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.jpos.iso.ISOUtil;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Almost all state is static, so every instance and every echo thread reads and writes the same
 * configuration. The three listeners are per instance, and each thread calls back through the
 * instance that started it.
 */
@SuppressWarnings("unchecked")
public class EPIC_SDK_API{
    
    /**
     * Sent both as the EMSG_FMT_VSN header and as the message format version inside each echo
     * body.
     */
    public static final String sdkVersion = "EAEH_SKD Ver_0.21";  

    /**
     * Operation codes are compared as strings with the code in the decrypted server reply. The
     * last code received is also sent back in the next request body.
     */
    public static final String OPER_TERMINAL_ECHO               = "000";
    public static final String OPER_APPLICATION_DOWNLOAD        = "001";
    public static final String OPER_PROFILE_DOWNLOAD            = "002";
    public static final String OPER_DB_SCRIPT_DOWNLOAD          = "003";
    public static final String OPER_TLE_KEY_DOWNLOAD            = "004";
    public static final String OPER_DEBIT_KEY_DOWNLOAD          = "005";
    public static final String OPER_INIT_SETTLEMENT             = "006";
    public static final String OPER_DISABLE_TERMINAL_OPP        = "007";
     public static final String OPER_ENABLE_TERMINAL_OPP        = "008";
    public static final String OPER_ENABLE_LOG                  = "009";
    public static final String OPER_DISABLE_LOG                 = "010";
    public static final String OPER_GET_TERMINAL_INFO           = "011";
    public static final String OPER_ALERT_NOTIFI                = "012";
    public static final String OPER_GET_LOCATION                = "013";
    public static final String OPER_UPLOADD_DIGITAL_RECIPT      = "014";
    
    /**
     * Codes 015 and 016 are grouped apart from the numbered server operations above. 016 is only
     * passed to the data listener, to get the TID data for a TLE key request.
     */
    public static final String OPER_SET_SDK_CONFIG              = "015";
    public static final String OPER_TID_REQUEST                 = "016";


    private static String   hostName	= null;
    private static int	    port	= 0;
    /**
     * Set to true by init once the mandatory fields pass. The echo thread exits at once if it
     * finds this false.
     */
    private static boolean isInitialized 	= false;


    private static final String internalPath        = "/api/v1/Application";
    private static final String uploadPath          = "/api/v1/file/uploadFile";
    public static String serialNumber;
    public static String baseTID;
    public static String version;
    /**
     * date and time are read only by getAppDownloadRequestbody. The echo body builds its own
     * timestamp instead.
     */
    private static String time;
    private static String date;
    private static String lat;
    private static String lon;
    private static String appID;
    public  static String instituteCode;
    /**
     * Set to "100" by init, so the first echo carries that code. After that it holds the code from
     * the latest server reply, and getTmsEchoRequestBody sends it back.
     */
    private static String operationCode;
    public static  String immeNO;
    /**
     * Alert status sent in each echo body. It is "OPSS" after init and after log operations,
     * "OPIP" after a TLE key attempt and "OPSF" after a caught failure. Otherwise it is copied
     * from the "alert" field returned by the data listener.
     */
    private static String opSSopSF;
    private static String downloadPath;
    public  static String instanceCode;
    public  static String devicemodel;
    public  static String applicationcode;
    public  static String uuid;
    public  static String simip;
    public  static String simserial;
    public  static String citycode;
    public  static String tmsfulUrl;                                           // Init with tmsFullUrl
    public static String tmsfulUrlUpload;                                           // Init with tmsFullUrlUpload, used for log upload
    private OnErrorStateReport listenerOnErrorState;

    /**
     * Defaults used only until init replaces them. All three are in seconds and are multiplied by
     * 1000 where they are used. An OPER_SET_SDK_CONFIG (015) reply can change them while the loop
     * runs.
     */
    private static int CONNECT_TIMEOUT_SECONDS  = 1;
    private static int READ_TIMEOUT_DECONDS     = 20;
    private static int INTERVAL_SECONDS         = 10;
    /**
     * Starts as an empty JSONObject and is replaced by whatever the data listener returns. It is
     * embedded in every echo body, so the first request of a cycle carries the data collected in
     * the previous cycle.
     */
    private static JSONObject dtCollected         = new JSONObject();             //Data Collection
    /**
     * Crypto session handed to every packet_encrypte and packet_decrypte call. It is stored by
     * init, so encryption needs init to have run.
     */
    private static MSecurityClientSession mSecClient;
    
    AppLoggerTms logger = new AppLoggerTms("TMS"); 
    
    /**
     * Receives error text from failed HTTP calls, caught exceptions and interrupted sleeps.
     * Nothing is reported if no listener is set.
     */
    public static interface OnErrorStateReport{
        void onErrorState(String msg);
    } 
    
    /**
     * Receives a tmsTerminalCom describing what the host app must do, such as install, save a key
     * or settle.
     */
    public static interface OnActionRequired{
        void onActionRequired(tmsTerminalCom d);
    }       
    /**
     * Asked for data to send back for a given operation code. The returned object must contain an
     * "alert" key, because the echo loop reads it with get("alert").toString().
     */
    public static interface OnDataAqqRequired {
        JSONObject onDataAqqRequired(String oppCode);
    }   

/**
 * Validates and stores the configuration, then starts a new echo thread and returns 0. Timeouts
 * and the echo frequency arrive as decimal strings. A null or non-numeric one makes
 * Integer.parseInt throw NumberFormatException after the fields are stored and isInitialized is
 * true, but before any thread starts. Because the fields are static, calling init again overwrites
 * them for everyone and starts a further polling thread.
 */
public int init( MSecurityClientSession mSecClient, String host, int portNumber, String ser, 
                 String bas, String version, String appID,
                 String institute, String oppinstance, String opp, String dat, String tim,
                 String downloadPa, String httpConnectionTimeOut, String httpReadTimeOut, String echoRequestFrequency,
                 String immi, String devicemodel,  String applicationcode,String uuid,
                 String simip, String simserial, String lat, String lon, String citycode, String tmsFullUrl,String tmsFullUrlUpload) throws SDKExceptions { 
             
    
        System.out.println(" Initi SDk "+downloadPa);
        System.out.println(" Initi SDK "+logger.initialize(downloadPa));
        // Both loggers are switched off here, and only an OPER_ENABLE_LOG (009) reply switches
        // them on again. OPER_DISABLE_LOG (010) switches them off once more.
        logger.disable();
        INIT_SDK.logr.disable();
    logger.info("---------------------Init SDK ---------------------------");
    
    logger.info("SDK Version            " + sdkVersion                              );
    logger.info("Host                   " + host                                    );
    logger.info("Port                   " + portNumber                              );
    logger.info("Ser Number             " + ser                                     );                                  
    logger.info("Base TID               " + bas                                     );                                       
    logger.info("Application ID         " + appID                                   );                                   
    logger.info("Institute Code         " + institute                               );
    logger.info("Opperation Code        " + opp                                     );
    logger.info("Date                   " + dat                                     );
    logger.info("Time                   " + tim                                     );
    logger.info("Download Path          " + downloadPa                              );
    logger.info("Http Con TimeOut       " + httpConnectionTimeOut                   );
    logger.info("Http Read TimeOut      " + httpReadTimeOut                         );
    logger.info("Eco Request Timeout    " + echoRequestFrequency                    );
    logger.info("Imme Number            " + immi                                    );
    logger.info("Opperation Code  " + httpConnectionTimeOut                         );
    
    
        
        // An out-of-range host or port is only logged. Execution continues and the values are
        // stored below.
        if ( host == null || portNumber <= 0 || portNumber > 65000 ) {
            logger.error("Invalid data assinged") ;  
        }
        this.hostName = host;
        this.port = portNumber;
        // These four are required, and the exception is thrown before any of them is stored.
        // hostName and port have already been written by this point.
        if ( ser == null || bas == null || version == null || appID== null ) {
        logger.error("Mandetory fields are missing  ") ;  
            throw new SDKExceptions("Mandetory fields are missing");   
        }
        

        this.serialNumber 	= ser;
        this.baseTID 		= bas;
        this.version 		= version;
        this.appID 		= appID;
        this.instituteCode	= institute;
        this.instanceCode       = oppinstance;
        // The echo body always starts with operation code "100" and alert "OPSS", whatever the
        // server sent in an earlier session.
        this.operationCode	= "100";
        this.opSSopSF           = "OPSS";
        this.date 		= dat;
        this.time 		= tim;
        this.isInitialized 	= true;
        this.downloadPath       = downloadPa;
        this.immeNO             = immi;
        this.mSecClient         = mSecClient;
        this.tmsfulUrl          = tmsFullUrl;        
        this.tmsfulUrlUpload    = tmsFullUrlUpload;
        this.devicemodel        = devicemodel;        
        this.applicationcode    = applicationcode;     
        this.uuid               = uuid;
        this.simip              = simip;
        this.simserial          = simserial;
        this.lat                = lat;
        this.lon                = lon;
        this.citycode           = citycode;     
        
        
        // Integer.parseInt accepts only plain decimal text, so "20" works but "20s" or null
        // throws.
        this.CONNECT_TIMEOUT_SECONDS    =  Integer.parseInt(httpConnectionTimeOut);
        this.READ_TIMEOUT_DECONDS       =  Integer.parseInt(httpReadTimeOut);
        this.INTERVAL_SECONDS           =  Integer.parseInt(echoRequestFrequency);
        
        

    logger.info("---------------------END Init SDK ------------------------");
    // The thread loops for the life of the process. Listeners registered after init can miss the
    // callbacks of the first cycle.
    PerformPeriodicEchoOperations oper = new PerformPeriodicEchoOperations();
                    oper.start();       
    logger.info("Thread Start ----------------------------------->");
    return 0;
}

    /**
     * Each pass of the loop sends two POSTs to tmsfulUrl: an echo whose reply holds the server's
     * instruction, and a second request carrying the freshly collected data. Any exception in a
     * pass is reported, sets the alert to "OPSF" and moves on to the sleep. The loop never ends.
     */
    class PerformPeriodicEchoOperations extends Thread{
        
        /**
         * Shared by both requests of a cycle. It is disconnected only in the catch block.
         */
        HttpURLConnection connection ;
        /**
         * Counts cycles for the log, starting at 1 on the first pass.
         */
        int count                    = 0;
        INIT_SDK inisdk ;
        public void run() {
            // Guards against a thread started before init has set the fields. A failed init throws
            // before the thread is started, so this normally passes.
            if(!isInitialized){
                callOnErrorStateReport("API is not intitialized");   
                logger.error("API is not intitialized") ;             
                return; 
            }    
            String url = null;  
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            while (true) {
            logger.info("CONNECT_TIMEOUT_SECONDS      "+CONNECT_TIMEOUT_SECONDS);
            logger.info("READ_TIMEOUT_DECONDS      "  +READ_TIMEOUT_DECONDS);
            logger.info("INTERVAL_SECONDS  "+INTERVAL_SECONDS);
                
    
        count++;
        JSONObject echo1 = new JSONObject(); 
        JSONObject echo2 = new JSONObject(); 
        // Captured once per cycle, so both requests in the cycle carry the same EDT_TM header.
        Date date = new Date();    
            logger.info("Thread Number -----------------------------------> "+count );
            try{

                url = tmsfulUrl ;
                System.out.println("Echo Url :" + url);
                URL downloadLink = new URL(url);
                logger.info("Echo Request Url - " + url);      
                connection = (HttpURLConnection) downloadLink.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("accept", "application/json");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("EMSG_FMT_VSN", sdkVersion);
                connection.setRequestProperty("EAPP_VSN", version);
                // The header unique number is generated separately from the ones inside the body,
                // so the three values differ.
                connection.setRequestProperty("EUNQ_NUM", get32BitUniqueNum(baseTID));
                connection.setRequestProperty("EDT_TM", dateFormat.format(date));
                connection.setRequestProperty("EPVT_DATA", "000000000000");
                connection.setRequestProperty("ECHO_URL", url); 
                // Copies the header's unique number into AppLoggerTms' static field before the
                // body is sent.
                AppLoggerTms.uniqueNum = connection.getRequestProperty("EUNQ_NUM");
                System.out.println("EMSG_FMT_VSN  -" + connection.getRequestProperty("EMSG_FMT_VSN"));
                System.out.println("EAPP_VSN      -" + connection.getRequestProperty("EAPP_VSN"));
                System.out.println("EUNQ_NUM      -" + connection.getRequestProperty("EUNQ_NUM"));
                System.out.println("EDT_TM        -" + connection.getRequestProperty("EDT_TM"));
                System.out.println("EPVT_DATA     -" + connection.getRequestProperty("EPVT_DATA"));   
                
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream(); 
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8"); 
                
                    
                // The body is the ServerBean as JSON. It is encrypted with the session,
                // hex-encoded with ISOUtil.hexString and wrapped as {"data":"<hex>"}.
                String json = new Gson().toJson(getTmsEchoRequestBody());                   
                    System.out.println("getEchoRequestbody "+json.toString());
                    logger.info(" Encrypted Request Body  -> "+json.toString());
                System.out.println("MSecurityEncrypt.packet_encrypte start");
                    byte[] snd = MSecurityEncrypt.packet_encrypte(json.getBytes(), true, mSecClient);
                System.out.println("MSecurityEncrypt.packet_encrypte Done");
                echo1.put("data", ISOUtil.hexString(snd));  
                System.out.println("getEchoRequestbody Encrypt :"+echo1.toString());  
                osw.write(echo1.toString());
            
                osw.flush();
                osw.close();
                os.close();  
                
                connection.setConnectTimeout(CONNECT_TIMEOUT_SECONDS * 1000);
                connection.setReadTimeout(READ_TIMEOUT_DECONDS * 1000);

                connection.connect();  

                // A non-200 code is only reported here. For codes 400 and above, getInputStream
                // throws IOException, so control goes to the catch at the end of the loop.
                int respCode = connection.getResponseCode();  
                if(respCode != HttpURLConnection.HTTP_OK){
                      logger.error("http connection error - "+ respCode);
                      callOnErrorStateReport( "http connection error " + respCode);
                }
                InputStream inpStream = connection.getInputStream();  
                BufferedReader in = new BufferedReader(new InputStreamReader(inpStream));  
                StringBuilder response = new StringBuilder(); 

               String curLine;  
               while ((curLine = in.readLine()) != null) {  
                 response.append(curLine);  
               }  
               in.close();  
               System.out.println(" Response -> "+response);  
               String  resp = response.toString();
               System.out.println(" Encrypted Responce  -> "+resp);
               
               
 
            // The reply is decoded in layers. It is a JSON object whose "data" field is hex; that
            // hex is decrypted into a string which is itself hex, and decoding that gives the JSON
            // text parsed into ServerBean. A missing "data" key ends the cycle with a
            // NullPointerException.
            JSONParser jPaser = new JSONParser();

            JSONObject jsonObj = (JSONObject)jPaser.parse(resp); 
            String  data =  jsonObj.get("data").toString();
            System.out.println(" Encrypted Responce Data  -> "+data);
                       logger.info(" Encrypted Responce Data  -> "+data);
            String strDecrypt =  MSecurityEncrypt.packet_decrypte(ISOUtil.hex2byte(data), mSecClient);
         System.out.println(" Decrypted  Responce Data  -> "+strDecrypt);
          String  jst =    new String(ISOUtil.hex2byte(strDecrypt));
                       // forLog masks any DebitKey value before the decrypted reply is logged.
                       logger.info(" Decrypted  Responce Data  -> "+forLog(jst));
                    System.out.println(" jst -> "+jst);
 ServerBean srp = new Gson().fromJson(jst, ServerBean.class);
 
 System.out.println(" Decrypted  inner Data  -> "+strDecrypt);
            
    // Overwrites the shared operationCode, which is also echoed back in the next request body. If
    // the transaction or tmsconn is absent, the chain throws and the cycle ends in the catch.
    operationCode  = srp.getTransaction().getTmsconn().getOperationCode();
                System.out.println("Http Response Opperation Code  - " + operationCode);
        logger.info("Http Response Opperation Code  - " + operationCode);                
                
                logger.info("Http Response Data Array  - " + ISOUtil.hexString(forLog(jst).getBytes()) ) ;     
                JSONParser jPaser1 = new JSONParser();

                
                // Exactly one branch runs for each known code. Codes 012, 013 and 014 do nothing
                // here, and unknown codes match no branch but still reach the data-collection
                // steps below.
                if(operationCode.equals(OPER_GET_TERMINAL_INFO)){                                        
                    // The listener's result becomes the data embedded in the next echo body.
                    dtCollected  =  callOnDataAqqRequired(OPER_GET_TERMINAL_INFO); 
                    System.out.println(dtCollected); 

                }   

                else if(operationCode.equals(OPER_APPLICATION_DOWNLOAD)){  
                    // For 001 the server's collected data must contain a "Downloadlink" key. A
                    // missing key throws NullPointerException at toString and ends the cycle.
                    String   data1               =  srp.getTransaction().getTmsconn().getDataCollected().get("Downloadlink").toString();
                    logger.info("Call downloadApplicationFiles / Downloadlink - " + strDecrypt) ; 
                    downloadApplicationFiles(data1,OPER_APPLICATION_DOWNLOAD);
                }

                    
                    // ScriptDownloadlink
                else if(operationCode.equals(OPER_DB_SCRIPT_DOWNLOAD)){     
                    // Uses the same downloader as 001. Only the key, "ScriptDownloadlink", and the
                    // saved file name differ.
                    String data1          =  srp.getTransaction().getTmsconn().getDataCollected().get("ScriptDownloadlink").toString();
                    logger.info("Call ScriptDownload  / ScriptDownloadlink - " + strDecrypt) ;     
                    downloadApplicationFiles(data1,OPER_DB_SCRIPT_DOWNLOAD);  

                }     
                
                
                else if(operationCode.equals(OPER_ENABLE_LOG)){     

                   logger.info("Call OPER_ENABLE_LOG");
                   logger.enable();
                   INIT_SDK.logr.enable();
                    opSSopSF = "OPSS";

                }           
                
                else if(operationCode.equals(OPER_DISABLE_LOG)){     

                   logger.info("Call OPER_DISABLE_LOG");
                   logger.disable();
                   INIT_SDK.logr.disable();
                   // Two log files are uploaded, one per prefix. Each goes to tmsfulUrlUpload and
                   // is named downloadPath + separator + prefix + yyyy-MM-dd + ".log".
                   String urlUp = tmsfulUrlUpload;
                   uploadApplicationFiles(urlUp,OPER_DISABLE_LOG,"/TMS_");                    
                   uploadApplicationFiles(urlUp,OPER_DISABLE_LOG,"/TLESDK_");
                    opSSopSF = "OPSS";

                }

                        
                else if(operationCode.equals(OPER_PROFILE_DOWNLOAD)){     
                    logger.info("Call ProfileDownload  / ScriptDownloadlink - " + strDecrypt) ;   
                   tmsTerminalCom tmsCom  = new tmsTerminalCom();
                   // The Android device profile is re-serialized to JSON text and passed as
                   // dataVal, so the host app receives a string, not an object.
                   String adProf             =  new Gson().toJson(srp.getTransaction().getTmsconn().getAndroidDeviceProfile());
                   System.err.println("adProf    ------------------------------"+adProf);
                   tmsCom.setStatus("00");
                   tmsCom.setOperationCode(OPER_PROFILE_DOWNLOAD);
                   tmsCom.setMeaning("Do Profile Download Needed !");
                   tmsCom.setOperationPriority("01");
                   tmsCom.setDataVal(adProf);
                   tmsCom.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());
       
        callOnActionRequired(tmsCom);

                }              
 
                else if(operationCode.equals(OPER_TLE_KEY_DOWNLOAD)){     
                    logger.info("Call TLEKeyDownload  Download" + strDecrypt ) ;    
                    System.out.println("Call TLEKeyDownload  Download " + strDecrypt.toString() ) ;   
                    // This branch has its own catch, so a failed key download reports the error
                    // and sets OPSF without skipping the data collection below.
                    try{
                        tmsTerminalCom d = new tmsTerminalCom();
                        JSONObject dataVal = new JSONObject();
                        // The key server address and port come from the reply's collected data and
                        // are stored in Client's static fields. downloadKeys reads them from
                        // there.
                        Client.keyDwnIp   = srp.getTransaction().getTmsconn().getDataCollected().get("TleDownloadIP").toString();
                        Client.keyDwnPort =  Integer.parseInt(srp.getTransaction().getTmsconn().getDataCollected().get("TleDownloadPort").toString()) ;

                        
                        JSONObject tleData  =  callOnDataAqqRequired(OPER_TID_REQUEST); 
                        // The key request is "004|1|" followed by the listener's JSON for
                        // OPER_TID_REQUEST. A null listener result throws NullPointerException
                        // here and lands in the local catch.
                        Client.tleOrDebit = "004|1|" + tleData.toJSONString();                        
                        System.out.println( "Client.tleOrDebit Req ->>  "+  Client.tleOrDebit );    

                        String keyStatus  = downloadKeys(OPER_TLE_KEY_DOWNLOAD);
                        System.out.println( "Key  downloadKeys ->>  "+  keyStatus );    
                        // OPIP is set whatever keyStatus is, replacing the OPSF that downloadKeys
                        // sets on failure. Because 004 is in the list after the dispatch, the
                        // alert is then replaced again by the listener's "alert".
                        opSSopSF    = "OPIP";
                        
                        if(keyStatus.equals("00")){
                        System.out.println( "Client.tleOrDebitKey ->>  received");  
                                  // Each key byte becomes one char with the same code, 0 to 255.
                                  // For example, bytes 0x41 0x42 become "4142" and then "AB".
                                  dataVal.put("tleKey", hexToAscii(bytesToHex(Client.tleOrDebitKey) )) ;  
                        }else{
                            // On failure the host app receives the literal four-letter string
                            // "null", not a JSON null.
                            dataVal.put("tleKey", "null");  
                        }

                        d.setStatus("00");
                        d.setOperationCode(OPER_TLE_KEY_DOWNLOAD);
                        d.setMeaning("Do TLE Key Save Needed !");
                        d.setOperationPriority("01");
                        d.setDataVal(dataVal);
                        d.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());
                        logger.info("DataIntepreted InitTleKey Download" + d.toString());
                        callOnActionRequired(d);

                    }catch(Exception e){
                      /* report an error */
                        e.printStackTrace();
                        logger.error(e.toString());
                        System.err.println(e.toString());
                        callOnErrorStateReport(e.toString());
                        opSSopSF = "OPSF";
                    }

                } 
                else if(operationCode.equals(OPER_DEBIT_KEY_DOWNLOAD)){     
                    logger.info("Call DebitKey Download - " + srp.getTransaction().getTmsconn().getDataCollected().keySet() ) ;     
         
                    
                    tmsTerminalCom d = new tmsTerminalCom();                        
                    d.setStatus("00");
                  d.setOperationCode(OPER_DEBIT_KEY_DOWNLOAD);
                    d.setMeaning("Do Debit Key Save Needed !");
                    d.setOperationPriority("01");
                    d.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());
                    // The server's collected data is passed through as-is, so the host app gets
                    // the debit key fields directly in dataVal.
                    d.setDataVal(srp.getTransaction().getTmsconn().getDataCollected());
                    logger.info("DataIntepreted DebitKey Download" +  d.toString());
                    callOnActionRequired(d);
                }                
                
                else if(operationCode.equals(OPER_INIT_SETTLEMENT)){    
                    logger.info("Call InitSettlement  - " ) ;     

                   tmsTerminalCom tmsCom  = new tmsTerminalCom();
                   tmsCom.setStatus("00");
                   tmsCom.setOperationCode(OPER_INIT_SETTLEMENT);
                   tmsCom.setMeaning("Do Settlement Needed !");
                   tmsCom.setOperationPriority("01");
                   tmsCom.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());       
                   tmsCom.setDataVal("");
                   logger.info("DataIntepreted InitSettlement CallAction " + tmsCom.toString());
        callOnActionRequired(tmsCom); 

                }                
                else if(operationCode.equals(OPER_ENABLE_TERMINAL_OPP)){    
                    logger.info("Call Enable Terminal Operstion  - " ) ;     

                   tmsTerminalCom tmsCom  = new tmsTerminalCom();

                   tmsCom.setStatus("00");
                   tmsCom.setOperationCode(OPER_ENABLE_TERMINAL_OPP);
                   tmsCom.setMeaning("Terminal Operation Enable Needed !");
                   // Priority "07" for enable and "06" for disable are the only values other than
                   // "01" to "03" that this class sends.
                   tmsCom.setOperationPriority("07");
                   tmsCom.setDataVal("");
                   tmsCom.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());       
                   logger.info("DataIntepreted Enable Terminal opp CallAction " + tmsCom.toString());
        callOnActionRequired(tmsCom);

                }                
                else if(operationCode.equals(OPER_DISABLE_TERMINAL_OPP)){    
                    logger.info("Call Disable Terminal Operstion  - " ) ;     

                   tmsTerminalCom tmsCom  = new tmsTerminalCom();
                   tmsCom.setStatus("00");
                   tmsCom.setOperationCode(OPER_DISABLE_TERMINAL_OPP);
                   tmsCom.setMeaning("Call Disable Terminal Operstion  - ");
                   tmsCom.setOperationPriority("06");
                   tmsCom.setDataVal("");
                   tmsCom.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());       
                    logger.info("DataIntepreted Disable Terminal opp CallAction " + tmsCom.toString());
        callOnActionRequired(tmsCom);

                }                
                

                else if(operationCode.equals(OPER_ALERT_NOTIFI)){    
                    logger.info("Call Alert Notification -"  ) ;     
                    
                }                
                
                else if(operationCode.equals(OPER_GET_LOCATION)){                                        
                    // no action for location requests
                }                
                
                else if(operationCode.equals(OPER_UPLOADD_DIGITAL_RECIPT)){     
                    // no action for digital receipt upload requests
                }                   
              
    
                else if(operationCode.equals(OPER_SET_SDK_CONFIG)){    
                  logger.info("Call Set SDK Config -" ) ;     
                          // The whole decrypted reply is parsed again as a plain JSONObject,
                          // because the new timeouts are read from its top-level keys and not from
                          // the ServerBean.
                          JSONObject jsonObj1 = (JSONObject)jPaser1.parse(jst);                
	                   tmsTerminalCom tmsCom  = new tmsTerminalCom();
	                   tmsCom.setStatus("00");
	                   tmsCom.setOperationCode(OPER_SET_SDK_CONFIG);
	                   tmsCom.setMeaning("Set SDK Config  - ");
	                   tmsCom.setOperationPriority("06");
	                   tmsCom.setDataVal(jsonObj1);
  
System.out.println("Call Set SDK Config - "+jsonObj1);

                    logger.info("Call Set SDK Config - Terminal opp CallAction " + tmsCom.toString());
                   tmsCom.setApplicatioCode(srp.getTransaction().getTmsconn().getApplicationcode());       
                    
                    
                    
                    
                    // Values are in seconds and apply from the next request and the next sleep.
                    // For example, echoTimeOut "30" makes the loop sleep 30 × 1000 = 30000 ms. A
                    // missing key throws, which skips the callback below and sends the cycle to
                    // the catch.
                    CONNECT_TIMEOUT_SECONDS   = Integer.parseInt(jsonObj1.get("httpConTimeOut").toString());
                    READ_TIMEOUT_DECONDS      = Integer.parseInt(jsonObj1.get("httpRedTimeOut").toString());
                    INTERVAL_SECONDS          = Integer.parseInt(jsonObj1.get("echoTimeOut").toString());  

                  logger.info("SET SDK Time Outs " + tmsCom.toString());
                  callOnActionRequired(tmsCom);
                }	                
                
                
                
                else if(operationCode.equals(OPER_TERMINAL_ECHO)){
                    // For 000 the alert sent on the next echo is whatever the listener returns
                    // under "alert".
                    dtCollected  =  callOnDataAqqRequired(OPER_TERMINAL_ECHO);
                    opSSopSF     =  dtCollected.get("alert").toString();
                    System.out.println("opSSopSF Status - "+ opSSopSF ) ;  
                    
                }
           

            // Codes in this list reach the data listener twice per cycle, once here and once in
            // the block below. The alert is taken from the first call, while dtCollected ends up
            // holding the second result.
            if  (operationCode.equals(OPER_PROFILE_DOWNLOAD)   //002
            ||   operationCode.equals(OPER_APPLICATION_DOWNLOAD)  //001
            ||   operationCode.equals(OPER_ENABLE_TERMINAL_OPP)  //008
            ||   operationCode.equals(OPER_DISABLE_TERMINAL_OPP)  //007
            ||   operationCode.equals(OPER_INIT_SETTLEMENT)   //006
            ||   operationCode.equals(OPER_APPLICATION_DOWNLOAD)  //001
            ||   operationCode.equals(OPER_PROFILE_DOWNLOAD)    //002 
            ||   operationCode.equals(OPER_TLE_KEY_DOWNLOAD)    //004 
            ||   operationCode.equals(OPER_DEBIT_KEY_DOWNLOAD)) //005 
            {
                dtCollected  =  callOnDataAqqRequired(operationCode);
                opSSopSF     =  dtCollected.get("alert").toString();
                System.out.println("opSSopSF Status 2 - "+ opSSopSF ) ; 
            }

                // log enable/disable responses skip data collection
                if(operationCode.equals(OPER_DISABLE_LOG) || operationCode.equals(OPER_ENABLE_LOG)){}
                else{
                                    dtCollected  =  callOnDataAqqRequired(operationCode);
                }       

                System.out.println("dtCollected --" + dtCollected);
                // Without a data listener, callOnDataAqqRequired returns null and this get throws
                // NullPointerException. The cycle then ends in the catch with OPSF.
                String  alert  =  dtCollected.get("alert").toString();
                System.out.println("Alert Code " + alert);
                    if (alert.equals("TLEDWN")){
                System.out.println("Alert Code " + alert+"Wait Till Finish it");

                    }
            
            
		   // The second request sends a fresh echo body. It has the same headers and the same URL,
		   // but this time it embeds the dtCollected just gathered. Its reply is read fully and
		   // then discarded.
		   if(dtCollected != null){
                       System.out.println("Data Collectted Sending Request" + url); 
                URL sendDataLink = new URL(url);
                logger.info("Echo Request Url - " + url);      
                connection = (HttpURLConnection) sendDataLink.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("accept", "application/json");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("EMSG_FMT_VSN", sdkVersion);
                connection.setRequestProperty("EAPP_VSN", version);
                connection.setRequestProperty("EUNQ_NUM", get32BitUniqueNum(baseTID));
                connection.setRequestProperty("EDT_TM", dateFormat.format(date));
                connection.setRequestProperty("EPVT_DATA", "000000000000");
                connection.setRequestProperty("ECHO_URL", url); 
                System.out.println("EMSG_FMT_VSN  -" + connection.getRequestProperty("EMSG_FMT_VSN"));
                System.out.println("EAPP_VSN      -" + connection.getRequestProperty("EAPP_VSN"));
                System.out.println("EUNQ_NUM      -" + connection.getRequestProperty("EUNQ_NUM"));
                System.out.println("EDT_TM        -" + connection.getRequestProperty("EDT_TM"));
                System.out.println("EPVT_DATA     -" + connection.getRequestProperty("EPVT_DATA"));  
                    
                
                connection.setDoOutput(true);
                OutputStream os1 = connection.getOutputStream();
                OutputStreamWriter osw1 = new OutputStreamWriter(os1, "UTF-8");
                    System.out.println("getEchoRequestbody Data Collect :"+dtCollected );  
                    logger.info("getEchoRequestbody Data Collect :"+dtCollected );  
                    
                String json1 = new Gson().toJson(getTmsEchoRequestBody()); 
                    System.out.println("getEchoRequestbody "+json1.toString());
                // Encryption and hex wrapping match the first request: {"data":"<hex of encrypted
                // JSON>"}.
                echo2.put("data",   ISOUtil.hexString(MSecurityEncrypt.packet_encrypte(json1.getBytes(), true, mSecClient))); 
                System.out.println("getEchoRequestbody Encrypt Data Collect :"+echo2.toString());  
                    logger.info("getEchoRequestbody Encrypt Data Collect :"+echo2.toString());
                osw1.write(echo2.toString());  
                osw1.flush();
                osw1.close();
                os.close();  
                    
                connection.setConnectTimeout(CONNECT_TIMEOUT_SECONDS * 1000);
                connection.setReadTimeout(READ_TIMEOUT_DECONDS * 1000);

                connection.connect();  

                int respCode1 = connection.getResponseCode();  
                if(respCode1 != HttpURLConnection.HTTP_OK){
                      logger.error("http connection error - "+ respCode1);
                      callOnErrorStateReport( "http connection error " + respCode1);
                }
                InputStream inpStream1 = connection.getInputStream();  
                BufferedReader in1 = new BufferedReader(new InputStreamReader(inpStream1));  
                StringBuilder response1 = new StringBuilder(); 

               String curLine1 = null;  
               while ((curLine1 = in1.readLine()) != null) {  
                 response1.append(curLine1);  
               }  
               in1.close(); 
            
            
            }
            }catch(Exception ex){
                ex.printStackTrace();
                logger.error(ex.toString());
                System.err.println(ex.toString());
                callOnErrorStateReport(ex.toString());
                // Drops the connection from whichever request failed, so the next cycle opens a
                // new one.
                if(connection != null){
                    connection.disconnect();
                }
                opSSopSF = "OPSF";
            }

          try {
              // Sleeps whether the cycle succeeded or failed. An interrupt is only reported, and
              // the loop continues with the next cycle.
              Thread.sleep(INTERVAL_SECONDS * 1000);
          } catch (Exception ex) {
              logger.error(ex.toString()) ;  
             callOnErrorStateReport(ex.toString());
          }

        } 
    }
    }
    
    /**
     * Builds the message shared by both echo requests from the static fields at call time. The
     * TMS_CONN part carries device identity, the last operation code, the alert status and the
     * collected data. The CommonHeader carries tokens from INIT_SDK, a fresh request id and the
     * TMS transaction type.
     */
    public ServerBean getTmsEchoRequestBody(){
    
        ServerBean sb = new ServerBean();
        CommonHeader hd = new CommonHeader();

        Transactions tran = new Transactions();

        TMS_CONN tmsconn = new TMS_CONN();
        INIT_SDK iniSdk = new INIT_SDK();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        tmsconn.setSdkMsgFormatVer(sdkVersion);
        // This body unique number and the header requestId below are generated by separate calls,
        // so they differ from each other and from the EUNQ_NUM header.
        tmsconn.setUniqueNum(get32BitUniqueNum(baseTID));
        // The body carries 16 zeros as private data, while the EPVT_DATA header carries 12.
        tmsconn.setPrivateData("0000000000000000");

        tmsconn.setSerialNumber(serialNumber);
        tmsconn.setBaseTid(baseTID);
        tmsconn.setTerminalApplicationVersion(version);
        tmsconn.setDateTime(dateFormat.format(date));

        tmsconn.setTerminalAppId(appID);
        tmsconn.setInstituteCode(instituteCode);
        tmsconn.setInstanceCode(instanceCode);
        tmsconn.setOperationCode(operationCode);
        tmsconn.setAlert(opSSopSF);
        tmsconn.setImmeNumber(immeNO);

            tmsconn.setDevicemodel(devicemodel);
            tmsconn.setApplicationcode(applicationcode);     
            tmsconn.setUuid(uuid);
            tmsconn.setSimip(simip);
            tmsconn.setSimserial(simserial);
            tmsconn.setLat(lat);
            tmsconn.setLon(lon);
            tmsconn.setCitycode(citycode);
            
            
            // Sends the same JSONObject instance that the loop holds, not a copy taken at this
            // point.
            tmsconn.setDataCollected(dtCollected);
            
            
            
        hd.setDatetime(dateFormat.format(date));
        hd.setDevice_type(1);
        hd.setRequestId(iniSdk.get32BitUniqueNum(baseTID));
        hd.setTxnType(CommonHeader.TXN_TMS);
        hd.setUserToken(  INIT_SDK.getUSR_TOKEN_KEY() );
        hd.setLoginToken(  INIT_SDK.getTMS_SESION_LOGIN_TOKEN() );
        hd.setDeviceId(iniSdk.getDeviceUUid());
                                   
        sb.setCommonHeader(hd);
                
        tran.setTransType(CommonHeader.TXN_TMS);
        tran.setTmsconn(tmsconn);
        sb.setTransaction(tran);


    return sb;
    }    
    
    /**
     * Concatenates the TID, a 17-digit yyyyMMddHHmmssSSS timestamp and a 7-digit random number.
     * nextInt(9000000) gives 0 to 8999999, and adding 1000000 gives 1000000 to 9999999, so the
     * random part never loses a digit. The result is always the TID length plus 24 characters, so
     * an 8-character TID gives 32. A null TID adds the text "null".
     */
    public String get32BitUniqueNum(String TID) {
            String uniqueNum = "";

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date date1 = new Date();

            Random rand = new Random();
            int  n = 9000000;
            int i = rand.nextInt(n) + 1000000;

            uniqueNum += TID;
            uniqueNum += dateFormat.format(date1);
            uniqueNum += Integer.toString(i);

    return uniqueNum;
    } 

    /**
     * Builds the download request JSON by string concatenation. Values are not escaped, and null
     * fields come out as "null" in quotes. Lon and Lat are included only when they are non-null.
     * An example result is {"serialNumber":"S1", "baseTid":"T1", ... , "operationCode":"001" }.
     */
    private String getAppDownloadRequestbody() {
      String body ="{";      
       
        body += "\"serialNumber\":\""+serialNumber+"\"";
        body += ", \"baseTid\":\""+baseTID+"\"";
        body += ", \"version\":\""+version+"\"";
        body += ", \"date\":\""+date+"\"";
        body += ", \"time\":\""+time+"\"";
        body += ", \"appId\":\""+appID+"\"";
        body += ", \"instituteCode\":\""+instituteCode+"\"";
        body += ", \"operationCode\":\""+operationCode+"\"";
        if(lon!=null)body += ", \"Lon\":\""+lon+"\"";
        if(lat!=null)body += ", \"Lat\":\""+lat+"\"";
        body += " }";
    return body;
    }
    
  
    /**
     * Returns its argument unchanged. Callers use the result only for logging.
     */
    private Data interpretResponseToTerminal(Data data) throws SDKExceptions, SDKHostException {
        return data;
    }
    
    /**
     * POSTs the download request to the URL taken from the server reply and streams the response
     * body into a fixed file under downloadPath. It then notifies the action listener. Only
     * IOException is caught here, and other exceptions go up to the echo loop's catch. It always
     * returns 0.
     */
    private int downloadApplicationFiles(String url, String oppCode) throws SDKExceptions{

        System.out.println("URL "+ url);
        System.out.println(" oppCode - "+oppCode);
        logger.info("downloadApplicationFiles / URL - " + url+ " oppCode - "+oppCode);      
        Data data = new Data();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try{
            URL downloadLink = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) downloadLink.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            connection.setRequestProperty("EMSG_FMT_VSN", sdkVersion);
            connection.setRequestProperty("EAPP_VSN", version);
            connection.setRequestProperty("EUNQ_NUM", get32BitUniqueNum(baseTID));
            connection.setRequestProperty("EDT_TM", dateFormat.format(date));
            connection.setRequestProperty("EPVT_DATA", "000000000000");
            connection.setRequestProperty("ECHO_URL", url);  
            AppLoggerTms.uniqueNum = connection.getRequestProperty("EUNQ_NUM");
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            // Unlike the echo, this body is written as plain JSON text, not wrapped in a hex
            // "data" field.
            osw.write(getAppDownloadRequestbody());
            osw.flush();
            osw.close();
            os.close();

            connection.setConnectTimeout(CONNECT_TIMEOUT_SECONDS * 1000);
            connection.setReadTimeout(READ_TIMEOUT_DECONDS * 1000);

            connection.connect();

            int respCode = connection.getResponseCode();
            if(respCode != HttpURLConnection.HTTP_OK){
                logger.error("http connection error - "+ respCode);
            callOnErrorStateReport( "http connection error " + respCode);
            }

            System.out.println(" downloadPath - "+downloadPath);
            File apkDir = new File(downloadPath);
                logger.info(" downloadPath - "+downloadPath+" File Name "+apkDir.getName());


            // Creates downloadPath and any missing parents. If the directory already exists,
            // nothing happens and no error is raised.
            apkDir.mkdirs();
            
            String fileName = null;
            // Callers pass only 001 or 003. Any other code leaves fileName null, and new
            // File(apkDir, null) then throws NullPointerException.
            if(oppCode.equals(OPER_APPLICATION_DOWNLOAD)){
               fileName = "X990.apk" ;
            }
            else if(oppCode.equals(OPER_DB_SCRIPT_DOWNLOAD)){
               fileName = "script.s" ;
            }
            System.out.println(" fileName - "+fileName);
            File apkFile = new File(apkDir, fileName);
            if(apkFile.exists()){
                apkDir.delete();
            }

                InputStream inputStream  = connection.getInputStream();  // InputStream
                FileOutputStream  fileOutputStream = new FileOutputStream(apkFile);   // FileOutputStream
            
                // This is -1 when the server sends no Content-Length, which makes the percentage
                // negative and never 100.
                long totalLen = connection.getContentLength();

                byte[]  inputBuffer = new byte[4096];  
                int readLen=0;  
                long totalDownloaded =0; 

                int percentage = 0;  
                System.out.println ("Start Download" );
                while((readLen=inputStream.read(inputBuffer))!=-1){  
                     fileOutputStream.write(inputBuffer,0,readLen);  
                     totalDownloaded +=readLen;  
                     // The cast truncates toward zero. For totalLen 8192, after two 4096-byte
                     // reads the value is 100; at 8191 bytes it is 99.98, which becomes 99.
                     percentage =(int)( ((float)totalDownloaded/totalLen)*100 );  
                     if(percentage == 100){
                         logger.info("Download Complete"); 
                         System.out.println ("Download Complete" );    
                     }
                }  
                fileOutputStream.close();  
                inputStream.close(); 
             
            JSONObject reqData =  new JSONObject();
            tmsTerminalCom tmsCom  = new tmsTerminalCom();
            // The branch tests the shared operationCode, which matches oppCode because the echo
            // loop calls this right after storing the same code.
            if     ( operationCode.equals(OPER_APPLICATION_DOWNLOAD) ) {
                System.out.println( "OPER_APPLICATION_DOWNLOAD");
                
                tmsCom.setStatus("00");
                tmsCom.setOperationCode(OPER_APPLICATION_DOWNLOAD);
                tmsCom.setMeaning("App Install Needed !");
                tmsCom.setOperationPriority("02");
                tmsCom.setDataVal("");
            }
            else if( operationCode.equals(OPER_DB_SCRIPT_DOWNLOAD) ){
                tmsCom.setStatus("00");
                tmsCom.setOperationCode(OPER_DB_SCRIPT_DOWNLOAD);
                tmsCom.setMeaning("Script Download Needed !");
                tmsCom.setOperationPriority("03");
                tmsCom.setDataVal("");
            }

            // reqData is always empty here, so the log shows {}.
            logger.info("DataIntepreted CallAction " + reqData.toJSONString());
            System.out.println("DataIntepreted CallAction " + reqData.toJSONString());
            callOnActionRequired(tmsCom);
            
            
            
            
            }catch(IOException e){
                logger.info(e.toString());
                e.printStackTrace();
                callOnErrorStateReport(e.toString());
                opSSopSF = "OPSF";
            }

        return 0;

    }     
  
  
    /**
     * Uploads one daily log file through MultipartUtility and then notifies the action listener.
     * The file name joins downloadPath, the prefix, the yyyy-MM-dd date and ".log". The "file"
     * form field always names it "TMS_" plus the date, whatever prefix was passed.
     */
    private int uploadApplicationFiles(String url, String oppCode,String fileName) throws SDKExceptions, IOException{
            logger.info("downloadApplicationFiles / URL - " + url+ " oppCode - "+oppCode);      
            Data data = new Data();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            
        try{ 
 
                MultipartUtility multi = new MultipartUtility(url, "UTF-8");

                File f = new File( downloadPath+File.separator+fileName+dateFormat.format(date)+".log" );
                    multi.addFormField("file", "TMS_"+dateFormat.format(date)+".log");
                    multi.addFilePart("file", f);
                    
                multi.finish(); 
            JSONObject reqData =  new JSONObject();
            tmsTerminalCom tmsCom  = new tmsTerminalCom();
            try{
                // Only 010 fills in the tmsCom. For any other shared operationCode an unset
                // tmsTerminalCom would be passed to the listener.
                if     ( operationCode.equals(OPER_DISABLE_LOG) ) {
                    tmsCom.setStatus("00");
                    tmsCom.setOperationCode(OPER_DISABLE_LOG);
                    tmsCom.setMeaning("App Log Disabled");
                    tmsCom.setOperationPriority("01");
                    tmsCom.setDataVal("");
                }
                

                // interpretResponseToTerminal returns data unchanged, so this only logs the empty
                // Data object.
                Data dataIntepreted = interpretResponseToTerminal(data);
                logger.info("DataIntepreted CallAction " + dataIntepreted.toString());
                callOnActionRequired(tmsCom);   
            }
            catch( SDKExceptions | SDKHostException e ){
                logger.error(e.toString());
                e.printStackTrace();
                callOnErrorStateReport(e.toString());
            }  
            }catch(IOException e){
                logger.info(e.toString());
                e.printStackTrace();
                callOnErrorStateReport(e.toString());
                opSSopSF = "OPSF";
            }
        return 0;
    }     
  
  
    /**
     * Returns "00" if constructing a Client for the stored key server address throws nothing. On
     * any exception it sets and returns "OPSF". The caller reads the key itself from
     * Client.tleOrDebitKey afterwards.
     */
    private String downloadKeys(String oppCode) throws SDKExceptions{

        logger.info("Call downloadKeys  / ScriptDownloadlink - " + oppCode) ;   
        System.out.println("Call downloadKeys  / ScriptDownloadlink - " + oppCode) ;   
        try{

        System.out.println("keyDwnIp "+Client.keyDwnIp);
        System.out.println("keyDwnPort "+Client.keyDwnPort);
    
    Client client = new Client(Client.keyDwnIp, Client.keyDwnPort , true);
        
            }catch(Exception  e){
                logger.info(e.toString());
                e.printStackTrace();
                callOnErrorStateReport(e.toString());
                opSSopSF = "OPSF";
                return opSSopSF;
            }

        return "00";
    }   


    /** The response for the log files, which are uploaded: the debit key wiped. */
    private static String forLog(String jst) {
        // Masks only the string value after a "DebitKey" key written with no spaces around the
        // colon. For example, {"DebitKey":"ABCD","x":1} becomes {"DebitKey":"[WIPED]","x":1}.
        return jst.replaceAll("(\"DebitKey\":\")[^\"]*", "$1[WIPED]");
    }

    /**
     * Writes each byte as two lowercase hex digits. %02x treats a negative byte as unsigned, so -1
     * gives "ff" and 10 gives "0a".
     */
    private static String bytesToHex(byte[] hashInBytes) {

        StringBuilder sb = new StringBuilder();
        for (byte b : hashInBytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    
    /**
     * Reads two hex digits at a time and appends the char with that code, so "4142" gives "AB". An
     * odd-length input throws StringIndexOutOfBoundsException on the last pair.
     */
    private static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");
         
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
         
        return output.toString();
    }
    
      /**
       * Replaces any earlier error listener. Passing null turns error reporting off.
       */
      public void setOnErrorStateReport(OnErrorStateReport func) {
        listenerOnErrorState = func;
    }

    private void callOnErrorStateReport(String msg) {
        if(listenerOnErrorState != null){
            listenerOnErrorState.onErrorState(msg);
        }
    }

    /**
     * Null until setOnACtionRequired is called. Until then every action built by the echo loop is
     * dropped.
     */
    private OnActionRequired listenerOnActionRequired = null;

    public void setOnACtionRequired(OnActionRequired listener) {
        listenerOnActionRequired = listener;
    }

    private void callOnActionRequired(tmsTerminalCom d) {
        if (listenerOnActionRequired != null) {
            listenerOnActionRequired.onActionRequired(d);
        }
    }    

    private OnDataAqqRequired listenerOnDataAqqRequired = null;

    public void setOnDataAqqRequired(OnDataAqqRequired l) {
        listenerOnDataAqqRequired = l;
    }

    /**
     * Returns null when no listener is set. The echo loop then fails when it reads "alert" from
     * the result.
     */
    private JSONObject callOnDataAqqRequired(String oppCode) {
        if (listenerOnDataAqqRequired != null) {
            return listenerOnDataAqqRequired.onDataAqqRequired(oppCode);
        }
        return null;
    }    
    
}
