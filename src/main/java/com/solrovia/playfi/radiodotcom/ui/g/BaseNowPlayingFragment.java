/*
 * Shared now-playing screen for the module's station and podcast screens, built on
 * AbstractNowPlayingFragment. onAttach fetches the singleton into nowPlayingData, and every method
 * that reads it relies on that having run first. updateTrackInfo, onPresetSaved and
 * onCreateOptionsMenu branch on the subclass's getAudioSource to choose episode or station data.
 * Saved presets and the info menu item are reported by local broadcasts, one carrying the preset
 * dialog extras and the other the current episode. Subclasses supply isProgressHidden, whose value
 * is written to the tooltip preference each time the overlay toggles.
 */
package com.solrovia.playfi.radiodotcom.ui.g;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.commonsware.cwac.anddown.AndDown;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.List;

/**
 * <p>{@link AbstractNowPlayingFragment} specialized for the RadioDotCom module.</p>
 */
public abstract class BaseNowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * Reference to the RadioDotCom data API.
     */
    protected RadioDotComSingleton nowPlayingData;

    /**
     * Default title; both subclasses fall back to it when they have no name to show.
     */
    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected int getThemeResource() {
        return com.philips.playfi.R.style.Theme_RadioDotCom;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // Required for the framework to call onCreateOptionsMenu, which is where the podcast info
        // item is added.
        setHasOptionsMenu(true);
    }

    /**
     * Podcasts show the episode title and its Markdown description flattened to text; stations
     * show the live event when there is one, otherwise the station name and slogan. When the
     * needed object is null it logs, and both views get empty strings, so old text is cleared
     * rather than left showing.
     */
    @Override
    protected void updateTrackInfo(ImageView artView, TextView titleTextView, TextView stationNameTextView, TextView
            descriptionTextView, boolean b) {
        String title = "";
        String detailedDescription = "";

        if (getAudioSource() == MediaSourceType.RADIODOTCOM_PODCAST) {
            Episode currentSong = nowPlayingData.getNowPlayingEpisode();

            if (currentSong != null) {
                title = currentSong.getTitle();
                detailedDescription = markdownToPlainText(currentSong.getDescription());
            } else {
                Logger.error(tag, "onTrackStarted - metadata was null");
            }
        } else if (getAudioSource() == MediaSourceType.RADIODOTCOM_STATION) {
            if (nowPlayingData.getCurrentEventData() != null) {
                // With event data, show the title and then "Album - Artist".
                CurrentEventData event = nowPlayingData.getCurrentEventData();

                // Blank fields become empty strings, not null. Example: album "A" and artist "B"
                // give "A - B"; a blank album gives "B"; a blank artist gives "A".
                title = org.apache.commons.lang3.StringUtils.isNotBlank(event.getTitle()) ? event.getTitle() : "";
                detailedDescription = org.apache.commons.lang3.StringUtils.isNotBlank(event.getAlbum()) ? event.getAlbum() : "";
                detailedDescription += org.apache.commons.lang3.StringUtils.isNotBlank(event.getArtist()) ? (org.apache.commons.lang3.StringUtils.isNotBlank(event.getAlbum()) ? " - " :
                        "") + event.getArtist() : "";
            } else {
                // Without event data, fall back to the station's name and slogan.
                Station station = nowPlayingData.getNowPlayingStation();

                if (station != null) {
                    title = station.getName();
                    detailedDescription = station.getSlogan();
                } else {
                    Logger.error(tag, "onTrackStarted - metadata was null");
                }
            }
        }
        titleTextView.setText(title);
        stationNameTextView.setText(detailedDescription);
        // The selected state is what a marquee TextView needs before it scrolls long text.
        stationNameTextView.setSelected(true);

        // Art is refreshed on every call, whether or not any text was found.
        setAlbumArt(artView);
    }

    @Override
    protected void onOverlayToggled(View toggledView) {
        super.onOverlayToggled(toggledView);
        // The base toggle runs first; the stored value comes from the subclass, not from the
        // toggled view.
        playFiPreferences.setToolTipShown(isProgressHidden());
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // No state to restore.
    }

    @Override
    protected void saveState(Bundle outState) {
        // No state to save.
    }

    @Override
    protected void onPresetSaved() {
        // Builds the saved-preset dialog broadcast. A station source with a current station wins;
        // otherwise any current episode is used, even for a station source; if neither exists only
        // the source, icon and device text are sent. A missing image URL is sent as an empty
        // string.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.radiodotcom.show_saved_preset_dialog");

        if (getAudioSource() == MediaSourceType.RADIODOTCOM_STATION && nowPlayingData.getNowPlayingStation() != null) {
            Station station = nowPlayingData.getNowPlayingStation();
            intent.putExtra("album_art_url_string", station.getSquareLogoSmall() != null ? station.getSquareLogoSmall() : "");
            intent.putExtra("title_text_string", station.getName());
        } else if (nowPlayingData.getNowPlayingEpisode() != null) {
            Episode episode = nowPlayingData.getNowPlayingEpisode();
            intent.putExtra("album_art_url_string", episode.getImageURL() != null ? episode.getImageURL() : "");
            intent.putExtra("title_text_string", episode.getTitle());
        }

        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("service_icon_drawable_res", R.drawable.radio_dot_com_list_icon);

        // The device text is the first group's label plus a count of the rest: three groups with
        // the first labelled Kitchen give "Kitchen (+2)", one group gives just the label, and a
        // null or empty list gives an empty string.
        List<DeviceGroup> deviceGroupList = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder deviceNameString = new StringBuilder();

        if (deviceGroupList != null && deviceGroupList.size() > 0) {
            DeviceGroup deviceGroup = deviceGroupList.get(0);

            deviceNameString.append(deviceGroup.getGroupLabel());

            if (deviceGroupList.size() > 1) {
                deviceNameString.append(" (+");
                deviceNameString.append(deviceGroupList.size() - 1);
                deviceNameString.append(")");
            }
        }

        intent.putExtra("sub_text_string", deviceNameString.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    protected boolean isShuffleAvailable() {
        return false;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return RepeatMode.REPEAT_OFF;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.radio_dot_com_ab_icon;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.radio_material_colorPrimary;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return com.philips.playfi.R.color.radio_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return com.philips.playfi.R.color.radio_material_colorPrimaryDark;
    }

    @Override
    protected int getStatusBarColor() {
        return com.philips.playfi.R.color.radio_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected ZoneId getZone() {
        // Read from the app session on each call rather than kept in a field.
        return AppSession.getInstance().getCurrentZone();
    }

    /**
     * Value that onOverlayToggled writes to the tooltip preference; each subclass returns its own
     * constant.
     */
    protected abstract int isProgressHidden();

    /**
     * Sets album art to be used as the background for the fragment.
     *
     * @param artView the view art should be associated with
     */
    private void setAlbumArt(final ImageView artView) {
        // A ready bitmap for the current zone is shown fitted and centred on a fixed header
        // colour; without one, the resource from getArtResourceId is shown instead.
        Bitmap bitmap = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
        if (bitmap != null) {
            artView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            artView.setBackgroundColor(ContextCompat.getColor(getThemedContext(), R.color
                    .pandora_now_playing_info_header_background_color));
            artView.setImageBitmap(bitmap);
        } else {
            artView.setImageResource(getArtResourceId());
        }
    }

    /**
     * Convenience method that converts sections of Markdown text into plain text.
     *
     * @param markdown containing sections of Markdown syntax text that should be converted to plain text
     * @return plain text representation
     */
    private String markdownToPlainText(final String markdown) {
        // Null or blank input returns an empty string without running the converter. Otherwise
        // AndDown turns the Markdown into HTML and Html.fromHtml parses it; String.valueOf keeps
        // only the characters, so links and styling are dropped.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(markdown)) {
            // Convert Markdown to HTML
            AndDown toHtml = new AndDown();
            String htmlFormatted = toHtml.markdownToHtml(markdown);

            // Converts HTML steps to plain text
            Spanned spannedTitle = Html.fromHtml(htmlFormatted);
            return String.valueOf(spannedTitle);
        } else {
            return "";
        }
    }

    /**
     * The broadcast goes out even when no episode is playing; receivers then get the intent
     * without the episode extra.
     */
    private void openEpisodeDetails() {
        Intent openEpisodeDetailsIntent = new Intent();
        openEpisodeDetailsIntent.setAction("com.solrovia.playfi.radiodotcom.episode_details_intent_action");
        if (nowPlayingData.getNowPlayingEpisode() != null) {
            openEpisodeDetailsIntent.putExtra("com.solrovia.playfi.radiodotcom.extra.episode_model", nowPlayingData.getNowPlayingEpisode());
        }
        getLocalBroadcastManager().sendBroadcast(openEpisodeDetailsIntent);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        Logger.debug(tag, " onCreateOptionsMenu [" + this + "]");
        {
            // Only podcasts get the info item; the super call runs afterwards for both sources.
            if (getAudioSource() == MediaSourceType.RADIODOTCOM_PODCAST) {
                menuInflater.inflate(R.menu.generic_info_menu, menu);
            }

            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item is handled here; any other item goes to the base class.
        if (item.getItemId() == R.id.action_info) {
            // open info view
            openEpisodeDetails();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here, before the fragment creates its views, so the other methods can read
        // nowPlayingData; anything that runs before attach would see null.
        nowPlayingData = RadioDotComSingleton.getInstance();
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
    }
}
