/*
 * Shared now-playing screen for track and station playback; subclasses supply the audio source,
 * the menu resource and the controls. onFragmentCreated caches the service singleton, the
 * context-menu handler and the local broadcast manager, and most other methods read these fields.
 * updateTrackInfo refreshes currentTrack from the service and fills in the title, the artist and
 * album lines and the album art. Options-menu actions then work on that cached track, either
 * through the context-menu handler or through broadcasts. Saving a preset broadcasts a dialog
 * request whose title and art come from the station or the track, depending on getAudioSource.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContextMenuHandler;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

public abstract class AbsRhapsodyNowPlayingFragment extends AbstractNowPlayingFragment {
    private static final String LOG_TAG = "com.solrovia.playfi";
    private static final String LOG_MSG_HEADER = "AbsRhapsodyNowPlayingFragment - ";

    /**
     * Package-visible so that the radio and track subclasses can read them; currentTrack is
     * assigned only in updateTrackInfo and is null until then.
     */
    RhapsodyService rhapsodyManager;
    RhapsodyTrack currentTrack;

    private RhapsodyContextMenuHandler contextMenuHandler;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Returns the menu resource that onCreateOptionsMenu inflates; a negative value inflates
     * nothing.
     */
    protected abstract int isProgressHidden();

    /**
     * Title used by the preset dialog: the station name for radio, otherwise the current track's
     * container name, and "" when no station or track is current.
     */
    private String getTitleText3() {
        MediaSourceType sourceKind = getAudioSource();
        if (sourceKind == MediaSourceType.RHAPSODY_RADIO) {
            return rhapsodyManager.getCurrentStation() != null ? rhapsodyManager.getCurrentStation().getName() : "";
        } else {
            return rhapsodyManager.getCurrentTrack() != null ? rhapsodyManager.getCurrentTrack().getContainerName() : "";
        }
    }

    /**
     * Art used by the preset dialog: for radio, the image URL looked up by the station ID;
     * otherwise the track's container image URL; "" when nothing is current.
     */
    private String getAlbumArtUrl() {
        MediaSourceType sourceKind = getAudioSource();
        if (sourceKind == MediaSourceType.RHAPSODY_RADIO) {
            return rhapsodyManager.getCurrentStation() != null ? rhapsodyManager.getImageUrl(rhapsodyManager.getCurrentStation().getId()) : "";
        } else {
            return rhapsodyManager.getCurrentTrack() != null ? rhapsodyManager.getCurrentTrack().getContainerImageUrl() : "";
        }
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        // Shows art only while the track cached by the last updateTrackInfo still equals the
        // service's current track, so a track change hides the art until the next refresh.
        return currentTrack != null && currentTrack.equals(rhapsodyManager.getCurrentTrack());
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();

        // Both checks are needed because onCleanup can run before onFragmentCreated has set the
        // handler, or before any track has been seen.
        if (contextMenuHandler != null && currentTrack != null) {
            contextMenuHandler.cancelTasksFor(currentTrack.getId());
        }
    }

    @Override
    protected boolean hasPresets() {
        // Null, empty and whitespace-only content types all count as having no presets.
        return !StringUtils.isBlank(RhapsodyService.getInstance().getCurrentContentType());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(LOG_TAG, LOG_MSG_HEADER + " onCreateOptionsMenu [" + this + "]");
        int resource = isProgressHidden();

        // Subclasses that return a negative value add no menu items of their own.
        if (resource >= 0) {
            inflater.inflate(resource, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //ignore menu actions once the end of the playlist has been reached
        if (!playerManager.isPlaying(getZone()) && !playerManager.isPaused(getZone())) {
            // When the zone is neither playing nor paused, every item, including the queue and the
            // base-class items, is swallowed with a toast and reported as handled.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();

            return true;
        }
        final Intent intent = new Intent();

        // Each context action needs the broadcast manager and the cached track, plus the artist or
        // album where those are used. When one is missing, most cases break and fall to return
        // false. Unknown IDs go to the base class.
        switch (item.getItemId()) {
            case R.id.action_queue:
                // The queue screen is opened by broadcast, with search disabled.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
                intent.setAction("com.solrovia.playfi.rhapsody.nowplaying_queue_fragment");
                getLocalBroadcastManager().sendBroadcast(intent);

                return true;

            //context menu handler actions
            case R.id.playTrackRadio:
                // Starts radio seeded from the current track's artist ID and name.
                if (localBroadcastManager != null && currentTrack != null && currentTrack.getArtist() != null) {
                    RhapsodyItem artist = currentTrack.getArtist();
                    contextMenuHandler.playTrack(artist.getId(), artist.getName(), localBroadcastManager);

                    return true;
                }

                // playTrackRadio reports the item as handled even when its precondition fails,
                // unlike the cases below.
                return true;

            case R.id.addToPlaylist:
                if (localBroadcastManager != null && currentTrack != null) {
                    contextMenuHandler.showAddToPlaylistDialog(currentTrack.getId(), currentTrack.getName(), localBroadcastManager);

                    return true;
                }
                break;

            case R.id.addToLibrary:
                // Both album and artist must be present, since their IDs are passed to the library
                // toggle together with the menu item.
                if (localBroadcastManager != null && currentTrack != null
                        && currentTrack.getAlbum() != null && currentTrack.getArtist() != null) {
                    contextMenuHandler.toggleLibraryTrack(
                            currentTrack.getId(),
                            currentTrack.getName(),
                            item,
                            currentTrack.getAlbum().getId(),
                            currentTrack.getArtist().getId(),
                            localBroadcastManager);
                    return true;
                }
                break;

            case R.id.addToFavoriteTracks:
                if (localBroadcastManager != null && currentTrack != null) {
                    contextMenuHandler.toggleFavoriteTrack(currentTrack.getId(), currentTrack.getName(), item, localBroadcastManager);
                    return true;
                }
                break;

            case R.id.moreFromThisArtist:
                if (localBroadcastManager != null && currentTrack != null && currentTrack.getArtist() != null) {
                    RhapsodyItem artist = currentTrack.getArtist();
                    contextMenuHandler.openArtistContents(artist.getId(), artist.getName(), localBroadcastManager, true);
                    return true;
                }
                break;

            case R.id.moreFromThisAlbum:
                if (localBroadcastManager != null && currentTrack != null
                        && currentTrack.getAlbum() != null && currentTrack.getArtist() != null) {
                    RhapsodyItem album = currentTrack.getAlbum();
                    RhapsodyItem artist = currentTrack.getArtist();
                    contextMenuHandler.openAlbumContents(album.getId(), album.getName(), artist.getName(), localBroadcastManager, true);
                    return true;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Reached only by the cases whose preconditions failed, so the item is reported as
        // unhandled.
        return false;
    }

    @Override
    protected void onPresetSaved() {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.show_saved_preset_dialog");
        // The extras describe the preset dialog: the source type, the art URL, the service icon,
        // the title and the zone summary built below.
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getAlbumArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.napster_list_icon);
        intent.putExtra("title_text_string", getTitleText3());
        // The sub-text names the first zone in CONNECTED_TO_ZONE order plus a count of the rest.
        // For example, zones labelled Den, Hall and Loft give "Den (+2)", a single zone gives just
        // its label, and a null or empty list gives "".
        List<DeviceGroup> connectedZones = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder zones = new StringBuilder();
        if(connectedZones != null && connectedZones.size() > 0) {
            zones.append(connectedZones.get(0).getGroupLabel());
            if (connectedZones.size() > 1) {
                zones.append(" (+");
                zones.append(connectedZones.size() - 1);
                zones.append(")");
            }
        }
        intent.putExtra("sub_text_string", zones.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
        rhapsodyManager = RhapsodyService.getInstance();
        // The context-menu handler is fetched from the shared singleton using the application
        // context; onCleanup later cancels this track's tasks on it.
        contextMenuHandler = RhapsodySingleton.getInstance().getStationCache(getActivity().getApplicationContext());
        // Cached here; the menu cases check it for null before use.
        localBroadcastManager = getLocalBroadcastManager();
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected void updateTrackInfo(ImageView albumArt, TextView trackTitle, TextView trackLine1, TextView trackLine2, boolean isReady) {
        // Re-reads the track on every update so that shouldShowAlbumArt, the menu and onCleanup
        // act on the latest one.
        currentTrack = RhapsodyService.getInstance().getCurrentTrack();
        if(currentTrack != null) {
            trackTitle.setText(currentTrack.getName());

            // Layouts without a second line view get artist and album joined on the first line as
            // "Artist - Album". The separator appears only when both names are non-empty, a single
            // name stands alone, and neither gives "". setSelected(true) lets a marquee-ellipsized
            // TextView scroll.
            if(trackLine2 == null) {
                String trackLine = "";

                if(currentTrack.getArtist() != null && !StringUtils.isEmpty(currentTrack.getArtist().getName())) {
                    trackLine = currentTrack.getArtist().getName();
                }

                if(currentTrack.getAlbum() != null && !StringUtils.isEmpty(currentTrack.getAlbum().getName())) {
                    if(!StringUtils.isEmpty(trackLine)) {
                        trackLine = trackLine + " - ";
                    }
                    trackLine = trackLine + currentTrack.getAlbum().getName();
                }
                trackLine1.setText(trackLine);
                trackLine1.setSelected(true);
            }

            else {
                trackLine1.setText(currentTrack.getArtist() != null ? currentTrack.getArtist().getName() : "");
                trackLine2.setText(currentTrack.getAlbum() != null ? currentTrack.getAlbum().getName() : "");
            }
            // Uses the player's bitmap only when it is ready; otherwise it falls back to the
            // placeholder from getArtResourceId.
            Bitmap albumArtBitmap = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
            if (albumArtBitmap != null) {
                albumArt.setImageBitmap((albumArtBitmap));
            } else {
                albumArt.setImageResource(getArtResourceId());
            }
        } else {
            // A null track leaves every view showing its previous content and is only logged.
            Logger.error(LOG_TAG, "onTrackStarted - metadata was null");
        }
    }


    /**
     * No state is kept across recreation; the fields are re-read in onFragmentCreated and
     * updateTrackInfo.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * The two default colours are the service's regular palette, and the two overrides that follow
     * return its now-playing variants.
     */
    @Override
    protected int getDefaultActionBarColor() {
        return R.color.rhapsody_material_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.rhapsody_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.rhapsody_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.rhapsody_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Rhapsody_NowPlaying;
    }
}
