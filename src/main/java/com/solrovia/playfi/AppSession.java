package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.philips.playfi.R;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.dropbox.ui.DropboxActivity;
import com.solrovia.playfi.googleplaymusic.GooglePlayLoginFragmentActivity;
import com.solrovia.playfi.googleplaymusic.GooglePlayMusicNowPlayingActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.linein.ui.LineInActivity;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.pandora.ui.PandoraManager;
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupNetwork;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.modules.spotify.SpotifyManager;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pushnotification.PlayFiBrandListenerService;
import com.solrovia.playfi.pushnotification.PushNotificationRegisterService;
import com.solrovia.playfi.pushnotification.PushNotificationUnregisterService;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PairingState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.player.AudioQuality;
import com.solrovia.playfi.sdk.player.DummyNotificationActivity;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackCallback;
import com.solrovia.playfi.sdk.player.RepeatandFreezeSupport;
import com.solrovia.playfi.sdk.player.StreamUrlResolver;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.speaker.util.PlaybackControls;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tunein.ui.TuneInActivity;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.widget.job.JobSchedulerHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * AppSession
 *
 * Singleton class which needs to remain alive only while the application is alive. It's used to share global data between multiple activities.
 */
public class AppSession {
    private static final String TAG = "com.solrovia.playfi";
    /**
     * Every preference read and write in this class, including the per-service menu flags, the
     * intro version, the tool tips and the push choice, goes to the private SharedPreferences file
     * of this name, so changing it orphans all stored values.
     */
    private static final String PREFERENCES_NAME = "com.philips.playfi.applicationpreferences";
    /**
     * The zone loops here (disabled-service check, high quality scan, cleanup, reinitializeSDK)
     * run over indices 0 to NUM_ZONES - 1, and zoneNames is sized by it, so a larger value also
     * needs the controller to answer getZone for the new indices.
     */
    private static final int NUM_ZONES = 4;
    /**
     * Id of the periodic brand listener job; schedulePlayFiBrandListener and
     * cancelPlayFiBrandListener both check isScheduled with this id first, so this class does not
     * queue the job a second time.
     */
    private static final int JOB_ID_PLAYFI_BRAND_LISTENER = 10;

    /**
     * These brand strings serve as case-insensitive search terms in getPartnerFromName, and three
     * of them are also the keys of mcuVersions through the brands array.
     */
    private static final String BRAND_ONKYO = "Onkyo";
    private static final String BRAND_KLIPSCH = "Klipsch";
    private static final String BRAND_PHILIPS = "Philips";
    private static final String BRAND_PORSCHE = "Porsche";
    private static final String BRAND_THIEL = "Thiel";
    private static final String BRAND_INTEGRA = "Integra";

    /**
     * Plain text names returned by getActivityClassName; they are strings, not Class objects, so
     * renaming an activity class does not change them.
     */
    private static final String CLASS_NAME_AMAZON_ACTIVITY = "AmazonActivity.class";
    private static final String CLASS_NAME_DEEZER_ACTIVITY = "DeezerActivity.class";
    private static final String CLASS_NAME_DROPBOX_ACTIVITY = "DropboxActivity.class";
    private static final String CLASS_NAME_GOOGLE_PLAY_MUSIC_ACTIVITY = "GooglePlayLoginFragmentActivity.class";
    private static final String CLASS_NAME_I_HEART_RADIO_ACTIVITY = "IHeartRadioActivity.class";
    private static final String CLASS_NAME_INTERNET_RADIO_ACTIVITY = "VtunerActivity.class";
    private static final String CLASS_NAME_KKBOX_ACTIVITY = "KKBoxActivity.class";
    private static final String CLASS_NAME_MEDIA_SERVER_ACTIVITY = "DlnaMainActivity.class";
    private static final String CLASS_NAME_MUSIC_ACTIVITY = "MediaBrowserActivity.class";
    private static final String CLASS_NAME_PANDORA_ACTIVITY = "PandoraActivity.class";
    private static final String CLASS_NAME_QOBUZ_ACTIVITY = "QobuzActivity.class";
    private static final String CLASS_NAME_QQMUSIC_ACTIVITY = "QQMusicActivity.class";
    private static final String CLASS_NAME_RADIODOTCOM_ACTIVITY = "RadioDotComActivity.class";
    private static final String CLASS_NAME_RHAPSODY_ACTIVITY = "RhapsodyActivity.class";
    private static final String CLASS_NAME_SIRIUSXM_ACTIVITY = "SiriusXmActivity.class";
    private static final String CLASS_NAME_SOUND_MACHINE_ACTIVITY = "SoundMachineActivity.class";
    private static final String CLASS_NAME_SPOTIFY_ACTIVITY = "SpotifyActivity.class";
    private static final String CLASS_NAME_TIDAL_ACTIVITY = "TidalActivity.class";
    private static final String CLASS_NAME_TUNEIN_ACTIVITY = "TuneInActivity.class";

    /**
     * The intro key holds an int compared by shouldShowIntro; the tool tip prefix is followed by a
     * numeric tip id to form one boolean key per tip, e.g. tip 101 gives the prefix followed by
     * 101.
     */
    private final static String PREVIOUS_INTRO_VERSION_CODE = "com.solrovia.playfi.previous_intro_version_code_key";
    private final static String TOOL_TIP_PREFIX = "com.solrovia.playfi.ToolTip-";

    /**
     * Maps a source type to a pair of file name and raw resource id; the file name is both the
     * name on disk under the external files directory and the name passed to addFilePath on the
     * web server.
     */
    private static final Map<MediaSourceType, androidx.core.util.Pair<String, Integer>> defaultArtFiles = new HashMap<>();
    /**
     * Drawable used for a source that has no art of its own; getDefaultAlbumArt reads it, and
     * reinitializeSDK hands the whole map to the player.
     */
    private static final Map<MediaSourceType, Integer> defaultAlbumArtIds = new HashMap<>();
    /**
     * Product ids are stored lower-cased, so any lookup must lower-case its key first or a
     * mixed-case id will not match.
     */
    public final static Set<String> knownProductIds = new HashSet<>();

    static {
        // Deezer Default Albumart
        androidx.core.util.Pair<String, Integer> deezerDefault = androidx.core.util.Pair.create("default_art_deezer.png", R.raw.default_art_deezer);
        // Sources of one service reuse a single pair, so the hosting loops see the same file name
        // several times; they copy, host and delete it once by tracking names already handled.
        defaultArtFiles.put(MediaSourceType.DEEZER_ARTIST, deezerDefault);
        defaultArtFiles.put(MediaSourceType.DEEZER_RADIO, deezerDefault);
        defaultArtFiles.put(MediaSourceType.DEEZER_TRACK, deezerDefault);

        //iHeartRadio Default AlbumsArt
        androidx.core.util.Pair<String, Integer> iHeartDefault = androidx.core.util.Pair.create("default_art_iheartradio.png", R.raw.default_art_iheartradio);
        defaultArtFiles.put(MediaSourceType.IHEARTRADIO_LIVE_RADIO, iHeartDefault);
        defaultArtFiles.put(MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, iHeartDefault);
        defaultArtFiles.put(MediaSourceType.IHEARTRADIO_CUSTOM_TALK, iHeartDefault);

        // Internet Radio Default Albumart
        defaultArtFiles.put(MediaSourceType.VTUNER_RADIO, androidx.core.util.Pair.create("default_art_internet_radio.png", R.raw.default_art_internet_radio));
        defaultArtFiles.put(MediaSourceType.VTUNER_PODCAST, androidx.core.util.Pair.create("default_art_internet_radio_podcast.png", R.raw.default_art_internet_radio_podcast));

        // KKBOX Default Albumart
        androidx.core.util.Pair<String, Integer> kkboxDefault = androidx.core.util.Pair.create("default_art_kkbox.png", R.raw.default_art_kkbox);
        defaultArtFiles.put(MediaSourceType.KKBOX_RADIO, kkboxDefault);
        defaultArtFiles.put(MediaSourceType.KKBOX_TRACK, kkboxDefault);

        // Qobuz Default Albumart
        defaultArtFiles.put(MediaSourceType.QOBUZ_TRACK, androidx.core.util.Pair.create("default_art_qobuz.png", R.raw.default_art_qobuz));

        // SiriusXM Default Albumart
        androidx.core.util.Pair<String, Integer> siriusXmDefault = androidx.core.util.Pair.create("default_art_siriusxm.png", R.raw.default_art_siriusxm);
        defaultArtFiles.put(MediaSourceType.SIRIUSXM_EPISODE, siriusXmDefault);
        defaultArtFiles.put(MediaSourceType.SIRIUSXM_RADIO, siriusXmDefault);

        // Sound Machine Default Albumart
        defaultArtFiles.put(MediaSourceType.SOUNDMACHINE_MEDIA, androidx.core.util.Pair.create("default_art_soundmachine.png", R.raw.default_art_soundmachine));

        // Tidal Default Albumart
        defaultArtFiles.put(MediaSourceType.TIDAL_MEDIA, androidx.core.util.Pair.create("default_art_tidal.png", R.raw.default_art_tidal));

        // Default AlbumArt IDs
        defaultAlbumArtIds.put(MediaSourceType.DEEZER_ARTIST, R.drawable.deezer_album_large);
        // defaultAlbumArtIds lists more source types than defaultArtFiles, so a source can have a
        // local drawable but no hosted file; getHostedDefaultArtUrl then points such a source at
        // the generic file.
        defaultAlbumArtIds.put(MediaSourceType.DEEZER_RADIO, R.drawable.deezer_album_large);
        defaultAlbumArtIds.put(MediaSourceType.DEEZER_TRACK, R.drawable.deezer_album_large);

        defaultAlbumArtIds.put(MediaSourceType.IHEARTRADIO_LIVE_RADIO, R.drawable.iheartradio_default_station_art);
        defaultAlbumArtIds.put(MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, R.drawable.iheartradio_default_station_art);
        defaultAlbumArtIds.put(MediaSourceType.IHEARTRADIO_CUSTOM_TALK, R.drawable.iheartradio_default_station_art);
        defaultAlbumArtIds.put(MediaSourceType.IHEARTRADIO_PLAYLIST, R.drawable.iheartradio_default_station_art);

        defaultAlbumArtIds.put(MediaSourceType.VTUNER_PODCAST, R.drawable.internet_radio_now_playing_podcast_art);
        defaultAlbumArtIds.put(MediaSourceType.VTUNER_RADIO, R.drawable.internet_radio_now_playing_radio_art);

        defaultAlbumArtIds.put(MediaSourceType.KKBOX_RADIO, R.drawable.kkbox_album_art_default_large);
        defaultAlbumArtIds.put(MediaSourceType.KKBOX_TRACK, R.drawable.kkbox_album_art_default_large);

        defaultAlbumArtIds.put(MediaSourceType.QOBUZ_TRACK, R.drawable.qobuz_album_art_default_large);

        defaultAlbumArtIds.put(MediaSourceType.SIRIUSXM_EPISODE, R.drawable.sirius_now_playing_art);
        defaultAlbumArtIds.put(MediaSourceType.SIRIUSXM_RADIO, R.drawable.sirius_now_playing_art);

        defaultAlbumArtIds.put(MediaSourceType.SOUNDMACHINE_MEDIA, R.drawable.soundmachine_album_art_large);

        defaultAlbumArtIds.put(MediaSourceType.TIDAL_MEDIA, R.drawable.tidal_now_playing_album);

        defaultAlbumArtIds.put(MediaSourceType.RADIODOTCOM_PODCAST, R.drawable.radio_dot_com_default_art_large);
        defaultAlbumArtIds.put(MediaSourceType.RADIODOTCOM_STATION, R.drawable.radio_dot_com_default_art_large);

        knownProductIds.add("DECKARD2".toLowerCase());
        knownProductIds.add("Bishop2".toLowerCase());
        knownProductIds.add("PR5_OAWL_DECKARD".toLowerCase());
        knownProductIds.add("PS5_OAWL".toLowerCase());
        knownProductIds.add("PS5_SIMPLE".toLowerCase());
        knownProductIds.add("Caprica2L_OAWL".toLowerCase());
        knownProductIds.add("Caprica2L".toLowerCase());
        knownProductIds.add("Irona".toLowerCase());
        knownProductIds.add("Irona_DECKARD".toLowerCase());
        knownProductIds.add("PR5_OAWL".toLowerCase());
        knownProductIds.add("Caprica2XL_OAWL".toLowerCase());

        knownProductIds.add("SU_PK_001".toLowerCase());
        knownProductIds.add("SU_PK_101".toLowerCase());
        knownProductIds.add("SU_PK_021".toLowerCase());
        knownProductIds.add("SU_PK_121".toLowerCase());
        knownProductIds.add("SU_PK_022".toLowerCase());
        knownProductIds.add("SU_PK_023".toLowerCase());
        knownProductIds.add("SU_PK_031".toLowerCase());
        knownProductIds.add("SU_PK_131".toLowerCase());
        knownProductIds.add("SU_PK_032".toLowerCase());
        knownProductIds.add("SU_PK_132".toLowerCase());

        knownProductIds.add("SU_DT_001".toLowerCase());
        knownProductIds.add("SU_DT_002".toLowerCase());
        knownProductIds.add("SU_DT_102".toLowerCase());
        knownProductIds.add("SU_DT_011".toLowerCase());
        knownProductIds.add("SU_DT_021".toLowerCase());
        knownProductIds.add("SU_DT_022".toLowerCase());
        knownProductIds.add("SU_DT_031".toLowerCase());
        knownProductIds.add("SU_DT_032".toLowerCase());
        knownProductIds.add("SU_DT_131".toLowerCase());
        knownProductIds.add("SU_DT_132".toLowerCase());

        knownProductIds.add("NWA221".toLowerCase());
        knownProductIds.add("NWB220".toLowerCase());
        knownProductIds.add("NWL248_BR".toLowerCase());
        knownProductIds.add("SB218".toLowerCase());
        knownProductIds.add("NWT219".toLowerCase());

        knownProductIds.add("MCINTOSH1".toLowerCase());
        knownProductIds.add("MCINTOSH3".toLowerCase());

        knownProductIds.add("PARADIGM1".toLowerCase());
        knownProductIds.add("PARADIGM2".toLowerCase());
        knownProductIds.add("PARADIGM3".toLowerCase());
        knownProductIds.add("PARADIGM4".toLowerCase());
        knownProductIds.add("PARADIGM5".toLowerCase());
        knownProductIds.add("PARADIGM6".toLowerCase());
        knownProductIds.add("PARADIGM7".toLowerCase());
        knownProductIds.add("PARADIGM8_BR".toLowerCase());

        knownProductIds.add("ACE1".toLowerCase());

        knownProductIds.add("vp5us_no3rdparty".toLowerCase());
        knownProductIds.add("V5US".toLowerCase());
        knownProductIds.add("VP5US".toLowerCase());
    }

    /**
     * Holder class: the JVM creates the instance when getInstance first touches InstanceHolder,
     * exactly once and under class initialization locking, so no explicit synchronization is
     * needed for the singleton.
     */
    private static class InstanceHolder {
        private static final AppSession instance = new AppSession();
    }

    /**
     * Mirrored to preferences under SearchForNotSetupDevicesOnStartup every time
     * setSearchForNotSetupDevices runs.
     */
    private boolean searchForNotSetupDevices;
    /**
     * dataSourceSet, currentRouter and pendingPair are kept consistent by setDataSourceSet: true
     * means the pending pair is the data source and the router is cleared, false means the
     * reverse.
     */
    private boolean dataSourceSet;
    private boolean wifiSetupPending;
    private boolean inSetup;
    private boolean updateDialogShown;
    private boolean launchedExternally;
    private boolean introShown;
    private String currentMediaName;
    private RouterInfo currentRouter;
    private List<String> pendingPair;
    /**
     * Disk path of the copied setup sound; filled on the first successful copy and reused
     * afterwards, and null while no copy has succeeded.
     */
    private String rearChannelSetupPath;
    /**
     * Package-private and null until setAppContext; isForeground treats it as the application
     * object, so it must be the application context for that check to work.
     */
    Context appContext;
    /**
     * Reset to false by cleanup; the constructor also clears initialized and pendingSearch through
     * their setters.
     */
    private boolean initialized;
    private boolean pendingSearch;

    private final String philipsBrand = BRAND_PHILIPS;
    private final String porscheBrand = BRAND_PORSCHE;
    private final String klipschBrand = BRAND_KLIPSCH;
    /**
     * The order of this array is the order in which initializeMcuVersionTables reads the three
     * revision tables, and each entry becomes a key of mcuVersions that shouldShowMcuUpdate looks
     * up by the matching BRAND_ constant.
     */
    private final String[] brands = {philipsBrand, porscheBrand, klipschBrand};

    // Keeps track of which zone is playing which service
    final HashMap<MusicService, ZoneId> serviceZones = new HashMap<>();
    /**
     * Reverse of serviceZones; removeZoneWhichIsPlayingService uses it to find which service to
     * unpair when a zone is freed, and only that method removes entries from it.
     */
    final HashMap<ZoneId, MusicService> zoneServices = new HashMap<>();

    /**
     * Guarded by synchronizing on the set itself in addActiveSession, removeActiveSession and
     * hasActiveSessions.
     */
    private final Set<String> activeSessionKeys = new HashSet<>();

    // <SearchKey, <Handler, LocationCallback>>
    final HashMap<String, androidx.core.util.Pair<Handler, com.google.android.gms.location.LocationCallback>> locationRequests = new HashMap<>();

    /**
     * Each listener is built with a reference back to this session; the player listener and URL
     * resolver are attached in setAppContext and detached in cleanup, while the response callback
     * is attached in reinitializeSDK.
     */
    private final ResponseCallback sdkListener = new CrashlyticsLogger(this);
    private final TrackCallback playerListener = new AudioSourceChangeListener(this);
    private final StreamUrlResolver playbackListener = new WebServerCallbacks(this);

