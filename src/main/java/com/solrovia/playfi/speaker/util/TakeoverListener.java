/*
 * Callbacks for the two outcomes of waiting on a pairing: timeout or success.
 */
package com.solrovia.playfi.speaker.util;

public interface TakeoverListener {

    void onPairingTimeout();
    void onPairingSuccess();

}
