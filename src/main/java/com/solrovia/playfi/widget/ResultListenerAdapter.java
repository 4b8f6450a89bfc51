package com.solrovia.playfi.widget;

/**
 * This compiles only while PictureLoadListener.Callback requires no method implementations.
 */
class ResultListenerAdapter implements PictureLoadListener.Callback {
}
