/*
 * Sets an ImageView's image alpha from 0 to 255, using setImageAlpha on API 16 and up and the
 * older setAlpha(int) below that.
 */
package com.solrovia.playfi.widget;

import android.os.Build;
import android.widget.ImageView;

public class ImageAlphaHelper {

    public static void setAlpha(ImageView imageView, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageAlpha(alpha);
        }
        else {
            imageView.setAlpha(alpha);
        }
    }
}
