/*
 * One-shot pre-draw listener. On its first callback it removes itself and asks the image manager
 * to load the URL into the view, which by then has been measured and laid out.
 */
package com.solrovia.playfi.widget;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class PreDrawLoadListener implements ViewTreeObserver.OnPreDrawListener {

    private final ImageManager manager;
    private final ImageView imageView;
    private final String url;
    private final int placeholderResId;
    private final Bitmap.Config config;

    PreDrawLoadListener(ImageManager manager, ImageView imageView, String url,
                        int placeholderResId, Bitmap.Config config) {
        this.manager = manager;
        this.imageView = imageView;
        this.url = url;
        this.placeholderResId = placeholderResId;
        this.config = config;
    }

    @Override
    public boolean onPreDraw() {
        final ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.removeOnPreDrawListener(this);

        manager.loadIntoView(url, imageView, placeholderResId, config);
        // Returning true lets the current draw go ahead instead of cancelling it.
        return true;
    }

}
