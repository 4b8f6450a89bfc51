/*
 * Drives the Rhapsody music screens inside one fragment container, through a set of package-level
 * entry points. Each open method forwards to a show helper, which builds a fragment with an
 * argument bundle and passes it to pushFragment. pushFragment replaces the container and records a
 * back-stack entry named after the fragment's tag. Those entry names are the state everything else
 * reads: getTopFragmentTag, popFragmentIfTop, onBackPressed and the refresh helpers compare names
 * to decide what to pop, when to restore the now playing footer and which Refreshable screen to
 * refresh. onCreate initializes the service, picks the first screen and registers one local
 * receiver for all navigation actions, and onResume re-sends intents queued in the view model
 * while the activity was paused.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppSession.MusicService;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.TransitionUtils.TransitionType;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistContentsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistFeaturedPostsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistSimilarArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistTracksFragment;
import com.solrovia.playfi.rhapsody.ui.artist.RhapsodyArtistAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenreArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenreContentsFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenreNewReleasesFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenrePostsFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenreStationsFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenreTopAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenreTracksFragment;
import com.solrovia.playfi.rhapsody.ui.browse.BrowseGenresFragment;
import com.solrovia.playfi.rhapsody.ui.featured.FeaturedFragment;
import com.solrovia.playfi.rhapsody.ui.account.IconLoadingFragment;
import com.solrovia.playfi.rhapsody.ui.account.LoginFragment;
import com.solrovia.playfi.rhapsody.ui.account.RenewSubscriptionFragment;
import com.solrovia.playfi.rhapsody.ui.library.FavoriteTracksFragment;
import com.solrovia.playfi.rhapsody.ui.library.LibraryTracksFragment;
import com.solrovia.playfi.rhapsody.ui.library.MyMusicFragment;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyLibraryAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyLibraryArtistAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyLibraryArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.library.StationsFragment;
import com.solrovia.playfi.rhapsody.ui.newreleases.NewReleasesAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.RhapsodyTrackNowPlayingFragment;
import com.solrovia.playfi.rhapsody.ui.playlist.AddToPlaylistFragment;
import com.solrovia.playfi.rhapsody.ui.playlist.PlaylistActionDialogFragment;
import com.solrovia.playfi.rhapsody.ui.playlist.PlaylistContentsEditFragment;
import com.solrovia.playfi.rhapsody.ui.playlist.PlaylistContentsFragment;
import com.solrovia.playfi.rhapsody.ui.playlist.UserPlaylistsFragment;
import com.solrovia.playfi.rhapsody.ui.popular.PopularFragment;
import com.solrovia.playfi.rhapsody.ui.post.PostDetailFragment;
import com.solrovia.playfi.rhapsody.ui.post.PostTracksFragment;
import com.solrovia.playfi.rhapsody.ui.radio.RadioFragment;
import com.solrovia.playfi.rhapsody.ui.search.SearchFragment2;
import com.solrovia.playfi.rhapsody.ui.settings.SettingsFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatusNotifier;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * Every screen change in this class goes through pushFragment, so a back-stack entry's name always
 * equals its fragment's tag. getTopFragmentTag followed by findFragmentByTag relies on that
 * pairing to reach the live fragment on top.
 */
