/*
 * Adds or removes a Deezer artist or radio channel from the user's favorites, choosing the content
 * type from an isArtist flag. toggleFavorite compares a title with the add-radio or delete-radio
 * text to choose the direction, then starts ArtistRadioFavoriteTask. The task stays in
 * pendingTasks under updateIdKey until it completes. It calls the DeezerFacade and reports through
 * toasts, an alert-dialog broadcast when an add returns false, or a broadcast that refreshes the
 * artist or radio favorites after a removal.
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

public class FavoriteArtistRadioHelper {

    private final Map<String, FavoriteArtistRadioBaseTask> pendingTasks = new LinkedHashMap<>();

    /**
     * Weak reference; when it is cleared, the completion handler shows no toast or dialog.
     */
    private final WeakReference<Context> contextRef;
    private final String addRadioFavoriteText;
    private final String deleteRadioText;
    private final String artistAddedText;
    private final String artistRemovedText;
    private final String artistAlreadySavedText;
    private final String unableRemoveArtistText;
    private final String radioAddedText;
    private final String radioRemovedText;
    private final String radioAlreadySavedText;
    private final String unableRemoveRadioText;

    private DeezerFacade favoritesApi;

    /**
     * The context must be non-null since resources are read at once; artist and radio variants of
     * each message are cached so the task can pick one by isArtist.
     */
    public FavoriteArtistRadioHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.favoritesApi = DeezerFacade.getInstance();

        Resources res = context.getResources();
        this.addRadioFavoriteText = res.getString(R.string.Add_To_Favorite_Radio);
        this.deleteRadioText = res.getString(R.string.Delete_Radio_Channel);
        this.artistAddedText = res.getString(R.string.Artist_Name_Was_Successfully_Added_To_Your_Favorite_List);
        this.artistRemovedText = res.getString(R.string.Was_Successfully_Removed_From_Your_Favorite_Artist);
        this.radioAddedText = res.getString(R.string.Was_Successfully_Added_To_Your_Favorite_Radios);
        this.radioRemovedText = res.getString(R.string.Was_Successfully_Removed_From_Your_Favorite_Radio);
        this.artistAlreadySavedText = res.getString(R.string.Artist_Name_Is_Already_Saved_In_Your_Favorite_List);
        this.radioAlreadySavedText = res.getString(R.string.Radio_Name_Is_Already_Saved_In_Your_Favorite_Radio_List);
        this.unableRemoveArtistText = res.getString(R.string.Unable_To_Remove_Artist_From_Favorite);
        this.unableRemoveRadioText = res.getString(R.string.Unable_To_Remove_Radio_From_Favorite);
    }

    /**
     * Only the two radio titles are matched, exactly and case-sensitively, even when isArtist is
     * true; isArtist alone decides ARTIST versus RADIO. Any other title starts nothing.
     */
    public void toggleFavorite(String title, long itemId, String itemName, boolean isArtist) {
        ArtistRadioFavoriteTask task;

        if (title.equals(addRadioFavoriteText)) {
            task = new ArtistRadioFavoriteTask(itemId, itemName, isArtist, true);
        } else if (title.equals(deleteRadioText)) {
            task = new ArtistRadioFavoriteTask(itemId, itemName, isArtist, false);
        } else {
            return;
        }

        pendingTasks.put(updateIdKey(itemId), task);
        task.execute();
    }

    private abstract class FavoriteArtistRadioBaseTask extends BackgroundTask<Void, Void, DeezerError> {

        @Override
        protected int getPriority() {
            // Returns 4, Thread.NORM_PRIORITY 5 minus 1.
            return Thread.NORM_PRIORITY - 1;
        }
    }

    private class ArtistRadioFavoriteTask extends FavoriteArtistRadioBaseTask {

        private final long itemId;
        private final String itemName;
        private final boolean isArtist;
        /**
         * The facade's reply, kept for onPostExecute; it stays false if the call throws.
         */
        private boolean favoriteResult;
        private final boolean addFavorite;

        public ArtistRadioFavoriteTask
                (long itemId, String itemName, boolean isArtist, boolean addFavorite) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.isArtist = isArtist;
            this.addFavorite = addFavorite;
        }

        /**
         * Four facade calls cover add or remove for artist or radio. For example, a remove with
         * isArtist false and id 7 calls removeFromFavorites(7, RADIO). A DeezerException prints
         * its trace and yields its error enum.
         */
        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try
            {
                if(addFavorite) {
                    if(isArtist)
                        favoriteResult = favoritesApi.addToFavorites(itemId, DeezerContentType.ARTIST);
                    else
                        favoriteResult = favoritesApi.addToFavorites(itemId, DeezerContentType.RADIO);
                }
                else {
                    if(isArtist)
                        favoriteResult = favoritesApi.removeFromFavorites(itemId, DeezerContentType.ARTIST);
                    else
                        favoriteResult = favoritesApi.removeFromFavorites(itemId, DeezerContentType.RADIO);
                }
            }
            catch(DeezerException e) {
                e.printStackTrace();
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DeezerError result) {
            // Removes the pending entry. On success it records FavoriteAlbumsFragment in the
            // session, for artists and radios alike.
            pendingTasks.remove(updateIdKey(itemId));
            Context context = contextRef.get();
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);

            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                DeezerSingleton.getInstance().getSession().add("FavoriteAlbumsFragment");

                // An add that returned true toasts the formatted added text. One that returned
                // false broadcasts launch_alert_dialog with the already-saved message, the name as
                // title and an OK label. A cleared context sends the flow to the else-if, whose
                // context check skips all feedback.
                if(addFavorite && context != null) {
                    if(favoriteResult) {
                        if(isArtist)
                            Toast.makeText(context, String.format(artistAddedText, itemName), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, String.format(radioAddedText, itemName), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent = new Intent();
                        if(isArtist)
                            intent.putExtra("alert_dialog_message", String.format(artistAlreadySavedText, itemName));
                        else
                            intent.putExtra("alert_dialog_message", String.format(radioAlreadySavedText, itemName));

                        intent.putExtra("alert_dialog_title", itemName);
                        intent.putExtra("alert_dialog_positive_button_text", context.getString(R.string.OK));
                        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.TRACK_ALREADY_FAVORITED);
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        lbm.sendBroadcast(intent);
                    }
                }
                else if(context != null && favoriteResult) {
                    Intent updateFavoritesIntent = new Intent();
                    if(isArtist) {
                        Toast.makeText(context, String.format(artistRemovedText, itemName), Toast.LENGTH_SHORT).show();

                        updateFavoritesIntent.setAction("com.solrovia.playfi.deezer.update_favorite_artists");
                    } else {
                        Toast.makeText(context, String.format(radioRemovedText, itemName), Toast.LENGTH_SHORT).show();

                        updateFavoritesIntent.setAction("com.solrovia.playfi.deezer.update_favorite_radios");
                    }
                    lbm.sendBroadcast(updateFavoritesIntent);

                }
            } else {
                // Any failure, add or remove, shows the artist or radio unable-to-remove text.
                if (context != null) {
                    if(isArtist)
                        Toast.makeText(context, unableRemoveArtistText, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, unableRemoveRadioText, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * For example, id 7 gives deezerFavoriteUpdateId-7; this helper keeps its own map, so these
     * keys never meet the other helpers' keys.
     */
    private String updateIdKey(long itemId) {
        return "deezerFavoriteUpdateId-" + itemId;
    }
}
