/*
 * Coordinates app-side SoundMachine playback: a BUSY/FREE flag gates starting a PlaybackTask, a
 * source group and queue are stored for other callers, error toasts are shown, and items are
 * converted to and from JSON with Gson. startLoadIfFree sets BUSY before it launches the task and
 * passes this object into it. onAction sets the state back to FREE. The constructor registers this
 * object as the SDK SoundMachineManager's controller listener.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.philips.playfi.R;
import com.solrovia.playfi.playback.PlaybackTask;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.soundmachine.Callback;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.soundmachine.ui.a.ActionListener;

import java.util.List;

/**
 * A utility manager to manage SoundMachine data.
 */
public class SoundMachineManager implements Callback, ActionListener {

    /**
     * Starts FREE, so the first startLoadIfFree call is accepted.
     */
    private PlaybackState state = PlaybackState.FREE;
    private DeviceGroup currentSource;
    private List<DeviceGroup> queue;

    public enum PlaybackState {
        BUSY, FREE
    }

    /**
     * Singleton holder class
     */
    private static class SingletonHolder {
        /**
         * The JVM creates INSTANCE when the holder class is first initialized, which happens on
         * the first getInstance call.
         */
        private static final SoundMachineManager INSTANCE = new SoundMachineManager();
    }

    public static SoundMachineManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Thread soundMachine;

    public SoundMachineManager() {
        // The SDK class shares this class's simple name, so it is referenced by its full package
        // path.
        com.solrovia.playfi.sdk.soundmachine.SoundMachineManager.getInstance().setControllerListener(this);
    }

    public static boolean isTimeoutError(SoundMachineErrorCode code) {
        return code == SoundMachineErrorCode.LIBCURLE_OPERATION_TIMEDOUT;
    }

    public static void showErrorIfNeeded(Context context, SoundMachineErrorCode code) {
        if (context != null && code != null) {
            // Timeout codes produce no message, and any other non-null code shows one generic long
            // toast. A null context or null code shows nothing.
            if (!isTimeoutError(code)) {
                String errorText = context.getResources().getString(R.string.SoundMachine_Generic_Error_String);

                Toast toast = Toast.makeText(context, errorText, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    public void setSourceAndQueue(DeviceGroup currentSource, List<DeviceGroup> queue) {
        this.currentSource = currentSource;
        this.queue = queue;
    }

    public DeviceGroup getCurrentSource() {
        return currentSource;
    }

    public List<DeviceGroup> getQueue() {
        return queue;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public boolean startLoadIfFree(Object item, int startQueueIndex, ContentType2 mode, boolean resumePlayback,
                                   androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager) {

        // BUSY is set before the task starts, so further calls return false until onAction sets
        // the state back to FREE.
        if (state.equals(PlaybackState.FREE)) {
            setState(PlaybackState.BUSY);
            // The start index is the task's execute argument, while the item, mode, resume flag,
            // this listener and broadcast manager go to its constructor.
            new PlaybackTask(item, mode, resumePlayback, this, localBroadcastManager)
                    .execute(startQueueIndex);
            return true;
        }

        return false;
    }

    @Override
    public void onFinished() {

        if (soundMachine != null) {
            soundMachine.start();
            // fails fast if start() returns
            throw null;
        }

    }

    public String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Comparisons use ==, so a null type, like any type other than PLAYLIST, MIX or SCHEDULE,
     * returns null.
     */
    public Object fromJson(String object, ContentType2 contentType2) {

        Gson gson = new Gson();

        if (contentType2 == ContentType2.PLAYLIST) {
            return gson.fromJson(object, Playlist.class);
        }

        if (contentType2 == ContentType2.MIX || contentType2 == ContentType2.SCHEDULE) {
            return gson.fromJson(object, Mix.class);
        }

        return null;
    }

    // ActionListener

    @Override
    public void onAction() {
        // Sets the state back to FREE so that startLoadIfFree accepts the next load.
        setState(PlaybackState.FREE);
    }
}
