/*
 * Serializable holder of settings for a KKBOX track list: the provider type, a free-form parameter
 * object, an optional multi-section result provider, a playlist type, a preloaded track data set,
 * a title, a subtitle, a position and a shuffle flag. Setters store the references they are given
 * with no validation or copying, so callers share the objects they pass in.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

import java.io.Serializable;

public class TrackListParameter implements Serializable {

    /**
     * Opaque value passed through untouched; the caller decides its type.
     */
    private Object parameter;
    /**
     * Optional source of multi-section results; it stays null unless set.
     */
    private MultiSectionResultProvider multiSectionResultProvider;
    private int position;
    private boolean shuffle;
    private TracksProviderType tracksProviderType;
    private PlayfiAppCredentials.PlaylistType playlistTracksType;
    /**
     * Preloaded tracks, kept apart from the fragment's paged data in the view model.
     */
    private TrackDataSet trackDataSet;
    private String title;
    private String subtitle;

    public void setMultiSectionResultProvider(MultiSectionResultProvider multiSectionResultProvider) {
        this.multiSectionResultProvider = multiSectionResultProvider;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public MultiSectionResultProvider getMultiSectionResultProvider() {
        return multiSectionResultProvider;
    }

    public Object getParameter() {
        return parameter;
    }

    public PlayfiAppCredentials.PlaylistType getPlaylistTracksType() {
        return playlistTracksType;
    }

    public int getPosition() {
        return position;
    }

    public TrackDataSet getTrackDataSet() {
        return trackDataSet;
    }

    public TracksProviderType getTracksProviderType() {
        return tracksProviderType;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public String toString() {
        // The string covers every field except title and subtitle, using the "m" prefixed labels
        // shown.
        return "Parameter{" +
                "mParameter=" + parameter +
                ", mMultiSectionResultProvider=" + multiSectionResultProvider +
                ", mPosition=" + position +
                ", mIsShuffle=" + shuffle +
                ", mTracksProviderEnum=" + tracksProviderType +
                ", mPlaylistTracksEnum=" + playlistTracksType +
                ", mTrackDataSet=" + trackDataSet +
                '}';
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public void setTracksProviderType(TracksProviderType tracksProviderType) {
        this.tracksProviderType = tracksProviderType;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        this.trackDataSet = trackDataSet;
    }

    public void setPlaylistTracksType(PlayfiAppCredentials.PlaylistType playlistTracksType) {
        this.playlistTracksType = playlistTracksType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
