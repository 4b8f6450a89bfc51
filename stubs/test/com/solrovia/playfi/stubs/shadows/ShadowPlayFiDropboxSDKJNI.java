/*
 * Holds the loaded data, the signed-in flag and the root in static fields. The data file is read
 * on first use, authorizeCallback sets the flag, setRoot sets the root, and logout or the
 * Robolectric resetter clears them. getMetadata lists only a folder's direct children, matched by
 * path prefix. The test-side helpers isSignedIn and getCallbackUrl let a test check sign-in and
 * build the callback this stub accepts.
 */
package com.solrovia.playfi.stubs.shadows;

import android.content.Context;
import android.net.Uri;

import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native Dropbox library (libplayfidropbox) behind
 * com.solrovia.playfi.sdk.dropbox.PlayFiDropboxSDKJNI, answering from stubs/data/dropbox.json: the
 * authorization URL, the sign-in callback (its uid and oauth_token must match the account there),
 * folder listings by path and each file's stream URL (an AudioStreamServer address). Before
 * sign-in, or before the root is set, calls fail as the library reports it.
 */
@Implements(className = "com.solrovia.playfi.sdk.dropbox.PlayFiDropboxSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiDropboxSDKJNI {

    private static JSONObject data;
    private static boolean signedIn;
    private static String root;

    @Resetter
    public static void reset() {
        data = null;
        signedIn = false;
        root = null;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    /** The callback URL the authorization page sends after the user of the data file signs in. */
    public static String getCallbackUrl() {
        JSONObject account = data().optJSONObject("account");
        return "db-DROPBOX_APP_KEY://callback?oauth_token=" + account.optString("requestToken") + "&uid=" + account.optInt("uid");
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("dropbox");
        }
        return data;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void initialize(String appKey, String appSecret, ClassLoader classLoader) {
        data();
    }

    @Implementation
    protected static String getAuthorizeUrl(Context context, DropboxException exception) {
        return data().optString("authorizeUrl");
    }

    @Implementation
    protected static int authorizeCallback(String callbackUrl, DropboxException exception) {
        JSONObject account = data().optJSONObject("account");
        Uri uri = callbackUrl == null ? null : Uri.parse(callbackUrl.replace("://callback", "://callback/"));
        if (uri == null || !account.optString("requestToken").equals(uri.getQueryParameter("oauth_token"))
                || !String.valueOf(account.optInt("uid")).equals(uri.getQueryParameter("uid"))) {
            exception.setErrorEnum(DropboxErrorCode.PLAYFI_DROPBOX_INVALID_CREDENTIAL.ordinal());
            return -1;
        }
        signedIn = true;
        return account.optInt("uid");
    }

    @Implementation
    protected static void setRoot(String newRoot) {
        root = newRoot;
    }

    @Implementation
    protected static void logout() {
        signedIn = false;
        root = null;
    }

    private static boolean ready(DropboxException exception) {
        if (!signedIn) {
            exception.setErrorEnum(DropboxErrorCode.PLAYFI_DROPBOX_ACCESS_DENIED.ordinal());
            return false;
        }
        if (root == null) {
            exception.setErrorEnum(DropboxErrorCode.PLAYFI_DROPBOX_ROOT_NOTSET.ordinal());
            return false;
        }
        return true;
    }

    private static JSONObject entry(String path) {
        JSONArray entries = data().optJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optString("path").equalsIgnoreCase(path)) {
                return entries.optJSONObject(i);
            }
        }
        return null;
    }

    @Implementation
    protected static String getMediaUrl(String path, DropboxException exception) {
        if (!ready(exception)) {
            return null;
        }
        JSONObject file = entry(path);
        if (file == null || file.optBoolean("isDir")) {
            exception.setErrorEnum(DropboxErrorCode.DROPBOX_NOT_FOUND.ordinal());
            return null;
        }
        return AudioStreamServer.url("/dropbox" + Uri.encode(path, "/"));
    }

    @Implementation
    protected static Metadata getMetadata(String path, DropboxException exception) {
        if (!ready(exception)) {
            return null;
        }
        String folder = path == null || path.isEmpty() ? "/" : path;
        if (!"/".equals(folder) && (entry(folder) == null || !entry(folder).optBoolean("isDir"))) {
            exception.setErrorEnum(DropboxErrorCode.DROPBOX_NOT_FOUND.ordinal());
            return null;
        }
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        List<Content> contents = new ArrayList<>();
        JSONArray entries = data().optJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            String p = e.optString("path");
            if (p.startsWith(prefix) && p.indexOf('/', prefix.length()) < 0) {
                boolean dir = e.optBoolean("isDir");
                contents.add(new Content(p, dir, dir ? "folder" : "page_white_sound"));
            }
        }
        Metadata metadata = new Metadata(Integer.toHexString(folder.hashCode()), false, 0, true, "folder", root,
                folder, contents.size(), "0 bytes");
        metadata.setContent(contents.toArray(new Content[0]));
        return metadata;
    }
}
