/*
 * Wraps the native calls in GooglePlayMusicJNI behind package-level methods of two kinds. Most
 * list fetches page through native results twenty at a time until a short or null page, drop null
 * items or items with a null name or title, and sort with a comparator. Artist lists also take
 * each artist's album art URL from a separate album fetch. Single-shot operations create a
 * GooglePlayMusicException, pass it to the native call, and throw it if its error enum is non-null
 * afterwards, otherwise returning the native result. The class keeps no fields; init, login,
 * isInitialized and logout are passed straight to native code.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class GooglePlayMusicApi {

    /**
     * Throws the same exception object it handed to native code when that object's error enum is
     * non-null after the call; otherwise returns whatever the native call returned.
     */
    protected String getTrackUrl(String trackId) throws GooglePlayMusicException {
        String retVal = null;
        // Passed into the native call and checked afterwards: a non-null getErrorEnum() is the
        // only failure signal this wrapper reacts to.
        GooglePlayMusicException error = new GooglePlayMusicException();
        retVal = GooglePlayMusicJNI.getTrackUrl(trackId, error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return retVal;
    }

    /**
     * Same error handling as getTrackUrl. The credentials are passed through unchanged.
     */
    protected String login(String email, String encodedPassword) throws GooglePlayMusicException {
        String retVal = null;
        GooglePlayMusicException error = new GooglePlayMusicException();
        retVal = GooglePlayMusicJNI.login(email, encodedPassword, error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return retVal;
    }

    /**
     * Builds the full artist list: pages through native results, drops null artists and those with
     * a null name, sorts by name, then sets each artist's album art from the first album fetched
     * for it.
     */
    protected List<GooglePlayArtist> getArtists() {
        int start = 0;
        // Paging window: start is the offset of the next page and elements its size. With 45
        // artists the calls use start 0, 20 and 40; the third page holds 5, not 20, so the loop
        // stops. With exactly 40, a third call at start 40 is made and must return null or a short
        // array to end the loop.
        int elements = 20;
        GooglePlayArtist[] page;
        List<GooglePlayArtist> list = null;
        List<GooglePlayArtist> retval = new ArrayList<>();
        // A null page ends the loop at once, so a null first page yields an empty list rather than
        // null.
        while ((page = GooglePlayMusicJNI.getArtists(start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            // A page shorter than requested, including an empty one, is treated as the last; a run
            // of full pages keeps the loop calling native code.
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayArtist> filteredList = new ArrayList<>();
        // Walks a shallow copy of the collected list; retval was built as an ArrayList, so the
        // casts hold.
        for (GooglePlayArtist artist : (ArrayList<GooglePlayArtist>) ((ArrayList<GooglePlayArtist>) retval).clone()) {
            if (artist != null && artist.getArtistName() != null) {
                filteredList.add(artist);
            }
        }

        // Collections.sort is stable, so artists with equal names keep the order in which their
        // pages arrived.
        Collections.sort(filteredList, new ArtistListComparator(this));

        // iterate through artist list and get an album art uri for each artist
        for (GooglePlayArtist artist : filteredList) {
            // Costs one complete paged album fetch per artist; the first album in the title-sorted
            // result supplies the art URL, and artists with no albums keep whatever art URL they
            // already had.
            List<GooglePlayAlbum> albums = getAlbumsByGenre(artist.getArtistName());
            if (albums != null && !albums.isEmpty()) {
                artist.setAlbumArtUrl(albums.get(0).getAlbumArtUrl());
            }
        }

        return filteredList;
    }

    /**
     * Same paging and null filtering as getArtists, keeping tracks with a non-null name and
     * sorting them by name; no art lookup is done.
     */
    protected List<GooglePlayTrack> getTracksByArtist(String artistId) {
        int start = 0;
        int elements = 20;
        GooglePlayTrack[] page;
        List<GooglePlayTrack> list = null;
        List<GooglePlayTrack> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getTracksByArtist(artistId, start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayTrack> filteredList = new ArrayList<>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) ((ArrayList<GooglePlayTrack>) retval).clone()) {
            if (track != null && track.getTrackName() != null) {
                filteredList.add(track);
            }
        }

        Collections.sort(filteredList, new TrackNameSortComparator(this));

        return filteredList;
    }

    /**
     * Fetches the whole track library with the shared 20-item loop, then filters and name-sorts
     * it; every page is held in retval before filtering, so memory grows with library size.
     */
    protected List<GooglePlayTrack> getAllTracks() {
        int start = 0;
        int elements = 20;
        GooglePlayTrack[] page;
        List<GooglePlayTrack> list = null;
        List<GooglePlayTrack> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getTracks(start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayTrack> filteredList = new ArrayList<>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) ((ArrayList<GooglePlayTrack>) retval).clone()) {
            if (track != null && track.getTrackName() != null) {
                filteredList.add(track);
            }
        }

        Collections.sort(filteredList, new TrackListComparator(this));

        return filteredList;
    }

    /**
     * Returns the artist's albums with a non-null title, sorted by title; artistId goes to native
     * code unchanged.
     */
    protected List<GooglePlayAlbum> getAlbumsByArtist(String artistId) {
        int start = 0;
        int elements = 20;
        GooglePlayAlbum[] page;
        List<GooglePlayAlbum> list = null;
        List<GooglePlayAlbum> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getAlbumsByArtist(artistId, start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayAlbum> filteredList = new ArrayList<>();
        for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) ((ArrayList<GooglePlayAlbum>) retval).clone()) {
            if (album != null && album.getAlbumTitle() != null) {
                filteredList.add(album);
            }
        }

        Collections.sort(filteredList, new AlbumSortComparator(this));

        return filteredList;
    }

    /**
     * Pages tracks for the given id, keeps named tracks and sorts them with TrackOrderComparator,
     * so the result is in track-name order rather than fetch order.
     */
    protected List<GooglePlayTrack> getTracksByPlaylist(String playlistId) {
        int start = 0;
        int elements = 20;
        GooglePlayTrack[] page;
        List<GooglePlayTrack> list = null;
        List<GooglePlayTrack> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getTracksByGenre(playlistId, start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayTrack> filteredList = new ArrayList<>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) ((ArrayList<GooglePlayTrack>) retval).clone()) {
            if (track != null && track.getTrackName() != null) {
                filteredList.add(track);
            }
        }

        Collections.sort(filteredList, new TrackOrderComparator(this));

        return filteredList;
    }

    /**
     * Unlike the other paged fetches, returns every received entry in native order with no null
     * filtering and no sorting, so any null element in a page reaches the caller.
     */
    protected List<GooglePlayPlaylistContent> getPlaylistContents(String playlistContentId) {
        int start = 0;
        int elements = 20;
        GooglePlayPlaylistContent[] page;
        List<GooglePlayPlaylistContent> list = null;
        List<GooglePlayPlaylistContent> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getPlaylistEntries(playlistContentId, start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }

        return retval;
    }

    /**
     * Returns the native boolean only when no error enum was set; a set error always surfaces as
     * the thrown exception, never as a false return.
     */
    protected boolean deletePlaylist(String playlistId) throws GooglePlayMusicException {
        boolean retval = false;
        GooglePlayMusicException error = new GooglePlayMusicException();
        retval = GooglePlayMusicJNI.deletePlaylist(playlistId, error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return retval;
    }

    /**
     * Same error pattern as deletePlaylist.
     */
    protected boolean removePlaylistEntry(String playlistEntryId) throws GooglePlayMusicException {
        boolean retval = false;
        GooglePlayMusicException error = new GooglePlayMusicException();
        retval = GooglePlayMusicJNI.removePlaylistEntry(playlistEntryId, error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return retval;
    }

    /**
     * The ids go to native code unchanged. Same error pattern as deletePlaylist.
     */
    protected boolean addToPlaylist(String playlistId, String trackId) throws GooglePlayMusicException {
        boolean retval = false;
        GooglePlayMusicException error = new GooglePlayMusicException();
        retval = GooglePlayMusicJNI.addToPlaylist(playlistId, trackId, error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return retval;
    }

    /**
     * Full album library via the shared paging loop, keeping albums with a non-null title, sorted
     * by title with AlbumListComparator.
     */
    protected List<GooglePlayAlbum> getAllAlbums() {
        int start = 0;
        int elements = 20;
        GooglePlayAlbum[] page;
        List<GooglePlayAlbum> list = null;
        List<GooglePlayAlbum> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getAlbums(start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayAlbum> filteredList = new ArrayList<>();
        for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) ((ArrayList<GooglePlayAlbum>) retval).clone()) {
            if (album != null && album.getAlbumTitle() != null) {
                filteredList.add(album);
            }
        }

        Collections.sort(filteredList, new AlbumListComparator(this));

        return filteredList;
    }

    /**
     * Asks native code whether the session is valid; unlike isLoggedIn, this returns a plain
     * boolean with no error object involved.
     */
    protected boolean isInitialized() {
        boolean isInitialized = GooglePlayMusicJNI.isSessionValid();
        return isInitialized;
    }

    /**
     * Returns the native subscription check; a non-null error enum throws instead of returning
     * false.
     */
    protected boolean isLoggedIn() throws GooglePlayMusicException {
        boolean retval = false;
        GooglePlayMusicException error = new GooglePlayMusicException();
        retval = GooglePlayMusicJNI.isSubscribed(error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return retval;
    }

    /**
     * Runs one native search, with no paging, for musicID in the given media type and returns a
     * filtered, sorted list whose element type follows mediaType. Returns null when the search
     * returns null, but an empty list when every item is filtered out.
     */
    protected List<?> getMediaItems(String musicID, GooglePlayMediaType mediaType) {
        // mediaType must be non-null, or getCode() throws NullPointerException; the code sent is
        // 0, 1 or 2.
        Object itemList[] = GooglePlayMusicJNI.search(musicID, mediaType.getCode());
        List<?> list = null;
        switch (mediaType) {
            case ARTISTS:
                if (itemList != null) {
                    // The cast needs the native array's runtime type to be GooglePlayArtist[]
                    // (likewise GooglePlayAlbum[] and GooglePlayTrack[] below); any other array
                    // type throws ClassCastException here.
                    list = new ArrayList<>(Arrays.asList((GooglePlayArtist[]) itemList));
                }
                break;
            case ALBUMS:
                if (itemList != null) {
                    list = new ArrayList<>(Arrays.asList(((GooglePlayAlbum[]) itemList)));
                }
                break;
            case TRACKS:
                if (itemList != null) {
                    list = new ArrayList<>(Arrays.asList(((GooglePlayTrack[]) itemList)));
                }
                break;
            // Not reached with the three current constants; a new constant would leave list null
            // and make the method return null.
            default:
                break;
        }

        if (list == null) {
            return null;
        }

        // filter out null objects here
        List<?> filteredList = new ArrayList<>();
        switch (mediaType) {
            case ARTISTS:
                for (GooglePlayArtist artist : (ArrayList<GooglePlayArtist>) ((ArrayList<?>) list).clone()) {
                    if (artist != null && artist.getArtistName() != null) {
                        ((ArrayList<GooglePlayArtist>) filteredList).add(artist);
                    }
                }
                // Sorting and art lookup match getArtists, so an ARTISTS search also costs one
                // full album fetch per matching artist.
                Collections.sort((ArrayList<GooglePlayArtist>) filteredList, new ArtistNameComparator(this));

                // iterate through artist list and get an album art uri for each artist
                for (GooglePlayArtist artist : (ArrayList<GooglePlayArtist>) filteredList) {
                    List<GooglePlayAlbum> albums = getAlbumsByGenre(artist.getArtistName());
                    if (albums != null && !albums.isEmpty()) {
                        artist.setAlbumArtUrl(albums.get(0).getAlbumArtUrl());
                    }
                }
                break;

            case ALBUMS:
                for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) ((ArrayList<?>) list).clone()) {
                    if (album != null && album.getAlbumTitle() != null) {
                        ((ArrayList<GooglePlayAlbum>) filteredList).add(album);
                    }
                }
                Collections.sort((ArrayList<GooglePlayAlbum>) filteredList, new AlbumTitleComparator(this));
                break;

            case TRACKS:
                for (GooglePlayTrack songDetails : (ArrayList<GooglePlayTrack>) ((ArrayList<?>) list).clone()) {
                    if (songDetails != null && songDetails.getTrackName() != null) {
                        ((ArrayList<GooglePlayTrack>) filteredList).add(songDetails);
                    }
                }
                Collections.sort((ArrayList<GooglePlayTrack>) filteredList, new TrackNameComparator2(this));
                break;
        }

        return filteredList;
    }

    /**
     * Pages all genres, keeps those that are non-null with a non-null name, and sorts them by
     * name.
     */
    protected List<GooglePlayGenre> getGenres() {
        int start = 0;
        int elements = 20;
        GooglePlayGenre[] page;
        List<GooglePlayGenre> list = null;
        List<GooglePlayGenre> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getGenres(start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayGenre> filteredList = new ArrayList<>();
        for (GooglePlayGenre genre : (ArrayList<GooglePlayGenre>) ((ArrayList<GooglePlayGenre>) retval).clone()) {
            if (genre != null && genre.getGenreName() != null) {
                filteredList.add(genre);
            }
        }

        Collections.sort(filteredList, new GenreNameComparator(this));

        return filteredList;
    }

    /**
     * Same error pattern as the other wrappers, but logs the error enum at debug level under the
     * sdk.googleplaymusic tag before throwing; otherwise returns the native result for trackId.
     */
    protected String getStreamUrl(String trackId) throws GooglePlayMusicException {
        String deviceID = null;
        GooglePlayMusicException error = new GooglePlayMusicException();
        deviceID = GooglePlayMusicJNI.getStreamUrl(trackId, error);
        if (error.getErrorEnum() != null) {
            GooglePlayMusicLogger.logDebug("sdk.googleplaymusic", " GooglePlayMusicAPI -  GooglePlay Exception : " + error.getErrorEnum());
            throw error;
        }
        return deviceID;
    }

    /**
     * Pages every playlist, drops null ones and those with a null name, and sorts the rest with
     * PlaylistNameComparator.
     */
    protected List<GooglePlayPlaylist> getPlaylists() {
        int start = 0;
        int elements = 20;
        GooglePlayPlaylist[] page;
        List<GooglePlayPlaylist> list = null;
        List<GooglePlayPlaylist> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getPlaylists(start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayPlaylist> filteredList = new ArrayList<>();
        for (GooglePlayPlaylist playlist : (ArrayList<GooglePlayPlaylist>) ((ArrayList<GooglePlayPlaylist>) retval).clone()) {
            if (playlist != null && playlist.getPlaylistName() != null) {
                filteredList.add(playlist);
            }
        }

        Collections.sort(filteredList, new PlaylistNameComparator(this));

        return filteredList;
    }

    /**
     * Same error pattern as authenticate; returns the new playlist's id.
     */
    protected String createPlaylist(String name) throws GooglePlayMusicException {
        String playlistId = null;
        GooglePlayMusicException error = new GooglePlayMusicException();
        playlistId = GooglePlayMusicJNI.createPlaylist(name, error);
        if (error.getErrorEnum() != null) {
            throw error;
        }
        return playlistId;
    }

    /**
     * Passes straight to native initialization and adds no checks, so nothing on the Java side
     * enforces calling it before the other methods.
     */
    protected void init() {
        GooglePlayMusicJNI.init();
    }

    /**
     * Album tracks through the shared paging loop, kept when the name is non-null and sorted by
     * track name with TrackSortComparator.
     */
    protected List<GooglePlayTrack> getTracksByAlbum(String AlbumId) {
        int start = 0;
        int elements = 20;
        GooglePlayTrack[] page;
        List<GooglePlayTrack> list = null;
        List<GooglePlayTrack> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getTracksByAlbum(AlbumId, start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayTrack> filteredList = new ArrayList<>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) ((ArrayList<GooglePlayTrack>) retval).clone()) {
            if (track != null && track.getTrackName() != null) {
                filteredList.add(track);
            }
        }

        Collections.sort(filteredList, new TrackSortComparator(this));

        return filteredList;
    }

    /**
     * getArtists and the ARTISTS branch of getMediaItems call this with an artist name to pick
     * album art, so its title sort decides which album's art each artist gets.
     */
    protected List<GooglePlayAlbum> getAlbumsByGenre(String genreId) {
        int start = 0;
        int elements = 20;
        GooglePlayAlbum[] page;
        List<GooglePlayAlbum> list = null;
        List<GooglePlayAlbum> retval = new ArrayList<>();
        while ((page = GooglePlayMusicJNI.getAlbumsByGenre(genreId, start, elements)) != null) {
            list = Arrays.asList(page);
            start = start + elements;
            retval.addAll(list);
            if (list.size() != elements) break;
        }
        // filter out null objects here
        List<GooglePlayAlbum> filteredList = new ArrayList<>();
        for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) ((ArrayList<GooglePlayAlbum>) retval).clone()) {
            if (album != null && album.getAlbumTitle() != null) {
                filteredList.add(album);
            }
        }

        Collections.sort(filteredList, new AlbumTitleSortComparator(this));

        return filteredList;
    }

    /**
     * Passes straight to native logout with no error object; nothing on the Java side is cleared
     * because the class keeps no fields.
     */
    protected void logout() {
        GooglePlayMusicJNI.logout();
    }
}
