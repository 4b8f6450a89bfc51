/*
 * Callback with a single reset method, set on the controller through
 * TuneInManager.setUpdateListener.
 */
package com.solrovia.playfi.sdk.tunein;

public interface TuneInListener {

    void reset();

}
