package com.solrovia.playfi.widget;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import c.c.a.h.b.f_2;
import c.c.a.h.b.k;
import c.c.a.h.d_2;

/**
 * Sets the layer type of the target's ImageView. Only the overload taking an Exception calls the
 * optional callback.
 */
class PictureLoadListener<T> implements d_2<T, PictureDrawable> {

    public interface Callback {

        void onReady();

    }

    private final Callback callback;

    PictureLoadListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean a(Exception e, T model, k<PictureDrawable> target, boolean isFirstResource) {

        // The target must be an f_2, or this cast throws ClassCastException.
        ImageView imageView = (ImageView) ((f_2) target).c();
        imageView.setLayerType(View.LAYER_TYPE_NONE, null);

        if (callback != null) {
            callback.onReady();
        }

        return true;
    }

    @Override
    public boolean a(PictureDrawable resource, T model, k<PictureDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

        ImageView imageView = (ImageView) ((f_2)target).c();
        // A PictureDrawable is not drawn by hardware-accelerated canvases on every API level, so
        // this view uses a software layer.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }

}
