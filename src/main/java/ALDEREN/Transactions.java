/*
 * Builds, encrypts and posts a transaction request to a host over HTTP, then turns the encrypted
 * JSON reply back into a result object. Transaction fills a common header. When an ISO_TXRX is
 * attached, it encrypts the PIN field, packs the message with packIsoPackect and carries it as a
 * hex buffer inside the ServerBean JSON. That JSON is encrypted with a per-host session taken from
 * INIT_SDK.hostKeyInfor and sent as hex in a "data" field. The reply is decrypted with the same
 * session and parsed, and any ISO message in it is unpacked by unpackIsoPacket into a fresh
 * Transactions. Static DUKPT key arrays and the KSN counter are shared by all instances and hosts.
 */
package ALDEREN;

import DUKPT.Dukpt;

import TLE.DESCryptotms;
import TLE.TLEKeyGenerationtms;
import TLE.TLEtms;

import com.google.gson.Gson;
import com.quaberex.handler.MSecurityEncrypt;
import com.quaberex.util.MSecurityClientSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.packager.ISO87BPackager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Used both as the transaction body carried inside ServerBean and as the result object that
 * Transaction returns. Gson skips static fields by default, so the key arrays and counter below
 * are never serialized.
 */
public class Transactions
{

    private PMKRequest pmkRequest;

    private LoginTokenRequest loginTokenRequest;

    private KeyDownload keyDwonload;

    private Transaction transaction;

    private ISO_TXRX isoTxrx;

    private TMS_CONN tmsconn;
    /**
     * In a request, the header's transaction type is read from the instance Transaction is called
     * on, while the file-upload checks read it from the passed tran. In a result, it is copied
     * from the reply header.
     */
    private int transType;
    private SignatureInfor sig;

    /**
     * Set from the reply's response code and left null when Transaction fails before a reply is
     * parsed.
     */
    private String resposeCode;
    private String responseDescription;

    private String isoPackect;
    /**
     * Passed to MSecurityEncrypt.packet_encrypte for the request body and read from the instance
     * Transaction is called on, not from tran.
     */
    private Boolean encryptionFlag;
    /**
     * Compared with INIT_SDK.PIN_ENCRYPT_DYNAMIC_SDK and PIN_ENCRYPT_STATIC_SDK to choose how
     * field 52 is encrypted; any other value sends field 52 as given.
     */
    private int pinEncryptionType;

    public int getPinEncryptionType() {
        return pinEncryptionType;
    }

    public void setPinEncryptionType(int pinEncryptionType) {
        this.pinEncryptionType = pinEncryptionType;
    }

    public Boolean getEncryptionFlag() {
        return encryptionFlag;
    }

    public void setEncryptionFlag(Boolean encryptionFlag) {
        this.encryptionFlag = encryptionFlag;
    }

    public ISO_TXRX getIsoTxrx() {
        return isoTxrx;
    }

    public void setIsoTxrx(ISO_TXRX isoTxrx) {
        this.isoTxrx = isoTxrx;
    }

    public String getIsoPackect() {
        return isoPackect;
    }

    public void setIsoPackect(String isoPackect) {
        this.isoPackect = isoPackect;
    }

    public String getResposeCode() {
        return resposeCode;
    }

