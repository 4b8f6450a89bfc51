/*
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the registry serves only versions too
 * new for this build): keeps the log lines and recorded exceptions of this run and writes them
 * to the Android log under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
        Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        exceptions.add(throwable);
        Log.w("Crashlytics", "Recorded non-fatal exception", throwable);
    }

    /** The log lines of this run, oldest first. */
    public List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** The exceptions recorded in this run, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }
}
