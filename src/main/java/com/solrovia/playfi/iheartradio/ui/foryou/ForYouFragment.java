/*
 * Shows the iHeartRadio "For You" list, loads it in pages and starts playback for the entry the
 * user taps. ForYouLoadTask fetches a page in the background. On the first page it also inserts up
 * to three recently played stations at fixed positions, then broadcasts the data set under the
 * success or failure action name. getResultCode appends each page to the ForYouDataSet cached in
 * ContentViewModel, and buildItems turns the entries into ListItem2 rows whose data object
 * (LiveStationItem, ArtistItem, TrackItem and others) records what to play. onItemClick3 and
 * onItemPreview read those data objects back to compare them with the current zone's playback, and
 * then either open a now-playing screen by local broadcast or start at most one play task of each
 * kind. State is shared across these steps through the view-model cache, pendingStationIds and the
 * three task fields, which onTaskComplete clears.
 */
package com.solrovia.playfi.iheartradio.ui.foryou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioStationType;
import com.solrovia.playfi.iheartradio.ui.Refreshable;
import com.solrovia.playfi.iheartradio.ui.callbacks.UiCallback;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractStationListFragment;
import com.solrovia.playfi.iheartradio.ui.task.CustomRadioTask;
import com.solrovia.playfi.iheartradio.ui.task.PlayLiveStationTask;
import com.solrovia.playfi.iheartradio.ui.task.SimilarArtistTask;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.CampaignId;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.ForYou;
import com.solrovia.playfi.sdk.iheartradio.ForYouDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.PlaylistStep;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.RecentlyPlayedSortKey;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * For You Fragment
 * <p/>
 * This fragment lists items in the ForYou category
 *
 */
public class ForYouFragment extends AbstractStationListFragment implements TaskCompleteListener, UiCallback, Refreshable {

    /**
     * Action sent by onShow and included in the filter that createContentView registers for
     * forYouReceiver, so showing the fragment notifies this fragment's own receiver.
     */
    public final String forYouUpdateAction = "com.solrovia.playfi.iheart.for_you_update";
    /**
     * Content ids of artist or track rows still waiting for a similar-artist lookup. The list is
     * saved and restored through the bundle, and clearPendingStationIds empties it on refresh.
     * bindSimilarItem adds an id and, when that id is the only entry, removes it at once and hands
     * it to a SimilarArtistTask.
     */
    ArrayList<Long> pendingStationIds = new ArrayList<>();
    /**
     * Created and registered in createContentView and unregistered in onDestroyView, so it lives
     * only as long as the view.
     */
    private BroadcastReceiver forYouReceiver;
    /**
     * Task fields act as in-flight guards: onItemClick3 only creates a task of a given kind while
     * its field is null, and onTaskComplete sets all three back to null.
     */
    private PlayLiveStationTask liveRadioTask;
    private CustomRadioTask customRadioTask;
    private TalkStationTask talkTask;
    /**
     * Set true in onCreate and false in onDestroyView. onShow registers the session entry only
     * when this is false, that is when the view has been destroyed since the fragment was created.
     */
    private boolean resumed;

    /**
     * Location read from the fragment arguments in onCreate, passed to each ForYouLoadTask, and
     * saved and restored only as a pair.
     */
    private String latitude;
    private String longitude;

    /**
     * Private method for opening the now playing screen for Custom Radio.
     */
    private void openCustomRadioNowPlaying() {
        // Sends a local broadcast with the custom-radio now-playing action. Whatever listens for
        // that action opens the screen; this fragment does not navigate itself.
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(i);
    }

    /**
     * Private method for opening the now playing screen for Custom Talk.
     */
    private void openCustomTalkNowPlaying() {
        // Same pattern as openCustomRadioNowPlaying, with the custom-talk now-playing action. It
        // is used when a recently played talk station is already active.
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(i);
    }

