/*
 * Adds or removes a Deezer album from the user's favorites without touching any menu item, and
 * separately broadcasts a request to open an artist's tracks. toggleAlbumFavorite compares a title
 * with the add or delete-album text to choose the direction, then starts AlbumFavoriteTask. That
 * task calls the DeezerFacade and reports the outcome through a toast, an alert-dialog broadcast
 * or a favorites-refresh broadcast. Started tasks are kept in pendingTasks under updateKey until
 * their completion handler removes them.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.sdk.deezer.DeezerContentType;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class FavoriteAlbumHelper {

    private final Map<String, FavoriteAlbumBaseTask> pendingTasks = new LinkedHashMap<>();
    /**
     * Weakly held; completion handlers skip toasts and dialogs when it has been cleared.
     */
    private final WeakReference<Context> contextRef;
    
    private final String addFavoriteText;
    private final String deleteAlbumText;
    private final String albumAddedText;
    private final String albumRemovedText;
    private final String unableRemoveAlbumText;
    private final String albumAlreadySavedText;

    private final DeezerFacade favoritesApi;

    
    /**
     * The context must be non-null because resources are read here; the cached strings serve both
     * the title comparison and the formatted messages.
     */
    public FavoriteAlbumHelper(Context context) {
        this.contextRef = new WeakReference<>(context);

        Resources res = context.getResources();
        this.addFavoriteText = res.getString(R.string.Add_To_Favorites);
        this.deleteAlbumText = res.getString(R.string.Delete_Album);
        this.albumAddedText = res.getString(R.string.Album_Name_Was_Successfully_Added_To_Your_Favorite_Albums);
        this.albumRemovedText = res.getString(R.string.Was_Successfully_Removed_From_Your_Favorite_Albums);
        this.unableRemoveAlbumText = res.getString(R.string.Unable_To_Remove_Album_From_Favorite);
        this.albumAlreadySavedText = res.getString(R.string.Album_Name_Is_Already_Saved_In_Your_Albums_Favorite_List);
        this.favoritesApi = DeezerFacade.getInstance();
    }


    /**
     * Matching is exact and case-sensitive. A title equal to addFavoriteText adds, one equal to
     * deleteAlbumText removes, and any other title starts nothing.
     */
    public void toggleAlbumFavorite(final String title, final long albumId, final String albumName) {
        AlbumFavoriteTask task;

        if (title.equals(addFavoriteText)) {
            task = new AlbumFavoriteTask(albumId, albumName, true);
        } else if (title.equals(deleteAlbumText)) {
            task = new AlbumFavoriteTask(albumId, albumName, false);
        } else {
            return;
        }

        pendingTasks.put(updateKey(albumId), task);
        task.execute();
    }

    /**
     * Packs the artist id, name, album count and image URL as extras and broadcasts the
     * launch_artist_tracks action on the given manager; no task or facade call is involved.
     */
    public void launchArtistTracks(final long artistId, final String artistName, final int artistNumberOfAlbums, final String artistImageUrl, final LocalBroadcastManager lbm) {

        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", artistNumberOfAlbums);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", artistImageUrl);

        intent.setAction("com.solrovia.playfi.deezer.launch_artist_tracks");
        lbm.sendBroadcast(intent);
    }

    private abstract class FavoriteAlbumBaseTask extends BackgroundTask<Void, Void, DeezerError> {

        @Override
        protected int getPriority() {
            // Returns 4, one below Thread.NORM_PRIORITY of 5.
            return Thread.NORM_PRIORITY - 1;
        }
    }

    private class AlbumFavoriteTask extends FavoriteAlbumBaseTask {

        private final long albumId;
        private final String albumName;
        /**
         * The facade's reply, kept for onPostExecute; it stays false if the call throws.
         */
        private boolean favoriteResult;
        private final boolean addFavorite;

        public AlbumFavoriteTask
                (long albumId, String albumName, boolean addFavorite) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.addFavorite = addFavorite;
        }

        /**
         * Returns success unless the facade throws; in that case it prints the stack trace and
         * returns the exception's error enum.
         */
        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try
            {
                if(addFavorite)
                    favoriteResult = favoritesApi.addToFavorites(albumId, DeezerContentType.ALBUM);
                else
                    favoriteResult = favoritesApi.removeFromFavorites(albumId, DeezerContentType.ALBUM);
            }
            catch(DeezerException e) {
                e.printStackTrace();
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DeezerError result) {
            // Removes the pending entry, then branches on the result. On success it records
            // FavoriteAlbumsFragment in the session. An add that returned true shows a toast; one
            // that returned false broadcasts launch_alert_dialog with the album name, the
            // already-saved message and an OK label. A remove that returned true shows a toast and
            // broadcasts update_favorite_albums. Any failure, add or remove, shows the
            // unable-to-remove text.
            pendingTasks.remove(updateKey(albumId));
            Context context = contextRef.get();
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);

            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                DeezerSingleton.getInstance().getSession().add("FavoriteAlbumsFragment");

                // With a cleared context, an add falls into the else-if, whose context check then
                // skips all feedback.
                if(addFavorite && context != null) {
                    if(favoriteResult) {
                        Toast.makeText(context, String.format(albumAddedText, albumName), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("alert_dialog_title", albumName);
                        intent.putExtra("alert_dialog_message", String.format(albumAlreadySavedText, albumName));
                        intent.putExtra("alert_dialog_positive_button_text", context.getString(R.string.OK));
                        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.TRACK_ALREADY_FAVORITED);
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        lbm.sendBroadcast(intent);
                    }
                }
                else if(context != null && favoriteResult) {
                    Toast.makeText(context, String.format(albumRemovedText, albumName), Toast.LENGTH_SHORT).show();

                    Intent updateFavoritesIntent = new Intent();
                    updateFavoritesIntent.setAction("com.solrovia.playfi.deezer.update_favorite_albums");
                    lbm.sendBroadcast(updateFavoritesIntent);
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, unableRemoveAlbumText, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * For example, album 42 gives deezerFavoriteUpdate-42.
     */
    private String updateKey(long albumId) {
        return "deezerFavoriteUpdate-" + albumId;
    }
}
