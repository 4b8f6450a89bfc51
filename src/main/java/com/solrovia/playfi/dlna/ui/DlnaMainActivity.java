/*
 * Hosts the DLNA browsing flow in a single fragment container, switching between screens for
 * server search, server selection, connection, content browsing, now playing and the play queue.
 * Screens are added through addFragment, which replaces the container and pushes a back stack
 * entry named with the screen's tag, so getCurrentFragmentTag can read the top entry's name to
 * decide what to pop. Navigation requests arrive as local broadcasts, handled by a
 * DlnaIntentReceiver that onCreate registers and onDestroy unregisters. On each resume, the
 * intents held in the view model's list are re-sent and the list is cleared. On a fresh start,
 * onCreate starts the SDK and then opens the last known server's content, server selection, the no
 * connection screen or the search screen.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.dlna.nowplaying.DlnaLoadingFragment;
import com.solrovia.playfi.dlna.nowplaying.DlnaNowPlayingQueueFragment;
import com.solrovia.playfi.dlna.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.dlnaplayback.tasks.RestartPlayQueueIndexTask;
import com.solrovia.playfi.dlna.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaEventType;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * Activity for DLNA. This activity is responsible for exploring services and managing connection to server.
 */
public class DlnaMainActivity extends PlayFiAppCompatActivityWithMasterVolume {
	
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private final String appPackageName = "com.solrovia.playfi";

    private final String logTagPrefix = "DlnaMainActivity - ";

    /**
     * Assigned in onCreate before selectLastKnownServer runs, and every back stack helper reads
     * it.
     */
    private FragmentManager fragmentManager;
	
	DlnaFacade dlnaManager;

	/**
	 * Read once from the facade in onCreate; selectLastKnownServer compares each refreshed
	 * server's UDN against it, ignoring case.
	 */
	private String lastKnownServerUdn;

	private AppSession appSettings;
	
	/**
	 * Used both to register nowPlayingReceiver and to send navigation intents; it stays null until
	 * onCreate assigns it, which is why handleConnectionLost checks it first.
	 */
	private LocalBroadcastManager localBroadcastManager6;
	private BroadcastReceiver nowPlayingReceiver;

	/**
	 * True from onResume until onPause.
	 */
	boolean isResumed;
	
    /**
     * Fragments and the receiver exchange these events as ordinal ints, so the order of the
     * constants is part of the message format.
     */
    public enum ServerEvent {
    	NOSERVERSFOUND, FOUNDSERVERS, FOUNDSINGLESERVER, FOUNDSAVEDSERVER, CONNECTEDTOSERVER, CONNECTIONLOST, CONNECTIONCANCELLED, ONSEARCH, ONSELECTANOTHERSERVER, ONSEARCHFORMEDIASERVER, ONWIFISETTINGS, SERVERSELECTED;
    }

	/**
	 * This method pops every entry from the fragment stack.
	 */
	final void popAllFragments() {
		// The count is read once, and popBackStack only schedules a pop, so the loop queues one
		// pop per entry; with 3 entries, 3 pops are scheduled and they run later.
		int stackCount = fragmentManager.getBackStackEntryCount();
		for (int i = 0; i < stackCount; i++) {
			fragmentManager.popBackStack();
		}
	}
	
