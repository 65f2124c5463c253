/*
 * Example: plays the part of the POS app that embeds the SDK, against the stand-ins of
 * stubs/servers (start them first, see README). TLE set-up, a sale with a DUKPT PIN and one with a
 * TPK PIN, a signature upload, then the TMS set-up and its operations through the callbacks.
 *
 *   mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=pos.SdkExample [-Dexec.args="AMOUNT PINBLOCK"]
 */
package pos;

import ALDEREN.CommonHeader;
import ALDEREN.INIT_SDK;
import ALDEREN.ISO_TXRX;
import ALDEREN.SignatureInfor;
import ALDEREN.Transactions;
import DORVERA.EPIC_SDK_API;
import DORVERA.tmsTerminalCom;
import com.quaberex.handler.MSecurityPKIHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import org.json.simple.JSONObject;

public class SdkExample {

    /**
     * The one TID goes into the terminal set-up, field 41 of each sale, the receipt, the TMS base
     * TID and the data callback's TID reply.
     */
    public static final String TID = "12345678";
    /** What the TMS callbacks received, in order. */
    public static final List<tmsTerminalCom> ACTIONS = Collections.synchronizedList(new ArrayList<tmsTerminalCom>());

    public static void main(String[] args) throws Exception {
        // A first argument replaces the twelve-digit amount, and a second replaces the clear PIN
        // block.
        String amount = args.length > 0 ? args[0] : "000000001000";
        String pinBlock = args.length > 1 ? args[1] : "0412AC89ABCDEF67";
        Properties settings = settings();
        // Each run gets a fresh temporary directory as the TMS download path, and its contents are
        // listed at the end.
        File dir = Files.createTempDirectory("pos-sdk").toFile();
        INIT_SDK sdk = sdk(settings, settings.getProperty("user.token"), dir);
        INIT_SDK.HOST_INFOR host = host(sdk, settings, "/host", "/signature");
        // The sales and the upload use the host keys this set-up stores. Its code is printed, not
        // checked, so they still run after a failed set-up.
        System.out.println("TLE set-up: " + sdk.initSdk(new ArrayList<INIT_SDK.HOST_INFOR>(Arrays.asList(host)), INIT_SDK.INIT_SDK_TLE));
        print("Sale, DUKPT PIN", sale(host, INIT_SDK.PIN_ENCRYPT_DYNAMIC_SDK, amount, pinBlock));
        print("Sale, TPK PIN", sale(host, INIT_SDK.PIN_ENCRYPT_STATIC_SDK, amount, pinBlock));
        print("Signature upload", upload(host));

        System.out.println("TMS set-up: " + tms(sdk, settings));
        // The tms.queue setting is a comma-separated list of operation codes; only the last one,
        // trimmed, is awaited. For example, "100, 200" waits for "200".
        String[] queue = settings.getProperty("tms.queue").split(",");
        String last = queue[queue.length - 1].trim();
        // The loop waits at most 120 × 500 ms, or 60 seconds, and ends early once done() sees the
        // code.
        for (int i = 0; i < 120 && !done(last); i++) {
            Thread.sleep(500);
        }
        System.out.println("Files saved under " + dir + ": " + Arrays.toString(dir.list()));
        // System.exit ends the JVM even if threads are still running.
        System.exit(0);
    }

