/*
 * Base now-playing screen for the streaming service. updateTrackInfo reads the current track from
 * DeezerFacade, fills the title, artist and album views and the album art, and caches the track in
 * currentTrack. shouldShowAlbumArt and hasPresets then read that cached track. Queue menu taps,
 * blocked skips and saved presets become local broadcasts for other screens to handle.
 * onFragmentCreated must run before the other methods, because it sets deezerManager and the promo
 * text. Subclasses choose the audio source, the controls and whether a queue menu is inflated,
 * which they do through isProgressHidden.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base class for {@link Fragment}s displaying now playing information for Deezer service.
 * 
 */
public abstract class AbsDeezerNowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * Used as the tag argument for every Logger call in this class.
     */
    private final String appPackage = "com.solrovia.playfi";
    /**
     * Prefix added to the debug message in onCreateOptionsMenu; the error log in updateTrackInfo
     * does not use it.
     */
    private final String logTag = "AbsDeezerNowPlayingFragment - ";
    /**
     * Loaded once in onFragmentCreated and shown as the description only when
     * isDescriptionClickable() is true.
     */
    private String enterWorldText;
    /**
     * Track last shown by updateTrackInfo; it stays null until a track with metadata arrives.
     */
    private Track currentTrack;
    /**
     * Package-private so subclasses can read it; it is null until onFragmentCreated runs.
     */
    DeezerFacade deezerManager;

    @Override
    protected boolean shouldShowAlbumArt() {
        // Art is shown only while the cached track still equals the facade's current track. A null
        // cache short-circuits before deezerManager is touched.
        return currentTrack != null && currentTrack.equals(deezerManager.getTrack());
    }
    
    @Override
    protected boolean hasPresets() {
    	// With no track yet, presets are allowed; otherwise the current title is mapped through
    	// ContentType2.fromValue, and a SEARCH result hides presets.
    	return currentTrack == null || ContentType2.fromValue(deezerManager.getCurrentTitle()) != ContentType2.SEARCH;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(appPackage, logTag + " onCreateOptionsMenu [" + this + "]");

        // Inflate menu
        int menuResId = isProgressHidden();
        // A negative id means the subclass has no queue menu (RadioNowPlayingFragment returns -1),
        // so nothing is inflated.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Block menu actions when there is no track before or after the current one
        if (!(playerManager.dispatchCommand(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone(), true}) instanceof DefaultPlayer) && !(playerManager.dispatchCommand(391803, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone()}) instanceof DefaultPlayer) && getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            return true;
        }

        switch (item.getItemId()) {
            // Opening the queue is left to whatever listens for this local broadcast; this
            // fragment only announces it.
            case R.id.action_queue:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.now_playing_queue_fragment"); 
                getLocalBroadcastManager().sendBroadcast(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }    
    }
    
    @Override
    protected void onNextClicked(View view) {
        // The result must be a PlayerBase or null for the cast to succeed; a null result fails the
        // instanceof test below and takes the broadcast branch.
        PlayerBase playerBase = (PlayerBase) playerManager.dispatchCommand(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", AppSession.getInstance().getCurrentZone(), Boolean.valueOf(true)});

        // Only a DefaultPlayer result lets the base class perform the skip; any other result turns
        // the tap into a skip-limit-reached broadcast instead.
        if (playerBase instanceof DefaultPlayer) {
            super.onNextClicked(view);
        }
        else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.skip_limit_reached");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }
    
    protected String showOverlay() {
    	return deezerManager.getCountryCode();
    }
    
    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", showOverlay());
        intent.putExtra("service_icon_drawable_res", R.drawable.deezer_list_icon);
        intent.putExtra("title_text_string", deezerManager.getLanguage());

        // Zones connected to the current zone, sorted by the controller; the first entry labels
        // the dialog's sub text.
        List<DeviceGroup> zones = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);

        StringBuilder subText = new StringBuilder();
        // Example: three groups, the first labelled "Kitchen", give "Kitchen (+2)"; a single group
        // gives "Kitchen"; a null or empty list leaves the sub text as "".
        if (zones != null && zones.size() > 0){
            subText.append(zones.get(0).getGroupLabel());
            if (zones.size() > 1){
                subText.append(" (+").append(zones.size() - 1).append(")");
            }
        }

        intent.putExtra("sub_text_string", subText.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }    

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Sets deezerManager, so every subclass override must call super before using it.
        deezerManager = DeezerFacade.getInstance();
        enterWorldText = getString(R.string.Enter_A_World_Of_Unlimited_Music_With_Deezer_Premium);
    }

    @Override
    protected ZoneId getZone() {
        // Read from the session on every call rather than cached, so commands follow the zone
        // currently selected.
        return AppSession.getInstance().getCurrentZone();
    }

    @Override
    protected void updateTrackInfo(final ImageView albumArtImageView, final TextView titleTextView, final TextView primaryTextView, final TextView secondaryTextView, final boolean isNewTrack) {
        // Read from the singleton directly and cached, which shouldShowAlbumArt and hasPresets
        // rely on.
        currentTrack = DeezerFacade.getInstance().getTrack();
        if (currentTrack != null) {
            titleTextView.setText(currentTrack.getTitle());
            if (isDescriptionClickable()) {
                setDescriptionText(enterWorldText);
            }
            
            // A null secondary view means the layout has a single text line, so album and artist
            // share primaryTextView.
            if (secondaryTextView == null) {
                // If there's only a primary text view for artwork info, put the album - artist there.
                // Append the album first.
                StringBuilder sb = new StringBuilder();
                if (currentTrack.getAlbum() != null && StringUtils.isNotEmpty(currentTrack.getAlbum().getAlbumTitle())) {
                    sb.append(currentTrack.getAlbum().getAlbumTitle());
                }

                // Add the artist after the album, separate using a dash
                if (currentTrack.getArtist() != null
                        && StringUtils.isNotEmpty(currentTrack.getArtist().getArtistName())) {
                    // The dash is added only when an album title is already present. Album "Blue"
                    // with artist "Joni" gives "Blue - Joni"; artist alone gives "Joni"; neither
                    // gives "".
                    if (StringUtils.isNotEmpty(sb)) {
                        sb.append(" - ");
                    }

                    sb.append(currentTrack.getArtist().getArtistName());
                }

                primaryTextView.setText(sb.toString());
                // Selected state is what lets a TextView marquee-scroll long text when its layout
                // asks for marquee ellipsizing.
                primaryTextView.setSelected(true);
            } else {
                // Set the primary text view to display the artist, and the secondary to display the album
                primaryTextView.setText(currentTrack.getArtist() != null ? currentTrack.getArtist().getArtistName() : "");
                secondaryTextView.setText(currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumTitle() : "");
            }

            // If no bitmap is ready for the zone yet, the subclass's placeholder resource from
            // getArtResourceId is shown instead.
            Bitmap img = playerManager.getBitmapIfReady(false, AppSession.getInstance().getCurrentZone());
            if (img != null) {
                albumArtImageView.setImageBitmap(img);
            } else {
                albumArtImageView.setImageResource(getArtResourceId());
            }
        } else {
            // With no track, the views keep their previous content and currentTrack stays null.
            Logger.error(appPackage, "onTrackStarted - metadata was null");
        }
    }
    
    /**
     * Nothing is restored or saved here; currentTrack is rebuilt by the next updateTrackInfo call.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Deezer;
    }

    /**
     * The now-playing bars use the generic palette, while the default colors below use the
     * service's own palette.
     */
    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.deezer_material_colorPrimaryDark;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.deezer_material_colorPrimary;
    }    
    
    /**
     * Returns the menu resource that onCreateOptionsMenu inflates; overrides return a negative
     * value to skip the menu.
     */
    protected int isProgressHidden() {
        return R.menu.generic_queue_menu;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.deezer_list_icon;
    }
}
