package com.solrovia.playfi.widget;

import android.content.Context;

import com.solrovia.playfi.Logger;

/**
 * Keeps the last delivered result so that a later onStartLoading() call passes it on again instead of relying
 * on a reload.
 */
public abstract class ResultCachingLoader<D> extends androidx.loader.content.AsyncTaskLoader<D> {

    private boolean loadRequested = false;
    private D data;

    public ResultCachingLoader(Context context) {
        super(context);
    }

    public abstract String getLogTag();

    @Override
    public void deliverResult(D data) {
        Logger.debug(getLogTag(), "deliverResult() - data: " + data);

        if (isReset()) {
            Logger.debug(getLogTag(), "deliverResult() - isReset - data: " + data);
            // The Loader has been reset; ignore the result.
            return;
        }

        // The result is stored even when isStarted() is false, so the next onStartLoading() still
        // passes it on.
        this.data = data;

        if (isStarted()) {
            Logger.debug(getLogTag(), "deliverResult() - isStarted - data: " + data);
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        Logger.debug(getLogTag(), "onStartLoading() - " + data);

        if (this.data != null) {
            Logger.debug(getLogTag(), "onStartLoading() - deliverResult");
            deliverResult(this.data);
        }

        // loadRequested makes a missing result trigger forceLoad() only once. After that,
        // forceLoad() runs again only when takeContentChanged() is true.
        if (takeContentChanged() || (this.data == null && !loadRequested)) {
            this.loadRequested = true;
            Logger.debug(getLogTag(), "onStartLoading() - forceLoad");
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Logger.debug(getLogTag(), "onStopLoading() - " + data);

        // data is kept, so the next onStartLoading() can redeliver it.
        super.onStopLoading();
    }

}
