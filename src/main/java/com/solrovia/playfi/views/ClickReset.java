/*
 * Sets the shared debounce flag back on, once posted after a click's delay.
 */
package com.solrovia.playfi.views;

final class ClickReset implements Runnable {
    @Override
    public void run() {
        DebouncedClickListener.enabled = true;
    }
}
