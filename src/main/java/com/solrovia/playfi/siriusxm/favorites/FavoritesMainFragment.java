package com.solrovia.playfi.siriusxm.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.widget.SearchStateFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the current state of Favorites back stack
 */
public class FavoritesMainFragment extends SearchStateFragment {

    /**
     * The different states managed by this fragment's back stack
     */
    private enum FavoritesState {
        /**
         * Labels serve as state keys for the base class and are compared against
         * getCurrentState(), so renaming one changes the state's identity.
         */
        STATE_INITIALIZING("FavoriteInitializingFragment"),
        STATE_CHANNELS_SHOWS("FavoritesFragment"),
        STATE_SHOW_DETAILS("FavoritesShowDetailsFragment"),
        STATE_NOW_PLAYING_DETAILS( "FavoritesShowNowPlayingDetailsFragment");

        private final String label;

        FavoritesState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Method which builds the {@link FavoritesFragment} associated with this Fragment.
     *
     * @return the {@link FavoritesFragment} that is to be displayed as the main FavoritesFragment
     */
    private FavoritesFragment createChannelsFragment() {
        Logger.debug(logTag, "getFavoritesFragment this [" + this + "]");
        return new FavoritesFragment();
    }

    /**
     * Method which builds the {@link FavoriteShowDetailsFragment} associated with this Fragment.
     *
     * @return the {@link FavoriteShowDetailsFragment} that is to be displayed
     */
    private FavoriteShowDetailsFragment createShowDetailsFragment(final AODShow show) {
        Logger.debug(logTag, "FavoritesMainFragment this [" + this + "]");
        final FavoriteShowDetailsFragment favoriteShowDetailsFragment = new FavoriteShowDetailsFragment();

        final Bundle args = new Bundle();
        // FavoriteShowDetailsFragment passes these arguments on to its shows page only when the
        // show id key is present.
        args.putString("com.solrovia.playfi.siriusxm.show_id", show.getShow().getGuid());
        args.putString("com.solrovia.playfi.siriusxm.show_name", show.getShow().getShowTitle());
        args.putBoolean("com.solrovia.playfi.siriusxm.extra.is_from_favorites", true);
        favoriteShowDetailsFragment.setArguments(args);

        return favoriteShowDetailsFragment;
    }

    public void showShowDetails(final AODShow show) {
        // A call made in any other state is dropped, so a repeated tap cannot stack a second
        // details screen.
        if (getCurrentState().contentEquals(FavoritesState.STATE_CHANNELS_SHOWS.getLabel())) {  // Only add fragment if current state is top level state (STATE_CHANNELS_SHOWS)
            final FavoriteShowDetailsFragment showDetailsFragment = createShowDetailsFragment(show);

            forwardNavigateToState(FavoritesState.STATE_SHOW_DETAILS.getLabel(), showDetailsFragment);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Leave the initializing state for the channels/shows list
        if (getCurrentState().contentEquals(FavoritesState.STATE_INITIALIZING.getLabel())) {
            final FavoritesFragment channelsShowsFragment = createChannelsFragment();
            forwardNavigateToState(FavoritesState.STATE_CHANNELS_SHOWS.getLabel(), channelsShowsFragment);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        Logger.debug(logTag, "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Map used by this class' Fragment to dictate which state backward navigation leads to.
     *
     * @return Map containing backward navigation mapping.
     */
    @Override
    protected Map<String,String> getBackNavigationMap2() {
        // Both detail states go back to the list, and the list goes back to initializing.
        // Initializing has no entry.
        final Map<String,String> backNavigationMap = new HashMap<>();
        backNavigationMap.put(FavoritesState.STATE_SHOW_DETAILS.getLabel(), FavoritesState.STATE_CHANNELS_SHOWS.getLabel());
        backNavigationMap.put(FavoritesState.STATE_NOW_PLAYING_DETAILS.getLabel(), FavoritesState.STATE_CHANNELS_SHOWS.getLabel());
        backNavigationMap.put(FavoritesState.STATE_CHANNELS_SHOWS.getLabel(), FavoritesState.STATE_INITIALIZING.getLabel());
        return backNavigationMap;
    }

    @Override
    protected String getInitialState2() {
        return FavoritesState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected List<String> getStates2() {
        final List<String> states = new ArrayList<>();
        // EnumSet iterates in declaration order, so the list matches the enum order.
        for (FavoritesState state : EnumSet.allOf(FavoritesState.class)) {
            states.add(state.getLabel());
        }
        return states;
    }

    /*
    Navigates back when the show details fragment is showing its second page; returns false otherwise.
    */
    public boolean validateConfiguration() {
        // The page index is the last page selected in FavoriteShowDetailsFragment, where page 1 is
        // the shows tab.
        if (getCurrentState().contentEquals(FavoritesState.STATE_SHOW_DETAILS.getLabel()) || getCurrentState().contentEquals(FavoritesState.STATE_NOW_PLAYING_DETAILS.getLabel())) {
            Fragment fragment = findFragmentByState(getCurrentState());
            if (fragment instanceof FavoriteShowDetailsFragment) {
                final int currentPage = ((FavoriteShowDetailsFragment) fragment).getInitialPage();
                if (currentPage == 1) {
                    return navigateBack();
                }
            }
        }
        return false;
    }

    @Override
    protected String getLogTag() {
        return "SiriusXmFavoritesMainFragment";
    }

    @Override
    protected int getThemeResId(){
        return R.style.Theme_SiriusXM;
    }
}
