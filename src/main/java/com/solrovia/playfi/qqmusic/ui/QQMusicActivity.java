/*
 * Hosts the QQ Music screens in a single container and swaps fragments in response to local
 * navigation broadcasts. onCreate registers a NavigationReceiver for a fixed set of actions and
 * onDestroy unregisters it, so broadcasts are still delivered while the activity is paused. The
 * package-private show and pop methods do the fragment work. Most screens are replaced in with a
 * slide transition and pushed on the back stack under their own name, and later pops use that name
 * to unwind to a given screen. The pending intent list lives in the view model, so it survives
 * recreation, and onResume sends it again.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.qqmusic.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.qqmusic.ui.artists.AlphabetPickerDialogFragment;
import com.solrovia.playfi.qqmusic.ui.artists.ArtistCategoryFragment;
import com.solrovia.playfi.qqmusic.ui.artists.ArtistTracksFragment;
import com.solrovia.playfi.qqmusic.ui.artists.CategoryFragment;
import com.solrovia.playfi.qqmusic.ui.login.LoginFragment;
import com.solrovia.playfi.qqmusic.ui.mymusic.MyMusicFragment;
import com.solrovia.playfi.qqmusic.ui.mymusic.MyMusicTracksFragment;
import com.solrovia.playfi.qqmusic.ui.newmusic.NewMusicFragment;
import com.solrovia.playfi.qqmusic.ui.search.SearchFragment2;
import com.solrovia.playfi.qqmusic.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.sdk.player.FileCheckError;

import java.util.ArrayList;

/**
 * The QQ Music screens' host. Navigation arrives as the local broadcasts that
 * {@link NavigationReceiver} dispatches here; broadcasts that arrive while the activity is not
 * resumed wait in the view model's pendingIntents and are sent again from onResume.
 */
