package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

/**
 *
 * Persistence database for SiriusXm
 *
 */
public abstract class SiriusXMRoomDatabase extends b.p.g_2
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
                b.p.g_2.a_2 databaseBuilder = b.p.f_2.a(context.getApplicationContext(), SiriusXMRoomDatabase.class, "siriusxm.db");

                databaseBuilder.a(MIGRATION_4_5); // Register the migration from version 4 to 5

                // Build the new instance
                instance = (SiriusXMRoomDatabase) databaseBuilder.a();
            }

            return instance;
        }
    }

    /**
     * Close the database
     */
    public static void closeDatabase()
    {
        // instance is left set here, so a later getInstance returns this same object rather than
        // building a new one.
        if(instance != null)
        {
            instance.c();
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
    static final b.p.a.a_2 MIGRATION_4_5 = new LegacyTablesMigration(4, 5);
}
