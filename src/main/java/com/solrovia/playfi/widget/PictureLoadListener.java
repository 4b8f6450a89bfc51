/*
 * A Glide listener for PictureDrawable loads that switches the target ImageView's layer type by
 * outcome. Callback.onReady runs only when a load fails.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

class PictureLoadListener<T> implements RequestListener<T, PictureDrawable> {

    public interface Callback {

        void onReady();

    }

    private final Callback callback;

    PictureLoadListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onException(Exception e, T model, Target<PictureDrawable> target, boolean isFirstResource) {

        // The target must be a ViewTarget, or this cast throws ClassCastException.
        ImageView imageView = (ImageView) ((ViewTarget) target).getView();
        // On failure the view returns to no layer. Returning true tells Glide the failure is
        // handled, so Glide skips its own error handling for the target.
        imageView.setLayerType(View.LAYER_TYPE_NONE, null);

        if (callback != null) {
            callback.onReady();
        }

        return true;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

        ImageView imageView = (ImageView) ((ViewTarget)target).getView();
        // Software rendering is used to draw the Picture. Returning false lets Glide set the
        // drawable on the view.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }

}
