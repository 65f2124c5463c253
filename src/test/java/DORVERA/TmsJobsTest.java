/*
 * Drives the TMS job queue end to end through SdkExample against the servers Fixture starts. The
 * first test waits for operation 010 to reach the app and then checks that the queued codes
 * arrived and the downloads match their sources byte for byte. It also checks that the TLE key
 * equals the key server's last key, the read timeout, and that the daily log files exist. It then
 * queues 009 and 005 and checks that the debit key stays out of the log. The second test makes TMS
 * set-up fail with unset URLs and makes a key download fail against a port with nothing listening.
 */
package DORVERA;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ALDEREN.INIT_SDK;
import ALDEREN.sdkresponsecode;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import pos.SdkExample;
import standin.Fixture;
import standin.StandIns;

/** TMS set-up and the queue 002, 001, 003, 004, 006, 015, 009, 010 of the settings. */
class TmsJobsTest {

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** The last action the app received for each operation code. */
    static Map<String, tmsTerminalCom> actions() {
        // The list is walked in order, so put keeps the later of two actions with one code; the
        // lock is held for the whole walk so that the iteration meets no concurrent change.
        Map<String, tmsTerminalCom> actions = new HashMap<String, tmsTerminalCom>();
        synchronized (SdkExample.ACTIONS) {
            for (tmsTerminalCom d : SdkExample.ACTIONS) {
                actions.put(d.getOperationCode(), d);
            }
        }
        return actions;
    }

    @Test
    void everyQueuedOperationReachesTheApp() throws Exception {
        StandIns standIns = Fixture.standIns();
        INIT_SDK sdk = Fixture.sdk(standIns.setting("user.token"));
        assertEquals(0, SdkExample.tms(sdk, SdkExample.settings()));
        // Polls every 500 ms for at most 120 rounds, about a minute, until 010 is done; the
        // assertions below run whether or not it finished in time.
        for (int i = 0; i < 120 && !SdkExample.done("010"); i++) {
            Thread.sleep(500);
        }
        Map<String, tmsTerminalCom> actions = actions();
        // The actual key set is the failure message, so a missing code shows which ones did
        // arrive.
        assertTrue(actions.keySet().containsAll(Arrays.asList("002", "001", "003", "004", "006", "015", "010")), actions.keySet().toString());
        // An empty queue shows that the server handed out every job.
        assertTrue(standIns.tms.queue.isEmpty());

        assertTrue(actions.get("002").getDataVal().toString().contains("\"tid\":\"" + SdkExample.TID + "\""));
        // The APK is stored in Fixture.dir under the fixed name X990.apk, not under its source
        // name.
        assertArrayEquals(bytes(new File("stubs/files/app.apk")), bytes(new File(Fixture.dir, "X990.apk")));
        assertArrayEquals(bytes(new File("stubs/files/script.s")), bytes(new File(Fixture.dir, "script.s")));
        assertEquals(standIns.keyServer.lastKey, ((JSONObject) actions.get("004").getDataVal()).get("tleKey"));

        // The field is private, so it is read by reflection; getInt(null) works only because the
        // field is static.
        Field readTimeout = EPIC_SDK_API.class.getDeclaredField("READ_TIMEOUT_DECONDS");
        readTimeout.setAccessible(true);
        assertEquals(15, readTimeout.getInt(null));

        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The daily logs are expected in the upload folder of the data directory, while the TMS
        // log read further down is in Fixture.dir.
        File upload = new File(standIns.setting("data.dir"), "upload");
        assertTrue(new File(upload, "TMS_" + day + ".log").exists());
        assertTrue(new File(upload, "TLESDK_" + day + ".log").exists());

        // with the log enabled again, a debit key reaches the app but not the log files
        synchronized (standIns.tms) {
            standIns.tms.queue.addAll(Arrays.asList("009", "005"));
        }
        for (int i = 0; i < 120 && !SdkExample.done("005"); i++) {
            Thread.sleep(500);
        }
        String debitKey = (String) ((JSONObject) actions().get("005").getDataVal()).get("DebitKey");
        // Thirty-two uppercase hex digits, a 16-byte key.
        assertTrue(debitKey.matches("[0-9A-F]{32}"));
        String log = new String(bytes(new File(Fixture.dir, "TMS_" + day + ".log")));
        assertTrue(log.contains("Call DebitKey Download"));
        // The log records that the download ran but never the key value itself.
        assertFalse(log.contains(debitKey));
    }

    @Test
    void setUpFailsWhenTheTmsUrlsAreUnsetAndAKeyDownloadThatCannotConnectIsNoSuccess() throws Exception {
        INIT_SDK sdk = Fixture.sdk(Fixture.standIns().setting("user.token"));
        URL tms = sdk.getTms_FullUrl();
        URL upload = INIT_SDK.getTms_FullUrlUpload();
        // The TMS URL and the static upload URL are saved and restored in finally because both are
        // shared with the other tests; the upload URL is static, so a null left there would reach
        // every SDK instance.
        try {
            sdk.setTms_FullUrl(null);
            // A null TMS URL makes initSdk with INIT_SDK_TMS report SDK_TMS_INIT_FAIL; further on,
            // a valid TMS URL with a null upload URL gives the same code.
            assertEquals(sdkresponsecode.SDK_TMS_INIT_FAIL, sdk.initSdk(null, INIT_SDK.INIT_SDK_TMS));
            sdk.setTms_FullUrl(new URL("http://127.0.0.1:" + Fixture.standIns().setting("http.port") + "/tms"));
            INIT_SDK.setTms_FullUrlUpload(null);
            assertEquals(sdkresponsecode.SDK_TMS_INIT_FAIL, sdk.initSdk(null, INIT_SDK.INIT_SDK_TMS));
        } finally {
            sdk.setTms_FullUrl(tms);
            INIT_SDK.setTms_FullUrlUpload(upload);
        }

        EPIC_SDK_API api = new EPIC_SDK_API();
        api.logger.disable();
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // nothing listening, so the key download's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Client.keyDwnPort = closed.getLocalPort();
        }
        Client.keyDwnIp = "127.0.0.1";
        Client.tleOrDebit = "004|1|{}";
        // downloadKeys is private and takes the operation code; any result other than "00" counts
        // as failure.
        Method downloadKeys = EPIC_SDK_API.class.getDeclaredMethod("downloadKeys", String.class);
        downloadKeys.setAccessible(true);
        assertNotEquals("00", downloadKeys.invoke(api, "004"));
    }
}
