/*
 * Turns a search result set into one flat list of rows for a list screen, grouped into sections of
 * headers, entries and "more" rows. buildItems reads a SearchSuperSet in a fixed order: top hit,
 * stations, artists, songs, featured stations, playlists, then podcasts. Each section is capped at
 * the per-section count that subclasses supply. Entries that equal the top hit are skipped so they
 * are not shown twice. Subclasses also supply the top-hit row and the display text, and
 * getResultCode stores a returned result set on the shared view model.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

import android.content.Intent;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Abstract search results builder to help build items with more variety than one item type.
 */
public abstract class SearchResultsBuilder extends SearchResultsFragment {

    /**
     * All item types of search results.
     */
    public enum ItemType {
        TYPE_HEADER,
        TYPE_TOP_HIT,
        TYPE_STATION,
        TYPE_ARTIST,
        TYPE_TRACK,
        TYPE_ALBUM,
        TYPE_FEATURED_STATION,
        TYPE_PODCAST,
        TYPE_MORE_RESULT,
        TYPE_PLAYLIST,
        /**
         * Must stay the last constant: getViewTypeCount2 returns its ordinal as the number of view
         * types. Each other constant's ordinal is passed to ListItem2 as its view type, so a new
         * type has to go before this one or it falls outside that count.
         */
        TYPE_INVALID,
    }

