package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Short form of a navigation node as listed in its parent: title, the relative path to browse it ("path#title"), the path it was browsed from, and its playable and inline node, if any.
 */
public class NavigationNodeSummary implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mTitle;
    private String mDescription;
    private String mBrowsePath;
    private Playable mPlayable;
    private NavigationNodeDescription mNavigationNodeDescription;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getBrowsePath() {
        return mBrowsePath;
    }

    public Playable getPlayable() {
        return mPlayable;
    }

    public NavigationNodeDescription getNavigationNodeDescription() {
        return mNavigationNodeDescription;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setBrowsePath(String browsePath) {
        mBrowsePath = browsePath;
    }

    public void setPlayable(Playable playable) {
        mPlayable = playable;
    }

    public void setNavigationNodeDescription(NavigationNodeDescription navigationNodeDescription) {
        mNavigationNodeDescription = navigationNodeDescription;
    }
}
