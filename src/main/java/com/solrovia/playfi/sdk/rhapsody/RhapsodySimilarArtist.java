/*
 * Groups related artists into four independent arrays: contemporaries, followers, influencers and
 * related. Each group is set and read separately. Any group can be null when its setter never ran,
 * so a caller must test each array before iterating. Nothing here removes duplicates, so one
 * artist may appear in more than one group.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * Artists related to an artist, in four groups.
 */
public class RhapsodySimilarArtist implements Serializable {

    private static final long serialVersionUID = 159450394814197515L;

    private RhapsodyArtist[] mContemporaries;
    private RhapsodyArtist[] mFollowers;
    private RhapsodyArtist[] mInfluencers;
    private RhapsodyArtist[] mRelated;

    public RhapsodyArtist[] getContemporaries() {
        return mContemporaries;
    }

    public RhapsodyArtist[] getFollowers() {
        return mFollowers;
    }

    public RhapsodyArtist[] getInfluencers() {
        return mInfluencers;
    }

    public RhapsodyArtist[] getRelated() {
        return mRelated;
    }

    public void setContemporaries(RhapsodyArtist[] contemporaries) {
        this.mContemporaries = contemporaries;
    }

    public void setFollowers(RhapsodyArtist[] followers) {
        this.mFollowers = followers;
    }

    public void setInfluencers(RhapsodyArtist[] influencers) {
        this.mInfluencers = influencers;
    }

    public void setRelated(RhapsodyArtist[] related) {
        this.mRelated = related;
    }
}
