/*
 * Holds one playback description for a track: presentation, audio mode and quality, codec,
 * manifest with its MIME type, security type and token, and stream URLs. The class is Serializable
 * and has only the default constructor, so every field starts at null or zero until a setter runs.
 * The three enum setters take an int and index the enum's values() array, so callers must pass
 * ordinals that match the declaration order.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a TIDAL playback object.
 */
public class Playback implements Serializable {

    private AssetPresentation mAssetPresentationEnum;

    private AudioModeEnum mAudioModeEnum;

    private String mCodec;

    private Error mError;

    private String mManifest;

    private String mManifestMimeType;

    private String mSecurityToken;

    private String mSecurityType;

    private int mTrackId;

    private AudioQuality mTrackSoundQualityEnum;

    /**
     * setUrls stores the caller's array and getUrl hands that same array back, so changes to it on
     * either side are visible through this object.
     */
    private String[] mUrl;

    public AssetPresentation getAssetPresentationEnum() {
        return mAssetPresentationEnum;
    }

    public AudioModeEnum getAudioMode() {
        return mAudioModeEnum;
    }

    public String getCodec() {
        return mCodec;
    }

    public String getManifest() {
        return mManifest;
    }

    public String getManifestMimeType() {
        return mManifestMimeType;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public String getSecurityType() {
        return mSecurityType;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public AudioQuality getTrackSoundQualityEnum() {
        return mTrackSoundQualityEnum;
    }

    public String[] getUrl() {
        return mUrl;
    }

    /**
     * Index 0 selects FULL and 1 selects PREVIEW; any other value, negative included, throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setAssetPresentation(int assetPresentationValue) {
        this.mAssetPresentationEnum = AssetPresentation.values()[assetPresentationValue];
    }

    /**
     * Uses the same ordinal rule as setAssetPresentation, so the value must be a valid index into
     * AudioModeEnum.values().
     */
    public void setAudioMode(int audioModeValue) {
        this.mAudioModeEnum = AudioModeEnum.values()[audioModeValue];
    }

    public void setCodec(String codec) {
        this.mCodec = codec;
    }

    public void setManifest(String manifest) {
        this.mManifest = manifest;
    }

    public void setManifestMimeType(String manifestMimeType) {
        this.mManifestMimeType = manifestMimeType;
    }

    public void setSecurityToken(String securityToken) {
        this.mSecurityToken = securityToken;
    }

    public void setSecurityType(String securityType) {
        this.mSecurityType = securityType;
    }

    public void setTrackId(int id) {
        this.mTrackId = id;
    }

    /**
     * Uses the same ordinal rule, so the value must be a valid index into AudioQuality.values()
     * and must follow its declaration order.
     */
    public void setTrackSoundQuality(int trackSoundQualityValue) {
        this.mTrackSoundQualityEnum = AudioQuality.values()[trackSoundQualityValue];
    }

    public void setUrls(String[] urls) {
        this.mUrl = urls;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null URL array and "[a, b]" for two URLs, so this
        // method does not fail before the URLs are set.
        return "Playback{"
                + "mUrl='" + Arrays.toString(mUrl)
                + "', mTrackId='" + mTrackId
                + "', mAssetPresentationEnum=" + mAssetPresentationEnum
                + ", mTrackSoundQualityEnum=" + mTrackSoundQualityEnum
                + ", mCodec='" + mCodec
                + "', mSecurityType='" + mSecurityType
                + "', mSecurityToken='" + mSecurityToken
                + "', mError='" + mError
                + "', mManifest='" + mManifest
                + "', mAudioEnum='" + mAudioModeEnum
                + "', mManifestMimeType'" + mManifestMimeType
                + "}";
    }
}
