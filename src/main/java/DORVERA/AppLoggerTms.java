/*
 * Appends timestamped log lines to one file per day in a given directory, named from the
 * constructor's base name. initialize opens that file and must run before info or error, which
 * write through the writer it leaves open. deInit flushes and closes that writer. The full path
 * and the unique-number tag are static, so all instances share and overwrite them.
 */
package DORVERA;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLoggerTms {

    public static String path = null;
    private String filename = null;
    File file = null;
    FileWriter writer = null;
    public static String uniqueNum;
    /**
     * When true, info and error return at once without writing; disable sets it and enable clears
     * it.
     */
    private boolean noLog = false;

    public AppLoggerTms(String fname) {
        filename = fname;
    }

    AppLoggerTms() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean initialize(String logPath) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fname=filename;
        // For base name app this builds app_yyyy-MM-dd.log with today's date, then puts the base
        // name back so a later call does not stack suffixes.
        filename = filename + "_" + formatter.format(date) + ".log";
        path = logPath + File.separator + filename;
        this.filename = fname;
        try {
            long count = 0;
            // Closing the old writer first lets initialize run again, for example on a new day,
            // without leaving a handle open.
            if (writer != null) {
                writer.close();
            }
            file = new File(path);
            if (file.exists()) {
                // Counts the regular files in the log directory and in all its subdirectories.
                count = search(logPath + File.separator);
            }
            if (!file.exists()) {
                if (count >= 5) {
                    this.purgeLogFiles(file.getParentFile());
                }
                if (false == file.createNewFile()) {
                    return false;
                }
                writer = new FileWriter(file);
            } else if (file.exists()) {
                // purgeLogFiles deletes at most one entry per call, and only when the directory
                // lists more than 499 entries.
                if (count >= 5) {
                    this.purgeLogFiles(file.getParentFile());
                }
                // today's existing file is appended to
                writer = new FileWriter(file, true);
            }
        } catch (IOException io) {
            return false;
        }
        return true;
    }

    public void info(String data) {
        if (noLog) {
            return;
        }
        if (uniqueNum == null) {
            uniqueNum = "Null";
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // With no unique number set, a line looks like [yyyy-MM-dd HH:mm:ss][Null]INFOR :   text.
        String line = "[" + dateFormat.format(date) + "][" + uniqueNum + "]" + "INFOR :   " + data;
        try {
            writer.write(line + "\n");
            // Flushing after each line makes it reach the file at once rather than only on close.
            writer.flush();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    public void error(String data) {
        if (noLog) {
            return;
        }
        if (uniqueNum == null) {
            uniqueNum = "Null";
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String line = "[" + dateFormat.format(date) + "][" + uniqueNum + "]" + "ERROR :   " + data;
        try {
            writer.write(line + "\n");
            writer.flush();
        } catch (IOException io) {

        }
    }

    public void deInit() {
        try {
            writer.flush();
            writer.close();
        } catch (IOException io) {

        }
    }

    public boolean enable() {
        this.noLog = false;
        // The return value matches the new noLog state: false here, true from disable.
        return false;
    }

    public boolean disable() {
        this.noLog = true;
        return true;
    }

    public void purgeLogFiles(File logDir) {
        File[] logFiles = logDir.listFiles();
        long oldestDate = Long.MAX_VALUE;
        File oldestFile = null;

        if (logFiles != null && logFiles.length > 499) {

            // looking for the oldest file
            for (File f : logFiles) {
                // The entry with the smallest lastModified wins, and on ties the first one listed
                // is kept because the test is strict.
                if (f.lastModified() < oldestDate) {
                    oldestDate = f.lastModified();
                    oldestFile = f;
                }
            }

            // deleting the oldest file
            if (oldestFile != null) {
                oldestFile.delete();
            }

        }
    }

    public static int search(String folderpath) {
        File directory = new File(folderpath);
        int numberOfFiles = 0;
        for (File element : directory.listFiles()) {
            if (element.isDirectory()) {
                numberOfFiles = numberOfFiles + search(element.getAbsolutePath());
            } else {
                numberOfFiles += 1;
                // Each counted file's path is also printed to standard output.
                System.out.println(element);
            }
        }
        return numberOfFiles;
    }
}
