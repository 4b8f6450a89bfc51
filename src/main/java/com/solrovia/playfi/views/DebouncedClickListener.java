package com.solrovia.playfi.views;

import android.view.View;

/**
 * An abstract {@code OnClickListener} implementation to use in order to establish a generic
 * setting to avoid multiple clicks which can create multiple tasks or calls in a fast scenario
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * This is shared by all instances. One accepted click blocks every debounced view in the app
     * until ClickReset runs.
     */
    static boolean enabled = true;
    private static final Runnable resetRunnable = new ClickReset();
    /**
     * This is evaluated during field initialisation, before any subclass fields are set, so
     * overrides must not rely on subclass state. When debounce is disabled the reset is still
     * posted, with a 0 ms delay.
     */
    private final long debounceDelay = isDebounceEnabled() ? getDebounceDelay() : 0;

    @Override
    public final void onClick(View v) {
        if (enabled){
            enabled = false;
            // The reset is posted before the handler runs, so clicks come back even if
            // onDebouncedClick throws.
            v.postDelayed(resetRunnable, debounceDelay);
            onDebouncedClick(v);
        }
    }

    /**
     * Standard on click debounce, prevents multiple click actions too close together.
     * @param v The View representing the UI component.
     */
    public abstract void onDebouncedClick(View v);

    /**
     * Determines if the click listener should be debounced, this method can be used to rapidly disable
     * those calls as needed. The default value is {@code true}
     * @return {@code true}/{@code false}
     */
    protected boolean isDebounceEnabled() {
        return true;
    }

    /**
     * Returns the debounce delay
     * @return The debounce delay (in milliseconds). The default value is 500ms.
     */
    protected long getDebounceDelay() {
        return 500;
    }
}