public class QQMusicActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /**
     * Serves as both the fragment tag and the back stack name for Now Playing, so
     * showNowPlayingFragment can find it and popNowPlayingFragment can unwind to it.
     */
    private static final String NOW_PLAYING_TAG = "qqmusic.NowPlayingFragment";

    /** Set when the QQ sign-in was cancelled; the sign-in dialog's OK clears it. */
    public static boolean isSignInCancelled;

    /**
     * True only between onResume and onPause, and package-private so code in this package can read
     * it.
     */
    boolean isActivityResumed;
    FragmentManager fragmentManager;
    private LibraryManager libraryManager;
    private LocalBroadcastManager localBroadcastManager;
    private NavigationReceiver receiver;

    /**
     * Holds the action suffixes only; onCreate prefixes each with "com.solrovia.playfi.qqmusic."
     * to build the filter, so a navigation action missing here never reaches the receiver.
     */
    private static final String[] ACTIONS = {"search_fragment", "pop_login_fragment", "my_music_fragment",
            "my_music_tracks_fragment", "new_music_fragment", "music_library_fragment", "categoryby_fragment",
            "alpha_picker_dialog_fragment", "music_library_artist_tracks_fragment", "log_out",
            "nowplaying_progress_fragment", "now_playing_fragment", "alert_dialog_fragment",
            "logout_completed_launch_mymusic_fragment", "now_playing_failure", "pop_now_playing_fragment"};

    /**
     * The casts of viewModel to NowPlayingViewModel in onCreate and onResume depend on this class.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return NowPlayingViewModel.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        libraryManager = LibraryManager.getInstance();
        libraryManager.init(getApplicationContext());
        // The view model outlives a configuration change, so the list is created once and queued
        // intents survive rotation.
        if (((NowPlayingViewModel) viewModel).pendingIntents == null) {
            ((NowPlayingViewModel) viewModel).pendingIntents = new ArrayList<>();
        }

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction("com.solrovia.playfi.qqmusic." + action);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new NavigationReceiver(this);
        localBroadcastManager.registerReceiver(receiver, filter);

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // screens, and replacing them with a new menu would discard them.
        if (savedInstanceState == null) {
            // The menu gets no back stack name, so it stays as the base that popping everything
            // returns to.
            replaceFragment(new QQMusicMainMenuFragment(), null, null);
            // An external launch goes straight to Now Playing, or with the login extra to My Music
            // using the launch intent's extras as arguments; either one sits above the menu.
            if (getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
                showNowPlayingFragment();
            } else if (getIntent().getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
                showMyMusicFragment(getIntent().getExtras());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver stays registered through pause and
        // stop.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the resend so that the queued intents are handled now rather than queued
        // again.
        isActivityResumed = true;
        // The loop sends from a snapshot and the shared list is emptied first, so anything added
        // during delivery goes into the emptied list and is not sent twice.
        ArrayList<Intent> pending = new ArrayList<>(((NowPlayingViewModel) viewModel).pendingIntents);
        ((NowPlayingViewModel) viewModel).pendingIntents.clear();
        for (Intent intent : pending) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so broadcasts from this point on are queued.
        isActivityResumed = false;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request or result code; LibraryManager decides
        // what to do with it.
        libraryManager.handleIntent(data);
    }

    /**
     * The text shown when the speaker refuses a track's file, as the other services map it.
     */
    public static int getErrorCode(FileCheckError error) {
        // AUDIO_DURATION_TOO_SHORT and FILE_SIZE_TOO_SMALL both give the too-short text, and any
        // value not listed falls through to the server-unavailable text.
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                return R.string.File_Format_Error_Too_Short;
            case SAMPLE_RATE_NOT_SUPPORTED:
                return R.string.File_Format_Error_Sample_Rate;
            case BIT_DEPTH_NOT_SUPPORTED:
                return R.string.File_Format_Error_Bit_Depth;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                return R.string.File_Format_Error_Channels;
            case UNKNOWN_FILE_FORMAT:
                return R.string.File_Format_Error_Unknown;
            case UNSUPPORTED_FILE_FORMAT:
                return R.string.File_Format_Error_Unsupported;
            default:
                return R.string.Server_Temporarily_Unavailable;
        }
    }

    /**
     * With a null backStackName the fragment gets no tag and no back stack entry, as for the main
     * menu.
     */
    private void replaceFragment(Fragment fragment, Bundle args, String backStackName) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // The same string serves as tag and back stack name, which findFragmentByTag and the named
        // popBackStack calls rely on.
        transaction.replace(R.id.fragment_container, fragment, backStackName);
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        // Commits even after the state has been saved, since a broadcast can trigger navigation at
        // such a time; that change may be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    void showSearchFragment() {
        replaceFragment(new SearchFragment2(), null, "SearchFragment2");
    }

    /**
     * My Music needs the QQ sign-in; without it the login screen comes first.
     */
    void showMyMusicFragment(Bundle extras) {
        // When isBusy() is false the login screen is shown in place of My Music with the same
        // extras; after logOut this is reached with null extras.
        if (!libraryManager.isBusy()) {
            replaceFragment(new LoginFragment(), extras, "LoginFragment");
        } else {
            replaceFragment(new MyMusicFragment(), extras, "MyMusicFragment");
        }
    }

    void showMyMusicTracksFragment(int stationId, String stationName) {
        // These keys carry the station id and name as the fragment's arguments.
        Bundle args = new Bundle();
        args.putInt("com.solrovia.playfi.qqmusic.extra.station_id", stationId);
        args.putString("com.solrovia.playfi.qqmusic.extra.station_name", stationName);
        replaceFragment(new MyMusicTracksFragment(), args, "MyMusicTracksFragment");
    }

    void showNewMusicFragment() {
        replaceFragment(new NewMusicFragment(), null, "NewMusicFragment");
    }

    void showMusicLibraryFragment() {
        replaceFragment(new ArtistCategoryFragment(), null, "ArtistCategoryFragment");
    }

    void showCategoryByFragment(Bundle extras) {
        replaceFragment(new CategoryFragment(), extras, "CategoryFragment");
    }

    void showAlphaPickerDialog() {
        // Shown as a dialog over the current screen, so it is neither replaced into the container
        // nor added to the back stack.
        new AlphabetPickerDialogFragment().show(fragmentManager, "AlphabetPickerDialogFragment");
    }

    void showMusicLibraryArtistTracksFragment(Bundle extras) {
        replaceFragment(new ArtistTracksFragment(), extras, "ArtistTracksFragment");
    }

    void logOut() {
        // Runs before the back stack is cleared and My Music is chosen, so the isBusy check there
        // sees the refreshed state.
        libraryManager.refresh();
        showMyMusicAfterLogout();
    }

    void showNowPlayingProgressFragment() {
        replaceFragment(new NowPlayingLoadingFragment(), null, "NowPlayingLoadingFragment");
    }

    void showNowPlayingFragment() {
        // Skipped when a Now Playing fragment already exists, so repeated broadcasts do not stack
        // copies of it.
        if (fragmentManager.findFragmentByTag(NOW_PLAYING_TAG) == null) {
            replaceFragment(new NowPlayingFragment(), null, NOW_PLAYING_TAG);
        }
    }

    void showAlertDialogFragment(Bundle extras) {
        // The extras become the dialog's arguments as given, with no null check.
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(extras);
        dialog.show(fragmentManager, "AlertDialogFragment");
    }

    void showMyMusicAfterLogout() {
        // A null name with INCLUSIVE pops every back stack entry, leaving the main menu; it runs
        // immediately so the replace that follows starts from that base.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showMyMusicFragment(null);
    }

    /**
     * Playback did not start: the loading screen goes, and the error's text is shown (a string
     * resource id, else the service's error code).
     */
    void onNowPlayingFailure(int stringId, QqMusicErrorCode errorCode) {
        // Pops by the name showNowPlayingProgressFragment used, removing the loading screen and
        // anything pushed above it; if there is no such entry, nothing is popped.
        fragmentManager.popBackStack("NowPlayingLoadingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // With stringId 0 and UNKNOWN_HOST the network failure text shows; with stringId 0 and any
        // other code, null included, the server text shows.
        if (stringId > 0) {
            Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
        } else if (errorCode == QqMusicErrorCode.CONNECTION_TIMEOUT || errorCode == QqMusicErrorCode.UNKNOWN_HOST) {
            Toast.makeText(getApplicationContext(), R.string.Network_Connection_Failure, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.Server_Temporarily_Unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    void popNowPlayingFragment() {
        // Unwinds to and including the entry pushed under NOW_PLAYING_TAG, and removes anything
        // above it too.
        fragmentManager.popBackStack(NOW_PLAYING_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
