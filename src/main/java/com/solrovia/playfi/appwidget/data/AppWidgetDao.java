/*
 * Declares the reads and writes on stored widget rows, each keyed by the widget id;
 * AppWidgetDaoImpl carries them out in SQL.
 */
package com.solrovia.playfi.appwidget.data;

public interface AppWidgetDao {

    void insert(AppWidget appWidget);

    long getPresetId(int appWidgetId);

    String getPresetStatus(int appWidgetId);

    String getPresetName(int appWidgetId);

    void deleteById(int appWidgetId);

    void updatePresetStatus(int appWidgetId, String presetStatus);
}
