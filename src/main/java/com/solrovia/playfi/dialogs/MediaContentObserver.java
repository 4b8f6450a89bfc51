package com.solrovia.playfi.dialogs;

import android.database.ContentObserver;
import android.os.Handler;

import com.solrovia.playfi.Logger;

/**
 * A content observer to listen local media database changes
 *
 * @see ChangeListener
 */
public class MediaContentObserver extends ContentObserver{
    private final ChangeListener listener;
    private MediaBrowserSingleton majority = MediaBrowserSingleton.getInstance();

    /**
     * Create a content observer to listen local media database changes
     *
     * @param handler  a instance which react to the database changes
     * @param listener This listener will be invoked when the database changed.
     */
    public MediaContentObserver(Handler handler, ChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange){
        Logger.verbose("MediaBrowserContentObserver", "onChange - selfChange: " + selfChange);
        super.onChange(selfChange);
        majority.touchLastUpdateTime();
        if(listener != null){
            listener.onChanged(selfChange);
        }
    }
}
