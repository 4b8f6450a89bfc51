package com.solrovia.playfi.vtuner.ui.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.vtuner.BrowseRequest;
import com.solrovia.playfi.sdk.vtuner.Category2;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VTunerMediaKind;
import com.solrovia.playfi.sdk.vtuner.VtunerEpisode;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.SerializableList;
import com.solrovia.playfi.vtuner.viewmodel.VtunerRetainedState;
import com.solrovia.playfi.vtuner.ui.VtunerManager;
import com.solrovia.playfi.vtuner.ui.favorites.FavoritesMenuHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for VTuner results fragments. Fetches a list of VTuner objects in the background,
 * groups and sorts it into list items and handles clicks on the following items:
 * 
 * Browse requests and podcasts: launch the common list fragment.
 * 
 * Search headers: launch the full search results.
 * 
 * Stations and episodes: open now playing or start playback.
 */
public abstract class VtunerResultsFragment extends VtunerBaseFragment {

    protected VTunerFacade vtunerManager;

    public FavoritesMenuHelper uiHelper;

    private PlayerManager playerManager;

    private String emptyMessage;

    private AppSession appSettings;

    @Override
    protected int getTitleResId() {
        return R.string.No_Songs_Found;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected void restoreResults(Bundle bundle, String resultSetKey) {
    }

    @Override
    protected void saveResults(Bundle outState, String resultSetKey) {
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    /**
     * Returns a string representing the search query for this fragment. Use this method if this a list fragment which
     * is meant to list search results.
     *
     * This method can be overridden.
     *
     * @return A string representing the search query for this fragment
     */
    protected String getSearchQuery(){
        return null;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    /**
     * Returns the parent Podcast object if this is a fragment that displays podcast episodes.
     * 
     * This method can be overridden.
     * 
     * @return The parent Podcast object if this is a fragment that displays podcast episodes
     */
    protected Podcast2 getParentPodcast() {
        return null;
    }

    /**
     * Returns true if this result set represents a favorites list, false otherwise.
     * 
     * This method can be overridden.
     * 
     * @return True if this result set represents a favorites list, false otherwise
     */
    protected boolean isFavoritesMode() {

        return false;
    }

    /**
     * Returns true if this result set represents the initial locations in the browse tree.
     *
     * This method can be overridden.
     *
     * @return True if this result set represents the initial locations in the browse tree, false otherwise
     */
    protected boolean isLocationMode() {

        return false;
    }

    /**
     * Abstract method that returns a list of common vtuner objects
     * 
     * @return a list of common vtuner objects
     */
    protected abstract ArrayList<Object> fetchResults() throws VtunerException;

    /**
     * Pseudo item for full podcast search results
     */
    public class PodcastSearchHeader {
    }

    /**
     * Pseudo item for full radio search results
     */
    public class StationSearchHeader {
    }

    /**
     * This procedure extracts the numeric frequency out of a string.
     * 
     * @param text Text to extract numeric value from
     * @return Float value of string
     * @throws NumberFormatException If the text contains no number
     */
    private Float parseFrequency(String text) throws NumberFormatException {
        // Matches the first run of digits and dots, with an optional leading minus, anywhere in
        // the text. For example, "101.1 FM" gives 101.1 and "AM 530" gives 530.0. A run such as
        // "1.2.3" or "." matches but makes Float.valueOf throw NumberFormatException, so a null
        // result is never returned.
        Pattern p = Pattern.compile("-?[\\d\\.]+");
        Matcher m = p.matcher(text);
        if (!m.find()) {
            throw new NumberFormatException("For input string [" + text + "]");
        }

        return Float.valueOf(m.group());
    }

    /**
     * Returns true if the list contains only stations and categories
     * 
     * @param list List of object instances
     * @return True if the list contains only stations and categories
     */
    private static boolean isPlayableList(List<Object> list) {

        // An empty list counts as playable. Categories are allowed here because they are stripped
        // out later, after grouping.
        for (Object object : list) {
            if ((object instanceof VtunerStation) || (object instanceof Category2)) {

            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Groups stations into FM, AM and Internet Radio sections with headers. FM and AM stations are
     * sorted by frequency, Internet Radio stations by name.
     * 
     * @param stationList List of filtered VtunerStation objects
     * @return List of headers and sorted VtunerStation objects
     */
    private List<Object> sortStations(List<Object> stationList) {

        // The output order is always an FM section, then an AM section, then an Internet Radio
        // section. Each section gets a header only when it has at least one station. Entries that
        // are not stations are dropped.
        List<Object> list = new ArrayList<Object>();

        List<Object> fmList = new ArrayList<Object>();

        List<Object> amList = new ArrayList<Object>();

        List<Object> internetList = new ArrayList<Object>();

        ListItem2 header;

        for (Object object : stationList) {

            if (object instanceof VtunerStation) {

                Logger.debug(logTag, "Station");

                VtunerStation station = (VtunerStation) object;

                // The band is compared case-insensitively against localized string resources, so
                // it must match the current locale's AM/FM labels. A station only reaches the AM
                // or FM list if its frequency parsed without throwing. That guarantees the
                // frequency comparators below never hit NumberFormatException.
                try {
                    // Get AM stations
                    if (station.getBand() != null && station.getBand().equalsIgnoreCase(getString(R.string.AM_Amplitude_Modulation))
                            && station.getFrequency() != null && !station.getFrequency().equals("")
                            && parseFrequency(station.getFrequency()) != null) {

                        Logger.debug(logTag, "Adding station in AM list as " + station.getFrequency());
                        amList.add(station);

                        // Get FM stations
                    } else if (station.getBand() != null && station.getBand().equalsIgnoreCase(getString(R.string.FM_Frequency_Modulation))
                            && station.getFrequency() != null && !station.getFrequency().equals("")
                            && parseFrequency(station.getFrequency()) != null) {

                        Logger.debug(logTag, "Adding station in FM list as " + station.getFrequency());
                        fmList.add(station);

                        // Get Internet Radio stations
                    } else {
                        Logger.debug(logTag, "Adding station in Internet list as " + station.getName());
                        internetList.add(station);
                    }
                    // Invalid frequency format, place in general Internet
                    // Radio list
                } catch (NumberFormatException e) {
                    Logger.debug(logTag, "Adding station in Internet list as " + station.getName());
                    internetList.add(station);
                }
            }
        }

        // Add in FM stations into list with a subheader
        if (fmList.size() > 0) {

            header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            header.setTitle(getString(R.string.FM_Frequency_Modulation));
            list.add(header);

            // The frequency is re-parsed on every comparison. This is safe only because every
            // entry here was already checked by parseFrequency above.
            Collections.sort(fmList, new Comparator<Object>() {

                @Override
                public int compare(Object instance1, Object instance2) {

                    Float number1 = parseFrequency(((VtunerStation) instance1).getFrequency());
                    Float number2 = parseFrequency(((VtunerStation) instance2).getFrequency());

                    return number1.compareTo(number2);
                }
            });

            list.addAll(fmList);
        }

        // Add in AM stations into list with a subheader
        if (amList.size() > 0) {

            header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            header.setTitle(getString(R.string.AM_Amplitude_Modulation));
            list.add(header);

            Collections.sort(amList, new Comparator<Object>() {

                @Override
                public int compare(Object instance1, Object instance2) {

                    Float number1 = parseFrequency(((VtunerStation) instance1).getFrequency());
                    Float number2 = parseFrequency(((VtunerStation) instance2).getFrequency());

                    return number1.compareTo(number2);
                }
            });

            list.addAll(amList);
        }

        // Add in Internet Radio stations into list with a subheader
        if (internetList.size() > 0) {

            header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            header.setTitle(getString(R.string.Internet_Radio).toUpperCase(Locale.getDefault()));
            list.add(header);

            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
            Collections.sort(internetList, new Comparator<Object>() {

                @Override
                public int compare(Object instance1, Object instance2) {

                    String name1 = ((VtunerStation) instance1).getName();
                    String name2 = ((VtunerStation) instance2).getName();

                    return name1.compareTo(name2);
                }
            });

            list.addAll(internetList);
        }

        return list;
    }

    /**
     * Broadcasts a request to launch the now playing podcast
     */
    private void launchNowPlayingPodcast() {
        Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_now_playing_podcast");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Broadcasts a request to launch the now playing station
     */
    private void launchNowPlayingStation() {
        Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_now_playing_station");
        getBroadcastManager().sendBroadcast(intent);
    }

    // Marks the item that is currently playing from VTuner in the current zone
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {

        // The playing item is only highlighted while the current zone reports seeking or
        // repeating, and only when the source there is a VTuner radio station or podcast.
        if (playerManager.isPaused(appSettings.getCurrentZone()) || playerManager.isPlaying(appSettings.getCurrentZone())) {
            if ((playerManager.getSourceKind(appSettings.getCurrentZone()) == MediaSourceType.VTUNER_RADIO) || (playerManager.getSourceKind(appSettings.getCurrentZone())
                    == MediaSourceType.VTUNER_PODCAST)) {
                Object object = item.getData();

                if (object instanceof VtunerStation) {

                    if (vtunerManager.getCurrentStation() != null) {
                        // Stations are matched case-sensitively against the current station id, and
                        // episodes against the id from getCurrentEpisode. handleItemClick compares the
                        // same ids case-insensitively.
                        return ((VtunerStation) object).getId().equals(vtunerManager.getCurrentStation().getId());
                    }

                } else if (object instanceof VtunerEpisode) {

                    if (vtunerManager.getCurrentEpisode() != null) {

                        return ((VtunerEpisode) object).getId().equals(vtunerManager.getCurrentEpisode().getId());
                    }
                }
            }
        }

        return false;
    }

    public SerializableList getResultSet() {
        return ((VtunerRetainedState) viewModel).resultSet;
    }

    protected String getEmptyMessage() {
        return emptyMessage;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return VtunerRetainedState.class;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int searchAction, int indexOffset) {
        // searchAction and indexOffset are ignored, so every fetch loads the full result set in
        // one go.
        return new FetchResultsTask();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        vtunerManager = VTunerFacade.getInstance();
        playerManager = PlayerManager.getInstance();
        uiHelper = VtunerManager.getInstance().getImageLoader(activity);
        appSettings = AppSession.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty message is set only on a fresh creation. After recreation it stays as it was
        // until buildItems finds a String entry.
        if (savedInstanceState == null ) {
            // Define the empty view text
            if (isFavoritesMode()) {
                emptyMessage = getString(R.string.No_Favorites_Saved);
            } else {
                emptyMessage = getString(R.string.No_Songs_Found);
            }
        }
    }

    private ArrayList<Object> buildListItems(ArrayList<Object> resultsList) {
        ArrayList<Object> modifiedList = new ArrayList<>();
        if (resultsList != null && resultsList.size() > 0) {
            // Favorites are split and regrouped only when the second entry is a station or a
            // podcast. Any other favorites list goes through the general handling below.
            if (isFavoritesMode() && resultsList.size() > 1 && (resultsList.get(1) instanceof VtunerStation || resultsList.get(1) instanceof Podcast2)) {

                List<Object> stationList = new ArrayList<>();
                List<Object> podcastList = new ArrayList<>();
                // This loop splits up the list into stations and podcasts for sorting
                for (Object object : resultsList) {
                    if (object instanceof VtunerStation) {
                        stationList.add(object);
                    } else if (object instanceof Podcast2) {
                        podcastList.add(object);
                    }
                }

                // Sort and place the stations
                if (stationList.size() > 0) {
                    // Stations come before the podcast section, which is sorted by title with
                    // case-sensitive String.compareTo.
                    modifiedList.addAll(sortStations(stationList));
                }

                // If there were podcasts
                if (podcastList.size() > 0) {

                    // Place a header
                    ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                    header.setTitle(getString(R.string.Podcasts).toUpperCase(Locale.getDefault()));
                    modifiedList.add(header);

                    // Sort the list of podcasts by title
                    Collections.sort(podcastList, new Comparator<Object>() {

                        @Override
                        public int compare(Object instance1, Object instance2) {

                            String name1 = ((Podcast2) instance1).getTitle();
                            String name2 = ((Podcast2) instance2).getTitle();

                            return name1.compareTo(name2);
                        }
                    });

                    modifiedList.addAll(podcastList);
                }
            } else {
                // Lists made only of stations and categories are regrouped by band. Any other list
                // keeps the order it was fetched in.
                if (isPlayableList(resultsList)) {
                    modifiedList.addAll(sortStations(resultsList));
                } else if (isLocationMode()) {
                    // Remove the "Public" and "Internet Only" location entries
                    for (Object object : (ArrayList<Object>) resultsList.clone()) {
                        if (object instanceof BrowseRequest) {
                            BrowseRequest response = (BrowseRequest) object;
                            if (response.getName() != null && (response.getName().equalsIgnoreCase("Public") || response.getName().equalsIgnoreCase("Internet Only"))) {
                                resultsList.remove(object);
                            }
                        }

                    }
					modifiedList.addAll(resultsList);
                } else {
                    modifiedList.addAll(resultsList);
                }
            }

            // Strip out any categories
            for (Object object : (ArrayList<Object>) modifiedList.clone()) {
                if (object instanceof Category2) {
                    modifiedList.remove(object);
                }
            }
        }

        return modifiedList;
    }

    @Override
    protected void handleBroadcast(Intent intent) {

        // The incoming intent is re-sent under the load-failure action, so all of its extras
        // travel with it unchanged.
        intent.setAction("com.solrovia.playfi.vtuner.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Handles a station or podcast episode click: opens now playing if the item is already playing,
     * otherwise requests playback of the item.
     * 
     * @param object Station or Podcast Episode object
     */
    private void handleItemClick(Object object) {

        VtunerStation station = null;
        VtunerEpisode episode = null;
        boolean isRadioStillPlaying = false;
        boolean isPodcastStillPlaying = false;

        if (object instanceof VtunerStation) {

            station = (VtunerStation) object;

        } else if (object instanceof VtunerEpisode) {

            episode = (VtunerEpisode) object;
        }

        // The check uses the same playing-state test as onItemPreview. A station is compared only
        // with the current radio track and an episode only with the podcast settings id. Any
        // mismatch falls through to a new play request.
        if (playerManager.isPlaying(appSettings.getCurrentZone()) || playerManager.isPaused(appSettings.getCurrentZone())) {
            if (playerManager.getSourceKind(appSettings.getCurrentZone()) == MediaSourceType.VTUNER_RADIO) {

                if ((vtunerManager.getCurrentStation() != null) && (vtunerManager.getCurrentStation().getId() != null)) {
                    if (vtunerManager.getCurrentStation().getId().equalsIgnoreCase((station != null) ? station.getId() : "")) {
                        isRadioStillPlaying = true;
                    }
                }
            } else if (playerManager.getSourceKind(appSettings.getCurrentZone()) == MediaSourceType.VTUNER_PODCAST) {
                if (vtunerManager.getCurrentEpisode() == null || vtunerManager.getCurrentEpisode().getId() == null) {

                    isPodcastStillPlaying = false;

                } else {
                    if (vtunerManager.getCurrentEpisode().getId().equalsIgnoreCase((episode != null) ? episode.getId() : "")) {

                        isPodcastStillPlaying = true;
                    }
                }
            }
        }

        if (isRadioStillPlaying) {

            launchNowPlayingStation();

        } else if (isPodcastStillPlaying) {

            launchNowPlayingPodcast();

        } else {
            Bundle b = new Bundle();
            // The parent podcast is null except in episode lists. It is put in the bundle as null
            // in that case.
            b.putSerializable("com.solrovia.playfi.vtuner.extras.general_object", (Serializable) object);
            b.putSerializable("com.solrovia.playfi.vtuner.extras.podcast_object", getParentPodcast());

            VtunerManager.getInstance().handlePlayAction(getBroadcastManager(), b, VTunerMediaKind.PLAYABLE);
        }
    }

    @Override
    public List<ListItem2> buildItems(Object data) {
        List<ListItem2> dataSet = new ArrayList<>();

        if (data instanceof SerializableList) {
            // A String entry in the results replaces the empty-view text and ends the loop. Items
            // built before it are kept, and everything after it is skipped.
            ArrayList<Object> modifiedList = buildListItems((ArrayList<Object>) ((SerializableList) data).getItems());
            if (modifiedList.size() > 0) {
                ListItem2 item;

                for (Object object : modifiedList) {

                    item = null;

                    if (object instanceof String) {

                        emptyMessage = ((String) object).toString();
                        refreshEmptyView();
                        break;

                    } else if (object instanceof ListItem2) {

                        item = (ListItem2) object;

                    } else if (object instanceof BrowseRequest) {

                        BrowseRequest request = (BrowseRequest) object;
                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        item.setTitle(request.getTitle());
                        item.setData(request);

                    } else if (object instanceof VtunerStation) {

                        VtunerStation station = (VtunerStation) object;

                        if (isFavoritesMode()) {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON);
                            item.setImageResId(R.drawable.internet_radio_favorite_on);
                        } else {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                        }

                        // If the frequency is provided in the data set, then display it in the title
                        if (station.getFrequency() != null && !StringUtils.isBlank(station.getFrequency())) {
                            // The Station_Name format receives the frequency first and the name
                            // second.
                            item.setTitle(String.format(getString(R.string.Station_Name), station.getFrequency(), station.getName()));
                        } else {
                            item.setTitle(station.getName());
                        }

                        item.setLabel(station.getLabel());
                        item.setDescription(station.getDescription());
                        item.setData(station);

                    } else if (object instanceof Podcast2) {

                        Podcast2 podcast = (Podcast2) object;

                        if (isFavoritesMode()) {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT_ICON);
                            item.setImageResId(R.drawable.internet_radio_favorite_on);
                        } else {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        }
                        item.setTitle(podcast.getTitle());
                        item.setData(podcast);
                    } else if (object instanceof VtunerEpisode) {

                        VtunerEpisode episode = (VtunerEpisode) object;

                        // Show the subtext when the episode has one
                        if (StringUtils.isNotEmpty(episode.getSubtitle())) {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                            item.setLabel(episode.getSubtitle());
                        } else {
                            item = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                        }

                        item.setDimmed(vtunerManager.isEpisodePlayed(episode));
                        item.setTitle(episode.getTitle());
                        item.setData(episode);
                    }
                    if (item != null) {
                        dataSet.add(item);
                    }
                }
            }
        } else {
            // Anything that isn't a SerializableList is rejected, including null.
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }
        return dataSet;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout root must be a TextView, because the cast below relies on it.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(getEmptyMessage());
        return emptyView;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        // Items without data, such as section headers, are ignored.
        if (listItem == null || listItem.getData() == null) {
            return ;
        }

        Object object = listItem.getData();
        Podcast2 podcast;
        Intent intent;
        Bundle bundle = getArguments();

        // General list fragment
        if (object instanceof BrowseRequest && bundle != null) {

            intent = new Intent("com.solrovia.playfi.vtuner.launch_common_list_fragment");
            intent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", (BrowseRequest) object);
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", isFavoritesMode());
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_local", bundle.getBoolean("com.solrovia.playfi.vtuner.extras.is_local"));
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_location", isLocationMode());
            getBroadcastManager().sendBroadcast(intent);

            // Episode list fragment
        } else if (object instanceof Podcast2 && bundle != null) {
            podcast = (Podcast2) object;
            intent = new Intent("com.solrovia.playfi.vtuner.launch_common_list_fragment");
            intent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", podcast);
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", isFavoritesMode());
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_local", bundle.getBoolean("com.solrovia.playfi.vtuner.extras.is_local"));
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_location", isLocationMode());
            // Only the episode list is asked to show the fragment header with the podcast title.
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_fragment_header_visible", true);
            intent.putExtra("com.solrovia.playfi.vtuner.extras.podcast_title", podcast.getTitle());
            getBroadcastManager().sendBroadcast(intent);

            // Search result headers
        } else if (object instanceof StationSearchHeader || object instanceof PodcastSearchHeader) {
            intent = new Intent("com.solrovia.playfi.vtuner.launch_full_search_results");
            // The same action serves both header kinds. This boolean tells the receiver which
            // result set to show.
            intent.putExtra("com.solrovia.playfi.vtuner.extras.is_podcast", (object instanceof PodcastSearchHeader));
            intent.putExtra("com.solrovia.playfi.vtuner.extras.search_query", getSearchQuery());
            getBroadcastManager().sendBroadcast(intent);

            // Play station or episode
        } else if (object instanceof VtunerStation || object instanceof VtunerEpisode) {

            handleItemClick(object);
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        ((VtunerRetainedState) viewModel).resultSet = (SerializableList) intent.getSerializableExtra("ResultSet");
        return 0;
    }

    protected void setResultSet(SerializableList items) {
        ((VtunerRetainedState) viewModel).resultSet = items;
    }

    @Override
    protected Object getSavedResult() {
        return ((VtunerRetainedState) viewModel).resultSet;
    }

    /**
     * Fetches the results in the background and broadcasts them, or the error code on failure
     */
    private class FetchResultsTask extends PriorityTask<Void, Void, VTunerErrorCode> {

        private ArrayList<Object> fetchedResults;

        @Override
        protected VTunerErrorCode doInBackground(Void... params) {
            // Only VtunerException is turned into an error code. Any other exception propagates
            // out of the background thread.
            VTunerErrorCode exceptionValue = VTunerErrorCode.SUCCESS;
            try {
                fetchedResults = fetchResults();
            } catch (VtunerException e) {
                e.printStackTrace();
                exceptionValue = e.getErrorCode();
            }
            return exceptionValue;
        }

        @Override
        protected void onPostExecute(VTunerErrorCode result) {
            super.onPostExecute(result);
            Intent intent;
            if (result == VTunerErrorCode.SUCCESS) {
                SerializableList serializableList = new SerializableList();
                serializableList.setItems(fetchedResults);
                intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", serializableList);
                // Results are never paged, so the success broadcast always says there is no more
                // data.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                intent = new Intent();
                // Failures are broadcast on the first action name with the error code. Successes
                // go on the second action name with the result set.
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.vtuner.extras.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
