/*
 * Declares the control surface for PlayFi devices: state queries, transport commands, tone and
 * power settings, and maintenance actions. Every method except getPlayerState takes an int index
 * selecting which device to act on. Only playPreset, setPowerState, skipTrack and setRepeatMode
 * among the commands report a result as a boolean.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * This interface defines functions which are used to control PlayFi Devices.
 */
public interface PlayFiDeviceController {
    boolean isSourceReady(int index);
    boolean isLinked(int index);
    SongMetadata getDeviceInfo(int index);
    String getDeviceName(int index);
    PlayFiSession getPlayerState();
    boolean playPreset(int index, String presetId, String presetName, String presetLabel);
    /**
     * Here, and in setMuteState, setBalance, setShuffle, setCrossfade and the tone setters, the
     * index is the last argument rather than the first.
     */
    void setChannelName(String newDeviceName, int index);
    boolean setPowerState(int index, boolean isTurnOn);
    void setMuteState(boolean isMute, int index);
    void selectSource(int index);
    boolean skipTrack(int index, boolean isForward, boolean isThread, boolean doUpdate);
    void setVolumeLevel(int index, int level);
    /**
     * Balance, equalizer, loudness, surround, treble and bass take a direction flag and no amount,
     * unlike setVolumeLevel, which takes a level.
     */
    void setBalance(boolean isLeft, int index);
    boolean isPowerOn(int index);
    boolean setRepeatMode(int index, boolean rewindPlaying);
    void stopPlayback(int index);
    void setShuffle(boolean shuffleOn, int index);
    void pausePlayback(int index);
    void setEqualizer(boolean turnUp, int index);
    void startPlayback(int index);
    void setLoudness(boolean turnUp, int index);
    String getCurrentTrackTitle(int index);
    void setSurround(boolean turnUp, int index);
    void nextTrack(int index);
    void setCrossfade(boolean enable, int index);
    void previousTrack(int index);
    void setTreble(boolean turnUp, int index);
    void refreshStatus(int index);
    void setBass(boolean turnUp, int index);
    void ejectDisc(int index);
    void setNightMode(boolean turnOn, int index);
    void rebootDevice(int index);
    void muteDevice(int index);
    void unmuteDevice(int index);
    boolean isPlaying(int index);
    boolean isPaused(int index);
    boolean isStopped(int index);
    void clearQueue(int index);
    void restartService(int index);
    void saveSettings(int index);
    boolean isConnected(int index);
    String getIpAddress(int index);
    boolean hasVideo(int index);
    boolean isGrouped(int index);
    boolean isUpdating(int index);
    boolean isIdle(int index);
    boolean isAvailable(int index);
    void resetGroup(int index);
    boolean getTranscodingCompleted(int index);
    boolean getAlreadySentAllTheData(int index);
}
