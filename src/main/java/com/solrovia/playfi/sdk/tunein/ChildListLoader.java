package com.solrovia.playfi.sdk.tunein;

/**
 * Subclass of the generic base type bound to {@link Child}, created by its data source.
 */
class ChildListLoader extends com.google.gson.reflect.TypeToken<Child> {

    /**
     * Set once in the constructor to the data source that created this loader.
     */
    final TuneInDataSource owner;

    ChildListLoader(TuneInDataSource source) {
        owner = source;
    }

}
