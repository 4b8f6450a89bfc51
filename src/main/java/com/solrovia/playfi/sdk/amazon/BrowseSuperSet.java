/*
 * Serializable carrier for the parts of one browse answer, each set on its own through a setter.
 * Every object field starts null and the flag starts false, so a reader checks which parts are
 * present. Nothing here keeps the parts exclusive or requires any order of setting.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Result of one browse: a navigation node or a chunk of tracks, or a redirect or a server error.
 */
public class BrowseSuperSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private NavigationNodeDescription mNodeDescription;
    private TrackContainerChunkDescription mTrackChunkDesc;
    private RedirectionDetails mRedirectionDetails;
    private Error mServerError;
    /**
     * Only a flag is held; the class stores no new base URL itself.
     */
    private boolean mIsBaseUrlChanged;

    public NavigationNodeDescription getNodeDescription() {
        return mNodeDescription;
    }

    public TrackContainerChunkDescription getTrackChunkDesc() {
        return mTrackChunkDesc;
    }

    public RedirectionDetails getRedirectionDetails() {
        return mRedirectionDetails;
    }

    public Error getServerError() {
        return mServerError;
    }

    public boolean getIsBaseUrlChanged() {
        return mIsBaseUrlChanged;
    }

    /**
     * Fills the same field that getNodeDescription returns.
     */
    public void setNodeDescripiotn(NavigationNodeDescription nodeDescription) {
        mNodeDescription = nodeDescription;
    }

    public void setTrackChunkDesc(TrackContainerChunkDescription trackChunkDesc) {
        mTrackChunkDesc = trackChunkDesc;
    }

    public void setRedirectionDetails(RedirectionDetails redirectionDetails) {
        mRedirectionDetails = redirectionDetails;
    }

    /**
     * Takes this package's Error type, which shadows java.lang.Error inside the package.
     */
    public void setServerError(Error serverError) {
        mServerError = serverError;
    }

    public void setIsBaseUrlChanged(boolean isBaseUrlChanged) {
        mIsBaseUrlChanged = isBaseUrlChanged;
    }
}