    /**
     * Reset to UNKNOWN by cleanup; computeBandMode derives a value but only setBandMode stores one
     * here.
     */
    private BandMode bandMode = BandMode.UNKNOWN;
    /**
     * Holds primary capabilities first, then secondary ones, including any that a later entry
     * replaced in the maps; the player receives this list in reinitializeSDK.
     */
    private List<PlayerFeatures> capabilityList = new ArrayList<>();
    /**
     * Plain HashMap with no locking, unlike activeSessionKeys and foundSpeakers.
     */
    private final HashMap<String, Long> timestamps = new HashMap<>();

    /**
     * Each first-time flag starts true, is turned false by its consume method so that only the
     * first caller sees true, and is set back to true by cleanup.
     */
    private boolean firstLaunch = true;
    private boolean pendingPlaybackCheck = false;
    private boolean firstRunPending = true;
    private boolean firstDeviceSearch = true;
    // Set by cleanup and cleared when the SDK is initialized again
    private boolean manuallyCleanedUp = false;
    /**
     * Stored exactly as given to setMcuUpdateAvailable; this class does not compute it from the
     * revision tables.
     */
    private boolean mcuUpdateAvailable = false;

    // Zone header name
    private String[] zoneNames = new String[NUM_ZONES];

    /**
     * Menu visibility per service; a missing key reads as disabled in isServiceEnabled.
     */
    private HashMap<MusicService, Boolean> serviceEnabled;
    /**
     * primaryCapabilities holds the services that get an enabled flag and secondaryCapabilities
     * the rest; getMusicServiceCapability consults the second map only when asked.
     */
    private HashMap<MediaSourceType, PlayerFeatures> primaryCapabilities;
    private HashMap<MediaSourceType, PlayerFeatures> secondaryCapabilities;
    /**
     * Both filter arrays stay null until first requested, then are built once and shared by every
     * caller.
     */
    private InputFilter[] nameFilters;
    private InputFilter[] passwordFilters;
    /**
     * Brand name, then lower-case product id, then a pair of (minor, major) revision numbers; -1
     * marks a field that did not parse.
     */
    private final HashMap<String, HashMap<String, androidx.core.util.Pair<Integer, Integer>>> mcuVersions = new HashMap<>();
    /**
     * Shared list of groups collected during search, guarded by its own monitor in the three
     * found-speaker methods.
     */
    private final List<DeviceGroup> foundSpeakers = new ArrayList<>();

    // One time initialization of all music service capabilities
    private AppSession() {
        // setCurrentZone delegates to the controller, so building this singleton also obtains the
        // controller instance and sets its current zone to ZONE_0.
        setUpdateDialogShown(false);
        setInitialized(false);
        setPendingSearch(false);
        setCurrentZone(ZoneId.ZONE_0);

        serviceEnabled = new HashMap<>();

        // Services split two ways: one added to msCapabilities also gets a serviceEnabled entry of
        // true and ends in primaryCapabilities; one added only to controllerCapabilities gets no
        // entry, so isServiceEnabled reports it disabled unless setServiceEnabled later stores a
        // value.
        List<PlayerFeatures> controllerCapabilities = new ArrayList<>();
        List<PlayerFeatures> msCapabilities = new ArrayList<>();

        if (isAmazonEnabled()) {
            serviceEnabled.put(MusicService.AMAZON, true);
            msCapabilities.addAll(AmazonManager.getInstance().getCapabilities());
        } else {
            controllerCapabilities.addAll(AmazonManager.getInstance().getCapabilities());
        }

        serviceEnabled.put(MusicService.DEEZER, true);
        msCapabilities.addAll(DeezerFacade.getInstance().getCapabilities());

        controllerCapabilities.addAll(DropboxManager.getInstance().getCapabilities());
        controllerCapabilities.addAll(GooglePlayMusicManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.IHEARTRADIO, true);
        msCapabilities.addAll(com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.VTUNER, true);
        msCapabilities.addAll(VTunerFacade.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.KKBOX, true);
        msCapabilities.addAll(KkboxManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.DLNA, true);
        msCapabilities.addAll(DlnaFacade.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.MUSIC, true);
        msCapabilities.addAll(LocalMediaLibrary.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.RHAPSODY, true);
        msCapabilities.addAll(RhapsodyService.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.PANDORA, true);
        msCapabilities.addAll(PandoraManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.QOBUZ, true);
        msCapabilities.addAll(QobuzService.getInstance().getCapabilities());

        controllerCapabilities.addAll(QQMusicManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.RADIODOTCOM, true);
        msCapabilities.addAll(RadioDotComSingleton.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.SIRIUSXM, true);
        msCapabilities.addAll(SiriusXmManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.SOUNDMACHINE, true);
        msCapabilities.addAll(SoundMachineManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.SPOTIFY, true);
        msCapabilities.addAll(SpotifyManager.getInstance().getCapabilities());

        serviceEnabled.put(MusicService.TIDAL, true);
        msCapabilities.addAll(TidalManager.getInstance().getCapabilities());

        controllerCapabilities.addAll(TuneInManager.getInstance().getCapabilities());

        // Keyed by source type; if two capabilities report the same type, the one added later
        // replaces the earlier in the map.
        primaryCapabilities = new HashMap<>();
        for (PlayerFeatures capability : msCapabilities) {
            primaryCapabilities.put(capability.getSourceType(), capability);
        }

        secondaryCapabilities = new HashMap<>();
        for (PlayerFeatures capability : controllerCapabilities) {
            secondaryCapabilities.put(capability.getSourceType(), capability);
        }

        // Keeps every capability in primary-then-secondary order, including any that was replaced
        // in the maps above.
        capabilityList.addAll(msCapabilities);
        capabilityList.addAll(controllerCapabilities);

        nameFilters = null;
        passwordFilters = null;
    }

    /**
     * This method returns the single instance of the class.
     *
     * @return the instance of AppSession
     */
    public static AppSession getInstance() {
        return InstanceHolder.instance;
    }

    private static boolean isAmazonEnabled() {
        return isAmazonBuild();
    }

    public static boolean isAmazonAvailable() {
        return isAmazonBuild();
    }

    /**
     * Returns a constant true, so isAmazonEnabled and isAmazonAvailable are true and the
     * constructor, setAppContext, setServiceEnabled and getServiceInfoList all take their enabled
     * branch for that service.
     */
    private static boolean isAmazonBuild() {
        return true;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Reports whether the named messaging class can be loaded in this process; only
     * ClassNotFoundException is caught and turned into false.
     */
    public static boolean isAmazonAdmAvailable() {
        boolean bReturn = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            bReturn = true;
        } catch (ClassNotFoundException ignored) {
        }
        return bReturn;
    }

