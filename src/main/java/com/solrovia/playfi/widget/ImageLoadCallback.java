/*
 * Runs when a picture load reports ready. It starts a separate Glide bitmap request for the same
 * URL, shows the placeholder while that request loads, and hands the result to a target that draws
 * it as a circle. The view and context fields are package-visible so that target can read them.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;

class ImageLoadCallback implements PictureLoadListener.Callback {

    final ImageView imageView;
    final Context context;
    private final ImageManager manager;
    private final String url;
    private final int placeholderResId;

    ImageLoadCallback(ImageManager manager, Context context, String url,
                      int placeholderResId, ImageView imageView) {
        this.manager = manager;
        this.context = context;
        this.url = url;
        this.placeholderResId = placeholderResId;
        this.imageView = imageView;
    }

    @Override
    public void onReady() {
        BitmapTypeRequest<String> fileRequest = com.bumptech.glide.Glide.with(context).load(url).asBitmap();
        fileRequest.placeholder(placeholderResId);
        fileRequest.into(new RoundedBitmapTarget(this, imageView));
    }
}
