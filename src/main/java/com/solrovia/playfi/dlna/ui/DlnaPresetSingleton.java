/*
 * Adapts the DLNA facade to the preset playback and handling interfaces. It reports whether DLNA
 * can play, captures the current server and container as preset details, and replays a stored
 * preset. Replay finds the preset's server by UDN, browses the saved container with retries, and
 * queues the returned items on a zone. All playback state is read from and written to the
 * DlnaFacade singleton, and no sign-in is ever required.
 */
package com.solrovia.playfi.dlna.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResultCode;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class DlnaPresetSingleton implements PresetPlaybackCallback,PresetHandler {

    /**
     * One eager instance is created at class load; the private constructor below stops any other
     * from being made.
     */
    private static final DlnaPresetSingleton INSTANCE = new DlnaPresetSingleton();

    public static DlnaPresetSingleton getInstance() {
        return INSTANCE;
    }

    private DlnaPresetSingleton() {}

    @Override
    public boolean canPlay(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        DlnaFacade mDlnaFacade = DlnaFacade.getInstance();

        boolean mCanPlay = true;

        //If we are not already connected to a server and we also have wifi, we will return if we find a server.
        if(!mDlnaFacade.isInitialized() && AppSession.getInstance().isWifiConnected()){
            mCanPlay = mDlnaFacade.initialize();
        }else{
            mCanPlay = true;
        }

        // The SDK is started in every case, even after a failed initialize, and this call does not
        // change the returned result.
        mDlnaFacade.startSdk(context);

        return mCanPlay;
    }


    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns null rather than an empty array, so callers must handle a null permission list.
        return null;
    }

    @Override
    public PresetDetails getPresetDetails() {

        DlnaFacade mDlnaFacade = DlnaFacade.getInstance();
        // Stays null unless the name, server name, path and server UDN are all non-empty.
        PresetDetails mPresetDetails = null;

        MediaSourceType mMediaSourceType = MediaSourceType.DLNA_MEDIA;

        String mPresetName = "";
        String mPresetArtUrlString = "";
        String mPresetPath = "";

        ItemId itemId = mDlnaFacade.getCurrentItemId();

        if(itemId != null){
            mPresetName = itemId.getContainerName();
            // A null art URL becomes an empty string, so the details object receives "" rather
            // than null.
            mPresetArtUrlString = itemId.getContainerArtUrl() == null ? "" : itemId.getContainerArtUrl() ;
            mPresetPath = itemId.getContainerPath();
        }

        String mPresetLocation = "";
        String mPresetIdentifier = "";

        MediaServer mediaServer = mDlnaFacade.getCurrentServer();

        if(mediaServer != null){
            mPresetLocation = mediaServer.getDeviceName();
            mPresetIdentifier = mediaServer.getDeviceUdn();
        }

        // TextUtils.isEmpty treats null and "" alike, so no current item, no current server, or
        // any null field all yield null details.
        if (!TextUtils.isEmpty(mPresetName) &&
                !TextUtils.isEmpty(mPresetLocation) &&
                !TextUtils.isEmpty(mPresetPath) &&
                !TextUtils.isEmpty(mPresetIdentifier)) {

            RepeatMode mRepeatModeEnum;
            // When the facade has no repeat mode yet, the preset is saved with repeat off.
            if (mDlnaFacade.getRepeatMode() != null) {
                mRepeatModeEnum = mDlnaFacade.getRepeatMode();
            } else {
                mRepeatModeEnum = RepeatMode.REPEAT_OFF;
            }

            mPresetDetails = new PresetDetails(mMediaSourceType.getLabel(), mPresetName,
                    mPresetArtUrlString, mPresetLocation, mPresetPath,
                    mPresetIdentifier, "", "", true,
                    mDlnaFacade.isShuffle(), true, mRepeatModeEnum, false);
        }
        return mPresetDetails;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup deviceGroup, String signinError) {
        return  SignInStatus.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup deviceGroup, String signinSuccessFgtStr, String signinSuccessTitleStr, String uuid, String serviceId) {
    }

    @Override
    public void stopZone(ZoneId zoneId) {
        DlnaFacade.getInstance().stopPlayer(zoneId);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(final PresetRecord presetRecord, final ZoneId zoneId) {

        Logger.debug("DLNAPresetSingleton", String.format(Locale.getDefault(),"startPlaybackOfService - preset %s", presetRecord));
        DlnaFacade mDlnaFacade = DlnaFacade.getInstance();
        // Returns null or a list of servers; each entry is examined until one matches the preset's
        // extra data.
        ArrayList<MediaServer> mMediaServers = mDlnaFacade.refreshMediaServers(true);

        if (mMediaServers != null) {

            for (int i = 0; i < mMediaServers.size(); i++) {
                MediaServer mediaServer = mMediaServers.get(i);

                //Checks if we have the correct server as the preset to see if it's available, if it is start a query for the track.
                if ((mediaServer.getDeviceUdn().equalsIgnoreCase(presetRecord.getExtraData()))) {

                    // UDNs are compared without regard to case; the first match is selected and
                    // the method returns inside the loop, so later servers are never examined.
                    mDlnaFacade.selectMediaServer(mediaServer);

                    // This result is kept when browsing fails or throws; it is replaced only by a
                    // socket-connect error or by the playItems result.
                    FileCheckError retVal = FileCheckError.INVALID_URL;

                    try {

                        BrowseContentSuperSet response;
                        int mOffset = 0;
                        boolean mRetryApiCall = false;
                        // Browse the root container before the preset's container
                        mDlnaFacade.browseContent("0", 0, 1);
                        int mRetryCounter = 0;

                        // Each failed page moves the offset on by 1000 and counts one retry,
                        // allowing at most 3 calls at offsets 0, 1000 and 2000; a null response or
                        // a null or SUCCESS error ends the loop at once.
                        do {
                            Logger.verbose("DLNAPresetSingleton", "DLNA calling mCurrentContentId = " + presetRecord.getPresetPath() + " mOffset = " + mOffset);

                            response = mDlnaFacade.browseContent(presetRecord.getPresetPath(), mOffset,1000);

                            if ((null != response) && (response.getBrowseResponse() != null)) {
                                Logger.verbose("DLNAPresetSingleton", "DLNA resultSet SIZE MaxContentIds = " + response.getBrowseResponse().getMaxContentIds() + " MaxItemIds =  " + response.getBrowseResponse().getMaxItemIds() + " MaxNumberIds = " + response.getBrowseResponse().getMaxNumberIds() + " NumberReturn = " + response.getBrowseResponse().getNumberReturn() + " TotalMatch = " + response.getBrowseResponse().getTotalMatch());

                            }

                            if ( null != response && (null != response.getResponseError()) && (response.getResponseError() != BrowseResultCode.SUCCESS) ) {
                                mRetryApiCall = true;
                                mOffset += 1000;
                                mRetryCounter++;
                                // Only a socket-connect error changes the result; other browse
                                // errors keep the earlier value.
                                if(response.getResponseError() == BrowseResultCode.UPNP_SOCKET_CONNECT){
                                    retVal =FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                                }
                                Logger.verbose("DLNAContentFragment", " NO_AUDIO_FOUND_FOR_THIS_CALL..... Retry for mOffset = "+mOffset+" mRetryCounter = "+mRetryCounter);
                            }else{
                                mRetryApiCall = false;
                            }

                        } while (mRetryApiCall && mRetryCounter < 3);

                        // The last response is used even if it still carried an error, provided it
                        // has a browse response.
                        if ((response != null) && (response.getBrowseResponse() != null)) {

                            // The preset's path, name and art are attached to the browse result
                            // before its items are played from index 0 on the given zone.
                            response.getBrowseResponse().setContainerDataForPreset(presetRecord.getPresetPath(), presetRecord.getPresetName(), presetRecord.getPresetArtUrl());
                            retVal = mDlnaFacade.playItems(response.getBrowseResponse().getItemIds(), 0, zoneId);
                            // Repeat mode and then shuffle are restored only when playback started
                            // with no error.
                            if (retVal == FileCheckError.NO_ERROR) {
                                mDlnaFacade.setRepeatMode(presetRecord.getRepeatModeEnum());
                                mDlnaFacade.setShuffleAndRepeat(presetRecord.isShuffleEnabled());
                            }
                        }

                    } catch (DlnaException e) {
                        // The exception is only printed, and the result as it stood when the
                        // exception was thrown is returned.
                        e.printStackTrace();
                    }

                    return retVal;
                }
            }
        }

        // Reached when the server list is null or no server's UDN matches the preset.
        return FileCheckError.INVALID_URL;
    }

    @Override
    public boolean matchesPreset(PresetRecord presetRecord, PresetRecord presetRecord1) {
        // Device ids are compared as sets, so order and duplicates are ignored: [a, b, a] matches
        // [b, a].
        return presetRecord.getPresetName().equals(presetRecord1.getPresetName()) &&
                presetRecord.getPresetArtUrl().equals(presetRecord1.getPresetArtUrl()) &&
                presetRecord.getPresetContainer().equals(presetRecord1.getPresetContainer()) &&
                presetRecord.getPresetPath().equals(presetRecord1.getPresetPath()) &&
                new HashSet<>(presetRecord.getDeviceIds()).equals(new HashSet<>(presetRecord1.getDeviceIds()));
    }
}
