/*
 * Receives the outcome of a Tencent login request and relays it to the client's listener, calling
 * onSuccess first in every callback before the error, the cancel status or the result. A completed
 * login copies openid and access_token into the client's Tencent session and, once checkLoggedIn
 * agrees, persists them through the client's credentials.
 */
package com.solrovia.playfi.qqmusic;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class LoginListener implements IUiListener
{
    final QqMusicClient api;

    LoginListener(QqMusicClient client)
    {
        api = client;
    }

    @Override
    public void onError(UiError tencentuierror)
    {
        api.listener.onSuccess();
        api.listener.onError(tencentuierror.errorCode, tencentuierror.errorMessage);
    }

    @Override
    public void onCancel()
    {
        api.listener.onSuccess();
        api.listener.onStatus(0);
    }

    @Override
    public void onComplete(Object obj)
    {
        api.listener.onSuccess();
        // A null or non-JSONObject response is reported as error -1, and the session is not
        // changed.
        if(obj == null || !(obj instanceof JSONObject)) {
            UiError tencentuierror =
                    new UiError(-1, "response is empty", "response is empty");
            api.listener.onError(tencentuierror.errorCode, tencentuierror.errorMessage);
            return;
        }
        try {
            String expires_in=null;
            // A missing expires_in is only logged, and null is then passed to setAccessToken and
            // saveExpiresIn.
            try {
                expires_in = ((JSONObject) obj).getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while reading openid or access_token jumps to the outer catch, which
            // skips the save and onResult.
            if(((JSONObject) obj).has("openid"))
            api.tencent.setOpenId(((JSONObject) obj).getString("openid"));
            if(((JSONObject) obj).has("access_token"))
            api.tencent.setAccessToken(((JSONObject) obj).getString("access_token"), expires_in);
            if(api.checkLoggedIn()) {
                api.credentials.saveAccessToken(api.tencent.getAccessToken());
                api.credentials.saveOpenId(api.tencent.getOpenId());
                api.credentials.saveExpiresIn(expires_in);
            }

            api.listener.onResult("");

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
