/*
 * Serializable holder for the service's For You answer: an array of ForYou items and an array of
 * errors, returned and stored by reference with no checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class ForYouDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private ForYou[] mForYous;
    private Error[] mErrors;

    public Error[] getErrors() {
        return mErrors;
    }

    public ForYou[] getForYous() {
        return mForYous;
    }

    public void setForYou(ForYou[] forYous) {
        mForYous = forYous;
    }
}
