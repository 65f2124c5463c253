/*
 * Checks AppLoggerTms against a JUnit temporary folder. The first test writes through one logger
 * with a disable and enable in between and a second initialize on the same day, then reads back
 * the single daily file. The second test fills the folder with 500 dated files plus today's TLESDK
 * file and checks that initialize removes only the oldest.
 */
package DORVERA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppLoggerTmsTest {

    static String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    void writesOneFilePerNameAndDayOnlyWhileEnabled(@TempDir Path dir) throws Exception {
        AppLoggerTms log = new AppLoggerTms("TMS");
        assertTrue(log.initialize(dir.toString()));
        log.info("first");
        log.disable();
        // Logged while disabled, so it leaves no line; that is why the file holds three lines, not
        // four.
        log.error("hidden");
        log.enable();
        log.error("second");
        // initialized again the same day, as after a restart: today's lines stay
        assertTrue(log.initialize(dir.toString()));
        log.info("third");
        List<String> lines = Files.readAllLines(dir.resolve("TMS_" + today + ".log"));
        assertEquals(3, lines.size());
        // Only the end of each line is checked: the five-letter level tag, a colon, three spaces
        // and the message, so whatever precedes them may vary.
        assertTrue(lines.get(0).endsWith("INFOR :   first"));
        assertTrue(lines.get(1).endsWith("ERROR :   second"));
        assertTrue(lines.get(2).endsWith("INFOR :   third"));
    }

    @Test
    void purgesTheOldestFileOfAFullFolder(@TempDir Path dir) throws Exception {
        for (int i = 0; i < 500; i++) {
            File f = dir.resolve("old" + i + ".log").toFile();
            f.createNewFile();
            // Modification times rise by one millisecond per file, so old0 is the oldest and
            // old499 the newest.
            f.setLastModified(1000000000000L + i);
        }
        Files.createFile(dir.resolve("TLESDK_" + today + ".log"));
        new AppLoggerTms("TLESDK").initialize(dir.toString());
        // With 501 files present, initialize deletes old0, the file with the smallest modification
        // time, and keeps old1.
        assertFalse(dir.resolve("old0.log").toFile().exists());
        assertTrue(dir.resolve("old1.log").toFile().exists());
    }
}
