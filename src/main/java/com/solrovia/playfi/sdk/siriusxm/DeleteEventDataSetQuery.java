package com.solrovia.playfi.sdk.siriusxm;

import b.p.g_2;
import b.p.k;

/**
 * The event id is bound at position 1, so this deletes at most the one row with that primary key.
 */
class DeleteEventDataSetQuery extends k {
    DeleteEventDataSetQuery(SiriusXMDaoImpl siriusXMDaoImpl, g_2 database) {
        super(database);
        this.dao = siriusXMDaoImpl;
    }

    @Override
    public String c() {
        return "DELETE FROM event_dataset_table WHERE event_id = ?";
    }

    final SiriusXMDaoImpl dao;

}
