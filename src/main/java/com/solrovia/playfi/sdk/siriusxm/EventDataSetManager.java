package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

import com.solrovia.playfi.sdk.siriusxm.models.EventDataSet;

import java.util.List;

/**
 * Helper to make calls to the dao with simple calls.
 */

public class EventDataSetManager {

    private final SiriusXMDao dao;

    public EventDataSetManager(Context context) {
        // The dao is fetched once here, from the database instance returned for this context.
        dao = SiriusXMRoomDatabase.getInstance(context).getEventDataDao();
    }

    /**
     * Function to close the database.
     */
    public static void clearDatabase() {
        // This is static and acts on the shared database, not only on this manager.
        SiriusXMRoomDatabase.closeDatabase();;
    }

    /**
     * Function to add the given {@link EventDataSet} to the database.
     * @param eventDataSet The {@link EventDataSet} to add to the database.
     */
    public void addEventDataSet(EventDataSet eventDataSet) {
        // An event id of 0 lets the database assign a new id. A non-zero id that already exists
        // makes the insert fail.
        dao.insertEventDataSet(eventDataSet);
    }

    /**
     * Returns all available {@link EventDataSet} items in the database for the given account credentials.
     *
     * @param userName The account's unique identifier.
     * @return A List of {@link EventDataSet}.
     */
    public List<EventDataSet> getEventDataSets(String userName) {
         return dao.getEventDataSets(userName);

    }

    /**
     * Removes the given {@link EventDataSet} from the database.
     * @param eventId The eventId {@link EventDataSet} to delete from the database.
     */
    public void deleteEventDataSet(int eventId) {
        // This deletes at most one row; an id with no matching row deletes nothing.
        dao.deleteEventDataSet(eventId);
    }
}
