package com.solrovia.playfi.sdk.vtuner;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.solrovia.playfi.sdk.controller.CertTrustManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.LegacyPlayerHandler;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.StreamingFormat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>The {@link VtunerController} is an internal singleton that provides access to
 * the VTuner API and controls the vTuner playback.</p>
 */
class VtunerController implements PlaybackStateListener, LegacyPlayerHandler {

    private final String logTag = "sdk.vtunersdk";

    private boolean mediaActive;
    private boolean playbackFlag;
    private MediaSourceType playbackSource;
    /**
     * Filled by PositionCheckTask: trackPosition takes PlayerManager.getDuration and trackDuration
     * takes PlayerManager.getState for the same zone.
     */
    private int trackDuration;
    private int trackPosition;
    boolean testRunning;
    /**
     * Toggled by updatePodcastState so its podcast command is sent once per change of player kind;
     * reset to false whenever playPodcastEpisode starts an episode.
     */
    private boolean podcastNotified;
    int playlistIndex;
    /**
     * Maps a favorite station or podcast id to the bookmark URL from the server's favorites
     * listing; fetching that URL is how the remove methods remove it. Created by the first
     * startVtunerSession call.
     */
    private HashMap<String, String> favorites;
    /**
     * Episode id to episode URL for episodes counted as played, mirrored in the
     * AlreadyPlayedEpisode SharedPreferences so the marks survive restarts.
     */
    private HashMap<String, String> alreadyPlayed;
    private VTunerSession client;
    private Context context;
    private Podcast2 currentPodcast;
    private VtunerStation currentStation;
    private VtunerEpisode currentEpisode;
    private TestStationList testStations;
    private BrowseRequest favoritesDirectory;
    private PackageInfo packageInfo;
    private RootDirectory rootDirectory;
    private SharedPreferences playedPrefs;
    private SharedPreferences.Editor playedPrefsEditor;
    private VtunerHelper helper;
    private int favoritesTitleId;
    private final String logPrefix = "PlayFiVtunerSingleton - ";
    protected Timer testTimer;
    /**
     * Shallow copy of the last non-empty favorites listing; loadDirectory returns copies of it
     * instead of going to the network when favorite is false.
     */
    private ArrayList<Object> favoritesCache;
    private VtunerShow currentStationDetails;
    /**
     * True from setPlaying(true) until the next setPlaying(false); while it is true,
     * setCurrentStation and setCurrentPodcast do not call setPlaying again.
     */
    private boolean pending = false;
    VtunerCallback listener;
    /**
     * Guards playback start, the position timer and the test result steps. Java monitors are
     * reentrant, so playPodcastEpisode and playStation can call playUrl while already holding it.
     */
    private Object lock = new Object();
    /**
     * Running average of microphone amplitude for the current test station; handleTrackEnd and
     * finishAutomatedTest count 26 and above as SUCCESS.
     */
    private int averageAudioLevel;
    ZoneId playerHandle;
    boolean audioReady;
    private AudioRecord audioRecord = null;
    private int bufferSize = 0;
    private Thread recordingThread = null;
    /**
     * Volatile because measureAudioLevel reads it on the recording thread while stopRecording2
     * clears it from another thread to end that loop.
     */
    private volatile boolean recording = false;
    /**
     * Queue of stream URLs from the last parsed playlist; playUrl takes the head, and the rest
     * stay queued for the next playUrl call until clearStreamUrls or a new parse empties it.
     */
    Vector<String> streamUrls = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * creates the singleton.
     */
    Handler handler = new Handler();
    Runnable advanceRunnable = new WatchdogCheckTask(this);
    private Timer positionTimer;
    /**
     * Location header from the last redirect seen by detectPlaylistType, or null; playUrl plays it
     * directly for redirect, HLS and DASH results.
     */
    private String redirectUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The test station list, its temp output file, and the reader and writer that
     * startAutomatedTest opens on them; finishAutomatedTest closes both streams and nulls all four
     * fields.
     */
    File stationsFile;
    File tempStationsFile;
    OutputStreamWriter stationsWriter;
    BufferedReader stationsReader;

    // temp used for automated testing
    String[] currentEntry;