    /**
     * Any data that is not a SearchSuperSet, null included since instanceof is false for null,
     * yields an empty list. Sections are added in a fixed order, and each is skipped when its
     * array is null or empty.
     */
    @Override
    protected List<ListItem2> buildItems(final Object data) {
        List<ListItem2> items = new ArrayList<ListItem2>();
        if (data instanceof SearchSuperSet) {
            SearchSuperSet results = (SearchSuperSet) data;
            final ListItem2 topItem = createTopHitItem(results);
            // The top hit is matched on two ids: this content id and results.getTopHitId().
            // Stations, artists and tracks skip an entry that equals either one, while featured
            // stations and podcasts check only getTopHitId().
            final long topHitId = results.getContentId();
            // The "Top Hit" header and its row appear only together, and only when the result set
            // has a format and the subclass returned a row.
            if (results.getFormat() != null && topItem != null) {
                ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                header.setDimmed(false);
                header.setTitle(getResources().getString(R.string.IHeartRadio_Top_Hit).toUpperCase(Locale.getDefault()));
                items.add(header);
                // A top-hit row with no data is still shown, but it is disabled and left undimmed,
                // so it cannot be clicked yet does not look faded.
                if (topItem.getData() == null) {
                    topItem.setEnabled(!true);
                    topItem.setDimmed(false);
                }
                items.add(topItem);
            }
            // Stations, featured stations, playlists and podcasts are shown only while
            // isFavoriteAlwaysAllowed() is true; artists and songs have no such gate.
            if (results.getStations() != null && results.getStations().length > 0 && isFavoriteAlwaysAllowed()) {
                // If the only station is the top hit, the whole section is left out, header
                // included, so no header appears above an empty section.
                if (!(results.getStations().length == 1 &&
                        (results.getStations()[0].getStationId() == results.getTopHitId() || results.getStations()[0].getStationId() == topHitId))) {
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    header.setDimmed(false);
                    header.setTitle(getResources().getString(R.string.IHeartRadio_Stations).toUpperCase(Locale.getDefault()));
                    items.add(header);
                    // size is the per-section limit from the subclass, and it is raised by one for
                    // each skipped top-hit entry so the shown count still reaches the limit.
                    // Example: limit 3 and stations [top, B, C, D]. The top entry raises size to
                    // 4, then B, C and D are added, and the loop stops at i = 4.
                    int size = openCustomRadioNowPlaying();
                    int i = 0;

                    // A do-while runs its body at least once even when the limit is zero or
                    // negative. The length > 0 check above keeps index 0 valid in that case.
                    do {
                        Station station = results.getStations()[i];
                        if (station.getStationId() == results.getTopHitId() || station.getStationId() == topHitId) {
                            size++;
                        } else {
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_STATION.ordinal());
                            item.setTitle(toDisplayText(station.getName()));
                            item.setSubtitle(station.getDescription());
                            String imgUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getStationId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTag(imgUrl);
                            LiveStationItem liveStationItem = new LiveStationItem(station.getStationId(), station.getName(), imgUrl);
                            item.setData(liveStationItem);
                            items.add(item);
                        }

                        i++;
                    } while (i < size && i < results.getStations().length);

                    // i counts the entries examined, the skipped top hit included, not the rows
                    // added. The "more" row is added when that count differs from the reported
                    // total. In the example above, i = 4, so a total of 4 adds no "more" row and a
                    // total of 10 adds one.
                    if (i != results.getTotalStations()) {
                        ListItem2 moreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_MORE_RESULT.ordinal());
                        moreItem.setPosition(R.style.Theme_IHeartRadio_MoreResultsItem);
                        // The section title, here the stations label, is filled into the localised
                        // "more" format string with String.format.
                        moreItem.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Stations)));
                        moreItem.setImageResId(R.drawable.generic_see_all_chevron);
                        // Each section's "more" row carries a different marker object as its data.
                        moreItem.setData(new LoadingState());
                        items.add(moreItem);
                    }
                }
            }

            if (results.getArtists() != null && results.getArtists().length > 0) {
                // Like the loop below, this single-entry check matches the top hit on either id.
                if (!(results.getArtists().length == 1 && (results.getArtists()[0].getArtistId() == results.getTopHitId() || results.getArtists()[0].getArtistId() == topHitId))) {
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    header.setDimmed(false);
                    header.setTitle(getResources().getString(R.string.IHeartRadio_Artists).toUpperCase(Locale.getDefault()));
                    items.add(header);
                    // This section follows the same pattern as stations: the limit comes from the
                    // subclass, a top-hit match raises it by one, and the loop stops at whichever
                    // comes first, the limit or the array end.
                    int size = openCustomRadioNowPlaying();
                    int i = 0;

                    do {
                        Artist artist = results.getArtists()[i];
                        if (artist.getArtistId() == results.getTopHitId() || artist.getArtistId() == topHitId) {
                            size++;
                        } else {
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON, ItemType.TYPE_ARTIST.ordinal());
                            item.setTitle(toDisplayText(artist.getArtistName()));
                            // The artist image URL is built from the artist id by ImageUtils at
                            // small size. The same URL is used as the row tag and is stored in the
                            // ArtistItem.
                            String imgUrl = ImageUtils.getScaledImageUrl(String.valueOf(artist.getArtistId()), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTag(imgUrl);
                            ArtistItem artistItem = new ArtistItem(artist.getArtistId(), artist.getArtistName(), imgUrl);
                            item.setData(artistItem);
                            items.add(item);
                        }

                        i++;
                    } while (i < size && i < results.getArtists().length);

                    // The "more artists" row appears whenever the examined count differs from
                    // getTotalArtists(), and this holds even when every array entry was shown.
                    if (i != results.getTotalArtists()) {
                        ListItem2 moreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_MORE_RESULT.ordinal());
                        moreItem.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Artists)));
                        moreItem.setImageResId(R.drawable.generic_see_all_chevron);
                        moreItem.setPosition(R.style.Theme_IHeartRadio_MoreResultsItem);
                        moreItem.setData(new SectionHeader());
                        items.add(moreItem);
                    }
                }
            }

            if (results.getTracks() != null && results.getTracks().length > 0) {
                // If the only track equals either top-hit id, the songs header is not added
                // either.
                if (!(results.getTracks().length == 1 && (results.getTracks()[0].getTrackId() == results.getTopHitId() || results.getTracks()[0].getTrackId() == topHitId))) {
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    header.setDimmed(false);
                    header.setTitle(getResources().getString(R.string.IHeartRadio_Songs).toUpperCase(Locale.getDefault()));
                    items.add(header);
                    int size = openCustomRadioNowPlaying();
                    int i = 0;

                    do {
                        Track track = results.getTracks()[i];
                        if (track.getTrackId() == results.getTopHitId() || track.getTrackId() == topHitId) {
                            size++;
                        } else {
                            // The subtitle uses track.getArtist(), while the TrackItem below is
                            // built with getArtistName() and getImagePath() rather than the scaled
                            // URL used as the tag.
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_TRACK.ordinal());
                            item.setTitle(toDisplayText(track.getTitle()));
                            item.setSubtitle(track.getArtist());
                            String imgUrl = ImageUtils.getScaledImageUrl(String.valueOf(track.getTrackId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTag(imgUrl);
                            TrackItem trackItem = new TrackItem(track.getTrackId(), track.getTitle(), track.getImagePath(), track.getArtistName());
                            item.setData(trackItem);
                            items.add(item);
                        }

                        i++;
                    } while (i < size && i < results.getTracks().length);

                    if (i != results.getTotalTracks()) {
                        ListItem2 moreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_MORE_RESULT.ordinal());
                        moreItem.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Songs)));
                        moreItem.setImageResId(R.drawable.generic_see_all_chevron);
                        moreItem.setPosition(R.style.Theme_IHeartRadio_MoreResultsItem);
                        moreItem.setData(new EmptyState());
                        items.add(moreItem);
                    }
                }
            }
            if (results.getFeaturedStations() != null && results.getFeaturedStations().length > 0 && isFavoriteAlwaysAllowed()) {
                // Featured stations compare only against getTopHitId(), so a featured station that
                // matches only the content id is still listed.
                if (!(results.getFeaturedStations().length == 1 && (results.getFeaturedStations()[0].getStationId() == results.getTopHitId()))) {
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    header.setDimmed(false);
                    header.setTitle(getResources().getString(R.string.IHeartRadio_Featured_Stations).toUpperCase(Locale.getDefault()));
                    items.add(header);
                    int size = openCustomRadioNowPlaying();
                    int i = 0;

                    do {
                        Station station = results.getFeaturedStations()[i];
                        if (station.getStationId() == results.getTopHitId()) {
                            size++;
                        } else {
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_FEATURED_STATION.ordinal());
                            item.setTitle(toDisplayText(station.getName()));
                            item.setSubtitle(station.getDescription());
                            String imgUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getStationId()), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTag(imgUrl);
                            // The station id is passed both as a long and as its decimal string,
                            // along with the station type from the result.
                            FeaturedStationItem stationItem = new FeaturedStationItem(station.getStationId(), String.valueOf(station.getStationId()), station.getName(), imgUrl, station.getStationType(), -1L, false);
                            item.setData(stationItem);
                            items.add(item);
                        }

                        i++;
                    } while (i < size && i < results.getFeaturedStations().length);

                    if (i != results.getTotalFeaturedStations()) {
                        ListItem2 moreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_MORE_RESULT.ordinal());
                        moreItem.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Featured_Stations)));
                        moreItem.setImageResId(R.drawable.generic_see_all_chevron);
                        moreItem.setPosition(R.style.Theme_IHeartRadio_MoreResultsItem);
                        moreItem.setData(new Divider());
                        items.add(moreItem);
                    }
                }
            }
            // Playlists have no top-hit check, so every playlist up to the limit is added, and a
            // single playlist still gets its own header.
            if (results.getPlaylists() != null && results.getPlaylists().length > 0) {
                if (isFavoriteAlwaysAllowed()) {
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    header.setDimmed(false);
                    header.setTitle(getResources().getString(R.string.Playlists).toUpperCase(Locale.getDefault()));
                    items.add(header);
                    // With no skipped entries, i ends at the smaller of the limit and the array
                    // length. Example: limit 3 and 5 playlists give 3 rows and i = 3.
                    int size = openCustomRadioNowPlaying();
                    int i = 0;

                    do {
                        Playlists playlist = results.getPlaylists()[i];
                        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_PLAYLIST.ordinal());
                        item.setTitle(toDisplayText(playlist.getName()));
                        item.setSubtitle(playlist.getDescription());
                        // The row tag is the playlist's own image URL rather than one built by
                        // ImageUtils.
                        item.setTag(playlist.getImageUrl());
                        // Long.parseLong throws NumberFormatException if the playlist's user id is
                        // null or not a decimal number. That exception leaves buildItems without
                        // returning a list.
                        ProgramItem programItem = new ProgramItem(playlist.getId(), playlist.getName(), playlist.getImageUrl(), "", Long.parseLong(playlist.getUserId()), -1L);
                        item.setData(programItem);
                        items.add(item);

                        i++;
                    } while (i < size && i < results.getPlaylists().length);

                    if (i != results.getTotalPlaylists()) {
                        ListItem2 moreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_MORE_RESULT.ordinal());
                        moreItem.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.Playlists)));
                        moreItem.setImageResId(R.drawable.generic_see_all_chevron);
                        moreItem.setPosition(R.style.Theme_IHeartRadio_MoreResultsItem);
                        moreItem.setData(new ListHeader());
                        items.add(moreItem);
                    }
                }
            }
            if (results.getPodcasts() != null && results.getPodcasts().length > 0) {
                if (isFavoriteAlwaysAllowed()) {
                    // The podcast section is left out only when its single entry equals
                    // getTopHitId(); the content id is not checked here.
                    if (!(results.getPodcasts().length == 1 && results.getPodcasts()[0].getPodcastId() == results.getTopHitId())) {
                        ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                        header.setDimmed(false);
                        header.setTitle(getResources().getString(R.string.IHeartRadio_Podcasts).toUpperCase(Locale.getDefault()));
                        items.add(header);
                        int size = openCustomRadioNowPlaying();
                        int i = 0;

                        do {
                            Podcast podcast = results.getPodcasts()[i];
                            if (podcast.getPodcastId() == results.getTopHitId()) {
                                size++;
                            } else {
                                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, ItemType.TYPE_PODCAST.ordinal());
                                item.setTitle(toDisplayText(podcast.getTitle()));
                                item.setSubtitle(podcast.getDescription());
                                // The row tag is a small image URL built from the podcast id,
                                // while the PodcastItem holds the podcast's own image value and
                                // its description.
                                String imgUrl = ImageUtils.getScaledImageUrl(String.valueOf(podcast.getPodcastId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);
                                item.setTag(imgUrl);
                                item.setData(new PodcastItem(podcast.getPodcastId(), podcast.getTitle(), podcast.getImage(), podcast.getDescription()));
                                items.add(item);
                            }

                            i++;
                        } while (i < size && i < results.getPodcasts().length);

                        // As in the other sections, i includes a skipped top-hit podcast, so it is
                        // compared directly against getTotalPodcasts().
                        if (i != results.getTotalPodcasts()) {
                            ListItem2 moreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_MORE_RESULT.ordinal());
                            moreItem.setTitle(String.format(getResources().getString(R.string.IHeartRadio_More_Section), getResources().getString(R.string.IHeartRadio_Podcasts)));
                            moreItem.setImageResId(R.drawable.generic_see_all_chevron);
                            moreItem.setPosition(R.style.Theme_IHeartRadio_MoreResultsItem);
                            moreItem.setData(new ListFooter());
                            items.add(moreItem);
                        }
                    }
                }
            }
        }
        // Rows are returned in the order added: each header directly precedes its entries, and any
        // "more" row ends its section.
        return items;
    }

    /**
     * TYPE_INVALID's ordinal equals the number of constants before it, 10 here, so every ordinal
     * used as a view type is below this count.
     */
    @Override
    protected int getViewTypeCount2() {
        return ItemType.TYPE_INVALID.ordinal();
    }

    /**
     * Reads the "ResultSet" serializable extra and stores it on the view model, which must be a
     * ContentViewModel. A missing extra stores null, and an extra of another type throws
     * ClassCastException. The method returns 0 whatever the intent holds.
     */
    @Override
    protected int getResultCode(final Intent intent) {
        ((ContentViewModel) viewModel).searchResults = (SearchSuperSet) intent.getSerializableExtra("ResultSet");
        return 0;
    }

    /**
     * Convert any string that must be shown to the user to a text appropriate for display.
     */
    protected abstract CharSequence toDisplayText(String text);

    /**
     * Create the item that represents the top hit result.
     *
     * @param results Search results to show.
     * @return The item shown at the top of the list. Return null if there are no top hit items.
     */
    protected abstract ListItem2 createTopHitItem(final SearchSuperSet results);

    /**
     * The amount of items to show per section.
     *
     * @return The maximum amount of items to show.
     */
    protected abstract int openCustomRadioNowPlaying();
}
