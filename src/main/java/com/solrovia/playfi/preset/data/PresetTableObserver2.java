/*
 * Invalidation observer for preset_table that calls invalidate on its PresetLiveData whenever Room
 * reports a change, so that LiveData recomputes its record.
 */
package com.solrovia.playfi.preset.data;

import java.util.Set;

class PresetTableObserver2 extends androidx.room.InvalidationTracker.Observer {
  final PresetLiveData liveData;

  PresetTableObserver2(final PresetLiveData liveData, final String table,final String... views) {
    super(table,views);
    this.liveData = liveData;
  }

  @Override
  public void onInvalidated(Set<String> _tables) {
    liveData.invalidate();
  }
}
