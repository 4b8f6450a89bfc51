/*
 * Bundle carrying a track provider, a result provider and the argument they are called with.
 * Callers fill it in through setters. toString reports the track provider and the parameter only.
 */
package com.solrovia.playfi.tidal.ui.widgets;

/**
 * <p>Holds a {@link TrackProvider}, a {@link ResultProvider} and the parameter used
 * to invoke them.</p>
 */
public class TidalParameter {
    private TrackProvider trackProvider;

    private ResultProvider resultProvider;

    /**
     * Opaque value that gets passed as the data argument to loadTracks or loadResults.
     */
    private Object parameter;

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public Object getParameter() {
        return parameter;
    }

    public TrackProvider getTrackProvider() {
        return trackProvider;
    }

    @Override
    public String toString() {
        return "Parameter{" +
                "mTrackProvider=" + trackProvider +
                ", mParameter=" + parameter +
                '}';
    }

    public void setTrackProvider(TrackProvider trackProvider) {
        this.trackProvider = trackProvider;
    }

    public ResultProvider getResultProvider() {
        return resultProvider;
    }

    public void setResultProvider(ResultProvider resultProvider) {
        this.resultProvider = resultProvider;
    }
}
