/*
 * Defers an image load until the target view has been laid out. On the first global layout pass it
 * unregisters itself and then asks the image manager to load the URL into the view, using the
 * placeholder and bitmap config it was built with.
 */
package com.solrovia.playfi.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class GlobalLayoutLoadListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ImageManager manager;
    private final ImageView imageView;
    private final String url;
    private final int placeholderResId;
    private final Bitmap.Config config;

    GlobalLayoutLoadListener(ImageManager manager, ImageView imageView, String url,
                             int placeholderResId, Bitmap.Config config) {
        this.manager = manager;
        this.imageView = imageView;
        this.url = url;
        this.placeholderResId = placeholderResId;
        this.config = config;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removing the listener before loading makes the load run once; otherwise every later
        // layout pass would start it again. Releases before API 16 only offer the deprecated
        // removal method.
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        manager.loadIntoView(url, imageView, placeholderResId, config);
    }
}
