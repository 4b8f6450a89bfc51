package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * The mixes (or schedules) of the account.
 */
public class MixDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private Mix[] mMixes;

    public Mix[] getMixes(){ return mMixes; }

    public void setMixes(Mix[] mixes) { mMixes = mixes; }
}
