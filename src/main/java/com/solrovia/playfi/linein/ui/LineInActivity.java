/*
 * Hosts the line-in flow and switches its screens. On a fresh start, onCreate picks the first
 * fragment: setup for a passed-in session, setup for a chosen device, or a no-device screen. It
 * then registers a local receiver for the flow's actions, such as finish and pop-to-tag sent by
 * the progress fragments. Every screen is added through addFragment, which uses one string as both
 * the fragment tag and the back stack name; back handling, focus forwarding and popToTag depend on
 * that. A blur layer shown for the 2.4 GHz warning blocks all touches until hideBlurView has faded
 * it out.
 */
package com.solrovia.playfi.linein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.speaker.SpeakerDialogs;
import com.solrovia.playfi.widget.Toggleable;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the line-in setup and edit flows.
 */
public class LineInActivity extends PlayFiAppCompatActivityWithOptions {
	public static String SELECTED_DEVICE_ID_LIST_KEY = "SelectedDeviceIdList";

	private BroadcastReceiver receiver;
	androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Read from the launch extras in onCreate and onNewIntent; at the root of the stack it decides
     * between finish() and default back handling, and it is returned by isServiceRootActivity.
     */
    private boolean launchedFromZone;

    /**
     * Only set once showBlurView runs, so code that touches it checks for null first.
     */
    private BlurView blurView;

	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed;

    /**
     * Sent and cleared in onResume, and kept across recreation through onSaveInstanceState and
     * onRestoreInstanceState.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

	public SpeakerDialogs deviceHelper;
	/**
	 * Filled from the group ids in the device list extra and passed to the setup fragment.
	 */
	private ArrayList<String> selectedDeviceIds = new ArrayList<>();
	private List<DeviceGroup> deviceList = new ArrayList<>();

