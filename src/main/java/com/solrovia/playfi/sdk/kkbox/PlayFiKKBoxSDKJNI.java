/*
 * Bridges Java to the native library "playfikkbox". A static initializer loads the library when
 * the class is first initialized, and each package-visible static wrapper forwards its arguments
 * unchanged to a private native method. Calls return their data object directly and report failure
 * by filling the KKBoxException passed as errorOut, which KKBoxApiClient then inspects. Regions
 * arrive as MarketRegion ordinals, and limit and offset are paging values passed straight through.
 * The class holds no fields.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Playback;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationTrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.User;

public class PlayFiKKBoxSDKJNI {

    static {
        // Runs once when the class is initialized. If the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and none of the wrappers can be used.
        System.loadLibrary("playfikkbox");
    }

    /**
     * All members are static, so an instance carries no state and is not needed to make any call.
     */
    public PlayFiKKBoxSDKJNI() {
    }

    /**
     * A protected static method is still visible to the whole package, which is how KKBoxApiClient
     * reaches these wrappers while the native methods stay private.
     */
    protected static String getAuthorizationURL(String clientId, String redirectUrl, KKBoxException errorOut) {
        return getAuthorizationURLNative(clientId, redirectUrl, errorOut);
    }

    /**
     * Returns nothing, so errorOut is the only sign that initialization failed.
     */
    protected static void initialize(String clientId, String clientSecret, KKBoxException errorOut) {
        initNative(clientId, clientSecret, errorOut);
    }

    /**
     * refreshToken may be null when none is saved, and the native side receives it as is.
     */
    protected static LoginDataSet reAuthenticate(String refreshToken, KKBoxException errorOut) {
        return reAuthenticateNative(refreshToken, errorOut);
    }

    /**
     * region is an enum ordinal computed by the caller, and limit and offset are forwarded without
     * range checks.
     */
    protected static AlbumDataSet getMyAlbumCollection(int region, int limit, int offset, KKBoxException errorOut) {
        return getMyAlbumCollectionNative(region, limit, offset, errorOut);
    }

    protected static PlaylistDataSet getMyPlaylistCollection(int region, int limit, int offset, KKBoxException errorOut) {
        return getMyPlaylistCollectionNative(region, limit, offset, errorOut);
    }

    protected static CategoryDataSet getNewReleaseCategories(int region, int limit, int offset, KKBoxException errorOut) {
        return getNewReleaseCategoriesNative(region, limit, offset, errorOut);
    }

    /**
     * Returns a LoginDataSet whose refresh token the caller persists on the Java side.
     */
    protected static LoginDataSet authorize(String authCode, KKBoxException errorOut) {
        return authorizeNative(authCode, errorOut);
    }

    protected static StationDataSet getGenreStations(int region, int limit, int offset, KKBoxException errorOut) {
        return getGenreStationsNative(region, limit, offset, errorOut);
    }

    protected static StationDataSet getMoodStations(int region, int limit, int offset, KKBoxException errorOut) {
        return getMoodStationsNative(region, limit, offset, errorOut);
    }

    /**
     * Single-item lookups like this one take no paging values.
     */
    protected static Track getTrackMetadata(String trackId, int region, KKBoxException errorOut) {
        return getTrackMetadataNative(trackId, region, errorOut);
    }

    /**
     * The playlist id, region ordinal and paging pair are passed in the same order the native
     * signature declares.
     */
    protected static TrackDataSet getSharedPlaylistTracklist(String playlistId, int region, int limit, int offset, KKBoxException errorOut) {
        return getSharedPlaylistTracklistNative(playlistId, region, limit, offset, errorOut);
    }

    protected static StationTrackDataSet getGenreStationsTracks(String kkstationId, int region, KKBoxException errorOut) {
        return getGenreStationsTracksNative(kkstationId, region, errorOut);
    }

    protected static StationTrackDataSet getMoodStationsTracks(String kkstationId, int region, KKBoxException errorOut) {
        return getMoodStationsTracksNative(kkstationId, region, errorOut);
    }

    /**
     * The category id comes first, ahead of the region ordinal and paging values.
     */
    protected static PlaylistDataSet getFeaturedPlaylistByCategories(String categoryId, int region, int limit, int offset, KKBoxException errorOut) {
        return getFeaturedPlaylistByCategoriesNative(categoryId, region, limit, offset, errorOut);
    }

    protected static AlbumDataSet getNewReleaseCategoryAlbums(String categoryId, int region, int limit, int offset, KKBoxException errorOut) {
        return getNewReleaseCategoryAlbumsNative(categoryId, region, limit, offset, errorOut);
    }

    protected static CategoryDataSet getFeaturedPlaylistCategories(int region, int limit, int offset, KKBoxException errorOut) {
        return getFeaturedPlaylistCategoriesNative(region, limit, offset, errorOut);
    }

    /**
     * Takes no region parameter, so the native call gets only paging values.
     */
    protected static PlaylistDataSet getMyPrivatePlaylists(int limit, int offset, KKBoxException errorOut) {
        return getMyPrivatePlaylistsNative(limit, offset, errorOut);
    }

    protected static TrackPlaylistDataSet getNewHitsPlaylistTracks(String playlistId, int region, KKBoxException errorOut) {
        return getNewHitsPlaylistTracksNative(playlistId, region, errorOut);
    }

    protected static User getMyProfile(KKBoxException errorOut) {
        return getMyProfileNative(errorOut);
    }

    /**
     * KKBoxApiClient calls this up to twice per request, each time with a fresh errorOut.
     */
    static protected Playback getPlaybackUrl(String track, KKBoxException errorOut) {
        return getPlaybackUrlNative(track, errorOut);
    }

    protected static TrackDataSet getMyFavoriteTracks(int limit, int offset, KKBoxException errorOut) {
        return getMyFavoriteTracksNative(limit, offset, errorOut);
    }

    protected static AlbumDataSet getArtistAlbums(String artistId, int region, int limit, int offset, KKBoxException errorOut) {
        return getArtistAlbumsNative(artistId, region, limit, offset, errorOut);
    }

    protected static TrackDataSet getMyPrivatePlaylistsTracks(String playlistId, int region, int limit, KKBoxException errorOut) {
        return getMyPrivatePlaylistsTracksNative(playlistId, region, limit, errorOut);
    }

    /**
     * Only a region ordinal and errorOut are passed.
     */
    protected static PlaylistDataSet getNewHitsPlaylist(int region, KKBoxException errorOut) {
        return getNewHitsPlaylistNative(region, errorOut);
    }

    protected static TrackDataSet getAlbumTracks(String albumId, int region, int limit, int offset, KKBoxException errorOut) {
        return getAlbumTracksNative(albumId, region, limit, offset, errorOut);
    }

    /**
     * type is a Java int array and reaches the native side as a jintArray.
     */
    protected static SearchDataSet search(String keyword, int[] type, int region, int limit, int offset, KKBoxException errorOut) {
        return searchNative(keyword, type, region, limit, offset, errorOut);
    }

    /**
     * Only a region ordinal is passed, so the native side gets no paging values.
     */
    protected static PlaylistDataSet getCharts(int region, KKBoxException errorOut) {
        return getChartsNative(region, errorOut);
    }

    /**
     * Has no errorOut, so a failed native logout is never reported to Java.
     */
    protected static void logout() {
        logoutNative();
    }

    // JNI native calls

    private static native String getAuthorizationURLNative(String client_id, String redirect_uri, KKBoxException errorOut);

    /**
     * Each native declaration must match a symbol in playfikkbox. Under standard JNI naming that
     * symbol is Java_com_solrovia_playfi_sdk_kkbox_PlayFiKKBoxSDKJNI_ plus the method name, so
     * renaming, moving or changing the parameters of a method breaks linking unless the library
     * registers it explicitly. A mismatch surfaces as UnsatisfiedLinkError on the first call.
     */
    private static native void initNative(String client_id, String client_secret, KKBoxException errorOut);

    private static native LoginDataSet reAuthenticateNative(String refresh_token, KKBoxException errorOut);

    private static native AlbumDataSet getMyAlbumCollectionNative(int region, int limit, int offset, KKBoxException errorOut);

    private static native PlaylistDataSet getMyPlaylistCollectionNative(int region, int limit, int offset, KKBoxException errorOut);

    private static native CategoryDataSet getNewReleaseCategoriesNative(int region, int limit, int offset, KKBoxException errorOut);

    private static native LoginDataSet authorizeNative(String authCode, KKBoxException errorOut);

    private static native StationDataSet getGenreStationsNative(int region, int limit, int offset, KKBoxException errorOut);

    private static native StationDataSet getMoodStationsNative(int region, int limit, int offset, KKBoxException errorOut);

    private static native Track getTrackMetadataNative(String trackId, int region, KKBoxException errorOut);

    private static native TrackDataSet getSharedPlaylistTracklistNative(String playlistId, int region, int limit, int offset, KKBoxException errorOut);

    private static native StationTrackDataSet getGenreStationsTracksNative(String kkstationId, int region, KKBoxException errorOut);

    private static native StationTrackDataSet getMoodStationsTracksNative(String kkstationId, int region, KKBoxException errorOut);

    private static native PlaylistDataSet getFeaturedPlaylistByCategoriesNative(String categoryId, int region, int limit, int offset, KKBoxException errorOut);

    private static native AlbumDataSet getNewReleaseCategoryAlbumsNative(String categoryId, int region, int limit, int offset, KKBoxException errorOut);

    private static native CategoryDataSet getFeaturedPlaylistCategoriesNative(int region, int limit, int offset, KKBoxException errorOut);

    private static native PlaylistDataSet getMyPrivatePlaylistsNative(int limit, int offset, KKBoxException errorOut);

    private static native PlaylistDataSet getNewHitsPlaylistNative(int region, KKBoxException errorOut);

    private static native TrackDataSet getAlbumTracksNative(String albumId, int region, int limit, int offset, KKBoxException errorOut);

    /**
     * type is the only array parameter among these native methods.
     */
    private static native SearchDataSet searchNative(String keyword, int[] type, int region, int limit, int offset, KKBoxException errorOut);

    private static native PlaylistDataSet getChartsNative(int region, KKBoxException errorOut);

    private static native TrackPlaylistDataSet getNewHitsPlaylistTracksNative(String newHitsPlaylistId, int region, KKBoxException errorOut);

    private static native User getMyProfileNative(KKBoxException errorOut);

    /**
     * Builds the Playback object that getPlaybackUrl hands back unchanged.
     */
    static private native Playback getPlaybackUrlNative(String track, KKBoxException errorOut);

    private static native TrackDataSet getMyFavoriteTracksNative(int limit, int offset, KKBoxException errorOut);

    private static native AlbumDataSet getArtistAlbumsNative(String artistId, int region, int limit, int offset, KKBoxException errorOut);

    private static native TrackDataSet getMyPrivatePlaylistsTracksNative(String playlistId, int region, int limit, KKBoxException errorOut);

    /**
     * The only native method without an errorOut parameter.
     */
    private static native void logoutNative();
}
