package com.solrovia.playfi.speaker;

import android.graphics.drawable.Drawable;

/**
 * Helper Class for retrieving drawables.
 */
public final class DrawableHelper {

    /**
     * Provides no drawable for any Footer DataSource type.
     *
     * @return always null.
     */
    public static Drawable getDrawable(NowPlayingFooter.FooterDataSource dataSource) {
        // Callers must handle null, since dataSource is never read.
        return null;
    }
}
