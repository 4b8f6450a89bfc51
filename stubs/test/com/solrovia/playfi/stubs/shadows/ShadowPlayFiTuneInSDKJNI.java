/*
 * Robolectric sends the static native calls of the SDK class to these methods. The JSON-backed
 * ones read a single JSON tree that is loaded lazily and kept in a static field. The partner id,
 * the location and the report list are kept as static fields beside it. reset reloads the tree and
 * clears those fields, and the first lookup through data() calls reset on its own when nothing has
 * been loaded yet.
 */
package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.tunein.Actions;
import com.solrovia.playfi.sdk.tunein.Behaviors;
import com.solrovia.playfi.sdk.tunein.BrowseDataSet;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.Item;
import com.solrovia.playfi.sdk.tunein.MediaEndPoint;
import com.solrovia.playfi.sdk.tunein.MediaEndPointDataSet;
import com.solrovia.playfi.sdk.tunein.MoreDataSet;
import com.solrovia.playfi.sdk.tunein.NowPlayingDataSet;
import com.solrovia.playfi.sdk.tunein.Pivots;
import com.solrovia.playfi.sdk.tunein.ProfileDataSet;
import com.solrovia.playfi.sdk.tunein.SearchDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.stubs.services.ServiceData;
import com.solrovia.playfi.stubs.services.TuneInPlaylistServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the native TuneIn library (libplayfitunein) behind
 * com.solrovia.playfi.sdk.tunein.PlayFiTuneInSDKJNI, answering from stubs/data/tunein.json: the
 * browse tree by URL ("root" is the main menu) with its "more" pages, profiles with their
 * contents, search over every entry's title (a single "Prompt" section when nothing matches),
 * media end points whose play URLs are playlists on {@link TuneInPlaylistServer}, now-playing
 * data of stations and episodes, and the stream-status and listening reports (kept for tests).
 * Errors go back through setErrorEnum with TuneIn's HTTP-like codes (404 for an unknown id).
 * Favourites are kept by the app itself (TuneInDataSource); the main menu only carries the
 * "favorites" entry that opens them.
 */
@Implements(className = "com.solrovia.playfi.sdk.tunein.PlayFiTuneInSDKJNI", isInAndroidSdk = false)
public class ShadowPlayFiTuneInSDKJNI {

    private static JSONObject data;
    private static String partnerId;
    private static String location;
    private static final List<String> reports = new ArrayList<>();

    public static synchronized void reset() {
        data = ServiceData.load("tunein");
        partnerId = null;
        location = null;
        reports.clear();
    }

    public static String getPartnerId() {
        return partnerId;
    }

    public static String getLocation() {
        return location;
    }

    /** The stream-status and listening reports received, as "status:guideId" and "listen:guideId:event". */
    public static List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private static JSONObject data() {
        if (data == null) {
            reset();
        }
        return data;
    }

    @Implementation
    protected static void initializeNative(String partnerId, String partnerKey, String deviceId, String partnerVersion, TuneInException error) {
        // called with the partner id and the location the user chose
        ShadowPlayFiTuneInSDKJNI.partnerId = partnerId;
        location = partnerKey;
    }

    @Implementation
    protected static void setPartnerIdNative(String partnerId, TuneInException error) {
        ShadowPlayFiTuneInSDKJNI.partnerId = partnerId;
    }

    @Implementation
    protected static BrowseDataSet browseNative(String url, TuneInException error) {
        JSONObject node = data().optJSONObject("browse").optJSONObject(url == null || url.isEmpty() ? "root" : url);
        if (node == null) {
            error.setErrorEnum(404);
            return null;
        }
        BrowseDataSet dataSet = new BrowseDataSet();
        dataSet.setItems(items(node.optJSONArray("items")));
        dataSet.setItemsCount(dataSet.getItems().length);
        return dataSet;
    }

    @Implementation
    protected static MoreDataSet moreNative(String url, TuneInException error) {
        JSONArray ids = data().optJSONObject("more").optJSONArray(url);
        if (ids == null) {
            error.setErrorEnum(404);
            return null;
        }
        MoreDataSet dataSet = new MoreDataSet();
        dataSet.setChilds(children(ids));
        dataSet.setChildCount(ids.length());
        return dataSet;
    }

    @Implementation
    protected static ProfileDataSet getProfileNative(String url, String userAgreementVersion, TuneInException error) {
        JSONObject profile = data().optJSONObject("profiles").optJSONObject(url);
        if (profile == null) {
            error.setErrorEnum(404);
            return null;
        }
        ProfileDataSet dataSet = new ProfileDataSet();
        dataSet.setGuideId(profile.optString("guideId"));
        dataSet.setTitle(profile.optString("title"));
        dataSet.setSubtitle(profile.optString("subtitle"));
        dataSet.setImage(profile.optString("image"));
        Pivots pivots = new Pivots();
        Pivots.Pivot contents = new Pivots.Pivot();
        contents.setUrl(profile.optString("contents"));
        pivots.setContents(contents);
        dataSet.setPivots(pivots);
        return dataSet;
    }

