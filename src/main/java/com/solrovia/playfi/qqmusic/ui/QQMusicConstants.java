package com.solrovia.playfi.qqmusic.ui;

/**
 * QQ Music's broadcast action names.
 */
public final class QQMusicConstants {
    public static final String ACTION_DELETE_FAVORITE = "com.solrovia.playfi.qqmusic.delete_favorite";

    private QQMusicConstants() {
    }
}