    /**
     * Returns true as soon as any recorded action has this operation code; opCode must not be
     * null.
     */
    public static boolean done(String opCode) {
        synchronized (ACTIONS) {
            for (tmsTerminalCom d : ACTIONS) {
                if (opCode.equals(d.getOperationCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Properties settings() throws Exception {
        Properties p = new Properties();
        // The path is relative, so the program must run from the project root; a missing file
        // throws.
        try (InputStream in = new FileInputStream("stubs/stand-in.properties")) {
            p.load(in);
        }
        return p;
    }

    static URL url(Properties settings, String path) throws Exception {
        return new URL("http://127.0.0.1:" + settings.getProperty("http.port") + path);
    }

    /** The SDK as the app sets it up: mask, server key, terminal data, tokens, download path. */
    public static INIT_SDK sdk(Properties settings, String userToken, File downloadPath) {
        // These are static fields, so they apply to every SDK instance and are overwritten on each
        // call.
        MSecurityPKIHandler._XOR = settings.getProperty("xor.mask");
        MSecurityPKIHandler.serverDefaultPublicKey = settings.getProperty("rsa.public");
        INIT_SDK sdk = new INIT_SDK();
        sdk.setSERIAL_NUMBER("SN0001");
        INIT_SDK.setIMEI_NUM("356938035643809");
        sdk.setAPP_VERNUMBER("1.0.0");
        sdk.setTID_LIST(TID);
        sdk.setUSR_TOKEN_KEY(userToken);
        INIT_SDK.setAPPLICATION_MD5(settings.getProperty("app.md5"));
        sdk.setTms_TerminalDownldPth(downloadPath.getPath());
        return sdk;
    }

    public static INIT_SDK.HOST_INFOR host(INIT_SDK sdk, Properties settings, String hostPath, String signaturePath) throws Exception {
        // HOST_INFOR is an inner class, so it needs an INIT_SDK instance. Id 0 is the first host;
        // TleJobsTest gives a second host id 1.
        INIT_SDK.HOST_INFOR host = sdk.new HOST_INFOR();
        host.setHostId(0);
        host.setUrl(url(settings, hostPath));
        host.setSignatureUrl(url(settings, signaturePath));
        return host;
    }

    public static Transactions sale(INIT_SDK.HOST_INFOR host, int pinMode, String amount, String pinBlock) {
        ISO_TXRX iso = new ISO_TXRX();
        iso.setTPDU("6000010000");
        iso.setFEILD_1("0200");
        iso.setFEILD_2("4761739001010010");
        iso.setFEILD_3("000000");
        iso.setFEILD_4(amount);
        iso.setFEILD_11("000001");
        iso.setFEILD_22("051");
        iso.setFEILD_24("001");
        iso.setFEILD_25("00");
        iso.setFEILD_35("4761739001010010=22122011143804400000");
        iso.setFEILD_41(TID);
        iso.setFEILD_42("000000000012345");
        // Field 52 is set in the clear. As TleJobsTest shows, the returned transaction carries it
        // encrypted under the key that pinMode selects.
        iso.setFEILD_52(pinBlock);
        Transactions tran = new Transactions();
        tran.setTransType(CommonHeader.TXN_SALE);
        tran.setEncryptionFlag(true);
        // pinMode picks the PIN encryption: PIN_ENCRYPT_DYNAMIC_SDK for DUKPT or
        // PIN_ENCRYPT_STATIC_SDK for the TPK.
        tran.setPinEncryptionType(pinMode);
        tran.setIsoTxrx(iso);
        return tran.Transaction(tran, host);
    }

    public static Transactions upload(INIT_SDK.HOST_INFOR host) {
        SignatureInfor sig = new SignatureInfor();
        SignatureInfor.Receipt receipt = sig.new Receipt();
        receipt.setRRN("000000000001");
        receipt.setTID(TID);
        receipt.setImageData("iVBORw0KGgo=");
        // One receipt is added to the SignatureInfor's own list before it is sent.
        sig.getReceipt().add(receipt);
        Transactions tran = new Transactions();
        tran.setTransType(CommonHeader.TXN_FILE_UPLOAD);
        tran.setEncryptionFlag(true);
        tran.setSig(sig);
        return tran.Transaction(tran, host);
    }

    static void print(String what, Transactions t) {
        // Fields 37, 38 and 39 are printed only when the result carries an ISO message; the
        // response code is always printed.
        ISO_TXRX iso = t.getIsoTxrx();
        System.out.println(what + ": " + t.getResposeCode() + (iso == null ? ""
                : "  37=" + iso.getFEILD_37() + " 38=" + iso.getFEILD_38() + " 39=" + iso.getFEILD_39()));
    }

    /** The TMS settings and callbacks, then initSdk(null, INIT_SDK_TMS). */
    public static int tms(INIT_SDK sdk, Properties settings) throws Exception {
        sdk.setTms_HostIp("127.0.0.1");
        // A missing or non-numeric http.port makes parseInt throw before initSdk runs.
        sdk.setTmsPortNumber(Integer.parseInt(settings.getProperty("http.port")));
        sdk.setTms_TerminalSerialNumber("SN0001");
        sdk.setTms_TerminalBaseTID(TID);
        sdk.setTms_TerminalApplicationVersion("1.0.0");
        sdk.setTms_TerminalapplicationID("POS01");
        sdk.setTms_TerminalInstitueCode("001");
        sdk.setTms_TerminalInstanceCode("01");
        sdk.setTms_initOperationCode("100");
        sdk.setTms_TerminalHttpConnectionTimeOut("1");
        sdk.setTms_TerminalHttpReadTimeOut("20");
        sdk.setTms_TerminalEchoRequestFrequency("1");
        sdk.setTms_TerminalEmei("356938035643809");
        sdk.setTms_TerminalDevicemodel("X990");
        sdk.setTms_TerminalApplicationcode("POSAPP");
        sdk.setTms_FullUrl(url(settings, "/tms"));
        INIT_SDK.setTms_FullUrlUpload(url(settings, "/upload"));
        // Each action is printed and recorded, and the wait loop in main checks the recorded
        // actions.
        sdk.setOnActionRequiredFunc(d -> {
            System.out.println("OnActionRequired " + d.getOperationCode() + " " + d.getMeaning() + " " + d.getDataVal());
            ACTIONS.add(d);
        });
        // Every reply carries the alert entry, and only a TID request also gets the terminal's
        // TID.
        sdk.setOnDataAqqRequiredFunc(opCode -> {
            JSONObject data = new JSONObject();
            data.put("alert", "OPSS");
            if (opCode.equals(EPIC_SDK_API.OPER_TID_REQUEST)) {
                data.put("tids", TID);
            }
            return data;
        });
        sdk.setOnErrorStateReportFunc(msg -> System.out.println("OnErrorStateReport " + msg));
        // TMS set-up takes no host list, so null is passed.
        return sdk.initSdk(null, INIT_SDK.INIT_SDK_TMS);
    }
}