    public void setResposeCode(String resposeCode) {
        this.resposeCode = resposeCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    public SignatureInfor getSig() {
        return sig;
    }

    public void setSig(SignatureInfor sig) {
        this.sig = sig;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public PMKRequest getPmkRequest() {
        return pmkRequest;
    }

    public void setPmkRequest(PMKRequest pmkRequest) {
        this.pmkRequest = pmkRequest;
    }

    public LoginTokenRequest getLoginTokenRequest() {
        return loginTokenRequest;
    }

    public void setLoginTokenRequest(LoginTokenRequest loginTokenRequest) {
        this.loginTokenRequest = loginTokenRequest;
    }

    public KeyDownload getKeyDwonload() {
        return keyDwonload;
    }

    public void setKeyDwonload(KeyDownload keyDwonload) {
        this.keyDwonload = keyDwonload;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public TMS_CONN getTmsconn() {
        return tmsconn;
    }

    public void setTmsconn(TMS_CONN tmsconn) {
        this.tmsconn = tmsconn;
    }

    /**
     * Non-static inner holder for the keyInfor and applicationMd5 strings, serialized inside the
     * request JSON when set through setPmkRequest.
     */
    public class PMKRequest
    {
        private String keyInfor;
        private String applicationMd5;

        public String getApplicationMd5() {
            return applicationMd5;
        }

        public void setApplicationMd5(String applicationMd5) {
            this.applicationMd5 = applicationMd5;
        }

        public String getKeyInfor() {
            return keyInfor;
        }

        public void setKeyInfor(String keyInfor) {
            this.keyInfor = keyInfor;
        }

    }

    /**
     * Non-static inner holder for the userName, password and tids strings, serialized inside the
     * request JSON when set through setLoginTokenRequest.
     */
    public class LoginTokenRequest
    {
        private String userName;
        private String password;
        private String tids;

        public String getTids() {
            return tids;
        }

        public void setTids(String tids) {
            this.tids = tids;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

    }

    /**
     * Empty non-static inner type; a KeyDownload set on the instance serializes as an empty JSON
     * object.
     */
    public class KeyDownload {

    }

    /**
     * Sends tran to the host described by hstinf and returns a new Transactions holding the
     * reply's code, description, type and unpacked ISO message. The PIN mode, signature,
     * encryption flag and header type come from this instance, while the ISO data, body and
     * file-upload choice come from tran. tran itself is changed: fields 52 and 57 are rewritten
     * and its ISO_TXRX is replaced by a packed Transaction. Any exception, such as a missing
     * hostKeyInfor entry, yields a result whose description is the exception text.
     */
    public Transactions Transaction(Transactions tran, INIT_SDK.HOST_INFOR hstinf) {
        System.out.println("ALDEREN.Transactions ----------------- Start");
        INIT_SDK.logr.info("ALDEREN.Transactions ----------------- Start");
        System.out.println(" Host Id - "+hstinf.getHostId() + "  "+hstinf.url);
        INIT_SDK.logr.info(" Host Id - "+hstinf.getHostId() + "  "+hstinf.url);
        ServerBean sb = new ServerBean();
        Date date = new Date();
        // The timestamp uses the JVM default time zone, 24-hour clock and a space between date and
        // time.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        INIT_SDK iniSdk = new INIT_SDK();
        // The reply is built into this fresh object, so the caller's tran keeps only the
        // request-side changes.
        Transactions tran1 = new Transactions();
        Transaction isoTran = new Transaction();
        try {
            HttpURLConnection connection = null;
            CommonHeader hd = new CommonHeader();
            hd.setDatetime(dateFormat.format(date));
            hd.setDevice_type(1);
            hd.setRequestId(iniSdk.get32BitUniqueNum(iniSdk.getSERIAL_NUMBER()));
            hd.setTxnType(getTransType());
            hd.setUserToken(INIT_SDK.USR_TOKEN_KEY);
            hd.setDeviceId(iniSdk.getDeviceUUid());
            // File uploads use the host's signature login token; every other type uses the session
            // login token. The same split picks the session client and URL below.
            if (tran.getTransType() == CommonHeader.TXN_FILE_UPLOAD)
                hd.setLoginToken(INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).getSIGNATURE_SESION_LOGIN_TOKEN());
            else
                hd.setLoginToken(INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).getSESION_LOGIN_TOKEN());

            // Only requests carrying an ISO_TXRX get PIN encryption and packing; other requests
            // send tran's body as is.
            if (tran.getIsoTxrx() != null) {
                System.out.println("ISO Packet Available in Request ");
                INIT_SDK.logr.info("ISO Packet Available in Request ");
                // The dynamic branch reloads the host's initial key and KSN from hex into the
                // static slots and advances the counter through createKsnDynamic_. It then derives
                // a DUKPT key and replaces the clear hex in field 52 with its triple-DES
                // encryption in hex. Host ids index 128-row arrays, so ids outside 0..127 throw.
                if ((tran.getIsoTxrx().getFEILD_52() != null) && getPinEncryptionType() == INIT_SDK.PIN_ENCRYPT_DYNAMIC_SDK) {
                    System.out.println("PIN_ENCRYPT_DYNAMIC");
                    INIT_SDK.logr.info("PIN_ENCRYPT_DYNAMIC");
                    new TLEtms();
                    // Each call replaces the host's whole row with the decoded bytes, so the
                    // preallocated 128-byte rows are discarded.
                    bdk[hstinf.getHostId()]=ISOUtil.hex2byte(INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).initialKey);
                    ksn[hstinf.getHostId()]=ISOUtil.hex2byte(INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).initialKsn);
                    byte[] key = Dukpt.computeKey(bdk[hstinf.getHostId()],createKsnDynamic_(ksn[hstinf.getHostId()]));
                    tran.getIsoTxrx().setFEILD_52(ISOUtil.hexString(Dukpt.encryptTripleDes(key, Dukpt.toByteArray(tran.getIsoTxrx().getFEILD_52()))));
                }
                else if ((tran.getIsoTxrx().getFEILD_52() != null) && getPinEncryptionType() == INIT_SDK.PIN_ENCRYPT_STATIC_SDK) {
                    // The static branch replaces field 52 with the result of 3DES CBC encryption
                    // under the host's getTpk() key.
                    tran.getIsoTxrx().setFEILD_52(DESCryptotms.encrypt3DesWithCBCTLEPadding(tran.getIsoTxrx().getFEILD_52(),INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).getTpk()));
                }

                System.out.println("TLE Header ---------"+TLEKeyGenerationtms.szTLE_Header());
                // Field 57 is always overwritten with this fixed hex string, replacing any value
                // the caller supplied.
                tran.getIsoTxrx().setFEILD_57("00020000010007E0000101020400000152000791E000000103085200079100000000000000");
                // The buffer is the TPDU followed by the packed message in hex, stored in a new
                // Transaction on tran.
                isoTran.setMessageBuffer(packIsoPackect(tran.getIsoTxrx()));
                tran.setTransaction(isoTran);
                // Clearing the field-by-field object leaves only the packed buffer in the JSON,
                // not the individual ISO fields.
                tran.isoTxrx = null;
            }
            sb.setCommonHeader(hd);
            sb.setSignature(getSig());
            sb.setTransaction(tran);
            // Serialized after the ISO handling above, so the JSON holds the encrypted field 52
            // and the packed buffer.
            String json = new Gson().toJson(sb);
            System.out.println("ALDEREN.Transaction() Request length " + json.length());
            INIT_SDK.logr.info("ALDEREN.Transaction() Request length -->>" + json.length());
            MSecurityClientSession secClient=null;
            if (tran.getTransType() == CommonHeader.TXN_FILE_UPLOAD)
            {
                System.out.println("TXN_FILE_UPLOAD ----->>>>>>>>>1");
                INIT_SDK.logr.info("TXN_FILE_UPLOAD ----->>>>>>>>>1");
                secClient =INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).getSignatureSecuClientSes();
            }
            else
                secClient =INIT_SDK.hostKeyInfor.get(hstinf.getHostId()).getSecuClientSes();
            // json.getBytes uses the platform default charset. secClient is kept because the same
            // session must decrypt the reply.
            byte[] snd = MSecurityEncrypt.packet_encrypte(json.getBytes(), getEncryptionFlag(),secClient);

