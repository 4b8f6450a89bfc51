/*
 * Lists playlists from getFeaturedPlaylists through the shared playlist screen. When the list is
 * empty, it shows a button labelled to start KKBox if a launch intent for the KKBox package
 * exists, or to install it otherwise. Either way, a click broadcasts the same kkbox_app action
 * through LaunchIntentClickListener.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class MyPlaylistsFragment extends PlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        // Paged by offset and limit from the base class.
        return kkboxManager.getFeaturedPlaylists(offset, limit);
    }

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_MY_PLAYLIST;
    }

    @Override
    protected PlayfiAppCredentials.PlaylistType getTrackListType() {
        return PlayfiAppCredentials.PlaylistType.MY_PLAYLIST;
    }

    private void setupEmptyView(View emptyView) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry. bindLaunchButton chooses the button text from that null check.
        final PackageManager packageManager = getContext().getPackageManager();
        final Intent intent =
                packageManager.getLaunchIntentForPackage(kkboxManager.getKkboxPackageName());
        bindLaunchButton(emptyView, intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.kkbox_emptyview_playlists, null, false);
        setupEmptyView(emptyView);
        return emptyView;
    }

    /**
     * The passed intent is only tested for null and is never sent. Both branches set the same
     * kkbox_app action, so only the button label differs.
     */
    private void bindLaunchButton(View view, Intent playStoreIntent) {
        final Button launchButton = (Button) view.findViewById(R.id.kkbox_button);
        Intent intent = new Intent();
        if (playStoreIntent != null) {
            // Kkbox app is installed, so provide the launch button
            launchButton.setText(R.string.Start_KKBox);
            intent.setAction("com.solrovia.playfi.kkbox.kkbox_app");
        } else {
            // Kkbox app is not installed, so provide the install button
            launchButton.setText(R.string.Install_KKBox);
            intent.setAction("com.solrovia.playfi.kkbox.kkbox_app");
        }
        launchButton.setOnClickListener(new LaunchIntentClickListener(MyPlaylistsFragment.this,intent));
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        // Returns -1 rather than a string resource id.
        return -1;
    }

    @Override
    protected String getFirstActionName() {
        // The failure action; getSecondActionName returns the success action.
        return "com.solrovia.playfi.kkbox.my_playlists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.my_playlists_pass";
    }

    @Override
    public String getLogTag() {
        return "MyPlaylistsFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "My Playlists";
    }


}
