/*
 * Wraps a value that can be taken only once: the first consume returns it and marks the event
 * consumed, and later calls return null, as does a null content.
 */
package com.solrovia.playfi.speaker.util;

public class OneTimeEvent<T> {
    private boolean consumed = false;
    private final T content;

    public OneTimeEvent(T content) {
        this.content = content;
    }

    public T consume() {
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return content;
        }
    }

    public boolean isConsumed() {
        return consumed;
    }
}
