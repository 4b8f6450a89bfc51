/*
 * Generic vTuner list screen whose content depends on the serializable general object in its
 * arguments. A BrowseRequest is browsed, a Podcast2 lists its episodes, and a Category2 lists its
 * categories. createContentView registers a FavoriteBroadcastReceiver that works on the
 * package-visible fields, and onDestroyView unregisters it. In favorites mode, removal goes
 * through a confirmation dialog launched by broadcast. When the header is visible, the first
 * episode's description becomes its second line and survives saved state.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.vtuner.BrowseRequest;
import com.solrovia.playfi.sdk.vtuner.Category2;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerEpisode;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.vtuner.ui.list.VtunerResultsFragment;
import com.solrovia.playfi.widget.ListItem2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VTunerCommonListFragment extends VtunerResultsFragment implements FavoriteClickListener {
    /**
     * Its runtime type selects the fetch call, the title, the menu handling and the favorite
     * handling.
     */
    Object generalObject;
    /**
     * True for a favorites list; it turns a context open into a removal prompt and lets a finished
     * favorite task reload the list.
     */
    boolean isFavorite;
    /**
     * Format patterns loaded in onAttach; FavoriteBroadcastReceiver fills the item name into them
     * for its toasts.
     */
    String addedToFavoriteText;
    String removedFromFavoriteText;
    private boolean isLocation;
    private boolean headerVisible;
    private BroadcastReceiver favoriteReceiver;
    private MenuItem favoriteMenuItem;
    /**
     * Set when a loaded or restored description is empty; it hides the header's second text line.
     */
    private boolean isDescriptionEmpty;
    private TextView headerTextView;
    private String podcastDescription;
    private String podcastTitle;

    /**
     * Null until onPrepareOptionsMenu has seen the favorite item while showing a podcast.
     */
    final MenuItem getFavoriteMenuItem() {
        return favoriteMenuItem;
    }

    /**
     * Called both after results arrive and after the header view is found, because either can
     * happen first.
     */
    private void hideDescriptionIfEmpty() {
        if (isDescriptionEmpty && headerTextView != null) {
            headerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * For a podcast that is no longer a favorite, broadcasts a request to pop the favorites
     * screen. For any other object, the cached results are cleared and reloaded only when the
     * library's removeItem reports an entry under this fragment's log tag.
     */
    final void performFavoriteAction() {
        if (generalObject instanceof Podcast2 && !vtunerManager.isPodcastFavorite((Podcast2) generalObject)) {
            Intent crossFragIntent = new Intent("com.solrovia.playfi.vtuner.pop_favorites");
            getBroadcastManager().sendBroadcast(crossFragIntent);
        } else if (!(generalObject instanceof Podcast2) &&
                VtunerManager.getInstance().getLibrary().removeItem("CommonListFragment")) {
            setResultSet(null);
            reloadListView();
        }
    }

    @Override
    protected String getHeaderLine2() {
        // Returns an empty string instead of null, so the header always gets text.
        return StringUtils.isEmpty(podcastDescription) ? "" : podcastDescription;
    }

    @Override
    protected String getHeaderLine1() {
        return StringUtils.isEmpty(podcastTitle) ? "" : podcastTitle;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in createContentView, so each view has at most one
        // registered receiver.
        getBroadcastManager().unregisterReceiver(favoriteReceiver);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so a cleared result set is reloaded as the screen returns;
        // this applies only in favorites mode and never to a podcast.
        if (!(generalObject instanceof Podcast2)) {
            if (isFavorite) {
                if (VtunerManager.getInstance().getLibrary().removeItem("CommonListFragment")) {
                    setResultSet(null);
                    reloadListView();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected boolean shouldShowHeaderArt() {
        return false;
    }

    @Override
    protected boolean isHeaderVisible() {
        return headerVisible;
    }

    @Override
    protected int getSearchMenuResId() {
        // A visible header swaps the parent's search menu for the podcast menu.
        return headerVisible ? R.menu.vtuner_podcasts_menu : super.getSearchMenuResId();
    }

    @Override
    protected ArrayList<Object> fetchResults() throws VtunerException {
        // Stays null when the general object is null or of another type.
        List<Object> items = null;
        if (generalObject != null) {
            if (generalObject instanceof BrowseRequest) {
                items = vtunerManager.fetchItems((BrowseRequest) generalObject);
            } else if (generalObject instanceof Podcast2) {
                items = vtunerManager.getPodcastEpisodes((Podcast2) generalObject);
            } else if (generalObject instanceof Category2) {
                items = vtunerManager.fetchCategories((Category2) generalObject);
            }
        }
        return (ArrayList<Object>) items;
    }

    @Override
    protected Podcast2 getParentPodcast() {
        return generalObject instanceof Podcast2 ? (Podcast2) generalObject : super.getParentPodcast();
    }

    @Override
    protected boolean isFavoritesMode() {
        return isFavorite;
    }

    /**
     * The first action name marks a load failure; the second marks a load success.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.vtuner.commonlist_load_fail_intent_action";
    }

    @Override
    protected boolean isLocationMode() {
        return isLocation;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.vtuner.commonlist_load_success_intent_action";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // A BrowseRequest supplies its own title; a podcast and every other object use fixed
        // string resources.
        return
            generalObject instanceof BrowseRequest ? ((BrowseRequest) generalObject).getTitle() :
            generalObject instanceof Podcast2 ? getString(R.string.Podcasts)
                : getResources().getString(R.string.Internet_Radio);
    }

    @Override
    public String getLogTag() {
        // Matches the library key checked in onResume and performFavoriteAction.
        return "CommonListFragment";
    }

    @Override
    protected boolean onItemContextOpen(ListItem2 listItem, int position) {
        // Returning true after the prompt skips the parent's context handling.
        if (isFavorite) {
            showRemoveFavoriteDialog(String.valueOf(listItem.getTitle()), listItem.getData());
            return true;
        }
        return super.onItemContextOpen(listItem, position);
    }

    @Override
    protected void saveResults(Bundle bundle, String podcastsNewName) {
        // Adds the description and its empty flag under the keys that restoreResults reads.
        super.saveResults(bundle, podcastsNewName);
        bundle.putSerializable("podcast_description", podcastDescription);
        bundle.putSerializable("is_description_empty", isDescriptionEmpty);
    }

    @Override
    protected boolean onItemDragStart(ListItem2 listItem, int position) {
        return true;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        // Favorite task finished, removal confirmed, and podcast track ended.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.vtuner.favorite_task_success");
        filter.addAction("com.solrovia.playfi.vtuner.launch_remove_favorite_task");
        filter.addAction("com.solrovia.playfi.sdk.vtuner_reload_podcast_list_on_end_of_track");

        favoriteReceiver = new FavoriteBroadcastReceiver(this);
        getBroadcastManager().registerReceiver(favoriteReceiver, filter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, every field keeps its default: a null object and false flags.
            generalObject = args.getSerializable("com.solrovia.playfi.vtuner.extras.general_object");
            isFavorite = args.getBoolean("com.solrovia.playfi.vtuner.extras.is_favorite", false);
            isLocation = args.getBoolean("com.solrovia.playfi.vtuner.extras.is_location", false);
            podcastTitle = args.getString("com.solrovia.playfi.vtuner.extras.podcast_title");
            headerVisible = args.getBoolean("com.solrovia.playfi.vtuner.extras.is_fragment_header_visible", false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Resources res = context.getResources();
        // Loaded at attach so the receiver can format toasts from plain strings.
        addedToFavoriteText = res.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteText = res.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    @Override
    protected int getResultCode(Intent intent) {
        int resultCode = super.getResultCode(intent);
        // Example: results [Category, Episode A, Episode B] take A's description. An empty or
        // missing description sets the flag, hides the second header line and rebuilds the header.
        if (headerVisible) {
            // The first episode's description is shown in the header.
            for (Object object : getResultSet().getItems()) {
                if (object instanceof VtunerEpisode) {
                    podcastDescription = ((VtunerEpisode) object).getDescription();
                    break;
                }
            }
            if (TextUtils.isEmpty(podcastDescription)) {
                isDescriptionEmpty = true;
            }
            hideDescriptionIfEmpty();
            reinitializeHeader();
        }

        return resultCode;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.addToFavorite);
        if (menuItem != null) {
            // Only a podcast touches the item: it is stored, enabled and given the on or off icon
            // from the manager's favorite state.
            if (generalObject instanceof Podcast2) {
                favoriteMenuItem = menuItem;
                if (!menuItem.isEnabled()) {
                    menuItem.setEnabled(true);
                }
                if (vtunerManager.isPodcastFavorite((Podcast2) generalObject)) {
                    menuItem.setIcon(R.drawable.internet_radio_favorite_on);
                } else {
                    menuItem.setIcon(R.drawable.internet_radio_favorite_off);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The favorite item counts as handled even when the object is not a podcast.
        if (menuItem.getItemId() == R.id.addToFavorite) {
            if (generalObject instanceof Podcast2) {
                Podcast2 podcast = (Podcast2) generalObject;
                // Removal needs confirmation through the dialog; adding starts at once.
                if (vtunerManager.isPodcastFavorite(podcast)) {
                    showRemoveFavoriteDialog(podcast.getName(), podcast);
                } else {
                    uiHelper.startFavoriteUpdate(menuItem, generalObject, getThemedContext());
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Does not show a dialog itself. It packs the AlertDialogFragment argument keys into an intent
     * and broadcasts launch_alert_dialog for a host to build the dialog. The data must be
     * Serializable for the cast to succeed.
     */
    private void showRemoveFavoriteDialog(String message, Object data) {
        Intent crossFragmentIntent = new Intent();
        crossFragmentIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Remove_Favorite));
        crossFragmentIntent.putExtra("alert_dialog_message", String.format(getString(R.string.Remove_Favorite_Message), message));
        crossFragmentIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
        crossFragmentIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
        crossFragmentIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertTask.REMOVE_FAVORITE);
        crossFragmentIntent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", (Serializable) data);

        crossFragmentIntent.setAction("com.solrovia.playfi.vtuner.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(crossFragmentIntent);

    }

    @Override
    public void onFavoriteClick() {
        // Only favorites mode reacts to the click.
        if (isFavorite) {
            performFavoriteAction();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With the header shown, hides the album art, its gradient and the third text line, and
        // keeps the second line for the description. hideDescriptionIfEmpty then covers results
        // that arrived before the view.
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            if (headerVisible) {
                View headerView = getView().findViewById(R.id.list_header_container);
                if (headerView != null) {
                    ImageView headerAlbumArt = (ImageView) headerView.findViewById(R.id.header_album_art_background);
                    if (headerAlbumArt != null) {
                        headerAlbumArt.setVisibility(View.GONE);
                    }

                    ImageView headerAlbumArtGradient = (ImageView) headerView.findViewById(R.id.header_album_art_background_gradient);
                    if (headerAlbumArtGradient != null) {
                        headerAlbumArtGradient.setVisibility(View.GONE);
                    }

                    TextView headerText3 = (TextView) headerView.findViewById(R.id.text3);
                    if (headerText3 != null) {
                        headerText3.setVisibility(View.GONE);
                    }
                    headerTextView = (TextView) headerView.findViewById(butterknife.R.id.text2);
                }
            }
            hideDescriptionIfEmpty();
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String logTag) {
        // An empty saved description leaves the current value in place; both values are read
        // before super.restoreResults runs.
        if (StringUtils.isNotEmpty(savedInstanceState.getString("podcast_description"))) {
            podcastDescription = savedInstanceState.getString("podcast_description");
        }
        isDescriptionEmpty = savedInstanceState.getBoolean("is_description_empty", false);
        super.restoreResults(savedInstanceState, logTag);
    }
}