    @Implementation
    protected static SearchDataSet searchNative(String query, boolean typedGuideId, TuneInException error) {
        List<Child> found = new ArrayList<>();
        JSONObject all = data().optJSONObject("children");
        for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject entry = all.optJSONObject(id);
            if (!"Link".equals(entry.optString("type"))
                    && ((typedGuideId && id.equals(query)) || ServiceData.matches(entry.optString("title"), query))) {
                found.add(child(id));
            }
        }
        Item item = new Item();
        if (found.isEmpty()) {
            item.setType("Prompt");
            item.setTitle("No results for " + query);
        } else {
            item.setType("Search");
            item.setTitle("Results");
            item.setChilds(found.toArray(new Child[0]));
            item.setChildCount(found.size());
        }
        SearchDataSet dataSet = new SearchDataSet();
        dataSet.setItems(new Item[]{item});
        dataSet.setItemsCount(1);
        return dataSet;
    }

    @Implementation
    protected static MediaEndPointDataSet getMediaEndPointNative(String guideId, TuneInException error) {
        JSONObject entry = data().optJSONObject("children").optJSONObject(guideId);
        if (entry == null || !"Play".equals(entry.optString("action"))) {
            error.setErrorEnum(404);
            return null;
        }
        MediaEndPoint endPoint = new MediaEndPoint();
        endPoint.setGuideId(guideId);
        Actions actions = new Actions();
        Actions.Action play = new Actions.Action();
        play.setUrl(TuneInPlaylistServer.url(entry.optString("url")));
        actions.setPlay(play);
        endPoint.setActions(actions);
        MediaEndPointDataSet dataSet = new MediaEndPointDataSet();
        dataSet.setMediaEndPoints(new MediaEndPoint[]{endPoint});
        return dataSet;
    }

    @Implementation
    protected static NowPlayingDataSet getNowPlayingNative(String guideId, TuneInException error) {
        JSONObject entry = data().optJSONObject("children").optJSONObject(guideId);
        if (entry == null) {
            error.setErrorEnum(404);
            return null;
        }
        NowPlayingDataSet dataSet = new NowPlayingDataSet();
        String parent = entry.optString("parent", null);
        if (parent != null) {
            // an episode: the show is the primary entry, the episode the secondary one
            dataSet.setPrimary(child(parent));
            dataSet.setPrimaryId(parent);
            dataSet.setSecondary(child(guideId));
            dataSet.setSecondaryId(guideId);
            dataSet.setHeaderTitle(data().optJSONObject("children").optJSONObject(parent).optString("title"));
        } else {
            dataSet.setPrimary(child(guideId));
            dataSet.setPrimaryId(guideId);
            dataSet.setSecondary(child(guideId));
            dataSet.setSecondaryId(guideId);
            dataSet.setHeaderTitle(entry.optString("title"));
        }
        dataSet.setHeaderSubtitle(entry.optString("subtitle"));
        dataSet.setToken("listen-" + guideId);
        return dataSet;
    }

    @Implementation
    protected static int getStreamStatusReportNative(String stationId, String guideId, String contextId, long serverTime,
                                                     String streamUrl, boolean isPlaying, String extra, TuneInException error) {
        synchronized (reports) {
            reports.add("status:" + stationId);
        }
        return 0;
    }

    @Implementation
    protected static int listeningReportNative(String stationId, int event, int offsetTime, String contextId, long serverTime,
                                               String extra, TuneInException error) {
        synchronized (reports) {
            reports.add("listen:" + stationId + ":" + event);
        }
        return 0;
    }

    private static Item[] items(JSONArray array) {
        Item[] items = new Item[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Item item = new Item();
            item.setTitle(json.optString("title"));
            item.setType(json.optString("type"));
            JSONArray ids = json.optJSONArray("children");
            item.setChilds(children(ids));
            item.setChildCount(ids.length());
            if (json.has("more")) {
                Pivots pivots = new Pivots();
                Pivots.Pivot more = new Pivots.Pivot();
                more.setUrl(json.optString("more"));
                more.setDisplayName("More " + json.optString("title"));
                pivots.setMore(more);
                item.setPivots(pivots);
            }
            items[i] = item;
        }
        return items;
    }

    private static Child[] children(JSONArray ids) {
        Child[] children = new Child[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            children[i] = child(ids.optString(i));
        }
        return children;
    }

    private static Child child(String id) {
        JSONObject entry = data().optJSONObject("children").optJSONObject(id);
        Child child = new Child();
        child.setGuideId(id);
        child.setType(entry.optString("type"));
        child.setTitle(entry.optString("title"));
        child.setSubtitle(entry.optString("subtitle"));
        child.setDescription(entry.optString("description"));
        child.setImage(entry.optString("image", ""));
        child.setImageKey(entry.optString("image", ""));
        String action = entry.optString("action");
        child.setPlayable("Play".equals(action));
        Behaviors behaviors = new Behaviors();
        Behaviors.DefaultBehavior defaultBehavior = new Behaviors.DefaultBehavior();
        defaultBehavior.setActionName(action);
        behaviors.setDefaultBehavior(defaultBehavior);
        child.setBehaviors(behaviors);
        Actions actions = new Actions();
        Actions.Action target = new Actions.Action();
        target.setUrl("Play".equals(action) ? id : entry.optString("url"));
        if ("Play".equals(action)) {
            actions.setPlay(target);
        } else if ("Profile".equals(action)) {
            actions.setProfile(target);
        } else {
            actions.setBrowse(target);
        }
        child.setActions(actions);
        return child;
    }
}
