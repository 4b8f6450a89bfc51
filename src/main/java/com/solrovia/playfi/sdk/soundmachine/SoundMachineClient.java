/*
 * Each method follows the same pattern: create an empty SoundMachineException, let a native
 * PlayFiSoundMachineSDKJNI call fill it on failure, then pass it to handleBasicError (login and
 * account details) or handleAuthError (all other calls). Both handlers throw whenever an error
 * enum is set. Before the throw they rewrite connection failures to LIBCURLE_COULDNT_RESOLVE_HOST,
 * send a zone command to the singleton's controller session and post the error through
 * ErrorDispatcher. The catalog reads first call ensureLoggedIn, which either logs in again with
 * stored credentials or records the request in MethodParameters.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MessageIdDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;
import org.apache.commons.lang3.StringUtils;

/**
 * Wraps the native Sound Machine SDK calls and handles their errors.
 */
public class SoundMachineClient {

    /**
     * Errors go through handleBasicError, so only four codes count as connection errors, and a 401
     * is thrown without the setActive(true) step that handleAuthError adds.
     */
    protected AccountDetails getAccountDetails() throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        AccountDetails accountDetails = PlayFiSoundMachineSDKJNI.getAccountDetails(soundMachineException);
        handleBasicError(soundMachineException);
        return accountDetails;
    }


    /**
     * Listed bad-request codes such as INCORRECT_PASSWORD cause a logout and a dispatch before the
     * throw. ensureLoggedIn calls this method with the stored credentials.
     */
    protected void login(String username , String password) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        PlayFiSoundMachineSDKJNI.login(username, password,soundMachineException);
        handleBasicError(soundMachineException);
    }

    protected MixDataSet getMixes() throws SoundMachineException{

        SoundMachineException soundMachineException = new SoundMachineException();
        // ensureLoggedIn runs before the native fetch so that any pending re-login happens first.
        // The login inside it uses its own exception object, so a failed login leaves this
        // method's soundMachineException empty.
        ensureLoggedIn(SoundMachineCategory.MIXES.getLabel(), null, null);
        MixDataSet mixesDataSet = PlayFiSoundMachineSDKJNI.getMixes(soundMachineException);
        handleAuthError(soundMachineException);
        return mixesDataSet;
    }

    protected PlaylistDataSet getStations() throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        ensureLoggedIn(SoundMachineCategory.STATIONS.getLabel(), null, null);
        PlaylistDataSet stationsDataSet = PlayFiSoundMachineSDKJNI.getPlaylists(soundMachineException);
        handleAuthError(soundMachineException);
        return stationsDataSet;
    }

    protected MixDataSet getSchedules() throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        ensureLoggedIn(SoundMachineCategory.SCHEDULES.getLabel(), null, null);
        MixDataSet mixesDataSet = PlayFiSoundMachineSDKJNI.getSchedules(soundMachineException);
        handleAuthError(soundMachineException);
        return mixesDataSet;
    }

    /**
     * Unlike the other catalog reads, this one skips ensureLoggedIn: no re-login is attempted and
     * no parameters are recorded before the native getTimedMessage call.
     */
    protected MessageIdDataSet getMessageIds() throws SoundMachineException{
        SoundMachineException soundMachineException = new SoundMachineException();
        MessageIdDataSet  messageIdDataSet= PlayFiSoundMachineSDKJNI.getTimedMessage(soundMachineException);
        handleAuthError(soundMachineException);
        return messageIdDataSet;
    }

    /**
     * Calls the native logout directly with no error object, so this method can neither throw nor
     * dispatch.
     */
    protected void reset() {
        PlayFiSoundMachineSDKJNI.logout();
    }

    protected boolean isAvailable() throws  SoundMachineException{

        SoundMachineException soundMachineException = new SoundMachineException();
        // The result comes from the native validatePlayback call. If an error was set,
        // handleAuthError throws before the value is returned.
        boolean isAvailable = PlayFiSoundMachineSDKJNI.validatePlayback(soundMachineException);
        handleAuthError(soundMachineException);
        return isAvailable;
    }

    protected boolean isConnected() throws  SoundMachineException{
        SoundMachineException soundMachineException = new SoundMachineException();
        boolean isConnected =  PlayFiSoundMachineSDKJNI.validateSkip(soundMachineException);
        handleAuthError(soundMachineException);
        return isConnected;
    }

    protected PlaybackMetaData getPlaybackMetaData(
            String id, SoundMachineItemType type) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        // The enum's ordinal is what reaches the native side, so the declaration order of
        // SoundMachineItemType is part of this call. Reordering or inserting constants changes the
        // number sent for a given type.
        PlaybackMetaData  playbackMetaData = PlayFiSoundMachineSDKJNI.getPlaybackUrl(id, type.ordinal(),
                soundMachineException);
        handleAuthError(soundMachineException);
        return playbackMetaData;
    }

    protected GenreDataSet getGenres() throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        ensureLoggedIn(SoundMachineCategory.GENRES.getLabel(), null, null);
        GenreDataSet genreDataSet = PlayFiSoundMachineSDKJNI.getGenres(soundMachineException);
        handleAuthError(soundMachineException);
        return genreDataSet;

    }

    protected ToggleStatus toggleShuffle(String id) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        // Delegates to the native toggleBlockedSong for the given id and returns its ToggleStatus.
        ToggleStatus toggleStatus = PlayFiSoundMachineSDKJNI.toggleBlockedSong(id, soundMachineException);
        handleAuthError(soundMachineException);
        return toggleStatus;

    }

    protected ToggleStatus toggleRepeat(String id) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        ToggleStatus toggleStatus = PlayFiSoundMachineSDKJNI.toggleLikedSong(id, soundMachineException);
        handleAuthError(soundMachineException);
        return toggleStatus;
    }

    protected PlaylistDataSet getGenrePlaylist(String genreId, String genreName) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        // Unlike the other reads, this one passes the genre id and name, so they are recorded in
        // MethodParameters when no re-login is pending.
        ensureLoggedIn(SoundMachineCategory.GENRE_PLAYLIST.getLabel(), genreId, genreName);
        PlaylistDataSet playlistDataSet = PlayFiSoundMachineSDKJNI.getPlaylistsByGenreId(genreId, soundMachineException);
        handleAuthError(soundMachineException);
        return playlistDataSet;
    }

    protected void removeStation(String id) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        // Calls the native resetPassword with the id. Nothing is returned, so success shows only
        // as the absence of an exception.
        PlayFiSoundMachineSDKJNI.resetPassword(id, soundMachineException);
        handleAuthError(soundMachineException);
    }

    /**
     * A null error enum means success, and nothing happens. Any non-null enum ends in the throw at
     * the bottom, whether or not a case matches it; the cases only add side effects first.
     * Example: a native timeout (28) becomes LIBCURLE_COULDNT_RESOLVE_HOST (6), is dispatched, and
     * is then thrown.
     */
    private void handleBasicError(SoundMachineException soundMachineException) throws SoundMachineException {

        if(null != soundMachineException.getErrorEnum()){
            switch (soundMachineException.getErrorEnum()) {
                // Connection errors
                case LIBCURLE_COULDNT_RESOLVE_HOST:
                case LIBCURLE_OPERATION_TIMEDOUT:
                case LIBCURLE_SSL_CONNECT_ERROR:
                case PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR: {
                    // Collapses four codes into a single connection error for both listeners and
                    // callers, so the original code is no longer on the thrown exception.
                    soundMachineException.setErrorEnum(SoundMachineErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST);
                    ZoneId session = PlayFiSoundMachineSingleton.getInstance().getController();
                    // Every dispatching branch here and in handleAuthError sends this same zone
                    // command with an empty argument array, except the bad-request account branch.
                    PlayerManager.getInstance().dispatchZoneCommand(session, 9932697 , new Object[]{});
                    ErrorDispatcher.getInstance().dispatch(soundMachineException, session);
                }
                break;
                case PLAYFI_SOUND_MACHINE_INVALID_ACTIONS:
                    // Putting the literal first means a null error code simply fails the test. A
                    // 404 carrying any other code is thrown without a dispatch.
                    if ("VALIDATION_FAILED".equals(soundMachineException.getErrors().getErrorCode())) {
                        ZoneId session = PlayFiSoundMachineSingleton.getInstance().getController();
                        PlayerManager.getInstance().dispatchZoneCommand(session, 9932697, new Object[]{});
                        ErrorDispatcher.getInstance().dispatch(soundMachineException, session);
                    }
                    break;
                case PLAYFI_SOUND_MACHINE_BAD_REQUEST:

                    // isNotBlank rejects null, empty and whitespace-only codes before the equals
                    // chain runs. Example: INVALID_PASSWORD logs out, dispatches and throws, while
                    // a code not in the list is only thrown.
                    if (StringUtils.isNotBlank(soundMachineException.getErrors().getErrorCode()) &&
                            (soundMachineException.getErrors().getErrorCode().equals("INVALID_PARAMETERS") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INVALID_USER") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INVALID_PASSWORD") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INCORRECT_PASSWORD") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INVALID_EMAIL") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INVALID_USERNAME") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INVALID_NAME") ||
                                    soundMachineException.getErrors().getErrorCode().equals("INVALID_ACTIVATION") ||
                                    soundMachineException.getErrors().getErrorCode().equals("PLAYLIST_NAME_EXISTS")  ||
                                    soundMachineException.getErrors().getErrorCode().equals("STATION_NOT_YOURS"))) {

                        // Account error: log out and report it
                        PlayFiSoundMachineSingleton.getInstance().logout();
                        // The controller session is read after logout, and no zone command is sent
                        // in this branch.
                        ErrorDispatcher.getInstance().dispatch(soundMachineException,
                                PlayFiSoundMachineSingleton.getInstance().getController());
                    }
            }

            throw soundMachineException;

        }

    }

    protected void setPlaybackOption(String option, int value) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        PlayFiSoundMachineSDKJNI.logProgressPercent(option,value,soundMachineException);
        handleAuthError(soundMachineException);
    }

    protected int getPlaybackOption(String option) throws SoundMachineException {

        SoundMachineException soundMachineException = new SoundMachineException();
        // The option's value comes from the native requestSkip and is returned only when no error
        // is set.
        int value = PlayFiSoundMachineSDKJNI.requestSkip(option,soundMachineException);
        handleAuthError(soundMachineException);
        return  value;
    }

    /**
     * Works like handleBasicError with two differences. Four more transport codes (7, 55, 56, 60)
     * are folded into LIBCURLE_COULDNT_RESOLVE_HOST, and a 401 has its own branch. Codes with no
     * case, such as PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED, are thrown with no dispatch.
     */
    private void handleAuthError(SoundMachineException soundMachineException) throws SoundMachineException {

        if(null != soundMachineException.getErrorEnum()) {

            switch (soundMachineException.getErrorEnum()) {

                // Connection errors
                case LIBCURLE_COULDNT_RESOLVE_HOST:
                case LIBCURLE_OPERATION_TIMEDOUT:
                case LIBCURLE_SSL_CONNECT_ERROR:
                case PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR:
                case PLAYFI_LIBCURLE_CONNECTION_FAILED:
                case PLAYFI_LIB_CURL_SEND_ERROR:
                case PLAYFI_LIB_CURL_RECV_ERROR:
                case PLAYFI_SSL_PEER_UNVERIFIED:
                {
                    soundMachineException.setErrorEnum(SoundMachineErrorCode.LIBCURLE_COULDNT_RESOLVE_HOST);
                    ZoneId session = PlayFiSoundMachineSingleton.getInstance().getController();
                    PlayerManager.getInstance().dispatchZoneCommand(session, 9932697, new Object[]{});
                    ErrorDispatcher.getInstance().dispatch(soundMachineException, session);
                }
                break;
                // The current request is not retried. The 401 is dispatched and then thrown to the
                // caller once setActive(true) has been called on the singleton.
                case PLAYFI_SOUND_MACHINE_INVALID_AUTH: {  //401 error

                    // Flag a new login before the next request
                    PlayFiSoundMachineSingleton.getInstance().setActive(true);

                    ZoneId session = PlayFiSoundMachineSingleton.getInstance().getController();
                    PlayerManager.getInstance().dispatchZoneCommand(session, 9932697, new Object[]{});
                    ErrorDispatcher.getInstance().dispatch(soundMachineException, session);
                }
                break;
                case PLAYFI_SOUND_MACHINE_INVALID_ACTIONS:
                    if ("VALIDATION_FAILED".equals(soundMachineException.getErrors().getErrorCode())) {

                        ZoneId session = PlayFiSoundMachineSingleton.getInstance().getController();
                        PlayerManager.getInstance().dispatchZoneCommand(session, 9932697, new Object[]{});
                        ErrorDispatcher.getInstance().dispatch(soundMachineException, session);
                    }
                break;
                case PLAYFI_SOUND_MACHINE_BAD_REQUEST:

                    // Uses the same account-error list as handleBasicError. A match logs out and
                    // dispatches without sending the zone command.
                    if (StringUtils.isNotBlank(soundMachineException.getErrors().getErrorCode()) &&
                    (soundMachineException.getErrors().getErrorCode().equals("INVALID_PARAMETERS") ||
                            soundMachineException.getErrors().getErrorCode().equals("INVALID_USER") ||
                            soundMachineException.getErrors().getErrorCode().equals("INVALID_PASSWORD") ||
                            soundMachineException.getErrors().getErrorCode().equals("INCORRECT_PASSWORD") ||
                            soundMachineException.getErrors().getErrorCode().equals("INVALID_EMAIL") ||
                            soundMachineException.getErrors().getErrorCode().equals("INVALID_USERNAME") ||
                            soundMachineException.getErrors().getErrorCode().equals("INVALID_NAME") ||
                            soundMachineException.getErrors().getErrorCode().equals("INVALID_ACTIVATION") ||
                            soundMachineException.getErrors().getErrorCode().equals("PLAYLIST_NAME_EXISTS")  ||
                            soundMachineException.getErrors().getErrorCode().equals("STATION_NOT_YOURS"))) {

                        // Account error: log out and report it
                        PlayFiSoundMachineSingleton.getInstance().logout();
                        ErrorDispatcher.getInstance().dispatch(soundMachineException,
                                PlayFiSoundMachineSingleton.getInstance().getController());
                    }
            }

            throw soundMachineException;
        }

    }

    /**
     * Returns true only when isActive2 was true and the login then succeeded. It returns false
     * when isActive2 is false, when preferences are null, or when login throws. A failed re-login
     * does not stop the calling fetch, which still runs and reports its own error.
     */
    private boolean ensureLoggedIn(String category,String id,String name){

        boolean isLoggedIn = false;

        PlayFiSoundMachineSingleton soundMachineSingleton = PlayFiSoundMachineSingleton.getInstance();

        if (soundMachineSingleton.isActive2())
        {
            // A login was requested after an auth error: clear it and log in again
            soundMachineSingleton.setActive(false);

            // Clears the remembered request parameters before logging in again; only the else
            // branch below stores them.
            MethodParameters.getInstance().clear();

            // When preferences are null, no login is tried and false is returned. setActive(false)
            // has already been called above.
            if( null != soundMachineSingleton.getPreferences()) {

                // Both reads default to null when nothing is stored, and those nulls are passed to
                // login as they are.
                String username = soundMachineSingleton.getPreferences().getString2("com.solrovia.playfi.sdk.soundmachine.username",null);
                String password = soundMachineSingleton.getPreferences().getString2("com.solrovia.playfi.sdk.soundmachine.password",null);

                try {

                    login(username,password);
                } catch (SoundMachineException e) {
                    // The failure is only printed here. If its code matched a dispatching case,
                    // handleBasicError inside login has already dispatched it.
                    e.printStackTrace();
                    return isLoggedIn;
                }

                isLoggedIn = true;

            }
        }
        else
        {
            // Remember the request parameters
            MethodParameters.getInstance().setParameters(category, id, name);
        }

        return isLoggedIn;
    }
}
