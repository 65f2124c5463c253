package ALDEREN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DUKPT.Dukpt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import pos.SdkExample;
import standin.Fixture;

/** TLE set-up, sales and signature upload through the example's calls, against the stand-ins in-process. */
class TleJobsTest {

    /**
     * This is the same PIN block that the example uses by default.
     */
    static final String PIN_BLOCK = "0412AC89ABCDEF67";
    Properties settings;

    /**
     * Builds an SDK through Fixture with the given token, then sets up one host with id 0,
     * returning initSdk's code.
     */
    int setUp(String userToken, String signaturePath) throws Exception {
        INIT_SDK sdk = Fixture.sdk(userToken);
        return sdk.initSdk(new ArrayList<INIT_SDK.HOST_INFOR>(Arrays.asList(SdkExample.host(sdk, settings, "/host", signaturePath))), INIT_SDK.INIT_SDK_TLE);
    }

    /**
     * The new INIT_SDK only anchors the inner HOST_INFOR, since the keys it uses are static.
     */
    INIT_SDK.HOST_INFOR host(String signaturePath) throws Exception {
        return SdkExample.host(new INIT_SDK(), settings, "/host", signaturePath);
    }

    @BeforeEach
    void standIns() throws Exception {
        settings = SdkExample.settings();
        Fixture.standIns();
    }

    @Test
    void setUpKeepsTheHostKeysOrReturnsTheFailureCode() throws Exception {
        // With an unknown token, the code tells whether the host or the signature host failed its
        // PMK step.
        assertEquals(sdkresponsecode.SDK_TLE_PMK_FAIL, setUp("UNKNOWN-TOKEN", "/host"));
        assertEquals(sdkresponsecode.SDK_SIGNATURE_PMK_FAIL, setUp("UNKNOWN-TOKEN", "/signature"));
        PrintStream console = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Console output is captured to prove the stored keys are never printed; finally restores
        // the console even if the assertion fails.
        System.setOut(new PrintStream(shown, true));
        try {
            assertEquals(sdkresponsecode.SUCCES, setUp(settings.getProperty("user.token"), "/signature"));
        } finally {
            System.setOut(console);
        }
        INIT_SDK.HOST_KEY_INFOR keys = INIT_SDK.hostKeyInfor.get(0);
        assertTrue(keys.getInitialKey().matches("[0-9A-F]{32}"));
        // one entry a host, and the keys are not shown
        assertNotSame(keys, INIT_SDK.hostKeyInfor.get(1));
        assertFalse(shown.toString().contains(keys.getInitialKey()) || shown.toString().contains(keys.getTpk()));
    }

    @Test
    void aHostWhosePmkFailsKeepsItsIndexAndTheNextHostLogsIn() throws Exception {
        INIT_SDK sdk = Fixture.sdk(settings.getProperty("user.token"));
        INIT_SDK.HOST_INFOR down = SdkExample.host(sdk, settings, "/down", "/down");
        INIT_SDK.HOST_INFOR up = SdkExample.host(sdk, settings, "/host", "/signature");
        up.setHostId(1);
        // The failing first host decides the returned code, yet set-up goes on to log in the
        // second host.
        assertEquals(sdkresponsecode.SDK_TLE_PMK_FAIL, sdk.initSdk(new ArrayList<INIT_SDK.HOST_INFOR>(Arrays.asList(down, up)), INIT_SDK.INIT_SDK_TLE));
        // Index 0 stays with the failed host, and its token stays null.
        assertEquals(null, INIT_SDK.hostKeyInfor.get(0).getSESION_LOGIN_TOKEN());
        assertTrue(INIT_SDK.hostKeyInfor.get(1).getSESION_LOGIN_TOKEN() != null);
        assertTrue(INIT_SDK.hostKeyInfor.get(1).getSIGNATURE_SESION_LOGIN_TOKEN() != null);
        assertEquals("00", SdkExample.upload(up).getResposeCode());
    }

    @Test
    void salesCarryThePinBlockEncryptedByDukptOrTheTpk() throws Exception {
        assertEquals(0, setUp(settings.getProperty("user.token"), "/signature"));
        INIT_SDK.HOST_KEY_INFOR keys = INIT_SDK.hostKeyInfor.get(0);

        Transactions dukpt = SdkExample.sale(host("/signature"), INIT_SDK.PIN_ENCRYPT_DYNAMIC_SDK, "000000001000", PIN_BLOCK);
        assertEquals("00", dukpt.getIsoTxrx().getFEILD_39());
        // The KSN is rebuilt from the first 15 hex digits of the initial KSN plus the counter as 5
        // hex digits; a ksnCount of 1 gives ...00001.
        String ksn = keys.getInitialKsn().substring(0, 15) + String.format("%05X", Transactions.ksnCount);
        byte[] key = Dukpt.computeKey(Dukpt.toByteArray(keys.getInitialKey()), Dukpt.toByteArray(ksn));
        // The returned field 52 must decrypt to the clear PIN block under the DUKPT key for that
        // KSN.
        assertEquals(PIN_BLOCK, Dukpt.toHex(Dukpt.decryptTripleDes(key, Dukpt.toByteArray(dukpt.getIsoTxrx().getFEILD_52()))));

        Transactions tpk = SdkExample.sale(host("/signature"), INIT_SDK.PIN_ENCRYPT_STATIC_SDK, "000000001000", PIN_BLOCK);
        assertEquals("00", tpk.getIsoTxrx().getFEILD_39());
        // In TPK mode, the same block must decrypt under the host's stored TPK.
        assertEquals(PIN_BLOCK, Dukpt.toHex(Dukpt.decryptTripleDes(Dukpt.toByteArray(keys.getTpk()), Dukpt.toByteArray(tpk.getIsoTxrx().getFEILD_52()))));
    }

    @Test
    void signatureUploadIsSavedBySignatureHostOrHost() throws Exception {
        File receipts = new File(settings.getProperty("data.dir"), "receipts");
        for (String signaturePath : new String[] {"/signature", "/host"}) {
            assertEquals(0, setUp(settings.getProperty("user.token"), signaturePath));
            // The receipts folder may not exist yet, so the count before the upload falls back to
            // 0.
            int before = receipts.exists() ? receipts.list().length : 0;
            assertEquals("00", SdkExample.upload(host(signaturePath)).getResposeCode());
            // Each upload adds exactly one file, whichever path serves as the signature URL.
            assertEquals(before + 1, receipts.list().length, signaturePath);
        }
    }
}
