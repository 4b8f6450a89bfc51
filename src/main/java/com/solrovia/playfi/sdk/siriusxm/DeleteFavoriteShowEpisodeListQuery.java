/*
 * Supplies a parameterless statement that removes every row of favorite_show_episode_list;
 * SiriusXMDaoImpl acquires, executes and releases it within one transaction.
 */
package com.solrovia.playfi.sdk.siriusxm;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteFavoriteShowEpisodeListQuery extends SharedSQLiteStatement {
    DeleteFavoriteShowEpisodeListQuery(SiriusXMDaoImpl siriusXMDaoImpl, RoomDatabase database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM favorite_show_episode_list";
    }

    final SiriusXMDaoImpl dao;
}