    /**
     * Private method for opening the now playing screen for Live Radio.
     */
    private void openLiveRadioNowPlaying() {
        // Same pattern, with the live-radio now-playing action. onItemClick3 uses it when the
        // tapped live station is the one already playing or paused.
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onShow() {
        // Registers the "ForYouFragment" session entry only when resumed is false. refresh later
        // needs this entry to be present before it will clear and reload the list.
        if(!resumed){
            IHeartRadioManager.getInstance().getSessionManager().add("ForYouFragment", null);
        }
        // Always broadcasts the update action, which forYouReceiver is registered for, whether or
        // not the session entry was added.
        Intent i = new Intent();
        i.setAction(forYouUpdateAction);
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void refresh() {
        // Reloads only when removeIfPresent reports true for the session entry that onShow added.
        // Without that entry, refresh does nothing.
        if(IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("ForYouFragment", null)) {
            // drop the cached data so the list loads again
            ((ContentViewModel) viewModel).forYou = null;
            // Emptying the pending ids lets the rows rebuilt by reloadListView queue
            // similar-artist lookups again.
            clearPendingStationIds();
            reloadListView();
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that createContentView registered, keeping registration paired
        // with view creation. Resetting resumed afterwards makes the next onShow register the
        // session entry again.
        getBroadcastManager().unregisterReceiver(forYouReceiver);
        super.onDestroyView();
        resumed = false;
    }

    @Override
    protected Object getSavedResult() {
        // Returns the cached ForYouDataSet. It is null before the first page arrives and again
        // after refresh clears it.
        return ((ContentViewModel)viewModel).forYou;
    }

    @Override
    protected UiCallback getActionListener() {
        return this;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int count) {
        // The task constructor takes the limit first and the start index second, so count and
        // offset are passed in that order.
        return new ForYouLoadTask(count, offset, latitude, longitude);
    }

    @Override
    protected boolean isNotForMeEnabled() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20. ForYouLoadTask.onPostExecute hard-codes the same 20 when deciding
        // whether more data remains, so both must change together.
        return 20;
    }

    public void clearPendingStationIds(){
        // Needs a null check because restoreResults can replace the list with whatever the bundle
        // holds, and getSerializable gives null for a missing key.
        if (pendingStationIds!=null)
            pendingStationIds.clear();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    protected String getFirstActionName() {
        // Failure action; ForYouLoadTask.onPostExecute broadcasts it along with the error code
        // extra.
        return "com.solrovia.playfi.iheartradio.for_you_failure";
    }

    @Override
    protected String getSecondActionName() {
        // Success action; ForYouLoadTask.onPostExecute broadcasts it along with the "ResultSet"
        // and "NoMoreData" extras.
        return "com.solrovia.playfi.iheartradio.for_you_success";
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioForYouFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The title string is resolved through the themed context rather than the fragment's own
        // resources.
        return getThemedContext().getResources().getString(R.string.IHeartRadio_For_You);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Merges the page carried in the "ResultSet" extra into the view-model cache and returns
        // how many entries the page had, recently played ones included. For example, a cache of 23
        // entries plus a page of 20 leaves 43 cached and returns 20. If the extra is missing or is
        // not a ForYouDataSet, it returns 0 and leaves the cache untouched.
        int resultCode = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof ForYouDataSet) {
            // Get the results
            ForYouDataSet result = (ForYouDataSet) intent.getSerializableExtra("ResultSet");

            if (((ContentViewModel)viewModel).forYou != null) {
                // Builds a new data set that holds only the concatenated ForYou arrays, old
                // entries first, so rows keep the order in which pages arrived. Apart from the
                // ForYou array, nothing else from the cached or incoming data set is carried over.
                ForYouDataSet datasetWithoutRecently = new ForYouDataSet();
                // Append content and set it to get loaded into adapter
                datasetWithoutRecently.setForYou((ForYou[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel)viewModel).forYou.getForYous(), result.getForYous()));

                ((ContentViewModel)viewModel).forYou = datasetWithoutRecently;

            } else {
                // Replace the existing data
                ((ContentViewModel)viewModel).forYou = result;
            }

            // A page with a null array counts as 0 entries.
            resultCode = result.getForYous() != null ? result.getForYous().length : 0;
        }
        return resultCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the fragment as freshly created, so onShow skips the session entry until
        // onDestroyView clears this flag.
        resumed = true;
        if(getArguments() != null){
            // The latitude and longitude are read under the argument keys exactly as spelled here.
            // A missing key leaves that field null, and saveResults then skips storing the pair.
            latitude = getArguments().getString("com.solrovia.playfi.iheartradio.extra.latitude");
            longitude = getArguments().getString("com.solrovia.playfi.iheartradio.extra.logitude");
        }
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        // Reports whether the tapped row's station is the one the current zone is already playing
        // or has paused. Each data type is matched against the manager's current live station,
        // custom radio or talk station.
        boolean isPlaying = false;

        // If the zone is neither paused nor playing, nothing can match, so this returns false
        // before inspecting the item.
        boolean pause = playerManager.isPaused(settings.getCurrentZone());
        if (!pause && !playerManager.isPlaying(settings.getCurrentZone()))
            return false;

        // Same logic is used as onItemClick check against the tag if they are null
        if (item.getData() instanceof LiveStationItem) {

            // Live rows match only when the source is live radio and the row's id equals the
            // current station's id.
            isPlaying = playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO &&
                    iHeartRadioManager.getCurrentStation() != null &&
                    Integer.valueOf(((LiveStationItem) item.getData()).getId()) == iHeartRadioManager.getCurrentStation().getId();

        } else if (item.getData() instanceof ArtistItem) {
            // Artist rows match against the custom radio's seed artist id, and track rows below
            // match against its track seed.
            isPlaying = playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                    iHeartRadioManager.getCustomRadio() != null &&
                    ((ArtistItem) item.getData()).getId() == iHeartRadioManager.getCustomRadio().getSeedArtistId();

        } else if (item.getData() instanceof TrackItem) {
            isPlaying = playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                    iHeartRadioManager.getCustomRadio() != null &&
                    ((TrackItem) item.getData()).getId() == iHeartRadioManager.getCustomRadio().getTrackSeed();

        } else if (item.getData() instanceof FeaturedStationItem) {
            // Featured-station rows are never reported as playing here, whatever the source kind
            // is.
            if (playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) {
                iHeartRadioManager.getCustomRadio();
            }
            return false;

        } else if (item.getData() instanceof PlaylistEntry) {
            // Recently played artist or track rows (PlaylistEntry) match when their index equals
            // the custom radio's seed artist id.
            isPlaying = playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                    iHeartRadioManager.getCustomRadio() != null &&
                    ((PlaylistEntry) item.getData()).getIndex() == iHeartRadioManager.getCustomRadio().getSeedArtistId();

        } else if (item.getData() instanceof CustomStationItem) {
            // Recently played talk rows match when their position equals the talk station's seed
            // show.
            isPlaying = playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK &&
                    iHeartRadioManager.getTalkStation() != null &&
                    ((CustomStationItem) item.getData()).getPosition() == iHeartRadioManager.getTalkStation().getSeedShow();

        }

        return isPlaying;
    }

    @Override
    protected View createContentView(Context shadowContext, ViewGroup container, Bundle state) {
        // The base class builds the view first; the receiver is then registered for both the For
        // You update action and the similar-artist update action.
        View view = super.createContentView(shadowContext, container, state);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(forYouUpdateAction);
        filter.addAction("com.solrovia.playfi.iheart.similar_artist_update");

        forYouReceiver = new ForYouUpdateReceiver(this);
        getBroadcastManager().registerReceiver(forYouReceiver, filter);

        return view;
    }

    @Override
    protected void saveResults(Bundle bundle, String state) {
        // Always saves the pending ids. The location is saved only when both latitude and
        // longitude are non-empty, which matches restoreResults reading them only when both keys
        // are present.
        bundle.putSerializable("com.solrovia.playfi.iheartradio.pending_intent_key", pendingStationIds);
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(latitude) && org.apache.commons.lang3.StringUtils.isNotEmpty(longitude)){
            bundle.putString("LATITUDE", latitude);
            bundle.putString("LONGITUDE", longitude);
        }
    }

