/*
 * Sets up process-wide services when the app process starts, then turns pending login requests and
 * recorded per-service playback errors into the matching screen. onCreate configures the image
 * loader, a Wi-Fi network request, an ANR watchdog, one error listener per service singleton,
 * preference-key migrations, an activity lifecycle tracker, a local login-request receiver,
 * notification channels and the home-screen widget provider. The tracker and receiver are built
 * with this instance and share its state: currentActivity and the pending* login fields.
 * showErrorDialog records the activity and reads that state to pick at most one screen to open.
 * The launch* methods do nothing until currentActivity has been set.
 */
package com.solrovia.playfi;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDex;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.anrwatchdog.ANRWatchDog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.philips.playfi.R;
import com.solrovia.playfi.TransitionUtils.TransitionType;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.login.AmazonCapricaLoginActivity;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.iheartradio.ui.login.IHeartRadioCapricaLoginActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.pandora.PandoraPlaybackTimeoutDialogActivity;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.amazon.ErrorManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.deezer.DeezerErrorManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioClient;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.kkbox.KkboxSessionState;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzSessionManager;
import com.solrovia.playfi.sdk.radiodotcom.StationSessionManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatusNotifier;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmErrorHandler;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalSessionManager;
import com.solrovia.playfi.sdk.tunein.TuneInCallbackManager;
import com.solrovia.playfi.sdk.vtuner.ErrorReporter;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.siriusxm.SiriusXMPlaybackTimeoutDialogActivity;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.login.TidalCapricaLoginActivity;
import com.solrovia.playfi.tunein.ui.TuneInActivity;
import com.solrovia.playfi.update.ExpansionFileChecker;
import com.solrovia.playfi.update.UpdateExpansionDownloaderActivity;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Application object lives for the whole process, so its fields act as app-wide state shared
 * by the helper listeners that are given a reference to it.
 */
public class PlayFiApplication extends Application {

    /**
     * The activity that showErrorDialog was last called with; the launch* methods start their
     * screens from it and do nothing while it is null. Writes in showErrorDialog and reads in
     * getCurrentActivity both synchronize on this instance.
     */
    Activity currentActivity;
    /**
     * While true, showErrorDialog replays the stored login request through showLoginDialog using
     * the pending* fields below; clearPendingLogin resets the flag and all four fields together.
     */
    boolean hasPendingLogin;
    String pendingUsername;
    ZoneId pendingZone;
    MediaSourceType pendingSource;
    String pendingComboDeviceId;
    /**
     * At most one login dialog is tracked; showLoginDialog dismisses and drops any earlier one
     * before it builds a new one.
     */
    private AlertDialog loginDialog;

    private void registerActivityCallbacks() {
        // The tracker gets this instance so it can reach showErrorDialog and the shared fields
        // from activity lifecycle events.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    /**
     * Listens on the in-process LocalBroadcastManager, so only broadcasts sent inside this app
     * reach the receiver, never system-wide ones.
     */
    private void registerCapricaLoginReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter filter = new IntentFilter();
        // One receiver handles both actions: a service asking for a login and a success notice for
        // the sling login.
        filter.addAction("com.solrovia.playfi.sdk.player.caprica_service_login_request");
        filter.addAction("com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification");

        // Called once from onCreate, so the receiver stays registered for the life of the process.
        localBroadcastManager.registerReceiver(new LoginRequestReceiver(this), filter);
    }

    /**
     * Resets the login request so the next showErrorDialog call won't open the login flow again;
     * the flag and all four fields are cleared together so no stale zone or source is left behind.
     */
    final void clearPendingLogin() {
        hasPendingLogin = false;

        pendingComboDeviceId = null;
        pendingSource = null;
        pendingUsername = null;
        pendingZone = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes kept in secondary dex
        // files can be loaded by anything onCreate touches.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // LeakCanary runs its heap analysis in a separate process of the same app; that process
        // only calls super.onCreate and returns, skipping every service, listener and receiver set
        // up below.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            super.onCreate();
            return;
        }
        // The instance is discarded; only its constructor runs
        new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();

        // The application context is stored in the AppSession singleton and reused for the image
        // loader below, so neither holds a reference to a short-lived activity.
        Context applicationContext = getApplicationContext();
        AppSession mSession = AppSession.getInstance();
        mSession.setAppContext(applicationContext);

