/*
 * Public facade over TuneInSingleton. It is a single lazily built instance whose methods forward
 * to the controller, so callers never hold the controller directly. Construction fetches the
 * controller and registers the two feature objects returned by getCapabilities. Only playChild is
 * synchronized on the manager, so play requests made through it run one at a time; the other calls
 * reach the controller unserialized.
 */
package com.solrovia.playfi.sdk.tunein;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

public class TuneInManager {
    /**
     * Holder idiom: class initialization builds the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final TuneInManager INSTANCE = new TuneInManager();
    }

    private final TuneInSingleton controller;
    private final List<PlayerFeatures> playbackSources = new ArrayList<>();

    public static TuneInManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerHandler(ZoneId handler){controller.notifyPlayer(handler);}

    public void removeFavorite(String guideId){controller.removeFavorite(guideId);}

    /**
     * Returns the field itself, not a copy. The manager adds to it only in its constructor.
     */
    public List<PlayerFeatures> getCapabilities() {
        return playbackSources;
    }

    public Child getCurrentChild(){
        return controller.getChild();
    }

    /**
     * getNowPlaying returns the controller's podcast data set, while getNowPlayingDetails below
     * returns the station data set.
     */
    public NowPlayingDataSet getNowPlaying(){
        return controller.getPodcastDataSet();
    }

    public NowPlayingDataSet getNowPlayingDetails(){
        return controller.getStationDataSet();
    }

    public RecentDataSet getRecent(){
        return controller.getRecentData();
    }

    public List<DeviceGroup> getPartners(){
        return controller.getPartners();
    }

    public DeviceGroup getPartner(){
        return controller.getPartner();
    }

    public String getLocation(){
        return controller.getLocation();
    }

    public boolean updatePodcastState(){
        return controller.updatePodcastState();
    }

    /**
     * The controller is fetched first, then the list gets the station source followed by the
     * playback object, in that order.
     */
    private TuneInManager() {
        controller = TuneInSingleton.getInstance();
        playbackSources.add(TuneInPlaybackSource.getInstance());
        playbackSources.add(TuneInPlayback.getInstance());
    }

    /**
     * Delegates straight to the controller and returns its result unchanged.
     */
    public boolean initialize(Context context, DeviceGroup item){
       return controller.initialize(context, item);
    }

    public BrowseDataSet getBrowseData(){
        return controller.buildBrowse();
    }

    public void saveLocation(String query, String source_id, String parentGuideId){
        controller.saveLocation(query, source_id, parentGuideId);
    }

    public void setPartners(final DeviceGroup group, final List<DeviceGroup> items){
        controller.setPartners(group, items);
    }

    public MediaSourceType getSourceType(){
        return controller.getSourceType();
    }

    // Standard Handlers
    public SearchDataSet search(String query, boolean typed_guide_id) throws TuneInException {
        return controller.fetchSearch(query, typed_guide_id);
    }

    public CommonDataSet browse(String url, TuneInConstants.TuneInRequestType type) throws TuneInException {
        return controller.fetchByType(url, type);
    }

    /**
     * Locks the manager for the whole controller call, so a second playChild waits until the first
     * returns.
     */
    public synchronized FileCheckError playChild(Child childInfo, ZoneId handler) throws TuneInException {
        return controller.playChild(childInfo, handler);
    }

    public long addToFavorites(Child childInfo){
        return controller.addToFavorites(childInfo);
    }

    /**
     * Answers from the controller's saved guide ids for the given id.
     */
    public boolean isStationSaved(String guide_id){
        return controller.containsGuide(guide_id);
    }

    public void setUpdateListener(TuneInListener updateListener) {
        controller.setListener(updateListener);
    }

}
