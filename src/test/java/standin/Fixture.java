package standin;

import ALDEREN.INIT_SDK;
import java.io.File;
import java.nio.file.Files;
import pos.SdkExample;

/** The stand-ins, started once per test run, and the SDK as the example sets it up. */
public class Fixture {

    static StandIns standIns;
    public static File dir;

    /**
     * Synchronized so that concurrent callers start the servers and create the temp folder once.
     */
    public static synchronized StandIns standIns() throws Exception {
        if (standIns == null) {
            standIns = new StandIns(StandIns.SETTINGS);
            dir = Files.createTempDirectory("sdk").toFile();
        }
        return standIns;
    }

    public static INIT_SDK sdk(String userToken) throws Exception {
        standIns();
        INIT_SDK sdk = SdkExample.sdk(SdkExample.settings(), userToken, dir);
        // Logs go into the shared temp folder, where TmsJobsTest reads the TMS log.
        INIT_SDK.logr.initialize(dir.getPath());
        return sdk;
    }
}
