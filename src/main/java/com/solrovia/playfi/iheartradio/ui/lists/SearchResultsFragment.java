/*
 * Builds the rows of an iHeartRadio search screen from a SearchSuperSet and reacts when a row is
 * tapped. buildItems turns each non-null station, artist, track, featured station, playlist and
 * podcast into a ListItem2, in that fixed order. The row's image URL goes in its tag and a typed
 * payload goes in its data. onItemClick3 and onItemPreview dispatch on that payload type and check
 * the current zone's player to see whether the row is already playing. A click either opens a
 * now-playing screen, starts a play task or broadcasts a details screen. The three task fields
 * block a second task until onTaskComplete clears them.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.task.CustomRadioTask;
import com.solrovia.playfi.iheartradio.ui.task.PlayLiveStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.PlaylistStep;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing search results. Sub-fragments extend it to inherit the building of list items from a
 * SearchSuperSet and the handling of clicks on stations, artists, tracks, podcasts and playlists.
 */
public abstract class SearchResultsFragment extends AbstractStationListFragment implements TaskCompleteListener {

    /**
     * The ordinals serve as ListItem2 view types, from 0 for TYPE_HEADER to 7 for TYPE_PLAYLIST.
     * TYPE_INVALID must stay last, because getViewTypeCount2 uses its ordinal (8) as the count of
     * real types.
     */
    protected enum ItemType {
        TYPE_HEADER,
        TYPE_STATION,
        TYPE_ARTIST,
        TYPE_TRACK,
        TYPE_ALBUM,
        TYPE_FEATURED_STATION,
        TYPE_PODCAST,
        TYPE_PLAYLIST,
        TYPE_INVALID
    }

    /**
     * Holds the live station task while it runs. startLiveStationTask starts nothing while this is
     * non-null, and onTaskComplete sets it back to null.
     */
    private PlayLiveStationTask liveStationTask;
    /**
     * Shared by playlist-entry, featured-station, artist and track clicks, so only one custom
     * station task of any of these kinds can be pending at a time. Further clicks are ignored
     * until onTaskComplete clears it.
     */
    private CustomRadioTask customStationTask;
    /**
     * Cleared to null by onTaskComplete together with the other two task fields.
     */
    private TalkStationTask playlistTask;

    /**
     * Opening the screen is left to whichever receiver listens on the local broadcast manager for
     * this action.
     */
    private void openCustomRadioNowPlaying() {
        // Open Custom Radio Now Playing.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void openLiveRadioNowPlaying() {
        // Open Live Radio Now Playing.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Nothing happens unless the user is signed in. Each payload type then either opens the
     * matching now-playing or details screen, or starts a task that plays a new station.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        Object obj = listItem.getData();

        // A signed-out click is dropped silently, with no message shown.
        if(!IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())) {
            return;
        }