    /**
     * Fill a list item with a live station built from a ForYou entry.
     *
     * @param item {@link ListItem2} object to fill with Live Radio station information.
     * @param forYou {@link ForYou} list item object for the station to start.
     * @param title Title for the station to start.
     * @param description Description for the station to start.
     * @param type Type for the station to start.
     * @return the filled {@link ListItem2} object.
     */
    private ListItem2 bindLiveStation(ListItem2 item, ForYou forYou, String title, String description, String type) {
        // Extract the needed fields
        long id = forYou.getContentId();
        // Copies the stream URLs from the entry so the LiveStation built below can be played
        // without another lookup.
        String band = forYou.getBand();
        String callLetters = forYou.getCallLetters();
        String rtmpStream = forYou.getSecureRtmpStream();
        String shoutcastStream = forYou.getShoutcastStream();
        String hlsStream = forYou.getHlsStream();
        String plsStream = forYou.getPlsStream();
        // Build the logo URL
        String logo = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);

        // Actually build the item using LiveStation structure
        LiveStation liveStation = new LiveStation();
        liveStation.setBand(band);
        // The content id is a long narrowed to int here, so ids beyond the int range wrap.
        liveStation.setId((int) id);
        liveStation.setName(title);
        liveStation.setDescription(description);
        liveStation.setCallLetters(callLetters);
        liveStation.setSecureRtmpStream(rtmpStream);
        liveStation.setShoutcastStream(shoutcastStream);
        liveStation.setHlsStream(hlsStream);
        liveStation.setPlsStream(plsStream);

