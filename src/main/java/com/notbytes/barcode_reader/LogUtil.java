/*
 * Appends timestamped entries to text files in a fixed folder under external storage and echoes
 * each message to Logcat. Callers share one instance from getInstance. Its two synchronized
 * capture methods differ only in the target file, the entry labels and some extra console output.
 * Each checks the write-external-storage permission, ensures the folder exists, creates the file
 * if needed, then opens it in append mode so earlier entries are kept. IO failures are printed
 * rather than thrown.
 */
package com.notbytes.barcode_reader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    /******************************************************************************************************************************************************
    * All the Log related operations
    ******************************************************************************************************************************************************/

    final static String LOG_FILE = "Scanner Log";
    final static String LOG_FILE_UPLOAD = "File_uplaod_log";
    final static String LOG_DIR = "Velmora" + "/" + "Velmora Log";

    /**
     * Returns before any Logcat output when permission is denied, so a denied call leaves no trace
     * at all.
     */
    public synchronized void captureLog(String log, Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        boolean finalResult = false;
        // The folder must exist first, because createNewFile throws IOException when the parent
        // directory is missing.
        checkDirectoryExist(LOG_DIR);
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR + "" + File.separator
                    + "" + LOG_FILE + ".txt");

            // Each entry spans two lines, a time header and then the description; trim later drops
            // only the leading space.
            String fullLog = " [ Log captured time : " + getDate()
                    + " ] : " + "\n" + " Log Description  : " + log;

            // Logcat receives the raw message, not the formatted entry.
            printLog(LOG_FILE, log);


            // finalResult ends true only if the file already existed or was just created, and
            // nothing is written otherwise.
            if (!file.exists()) {

                try {
                    finalResult = file.createNewFile();
                } catch (IOException e) {
                    finalResult = false;
                    e.printStackTrace();
                }
            } else {
                finalResult = true;
            }

            if (finalResult) {
                try {
                    // The true flag makes FileWriter append instead of truncating the file.
                    BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
                    try {
                        bw.append(fullLog.trim());
                        // This explicit newline plus newLine leaves a blank line between
                        // consecutive entries.
                        bw.append("\n");
                        bw.newLine();
                    } finally {
                        // Closing here also flushes the buffer, and it runs even if an append
                        // throws.
                        bw.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as captureLog but targets the upload log file, uses shorter labels and prints
     * progress to standard output; here the permission check sits inside the try.
     */
    public synchronized void captureFileFailureLog(String log, Context context) {
        boolean finalResult = false;

        try {
            System.out.println("log===>" + log);

            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Printed only on the permission-denied path, before returning.
                System.out.println("log return===>" + log);
                return;
            }

            checkDirectoryExist(LOG_DIR);

            try {
                File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR + "" + File.separator
                        + "" + LOG_FILE_UPLOAD + ".txt");

                String fullLog = " [ Time : " + getDate()
                        + " ] : " + "\n" + " Description  : " + log;

                printLog(LOG_FILE_UPLOAD, log);

                System.out.println("final log return===>" + log);


                if (!file.exists()) {

                    try {
                        finalResult = file.createNewFile();
                    } catch (IOException e) {
                        finalResult = false;
                        e.printStackTrace();
                    }
                } else {
                    finalResult = true;
                }

                if (finalResult) {
                    try {
                        BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
                        try {
                            bw.append(fullLog.trim());
                            bw.append("\n");
                            bw.newLine();
                        } finally {
                            bw.close();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    void printLog(String title, String message) {
        Log.e(title, message);
    }

    /**
     * mkdirs creates both nested folder levels in one call; its result is ignored, so a failure
     * surfaces only when the file is created.
     */
    void checkDirectoryExist(String dir) {
        File externalStorageDirectory = new File(Environment.getExternalStorageDirectory(), dir);
        if (!externalStorageDirectory.exists())
            externalStorageDirectory.mkdirs();
    }


    public String getDate() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern gives millisecond precision, formatted in the default time zone.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(date);
        if (timestamp == null)
            timestamp = "" + System.currentTimeMillis();
        return timestamp;
    }

}
