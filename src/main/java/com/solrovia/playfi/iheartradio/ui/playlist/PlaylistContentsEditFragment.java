package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.StringPairSet;
import com.solrovia.playfi.iheartradio.ui.lists.CuratedPlaylistFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * This fragment implements the playlist content when the playlist details are displayed in edit mode.
 * The items of the playlist can be reordered by drag and drop and the new order saved to iHeartRadio.
 */
public class PlaylistContentsEditFragment extends CuratedPlaylistFragment {

    /**
     * Flag to indicate if any changes have been made to the playlist contents
     */
    boolean isAltered;

    /**
     * Flag to indicate if the save operation is in progress
     */
    private boolean isUpdating;

    /**
     * The DropListener for this {@link CuratedPlaylistFragment}'s {@link com.mobeta.android.dslv.DragSortListView}
     */
    private DragSortListView.DropListener dropListener = new PlaylistDropListener(this);


    /**
     * A task for saving a playlist
     */
    private class SavePlaylistTask extends PriorityTask<Void, Void, IHeartRadioError> {

        /**
         * The new name for the playlist
         */
        private final String playlistName;

        /**
         * A list of the track ids contained within the playlist
         */
        private final int[] streamItemIds;

        /**
         * A list of the item uniqueIds within the playlist
         */
        private final String[] streamItemUniqueIds;

        /**
         * The id of the playlist that was modified
         */
        private final String playlistId;

        /**
         * Error that might occur while sending the request to iHeartRadio
         */
        private com.solrovia.playfi.sdk.iheartradio.Error [] errors;

        /**
         * Constructor
         * @param playlistName The new name for the playlist
         * @param streamItemIds A list of the track ids contained within the playlist
         * @param streamItemUniqueIds A list of the item uniqueIds within the playlist
         * @param playlistId The id of the playlist that was modified
         */
        public SavePlaylistTask(String playlistName, int[] streamItemIds,
                                String[] streamItemUniqueIds, String playlistId) {
            this.playlistName = playlistName;
            this.streamItemIds = streamItemIds;
            this.streamItemUniqueIds = streamItemUniqueIds;
            this.playlistId = playlistId;
        }

        @Override
        protected void onPreExecute() {
            // Switches to the progress bar before the request. This does nothing if the view is
            // gone.
            showLoadingView();
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError resultError = IHeartRadioError.SUCCESS;

            try {
                // The two ID arrays are in the order left by drag-and-drop, taken when saveChanges
                // ran.
                iHeartRadioManager.reorderPlaylistSongs(playlistName, streamItemIds, streamItemUniqueIds, playlistId);
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                resultError = e.getIHeartRadioErrorEnum();
                errors = e.getErrors();
            }

            return resultError;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorCode) {
            // isUpdating is cleared on both outcomes before the broadcast, so the action bar
            // returns to its editable form.
            isUpdating = false;
            refreshActionBar();
            Intent intent = new Intent();
            if (errorCode == IHeartRadioError.SUCCESS) {
                // After a successful save, both playlist screen entries are reset to null.
                StringPairSet.getInstance().add("MyPlaylistsFragment", null);
                StringPairSet.getInstance().add("MyPlaylistDetailsFragment", null);
                intent.setAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_success");
            } else {
                // On failure the list is shown again with the edited order still in place.
                // Progress is turned back on only while the activity is alive and not finishing.
                showListView();
                if(getActivity() != null && !getActivity().isFinishing()) {
                    setHasOptionsMenu(true);
                    getActivity().supportInvalidateOptionsMenu();
                }
                intent.setAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed");
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
            }
            getBroadcastManager().sendBroadcast(intent);
        }
    }


