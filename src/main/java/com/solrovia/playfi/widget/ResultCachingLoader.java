package com.solrovia.playfi.widget;

import android.content.Context;

import com.solrovia.playfi.Logger;

/**
 * Keeps the last delivered result so that a later n() call passes it on again instead of relying
 * on a reload.
 */
public abstract class ResultCachingLoader<D> extends b.m.b.a_2<D> {

    private boolean loadRequested = false;
    private D data;

    public ResultCachingLoader(Context context) {
        super(context);
    }

    public abstract String getLogTag();

    @Override
    public void b(D data) {
        Logger.debug(getLogTag(), "deliverResult() - data: " + data);

        if (g()) {
            Logger.debug(getLogTag(), "deliverResult() - isReset - data: " + data);
            // The Loader has been reset; ignore the result.
            return;
        }

        // The result is stored even when h() is false, so the next n() still passes it on.
        this.data = data;

        if (h()) {
            Logger.debug(getLogTag(), "deliverResult() - isStarted - data: " + data);
            super.b(data);
        }
    }

    @Override
    protected void n() {
        Logger.debug(getLogTag(), "onStartLoading() - " + data);

        if (this.data != null) {
            Logger.debug(getLogTag(), "onStartLoading() - deliverResult");
            b(this.data);
        }

        // loadRequested makes a missing result trigger e() only once. After that, e() runs again
        // only when t() is true.
        if (t() || (this.data == null && !loadRequested)) {
            this.loadRequested = true;
            Logger.debug(getLogTag(), "onStartLoading() - forceLoad");
            e();
        }
    }

    @Override
    protected void o() {
        Logger.debug(getLogTag(), "onStopLoading() - " + data);

        // data is kept, so the next n() can redeliver it.
        super.o();
    }

}