	/**
	 * Chooses the first screen. A lost server leads to the no connection screen, and a changed
	 * Wi-Fi network leads to server selection without switching. Otherwise the server list is
	 * refreshed and the root container of the server matching lastKnownServerUdn is opened. If
	 * nothing matched, the search screen is shown.
	 */
	private void selectLastKnownServer() {
		if (dlnaManager.getServerState() == DlnaEventType.MEDIA_SERVER_LOST) {
			proceedToNoConnectionFragment();
			return;
		}

		if (dlnaManager.getServerState() == DlnaEventType.WIFI_NETWORK_CHANGED) {
			proceedToServerSelection(false);
			return;
		}
		
		// A null or empty result skips the loop and ends at the search screen.
		ArrayList<MediaServer> serverList = dlnaManager.refreshMediaServers(true);

		// A DLNA track that is still playing keeps its own server, so the last known one is not reselected
		if (serverList != null && serverList.size() > 0
				&& (!TuneInContentType.isPlaying(appSettings.getCurrentZone())
						|| TuneInContentType.getSourceType(appSettings.getCurrentZone()) != MediaSourceType.DLNA_MEDIA)) {
			for(int i = 0; i < serverList.size(); i++)
			{
				MediaServer mediaServer = serverList.get(i);

				// Each server checked before the match resets the state to MEDIA_SERVER_IDLE. For
				// example, with list [A, B] and B matching, A sets idle and then B is selected. A
				// null lastKnownServerUdn matches nothing, because equalsIgnoreCase(null) returns
				// false.
				if(mediaServer.getDeviceUdn().equalsIgnoreCase(lastKnownServerUdn))
				{
					dlnaManager.selectMediaServer(mediaServer);
					// "0" is passed as the container id, with no art and isAlbum false, so the
					// server's top-level content opens.
					proceedToContent("0", mediaServer.getDeviceName(), null, false);
					return;
				} else {
					dlnaManager.setServerState(DlnaEventType.MEDIA_SERVER_IDLE);
				}
			}
		}
		
		proceedToSearchForServer();
	}

	/**
	 * This method pops now playing fragments from the fragment stack.
	 */
	final void popToNowPlaying() {
		popNowPlayingFragments();
	}

	/**
	 * This method pops Now playing queue and then Now playing fragment from the fragment stack.
	 */
	final void popNowPlayingQueueAndFragments() {
		// The queue is popped first because it sits above now playing; in the other order, the now
		// playing check would see the queue on top and pop nothing.
		popNowPlayingQueue();
		popNowPlayingFragments();
	}

	/**
	 * This method pops now playing queue from the fragment stack.
	 */
	final void popNowPlayingQueue() {
		boolean isPlayQueueOnTop = false;

		if (getCurrentFragmentTag().equals("NowPlayingPlayQueueFragment")) {
			isPlayQueueOnTop = true;
		}

		if (isPlayQueueOnTop) {
			Logger.debug(appPackageName, logTagPrefix + "popNowPlayingQueue...");
			// The pop runs synchronously, so the next getCurrentFragmentTag call already sees the
			// new top.
			fragmentManager.popBackStackImmediate();
		}
	}

