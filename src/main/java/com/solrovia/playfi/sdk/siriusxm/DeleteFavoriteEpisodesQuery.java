/*
 * Supplies a statement with no WHERE clause, so executing it empties favorite_episode for every
 * user; SiriusXMDaoImpl runs it inside a transaction.
 */
package com.solrovia.playfi.sdk.siriusxm;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteFavoriteEpisodesQuery extends SharedSQLiteStatement {
    DeleteFavoriteEpisodesQuery(SiriusXMDaoImpl siriusXMDaoImpl, RoomDatabase database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM favorite_episode";
    }

    final SiriusXMDaoImpl dao;
}