        // Images shown through ImageLoader are cached both in memory and on disk unless a caller
        // passes its own options.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        DisplayImageOptions options = optionsBuilder.build();

        // The display options become the default for every later ImageLoader display call.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(applicationContext);
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();

        // ImageLoader must be initialised once before any displayImage call; doing it this early
        // in onCreate makes it ready before the first activity is created.
        ImageLoader.getInstance().init(config);

        // super.onCreate runs only after the image loader is ready, and before LeakCanary is
        // installed.
        super.onCreate();

        // Installing LeakCanary here turns on leak watching in the main process only, because the
        // analyzer process already returned above.
        com.squareup.leakcanary.LeakCanary.install(this);

        // Request a Wi-Fi network
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Ensure we can write to system settings
            boolean canWriteSettings = true;
            // canWrite is only asked on devices AppSession.isMarshmallowDevice reports; on other
            // Lollipop-and-later devices the flag stays true and the request always goes ahead.
            if (AppSession.isMarshmallowDevice()) {
                canWriteSettings = Settings.System.canWrite(this);
            }
            // When the app may not write system settings, no Wi-Fi request is made and
            // NetworkBindingCallback never receives a network.
            if (canWriteSettings) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // requestNetwork keeps the request alive and calls NetworkBindingCallback when a
                // Wi-Fi network becomes available; the callback gets this instance to act on the
                // shared app state.
                connectivityManager.requestNetwork(builder.build(), new NetworkBindingCallback(this));
            }
        }

        // The watchdog runs on its own thread and reports when the main thread stops responding
        // for its timeout.
        ANRWatchDog monitor = new ANRWatchDog();
        // Only the main thread's stack is put into the report, not every thread's, which keeps
        // reports small.
        monitor.setReportMainThreadOnly();
        monitor.setANRListener(new SessionErrorListener(this));
        monitor.start();

        // The expansion-file check runs only in builds whose isPlayFiUsingExpansion resource is
        // true; its result is stored on AppSession through setPendingPlaybackCheck.
        if (getResources().getBoolean(R.bool.isPlayFiUsingExpansion)) {
            boolean expansionFilesValid = ExpansionFileChecker.areExpansionFilesValid(this);
            mSession.setPendingPlaybackCheck(expansionFilesValid);
        }

        /* Register Error Managers*/
        ErrorManager.getInstance().setListener(new AmazonErrorListener(this));

        // Each service singleton gets one listener wrapping this instance, so errors it raises
        // reach the app even when no screen for that service is open; setting a listener again
        // replaces the previous one.
        ErrorDispatcher.getInstance().setListener(new PandoraErrorListener(this, applicationContext));
        SiriusXmErrorHandler.getInstance().setListener(new SiriusXmErrorListener(this));
        KkboxSessionState.getInstance().setListener(new KKBoxErrorListener(this));
        IHeartRadioManager.getInstance().setListener(new IHeartRadioErrorListener(this));
        DeezerErrorManager.getInstance().setListener(new DeezerErrorListener(this));
        RhapsodyStatusNotifier.getInstance().setListener(new RhapsodyErrorListener(this));
        ErrorReporter.getInstance().setListener(new VtunerErrorListener(this));
        QobuzSessionManager.getInstance().setListener(new QobuzErrorListener(this));
        TidalSessionManager.getInstance().setListener(new TidalLaunchErrorListener(this));
        TuneInCallbackManager.getInstance().setListener(new TuneInLaunchErrorListener(this));
        com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher.getInstance().setListener(new SoundMachineErrorListener(this));
        StationSessionManager.getInstance().setListener(new RadioDotComErrorListener(this));

        // These three keys also appear in registerPreferenceKeys, so migrateKeys must run first
        // for them, before migrateAlgorithmKeys gets them.
        List<String> obsoleteKeys = new ArrayList<>();
        //Migration of these keys
        obsoleteKeys.add("refresh_token");
        obsoleteKeys.add("UserName");
        obsoleteKeys.add("Password");
        // SecureSharedPreferences is obtained with this application instance, so the same store is
        // used for both migrations.
        SecureSharedPreferences.getInstance(PlayFiApplication.this).migrateKeys(obsoleteKeys);

        // Order matters: preference migrations finish before the lifecycle tracker and receiver go
        // live, so any screen or login request they trigger sees migrated preferences.
        registerPreferenceKeys();
        registerActivityCallbacks();
        registerCapricaLoginReceiver();

        //Register the Notification Channels for Oreo and above
        createNotificationChannels(this);

        //Enable AppWidget Provider
        enableAppWidgetProvider(this);
    }

    /**
     * Only logs the event at error level; no caches are trimmed before passing it on to the
     * framework.
     */
    @Override
    public void onLowMemory() {
        Logger.error("", "PlayFiApplication::onLowMemory() was called by Android!");
        super.onLowMemory();
    }

    /**
     * Opens TidalCapricaLoginActivity on top of currentActivity with a zoom-in transition, passing
     * the login request as extras; when no activity has been recorded yet, the request is dropped
     * silently.
     */
    public void launchTidalLogin(String username, ZoneId zoneId, MediaSourceType source, String pendingComboDeviceId) {
        if (currentActivity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zoneId);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra",
                    pendingComboDeviceId);
            // This flag tells TidalCapricaLoginActivity that it was opened by a service login
            // request rather than through normal navigation.
            bundle.putBoolean("tidalCapricaServiceLoginRequest", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(currentActivity, TidalCapricaLoginActivity.class, transitionType, bundle);
        }
    }

    /**
     * Builds the full list of preference keys to pass to migrateAlgorithmKeys, grouped by service;
     * a key not listed here is left out of that migration call.
     */
    private void registerPreferenceKeys() {
        List<String> preferenceKeyList = new ArrayList<>();

        //Siruis XM
        preferenceKeyList.add("sdk.siriusxm.SXMDataCookie");

        preferenceKeyList.add("refresh_token");

        //KKBOX Login
        preferenceKeyList.add("com.solrovia.playfi.sdk.kkbox.username");

        preferenceKeyList.add("UserName");
        preferenceKeyList.add("Password");

        //Deezer login
        preferenceKeyList.add("com.solrovia.playfi.sdk.deezer.username");
        preferenceKeyList.add("com.solrovia.playfi.sdk.deezer.password");
        preferenceKeyList.add("com.solrovia.playfi.sdk.deezer.access_token");

        //Dropbox login
        preferenceKeyList.add("dropbox_username");
        preferenceKeyList.add("dropbox_password");

        //Qobuz
        preferenceKeyList.add("qobuz_username");
        preferenceKeyList.add("qobuz_password");
        preferenceKeyList.add("qobuz_streaming_quality");

        //Rhapsody Login
        preferenceKeyList.add("rhapsody_username");
        preferenceKeyList.add("rhapsody_password");

        //SoundMachine login
        preferenceKeyList.add("com.solrovia.playfi.sdk.soundmachine.username");
        preferenceKeyList.add("com.solrovia.playfi.sdk.soundmachine.password");

        //Tidal login
        preferenceKeyList.add("tidal_username");
        preferenceKeyList.add("tidal_password");
        preferenceKeyList.add("MyMusicSelectedTab");
        preferenceKeyList.add("MyMusicIsOwnPlaylists");
        preferenceKeyList.add("com.solrovia.playfi.sdk.tidal.highest_sound_quality");
        preferenceKeyList.add("com.solrovia.playfi.sdk.tidal.sound_quality");

        //Amazon
        preferenceKeyList.add("amazon_streaming_quality");

        //IHeart
        preferenceKeyList.add("com.solrovia.playfi.iheartradio.extra.marketId");
        preferenceKeyList.add("iheartradio_is_maybe_later");
        preferenceKeyList.add("iheartradio_device_external_id");
        preferenceKeyList.add("iheartradio_username");
        preferenceKeyList.add("iheartradio_password");
        preferenceKeyList.add("iheartradio_new_changed_since_time");
        preferenceKeyList.add("iheartradio_oauthuuid");
        preferenceKeyList.add("cities_cached");
        preferenceKeyList.add("states_cached");
        preferenceKeyList.add("genres_cached");
        preferenceKeyList.add("stations_cached");
        preferenceKeyList.add("stations_cached_to_offset");
        preferenceKeyList.add("iheartradio_latitude");
        preferenceKeyList.add("iheartradio_longitude");
        preferenceKeyList.add("init_finished");
        preferenceKeyList.add("iheartradio_activation_code");
        preferenceKeyList.add("iheartradio_previously_logged_in_activation_code");
        preferenceKeyList.add("user_registered");
        preferenceKeyList.add("iheartradio_previously_logged_in_activation_code");

        //Presets
        preferenceKeyList.add("com.solrovia.playfi.preset.list_of_playfi_preset");

        // Runs once per process start, from onCreate, after the older migrateKeys pass.
        SecureSharedPreferences.getInstance(this).migrateAlgorithmKeys(preferenceKeyList);
    }

    /**
     * Records the given activity as currentActivity, replays a pending login, then walks a fixed
     * priority chain of service error states and opens at most one screen: the first matching
     * branch wins. For example, with both a KKBox error code and a Deezer error set, only
     * KKBoxActivity is opened and the Deezer error is left as it is for a later call.
     */
    void showErrorDialog(final Activity activity) {
        // The write is synchronized to match getCurrentActivity, so other threads see the newly
        // recorded activity.
        synchronized ((this)) {
            currentActivity = activity;
        }
        // The login flow never opens over UpdateExpansionDownloaderActivity; the request stays
        // pending until a later call with another activity.
        if (hasPendingLogin && !isUpdateDownloaderActivity(currentActivity)) {
            showLoginDialog(currentActivity, pendingSource, pendingUsername, pendingZone, pendingComboDeviceId);
        }
        /*
         * Open the error dialog that corresponds to the error
         * or the source kind.
         */
        ZoneId zone;
        // The zone checked below is the one held by PlaybackManager when it has one, otherwise the
        // controller's current zone.
        if (PlaybackManager.getInstance().getCallback() == null) {
            zone = PlayFiController.getInstance().getCurrentZone();
        } else {
            zone = PlaybackManager.getInstance().getCallback();
        }
        // The timeout dialog opens only when that zone is a Pandora source that is playing or
        // paused, PlaybackManager reports paused, and the dialog itself isn't the calling
        // activity, so it doesn't reopen on its own appearance.
        if (MediaSourceType.PANDORA_MEDIA == PlayerManager.getInstance().getSourceKind(zone)
                && PlaybackManager.getInstance().isPaused()
                && !(activity instanceof PandoraPlaybackTimeoutDialogActivity)
                && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))) {
            Intent intent = new Intent(activity, PandoraPlaybackTimeoutDialogActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing timeout dialog forward instead of
            // stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 0);
        } else if (ErrorDispatcher.getInstance().getError() != null) {
            ErrorDispatcher errorDispatcher = ErrorDispatcher.getInstance();
            updateZone(errorDispatcher.getController());
            // A deleted station is reported with a short toast instead of a screen, and the error
            // is cleared so the next call won't show it again.
            if (errorDispatcher.getError() == ErrorCode.STATION_DOES_NOT_EXIST) {
                Context context = getApplicationContext();
                String text = getString(R.string.Station_Deleted_Message);
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                errorDispatcher.clearError();
            } else {
                // Any other Pandora error is passed to PandoraActivity, which sees from the
                // boolean extra that it was opened from outside to show a general error dialog.
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum",
                        errorDispatcher.getError());
                bundle.putBoolean("PandoraLaunchedGeneralErrorDialogExternally", true);
                TransitionType transitionType = TransitionType.ZOOM_IN;
                TransitionUtils.startActivityWithTransition(activity, PandoraActivity.class,
                        transitionType, bundle);
            }
        } else if (KkboxSessionState.getInstance().getErrorCode() != null) {
            // Each error branch first makes the zone linked to the error current, resuming it when
            // needed, before the service screen opens.
            updateZone(KkboxSessionState.getInstance().getController());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.kkbox.error_enum",
                    KkboxSessionState.getInstance().getErrorCode());
            bundle.putSerializable("com.solrovia.playfi.sdk.kkbox.error",
                    KkboxSessionState.getInstance().getError());
            bundle.putBoolean("PandoraLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, KKBoxActivity.class,
                    transitionType, bundle);
        } else if ((MediaSourceType.SIRIUSXM_EPISODE == PlayerManager.getInstance().getSourceKind(zone) ||
                MediaSourceType.SIRIUSXM_RADIO == PlayerManager.getInstance().getSourceKind(zone)) &&
                SiriusXmManager.getInstance().isPlaybackTimedOut() &&
                !(activity instanceof SiriusXMPlaybackTimeoutDialogActivity) &&
                (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))) {
            // Same guard as the Pandora timeout: only for a SiriusXM source that is playing or
            // paused, and not when the dialog is already the calling activity.
            Intent i = new Intent(activity, SiriusXMPlaybackTimeoutDialogActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(i, 0);
        } else if (SiriusXmErrorHandler.getInstance().getError() != null) {
            // The SiriusXM exception itself travels in the bundle, so the screen can show its
            // details.
            updateZone(SiriusXmErrorHandler.getInstance().getSession());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.siriusxm.exception",
                    SiriusXmErrorHandler.getInstance().getError());
            bundle.putBoolean("SiriusXmLaunchedGeneralErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, SiriusXmActivity.class,
                    transitionType, bundle);
        } else if ((MediaSourceType.AMAZON_TRACK == PlayerManager.getInstance().getSourceKind(zone)
                || MediaSourceType.AMAZON_RADIO == PlayerManager.getInstance().getSourceKind(zone))
                && ErrorManager.getInstance().getError() != null) {
            // The Amazon error is only shown while the zone's source is an Amazon track or Amazon
            // radio; otherwise the chain moves on to the later services.
            updateZone(ErrorManager.getInstance().getSession());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.amazon.error",
                    ErrorManager.getInstance().getError());
            bundle.putBoolean("AmazonLaunchedGeneralErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, AmazonActivity.class,
                    transitionType, bundle);
        } else if (IHeartRadioManager.getInstance().getStatus() != null) {
            // The iHeartRadio status goes under the same error_enum key that the Pandora branch
            // uses.
            updateZone(IHeartRadioManager.getInstance().getController());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum",
                    IHeartRadioManager.getInstance().getStatus());
            bundle.putBoolean("IHeartRadioLaunchedGeneralErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, IHeartRadioActivity.class, transitionType, bundle);
        } else if (DeezerErrorManager.getInstance().getError() != null) {
            // Deezer errors open DeezerActivity with the error enum and the flag marking an
            // external launch.
            updateZone(DeezerErrorManager.getInstance().getSession());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.deezer.error_enum",
                    DeezerErrorManager.getInstance().getError());
            bundle.putBoolean("DeezerLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, DeezerActivity.class,
                    transitionType, bundle);
        } else if (RhapsodyStatusNotifier.getInstance().getStatus() != null) {
            // The zone comes from the notifier's getData and the error enum from getStatus.
            updateZone(RhapsodyStatusNotifier.getInstance().getData());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum",
                    RhapsodyStatusNotifier.getInstance().getStatus());
            bundle.putBoolean("RhapsodyLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, RhapsodyActivity.class,
                    transitionType, bundle);
        } else if (ErrorReporter.getInstance().getError() != null) {
            // vTuner errors carry their zone through getZone on the ErrorReporter.
            updateZone(ErrorReporter.getInstance().getZone());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.vtuner.error_enum",
                    ErrorReporter.getInstance().getError());
            bundle.putBoolean("VtunerLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, VtunerActivity.class,
                    transitionType, bundle);
        } else if (TidalSessionManager.getInstance().getSession() != null) {
            // In this branch the zone comes from getAudioQuality, the error enum from getSession
            // and the message text from getToken.
            updateZone(TidalSessionManager.getInstance().getAudioQuality());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.tidal.error_enum",
                    TidalSessionManager.getInstance().getSession());
            bundle.putString("com.solrovia.playfi.sdk.tidal.error_message", TidalSessionManager.getInstance().getToken());
            bundle.putBoolean("TidalLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, TidalActivity.class,
                    transitionType, bundle);
        } else if (QobuzSessionManager.getInstance().getSession() != null) {
            // Qobuz errors open QobuzActivity with the session value as the error enum.
            updateZone(QobuzSessionManager.getInstance().getController());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.qobuz.error_enum", QobuzSessionManager.getInstance().getSession());
            bundle.putBoolean("QobuzLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, QobuzActivity.class,
                    transitionType, bundle);
        } else if (TuneInCallbackManager.getInstance().getLastResult() != null) {
            // TuneIn uses the last recorded result as the error and the last callback as the zone.
            updateZone(TuneInCallbackManager.getInstance().getLastCallback());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.tunein.error_enum", TuneInCallbackManager.getInstance().getLastResult());
            bundle.putBoolean("TuneInLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, TuneInActivity.class,
                    transitionType, bundle);
        } else if (com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher.getInstance().getError() != null) {
            // A skip-limit error is ignored here: nothing opens, and because of the else-if chain
            // the radio.com branch below isn't checked in that call.
            if (com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher.getInstance().getError().getErrorEnum() != SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED) {
                updateZone(com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher.getInstance().getSession());
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.sdk.soundmachine.exception", com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher.getInstance().getError());
                bundle.putBoolean("SoundMachineLaunchedErrorDialogExternally", true);
                TransitionType transitionType = TransitionType.ZOOM_IN;
                TransitionUtils.startActivityWithTransition(currentActivity, SoundMachineActivity.class, transitionType, bundle);
            }
        } else if (StationSessionManager.getInstance().getStation() != null) {
            // Last in the chain, radio.com errors open only when no earlier branch matched.
            updateZone(StationSessionManager.getInstance().getSession());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.sdk.radiodotcom.error_enum", StationSessionManager.getInstance().getStation());
            bundle.putBoolean("RadioDotComLaunchedErrorDialogExternally", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(activity, RadioDotComActivity.class,
                    transitionType, bundle);
        }
    }

    /**
     * Opens SlingActivity with the same login extras as the other launch methods, plus a flag that
     * marks the sling login as accepted; nothing happens while currentActivity is null.
     */
    final void launchSlingLogin(String username, ZoneId zoneId, MediaSourceType source, String pendingComboDeviceId) {
        if (currentActivity != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("slingCapricaServiceLoginRequestOk", true);
            bundle.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zoneId);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra",
                    pendingComboDeviceId);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(currentActivity, SlingActivity.class, transitionType, bundle);
        }
    }

    /**
     * Used when the app was launched externally: instead of opening a login screen, it broadcasts
     * the login request in-process so a receiver for the show-instructions action can display
     * them.
     */
    private void showSlingInstructions(String username, ZoneId zoneId, MediaSourceType source, String pendingComboDeviceId) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
        bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zoneId);
        bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
        bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra",
                pendingComboDeviceId);

        // The extras use the same keys as the launch* methods, so a receiver can read any of these
        // requests the same way.
        Intent intent = new Intent("com.solrovia.playfi.slinging.ui.show_instructions_dialog");
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Makes the zone current in AppSession and resumes it when it has just changed and nothing
     * else holds a playback session. Example: current zone A, new zone B paused, no current
     * session gives setCurrentZone(B) then resume(B); calling again with B finds oldZone == B and
     * does nothing more.
     */
    void updateZone(ZoneId zone) {
        PlayerManager playerFacade = PlayerManager.getInstance();

        AppSession appSession = AppSession.getInstance();
        ZoneId oldZone = appSession.getCurrentZone();
        appSession.setCurrentZone(zone);
        // The zones are compared by reference, so only a different ZoneId object counts as a
        // change.
        if (oldZone != zone && playerFacade.getCurrentSession() == null
                && (playerFacade.isPlaying(zone) || playerFacade.isPaused(zone))) {
            playerFacade.resume(zone);
        }
    }

    /**
     * Synchronized on this instance, like the write in showErrorDialog.
     */
    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Parses result as JSON and reports whether its status field equals OK, ignoring case.
     * Example: a status of ok gives true, FAIL gives false; malformed JSON, a missing status key
     * or a null result all land in the catch and give false.
     */
    boolean isStatusOk(String result) {
        boolean status = false;
        try {
            JSONObject jObj = new JSONObject(result);
            String s = jObj.getString("status");
            if (s.equalsIgnoreCase("OK")) {
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Only UpdateExpansionDownloaderActivity counts; null or any other activity gives false.
     */
    boolean isUpdateDownloaderActivity(Activity activity) {
        return activity instanceof UpdateExpansionDownloaderActivity;
    }

    /**
     * Opens AmazonCapricaLoginActivity from currentActivity with the login extras and an Amazon
     * request flag; nothing happens while no activity is recorded.
     */
    public void launchAmazonLogin(String username, ZoneId zoneId, MediaSourceType source, String pendingComboDeviceId) {
        if (currentActivity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zoneId);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra",
                    pendingComboDeviceId);
            bundle.putBoolean("amazonCapricaServiceLoginRequest", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(currentActivity, AmazonCapricaLoginActivity.class, transitionType, bundle);
        }
    }

    /**
     * Starts the login flow that fits the source. The Pandora case shows a modal dialog; the
     * iHeartRadio, Amazon and Tidal cases either broadcast instructions or open a login screen,
     * then clear the pending login. source must not be null, because a switch on a null enum
     * throws NullPointerException.
     */
    final void showLoginDialog(final Context context, final MediaSourceType source, final String username,
                                       final ZoneId zone, final String comboDeviceId) {
        final AppSession appSession = AppSession.getInstance();

        // Dismissing first means a repeat call, such as showErrorDialog running again while a
        // Pandora login is still pending, replaces the old dialog instead of stacking another.
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        switch (source) {
            // The Pandora case never calls clearPendingLogin, so hasPendingLogin stays true and
            // each later showErrorDialog rebuilds this dialog until one of the button listeners
            // changes that state.
            case PANDORA_MEDIA: {
                final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Pandora_AlertDialogStyle);
                builder.setTitle(R.string.Sign_In_Needed);
                builder.setMessage(R.string.Please_Reenter_Username_And_Password);
                // Not cancelable, so the dialog can only be closed with OK or Cancel, and one of
                // the two listeners always runs.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.OK, new PresetLoginDialogListener(this, username, zone));
                builder.setNegativeButton(R.string.Cancel, new LoginDialogCancelListener(this, localBroadcastManager));

                loginDialog = builder.create();
                loginDialog.show();

                // Sent after show(), so receivers only hear about a dialog that is already on
                // screen.
                localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown"));
                break;
            }
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
            case IHEARTRADIO_LIVE_RADIO:
                // isLaunchedExternally picks between in-process instructions and a login screen
                // opened from currentActivity; both paths get the arguments directly, not the
                // pending fields.
                if (appSession.isLaunchedExternally()) {
                    showSlingInstructions(username, zone, source, comboDeviceId);
                } else {
                    launchIHeartRadioLogin(username, zone, source, comboDeviceId);
                }
                // Cleared only after the launch, because the values came in as arguments, so
                // clearing the fields doesn't touch what was just sent.
                clearPendingLogin();
                notifySlingLoginShown();
                break;
            case AMAZON_RADIO:
            case AMAZON_TRACK:
                if (appSession.isLaunchedExternally()) {
                    showSlingInstructions(username, zone, source, comboDeviceId);
                } else {
                    launchAmazonLogin(username, zone, source, comboDeviceId);
                }
                clearPendingLogin();
                notifySlingLoginShown();
                break;
            case TIDAL_MEDIA:
                if (appSession.isLaunchedExternally()) {
                    showSlingInstructions(username, zone, source, comboDeviceId);
                } else {
                    launchTidalLogin(username, zone, source, comboDeviceId);
                }
                clearPendingLogin();
                notifySlingLoginShown();
                break;
            // Any other source does nothing here and leaves the pending login set.
            default:
                break;
        }
    }

    /**
     * Opens IHeartRadioCapricaLoginActivity from currentActivity with the login extras and an
     * iHeartRadio request flag; nothing happens while no activity is recorded.
     */
    public void launchIHeartRadioLogin(String username, ZoneId zoneId, MediaSourceType source, String pendingComboDeviceId) {
        if (currentActivity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zoneId);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            bundle.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra",
                    pendingComboDeviceId);
            bundle.putBoolean("iHeartRadioCapricaServiceLoginRequest", true);
            TransitionType transitionType = TransitionType.ZOOM_IN;
            TransitionUtils.startActivityWithTransition(currentActivity, IHeartRadioCapricaLoginActivity.class, transitionType, bundle);
        }
    }

    /**
     * For Android Oreo and above, Creates the Notification Channels for notifications
     */
    public static void createNotificationChannels(Context context) {
        // Channels exist only on API 26 and later; on older versions the method does nothing and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannels, only on API 26+

            //Create Playback Channel
            String channelID = "playback";
            String channelDescription = context.getString(R.string.Playback);

            // Low importance lets playback notifications appear without interrupting the user.
            NotificationChannel playbackChannel = new NotificationChannel(channelID, channelDescription, NotificationManager.IMPORTANCE_LOW);

            playbackChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Set no Vibration or sound
            playbackChannel.setSound(null, null);
            playbackChannel.setVibrationPattern(null);

            //Update Channel starts here
            //Channel ID
            String channelId = "update";
            String appName = context.getString(R.string.Update);

            NotificationChannel updateChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_LOW);

            updateChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Set no Vibration or sound
            updateChannel.setSound(null, null);
            updateChannel.setVibrationPattern(null);

            //Push Notification channel starts here
            channelId = "push_notification_channel_id";
            appName = context.getString(R.string.Push_Notification);
            String description = context.getString(R.string.Push_Notification_Desc);

            // The push channel uses default importance, higher than the other two, but still has
            // no sound or vibration and enables the notification light.
            NotificationChannel pushNotificationChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);

            pushNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            pushNotificationChannel.setDescription(description);
            //Set no sound or vibration
            pushNotificationChannel.setSound(null, null);
            pushNotificationChannel.setVibrationPattern(null);
            pushNotificationChannel.enableLights(true);

            // Get the Notification Manager. We'll use this to create the notification
            NotificationManager notificationManager;
            // The system notification service owns the channels once they are created.
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the Notification Channels
            // Create a List from the array of NotificationChannel objects
            List<NotificationChannel> channels = Arrays.asList(playbackChannel, updateChannel, pushNotificationChannel);

            // This runs on every process start; creating a channel with an ID that already exists
            // does not add a duplicate.
            notificationManager.createNotificationChannels(channels);
        }
    }

    /**
     * Opens a browser page for iHeartRadio sign-in built from the userCode in the JSON result.
     * Nothing happens when result is blank or source or zoneId is null; the page opens only when
     * uri, deviceCode and userCode are all non-blank.
     */
    public void launchIHeartRadioAuthPage(String username, ZoneId zoneId, MediaSourceType source, String result) {
        if (org.apache.commons.lang3.StringUtils.isNotBlank(result) && (source != null) && (zoneId != null)) {

            JSONObject jObj;

            try {
                jObj = new JSONObject(result);
                // getString throws JSONException when a key is missing, so a reply lacking any of
                // the three keys goes to the catch below rather than to the else branch.
                boolean success = org.apache.commons.lang3.StringUtils.isNotBlank(jObj.getString("uri"))
                        && org.apache.commons.lang3.StringUtils.isNotBlank(jObj.getString("deviceCode"))
                        && org.apache.commons.lang3.StringUtils.isNotBlank(jObj.getString("userCode"));

                if (success) {
                    String uri = jObj.getString("uri");

                    Logger.debug("IHR 3rd Party", "launchCapricaLoginFragment" + (uri.startsWith("https://") ? uri : "https://" + uri).toString() +
                            ", " + jObj.getString("userCode"));

                    // The page to open is built from userCode alone, through the iHeartRadio SDK's
                    // AppSession, not this package's AppSession.
                    Uri webPage = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().getArtworkUri(jObj.getString("userCode"));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webPage);
                    try {
                        if (getApplicationContext() != null) {

                            // NEW_TASK is needed because the intent is started from the
                            // application context rather than an activity.
                            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(webIntent);
                        }
                    } catch (ActivityNotFoundException ex) {
                        // When no app can handle the view intent, a long toast says no browser is
                        // installed instead of crashing.
                        Toast.makeText(getApplicationContext(),
                                "Browser is not installed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Logger.debug("IHR 3rd Party", "IHeartRadio caprica login : Received incorrect data from Caprica.");
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged with the same message as incomplete data; the user
                // sees nothing.
                Logger.debug("IHR 3rd Party", "IHeartRadio caprica login : Received incorrect data from Caprica.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcast in-process after a non-Pandora login request has been handled, whether by
     * instructions or a login screen.
     */
    private void notifySlingLoginShown() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.sling_caprica_service_login_shown"));
    }

    // Enables the FirstPlayFiAppWidgetProvider.
    public static void enableAppWidgetProvider(Context context) {
        // The component is named by class, so it must match the widget receiver declared for this
        // package.
        ComponentName receiver = new ComponentName(context, FirstPlayFiAppWidgetProvider.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the component state changes; calling
        // this when the provider is already enabled leaves it enabled.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