        // The tag carries the image URL for the row's artwork. The LiveStationItem data later
        // gives onItemClick3 the embedded LiveStation to play.
        item.setTag(logo);
        item.setTitle((CharSequence) title);
        item.setData(new LiveStationItem(id, title, logo, type, liveStation));
        return item;
    }

    @Override
    public void onTaskComplete() {
        // Clears all three task fields on any completion, not only the task that finished, so
        // every kind of click is unblocked afterwards.
        if (customRadioTask != null) {
            customRadioTask = null;
        }

        if (liveRadioTask != null) {
            liveRadioTask = null;
        }

        if (talkTask != null) {
            talkTask = null;
        }
    }

    @Override
    protected void restoreResults(Bundle state, String resultKey) {
        // Replaces the list with the saved one. A missing key yields null, which
        // clearPendingStationIds guards against.
        pendingStationIds = (ArrayList) state.getSerializable("com.solrovia.playfi.iheartradio.pending_intent_key");
        // The location is restored only when both keys exist, so a half-saved pair never
        // overwrites the values from the arguments.
        if(state.containsKey("LATITUDE") && state.containsKey("LONGITUDE")){
            latitude = state.getString("LATITUDE");
            longitude = state.getString("LONGITUDE");
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object object) {
        // Turns each entry of a ForYouDataSet into a row, skipping nulls and entries that cannot
        // be shown. Any other object, or a null array, yields an empty list.
        ArrayList<ListItem2> items = new ArrayList<>();

        // Process the result set
        if(object instanceof ForYouDataSet) {
            // Add each item into our array list so it can be added to the ListView
            ForYouDataSet tResult = (ForYouDataSet) object;

            if (tResult.getForYous() != null) {
                // Loop through each item, bind it to a corresponding ListItem, and add said ListItem to
                // our array list.
                boolean signedIn = iHeartRadioManager.hasFavorites();
                for (ForYou forYou : tResult.getForYous()) {

                    if (forYou != null) {
                        // Recently played entries carry a CustomRadioInfo. Their row type depends
                        // on the station type string, and any type not handled below produces no
                        // row.
                        if (forYou.isRecentlyPlayed()) {
                            CustomRadioInfo radioInfo = forYou.getCustomRadioInfo();
                            String title = radioInfo.getName();
                            String label = getString(R.string.IHeartRadio_Recently_Played);
                            // Entries with a null or empty name are skipped entirely.
                            if (!org.apache.commons.lang3.StringUtils.isNotEmpty(title))
                                continue;

                            ListItem2 item = null;
                            String stationId = radioInfo.getId();
                            long createdAt = radioInfo.getLastPlayedDate();
                            // Artist and track stations share one row form; only the artwork
                            // source differs between them.
                            if (radioInfo.getStationType().contentEquals(IHeartRadioStationType.ARTIST.name()) ||
                                    radioInfo.getStationType().contentEquals(IHeartRadioStationType.TRACK.name())) {
                                // Fill the custom station strings
                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                // Appends the custom-station suffix unless the name already ends
                                // with the word "Radio". For example, "Adele" gets the suffix,
                                // while "Adele Radio" is kept as is. A one-word name is always
                                // suffixed, even "Radio" itself.
                                String[] parts = title.split(" ");
                                if (parts.length == 1 || !parts[parts.length - 1].contentEquals("Radio")) {
                                    item.setTitle((CharSequence) getString(R.string.IHeartRadio_Custom_Station_Suffix, title));
                                } else {
                                    item.setTitle((CharSequence) title);
                                }

                                String imageUrl = "";
                                if (radioInfo.getStationType().contentEquals(IHeartRadioStationType.ARTIST.name())) {
                                    imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(radioInfo.getSeedArtistId()), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
                                }
                                else if (radioInfo.getContent() != null) {
                                    // Track artwork uses the first content entry, so a non-null
                                    // content array is assumed to have at least one element.
                                    imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(radioInfo.getContent()[0].getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                                }
                                item.setTag(imageUrl);

                                // Set our click listeners and data
                                item.setGravity(getMenuResId());
                                // The seed artist id passed here is what onItemPreview and
                                // onItemClick3 later compare against the playing custom radio.
                                item.setData(new PlaylistEntry(stationId, title, createdAt, radioInfo.getSeedArtistId(), imageUrl, radioInfo.isFavorite(), true));
                            } else if (radioInfo.getStationType().contentEquals(IHeartRadioStationType.MOOD.name())) {
                                // A mood station with no content keeps featured id 0, which still
                                // produces a row with artwork built from "0".
                                long featuredStationId = 0;
                                if(radioInfo.getContent() != null){
                                    featuredStationId = radioInfo.getContent()[0].getId();
                                }
                                // Fill the live custom Strings
                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                                String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(featuredStationId), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                                // Set the title if the Radio name is already in the name of the station
                                String[] parts = title.split(" ");
                                if (parts.length == 1 || !parts[parts.length - 1].contentEquals("Radio")) {
                                    item.setTitle((CharSequence) getString(R.string.IHeartRadio_Custom_Station_Suffix, title));
                                } else {
                                    item.setTitle((CharSequence) title);
                                }
                                item.setTag(imageUrl);

                                // Set our click listeners and data
                                item.setGravity(getMenuResId());
                                item.setData(new FeaturedStationItem((int) featuredStationId, radioInfo.getId(), title, imageUrl, IHeartRadioStationType.MOOD.name(), radioInfo.getLastPlayedDate(), radioInfo.isFavorite(), true));
                            } else if (radioInfo.getStationType().contentEquals(IHeartRadioStationType.LIVE.name())) {
                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                item.setTitle((CharSequence) title);

                                // The station id string is used as is for the image and is parsed
                                // to a long for the item, which throws NumberFormatException if it
                                // is not numeric.
                                String imageUrl = ImageUtils.getScaledImageUrl(stationId, ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                                item.setTag(imageUrl);
                                item.setData(new LiveStationItem(Long.valueOf(stationId), title, imageUrl, createdAt, true));

                                item.setGravity(getMenuResId());
                            }
                            else if(radioInfo.getStationType().contentEquals(IHeartRadioStationType.TALKSHOW.name())) {
                                // A talk show id of 0 is kept when there is no content, as with
                                // mood stations.
                                long showId = 0;
                                if (radioInfo.getContent() != null) {
                                    showId = radioInfo.getContent()[0].getId();
                                }

                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                item.setTitle((CharSequence) title);
                                String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(showId), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);
                                item.setTag(imageUrl);
                                item.setGravity(getMenuResId());

                                item.setData(new CustomStationItem(String.valueOf(stationId), title, (int) showId, imageUrl, createdAt, true));
                            } else if (radioInfo.getStationType().contentEquals(IHeartRadioStationType.COLLECTION.name()) && signedIn) {
                                // Collections are listed only when signed in, use the row type
                                // without a context menu, and set artwork only if an image URL
                                // exists.
                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                                item.setTitle((CharSequence) title);
                                if(radioInfo.getImageUrl() != null){
                                    item.setTag(radioInfo.getImageUrl());
                                }
                                // The owner id is parsed with Long.parseLong, so a null or
                                // non-numeric owner id throws instead of producing a row.
                                item.setData(new ProgramItem(radioInfo.getPlaylistId(), radioInfo.getName(), radioInfo.getImageUrl(), "", Long.parseLong(radioInfo.getOwnerId()), createdAt, true));
                            }

                            // If the station can be handled, add the station
                            if (item != null) {
                                // Add a label
                                item.setLabel(label);
                                // Add the final item to our array list of items
                                items.add(item);
                            }
                        } else {
                            // Extract the Text for the item
                            if (forYou.getContentId() == 0)
                                continue;

                            // Prefers the label and falls back to the name; a value that is blank
                            // after trimming counts as missing, and an empty string is used if
                            // both are missing.
                            String label = "";
                            if (forYou.getLabel() != null && !forYou.getLabel().trim().contentEquals("")) {
                                label = forYou.getLabel();
                            } else if (forYou.getName() != null && !forYou.getName().trim().contentEquals("")) {
                                label = forYou.getName();
                            }

                            // The same rule applies to the sub-label, which falls back to the
                            // description.
                            String subLabel = "";
                            if (forYou.getSubLabel() != null && !forYou.getSubLabel().trim().contentEquals("")) {
                                subLabel = forYou.getSubLabel();
                            } else if (forYou.getDescription() != null && !forYou.getDescription().trim().contentEquals("")) {
                                subLabel = forYou.getDescription();
                            }

                            // Both type and subType are dereferenced below, so an entry with
                            // either one null throws.
                            String subType = forYou.getSubType();
                            String type = forYou.getType();
                            // Curated DL entries are dropped when not signed in, and CR favorites
                            // entries are always dropped.
                            if(type.contentEquals("DL") && subType.equalsIgnoreCase("CURATED") && !signedIn){
                                continue;
                            }
                            if(type.contentEquals("CR") && subType.equalsIgnoreCase("FAVORITES")){
                                continue;
                            }

                            // Create the ListItem
                            ListItem2 item = null;
                            // Curated playlists get the row type without a context menu. Every
                            // other row gets the menu resource through setGravity.
                            if (type.contentEquals("DL") && subType.equalsIgnoreCase("CURATED")) {
                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                            } else {
                                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                item.setGravity(getMenuResId());
                            }

                            // The sub-label is set as the default label; bindSimilarItem may
                            // overwrite it with similar-artist names or a placeholder.
                            item.setLabel(subLabel);
                            // Determine our item type
                            if (type.contentEquals("LRRM") ||
                                    type.contentEquals("LR")) {
                                // Fill out live station data
                                if (subType.equalsIgnoreCase("LIVE")) {
                                    // LR and LRRM entries become live stations only when the
                                    // subtype is LIVE. Other subtypes still add a row, but with no
                                    // data attached, and onItemClick3 ignores such rows.
                                    item = bindLiveStation(item, forYou, label, subLabel, type);
                                }
                            } else if (type.contentEquals("LN") || type.contentEquals("LRRL")) {
                                // LN and LRRL entries are always bound as live stations, whatever
                                // their subtype.
                                item = bindLiveStation(item, forYou, label, subLabel, type);
                            } else if (type.contentEquals("CR") || type.contentEquals("CRRL")) {
                                if (subType.equalsIgnoreCase("ARTIST") || subType.equalsIgnoreCase("TRACK")) {
                                    // Bind the station accordingly
                                    item = bindSimilarItem(item, forYou, label, type, subType);
                                }
                            } else if (type.contentEquals("DL")) {
                                if (subType.equalsIgnoreCase("LIVE")) {
                                    // DL entries are routed by subtype: LIVE to a live station,
                                    // CURATED to a playlist, and ARTIST, TRACK or P4 to
                                    // bindSimilarItem. Any other DL subtype keeps no data.
                                    item = bindLiveStation(item, forYou, label, subLabel, type);
                                } else if (subType.equalsIgnoreCase("CURATED")) {
                                    item = bindCuratedPlaylist(item, forYou, label);
                                } else if (subType.equalsIgnoreCase("ARTIST") || subType.equalsIgnoreCase("TRACK") || subType.equalsIgnoreCase("P4")) {
                                    // Bind the similar item accordingly
                                    item = bindSimilarItem(item, forYou, label, type, subType);
                                }
                            } else {
                                // Not currently supported
                                item.setData((Object) null);
                            }

                            // Add the item to our array list of items and later to our ListView.
                            items.add(item);
                        }
                    }
                }
            }
        }

        // Rows with null data, from unsupported types, are still in this list; they display but do
        // nothing when tapped.
        return items;
    }

    /**
     * Fill a list item for an artist, track or featured station entry.
     *
     * @param item {@link ListItem2} object to fill with station information.
     * @param forYou {@link ForYou} list item object for the station to start.
     * @param title Title for the station to start.
     * @param type Type for the station to start.
     * @param subType Sub type for the station to start.
     * @return the filled {@link ListItem2} object.
     */
    private ListItem2 bindSimilarItem(ListItem2 item, ForYou forYou, String title, String type, String subType) {
        // Extract the needed fields
        long id = forYou.getContentId();

        // ARTIST and TRACK entries become custom-station rows with similar-artist text, P4 entries
        // become featured stations, and any other subtype leaves the item unchanged.
        String logo = "";
        if (subType.contentEquals("ARTIST") || subType.contentEquals("TRACK")) {

            if (subType.contentEquals("ARTIST")) {
                logo = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);

                // The long content id is narrowed to int for the item, so ids beyond the int range
                // wrap.
                item.setData(new ArtistItem((int) id, title, logo));
            } else if (subType.contentEquals("TRACK")) {
                logo = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);

                item.setData(new TrackItem((int) id, title, logo, ""));
            }

            item.setTag(logo);
            // The title always gets the custom-station suffix here, unlike the recently played
            // rows, which skip it for names ending in "Radio".
            item.setTitle((CharSequence) getString(R.string.IHeartRadio_Custom_Station_Suffix, title));

            String similarArtistNames = forYou.getSimilarArtistsName();

            // When the entry has no similar-artist names, a lookup is queued for its id, but only
            // if that id is not already in pendingStationIds.
            if (similarArtistNames == null) {

                // only request the similar artists once per station
                if (!pendingStationIds.contains(id)) {
                    pendingStationIds.add(id);
                    // A single space acts as the placeholder label until names are available,
                    // which also replaces the sub-label set in buildItems.
                    item.setLabel(" ");
                    // if this is the first item, we start the process
                    if (pendingStationIds.size() == 1) {
                        // Create it
                        SimilarArtistTask similarArtistTask = new SimilarArtistTask(getBroadcastManager(), pendingStationIds.remove(0));
                        // Execute it
                        similarArtistTask.execute();
                    }
                }

            } else {
                // The names already on the entry are shown directly, and no lookup is queued.
                item.setLabel(similarArtistNames);
            }
        } else if (subType.contentEquals("P4")) {
            // Fill the dynamic link strings (featured stations)
            logo = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);

            // P4 rows keep the plain title. Their FeaturedStationItem uses the id for both id
            // arguments, -1 as the last-played time, and false as the flag.
            item.setTitle((CharSequence) title);
            item.setTag(logo);
            item.setData(new FeaturedStationItem((int) id, String.valueOf(id), title, logo, type, -1L, false));
        }

        return item;
    }

    /**
     * Fill a list item with a curated playlist
     *
     * @param item {@link ListItem2} object to fill with curated playlist information.
     * @param forYou {@link ForYou} list item object for the playlist.
     * @param title Title for the playlist.
     * @return the filled {@link ListItem2} object.
     */
    private ListItem2 bindCuratedPlaylist(ListItem2 item, ForYou forYou, String title) {
        // Extract the needed fields
        String id = forYou.getPlaylistId();
        // Curated playlists use the entry's own image path instead of a scaled URL and pass -1 as
        // the created time.
        String reportingKey = forYou.getReportingKey();
        long ownerId = forYou.getOwnerId();
        String logo = forYou.getImagePath();

        item.setTag(logo);
        item.setTitle((CharSequence) title);
        item.setData(new ProgramItem(id, title, logo, reportingKey, ownerId, -1L));
        return item;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 item) {
        // Rows without data, from unsupported entry types, do nothing when tapped.
        if (item.getData() != null) {
            // Check to see what type of item it is
            if (item.getData() instanceof LiveStationItem) {
                // If this station is already playing, just open the now playing screen.
                LiveStationItem liveStationItem = (LiveStationItem) item.getData();
                // Each branch follows the same pattern: if the zone is playing or paused on this
                // same station, it only opens the now-playing screen. Otherwise it starts a play
                // task, but only when no task of that kind is still running.
                if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) &&
                        playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO &&
                        iHeartRadioManager.getCurrentStation() != null &&
                        Integer.valueOf(liveStationItem.getId()) == iHeartRadioManager.getCurrentStation().getId()) {
                    openLiveRadioNowPlaying();
                    return;
                }

                if (liveRadioTask == null) {
                    LiveStation station;
                    // For rows marked explicit, the station is looked up from the manager by id;
                    // otherwise the LiveStation embedded in the row by bindLiveStation is used.
                    if (liveStationItem.isExplicit()) {
                        station = iHeartRadioManager.getLiveStation(String.valueOf(liveStationItem.getId()));
                    } else {
                        station = liveStationItem.getLiveStation();
                    }

                    liveRadioTask = new PlayLiveStationTask(station, getBroadcastManager(), this, PlayLiveStationTask.Mode.ADD, getActivity().getApplicationContext());
                    liveRadioTask.execute();
                }
            } else if (item.getData() instanceof ArtistItem) {
                // If this station is already playing, just open the now playing screen.
                ArtistItem artistItem = (ArtistItem) item.getData();
                if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) &&
                        playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null &&
                        iHeartRadioManager.getCustomRadio().getSeedArtistId() == artistItem.getId()) {
                    openCustomRadioNowPlaying();
                    return;
                }

                if (customRadioTask == null) {
                    // Artist rows start a custom radio seeded by the artist id, reported as played
                    // from the For You list.
                    customRadioTask = new CustomRadioTask(
                            getBroadcastManager(),
                            this,
                            CustomRadioTask.CustomRadioMode.ADD,
                            artistItem.getId(),
                            CustomStationBasedOn.CUSTOM_ARTIST,
                            PlaylistStep.PLAYLISTDETAILS,
                            PlayedFromType.PLAYED_FROM_CR_FOR_YOU.getValue());
                    customRadioTask.execute();
                }
            } else if (item.getData() instanceof TrackItem) {
                // If this station is already playing, just open the now playing screen.
                TrackItem trackItem = (TrackItem) item.getData();
                if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) &&
                        playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null &&
                        iHeartRadioManager.getCustomRadio().getTrackSeed() == trackItem.getId()) {
                    openCustomRadioNowPlaying();
                    return;
                }

                CustomRadio customRadio = new CustomRadio();
                customRadio.setRadioStationName(trackItem.getName());
                customRadio.setTrackSeed(trackItem.getId());

                if (customRadioTask == null) {
                    // Track rows seed the custom radio by track id and use the SONG2START playlist
                    // step rather than PLAYLISTDETAILS.
                    customRadioTask = new CustomRadioTask(
                            getBroadcastManager(),
                            this,
                            CustomRadioTask.CustomRadioMode.ADD,
                            trackItem.getId(),
                            CustomStationBasedOn.CUSTOM_TRACK,
                            PlaylistStep.SONG2START,
                            PlayedFromType.PLAYED_FROM_CR_FOR_YOU.getValue());
                    customRadioTask.execute();
                }
            } else if (item.getData() instanceof FeaturedStationItem) {
                // If a custom station is already playing, just open the now playing screen.
                FeaturedStationItem featuredStationItem = (FeaturedStationItem) item.getData();
                // For featured stations, any active custom radio opens the now-playing screen; the
                // featured id is not compared.
                if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) &&
                        playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null) {
                    openCustomRadioNowPlaying();
                    return;
                }

                CustomRadio customRadio = new CustomRadio();
                customRadio.setFeaturedStationId(Integer.valueOf(featuredStationItem.getId()));
                customRadio.setRadioStationName(featuredStationItem.getTitle());
                customRadio.setStationType(featuredStationItem.getImageUrl());

                if (customRadioTask == null) {
                    // The featured station id is parsed with Integer.valueOf and seeds a custom
                    // radio based on a live station.
                    customRadioTask = new CustomRadioTask(
                            getBroadcastManager(),
                            this,
                            CustomRadioTask.CustomRadioMode.ADD,
                            Integer.valueOf(featuredStationItem.getId()),
                            CustomStationBasedOn.CUSTOM_LIVE,
                            PlaylistStep.PLAYLISTDETAILS,
                            PlayedFromType.PLAYED_FROM_CR_FOR_YOU.getValue());
                    customRadioTask.execute();
                }
            } else if (item.getData() instanceof ProgramItem) {
                ProgramItem programItem = (ProgramItem) item.getData();
                // Collections and curated playlists are not played from here; the row broadcasts
                // the playlist-details action with a CuratedPlaylists object and the row's
                // subtitle as the image URL extra.
                Playlists playlist = new CuratedPlaylists();

                playlist.setId(programItem.getId());
                playlist.setName(programItem.getTitle());
                playlist.setUserId(String.valueOf(programItem.getCreatedAt()));

                final Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url", programItem.getSubtitle());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlist);
                getBroadcastManager().sendBroadcast(intent);
            } else if (item.getData() instanceof PlaylistEntry) {
                // If this station is already playing, just open the now playing screen.
                PlaylistEntry entry = (PlaylistEntry) item.getData();
                // Recently played artist or track rows compare their index with the seed artist
                // id, the same test onItemPreview uses.
                if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) &&
                        playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null &&
                        iHeartRadioManager.getCustomRadio().getSeedArtistId() == entry.getIndex()) {
                    openCustomRadioNowPlaying();
                    return;
                }

                if (customRadioTask == null) {
                    // The played-from value depends on the row's favorite flag: favorite rows
                    // report the my-station favorite source, and the others report the recent
                    // source.
                    customRadioTask = new CustomRadioTask(
                            getBroadcastManager(),
                            this,
                            CustomRadioTask.CustomRadioMode.ADD,
                            entry.getIndex(),
                            CustomStationBasedOn.CUSTOM_ARTIST,
                            PlaylistStep.PLAYLISTDETAILS,
                            entry.isFavorite() ?
                                    PlayedFromType.PLAYED_FROM_CR_MY_STATION_FAV.getValue() :
                                    PlayedFromType.PLAYED_FROM_CR_MY_STATION_RECENT.getValue());
                    customRadioTask.execute();
                }
            } else if (item.getData() instanceof CustomStationItem) {
                // If this talk station is already playing, just open the now playing screen.
                CustomStationItem customStationItem = (CustomStationItem) item.getData();
                // Unlike onItemPreview, which compares the seed show, this check compares the talk
                // station id string with the row's id.
                if ((playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) &&
                        playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK &&
                        iHeartRadioManager.getTalkStation() != null &&
                        iHeartRadioManager.getTalkStation().getTalkStationId().contentEquals(customStationItem.getId())) {
                    openCustomTalkNowPlaying();
                    return;
                }

                if (talkTask == null) {
                    // A new TalkStation is seeded with the row's position as its seed show and
                    // started through TalkStationTask in add mode.
                    TalkStation station = new TalkStation();
                    station.setSeedShow(customStationItem.getPosition());
                    station.setName(customStationItem.getTitle());
                    talkTask = new TalkStationTask(station, 0, getBroadcastManager(), this, TalkStationTask.TalkStationMode.ADD);
                    talkTask.execute();
                }
            }
        }
    }

    /**
     * For You Background task.
     *
     */
    private class ForYouLoadTask extends PriorityTask<Void, Void, IHeartRadioError> {

        // Private instance (internal) variables
        private int count;
        /**
         * Zero-based index of the first entry to fetch. A value of 0 also triggers the merge of
         * recently played stations.
         */
        private int offset;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the fetch throws
         * before assignment.
         */
        private ForYouDataSet dataSet;
        /**
         * These copies shadow the fragment's own location fields, so a task keeps the values it
         * was created with.
         */
        private String latitude;
        private String longitude;

        /**
         * Constructor
         *
         * @param limit      Count is the number of total result list expected to be fetched.
         * @param startIndex Offset is the result index which the fetched results would start at.
         */
        public ForYouLoadTask(int limit, int startIndex, String latitude, String longitude) {
            // count is the page size and offset is the starting index, following the argument
            // order createBackgroundTask uses.
            this.count = limit;
            this.offset = startIndex;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... unused) {
            // Starts as SUCCESS and changes only when the manager throws an IHeartRadioException.
            IHeartRadioError errorCode = IHeartRadioError.SUCCESS;
            try {
                // Fetches one page of For You entries for the For You collections campaign, using
                // the location and the current auth token.
                dataSet = iHeartRadioManager.getForYou(offset, count, CampaignId.FORYOU_COLLECTIONS.ordinal(), latitude, longitude, iHeartRadioManager.getAuthToken());

                // Only the first page receives recently played entries, so later pages are not
                // mixed with them.
                if(offset == 0) {
                    // Requests the three most recently played stations, sorted by last played.
                    RecentPlayListInfo recentPlayListInfos = iHeartRadioManager.getRecentPlaylists(0, 3, RecentlyPlayedSortKey.RECENTLY_PLAYED_STATIONS_LAST_PLAYED.ordinal(), CampaignId.PLAYLIST_COLLECTIONS.ordinal());
                    // The merge is skipped if the recent list, its hits, the data set or its array
                    // is null; the page is then sent without recent entries.
                    if(recentPlayListInfos != null && recentPlayListInfos.getHits() != null && dataSet != null && dataSet.getForYous() != null) {
                        CustomRadioInfo[] recentRadios = recentPlayListInfos.getHits();
                        ForYou[] forYous = dataSet.getForYous();
                        int insertIndex = 0;
                        for (int j=0; j<recentRadios.length; j++) {

                            CustomRadioInfo recentRadio = recentRadios[j];
                            ForYou recentlyPlayedGroup = new ForYou();
                            recentlyPlayedGroup.setName(recentRadio.getName());
                            recentlyPlayedGroup.setIsRecentlyPlayed(true);
                            recentlyPlayedGroup.setCustomRadioInfo(recentRadio);
                            // Each recent station goes to a fixed index in the growing array.
                            // Inserting at 0, then 4, then 7 into 20 entries F0 to F19 gives R0,
                            // F0, F1, F2, R1, F3, F4, R2, F5 and so on. The switch has no default,
                            // so any hit after the third reuses index 7.
                            switch (j){
                                case 0:
                                    insertIndex = 0;
                                    break;

                                case 1:
                                    insertIndex = 4;
                                    break;

                                case 2:
                                    insertIndex = 7;
                                    break;
                            }

                            // Insertion is allowed up to the array's end. For example, with three
                            // entries, R0 goes to 0 (length 4), R1 goes to 4 (length 5), and R2 at
                            // index 7 is past the end, so the loop stops.
                            if(insertIndex < forYous.length + 1) {
                                forYous = insertAt(forYous, recentlyPlayedGroup, insertIndex);
                            }
                            else {
                                break;
                            }
                        }

                        dataSet.setForYou(forYous);
                    }
                }
            } catch (IHeartRadioException e) {
                // On failure, the error enum is returned and onPostExecute broadcasts the failure
                // action instead of the data set.
                errorCode = e.getIHeartRadioErrorEnum();
            }
            return errorCode;
        }

        private ForYou[] insertAt(ForYou[] forYous, ForYou newItem, int index)
        {
            // Returns a new array one longer than the input. Elements before index keep their
            // place, elements from index on shift right by one, and newItem fills index. For
            // example, inserting x at 1 into [a, b, c] gives [a, x, b, c]. index must be between 0
            // and the length inclusive.
            ForYou[] newForYou = new ForYou[forYous.length+1];
            System.arraycopy(forYous, 0, newForYou, 0, index);

            for(int i = forYous.length -1; i> index -1;i--)
                newForYou[i+1] = forYous[i];

            newForYou[index] = newItem;
            return newForYou;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorCode) {
            Intent intent;
            // On success, the whole data set, recently played entries included, is sent under the
            // success action as "ResultSet".
            if (errorCode == IHeartRadioError.SUCCESS) {
                intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", dataSet);
                // The recently played entries are not counted against the page size of 20.
                int size = 0;
                // Counts only fetched entries: recently played ones are excluded, while null slots
                // are counted.
                if (dataSet.getForYous() != null) {
                    for (ForYou forYou : dataSet.getForYous()) {
                        if (forYou == null || !forYou.isRecentlyPlayed()) size++;
                    }
                }
                // A full page of 20 fetched entries means more data is expected. Any other count
                // sets NoMoreData.
                intent.putExtra("NoMoreData", (20 != size));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                intent = new Intent();
                intent.setAction(getFirstActionName());
                // The failure broadcast carries the error enum under the error-code extra, and no
                // data set is sent.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }
}
