package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.linein.ui.LineInActivity;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.speaker.util.SpeakerHelper;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity used to display the Source Browser list.
 * The main class to display most of the items in the view is SourceBrowserFragment.
 */
public class SourceBrowserActivity extends PlayFiAppCompatActivityWithMasterVolume implements EventListener {

    static final String TAG = SourceBrowserActivity.class.getSimpleName();

    /**
     * Intents queued while paused. onResume broadcasts them in insertion order and then empties
     * the list.
     */
    ArrayList<Intent> pendingIntents  = new ArrayList<>();
    /**
     * True from onResume until onPause. False before the first resume.
     */
    boolean isResumed;

    /**
     * UDN of the remote zone session, if any.
     */
    private String remoteZoneSessionName;

    /**
     * Device list passed in the launching intent.
     */
    ArrayList<DeviceGroup> deviceList;

    /**
     * Receiver used to listen for intents launching into other Activities from the Source Browser.
     */
    private BroadcastReceiver sourceReceiver;

    /**
     * Local broadcast manager used to receive these aforementioned intents.
     */
    private LocalBroadcastManager localBroadcastManager19;

    @Override
    protected int getSessionPollInterval() {
        return 10000;
    }

    @Override
    protected boolean isServiceRootActivity() {
        return false;
    }

    @Override
    protected boolean isMainMenuActivity() {
        return true;
    }

