package com.solrovia.playfi.preset.data;

import java.util.Set;

class PresetTableObserver2 extends b.p.e_2.b_2 {
  final PresetLiveData liveData;

  PresetTableObserver2(final PresetLiveData liveData, final String str,final String... strings) {
    super(str,strings);
    this.liveData = liveData;
  }

  /**
   * Ignores which tables changed and invalidates the live data on every notification.
   */
  @Override
  public void a(Set<String> _tables) {
    liveData.invalidate();
  }
}