public class RhapsodyActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /**
     * Obtained as a singleton in onCreate and initialized there before any other call on it.
     * LogoutTask calls logout on it when it runs.
     */
    private RhapsodyService rhapsodyManager;
    /**
     * Created in onCreate with this activity and registered for every action in the filter built
     * there. onDestroy unregisters it, so registration and unregistration must stay paired.
     */
    private BroadcastReceiver loginIntentReceiver;
    private AppSession sessionManager;
    /**
     * True only between onResume and onPause. popFragmentIfTop checks it and does nothing while it
     * is false, so a pop requested while paused is skipped rather than deferred.
     */
    boolean resumed;
    /**
     * Assigned in onCreate from getSupportFragmentManager; every navigation helper reads it, so
     * none of them can work before that assignment.
     */
    FragmentManager fragmentManager;
    /**
     * Stays null until the end of onCreate. handleConnectionLost checks for null before sending,
     * while the other senders assume it is already set.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    final void openSettings(){
        showSettings();
    }

    /**
     * Looks the dialog up by the same tag it is shown under, so repeated skip-limit events while
     * it is up never create a second copy. Because setCancelable(false) is applied, Back and
     * outside touches do not dismiss it.
     */
    final void showSkipLimitDialog(){
        // Only display this dialog if it is not already on display.
        boolean isDialogDisplayed = fragmentManager.findFragmentByTag("SkipLimitDialogFragment") != null;

        if (!isDialogDisplayed) {
            // Instantiate and show a SkipLimitDialogFragment.
            DialogFragment newFragment = new SkipLimitDialogFragment();
            newFragment.setCancelable(false);
            newFragment.show(fragmentManager, "SkipLimitDialogFragment");
        }
    }

    final void openNowPlayingFromBack(){
        showNowPlaying();
    }

    final void openLoginFragment(){
        resetLoginFragment();
    }

    final void openLoadingProgress(){
        showLoadingProgress();
    }

    final void logout(){
        // A fresh LogoutTask is built on each call. On success the task broadcasts the
        // logout-completed action, which this activity's own receiver is registered for in
        // onCreate.
        new LogoutTask().execute();
    }

    final void openNowPlayingLoading(){
        showNowPlayingLoading();
    }

    final void popNowPlaying(){
        popNowPlayingFragments();
    }

    /**
     * Pops the queue, track now playing, radio now playing and loading screens in that order, each
     * only if it is on top at that moment, so a stack such as MainMenu, NowPlayingFragment,
     * NowPlayingQueueFragment unwinds in one call down to MainMenu. The four pops depend on
     * resumed, but the final refresh of the remaining top screen runs either way.
     */
    private void popNowPlayingFragments() {
        popFragmentIfTop("NowPlayingQueueFragment");
        popFragmentIfTop("NowPlayingFragment");
        popFragmentIfTop("NowPlayingRadioFragment");
        popFragmentIfTop("NowPlayingLoadingFragment");

        // On an empty stack the tag is an empty string; the instanceof test below also covers a
        // null lookup, so nothing is refreshed then.
        String topFragment = getTopFragmentTag();
        Fragment fragment = fragmentManager.findFragmentByTag(topFragment);
        if(fragment instanceof Refreshable){
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * Leaves the playlist contents screen if it is on top, then refreshes whichever screen is now
     * on top.
     */
    final void refreshPlaylistContents() {
        popFragmentIfTop("PlaylistContentsFragment");

        String topFragment = getTopFragmentTag();
        Fragment fragment = fragmentManager.findFragmentByTag(topFragment);
        if(fragment instanceof Refreshable){
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * The order matters: the contents screen can only be found on top after the edit screen above
     * it is gone. Example: stack MainMenu, PlaylistContentsFragment, PlaylistContentsEditFragment
     * ends as MainMenu, which is refreshed if it is Refreshable.
     */
    final void refreshPlaylistContentsEdit(){
        popFragmentIfTop("PlaylistContentsEditFragment");
        popFragmentIfTop("PlaylistContentsFragment");

        String topFragment = getTopFragmentTag();
        Fragment fragment = fragmentManager.findFragmentByTag(topFragment);
        if(fragment instanceof Refreshable){
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * These package-level open methods are the entry points other classes use; each forwards to a
     * private show helper and adds no logic of its own.
     */
    final void openArtistTopTracks(String artistId, String artistName){
        showArtistTopTracks(artistId, artistName);
    }

    public void openArtistFeaturedPosts(String artistId, String artistName){
        showArtistFeaturedPosts(artistId, artistName);
    }

    final void openArtistSimilar(String artistId, String artistName){
        showArtistSimilar(artistId, artistName);
    }

    final void openBrowseAlbums(String genreId, String genreName){
        showBrowseAlbums(genreId, genreName);
    }

    final void openBrowseArtists(String genreId, String genreName){
        showBrowseArtists(genreId, genreName);
    }

    final void openBrowseFeatured(String genreId, String genreName){
        showBrowseFeatured(genreId, genreName);
    }

    final void openBrowseNewReleases(String genreId, String genreName){
        showBrowseNewReleases(genreId, genreName);
    }

    final void openBrowseStations(String genreId, String genreName){
        showBrowseStations(genreId, genreName);
    }

    final void openBrowseTracks(String genreId, String genreName){
        showBrowseTracks(genreId, genreName);
    }

    final void openPostDetails(String postId, String postName){
        showPostDetails(postId, postName);
    }

    final void openNowPlayingQueue(int nowPlayingCounter){
        showNowPlayingQueue(nowPlayingCounter);
    }

    /**
     * Each show helper here creates a new fragment and pushes it under a fixed tag. onBackPressed
     * and the pop helpers match on these exact strings, so a tag changed here must also change
     * where it is compared.
     */
    private void showMyMusicPlaylists() {
        Fragment fragment = new UserPlaylistsFragment();
        pushFragment(fragment, "MyMusicPlaylistsFragment");
    }

    private void showBrowse() {
        Fragment fragment = new BrowseGenresFragment();
        pushFragment(fragment, "BrowseFragment");
    }

    private void showFeatured() {
        Fragment fragment = new FeaturedFragment();
        pushFragment(fragment, "FeaturedFragment");
    }

    /**
     * onBackPressed treats this tag specially, and handleSignInResult pops it once a manual
     * sign-in finishes.
     */
    private void showLoadingProgress() {
        Fragment fragment = new IconLoadingFragment();
        pushFragment(fragment, "LoadingProgressFragment");
    }

    /**
     * Back on this screen leaves the activity through goToMainMenu and finish, so it acts as the
     * bottom of the Rhapsody flow.
     */
    private void showMainMenu() {
        Fragment fragment = new RhapsodyMainMenuFragment();
        pushFragment(fragment, "MainMenuFragment");
    }

    private void showMyMusicAlbums() {
        Fragment fragment = new RhapsodyLibraryAlbumsFragment();
        pushFragment(fragment, "MyMusicAlbumsFragment");
    }

    private void showMyMusicArtists() {
        Fragment fragment = new RhapsodyLibraryArtistsFragment();
        pushFragment(fragment, "MyMusicArtistsFragment");
    }

    private void showMyMusicFavoriteTracks() {
        Fragment fragment = new FavoriteTracksFragment();
        pushFragment(fragment, "MyMusicFavoriteTrackSFragment");
    }

    private void showMyMusic() {
        Fragment fragment = new MyMusicFragment();
        pushFragment(fragment, "MyMusicFragment");
    }

    private void showMyMusicStations() {
        Fragment fragment = new StationsFragment();
        pushFragment(fragment, "MyMusicStationsFragment");
    }

    private void showMyMusicTracks() {
        Fragment fragment = new LibraryTracksFragment();
        pushFragment(fragment, "MyMusicTracksFragment");
    }

    private void showNewReleases() {
        Fragment fragment = new NewReleasesAlbumsFragment();
        pushFragment(fragment, "NewReleasesFragment");
    }

    /**
     * If the now playing queue is on top of the back stack, pop it to return to now playing.
     * Otherwise push the now playing fragment.
     */
    private void showNowPlaying() {
        int count = fragmentManager.getBackStackEntryCount();
        // Checking the top entry first returns from the queue to the now playing entry beneath it
        // instead of stacking a second now playing screen.
        if(count >= 1 && fragmentManager.getBackStackEntryAt(count - 1).getName().equals("NowPlayingQueueFragment")) {
            fragmentManager.popBackStackImmediate();
            return;
        }
        // This path always pushes a new screen; openNowPlayingForCurrentSource checks the top tag
        // before calling it to avoid duplicates.
        Fragment nowPlayingFragment = new RhapsodyTrackNowPlayingFragment();
        pushFragment(nowPlayingFragment, "NowPlayingFragment");
        // The footer is hidden while the full screen shows; onBackPressed shows it again when this
        // tag is popped.
        hideNowPlayingFooter();
    }

    /**
     * showPlayerError pops this screen if it is still on top when playback fails, and
     * onBackPressed pops it along with any now playing screen above it.
     */
    private void showNowPlayingLoading() {
        Fragment fragment = new NowPlayingLoadingFragment();
        pushFragment(fragment, "NowPlayingLoadingFragment");
        hideNowPlayingFooter();
    }

    /**
     * The footer step runs before the error-code switch, so it happens even for the codes that
     * show no toast. With a non-null code, four network and internal codes return silently and
     * every other code shows the generic playback string; message is used only when errorCode is
     * null. Example: showPlayerError(id, NETWORK_TIMEOUT) shows nothing, while showPlayerError(id,
     * null) toasts getString(id).
     */
    final void showPlayerError(int message, RhapsodyErrorCode errorCode) {
        popFragmentIfTop("NowPlayingLoadingFragment");
        String topFragment = getTopFragmentTag();

        // For a track source the footer always comes back. For radio it comes back only when
        // neither now playing screen is on top; topFragment is never null here, so an empty stack
        // also restores it.
        if(TuneInContentType.getSourceType(sessionManager.getCurrentZone()) == MediaSourceType.RHAPSODY_TRACK ||
                (TuneInContentType.getSourceType(sessionManager.getCurrentZone()) == MediaSourceType.RHAPSODY_RADIO && topFragment != null && !topFragment.equals("NowPlayingFragment") && !topFragment.equals("NowPlayingRadioFragment"))){
            showNowPlayingFooter();
        }
        String displayMessage;
        if (errorCode != null) {
            switch (errorCode) {
                case PLAYFI_RHAPSODY_INTERNAL_FAILURE:
                case NETWORK_TIMEOUT:
                case COULDNOT_RESOLVE_HOST:
                case NETWORK_ERROR:
                    // No toast for these error codes
                    return;
                default:
                    displayMessage = getString(R.string.Rhapsody_Playback_Error_String);
                    break;
            }
        } else {
            displayMessage = getString(message);
        }

        Toast.makeText(this, displayMessage, Toast.LENGTH_SHORT).show();
    }

    private void showRadioNowPlaying() {
        Fragment fragment = new RadioNowPlayingFragment();
        pushFragment(fragment, "NowPlayingRadioFragment");
        hideNowPlayingFooter();
    }

    private void showPopular() {
        Fragment fragment = new PopularFragment();
        pushFragment(fragment, "PopularFragment");
    }

    private void showRadio() {
        Fragment fragment = new RadioFragment();
        pushFragment(fragment, "RadioFragment");
    }

    private void showRenewSubscription() {
        Fragment fragment = new RenewSubscriptionFragment();
        pushFragment(fragment, "RenewSubscriptionFragment");
    }

    private void showSettings() {
        Fragment fragment = new SettingsFragment();
        pushFragment(fragment, "SettingsFragment");
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the container as it was
     * before the first push. The count check skips the call when nothing is stacked.
     */
    private void popToRoot(){
        if(fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The stack is cleared before goToMainMenu and finish, so no screen of this activity stays on
     * its stack. handleSignInResult uses this after an automatic sign-in.
     */
    private void exitApp(){
        popToRoot();
        goToMainMenu();
        finish();
    }

    /**
     * Reuses an existing LoginFragment, telling it to cancel and wiping its credentials; otherwise
     * a new one is created. popToRoot then empties the stack before the push, so login ends as the
     * only entry.
     */
    private void resetLoginFragment() {
        LoginFragment fragment = (LoginFragment)fragmentManager.findFragmentByTag("LoginFragment");

        if (fragment != null) {
            fragment.markCancelled();
            fragment.clearCredentials();
        } else {
            fragment = new LoginFragment();
        }

        popToRoot();
        pushFragment(fragment, "LoginFragment");
    }

    /**
     * Returns the newest entry's name, or an empty string on an empty stack, so callers can use
     * equals without a null check. Example: after pushing MainMenuFragment and then SearchFragment
     * it returns SearchFragment once both commits have run.
     */
    private String getTopFragmentTag() {
        int count = fragmentManager.getBackStackEntryCount();
        String topFragment = "";

        if (count > 0) {
            topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
        }

        return topFragment;
    }

    /**
     * Opens the now playing screen that matches the content playing in the current zone.
     */
    private void openNowPlayingForCurrentSource() {
        // get the top most fragment
        String topFragment = getTopFragmentTag();
        // Only track and radio sources open a screen; any other source type leaves the navigation
        // as it is.
        MediaSourceType audioContentSourceEnum = TuneInContentType.getSourceType(sessionManager.getCurrentZone());
        switch (audioContentSourceEnum) {
            case RHAPSODY_TRACK:
                // The top-tag test keeps a second track now playing screen from being stacked when
                // one is already showing.
                if (!topFragment.equals("NowPlayingFragment")) {
                    // open now playing fragment if user not already on now playing screen
                    openNowPlaying();
                }
                break;
            case RHAPSODY_RADIO:
                if (!topFragment.equals("NowPlayingRadioFragment")) {
                    // open radio now playing fragment if user not already on radio now playing screen
                    openNowPlayingRadio();
                }
                break;
            default:
                break;
        }
    }

    final void returnToLogin(){
        resetLoginFragment();
    }

    /**
     * Pops only when at least two entries exist, so the first screen is never removed from here.
     * popBackStack is asynchronous, unlike the popBackStackImmediate used elsewhere, so the stack
     * changes after this method returns.
     */
    final void popFragmentAndCollapseSearch(){
        int count = fragmentManager.getBackStackEntryCount();

        if(count > 1) {
            String topFragment = "";

            topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();

            Fragment fragment = fragmentManager.findFragmentByTag(topFragment);

            // When no fragment matches the top tag, nothing is popped at all.
            if (fragment != null) {
                // A screen in selectable mode has its action-bar search view unfocused and hidden
                // before it leaves, so the search bar does not linger over the screen below.
                if (fragment instanceof SelectableItem && ((SelectableItem) fragment).isSelectable()) {
                    if (getSupportActionBar() != null) {
                        View v = getSupportActionBar().getCustomView();

                        if (v instanceof SearchView) {
                            v.clearFocus();
                        }

                        getSupportActionBar().setDisplayShowCustomEnabled(false);
                    }
                }

                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Acts only when the contents screen is on top. refreshPlaylistContentsEdit then finds no edit
     * screen to pop, pops the contents screen itself and refreshes the screen below it.
     */
    final void refreshPlaylistIfTop(){
        String topFragment = getTopFragmentTag();

        Fragment fragment = fragmentManager.findFragmentByTag(topFragment);

        if(fragment instanceof PlaylistContentsFragment){
            refreshPlaylistContentsEdit();
        }
    }

    /**
     * Clears the two stored credential entries and then logs out. Any exception from either step
     * turns the result into PLAYFI_RHAPSODY_RESPONSE_ERROR instead of propagating.
     */
    private class LogoutTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;

            try {
                SecureSharedPreferences preferences = SecureSharedPreferences.getInstance(getApplicationContext());

                // Credentials are cleared before logout, so they are gone even if the logout call
                // throws.
                preferences.putString("rhapsody_username", null);
                preferences.putString("rhapsody_password", null);

                rhapsodyManager.logout();
            } catch (Exception e) {
                result = RhapsodyErrorCode.PLAYFI_RHAPSODY_RESPONSE_ERROR;
            }

            return result;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            // Only a successful logout leads to the login screen, through a local broadcast
            // handled by this activity's own receiver. A failed one sends nothing and leaves the
            // current screen in place.
            if(result == RhapsodyErrorCode.SUCCESS) {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.logout_completed_launch_login_fragment");
                localBroadcastManager.sendBroadcast(i);
            }
        }
    }

    final void openBrowse(){
        showBrowse();
    }

    final void openFeatured(){
        showFeatured();
    }

    /**
     * Unlike resetLoginFragment, this always creates a new LoginFragment with no arguments and
     * never reuses an existing one.
     */
    final void resetToLogin(){
        popToRoot();
        showLogin((Bundle)null);
    }

    final void openMyMusic(){
        showMyMusic();
    }

    final void openMyMusicAlbums(){
        showMyMusicAlbums();
    }

    final void openMyMusicArtists(){
        showMyMusicArtists();
    }

    final void openMyMusicFavoriteTracks(){
        showMyMusicFavoriteTracks();
    }

    final void openMyMusicPlaylists(){
        showMyMusicPlaylists();
    }

    final void openMyMusicStations(){
        showMyMusicStations();
    }

    final void openMyMusicTracks(){
        showMyMusicTracks();
    }

    final void openNewReleases(){
        showNewReleases();
    }

    final void openNowPlaying(){
        showNowPlaying();
    }

    final void openPopular(){
        showPopular();
    }

    final void openRadio(){
        showRadio();
    }

    final void openNowPlayingRadio(){
        showRadioNowPlaying();
    }

    /**
     * The tag SearchFragment is the entry name later compared against when this screen is on top.
     */
    final void openSearch(){
        pushFragment(new SearchFragment2(), "SearchFragment");
    }

    /*--------------------------------------------------------------------------------------------------------------------
     *  Lifecycle
     *--------------------------------------------------------------------------------------------------------------------*/
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast viewModel to RhapsodyResultSets to reach pendingIntents, so
        // this must keep returning that class.
        return RhapsodyResultSets.class;
    }

    /**
     * Handles the launch flags in a fixed order: the external error dialog, a login request, now
     * playing for the current source, then popping the now playing screens. Each flag is reset to
     * false on the intent after it is handled, so running this again on the same intent does not
     * repeat the action.
     */
    @Override
    protected void handleLaunchIntent() {
        super.handleLaunchIntent();

        // If this Activity was launched externally to show an error, show the error.
        Intent intent = getIntent();
        boolean rhapsodyLaunchedErrorDialogExternally = intent.getBooleanExtra("RhapsodyLaunchedErrorDialogExternally", false);
        if (rhapsodyLaunchedErrorDialogExternally) {
            // When the extra is absent the cast yields null, and showErrorDialog still shows a
            // dialog under a tag built from that null.
            RhapsodyErrorCode errorCode = (RhapsodyErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.rhapsody.error_enum");
            intent.putExtra("RhapsodyLaunchedErrorDialogExternally", false);
            RhapsodyStatusNotifier.getInstance().clear();
            showErrorDialog(errorCode);
        }

        //Intent extras processing
        boolean launchGCApplicationExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

        boolean launchGCApplicationForLogin = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        if (launchGCApplicationForLogin) {
            // The extras are passed whole, so an existing login screen on top receives them as its
            // new arguments.
            handleLoginIntent(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }

        if(launchGCApplicationExternally) {
            // This runs after the login step, so a launch carrying both flags opens now playing on
            // top of any login screen just pushed.
            openNowPlayingForCurrentSource();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }

        boolean launchGCApploicationforNowPlayingFragmentFromBack = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        if(launchGCApploicationforNowPlayingFragmentFromBack) {
            popNowPlayingFragments();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    /**
     * The queue-pop action sent here is in the filter registered in onCreate, so this activity's
     * own receiver handles it.
     */
    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        // On a connection loss, force pop the Now Playing queue fragment, in case it is on top of backstack.
        if (localBroadcastManager != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * With one entry or none, Back goes to the superclass. Otherwise the top tag picks an action,
     * any now playing screens then left on top are unwound, and the new top is refreshed. Example:
     * stack MainMenu, Search, NowPlayingFragment; Back shows the footer and pops now playing, the
     * loop stops at Search, and Search is refreshed if it is Refreshable.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment;
        int count = fragmentManager.getBackStackEntryCount();

        if(count > 1) {

            String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
            fragment = fragmentManager.findFragmentByTag(topFragment);

            // A toggleable screen that is not a search screen and reports not toggled absorbs Back
            // entirely: nothing is popped or refreshed.
            if (fragment instanceof Toggleable && !(fragment instanceof BaseSearchFragment)
                    && !((Toggleable) fragment).isToggled()) {
                return;
            }

            if (fragment instanceof SelectableItem && ((SelectableItem) fragment).isSelectable()) {
                ActionBar ab = getSupportActionBar();

                if (ab != null) {
                    View v = ab.getCustomView();

                    if (v instanceof SearchView) {
                        v.clearFocus();
                    }

                    ab.setDisplayShowCustomEnabled(false);
                }
            }

            switch(topFragment) {
                // Login and main menu both leave the activity. The loading screen only calls
                // goToMainMenu without finishing, and it returns before any pop.
                case "LoginFragment":
                    goToMainMenu();
                    finish();
                    return;
                case "LoadingProgressFragment":
                    goToMainMenu();
                    return;
                case "MainMenuFragment":
                    goToMainMenu();
                    finish();
                    return;
                // After returning to login, the break still runs the unwinding loop and the
                // refresh below on the new login screen.
                case "RenewSubscriptionFragment":
                    //Navigate to login
                    resetLoginFragment();
                    break;
                case "NowPlayingRadioFragment":
                case "NowPlayingFragment":
                    //Pop Now Playing
                    showNowPlayingFooter();
                    // popBackStackImmediate finishes the pop here, so the count read next already
                    // reflects it.
                    fragmentManager.popBackStackImmediate();

                    count = fragmentManager.getBackStackEntryCount();

                    //If there is a loading screen below, just pop that fragment as well
                    if(fragmentManager.getBackStackEntryAt(count - 1).getName().equals("NowPlayingLoadingFragment")){
                        fragmentManager.popBackStackImmediate();
                    }
                    break;
                // The loading screen is not popped in this case; the loop below pops it because
                // its tag is one of the now playing tags.
                case "NowPlayingLoadingFragment":
                    showNowPlayingFooter();
                    break;
                // Returns early, so the now playing screen under the queue stays visible and the
                // loop and refresh are skipped.
                case "NowPlayingQueueFragment":
                    fragmentManager.popBackStackImmediate();
                    return;
                // Any other screen is popped once, then the loop checks what it uncovered.
                default:
                    fragmentManager.popBackStackImmediate();
                    break;
            }

            // Pop any now playing fragments left on top of the backstack
            do{
                String topfragment = getTopFragmentTag();

                if (topfragment.equals("NowPlayingQueueFragment")) {
                    //Pop NowPlaying queue fragment
                    fragmentManager.popBackStackImmediate();
                    //Pop Now Playing
                    fragmentManager.popBackStackImmediate();
                } else if (topfragment.equals("NowPlayingFragment")
                        || topfragment.equals("NowPlayingRadioFragment")
                        || topfragment.equals("NowPlayingLoadingFragment")) {
                    //Pop Now Playing
                    fragmentManager.popBackStackImmediate();
                } else {
                    break;
                }

            }while(fragmentManager.getBackStackEntryCount() > 0);

            // Refreshes whichever screen ends on top so it can reload data that changed while it
            // was covered.
            String topfragment = getTopFragmentTag();
            fragment = fragmentManager.findFragmentByTag(topfragment);

            if(fragment instanceof Refreshable){
                ((Refreshable) fragment).refresh();
            }
        } else {
            // With at most one entry, the superclass decides what Back does.
            super.onBackPressed();
        }
    }

    /**
     * Order matters: the service is initialized before notifyUpdate and isLoggedIn, pendingIntents
     * exists before onResume drains it, fragmentManager is set before the first show call, and the
     * receiver is registered last. The first screen is chosen only on a fresh start; on recreation
     * the fragment manager restores the stack it saved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflate layout for this activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        setupToolbar();

        // Obtain the references to the rhapsody and session manager.
        rhapsodyManager = RhapsodyService.getInstance();
        sessionManager = AppSession.getInstance();

        // initialize must come before the other service calls below, which read the state it sets
        // up.
        rhapsodyManager.initialize(getApplicationContext(), BrandDefaults.DEFAULT_BRAND);
        // Registers the queue player for the zone this activity plays to (next/previous, skips).
        rhapsodyManager.notifyUpdate(sessionManager.getCurrentZone());

        // pendingIntents lives in the view model, which outlives a configuration change. It is
        // created only when missing, so intents queued before a recreation are kept.
        if (((RhapsodyResultSets) viewModel).pendingIntents == null) {
            ((RhapsodyResultSets) viewModel).pendingIntents = new ArrayList<>();
        }

        final Intent intent = getIntent();
        // Either extra may be absent, in which case null is passed on to setQueue as it is.
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("RhapsodyActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        RhapsodySingleton.getInstance().setQueue(primaryDevice, deviceList);

        // Get the fragment manager.
        fragmentManager = getSupportFragmentManager();

        // Check whether or not this activity is being resuming.
        if (savedInstanceState == null) {
            // Launch the LoginFragment if the intent asks for a login.
            Intent firstIntent = getIntent();
            // A login request from the launch intent takes precedence over the logged-in check.
            boolean launchLoginFragment = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

            if (launchLoginFragment) {
                handleLoginIntent(firstIntent.getExtras());
            } else if (!rhapsodyManager.isLoggedIn() || rhapsodyManager.isStreamingAllowed()) {
                showLogin((Bundle) null);
            } else {
                // Otherwise, show the MainMenuFragment.
                showMainMenu();
            }
        }

        // Setup the intent filters and the intent for communication between the fragments.
        IntentFilter intentFilter = new IntentFilter();

        //Intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.login_fail");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.login_progress");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.login_success");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.change_login");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.settings_fragment");

        //Player only intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.now_playing_failure");
        // This is also the action handleConnectionLost broadcasts to remove the queue screen.
        intentFilter.addAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");

        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.featured_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.new_releases_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.popular_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.radio_fragment");

        //My Music intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_favorites_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_artists_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_stations_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_add_to_playlist_dialogfragment");

        intentFilter.addAction("com.solrovia.playfi.rhapsody.pop_playlist_edit_fragment");

        intentFilter.addAction("com.solrovia.playfi.rhapsody.pop_playlist_contents_fragment");

        //Artists intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.artist_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.artists_all_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.artists_top_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.artists_similar_artist_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.artists_featured_post_fragment");

        //Playlist intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.playlist_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.playlist_contents_edit_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.playlist_contents_delete_success");

        //AlbumContents intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.album_contents_fragment");

        //Browse intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_stations_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_artists_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_new_releases_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_featured_posts_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.browse_sub_genres_fragment");

        //Posts intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.posts_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.posts_tracks_contents_fragment");

        //Now Playing Queue Fragment
        intentFilter.addAction("com.solrovia.playfi.rhapsody.nowplaying_queue_fragment");

        //Playlist group intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.activity_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.curator_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.rhapsody.genre_playlists_fragment");

        intentFilter.addAction("com.solrovia.playfi.rhapsody.user_library_artist_contents_fragment");

        // Search actions for each result kind reach the same receiver as the navigation actions.
        intentFilter.addAction("com.solrovia.playfi.rhapsody.search_fragment"); //search
        intentFilter.addAction("com.solrovia.playfi.rhapsody.search_genres_fragment"); //search genre
        intentFilter.addAction("com.solrovia.playfi.rhapsody.search_artists_fragment"); //search artist
        intentFilter.addAction("com.solrovia.playfi.rhapsody.search_albums_fragment"); //search album
        intentFilter.addAction("com.solrovia.playfi.rhapsody.search_playlists_fragment"); //search playlist

        intentFilter.addAction("com.solrovia.playfi.rhapsody.user_library_album_contents_fragment");

        //Track playback fragment intent filter
        intentFilter.addAction("com.solrovia.playfi.rhapsody.track_playback_fragment");

        //Intent filter for Logout Action
        intentFilter.addAction("com.solrovia.playfi.rhapsody.log_out");

        //Intent filter for add to playlist success action
        intentFilter.addAction("com.solrovia.playfi.rhapsody.add_to_playlist_success");

        //Intent filter for playlist task dialog fragment
        intentFilter.addAction("com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment");

        //Intent filter for delete playlist action
        intentFilter.addAction("com.solrovia.playfi.rhapsody.delete_playlist_success");

        //Intent filter for delete playlist track action
        intentFilter.addAction("com.solrovia.playfi.rhapsody.delete_playlist_track_success");

        //Intent filter for reorder playlist action
        intentFilter.addAction("com.solrovia.playfi.rhapsody.reorder_playlist_success");

        //Intent filter for skip limit dialog fragment
        intentFilter.addAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");

        //Intent filter for logout completed launch login fragment action
        intentFilter.addAction("com.solrovia.playfi.rhapsody.logout_completed_launch_login_fragment");

        //Intent filter for launching the now playing tracks
        intentFilter.addAction("com.solrovia.playfi.sdk.rhapsody.launch_now_playing_tracks");

        //Preset check
        intentFilter.addAction("com.solrovia.playfi.rhapsody.show_saved_preset_dialog");

        //Failure intent filters
        intentFilter.addAction("com.solrovia.playfi.rhapsody.network_failure");
        // An action left out of this filter never reaches the receiver, even if it is broadcast
        // locally, so each new action must be added here.
        intentFilter.addAction("com.solrovia.playfi.rhapsody.on_load_failure");

        // Register the receiver for the fragment transition intents
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RhapsodyActivity.this);
        loginIntentReceiver = new RhapsodyActionReceiver(this);
        // One receiver handles every action above, and it holds this activity, which it uses to
        // call the open and show methods.
        localBroadcastManager.registerReceiver(loginIntentReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, relying on localBroadcastManager having
        // been set there.
        super.onDestroy();

        //Unregister Rhapsody receiver
        localBroadcastManager.unregisterReceiver(loginIntentReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent follows so that later getIntent calls see the new extras. The zone and queue
        // are then refreshed as in onCreate, but the first screen is not chosen again.
        super.onNewIntent(intent);

        //Set the intent for future reference in its life-cycle.
        setIntent(intent);

        rhapsodyManager.notifyUpdate(sessionManager.getCurrentZone());

        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("RhapsodyActivity", "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        // A new intent can carry a different primary device and device list, so the queue is reset
        // on every delivery.
        RhapsodySingleton.getInstance().setQueue(primaryDevice, deviceList);
    }

    @Override
    protected void onPause() {
        // resumed is cleared before super.onPause, so from this point popFragmentIfTop does
        // nothing.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Call the super method.
        super.onResume();
        // resumed is set before the queued intents are re-sent, so pops they trigger through the
        // receiver run instead of being skipped.
        resumed = true;

        // Deliver the intents that were queued while the activity was paused
        for (Intent intentInList : ((RhapsodyResultSets) viewModel).pendingIntents) {
            // Queued intents are re-sent in the order they were added.
            localBroadcastManager.sendBroadcast(intentInList);
        }
        ((RhapsodyResultSets) viewModel).pendingIntents.clear();
    }

    @Override
    protected MusicService getPlayingService() {
        // The base class uses this to know which music service this activity plays.
        return MusicService.RHAPSODY;
    }

    @Override
    protected String getServiceRootKey() {
        // The root key is looked up from AppSession for this service rather than fixed here.
        return AppSession.getInstance().getActivityClassName(MusicService.RHAPSODY);
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    /**
     * The artist helpers below all pass the same two extras, artist id and name, and differ only
     * in fragment class and tag.
     */
    private void showArtistAllAlbums(String id, String name){

        Fragment newFragment = new RhapsodyArtistAlbumsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "ArtistsAllAlbumsFragment");
    }

    private void showArtistFeaturedPosts(String id, String name) {
        Fragment newFragment = new ArtistFeaturedPostsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_name", name);
        newFragment.setArguments(args);

        pushFragment(newFragment, "ArtistsFeaturedPostFragment");
    }

    /**
     * The post id and name travel as extras under the post keys, not the artist ones.
     */
    private void showPostDetails(String id, String name) {
        Fragment newFragment = new PostDetailFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.post_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.post_name", name);
        newFragment.setArguments(args);

        pushFragment(newFragment, "PostDetailsFragment");
    }

    private void showArtistSimilar(String id, String name) {
        Fragment newFragment = new ArtistSimilarArtistsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "ArtistsSimilarArtistFragment");
    }

    private void showArtistTopTracks(String id, String name) {
        Fragment newFragment = new ArtistTracksFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "ArtistsTopTracksFragment");
    }

    /**
     * The genre helpers below pass genre id and name under the same two keys; only the fragment
     * class and tag change.
     */
    private void showBrowseAlbums(String id, String name) {
        Fragment newFragment = new BrowseGenreTopAlbumsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "BrowseAlbumsFragment");
    }

    private void showBrowseArtists(String id, String name) {
        Fragment newFragment = new BrowseGenreArtistsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "BrowseArtistsFragment");
    }

    private void showBrowseFeatured(String id, String name) {
        Fragment newFragment = new BrowseGenrePostsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "BrowseFeaturedFragment");
    }

    private void showBrowseNewReleases(String id, String name) {
        Fragment newFragment = new BrowseGenreNewReleasesFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "BrowseNewReleasesFragment");
    }

    private void showBrowseStations(String id, String name) {
        Fragment newFragment = new BrowseGenreStationsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "BrowseStationsFragment");
    }

    private void showBrowseTracks(String id, String name) {
        Fragment newFragment = new BrowseGenreTracksFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);

        newFragment.setArguments(args);

        pushFragment(newFragment, "BrowseTracksFragment");
    }

    /**
     * args may be null, which leaves the new LoginFragment without arguments, as resetToLogin and
     * onCreate do.
     */
    private void showLogin(Bundle args) {
        Fragment newFragment = new LoginFragment();
        newFragment.setArguments(args);
        pushFragment(newFragment, "LoginFragment");

    }

    private void showNowPlayingQueue(int nowPlayingCounter) {
        Fragment fragment = new NowPlayingQueueFragment();

        Bundle args = new Bundle();
        // The counter travels as an int extra, so the queue screen receives the value it was
        // opened with.
        args.putInt("com.solrovia.playfi.rhapsody.extra.now_playing_counter", nowPlayingCounter);

        fragment.setArguments(args);
        pushFragment(fragment, "NowPlayingQueueFragment");
    }

    /**
     * Pops the top fragment if it has the given tag, while the activity is resumed.
     */
    private void popFragmentIfTop(String fragmentTag) {
        // When paused, the request is skipped entirely, not queued; a later call is needed for the
        // pop to happen. Example: with stack MainMenu, PlaylistContentsFragment and the activity
        // resumed, calling this with PlaylistContentsFragment pops it and refreshes MainMenu if it
        // is Refreshable; any other tag changes nothing.
        if(resumed) {
            int count = fragmentManager.getBackStackEntryCount();

            if(count >= 1) {
                String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
                if (topFragment.equals(fragmentTag)) {
                    // The immediate pop completes before the lines below read the new top entry.
                    fragmentManager.popBackStackImmediate();

                    //refresh fragment just behind it in queue, if any
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        String topFragment2= "";

                        count = fragmentManager.getBackStackEntryCount();

                        topFragment2 = fragmentManager.getBackStackEntryAt(count - 1).getName();

                        Fragment fragment = fragmentManager.findFragmentByTag(topFragment2);

                        if(fragment instanceof Refreshable){
                            ((Refreshable) fragment).refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * commit is asynchronous, so a getTopFragmentTag call made right after a push still returns
     * the previous tag until the transaction runs.
     */
    private void pushFragment(Fragment fragment, String tag) {
        String topFragment = getTopFragmentTag();
        Fragment currentFragment = fragmentManager.findFragmentByTag(topFragment);

        // Clear the search view shown in the action bar before switching fragments
        if (currentFragment instanceof SelectableItem && ((SelectableItem) currentFragment).isSelectable()) {
            ActionBar ab = getSupportActionBar();

            if (ab != null) {
                View v = ab.getCustomView();

                if (v instanceof SearchView) {
                    v.clearFocus();
                }

                ab.setDisplayShowCustomEnabled(false);
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The right and left slide animations are applied for entering and exiting.
        TransitionUtils.applyFragmentTransition(transaction, TransitionType.SLIDE_RIGHT, TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        // Zero is the no-transition value, so only the custom slide animations play.
        transaction.setTransition(0);
        transaction.commit();
    }

    /**
     * Four extras are passed, including whether the playlist is editorial and whether search is
     * disabled.
     */
    private void showPlaylistContents(String playlistId, String playlistName, boolean searchDisabled, boolean isEditorialPlaylist) {
        Fragment fragment = new PlaylistContentsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.search_disabled", searchDisabled);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.editorial_playlist", isEditorialPlaylist);
        fragment.setArguments(args);
        pushFragment(fragment, "PlaylistContentsFragment");
    }

    public void showPlaylistContentsEdit(String playlistId, String playlistName, boolean searchDisabled) {
        Fragment fragment = new PlaylistContentsEditFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.search_disabled", searchDisabled);
        fragment.setArguments(args);
        pushFragment(fragment, "PlaylistContentsEditFragment");
    }

    /**
     * libraryArtist picks both the fragment class and the tag, while the same three extras go to
     * either one. launchFromBack restores the footer before the push.
     */
    public void showArtistContents(String artistId, String artistName, boolean libraryArtist, boolean searchDisabled, boolean launchFromBack) {

        if(launchFromBack) {
            showNowPlayingFooter();
        }

        Fragment fragment;
        String tag;

        if(libraryArtist) {
            fragment = new RhapsodyLibraryArtistAlbumsFragment();
            tag = "UserLibArtistContentsFragment";
        } else {
            fragment = new ArtistContentsFragment();
            tag = "ArtistContentsFragment";
        }

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
        args.putString("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.search_disabled", searchDisabled);
        fragment.setArguments(args);
        pushFragment(fragment, tag);
    }

    /**
     * Library albums differ only in tag; the same fragment class is used, and the is_user_library
     * extra tells it which kind it shows.
     */
    private void showAlbumContents(RhapsodyAlbum album, String durationHMS, String labelInfo, int totalTracks, boolean searchDisabled, boolean libraryAlbum, boolean launchFromBack) {

        if(launchFromBack) {
            showNowPlayingFooter();
        }

        Fragment fragment = new AlbumContentsFragment();

        String tag = "AlbumContentsFragment";

        if(libraryAlbum) {
            tag = "UserLibAlbumContentsFragment";
        }

        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.rhapsody.extra.rhapsody_album", album);
        args.putString("com.solrovia.playfi.rhapsody.extra.duration_hhmmss", durationHMS);
        args.putString("com.solrovia.playfi.rhapsody.extra.album_label_name", labelInfo);
        args.putInt("com.solrovia.playfi.rhapsody.extra.total_tracks", totalTracks);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.search_disabled", searchDisabled);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.is_user_library", libraryAlbum);
        fragment.setArguments(args);
        pushFragment(fragment, tag);
    }

    private void showBrowseContents(String id, String name, RhapsodyGenre genre) {
        Fragment fragment = new BrowseGenreContentsFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_id", id);
        args.putString("com.solrovia.playfi.rhapsody.extra.genre_name", name);
        // The genre object travels as a serializable alongside its id and name.
        args.putSerializable("com.solrovia.playfi.rhapsody.extra.genre", genre);

        fragment.setArguments(args);
        pushFragment(fragment, "BrowseContentsFragment");
    }

    /**
     * The tag includes the error code, so a second request for a code already showing is ignored,
     * while a different code shows another dialog on top. setCancelable(false) keeps Back from
     * dismissing it.
     */
    private void showErrorDialog(RhapsodyErrorCode errorCode) {
        boolean isErrorDialogDisplayed = fragmentManager.findFragmentByTag("ErrorDialog" + errorCode) != null;

        if(!isErrorDialogDisplayed) {
            // Show the dialog
            DialogFragment newFragment = new RhapsodyErrorDialogFragment();

            Bundle args = new Bundle();
            args.putSerializable("com.solrovia.playfi.rhapsody.extra.error_code_enum", errorCode);

            newFragment.setArguments(args);
            newFragment.setCancelable(false);

            newFragment.show(fragmentManager, "ErrorDialog" + errorCode);
        }
    }

    /**
     * Handles all the incoming Rhapsody login attempts, whether the user
     * is logged in or not.
     *
     * @param bundle is the information that the attempt was launched with.
     */
    private void handleLoginIntent(Bundle bundle) {

        //Launch a new login fragment by default
        boolean isLaunchedLogin = true;

        /*
         * If a LoginFragment is already on top, it is updated with the
         * information the attempt came with instead of launching a new one.
         */
        int count = fragmentManager.getBackStackEntryCount();

        // With an empty stack the method skips ahead and shows a new login screen.
        if (count > 0) {

            String topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();

            Fragment fragment = fragmentManager.findFragmentByTag(topFragment);

            // Both the top entry's name and a live fragment under that tag are needed before the
            // existing screen is reused.
            if (topFragment.equals("LoginFragment") && fragment != null) {
                isLaunchedLogin = false;

                // A null bundle leaves an existing login screen untouched and still suppresses
                // pushing a new one.
                if (bundle != null) {

                    String gcUsername = bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");

                    if (fragment instanceof LoginFragment) {
                        LoginFragment login = (LoginFragment) fragment;
                        // A blank or missing username keeps the field as it is; the arguments are
                        // replaced either way.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(gcUsername)) login.setUsername(gcUsername);
                        // update login fragment with bundle arguments
                        login.setArguments(bundle);
                    }
                }
            }
        }

        if (isLaunchedLogin) {
            showLogin(bundle);
        }
    }

    /**
     * Processes the result of a login attempt. A manual sign in stores the credentials and shows the
     * main menu when none of the flags is set, otherwise it shows the renew subscription screen.
     * An automatic sign in broadcasts the result and exits.
     *
     * @param isAutoLogin indicates whether or not the sign in was automatic
     *                    or triggered manually.
     */
    final void handleSignInResult(String username, String password, boolean authTokenSuccess, boolean playbackTokenSuccess, boolean error, boolean isAutoLogin) {
        // Example for the manual path: authTokenSuccess true pushes the renew subscription screen
        // on top of whatever is below, without clearing the stack.
        if(!isAutoLogin) {

            // popFragmentIfTop only acts while resumed, so a result arriving while paused leaves
            // the loading screen on the stack.
            popFragmentIfTop("LoadingProgressFragment");

            if(!authTokenSuccess && !playbackTokenSuccess && !error) {

                SecureSharedPreferences sharedPreferences = SecureSharedPreferences.getInstance(RhapsodyActivity.this);

                String rhapsodyUsername = sharedPreferences.getString2("rhapsody_username", null);
                String rhapsodyPassword = sharedPreferences.getString2("rhapsody_password", null);

                // The new credentials are written only when neither stored value exists yet, so a
                // saved pair is kept even if the newly entered one differs.
                if(rhapsodyUsername == null && rhapsodyPassword == null) {

                    sharedPreferences.putString("rhapsody_username", username);
                    sharedPreferences.putString("rhapsody_password", password);
                }

                // Clearing first makes the main menu the only entry, so Back from it leaves the
                // activity.
                popToRoot();

                showMainMenu();
            }
            else {
                showRenewSubscription();
            }

        }
        else{
            //Send login result

            Intent presetResultIntent = new Intent();
            // Both preset listeners, playback and hardware, are told the sign-in succeeded; the
            // result extra is the literal true whatever the three flags hold.
            presetResultIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
            presetResultIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            presetResultIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(presetResultIntent);

            Intent presetHardwareResultIntent = new Intent();
            presetHardwareResultIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
            presetHardwareResultIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            presetHardwareResultIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(presetHardwareResultIntent);

            //Now exit the Rhapsody activity
            exitApp();

        }
    }

    final void openArtistAllAlbums(String id, String name){
        showArtistAllAlbums(id, name);
    }

    private void openPlaylistContentsEdit(String playlistId, String playlistName, boolean searchDisabled) {
        showPlaylistContentsEdit(playlistId, playlistName, searchDisabled);
    }

    /**
     * Silences the same four codes as showPlayerError. A null code is not among them, so it still
     * shows the generic toast, which uses the application context and the long duration.
     */
    final void showErrorToast(RhapsodyErrorCode errorCode){
        // No toast for network related error codes
        if (errorCode != RhapsodyErrorCode.PLAYFI_RHAPSODY_INTERNAL_FAILURE
                && errorCode != RhapsodyErrorCode.NETWORK_TIMEOUT
                && errorCode != RhapsodyErrorCode.COULDNOT_RESOLVE_HOST
                && errorCode != RhapsodyErrorCode.NETWORK_ERROR) {
            Toast.makeText(getApplicationContext(), getString(R.string.Rhapsody_Generic_Error_String), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call shows a new dialog; unlike the skip-limit dialog there is no check for one already
     * on display.
     */
    final void showSavePresetDialog(MediaSourceType contentSourceEnum, String albumImageURLString, int serviceIconResId, String titleTextString, String subTextString) {

        SavePresetDialogFragment newFragment = new SavePresetDialogFragment();

        Bundle args = new Bundle();

        args.putSerializable("audio_content_source_enum", contentSourceEnum);
        args.putString("album_art_url_string", albumImageURLString);
        args.putInt("service_icon_drawable_res", serviceIconResId);
        args.putString("title_text_string", titleTextString);
        args.putString("sub_text_string", subTextString);

        newFragment.setArguments(args);
        newFragment.show(fragmentManager, "rhapsody.SavePresetDialogFragment");
    }

    public void showAddToPlaylistDialog(String trackId, String trackName, boolean isAlbum){

        AddToPlaylistFragment newFragment = new AddToPlaylistFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.track_id", trackId);
        args.putString("com.solrovia.playfi.rhapsody.extra.track_name", trackName);
        // isAlbum travels as an extra, so the dialog receives whether the id given is an album or
        // a single track.
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.is_album", isAlbum);

        newFragment.setArguments(args);
        newFragment.show(fragmentManager,"addToPlaylist");

    }

    /**
     * Eight extras describe the task, the playlist and the track at the given position;
     * isPlaylistSizeOne is passed through unchanged.
     */
    final void showPlaylistTaskDialog(int playlistTypeBranding, String playlistTypeBrandingText, String playlistId, String playlistName, String trackId, String trackName, int position, boolean isPlaylistSizeOne){

        PlaylistActionDialogFragment newFragment = new PlaylistActionDialogFragment();

        Bundle args = new Bundle();
        args.putInt("com.solrovia.playfi.rhapsody.extra.playlist_task_type", playlistTypeBranding);
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_task_title", playlistTypeBrandingText);
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        args.putString("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        args.putString("com.solrovia.playfi.rhapsody.extra.track_id", trackId);
        args.putString("com.solrovia.playfi.rhapsody.extra.track_name", trackName);
        args.putInt("com.solrovia.playfi.rhapsody.extra.playlist_track_position", position);
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", isPlaylistSizeOne);

        newFragment.setArguments(args);
        newFragment.show(fragmentManager, "PlaylistTasksFragment");

    }

    final void updatePlaylistContentsItem(String trackId, int position){

        // Only acts when the edit screen is on top; otherwise the removal is dropped without
        // notice.
        String topFragment = getTopFragmentTag();

        Fragment fragment = fragmentManager.findFragmentByTag(topFragment);

        if(fragment instanceof PlaylistContentsEditFragment){

            ((PlaylistContentsEditFragment) fragment).removeTrack(trackId, position);

        }

    }

    final void updatePlaylistContents(String[] tracks){

        // Finds the edit screen by tag anywhere in the manager, not only on top, unlike
        // updatePlaylistContentsItem.
        PlaylistContentsEditFragment fragment = (PlaylistContentsEditFragment)fragmentManager.findFragmentByTag("PlaylistContentsEditFragment");

        if(fragment != null){
            fragment.reorderTracks(tracks);
        }
    }

    private void openArtistContents(String artistId, String artistName, boolean libraryArtist, boolean searchDisabled, boolean launchFromBack) {
        showArtistContents(artistId, artistName, libraryArtist, searchDisabled, launchFromBack);
    }

    final void openPostTracks(String postId, String postName, boolean isEditorial, RhapsodyPosts postObject) {
        showPostTracks(postId, postName, isEditorial, postObject);
    }

    private void showPostTracks(String postId, String postName, boolean isEditorial, RhapsodyPosts postObject) {
        Fragment newFragment = new PostTracksFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.post_id", postId);
        args.putString("com.solrovia.playfi.rhapsody.extra.post_name", postName);
        // isEditorial is stored under the search-disabled key, which is the only flag this
        // fragment receives from that argument.
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.search_disabled", isEditorial);
        args.putSerializable("com.solrovia.playfi.rhapsody.extra.post_details", postObject);

        newFragment.setArguments(args);
        pushFragment(newFragment, "PostTracksFragment");
    }

    final void showAddedToPlaylistToast(String trackName, String playlistName) {
        // The message joins trackName, the added-to string and playlistName with single spaces.
        Toast.makeText(getApplicationContext(), trackName + " " + getString(R.string.Rhapsody_Added_To) + " " + playlistName, Toast.LENGTH_LONG).show();
    }

    final void openAlbumContents(RhapsodyAlbum album, String durationHMS, String labelInfo, int totalTracks, boolean searchDisabled, boolean libraryAlbum, boolean launchFromBack) {
        showAlbumContents(album, durationHMS, labelInfo, totalTracks, searchDisabled, libraryAlbum, launchFromBack);
    }

    final void openBrowseContents(String id, String name, RhapsodyGenre genre) {
        showBrowseContents(id, name, genre);
    }

    final void openPlaylistContentsFromArgs(String playlistId, String playlistName, boolean searchDisabled, boolean editorialPlaylist) {
        showPlaylistContents(playlistId, playlistName, searchDisabled,  editorialPlaylist);
    }

    /**
     * Method used to inflate correct error string based on the file format error.
     *
     * @param fileFormatError - type of file format error
     * @return int string id
     */
    static public int getFileFormatErrorString(FileCheckError fileFormatError) {
        int stringId;

        switch (fileFormatError) {
            case SAMPLE_RATE_NOT_SUPPORTED:
                stringId = R.string.File_Format_Error_Sample_Rate;
                break;

            case BIT_DEPTH_NOT_SUPPORTED:
                stringId = R.string.File_Format_Error_Bit_Depth;
                break;

            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                stringId = R.string.File_Format_Error_Channels;
                break;

            // Two distinct checks, a file that is too small and audio that is too short, share one
            // message. Any value not listed, including the server issue's neighbours, falls to the
            // server-unavailable string.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                stringId = R.string.File_Format_Error_Too_Short;
                break;

            case UNSUPPORTED_FILE_FORMAT:
                stringId = R.string.File_Format_Error_Unsupported;
                break;

            case UNKNOWN_FILE_FORMAT:
                stringId = R.string.File_Format_Error_Unknown;
                break;

            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                stringId = R.string.File_Format_Error_Server_Issue;
                break;

            // any other error
            default:
                stringId = R.string.Server_Temporarily_Unavailable;
                break;
        }

        return stringId;
    }
}
