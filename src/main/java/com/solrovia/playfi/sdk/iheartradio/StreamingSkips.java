/*
 * Holds two skip counters, one hourly and one daily, that are set and read independently.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class StreamingSkips implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both counters default to 0 until set, and nothing here decrements or bounds them.
     */
    private int mHourlySkipsRemaining;
    private int mDailySkipsRemaining;

    public int getDailySkipsRemaining() {
        return mDailySkipsRemaining;
    }

    public int getHourlySkipsRemaining() {
        return mHourlySkipsRemaining;
    }

    public void setDailySkipsRemaining(int dailySkipsRemaining) {
        mDailySkipsRemaining = dailySkipsRemaining;
    }

    public void setHourlySkipsRemaining(int hourlySkipsRemaining) {
        mHourlySkipsRemaining = hourlySkipsRemaining;
    }
}