    /**
     * Must run before any preference, string or file helper, since those read appContext. Each
     * enabled flag is reread from preferences with true as the default, so a fresh install shows
     * every service; the keys here must match the ones setServiceEnabled writes, or a stored
     * choice is lost on the next start.
     */
    public void setAppContext(Context appContext) {
        this.appContext = appContext;
        SharedPreferences sharedPreferences = this.appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (isAmazonEnabled()) {
            serviceEnabled.put(MusicService.AMAZON, sharedPreferences.getBoolean("amazonExistsInTheMainMenu", true));
        }
        serviceEnabled.put(MusicService.DEEZER, sharedPreferences.getBoolean("deezerExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.IHEARTRADIO, sharedPreferences.getBoolean("iheartradioExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.VTUNER, sharedPreferences.getBoolean("internetRadioExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.KKBOX, sharedPreferences.getBoolean("kkboxExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.DLNA, sharedPreferences.getBoolean("mediaServerExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.MUSIC, sharedPreferences.getBoolean("musicExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.PANDORA, sharedPreferences.getBoolean("pandoraExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.QOBUZ, sharedPreferences.getBoolean("qobuzExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.RHAPSODY, sharedPreferences.getBoolean("rhapsodyExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.RADIODOTCOM, sharedPreferences.getBoolean("radioExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.SIRIUSXM, sharedPreferences.getBoolean("siriusxmExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.SOUNDMACHINE, sharedPreferences.getBoolean("soundMachineExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.SPOTIFY, sharedPreferences.getBoolean("spotifyExistsInTheMainMenu", true));
        serviceEnabled.put(MusicService.TIDAL, sharedPreferences.getBoolean("tidalExistsInTheMainMenu", true));
        // The revision tables are loaded here, so shouldShowMcuUpdate finds no rows and returns
        // false until this has run.
        initializeMcuVersionTables(this.appContext);
        // cleanup removes both of these, and reinitializeSDK does not add them back, so after
        // cleanup they stay detached until setAppContext runs again.
        PlayerManager.getInstance().addListener(playerListener);
        PlayerManager.getInstance().setUrlResolver(playbackListener);
    }

    public Context getAppContext() {
        return appContext;
    }

    // ------------------------  Web server hosting  ---------------------------

    private void loadRearChannelSetupFile() {
        // Copies the sound only while no path is stored; a failed copy leaves the path null, so
        // the next reinitializeSDK tries again.
        if (rearChannelSetupPath == null) {
            rearChannelSetupPath = copyRawToDisk(R.raw.rearchannel_setupdone, "rearchannel_setupdone.mp3");
            if (rearChannelSetupPath != null) {
                Logger.debug(TAG, "RearChannel setupdone wav file loaded at [" + rearChannelSetupPath + "] filePath");
            }
        }
    }

    /**
     * Copies the generic art and then each distinct default-art file to external storage and
     * registers each name with the web server; reinitializeSDK calls it right after starting the
     * server.
     */
    private void startHostingDefaultArt() {
        WebServerFacade webServer = WebServerFacade.getInstance();
        String genericFilePath = copyRawToDisk(R.raw.default_art_generic, "default_art_generic.png");
        if (genericFilePath != null) {
            webServer.addFilePath("default_art_generic.png", genericFilePath);
            Logger.verbose(TAG, "WebServerApp - startHostingDefaultArt - mDefaultArtGenericFileName(filename): default_art_generic.png, filePath: "
                    + genericFilePath);
        }
        // Several sources share the same file, so each file is only hosted once
        Set<String> hostedFiles = new HashSet<>();
        for (androidx.core.util.Pair<String, Integer> pair : defaultArtFiles.values()) {
            if (!hostedFiles.contains(pair.first)) {
                hostedFiles.add(pair.first);
                // copyRawToDisk replaces an existing file of the same name; a null path means the
                // copy failed and that name stays unregistered, although getHostedDefaultArtUrl
                // still builds a URL for it.
                String filePath = copyRawToDisk(pair.second, pair.first);
                if (filePath != null) {
                    webServer.addFilePath(pair.first, filePath);
                    Logger.verbose(TAG, "WebServerApp - startHostingDefaultArt - pair.first(filename): " + pair.first + ", filePath: " + filePath);
                }
            }
        }
    }

    /**
     * Uses the full service list (enabledOnly false), so icons of disabled services are hosted
     * too; entries whose icon file name is null are skipped.
     */
    private void startHostingServiceIcons() {
        WebServerFacade webServer = WebServerFacade.getInstance();
        for (MenuEntry serviceInfo : getServiceInfoList(false)) {
            String fileName = serviceInfo.getIconFileName();
            int rawResId = serviceInfo.getIconRawRes();
            if (fileName != null) {
                String filePath = copyRawToDisk(rawResId, fileName);
                if (filePath != null) {
                    Logger.verbose(TAG, "WebServerApp - startHostingServiceIcons - fileName: " + fileName + ", filePath: " + filePath);
                    webServer.addFilePath(fileName, filePath);
                }
            }
        }
    }

    /**
     * Mirrors startHostingDefaultArt: unregisters and deletes the generic file, then each distinct
     * default-art file once; the delete results are only logged, so a missing file is not an
     * error.
     */
    private void stopHostingDefaultArt() {
        WebServerFacade webServer = WebServerFacade.getInstance();
        webServer.removeFilePath("default_art_generic.png");
        Logger.verbose(TAG, "WebServerApp - stopHostingDefaultArt() - default_art_generic.png deleted "
                + deleteFileFromDisk("default_art_generic.png"));
        Set<String> removedFiles = new HashSet<>();
        for (androidx.core.util.Pair<String, Integer> pair : defaultArtFiles.values()) {
            if (!removedFiles.contains(pair.first)) {
                removedFiles.add(pair.first);
                webServer.removeFilePath(pair.first);
                boolean deleted = deleteFileFromDisk(pair.first);
                Logger.verbose(TAG, "WebServerApp - stopHostingDefaultArt() - " + pair.first + " deleted " + deleted);
            }
        }
    }

    /**
     * Walks the same full service list as startHostingServiceIcons, so each icon hosted there is
     * unregistered and deleted here.
     */
    private void stopHostingServiceIcons() {
        WebServerFacade webServer = WebServerFacade.getInstance();
        for (MenuEntry serviceInfo : getServiceInfoList(false)) {
            String fileName = serviceInfo.getIconFileName();
            if (fileName != null) {
                webServer.removeFilePath(fileName);
                Logger.verbose(TAG, "WebServerApp - stopHostingServiceIcons() - " + fileName + " deleted " + deleteFileFromDisk(fileName));
            }
        }
    }

    /**
     * Returns the host address followed directly by the source's default-art file name, or by the
     * generic file name for a source without an entry; null when the server reports no host
     * address. No separator is inserted and the file's presence is not checked.
     */
    String getHostedDefaultArtUrl(MediaSourceType source) {
        String baseUrl = WebServerFacade.getInstance().getHostAddress();
        String url;
        if (baseUrl != null) {
            androidx.core.util.Pair<String, Integer> pair = defaultArtFiles.get(source);
            String defaultArtFileName;
            if (pair != null) {
                defaultArtFileName = pair.first;
            } else {
                defaultArtFileName = "default_art_generic.png";
            }
            url = baseUrl + defaultArtFileName;
            Logger.verbose(TAG, "getHostedDefaultArtUrl - defaultArtFileName: " + defaultArtFileName + ", url: " + url);
        } else {
            url = null;
        }
        return url;
    }

    /**
     * Builds the icon URL the same way; null when the service has no icon file name or the server
     * has no host address. getServiceInfo reads appContext strings, so this fails before
     * setAppContext.
     */
    public String getHostedServiceIconUrl(MusicService service) {
        WebServerFacade webServer = WebServerFacade.getInstance();
        String fileName = getServiceInfo(service).getIconFileName();
        String baseUrl;
        String url;
        // Because of the short-circuit &&, the host address is fetched only when a file name
        // exists.
        if (fileName != null && (baseUrl = webServer.getHostAddress()) != null) {
            url = baseUrl + fileName;
        } else {
            url = null;
        }
        Logger.verbose(TAG, "getHostedServiceIconUrl - " + service + " - fileName: " + fileName + ", url: " + url);
        return url;
    }

    /**
     * Uses the same path rule as copyRawToDisk, so a name passed to both refers to the same file;
     * returns the result of File.delete, which is false when nothing was removed.
     */
    public boolean deleteFileFromDisk(String fileName) {
        Logger.debug(TAG, "deleteFileFromDisk()");
        String diskFile = appContext.getExternalFilesDir(null) + "/" + fileName;
        return new File(diskFile).delete();
    }

    /**
     * Streams the raw resource into the app's external files directory in 1 KB chunks and returns
     * the full path, or null after logging any exception. FileOutputStream truncates an existing
     * file, so a second copy of the same name overwrites the first.
     */
    public String copyRawToDisk(int resId, String filename) {
        byte[] buffer = new byte[1024];
        String diskFile;
        try {
            diskFile = appContext.getExternalFilesDir(null) + "/" + filename;
            Logger.verbose(TAG, "copyRawToDisk - resId: " + resId + ", diskFile: " + diskFile);
            InputStream ims = appContext.getResources().openRawResource(resId);
            FileOutputStream fos = new FileOutputStream(diskFile);
            while (true) {
                int count = ims.read(buffer);
                if (count == -1) {
                    break;
                }
                fos.write(buffer, 0, count);
            }
            ims.close();
            fos.flush();
            fos.close();
            return diskFile;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in copyRawToDisk", e);
            diskFile = null;
        }
        return diskFile;
    }

    // ------------------------  Push notification jobs  ---------------------------

    /**
     * Schedules the BrandListener job if it isn't scheduled yet
     */
    private void schedulePlayFiBrandListener() {
        JobSchedulerHelper jobHelper = JobSchedulerHelper.getInstance(appContext);
        if (!jobHelper.isScheduled(JOB_ID_PLAYFI_BRAND_LISTENER)) {
            jobHelper.schedule(PlayFiBrandListenerService.class, JOB_ID_PLAYFI_BRAND_LISTENER, 3600000L);
        }
    }

    /**
     * Cancels the BrandListener job if it is scheduled
     */
    private void cancelPlayFiBrandListener() {
        JobSchedulerHelper jobHelper = JobSchedulerHelper.getInstance(appContext);
        if (jobHelper.isScheduled(JOB_ID_PLAYFI_BRAND_LISTENER)) {
            jobHelper.cancel(JOB_ID_PLAYFI_BRAND_LISTENER);
        }
    }

    /**
     * Stores the user's choice first, then registers only when that choice is true and the push
     * channel is enabled; in every other case the unregister job is queued and the periodic
     * listener job is cancelled. Example: enabled true with the channel muted stores true yet
     * still unregisters.
     */
    public void setPushNotificationsEnabled(boolean enabled, boolean forceRegistration) {
        "philips".hashCode();
        setBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", enabled);
        boolean register = isNotificationChannelEnabled(appContext, "push_notification_channel_id") && enabled;
        Class<? extends androidx.core.app.JobIntentService> serviceClass = register ? PushNotificationRegisterService.class : PushNotificationUnregisterService.class;
        int jobId = register ? 16 : 14;
        Intent intent = new Intent();
        if (register) {
            // The force flag is sent only on the register path; the unregister job receives an
            // empty intent.
            intent.putExtra("force_registration_intent_extra", forceRegistration);
            schedulePlayFiBrandListener();
        } else {
            cancelPlayFiBrandListener();
        }
        JobSchedulerHelper.getInstance(appContext).enqueue(serviceClass, jobId, intent);
    }

    // ------------------------  Device helpers  ---------------------------

    public static boolean isMasterSpeaker(DeviceGroup group) {
        // A group is master when its label for its own group id is "1"; a null group gives false.
        return group != null && group.getLabelByName(group.getGroupId()).equals("1");
    }

    /**
     * Scans each device of the group; one device whose address equals the fixed brand word
     * compared here, ignoring case, makes the result false, and an empty group gives true.
     */
    public static boolean isNotDishSpeaker(DeviceGroup group) {
        for (String deviceId : group.getDeviceNames()) {
            if ("Dish".equalsIgnoreCase(group.getAddressByName(deviceId))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as isNotDishSpeaker, device by device with a case-insensitive compare on the
     * address.
     */
    public static boolean isNotDishDevice(DeviceGroup group) {
        for (String deviceId : group.getDeviceNames()) {
            if ("Dish".equalsIgnoreCase(group.getAddressByName(deviceId))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only SpeakerSetupConfig groups can report an optional update; the status comes from
     * getUpdateStatusFor, not from getUpdateAvailability used by the other checks.
     */
    public static boolean hasOptionalUpdate(DeviceGroup group) {
        return group instanceof SpeakerSetupConfig
                && UpdateManager.getInstance().getUpdateStatusFor((SpeakerSetupConfig) group) == UpdateAvailability2.UPDATE;
    }

    /**
     * True for a recovery or mandatory update, for either no-longer-supported status, or for an
     * optional update reported by hasOptionalUpdate.
     */
    public static boolean needsUpdate(DeviceGroup group) {
        UpdateAvailability2 status = UpdateManager.getInstance().getUpdateAvailability(group);
        return status == UpdateAvailability2.RECOVERY_UPDATE || status == UpdateAvailability2.MANDATORY_UPDATE
                || status == UpdateAvailability2.NO_LONGER_SUPPORTED
                || status == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || hasOptionalUpdate(group);
    }

    /**
     * The flag starts true and keeps that value only for the mandatory and recovery cases; every
     * other status turns it false.
     */
    public static boolean requiresMandatoryUpdate(DeviceGroup group) {
        UpdateAvailability2 status = UpdateManager.getInstance().getUpdateAvailability(group);
        boolean mandatory = true;
        switch (status) {
            case MANDATORY_UPDATE:
            case RECOVERY_UPDATE:
                break;
            default:
                mandatory = false;
                break;
        }
        return mandatory;
    }

    /**
     * Covers both no-longer-supported statuses, including the one that can still be updated by the
     * utility.
     */
    public static boolean isNoLongerSupported(DeviceGroup group) {
        UpdateAvailability2 status = UpdateManager.getInstance().getUpdateAvailability(group);
        return status == UpdateAvailability2.NO_LONGER_SUPPORTED
                || status == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
    }

    /**
     * Groups that are not SpeakerSetupConfig and a GroupException from the controller both give
     * false.
     */
    public boolean isSetupComplete(DeviceGroup group) {
        if (group instanceof SpeakerSetupConfig) {
            try {
                return PlayFiController.getInstance().isSetupComplete((SpeakerSetupConfig) group);
            } catch (DeviceGroup.GroupException ignored) {
            }
        }
        return false;
    }

    /**
     * A speaker whose settings the controller is changing is busy; a GroupException reads as not
     * busy.
     */
    public boolean isSettingsChangeInProgress(DeviceGroup group) {
        try {
            return PlayFiController.getInstance().isDeviceBusy(group);
        } catch (DeviceGroup.GroupException ignored) {
        }
        return false;
    }

    /**
     * Surround sound set-ups are the SpeakerSetupConfig groups.
     */
    public static boolean isInSurroundGroup(DeviceGroup group) {
        return group instanceof SpeakerSetupConfig;
    }

    /**
     * True while an activity of the app is resumed.
     */
    public boolean isForeground() {
        // Also false before setAppContext, since a null appContext fails the instanceof test.
        return appContext instanceof PlayFiApplication && ((PlayFiApplication) appContext).currentActivity != null;
    }

    /**
     * Standalone means the controller reports the auxiliary input plugged into the group and the
     * group's role is SPEAKER.
     */
    public static boolean isStandaloneSpeaker(DeviceGroup group) {
        return PlayFiController.getInstance().isAuxiliaryPluggedIntoDevice(group) && DeviceType2.SPEAKER == group.getSpeakerRole();
    }

    /**
     * Matches the three default label formats: a fixed prefix, a space and six hex digits of
     * either case in parentheses. String.matches tests the whole label, so five digits or text
     * after the closing parenthesis do not match.
     */
    public boolean isPlayFiDevice(DeviceGroup group) {
        return group.getGroupLabel().matches("Play-Fi Device [(][A-F0-9a-f]{6}[)]")
                || group.getGroupLabel().matches("Play-Fi Speaker [(][A-F0-9a-f]{6}[)]")
                || group.getGroupLabel().matches("Play-Fi Receiver [(][A-F0-9a-f]{6}[)]");
    }

    /**
     * Returns true on the first group that is non-null, has a default label, is not standalone and
     * is available to pair or link in the current zone; later groups are not examined.
     */
    public boolean hasNewDeviceAvailableToPair(List<DeviceGroup> groups) {
        for (DeviceGroup group : groups) {
            if (group != null && isPlayFiDevice(group) && !isStandaloneSpeaker(group)
                    && PlayFiController.getInstance().getPairingState(group, getCurrentZone())
                    == PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins labels with a bare comma, e.g. groups labelled Kitchen and Den give Kitchen,Den; null
     * or empty input gives an empty string.
     */
    public String joinSpeakerNames(List<DeviceGroup> groups) {
        List<String> names = new ArrayList<>();
        String csv;
        if (groups != null && groups.size() > 0) {
            for (DeviceGroup group : groups) {
                names.add(group.getGroupLabel());
            }
            csv = org.apache.commons.lang3.StringUtils.join(names, ",");
        } else {
            csv = "";
        }
        return csv;
    }

    /**
     * High quality means the zone is active and its audio quality is anything other than STANDARD.
     */
    public static boolean isHighQualityZone(ZoneId zone) {
        PlayFiController controller = PlayFiController.getInstance();
        PlayerManager playerFacade = PlayerManager.getInstance();
        return controller.isZoneActive(zone) && playerFacade.getAudioQuality(zone) != AudioQuality.STANDARD;
    }

    /**
     * Applies the isHighQualityZone test to each zone and adds membership of the group; the loop
     * keeps going after a match, which does not change the result.
     */
    public boolean isPlayingInHighQualityZone(DeviceGroup group) {
        PlayFiController controller = PlayFiController.getInstance();
        PlayerManager playerFacade = PlayerManager.getInstance();
        boolean inHighQualityZone = false;
        for (int zoneIndex = 0; zoneIndex < NUM_ZONES; zoneIndex++) {
            ZoneId zone = getZoneByIndex(zoneIndex);
            if (controller.isZoneActive(zone) && playerFacade.getAudioQuality(zone) != AudioQuality.STANDARD
                    && controller.isDeviceInZone(group, zone)) {
                inHighQualityZone = true;
            }
        }
        return inHighQualityZone;
    }

    /**
     * True only when the group cannot be paired or linked to the zone and is not already playing
     * in it, so a speaker already in the zone counts as available.
     */
    public static boolean isUnavailableForZone(DeviceGroup group, ZoneId zone) {
        PlayFiController controller = PlayFiController.getInstance();
        boolean isDeviceNotAvailableToZone = controller.getPairingState(group, zone) != PairingState.AVAILABLE_TO_PAIR_OR_LINK;
        boolean isDevicePlayingInGivenZone = controller.isDeviceInZone(group, zone);
        return isDeviceNotAvailableToZone && !isDevicePlayingInGivenZone;
    }

    /**
     * Returns the first index whose zone is active and contains the speaker, or -1 for a null
     * speaker or when no zone matches.
     */
    public int getZoneIndexForSpeaker(DeviceGroup speaker) {
        if (speaker != null) {
            for (int zoneIndex = 0; zoneIndex < 7; zoneIndex++) {
                if (PlayFiController.getInstance().isZoneActive(getZoneByIndex(zoneIndex))
                        && PlayFiController.getInstance().isDeviceInZone(speaker, getZoneByIndex(zoneIndex))) {
                    return zoneIndex;
                }
            }
        }
        return -1;
    }

    // ------------------------  MCU updates  ---------------------------

    private void initializeMcuVersionTables(Context context) {
        // read through our MCU version CSV files and store the values off
        for (int brandIndex = 0; brandIndex < brands.length; brandIndex++) {
            // Each brand gets a fresh map that is stored after the try block even when its file
            // can't be opened, so mcuVersions has all three keys and a read failure leaves that
            // brand's map empty or partly filled.
            HashMap<String, androidx.core.util.Pair<Integer, Integer>> entries = new HashMap<>();

            // Determine which file needs to be read in
            String mcuVersionFileName;
            if (brands[brandIndex].equalsIgnoreCase(BRAND_PHILIPS)) {
                mcuVersionFileName = "PhilipsProductRevisionTable.csv";
            } else if (brands[brandIndex].equalsIgnoreCase(BRAND_PORSCHE)) {
                mcuVersionFileName = "PorscheProductRevisionTable.csv";
            } else if (brands[brandIndex].equalsIgnoreCase(BRAND_KLIPSCH)) {
                mcuVersionFileName = "KlipschProductRevisionTable.csv";
            } else {
                mcuVersionFileName = "";
            }

            try {
                AssetManager assetManager = context.getAssets();
                Logger.verbose(TAG, "AppSession -  Filename: " + mcuVersionFileName);
                InputStream in = assetManager.open(mcuVersionFileName);
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // The first line is the header
                String nextLine = br.readLine();
                Logger.verbose(TAG, "AppSession - readMCUVersionFile: " + nextLine);
                // The loop reads the next line before parsing it, so the header read above is
                // never parsed and the final null read ends the loop.
                while (nextLine != null) {
                    nextLine = br.readLine();
                    Logger.verbose(TAG, "AppSession - readMCUVersionFile: " + nextLine);
                    if (nextLine != null) {
                        // Expected row: product id, minor, major and at least one more field,
                        // comma separated. Example: the row Foo,12,4,x gives comma1 3, id foo,
                        // minor "12" ending at the comma at 6, then major read from 7 to the comma
                        // at 8, so foo maps to (12, 4).
                        int comma1 = nextLine.indexOf(",", 0);
                        String productId = nextLine.substring(0, comma1).toLowerCase();
                        int minorStart = comma1 + 1;
                        int comma2 = nextLine.indexOf(",", minorStart);
                        String minorString = nextLine.substring(minorStart, comma2);
                        // A field that fails to parse is logged and kept as -1, so the row is
                        // still stored with that value.
                        int majorNumber = -1;
                        int minorNumber;
                        try {
                            minorNumber = Integer.parseInt(minorString);
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, "AppSession - parse error", e);
                            minorNumber = -1;
                        }
                        // Steps past the second comma so the major field starts right after it.
                        comma2++;
                        String majorString = nextLine.substring(comma2, nextLine.indexOf(",", comma2));
                        try {
                            majorNumber = Integer.parseInt(majorString);
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, "AppSession - parse error", e);
                        }
                        Logger.verbose(TAG, "AppSession - readMCUVersionFile - productId: " + productId
                                + ", minorNumber: " + minorNumber + ", majorNumber: " + majorNumber);
                        // A repeated product id replaces the row read earlier.
                        entries.put(productId, new androidx.core.util.Pair<>(minorNumber, majorNumber));
                    }
                }
                br.close();
                in.close();
            } catch (IOException e) {
                Logger.error(TAG, "IOException in readMCUVersionFile", e);
                Logger.recordException2(e);
            }

            mcuVersions.put(brands[brandIndex], entries);
        }
    }

    /**
     * Looks for the first device whose brand is one of the three with tables and whose reported
     * version is older than its table row. The preference gate is skipped when ignorePreference is
     * true, but the isAmazonPlatform check applies either way.
     */
    private boolean shouldShowMcuUpdate(DeviceGroup group, boolean ignorePreference) {
        if ((getBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference", true) || ignorePreference)
                && !PlayFiController.getInstance().isAmazonPlatform()) {
            for (String deviceId : group.getDeviceNames()) {
                Brand partner = getPartnerFromName(group.getAddressByName(deviceId));
                if (partner != Brand.KLIPSCH && partner != Brand.PHILIPS && partner != Brand.PORSCHE) {
                    continue;
                }
                // The controller's array is read as [minor, major]; a null array or one of any
                // other length skips this device.
                int[] mcuVersionIds = PlayFiController.getInstance().getMcuVersion(deviceId);
                if (mcuVersionIds != null && mcuVersionIds.length == 2) {
                    // The table row is found by the device's display name lower-cased, matching
                    // how the table ids were stored.
                    String productId = group.getDisplayNameByName(deviceId).toLowerCase();
                    androidx.core.util.Pair<Integer, Integer> mcuVersion = null;
                    if (partner == Brand.KLIPSCH) {
                        HashMap<String, androidx.core.util.Pair<Integer, Integer>> brandVersions = mcuVersions.get(BRAND_KLIPSCH);
                        if (brandVersions != null) {
                            mcuVersion = brandVersions.get(productId);
                        }
                    } else if (partner == Brand.PHILIPS) {
                        HashMap<String, androidx.core.util.Pair<Integer, Integer>> brandVersions = mcuVersions.get(BRAND_PHILIPS);
                        if (brandVersions != null) {
                            mcuVersion = brandVersions.get(productId);
                        }
                    } else {
                        HashMap<String, androidx.core.util.Pair<Integer, Integer>> brandVersions = mcuVersions.get(BRAND_PORSCHE);
                        if (brandVersions != null) {
                            mcuVersion = brandVersions.get(productId);
                        }
                    }
                    if (mcuVersion != null) {
                        // Example: a row of (minor 5, major 2) against a device reporting [3, 2]
                        // has the same major and 5 > 3, so true; a device reporting [9, 3] has a
                        // higher major and gives false.
                        int currentMinor = mcuVersionIds[0];
                        int currentMajor = mcuVersionIds[1];
                        // Show the update when the table lists a newer version than the device reports
                        if (mcuVersion.second > currentMajor || mcuVersion.second == currentMajor && mcuVersion.first > currentMinor) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isMcuUpdateNeeded(DeviceGroup group) {
        return isMcuUpdateNeeded(group, false);
    }

    public boolean isMcuUpdateNeeded(DeviceGroup group, boolean ignorePreference) {
        return shouldShowMcuUpdate(group, ignorePreference);
    }

    /**
     * The check ignores the preference; on success the brand comes from the group's first address,
     * not from the device that matched.
     */
    private Brand getMcuPartner(DeviceGroup group) {
        if (shouldShowMcuUpdate(group, true)) {
            return getPartnerForSpeaker(group);
        }
        return null;
    }

    /**
     * Returns the dialog to be shown to prompt a user to go to the associated brands music application.
     *
     * @param context  the context
     * @param group    the active speaker, used to retrieve the brand
     * @param listener listener for the not now button
     * @return dialog, or null when no MCU update is needed
     */
    public androidx.appcompat.app.AlertDialog createMcuUpdateDialog(Context context, DeviceGroup group, DialogInterface.OnClickListener listener) {
        Brand partner = getMcuPartner(group);
        Logger.debug(TAG, "getMCUUpdateDialog - partner: " + partner);
        if (partner == null) {
            return null;
        }
        androidx.appcompat.app.AlertDialog.Builder updateDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        updateDialogBuilder.setTitle(R.string.Important_Update);
        String appUrl;
        String appPackage;
        // Each of the three brands sets either a package to open or a URL, never both; any other
        // brand gets neither.
        switch (partner) {
            case KLIPSCH:
                updateDialogBuilder.setMessage(R.string.Klipsch_MCU_Update_Message);
                updateDialogBuilder.setIcon(R.drawable.mcu_updater_icon_klipsch);
                appPackage = null;
                appUrl = "http://www.partner-firmware.example/firmware";
                break;
            case PHILIPS:
                updateDialogBuilder.setMessage(R.string.Philips_MCU_Update_Message);
                updateDialogBuilder.setIcon(R.drawable.mcu_updater_icon_philips);
                appPackage = "com.tpvision.TPVfinetune";
                appUrl = null;
                break;
            case PORSCHE:
                updateDialogBuilder.setMessage(R.string.Porsche_MCU_Update_Message);
                updateDialogBuilder.setIcon(R.drawable.mcu_updater_icon_porsche_design);
                appPackage = "com.tpvision.PDfinetune";
                appUrl = null;
                break;
            default:
                appUrl = null;
                appPackage = null;
                break;
        }
        updateDialogBuilder.setNegativeButton(R.string.Not_Now, listener);
        // ServiceDialogClickListener receives the brand, the context and whichever of appUrl and
        // appPackage was set above.
        updateDialogBuilder.setPositiveButton(R.string.Launch, new ServiceDialogClickListener(this, partner, context, appUrl, appPackage));
        return updateDialogBuilder.create();
    }

    /**
     * Passes showConnect false, so the Connect button is never added to this dialog.
     */
    public androidx.appcompat.app.AlertDialog createMandatoryUpdateDialog(Context context, DialogInterface.OnClickListener updateListener,
            DialogInterface.OnClickListener cancelListener) {
        return createUpdateDialog(context, UpdateAvailability2.MANDATORY_UPDATE, false, updateListener, null, cancelListener);
    }

    /**
     * Builds a cancellable dialog with Update and Cancel buttons; Connect is added only when
     * showConnect is true and availability is none of the mandatory, recovery or two
     * no-longer-supported statuses.
     */
    public androidx.appcompat.app.AlertDialog createUpdateDialog(Context context, UpdateAvailability2 availability, boolean showConnect,
            DialogInterface.OnClickListener updateListener, DialogInterface.OnClickListener connectListener,
            DialogInterface.OnClickListener cancelListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Update_Required);
        builder.setMessage(R.string.Update_Required_Verbose);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));
        if (showConnect && availability != UpdateAvailability2.MANDATORY_UPDATE
                && availability != UpdateAvailability2.NO_LONGER_SUPPORTED
                && availability != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                && availability != UpdateAvailability2.RECOVERY_UPDATE) {
            builder.setNeutralButton(R.string.Connect, connectListener);
        }
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        builder.setPositiveButton(R.string.Update, updateListener);
        return builder.create();
    }

    // ------------------------  Partner helpers  ---------------------------

    public static Brand getPartnerForSpeaker(DeviceGroup group) {
        // Uses the group's first address as the text searched for a brand word.
        return getPartnerFromName(group.getFirstAddress());
    }

    public static Brand getPartnerAt(DeviceGroup group, int position) {
        return getPartnerFromName(group.getAddressAt(position));
    }

    /**
     * Each check quotes its word so it is matched literally, ignoring case, anywhere in the name;
     * the checks run in this order and the first hit wins, so a name holding two brand words gets
     * the earlier one, and no hit gives UNKNOWN.
     */
    public static Brand getPartnerFromName(String controllerName) {
        Brand partner = Brand.UNKNOWN;

        if (Pattern.compile(Pattern.quote("Solrovia"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.SOLROVIA;
        } else if (Pattern.compile(Pattern.quote("Wren"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.WREN;
        } else if (Pattern.compile(Pattern.quote("Definitive"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.DEFINITIVE;
        } else if (Pattern.compile(Pattern.quote("Polk"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.POLK_OMNI;
        } else if (Pattern.compile(Pattern.quote("MartinLogan"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.MARTIN_LOGAN;
        } else if (Pattern.compile(Pattern.quote("Paradigm"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.PARADIGM;
        } else if (Pattern.compile(Pattern.quote("Anthem"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.ANTHEM;
        } else if (Pattern.compile(Pattern.quote("McIntosh"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.MCINTOSH;
        } else if (Pattern.compile(Pattern.quote(BRAND_KLIPSCH), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.KLIPSCH;
        } else if (Pattern.compile(Pattern.quote("Dish"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.DISH;
        } else if (Pattern.compile(Pattern.quote(BRAND_ONKYO), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.ONKYO;
        } else if (Pattern.compile(Pattern.quote("Pioneer"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.PIONEER;
        } else if (Pattern.compile(Pattern.quote(BRAND_INTEGRA), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.INTEGRA;
        } else if (Pattern.compile(Pattern.quote(BRAND_THIEL), Pattern.CASE_INSENSITIVE).matcher(controllerName).find() ||
                Pattern.compile(Pattern.quote("Theil"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.THIEL;
        } else if (Pattern.compile(Pattern.quote("Sonus Faber"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find() ||
                Pattern.compile(Pattern.quote("SonusFaber"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.SONUS_FABER;
        } else if (Pattern.compile(Pattern.quote("Rotel"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.ROTEL;
        } else if (Pattern.compile(Pattern.quote("Arcam"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.ARCAM;
        } else if (Pattern.compile(Pattern.quote("Ace"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.ACE;
        } else if (Pattern.compile(Pattern.quote("Soundcast"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.SOUNDCAST;
        } else if (Pattern.compile(Pattern.quote(BRAND_PHILIPS), Pattern.CASE_INSENSITIVE).matcher(controllerName).find() ||
                Pattern.compile(Pattern.quote("Phillips"), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.PHILIPS;
        } else if (Pattern.compile(Pattern.quote(BRAND_PORSCHE), Pattern.CASE_INSENSITIVE).matcher(controllerName).find()) {
            partner = Brand.PORSCHE;
        }

        return partner;
    }

    // ------------------------  Playback  ---------------------------

    public void stopPlaybackOfDisabledServices() {
        // Check if each zone is playing something from a disabled service and stop playback if so
        PlayerManager playerFacade = PlayerManager.getInstance();
        // For each of the four zones that is playing or paused, stops it when the service owning
        // its source type is disabled; source types without a case here are left playing.
        for (int zoneIndex = 0; zoneIndex < NUM_ZONES; zoneIndex++) {
            ZoneId activePlayerZone = getZoneByIndex(zoneIndex);

            boolean weArePlaying = playerFacade.isPlaying(activePlayerZone);
            boolean weArePaused = playerFacade.isPaused(activePlayerZone);

            Logger.debug(TAG, "stopPlaybackOfDisabledServices " + activePlayerZone + " - bWeArePlaying: " + weArePlaying + ", bWeArePaused: " + weArePaused);

            if (weArePlaying || weArePaused) {
                MediaSourceType audioContentSource = playerFacade.getSourceKind(activePlayerZone);
                boolean resetMetadata = false;
                switch (audioContentSource) {
                    case VTUNER_RADIO:
                    case VTUNER_PODCAST:
                    case VTUNER_AUTOMATED_TEST:
                        if (!isServiceEnabled(MusicService.VTUNER)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case RADIODOTCOM_STATION:
                    case RADIODOTCOM_PODCAST:
                        if (!isServiceEnabled(MusicService.RADIODOTCOM)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case LOCAL_MEDIA:
                        if (!isServiceEnabled(MusicService.MUSIC)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case DLNA_MEDIA:
                        if (!isServiceEnabled(MusicService.DLNA)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case AMAZON_TRACK:
                    case AMAZON_RADIO:
                        if (!isServiceEnabled(MusicService.AMAZON)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case DEEZER_TRACK:
                    case DEEZER_ARTIST:
                    case DEEZER_RADIO:
                        if (!isServiceEnabled(MusicService.DEEZER)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case IHEARTRADIO_CUSTOM_RADIO:
                    case IHEARTRADIO_CUSTOM_TALK:
                    case IHEARTRADIO_LIVE_RADIO:
                    case IHEARTRADIO_PLAYLIST:
                        if (!isServiceEnabled(MusicService.IHEARTRADIO)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case KKBOX_TRACK:
                    case KKBOX_RADIO:
                        if (!isServiceEnabled(MusicService.KKBOX)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case PANDORA_MEDIA:
                        if (!isServiceEnabled(MusicService.PANDORA)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case QOBUZ_TRACK:
                        if (!isServiceEnabled(MusicService.QOBUZ)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case RHAPSODY_RADIO:
                    case RHAPSODY_TRACK:
                        if (!isServiceEnabled(MusicService.RHAPSODY)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case SIRIUSXM_RADIO:
                    case SIRIUSXM_EPISODE:
                        if (!isServiceEnabled(MusicService.SIRIUSXM)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case TIDAL_MEDIA:
                        if (!isServiceEnabled(MusicService.TIDAL)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    case SOUNDMACHINE_MEDIA:
                        if (!isServiceEnabled(MusicService.SOUNDMACHINE)) {
                            playerFacade.stop(activePlayerZone);
                            resetMetadata = true;
                        }
                        break;
                    default:
                        break;
                }

                // The session is cleared only after a stop, so now-playing data survives for every
                // zone that was left playing.
                if (resetMetadata) {
                    // Clear out the Now Playing Screen data
                    Logger.debug(TAG, "reset Metadata - stopPlaybackOfDisabledServices");
                    playerFacade.clearSession(activePlayerZone);
                }
            }
        }
    }

    /**
     * Looks in the primary table first and in the secondary table only when lookUpList is true;
     * the error is logged only when the primary misses with lookUpList false, and a miss in both
     * tables returns null without a log.
     */
    public PlayerFeatures getMusicServiceCapability(MediaSourceType audioContentSourceEnum, boolean lookUpList) {
        if (primaryCapabilities.containsKey(audioContentSourceEnum)) {
            return primaryCapabilities.get(audioContentSourceEnum);
        }
        if (lookUpList) {
            return secondaryCapabilities.get(audioContentSourceEnum);
        }
        Logger.error(TAG, "getMusicServiceCapability - NULL for " + audioContentSourceEnum);
        return null;
    }

    public PlaybackControls getNowPlayingInfo(MediaSourceType sourceType, boolean lookUpList) {
        return getNowPlayingInfo(sourceType, lookUpList, null);
    }

    /**
     * The flags come from the capability and stay false when none is found: forward from
     * isSessionAllowed, backward from isSessionSupported, shuffle from isActive, and repeat and
     * freeze only for a RepeatandFreezeSupport capability.
     */
    public PlaybackControls getNowPlayingInfo(MediaSourceType sourceType, boolean lookUpList, SessionType sessionType) {
        PlayerFeatures audioCapability = getMusicServiceCapability(sourceType, lookUpList);

        boolean forward = false;
        boolean backward = false;
        boolean shuffle = false;
        boolean repeat = false;
        boolean freeze = false;

        if (audioCapability != null) {
            forward = audioCapability.isSessionAllowed(sessionType);
            backward = audioCapability.isSessionSupported(sessionType);
            shuffle = audioCapability.isActive();

            if (audioCapability instanceof RepeatandFreezeSupport) {
                RepeatandFreezeSupport repeatAndFreeze = (RepeatandFreezeSupport) audioCapability;
                repeat = repeatAndFreeze.isRepeatEnabled();
                freeze = repeatAndFreeze.isFreezeEnabled();
            }
        }

        // Defaults for playback controls
        int backwardResId = R.drawable.modular_now_playing_previous;
        int playResId = R.drawable.modular_now_playing_play_pause;
        int forwardResId = R.drawable.modular_now_playing_forward;

        // A null sessionType, as passed by the shorter overload, makes this false, so the
        // non-session icon choices below apply.
        boolean alexaSession = sessionType == SessionType.PLAYFI_ALEXA_AVS_SESSION
                || sessionType == SessionType.PLAYFI_ALEXA_3PDA_SESSION;

        // Stations swap play/pause for play/stop, podcast sources use skip-back-10 and
        // skip-forward-30 icons, and some of those swaps are skipped when alexaSession is true,
        // keeping the defaults.
        switch (sourceType) {
            case VTUNER_RADIO:
            case RADIODOTCOM_STATION:
                playResId = R.drawable.modular_ic_now_playing_play_stop;
                break;
            case TUNEIN_STATION:
                if (!alexaSession) {
                    playResId = R.drawable.modular_ic_now_playing_play_stop;
                }
                break;
            case VTUNER_PODCAST:
            case RADIODOTCOM_PODCAST:
                backwardResId = R.drawable.modular_ic_now_playing_skip_back_10;
                forwardResId = R.drawable.modular_ic_now_playing_skip_forward_30;
                break;
            case IHEARTRADIO_CUSTOM_TALK:
            case TUNEIN_PODCAST:
                if (!alexaSession) {
                    backwardResId = R.drawable.modular_ic_now_playing_skip_back_10;
                    forwardResId = R.drawable.modular_ic_now_playing_skip_forward_30;
                }
                break;
            case IHEARTRADIO_LIVE_RADIO:
                if (!alexaSession) {
                    playResId = R.drawable.modular_ic_now_playing_play_stop;
                    forwardResId = R.drawable.modular_now_playing_scan;
                }
                break;
            default:
                break;
        }

        // The constructor takes forward, shuffle, backward, repeat and freeze in that order, which
        // differs from the declaration order above; keep it when editing.
        return new PlaybackControls(sourceType, forward, shuffle, backward, repeat, freeze,
                backwardResId, playResId, forwardResId, R.drawable.generic_now_playing_shuffle, R.drawable.generic_now_playing_repeat);
    }

    /**
     * Returns -1 for source types without an icon, such as the external streaming and no-source
     * types.
     */
    public int getSourceIconResId(MediaSourceType source) {
        switch (source) {
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                return R.drawable.modular_source_icon_internet_radio;
            case TUNEIN_STATION:
            case TUNEIN_PODCAST:
                return R.drawable.modular_source_icon_tunein;
            case RADIODOTCOM_STATION:
            case RADIODOTCOM_PODCAST:
                return R.drawable.modular_source_icon_radio_dot_com;
            case LOCAL_MEDIA:
                return R.drawable.modular_source_icon_music;
            case DLNA_MEDIA:
                return R.drawable.modular_source_icon_media_server_dmr;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                return R.drawable.modular_source_icon_amazon;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                return R.drawable.modular_source_icon_deezer;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                return R.drawable.modular_source_icon_iheartradio;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                return R.drawable.modular_source_icon_kkbox;
            case PANDORA_MEDIA:
                return R.drawable.modular_source_icon_pandora;
            case QOBUZ_TRACK:
                return R.drawable.modular_source_icon_qobuz;
            case QQMUSIC_MEDIA:
                return R.drawable.modular_source_icon_qqmusic;
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:
                return R.drawable.modular_source_icon_rhapsody;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                return R.drawable.modular_source_icon_siriusxm;
            case TIDAL_MEDIA:
                return R.drawable.modular_source_icon_tidal;
            case SPOTIFY_MEDIA:
                return R.drawable.modular_source_icon_spotify;
            case SOUNDMACHINE_MEDIA:
                return R.drawable.modular_source_icon_soundmachine;
            default:
                return -1;
        }
    }

    /**
     * Falls back to the generic drawable for any source without an entry, including a null source
     * since HashMap allows a null key lookup.
     */
    public static int getDefaultAlbumArt(MediaSourceType audioContentSourceEnum) {
        Integer id = defaultAlbumArtIds.get(audioContentSourceEnum);
        return id != null ? id : R.drawable.generic_noskin_now_playing_art;
    }

    /**
     * Counts podcasts, episodes, talk and the external stream as radio, not only live stations.
     */
    public static boolean isRadioSource(MediaSourceType audioContentSourceEnum) {
        switch (audioContentSourceEnum) {
            case VTUNER_RADIO:
            case TUNEIN_STATION:
            case RADIODOTCOM_STATION:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
            case AMAZON_RADIO:
            case DEEZER_RADIO:
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case KKBOX_RADIO:
            case PANDORA_MEDIA:
            case RHAPSODY_RADIO:
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
            case EXTERNAL_STREAMING_MEDIA:
            case TUNEIN_PODCAST:
            case SOUNDMACHINE_MEDIA:
            case RADIODOTCOM_PODCAST:
                return true;
            default:
                return false;
        }
    }

    /**
     * For the three station types a non-null bitmap is centered on a square filled with the header
     * color; e.g. 200x100 becomes 200x200 drawn at (0, 50). A null bitmap stays null, and other
     * sources come back unchanged.
     */
    public static Bitmap withBackgroundColor(Context context, MediaSourceType audioContentSource, Bitmap bitmap) {
        switch (audioContentSource) {
            case VTUNER_RADIO:
            case TUNEIN_STATION:
            case RADIODOTCOM_STATION:
                if (bitmap != null) {
                    // Center the art on a square canvas filled with the header color
                    int maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    Bitmap returnBitmap = Bitmap.createBitmap(maxDim, maxDim, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(returnBitmap);
                    canvas.drawColor(ContextCompat.getColor(context, R.color.pandora_now_playing_info_header_background_color));
                    canvas.drawBitmap(bitmap, (maxDim - bitmap.getWidth()) / 2, (maxDim - bitmap.getHeight()) / 2, null);
                    bitmap = returnBitmap;
                    break;
                }
                bitmap = null;
                break;
            default:
                break;
        }
        return bitmap;
    }

    // ------------------------  Music services  ---------------------------

    public static MusicService getServiceForContent(MediaSourceType audioType) {
        // Null for the external stream and no-source types without logging, and for any unlisted
        // type after an error log.
        MusicService service = null;
        switch (audioType) {
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                service = MusicService.VTUNER;
                break;
            case TUNEIN_STATION:
            case TUNEIN_PODCAST:
                service = MusicService.TUNEIN;
                break;
            case RADIODOTCOM_STATION:
            case RADIODOTCOM_PODCAST:
                service = MusicService.RADIODOTCOM;
                break;
            case LOCAL_MEDIA:
                service = MusicService.MUSIC;
                break;
            case DLNA_MEDIA:
                service = MusicService.DLNA;
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                service = MusicService.AMAZON;
                break;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                service = MusicService.DEEZER;
                break;
            case DROPBOX_MEDIA:
                service = MusicService.DROPBOX;
                break;
            case GOOGLE_PLAY_MEDIA:
                service = MusicService.GOOGLEPLAY;
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                service = MusicService.IHEARTRADIO;
                break;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                service = MusicService.KKBOX;
                break;
            case PANDORA_MEDIA:
                service = MusicService.PANDORA;
                break;
            case QOBUZ_TRACK:
                service = MusicService.QOBUZ;
                break;
            case QQMUSIC_MEDIA:
                service = MusicService.QQMUSIC;
                break;
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:
                service = MusicService.RHAPSODY;
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                service = MusicService.SIRIUSXM;
                break;
            case TIDAL_MEDIA:
                service = MusicService.TIDAL;
                break;
            case EXTERNAL_STREAMING_MEDIA:
            case NO_MUSIC_SOURCE:
                break;
            case SPOTIFY_MEDIA:
                service = MusicService.SPOTIFY;
                break;
            case SOUNDMACHINE_MEDIA:
                service = MusicService.SOUNDMACHINE;
                break;
            default:
                Logger.error(TAG, "AppSession - New Unknown AudioContentSourceEnum: " + audioType);
                break;
        }
        return service;
    }

    public boolean isServiceEnabled(MusicService service) {
        Boolean enabled = serviceEnabled.get(service);
        if (enabled == null) {
            return false;
        }
        return enabled;
    }

    /**
     * Does nothing before setAppContext. Updates the in-memory flag and persists it under the same
     * key setAppContext reads; services without a case, such as the ones only in the secondary
     * table, change nothing and write nothing.
     */
    public void setServiceEnabled(MusicService service, boolean enabled) {
        if (appContext == null) {
            return;
        }
        String preferenceKey = null;
        switch (service) {
            case AMAZON:
                if (isAmazonEnabled()) {
                    serviceEnabled.put(MusicService.AMAZON, enabled);
                    preferenceKey = "amazonExistsInTheMainMenu";
                }
                break;
            case DEEZER:
                serviceEnabled.put(MusicService.DEEZER, enabled);
                preferenceKey = "deezerExistsInTheMainMenu";
                break;
            case IHEARTRADIO:
                serviceEnabled.put(MusicService.IHEARTRADIO, enabled);
                preferenceKey = "iheartradioExistsInTheMainMenu";
                break;
            case VTUNER:
                serviceEnabled.put(MusicService.VTUNER, enabled);
                preferenceKey = "internetRadioExistsInTheMainMenu";
                break;
            case KKBOX:
                serviceEnabled.put(MusicService.KKBOX, enabled);
                preferenceKey = "kkboxExistsInTheMainMenu";
                break;
            case DLNA:
                serviceEnabled.put(MusicService.DLNA, enabled);
                preferenceKey = "mediaServerExistsInTheMainMenu";
                break;
            case MUSIC:
                serviceEnabled.put(MusicService.MUSIC, enabled);
                preferenceKey = "musicExistsInTheMainMenu";
                break;
            case PANDORA:
                serviceEnabled.put(MusicService.PANDORA, enabled);
                preferenceKey = "pandoraExistsInTheMainMenu";
                break;
            case QOBUZ:
                serviceEnabled.put(MusicService.QOBUZ, enabled);
                preferenceKey = "qobuzExistsInTheMainMenu";
                break;
            case RHAPSODY:
                serviceEnabled.put(MusicService.RHAPSODY, enabled);
                preferenceKey = "rhapsodyExistsInTheMainMenu";
                break;
            case RADIODOTCOM:
                serviceEnabled.put(MusicService.RADIODOTCOM, enabled);
                preferenceKey = "radioExistsInTheMainMenu";
                break;
            case SIRIUSXM:
                serviceEnabled.put(MusicService.SIRIUSXM, enabled);
                preferenceKey = "siriusxmExistsInTheMainMenu";
                break;
            case SOUNDMACHINE:
                serviceEnabled.put(MusicService.SOUNDMACHINE, enabled);
                preferenceKey = "soundMachineExistsInTheMainMenu";
                break;
            case SPOTIFY:
                serviceEnabled.put(MusicService.SPOTIFY, enabled);
                preferenceKey = "spotifyExistsInTheMainMenu";
                break;
            case STREAM_FROM:
                serviceEnabled.put(MusicService.STREAM_FROM, enabled);
                preferenceKey = "streamFromExistsInTheMainMenu";
                break;
            case TIDAL:
                serviceEnabled.put(MusicService.TIDAL, enabled);
                preferenceKey = "tidalExistsInTheMainMenu";
                break;
            default:
                break;
        }
        // Written with apply, so the disk write happens in the background while the in-memory
        // preference updates at once.
        if (preferenceKey != null) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(preferenceKey, enabled);
            editor.apply();
        }
    }

    /**
     * Null for any service without a case; STREAM_FROM has a class here but no name in
     * getActivityClassName.
     */
    Class<? extends Activity> getActivityClassForService(MusicService service) {
        Class<? extends Activity> activityClass;
        switch (service) {
            case AMAZON:
                activityClass = AmazonActivity.class;
                break;
            case DEEZER:
                activityClass = DeezerActivity.class;
                break;
            case DROPBOX:
                activityClass = DropboxActivity.class;
                break;
            case GOOGLEPLAY:
                activityClass = GooglePlayLoginFragmentActivity.class;
                break;
            case IHEARTRADIO:
                activityClass = IHeartRadioActivity.class;
                break;
            case VTUNER:
                activityClass = VtunerActivity.class;
                break;
            case KKBOX:
                activityClass = KKBoxActivity.class;
                break;
            case DLNA:
                activityClass = DlnaMainActivity.class;
                break;
            case MUSIC:
                activityClass = MediaBrowserActivity.class;
                break;
            case PANDORA:
                activityClass = PandoraActivity.class;
                break;
            case QOBUZ:
                activityClass = QobuzActivity.class;
                break;
            case QQMUSIC:
                activityClass = QQMusicActivity.class;
                break;
            case RHAPSODY:
                activityClass = RhapsodyActivity.class;
                break;
            case RADIODOTCOM:
                activityClass = RadioDotComActivity.class;
                break;
            case SIRIUSXM:
                activityClass = SiriusXmActivity.class;
                break;
            case SOUNDMACHINE:
                activityClass = SoundMachineActivity.class;
                break;
            case SPOTIFY:
                activityClass = SpotifyActivity.class;
                break;
            case STREAM_FROM:
                activityClass = LineInActivity.class;
                break;
            case TIDAL:
                activityClass = TidalActivity.class;
                break;
            case TUNEIN:
                activityClass = TuneInActivity.class;
                break;
            default:
                activityClass = null;
                break;
        }
        return activityClass;
    }

    /**
     * Returns the stored text name, or null for STREAM_FROM and any unlisted service.
     */
    public String getActivityClassName(MusicService service) {
        String className;
        switch (service) {
            case AMAZON:
                className = CLASS_NAME_AMAZON_ACTIVITY;
                break;
            case DEEZER:
                className = CLASS_NAME_DEEZER_ACTIVITY;
                break;
            case DROPBOX:
                className = CLASS_NAME_DROPBOX_ACTIVITY;
                break;
            case GOOGLEPLAY:
                className = CLASS_NAME_GOOGLE_PLAY_MUSIC_ACTIVITY;
                break;
            case IHEARTRADIO:
                className = CLASS_NAME_I_HEART_RADIO_ACTIVITY;
                break;
            case VTUNER:
                className = CLASS_NAME_INTERNET_RADIO_ACTIVITY;
                break;
            case KKBOX:
                className = CLASS_NAME_KKBOX_ACTIVITY;
                break;
            case DLNA:
                className = CLASS_NAME_MEDIA_SERVER_ACTIVITY;
                break;
            case MUSIC:
                className = CLASS_NAME_MUSIC_ACTIVITY;
                break;
            case PANDORA:
                className = CLASS_NAME_PANDORA_ACTIVITY;
                break;
            case QOBUZ:
                className = CLASS_NAME_QOBUZ_ACTIVITY;
                break;
            case QQMUSIC:
                className = CLASS_NAME_QQMUSIC_ACTIVITY;
                break;
            case RHAPSODY:
                className = CLASS_NAME_RHAPSODY_ACTIVITY;
                break;
            case RADIODOTCOM:
                className = CLASS_NAME_RADIODOTCOM_ACTIVITY;
                break;
            case SIRIUSXM:
                className = CLASS_NAME_SIRIUSXM_ACTIVITY;
                break;
            case SOUNDMACHINE:
                className = CLASS_NAME_SOUND_MACHINE_ACTIVITY;
                break;
            case SPOTIFY:
                className = CLASS_NAME_SPOTIFY_ACTIVITY;
                break;
            case TIDAL:
                className = CLASS_NAME_TIDAL_ACTIVITY;
                break;
            case TUNEIN:
                className = CLASS_NAME_TUNEIN_ACTIVITY;
                break;
            default:
                className = null;
                break;
        }
        return className;
    }

    /**
     * Null when the service has no activity class, which keeps getServiceInfo's intent null for
     * such services.
     */
    private Intent createServiceIntent(Context context, MusicService service) {
        Class<? extends Activity> activityClass = getActivityClassForService(service);
        Intent intent;
        if (activityClass != null) {
            intent = new Intent(context, activityClass);
            intent.setFlags(603979776);
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Builds a MenuEntry from a fixed table per service; display names come from appContext
     * strings, so it fails before setAppContext. A null icon file name means the icon is not
     * hosted and -1 marks an absent resource; unlisted services get an empty display name and -1
     * for every id.
     */
    public MenuEntry getServiceInfo(MusicService service) {
        TintUtils.BackgroundMode background = TintUtils.BackgroundMode.AUTOMATIC;
        String displayName;
        String serviceName;
        Intent intent;
        Class<? extends Activity> activityClass;
        String iconFileName;
        int listIconResId;
        int sourceIconResId;
        int backgroundResId;
        int iconRawResId;
        int primaryColorResId;
        int statusBarColorResId;
        int accentColorResId;
        int toolbarColorResId;
        int hairlineColorResId;
        switch (service) {
            case AMAZON:
                displayName = appContext.getString(R.string.Amazon_Music);
                intent = createServiceIntent(appContext, MusicService.AMAZON);
                activityClass = getActivityClassForService(MusicService.AMAZON);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Amazon";
                iconFileName = "service_icon_amazon.png";
                listIconResId = R.drawable.amazon_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_amazon;
                backgroundResId = R.drawable.modular_background_amazon_music;
                iconRawResId = R.raw.service_icon_amazon;
                primaryColorResId = R.color.amazon_material_colorPrimary;
                statusBarColorResId = R.color.amazon_material_colorPrimary;
                accentColorResId = R.color.amazon_color;
                toolbarColorResId = R.color.amazon_material_colorPrimary;
                hairlineColorResId = R.color.amazon_material_hairline_color;
                break;
            case DEEZER:
                displayName = appContext.getString(R.string.Deezer);
                intent = createServiceIntent(appContext, MusicService.DEEZER);
                activityClass = getActivityClassForService(MusicService.DEEZER);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_deezer.png";
                serviceName = "Deezer";
                listIconResId = R.drawable.deezer_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_deezer;
                backgroundResId = R.drawable.modular_background_deezer;
                iconRawResId = R.raw.service_icon_deezer;
                primaryColorResId = R.color.deezer_material_colorPrimary;
                statusBarColorResId = R.color.deezer_material_colorPrimary;
                accentColorResId = R.color.generic_noskin_material_colorAccent;
                toolbarColorResId = R.color.deezer_material_colorPrimary;
                hairlineColorResId = R.color.deezer_material_hairline_color;
                break;
            case DROPBOX:
                displayName = appContext.getString(R.string.Dropbox);
                intent = createServiceIntent(appContext, MusicService.DROPBOX);
                activityClass = getActivityClassForService(MusicService.DROPBOX);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Dropbox";
                iconFileName = null;
                listIconResId = R.drawable.dropbox_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_music;
                backgroundResId = R.drawable.modular_background_default_album_art;
                iconRawResId = -1;
                primaryColorResId = R.color.generic_noskin_material_colorPrimary;
                statusBarColorResId = R.color.generic_noskin_material_colorPrimary;
                accentColorResId = R.color.generic_noskin_material_colorAccent;
                toolbarColorResId = R.color.generic_noskin_material_colorPrimary;
                hairlineColorResId = R.color.generic_noskin_material_hairline_color;
                break;
            case GOOGLEPLAY:
                displayName = appContext.getString(R.string.Google_Play_Music);
                intent = createServiceIntent(appContext, MusicService.GOOGLEPLAY);
                activityClass = getActivityClassForService(MusicService.GOOGLEPLAY);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "GooglePlayMusic";
                iconFileName = null;
                listIconResId = R.drawable.googleplay_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_google;
                backgroundResId = R.drawable.modular_background_default_album_art;
                iconRawResId = -1;
                primaryColorResId = R.color.googleplaymusic_material_colorPrimary;
                statusBarColorResId = R.color.googleplaymusic_material_colorPrimary;
                accentColorResId = R.color.googleplaymusic_material_colorAccent;
                toolbarColorResId = R.color.googleplaymusic_material_colorPrimary;
                hairlineColorResId = R.color.generic_noskin_material_hairline_color;
                break;
            case IHEARTRADIO:
                displayName = appContext.getString(R.string.IHeartRadio);
                intent = createServiceIntent(appContext, MusicService.IHEARTRADIO);
                activityClass = getActivityClassForService(MusicService.IHEARTRADIO);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_iheartradio.png";
                serviceName = "iHeartRadio";
                listIconResId = R.drawable.iheartradio_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_iheartradio;
                backgroundResId = R.drawable.modular_background_iheartradio;
                iconRawResId = R.raw.service_icon_iheartradio;
                primaryColorResId = R.color.iheartradio_material_colorPrimary;
                statusBarColorResId = R.color.iheartradio_material_colorPrimary;
                accentColorResId = R.color.iheartradio_material_colorAccent;
                toolbarColorResId = R.color.iheartradio_material_colorPrimary;
                hairlineColorResId = R.color.iheartradio_material_hairline_color;
                break;
            case VTUNER:
                displayName = appContext.getString(R.string.Internet_Radio);
                intent = createServiceIntent(appContext, MusicService.VTUNER);
                activityClass = getActivityClassForService(MusicService.VTUNER);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_internet_radio.png";
                serviceName = "vTuner";
                listIconResId = R.drawable.internet_radio_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_internet_radio;
                backgroundResId = R.drawable.modular_background_internet_radio;
                iconRawResId = R.raw.service_icon_internet_radio;
                primaryColorResId = R.color.internet_radio_material_colorPrimary;
                statusBarColorResId = R.color.internet_radio_material_colorPrimary;
                accentColorResId = R.color.internet_radio_material_colorAccent;
                toolbarColorResId = R.color.internet_radio_material_colorPrimary;
                hairlineColorResId = R.color.internet_radio_material_hairline_color;
                break;
            case KKBOX:
                displayName = appContext.getString(R.string.KKBOX);
                intent = createServiceIntent(appContext, MusicService.KKBOX);
                activityClass = getActivityClassForService(MusicService.KKBOX);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_kkbox.png";
                serviceName = "KKBox";
                listIconResId = R.drawable.kkbox_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_kkbox;
                backgroundResId = R.drawable.modular_background_kkbox;
                iconRawResId = R.raw.service_icon_kkbox;
                primaryColorResId = R.color.kkbox_material_colorPrimary;
                statusBarColorResId = R.color.kkbox_material_colorPrimary;
                accentColorResId = R.color.kkbox_material_colorAccent;
                toolbarColorResId = R.color.kkbox_material_colorPrimary;
                hairlineColorResId = R.color.kkbox_material_hairline_color;
                break;
            case DLNA:
                displayName = appContext.getString(R.string.Dlna);
                intent = createServiceIntent(appContext, MusicService.DLNA);
                activityClass = getActivityClassForService(MusicService.DLNA);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_media_server.png";
                serviceName = "DLNA";
                listIconResId = R.drawable.media_server_list_icon_up;
                sourceIconResId = R.drawable.modular_source_icon_media_server;
                backgroundResId = R.drawable.modular_background_media_server;
                iconRawResId = R.raw.service_icon_media_server;
                primaryColorResId = R.color.dlna_material_colorPrimary;
                statusBarColorResId = R.color.dlna_material_colorPrimary;
                accentColorResId = R.color.dlna_accent_color;
                toolbarColorResId = R.color.dlna_material_colorPrimary;
                hairlineColorResId = R.color.dlna_material_hairline_color;
                break;
            case MUSIC:
                displayName = appContext.getString(R.string.Music);
                intent = createServiceIntent(appContext, MusicService.MUSIC);
                activityClass = getActivityClassForService(MusicService.MUSIC);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_music.png";
                serviceName = "MediaBrowser";
                listIconResId = R.drawable.music_player_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_music;
                backgroundResId = R.drawable.modular_background_music;
                iconRawResId = R.raw.service_icon_music;
                primaryColorResId = R.color.music_material_colorPrimary;
                statusBarColorResId = R.color.music_material_colorPrimary;
                accentColorResId = R.color.music_material_colorAccent;
                toolbarColorResId = R.color.music_material_colorPrimary;
                hairlineColorResId = R.color.music_material_hairline_color;
                break;
            case PANDORA:
                displayName = appContext.getString(R.string.Pandora);
                intent = createServiceIntent(appContext, MusicService.PANDORA);
                activityClass = getActivityClassForService(MusicService.PANDORA);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Pandora";
                iconFileName = "service_icon_pandora.png";
                listIconResId = R.drawable.pandora_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_pandora;
                backgroundResId = R.drawable.modular_background_pandora;
                iconRawResId = R.raw.service_icon_pandora;
                primaryColorResId = R.color.pandora_material_colorPrimary;
                statusBarColorResId = R.color.pandora_material_colorPrimary;
                accentColorResId = R.color.pandora_material_colorControlNormal;
                toolbarColorResId = R.color.pandora_material_colorPrimary;
                hairlineColorResId = R.color.pandora_material_hairline_color;
                break;
            case QOBUZ:
                displayName = appContext.getString(R.string.Qobuz);
                intent = createServiceIntent(appContext, MusicService.QOBUZ);
                activityClass = getActivityClassForService(MusicService.QOBUZ);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Qobuz";
                iconFileName = "service_icon_qobuz.png";
                listIconResId = R.drawable.qobuz_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_qobuz;
                backgroundResId = R.drawable.modular_background_qobuz;
                iconRawResId = R.raw.service_icon_qobuz;
                primaryColorResId = R.color.qobuz_material_colorPrimary;
                statusBarColorResId = R.color.qobuz_material_colorPrimary;
                accentColorResId = R.color.qobuz_material_colorAccent;
                toolbarColorResId = R.color.qobuz_material_colorPrimary;
                hairlineColorResId = R.color.qobuz_material_hairline_color;
                break;
            case QQMUSIC:
                displayName = appContext.getString(R.string.QQMusic);
                intent = createServiceIntent(appContext, MusicService.QQMUSIC);
                activityClass = getActivityClassForService(MusicService.QQMUSIC);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "QQMusic";
                iconFileName = "service_icon_qqmusic.png";
                listIconResId = R.drawable.qq_music_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_qqmusic;
                backgroundResId = R.drawable.modular_background_qqmusic;
                iconRawResId = R.raw.service_icon_qqmusic;
                primaryColorResId = R.color.qqmusic_material_colorPrimary;
                statusBarColorResId = R.color.qqmusic_material_colorPrimary;
                accentColorResId = R.color.qqmusic_green;
                toolbarColorResId = R.color.qqmusic_material_colorPrimary;
                hairlineColorResId = R.color.qqmusic_material_hairline_color;
                break;
            case RHAPSODY:
                displayName = appContext.getString(R.string.Rhapsody);
                intent = createServiceIntent(appContext, MusicService.RHAPSODY);
                activityClass = getActivityClassForService(MusicService.RHAPSODY);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Napster";
                iconFileName = "service_icon_napster.png";
                listIconResId = R.drawable.rhapsody_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_rhapsody;
                backgroundResId = R.drawable.modular_background_napster;
                iconRawResId = R.raw.service_icon_napster;
                primaryColorResId = R.color.rhapsody_material_colorPrimary;
                statusBarColorResId = R.color.rhapsody_material_colorPrimary;
                accentColorResId = R.color.rhapsody_material_colorAccent;
                toolbarColorResId = R.color.rhapsody_material_colorPrimary;
                hairlineColorResId = R.color.rhapsody_material_hairline_color;
                break;
            case RADIODOTCOM:
                displayName = appContext.getString(R.string.RadioDotCom);
                intent = createServiceIntent(appContext, MusicService.RADIODOTCOM);
                activityClass = getActivityClassForService(MusicService.RADIODOTCOM);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "RADIO.COM";
                iconFileName = "service_icon_radio_dot_com_com.png";
                listIconResId = R.drawable.radio_dot_com_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_radio_dot_com;
                backgroundResId = R.drawable.modular_background_radio_com;
                iconRawResId = R.raw.service_icon_radio_dot_com;
                primaryColorResId = R.color.radio_material_colorPrimary;
                statusBarColorResId = R.color.radio_material_colorPrimary;
                accentColorResId = R.color.generic_noskin_material_colorAccent;
                toolbarColorResId = R.color.radio_material_colorPrimary;
                hairlineColorResId = R.color.radio_material_hairline_color;
                break;
            case SIRIUSXM:
                displayName = appContext.getString(R.string.SiriusXm);
                intent = createServiceIntent(appContext, MusicService.SIRIUSXM);
                activityClass = getActivityClassForService(MusicService.SIRIUSXM);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_siriusxm.png";
                serviceName = "SiriusXM";
                listIconResId = R.drawable.sirius_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_siriusxm;
                backgroundResId = R.drawable.modular_background_siriusxm;
                iconRawResId = R.raw.service_icon_siriusxm;
                primaryColorResId = R.color.siriusxm_material_colorPrimary;
                statusBarColorResId = R.color.siriusxm_material_colorPrimary;
                accentColorResId = R.color.siriusxm_material_colorPrimary;
                toolbarColorResId = R.color.siriusxm_material_colorPrimary;
                hairlineColorResId = R.color.siriusxm_material_hairline_color;
                break;
            case SOUNDMACHINE:
                displayName = appContext.getString(R.string.SoundMachine);
                intent = createServiceIntent(appContext, MusicService.SOUNDMACHINE);
                activityClass = getActivityClassForService(MusicService.SOUNDMACHINE);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                iconFileName = "service_icon_soundmachine.png";
                serviceName = "SoundMachine";
                listIconResId = R.drawable.soundmachine_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_soundmachine;
                backgroundResId = R.drawable.modular_background_soundmachine;
                iconRawResId = R.raw.service_icon_soundmachine;
                primaryColorResId = R.color.soundmachine_material_colorPrimary;
                statusBarColorResId = R.color.soundmachine_material_colorPrimary;
                accentColorResId = R.color.soundmachine_material_colorPrimary;
                toolbarColorResId = R.color.soundmachine_material_colorPrimary;
                hairlineColorResId = R.color.soundmachine_material_hairline_color;
                break;
            case SPOTIFY:
                displayName = appContext.getString(R.string.Spotify);
                intent = createServiceIntent(appContext, MusicService.SPOTIFY);
                activityClass = getActivityClassForService(MusicService.SPOTIFY);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Spotify Connect";
                iconFileName = null;
                listIconResId = R.drawable.spotify_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_spotify;
                backgroundResId = R.drawable.modular_background_spotify;
                iconRawResId = -1;
                primaryColorResId = R.color.generic_noskin_material_colorPrimary;
                statusBarColorResId = R.color.generic_noskin_material_colorPrimary;
                accentColorResId = R.color.spotify_green_color;
                toolbarColorResId = R.color.generic_noskin_material_colorPrimary;
                hairlineColorResId = R.color.generic_noskin_material_hairline_color;
                break;
            case TIDAL:
                displayName = appContext.getString(R.string.Tidal);
                intent = createServiceIntent(appContext, MusicService.TIDAL);
                activityClass = getActivityClassForService(MusicService.TIDAL);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "Tidal";
                iconFileName = "service_icon_tidal.png";
                listIconResId = R.drawable.tidal_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_tidal;
                backgroundResId = R.drawable.modular_background_tidal;
                iconRawResId = R.raw.service_icon_tidal;
                primaryColorResId = R.color.tidal_material_colorPrimary;
                statusBarColorResId = R.color.tidal_material_colorPrimary;
                accentColorResId = R.color.generic_noskin_material_colorAccent;
                toolbarColorResId = R.color.tidal_material_colorPrimary;
                hairlineColorResId = R.color.tidal_material_hairline_color;
                break;
            case TUNEIN:
                displayName = appContext.getString(R.string.TuneIn);
                intent = createServiceIntent(appContext, MusicService.TUNEIN);
                activityClass = getActivityClassForService(MusicService.TUNEIN);
                background = TintUtils.BackgroundMode.DARK_BACKGROUND;
                serviceName = "TuneIn";
                iconFileName = "service_icon_tunein.png";
                listIconResId = R.drawable.tunein_list_icon;
                sourceIconResId = R.drawable.modular_source_icon_tunein;
                backgroundResId = R.drawable.modular_background_tunein;
                iconRawResId = R.raw.service_icon_tunein;
                primaryColorResId = R.color.tunein_material_colorPrimary;
                statusBarColorResId = R.color.tunein_material_colorPrimary;
                accentColorResId = R.color.tunein_material_colorAccent;
                toolbarColorResId = R.color.tunein_material_colorPrimary;
                hairlineColorResId = R.color.tunein_material_hairline_color;
                break;
            default:
                displayName = "";
                serviceName = "Unknown";
                intent = null;
                activityClass = null;
                iconFileName = null;
                listIconResId = -1;
                sourceIconResId = -1;
                backgroundResId = -1;
                iconRawResId = -1;
                primaryColorResId = -1;
                statusBarColorResId = -1;
                accentColorResId = -1;
                toolbarColorResId = -1;
                hairlineColorResId = -1;
                break;
        }
        return new MenuEntry(service, displayName, serviceName, intent, activityClass, "", listIconResId, sourceIconResId,
                backgroundResId, iconRawResId, iconFileName, primaryColorResId, statusBarColorResId, accentColorResId,
                toolbarColorResId, hairlineColorResId, background);
    }

    /**
     * With streamFrom true, returns a fixed entry for the line-in screen while keeping the given
     * service in the entry; otherwise it is the same as getServiceInfo(service).
     */
    public MenuEntry getServiceInfo(MusicService service, boolean streamFrom) {
        if (streamFrom) {
            String displayName = appContext.getString(R.string.LineIn);
            Intent intent = createServiceIntent(appContext, MusicService.STREAM_FROM);
            Class<? extends Activity> activityClass = getActivityClassForService(MusicService.STREAM_FROM);
            return new MenuEntry(service, displayName, "Stream From", intent, activityClass, "",
                    R.drawable.stream_from_ab_icon, R.drawable.source_stream_from,
                    R.drawable.modular_background_stream_from,
                    R.raw.service_icon_music, "service_icon_music.png", -1, -1, -1, -1, -1,
                    TintUtils.BackgroundMode.AUTOMATIC);
        }
        return getServiceInfo(service);
    }

    /**
     * Builds the menu list in a fixed order, and with enabledOnly false every listed service is
     * included. The secondary-table services and STREAM_FROM are never added here, so their icons
     * are not hosted either.
     */
    public List<MenuEntry> getServiceInfoList(boolean enabledOnly) {
        List<MenuEntry> services = new ArrayList<>();
        // This entry has an extra isAmazonEnabled gate that holds even when enabledOnly is false.
        if ((isServiceEnabled(MusicService.AMAZON) || !enabledOnly) && isAmazonEnabled()) {
            services.add(getServiceInfo(MusicService.AMAZON));
        }
        if (isServiceEnabled(MusicService.DEEZER) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.DEEZER));
        }
        if (isServiceEnabled(MusicService.IHEARTRADIO) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.IHEARTRADIO));
        }
        if (isServiceEnabled(MusicService.VTUNER) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.VTUNER));
        }
        if (isServiceEnabled(MusicService.KKBOX) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.KKBOX));
        }
        if (isServiceEnabled(MusicService.DLNA) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.DLNA));
        }
        if (isServiceEnabled(MusicService.MUSIC) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.MUSIC));
        }
        if (isServiceEnabled(MusicService.RHAPSODY) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.RHAPSODY));
        }
        if (isServiceEnabled(MusicService.PANDORA) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.PANDORA));
        }
        if (isServiceEnabled(MusicService.QOBUZ) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.QOBUZ));
        }
        if (isServiceEnabled(MusicService.RADIODOTCOM) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.RADIODOTCOM));
        }
        if (isServiceEnabled(MusicService.SIRIUSXM) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.SIRIUSXM));
        }
        if (isServiceEnabled(MusicService.SOUNDMACHINE) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.SOUNDMACHINE));
        }
        if (isServiceEnabled(MusicService.SPOTIFY) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.SPOTIFY));
        }
        if (isServiceEnabled(MusicService.TIDAL) || !enabledOnly) {
            services.add(getServiceInfo(MusicService.TIDAL));
        }
        return services;
    }

    /**
     * Fills the format string with the service's name, or with an empty name when the source has
     * no service.
     */
    public String getNotCertifiedMessage(Context context, MediaSourceType source) {
        MusicService service = getServiceForContent(source);
        String serviceName = service != null ? getServiceInfo(service).getName() : "";
        return String.format(context.getString(R.string.Not_Certified), serviceName);
    }

    // ------------------------  Zones  ---------------------------

    public ZoneId getCurrentZone() {
        // Zone state lives in the controller; this getter and the three methods after it only
        // delegate.
        return PlayFiController.getInstance().getCurrentZone();
    }

    public void setCurrentZone(ZoneId zone) {
        PlayFiController.getInstance().setCurrentZone(zone);
    }

    public ZoneId getZoneByIndex(int zoneIndex) {
        return PlayFiController.getInstance().getZone(zoneIndex);
    }

    public int getZoneIndex(ZoneId zone) {
        return PlayFiController.getInstance().getZoneIndex(zone);
    }

    /**
     * Null when no zone is recorded for the service.
     */
    public ZoneId getZoneForService(MusicService service) {
        return serviceZones.get(service);
    }

    /**
     * Clears only serviceZones; zoneServices keeps its entries.
     */
    public void clearZoneWhichIsPlayingService() {
        Logger.verbose(TAG, "clearZoneWhichIsPlayingService");
        serviceZones.clear();
    }

    /**
     * Resets the zone to STANDARD quality and drops its pairing from both maps. The reverse entry
     * goes only while it still points at this zone.
     */
    public void removeZoneWhichIsPlayingService(ZoneId zone) {
        PlayerManager.getInstance().setAudioResolution(zone, AudioQuality.STANDARD);
        MusicService service = zoneServices.remove(zone);
        Logger.verbose(TAG, "removeZoneWhichIsPlayingService - zoneEnum: " + zone + ", service: " + service);
        if (serviceZones.get(service) == zone) {
            serviceZones.remove(service);
        }
    }

    /**
     * Indices that are negative or at least NUM_ZONES are ignored without an error.
     */
    public void setZoneName(String name, int zoneIndex) {
        if (zoneIndex >= 0) {
            String[] zoneNames = this.zoneNames;
            if (zoneIndex < zoneNames.length) {
                zoneNames[zoneIndex] = name;
            }
        }
    }

    // ------------------------  Session state  ---------------------------

    public void cleanup() {
        // Resets the first-time flags and session fields, points the controller back at ZONE_0,
        // detaches the listeners set in setAppContext and shuts down hosting. The server is
        // stopped before the hosted files are unregistered and deleted.
        Logger.debug(TAG, "AppSession -  AppSession - cleanup ");

        firstLaunch = true;
        firstRunPending = true;
        firstDeviceSearch = true;
        manuallyCleanedUp = true;

        for (int zoneIndex = 0; zoneIndex < NUM_ZONES; zoneIndex++) {
            zoneNames[zoneIndex] = null;
        }

        initialized = false;
        pendingSearch = false;
        dataSourceSet = false;
        wifiSetupPending = false;
        inSetup = false;
        launchedExternally = false;
        introShown = false;
        currentMediaName = null;
        currentRouter = null;
        pendingPair = null;
        bandMode = BandMode.UNKNOWN;

        setCurrentZone(ZoneId.ZONE_0);

        PlayerManager.getInstance().removeListener(playerListener);
        PlayerManager.getInstance().removeUrlResolver(playbackListener);

        // Only serviceZones is cleared here; zoneServices is left as it was.
        serviceZones.clear();

        WebServerFacade.getInstance().stop(appContext);
        stopHostingDefaultArt();
        stopHostingServiceIcons();
    }

    /**
     * Adds a session key to the active session keys.
     *
     * @param sessionKey the session key
     */
    public void addActiveSession(String sessionKey) {
        synchronized (activeSessionKeys) {
            if (!activeSessionKeys.contains(sessionKey)) {
                activeSessionKeys.add(sessionKey);
            }
        }
    }

    /**
     * If the session key is contained in the active session keys, it will be removed.
     *
     * @param sessionKey the session key
     */
    public void removeActiveSession(String sessionKey) {
        synchronized (activeSessionKeys) {
            activeSessionKeys.remove(sessionKey);
        }
    }

    /**
     * This method returns true when active session keys contain at least 1 element; false otherwise.
     *
     * @return true if active session keys is not empty; false if active session keys are empty.
     */
    public boolean hasActiveSessions() {
        synchronized (activeSessionKeys) {
            return activeSessionKeys.size() > 0;
        }
    }

    public void putTimestamp(String timestampKey, Long val) {
        timestamps.put(timestampKey, val);
    }

    public void removeTimestamp(String key) {
        timestamps.remove(key);
    }

    /**
     * Returns true once, then false until cleanup sets the flag again; the other two consume
     * methods follow the same pattern.
     */
    boolean consumeFirstLaunch() {
        if (firstLaunch) {
            firstLaunch = false;
            return true;
        }
        return false;
    }

    public boolean consumeFirstRunPending() {
        if (firstRunPending) {
            firstRunPending = false;
            return true;
        }
        return false;
    }

    public boolean consumeFirstDeviceSearch() {
        if (firstDeviceSearch) {
            firstDeviceSearch = false;
            return true;
        }
        return false;
    }

    /**
     * True when cleanup ran and the SDK has not been initialized since.
     */
    public boolean manuallyCleanedUpService() {
        return manuallyCleanedUp;
    }

    public void setPendingPlaybackCheck(boolean pendingPlaybackCheck) {
        this.pendingPlaybackCheck = pendingPlaybackCheck;
    }

    boolean isPendingPlaybackCheck() {
        return pendingPlaybackCheck;
    }

    public void setLaunchedExternally(boolean flag) {
        launchedExternally = flag;
    }

    public boolean isLaunchedExternally() {
        return launchedExternally;
    }

    public void setMcuUpdateAvailable(boolean mcuUpdateAvailable) {
        this.mcuUpdateAvailable = mcuUpdateAvailable;
    }

    public boolean isMcuUpdateAvailable() {
        return mcuUpdateAvailable;
    }

    public void setIntroShown(boolean flag) {
        introShown = flag;
    }

    public boolean isIntroShown() {
        return introShown;
    }

    public synchronized void setInSetup(boolean flag) {
        inSetup = flag;
    }

    public boolean isInSetup() {
        return inSetup;
    }

    public void setWifiSetupPending(boolean flag) {
        wifiSetupPending = flag;
    }

    public boolean isWifiSetupPending() {
        return wifiSetupPending;
    }

    public void setUpdateDialogShown(boolean flag) {
        updateDialogShown = flag;
    }

    public void setInitialized(boolean flag) {
        initialized = flag;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setPendingSearch(boolean pending) {
        pendingSearch = pending;
    }

    /**
     * Writes to preferences too, so appContext must be set before this is called.
     */
    public void setSearchForNotSetupDevices(boolean search) {
        searchForNotSetupDevices = search;
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("SearchForNotSetupDevicesOnStartup", searchForNotSetupDevices);
        editor.apply();
    }

    public boolean isSearchForNotSetupDevices() {
        return searchForNotSetupDevices;
    }

    // Setting a pending pair clears the current router and vice versa
    private void setDataSourceSet(boolean pendingPairSource) {
        // Example: setCurrentRouter(r) then setPendingPair(a, b) leaves the router null and
        // dataSourceSet true; a later setCurrentRouter drops the pair and sets dataSourceSet
        // false.
        if (pendingPairSource) {
            dataSourceSet = true;
            currentRouter = null;
        } else {
            dataSourceSet = false;
            pendingPair = null;
        }
    }

    public boolean isDataSourceSet() {
        return dataSourceSet;
    }

    /**
     * Reuses the existing list when there is one, so a list obtained earlier from getPendingPair
     * sees the two new entries instead of the old ones.
     */
    public void setPendingPair(String first, String second) {
        setDataSourceSet(true);
        List<String> pair = pendingPair;
        if (pair == null) {
            pendingPair = new ArrayList<>();
        } else {
            pair.clear();
        }
        pendingPair.add(first);
        pendingPair.add(second);
    }

    public List<String> getPendingPair() {
        return pendingPair;
    }

    public void setCurrentRouter(RouterInfo router) {
        setDataSourceSet(false);
        currentRouter = router;
    }

    public RouterInfo getCurrentRouter() {
        return currentRouter;
    }

    /**
     * Returns the first router reporting itself connected, or null when none does.
     */
    public RouterInfo findCurrentRouter(List<RouterInfo> routers) {
        for (int index = 0; index < routers.size(); index++) {
            if (routers.get(index).isCurrentlyConnected()) {
                return routers.get(index);
            }
        }
        return null;
    }

    public String getCurrentMediaName() {
        return currentMediaName;
    }

    public void setCurrentMediaName(String name) {
        currentMediaName = name;
    }

    public String getRearChannelSetupPath() {
        return rearChannelSetupPath;
    }

    public BandMode getBandMode() {
        return bandMode;
    }

    public void setBandMode(BandMode bandMode) {
        this.bandMode = bandMode;
    }

    /**
     * Selected networks whose isSolroviaDevice is true count toward bandTwo, other selected ones
     * toward bandOne. Only bandOne gives SINGLE_BAND, only bandTwo DUAL_BAND, both MIXED_BAND and
     * none UNKNOWN; the result is not stored.
     */
    public BandMode computeBandMode(List<SetupNetwork> networks) {
        BandMode bandMode = BandMode.UNKNOWN;
        boolean bandOne = false;
        boolean bandTwo = false;

        for (int counter = 0; counter < networks.size(); counter++) {
            SetupNetwork network = networks.get(counter);
            if (network.isSelected() && network.isSolroviaDevice()) {
                bandTwo = true;
            } else if (network.isSelected()) {
                bandOne = true;
            }
        }

        if (bandOne && !bandTwo) {
            bandMode = BandMode.SINGLE_BAND;
        } else if (!bandOne && bandTwo) {
            bandMode = BandMode.DUAL_BAND;
        } else if (bandOne) {
            bandMode = BandMode.MIXED_BAND;
        }

        return bandMode;
    }

    /**
     * Returns the live list, not a copy; the lock is released when the method returns.
     */
    public List<DeviceGroup> getFoundSpeakers() {
        synchronized (foundSpeakers) {
            return foundSpeakers;
        }
    }

    public void addFoundSpeakers(List<DeviceGroup> unpairedDevices) {
        synchronized (foundSpeakers) {
            foundSpeakers.addAll(unpairedDevices);
        }
    }

    public void clearFoundSpeakers() {
        synchronized (foundSpeakers) {
            foundSpeakers.clear();
        }
    }

    /**
     * Name fields allow at most 40 characters and also get the leading-space filter.
     */
    public InputFilter[] getNameFilters() {
        if (nameFilters == null) {
            nameFilters = new InputFilter[2];
            nameFilters[0] = new InputFilter.LengthFilter(40);
            nameFilters[1] = new LeadingSpaceInputFilter(this);
        }
        return nameFilters;
    }

    /**
     * Password fields allow at most 32 characters and also get their own leading-space filter.
     */
    public InputFilter[] getPasswordFilters() {
        if (passwordFilters == null) {
            passwordFilters = new InputFilter[2];
            passwordFilters[0] = new InputFilter.LengthFilter(32);
            passwordFilters[1] = new LeadingSpaceInputFilterCopy(this);
        }
        return passwordFilters;
    }

    // ------------------------  Wi-Fi  ---------------------------

    public boolean isWifiConnected() {
        // True when Wi-Fi is on and the Wi-Fi network is connected or connecting; a network that
        // is still connecting is enough.
        boolean bWifiEnabled = ((WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        NetworkInfo networkInfo = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean bIsConnected = networkInfo.isConnected();
        boolean bIsConnectedOrConnecting = networkInfo.isConnectedOrConnecting();
        if (bWifiEnabled && (bIsConnected | bIsConnectedOrConnecting)) {
            Logger.debug(TAG, "isWifiConnected - return true");
            return true;
        }
        Logger.debug(TAG, "isWifiConnected - return false");
        return false;
    }

    /**
     * Example: "Home" with its quotes becomes Home; text lacking either quote, or any text on an
     * older API level, is returned as it is.
     */
    public String stripQuotes(String originalText) {
        // Since API 17 the SSID is returned surrounded by quotes
        return Build.VERSION.SDK_INT >= 17 && originalText != null && originalText.startsWith("\"") && originalText.endsWith("\"")
                ? originalText.substring(1, originalText.length() - 1) : originalText;
    }

    /**
     * WPA types need 8 to 63 ISO-8859-1 characters; WEP needs 5 or 13 such characters, or 10 or 26
     * hex digits; NONE accepts anything. Types are matched with contains, so WPA2-PSK counts as
     * WPA, and any other type gives false.
     */
    public synchronized boolean isValidWifiPassword(String securityType, String password) {
        if (securityType.contains("WPA")) {
            int length = password.length();
            if (length >= 8 && length <= 63 && isIso88591Encodable(password)) {
                return true;
            }
        } else if (securityType.contains("WEP")) {
            // 5 and 13 character keys are ASCII, 10 and 26 character keys are hex
            int length = password.length();
            if (length == 5 || length == 13) {
                if (isIso88591Encodable(password)) {
                    return true;
                }
            } else if (length == 10 || length == 26) {
                if (isHexString(password)) {
                    return true;
                }
            }
        } else if (securityType.contains("NONE")) {
            return true;
        }
        return false;
    }

    /**
     * False when any character falls outside ISO-8859-1, such as most non-Latin letters.
     */
    private synchronized boolean isIso88591Encodable(String text) {
        return Charset.forName("ISO-8859-1").newEncoder().canEncode(text);
    }

    /**
     * Upper-cases first so both cases of a to f pass; e.g. 0a1B becomes 0A1B and passes, and an
     * empty string gives true.
     */
    private synchronized boolean isHexString(String text) {
        String upperText = text.toUpperCase();
        for (int index = 0; index < upperText.length(); index++) {
            if ("0123456789ABCDEF".indexOf(upperText.charAt(index)) < 0) {
                return false;
            }
        }
        return true;
    }

    // ------------------------  Location  ---------------------------

    public boolean isLocationEnabled() {
        // Needs the fine location permission and at least one of the GPS or network providers
        // switched on.
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean locationEnabled = false;
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Logger.verbose(TAG, "isLocationEnabled - bIsGPSEnabled: " + isGPSEnabled + ", bIsNetworkEnabled: " + isNetworkEnabled);
            if (isNetworkEnabled || isGPSEnabled) {
                locationEnabled = true;
            }
        }
        return locationEnabled;
    }

    /**
     * Shows a toast instead when no activity handles the location settings action.
     */
    public static void openLocationSettings(Activity activity) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), R.string.Location_Settings_Unreachable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 0 is the Play services success code, so any other result counts as unavailable.
     */
    public boolean isPlayServicesAvailable() {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == 0;
    }

    /**
     * Same test as isPlayServicesAvailable but for a given context, also logging whether a failure
     * is user-resolvable.
     */
    private boolean isPlayServiceAvailable(Context context) {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        Logger.debug(TAG, "isPlayServiceAvailable - resultCode: " + resultCode);
        if (resultCode != 0) {
            Logger.debug(TAG, "isPlayServiceAvailable - isUserResolvableError: " + apiAvailability.isUserResolvableError(resultCode));
            return false;
        }
        return true;
    }

    /**
     * Stops the pending timeout and the location updates for the key; the map entry stays, and an
     * unknown key does nothing.
     */
    public void cancelLocationRequest(Context context, String searchKey) {
        Logger.debug(TAG, "cancelLocationRequest() - entered - " + searchKey);
        androidx.core.util.Pair<Handler, com.google.android.gms.location.LocationCallback> request = locationRequests.get(searchKey);
        if (request != null) {
            if (request.first != null) {
                Logger.debug(TAG, "cancelLocationRequest() - handler removeCallbacks");
                request.first.removeCallbacksAndMessages(null);
            }
            com.google.android.gms.location.FusedLocationProviderClient locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
            if (request.second != null) {
                Logger.debug(TAG, "cancelLocationRequest() - handler removeLocationUpdates");
                locationClient.removeLocationUpdates(request.second);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void getLocation(Context context, String searchKey, LocationResultListener listener) {
        getLocation(context, searchKey, listener, 60000L);
    }

    /**
     * Reports onLocationUnavailable when Play services is missing but returns with no callback
     * when the permission is missing. Otherwise it asks for the last known location and gives the
     * success and failure listeners the client and the timeout.
     */
    public void getLocation(Context context, String searchKey, LocationResultListener listener, long timeoutMillis) {
        Logger.debug(TAG, "getLocation() - entered");
        if (!isPlayServiceAvailable(context)) {
            Logger.debug(TAG, "getLocation() - isPlayServiceAvailable - not available");
            listener.onLocationUnavailable();
            return;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The soft reference lets the listener be collected while the request is pending.
        SoftReference<LocationResultListener> listenerReference = new SoftReference<>(listener);
        com.google.android.gms.location.FusedLocationProviderClient locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
        com.google.android.gms.tasks.Task<Location> lastLocationTask = locationClient.getLastLocation();
        lastLocationTask.addOnSuccessListener(new LastLocationSuccessListener(this, listenerReference, context, searchKey, locationClient, timeoutMillis));
        lastLocationTask.addOnFailureListener(new LastLocationFailureListener(this, listenerReference, context, searchKey, locationClient, timeoutMillis));
    }

    /**
     * Registers a callback under searchKey, starts updates every 5000 ms delivered on the calling
     * thread's looper, and posts a timeout task on the main thread after timeoutMillis. A second
     * request with the same key replaces the map entry without stopping the first one.
     */
    void requestLocationUpdates(Context context, String searchKey, SoftReference<LocationResultListener> listenerReference,
            com.google.android.gms.location.FusedLocationProviderClient locationClient, long timeoutMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        LocationResultCallback locationCallback = new LocationResultCallback(this, context, listenerReference, searchKey, locationClient, handler);
        LocationRequestCanceller timeoutTask = new LocationRequestCanceller(this, locationClient, locationCallback, listenerReference, searchKey);
        locationRequests.put(searchKey, androidx.core.util.Pair.create(handler, locationCallback));
        locationClient.requestLocationUpdates(LocationRequest.create().setInterval(5000L), locationCallback, Looper.myLooper());
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    // ------------------------  Preferences  ---------------------------

    boolean shouldShowIntro() {
        // True until a value of 5 or more is stored under the intro key; e.g. a stored 4 gives
        // true and 5 gives false.
        return isPreferenceBelow(PREVIOUS_INTRO_VERSION_CODE, 5);
    }

    /**
     * A missing key reads as -1, which counts as below.
     */
    private boolean isPreferenceBelow(String preference, int value) {
        long storedValue = getIntPreference(preference, -1);
        return storedValue == -1L || storedValue < value;
    }

    public boolean isRemoteSessionsNotificationEnabled() {
        return getBooleanPreference("com.solrovia.playfi.preference.remote_sessions_notification_preference", true);
    }

    public boolean isSpeakerScreenRemovalEnabled() {
        return getBooleanPreference("com.solrovia.playfi.preference.connect_speaker_screen_removal_preference", true);
    }

    public boolean isToolTipShown(int tipId) {
        return getBooleanPreference(TOOL_TIP_PREFIX + tipId, false);
    }

    public void setToolTipShown(int tipId) {
        setBooleanPreference(TOOL_TIP_PREFIX + tipId, true);
    }

    /**
     * Clears tips 101 through 111, which is eleven keys.
     */
    public void resetToolTips() {
        for (int tipId = 101; tipId <= 111; tipId++) {
            setBooleanPreference(TOOL_TIP_PREFIX + tipId, false);
        }
    }

    /**
     * Logs only for the nag-screen key, then reads the value with the given default.
     */
    public boolean getBooleanPreference(String preferenceKey, boolean defaultValue) {
        if (preferenceKey.equals("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE")) {
            Logger.verbose(TAG, "AppSession - getBooleanPreference - key " + preferenceKey + ", defaultValue: " + defaultValue + ", mContext: " + appContext);
        }
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(preferenceKey, defaultValue);
    }

    /**
     * The setters here use apply, which updates the in-memory values at once and writes to disk in
     * the background.
     */
    public void setBooleanPreference(String preference, boolean value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(preference, value);
        editor.apply();
    }

    public int getIntPreference(String preference, int defaultValue) {
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(preference, defaultValue);
    }

    public void setIntPreference(String preference, int value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(preference, value);
        editor.apply();
    }

    public long getLongPreference(String preference, long defaultValue) {
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(preference, defaultValue);
    }

    public void setLongPreference(String preference, long value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(preference, value);
        editor.apply();
    }

    public String getStringPreference(String preference, String defaultValue) {
        return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(preference, defaultValue);
    }

    public void setStringPreference(String preference, String value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(preference, value);
        editor.apply();
    }

    public void removePreference(String preference) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(preference);
        editor.apply();
    }

    // ------------------------  SDK initialization  ---------------------------

    /* This is the entry method for initializing the
     * PlayFi SDK.
     */
    public void reinitializeSDK(PlayFiController controllerFacade, PlayerManager playerFacade, UpdateManager updateManager,
            SetupFacade wifiFacade, Context context, boolean initializeLocalMedia) {
        // Clears manuallyCleanedUp, then returns at once if any zone is active, leaving the
        // running setup untouched. Otherwise it configures the controller, player and update
        // notifications, starts the web server and hosting, loads the setup sound and starts
        // discovery; it reads preferences, so setAppContext must come first.
        manuallyCleanedUp = false;
        boolean alreadyConnected = false;
        for (int zoneIndex = 0; zoneIndex < NUM_ZONES; zoneIndex++) {
            if (controllerFacade.isZoneActive(controllerFacade.getZone(zoneIndex))) {
                alreadyConnected = true;
                break;
            }
        }
        if (alreadyConnected) {
            return;
        }

        // The SDK parts receive the application context, not the context passed in.
        Context applicationContext = context.getApplicationContext();

        controllerFacade.initialize(applicationContext, playerFacade.getManager(), true,
                R.string.Please_Wait_Attempting_to_reconnect,
                R.string.Take_Control_End_Message,
                R.string.Mini_jack_plugged_into);
        NativeLibraryLoader.loadNativeLibraries2();
        controllerFacade.setUpdateConfig(updateManager.getUpdateConfig());

        // The external source module is turned off the first time
        if (!getBooleanPreference("com.solrovia.playfi.preference.external_source_default_checked_preference", false)) {
            // The checked flag makes this run once per install, so a later choice by the user is
            // kept.
            setBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false);
            setBooleanPreference("com.solrovia.playfi.preference.external_source_default_checked_preference", true);
        }

        // Reads the stored choice, which defaults to off.
        controllerFacade.setExternalSourceEnabled(getBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false));

        controllerFacade.setRemoteSessionsEnabled(true);
        controllerFacade.setSurroundEnabled(true);
        controllerFacade.setStereoPairEnabled(true);
        controllerFacade.setSubwooferEnabled(true);
        controllerFacade.configureDiscovery(true, true);
        // The same callback also serves as the player's error listener and is added to three more
        // managers below.
        controllerFacade.addResponseCallback(sdkListener);
        playerFacade.setErrorListener(sdkListener);
        wifiFacade.initialize(applicationContext);
        updateManager.initializeNotifications(applicationContext, R.string.Update_In_Progress, R.string.App_Name,
                R.drawable.notification_icon, DummyNotificationActivity.class);

        // Start hosting default art to share to remote sessions to display defaults.
        WebServerFacade.getInstance().start(applicationContext);
        // Hosting comes right after the server start, and cleanup undoes both.
        startHostingDefaultArt();
        startHostingServiceIcons();

        loadRearChannelSetupFile();

        Logger.verbose(TAG, "AppSession - reinitializeSDK() - startSearchingForPlayFiDevices()");
        // Discovery starts before the player is initialized with capabilityList.
        controllerFacade.startSearchingForDevices();

        playerFacade.initialize(applicationContext, capabilityList);

        playerFacade.configureOutputs(-1, -1, -1, -1, -1, -1, -1, -1, R.drawable.notification_icon, -1, -1, -1, -1,
                R.string.Track_Playback_Timeout, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, R.string.App_Name, MainActivity.class);

        playerFacade.dispatchCommand(391805,
                new Object[]{"YOUR_APPLICATION_KEY",
                        R.drawable.iheartradio_default_station_art,
                        R.color.iheartradio_notification_album_art_bg,
                        R.drawable.iheartradio_now_playing_scan,
                        R.drawable.iheartradio_now_playing_scan_disabled,
                        R.drawable.iheartradio_now_playing_stop,
                        R.drawable.notification_big_btn_play,
                        R.drawable.window_shade_button_iheart_scan,
                        R.drawable.window_shade_button_iheart_scan_unavailable,
                        R.drawable.window_shade_button_iheart_stop,
                        R.drawable.window_shade_button_play
                });

        playerFacade.dispatchCommand(391814, new Object[]{
                "YOUR_APPLICATION_KEY",
                R.drawable.notification_icon,
                R.drawable.generic_noskin_now_playing_art,
                defaultAlbumArtIds,
                R.color.iheartradio_notification_album_art_bg,
                R.color.pandora_now_playing_info_header_background_color,
                R.drawable.ic_notification_close,
                R.drawable.ic_notification_forward,
                R.drawable.ic_notification_forward_disabled,
                R.drawable.ic_notification_pandora_thumbs_down_disabled,
                R.drawable.ic_notification_pandora_thumbs_down_off,
                R.drawable.ic_notification_pandora_thumbs_down_on,
                R.drawable.ic_notification_pandora_thumbs_up_disabled,
                R.drawable.ic_notification_pandora_thumbs_up_off,
                R.drawable.ic_notification_pandora_thumbs_up_on,
                R.drawable.ic_notification_pause,
                R.drawable.ic_notification_pause_disabled,
                R.drawable.ic_notification_play,
                R.drawable.ic_notification_play_disabled,
                R.drawable.ic_notification_previous,
                R.drawable.ic_notification_previous_disabled,
                R.drawable.ic_notification_scan,
                R.drawable.ic_notification_scan_disabled,
                R.drawable.ic_notification_stop,
                R.drawable.ic_notification_stop_disabled,
                R.drawable.ic_notification_thumbs_down_disabled,
                R.drawable.ic_notification_thumbs_down_off,
                R.drawable.ic_notification_thumbs_down_on,
                R.drawable.ic_notification_thumbs_up_disabled,
                R.drawable.ic_notification_thumbs_up_off,
                R.drawable.ic_notification_thumbs_up_on,
                R.drawable.ic_notification_skip_forward_30,
                R.drawable.ic_notification_skip_forward_30_disabled,
                R.drawable.ic_notification_skip_back_10,
                R.drawable.ic_notification_skip_back_10_disabled
        });

        playerFacade.setPlaybackEnabled(true);
        // The remote sessions notification preference is passed to the player here.
        playerFacade.setPlayingState(isRemoteSessionsNotificationEnabled());
        playerFacade.setLooping(true);
        playerFacade.setMuted(true);
        playerFacade.setTimedFlag(true, 500L);

        // Only the library initialization is optional; the response callback below is added either
        // way.
        if (initializeLocalMedia) {
            LocalMediaLibrary.getInstance().initialize(applicationContext);
        }

        LocalMediaLibrary.getInstance().addResponseCallback(sdkListener);
        SiriusXmManager.getInstance().addResponseCallback(sdkListener);
        SoundMachineManager.getInstance().addResponseCallback(sdkListener);
    }

    // ------------------------  Launching  ---------------------------

    private Bundle createNowPlayingBundle(MediaSourceType source, AtomicBoolean usesServiceActivity) {
        // Sets the flag passed in to true for the source types that open the service's own screen
        // with the launched-externally extra, and leaves it false for the one type whose bundle
        // opens a separate now-playing screen. The bundle is null for every other type.
        usesServiceActivity.set(false);
        Bundle bundle;
        switch (source) {
            case VTUNER_RADIO:
            case TUNEIN_STATION:
            case RADIODOTCOM_STATION:
            case LOCAL_MEDIA:
            case DLNA_MEDIA:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
            case AMAZON_TRACK:
            case AMAZON_RADIO:
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
            case DROPBOX_MEDIA:
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
            case KKBOX_TRACK:
            case KKBOX_RADIO:
            case PANDORA_MEDIA:
            case QOBUZ_TRACK:
            case QQMUSIC_MEDIA:
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
            case TIDAL_MEDIA:
            case TUNEIN_PODCAST:
            case SOUNDMACHINE_MEDIA:
            case RADIODOTCOM_PODCAST:
                bundle = new Bundle();
                bundle.putBoolean("com.solrovia.playfi.extra.launched_externally", true);
                usesServiceActivity.set(true);
                break;
            case GOOGLE_PLAY_MEDIA:
                bundle = new Bundle();
                bundle.putBoolean("navigatedToNowPlayingStartNewTrack", false);
                break;
            default:
                bundle = null;
                break;
        }
        return bundle;
    }

    void launchMusicServiceNowPlaying(Activity activity, MediaSourceType source) {
        launchMusicServiceNowPlaying(activity, source, TransitionUtils.TransitionType.SLIDE_RIGHT);
    }

    /**
     * Does nothing for a null bundle or when the source has no service activity class; otherwise
     * the service screen gets the bundle, or the separate now-playing class is started without it.
     */
    public void launchMusicServiceNowPlaying(Activity activity, MediaSourceType source, TransitionUtils.TransitionType transition) {
        AtomicBoolean usesServiceActivity = new AtomicBoolean(false);
        Bundle bundle = createNowPlayingBundle(source, usesServiceActivity);
        if (bundle != null) {
            MusicService service = getServiceForContent(source);
            Class<GooglePlayMusicNowPlayingActivity> nowPlayingClass = null;
            Class<? extends Activity> activityClass;
            if (service != null) {
                activityClass = getActivityClassForService(service);
            } else {
                activityClass = null;
            }
            Logger.info(TAG, "AppSession - launchMusicServiceActivityNowPlaying - audioContentSourceEnum: " + source
                    + ", serviceEnum: " + service + ", activityClass: " + activityClass);
            // The service activity class must resolve even on the now-playing path, although that
            // path starts a different class.
            if (activityClass != null) {
                if (usesServiceActivity.get()) {
                    TransitionUtils.startActivityWithTransition(activity, activityClass, transition, bundle);
                } else {
                    switch (source) {
                        case GOOGLE_PLAY_MEDIA:
                            nowPlayingClass = GooglePlayMusicNowPlayingActivity.class;
                            break;
                        default:
                            break;
                    }
                    if (nowPlayingClass != null) {
                        TransitionUtils.startActivityWithTransition(activity, nowPlayingClass, transition);
                    }
                }
            }
        }
    }

    /**
     * Adds the login extra to the caller's bundle and opens the service's screen; a null bundle or
     * a source without a service class does nothing.
     */
    void launchMusicServiceLogin(Activity activity, MediaSourceType source, TransitionUtils.TransitionType transition, Bundle bundle) {
        if (bundle != null) {
            bundle.putBoolean("com.solrovia.playfi.extra.login.launched_externally", true);
            MusicService service = getServiceForContent(source);
            Class<? extends Activity> activityClass = null;
            if (service != null) {
                activityClass = getActivityClassForService(service);
            }
            Logger.info(TAG, "AppSession - launchMusicServiceActivityLogin - audioContentSourceEnum: " + source
                    + ", serviceEnum: " + service + ", activityClass: " + activityClass);
            if (activityClass != null) {
                TransitionUtils.startActivityWithTransition(activity, activityClass, transition, bundle);
            }
        }
    }

    /**
     * Implicit intent by action with no catch, so a missing handler throws to the caller.
     */
    void launchPlayFiDriver(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfidriver.MainActivity");
        activity.startActivity(intent);
    }

    /**
     * On API 19 to 23, an intent with the reorder-to-front flag moves the task to the front when
     * the activity is not the task root; then any transition stored in the extra is applied.
     */
    static void applyTransitionFromIntent(Activity activity, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 19 && sdkInt <= 23 && !activity.isTaskRoot()) {
                ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }
        TransitionUtils.TransitionType transition = (TransitionUtils.TransitionType) intent.getSerializableExtra("com.solrovia.playfi.extra_transition_type");
        if (transition != null) {
            TransitionUtils.applyActivityTransition(activity, transition);
        }
    }

    /**
     * An installed package is launched in a new task, and NameNotFoundException, meaning not
     * installed, opens the store page; any other exception is only printed. An installed app with
     * no launch intent does nothing.
     */
    public void launchOrInstallApp(String packageName) {
        Context context = getAppContext();
        if (context != null) {
            try {
                getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
                Intent launchIntent = getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAppContext().startActivity(launchIntent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                openPlayStore(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the market scheme first and falls back to the store web page when no app handles it.
     */
    private void openPlayStore(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void launchHeadFi(Context context) {
        launchAppByPackage(context, "com.solrovia.headfi");
    }

    public static boolean launchAppByPackage(Context context, String packageName) {
        return launchExternalApp(context, packageName, (Bundle) null);
    }

    /**
     * True only when a launch intent was found and started; when the app is not installed the
     * store opens and the result is false. A null argument is logged and gives false.
     */
    public static boolean launchExternalApp(Context context, String packageName, Bundle bundle) {
        boolean launched = false;
        if (context != null && packageName != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                launched = true;
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
            } else {
                launchAppStoreDefault(context, packageName);
            }
            return launched;
        }
        Logger.error(TAG, "AppSession - launchExternalApp - parameter was null!! context: " + context
                + ", packageName: " + packageName);
        return false;
    }

    private static void launchAppStoreDefault(Context context, String packageName) {
        launchAppStore(context, packageName, -1, false);
    }

    /**
     * Picks the store scheme from the controller's platform check; flags of -1 leave the intent's
     * flags untouched. When no store handles it, the store web page opens if openBrowserOnFailure
     * is true, or else a toast is shown.
     */
    public static void launchAppStore(Context context, String packageName, int flags, boolean openBrowserOnFailure) {
        boolean isAmazon = PlayFiController.getInstance().isAmazonPlatform();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (flags != -1) {
            intent.setFlags(flags);
        }
        if (isAmazon) {
            intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
        } else {
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "launchAppStoreOrBrowser - exception on startActivity. Store may be missing from device!");
            if (openBrowserOnFailure) {
                openUrlWithFlags(context,
                        Uri.parse(isAmazon ? "http://www.amazon.com/gp/mas/dl/android?p=" + packageName
                                : "https://play.google.com/store/apps/details?id=" + packageName), flags);
            } else {
                Toast.makeText(context.getApplicationContext(), R.string.Amazon_Error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean openUrl(Context context, Uri uri) {
        return openUrlWithFlags(context, uri, -1);
    }

    /**
     * Returns false after a toast when no activity handles the URI or starting it throws
     * SecurityException.
     */
    public static boolean openUrlWithFlags(Context context, Uri uri, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (flags != -1) {
            intent.setFlags(flags);
        }
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.error(TAG, "AppSession - Browser not found!! Browser possibly disabled!", e);
            Toast.makeText(context.getApplicationContext(), R.string.Browser_Disabled_Message, Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    // ------------------------  UI helpers  ---------------------------

    public static CharSequence highlightText(int color, CharSequence... texts) {
        // Concatenates all texts and colors the whole result; empty input yields an empty builder
        // with no span.
        return applySpans(texts, new Object[]{new ForegroundColorSpan(color)});
    }

    /**
     * Spans are set at 0 before appending and then widened over the full text by closeSpans.
     */
    private static CharSequence applySpans(CharSequence[] texts, Object... spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        openSpans(builder, spans);
        for (CharSequence text : texts) {
            builder.append(text);
        }
        closeSpans(builder, spans);
        return builder;
    }

    private static void openSpans(Spannable spannable, Object[] spans) {
        for (Object span : spans) {
            spannable.setSpan(span, 0, 0, Spannable.SPAN_MARK_POINT);
        }
    }

    /**
     * An empty result would leave a zero-length span, so the span is removed instead.
     */
    private static void closeSpans(Spannable spannable, Object[] spans) {
        int length = spannable.length();
        for (Object span : spans) {
            if (length > 0) {
                spannable.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.removeSpan(span);
            }
        }
    }

    public static void applyDefaultPadding(View view) {
        applyPadding(view, TransitionType.ALL);
    }

    /**
     * Adds the default horizontal margin to the existing padding: LEFT pads left, RIGHT pads
     * right, NONE adds nothing, and ALL reaches default, pads left and falls into RIGHT. Example:
     * margin 16 with padding 4 on both sides gives 20 and 20 for ALL.
     */
    public static void applyPadding(View view, TransitionType side) {
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int defaultPadding = view.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        switch (side) {
            case LEFT:
                left += defaultPadding;
                break;
            default:
                left += defaultPadding;
                // ALL also pads the right side
            case RIGHT:
                right += defaultPadding;
                break;
            case NONE:
                break;
        }

        view.setPadding(left, top, right, bottom);
    }

    /**
     * Places the two images side by side: the width is their sum, the height is the taller one,
     * and the shorter one is centered. Example: left 40 high and right 60 high give height 60,
     * with left drawn at 30 - 20 = 10 and right at 0.
     */
    public static BitmapDrawable combineImages(Resources resources, int leftResId, int rightResId) {
        Bitmap leftBitmap = BitmapFactory.decodeResource(resources, leftResId);
        Bitmap rightBitmap = BitmapFactory.decodeResource(resources, rightResId);
        int height = leftBitmap.getHeight();
        int rightHeight = rightBitmap.getHeight();
        int leftTop = 0;
        int rightTop;
        // The shorter bitmap is vertically centered
        if (height < rightHeight) {
            height = rightBitmap.getHeight();
            leftTop = height / 2 - leftBitmap.getHeight() / 2;
            rightTop = 0;
        } else if (height > rightBitmap.getHeight()) {
            rightTop = height / 2 - rightBitmap.getHeight() / 2;
        } else {
            rightTop = 0;
        }
        Bitmap combined = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(leftBitmap, 0.0F, leftTop, null);
        canvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), rightTop, null);
        return new BitmapDrawable(resources, combined);
    }

    /**
     * True when the resolved attribute's data is non-zero; an unresolved attribute leaves data at
     * 0 and gives false.
     */
    public static boolean hasThemeAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data != 0;
    }

    /**
     * Returns 0 when the attribute does not resolve to a resource reference.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Only API 23 devices whose release string is exactly 6.0 can need it, so 6.0.1 gives false in
     * isMarshmallowDevice.
     */
    public static boolean needsWriteSettingsPermission(Context context) {
        return isMarshmallowDevice() && !Settings.System.canWrite(context);
    }

    public static boolean isMarshmallowDevice() {
        return Build.VERSION.SDK_INT == 23 && "6.0".equalsIgnoreCase(Build.VERSION.RELEASE);
    }

    /**
     * Truncates toward zero: 10 dp at density 2.625 gives 26 px. It uses system display metrics,
     * not those of a context.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns -1 for null or unparseable text, the same as for the input -1, so callers can't tell
     * those cases apart.
     */
    public static int parseIntOrDefault(String text) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (Exception e) {
            Logger.warn(TAG, "AppSession - Failed to parseInt, error is " + e);
            value = -1;
        }
        return value;
    }

    /**
     * Checks whether notifications are enabled for the app and for the given notification channel
     *
     * @param context the context
     * @param channel the notification channel id
     */
    public static boolean isNotificationChannelEnabled(Context context, String channel) {
        // App-level notifications must be on. On API 26 and later the named channel must then
        // exist with importance above NONE, while older versions use the app-level importance.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();

        if (isNotificationEnabled) {
            int appImportance;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
                appImportance = notificationChannel == null ? NotificationManager.IMPORTANCE_NONE : notificationChannel.getImportance();
            } else {
                appImportance = notificationManagerCompat.getImportance();
            }

            isNotificationEnabled = appImportance != NotificationManager.IMPORTANCE_NONE;
        }

        return isNotificationEnabled;
    }

    /**
     * Push-enabled services must supply all four topic values, or the constructor throws and the
     * enum fails to load; a service may carry topic values while push is off.
     */
    public enum MusicService {
        MUSIC(false, null, null, null, null),
        VTUNER(false, null, null, null, null),
        DLNA(false, null, null, null, null),
        AMAZON(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_amazon_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_amazon_nonuser", "AmazonUserTopicKey",
                "AmazonNonuserTopicKey"),
        DEEZER(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_deezer_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_deezer_nonuser", "DeezerUserTopicKey",
                "DeezerNonuserTopicKey"),
        DROPBOX(false, null, null, null, null),
        GOOGLEPLAY(false, null, null, null, null),
        IHEARTRADIO(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_iheartradio_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_iheartradio_nonuser", "IHeartUserTopicKey",
                "IHeartNonuserTopicKey"),
        KKBOX(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_kkbox_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_kkbox_nonuser", "KkboxUserTopicKey",
                "KkboxNonuserTopicKey"),
        PANDORA(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_pandora_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_pandora_nonuser", "PandoraUserTopicKey",
                "PandoraNonuserTopicKey"),
        QOBUZ(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_qobuz_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_qobuz_nonuser", "QobuzUserTopicKey",
                "QobuzNonuserTopicKey"),
        QQMUSIC(false, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_qqmusic_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_qqmusic_nonuser", "QQMusicUserTopicKey",
                "QQMusicNonuserTopicKey"),
        RADIODOTCOM(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_radiodotcom_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_radiodotcom_nonuser", "RadioDotComUserTopicKey",
                "RadioDotComNonuserTopicKey"),
        RHAPSODY(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_napster_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_napster_nonuser", "NapsterUserTopicKey",
                "NapsterNonuserTopicKey"),
        SOUNDMACHINE(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_soundmachine_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_soundmachine_nonuser", "SoundMachineUserTopicKey",
                "SoundMachineNonuserTopicKey"),
        SIRIUSXM(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_siriusxm_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_siriusxm_nonuser", "SiriusUserTopicKey",
                "SiriusNonuserTopicKey"),
        SPOTIFY(false, null, null, null, null),
        STREAM_FROM(false, null, null, null, null),
        TIDAL(true, "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_tidal_user",
                "arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:droid_service_tidal_nonuser", "TidalUserTopicKey",
                "TidalNonuserTopicKey"),
        TUNEIN(false, null, null, null, null);

        private final boolean pushEnabled;
        private final String userTopicArn;
        private final String nonuserTopicArn;
        private final String userTopicKey;
        private final String nonuserTopicKey;

        MusicService(boolean pushEnabled, String userTopicArn, String nonuserTopicArn, String userTopicKey, String nonuserTopicKey) {
            this.pushEnabled = pushEnabled;
            this.userTopicArn = userTopicArn;
            this.nonuserTopicArn = nonuserTopicArn;
            this.userTopicKey = userTopicKey;
            this.nonuserTopicKey = nonuserTopicKey;

            if (this.pushEnabled && (this.userTopicArn == null || this.nonuserTopicArn == null || this.userTopicKey == null || this.nonuserTopicKey == null)) {
                throw new IllegalArgumentException("Config is mandatory for push notification");
            }
        }

        public String getNonuserTopicArn() {
            return nonuserTopicArn;
        }

        public String getNonuserTopicKey() {
            return nonuserTopicKey;
        }

        public String getUserTopicArn() {
            return userTopicArn;
        }

        public String getUserTopicKey() {
            return userTopicKey;
        }

        public boolean isPushEnabled() {
            return pushEnabled;
        }
    }

    /**
     * Result of computeBandMode; UNKNOWN when no network is selected.
     */
    public enum BandMode {
        UNKNOWN,
        SINGLE_BAND,
        DUAL_BAND,
        MIXED_BAND
    }

    /**
     * Callbacks for getLocation; onLocationUnavailable is called directly when Play services is
     * missing.
     */
    public interface LocationResultListener {
        void onLocationUnavailable();

        void onLocationReceived(Location location);
    }

    /**
     * Sides for applyPadding, a separate type from the TransitionUtils.TransitionType used for
     * activity transitions.
     */
    public enum TransitionType {
        ALL,
        LEFT,
        RIGHT,
        NONE
    }
}
