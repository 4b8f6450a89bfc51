/*
 * Supplies a parameterless statement that empties favorite_show for all users; SiriusXMDaoImpl
 * executes it between beginTransaction and endTransaction.
 */
package com.solrovia.playfi.sdk.siriusxm;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteFavoriteShowsQuery extends SharedSQLiteStatement {
    DeleteFavoriteShowsQuery(SiriusXMDaoImpl siriusXMDaoImpl, RoomDatabase database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM favorite_show";
    }

    final SiriusXMDaoImpl dao;
}
