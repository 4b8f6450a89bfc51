package com.solrovia.playfi.widget;

import android.content.Context;
import android.widget.ImageView;

import c.c.a.c_2;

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
        c_2<String> fileRequest = c.c.a.k.b(context).a(url).f();
        fileRequest.a_8(placeholderResId);
        fileRequest.a(new RoundedBitmapTarget(this, imageView));
    }
}
