/*
 * One-method callback that LocalMediaLibrary.setListener passes on to the engine.
 */
package com.solrovia.playfi.localmedia;

public interface LibraryListener {
    public void onLibraryChanged();
}