	void popToTag(String tag) {
		// Pop back to the given tag while more than one fragment is on the stack.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			// Flag 0 pops every entry above the one named tag and keeps that entry. With a single
			// entry nothing is popped.
			fragmentManager.popBackStackImmediate(tag, 0);
		}
	}

	void showStreamFrom24GhzWarning(String sourceDeviceId) {
		// The blur goes up before the dialog, and the listeners passed below receive this
		// activity.
		showBlurView();
		Bundle arg = new Bundle();
		arg.putString("LineInDialogType", "StreamFrom2_4GhzWarningDialog");
		arg.putString("LineInSourceDevice", sourceDeviceId);
		deviceHelper.showDialog(getSupportFragmentManager(), arg, new RemoveBlurLayerListener(this),
				new SetupFragmentListener(this));
	}

	private void showBlurView() {
		View decorView = getWindow().getDecorView();
		// Root view to blur from.
		ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
		Drawable windowBackground = decorView.getBackground();
		blurView = (BlurView) findViewById(R.id.blurView);
		// Blurs the content view into the blur layer with radius 10, using the window background
		// to clear each frame. Auto update is off, so the blur is not redrawn on every frame.
		blurView.setupWith(rootView).setFrameClearDrawable(windowBackground).setBlurAlgorithm(new eightbitlab.com.blurview.RenderScriptBlur(this)).setBlurRadius(10.0F).setBlurAutoUpdate(false).setHasFixedTransformationMatrix(false);
		blurView.setVisibility(View.VISIBLE);
		// Fades in over 350 ms; hideBlurView runs the reverse fade.
		blurView.animate().alpha(1.0F).setDuration(350L);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false drops every touch while the blur is visible, and that includes its
		// fade-out, since it only becomes GONE when that animation ends.
		if(blurView != null && blurView.getVisibility() == View.VISIBLE)
			return false;
		else
			return super.dispatchTouchEvent(ev);
	}

    @Override
    public void onBackPressed() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        boolean shouldPop = true;
        // With two or more entries the top fragment may refuse the pop. The progress fragments
        // implement Toggleable and always return false, so back is blocked during progress.
        if (backStackEntryCount > 1) {
            // Entry names equal fragment tags because addFragment uses one string for both, so
            // this lookup finds the fragment on top.
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment top = fragmentManager.findFragmentByTag(topFragmentTag);
            if (top instanceof Toggleable) {
                shouldPop = ((Toggleable) top).isToggled();
            }
            if (shouldPop) {
                fragmentManager.popBackStackImmediate();
            }
        } else {
            // With only the first screen left, the activity finishes unless it was launched from a
            // zone.
            if (!launchedFromZone) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Logger.debug("LineInActivity", "onCreate() + " + savedInstanceState);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_activity_no_footer_with_blur_view);
        setupToolbar();
        fragmentManager = getSupportFragmentManager();
        deviceHelper = new SpeakerDialogs(getApplicationContext());
        // These preferences hold the last used line-in device id, read below when no session is
        // passed.
        SharedPreferences preferences = getSharedPreferences("com.philips.playfi.lineinpreferences", Context.MODE_PRIVATE);
        // Without extras the stream-from flow runs and no more-speakers dialog is shown.
        boolean launchStreamFrom = true;
        boolean moreSpeakersRequired = false;

        if ( (getIntent() != null) && (getIntent().getExtras() != null) ) {
            Bundle extras = getIntent().getExtras();
            launchStreamFrom = extras.getBoolean("com.solrovia.playfi.linein.ui.launch_stream_from_arg", true);
            moreSpeakersRequired = extras.getBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", false);
            launchedFromZone = extras.getBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module", false);
        }

        // When launchStreamFrom is false and moreSpeakersRequired is false too, no fragment is
        // added here.
        if (launchStreamFrom) {
            // Only set up the first fragment on a fresh start
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                DeviceGroup lastUsedDevice = null;

                PlayFiSession session = null;
                DeviceGroup sourceDevice = null;

                if(extras != null) {
                    session = (PlayFiSession) extras.getSerializable("com.solrovia.playfi.linein.ui.session_extra");
                    sourceDevice = (DeviceGroup) extras.getSerializable("com.solrovia.playfi.linein.ui.primary_device_extra");
                    deviceList = (List<DeviceGroup>) extras.getSerializable("com.solrovia.playfi.linein.ui.device_list_extra");
                    // An empty or absent list leaves selectedDeviceIds as it was.
                    if(deviceList != null && deviceList.size() > 0) {
                        selectedDeviceIds.clear();
                        for(DeviceGroup group : deviceList) {
                            selectedDeviceIds.add(group.getGroupId());
                        }
                    }
                }

                if(session == null) {
	                controllerSdk.logAnalyticsEvent("line-in", "entry", "com.philips.playfi", 0);
	                // A passed source device overrides the stored id.
	                String deviceId = preferences.getString("com.solrovia.playfi.preference.line_in_last_used_device_id_preference", null);
	                if (sourceDevice != null) {
		                deviceId = sourceDevice.getGroupId();
	                }
	                DeviceGroup encounteredDevice = null;

	                // Walks the TV multiroom devices in alphabetical order and skips unsupported
	                // ones. A null id takes the first supported device; otherwise it takes the
	                // device with a matching id and remembers the first supported one as a
	                // fallback. Example: devices A, B, C with B unsupported and the stored id
	                // equal to C's: C is chosen. If no id matches, A is chosen.
	                for (DeviceGroup device : controllerSdk.getDevicesSupporting(ChannelKind.TV_MULTIROOM, SortOrder.ALPHABETICAL)) {
		                if (isUnsupportedDevice(device)) continue;

		                if (deviceId == null || device.getGroupId().equals(deviceId)) {
			                lastUsedDevice = device;
			                break;
		                }
		                if (encounteredDevice == null) {
			                encounteredDevice = device;
		                }
	                }
                    // If we found a player, launch directly otherwise show the no device fragment
	                if (lastUsedDevice == null) {
		                // A passed source device missing from the list is still used if it has any
		                // HA device; otherwise the first supported device is used, which may be
		                // null.
		                if (sourceDevice != null && sourceDevice.getGroupId().equals(deviceId) && sourceDevice.hasAnyHaDevice()) {
			                lastUsedDevice = sourceDevice;
		                } else {
			                lastUsedDevice = encounteredDevice;
		                }
	                }

                    if (lastUsedDevice != null) {
                        showSetupFragmentForDevices(lastUsedDevice, selectedDeviceIds);
                    } else {
                        // Reached when no supported device exists and the passed source device was
                        // not usable.
                        showNoDeviceFragment(false);
                    }
                } else {
                    // A session was passed in, set up for it
                    showSetupFragmentForSession(session);
                }
            }
        } else if (moreSpeakersRequired) {
            showNoDeviceFragment(true);
        }

		// The receiver is registered whichever first screen was chosen, so broadcasts from any
		// fragment reach it.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrovia.playfi.linein.ui.finish_line_in");
		filter.addAction("com.solrovia.playfi.linein.ui.start_setup");
		filter.addAction("com.solrovia.playfi.linein.ui.start_edit");
		filter.addAction("com.solrovia.playfi.linein.ui.pop_to_specified_tag");
        filter.addAction("com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update");
        filter.addAction("com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update_available");
        filter.addAction("com.solrovia.playfi.stream_from_2_4_ghz_warning");
        filter.addAction("com.solrovia.playfi.remove_blur_layer");

		receiver = new LineInActivityReceiver(this);
		// The local manager delivers only broadcasts sent inside this app process.
		broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a destroyed activity gets no more
		// broadcasts.
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        if ((intent != null) && (intent.getExtras() != null)) {
            Bundle extras = intent.getExtras();

            // Only this flag is refreshed; no new fragment is shown for a new intent, and a
            // missing extra resets it to false.
            launchedFromZone = extras.getBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module", false);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the empty list made at construction with the one stored by onSaveInstanceState.
		pendingIntents = (ArrayList<Intent>) savedInstanceState.get("LineInActivity.pending_intents_key");
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Broadcasts are sent in the order they were added; clearing afterwards means each goes
		// out once.
		for(Intent intent : pendingIntents) {
			broadcastManager.sendBroadcast(intent);
		}
		pendingIntents.clear();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pending list under the key that onRestoreInstanceState reads.
		outState.putSerializable("LineInActivity.pending_intents_key", pendingIntents);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // Unlike back handling, a single entry is enough here, so the first screen also gets focus
        // changes.
        if (backStackEntryCount >= 1) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment top = fragmentManager.findFragmentByTag(topFragmentTag);
            if (top instanceof WindowFocusListener) {
                ((WindowFocusListener)top).onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    protected boolean isServiceRootActivity() {
        return launchedFromZone;
    }

    @Override
    protected boolean isTakeoverIgnored() {
        return true;
    }

    public void hideBlurView() {
		// The visibility check stops a second fade from starting. Setting GONE at the end lets
		// dispatchTouchEvent pass touches again.
		if(blurView != null && blurView.getVisibility() == View.VISIBLE) {
			blurView.animate()
					.alpha(0f)
					.setDuration(350)
					.withEndAction(() -> blurView.setVisibility(View.GONE));
		}
	}

	private void showNoDeviceFragment(boolean showMoreDevicesRequiredDialogOnLaunch) {
        Fragment fragment = LineInNoDeviceFragment.newInstance();
        Bundle args = new Bundle();
        // Tells the no-device fragment whether to open the more-speakers dialog as soon as it
        // launches.
        args.putBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", showMoreDevicesRequiredDialogOnLaunch);
        fragment.setArguments(args);
        addFragment(fragment, "LineInNoDeviceFragment");
	}

    private void showSetupFragmentForSession(PlayFiSession session) {
        LineInSetupFragment fragment = LineInSetupFragment.newInstanceForSession(session);
        addFragment(fragment, "LineInSetupFragment");
    }

	private void addFragment(Fragment fragment, String tag) {
	    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
	    // Replace leaves only the new fragment in the container, and the back stack keeps the
	    // earlier one so a pop brings it back.
	    transaction.replace(R.id.fragment_container, fragment, tag);
	    transaction.addToBackStack(tag);
	    transaction.setTransition(0);
	    // commit runs later, unlike the popBackStackImmediate calls, which take effect before
	    // returning.
	    transaction.commit();
    }

	/**
	 * A device already redistributing line-in or in TV multiroom is skipped. A GroupException leaves the device
	 * counted as supported.
	 */
	private boolean isUnsupportedDevice(DeviceGroup device) {
		boolean isUnsupported = false;
		try {
			if (controllerSdk.isDevicePowered(device) || controllerSdk.isDevicePresent(device)) {
				isUnsupported = true;
			}
        } catch (DeviceGroup.GroupException e) {
		}
		return isUnsupported;
	}

	final void showSetupProgressFragment(DeviceGroup sourceDevice, PlayFiSession existingSession, LineInModeEnum mode, String sourceInput, ArrayList<PlayFiDeviceWrapper> devices) {
		SessionProgressFragment progressFragment;
		// The mode picks the concrete fragment, and both variants share one tag. Any other mode
		// throws, so no fragment is added.
		switch(mode) {
			case LINE_IN_MODE_MUSIC:
				progressFragment = LineInMusicSetupProgressFragment.newInstance(sourceDevice, existingSession, sourceInput, devices, mode);
				break;
			case LINE_IN_MODE_TV_AUDIO:
				progressFragment = TvAudioSetupProgressFragment.newInstance(sourceDevice, existingSession, sourceInput, devices, mode);
				break;
			default:
				throw new IllegalStateException("Unknown stream from mode");
		}
		addFragment(progressFragment, "LineInSetupProgressFragment");
	}

	void showEditProgressFragment(PlayFiSession session, LineInModeEnum mode, String sourceInput, ArrayList<PlayFiDeviceWrapper> devices) {
		EditProgressFragment progressFragment;
		// Same mode rule as showSetupProgressFragment, with edit variants built from the session
		// instead of a source device.
		switch(mode) {
			case LINE_IN_MODE_MUSIC:
				progressFragment = LineInMusicEditProgressFragment.newInstance(session, sourceInput, devices);
				break;
			case LINE_IN_MODE_TV_AUDIO:
				progressFragment = TvAudioEditProgressFragment.newInstance(session, sourceInput, devices);
				break;
			default:
				throw new IllegalStateException("Unknown stream from mode");
		}
		addFragment(progressFragment, "LineInEditProgressFragment");
	}

	private void showSetupFragmentForDevices(DeviceGroup device, ArrayList<String> selectedDeviceIds) {
		LineInSetupFragment fragment = LineInSetupFragment.newInstance(device, selectedDeviceIds);
        addFragment(fragment, "LineInSetupFragment");
	}
}