    /**
     * Does nothing beyond the super call when the intent has no extras. The zone is stored on the
     * singleton first, because the tint check below reads it back.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (getIntent() != null && getIntent().getExtras() != null) {
            //Set the current zone in the application singleton
            ZoneId currentZone = (ZoneId) getIntent().getExtras().getSerializable("com.solrovia.playfi.speaker.extra.current_zone");
            AppSession.getInstance().setCurrentZone(currentZone);

            refreshFooter();

            //Refresh the Source Browser View (if the fragment exists)
            SourceBrowserFragment sourceBrowserFragment = (SourceBrowserFragment) getSupportFragmentManager().findFragmentByTag("SourceBrowserFragment");
            // The fragment may not be added yet. In that case only the footer is refreshed.
            if (sourceBrowserFragment != null) {
                sourceBrowserFragment.refreshFromBundle(getIntent().getExtras());
            }

            updateFooterButtons();

            // Tint the footer icons unless in critical listening mode or remote volume is active
            if (!SpeakerHelper.isCriticalListening(AppSession.getInstance().getCurrentZone()) && !this.remoteVolumeActive) {
                setFooterIconTint(ContextCompat.getColor(this, R.color.modular_footer_separator_color));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.source_browser_activity);

        setupToolbar();
        setupActionBar();

        // Must follow setContentView so that R.id.fragment_container exists. The fragment also
        // reads the intent extras itself.
        showSourceBrowserFragment();

        ((RelativeLayout) findViewById(R.id.modularLayoutHolder)).setBackgroundColor(ContextCompat.getColor(this, R.color.module_background_color));

        //Subscribe for device events
        PlayFiController.getInstance().addSubscriber(this);

        //Extract our bundles
        if (getIntent().getExtras() != null) {
            // With no session extra, remoteZoneSessionName stays at its previous value, which is
            // null on first create.
            this.remoteSession = (PlayFiSession) getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
            if (remoteSession != null) {
                remoteZoneSessionName = remoteSession.getUdn();
            }
            // Unchecked cast. If the extra is absent, deviceList is null.
            deviceList = (ArrayList<DeviceGroup>) getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

            //Extract our current zone
            ZoneId currentZone = (ZoneId) getIntent().getExtras().getSerializable("com.solrovia.playfi.speaker.extra.current_zone");
            //Update the current zone in our application singleton
            AppSession.getInstance().setCurrentZone(currentZone);
        }

        //Create our filter to receive our local broadcast
        IntentFilter intentFilter = new IntentFilter();
        // Only these two actions reach SourceBrowserIntentReceiver. It is unregistered in
        // onDestroy.
        intentFilter.addAction("com.solrovia.playfi.speaker.source.action.launch_music_service_activity");
        intentFilter.addAction("com.solrovia.playfi.speaker.source.action.line_in_edit_activity");

        //Initialize our local broadcast manager
        localBroadcastManager19 = LocalBroadcastManager.getInstance(this);

        //Create the receiver
        sourceReceiver = new SourceBrowserIntentReceiver(SourceBrowserActivity.this);

        //Register the receiver
        localBroadcastManager19.registerReceiver(sourceReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        //Unregister as a controller subscriber
        controllerSdk.removeSubscriber(this);

        //Unregister our local broadcast
        if (localBroadcastManager19 != null) {
            // Unregisters only if registration happened. Nulling the manager makes a repeated call
            // skip this block.
            localBroadcastManager19.unregisterReceiver(sourceReceiver);
            localBroadcastManager19 = null;
        }

        //Release the receiver
        sourceReceiver = null;

        super.onDestroy();
    }

    @Override
    public void onGoToOtherMenuButtonClicked(View startButton) {
        AppSession singleton = AppSession.getInstance();
        // Now playing opens only for a streaming or connected zone with a known media source type.
        // Otherwise the click does nothing.
        if (playerFacade.isPlaying(singleton.getCurrentZone()) || controllerSdk.isZonePaired(singleton.getCurrentZone())) {
            MediaSourceType mediaSourceType = playerFacade.getSourceKind(singleton.getCurrentZone());
            if (mediaSourceType != null) {
                singleton.launchMusicServiceNowPlaying(this, mediaSourceType, TransitionUtils.TransitionType.NO_ANIMATION);
            }
        }
    }

    /**
     * Updates the activity's intent and the values read from it.
     * @param intent The new intent that was started for the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, including H and launchMusicService, see the new extras from here
        // on.
        setIntent(intent);

        //Update our internals
        this.remoteSession = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
        // A missing session sets remoteSession to null but keeps the previous
        // remoteZoneSessionName.
        if (remoteSession != null) {
            remoteZoneSessionName = remoteSession.getUdn();
        }
        // Replaced even when the new intent lacks the extra, in which case it becomes null.
        deviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause()");
        super.onPause();

        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before draining, so anything run by a queued broadcast sees the activity as resumed.
        isResumed = true;

        //Broadcast the intents that were queued while paused
        for (Intent intent : pendingIntents) {
            Logger.debug(TAG, "onResume() - Process pending intent [" + intent + "]");
            localBroadcastManager19.sendBroadcast(intent);
        }
        // Cleared after the loop, so each queued intent is broadcast once.
        pendingIntents.clear();
    }

    @Override
    public Drawable getBackgroundDrawable() {
        Drawable leftButton = ContextCompat.getDrawable(this, R.drawable.modular_master_bottom_bar_left_button);
        // A null drawable is returned as is, untinted.
        if (leftButton != null) {
            // Critical listening zones get their own tint. Every other zone type uses the source
            // browser tint.
            if (ModuleRegistry.getInstance().getZoneType(ModuleRegistry.describeZone(AppSession.getInstance().getCurrentZone())) ==
                    ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
                DrawableCompat.setTint(leftButton, ContextCompat.getColor(this, R.color.critical_listening_tint));
            } else {
                DrawableCompat.setTint(leftButton, ContextCompat.getColor(this, R.color.source_browser_footer_button_tint));
            }
        }
        return leftButton;
    }

    /* ====== Begin Source Browser Overrides ====== */

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, no title or display options are set.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            Spannable string = new SpannableString(getString(R.string.Sources));
            int color = getResources().getColor(R.color.source_browser_action_bar_title_text_color);
            // The span runs from 0 to the full length, so the whole "Sources" title takes the
            // colour.
            string.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(string);
        }
    }

    /**
     * Shows the SourceBrowserFragment with the launching intent's extras.
     */
    private void showSourceBrowserFragment() {
        //Create a fragment with our launching intent extras
        Bundle sourceBrowserIntentExtras = new Bundle();
        // Copied into a new Bundle, so the fragment's arguments are a separate object from the
        // intent extras.
        if (getIntent().getExtras() != null) {
            sourceBrowserIntentExtras.putAll(getIntent().getExtras());
        }

        //Update the critical listening based on the intent
        updateCriticalListeningState((ZoneId) getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.current_zone"));

        Fragment primaryFragment = new SourceBrowserFragment();
        primaryFragment.setArguments(sourceBrowserIntentExtras);

        //Display the source browser fragment
        FragmentTransaction sourceBrowserFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The "SourceBrowserFragment" tag must match the lookup in H, or H will not find the
        // fragment to refresh it.
        sourceBrowserFragmentTransaction.replace(R.id.fragment_container, primaryFragment, "SourceBrowserFragment");
        sourceBrowserFragmentTransaction.setTransition(0);
        sourceBrowserFragmentTransaction.commit();
    }

    /**
     * Forwards the session, its master as primary device and its sorted devices to LineInActivity.
     * The pop-now-playing flag is carried over from the current intent, defaulting to false.
     */
    void openLineInActivity(PlayFiSession session){

        Bundle lineInExtras = new Bundle();

        // Pass the session to the LineInActivity
        lineInExtras.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);

        lineInExtras.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module", true);
        lineInExtras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", session.getMaster());
        // The cast is required by putSerializable, so the list returned must implement
        // Serializable at runtime.
        lineInExtras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", (Serializable) session.getSortedDevices());

        boolean popNowPlaying = getIntent().getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        lineInExtras.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", popNowPlaying);

        // If remoteSession is null, the extra is stored as null.
        lineInExtras.putSerializable("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);

        TransitionUtils.startActivityWithTransition(this, LineInActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, lineInExtras);

        // Finishes once the transition completes, so back does not return to this activity.
        finishAfterTransition();
    }

    /**
     * Only device and network state changes refresh the footer, and the zone argument is not
     * checked. Every other event is ignored.
     */
    @Override
    public void onEvent(ControllerEvent event, String description, ZoneId zone) {
        switch(event){
            case TAKEN_OVER:
            case POWER_OFF:
            case COMMUNICATION_LOST:
            case STATE_PAIRED:
            case STATE_UNPAIRED:
            case LINKED_DEVICE_TAKE_OVER:
            case UNLINK_ATTEMPT_COMPLETE:
            case LINK_ATTEMPT_COMPLETE:
            case SET_DEVICE_NAME:
            case NETWORK_HAS_CHANGED:
                updateFooterButtons();
                break;
        }
    }

    /**
     * A method used to open and launch a music service activity
     *
     * @param musicService      The menu entry of the music service to launch
     * @param primaryDevice     The deviceGroup to be launched
     * @param deviceList        The listing of selected devices
     * @param popNowPlaying     Toggle to specify if Now playing should be popped
     */
    void launchMusicService(MenuEntry musicService, DeviceGroup primaryDevice, ArrayList<DeviceGroup> deviceList, boolean popNowPlaying){
        //Check if we have an activity to launch into
        Class launchMusicServiceActivity = musicService.getActivityClass();
        String url = musicService.getAction();

        if (launchMusicServiceActivity != null) {
            Logger.verbose(TAG, "launchMusicServiceActivity - Remote Takeover " + "- serviceRootActivityClass: " + launchMusicServiceActivity + ", primaryDevice: " + primaryDevice
                    + ", deviceList: " + deviceList);
            Bundle musicServiceExtras = new Bundle();
            musicServiceExtras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", primaryDevice);
            musicServiceExtras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", deviceList);
            musicServiceExtras.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", popNowPlaying);
            musicServiceExtras.putSerializable("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);
            musicServiceExtras.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module", true);

            // Only stream-from entries also pass the primary device, looked up from the current
            // intent's zone extra.
            if(musicService.getService() == AppSession.MusicService.STREAM_FROM){
                ZoneId currentZone = (ZoneId) getIntent().getExtras().getSerializable("com.solrovia.playfi.speaker.extra.current_zone");
                musicServiceExtras.putSerializable("com.solrovia.playfi.linein.ui.primary_device_extra", controllerSdk.getZoneDevice(currentZone));
            }
            TransitionUtils.startActivityWithTransition(this, launchMusicServiceActivity, TransitionUtils.TransitionType.SLIDE_RIGHT, musicServiceExtras);
            finishAfterTransition();
        } else if (StringUtils.isNotEmpty(url)) {
            AppSession.openUrl(SourceBrowserActivity.this, Uri.parse(url));
        }
    }
}
