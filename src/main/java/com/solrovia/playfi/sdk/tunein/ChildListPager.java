package com.solrovia.playfi.sdk.tunein;

/**
 * Subclass of the generic base type bound to {@link Child}, created by its data source.
 */
class ChildListPager extends com.google.gson.reflect.TypeToken<Child> {

    /**
     * Set once in the constructor to the data source that created this pager.
     */
    final TuneInDataSource owner;

    ChildListPager(TuneInDataSource source) {
        owner = source;
    }

}
