/*
 * Serializable holder of one count, the total number of items, which is 0 until setTotal is
 * called.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Summary implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mTotal;

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }
}
