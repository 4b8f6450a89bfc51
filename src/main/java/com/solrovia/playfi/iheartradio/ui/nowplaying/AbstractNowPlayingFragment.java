package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;

import java.util.List;

/**
 * This class represents the common functionality that all of the
 * iHeartRadio now playing fragments share.
 */
public abstract class AbstractNowPlayingFragment extends com.solrovia.playfi.widget.AbstractNowPlayingFragment {

    /**
     * Only a non-negative id is inflated; a subclass returns -1 when it has no menu. The base
     * class's handling runs in both cases.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(tag, " onCreateOptionsMenu [" + this + "]");
        // Check if menu has been set
        int menuId = showOverlay();
        if (menuId >= 0) {
            inflater.inflate(menuId, menu);
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Provide a resource id if the resource exists otherwise, return -1.
     *
     * @return the menu resource id to use for the action bar
     */
    protected abstract int showOverlay();

    /**
     * @return Text header that will be used on saved presets dialog.
     */
    protected abstract String hideOverlay();

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getDefaultActionBarColor() {
        return R.color.iheartradio_material_colorPrimary;
    }

    @Override
    protected boolean hasPresets() {
        // iHeartRadio now-playing screens always offer presets, so onPresetSaved below can be
        // reached from any subclass.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.iheartradio_material_colorPrimaryDark;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.iheartradio_ab_main_icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResource() {
        return R.style.Theme_IHeartRadio_NowPlaying;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.iheartradio_material_now_playing_colorPrimary;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getStatusBarColor() {
        return R.color.iheartradio_material_now_playing_colorPrimaryDark;
    }

    /**
     * Sends a local broadcast to show the saved preset dialog.
     */
    @Override
    protected void onPresetSaved() {
        // Builds the local broadcast that opens the saved-preset dialog. The extras carry the
        // source, art URL, list icon, title and group text.
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        // isProgressHidden returns the album art URL, per its abstract contract below.
        intent.putExtra("album_art_url_string", isProgressHidden());
        intent.putExtra("service_icon_drawable_res", R.drawable.iheartradio_list_icon);
        intent.putExtra("title_text_string", hideOverlay());

        final List<DeviceGroup> groups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        final StringBuilder builder = new StringBuilder();

        // The sub text is the first group's label plus a count of the rest, e.g. three groups give
        // "Kitchen (+2)". A null or empty list leaves it empty.
        if (groups != null && groups.size() > 0) {
            builder.append(groups.get(0).getGroupLabel());
            if(groups.size() > 1) {
                builder.append(" (+");
                builder.append(groups.size() - 1);
                builder.append(")");

            }
        }
        intent.putExtra("sub_text_string", builder.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Calls {@link #k(boolean)} with {@code true} before the super class handles the creation.
     *
     * @param savedInstanceState a {@link Bundle} the contains the fragments saved state
     */
    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // k(true) must run before super.onFragmentCreated, so that its effect is in place while
        // the base class builds the fragment.
        setHasOptionsMenu(true);
        super.onFragmentCreated(savedInstanceState);
    }

    /**
     * @return URL of the album art that will be used on saved presets dialog.
     */
    protected abstract String isProgressHidden();
}
