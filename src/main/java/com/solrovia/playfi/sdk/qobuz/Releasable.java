package com.solrovia.playfi.sdk.qobuz;

/**
 * Basic interface for releasing resources.
 */
public interface Releasable {
    /**
     * Releases resources.
     */
    void release();
}
