/*
 * Loads the native library once, when the class is first initialized, and exposes it to package
 * code through protected static wrappers. Each wrapper forwards its arguments unchanged to the
 * private native method of the same name with a Native suffix and returns that result. No wrapper
 * adds checks, so null strings and out-of-range numbers reach native code exactly as given. Every
 * wrapper except logout also passes a caller-supplied SoundMachineException object straight
 * through, and nothing on the Java side throws it.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MessageIdDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

public class PlayFiSoundMachineSDKJNI {

    static {
        // Runs in the static initializer, before any wrapper executes. If the library cannot be
        // found, the UnsatisfiedLinkError propagates, and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("playfisoundmachine");
    }

    protected static void login(String userName, String password, SoundMachineException soundMachineException) {
        loginNative(userName, password, soundMachineException);
    }

    protected static GenreDataSet getGenres(SoundMachineException soundMachineException) {

        return getGenresNative(soundMachineException);
    }

    protected static MixDataSet getMixes(SoundMachineException soundMachineException) {
        return getMixesNative(soundMachineException);
    }

    protected static PlaylistDataSet getPlaylists(SoundMachineException soundMachineException) {
        return getPlaylistsNative(soundMachineException);
    }

    protected static MixDataSet getSchedules(SoundMachineException soundMachineException) {
        return getSchedulesNative(soundMachineException);
    }

    protected static MessageIdDataSet getTimedMessage(SoundMachineException soundMachineException) {
        return getTimedMessageNative(soundMachineException);
    }

    /**
     * Both validate wrappers return the native boolean directly, with no Java-side default.
     */
    protected static boolean validatePlayback(SoundMachineException soundMachineException) {
        return validatePlaybackNative(soundMachineException);
    }

    protected static boolean validateSkip(SoundMachineException soundMachineException) {
        return validateSkipNative(soundMachineException);
    }

    protected static AccountDetails getAccountDetails(SoundMachineException soundMachineException) {
        return getAccountDetailsNative(soundMachineException);
    }

    /**
     * percent is passed as is, with no clamping to 0 to 100 and no check on the session token.
     */
    protected static void logProgressPercent(String sessionToken, int percent, SoundMachineException soundMachineException) {
        logProgressPercentNative(sessionToken, percent, soundMachineException);
    }

    protected static void resetPassword(String email, SoundMachineException soundMachineException) {
        resetPasswordNative(email, soundMachineException);
    }

    protected static ToggleStatus toggleBlockedSong(String stationId, SoundMachineException soundMachineException) {
        return toggleBlockedSongNative(stationId, soundMachineException);
    }

    protected static ToggleStatus toggleLikedSong(String stationId, SoundMachineException soundMachineException) {
        return toggleLikedSongNative(stationId, soundMachineException);
    }

    /**
     * The audio format crosses as a plain int, and this wrapper takes no enum, so callers holding
     * an AudioFormat must convert it themselves.
     */
    protected static PlaybackMetaData getPlaybackUrl(String contentId, int audioFormat, SoundMachineException soundMachineException) {
        return getPlaybackUrlNative(contentId, audioFormat, soundMachineException);
    }

    /**
     * Returns the native int result untouched, with no interpretation on the Java side.
     */
    protected static int requestSkip(String songId, SoundMachineException soundMachineException) {
        return requestSkipNative(songId, soundMachineException);
    }

    protected static PlaylistDataSet getPlaylistsByGenreId(String id, SoundMachineException soundMachineException) {
        return getPlaylistsByGenreIdNative(id, soundMachineException);
    }

    /**
     * The only wrapper that takes no arguments and returns nothing.
     */
    protected static void logout() {
        logoutNative();
    }

    /**
     * The JVM resolves these declarations against the loaded library through the JNI naming scheme
     * built from package, class and method name, unless the library registers them itself.
     * Renaming or moving them therefore breaks linking at the first call.
     */
    private static native void loginNative(String userName, String password, SoundMachineException soundMachineException);

    private static native GenreDataSet getGenresNative(SoundMachineException soundMachineException);

    private static native MixDataSet getMixesNative(SoundMachineException soundMachineException);

    private static native PlaylistDataSet getPlaylistsNative(SoundMachineException soundMachineException);

    private static native MixDataSet getSchedulesNative(SoundMachineException soundMachineException);

    private static native MessageIdDataSet getTimedMessageNative(SoundMachineException soundMachineException);

    private static native boolean validatePlaybackNative(SoundMachineException soundMachineException);

    private static native boolean validateSkipNative(SoundMachineException soundMachineException);

    private static native int requestSkipNative(String songId, SoundMachineException soundMachineException);

    private static native PlaybackMetaData getPlaybackUrlNative(String contentId, int audioFormat,
                                                                SoundMachineException soundMachineException);

    private static native ToggleStatus toggleLikedSongNative(String stationId, SoundMachineException soundMachineException);

    private static native ToggleStatus toggleBlockedSongNative(String stationId, SoundMachineException soundMachineException);

    private static native void resetPasswordNative(String email, SoundMachineException soundMachineException);

    private static native void logoutNative();

    private static native void logProgressPercentNative(String sessionToken, int percent,
                                                        SoundMachineException soundMachineException);

    private static native AccountDetails getAccountDetailsNative(SoundMachineException soundMachineException);

    private static native PlaylistDataSet getPlaylistsByGenreIdNative(String id, SoundMachineException soundMachineException);

}
