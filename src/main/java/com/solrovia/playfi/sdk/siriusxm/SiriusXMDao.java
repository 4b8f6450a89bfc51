/*
 * Declares the persistence calls: insert, list by user name and delete by id for event datasets;
 * list by user name for favorite episodes and shows; and bulk deletes that clear favorite tables
 * for all users.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteEpisode;
import com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteShows;
import com.solrovia.playfi.sdk.siriusxm.models.EventDataSet;

import java.util.List;

/**
 * Dao interface needed for Room Database.
 */

public interface SiriusXMDao {

    void insertEventDataSet(EventDataSet dataSet);
    List<EventDataSet> getEventDataSets(String userName);
    void deleteEventDataSet(int eventId);

    List<FavoriteEpisode> getFavoriteEpisodes(String userName);
    List<FavoriteShows> getFavoriteShows(String userName);
    void deleteFavoriteShowEpisodeList();

    void deleteFavoriteEpisodes();
    void deleteFavoriteShows();
}
