/*
 * Holds one live station record as plain mutable state: identity such as id, name and call
 * letters, broadcast details like band and frequency, several alternative stream addresses,
 * presentation fields such as logo and website, and nested market and genre arrays. Every setter
 * stores its argument unchanged and every getter returns the stored value, so no field is checked,
 * derived or defaulted here beyond Java's zero, false and null.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class LiveStation implements Serializable {

    /**
     * Fixed at 1 so serialized stations stay readable across compatible field changes; it has to
     * be changed by hand if a field change breaks that compatibility.
     */
    private static final long serialVersionUID = 1L;

    private String mBand;
    private int mId;
    private String mName;
    private String mDescription;
    private String mCallLetters;
    /**
     * The secure RTMP, Shoutcast, HLS and PLS addresses, with FLV and STW below, are independent
     * fields: nothing here picks one, fills one from another or requires any of them to be
     * non-null.
     */
    private String mSecureRtmpStream;
    private String mShoutcastStream;
    private String mHlsStream;
    private String mPlsStream;
    private boolean mbScanEnabled;
    private String mNowPlayingUrl;
    /**
     * A primitive int, so it reads 0 until setCount runs.
     */
    private int mCount;
    /**
     * A boxed Long, unlike the primitive count and id, so an absent value stays null rather than
     * 0; unboxing getCume() into a long while it is null throws NullPointerException.
     */
    private Long mCume;
    private String mCountries;
    private String mCallLetterAlias;
    private String mCallLetterRoyalty;
    private String mEsid;
    private String mFormat;
    private String mFreq;
    private String mLogo;
    private String mModified;
    private String mProvider;
    private String mRds;
    private String mResponseType;
    private String mFlvStream;
    private String mStwStream;
    private String mWebsite;
    /**
     * Stored by reference: setMarkets keeps the caller's array and getMarkets hands back that same
     * array, so changing its elements through either side changes this station.
     */
    private MarketDataSet[] mMarkets;
    private Genre[] mGenres;
    private boolean mbActive;
    private String mScore;

    /**
     * Backed by mbActive and set through setIsActive; it is false on any station whose active flag
     * was never set.
     */
    public boolean isActive() {
        return mbActive;
    }

    public String getBand() {
        return mBand;
    }

    public String getCallLetterAlias() {
        return mCallLetterAlias;
    }

    public String getCallLetterRoyalty() {
        return mCallLetterRoyalty;
    }

    public String getCallLetters() {
        return mCallLetters;
    }

    public int getCount() {
        return mCount;
    }

    public String getCountries() {
        return mCountries;
    }

    public Long getCume() {
        return mCume;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getEsid() {
        return mEsid;
    }

    public String getFlvStream() {
        return mFlvStream;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getFreq() {
        return mFreq;
    }

    /**
     * Returns the stored array itself, or null if setGenres was never called, so code looping over
     * it needs a null check.
     */
    public Genre[] getGenres() {
        return mGenres;
    }

    public String getHlsStream() {
        return mHlsStream;
    }

    /**
     * Reads 0 until setId runs, so an unset id cannot be told apart from a real id of 0.
     */
    public int getId() {
        return mId;
    }

    public String getLogo() {
        return mLogo;
    }

    public MarketDataSet[] getMarkets() {
        return mMarkets;
    }

    public String getModified() {
        return mModified;
    }

    public String getName() {
        return mName;
    }

    public String getNowPlayingUrl() {
        return mNowPlayingUrl;
    }

    public String getPlsStream() {
        return mPlsStream;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getRds() {
        return mRds;
    }

    public String getScore() {
        return mScore;
    }

    public String getSecureRtmpStream() {
        return mSecureRtmpStream;
    }

    public String getShoutcastStream() {
        return mShoutcastStream;
    }

    public String getStwStream() {
        return mStwStream;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setBand(String band) {
        mBand = band;
    }

    public void setCallLetterAlias(String callLetterAlias) {
        mCallLetterAlias = callLetterAlias;
    }

    public void setCallLetterRoyalty(String callLetterRoyalty) {
        mCallLetterRoyalty = callLetterRoyalty;
    }

    public void setCallLetters(String callLetters) {
        mCallLetters = callLetters;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setCountries(String countries) {
        mCountries = countries;
    }

    public void setCume(Long cume) {
        mCume = cume;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setEsid(String esid) {
        mEsid = esid;
    }

    public void setFlvStream(String flvStream) {
        mFlvStream = flvStream;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setFreq(String freq) {
        mFreq = freq;
    }

    public void setGenres(Genre[] genres) {
        mGenres = genres;
    }

    public void setHlsStream(String hlsStream) {
        mHlsStream = hlsStream;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setIsActive(boolean active) {
        mbActive = active;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public void setMarkets(MarketDataSet[] markets) {
        mMarkets = markets;
    }

    public void setModified(String modified) {
        mModified = modified;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNowPlayingUrl(String nowPlayingUrl) {
        mNowPlayingUrl = nowPlayingUrl;
    }

    public void setPlsStream(String plsStream) {
        mPlsStream = plsStream;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public void setRds(String rds) {
        mRds = rds;
    }

    public void setResponseType(String responseType) {
        mResponseType = responseType;
    }

    /**
     * False until setScanEnabled(true) is called; like the other fields it is not derived from any
     * stream or band value.
     */
    public boolean isScanEnabled() {
        return mbScanEnabled;
    }

    public void setScanEnabled(boolean scanEnabled) {
        mbScanEnabled = scanEnabled;
    }

    public void setSecureRtmpStream(String secureRtmpStream) {
        mSecureRtmpStream = secureRtmpStream;
    }

    public void setShoutcastStream(String shoutcastStream) {
        mShoutcastStream = shoutcastStream;
    }

    public void setStwStream(String stwStream) {
        mStwStream = stwStream;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }
}
