package com.solrovia.playfi.widget;

/**
 * A PictureLoadListener.Callback that does nothing when the picture is ready.
 */
class ResultListenerAdapter implements PictureLoadListener.Callback {
    @Override
    public void onReady() {
    }
}
