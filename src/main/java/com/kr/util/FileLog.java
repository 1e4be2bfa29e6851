/*
 * Appends timestamped entries to a single log file in the app's log directory, but only while the
 * app data reports debug mode. The file path is computed once, when the class loads, from
 * SDUtil.getLogDir. Each call makes sure the directory exists, then opens the file in append mode,
 * writes one entry and closes it.
 */
package com.kr.util;

import com.kr.common.appData.AppDataFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

    private static String logDir = SDUtil.getLogDir ().getAbsolutePath ();

    private static String cacheFileName = logDir + "/com.kr.debug.log";
    private static File logFileName = new File (cacheFileName);

    public static void e (String str) {
        // Runs before the debug check, so the log directory is created even when nothing is
        // written. Its boolean result is ignored.
        FileUtil.isFolderExists (logDir);
        if (AppDataFactory.getAppData ().isDebugMode ()) {
            // Opened in append mode so earlier entries survive; a new writer is opened and closed
            // per entry, also when the append throws.
            try (FileWriter fileWriter = new FileWriter (logFileName, true)) {
                // A new SimpleDateFormat is built for each call, so no instance is shared across
                // threads.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                String dateTime = formatter.format (new Date ());
                String log = dateTime + " : " + str + "\n";
                fileWriter.append (log);
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }

    public static void e (Exception exception) {
        FileUtil.isFolderExists (logDir);
        if (AppDataFactory.getAppData ().isDebugMode ()) {
            try {
                PrintWriter printWriter = new PrintWriter (new FileWriter (logFileName, true));
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                String dateTime = formatter.format (new Date ());
                // The header line comes first and the stack trace follows below it, so each
                // exception entry spans several lines.
                printWriter.append (dateTime + " 发生异常:" + "\n");
                exception.printStackTrace (printWriter);
                // Closing flushes the PrintWriter's buffer to the file.
                printWriter.close ();
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }
}
