package com.solrovia.playfi.qobuz.ui;

/**
 * This enumeration defines types of positions in queue to add items, that were selected from contents.
 */
public enum QueuePosition {
    /**
     * Passed by the play-next action; LAST by add-to-queue.
     */
    NEXT,
    LAST
}