	/**
	 * This method pops now playing fragments from the fragment stack.
	 */
	private void popNowPlayingFragments() {
		// Removes now playing and then a loading screen directly beneath it, each only if it is on
		// top at that moment, and then notifies whatever screen is exposed. For example, [Content,
		// Loading, NowPlaying] becomes [Content], and Content gets notifyChanged if it is a
		// DlnaCallback.
		boolean isNowPlayingOnTop = false;
		boolean isNowPlayingLoadingOnTop = false;

		if (getCurrentFragmentTag().equals("NowPlayingFragment")) {
			isNowPlayingOnTop = true;
		}

		if (isNowPlayingOnTop) {
			fragmentManager.popBackStackImmediate();
		}

		if (getCurrentFragmentTag().equals("NowPlayingLoadingFragment")) {
			isNowPlayingLoadingOnTop = true;
		}

		if (isNowPlayingLoadingOnTop) {
			fragmentManager.popBackStackImmediate();
		}

		String tag = getCurrentFragmentTag();
		// The lookup works because addFragment uses the same string for both the fragment tag and
		// the back stack name.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if(fragment instanceof DlnaCallback) {
			DlnaCallback dlnaCallback = (DlnaCallback) fragment;
			dlnaCallback.notifyChanged();
		}
	}

	/**
	 * This method will proceed to now playing unless DLNA is playing and now playing is already on top.
	 */
	private void resumeNowPlayingIfNeeded() {
		String topFragmentName;
		int stackCount = fragmentManager.getBackStackEntryCount();

		if(stackCount > 0) {
			topFragmentName = getCurrentFragmentTag();
		} else {
			// An empty stack yields "", which never equals "NowPlayingFragment", so now playing is
			// added.
			topFragmentName = "";
		}

		// Now playing is skipped only when the zone's source is DLNA media and now playing is
		// already on top.
		if (TuneInContentType.getSourceType(appSettings.getCurrentZone()) != MediaSourceType.DLNA_MEDIA || !topFragmentName.equals("NowPlayingFragment")) {
			proceedToNowPlaying();
		}
	}

	/**
	 * This method will pop the now playing fragments from the fragment stack until it find now playing
	 * fragment at the top. Then it will return true, if it could not find then it will return false.
	 */
	final boolean popUntilNowPlaying() {
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();

		if (backStackEntryCount > 0) {
			// Walks from the top entry downward. Loading and queue entries are popped, and the
			// walk returns true at the first "NowPlayingFragment". Entries with any other name are
			// passed over without popping, and a loading or queue entry beneath one is left in place.
			// It returns false when stackCount is 0 or no such entry exists.
			for (int i = backStackEntryCount - 1; i >= 0; i--) {
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
				if (entry.getName().equals("NowPlayingLoadingFragment") || entry.getName().equals("NowPlayingPlayQueueFragment")) {
					// The pop happens only while entry i is still the top, since each pop shrinks
					// the count. For example, with [Content, NowPlaying, Loading, Queue], Queue is
					// popped at i=3, Loading at i=2, and true is returned at i=1.
					if (i == fragmentManager.getBackStackEntryCount() - 1) {
						fragmentManager.popBackStackImmediate();
					}
				} else if (entry.getName().equals("NowPlayingFragment")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This method will proceed to now playing.
	 */
	private void proceedToNowPlaying() {
		hideNowPlayingFooter();

		// Each call pushes a new instance even if now playing is already on the stack;
		// resumeNowPlayingIfNeeded is the path that checks the top first.
		Fragment fragment = new NowPlayingFragment();
		addFragment(fragment, "NowPlayingFragment");
	}

	/**
	 * This method will add loading fragment.
	 */
	private void proceedToNowPlayingLoading() {
		Fragment fragment = new DlnaLoadingFragment();
		addFragment(fragment, "NowPlayingLoadingFragment");
		hideNowPlayingFooter();
	}

	/**
	 * This method will proceed to now playing queue.
	 */
	private void proceedToNowPlayingQueue() {
		Fragment fragment = new DlnaNowPlayingQueueFragment();
		addFragment(fragment, "NowPlayingPlayQueueFragment");
	}

	@Override
	protected Class<? extends ViewModel> getViewModelClass() {
		// onCreate and onResume cast viewModel to NowPlayingViewModel, which matches the class
		// returned here.
		return NowPlayingViewModel.class;
	}

	@Override
	protected void handleLaunchIntent() {
		super.handleLaunchIntent();

		Intent intent = getIntent();

		// An absent extra reads as false.
		Boolean isExternallyLaunched = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

		if (isExternallyLaunched) {
			resumeNowPlayingIfNeeded();
			// Resetting the flag on the held intent stops a later call with the same intent from
			// pushing now playing again.
			intent.putExtra("com.solrovia.playfi.extra.launched_externally", false); //reset flag
		}

		boolean popNowPlayingDlna = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
		if (popNowPlayingDlna) {
			popNowPlayingFragments();
			intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
		}
	}

	@Override
	protected void restartServiceExistingPlayQueue() {
		RestartPlayQueueIndexTask restartPlayQueueIndexTask = new RestartPlayQueueIndexTask(getApplicationContext(), appSettings.getCurrentZone());
		// Starts the task for the current zone with no parameters.
		restartPlayQueueIndexTask.execute(new Void[0]);
	}

	@Override
	protected boolean isStreamingCapable() {
		// Streaming is reported as possible only once the facade has a selected media server.
		return dlnaManager.getCurrentServer() != null;
	}
	
	public void proceedToConnectingToServer() {

		// Each proceedTo method returns early while the activity is finishing, so no fragment is
		// added then.
		if(isFinishing()) {
			return;
		}
		
		Logger.verbose(appPackageName, logTagPrefix + "proceedToConnectingToServer");
    	Fragment fragment = new ConnectingToServerFragment();
		addFragment(fragment, "ConnectionToServerFragment");
    }
	
	public void returnToNowPlaying() {
		proceedToNowPlaying();
	}
	
	public void showNowPlayingQueue() {
		proceedToNowPlayingQueue();
	}

	public void proceedToNoConnectionFragment() {

		if(isFinishing()) {
			return;
		}

		// Playback is stopped only when this zone is playing or paused DLNA media and the selected
		// server has the same UDN (ignoring case) as the streaming server. The null checks come
		// before the UDN comparison.
		if ((TuneInContentType.isPlaying(appSettings.getCurrentZone()) || TuneInContentType.isPaused(appSettings.getCurrentZone()))
                && TuneInContentType.getSourceType(appSettings.getCurrentZone()) == MediaSourceType.DLNA_MEDIA
				&& dlnaManager.getCurrentServer() != null
				&& dlnaManager.getStreamingServer() != null
				&& dlnaManager.getCurrentServer().getDeviceUdn().equalsIgnoreCase(dlnaManager.getStreamingServer().getDeviceUdn())) {
    		dlnaManager.setServerState(DlnaEventType.MEDIA_SERVER_IDLE);
    		dlnaManager.stopPlayer(appSettings.getCurrentZone());
        }

		Logger.verbose(appPackageName, logTagPrefix + "proceedToNoConnectionToMediaServerFragment");
    	Fragment fragment = new NoConnectionToServerFragment();
		addFragment(fragment, "NoConnectionToMediaServerFragment");
	}

	public void proceedToNoMediaServersFragment() {

		if(isFinishing()) {
			return;
		}

		Logger.verbose(appPackageName, logTagPrefix + "proceedToNoMediaServersFragment");
    	Fragment fragment = new NoMediaServerFragment();
		addFragment(fragment, "NoMediaServerFoundFragment");
	}

	final void proceedToSearchForServer() {
		if(isFinishing()) {
			return;
		}

		Logger.verbose(appPackageName, logTagPrefix + "proceedToSearchForServerFragment");
		Fragment fragment = new SearchForServerFragment();
		addFragment(fragment, "SearchForServerFragment");
	}

	public void showNowPlayingLoading() {
		proceedToNowPlayingLoading();
	}

	@Override
	protected void handleConnectionLost() {
		// After the base handling, the pop_now_playing_fragment action is broadcast so that the
		// registered receiver can remove the now playing screens.
		super.handleConnectionLost();

		// The manager is null until onCreate assigns it.
		if(localBroadcastManager6 != null) {
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.dlna.pop_now_playing_fragment");
			localBroadcastManager6.sendBroadcast(intent);
		}
	}
	
    @Override
    public void onBackPressed() {
    	int stackCount = fragmentManager.getBackStackEntryCount();
    	
    	// With one entry or none, the base class handles back.
    	if(stackCount > 1)
    	{
			final String tag = getCurrentFragmentTag();
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			// A Toggleable top screen that reports not toggled consumes the press.
			if (fragment instanceof Toggleable && !((Toggleable) fragment).isToggled()) {
				return;
			}
    		
    		if (tag.equals("NowPlayingFragment")) {
    			fragmentManager.popBackStackImmediate();
    			if (getCurrentFragmentTag().equals("NowPlayingLoadingFragment")) {
    				Logger.debug(appPackageName, logTagPrefix + "NOW_PLAYING_LOADING_FRAGMENT_TAG after NOW_PLAYING_FRAGMENT_TAG");
        			fragmentManager.popBackStackImmediate(); // Also pop the Now Playing Loading Fragment
        		}
    		} else
                fragmentManager.popBackStackImmediate();
    		
    		//Above code pops the immediate fragment. In case if its just now playing fragment, we
    		//still need to pop now loading fragments
    		
	    	while(true)
	    	{
	    		switch (getCurrentFragmentTag()) {
					case "NowPlayingPlayQueueFragment":
						fragmentManager.popBackStackImmediate();
						fragmentManager.popBackStackImmediate(); // Also pop the fragment below the queue
						break;
					case "NowPlayingFragment":
					case "NowPlayingLoadingFragment":
						fragmentManager.popBackStackImmediate();
						break;
					default:
						return;
				}
	    		
	    		// The loop also stops on an empty stack; there getCurrentFragmentTag would give ""
	    		// and reach the default case anyway.
	    		if(fragmentManager.getBackStackEntryCount() <= 0)
	    			break;
	    	}	    	  	    	
    	}
    	else
    		super.onBackPressed();
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_activity);
        setupToolbar();

		dlnaManager = DlnaFacade.getInstance();
		appSettings = AppSession.getInstance();

		((NowPlayingViewModel) viewModel).intents = new ArrayList<Intent>();


		/******* Setup DLNA SDK *******/
        try {
			// An exception from holding the server or from starting the SDK ends creation with a
			// RuntimeException.
			DLNASingleton.getInstance().holdServer();
			dlnaManager.startSdk(getApplicationContext());
        } catch (Exception e) {
        	throw new RuntimeException("Failed to setUp DLNA Music SDK");
        }
		
        // Read after startSdk, so the UDN comes from the started SDK.
        lastKnownServerUdn = dlnaManager.getLastKnownServerUdn();
        
        TypedValue mainIconTypedValue = new TypedValue();
        int mainIconResourceId;
        Resources.Theme theme = getTheme();
        // Resolves the theme attribute ab_main_icon to the resource id used as the action bar
        // icon.
        theme.resolveAttribute(R.attr.ab_main_icon, mainIconTypedValue, true);
        mainIconResourceId = mainIconTypedValue.resourceId;
        
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setIcon(mainIconResourceId);

		fragmentManager = getSupportFragmentManager();
        
		Intent intent = getIntent();
		// Either extra is null when the launching intent lacks it; both are passed to
		// DLNASingleton unchanged.
		DeviceGroup session = (DeviceGroup)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
		ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(appPackageName, "onCreate - Remote Takeover - primaryDevice: " + session + ", deviceList: "+ deviceList);

		DLNASingleton.getInstance().setCurrentContainer(session, deviceList);
		
		// Only a fresh start picks a screen; after a recreation, the restored back stack already
		// holds the screens.
		if (savedInstanceState == null) {
			selectLastKnownServer();
		}

		// Register to receive the messages sent 
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solrovia.playfi.dlna.now_playing_loading_fragment");
    	intentFilter.addAction("com.solrovia.playfi.dlna.now_playing_fragment");
    	intentFilter.addAction("com.solrovia.playfi.dlna.track.content_fragment");
    	intentFilter.addAction("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment");
    	intentFilter.addAction("com.solrovia.playfi.dlna.server_selection_fragment");
    	intentFilter.addAction("com.solrovia.playfi.dlna.content_fragment");

    	intentFilter.addAction("com.solrovia.playfi.dlna.now_playing_failure");
    	intentFilter.addAction("com.solrovia.playfi.dlna.pop_now_playing_fragment");
    	// This action has no package prefix, so senders must use exactly this bare string.
    	intentFilter.addAction("pop_now_playing_queue_now_playing_fragment");
    	intentFilter.addAction("com.solrovia.playfi.dlna.pop_now_playing_queue_fragment");
		intentFilter.addAction("com.solrovia.playfi.dlna.pop_now_playing_queue_transit_to_now_playing_fragment");
		
    	intentFilter.addAction("com.solrovia.playfi.dlna.search_for_server_success");
    	intentFilter.addAction("com.solrovia.playfi.dlna.connection_to_server_success");
    	intentFilter.addAction("com.solrovia.playfi.dlna.no_connection_to_media_server_success");
    	intentFilter.addAction("com.solrovia.playfi.dlna.no_media_server_found_success");
    	intentFilter.addAction("com.solrovia.playfi.dlna.server_selection_success");

		// Adding play queue fragment action
		intentFilter.addAction("com.solrovia.playfi.dlna.now_playing_queue_fragment");
		
    	intentFilter.addAction("com.solrovia.playfi.dlna.server_unavailable");
    	
    	intentFilter.addAction("com.solrovia.playfi.dlna.track_url_expired");

    	intentFilter.addAction("com.solrovia.playfi.dlna.show_saved_preset_dialog");
    	
        // Registered on the application context's manager and unregistered in onDestroy.
        localBroadcastManager6 = LocalBroadcastManager.getInstance(getApplicationContext());        
        nowPlayingReceiver = new DlnaIntentReceiver(this);
        localBroadcastManager6.registerReceiver(nowPlayingReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregister since the activity is no longer visible
		localBroadcastManager6.unregisterReceiver(nowPlayingReceiver);
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Makes later getIntent calls, such as the one in handleLaunchIntent, read the new
		// intent's extras.
		setIntent(intent);

		// The zone's DLNA settings are cleared before the new session's container is set.
		dlnaManager.clearZoneSettings(appSettings.getCurrentZone());

		DeviceGroup session = (DeviceGroup)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
		ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(appPackageName, "onNewIntent - Remote Takeover - primaryDevice: " + session + ", deviceList: "+ deviceList);

		DLNASingleton.getInstance().setCurrentContainer(session, deviceList);
	}

	@Override
	protected void onPause() {
		// The flag is cleared before the base onPause runs.
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;

		// Held intents are re-sent in list order, and the clear below means each is sent once
		// here.
		for(Intent mIntent : ((NowPlayingViewModel) viewModel).intents) {
			localBroadcastManager6.sendBroadcast(mIntent);
		}

		((NowPlayingViewModel) viewModel).intents.clear();
	}

	@Override
	protected AppSession.MusicService getPlayingService() {
		return AppSession.MusicService.DLNA;
	}

	@Override
	protected String getServiceRootKey() {
		return AppSession.getInstance().getActivityClassName(AppSession.MusicService.DLNA);
	}

	/**
	 * Compares against the top entry's name; on an empty stack "" matches only an empty tag.
	 * popBackStack only schedules the pop, so the top is unchanged when this returns true.
	 */
	boolean popIfTopIs(String fragmentTag) {
		String topFragmentName = getCurrentFragmentTag();
		if (topFragmentName.equals(fragmentTag)) {
			fragmentManager.popBackStack();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isServiceRootActivity() {
		return true;
	}

	public void proceedToServerSelection(boolean switchServer) {
		if(isFinishing()) {
			return;
		}

		Logger.verbose(appPackageName, logTagPrefix + "proceedToServerSelectionFragment");
		Fragment fragment = new ServerSelectionFragment();

		Bundle args = new Bundle();
		// The switch flag travels to the fragment as an argument.
		args.putBoolean("com.solrovia.playfi.dlna.extras.switch_server", switchServer);
		fragment.setArguments(args);
		// The tag is spelled "ServerSelectioFragment", and lookups by tag must use that same
		// spelling.
		addFragment(fragment, "ServerSelectioFragment");
	}

	public static int getFileFormatErrorResId(FileCheckError fileFormatError) {
		// Pairs of related errors share a message. Any value not listed falls to
		// Server_Temporarily_Unavailable, and a null argument throws NullPointerException at the
		// switch.
		switch (fileFormatError) {
			case UNSUPPORTED_FILE_FORMAT:
			case INVALID_METADATA:
				return R.string.File_Format_Error_Unsupported;
			case AUDIO_DURATION_TOO_SHORT:
			case FILE_SIZE_TOO_SMALL:
				return R.string.File_Format_Error_Too_Short;
			case UNKNOWN_FILE_FORMAT:
				return R.string.File_Format_Error_Unknown;
			case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
				return R.string.File_Format_Error_Channels;
			case SAMPLE_RATE_NOT_SUPPORTED:
				return R.string.File_Format_Error_Sample_Rate;
			case BIT_DEPTH_NOT_SUPPORTED:
				return R.string.File_Format_Error_Bit_Depth;
			case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
				return R.string.File_Format_Error_Server_Issue;
			default:
				return R.string.Server_Temporarily_Unavailable;
		}
	}

	private String getCurrentFragmentTag() {
		String topFragmentName;
		int stackCount = fragmentManager.getBackStackEntryCount();
		// Gives the name of the top back stack entry, or "" on an empty stack, so callers can call
		// equals without a null check.
		if(stackCount > 0)
			topFragmentName = fragmentManager.getBackStackEntryAt(stackCount-1).getName();
		else
			topFragmentName = "";

		return topFragmentName;
	}

	private void addFragment(Fragment fragment, String fragmentTag) {
		final String currentFragmentTag = getCurrentFragmentTag();
		Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
		// Before leaving a selectable screen, focus is cleared from a SearchView custom view and
		// the custom action bar view is hidden.
		if (currentFragment instanceof SelectableItem && ((SelectableItem) currentFragment).isSelectable()) {
			View searchView = getSupportActionBar().getCustomView();
			if (searchView instanceof SearchView){
				((SearchView) searchView).clearFocus();
			}

			getSupportActionBar().setDisplayShowCustomEnabled(false);
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
		// replace removes the current fragment from the container, and addToBackStack with the
		// same tag lets back restore it.
		fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
		fragmentTransaction.addToBackStack(fragmentTag);
		// Transit 0 is FragmentTransaction.TRANSIT_NONE, so no standard transition is added on top
		// of what applyFragmentTransition set.
		fragmentTransaction.setTransition(0);
		// commit schedules the transaction, so getCurrentFragmentTag called right after may still
		// return the previous top.
		fragmentTransaction.commit();
	}

	public void proceedToContent(String containerId, String containerName, String containerArtUrl, boolean isAlbum) {
		if(isFinishing()) {
			return;
		}

		Logger.verbose(appPackageName, logTagPrefix + "proceedToContentActivity");
		Fragment fragment = new DlnaContentFragment();

		Bundle args = new Bundle();
		// Each value is stored under its own key in the argument bundle; selectLastKnownServer
		// passes "0" as the root container.
		args.putString("com.solrovia.playfi.dlna.extras.content_id", containerId);
		args.putString("com.solrovia.playfi.dlna.extras.content_name", containerName);
		args.putString("com.solrovia.playfi.dlna.extras.content_thumbnail", containerArtUrl);
        args.putBoolean("com.solrovia.playfi.dlna.extras.is_album", isAlbum);
		fragment.setArguments(args);

		addFragment(fragment, "ContentFragment");
	}

	public void showServerErrorToast(int errorMessage, DlnaErrorCode dlnaErrorCode, boolean stopTuneIn) {

		String tag = getCurrentFragmentTag();

		// A loading screen on top is removed synchronously, so the tag reread below reflects the
		// screen beneath it.
		if (tag.equals("NowPlayingLoadingFragment")) {
			fragmentManager.popBackStackImmediate();
		}

		tag = getCurrentFragmentTag();

		// When requested, playback in the current zone is stopped and its play queue cleared
		// before the footer check below.
		if(stopTuneIn) {
			ZoneId mCurrentZone = AppSession.getInstance().getCurrentZone();
			TuneInContentType.stop(mCurrentZone);
			dlnaManager.clearPlayQueue(mCurrentZone);
		}

		// The footer is shown while playing, or while paused on any screen other than now playing.
		if (TuneInContentType.isPlaying(appSettings.getCurrentZone())
				|| (TuneInContentType.isPaused(appSettings.getCurrentZone()) && (tag != null && !tag.equals("NowPlayingFragment")))) {
            showNowPlayingFooter();
        }
		
		String message = null;

		// A DLNA error code takes priority over errorMessage, which uses -1 for no message. For
		// example, errorMessage -1 with a null code shows no toast.
		if (dlnaErrorCode != null) {
			message = "" + getResources().getString(R.string.Server_Error_Please_Try_Again_Later);
		} else if(errorMessage != -1){
			try {
				message = getString(errorMessage);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		if(message != null && !isFinishing()) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	final void showSavePresetDialog(MediaSourceType mediaSourceType, String albumArtUrl, int serviceIconDrawableRes,
									String titleText, String subText) {
		// Each argument goes into the bundle under its own key, and the dialog is shown through
		// the activity's fragment manager with the tag "SavePresetDialogFragment".
		SavePresetDialogFragment asyncTaskDialog = new SavePresetDialogFragment();
		Bundle args = new Bundle();

		args.putSerializable("audio_content_source_enum", mediaSourceType);
		args.putString("album_art_url_string", albumArtUrl);
		args.putInt("service_icon_drawable_res", serviceIconDrawableRes);
		args.putString("title_text_string", titleText);
		args.putString("sub_text_string", subText);

		asyncTaskDialog.setArguments(args);
		asyncTaskDialog.show(fragmentManager, "SavePresetDialogFragment");
	}

}