    /**
     * Runs until recording turns false. Each pass reads one buffer, averages the absolute 16-bit
     * sample values over the whole buffer and blends that into averageAudioLevel as (old + new) /
     * 2, so recent buffers weigh most: starting from 0, two buffers of amplitude 40 give 20 and
     * then 30.
     */
    final void measureAudioLevel() {
        byte[] tempBuf = new byte[bufferSize];
        byte[] sampleBuf = new byte[2];
        long sum;
        averageAudioLevel = 0;
        int numSamples;
        while (recording) {
            int bufferReadResult = audioRecord.read(tempBuf, 0, bufferSize);
            // A failed read is skipped and the previous average is kept.
            if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
                numSamples = 0;
                sum = 0;
                // Walks the buffer two bytes at a time, one little-endian sample per pair; with
                // stereo input, left and right samples alternate and are summed alike.
                while (numSamples < tempBuf.length) {
                    sampleBuf[0] = tempBuf[numSamples];
                    sampleBuf[1] = tempBuf[numSamples + 1];
                    sum += readSampleAmplitude(sampleBuf);
                    numSamples += 2;
                }
                // Divides by the number of samples, not bytes: a 4096-byte buffer holds 2048
                // samples.
                int amplitude = (int) (sum / (tempBuf.length / 2)); // 2 bytes per amplitude
                averageAudioLevel = (averageAudioLevel + amplitude) / 2;
            }
        }
        VTunerLog.info(logTag, "Average Value " + averageAudioLevel);
    }

    /**
     * Opens the microphone at 44100 Hz, stereo, 16-bit PCM with four times the minimum buffer size
     * computed in startAutomatedTest, then starts capture on a worker thread. If the recorder
     * fails to initialize or to start, the level is forced to 0, which handleTrackEnd later
     * reports as FAILED.
     */
    final void startRecording2() {
        VTunerLog.info("vTuner", " AutomatedTesting - in startRecording() ");
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4);

        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                // Set before the worker thread starts, because measureAudioLevel loops only while
                // it is true.
                recording = true;
                recordingThread = new Thread(new ServiceStartTask(this), "AudioRecorder Thread");
                recordingThread.start();
            } catch (IllegalStateException e) {
                averageAudioLevel = 0;
            }
        } else {
            averageAudioLevel = 0;
        }
    }

    /**
     * Ends capture and frees the recorder. Clearing recording lets the capture loop finish, and
     * the join waits for that thread, so its final average is in place before callers read
     * averageAudioLevel. If stop threw, release is skipped and only the references are dropped.
     */
    private void stopRecording2() {

        VTunerLog.info("vTuner", " AutomatedTesting - in stopRecording() ");

        if (null != audioRecord) {
            recording = false;

            // stop recording and free up resources
            boolean exception = false;
            try {
                audioRecord.stop();
            } catch (IllegalStateException ise) {
                VTunerLog.debug("vTuner", " AutomatedTesting - called stop audio recorder on un initiallized audio recorder.");
                exception = true;
            }

            if (recordingThread != null) {
                try {
                    recordingThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see it.
                    Thread.currentThread().interrupt();
                }
            }

            if (!exception) {
                audioReady = false;
                Timer iso = null;

                // Spins until audioReady is set, here once the recorder reports STATE_INITIALIZED;
                // a one-minute TimeoutFlagTask timer is scheduled on the first pass and cancelled
                // when the state check passes.
                while (true) {
                    if (audioReady) {
                        break;
                    } else {
                        if (iso == null) {
                            TimeoutFlagTask task = new TimeoutFlagTask(this);
                            iso = new Timer();
                            iso.schedule(task, 1000 * 60);
                        }

                        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            iso.cancel();
                            audioReady = true;
                        }
                    }
                }

                audioRecord.release();
            }

            audioRecord = null;
            recordingThread = null;
        }
    }

    /**
     * Appends url, result and level as one tab-separated line to the temp file and flushes at
     * once, so results for finished stations are on disk even if the run stops early. A null field
     * is written as the text null.
     */
    final void writeCurrentEntry() {
        if (stationsWriter != null) {
            try {
                stationsWriter.write(currentEntry[0] + "\t" + currentEntry[1] + "\t" + currentEntry[2] + "\n");
                stationsWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the VtunerHelper instance, creating and initializing it on first use
     *
     * @return VtunerHelper
     */
    private VtunerHelper getHelper() {
        // Built lazily with the stored context, so startVtunerSession must have set the context
        // first.
        if (helper == null) {
            helper = new VtunerHelper(context);
            helper.initialize();
        }
        return helper;
    }

    /**
     * Returns the favorites category as a {@link BrowseRequest}
     *
     * @return BrowseRequest or null if the favorites category was not found or if the data was not initialized
     * @throws VtunerException
     */
    private BrowseRequest getFavoritesDirectory() throws VtunerException {
        // Each root item keyed Favorites (case-insensitive) is stored and loaded from the server,
        // which also refills the favorites map and cache; with several matches the last one is
        // kept. The lookup repeats on later calls for as long as none has been found.
        if (favoritesDirectory == null) {
            List<Object> topObjects = VtunerApi.getRootItems(client);

            for (Object object : topObjects) {
                if (object instanceof BrowseRequest) {
                    BrowseRequest vtunerDirectory = (BrowseRequest) object;

                    if (vtunerDirectory.getKey() != null) {
                        if (vtunerDirectory.getKey().equalsIgnoreCase("Favorites")) {
                            favoritesDirectory = vtunerDirectory;
                            loadDirectory(favoritesDirectory, true);
                        }
                    }
                }
            }
        }
        return favoritesDirectory;
    }

    /**
     * Registers this controller with the zone through a PlayerManager zone command that carries
     * this as its only argument; startVtunerSession and playUrl call it before use.
     */
    protected void attachListener(ZoneId playerHandle) {
        PlayerManager.getInstance().dispatchZoneCommand(playerHandle, 3917400, new Object[]{this});
    }

    /**
     * Removes a station from the favorites category and
     * syncs the favorites cache with the current data
     * present on the server
     *
     * @param station
     * @return String
     * @throws VtunerException
     */
    protected String removeFavoriteStation(VtunerStation station) throws VtunerException {
        // The map holds the bookmark URL from the favorites listing, and fetching it is the
        // removal request. Requires the map created by startVtunerSession.
        String removeURL = favorites.get(station.getId()) != null ? favorites.get(station.getId()) : null;

        if (removeURL == null)
            throw new VtunerException(VTunerErrorCode.STATION_NOT_FAVORITE);

        // A null response skips the refresh, so the map and cache still hold the entry.
        String resultString = VtunerApi.fetchString(client, removeURL);

        if (resultString != null) {
            if (getFavoritesDirectory() != null) {
                List<Object> result = VtunerApi.getDirectoryItems(client, getFavoritesDirectory());
                // Cleared before the rebuild because cacheFavorites only adds ids; without this
                // the removed id would stay in the map.
                favorites.clear();
                cacheFavorites(result);
            }
        }
        return resultString;
    }

    /**
     * Removes a podcast from the favorites category and
     * syncs the favorites cache with the current data
     * present on the server
     *
     * @param podcast
     * @return String
     * @throws VtunerException
     */
    protected String removeFavoritePodcast(Podcast2 podcast) throws VtunerException {
        // Same lookup, request and rebuild as removeFavoriteStation, keyed by podcast id.
        String removeURL = favorites.get(podcast.getId()) != null ? favorites.get(podcast.getId()) : null;

        if (removeURL == null)
            throw new VtunerException(VTunerErrorCode.PODCAST_NOT_FAVORITE);

        String resultString = VtunerApi.fetchString(client, removeURL);

        if (resultString != null) {
            if (getFavoritesDirectory() != null) {
                List<Object> result = VtunerApi.getDirectoryItems(client, getFavoritesDirectory());
                favorites.clear();
                cacheFavorites(result);
            }
        }
        return resultString;
    }

    /**
     * Set up the playback info
     *
     * @return VtunerCommonDataSet
     */
    VtunerCommonDataSet buildPlaybackInfo() {
        // Only episode and podcast are copied; station data is not part of this set.
        VtunerCommonDataSet dataSet = new VtunerCommonDataSet();
        dataSet.setEpisode(currentEpisode);
        dataSet.setPodcast(currentPodcast);
        return dataSet;
    }

    /**
     * Returns the current Podcast Episode
     *
     * @return VtunerEpisode
     */
    protected VtunerEpisode getCurrentEpisode() {
        return currentEpisode;
    }

    /**
     * Returns the current Podcast
     *
     * @return Podcast2
     */
    protected Podcast2 getCurrentPodcast() {
        return currentPodcast;
    }

    /**
     * Returns the current loaded station details
     *
     * @return VtunerShow
     */
    protected VtunerShow getCurrentStationDetails() {
        return currentStationDetails;
    }

    /**
     * Returns the current played station
     *
     * @return VtunerStation
     */
    protected VtunerStation getCurrentStation() {
        return currentStation;
    }

    int getStreamUrlCount() {
        // Zero when no playlist has been parsed yet.
        return streamUrls != null ? streamUrls.size() : 0;
    }

    ZoneId getPlayerHandle() {
        // Falls back to the controller's default zone while no playback has set a zone.
        return playerHandle != null ? playerHandle : PlayFiController.getInstance().getDefaultZone();
    }

    /**
     * Checks if the testing station file is available
     *
     * @return true if available
     */
    protected boolean isTestStationFileAvailable() {
        String state = Environment.getExternalStorageState();
        // The test list lives in a hidden .solrovia folder at the external storage root; storage
        // that is not mounted counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(state) && new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia", "vTuner_test_stations.txt").exists();
    }

    /**
     * Sets the device id of the session from a hash of the account identifier
     */
    protected void sendAccountHash() {
        // Compute the device ID
        String deviceID = computeAccountHash();
        // The hash is null without the GET_ACCOUNTS permission or when hashing fails, and is then
        // passed on as null.
        if (client != null)
            client.setDeviceId(deviceID);
    }

    void startPositionTimer() {
        synchronized (lock) {
            // Only one timer runs at a time: a second start is ignored, and stopPositionTimer
            // clears the field so a later start creates a fresh Timer.
            if (positionTimer == null) {
                TimerTask task = new PositionCheckTask();
                positionTimer = new Timer();
                // First check after 500 ms, then every 500 ms on the Timer's own thread.
                positionTimer.schedule(task, 500, 500);
            }
        }
    }

    void stopPositionTimer() {
        synchronized (lock) {
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer = null;
            }
        }
    }

    /**
     * Marks the current episode as played once it nears its end. A tick acts only when the zone is
     * playing and isShuffling is true. For a podcast source, when trackDuration minus
     * trackPosition is 60 or less (1800 - 1745 = 55 qualifies) and the episode is not yet in
     * alreadyPlayed, the episode is persisted and a local reload intent is broadcast. Any other
     * source kind stops the timer.
     */
    class PositionCheckTask extends TimerTask {
        @Override
        public void run() {
            PlayerManager player = PlayerManager.getInstance();
            if (player.isPlaying(playerHandle)) {
                if (player.isShuffling(playerHandle)) {
                    MediaSourceType sourcekind = player.getSourceKind(playerHandle);
                    if (sourcekind == MediaSourceType.VTUNER_PODCAST) {
                        trackPosition = player.getDuration(playerHandle);
                        trackDuration = player.getState(playerHandle);
                        if (trackDuration != 0) {
                            // The alreadyPlayed check keeps this from firing again on every tick
                            // during the last minute.
                            if (((trackDuration - trackPosition) <= 60) && currentEpisode != null && currentEpisode.getId() != null && alreadyPlayed.get(currentEpisode.getId()) == null) {
                                markEpisodePlayed(currentEpisode.getId(), currentEpisode.getUrl());
                                if (context != null) {
                                    // Sent through LocalBroadcastManager, so only receivers inside
                                    // this app process get it.
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.solrovia.playfi.sdk.vtuner_reload_podcast_list_on_end_of_track"));
                                }
                            }
                        }
                    } else {
                        stopPositionTimer();
                    }
                }
            }
        }
    }

    /**
     * Initiates vtuner session
     *
     * @param context context used to read resources
     * @param stringID resource id of the favorites title
     * @return boolean - true if the device language is supported
     */
    protected boolean startVtunerSession(final Context context, int stringID) {
        // Registration and the analytics event happen on every call, before the one-time setup
        // below.
        attachListener(PlayFiController.getInstance().getDefaultZone());

        VTunerLog.info(logTag, logPrefix + " reporting vTuners entry ");
        PlayFiController.getInstance().logAnalyticsEvent("vTuner",
                "entry",
                (context != null) ? context.getPackageName() : null,
                PlayFiController.getInstance().getZoneIndex(PlayFiController.getInstance().getDefaultZone()));

        boolean success = false;

        // One-time setup: only the first call stores the context and creates the session,
        // favorites map and played-episode map; later calls with another context keep the first
        // one.
        if (null == this.context) {
            this.context = context;
            favorites = new HashMap<>();
            client = new VTunerSession();

            try {
                // Package info supplies the app version sent to the service; if the lookup fails,
                // the version falls back to 1.0 below.
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
            }

            try {
                playedPrefs = this.context.getSharedPreferences("AlreadyPlayedEpisode", Context.MODE_PRIVATE);
                playedPrefsEditor = playedPrefs.edit();
                alreadyPlayed = new HashMap<>();

                // Copies every stored episode id and URL; on any failure the map starts empty
                // rather than null, so later lookups still work.
                HashMap<String, String> prefData = (HashMap<String, String>) playedPrefs.getAll();
                Set<String> keys = prefData.keySet();

                for (String key : keys) {
                    alreadyPlayed.put(key, prefData.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                alreadyPlayed = new HashMap<>();
            }
        }

        // Stored on every call, so the latest caller's resource id is the one loadTopLevelItems
        // reads.
        this.favoritesTitleId = stringID;
        if (client != null) {
            String versionName = (packageInfo != null) ? packageInfo.versionName : "1.0";
            String hardwareVersionName = "1.0";

            ZoneId zone = PlayFiController.getInstance().getDefaultZone();

            if (PlayFiController.getInstance().getZoneDevice(zone) != null) {
                // Uses the zone device's lowest ranked name as the hardware version; without a
                // device it stays 1.0.
                hardwareVersionName = PlayFiController.getInstance().getZoneDevice(zone).getLowestRankedName();
            }

            String language = Locale.getDefault().getLanguage();

            VTunerLog.info(logTag, logPrefix + " hardwareVersionName : " + hardwareVersionName + ", current language " + language);
            success = true;
            Language currentLanguageCode;

            // Only these languages map to a service language; anything else falls back to English
            // and makes the method return false. Chinese splits by country: zh with TW is
            // traditional, every other zh locale is simplified.
            if (language.equals("fr"))
                currentLanguageCode = Language.FRENCH;
            else if (language.equals("en"))
                currentLanguageCode = Language.ENGLISH;
            else if (language.startsWith("zh")) {
                if (Locale.getDefault().getCountry().equals("TW"))
                    currentLanguageCode = Language.CHINESE_TRADITIONAL;
                else
                    currentLanguageCode = Language.CHINESE_SIMPLIFIED;
            } else if (language.equals("ja"))
                currentLanguageCode = Language.JAPANESE;
            else if (language.equals("ko"))
                currentLanguageCode = Language.KOREAN;
            else if (language.equals("de"))
                currentLanguageCode = Language.GERMAN;
            else if (language.equals("it"))
                currentLanguageCode = Language.ITALIAN;
            else if (language.equals("es"))
                currentLanguageCode = Language.SPANISH;
            else if (language.equals("pt"))
                currentLanguageCode = Language.PORTUGUESE;
            else if (language.equals("nl"))
                currentLanguageCode = Language.DUTCH;
            else if (language.equals("ru"))
                currentLanguageCode = Language.RUSSIAN;
            else {
                currentLanguageCode = Language.ENGLISH;
                success = false;
            }

            client.configure(null, versionName, hardwareVersionName, currentLanguageCode);

            // Raw offset in hours as a float string, without daylight saving: 19800000 ms gives
            // 5.5, and -28800000 ms gives -8.0.
            String offset = String.valueOf((float) TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
            client.setToken(offset);

            // Builds and initializes the helper now rather than on the first bookmark lookup.
            helper = getHelper();
        }
        return success;
    }

    /**
     * Clears all stream urls
     */
    protected void clearStreamUrls() {
        if (streamUrls != null) {
            streamUrls.removeAllElements();
        }
    }

    /**
     * Play an episode of a podcast
     *
     * @param podcast
     * @param episode
     * @return FileCheckError
     */
    FileCheckError playPodcastEpisode(Podcast2 podcast, VtunerEpisode episode, ZoneId playerHandle) {
        // Starts an episode on a zone under the controller lock. Before switching, the position of
        // a podcast still playing or paused on the previous zone is saved under the old episode.
        // The stream then goes through playUrl and, on success, this podcast and episode become
        // current and a saved bookmark is restored. On failure the current station, podcast and
        // episode stay as they were.
        synchronized (lock) {
            FileCheckError result = FileCheckError.INVALID_URL;
            // Leftover URLs from an earlier playlist must go, or playUrl would play them instead
            // of this episode.
            clearStreamUrls();
            podcastNotified = false;
            String streamURL;

            if (episode == null || podcast == null)
                return result;

            if (this.playerHandle != null) {
                if (PlayerManager.getInstance().isPlaying(this.playerHandle) || PlayerManager.getInstance().isPaused(this.playerHandle)) {
                    PlayerManager player = PlayerManager.getInstance();
                    MediaSourceType sourcekind = player.getSourceKind(this.playerHandle);
                    if (sourcekind == MediaSourceType.VTUNER_PODCAST) {
                        int av = player.getDuration(this.playerHandle);
                        // Runs before currentEpisode is replaced, so the position is stored under
                        // the episode that was playing.
                        hasStationEntry(av);
                    }
                }
            }

            // The alternate URL, when present, wins over the main one.
            if (episode.getAlternateUrl() != null) {
                streamURL = episode.getAlternateUrl();
            } else {
                streamURL = episode.getUrl();
            }
            // Sets pending and registers the metadata listener before the stream starts; pending
            // also keeps the setters below from calling setPlaying again.
            setPlaying(true, playerHandle);
            result = playUrl(streamURL, null, podcast.getName(), episode.getTitle(), episode.getDescription(), podcast.getImageUrl(), MediaSourceType.VTUNER_PODCAST, buildPresetExtra((Object) podcast), playerHandle);

            if (result == FileCheckError.NO_ERROR) {
                // Clears the station, sets the episode (restarting the position timer) and the
                // podcast (setting the source kind to podcast); station details are cleared
                // separately because setCurrentStation(null) leaves them untouched.
                setCurrentStation(null, playerHandle);
                setCurrentEpisode(episode);
                setCurrentPodcast(podcast, playerHandle);
                setMediaActive(true);
                setCurrentStationDetails(null);
                // A stored position of 0, or none, plays from the start; for a stored 754 the code
                // waits for the player and then seeks to 754.
                int positionToSeekTo = getBookmarkPosition(episode.getId());
                if (positionToSeekTo > 0) {
                    // Polls every 100 ms, still holding the lock, until the zone reports
                    // isShuffling or isPaused, and only then seeks; other calls that need the lock
                    // wait meanwhile.
                    while (true) {
                        if (!PlayerManager.getInstance().isShuffling(playerHandle)) {
                            if (!PlayerManager.getInstance().isPaused(playerHandle)) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else
                                break;
                        } else
                            break;
                    }
                    VTunerLog.info(logTag, logPrefix + "==>>>> Before Seek timeInSec =  " + positionToSeekTo);

                    PlayerManager.getInstance().seekTo(positionToSeekTo, playerHandle);
                }
            }
            return result;
        }
    }

    /**
     * Plays content from a given URL
     *
     * @param url
     * @return FileCheckError
     */
    FileCheckError playUrl(final String url, final String trackTitle, final String artistName, final String album, final String genreString, final String logoURL, final MediaSourceType podcastKind, final String presetExtra, final ZoneId playerHandle) {
        // Validates and resolves a URL, then starts it on the zone. Only mms, mmsh, rtsp, http and
        // https schemes pass, and http(s) URLs are normalized through java.net.URL. A URL still
        // queued from an earlier playlist takes precedence over the given one. Otherwise the URL
        // is probed: playlists are expanded and their first entry played, a timeout gives
        // ERROR_IN_CHECKTYPE, and an unknown type plays the URL as given.
        synchronized (lock) {
            if (url == null)
                return FileCheckError.INVALID_URL;

            String currentURL = url;
            int playlistResult = 0;
            String finalURL = url;

            attachListener(playerHandle);

            if (!(currentURL.startsWith("mms://") || currentURL.startsWith("http://")
                    || currentURL.startsWith("https://") || currentURL.startsWith("mmsh://")
                    || currentURL.startsWith("rtsp://")))
                return FileCheckError.INVALID_URL;

            if (currentURL.startsWith("http://") || currentURL.startsWith("https://")) {
                try {
                    URL uri = new URL(currentURL);
                    finalURL = uri.toExternalForm();
                } catch (MalformedURLException e) {
                    return FileCheckError.INVALID_URL;
                }
            }

            // Queued URLs are used one per call: an ASX list with three entries plays the first
            // now, and the next playUrl call that does not clear the queue, such as the one in
            // startPlayback, plays the second.
            if (getStreamUrlCount() > 0) {
                currentURL = streamUrls.remove(0);
            } else if ((playlistResult = detectPlaylistType(finalURL)) > 0) {
                // For redirect, HLS and DASH results, a redirect target from the probe is played
                // directly; without one, parsePlaylistByType only empties the queue and the
                // normalized URL is played.
                if ((playlistResult == 1 || playlistResult == 6 || playlistResult == 7) && redirectUrl != null) {
                    currentURL = redirectUrl;
                } else {
                    parsePlaylistByType(finalURL, playlistResult);
                    if (getStreamUrlCount() == 0) {
                        currentURL = finalURL;
                    } else {
                        currentURL = streamUrls.remove(0);
                    }
                }
            } else if (playlistResult == -1) {
                return FileCheckError.ERROR_IN_CHECKTYPE;
            } else {
                currentURL = finalURL;
            }

            // Passes both the URL actually streamed and the normalized URL the caller asked for.
            FileCheckError result = PlayerManager.getInstance().startStream(currentURL, trackTitle, finalURL, null, artistName, album, genreString, logoURL, podcastKind, presetExtra, playerHandle);
            if (result != FileCheckError.NO_ERROR) {
                return result;
            }
        }
        return FileCheckError.NO_ERROR;
    }

    /**
     * Serializes podcast identity and URLs to JSON for the player preset. Each URL gets the
     * session's suffix through VtunerApi and falls back to the raw value when that yields null. A
     * station gives the empty object {}, a null argument gives null, and a JSON failure also gives
     * null.
     */
    String buildPresetExtra(Object object) {
        String extras = null;
        if (object != null) {
            try {
                JSONObject jsonObj = new JSONObject();

                if (object instanceof Podcast2) {
                    Podcast2 podcast = (Podcast2) object;

                    URL url1 = VtunerApi.buildUrl(podcast.getUrl(), client.getUrlSuffix());
                    String podcastURL = (url1 != null) ? url1.toString() : podcast.getUrl();

                    url1 = VtunerApi.buildUrl(podcast.getBackupUrl(), client.getUrlSuffix());
                    String backupPodcastURL = (url1 != null) ? url1.toString() : podcast.getBackupUrl();

                    // The bookmark URL is joined to the suffix by plain string concatenation,
                    // unlike the two URLs above.
                    url1 = VtunerApi.convertToUrl(podcast.getBookmarkUrl() + client.getUrlSuffix());
                    String bookmarkURL = (url1 != null) ? url1.toString() : podcast.getBookmarkUrl();

                    jsonObj.put("ShowOnDemandID", podcast.getId());
                    jsonObj.put("ShowOnDemandName", podcast.getName());
                    jsonObj.put("ShowOnDemandURL", podcastURL);
                    jsonObj.put("ShowOnDemandURLBackUp", backupPodcastURL);
                    jsonObj.put("Bookmark", bookmarkURL);
                    jsonObj.put("Logo", podcast.getLogo());
                    jsonObj.put("LogoPl", podcast.getPlaylistLogo());
                } else if (object instanceof VtunerStation) {

                }

                extras = jsonObj.toString();
                VTunerLog.info(logTag, "preset extra: " + extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extras;
    }

    @SneakyThrows
    protected boolean startAutomatedTest(TestStationList vtunerAutoStation) {
        // Prepares a test run. Returns false for a null list, unmounted storage, a missing
        // .solrovia folder or an empty station file, and true when the station file has data; the
        // reader then stands at the first station line. A missing station file rethrows
        // FileNotFoundException, which @SneakyThrows lets escape without a throws clause.
        if (vtunerAutoStation == null) {
            return false;
        }
        // Keep Screen On is forced on only when it is off. playbackFlag remembers this for
        // finishAutomatedTest.
        playbackFlag = PlayerManager.getInstance().isKeepScreenOn();
        if (!playbackFlag)
            PlayerManager.getInstance().setKeepScreenOn(!playbackFlag);
        playlistIndex = 0;
        testRunning = false;
        recording = false;
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) || !(new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia").exists())) {
            return false;
        }

        testStations = vtunerAutoStation;
        // Minimum capture buffer for 44100 Hz stereo 16-bit; startRecording2 allocates four times
        // this, and measureAudioLevel reads this many bytes per pass.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        VTunerLog.info("vTuner", " AutomatedTesting - min buffer size = " + bufferSize);

        stationsFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia/", "vTuner_test_stations.txt");
        tempStationsFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia/", "vTuner_test_stations_temp.txt");
        // Also switches the playback source to the automated test kind, which routes later
        // setPlaying(false) calls to the test branch.
        setCurrentEntry(new String[3]);

        try {
            stationsReader = new BufferedReader(new FileReader(stationsFile));
            // Opened with append false, so earlier temp output is discarded.
            stationsWriter = new OutputStreamWriter(new FileOutputStream(tempStationsFile, false), "UTF8");

            if (stationsFile != null && stationsFile.length() > 0) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException ex) {
            throw ex;
        }

        return false;
    }

    /**
     * Returns the singleton instance of the controller.
     *
     * @return VtunerController
     */
    static synchronized VtunerController getInstance() {
        // The holder class is initialized on first access, so the JVM's class initialization
        // creates the instance lazily and only once.
        return VtunerController.SingletonHolder.instance;
    }

    /**
     * The cast requires result to be an ArrayList, and the copy is shallow, so cache entries are
     * the same objects as in the listing. Ids already in the map keep their earlier URL, and
     * entries gone from the server stay unless the caller clears the map first, as the remove
     * methods do.
     */
    private void cacheFavorites(List<Object> result) {
        favoritesCache = (ArrayList<Object>) ((ArrayList<Object>) result).clone();

        for (int i = 0; i < result.size(); i++) {
            Object object = result.get(i);
            if (object instanceof VtunerStation) {
                VtunerStation vtunerStation = (VtunerStation) object;
                if (favorites.get(vtunerStation.getId()) == null)
                    favorites.put(vtunerStation.getId(), vtunerStation.getBookmarkUrl());
            } else if (object instanceof Podcast2) {
                Podcast2 podcast = (Podcast2) object;
                if (favorites.get(podcast.getId()) == null)
                    favorites.put(podcast.getId(), podcast.getBookmarkUrl());
            }
        }
    }

    /**
     * Stops the station list, drops any pending WatchdogCheckTask post, sends the same zone
     * command as setPlayingWithError(false) and then runs finishAutomatedTest to record the
     * current result.
     */
    final void stopAutomatedTest() {
        if (testStations != null) {
            testStations.stop();
        }

        if (advanceRunnable != null) {
            handler.removeCallbacks(advanceRunnable);
        }

        PlayerManager.getInstance().dispatchZoneCommand(playerHandle != null ? playerHandle : PlayFiController.getInstance().getDefaultZone(), 9932679, new Object[0]);

        finishAutomatedTest();
    }

    /**
     * Closes both streams, then replaces the station list with the temp output by deleting the
     * original and renaming the temp file, and points both fields at the standard paths again.
     */
    final void closeStationFiles() {
        if (stationsWriter != null) {
            try {
                stationsWriter.close();
                stationsWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (stationsReader != null) {
            try {
                stationsReader.close();
                stationsReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs only while both File fields are set; finishAutomatedTest nulls them.
        if (stationsFile != null && tempStationsFile != null) {
            stationsFile.delete();
            tempStationsFile.renameTo(stationsFile);
            stationsFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia/", "vTuner_test_stations.txt");
            tempStationsFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.solrovia/", "vTuner_test_stations_temp.txt");
        }
    }

    /**
     * Ends a test run in a fixed order: stop capture so averageAudioLevel is final, restore Keep
     * Screen On, cancel the pending advance, send the zone command, then write the current
     * station's result and copy every unread line of the station list unchanged into the temp
     * file, so untested stations stay listed. Finally all test state and streams are reset.
     */
    protected void finishAutomatedTest() {
        if (recording) {
            stopRecording2();

            if (testTimer != null) {
                testTimer.cancel();
            }

        }

        // playbackFlag false means startAutomatedTest forced Keep Screen On, so only then is it
        // switched back off.
        if (!playbackFlag) {
            PlayerManager.getInstance().setKeepScreenOn(playbackFlag);
        }

        if (advanceRunnable != null) {
            handler.removeCallbacks(advanceRunnable);
        }

        PlayerManager.getInstance().dispatchZoneCommand(playerHandle != null ? playerHandle : PlayFiController.getInstance().getDefaultZone(), 9932679, new Object[0]);

        if (stationsWriter != null && stationsReader != null) {
            try {
                // 26 is the pass threshold: a level of 25 writes FAILED with 25, a level of 26
                // writes SUCCESS with 26.
                currentEntry[1] = (averageAudioLevel < 26) ? "FAILED" : "SUCCESS";
                currentEntry[2] = "" + averageAudioLevel;
                writeCurrentEntry();

                String currentTrackLine = null;

                // Copies the stations not yet played, one line each, after the current result.
                while ((currentTrackLine = stationsReader.readLine()) != null) {
                    stationsWriter.write(currentTrackLine + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // reset all of the preferences to defaults:
        playlistIndex = 0;
        testRunning = false;
        stationsFile = null;
        tempStationsFile = null;

        if (stationsWriter != null) {
            try {
                stationsWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stationsWriter = null;
        }
        if (stationsReader != null) {
            try {
                stationsReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stationsReader = null;
        }
    }

    /**
     * Acts only for podcast playback: asks prepareTrack which player applies and sends the podcast
     * command when that kind has changed. Moving to a non-DefaultPlayer with no notice sent sets
     * podcastNotified; moving back to a DefaultPlayer with a notice sent clears it. Returns true
     * only when a command was sent.
     */
    boolean updatePodcastState() {
        MediaSourceType sourcekind = playbackSource;
        if (sourcekind != null) {
            if (sourcekind == MediaSourceType.VTUNER_PODCAST) {
                PlayerBase player = prepareTrack(sourcekind, true, playerHandle);
                boolean advanceOnError = player instanceof DefaultPlayer;

                if (!advanceOnError && !podcastNotified) {
                    PlayerManager.getInstance().dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playerHandle});
                    podcastNotified = true;
                    return true;
                } else if (advanceOnError && podcastNotified) {
                    PlayerManager.getInstance().dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playerHandle});
                    podcastNotified = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a list of top level items that are obtained directly
     * from the VTuner system
     *
     * @return List<Object
     * @throws VtunerException
     */
    protected List<Object> loadTopLevelItems() throws VtunerException {
        // Besides returning the root items, remembers the RootDirectory for search and loads the
        // Favorites directory from the server, which fills the favorites map and cache as a side
        // effect. The log line reads a string resource, so startVtunerSession must already have
        // set context and favoritesTitleId.
        List<Object> result = VtunerApi.getRootItems(client);

        for (Object directory : result) {
            if (directory instanceof BrowseRequest) {
                VTunerLog.warning(logTag, logPrefix + "return top level items --  ( ( VtunerDirectory )object ).getVtunerDirectoryTitle() == " + ((BrowseRequest) directory).getTitle() + ", mContext.getResources().getString( mFavoritesStringID )==" + context.getResources().getString(favoritesTitleId) + ", mFavoritesStringID==" + favoritesTitleId);
            }

            if (directory instanceof RootDirectory) {
                rootDirectory = (RootDirectory) directory;
            } else if (directory instanceof BrowseRequest) {
                BrowseRequest vtunerDirectory = (BrowseRequest) directory;

                if (vtunerDirectory.getKey() != null) {
                    if (vtunerDirectory.getKey().equalsIgnoreCase("Favorites")) {
                        favoritesDirectory = vtunerDirectory;
                        loadDirectory(favoritesDirectory, true);
                    }
                }
            }
        }

        // Logs the default zone's device group id as an analytics event when a device is present.
        DeviceGroup device = PlayFiController.getInstance().getZoneDevice(PlayFiController.getInstance().getDefaultZone());
        if (device != null) {
            PlayFiController.getInstance().logAnalyticsEvent("vTuner", "Device ID", device.getGroupId(), 0);
        }

        return result;
    }

    /**
     * Returns a list of directories that contain the search results
     *
     * @param query String - The search query
     * @return List
     * @throws VtunerException
     */
    protected List<Object> getDirectoryItems(String query, boolean favorite) throws VtunerException {
        // Search needs the root directory; it is fetched once and then reused from the field.
        if (rootDirectory == null) {
            // Make a call to the top level to get the root directory
            rootDirectory = findRootDirectory();
        }

        return VtunerApi.searchAll(client, rootDirectory, query, favorite);
    }

    /**
     * Returns the root directory category
     *
     * @return RootDirectory
     */
    @SneakyThrows
    private RootDirectory findRootDirectory() {
        // Takes the first RootDirectory among the root items, or null if there is none;
        // @SneakyThrows lets a VtunerException from the network call pass through undeclared.
        RootDirectory root = null;

        for (Object object : VtunerApi.getRootItems(client)) {
            if (object instanceof RootDirectory) {
                root = (RootDirectory) object;
                break;
            }
        }

        return root;
    }

    /**
     * Returns a list of items containing the search results
     *
     * @param query    String - The search query
     * @param favorite boolean
     * @return List
     * @throws VtunerException
     */
    protected List<Object> loadSearchResults(String query, boolean favorite) throws VtunerException {
        if (rootDirectory == null) {
            // Make a call to the top level to get the root directory
            rootDirectory = findRootDirectory();
        }

        // Same lazy root lookup as getDirectoryItems, but the search goes through
        // VtunerApi.searchPreview.
        return VtunerApi.searchPreview(client, rootDirectory, query, favorite);
    }

    /**
     * Returns a list of child items for a given directory element object
     *
     * @param directory - The load request object
     * @param favorite  boolean - true to load the favorites from the server instead of the cache
     * @return List
     * @throws VtunerException
     */
    protected List<Object> loadDirectory(BrowseRequest directory, boolean favorite) throws VtunerException {
        List<Object> result;

        // With favorite false and a cached favorites listing, a copy of the cache is returned
        // without a network call; it is a copy so callers can change the list without touching the
        // cache.
        if (!favorite && directory.getKey() != null) {
            if (directory.getKey().equalsIgnoreCase("Favorites") && favoritesCache != null) {
                result = (ArrayList<Object>) favoritesCache.clone();
                return result;
            }
        }

        result = VtunerApi.getDirectoryItems(client, directory);
        // Only a non-empty Favorites result refreshes the cache; an empty or null one leaves the
        // previous cache and map in place.
        if (result != null && result.size() > 0) {
            if (directory.getKey() != null) {
                if (directory.getKey().equalsIgnoreCase("Favorites")) {
                    cacheFavorites(result);
                }
            }
        }

        return result;
    }

    /**
     * Returns the items of a specific category
     *
     * @param category - The category to load the items for
     * @return List
     * @throws VtunerException
     */
    protected List<Object> loadCategory(Category2 category) throws VtunerException {
        return VtunerApi.getListItems(client, category);
    }

    /**
     * Adds a {@link VtunerStation} to the favorites library.
     *
     * @param station - The station to be added
     * @return String - The result of the favorite command
     * @throws VtunerException
     */
    protected String addFavoriteStation(VtunerStation station) throws VtunerException {
        // A station that is already a favorite is rejected before any request.
        if (isStationFavorite(station))
            throw new VtunerException(VTunerErrorCode.STATION_ALREADY_FAVORITE);
        else {
            VTunerLog.info(logTag, logPrefix + "BookmarkUrl : " + station.getBookmarkUrl());
        }

        VTunerLog.info(logTag, logPrefix + "about to make network call for  addFavorite( vtunerStation ): ");
        // Fetching the station's bookmark URL is the add request.
        String resultString = VtunerApi.fetchString(client, station.getBookmarkUrl());

        VTunerLog.info(logTag, logPrefix + "addFavorite( vtunerStation ) just retuned response : " + resultString);

        if (resultString != null) {
            if (getFavoritesDirectory() != null) {
                VTunerLog.info(logTag, logPrefix + "about to refill the favorite list");
                List<Object> result = VtunerApi.getDirectoryItems(client, getFavoritesDirectory());
                // The map is not cleared here: cacheFavorites adds the new id and keeps the
                // existing ones.
                cacheFavorites(result);
                VTunerLog.info(logTag, logPrefix + "favorite list refilled");
            }
        }

        return resultString;
    }

    /**
     * Adds a {@link Podcast2} to the favorites library.
     *
     * @param podcast - The podcast to be added
     * @return String - The result of the favorite command
     * @throws VtunerException
     */
    protected String addFavoritePodcast(Podcast2 podcast) throws VtunerException {
        // Same flow as addFavoriteStation, keyed by podcast id.
        if (isPodcastFavorite(podcast))
            throw new VtunerException(VTunerErrorCode.PODCAST_ALREADY_FAVORITE);

        String resultString = VtunerApi.fetchString(client, podcast.getBookmarkUrl());

        if (resultString != null) {
            if (getFavoritesDirectory() != null) {
                List<Object> result = VtunerApi.getDirectoryItems(client, getFavoritesDirectory());
                cacheFavorites(result);
            }
        }

        return resultString;
    }

    /**
     * Play a {@link VtunerStation}
     *
     * @param station The station to play
     */
    FileCheckError playStation(VtunerStation station, final ZoneId playerHandle) {
        // Starts a radio station on a zone under the controller lock, first saving a podcast's
        // position if one is playing or paused. On success the station becomes current and the
        // podcast and episode are cleared, which also stops the position timer.
        synchronized (lock) {
            FileCheckError result = FileCheckError.INVALID_URL;
            String finalURL = null;
            clearStreamUrls();

            if (station == null)
                return result;

            if (this.playerHandle != null) {
                if (PlayerManager.getInstance().isPlaying(this.playerHandle) || PlayerManager.getInstance().isPaused(this.playerHandle)) {
                    PlayerManager player = PlayerManager.getInstance();
                    MediaSourceType sourcekind = player.getSourceKind(this.playerHandle);
                    if (sourcekind == MediaSourceType.VTUNER_PODCAST) {
                        int av = player.getDuration(this.playerHandle);
                        hasStationEntry(av);
                    }
                }
            }

            // A preferred stream URL that is null, empty or only whitespace is skipped in favour
            // of the plain stream URL.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(station.getPreferredStreamUrl())) {
                finalURL = station.getPreferredStreamUrl();
            } else {
                finalURL = station.getStreamUrl();
            }

            // Large logo first, small logo as fallback.
            String logoUrl = station.getLargeLogoUrl();
            if (logoUrl == null) {
                logoUrl = station.getLogoUrl();
            }

            result = playUrl(finalURL, station.getName(), station.getName(), station.getDescription(), station.getGenre(), logoUrl, MediaSourceType.VTUNER_RADIO, buildPresetExtra((Object) station), playerHandle);
            if (result == FileCheckError.NO_ERROR) {
                setMediaActive(true);
                // setCurrentStation also fetches the station details over the network while the
                // lock is held.
                setCurrentStation(station, playerHandle);
                setCurrentEpisode(null);
                setCurrentPodcast(null, playerHandle);
            }
            return result;
        }
    }

    /**
     * Checks whether the station is among the favorites
     */
    protected boolean isStationFavorite(VtunerStation station) {
        // A station counts as favorite only if it has a bookmark URL and its id is in the
        // favorites map; null gives false.
        if (station != null) {
            if (station.getBookmarkUrl() != null) {
                VTunerLog.info(logTag, logPrefix + "BookmarkUrl : " + station.getBookmarkUrl());

                if (favorites.get(station.getId()) != null) {
                    VTunerLog.info(logTag, logPrefix + station.getName() + " is favorite returning true");
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isPodcastFavorite(Podcast2 podcast) {
        if (podcast != null) {
            if (podcast.getBookmarkUrl() != null) {
                VTunerLog.info(logTag, logPrefix + "BookmarkUrl : " + podcast.getBookmarkUrl());

                if (favorites.get(podcast.getId()) != null) {
                    VTunerLog.info(logTag, logPrefix + podcast.getName() + " is favorite returning true");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the current playback source
     *
     * @return MediaSourceType
     */
    MediaSourceType getPlaybackSource() {
        return playbackSource;
    }

    /**
     * Returns the podcast episodes of a given podcast
     *
     * @param podcast The podcast to get the episodes for
     * @return List<Object>
     */
    protected List<Object> getPodcastEpisodes(Podcast2 podcast) throws VtunerException {
        return VtunerApi.getEpisodes(client, podcast);
    }

    /**
     * Reloads the given Podcast and returns the resulting podcast
     *
     * @param podcast
     * @return Podcast2
     */
    Podcast2 refreshPodcast(Podcast2 podcast) throws VtunerException {
        podcast = VtunerApi.getPodcast(client, podcast);
        return podcast;
    }

    /**
     * Reloads the given {@link VtunerStation} and returns
     * the associated information.
     *
     * @param station
     * @return VtunerStation
     */
    VtunerStation refreshStation(VtunerStation station) throws VtunerException {
        station = VtunerApi.getStation(client, station);
        return station;
    }

    // Converts a byte array to an upper-case hex string
    private String toHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first: 0xAB gives AB, and -1 masked to 255
        // gives FF, so a 20-byte SHA-1 digest gives 40 characters.
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    // compute an account hash value based on the user's account information
    private String computeAccountHash() {
        // SHA-1 of the UTF-8 bytes of the account identifier, as 40 upper-case hex digits; null
        // when no identifier is available or any step throws.
        byte[] sha1Hash = null;
        try {
            String accountHash = obtainAccountIdentifier();
            if (accountHash != null) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(accountHash.getBytes("UTF-8"));
                sha1Hash = md.digest();
            }
        } catch (Exception e) {
            VTunerLog.debug("", "an exception occurred.. exception = " + e);
        }

        return sha1Hash != null ? toHex(sha1Hash) : null;
    }

    // returns the first account e-mail address, or the device MAC address without colons
    @SuppressLint("MissingPermission")
    private String obtainAccountIdentifier() {
        // Without GET_ACCOUNTS nothing is returned, not even the MAC fallback.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            return null;

        String possibleEmail = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        // The first account whose name matches the e-mail pattern wins.
        for (Account account : accounts) {
            if (null != account && emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
                VTunerLog.info(logTag, logPrefix + "obtainLoggedInEmailAddressOrOurDevicesMacAddress() " + possibleEmail);
                return possibleEmail;
            }
        }

        VTunerLog.info(logTag, logPrefix + "obtainLoggedInEmailAddressOrOurDevicesMacAddress() no account?  " + PlayFiController.getInstance().getMacAddress().replaceAll(":", ""));

        // Colons are stripped, so six colon-separated pairs become 12 hex characters.
        return PlayFiController.getInstance().getMacAddress().replaceAll(":", "");
    }

    /**
     * Service languages handed to VTunerSession.configure; each constant carries a fixed numeric
     * code from 1 to 12.
     */
    protected enum Language {
        FRENCH(1),
        ENGLISH(2),
        CHINESE_TRADITIONAL(3),
        CHINESE_SIMPLIFIED(4),
        JAPANESE(5),
        KOREAN(6),
        PORTUGUESE(7),
        GERMAN(8),
        DUTCH(9),
        ITALIAN(10),
        SPANISH(11),
        RUSSIAN(12);

        private int code;

        Language(int code) {
            this.code = code;
        }
    }

    /**
     * Moves on to the next test station on a worker thread
     */
    public void showNextURL(ZoneId playerHandle) {
        // Returns at once; the UrlVerifyTask runs on its own thread, which does not hold any lock
        // the caller holds.
        new Thread(new UrlVerifyTask(this, playerHandle)).start();
    }

    /**
     * Sets up the current station info
     *
     * @param station    VtunerStation
     * @param playHandle playback zone
     */
    protected void setCurrentStation(VtunerStation station, final ZoneId playHandle) {
        // Station details are fetched synchronously; a VtunerException is swallowed and leaves the
        // details null. A null station leaves the details untouched, so callers clear them
        // separately.
        if (station != null && station.getId() != null) {
            VtunerShow stationDetails = null;
            try {
                stationDetails = VtunerApi.getStationDetails(client, station);
            } catch (VtunerException e) {
            }
            setCurrentStationDetails(stationDetails);
        }
        currentStation = station;
        // Overwrites the controller-wide zone, even when station is null.
        playerHandle = playHandle;
        if (station != null) {
            setPlaybackSource(MediaSourceType.VTUNER_RADIO);
            // Only when no setPlaying(true) is outstanding, so it is not repeated before the next
            // setPlaying(false).
            if (!pending)
                setPlaying(true, playHandle);
        }
    }

    /**
     * Sets up the current podcast info
     *
     * @param podcast Podcast2
     * @param zone    playback zone
     */
    protected void setCurrentPodcast(Podcast2 podcast, final ZoneId zone) {
        currentPodcast = podcast;
        playerHandle = zone;
        if (currentPodcast != null) {
            setPlaybackSource(MediaSourceType.VTUNER_PODCAST);
            if (!pending)
                setPlaying(true, zone);
        }
    }

    /**
     * Sets up the current episode and restarts the position timer
     *
     * @param episode VtunerEpisode
     */
    protected void setCurrentEpisode(VtunerEpisode episode) {
        // Stopping first keeps at most one timer per episode; a null episode leaves the timer off.
        stopPositionTimer();
        currentEpisode = episode;
        if (episode != null) {
            startPositionTimer();
        }
    }

    /**
     * Sets up the current station details
     *
     * @param stationDetails - VtunerShow
     */
    protected void setCurrentStationDetails(VtunerShow stationDetails) {
        currentStationDetails = stationDetails;
    }

    /**
     * Set active state for the media player
     *
     * @param mediaActive
     */
    protected void setMediaActive(boolean mediaActive) {
        this.mediaActive = mediaActive;
    }

    /**
     * Set current MediaSourceType
     *
     * @param playbackSource
     */
    private void setPlaybackSource(MediaSourceType playbackSource) {
        this.playbackSource = playbackSource;
    }

    @Override
    public boolean startPlayback(final MediaSourceType sourceType, final boolean useMediaFlags, final ZoneId playerHandle) {
        // Called by the player to continue playback. For radio it restarts the current station
        // through playUrl, which plays a leftover queued playlist URL first if there is one, and
        // returns true only on success. For podcasts it seeks 30 past the getDuration value when
        // that is still below getState; the podcast paths that do not seek end with
        // setPlaying(false) and return false.
        if (sourceType == MediaSourceType.VTUNER_RADIO) {
            VtunerStation station = getCurrentStation();

            if (station != null) {
                String streamURL = station.getStreamUrl();

                // Any non-null preferred URL wins here, even a blank one, unlike playStation.
                if (station.getPreferredStreamUrl() != null) {
                    streamURL = station.getPreferredStreamUrl();
                }

                FileCheckError result = playUrl(streamURL, null, station.getName(), station.getDescription(), station.getGenre(), station.getLargeLogoUrl() != null ? station.getLargeLogoUrl() : station.getLogoUrl(), MediaSourceType.VTUNER_RADIO, buildPresetExtra((Object) station), playerHandle);
                if (result == FileCheckError.NO_ERROR) {
                    setMediaActive(true);
                    return true;
                }
            }
        } else if (sourceType == MediaSourceType.VTUNER_PODCAST) {
            // skip 30 seconds forward while the episode has time left
            if (!(Boolean) PlayerManager.getInstance().dispatchCommand(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playerHandle})) {
                // Example: getDuration 120 and getState 3000 seek to 150; getDuration 2990 gives
                // 3020, which is not below 3000, so updatePodcastState runs instead.
                int playPosition = PlayerManager.getInstance().getState(playerHandle);
                int episodeLength = PlayerManager.getInstance().getDuration(playerHandle);
                episodeLength += 30;
                if (episodeLength < playPosition) {
                    PlayerManager.getInstance().seekTo(episodeLength, playerHandle);
                    return true;
                } else {
                    updatePodcastState();
                }
            }
            setPlaying(false, playerHandle);
        }
        return false;
    }

    /**
     * Parses the playlist at the given url according to its type
     *
     * @param url
     * @param type
     */
    void parsePlaylistByType(String url, int type) {
        // Types 3, 4 and 5 go to the matching parser, each of which resets the queue itself; every
        // other type leaves an empty queue, so playUrl falls back to the URL itself.
        if (type == 3) {
            parseAsxPlaylist(url);
        } else if (type == 4) {
            parseRefPlaylist(url);
        } else if (type == 5) {
            parseRealPlaylist(url);
        } else {
            if (streamUrls == null) {
                streamUrls = new Vector<>();
            } else {
                streamUrls.removeAllElements();
            }
        }
    }

    /**
     * Checks the type of the playlist
     * 1 for a redirected URL, 3 for ASX, 4 for WAX, 5 for Real,
     * 6 for HLS, 7 for DASH, 0 for unknown, -1 on a time out
     *
     * @param URL to be subject to check
     * @return
     */
    int detectPlaylistType(String URL) {
        // Probes the URL with one request, following at most one 301 or 302 by hand because
        // automatic redirects are off on these connections. The type comes only from an exact
        // match on the Content-Type of a 200 answer: text/plain gives 3, but text/plain with a
        // charset parameter matches nothing and leaves 0, or 1 after a redirect. Socket failures
        // and timeouts give -1; any other exception keeps the status reached so far.
        int status = 0;
        boolean failed = false;
        // Reset so playUrl never sees a redirect from an earlier probe.
        redirectUrl = null;
        HttpURLConnection connection = null;

        try {
            URL uri = new URL(URL);
            if (URL.startsWith("https://")) {
                connection = openSecureConnection(URL);
            } else {
                connection = openConnection3(URL);
            }

            if ((connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) || (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                if ((connection.getHeaderField("Location") != null) || org.apache.commons.lang3.StringUtils.isBlank(connection.getHeaderField("Location"))) {
                    // Status 1 marks the redirect; a later 200 with a known type overwrites it,
                    // while redirectUrl stays set for playUrl.
                    status = 1;
                    redirectUrl = connection.getHeaderField("Location");
                    uri = new URL(redirectUrl);
                    VTunerLog.info(logTag, logPrefix + uri.toExternalForm());
                    connection.disconnect();
                    if (redirectUrl.startsWith("https://")) {
                        connection = openSecureConnection(redirectUrl);
                    } else {
                        connection = openConnection3(redirectUrl);
                    }
                }
            }

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String mimeType = connection.getContentType();
                VTunerLog.info(logTag, logPrefix + " URL : " + URL + " mimeType : " + mimeType);

                // text/html and text/plain are treated as ASX candidates too; parseAsxPlaylist
                // later decides from the body whether it is ASX, a plain URL list or a reference
                // file.
                if (mimeType.equals("video/x-ms-asf") || // .asf
                        mimeType.equals("text/html") || // can be ASX playlist if the document contains "<ASX", case insensitive
                        mimeType.equals("text/plain")) {
                    status = 3; // ASX
                } else if (mimeType.equals("audio/x-ms-wax")) { // .wax
                    status = 4; // WAX
                } else if (mimeType.equals("audio/x-pn-realaudio") || // .ra .ram .rm .rpm (Real Audio)
                        mimeType.equals("audio/vnd.pn-realaudio") || // .ra .ram .rm .rpm (Real Audio)
                        mimeType.equals("audio/x-pn-realaudio-plugin") || // .ra .ram .rm .rpm (Real Audio)
                        mimeType.equals("audio/x-pn-realvideo") || // .ra .ram .rm .rpm (Real Video)
                        mimeType.equals("audio/x-realaudio")) { // .ra (Real Audio)
                    status = 5; // REAL
                } else if (mimeType.equals("application/x-mpegurl") ||
                        mimeType.equals("application/vnd.apple.mpegurl")) {
                    status = 6;
                } else if (mimeType.equals("application/dash+xml")) {
                    status = 7;
                }
            }
        } catch (SocketException e) {
            failed = true;
            e.printStackTrace();
        } catch (cz.msebera.android.httpclient.conn.ConnectTimeoutException e) {
            failed = true;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            failed = true;
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects whichever connection is current, the redirect one if it was followed.
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (failed) {
            VTunerLog.debug(logTag, logPrefix + "There was time out while getting the playlist type");
            status = -1;
        }
        return status;
    }

    /**
     * Parses an ASX, plain or reference playlist
     *
     * @param playListURL playlist to be parsed
     */
    private void parseAsxPlaylist(String playListURL) {
        // Downloads the playlist and fills streamUrls. A body containing <asx is parsed as XML, a
        // body starting with [reference] is read for Ref1 lines, and anything else is read as one
        // URL per line. Any exception ends parsing and keeps the URLs found so far.
        if (streamUrls == null) {
            streamUrls = new Vector<String>();
        } else {
            streamUrls.removeAllElements();
        }

        try {
            URL uri = new URL(playListURL);

            HttpURLConnection con = null;

            if (playListURL.startsWith("https://")) {
                con = openSecureConnection(playListURL);
            } else {
                con = openConnection3(playListURL);
            }
            // One redirect hop is followed by hand, as in detectPlaylistType.
            if ((con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) || (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                if ((con.getHeaderField("Location") != null) || org.apache.commons.lang3.StringUtils.isBlank(con.getHeaderField("Location"))) {
                    uri = new URL(con.getHeaderField("Location"));
                    VTunerLog.info(logTag, logPrefix + uri.toExternalForm());

                    if (uri.toString().startsWith("https://")) {
                        con = openSecureConnection(uri.toString());
                    } else {
                        con = openConnection3(uri.toString());
                    }
                }
            }

            // Decodes with the charset from Content-Type, UTF-8 when none is given.
            String charset = getCharset(con);

            InputStreamReader contentReader = new InputStreamReader(con.getInputStream(), charset);
            StringBuilder sb = new StringBuilder();
            int bytesRead = 0;

            do {
                char[] cbuf = new char[1024];
                bytesRead = contentReader.read(cbuf);

                if (bytesRead != -1)
                    sb.append(cbuf, 0, bytesRead);
                // Bodies over 102400 characters are abandoned and leave the queue empty; the check
                // runs after each read of up to 1024 characters.
                if (sb.length() > 100 * 1024) {
                    contentReader.close();
                    return;
                }
            } while (bytesRead != -1);

            String xml = sb.toString();

            if (xml != null) {
                if (xml.toLowerCase(Locale.getDefault()).contains("<asx")) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    InputStream instream = new ByteArrayInputStream(xml.getBytes());
                    contentReader = new InputStreamReader(instream, charset);
                    parser.setInput(contentReader);
                    int eventType = parser.getEventType();

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // Each ENTRY is scanned tag by tag until its closing tag; TITLE text is
                        // skipped and REF elements yield URLs.
                        if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("ENTRY")) {
                            boolean entryParsed = false;
                            String failedAt = null;
                            // after an exception the tags of the entry are read on from where the parser stands
                            while (!entryParsed) {
                                try {
                                    while (true) {
                                        if (parser.nextTag() != XmlPullParser.END_TAG) {
                                            String name = parser.getName();
                                            if (name.equalsIgnoreCase("TITLE")) {
                                                parser.nextText();
                                            } else if (name.equalsIgnoreCase("REF")) {
                                                boolean addAgsUrl = true;
                                                String agsurl = null;
                                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                    if (parser.getAttributeName(i).equalsIgnoreCase("HREF")) {
                                                        agsurl = parser.getAttributeValue(i);
                                                        // mms hrefs are kept as given; an http href is
                                                        // queued with its scheme rewritten to mmsh only when
                                                        // the same REF gave no mms one. https hrefs are not
                                                        // queued.
                                                        if (agsurl.startsWith("mms://")) {
                                                            streamUrls.add(agsurl);
                                                            addAgsUrl = false;
                                                        }
                                                    }
                                                }
                                                if (addAgsUrl && agsurl != null && agsurl.startsWith("http://")) {
                                                    streamUrls.add(agsurl.replace("http://", "mmsh://"));
                                                }
                                            }
                                        } else if (parser.getName().equalsIgnoreCase("ENTRY")) {
                                            break;
                                        }
                                    }
                                    entryParsed = true;
                                } catch (Exception e) {
                                    // nextTag throws when it meets non-whitespace text between
                                    // tags. The position is remembered, and a second failure at
                                    // the same event, line and column, or one at document end, is
                                    // rethrown so the loop cannot spin without progress.
                                    String position = parser.getEventType() + ":" + parser.getLineNumber() + ":" + parser.getColumnNumber();
                                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT || position.equals(failedAt)) {
                                        throw e;
                                    }
                                    failedAt = position;
                                }
                            }
                        }
                        eventType = parser.next();
                    }
                } else if (!xml.toLowerCase(Locale.getDefault()).startsWith("[reference]")) {
                    InputStream instream = new ByteArrayInputStream(xml.getBytes());
                    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(instream, charset));
                    String line = null;

                    while ((line = localBufferedReader.readLine()) != null) {
                        if (line.startsWith("http://")) {
                            line = line.replace("http://", "mmsh://");
                        }

                        if (line.startsWith("mms")) {
                            streamUrls.add(line);
                        }
                    }
                    localBufferedReader.close();
                } else {
                    parseRef1Lines(xml, charset);
                }
            }
            contentReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the REFERENCE_WAX file
     *
     * @param playListURL REFERENCE_WAX playlist be parsed
     */
    private void parseRefPlaylist(String playListURL) {
        // Same download, redirect handling and size limit as parseAsxPlaylist, but only a body
        // starting with [reference], in any letter case, yields URLs.
        if (streamUrls == null) {
            streamUrls = new Vector<String>();
        } else {
            streamUrls.removeAllElements();
        }

        try {
            URL uri = new URL(playListURL);

            HttpURLConnection con = null;

            if (playListURL.startsWith("https://")) {
                con = openSecureConnection(playListURL);
            } else {
                con = openConnection3(playListURL);
            }
            if ((con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) || (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                if ((con.getHeaderField("Location") != null) || (org.apache.commons.lang3.StringUtils.isBlank(con.getHeaderField("Location")))) {
                    uri = new URL(con.getHeaderField("Location"));
                    VTunerLog.info(logTag, logPrefix + uri.toExternalForm());

                    if (uri.toString().startsWith("https://")) {
                        con = openSecureConnection(uri.toString());
                    } else {
                        con = openConnection3(uri.toString());
                    }
                }
            }

            String charset = getCharset(con);

            InputStreamReader contentReader = new InputStreamReader(con.getInputStream(), charset);
            StringBuilder sb = new StringBuilder();
            int bytesRead = 0;

            do {
                char[] cbuf = new char[1024];
                bytesRead = contentReader.read(cbuf);

                if (bytesRead != -1)
                    sb.append(cbuf, 0, bytesRead);
                if (sb.length() > 100 * 1024) {
                    contentReader.close();
                    return;
                }
            } while (bytesRead != -1);

            String ref = sb.toString();

            if (ref != null) {
                if (ref.toLowerCase(Locale.getDefault()).startsWith("[reference]")) {
                    parseRef1Lines(ref, charset);
                }
            }

            contentReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses REF1
     *
     * @param ref     REF1 be checked for parsing
     * @param charset character set of the content
     * @throws IOException
     */
    private void parseRef1Lines(String ref, String charset) throws IOException {
        // Only Ref1= lines count, in any letter case; the value after the first '=' is queued,
        // with an http scheme rewritten to mmsh. Ref2 and later lines are ignored.
        InputStream instream = new ByteArrayInputStream(ref.getBytes());
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(instream, charset));
        String line = null;
        while ((line = localBufferedReader.readLine()) != null) {
            if (line.toLowerCase(Locale.getDefault()).startsWith("ref1=")) {
                int pos = line.indexOf('=') + 1;
                String streamURL = line.substring(pos);
                if (streamURL.startsWith("http://")) {
                    streamURL = streamURL.replace("http://", "mmsh://");
                }
                streamUrls.add(streamURL);
            }
        }
        localBufferedReader.close();
    }

    /**
     * Parses REAL playlist
     *
     * @param playListURL REAL playlist be parsed
     */
    private void parseRealPlaylist(String playListURL) {
        if (streamUrls == null) {
            streamUrls = new Vector<String>();
        } else {
            streamUrls.removeAllElements();
        }

        try {
            URL uri = new URL(playListURL);

            HttpURLConnection con = null;

            if (playListURL.startsWith("https://")) {
                con = openSecureConnection(playListURL);
            } else {
                con = openConnection3(playListURL);
            }
            if ((con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) || (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                if ((con.getHeaderField("Location") != null) || org.apache.commons.lang3.StringUtils.isBlank(con.getHeaderField("Location"))) {
                    uri = new URL(con.getHeaderField("Location"));
                    VTunerLog.info(logTag, logPrefix + uri.toExternalForm());

                    if (playListURL.startsWith("https://")) {
                        con = openSecureConnection(uri.toString());
                    } else {
                        con = openConnection3(uri.toString());
                    }
                    con = (HttpURLConnection) uri.openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                }
            }

            String charset = getCharset(con);

            InputStreamReader contentReader = new InputStreamReader(con.getInputStream(), charset);
            StringBuilder sb = new StringBuilder();
            int bytesRead = 0;

            do {
                char[] cbuffer = new char[1024];
                bytesRead = contentReader.read(cbuffer);

                if (bytesRead != -1)
                    sb.append(cbuffer, 0, bytesRead);
                if (sb.length() > 100 * 1024) {
                    contentReader.close();
                    return;
                }

            }
            while (bytesRead != -1);

            String real2 = sb.toString();

            if (real2 != null) {
                InputStream instream = new ByteArrayInputStream(real2.getBytes());
                BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(instream, charset));
                String line = null;
                while ((line = localBufferedReader.readLine()) != null) {
                    if (line.startsWith("rtsp://")) {
                        streamUrls.add(line);
                    }
                }
                localBufferedReader.close();
            }
            contentReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the character set of the content
     *
     * @param con current connection
     * @return String
     */
    protected String getCharset(URLConnection con) {
        // Takes the charset parameter from the Content-Type header, trimmed, the last one if
        // repeated: audio/x-mpegurl; charset=ISO-8859-1 gives ISO-8859-1. Without one, UTF-8 is
        // returned.
        if (con == null) {
            throw new IllegalArgumentException("URLConnection may not be null");
        }

        String charset = null;

        String[] values = con.getContentType().split(";");

        for (String value : values) {
            if (value != null) {
                value = value.trim();

                if (value.toLowerCase(Locale.getDefault()).startsWith("charset=")) {
                    charset = value.substring("charset=".length());
                }
            }
        }

        if (charset == null) {
            charset = "UTF-8";
        }

        return charset;
    }

    /**
     * Records the current test station as FAILED with the given status, writes the line and moves
     * to the next station on a new thread. Status 0 comes from playback ending while no recording
     * ran; otherwise it is the measured level.
     */
    void advanceAfterFailure2(int status, ZoneId playerHandle) {
        synchronized (lock) {
            VTunerLog.info("temp", "VTUNER track Playback failed, we are now setting the flag as failed and advancing to next track");

            currentEntry[1] = "FAILED";
            currentEntry[2] = "" + status;

            writeCurrentEntry();
            showNextURL(playerHandle);
        }
    }

    /**
     * Opens an HTTPS connection with 10-second connect and read timeouts and redirects off, so
     * callers see 301 and 302 themselves. It sets the platform default hostname verifier and a
     * fresh TLS context whose only trust manager is CertTrustManager. Nothing is sent yet; the
     * first getResponseCode call connects.
     */
    private HttpsURLConnection openSecureConnection(String urlStr) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        URL uRl = new URL(urlStr);
        HttpsURLConnection con = (HttpsURLConnection) uRl.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setInstanceFollowRedirects(false);
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        con.setHostnameVerifier(hostnameVerifier);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new CertTrustManager()}, null);
        con.setSSLSocketFactory(context.getSocketFactory());
        return con;
    }

    /**
     * Plain HTTP counterpart of openSecureConnection, with the same timeouts and no automatic
     * redirects.
     */
    private HttpURLConnection openConnection3(String urlStr) throws IOException {
        URL uRl = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) uRl.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setInstanceFollowRedirects(false);
        return con;
    }

    @Override
    public PlayerBase prepareTrack(final MediaSourceType sourceType, final boolean useMediaFlags, final ZoneId playerZoneHandle) {
        // Chooses the player with the same arithmetic as startPlayback: when getDuration plus 30
        // is below getState, playerInstance is returned, otherwise sessionInstance. Example: 100
        // and 500 give playerInstance; 480 and 500 give sessionInstance.
        int playPosition = PlayerManager.getInstance().getState(playerZoneHandle);
        int episodeLength = PlayerManager.getInstance().getDuration(playerZoneHandle);
        episodeLength += 30;
        if (episodeLength < playPosition)
            return PlayerRegistry.playerInstance;
        return PlayerRegistry.sessionInstance;
    }

    /**
     * Returns the stored playback position of an episode
     *
     * @param episodeId id of the episode
     * @return position, 0 if none is stored
     */
    protected int getBookmarkPosition(String episodeId) {
        // Missing or negative stored positions read as 0, meaning no seek.
        HashMap<String, Integer> positions = getHelper().getPositions();
        if (positions.get(episodeId) != null) {
            int position = positions.get(episodeId).intValue();
            if (position >= 0) {
                return position;
            }
        }
        return 0;
    }

    void startPlaybackThread(String streamUrl, ZoneId playerHandle) {
        // Marks playback as started and registers the metadata listener before the TrackVerifyTask
        // thread starts.
        setPlaying(true, playerHandle);
        new Thread(new TrackVerifyTask(this, streamUrl, playerHandle)).start();
    }

    private void setCurrentEntry(String[] entry) {
        // Switching the source here routes setPlayingWithError to the automated test branch.
        setPlaybackSource(MediaSourceType.VTUNER_AUTOMATED_TEST);
        currentEntry = entry;
    }

    /**
     * Synchronized on the instance itself, not on lock.
     */
    synchronized void setListener(VtunerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        try {
            PlayerManager player = PlayerManager.getInstance();
            // Saves the podcast position if a podcast is playing or paused; an exception here is
            // logged and does not stop the post below.
            if (playerHandle != null
                    && (player.isPlaying(playerHandle) || player
                    .isPaused(playerHandle))) {
                MediaSourceType sourcekind = player.getSourceKind(playerHandle);

                if (sourcekind == MediaSourceType.VTUNER_PODCAST) {
                    int av = player.getDuration(playerHandle);

                    hasStationEntry(av);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted so the release runs on the main thread.
        mainHandler.post(new ReleaseCallbackTask(this));

        // hint that now is a good time to clean up:
        System.gc();
    }

    @Override
    public void onStateChanged(final ZoneId playerZoneHandle, final MediaSourceType sourceKind, final MediaErrorCode errorCode) {
        VTunerLog.debug(logTag, "errorOccurred()");

        // Every state change reported here is handled as a playback error: the position timer
        // stops and the source-specific stop handling runs with error set.
        stopPositionTimer();
        setPlayingWithError(false, playerZoneHandle, true);
    }

    private boolean setPlaying(boolean playing, final ZoneId playerHandle) {
        return setPlayingWithError(playing, playerHandle, false);
    }

    private boolean setPlayingWithError(boolean playing, final ZoneId playerHandle, boolean error) {
        // With playing false it clears pending, sends the zone command and handles the current
        // source: a podcast is stopped through notifyPlaybackStopped and, on error, forgotten and
        // reported; a station is forgotten and reported on error; a test run cancels its timer and
        // then records a result. With playing true it only sets pending and registers the metadata
        // listener. Always returns true.
        if (!playing) {
            pending = false;
            PlayerManager.getInstance().dispatchZoneCommand(playerHandle, 9932679, new Object[0]);

            if (getPlaybackSource() == MediaSourceType.VTUNER_PODCAST) {
                notifyPlaybackStopped(playerHandle);
                if (error) {
                    currentEpisode = null;
                    ErrorReporter.getInstance().report(VTunerErrorCode.PLAYFI_PLAYBACK_ERROR, playerHandle);
                }
            } else if (getPlaybackSource() == MediaSourceType.VTUNER_RADIO) {
                if (error) {
                    currentStation = null;
                    ErrorReporter.getInstance().report(VTunerErrorCode.PLAYFI_PLAYBACK_ERROR, playerHandle);
                }
            } else if (getPlaybackSource() == MediaSourceType.VTUNER_AUTOMATED_TEST) {
                if (testTimer != null) {
                    testTimer.cancel();
                    testTimer = null;
                }
                if (recording) {
                    // While recording, the sampled level decides SUCCESS or FAILED; without
                    // recording, a zone that is no longer playing counts as a failure with status
                    // 0.
                    handleTrackEnd(playerHandle);
                } else if (!PlayerManager.getInstance().isPlaying(playerHandle)) {
                    advanceAfterFailure2(0, playerHandle);
                }
            }
        } else {
            pending = true;

            PlayerManager.getInstance().addMetadataListener(this, playerHandle);
        }
        return true;
    }

    /**
     * Records SUCCESS with the measured level, writes the line and moves to the next station,
     * under lock like advanceAfterFailure2.
     */
    private void advanceAfterVerified(int status, ZoneId playerHandle) {
        synchronized (lock) {
            VTunerLog.info("temp", "VTUNER track succesfully verified now streaming another url");

            currentEntry[1] = "SUCCESS";
            currentEntry[2] = "" + status;

            writeCurrentEntry();
            showNextURL(playerHandle);
        }
    }

    // stops the recording and records the test result of the current station
    private void handleTrackEnd(ZoneId playerHandle) {
        // Stops capture first, so the join in stopRecording2 makes the average final; 26 and above
        // passes.
        VTunerLog.info(logTag, logPrefix + "ENTER stopRecordingProcessNextTrack() ");
        stopRecording2();
        int level = averageAudioLevel;
        if (level >= 26) {
            advanceAfterVerified(level, playerHandle);
        } else {
            advanceAfterFailure2(level, playerHandle);
        }
    }

    // combines two little-endian bytes to a sample and returns its absolute value
    private int readSampleAmplitude(byte[] sample) {
        // Little-endian 16-bit: the high byte keeps its sign through the shift, the low byte is
        // masked. Bytes 0x10, 0x01 give 272; bytes 0x00, 0xFF give -256 and so 256.
        int high = sample[1] << 8;
        int value = (sample[0] & 0xFF) | high;
        return value < 0 ? value * -1 : value;
    }

    /**
     * Plays the next station entry from the test stations file
     */
    protected void playNextTestStation(ZoneId zone) throws IOException {
        // Null file fields mean no test is set up, or finishAutomatedTest already ran, and raise
        // FileNotFoundException, as does an empty list file. Otherwise one line is read; at end of
        // file nothing happens.
        if (stationsFile == null || tempStationsFile == null) {
            throw new FileNotFoundException();
        } else if (stationsFile.length() > 0) {
            String currentTrackLine = null;

            if ((currentTrackLine = stationsReader.readLine()) != null) {
                // Padding to three fields leaves result and level null for a line holding only a
                // URL, giving {url, null, null}; fields past the third are dropped.
                setCurrentEntry(Arrays.copyOf(currentTrackLine.split("\t"), 3));
                startPlaybackThread(currentEntry[0], zone);
            }
        } else {
            throw new FileNotFoundException("File contains no data");
        }
    }

    void markEpisodePlayed(String episodeId, String episodeUrl) {
        // Adds the episode, then writes every entry of the map to SharedPreferences and commits
        // synchronously, so the mark is on disk before returning. A failure is logged and the
        // in-memory entry is kept.
        synchronized (lock) {
            VTunerLog.info(logTag, logPrefix + "setEpisodeAsAlreadyPlayed() callingMethodName : " + Thread.currentThread().getStackTrace()[3].getMethodName());
            alreadyPlayed.put(episodeId, episodeUrl);
            try {
                for (String key : alreadyPlayed.keySet()) {
                    playedPrefsEditor.putString(key, alreadyPlayed.get(key));
                }

                playedPrefsEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean isEpisodePlayed(VtunerEpisode episodeKey) {
        // Keyed by episode id; the stored URL is not compared.
        return (alreadyPlayed.get(episodeKey.getId()) != null) ? true : false;
    }

    // hands the playback position of the current episode to the helper
    private boolean hasStationEntry(int av) {
        // Stores av as the bookmark position of the current episode; returns false without saving
        // when no episode or podcast is current, otherwise the helper's result.
        return getCurrentEpisode() != null && getCurrentPodcast() != null && getHelper().savePosition(getCurrentEpisode().getId(), av);
    }

    void notifyPlaybackStopped(ZoneId playerHandle) {
        // Sends startStream with null stream fields and the current source kind, then pauses the
        // zone.
        PlayerManager.getInstance().startStream(null, null, null, null, null, playbackSource, playerHandle);
        PlayerManager.getInstance().pause(playerHandle);
    }

    @Override
    public StreamingFormat resolveTrack(String playlistUrl, ZoneId playerHandle) {
        // The probe makes a network request and also resets redirectUrl. The file extension alone
        // is enough: a URL ending in .m3u8 is HLS even if the probe times out with -1.
        StreamingFormat result = StreamingFormat.UNKNOWN;

        if (playlistUrl != null) {
            int type = detectPlaylistType(playlistUrl);

            if (type == 6 || (playlistUrl.endsWith(".m3u8")))
                result = StreamingFormat.HLS;
            else if (type == 7 || playlistUrl.endsWith(".mpd"))
                result = StreamingFormat.DASH;
        }

        return result;
    }

    @Override
    public void onPlayerReady(ZoneId playerHandle) {
        synchronized (lock) {
            // Player readiness is handled like a stop without error.
            setPlaying(false, playerHandle);
        }
    }

    @Override
    public boolean onPlayerHandled(final MediaSourceType sourceType, final ZoneId playerHandle, final boolean skipMediaFlags) {
        // Replays the current episode or station on the given zone; false when nothing is current
        // or the replay fails.
        if (sourceType == MediaSourceType.VTUNER_PODCAST && currentPodcast != null && currentEpisode != null) {
            FileCheckError result = playPodcastEpisode(currentPodcast, currentEpisode, playerHandle);

            if (result == FileCheckError.NO_ERROR)
                return true;
        } else if (sourceType == MediaSourceType.VTUNER_RADIO) {
            if (currentStation != null) {
                FileCheckError result = playStation(currentStation, playerHandle);
                if (result == FileCheckError.NO_ERROR)
                    return true;
            }
        }
        return false;
    }

    @Override
    public PlayerBase getTrackInfo(final MediaSourceType sourceType, final ZoneId playerHandle) {
        // Podcasts map to playerInstance; radio and every other kind map to eventInstance.
        PlayerBase playerType = PlayerRegistry.eventInstance;

        switch (sourceType) {
            case VTUNER_PODCAST:
                playerType = PlayerRegistry.playerInstance;
                break;

            case VTUNER_RADIO:
                playerType = PlayerRegistry.eventInstance;
                break;

            default:
                break;
        }

        return playerType;
    }

    @Override
    public boolean queueTrack(final MediaSourceType sourceType, final boolean fwdDirFlag, final ZoneId playerHandle) {
        // podcasts jump 10 seconds back
        if (playbackSource == MediaSourceType.VTUNER_PODCAST) {
            // Decided by the playbackSource field, not the sourceType argument. When the command
            // returns false, the target is getDuration minus 10, floored at 0: 45 seeks to 35, 7
            // seeks to 0.
            if (!(Boolean) PlayerManager.getInstance().dispatchCommand(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playerHandle})) {
                int episodeLength = PlayerManager.getInstance().getDuration(playerHandle);
                episodeLength -= 10;

                if (episodeLength > 0)
                    PlayerManager.getInstance().seekTo(episodeLength, playerHandle);
                else
                    PlayerManager.getInstance().seekTo(0, playerHandle);

                return true;
            }
        }

        return false;
    }

    @Override
    public String getStreamUrl(String presetExtra, MediaSourceType sourceType) {
        // Nothing is resolved from preset extras; every input gives the empty string.
        return "";
    }

    @Override
    public void release() {
        // Saves the current episode's position, when there is one, using the zone's getDuration
        // value.
        hasStationEntry(PlayerManager.getInstance().getDuration(playerHandle));
    }

    /**
     * Internal Singleton helper class, using the initialization on demand holder idiom
     * for lazy loading.
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance call with the default constructor, so all fields start
         * from their declared values.
         */
        private static final VtunerController instance = new VtunerController();
    }
}
