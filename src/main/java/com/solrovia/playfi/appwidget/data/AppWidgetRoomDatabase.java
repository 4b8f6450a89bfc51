/*
 * Provides the single database named "appwidget_database" and hands out its DAO. getInstance
 * builds the database on the first call and returns the same object afterwards.
 */
package com.solrovia.playfi.appwidget.data;

import android.content.Context;

import com.solrovia.playfi.preset.data.PresetRoomDatabase;

public abstract class AppWidgetRoomDatabase extends androidx.room.RoomDatabase {

    public abstract AppWidgetDao getAppWidgetDao();

    private static volatile AppWidgetRoomDatabase instance;

    public static AppWidgetRoomDatabase getInstance(final Context context) {
        // The outer check skips locking once the database exists; the inner check stops two
        // threads that both saw null from building two databases. The lock used is the
        // PresetRoomDatabase class object.
        if(instance==null) {
            synchronized (PresetRoomDatabase.class) {
                if(instance==null){
                    instance = androidx.room.Room.databaseBuilder(context.getApplicationContext(),
                            AppWidgetRoomDatabase.class, "appwidget_database")
                            .build();
                }
            }
        }
        return instance;
    }
}
