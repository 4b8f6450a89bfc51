/*
 * Holds one stored widget entry: the widget id, the preset it shows, that preset's name and a
 * status string. The constructor starts the status at "NO_STATUS". AppWidgetInsertionAdapter binds
 * the four fields into one insert, column by column.
 */
package com.solrovia.playfi.appwidget.data;

import java.io.Serializable;

public class AppWidget implements Serializable {

    private int appWidgetId;

    private long presetId;

    private String presetName;

    private String presetStatus;


    public AppWidget(int appWidgetId, long presetId, String presetName) {
        setAppWidgetId(appWidgetId);
        setPresetId(presetId);
        setPresetName(presetName);
        // Every new entry starts at "NO_STATUS", the same string
        // AppWidgetRepository.getPresetStatus returns when its background read fails.
        setPresetStatus("NO_STATUS");
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setPresetId(long presetId) {
        this.presetId = presetId;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public void setPresetStatus(String presetStatus) {
        this.presetStatus = presetStatus;
    }


    public int getAppWidgetId() {
        return appWidgetId;
    }

    public long getPresetId() {
        return presetId;
    }

    public String getPresetName() {
        return presetName;
    }

    public String getPresetStatus() {
        return presetStatus;
    }
}
