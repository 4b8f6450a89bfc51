package com.solrovia.playfi.googleplaymusic;

import android.content.Context;

import java.util.List;

public class GooglePlayMusicManager {

    SearchHistoryStore loader;
    private String lastQuery = null;
    private int count;

    public static GooglePlayMusicManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public GooglePlayMusicManager() {
        lastQuery = new String();
        count = 0;
    }

    /**
     * Creates and opens the store only on the first call; later calls keep the existing one.
     */
    public void init(Context ctx) {
        if (loader == null) {
            loader = new SearchHistoryStore(ctx);
            loader.openDatabase();
        }
    }

    /**
     * Requires init to have run first; loader is null until then.
     */
    public List<NumberLabel> getTracks() {
        return loader.getSearchHistory();
    }

    /**
     * As the name suggests, this method kicks off a little thread, which does
     * work in the background.
     *
     * @param s
     */
    public void runInBackground(String s) {
        // Each call starts its own thread, so saves from several calls may finish in any order.
        Thread t = new Thread(new DelegatingRunnable(this, s));
        t.start();
    }

    /**
     * Static container for instance of GooglePlayMusicManager, which gives us flexibility to do lazy
     * loading of the singleton when we need it. Initialization of this class and the singleton will
     * only happen when we call GooglePlayMusicManager.getInstance().
     */
    private static class InstanceHolder {
        private static final GooglePlayMusicManager INSTANCE = new GooglePlayMusicManager();
    }

}
