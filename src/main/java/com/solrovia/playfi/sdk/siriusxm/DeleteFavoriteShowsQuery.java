package com.solrovia.playfi.sdk.siriusxm;

import b.p.g_2;
import b.p.k;

/**
 * There is no WHERE clause, so this removes favorite shows for every user.
 */
class DeleteFavoriteShowsQuery extends k {
    DeleteFavoriteShowsQuery(SiriusXMDaoImpl siriusXMDaoImpl, g_2 database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String c() {
        return "DELETE FROM favorite_show";
    }

    final SiriusXMDaoImpl dao;
}
