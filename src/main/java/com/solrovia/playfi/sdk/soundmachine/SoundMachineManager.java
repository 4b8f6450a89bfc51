/*
 * Public singleton facade over PlayFiSoundMachineSingleton. Every instance method except
 * getCapabilities forwards to that shared object, fetched once in the constructor, and returns its
 * result unchanged. Several public names call singleton methods with different names, such as
 * getSchedules calling getMixes and resetPassword calling setUserSession, so behaviour must be
 * traced through the singleton method actually called. Its only state of its own is a capability
 * list seeded with the SoundMachineSource instance.
 */
package com.solrovia.playfi.sdk.soundmachine;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundMachineManager {

    private final PlayFiSoundMachineSingleton soundMachine;

    /**
     * getCapabilities returns this list itself, not a copy, so changes a caller makes are seen by
     * every later caller.
     */
    private final List<PlayerFeatures> history = new ArrayList<>();

    public static SoundMachineManager getInstance() {

        return SoundMachineManagerHolder.instance;
    }

    private static class SoundMachineManagerHolder {

        private static final SoundMachineManager instance = new SoundMachineManager();
    }

    /**
     * Calls the singleton's notifyStatusChanged with the zone; no callback object is passed.
     */
    public void setCallback(ZoneId zone) {

        soundMachine.notifyStatusChanged(zone);
    }

    /**
     * Runs once, on the first getInstance call, when the holder class is initialized.
     */
    private SoundMachineManager() {

        this.soundMachine = PlayFiSoundMachineSingleton.getInstance();

        history.add(SoundMachineSource.getInstance());
    }

    public void initialize(Context context) {

        this.soundMachine.initialize(context);
    }

    /**
     * Delegates to the singleton's login with the id and token and returns the AccountDetails it
     * produces.
     */
    public AccountDetails getAccountDetails(String id, String token) throws SoundMachineException {

        return soundMachine.login(id, token);
    }

    public GenreDataSet getGenres() throws SoundMachineException {

        return soundMachine.getGenres();
    }

    /**
     * Uses getRecommendedMixes, whereas getSchedules below goes to the singleton's getMixes.
     */
    public MixDataSet getMixes() throws SoundMachineException {

        return soundMachine.getRecommendedMixes();
    }

    public List<PlayerFeatures> getCapabilities() {

        return history;
    }

    public String getAccountName() {

        return soundMachine.getAccountName();
    }

    public PlaybackMetaData getPlaybackMetaData() {

        return this.soundMachine.getPlaybackMetaData();
    }

    /**
     * Returns the playback source as a plain Object, so callers must cast it.
     */
    public Object getCurrentItem() {

        return this.soundMachine.getPlaybackSource();
    }

    public String getStationId() {

        return this.soundMachine.getStationId();
    }

    public String getStationName() {

        return this.soundMachine.getStationName();
    }

    public PlaylistDataSet getPlaylists() throws SoundMachineException {

        return this.soundMachine.getPlaylists();
    }

    public HashMap<String, String> getStoredCredentials() {

        return this.soundMachine.getStoredCredentials();
    }

    public MixDataSet getSchedules() throws SoundMachineException {

        return this.soundMachine.getMixes();
    }

    /**
     * Delegates to toggleStation, while toggleLikedSong uses toggleFavorite; both take the same
     * station id.
     */
    public ToggleStatus toggleBlockedSong(String stationId) throws SoundMachineException {

        return soundMachine.toggleStation(stationId);
    }

    /**
     * Passes both id and key unchanged to the singleton's fetchPlaylists.
     */
    public PlaylistDataSet getPlaylistsByGenre(String id, String key) throws SoundMachineException {

        return this.soundMachine.fetchPlaylists(id, key);
    }

    public ToggleStatus toggleLikedSong(String stationId) throws SoundMachineException {

        return soundMachine.toggleFavorite(stationId);
    }

    public String getUserName() {

        return this.soundMachine.getUserName();
    }

    public boolean hasAccountDetails() {

        return this.soundMachine.hasAccountDetails();
    }

    public boolean isGenresLoaded() {

        return this.soundMachine.isGenresLoaded();
    }

    public void logout() {

        this.soundMachine.logout();
    }

    public boolean resumePlayback() {

        return this.soundMachine.resumePlayback();
    }

    /**
     * Calls setUserSession with the id; this class sends no separate reset request.
     */
    public void resetPassword(String id) throws SoundMachineException {

        soundMachine.setUserSession(id);
    }

    /**
     * Always passes true as the third argument, so callers of this facade cannot choose another
     * value.
     */
    public FileCheckError startPlayback(Object item, ContentType2 contentType, ZoneId currentController) throws SoundMachineException {

        return soundMachine.startPlayback(item, contentType, true, currentController);
    }

    public ContentType2 getPlayerMode() {

        return this.soundMachine.getPlaybackType();
    }

    public void setControllerListener(Callback callback) {

        this.soundMachine.setCallback(callback);
    }

    public void addResponseCallback(ResponseCallback responseCallback) {

        this.soundMachine.setEventListener(responseCallback);
    }
}
