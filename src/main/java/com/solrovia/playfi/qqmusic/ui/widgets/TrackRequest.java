/*
 * Pairs the TrackProvider that fetches tracks with an untyped parameter.
 * AbsTracksFragment.getTaskParams fills it with the fragment itself and a Bundle holding the
 * IsNoOffsetAndLimit flag, which AsyncLoaderTask reads back in onValueChanged.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

public class TrackRequest {
    private TrackProvider trackProvider;
    /**
     * Left as Object; the loader uses it only when it is a Bundle.
     */
    private Object parameter;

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

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public void setTrackProvider(TrackProvider trackProvider) {
        this.trackProvider = trackProvider;
    }
}
