/*
 * Sends local navigation broadcasts to QQMusicActivity, one action string per screen or operation.
 * While the activity is not resumed, every intent is parked in the NowPlayingViewModel's
 * pendingIntents list instead of being handled. Once resumed, the action is matched against a
 * fixed chain of names, and the matching activity method is called with any extras it needs.
 * Intents with a null or unknown action are ignored.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.qqmusic.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.QqMusicException;

class NavigationReceiver extends BroadcastReceiver {

    final QQMusicActivity activity;

    NavigationReceiver(final QQMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The resumed flag is checked on each broadcast, and the view model is cast to
        // NowPlayingViewModel, so the activity's viewModel must be of that type.
        if (!this.activity.isActivityResumed) {
            // Queue the intent until the activity can handle it
            ((NowPlayingViewModel) activity.viewModel).pendingIntents.add(intent);
        } else {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.solrovia.playfi.qqmusic.search_fragment")) {
                    this.activity.showSearchFragment();
                } else if (action.equals("com.solrovia.playfi.qqmusic.pop_login_fragment")) {
                    // Pops only when the top back-stack entry is named "LoginFragment"; for
                    // example, with 3 entries it checks index 2 and leaves the stack alone if that
                    // entry has any other name.
                    int backStackCount = this.activity.fragmentManager.getBackStackEntryCount();
                    if (backStackCount >= 1) {
                        String backStackEntryName = this.activity.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                        if (backStackEntryName != null && backStackEntryName.equals("LoginFragment")) {
                            this.activity.fragmentManager.popBackStack();
                        }
                    }
                } else if (action.equals("com.solrovia.playfi.qqmusic.my_music_fragment")) {
                    this.activity.showMyMusicFragment(intent.getExtras());
                } else if (action.equals("com.solrovia.playfi.qqmusic.my_music_tracks_fragment")) {
                    // A missing station id extra arrives as -1, and a missing name arrives as
                    // null.
                    this.activity.showMyMusicTracksFragment(intent.getIntExtra("com.solrovia.playfi.qqmusic.extra.station_id", -1), intent.getStringExtra("com.solrovia.playfi.qqmusic.extra.station_name"));
                } else if (action.equals("com.solrovia.playfi.qqmusic.new_music_fragment")) {
                    this.activity.showNewMusicFragment();
                } else if (action.equals("com.solrovia.playfi.qqmusic.music_library_fragment")) {
                    this.activity.showMusicLibraryFragment();
                } else if (action.equals("com.solrovia.playfi.qqmusic.categoryby_fragment")) {
                    this.activity.showCategoryByFragment(intent.getExtras());
                } else if (action.equals("com.solrovia.playfi.qqmusic.alpha_picker_dialog_fragment")) {
                    this.activity.showAlphaPickerDialog();
                } else if (action.equals("com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment")) {
                    this.activity.showMusicLibraryArtistTracksFragment(intent.getExtras());
                } else if (action.equals("com.solrovia.playfi.qqmusic.log_out")) {
                    this.activity.logOut();
                } else if (action.equals("com.solrovia.playfi.qqmusic.nowplaying_progress_fragment")) {
                    this.activity.showNowPlayingProgressFragment();
                } else if (action.equals("com.solrovia.playfi.qqmusic.now_playing_fragment")) {
                    this.activity.showNowPlayingFragment();
                } else if (action.equals("com.solrovia.playfi.qqmusic.alert_dialog_fragment")) {
                    this.activity.showAlertDialogFragment(intent.getExtras());
                } else if (action.equals("com.solrovia.playfi.qqmusic.logout_completed_launch_mymusic_fragment")) {
                    this.activity.showMyMusicAfterLogout();
                } else if (action.equals("com.solrovia.playfi.qqmusic.now_playing_failure")) {
                    // Defaults to 0 when the extra is absent; the error enum stays null unless a
                    // QqMusicException was put in the intent.
                    int errorCodeInt = intent.getIntExtra("com.solrovia.playfi.qqmusic.extra.error_code", 0);
                    QqMusicException exception = (QqMusicException) intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code_enum");
                    QqMusicErrorCode errorCodeEnum = null;
                    if (exception != null) {
                        errorCodeEnum = exception.getErrorCode();
                    }

                    this.activity.onNowPlayingFailure(errorCodeInt, errorCodeEnum);
                } else if (action.equals("com.solrovia.playfi.qqmusic.pop_now_playing_fragment")) {
                    // This action reuses the error_code extra as a string resource id. The toast
                    // appears only for a positive id while the activity is not finishing, but the
                    // now-playing fragment is popped in every case.
                    int stringId = intent.getIntExtra("com.solrovia.playfi.qqmusic.extra.error_code", 0);
                    if (!this.activity.isFinishing() && stringId > 0) {
                        Toast.makeText(this.activity.getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
                    }
                    this.activity.popNowPlayingFragment();
                }
            }
        }
    }
}
