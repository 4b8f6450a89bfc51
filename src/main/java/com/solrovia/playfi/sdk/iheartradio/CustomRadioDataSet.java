/*
 * Holds the custom radio entries and the errors of one answer. Only the entries have a setter;
 * both arrays are returned by reference and are null if unset.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CustomRadioDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private CustomRadioInfo[] mCustomRadio;
    private Error[] mErrors;

    public CustomRadioInfo[] getCustomRadio() {
        return mCustomRadio;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setCustomRadio(CustomRadioInfo[] customRadio) {
        mCustomRadio = customRadio;
    }
}
