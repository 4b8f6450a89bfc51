/*
 * Describes a liked show or episode as a mutable bean whose identity rests on only two fields.
 * This lets a LikeInfo act as a set element or map key that finds a like whatever its name, legacy
 * ids, like time or show guid.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * A show or episode to add to or remove from the user's likes. Two like infos are equal when they
 * name the same asset guid and type.
 */
public class LikeInfo implements Serializable {
    private String mAssetGUID;
    private String mAssetName;
    /**
     * Kept as a raw int. setAssetType takes the int, while getAssetType converts it through
     * AssetType.fromValue.
     */
    private int mAssetType;
    private String mLegacyId1;
    private String mLegacyId2;
    private String mLikeDateTime;
    private String mShowGuid;

    public LikeInfo() {
    }

    public String getAssetGUID() {
        return mAssetGUID;
    }

    public String getAssetName() {
        return mAssetName;
    }

    public String getLegacyId1() {
        return mLegacyId1;
    }

    public String getLegacyId2() {
        return mLegacyId2;
    }

    public String getLikeDateTime() {
        return mLikeDateTime;
    }

    public String getShowGuid() {
        return mShowGuid;
    }

    public void setAssetGUID(String assetGUID) {
        this.mAssetGUID = assetGUID;
    }

    public void setAssetName(String assetName) {
        this.mAssetName = assetName;
    }

    public void setAssetType(int assetType) {
        this.mAssetType = assetType;
    }

    public void setLegacyId1(String legacyId1) {
        this.mLegacyId1 = legacyId1;
    }

    public void setLegacyId2(String legacyId2) {
        this.mLegacyId2 = legacyId2;
    }

    public void setLikeDateTime(String likeDateTime) {
        this.mLikeDateTime = likeDateTime;
    }

    public void setShowGuid(String showGuid) {
        this.mShowGuid = showGuid;
    }

    public AssetType getAssetType() {
        return AssetType.fromValue(mAssetType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LikeInfo)) {
            return false;
        }
        LikeInfo other = (LikeInfo) o;
        // Name, legacy ids, like time and show guid are ignored, so two likes of the same asset
        // recorded at different times compare equal. Objects.equals also treats two null guids as
        // equal.
        return mAssetType == other.mAssetType && Objects.equals(mAssetGUID, other.mAssetGUID);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares. Changing the guid or type while the
        // object sits in a HashSet or HashMap leaves it under a stale hash.
        return Objects.hash(mAssetGUID, mAssetType);
    }
}
