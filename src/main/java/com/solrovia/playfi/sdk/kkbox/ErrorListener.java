/*
 * Callback contract with one no-argument method for reporting an error.
 */
package com.solrovia.playfi.sdk.kkbox;

public interface ErrorListener {
    void onError();
}
