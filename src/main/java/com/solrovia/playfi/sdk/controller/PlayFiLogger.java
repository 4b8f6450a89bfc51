package com.solrovia.playfi.sdk.controller;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is used to write information to the Android logging system as well as
 * to files.
 */
class PlayFiLogger {

    //<editor-fold desc="Private static variables">
    // The file writer used to log to a file.
    private static Writer logFileWriter;
    // The log file when remote logging is enabled
    private static Writer secondaryWriter;
    // The listener for remote logging
    private static StringResolver remoteSink;
    // Last value passed to setAllLoggingEnabled.
    private static boolean loggingEnabled;
    // Used to enable debug logging.
    private static boolean debugEnabled;
    // Used to enable verbose logging.
    private static boolean verboseEnabled;
    // Used to enable info logging.
    private static boolean infoEnabled;
    // Used to enable warning logging.
    private static boolean warnEnabled;
    // Used to enable error logging.
    private static boolean errorEnabled;
    // Used to enable/disable logging to a file.
    private static boolean fileLoggingEnabled;
    // Used to enable/disable remote logging
    private static boolean remoteLoggingEnabled;
    //</editor-fold>

    //<editor-fold desc="Private static helper methods">
    private static void writeLog(String message) {
        // Every message reaches the file and remote sinks whatever the level flags say; those
        // flags gate only Logcat.
        if (fileLoggingEnabled && logFileWriter != null) {
            try {
                logFileWriter.write(formatTimestamp() + " - " + message + "\n");
                logFileWriter.flush();
            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the file couldn't be written to!" + e.getMessage());
            }
        }
        if (remoteLoggingEnabled && secondaryWriter != null && remoteSink != null) {
            try {
                // Messages pass through remoteSink before writing; the timestamp is empty unless
                // file logging is on.
                secondaryWriter.write(formatTimestamp() + " - " + remoteSink.resolve(message));
            } catch (IOException e){
                Log.e("sdk", "Lo - the file couldn't be written to!" + e.getMessage());
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Package-private static methods">
    static void setAllLoggingEnabled(boolean isEnabled) {
        // Sets the five Logcat level flags and loggingEnabled together; file and remote logging
        // are left as they were.
        loggingEnabled = infoEnabled = verboseEnabled = debugEnabled = errorEnabled = warnEnabled = isEnabled;
    }
    //</editor-fold>

    //<editor-fold desc="Package-private logging methods">
    static void logInfo(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
        writeLog(msg);
    }
    static void logInfo(String tag, String msg, Throwable tr) {
        if (infoEnabled) {
            Log.i(tag, msg, tr);
        }
        writeLog(msg);
    }
    static void logVerbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
        writeLog(msg);
    }
    static void logVerbose(String tag, String msg, Throwable tr) {
        if (verboseEnabled) {
            Log.v(tag, msg, tr);
        }
        writeLog(msg);
    }
    static void logWarning(String tag, String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
        writeLog(msg);
    }
    static void logWarning(String tag, String msg, Throwable tr) {
        if (warnEnabled) {
            Log.w(tag, msg, tr);
        }
        writeLog(msg);
    }
    static void logError(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
        writeLog(msg);
    }
    static void logError(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            Log.e(tag, msg, tr);
        }
        writeLog(msg);
    }
    //</editor-fold>

    //<editor-fold desc="Package-private setters">
    static void setFileLogging(boolean isEnabled) {
        fileLoggingEnabled = isEnabled;
        // Turning this off only stops writes; the writer stays open until closeLogFiles.
        if (fileLoggingEnabled) {
            // Start logging to the file.
            if (logFileWriter == null) {
                String filePath = Environment.getExternalStorageDirectory().toString() + "/com.example.playfi.sdkloggingfile.txt";
                File file = new File(filePath);
                // A log file over 100,000,000 bytes is deleted so the append below starts a new
                // one.
                if (file.exists() && file.length() > 100000000) {
                    file.delete();
                }

                // Open the file for output...
                try {
                    logFileWriter = new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("", "logger - UTF8 encoding didn't work" + e.getMessage());
                    // On failure the flag stays on but the writer stays null, so writeLog skips
                    // the file.
                    return;
                } catch (FileNotFoundException e) {
                    Log.e("", "logger - " + filePath + " couldn't be found!" + e.getMessage());
                    return;
                }

                // Write the starting line...
                try {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd : hh:mm:ss.SSS");
                    String strDate = dateformat.format(new Date());
                    logFileWriter.write("<<------------START_OF_SESSION at " + strDate + "------------->>");
                } catch (IOException e) {
                    Log.e("sdk", "Lo - In logger - the file couldn't be written to! error=" + e.getMessage());
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Private static getters">
    @SuppressLint("SimpleDateFormat")
    private static String formatTimestamp() {
        // Timestamps are only produced while file logging is on.
        if (fileLoggingEnabled) {
            SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm:ss.SSS");
            return dateformat.format(new Date());
        } else {
            return "";
        }
    }
    //</editor-fold>

    //<editor-fold desc="Public static methods">
    public static void closeLogFiles() {
        if (logFileWriter != null) {
            try {
                logFileWriter.close();
                // Cleared only after a successful close, so a failed close keeps the old writer.
                logFileWriter = null;
            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the local file couldn't be closed! error=" + e.getMessage());
            }
        }
        if (secondaryWriter != null) {
            try {
                secondaryWriter.close();
                secondaryWriter = null;
            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the local file couldn't be closed! error=" + e.getMessage());
            }
        }
    }
    //</editor-fold>

    static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
        writeLog(msg);
    }

    static void logDebug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, msg, tr);
        }
        writeLog(msg);
    }
}
