/*
 * Supplies the parameterized statement that deletes one event dataset row by id; SiriusXMDaoImpl
 * binds the id at position 1 before executing it.
 */
package com.solrovia.playfi.sdk.siriusxm;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteEventDataSetQuery extends SharedSQLiteStatement {
    DeleteEventDataSetQuery(SiriusXMDaoImpl siriusXMDaoImpl, RoomDatabase database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM event_dataset_table WHERE event_id = ?";
    }

    final SiriusXMDaoImpl dao;

}