            if (tran.getTransType() == CommonHeader.TXN_FILE_UPLOAD) {
                System.out.println("TXN_FILE_UPLOAD ----->>>>>>>>>2");
                // File uploads post to the host's signature URL; all other types post to its main
                // URL.
                connection = (HttpURLConnection) hstinf.signatureUrl.openConnection();
                System.out.println("hstin.url" + hstinf.signatureUrl.toString());
                INIT_SDK.logr.info("hstin.url Signature" + hstinf.signatureUrl.toString());
            }
            else
            {
                connection = (HttpURLConnection) hstinf.url.openConnection();
                System.out.println("hstin.url" + hstinf.url.toString());
                INIT_SDK.logr.info("hstin.url" + hstinf.url.toString());
            }
            connection.setRequestMethod("POST");
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Both timeouts are 10000 ms; a slow host raises an exception and ends in the catch
            // block with that text as the description.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            JSONObject jsn = new JSONObject();
            System.out.println(ISOUtil.hexString(snd));
            // The wire body is a JSON object whose only key, "data", holds the encrypted bytes as
            // hex.
            jsn.put("data", ISOUtil.hexString(snd));
            System.out.println(jsn.toJSONString());
            osw.write(jsn.toString());
            System.out.println("Write Done");
            INIT_SDK.logr.info("Transaction Write Done");
            // getOutputStream already opened the connection, so the connect() call below has no
            // further effect.
            osw.flush();
            osw.close();
            os.close();
            connection.connect();
            int respCode = connection.getResponseCode();
            System.out.println("connection.getResponseCode " + respCode);
            INIT_SDK.logr.info("connection.getResponseCode " + respCode);
            if (respCode != HttpURLConnection.HTTP_OK) {
                System.out.println("HTTP_OK");
                INIT_SDK.logr.info("HTTP_OK");
            }
            // HttpURLConnection throws here for statuses of 400 and above, which routes the
            // failure to the catch block.
            InputStream inpStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inpStream));
            String curLine;
            StringBuilder response = new StringBuilder();
            // readLine drops line breaks, so the reply is joined into one line before JSON
            // parsing.
            while((curLine = in.readLine()) != null) {
                response.append(curLine);
                System.out.println("Wait For Resp ----");
                INIT_SDK.logr.info("Wait For Resp ----");
            }
            in.close();
            System.out.println(" Response -> "+response);
            JSONParser jPaser = new JSONParser();
            JSONObject jsonObj = (JSONObject) jPaser.parse(response.toString());
            // The reply mirrors the request: the hex "data" value is decrypted with the same
            // session into another hex string, which is decoded into the JSON text. A missing
            // "data" key throws a NullPointerException here.
            String res = jsonObj.get("data").toString();
            String rcv = MSecurityEncrypt.packet_decrypte(ISOUtil.hex2byte(res),secClient);
            // Decodes with the platform default charset.
            String jst = new String(ISOUtil.hex2byte(rcv));
            System.out.println("jst length "+jst.length());
            INIT_SDK.logr.info("ALDEREN.Transaction() Resonse length -->>" + jst.length());
            // A reply without a response section throws on the next lines and ends in the catch
            // block.
            ServerBean srp = new Gson().fromJson(jst, ServerBean.class);
            System.out.println("Response code " + srp.getResponse().getResponseCode());
            System.out.println("Response desc " + srp.getResponse().getResponseDesc());
            INIT_SDK.logr.info("Response code " + srp.getResponse().getResponseCode());
            INIT_SDK.logr.info("Response desc " + srp.getResponse().getResponseDesc());
            tran1.setResposeCode(srp.getResponse().getResponseCode());
            tran1.setResponseDescription(srp.getResponse().getResponseDesc());
            // The result's type comes from the reply header, not from the request.
            tran1.setTransType(srp.getCommonHeader().getTxnType());
            if (srp.getResponse().getResponseMessage() != null) {
                System.out.println("ISO Packet Available in Response ");
                INIT_SDK.logr.info("ISO Packet Available in Response ");
                // The first ten characters of the response message are dropped before unpacking,
                // while the full string is kept as the raw packet. A message shorter than ten
                // characters throws.
                tran1.setIsoTxrx(unpackIsoPacket(srp.getResponse().getResponseMessage().substring(10, srp.getResponse().getResponseMessage().length()), srp.getResponse().getResponseMessage()));
            }
            System.out.println("getTransaction "+tran1.toString());
            INIT_SDK.logr.info("tran1 "+tran1.toString());
            System.out.println("ALDEREN.INIT_SDK.Transaction()-------------------- End");
            INIT_SDK.logr.info("ALDEREN.INIT_SDK.Transaction()-------------------- End");
        } catch (Exception ex) {
            ex.printStackTrace();
            INIT_SDK.logr.error("ALDEREN.INIT_SDK.Transaction() Error " + ex.toString());
            // Only the description is set on failure; the code stays null and the type stays 0.
            tran1.setResponseDescription(ex.toString());
        }
        System.out.println("ALDEREN.Transactions----------------- End");
        return tran1;
    }

    /**
     * Builds a binary ISO 8583 message with jPOS's ISO87BPackager and returns getTPDU() followed
     * by the packed bytes in hex. FEILD_1 becomes the MTI in field 0. In jPOS, setting a null
     * string leaves the field unset, so only non-null fields are packed. If packing throws
     * ISOException, it is logged and isoPackData is still null when the return line runs.
     */
    public String packIsoPackect(ISO_TXRX iso) {
        byte[] isoPackData = null;
        ISOMsg isoMsg = new ISOMsg();
        try {
            ISO87BPackager packager = new ISO87BPackager();
            isoMsg.setPackager(packager);
            isoMsg.set(0, iso.getFEILD_1());
            isoMsg.set(2, iso.getFEILD_2());
            isoMsg.set(3, iso.getFEILD_3());
            isoMsg.set(4, iso.getFEILD_4());
            isoMsg.set(5, iso.getFEILD_5());
            isoMsg.set(6, iso.getFEILD_6());
            isoMsg.set(7, iso.getFEILD_7());
            isoMsg.set(8, iso.getFEILD_8());
            isoMsg.set(9, iso.getFEILD_9());
            isoMsg.set(10, iso.getFEILD_10());
            isoMsg.set(11, iso.getFEILD_11());
            isoMsg.set(12, iso.getFEILD_12());
            isoMsg.set(13, iso.getFEILD_13());
            isoMsg.set(14, iso.getFEILD_14());
            isoMsg.set(15, iso.getFEILD_15());
            isoMsg.set(16, iso.getFEILD_16());
            isoMsg.set(17, iso.getFEILD_17());
            isoMsg.set(18, iso.getFEILD_18());
            isoMsg.set(19, iso.getFEILD_19());
            isoMsg.set(20, iso.getFEILD_20());
            isoMsg.set(21, iso.getFEILD_21());
            isoMsg.set(22, iso.getFEILD_22());
            isoMsg.set(23, iso.getFEILD_23());
            isoMsg.set(24, iso.getFEILD_24());
            isoMsg.set(25, iso.getFEILD_25());
            isoMsg.set(26, iso.getFEILD_26());
            isoMsg.set(27, iso.getFEILD_27());
            isoMsg.set(28, iso.getFEILD_28());
            isoMsg.set(29, iso.getFEILD_29());
            isoMsg.set(30, iso.getFEILD_30());
            isoMsg.set(31, iso.getFEILD_31());
            isoMsg.set(32, iso.getFEILD_32());
            isoMsg.set(33, iso.getFEILD_33());
            isoMsg.set(34, iso.getFEILD_34());
            isoMsg.set(35, iso.getFEILD_35());
            isoMsg.set(36, iso.getFEILD_36());
            isoMsg.set(37, iso.getFEILD_37());
            isoMsg.set(38, iso.getFEILD_38());
            isoMsg.set(39, iso.getFEILD_39());
            isoMsg.set(40, iso.getFEILD_40());
            isoMsg.set(41, iso.getFEILD_41());
            isoMsg.set(42, iso.getFEILD_42());
            isoMsg.set(43, iso.getFEILD_43());
            isoMsg.set(44, iso.getFEILD_44());
            isoMsg.set(45, iso.getFEILD_45());
            isoMsg.set(46, iso.getFEILD_46());
            isoMsg.set(47, iso.getFEILD_47());
            isoMsg.set(48, iso.getFEILD_48());
            isoMsg.set(49, iso.getFEILD_49());
            isoMsg.set(50, iso.getFEILD_50());
            isoMsg.set(51, iso.getFEILD_51());
            // Field 52 is decoded from hex to raw bytes before it is set, so hex2byte is called
            // only when a value exists; otherwise the field stays unset.
            if (iso.getFEILD_52() != null)
                isoMsg.set(52, ISOUtil.hex2byte(iso.getFEILD_52()));
            isoMsg.set(53, iso.getFEILD_53());
            isoMsg.set(54, iso.getFEILD_54());
            isoMsg.set(55, iso.getFEILD_55());
            isoMsg.set(56, iso.getFEILD_56());
            isoMsg.set(57, iso.getFEILD_57());
            isoMsg.set(58, iso.getFEILD_58());
            isoMsg.set(59, iso.getFEILD_59());
            isoMsg.set(60, iso.getFEILD_60());
            isoMsg.set(61, iso.getFEILD_61());
            isoMsg.set(62, iso.getFEILD_62());
            isoMsg.set(63, iso.getFEILD_63());
            isoMsg.set(64, iso.getFEILD_64());
            // Logged before packing, with PAN, track and PIN fields masked by logValue.
            logISOMsg(isoMsg, 0);
            isoPackData = isoMsg.pack();
        } catch (ISOException ex) {
            Logger.getLogger(Transactions.class.getName()).log(Level.SEVERE, null, ex);
            INIT_SDK.logr.error("Packed ISO Packect -->> Error " + ex.toString());
        }
        return iso.getTPDU() + ISOUtil.hexString(isoPackData);
    }

    /**
     * Unpacks the hex in iso with the same packager and copies each present string field into a
     * new ISO_TXRX, storing rawPackect untouched as RAW_PACKECT. On any exception, the fields
     * copied before the failure plus RAW_PACKECT are returned, and the error is only logged.
     */
    public ISO_TXRX unpackIsoPacket(String iso, String rawPackect) {
        System.out.println("ALDEREN.Transactions.unpackIsoPacket()");
        ISO_TXRX unpacked = new ISO_TXRX();
        try {
            unpacked.setRAW_PACKECT(rawPackect);
            ISO87BPackager packager = new ISO87BPackager();
            ISOMsg isom = new ISOMsg();
            isom.setPackager(packager);
            isom.unpack(ISOUtil.hex2byte(iso));
            logISOMsg(isom, 1);
            // The loop runs up to and including getMaxField. hasField skips absent fields, and the
            // null check skips fields with no string value.
            for (int i = 0; i <= isom.getMaxField(); i++) {
                if (isom.hasField(i) && isom.getString(i) != null) {
                    String valueOfFeild = isom.getString(i);
                    switch (i) {
                        // Fields 0 and 1 both write FEILD_1, so the MTI lands where packIsoPackect
                        // reads it. A string in field 1, reached later in the loop, would replace
                        // it.
                        case 0:
                        case 1:
                            unpacked.setFEILD_1(valueOfFeild);
                            break;
                        case 2:
                            unpacked.setFEILD_2(valueOfFeild);
                            break;
                        case 3:
                            unpacked.setFEILD_3(valueOfFeild);
                            break;
                        case 4:
                            unpacked.setFEILD_4(valueOfFeild);
                            break;
                        case 5:
                            unpacked.setFEILD_5(valueOfFeild);
                            break;
                        case 6:
                            unpacked.setFEILD_6(valueOfFeild);
                            break;
                        case 7:
                            unpacked.setFEILD_7(valueOfFeild);
                            break;
                        case 8:
                            unpacked.setFEILD_8(valueOfFeild);
                            break;
                        case 9:
                            unpacked.setFEILD_9(valueOfFeild);
                            break;
                        case 10:
                            unpacked.setFEILD_10(valueOfFeild);
                            break;
                        case 11:
                            unpacked.setFEILD_11(valueOfFeild);
                            break;
                        case 12:
                            unpacked.setFEILD_12(valueOfFeild);
                            break;
                        case 13:
                            unpacked.setFEILD_13(valueOfFeild);
                            break;
                        case 14:
                            unpacked.setFEILD_14(valueOfFeild);
                            break;
                        case 15:
                            unpacked.setFEILD_15(valueOfFeild);
                            break;
                        case 16:
                            unpacked.setFEILD_16(valueOfFeild);
                            break;
                        case 17:
                            unpacked.setFEILD_17(valueOfFeild);
                            break;
                        case 18:
                            unpacked.setFEILD_18(valueOfFeild);
                            break;
                        case 19:
                            unpacked.setFEILD_19(valueOfFeild);
                            break;
                        case 20:
                            unpacked.setFEILD_20(valueOfFeild);
                            break;
                        case 21:
                            unpacked.setFEILD_21(valueOfFeild);
                            break;
                        case 22:
                            unpacked.setFEILD_22(valueOfFeild);
                            break;
                        case 23:
                            unpacked.setFEILD_23(valueOfFeild);
                            break;
                        case 24:
                            unpacked.setFEILD_24(valueOfFeild);
                            break;
                        case 25:
                            unpacked.setFEILD_25(valueOfFeild);
                            break;
                        case 26:
                            unpacked.setFEILD_26(valueOfFeild);
                            break;
                        case 27:
                            unpacked.setFEILD_27(valueOfFeild);
                            break;
                        case 28:
                            unpacked.setFEILD_28(valueOfFeild);
                            break;
                        case 29:
                            unpacked.setFEILD_29(valueOfFeild);
                            break;
                        case 30:
                            unpacked.setFEILD_30(valueOfFeild);
                            break;
                        case 31:
                            unpacked.setFEILD_31(valueOfFeild);
                            break;
                        case 32:
                            unpacked.setFEILD_32(valueOfFeild);
                            break;
                        case 33:
                            unpacked.setFEILD_33(valueOfFeild);
                            break;
                        case 34:
                            unpacked.setFEILD_34(valueOfFeild);
                            break;
                        case 35:
                            unpacked.setFEILD_35(valueOfFeild);
                            break;
                        case 36:
                            unpacked.setFEILD_36(valueOfFeild);
                            break;
                        case 37:
                            unpacked.setFEILD_37(valueOfFeild);
                            break;
                        case 38:
                            unpacked.setFEILD_38(valueOfFeild);
                            break;
                        case 39:
                            unpacked.setFEILD_39(valueOfFeild);
                            break;
                        case 40:
                            unpacked.setFEILD_40(valueOfFeild);
                            break;
                        case 41:
                            unpacked.setFEILD_41(valueOfFeild);
                            break;
                        case 42:
                            unpacked.setFEILD_42(valueOfFeild);
                            break;
                        case 43:
                            unpacked.setFEILD_43(valueOfFeild);
                            break;
                        case 44:
                            unpacked.setFEILD_44(valueOfFeild);
                            break;
                        case 45:
                            unpacked.setFEILD_45(valueOfFeild);
                            break;
                        case 46:
                            unpacked.setFEILD_46(valueOfFeild);
                            break;
                        case 47:
                            unpacked.setFEILD_47(valueOfFeild);
                            break;
                        case 48:
                            unpacked.setFEILD_48(valueOfFeild);
                            break;
                        case 49:
                            unpacked.setFEILD_49(valueOfFeild);
                            break;
                        case 50:
                            unpacked.setFEILD_50(valueOfFeild);
                            break;
                        case 51:
                            unpacked.setFEILD_51(valueOfFeild);
                            break;
                        case 52:
                            unpacked.setFEILD_52(valueOfFeild);
                            break;
                        case 53:
                            unpacked.setFEILD_53(valueOfFeild);
                            break;
                        case 54:
                            unpacked.setFEILD_54(valueOfFeild);
                            break;
                        case 55:
                            unpacked.setFEILD_55(valueOfFeild);
                            break;
                        case 56:
                            unpacked.setFEILD_56(valueOfFeild);
                            break;
                        case 57:
                            unpacked.setFEILD_57(valueOfFeild);
                            break;
                        case 58:
                            unpacked.setFEILD_58(valueOfFeild);
                            break;
                        case 59:
                            unpacked.setFEILD_59(valueOfFeild);
                            break;
                        case 60:
                            unpacked.setFEILD_60(valueOfFeild);
                            break;
                        case 61:
                            unpacked.setFEILD_61(valueOfFeild);
                            break;
                        case 62:
                            unpacked.setFEILD_62(valueOfFeild);
                            break;
                        case 63:
                            unpacked.setFEILD_63(valueOfFeild);
                            break;
                        case 64:
                            unpacked.setFEILD_64(valueOfFeild);
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            INIT_SDK.logr.error("UnPacked ISO Packect rawPackect  Error -->> " + ex.toString());
        }
        return unpacked;
    }

    /**
     * Prints and logs the MTI and each present field from 1 upward, under a request header when
     * txRx is 0 and a response header for any other value. An ISOException stops the listing, and
     * the finally block always writes the closing divider.
     */
    private static void logISOMsg(ISOMsg msg, int txRx) {
        if (txRx == 0) {
            System.out.println("----REQUEST ISO MESSAGE-----");
            INIT_SDK.logr.info("----REQUEST ISO MESSAGE-----");
        } else {
            System.out.println("----RESPONSE ISO MESSAGE----");
            INIT_SDK.logr.info("----RESPONSE ISO MESSAGE-----");
        }
        try {
            System.out.println("  MTI : " + msg.getMTI());
            INIT_SDK.logr.info("  MTI : " + msg.getMTI());
            for (int i = 1; i <= msg.getMaxField(); i++) {
                if (msg.hasField(i)) {
                    System.out.println("    Field-" + i + " : " + logValue(msg, i));
                    INIT_SDK.logr.info("    Field-" + i + " : " + logValue(msg, i));
                }
            }
        } catch (ISOException e) {
            e.printStackTrace();
        } finally {
            System.out.println("--------------------");
            INIT_SDK.logr.info("--------------------");
        }
    }

    /**
     * Returns the text to log for one field. Fields 2 and 35 go through ISOUtil.protect, which
     * masks most digits, and fields 45 and 52 become a fixed placeholder. Other fields are
     * returned as is, and a null value returns null.
     */
    private static String logValue(ISOMsg msg, int field) {
        String value = msg.getString(field);
        if (value == null)
            return null;
        switch (field) {
            case 2:
            case 35:
                return ISOUtil.protect(value);
            case 45:
            case 52:
                return "[WIPED]";
            default:
                return value;
        }
    }

    /**
     * Per-host DUKPT base key and KSN, indexed by host id and shared by every instance.
     * Transaction replaces a host's row with decoded initial values before each dynamic PIN
     * encryption.
     */
    static byte[][] bdk = new byte[128][128];
    static byte[][] ksn = new byte[128][128];
    /**
     * Counter state shared across all hosts and instances. Only the first createKsnDynamic_ call
     * since class load seeds ksnCount from its argument; later calls just increment it.
     */
    static boolean firstTimeKsn = true;
    static long ksnCount = 0;

    /**
     * Derives a key from bdk and ksn with Dukpt.computeKey, stores it in the static bdk row for
     * hostIndex (replacing that host's base key) and returns it. ksn is printed before and after
     * the derivation.
     */
    public static byte[] uniqueSessionKeyPerTran_(byte[] bdk, byte[] ksn, int hostIndex) throws Exception {
        System.out.println("ksn > " + Dukpt.toHex(ksn));
        byte[] key = Dukpt.computeKey(bdk, ksn);
        Transactions.bdk[hostIndex] = key;
        System.out.println("ksn Future  > " + Dukpt.toHex(ksn));
        return key;
    }

    /**
     * Builds the next KSN by keeping the first 15 hex digits of ksn as keyindex and replacing the
     * rest with the shared counter. The result therefore changes on every call, even when the same
     * KSN is passed in. A KSN shorter than 15 hex digits throws.
     */
    public byte[] createKsnDynamic_(byte[] ksn) {
        String Ksn = Dukpt.toHex(ksn);
        String keyindex = Ksn.substring(0, 15);
        String count = Ksn.substring(15);
        // On the first call, a KSN ending in 00005 gives a count of 5. Each later call yields 6, 7
        // and so on, whatever its argument holds.
        if (firstTimeKsn) {
            ksnCount = Long.parseLong(count, 16);
        } else {
            ksnCount = ksnCount + 1;
        }
        // A count with exactly ten set bits is skipped: 0x3FF, which has ten, becomes 0x400. The
        // check runs once, so a bumped value is not checked again.
        if (Long.bitCount(ksnCount) == 10) {
            ksnCount = ksnCount + 1;
        }
        // Pads to five uppercase hex digits, so 0x400 gives 00400. Values above 0xFFFFF print six
        // or more digits and lengthen the KSN.
        String newcount = String.format("%05X", ksnCount);
        String newksn = keyindex + newcount;
        System.out.println("createKsnDynamic - " + newksn);
        // Cleared only after a KSN has been built, so if the first call fails to parse its count,
        // the next call seeds the counter again.
        firstTimeKsn = false;
        return Dukpt.toByteArray(newksn);
    }
}
