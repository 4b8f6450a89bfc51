package com.solrovia.playfi.sdk.siriusxm;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrovia.playfi.sdk.siriusxm.models.EventDataSet;

/**
 * Adapter class that insets {@link EventDataSet} class to  {@link SiriusXMRoomDatabase} database.
 */

@SuppressWarnings("unchecked")
class EventDataSetInsertAdapter extends androidx.room.EntityInsertionAdapter<EventDataSet> {

    /**
     * The adapter keeps the dao that created it. The target table and column order come from the
     * statement in createQuery().
     */
    EventDataSetInsertAdapter(SiriusXMDaoImpl siriusXMDaoImpl, RoomDatabase database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    /**
     * Binding positions are 1-based and follow the column order of the statement in createQuery(): id, user
     * name, event list.
     */
    @Override
    public void bind(SupportSQLiteStatement stmt, EventDataSet value) {
        // Set the Event Id
        stmt.bindLong(1, (long) value.getEventId());

        // Set Username
        if (value.getUserName() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getUserName());
        }

        // Set the eventInfoList
        String outputJson = EventInfoJson.serializeEventList(value.getEventInfoList());
        if(outputJson == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, outputJson);
        }
    }

    @Override
    public String createQuery() {

        // nullif turns an event id of 0 into NULL, so SQLite assigns a new id. Any other id is
        // stored as given, and OR ABORT fails the insert if that id already exists.
        return "INSERT OR ABORT INTO `event_dataset_table`(`event_id`,`user_name`,`event_info_list`) VALUES (nullif(?, 0),?,?)";
    }

    final SiriusXMDaoImpl dao;
}
