package com.solrovia.playfi.sdk.siriusxm;

public final class SiriusXMRoomDatabase_Impl extends SiriusXMRoomDatabase {
  private volatile SiriusXMDao _eventDao;

  @Override
  public SiriusXMDao getEventDataDao() {
    // Double-checked creation. The field is volatile so that threads skipping the lock see a fully
    // constructed DAO; at most one is created per database.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new SiriusXMDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  protected b.p.e_2 d() {
    return new b.p.e_2(this, "event_dataset_table","favorite_episode","favorite_show_episode_list","favorite_show");
  }

  @Override
  protected b.q.a.c_2 a(b.p.a_2 configuration) {
    // The 5 here is the schema version that MIGRATION_4_5 targets; change both together.
    final b.p.i_2 _openCallback = new b.p.i_2(configuration, new SiriusXMRoomOpenHelperDelegate(this, 5),
        "17d4de49d766e36016cb1b211cf656b5", "56757bb3ab455e114c0845b180539e56");
    final b.q.a.c_2.b_2 _sqliteConfig = b.q.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final b.q.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