        if(obj instanceof LiveStationItem) {
            LiveStationItem liveStation = (LiveStationItem) obj;
            // A live station counts as current only if the zone is playing or paused live radio
            // and the current station's name matches the row title. The match is by name text, not
            // by id.
            if((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone()))&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO && iHeartRadioManager.getCurrentStation() != null && iHeartRadioManager.getCurrentStation().getName().contentEquals(liveStation.getTitle())) {
                openLiveRadioNowPlaying();
            } else {
                // The id is looked up as a string. A null result or a station without a name means
                // its data is not available yet, so a toast asks the user to wait instead of
                // starting playback.
                LiveStation stations = iHeartRadioManager.getLiveStation(String.valueOf(liveStation.getId()));
                if(stations != null && stations.getName() != null) {
                    startLiveStationTask(stations);
                } else {
                    Toast.makeText(getThemedContext(),R.string.IHeartRadio_Please_Wait_Downloading_Alert,Toast.LENGTH_SHORT).show();
                }
            }
        } else if (obj instanceof PlaylistEntry) {

            PlaylistEntry entry = (PlaylistEntry) obj;

            // Here the custom radio id is compared with the entry id ignoring case.
            if((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone()))&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null && iHeartRadioManager.getCustomRadio().getId().equalsIgnoreCase(entry.getId())) {
                openCustomRadioNowPlaying();
            } else {

                // If a custom station task is already pending, this click does nothing.
                if(customStationTask == null) {
                    // The entry id must be a decimal integer string, because Integer.valueOf
                    // throws NumberFormatException on anything else.
                    customStationTask = new CustomRadioTask(getBroadcastManager(), this, CustomRadioTask.CustomRadioMode.ADD, Integer.valueOf(entry.getId()), CustomStationBasedOn.CUSTOM_ARTIST, PlaylistStep.PLAYLISTDETAILS, PlayedFromType.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }

            }
        } else if (obj instanceof FeaturedStationItem) {

            FeaturedStationItem featuredStationItem = (FeaturedStationItem) obj;

            // A featured station counts as playing when the custom radio's now-playing seed equals
            // the featured id parsed from its string form.
            if((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone()))&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null && iHeartRadioManager.getCustomRadio().getNowPlayingSeed() == Integer.valueOf(featuredStationItem.getId())) {
                openCustomRadioNowPlaying();
            } else {

                if(customStationTask == null) {
                    // A featured station is started as a custom station based on CUSTOM_LIVE,
                    // using the same numeric id that was compared above.
                    customStationTask = new CustomRadioTask(getBroadcastManager(), this, CustomRadioTask.CustomRadioMode.ADD, Integer.valueOf(featuredStationItem.getId()), CustomStationBasedOn.CUSTOM_LIVE, PlaylistStep.PLAYLISTDETAILS, PlayedFromType.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }

            }

        } else if(listItem.getData() instanceof PodcastItem) {

            // No playback check is made for podcasts. The click always broadcasts the podcast
            // details screen.
            PodcastItem podcastItem = (PodcastItem) listItem.getData();

            // The image URL is rebuilt from the podcast id at small size, the same way buildItems
            // computes the row tag.
            String imagePath = ImageUtils.getScaledImageUrl(String.valueOf(podcastItem.getId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);

            // The id, name, image URL and description travel as extras on the broadcast, for the
            // receiver of this action to read.
            Intent intent = new Intent("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", podcastItem.getId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_name", podcastItem.getName());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_image_url", imagePath);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_description", podcastItem.getDescription());
            getBroadcastManager().sendBroadcast(intent);

        } else if(obj instanceof ArtistItem) {

            ArtistItem artistItem = (ArtistItem) obj;

            // An artist matches when the custom radio's seed artist id equals the artist id.
            if((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone()))&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null && iHeartRadioManager.getCustomRadio().getSeedArtistId() == artistItem.getId()) {
                openCustomRadioNowPlaying();
            } else {

                if(customStationTask == null) {
                    customStationTask = new CustomRadioTask(getBroadcastManager(), this, CustomRadioTask.CustomRadioMode.ADD, artistItem.getId(), CustomStationBasedOn.CUSTOM_ARTIST, PlaylistStep.PLAYLISTDETAILS, PlayedFromType.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }

            }

        } else if(obj instanceof TrackItem) {

            TrackItem trackItem = (TrackItem) obj;

            // A track row is tested with the same seed artist id comparison, here against the
            // track id.
            if((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone()))&& playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null && iHeartRadioManager.getCustomRadio().getSeedArtistId() == trackItem.getId()) {
                openCustomRadioNowPlaying();
            } else {

                if(customStationTask == null) {
                    // Unlike the other custom station starts, which use PLAYLISTDETAILS, a
                    // track-based station begins at SONG2START.
                    customStationTask = new CustomRadioTask(getBroadcastManager(), this, CustomRadioTask.CustomRadioMode.ADD, trackItem.getId(), CustomStationBasedOn.CUSTOM_TRACK, PlaylistStep.SONG2START, PlayedFromType.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }

            }

        }  else if(obj instanceof ProgramItem) {
            // The ProgramItem is turned back into a CuratedPlaylists object. Its created-at value
            // is written into userId as a decimal string; for example, 12345 becomes "12345". The
            // subtitle is sent as the playlist image URL extra.
            ProgramItem programItem = (ProgramItem)obj;

            Playlists playlist = new CuratedPlaylists();
            playlist.setId(programItem.getId());
            playlist.setName(programItem.getTitle());
            playlist.setUserId(String.valueOf(programItem.getCreatedAt()));

            Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url",programItem.getSubtitle());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlist);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Returns an empty list when result is null or not a SearchSuperSet. Null or empty arrays add
     * no rows, and null entries inside an array are skipped. With two stations, no artists and one
     * track, the result is three rows: station, station, track.
     */
    @Override
    protected List<ListItem2> buildItems(Object result) {

        List<ListItem2> searchItems = new ArrayList<>();

        if(result instanceof SearchSuperSet) {
            SearchSuperSet searchResults = (SearchSuperSet)result;

            ListItem2 item;
            String imagePath;

            if((searchResults.getStations() != null) && searchResults.getStations().length > 0) {

                for (Station station : searchResults.getStations()) {
                    if(station != null) {

                        // The view type is the enum ordinal, 1 for TYPE_STATION. Station rows show
                        // art, a title, a subtext label and a play icon.
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,ItemType.TYPE_STATION.ordinal());

                        item.setTitle((CharSequence) station.getName());
                        item.setLabel(station.getDescription());

                        // The station id feeds both the image URL and the LiveStationItem.
                        // onItemClick3 later uses the same id to look up the LiveStation.
                        imagePath = ImageUtils.getScaledImageUrl(String.valueOf(station.getStationId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                        item.setTag(imagePath);

                        item.setData(new LiveStationItem(station.getStationId(),station.getName(),imagePath));
                        searchItems.add(item);
                    }
                }
            }

            if((searchResults.getArtists() != null) && searchResults.getArtists().length > 0) {

                for(Artist artist : searchResults.getArtists()) {
                    if( artist != null) {

                        // Artist rows use a layout without subtext, so no label is set.
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON,ItemType.TYPE_ARTIST.ordinal());

                        item.setTitle((CharSequence) artist.getArtistName());

                        imagePath = ImageUtils.getScaledImageUrl(String.valueOf(artist.getArtistId()), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
                        item.setTag(imagePath);
                        item.setData(new ArtistItem(artist.getArtistId(),artist.getArtistName(),imagePath));

                        searchItems.add(item);
                    }
                }
            }

            if((searchResults.getTracks() != null) && searchResults.getTracks().length > 0) {

                for(Track track : searchResults.getTracks()) {
                    if( track != null) {

                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,ItemType.TYPE_TRACK.ordinal());

                        item.setTitle((CharSequence) track.getTitle());
                        item.setLabel(track.getArtist());

                        imagePath = ImageUtils.getScaledImageUrl(String.valueOf(track.getTrackId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                        item.setTag(imagePath);

                        // The TrackItem keeps the track's own image path, while the row tag holds
                        // the scaled URL built from the track id.
                        item.setData(new TrackItem(track.getTrackId(),track.getTitle(),track.getImagePath(),track.getArtistName()));

                        searchItems.add(item);
                    }
                }
            }

            // Featured stations use the same Station type as live stations, but they get their own
            // image type and a FeaturedStationItem payload. The id is passed both as a number and
            // as a string, and the click and preview handlers parse the string form.
            if((searchResults.getFeaturedStations() != null) && searchResults.getFeaturedStations().length > 0) {

                for (Station station : searchResults.getFeaturedStations()) {

                    if(station != null) {

                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,ItemType.TYPE_FEATURED_STATION.ordinal());

                        item.setTitle((CharSequence) station.getName());
                        item.setLabel(station.getDescription());

                        imagePath = ImageUtils.getScaledImageUrl(String.valueOf(station.getStationId()), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                        item.setTag(imagePath);

                        item.setData(new FeaturedStationItem(station.getStationId(), String.valueOf(station.getStationId()), station.getName(), imagePath, station.getStationType(),-1,false));

                        searchItems.add(item);
                    }

                }
            }

            // Playlist images are not scaled: the URL from the playlist is used as given, for both
            // the tag and the payload.
            if((searchResults.getPlaylists() != null) && searchResults.getPlaylists().length > 0) {

                for(Playlists playlistObj : searchResults.getPlaylists()) {

                    if(playlistObj != null) {

                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_PLAYLIST.ordinal());

                        item.setTitle((CharSequence) playlistObj.getName());
                        item.setLabel(playlistObj.getDescription());

                        item.setTag(playlistObj.getImageUrl());

                        // Long.parseLong throws if userId is null or not a decimal number, and
                        // that exception ends the whole build.
                        item.setData(new ProgramItem(playlistObj.getId(), playlistObj.getName(), playlistObj.getImageUrl(), "", Long.parseLong(playlistObj.getUserId()),-1));

                        searchItems.add(item);
                    }
                }
            }

            // Podcasts are always added last, after the playlists.
            if((searchResults.getPodcasts() != null) && searchResults.getPodcasts().length > 0) {

                for (Podcast podcast : searchResults.getPodcasts()) {
                    if(podcast != null) {

                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,ItemType.TYPE_PODCAST.ordinal());

                        item.setTitle((CharSequence) podcast.getTitle());
                        item.setLabel(podcast.getDescription());

                        imagePath = ImageUtils.getScaledImageUrl(String.valueOf(podcast.getPodcastId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);
                        item.setTag(imagePath);

                        item.setData(new PodcastItem(podcast.getPodcastId(),podcast.getTitle(),podcast.getImage(), podcast.getSubtitle()));

                        searchItems.add(item);
                    }
                }
            }
        }

        // Rows appear in section order and, within a section, in the order of the source array.
        return searchItems;
    }

    /**
     * Callback for handling completion of asynchronous tasks performed using this instance of the
     * AbstractStationListFragment
     */
    @Override
    public void onTaskComplete() {

        // All three fields are cleared whichever task finished, so any single completion allows
        // every kind of task to start again.
        if(customStationTask != null) {
            customStationTask = null;
        }

        if(liveStationTask != null) {
            liveStationTask = null;
        }

        if(playlistTask != null) {
            playlistTask = null;
        }

    }

    @Override
    protected int getViewTypeCount2() {
        // Returns 8, the number of constants before TYPE_INVALID, which covers view types 0 to 7.
        return ItemType.TYPE_INVALID.ordinal();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // Makes the base class create a ContentViewModel, which getSavedResult depends on.
        return ContentViewModel.class;
    }

    @Override
    protected Object getSavedResult() {
        // The cast relies on viewModel being the ContentViewModel named by getViewModelClass.
        // Because the results live on an androidx ViewModel, they survive configuration changes.
        ContentViewModel vm = (ContentViewModel)viewModel;

        return vm.searchResults;
    }

    /**
     * Returns true when a row matches what the current zone is playing or has paused, and false
     * otherwise. Rows whose payload matches no branch, and any row while the zone is idle, return
     * false.
     */
    @Override
    protected boolean onItemPreview(ListItem2 items, int position) {

        boolean result = false;

        if(playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone())) {

            if(items.getData() instanceof PlaylistEntry) {

                if(playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null) {

                    PlaylistEntry listItem = (PlaylistEntry)items.getData();
                    // This comparison is case-sensitive, while onItemClick3 compares the same ids
                    // ignoring case.
                    result = listItem.getId().contentEquals(iHeartRadioManager.getCustomRadio().getId());

                }

            } else if (items.getData() instanceof FeaturedStationItem) {

                if(playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null) {

                    FeaturedStationItem listItem = (FeaturedStationItem)items.getData();
                    result = Integer.valueOf(listItem.getId()) == iHeartRadioManager.getCustomRadio().getNowPlayingSeed();

                }
            } else if(items.getData() instanceof LiveStationItem) {

                if(playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO && iHeartRadioManager.getCurrentStation() != null) {

                    LiveStationItem listItem = (LiveStationItem)items.getData();
                    // Here the live station is matched by numeric id, whereas the click handler
                    // matches it by name.
                    result = Integer.valueOf(listItem.getId()) == iHeartRadioManager.getCurrentStation().getId();

                }

            } else if(items.getData() instanceof PodcastItem) {

                 // A podcast counts as current only when the source is a custom talk station whose
                 // seed show equals the podcast id.
                 if(playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK && iHeartRadioManager.getTalkStation() != null) {

                     PodcastItem listItem = (PodcastItem) items.getData();
                     result = listItem.getId() == iHeartRadioManager.getTalkStation().getSeedShow();

                }
            } else if (items.getData() instanceof ArtistItem) {

                 if(playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null) {

                     ArtistItem listItem = (ArtistItem)items.getData();
                     result = listItem.getId() == iHeartRadioManager.getCustomRadio().getSeedArtistId();

                }
             } else if(items.getData() instanceof TrackItem) {

                 if(playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCustomRadio() != null) {

                     TrackItem listItem = (TrackItem)items.getData();
                     // As in the click handler, a track row is compared with the custom radio's
                     // seed artist id.
                     result = listItem.getId() == iHeartRadioManager.getCustomRadio().getSeedArtistId();

                }
            }
        }

        return result;
    }

    /**
     * Method for starting a new PlayLiveStationTask using parameters that have been passed-in.
     */
    private void startLiveStationTask(LiveStation station) {
        // A second call while a live station task is pending does nothing, so repeated taps start
        // only one task.
        if (liveStationTask == null) {
            // The task runs in ADD mode and receives the application context, not the activity.
            liveStationTask = new PlayLiveStationTask(station, getBroadcastManager(), this, PlayLiveStationTask.Mode.ADD,getActivity().getApplicationContext());
            liveStationTask.execute();
        }
    }

    /**
     * Nothing is written to the Bundle. getSavedResult reads the results back from the
     * ContentViewModel instead.
     */
    @Override
    protected void saveResults(Bundle out, String key) {
        // do nothing
    }

    /**
     * Nothing is read from the Bundle. Restored results come from the ContentViewModel through
     * getSavedResult.
     */
    @Override
    protected void restoreResults(Bundle savedInstance, String key) {
        // do nothing
    }

    @Override
    protected boolean isFavoriteAlwaysAllowed() {
        return true;
    }
}
