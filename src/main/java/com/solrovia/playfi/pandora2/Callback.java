/*
 * Declares a one-method interface whose onFinished takes no arguments and returns nothing.
 */
package com.solrovia.playfi.pandora2;

public interface Callback
{
    void onFinished();
}
