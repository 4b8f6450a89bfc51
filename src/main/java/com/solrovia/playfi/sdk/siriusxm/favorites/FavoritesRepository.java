package com.solrovia.playfi.sdk.siriusxm.favorites;

import android.content.Context;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMDao;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMRoomDatabase;

import java.util.List;

/**
 * Repository that manages data access to favorite shows and episodes
 */
public class FavoritesRepository {

    private final SiriusXMDao dao;

    /**
     * The DAO is obtained once here and used by every later call on this repository.
     */
    public FavoritesRepository(Context context) {
        SiriusXMRoomDatabase db = SiriusXMRoomDatabase.getInstance(context);
        dao = db.getEventDataDao();
    }

    /**
     * Function that closes the favorites database
     */
    public static void destroyDatabase() {
        SiriusXMRoomDatabase.closeDatabase();
    }

    /**
     * Function that clears the favorites database.
     */
    public void clearAll() {
        // Deletes shows, episodes and the show-episode list for every user, since no user name is
        // passed.
        dao.deleteFavoriteShows();
        dao.deleteFavoriteEpisodes();
        dao.deleteFavoriteShowEpisodeList();
    }

    /**
     * Function that retrieves all the shows marked as favorite, given userName, from the database.
     *
     * @param userName SiriusXM user Name used to fetch the favorite shows
     * @return List of favorite shows
     */
    public List<FavoriteShows> getFavoriteShows(final String userName) {
        return dao.getFavoriteShows(userName);
    }

    /**
     * Function that retrieves the favorite episodes for a given SiriusXM user name
     *
     * @param userName SiriusXM user Name used to fetch the favorite episodes
     * @return List of favorite episodes
     */
    public List<FavoriteEpisode> getEpisodesFor(String userName) {
        return dao.getFavoriteEpisodes(userName);
    }
}
