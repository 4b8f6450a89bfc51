/*
 * Starts QQ Music playback of a song list as a background task and reports the result through
 * local broadcasts and an optional PlayerCallback. onPreExecute broadcasts a progress action and
 * picks a zone. If a device is selected in QQMusicManager, it pairs that device to a free zone and
 * marks hasSession; otherwise it takes the app's current zone. doInBackground waits for pairing
 * when needed, then plays from the index passed to execute. onPostExecute unpairs the zone on an
 * UNSUPPORTED result, broadcasts success or failure, and passes the result to the callback.
 */
package com.solrovia.playfi.qqmusic.playback;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.qqmusic.ui.player.PlayerCallback;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class PlaybackStartTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    /**
     * Kept so that onPostExecute can put the exception itself in the failure broadcast rather than
     * a mapped error code.
     */
    private QqMusicException lastException;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private LibraryManager manager = LibraryManager.getInstance();
    private AppSession appSettings = AppSession.getInstance();

    private ArtistSongsResult request;
    private PlayerCallback callback;
    private ZoneId session;
    /**
     * True when this task paired a zone, or when pairing an active zone failed. In either case
     * onPostExecute unpairs the zone on an UNSUPPORTED result.
     */
    private boolean hasSession;


    public PlaybackStartTask(ArtistSongsResult request,
                             PlayerCallback callback,
                             androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
        this.request = request;
        this.callback = callback;
        this.broadcaster = broadcaster;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent progressIntent = new Intent();
        progressIntent.setAction("com.solrovia.playfi.qqmusic.nowplaying_progress_fragment");
        broadcaster.sendBroadcast(progressIntent);

        DeviceGroup currentDevice = QQMusicManager.getInstance().getCurrentDevice();

        if (currentDevice != null) {
            hasSession = true;
            session = TakeoverHelper.pairToFreeZone(currentDevice);
        } else {
            session = appSettings.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // A null session here means pairToFreeZone found no zone for the selected device, so
        // playback is refused before any wait.
        if (hasSession && session == null) {
            return FileCheckError.UNSUPPORTED;
        } else if (hasSession) {
            QQMusicManager man = QQMusicManager.getInstance();
            DeviceGroup device = man.getCurrentDevice();
            List<DeviceGroup> devices = man.getDeviceList();
            // The task passes itself as the PairingCounter, and a false result from the wait ends
            // the task as UNSUPPORTED.
            if (device == null || TakeoverHelper.waitForPairing(session, device, devices, this) == false) {
                return FileCheckError.UNSUPPORTED;
            }
            // Clears the device selection once pairing succeeds.
            man.setDevices(null, null);
        } else if (PlayFiController.getInstance().isZoneActive(session)) {
            if (TakeoverHelper.waitForPairing(session, null, null, this) == false) {
                // Setting hasSession here makes onPostExecute unpair this zone, even though the
                // task did not pair it.
                hasSession = true;
                return FileCheckError.UNSUPPORTED;
            }

        }
        // execute must be given at least one Integer, the song index to start from. A missing or
        // null value throws here.
        int index = params[0];
        try {
            return manager.playSongs(request.getSongs(), index, appSettings.getCurrentZone());
        } catch (QqMusicException e) {
            e.printStackTrace();
            lastException = e;
            // Playback exceptions become ERROR_IN_CHECKTYPE, and the stored exception is then sent
            // in the failure broadcast.
            return FileCheckError.ERROR_IN_CHECKTYPE;
        }
    }

    @Override
    public boolean isCancelled3() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError fileCheckError) {
        super.onPostExecute(fileCheckError);

        if (hasSession && fileCheckError == FileCheckError.UNSUPPORTED) {
            if (session != null) {
                TakeoverHelper.unpairZone(session);
            }

        }
        if (fileCheckError == FileCheckError.NO_ERROR) {
            // success
            Intent nowPlayingIntent = new Intent();
            nowPlayingIntent.setAction("com.solrovia.playfi.qqmusic.now_playing_fragment");
            broadcaster.sendBroadcast(nowPlayingIntent);
        } else {
            // failure
            Intent failureIntent = new Intent();
            failureIntent.setAction("com.solrovia.playfi.qqmusic.now_playing_failure");
            // The failure intent carries one of two extras: the stored exception when playSongs
            // threw, or otherwise an error code from QQMusicActivity.getErrorCode.
            if (lastException != null) {
                failureIntent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code_enum", lastException);
            } else {
                failureIntent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", QQMusicActivity.getErrorCode(fileCheckError));
            }
            broadcaster.sendBroadcast(failureIntent);
        }

        if (callback != null) {
            callback.onPlayerChanged(fileCheckError);
        }


    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