    /**
     * Hides the listView and shows the loading progress bar
     */
    private void showLoadingView() {
        // getView() is null before the view exists and after it is destroyed. The toggle is then
        // skipped, and onDataBound reapplies it while isUpdating is set.
        View v = getView();
        if (v == null) {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        v.findViewById(R.id.list_view_container).setVisibility(View.GONE);
        v.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading progress bar and shows the listView
     */
    private void showListView() {
        View v = getView();
        if (v == null) {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }
        v.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
        v.findViewById(R.id.list_view_container).setVisibility(View.VISIBLE);
    }

    /**
     * Saves the modifications done to the contents of the current playlist and commits it
     * to iHeartRadio
     */
    private void saveChanges() {
        // Nothing is saved before the tracks have loaded.
        if (super.curatedTracks != null) {
            setHasOptionsMenu(false);
            getActivity().supportInvalidateOptionsMenu();
            // isUpdating is set before refreshActionBar, so the home indicator and home handling
            // switch to their in-progress form.
            isUpdating = true;
            refreshActionBar();
            if( getStreamingInfo() != null) {
                SavePlaylistTask task = new SavePlaylistTask(playlistName, getStreamingInfo().getStreamItemIds(),
                        getStreamingInfo().getStreamItemUniqueIds(), playlistId);
                task.execute();

            }
        }
    }

    /**
     * Attaches the drop listener to the drag-sort list view.
     * @param context The contex of the fragment
     * @param container The parent ViewGroup into which the layout for the this fragment
     *                  will be inflated
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state
     * @return The view for this fragment
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.createContentView(context, container, savedInstanceState);

        // Reordering works only when the layout supplies a DragSortListView. Otherwise no drop
        // listener is attached and drags change nothing.
        if(getListView() instanceof DragSortListView) {
            ((DragSortListView)getListView()).setDropListener(dropListener);
        }

        return rootView;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // While saving, the base indicator replaces the clear icon, and home presses are left
        // unhandled in onOptionsItemSelected.
        if (!isUpdating) {
            return getResources().getDrawable(R.drawable.ic_action_clear_dark);
        } else {
            return super.getHomeAsUpIndicator();
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Edit_Playlist, playlistName);
    }

    @Override
    protected void onDataBound(Object result) {
        super.onDataBound(result);

        // A rebind during a save, as after a restore, would show the list again. This keeps the
        // progress bar up until the task finishes.
        if (isUpdating) {
            showLoadingView();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem save = menu.findItem(R.id.save);
        if(save != null && getStreamingInfo() != null) {
            // Save is hidden when the playlist has no items, so an empty order is never sent.
            save.setVisible(getStreamingInfo().getStreamItems() != null && getStreamingInfo().getStreamItems().length >  0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // With no changes, save only closes the editor, without a request.
                if (isAltered) {
                    saveChanges();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.pop_playlist_details_edit_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                return true;
            case android.R.id.home:
                // Home leaves the editor by sending the failed action, without saving. During a
                // save it returns false, so the press is not handled here.
                if(!isUpdating) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed");
                    getBroadcastManager().sendBroadcast(intent);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View v, int position, long id,
                                ListItem2 listItem) {
        //No item click allowed while in edit mode.
    }

    @Override
    protected void restoreResults(Bundle savedState, String keyName) {
        super.restoreResults(savedState, keyName);
        // Both flags survive recreation. Restoring isUpdating lets onDataBound keep the progress
        // bar showing.
        isUpdating = savedState.getBoolean("is_updating");
        isAltered = savedState.getBoolean("is_altered");
    }

    @Override
    protected void saveResults(Bundle state, String keyName) {
        super.saveResults(state, keyName);
        state.putBoolean("is_updating", isUpdating);
        state.putBoolean("is_altered", isAltered);
    }

    @Override
    protected boolean onItemPreview(ListItem2 li, int position) {

        //Prevent the preview/long-click to do anything when in edit-mode
        return false;
    }

    @Override
    protected int getMenuResId2() {
        return R.menu.qobuz_playlist_edit_options_menu;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_dragsort_list;
    }

    @Override
    protected PlaylistContentType getContentType() {
        return PlaylistContentType.TYPE_PLAYLIST_EDIT_CONTENTS;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.playlist_contents_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.playlist_contents_success";
    }

    @Override
    public String getLogTag() {
        return "PlaylistContentsEditFragment";
    }
}
