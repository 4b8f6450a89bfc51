/*
 * Offers one method, and every call to it throws a NullPointerException.
 */
package com.solrovia.playfi.soundmachine.ui;

public class UnsupportedStub {

    public void throwUnsupported(){
        throw null;
    }
}
