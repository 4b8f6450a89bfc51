/*
 * Stand-in for the Tencent open SDK's Tencent (not served by any registry): holds the QQ
 * sign-in's open id and access token that the app's login listener stores after a sign-in.
 * login() answers at once as the QQ app would, from the "qq" account of the stand-in data
 * (stubs/data/qqmusic.json, folder set by the system property playfi.stubs.data): the account's
 * open id and token, or a refusal (UiError) when the data holds no signed-in QQ account.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Tencent {

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn is the token's lifetime in seconds, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException ignored) {
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject account = null;
        try {
            String dir = System.getProperty("playfi.stubs.data", "stubs/data");
            byte[] bytes = Files.readAllBytes(Paths.get(dir, "qqmusic.json"));
            account = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optJSONObject("qq");
        } catch (Exception ignored) {
        }
        if (account == null || !account.optBoolean("signedIn")) {
            listener.onError(new UiError(-1, "login refused", null));
            return -1;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", account.optString("openid"));
            answer.put("access_token", account.optString("access_token"));
            answer.put("expires_in", account.optString("expires_in", "7776000"));
        } catch (Exception ignored) {
        }
        listener.onComplete(answer);
        return 0;
    }

    /** The sign-in answer arrives in login() here, so a returned activity result carries none. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void logout() {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }
}
