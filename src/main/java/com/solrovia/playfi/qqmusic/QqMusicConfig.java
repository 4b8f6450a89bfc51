package com.solrovia.playfi.qqmusic;

import android.net.Uri;

/**
 * Where the QQ Music requests go: the music API (setting playfi.qqmusic.api_url) and the QQ user
 * info API (setting playfi.qqmusic.graph_url), plus the QQ account pages and the app id.
 */
class QqMusicConfig {
    private static final String API_URL = "https://open.music.qq.com/fcgi-bin/";
    private static final String GRAPH_URL = "https://graph.qq.com/";

    String getAppId() {
        return "QQ_APP_ID";
    }

    String getApiUrl() {
        return System.getProperty("playfi.qqmusic.api_url", API_URL);
    }

    String getGraphUrl() {
        return System.getProperty("playfi.qqmusic.graph_url", GRAPH_URL);
    }

    String getForgotPasswordUrl() {
        return "https://aq.qq.com/";
    }

    String getRegisterUrl() {
        return "https://ssl.zc.qq.com/";
    }

    /** api_url + path with the given query pairs (name, value, name, value...), values encoded. */
    String buildUrl(String path, Object... query) {
        StringBuilder url = new StringBuilder(getApiUrl()).append(path);
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(query[i]).append('=')
                    .append(Uri.encode(query[i + 1] == null ? "" : String.valueOf(query[i + 1])));
        }
        return url.toString();
    }
}
