/*
 * Bundles recommendation results in three independent fields: an array of recommendation groups, a
 * single on-demand show and a content list. The only value worked out here is the list of
 * recommended channel ids, which flattens the groups in order. Shows in the groups and the other
 * two fields play no part in it.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recommendations for an asset: recommended channels, a show with its episodes, or shows as
 * content.
 */
public class RecommendedDataSet implements Serializable {
    private RecommendedData[] mRecommendedData;
    private AODShow mAODShow;
    private ContentData mContentData;

    public RecommendedDataSet() {
    }

    public RecommendedData[] getRecommendedData() {
        return mRecommendedData;
    }

    public AODShow getAODShow() {
        return mAODShow;
    }

    public ContentData getContentData() {
        return mContentData;
    }

    public void setRecommendedData(RecommendedData[] recommendedData) {
        this.mRecommendedData = recommendedData;
    }

    public void setAODShow(AODShow aODShow) {
        this.mAODShow = aODShow;
    }

    public void setContentData(ContentData contentData) {
        this.mContentData = contentData;
    }

    /**
     * The ids of the recommended channels, in order.
     */
    public List<String> getRecommendedChannelIds() {
        // A new list is returned on each call, and it is empty rather than null when there are no
        // groups. Callers may iterate over it or change it without null checks.
        List<String> ids = new ArrayList<>();
        if (mRecommendedData != null) {
            for (RecommendedData data : mRecommendedData) {
                if (data != null && data.getChannels() != null) {
                    for (Channel channel : data.getChannels()) {
                        // Null channels and channels without an id are skipped, but duplicates are
                        // kept: groups [{a, b}, {b}] give [a, b, b].
                        if (channel != null && channel.getChannelId() != null) {
                            ids.add(channel.getChannelId());
                        }
                    }
                }
            }
        }
        return ids;
    }
}
