/*
 * Shows the current playback queue as a track list with its own item menu, title and broadcast
 * action names. While its view exists it listens for queue-track-removed broadcasts through a
 * PlayerStateRunnable, registered in createContentView and unregistered in onDestroyView. On every
 * resume it broadcasts a request to pop itself when no track is current or the zone is not playing
 * single tracks.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyTrackListFragment;
import com.solrovia.playfi.rhapsody.ui.library.SearchableMenuFragment;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

public class NowPlayingQueueFragment extends SearchableMenuFragment {
    private BroadcastReceiver queueTrackRemovedReceiver;

    @Override
    protected RhapsodyTrackListFragment.ListType getListType() {
        return RhapsodyTrackListFragment.ListType.TYPE_QUEUE;
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.QUEUE;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getText(R.string.Queue);
    }

    @Override
    protected int getItemMenuResource() {
        return R.menu.rhapsody_queue_track_list_item_menu;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.now_playing_queue_track_removed");

        // A new receiver is created for each content view, so createContentView and onDestroyView
        // must run in pairs. A second registration without an unregister would overwrite the field
        // and leave the earlier receiver registered.
        queueTrackRemovedReceiver = new PlayerStateRunnable(this);
        getBroadcastManager().registerReceiver(queueTrackRemovedReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters through the same broadcast manager it was registered with, before the base
        // class destroys the view.
        getBroadcastManager().unregisterReceiver(queueTrackRemovedReceiver);
        super.onDestroyView();
    }

    @Override
    protected int showNowPlaying(){
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.now_playing_queue_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyNowPlayingQueueFragment";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pops the queue when either check fails: no current track, or a source other than
        // RHAPSODY_TRACK in the current zone, such as radio playback.
        if (rhapsodyManager.getCurrentTrack() == null || PlayerManager.getInstance().getSourceKind(playerManager.getCurrentZone()) != MediaSourceType.RHAPSODY_TRACK) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected boolean isNowPlayingList() {
        return true;
    }
}
