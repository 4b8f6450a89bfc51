/*
 * Turns the QQ profile response into a string map and hands it to the client's listener. Before
 * that, it fetches the station songs for playlist 201 on the same thread and passes them to the
 * ArtistSongsCallback. nickname is copied as nickname, and figureurl, figureurl_1 and figureurl_2
 * become icon_30, icon_50 and icon_100. Absent or JSON-null keys are left out of the map.
 */
package com.solrovia.playfi.qqmusic;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoListener implements IUiListener
{
    final QqMusicClient api;
    final ArtistSongsCallback callback;
    UserInfoListener(QqMusicClient qqMusicClient, ArtistSongsCallback callback)
    {
        this.api = qqMusicClient;
        this.callback = callback;
    }
    @Override
    public void onComplete(Object obj)
    {
        LibraryLog.logInfo("QQMusicAPI "," onComplete "+String.valueOf(obj));
        // A null or non-JSONObject response ends here, and neither the callback nor the listener
        // is called.
        if(obj!=null && obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            HashMap<String, String> map = new HashMap<>();
            int ret = 0;
            // A missing ret or msg is only logged and does not stop the field copying below.
            try {
                ret = json.getInt("ret");
                String msg = json.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(json.has("nickname") && !(json.isNull("nickname"))){
                    String nickname = json.get("nickname").toString();
                    map.put("nickname", nickname);
                }
                if(json.has("figureurl") && !(json.isNull("figureurl"))){
                    String figureurl = json.get("figureurl").toString();
                    map.put("icon_30", figureurl);
                }
                if(json.has("figureurl_1") && !(json.isNull("figureurl_1"))){
                    String figureurl_2 = json.get("figureurl_1").toString();
                    map.put("icon_50", figureurl_2);
                }
                if(json.has("figureurl_2") && !(json.isNull("figureurl_2"))){
                    String figureurl_3 = json.get("figureurl_2").toString();
                    map.put("icon_100", figureurl_3);
                }
                try {
                    // Station songs are fetched synchronously inside this callback and handed to
                    // the callback before the map is delivered. A QqMusicException is swallowed so the
                    // map still goes out.
                    ArtistSongsResult station = api.getStationSongs(201);
                    callback.onResult(station);
                } catch (QqMusicException appSession) {
                    appSession.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even after a JSONException above, so the map may hold only the fields read
            // before it.
            api.listener.onResult(map);

        }
    }
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(UiError tencentuierror) {
        LibraryLog.logInfo("QQMusicAPI "," onError");
        // Errors are reported with code 0, whatever the UiError's own code.
        api.listener.onError(0, tencentuierror.errorMessage);
    }
}
