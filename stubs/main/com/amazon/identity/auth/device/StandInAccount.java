/*
 * Part of the Login with Amazon stand-in (the SDK is not served by any registry): the signed-in
 * Amazon account of this host, read from the small data file stubs/data/amazon.json (folder set
 * by the system property playfi.stubs.data). Sign-in checks the account there; no key is made.
 * A test may choose the outcome of the next sign-in with setNextOutcome.
 */
package com.amazon.identity.auth.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StandInAccount {

    public static final String SUCCESS = "success";
    public static final String CANCEL = "cancel";
    public static final String ERROR = "error";

    private static String nextOutcome = SUCCESS;
    private static boolean signedIn;

    private StandInAccount() {
    }

    /** Sets the outcome of the next sign-in (SUCCESS, CANCEL or ERROR); afterwards it is SUCCESS again. */
    public static synchronized void setNextOutcome(String outcome) {
        nextOutcome = outcome;
    }

    /** Returns the outcome for a sign-in now and resets the choice to SUCCESS. */
    public static synchronized String takeOutcome() {
        String outcome = nextOutcome;
        nextOutcome = SUCCESS;
        if (SUCCESS.equals(outcome)) {
            signedIn = account().optString("token", null) != null;
            return signedIn ? SUCCESS : ERROR;
        }
        return outcome;
    }

    public static synchronized boolean isSignedIn() {
        return signedIn;
    }

    public static synchronized void signOut() {
        signedIn = false;
    }

    /** The "account" object of amazon.json: token, email and the optional Login with Amazon fields. */
    public static JSONObject account() {
        String dir = System.getProperty("playfi.stubs.data", "stubs/data");
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(dir, "amazon.json"));
            JSONObject account = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optJSONObject("account");
            return account != null ? account : new JSONObject();
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }
}
