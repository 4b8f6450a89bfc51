package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

/**
 *
 * Persistence database for SiriusXm
 *
 */
public abstract class SiriusXMRoomDatabase extends androidx.room.RoomDatabase
{
    private static SiriusXMRoomDatabase instance;   // Singleton/Global instance of the DB

    /**
     * Get the singleton instance of the SiriusXm database
     * @param context - Context for the db
     * @return the singleton instance of the SiriusXm database
     */
    public static SiriusXMRoomDatabase getInstance(final Context context)
    {
        // The null check and the creation both run under the class lock, so concurrent first calls
        // still produce a single instance.
        synchronized (SiriusXMRoomDatabase.class)
        {
            // If we don't have a global instance, create one
            if(instance == null)
            {
                // Create a builder to create the new instance of the database
                androidx.room.RoomDatabase.Builder databaseBuilder = androidx.room.Room.databaseBuilder(context.getApplicationContext(), SiriusXMRoomDatabase.class, "siriusxm.db");

                databaseBuilder.addMigrations(MIGRATION_4_5); // Register the migration from version 4 to 5

                // Build the new instance
                instance = (SiriusXMRoomDatabase) databaseBuilder.build();
            }

            return instance;
        }
    }

    /**
     * Close the database
     */
    public static synchronized void closeDatabase()
    {
        // instance is cleared here, so a later getInstance builds a new database rather than
        // returning the closed one.
        if(instance != null)
        {
            instance.close();
            instance = null;
        }
    }

    /**
     * Get the singleton instance of the EventData Dao used for SiriusXM event interaction
     * @return the singleton instance of the EventData Dao
     */
    public abstract SiriusXMDao getEventDataDao();

    /** Migration from database version 4 to 5
     *
     */
    static final androidx.room.migration.Migration MIGRATION_4_5 = new LegacyTablesMigration(4, 5);
}
