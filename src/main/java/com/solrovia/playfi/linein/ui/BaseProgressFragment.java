package com.solrovia.playfi.linein.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.databinding.LineInSetupProgressLayoutBinding;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.linein.RoomIconResolver;
import com.solrovia.playfi.linein.ui.dialog.LineInItem;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class BaseProgressFragment extends Fragment implements Toggleable {
	/**
	 * These initializers call abstract methods during construction, before subclass fields are
	 * set. Implementations must not depend on their own instance fields.
	 */
	protected final String logTag = getLogTag();
	protected PlayFiController deviceManager;
	protected DeviceGroup sourceDevice;
	protected List<DeviceGroup> outputDevices;
	protected String sourceInput;
	protected LineInModeEnum mode;
	protected PlayFiSession session;
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
	protected Context context;

	/**
	 * Checks and their callbacks run on the main looper, so the toasts and broadcasts they trigger
	 * happen on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	final int maxAttempts = getMaxAttempts();
	final Runnable progressCheck = new ProgressCheckTask(this);
	int attemptCount;

    /**
     * @return A fragment specific string for logging
     */
    protected abstract String getLogTag();

    /**
     * The maximum number of attempts that the object will put in trying to confirm the result of an action that was taken
     * @return the maximum number of attempts to conduct before giving up
     */
	protected abstract int getMaxAttempts();

    /**
     * @return the string resource used as the title of the progress item
     */
	protected abstract int getTitleResId();

    /**
     * Called when no session for the source device was found within the maximum number of attempts
     */
    protected abstract void onSetupFailed();

    /**
     * Called when a session for the source device was found but its devices never matched the
     * expected output devices within the maximum number of attempts
     */
    protected abstract void onPartialSuccess();

    /**
     * Called when a session for the source device holds exactly the expected output devices
     */
    protected abstract void onSuccess();

    /**
     * Check whether a session holds exactly the expected output devices
     * @param session The session found for the source device
     * @return true if the devices of the session and the output devices are the same
     */
    boolean allDevicesMatch(PlayFiSession session) {
		List<String> devicesToFind = new ArrayList<>();
		List<String> devicesList = new ArrayList<>();

		for(DeviceGroup device : outputDevices) {
			devicesToFind.add(device.getGroupId());
		}

		for(DeviceGroup device : session.getSortedDevices()) {
			devicesList.add(device.getGroupId());
		}

		// This compares the two lists as multisets: order is ignored, and each match removes a
		// single occurrence. Example: expected [A, B] and session [B, A, C] leave [C], so the
		// result is false.
		Iterator<String> iterator = devicesList.iterator();
		while (iterator.hasNext()) {
			String item = iterator.next();
			if(devicesToFind.remove(item)) {
				iterator.remove();
			}
		}

		return devicesToFind.isEmpty() && devicesList.isEmpty();
	}

    /**
     * Either finish line-in or schedule another progress check
     * @param reestablishEditStateOnFailure true to broadcast the finish action, false to post
     *                                      another progress check
     */
	void finishOrRetry(boolean reestablishEditStateOnFailure) {
		if (reestablishEditStateOnFailure) {
			Intent intent = new Intent("com.solrovia.playfi.linein.ui.finish_line_in");
			broadcastManager.sendBroadcast(intent);
		} else {
			handler.post(progressCheck);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreate [" + this + "]");
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// Precondition: the output device list extra must be present, since the loop below does
		// not check it for null.
		Bundle extras = getArguments();

        session = (PlayFiSession) extras.getSerializable("com.solrovia.playfi.linein.ui.session_extra");
        sourceDevice = (DeviceGroup) extras.getSerializable("com.solrovia.playfi.linein.ui.source_device_extra");

        // When no source device is passed, the session master stands in. onCreateView needs one of
        // the two.
        if(sourceDevice == null && session != null) {
            sourceDevice = session.getMaster();
        }

        sourceInput = extras.getString("com.solrovia.playfi.linein.ui.source_input_extra");
		mode = (LineInModeEnum) extras.getSerializable("com.solrovia.playfi.linein.ui.mode_extra");
		List<PlayFiDeviceWrapper> deviceList = extras.getParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra");
		List<DeviceGroup> devices = new ArrayList<>();
		for (PlayFiDeviceWrapper device : deviceList) {
			devices.add(device.getDevice());
		}
		outputDevices = devices;
		deviceManager = PlayFiController.getInstance();
		broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_LineIn);

        LayoutInflater ctxInflater = LayoutInflater.from(context);

        LineInSetupProgressLayoutBinding binding = DataBindingUtil.inflate(ctxInflater, R.layout.line_in_setup_progress_layout, container, false);

        String labelFormat = getString(R.string.LineIn_Setup_Progress);
        // sourceDevice must be non-null here for the label and icon.
        String title = String.format(labelFormat, sourceDevice.getGroupLabel());

        int imageResId = RoomIconResolver.getSpeakerIconResId(getActivity(), sourceDevice, false, mode);

        binding.setItem(new LineInItem(getTitleResId(), imageResId, sourceDevice.getGroupLabel(), title));

        return binding.getRoot();
	}

    @Override
    public final boolean isToggled() {
        // Back is always refused while progress shows; the activity does not pop because this
        // returns false.
        Logger.debug(logTag, "onBackPressed [" + this + "]");
        Toast.makeText(context, R.string.Setup_In_Progress, Toast.LENGTH_SHORT).show();
        return false;
    }
}
