package com.solrovia.playfi.preset.data;

import androidx.room.InvalidationTracker;

import java.util.Set;

/**
 * Connects Room's invalidation tracking to a PresetListLiveData.
 */
class PresetTableObserver extends InvalidationTracker.Observer {

    final PresetListLiveData liveData;

    /**
     * Creates an observer for the given tables.
     *
     * @param liveData The PresetListLiveData to refresh when the observed tables are invalidated
     * @param table The table to observe.
     * @param views Further names to observe.
     */
    PresetTableObserver(PresetListLiveData liveData, String table, String... views) {
        super(table, views);
        this.liveData = liveData;
    }

    /**
     * @param tables A set of invalidated tables.
     */
    @Override
    public void onInvalidated(Set<String> tables) {
        // Refreshes on every invalidation, whichever of the observed tables changed.
        liveData.invalidate();
    }
}
