package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.TimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.Album;
import com.solrovia.playfi.sdk.siriusxm.models.Artist;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelData;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelInfoDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelListing;
import com.solrovia.playfi.sdk.siriusxm.models.ContentData;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.CutLayerData;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.EpisodeLayerData;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteData;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteSetting;
import com.solrovia.playfi.sdk.siriusxm.models.HlsAudioInfo;
import com.solrovia.playfi.sdk.siriusxm.models.Image;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Marker;
import com.solrovia.playfi.sdk.siriusxm.models.MarkerDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.MediaConsumptionResponse;
import com.solrovia.playfi.sdk.siriusxm.models.Message;
import com.solrovia.playfi.sdk.siriusxm.models.ModuleData;
import com.solrovia.playfi.sdk.siriusxm.models.PublicationInfo;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedData;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ResumeDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.sdk.siriusxm.models.UserData;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeData;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.ServiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native SiriusXM library (libplayfisiriusxm) behind
 * com.solrovia.playfi.sdk.siriusxm.PlayFiSiriusXMSDKJNI, answering from stubs/data/siriusxm.json:
 * sign-in (the user and password there; the account's free trial is over, so a correct sign-in
 * is refused with PLAYFI_SIRIUSXM_EXPIRED_FREE_TRAIL unless a test calls
 * {@link #setSubscribed(boolean)}), the live lineup (leaf categories and their channels) and the
 * on-demand lineup (top categories with their leaf categories), on-demand shows by category or
 * genre, recommendations for a channel or a show, channel metadata, favorite channels and liked
 * shows and episodes (a save request sends the whole list, and the list sent is kept), live and
 * on-demand tunes with HLS addresses served by {@link AudioStreamServer} and their markers, the
 * resume of the signed-in session's cookie, and playback reports (kept for tests). Errors go on
 * the SiriusXMException passed in, as status code and server messages. Cut markers are placed on
 * the stream's own clock: a channel's first song starts where the stream starts.
 */
@Implements(className = "com.solrovia.playfi.sdk.siriusxm.PlayFiSiriusXMSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiSiriusXMSDKJNI {

    private static final int ASSET_CHANNEL = 1;
    private static final int ASSET_SHOW = 4;
    private static final int LINEUP_LIVE = 1;

    private static JSONObject data;
    private static Boolean subscribed;
    private static boolean unreachable;
    private static boolean signedIn;
    private static boolean refreshingSession;
    private static List<String> favoriteChannels;
    private static Map<String, LikeInfo> likes;
    private static final List<EventInfo> reported = Collections.synchronizedList(new ArrayList<EventInfo>());

    @Resetter
    public static void reset() {
        data = null;
        subscribed = null;
        unreachable = false;
        signedIn = false;
        refreshingSession = false;
        favoriteChannels = null;
        likes = null;
        reported.clear();
    }

    /** A test's own account may have a subscription. */
    public static void setSubscribed(boolean isSubscribed) {
        subscribed = isSubscribed;
    }

    /** While false, every request fails as a host that cannot be resolved. */
    public static void setReachable(boolean reachable) {
        unreachable = !reachable;
    }

    public static String getUsername() {
        return account().optString("username");
    }

    public static String getPassword() {
        return account().optString("password");
    }

    /** The playback events reported so far, in order. */
    public static List<EventInfo> getReportedEvents() {
        synchronized (reported) {
            return new ArrayList<>(reported);
        }
    }

    public static boolean isRefreshingSession() {
        return refreshingSession;
    }

    private static JSONObject data() {
        if (data == null) {
            data = ServiceData.load("siriusxm");
        }
        return data;
    }

    private static JSONObject account() {
        return data().optJSONObject("account");
    }

    private static boolean isSubscribed() {
        return subscribed != null ? subscribed : account().optBoolean("subscribed");
    }

    private static Message message(int code, String text) {
        Message message = new Message();
        message.setCode(code);
        message.setMessage(text);
        return message;
    }

    /** Sets the status and the server message with its code. */
    private static void fail(SiriusXMException e, int code, String text) {
        e.setSiriusXMErrorEnum(code);
        e.setMessages(new Message[]{message(code, text)});
    }

    /** Unreachable or signed out: sets the error and returns true. */
    private static boolean refused(SiriusXMException e) {
        if (unreachable) {
            e.setSiriusXMErrorEnum(SiriusXmStatus.LIBCURLE_COULDNT_RESOLVE_HOST);
            return true;
        }
        if (!signedIn) {
            fail(e, 201, "Please sign in.");
            return true;
        }
        return false;
    }

    private static List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data().optJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(String name, String key, String value) {
        for (JSONObject item : list(name)) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** The leaf categories, each as {key, guid, name, order}. */
    private static List<JSONObject> leafCategories() {
        List<JSONObject> leaves = new ArrayList<>();
        for (JSONObject top : list("categories")) {
            JSONArray subcategories = top.optJSONArray("subcategories");
            for (int i = 0; i < subcategories.length(); i++) {
                leaves.add(subcategories.optJSONObject(i));
            }
        }
        return leaves;
    }

    private static JSONObject leafCategory(String key) {
        for (JSONObject leaf : leafCategories()) {
            if (leaf.optString("key").equals(key)) {
                return leaf;
            }
        }
        return null;
    }

    private static String topCategoryKey(String leafKey) {
        for (JSONObject top : list("categories")) {
            JSONArray subcategories = top.optJSONArray("subcategories");
            for (int i = 0; subcategories != null && i < subcategories.length(); i++) {
                if (leafKey.equals(subcategories.optJSONObject(i).optString("key"))) {
                    return top.optString("key");
                }
            }
        }
        return null;
    }

    private static List<JSONObject> showsOf(String key, String value) {
        List<JSONObject> shows = new ArrayList<>();
        for (JSONObject show : list("shows")) {
            if (value == null || value.equals(show.optString(key))) {
                shows.add(show);
            }
        }
        return shows;
    }

    private static List<JSONObject> episodesOf(String showGuid) {
        List<JSONObject> episodes = new ArrayList<>();
        for (JSONObject episode : list("episodes")) {
            if (episode.optString("show").equals(showGuid)) {
                episodes.add(episode);
            }
        }
        return episodes;
    }

    private static Category category(JSONObject spec) {
        Category category = new Category();
        category.setKey(spec.optString("key"));
        category.setCategoryGuid(spec.optString("guid"));
        category.setName(spec.optString("name"));
        category.setSortOrder(spec.optInt("order"));
        category.setOrder(spec.optInt("order"));
        return category;
    }

    private static String imageUrl(String kind, String id) {
        return "https://images.stand-in.invalid/siriusxm/" + kind + "-" + id + ".png";
    }

    private static Channel channel(JSONObject spec) {
        Channel channel = new Channel();
        channel.setChannelId(spec.optString("id"));
        channel.setChannelGuid(spec.optString("guid"));
        channel.setName(spec.optString("name"));
        channel.setStreamingName(spec.optString("streamingName"));
        channel.setMediumDescription(spec.optString("description"));
        channel.setSortOrder(spec.optInt("sortOrder"));
        channel.setAvailable(spec.optBoolean("available"));
        channel.setAodShowCount(showsOf("channel", spec.optString("id")).size());
        Image large = new Image(imageUrl("channel", spec.optString("id")));
        large.setSize("LARGE");
        channel.setImageUrls(new Image[]{large});
        JSONObject leaf = leafCategory(spec.optString("category"));
        CategoryDataSet categories = new CategoryDataSet();
        categories.setCategories(leaf != null ? new Category[]{category(leaf)} : new Category[0]);
        channel.setCategoryDataSet(categories);
        if (!spec.isNull("show")) {
            channel.setShow(show(find("shows", "guid", spec.optString("show")), null));
        }
        return channel;
    }

    /** The show, listing the given channel, or its own when channel is null. */
    private static Show show(JSONObject spec, Channel channel) {
        Show show = new Show();
        show.setGuid(spec.optString("guid"));
        show.setShowTitle(spec.optString("title"));
        show.setLongTitle(spec.optString("title"));
        show.setMediumTitle(spec.optString("title"));
        show.setAodEpisodeCount(episodesOf(spec.optString("guid")).size());
        show.setAlbumArtUrl(imageUrl("show", spec.optString("guid")));
        show.setLegacyShortId(spec.optString("legacyId"));
        show.setUpcomingShowAirDate(spec.isNull("upcoming") ? null : spec.optString("upcoming"));
        if (channel == null) {
            JSONObject channelSpec = find("channels", "id", spec.optString("channel"));
            channel = new Channel();
            channel.setChannelId(channelSpec.optString("id"));
            channel.setChannelGuid(channelSpec.optString("guid"));
            channel.setName(channelSpec.optString("name"));
        }
        show.setChannels(new Channel[]{channel});
        return show;
    }

    private static Episode episode(JSONObject spec) {
        JSONObject showSpec = find("shows", "guid", spec.optString("show"));
        Show show = show(showSpec, null);
        Episode episode = new Episode();
        episode.setAodEpisodeGuid(spec.optString("guid"));
        episode.setEpisodeGuid(spec.optString("episodeGuid"));
        episode.setEpisodeTitle(spec.optString("mediumTitle"));
        episode.setLongTitle(spec.optString("longTitle"));
        episode.setMediumTitle(spec.optString("mediumTitle"));
        episode.setShowTitle(showSpec.optString("title"));
        episode.setLongDescription(spec.optString("description"));
        episode.setDuration(spec.optString("duration"));
        episode.setOriginalAirDate(spec.optString("airDate"));
        episode.setPercentConsumed(spec.optInt("percentConsumed"));
        episode.setLegacyShortId(spec.optString("episodeGuid"));
        PublicationInfo publication = new PublicationInfo();
        publication.setAccessControlIdentifier(spec.optString("accessControlId"));
        publication.setExpiryDate(spec.optString("expiry"));
        episode.setPublicationInfo(publication);
        episode.setChannels(show.getChannels());
        return episode;
    }

    private static AODShow aodShow(JSONObject spec) {
        AODShow aodShow = new AODShow();
        aodShow.setShow(show(spec, null));
        List<Episode> episodes = new ArrayList<>();
        for (JSONObject episode : episodesOf(spec.optString("guid"))) {
            episodes.add(episode(episode));
        }
        // a show without episodes carries none, as the app reads it (collectShows reads the first)
        aodShow.setEpisodes(episodes.isEmpty() ? null : episodes.toArray(new Episode[0]));
        aodShow.setEpisodeCount(episodes.size());
        return aodShow;
    }

    private static HlsAudioInfo hls(String name, String size, String path) {
        HlsAudioInfo info = new HlsAudioInfo();
        info.setName(name);
        info.setSize(size);
        info.setUrl(AudioStreamServer.url(path));
        return info;
    }

    /** A timestamp that processMarker reads back as this many milliseconds on the stream's clock. */
    private static String streamTime(long millis) {
        return TimeUtils.formatTimestamp(millis + Calendar.getInstance().getTimeZone().getRawOffset());
    }

    private static MarkerDataSet cutLayer(JSONObject channelSpec) {
        List<Marker> markers = new ArrayList<>();
        JSONArray cuts = channelSpec.optJSONArray("cuts");
        long start = 0;
        for (int i = 0; i < cuts.length(); i++) {
            JSONObject cut = cuts.optJSONObject(i);
            CutLayerData layer = new CutLayerData();
            layer.setTitle(cut.optString("title"));
            Artist artist = new Artist();
            artist.setName(cut.optString("artist"));
            layer.setArtists(new Artist[]{artist});
            Album album = new Album();
            album.setTitle(cut.optString("album"));
            layer.setAlbum(album);
            Marker marker = new Marker();
            marker.setLayerType("cut");
            marker.setAbsoluteTimeStamp(streamTime(start));
            marker.setDuration(cut.optInt("seconds"));
            marker.setConsumptionInfo("cut-" + channelSpec.optString("id") + "-" + i);
            marker.setCutLayerData(layer);
            markers.add(marker);
            start += cut.optInt("seconds") * 1000L;
        }
        MarkerDataSet set = new MarkerDataSet();
        set.setLayer("cut");
        set.setMarkers(markers.toArray(new Marker[0]));
        return set;
    }

    private static ChannelData channelData(JSONObject spec) {
        ChannelData data = new ChannelData();
        data.setChannelId(spec.optString("id"));
        JSONArray cuts = spec.optJSONArray("cuts");
        if (cuts.length() > 0) {
            data.setArtistName(cuts.optJSONObject(0).optString("artist"));
            data.setSongName(cuts.optJSONObject(0).optString("title"));
        }
        if (!spec.isNull("show")) {
            data.setCurrentlyPlayingShow(show(find("shows", "guid", spec.optString("show")), null));
        }
        return data;
    }

    private static ChannelDataSet channelDataSet(ChannelData... channelData) {
        ChannelDataSet set = new ChannelDataSet();
        set.setChannelsData(channelData);
        return set;
    }

    private static <T> List<T> page(List<T> all, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = count > 0 ? Math.min(from + count, all.size()) : all.size();
        return all.subList(from, to);
    }

    private static FavoriteDataSet favoriteDataSet() {
        List<FavoriteSetting> settings = new ArrayList<>();
        for (String id : favoriteChannels()) {
            FavoriteSetting setting = new FavoriteSetting();
            setting.setChannelId(id);
            setting.setChannelType("live");
            settings.add(setting);
        }
        FavoriteData favorites = new FavoriteData();
        favorites.setFavoritSettings(settings.toArray(new FavoriteSetting[0]));
        FavoriteDataSet set = new FavoriteDataSet();
        set.setFavoriteData(new FavoriteData[]{favorites});
        return set;
    }

    private static List<String> favoriteChannels() {
        if (favoriteChannels == null) {
            favoriteChannels = new ArrayList<>();
            JSONArray ids = data().optJSONObject("favorites").optJSONArray("channels");
            for (int i = 0; i < ids.length(); i++) {
                favoriteChannels.add(ids.optString(i));
            }
        }
        return favoriteChannels;
    }

    private static Map<String, LikeInfo> likes() {
        if (likes == null) {
            likes = new LinkedHashMap<>();
            JSONArray saved = data().optJSONObject("favorites").optJSONArray("likes");
            for (int i = 0; i < saved.length(); i++) {
                JSONObject spec = saved.optJSONObject(i);
                LikeInfo like = new LikeInfo();
                like.setAssetGUID(spec.optString("guid"));
                like.setAssetName(spec.optString("name"));
                like.setAssetType(spec.optInt("type"));
                likes.put(like.getAssetGUID(), like);
            }
        }
        return likes;
    }

    private static UserLikeDataSet userLikeDataSet() {
        List<UserLikeData> data = new ArrayList<>();
        for (LikeInfo like : likes().values()) {
            UserLikeData likeData = new UserLikeData();
            likeData.setAssetGUID(like.getAssetGUID());
            likeData.setAssetName(like.getAssetName());
            likeData.setAssetType(like.getAssetType().getValue());
            likeData.setShowGuid(like.getShowGuid());
            likeData.setLegacyId1(like.getLegacyId1());
            likeData.setLegacyId2(like.getLegacyId2());
            likeData.setLikeDateTime(like.getLikeDateTime());
            JSONObject episode = find("episodes", "guid", like.getAssetGUID());
            if (episode != null) {
                likeData.setShowGuid(episode.optString("show"));
                likeData.setChannelId(find("shows", "guid", episode.optString("show")).optString("channel"));
            }
            data.add(likeData);
        }
        UserLikeDataSet set = new UserLikeDataSet();
        set.setMessages(new Message[]{message(100, "Success")});
        set.setUserLikeData(data.toArray(new UserLikeData[0]));
        return set;
    }

    @Implementation
    protected static UserData initializeNative(String clientId, String clientDeviceId, String appId, String appVersion,
                                               String deviceModel, String osVersion, String language, int imageWidth,
                                               int imageHeight, int imagelabelingAbbreviationSize, int deviceTypeId,
                                               SiriusXMException e) {
        if (unreachable) {
            e.setSiriusXMErrorEnum(SiriusXmStatus.LIBCURLE_COULDNT_RESOLVE_HOST);
            return null;
        }
        return new UserData();
    }

    @Implementation
    protected static void startRefreshingSessionIDNative(ClassLoader classLoader) {
        refreshingSession = true;
    }

    @Implementation
    protected static void stopRefreshingSessionIDNative() {
        refreshingSession = false;
    }

    @Implementation
    protected static LoginDataSet loginNative(String username, String password, SiriusXMException e) {
        if (unreachable) {
            e.setSiriusXMErrorEnum(SiriusXmStatus.LIBCURLE_COULDNT_RESOLVE_HOST);
            return null;
        }
        if (!getUsername().equalsIgnoreCase(username) || !getPassword().equals(password)) {
            fail(e, 401, "The username or password is not correct.");
            return null;
        }
        if (!isSubscribed()) {
            fail(e, 5140, "Your free trial has ended.");
            return null;
        }
        signedIn = true;
        LoginDataSet login = new LoginDataSet();
        login.setMessages(new Message[]{message(100, "Success")});
        login.setSessionId(account().optString("sessionId"));
        login.setUserName(getUsername());
        login.setSXMDataCookie(account().optString("cookie"));
        return login;
    }

    @Implementation
    protected static void logoutNative() {
        signedIn = false;
        refreshingSession = false;
    }

    /** Lineup 1 is the live lineup (leaf categories), any other the on-demand lineup. */
    @Implementation
    protected static ContentDataSet getChannelListNative(int channelListType, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        List<Channel> channels = new ArrayList<>();
        for (JSONObject spec : list("channels")) {
            channels.add(channel(spec));
        }
        List<Category> categories = new ArrayList<>();
        if (channelListType == LINEUP_LIVE) {
            for (JSONObject leaf : leafCategories()) {
                categories.add(leafWithChannels(leaf, channels));
            }
        } else {
            for (JSONObject top : list("categories")) {
                Category category = category(top);
                List<Category> subcategories = new ArrayList<>();
                JSONArray leaves = top.optJSONArray("subcategories");
                for (int i = 0; i < leaves.length(); i++) {
                    subcategories.add(leafWithChannels(leaves.optJSONObject(i), channels));
                }
                CategoryDataSet set = new CategoryDataSet();
                set.setCategories(subcategories.toArray(new Category[0]));
                category.setCategoryDataSet(set);
                categories.add(category);
            }
        }
        ChannelListing listing = new ChannelListing();
        listing.setChannels(channels.toArray(new Channel[0]));
        listing.setCategories(categories.toArray(new Category[0]));
        ContentData content = new ContentData();
        content.setChannelListing(listing);
        ModuleData module = new ModuleData();
        module.setUpdateFrequency(data().optInt("updateFrequency"));
        ContentDataSet set = new ContentDataSet();
        set.setContentsData(new ContentData[]{content});
        set.setModuleData(module);
        return set;
    }

    private static Category leafWithChannels(JSONObject leaf, List<Channel> channels) {
        Category category = category(leaf);
        List<Channel> members = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.getCategoryDataSet().getCategories().length > 0
                    && channel.getCategoryDataSet().getCategories()[0].getKey().equals(leaf.optString("key"))) {
                members.add(channel);
            }
        }
        ChannelInfoDataSet info = new ChannelInfoDataSet();
        info.setChannels(members.toArray(new Channel[0]));
        category.setChannelInfoDataSet(info);
        return category;
    }

    /**
     * On-demand shows, filtered on the category key in the third place (a show's own category or
     * the top category holding it) or the genre key in the fourth (an empty key lets all through);
     * the first argument is the page number from 1 (0 reads as 1) and count the page size.
     */
    @Implementation
    protected static ContentDataSet discoverAODShowsNative(int offset, int count, String categoryKey, String genreKey,
                                                           String language, boolean includeExpandedMetadata,
                                                           SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        List<AODShow> shows = new ArrayList<>();
        for (JSONObject spec : list("shows")) {
            if ((categoryKey == null || categoryKey.isEmpty() || categoryKey.equals(spec.optString("category"))
                    || categoryKey.equals(topCategoryKey(spec.optString("category"))))
                    && (genreKey == null || genreKey.isEmpty() || genreKey.equals(spec.optString("genre")))) {
                shows.add(aodShow(spec));
            }
        }
        ContentData content = new ContentData();
        content.setAodShows(page(shows, Math.max(offset - 1, 0) * Math.max(count, 0), count).toArray(new AODShow[0]));
        ContentDataSet set = new ContentDataSet();
        set.setContentsData(new ContentData[]{content});
        return set;
    }

    /**
     * For a show (asset type 4): the show with its episodes, and the shows of the channels
     * recommended with the show's channel. For a channel (asset type 1): the
     * channels recommended with it, the shows of those channels, and the channel's own shows as
     * content. Anything else recommends nothing.
     */
    @Implementation
    protected static RecommendedDataSet getRecommendedDataNative(String assetGuid, int assetType, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        RecommendedDataSet set = new RecommendedDataSet();
        if (assetType == ASSET_SHOW) {
            JSONObject show = find("shows", "guid", assetGuid);
            if (show == null) {
                fail(e, 305, "This show is not available.");
                return null;
            }
            set.setAODShow(aodShow(show));
            // recommended with it: the shows of the channels recommended with the show's channel
            List<Show> shows = new ArrayList<>();
            JSONArray ids = data().optJSONObject("recommendations").optJSONArray(show.optString("channel"));
            for (int i = 0; ids != null && i < ids.length(); i++) {
                for (JSONObject other : showsOf("channel", ids.optString(i))) {
                    shows.add(show(other, null));
                }
            }
            RecommendedData recommended = new RecommendedData();
            recommended.setShows(shows.toArray(new Show[0]));
            set.setRecommendedData(new RecommendedData[]{recommended});
        } else if (assetType == ASSET_CHANNEL) {
            List<Channel> channels = new ArrayList<>();
            List<Show> shows = new ArrayList<>();
            JSONArray ids = data().optJSONObject("recommendations").optJSONArray(assetGuid);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject spec = find("channels", "id", ids.optString(i));
                channels.add(channel(spec));
                for (JSONObject show : showsOf("channel", spec.optString("id"))) {
                    shows.add(show(show, null));
                }
            }
            RecommendedData recommended = new RecommendedData();
            recommended.setChannels(channels.toArray(new Channel[0]));
            recommended.setShows(shows.toArray(new Show[0]));
            set.setRecommendedData(new RecommendedData[]{recommended});
            List<AODShow> own = new ArrayList<>();
            // the channel's own shows: the app names the channel by its guid
            JSONObject channel = find("channels", "guid", assetGuid);
            for (JSONObject show : showsOf("channel", channel != null ? channel.optString("id") : assetGuid)) {
                own.add(aodShow(show));
            }
            ContentData content = new ContentData();
            content.setAodShows(own.toArray(new AODShow[0]));
            set.setContentData(content);
        }
        return set;
    }

    @Implementation
    protected static FavoriteDataSet getFavoriteChannelsNative(SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        return favoriteDataSet();
    }

    /** The channels sent are added to the favorites. */
    @Implementation
    protected static FavoriteDataSet addChannelsToFavoriteNative(String[] channelIds, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        for (String id : channelIds) {
            if (!favoriteChannels().contains(id)) {
                favoriteChannels().add(id);
            }
        }
        return favoriteDataSet();
    }

    /** The SDK sends the channels that stay favorites; they become the list. */
    @Implementation
    protected static FavoriteDataSet removeChannelFromFavoriteNative(String[] channelIds, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        favoriteChannels().clear();
        favoriteChannels().addAll(Arrays.asList(channelIds));
        return favoriteDataSet();
    }

    @Implementation
    protected static UserLikeDataSet getFavoriteShowAndEpisodeNative(SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        return userLikeDataSet();
    }

    /** The likes sent are added. */
    @Implementation
    protected static UserLikeDataSet addShowAndEpisodeToFavoriteNative(LikeInfo[] likeInfoArray, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        for (LikeInfo like : likeInfoArray) {
            likes().put(like.getAssetGUID(), like);
        }
        return userLikeDataSet();
    }

    /** The SDK sends the likes that stay; they become the list. */
    @Implementation
    protected static UserLikeDataSet removeShowAndEpisodeFromFavoriteNative(LikeInfo[] likeInfoArray, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        likes().clear();
        for (LikeInfo like : likeInfoArray) {
            likes().put(like.getAssetGUID(), like);
        }
        return userLikeDataSet();
    }

    /** What the channels play now; unknown ids are left out. */
    @Implementation
    protected static ChannelDataSet getChannelMetaDataNative(String[] channelIds, String language, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        List<ChannelData> found = new ArrayList<>();
        for (String id : channelIds) {
            JSONObject spec = find("channels", "id", id);
            if (spec != null) {
                found.add(channelData(spec));
            }
        }
        return channelDataSet(found.toArray(new ChannelData[0]));
    }

    /**
     * A live tune: the channel id comes in the third place. HLS mode 0 (no HLS) returns the
     * markers without stream addresses.
     */
    @Implementation
    protected static ChannelDataSet tuneToLiveChannelNative(int hlsMode, int markerMode, String channelId, int imageType,
                                                            String category, String session, int assetType, int ccType,
                                                            String language, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject spec = find("channels", "id", channelId);
        if (spec == null || !spec.optBoolean("available")) {
            fail(e, 304, "This channel is not available.");
            return null;
        }
        ChannelData data = channelData(spec);
        if (hlsMode != 0) {
            String base = "/siriusxm/live/" + channelId + "/";
            data.setHlsAudioInfos(new HlsAudioInfo[]{
                    hls("primary", "SMALL", base + "primary-small.m3u8"),
                    hls("primary", "LARGE", base + "primary.m3u8"),
                    hls("secondary", "LARGE", base + "secondary.m3u8")});
        }
        data.setMarkerDataSet(new MarkerDataSet[]{cutLayer(spec)});
        return channelDataSet(data);
    }

    /**
     * An on-demand tune: the episode is named by its access control id, in the fourth place. The
     * episode's addresses come in order, and its markers hold the episode layer and the songs of
     * its channel.
     */
    @Implementation
    protected static ChannelDataSet tuneToAODNative(int hlsMode, int markerMode, String channelId, String accessControlId,
                                                    String session, int assetType, String language, SiriusXMException e) {
        if (refused(e)) {
            return null;
        }
        JSONObject spec = find("episodes", "accessControlId", accessControlId);
        if (spec == null) {
            fail(e, 306, "This episode is not available.");
            return null;
        }
        Episode episode = episode(spec);
        JSONObject show = find("shows", "guid", spec.optString("show"));
        JSONObject channelSpec = find("channels", "id", show.optString("channel"));
        ChannelData data = channelData(channelSpec);
        String base = "/siriusxm/aod/" + spec.optString("guid") + "/";
        data.setHlsAudioInfos(new HlsAudioInfo[]{hls("primary", "LARGE", base + "primary.m3u8"),
                hls("secondary", "LARGE", base + "secondary.m3u8")});
        EpisodeLayerData layer = new EpisodeLayerData();
        layer.setEpisodeGuid(episode.getEpisodeGuid());
        layer.setLongTitle(episode.getLongTitle());
        layer.setMediumTitle(episode.getMediumTitle());
        layer.setShowTitle(episode.getShowTitle());
        layer.setShow(show(show, null));
        Marker episodeMarker = new Marker();
        episodeMarker.setLayerType("episode");
        episodeMarker.setAbsoluteTimeStamp(episode.getOriginalAirDate());
        episodeMarker.setDuration((int) TimeUtils.parseDuration(episode.getDuration()));
        episodeMarker.setEpisodeLayerData(layer);
        MarkerDataSet episodeSet = new MarkerDataSet();
        episodeSet.setLayer("episode");
        episodeSet.setMarkers(new Marker[]{episodeMarker});
        data.setMarkerDataSet(new MarkerDataSet[]{episodeSet, cutLayer(channelSpec)});
        return channelDataSet(data);
    }

    @Implementation
    protected static MediaConsumptionResponse reportPlaybackNative(int tuneType, EventInfo[] eventArray, SiriusXMException e) {
        MediaConsumptionResponse response = new MediaConsumptionResponse();
        if (unreachable || !signedIn) {
            response.setStatus(-1);
            return response;
        }
        reported.addAll(Arrays.asList(eventArray));
        response.setStatus(1);
        return response;
    }

    /** Resumes the session of the cookie given at sign-in (the first argument). */
    @Implementation
    protected static ResumeDataSet resumeNative(String cookie, String channelId, long position, int contentType,
                                                String itemId, SiriusXMException e) {
        if (unreachable) {
            e.setSiriusXMErrorEnum(SiriusXmStatus.LIBCURLE_COULDNT_RESOLVE_HOST);
            return null;
        }
        if (!account().optString("cookie").equals(cookie) || !isSubscribed()) {
            fail(e, 201, "Please sign in.");
            return null;
        }
        signedIn = true;
        ResumeDataSet resume = new ResumeDataSet();
        resume.setMessages(new Message[]{message(100, "Success")});
        resume.setSXMDataCookie(cookie);
        return resume;
    }
}
