package DORVERA;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ALDEREN.INIT_SDK;
import java.io.File;
import java.lang.reflect.Field;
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

/** J4-J5: TMS set-up and the queue 002, 001, 003, 004, 006, 015, 009, 010 of the settings. */
class TmsJobsTest {

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    void everyQueuedOperationReachesTheApp() throws Exception {
        StandIns standIns = Fixture.standIns();
        INIT_SDK sdk = Fixture.sdk(standIns.setting("user.token"));
        assertEquals(0, SdkExample.tms(sdk, SdkExample.settings()));
        for (int i = 0; i < 120 && !SdkExample.done("010"); i++) {
            Thread.sleep(500);
        }
        Map<String, tmsTerminalCom> actions = new HashMap<String, tmsTerminalCom>();
        for (tmsTerminalCom d : SdkExample.ACTIONS) {
            actions.put(d.getOperationCode(), d);
        }
        assertTrue(actions.keySet().containsAll(Arrays.asList("002", "001", "003", "004", "006", "015", "010")), actions.keySet().toString());
        assertTrue(standIns.tms.queue.isEmpty());

        assertTrue(actions.get("002").getDataVal().toString().contains("\"tid\":\"" + SdkExample.TID + "\""));
        assertArrayEquals(bytes(new File("stubs/files/app.apk")), bytes(new File(Fixture.dir, "X990.apk")));
        assertArrayEquals(bytes(new File("stubs/files/script.s")), bytes(new File(Fixture.dir, "script.s")));
        assertEquals(standIns.keyServer.lastKey, ((JSONObject) actions.get("004").getDataVal()).get("tleKey"));

        Field readTimeout = EPIC_SDK_API.class.getDeclaredField("READ_TIMEOUT_DECONDS");
        readTimeout.setAccessible(true);
        assertEquals(15, readTimeout.getInt(null));

        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File upload = new File(standIns.setting("data.dir"), "upload");
        assertTrue(new File(upload, "TMS_" + day + ".log").exists());
        assertTrue(new File(upload, "TLESDK_" + day + ".log").exists());
    }
}
