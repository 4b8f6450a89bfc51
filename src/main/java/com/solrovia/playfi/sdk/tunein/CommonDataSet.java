package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * What a browse, profile or more request answered; only the parts the request kind fills are set.
 */
public class CommonDataSet implements Serializable {

    private BrowseDataSet browseDataSet;
    private ProfileDataSet profileDataSet;
    private MoreDataSet moreDataSet;

    public BrowseDataSet getBrowseDataSet() {
        return browseDataSet;
    }

    public void setBrowseDataSet(BrowseDataSet browseDataSet) {
        this.browseDataSet = browseDataSet;
    }

    public ProfileDataSet getProfileDataSet() {
        return profileDataSet;
    }

    public void setProfileDataSet(ProfileDataSet profileDataSet) {
        this.profileDataSet = profileDataSet;
    }

    public MoreDataSet getMoreDataSet() {
        return moreDataSet;
    }

    public void setMoreDataSet(MoreDataSet moreDataSet) {
        this.moreDataSet = moreDataSet;
    }
}
