/*
 * Static logger used across the app. Each level method forwards to Crashlytics when its own level
 * flag or the all flag is on. Separately, it appends the line to a log file whenever file logging
 * is on and a writer is open. configure sets every level flag at once along with the
 * Crashlytics-only mode; setFileLoggingEnabled opens the file and closeLogFile releases it. All
 * state sits in static fields, so the settings are global to the process, and only file and
 * encoding failures are written to the platform log.
 */
package com.solrovia.playfi;

import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A debugging/logging class, that organizes verbose, info, warn and error based on a static boolean
 */
public class Logger {
    /**
     * The flags default to false, so nothing reaches Crashlytics before configure runs; file
     * writing depends only on fileLoggingEnabled and logWriter.
     */
    private static boolean debugEnabled, verboseEnabled, infoEnabled, warnEnabled, errorEnabled, allEnabled, fileLoggingEnabled, crashlyticsOnly;
    /**
     * Open writer for the log file, or null when none is open; writeToFile skips while it is null.
     */
    private static Writer logWriter;

    /**
     *
     * @param enable True if all logs should be done
     * @param crashlyticsLoggingOnly True if only Crashlytics log methods will be called
     */
    static void configure(boolean enable, boolean crashlyticsLoggingOnly) {
        // Crashlytics-only mode requires logging on, so configure(false, true) throws while
        // configure(false, false) turns every level off.
        if(crashlyticsLoggingOnly && !enable) {
            throw new IllegalStateException("mEnable can't be false in Crashlytics Only Logging Mode");
        }
        allEnabled = enable;
        debugEnabled = enable;
        verboseEnabled = enable;
        errorEnabled = enable;
        infoEnabled = enable;
        warnEnabled = enable;
        crashlyticsOnly = crashlyticsLoggingOnly;
    }

    /**
	 * Setter to turn the Logger logging all or none
	 */
    public static void setEnabled(boolean enable) { configure(enable, false); }

	/**
	 * Logs at info level when enabled and writes the line to the log file
	 * 
	 */
	public static void info(final String TAG, final String ln) {
		// The short forms pass a null Throwable, so no stack trace text is appended.
		info(TAG, ln, null); 
	}

	public static void verbose(final String TAG, final String ln) {
		verbose(TAG, ln, null); 
	}
	
	public static void warn(final String TAG, final String ln) {
		warn(TAG, ln, null); 
	}

    /**
     * Returns the formatted timestamp string for the current time, or an empty string when file logging is off
     */
    private static String timestamp() {
        String timestamp = "";
        // The timestamp is computed only for file lines; hh is the 12-hour field, so 13:05:09.123
        // prints as 01:05:09.123.
        if (fileLoggingEnabled) {
            SimpleDateFormat sdfDate = new SimpleDateFormat("hh:mm:ss.SSS");
            Date now = new Date();
            timestamp = sdfDate.format(now);
        }
        return timestamp;
    }

	/**
	 * Logs at info level when enabled and writes the line to the log file
	 * 
	 */
	public static void info(final String TAG, final String ln, final Throwable e) {
		if (allEnabled || infoEnabled) { log2(Log.INFO, TAG, ln, e); }
        // The file write happens regardless of the level flags, so turning logging off does not
        // stop file output while file logging is on.
        writeToFile(ln);
	}
	
	public static void verbose(final String TAG, final String ln, final Throwable e) {
		if (allEnabled || verboseEnabled) { log2(Log.VERBOSE, TAG, ln, e); }
        writeToFile(ln);
	}
	
	public static void warn(final String TAG, final String ln, final Throwable e) {
		if (allEnabled || warnEnabled) { log2(Log.WARN, TAG, ln, e); }
        writeToFile(ln);
	}
	
	public static void error(final String TAG, final String ln) {
		error(TAG, ln, null);
	}
	
	public static void error(final String TAG, final String ln, final Throwable e) {
		if (allEnabled || errorEnabled) { log2(Log.ERROR, TAG, ln, e); }
        writeToFile(ln);
	}

    private static void writeToFile(final String ln) {
        if (fileLoggingEnabled && (logWriter != null)) {
            try {
                // Each entry is the timestamp, " - ", the message and a newline, e.g.
                // "01:05:09.123 - Device found"; a failed write is reported with Log.e and
                // dropped.
                logWriter.write(timestamp() + " - " + ln + "\n");
            } catch (IOException e) {
                Log.e("app", "Lo - In logger - the file couldn't be written to!" + e.getMessage());
            }
        }
    }

    public static void closeLogFile() {
        if (logWriter != null) {
            try {
                // The writer is set to null only after a successful close; if close throws, the
                // old writer stays assigned.
                logWriter.close();
                logWriter = null;
            } catch (IOException e) {
                Log.e("app", "Lo - In logger - the file couldn't be closed! error=" + e.getMessage());
            }
        }
    }

    /**
     * This API is to enable /disable the file logging for the app.
     * IF this is called with 'true', the file will be opened.
     */
    public static void setFileLoggingEnabled(boolean fileLoggingEnabled) {
        // The flag is stored first, so passing false only stops future writes and leaves an open
        // writer in place.
        Logger.fileLoggingEnabled = fileLoggingEnabled;

        if (Logger.fileLoggingEnabled) {
            // The file sits at the top of external storage and is opened in append mode, so lines
            // from earlier sessions are kept; any open writer is closed first.
            final String filePath = Environment.getExternalStorageDirectory().toString()+"/com.solrovia.playfi.loggingfile.txt";
            closeLogFile();

            try {
                logWriter = new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF8");
            } catch (UnsupportedEncodingException e) {
                Log.e("", "logger - UTF8 encoding didn't work" + e.getMessage());
                // On an open failure the method returns with logWriter null, so writeToFile does
                // nothing even though the flag stays true.
                return;
            } catch (FileNotFoundException e) {
                Log.e("", "logger - " + filePath + " couldn't be found!" + e.getMessage());
                return;
            }

            try {
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd : hh:mm:ss.SSS");
                Date now = new Date();
                String sDate = sdfDate.format(now);
                // A session marker with the full date separates runs in the appended file.
                logWriter.write("<<------------START_OF_SESSION at "+sDate+"------------->>");
            } catch (IOException e) {
                Log.e("app", "Lo - In logger - the file couldn't be written to! error=" + e.getMessage());
            }
        }

    }

    public static void recordException2(Throwable throwable) {
        // Records only in Crashlytics-only mode; in the other mode, log2 is the path that calls
        // recordException.
        if(crashlyticsOnly) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
	
    public static void debug(final String TAG, final String ln) {
        debug(TAG, ln, null);
    }

	public static void debug(final String TAG, final String ln, final Throwable e) {
		if (allEnabled || debugEnabled) { log2(Log.DEBUG, TAG, ln, e); }
        writeToFile(ln);
	}

    @SuppressWarnings("unused")
    private static void log2(int severity, final String TAG, final String ln, final Throwable e) {
        String sStack = "";
        if(e != null) { sStack = '\n' + Log.getStackTraceString(e); }
        // Both branches add "[TAG] message" plus any stack trace as a Crashlytics log line;
        // outside Crashlytics-only mode the Throwable is also recorded as an exception.
        if(crashlyticsOnly) {
            FirebaseCrashlytics.getInstance().log("[" + TAG + "] " + ln + sStack);
        } else {
            FirebaseCrashlytics.getInstance().log("[" + TAG + "] " + ln + sStack);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
