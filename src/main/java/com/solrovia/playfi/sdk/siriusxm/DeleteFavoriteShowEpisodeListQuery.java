package com.solrovia.playfi.sdk.siriusxm;

import b.p.g_2;
import b.p.k;

/**
 * There is no WHERE clause, so every row of favorite_show_episode_list is removed for all users.
 */
class DeleteFavoriteShowEpisodeListQuery extends k {
    DeleteFavoriteShowEpisodeListQuery(SiriusXMDaoImpl siriusXMDaoImpl, g_2 database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String c() {
        return "DELETE FROM favorite_show_episode_list";
    }

    final SiriusXMDaoImpl dao;
}
