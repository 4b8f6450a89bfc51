/*
 * Exposes the speaker-control SDK to the app through one process-wide object that holds no state
 * of its own beyond a reference to PlayFiSingleton, to which most public methods hand their work.
 * Zone methods first turn a ZoneId into the integer index the singleton expects through
 * getZoneIndex, and getZoneForIndex maps indexes back. Many public names are aliases that route
 * through one another before reaching the singleton, so a change to a base method reaches every
 * alias built on it. dispatchCommand is a numeric command router, gated on its first argument,
 * that unpacks loosely typed varargs and calls the matching singleton operation. The first
 * getInstance call builds the object and refreshes the IP address; initialize passes the Android
 * context and listener on, and shutdown releases the singleton's resources in a fixed order.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputFilter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class PlayFiController {
    private final String logTag = "sdk";
    private final String logPrefix = "PlayFiControllerSDK - ";

    /**
     * The single backend every delegating call goes through; it is assigned once in the
     * constructor from PlayFiSingleton.getInstance() and not reassigned anywhere in this class, so
     * the null checks in getExternalInput and the two methods after it can only trip if that
     * factory returned null.
     */
    private PlayFiSingleton controller;

    public static PlayFiController getInstance() {
        // Every caller receives the same PlayFiController object, and it is created on the first
        // call here, not when the class is loaded.
        return InstanceHolder.INSTANCE;
    }

    private PlayFiController() {
        // The singleton is fetched before updateIpAddress runs on it; an exception thrown here
        // surfaces from the first getInstance call as ExceptionInInitializerError, and because
        // class initialization then failed, later getInstance calls throw NoClassDefFoundError.
        controller = PlayFiSingleton.getInstance();
        controller.updateIpAddress();
    }

    private static class InstanceHolder {
        /**
         * Holder-class idiom: InstanceHolder is initialized only when getInstance first touches
         * INSTANCE, and JVM class initialization runs that at most once, so concurrent first
         * callers still share one object without explicit locking.
         */
        private static final PlayFiController INSTANCE = new PlayFiController();
    }

    /*
    Services
     */

    public void initialize(Context context, PlayFiDeviceController theListener, boolean theFlag, int firstNumber, int secondNumber, int thirdNumber) {
        // All six arguments pass to the singleton unchanged; the flag and the three ints are not
        // interpreted here, and by the time this runs getInstance has already refreshed the IP
        // address once.
        controller.initialize(context, theListener, theFlag, firstNumber, secondNumber, thirdNumber);
    }

    public void stopPlayerService() {
        // stopPlayerService and handleOperationTimeout both end in the singleton's
        // notifyNoInternet; no other resource is stopped by this class on that path.
        controller.notifyNoInternet();
    }

    public void startServices() {
        // Repeats the IP address refresh the constructor performs, so the address can be refreshed
        // again after the object already exists.
        controller.updateIpAddress();
    }

    public void shutdown() {
        // Release order is zones, connections, discovery, listeners and services, then searching
        // is stopped and the log files closed; the singleton reference is kept, so getInstance
        // returns this same object after shutdown.
        controller.releaseZones();
        controller.releaseConnections();
        controller.releaseDiscovery();
        controller.releaseListeners();
        controller.releaseServices();
        // Written before closeLogFiles at the end of this method, so this debug line is the last
        // message shutdown itself logs.
        PlayFiLogger.logDebug("PlayFiControllerSDK", "cleanupSDK() - stopSearchingForDevices()");
        controller.stopSearching();
        PlayFiLogger.closeLogFiles();
    }

    /*
    Search
     */

    public boolean isSearching() {
        // Returns the singleton's isAmazonDevice result, the same value thisIsAnAmazonDevice,
        // isAmazonPlatform and useWirelessSettings return.
        return controller.isAmazonDevice();
    }

    public boolean isSearchInProgress() {
        // Same singleton call, and so the same value, as isWifiConnected.
        return controller.isWifiConnected();
    }

    /*
    Devices
    */

    public boolean hasDevices() {
        // Same singleton call, and so the same value, as isWifiEnabled.
        return controller.isWifiEnabled();
    }

    public boolean hasInput(String theInputName) {
        // The input name goes to isDeviceAvailable as received, with no trimming or null check in
        // this class.
        return controller.isDeviceAvailable(theInputName);
    }

    public List<PlayFiSession> getNetworkEntries() {
        // findSession walks this same list when looking a session up by id.
        return controller.getSessionList();
    }

    @Deprecated
    public List<String> getAllNames() {
        return controller.getHostList();
    }

    @Deprecated
    public int getIndexOfName(String deviceName) {
        return controller.getDeviceState(deviceName);
    }

    @Deprecated
    public int getIndexForName(String theName) {
        return controller.getVolumeOf(theName);
    }

    public String getDeviceLabel(DeviceGroup theDevice) {
        // The group is passed as is; a null group is not checked here.
        return controller.getDisplayName(theDevice);
    }

    public String getSettingValue(String theKey) {
        // getDeviceId makes this same lookup with a group's first device name, so for that name
        // both methods return the same value.
        return controller.getDeviceIpAddress(theKey);
    }

    @Deprecated
    public boolean isSameDevice(DeviceGroup theDevice, DeviceGroup theDevice2) throws DeviceGroup.GroupException {
        return controller.remoteUnlinkDevice(theDevice, theDevice2);
    }

    @Deprecated
    public boolean isDevicePresent(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        // The literal true is the fixed second argument of isTvMultiroomInProgress for every
        // caller of this wrapper; the GroupException from the singleton propagates unchanged.
        return controller.isTvMultiroomInProgress(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceOnline(DeviceGroup theDevice, boolean isActiveLifetime) throws DeviceGroup.GroupException {
        return controller.setAlexaSoundStart(theDevice, isActiveLifetime);
    }

    @Deprecated
    public boolean isDeviceSynced(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isAmazonAlexaRegistered2(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceAttached(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isAmazon3PDARegistered2(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceAvailable(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.skipAlexaServiceSetup(theDevice);
    }

    @Deprecated
    public boolean isDeviceOn(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isRedistributionDevicePaired2(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceReadyAsync(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isAvsRequestSoundStartEnabled2(theDevice, true);
    }

    @Deprecated
    public boolean isDevicePowered(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isLineInRedistributing(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceConfigured(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isRearChannelPaired(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceReady(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.logoutAlexaService(theDevice);
    }

    @Deprecated
    public boolean isDeviceConnected(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isSleepModeEnabled2(theDevice);
    }

    /**
     * A set-up is complete once the speakers of the config match one of the set-up types.
     */
    public boolean isSetupComplete(SpeakerSetupConfig config) throws DeviceGroup.GroupException {
        // Only the first speaker id is compared against NOT_YET_SETUP, and the singleton is not
        // consulted; a null config throws NullPointerException here.
        return config.getFirstSpeakerId() != SpeakerSetupConfig.SetupType.NOT_YET_SETUP;
    }

    public String getDeviceId(DeviceGroup deviceGroup) {
        // The group's first device name is the lookup key, so a null group throws
        // NullPointerException; dispatchCommand case 4000010 checks the group for null before
        // calling this.
        return controller.getDeviceIpAddress(deviceGroup.getFirstDeviceName());
    }

    public int getDeviceType(DeviceGroup theDevice) {
        // Returns getAverageLevel2 for the group; getDeviceVolume uses getAverageVolume and
        // getDeviceMaxVolume uses getAverageLevel, three separate singleton calls.
        return controller.getAverageLevel2(theDevice);
    }

    public int getDeviceVolume(DeviceGroup theDevice) {
        return controller.getAverageVolume(theDevice);
    }

    public int getDeviceMaxVolume(DeviceGroup theDevice) {
        return controller.getAverageLevel(theDevice);
    }

    @Deprecated
    public String getSerialNumber() {
        return controller.getSerialNumber();
    }

    /**
     * This phone's IP address, "0.0.0.0" when it has none.
     */
    public String getLocalIpAddress() {
        InetAddress address = controller.getLocalAddress();
        // getHostAddress gives the textual address form, dotted decimal for an IPv4 address.
        return address != null ? address.getHostAddress() : "0.0.0.0";
    }

    public InputFilter[] getDeviceNameFilters() {
        // getInputFilters returns this same array through getDeviceNameFilters; getFilters below
        // uses the singleton's other filter set.
        return controller.createInputFilters2();
    }

    public InputFilter[] getFilters() {
        return controller.createInputFilters();
    }

    public void clearZoneSettings(ZoneId theZone) {
        // The zone goes through getZoneIndex, so a null zone acts on index 0, the same as ZONE_0.
        controller.notifyZoneChanged(getZoneIndex(theZone));
    }

    @Deprecated
    public void releaseZone(ZoneId theZone) {
        controller.releaseZone(getZoneIndex(theZone));
    }

    public void pauseSearch() {
        // startSearchingForDevices and startSearchingForPlayFiDevices both route here, so all
        // three methods end in the singleton's resetAllZones.
        controller.resetAllZones();
    }

    public void stopSearchingForDevices2() {
        // The same stopSearching call shutdown makes after its release steps.
        controller.stopSearching();
    }

    /*
    Zones
     */

    public int getZoneIndex(ZoneId theZone) {
        // Zero is the fallback: a null zone, and any ZoneId constant not listed in the switch, map
        // to 0, the same index as ZONE_0, so callers cannot tell those apart from the result.
        int resultIndex = 0;

        if (theZone != null) {
            // Indexes 0 to 6 are the integer zone ids the singleton takes; for example
            // REDISTRIBUTION_ZONE gives 4 and REAR_CHANNEL_ZONE gives 5, and getZoneForIndex below
            // is the exact inverse over these seven values, so both switches must change together.
            switch (theZone) {
                case ZONE_0:
                    resultIndex = 0;
                    break;
                case ZONE_1:
                    resultIndex = 1;
                    break;
                case ZONE_2:
                    resultIndex = 2;
                    break;
                case ZONE_3:
                    resultIndex = 3;
                    break;
                case REDISTRIBUTION_ZONE:
                    resultIndex = 4;
                    break;
                case REAR_CHANNEL_ZONE:
                    resultIndex = 5;
                    break;
                case REMOTE_CONTROL_ZONE:
                    resultIndex = 6;
                    break;
            }
        }
        return resultIndex;
    }

    public ZoneId getZoneForIndex(int theIndex) {
        // An index outside 0 to 6, such as -1 or 7, matches no case and returns ZONE_0, so this
        // method never returns null.
        ZoneId resultZone = ZoneId.ZONE_0;

        switch (theIndex) {
            case 0:
                resultZone = ZoneId.ZONE_0;
                break;
            case 1:
                resultZone = ZoneId.ZONE_1;
                break;
            case 2:
                resultZone = ZoneId.ZONE_2;
                break;
            case 3:
                resultZone = ZoneId.ZONE_3;
                break;
            case 4:
                resultZone = ZoneId.REDISTRIBUTION_ZONE;
                break;
            case 5:
                resultZone = ZoneId.REAR_CHANNEL_ZONE;
                break;
            case 6:
                resultZone = ZoneId.REMOTE_CONTROL_ZONE;
                break;
        }
        return resultZone;
    }

    public DeviceGroup getZoneDevice(ZoneId theZone) {
        // Like every zone method in this class, a null zone reads index 0.
        return controller.getZoneDevice(getZoneIndex(theZone));
    }

    public DeviceGroup getMainZoneDevice() {
        // Fixed to ZONE_0, which getZoneIndex maps to index 0; getPrimaryDevice(ZONE_0) returns
        // the same group.
        return getZoneDevice(ZoneId.ZONE_0);
    }

    public List<DeviceGroup> getMainZoneDevices() {
        // Goes through getDevicesForZone, getZoneDevices with compatibility filtering on and
        // getZoneDevicesFiltered with SortOrder.DEFAULT, ending in getSearchResults(0, DEFAULT,
        // true); getAllDevices and getFoundDeviceCount build on this.
        return getDevicesForZone(ZoneId.ZONE_0);
    }

    public List<DeviceGroup> getDevicesForZone(ZoneId theZone) {
        // Compatibility filtering is always on here; call getZoneDevices with false to include
        // incompatible groups.
        return getZoneDevices(theZone, true);
    }

    public List<DeviceGroup> getZoneDevicesSorted(ZoneId theZone, SortOrder theSortOrder) {
        // Like getDevicesForZone but with the caller's sort order; compatibility filtering stays
        // on. getDevicesForSourceSorted uses this for ZONE_0.
        return getZoneDevicesFiltered(theZone, theSortOrder,true);
    }

    public List<DeviceGroup> getZoneDevices(ZoneId theZone, boolean filteredByCompatibility) {
        // Sort order is fixed to DEFAULT; only the filter flag comes from the caller.
        return getZoneDevicesFiltered(theZone, SortOrder.DEFAULT, filteredByCompatibility);
    }

    public List<DeviceGroup> getZoneDevicesFiltered(ZoneId theZone, SortOrder sortOrder, boolean filteredByCompatibility) {
        // Base of every zone device list in this class: the zone becomes an index and all three
        // values reach getSearchResults, whose result is returned as is; getFoundDeviceCount and
        // getDevicesForSourceSorted treat a null result as empty.
        return controller.getSearchResults(getZoneIndex(theZone), sortOrder, filteredByCompatibility);
    }

    public ZoneId getCurrentZone() {
        // getDefaultZone returns this same value; clearZone and setCurrentZone set it.
        return controller.getDefaultZone();
    }

    public boolean isConnected() {
        // Returns the singleton's isBusy result; dispatchCommand case 4000010 passes this value on
        // to negotiatePlayFiCancel.
        return controller.isBusy();
    }

    public PrimaryDeviceState getZoneState(ZoneId theZone) {
        // The literal false is the first argument of checkKeepAliveLost and the zone index the
        // second.
        return controller.checkKeepAliveLost(false, getZoneIndex(theZone));
    }

    public androidx.core.util.Pair<Boolean, String> getZoneStatus(ZoneId theZone) {
        // The pair comes straight from takeConnectedDevice for the zone's index; a null zone reads
        // index 0.
        return controller.takeConnectedDevice(getZoneIndex(theZone));
    }

    public boolean isPlaying() {
        // Returns the singleton's isReady result.
        return controller.isReady();
    }

    @Deprecated
    public Boolean getBooleanSetting(String theKey) {
        return controller.removeCachedValue(theKey);
    }

    public String getStringForKey(String theKey) {
        // dispatchCommand case 4100003 returns this same getDeviceVersionString2 lookup, but only
        // after checking the host name for null.
        return controller.getDeviceVersionString2(theKey);
    }

    public String getDeviceSerial() {
        return controller.getDeviceSerial();
    }

    @Deprecated
    public String getDeviceKey(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.getDeviceInfo(theDevice);
    }

    @Deprecated
    public String[] getDeviceStrings(DeviceGroup theDevice, final int position) throws DeviceGroup.GroupException {
        return controller.getProductMetadata(theDevice, position);
    }

    @Deprecated
    public String[] getDeviceNames(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.getDeviceInfo2(theDevice);
    }

    @Deprecated
    public String[] getDeviceInfo(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.getAlexaMetadata(theDevice);
    }

    @Deprecated
    public String getDeviceInput(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.getAlexaLocale(theDevice);
    }

    public String getExternalInput(DeviceGroup theDevice) {

        // Starts at "off" so that both null branches log an error and return "off" instead of
        // throwing.
        String externalInputSelectedForDevice = "off";

        if (controller == null) {
            PlayFiLogger.logError("sdk.controller", "externalInputSelectedForDevice - mSingleton is NULL!!");
        }
        else if (theDevice == null) {
            PlayFiLogger.logError("sdk.controller", "externalInputSelectedForDevice - theDevice is NULL!!");
        }
        else {
            // Only reached with both the singleton reference and the device non-null.
            externalInputSelectedForDevice = controller.getExternalInputForAll(theDevice);
        }

        return externalInputSelectedForDevice;
    }

    public boolean isUpdateInProgressForDevice(DeviceGroup theDevice) {

        // Stays false, with an error logged, when either the singleton reference or the device is
        // null.
        boolean updateInProgressForDevice = false;

        if (controller == null) {
            PlayFiLogger.logError("sdk.controller", "updateInProgressForDevice - mSingleton is NULL!!");
        }
        else if (theDevice == null) {
            PlayFiLogger.logError("sdk.controller", "updateInProgressForDevice - theDevice is NULL!!");
        }
        else {
            updateInProgressForDevice = controller.hasUpdatingDevice(theDevice);
        }

        return updateInProgressForDevice;
    }

    public boolean isAuxiliaryPluggedIntoDevice(DeviceGroup theDevice) {

        // Same guard as getExternalInput: false is returned and an error logged when the singleton
        // reference or the device is null; isAuxiliaryPlugged delegates here.
        boolean auxiliaryIsPluggedIntoDevice = false;

        if (controller == null) {
            PlayFiLogger.logError("sdk.controller", "auxiliaryIsPluggedIntoDevice - mSingleton is NULL!!");
        }
        else if (theDevice == null) {
            PlayFiLogger.logError("sdk.controller", "auxiliaryIsPluggedIntoDevice - theDevice is NULL!!");
        }
        else {
            auxiliaryIsPluggedIntoDevice = controller.isAuxInputDevice(theDevice);
        }

        return auxiliaryIsPluggedIntoDevice;
    }

    @Deprecated
    public void setSurroundEnabled(boolean setOrUnset) {
        controller.setLoudness(setOrUnset);
    }

    public void setStandby(boolean setOrUnset) {
        controller.setStandby(setOrUnset);
    }

    public void setRemoteSessionsEnabled(boolean setOrUnset) {
        controller.setFlag32(setOrUnset);
    }

    public void setPowerSave(boolean setOrUnset) {
        controller.setQosEnabled(setOrUnset);
    }

    @Deprecated
    public void setPowerState(boolean setOrUnset) {
        controller.refreshRedistribution(setOrUnset);
    }

    public void setEnabled(boolean setOrUnset) {
        controller.setAdjustVolumeOnConnection(setOrUnset);
    }

    @Deprecated
    public void setDeviceName(String theString) {
        controller.startRedistribution(theString);
    }

    @Deprecated
    public void setInputName(String theName) {
        controller.refreshZone(theName);
    }

    @Deprecated
    public void setStereoPairEnabled(boolean isActive) {
        controller.setVolumeLock(isActive);
    }

    public void setGroupMembers(List<DeviceGroup> theDevices) {

        // A null list is ignored and the singleton is not called.
        if (theDevices != null) {

            // Collects the device names of every compatible group in list order, without removing
            // duplicates; for group A (compatible, names a1 and a2) followed by group B (not
            // compatible) the list is [a1, a2].
            ArrayList<String> deviceIPs = new ArrayList<>();
            for (int deviceIndex = 0; deviceIndex < theDevices.size(); deviceIndex++) {
                // Each element is dereferenced, so the list must hold no null entries;
                // incompatible groups contribute no names.
                if (theDevices.get(deviceIndex).isCompatible()) {
                    for (String deviceName : theDevices.get(deviceIndex).getDeviceNames()) {
                        deviceIPs.add(deviceName);
                    }
                }
            }

            // refreshDevices is skipped when no name was collected, whereas dispatchCommand case
            // 4100002 calls it even with an empty list.
            if (deviceIPs.size() > 0) {
                controller.refreshDevices(deviceIPs);
            }
        }

    }

    @Deprecated
    public void setLogging(boolean setOrUnset) {
        controller.setDebug(setOrUnset);
    }

    @Deprecated
    public void configureDiscovery(boolean repeatOrShuffleStatus, boolean loopStatus) {
        controller.setExtraFlags(repeatOrShuffleStatus, loopStatus);
    }

    @Deprecated
    public void setExternalSourceEnabled(boolean isEnabled) {
        controller.setSleepModeEnabled(isEnabled);
    }

    /*
    Device Functions
    */
    
    @Deprecated
    public void setSubwooferEnabled(boolean theParam) {
        controller.setAutoPowerOn(theParam);
    }

    public boolean pingDevice(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        // Passes true as the second argument; dispatchCommand case 4000008 calls the same
        // switchStereoPairPreset with false.
        return controller.switchStereoPairPreset(theDevice, true);
    }

    @Deprecated
    public void resetDevice(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        controller.resetDevice(theDevice);
    }

    @Deprecated
    public void renameDevice(DeviceGroup theDevice, DeviceGroup theDevice2, String theName) throws DeviceGroup.GroupException {
        controller.addToGroup(theDevice, theDevice2, theName);
    }

    public void refreshDevice(DeviceGroup theDevice) {
        // refreshDevice, updateDevice, addDevice and removeDevice each call a different singleton
        // method (fetchDeviceName, refreshDevice, refreshSettings, refreshState); sendPrevious,
        // sendPlay and sendPause route through the first three in that order.
        controller.fetchDeviceName(theDevice);
    }

    public void updateDevice(DeviceGroup theDevice) {
        controller.refreshDevice(theDevice);
    }

    public void addDevice(DeviceGroup theDevice) {
        controller.refreshSettings(theDevice);
    }

    public void removeDevice(DeviceGroup theDevice) {
        controller.refreshState(theDevice);
    }

    @Deprecated
    public void connectDevice(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        // Passes true with the device; requestStopRedistribution calls this method.
        controller.sendToDevice(theDevice, true);
    }

    @Deprecated
    public void setDeviceAlias(DeviceGroup theDevice, String theAlias) throws DeviceGroup.GroupException {
        controller.connectSpeaker(theDevice, theAlias);
    }

    public void addListener(PlaybackListener theListener) {
        // setUpdateConfig makes the same setZoneListener call with its listener.
        controller.setZoneListener(theListener);
    }

    @Deprecated
    public void clearDevice(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        controller.openSpeaker(theDevice);
    }

    @Deprecated
    public boolean setDeviceFlag(DeviceGroup theDevice, boolean theParam) throws DeviceGroup.GroupException {

        return controller.setNotificationSounds(theDevice, theParam);
    }
    
    @Deprecated
    public boolean setDeviceSlot(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        // The position is forwarded unchanged as the slot argument with no range check here; the
        // literal true is fixed for every caller.
        return controller.isDeviceRegistered(theDevice, position, true);
    }

    @Deprecated
    public boolean setDeviceLabel(DeviceGroup theDevice, String theLabel) throws DeviceGroup.GroupException {
        return controller.requestAlexaSetLocale(theDevice, theLabel);
    }

    @Deprecated
    public boolean setDeviceLabelIndex(DeviceGroup theDevice, int position, String theLabel) throws DeviceGroup.GroupException {
        return controller.requestAlexaSetLocaleAt(theDevice, position, theLabel);
    }

    @Deprecated
    public boolean sendUpdate(DeviceGroup theDevice, String deviceName, String deviceMake, String deviceModel) throws DeviceGroup.GroupException {
        return controller.authorizeAlexaServiceProduct(theDevice, deviceName, deviceMake, deviceModel);
    }

    @Deprecated
    public boolean sendUpdateWithIndex(DeviceGroup theDevice, int position, String deviceName, String deviceMake, String deviceModel) throws DeviceGroup.GroupException {
        return controller.authorizeAlexaServiceProductAt(theDevice, position, deviceName, deviceMake, deviceModel);
    }

    /*
    Slots
     */
    
    @Deprecated
    public boolean isDeviceMuteable(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isDeviceMuteable(theDevice);
    }

    @Deprecated
    public boolean checkDeviceIndex(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.isAlexaRegistered(theDevice, position, true);
    }

    @Deprecated
    public boolean setSlotEnabled(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.isSetupSkipped(theDevice, position);
    }

    @Deprecated
    public boolean isSlotEnabled(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.logoutAlexa(theDevice, position);
    }

    @Deprecated
    public boolean isSlotActive(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.isAlexaRequestSoundStartEnabled(theDevice, position, true);
    }

    @Deprecated
    public boolean setDeviceSlotFlag(DeviceGroup theDevice, int position, boolean theParam) throws DeviceGroup.GroupException {

        return controller.setAlexaNotificationSoundsEnabled(theDevice, position, theParam);
    }

    @Deprecated
    public boolean setDeviceSlotOption(DeviceGroup theDevice, int position, boolean theParam) throws DeviceGroup.GroupException {
        return controller.setRequestSoundStartEnabled(theDevice, position, theParam);
    }

    @Deprecated
    public String[] getSlotNames(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.getDeviceInfoAt(theDevice, position);
    }

    @Deprecated
    public String getSlotName(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.getAlexaLocale(theDevice, position);
    }

    /*
    Zone Functions
    */
    
    @Deprecated
    public void resetAll() {

        controller.refreshCachedState();
    }

    public void muteMainZone() {

        // Goes through muteZone, ending in resetAndSet(0, true); activateZone calls this before
        // starting a zone.
        muteZone(ZoneId.ZONE_0);
    }

    public boolean isMainZonePaired() {

        // Returns isPairedZone(0), the same value isZoneMuted and isZoneConnected give for ZONE_0.
        return isZonePaired(ZoneId.ZONE_0);
    }

    public void setMainZoneVolume(int theVolume) {

        // The level comes first for setZoneVolumeIndex, which then passes level and index 0 to
        // setGlobalVolumeLevel2.
        setZoneVolumeIndex(theVolume, ZoneId.ZONE_0);
    }

    public int getMainZoneVolume() {

        // Reads getVolumeLevel2(0) through getZoneLevel.
        return getZoneLevel(ZoneId.ZONE_0);
    }

    public void setZoneVolumeValue(ZoneId theZone, PlayFiSession theListener) {

        // decreaseVolume routes here, so it ends in syncVolumeFromSpeaker with the zone's index
        // and the session passed along.
        controller.syncVolumeFromSpeaker(getZoneIndex(theZone), theListener);
    }

    public void setZoneSource(ZoneId theZone, PlayFiSession theListener) {

        // increaseVolume routes here, so it ends in updateActiveDevice with the zone's index and
        // the session.
        controller.updateActiveDevice(getZoneIndex(theZone), theListener);
    }
    
    public void setZoneVolumeIndex(int level, ZoneId theZone) {
        // setMainZoneVolume calls this with ZONE_0; the level is not range-checked in this class.
        controller.setGlobalVolumeLevel2(level, getZoneIndex(theZone));
    }


    @Deprecated
    public List<String> getPlaylistNames() {

        return controller.getExcludedHosts();
    }

    @Deprecated
    public ControllerEvent getZoneSource(ZoneId theZone) {
        return controller.getState(getZoneIndex(theZone));
    }

    @Deprecated
    public ErrorType getZoneInfo(ZoneId theZone) {
        // getLastError returns this same value; setZoneInfo writes it through setZoneError for the
        // same index.
        return controller.getZoneError(getZoneIndex(theZone));
    }

    @Deprecated
    public String[] getStringArraySetting(String theKey) {
        return controller.getPresetInfo(theKey);
    }

    @Deprecated
    public int[] getIntArrayForKey(String theKey) {
        return controller.getIntArrayForKey(theKey);
    }

    @Deprecated
    public Boolean getPowerStatus() {
        return controller.getCachedResult();
    }

    @Deprecated
    public void setLineInSource(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        // The only path into applySource that passes isLineInZone as true; the zone is fixed to
        // REDISTRIBUTION_ZONE, so the LINE_IN check in applySource passes.
        applySource(theDevice, ZoneId.REDISTRIBUTION_ZONE, true, ChannelKind.LINE_IN, true);
    }

    @Deprecated
    public void setDeviceSource(DeviceGroup theDevice, ChannelKind sourceType) throws DeviceGroup.GroupException {
        // Chooses the zone applySource requires for the channel: PLAY_FI to ZONE_0, LINE_IN to
        // REDISTRIBUTION_ZONE, REAR_CHANNEL to REAR_CHANNEL_ZONE; any other ChannelKind keeps
        // ZONE_0, and a null sourceType throws NullPointerException at the switch.
        ZoneId targetZone = ZoneId.ZONE_0;
        switch (sourceType) {
            case PLAY_FI:
                targetZone = ZoneId.ZONE_0;
                break;
            case LINE_IN:
                targetZone = ZoneId.REDISTRIBUTION_ZONE;
                break;
            case REAR_CHANNEL:
                targetZone = ZoneId.REAR_CHANNEL_ZONE;
                break;
        }
        // Unlike setLineInSource, this path passes isLineInZone as false even for LINE_IN.
        playSourceOnZone(theDevice, targetZone, sourceType);
    }

    public void playOnZone(DeviceGroup deviceGroup, ZoneId zoneId, boolean isUnused) throws DeviceGroup.GroupException {
        // joinZone and pairDevice route here; the channel is always PLAY_FI, which applySource
        // accepts in any zone, and the caller's flag goes through as isUnused.
        applySource(deviceGroup, zoneId, isUnused, ChannelKind.PLAY_FI, false);
    }

    @Deprecated
    public void playSourceOnZone(DeviceGroup theDevice, ZoneId theZone, ChannelKind channel) throws DeviceGroup.GroupException {
        // isUnused is fixed to true and isLineInZone to false; pairDeviceWithSource and
        // setDeviceSource come through here.
        applySource(theDevice, theZone, true, channel, false);
    }

    private void applySource(DeviceGroup theDevice, ZoneId theZone, boolean isUnused, ChannelKind channel, boolean isLineInZone) throws DeviceGroup.GroupException {

        // Channel and zone are checked before the device is touched, so a mismatch throws
        // IllegalStateException even for a device lacking the feature; for example LINE_IN with
        // ZONE_0 throws, while PLAY_FI passes both checks for any zone.
        if (channel == ChannelKind.LINE_IN && theZone != ZoneId.REDISTRIBUTION_ZONE) {
            throw new IllegalStateException("LINE_IN source can be used only in REDISTRIBUTION_ZONE");
        }
        if (channel == ChannelKind.REAR_CHANNEL && theZone != ZoneId.REAR_CHANNEL_ZONE) {
            throw new IllegalStateException("REAR_CHANNEL source can be used only in REAR_CHANNEL_ZONE");
        }

        // A device that does not support the channel returns normally without any pairing call; a
        // null device throws NullPointerException here.
        if (theDevice.supportsFeature(channel)) {
            int zoneId = getZoneIndex(theZone);
            // The fifth argument is true on this path, while dispatchCommand case 4000000 passes
            // false there. Example: playOnZone(dev, ZONE_2, true) ends as pairSpeaker(dev, 2,
            // true, PLAY_FI, true, false).
            controller.pairSpeaker(theDevice, zoneId, isUnused, channel, true, isLineInZone);
        }
    }

    public int getZoneVolumeLimit(ZoneId theZone) {

        return controller.getZoneVolumeLimit(getZoneIndex(theZone));
    }

    public int getVolumeLevel() {

        // getNumberOfPairedZones returns the same countAllPairedZones value.
        return controller.countAllPairedZones();
    }

    public int getMaxVolume() {

        // getPendingOperationCount returns the same countAllAttemptingZones value.
        return controller.countAllAttemptingZones();
    }

    public void clearZone(ZoneId theZone) {
        // Passes the ZoneId itself, not an index; getCurrentZone and getDefaultZone read it back,
        // and setCurrentZone calls this.
        controller.setDefaultZone(theZone);
    }

    public void resetZone(ZoneId theZone) {
        controller.restoreAverageVolume(getZoneIndex(theZone));
    }

    public void muteZone(ZoneId theZone) {
        // The second argument true is fixed; muteMainZone is this call for ZONE_0.
        controller.resetAndSet(getZoneIndex(theZone), true);
    }

    public boolean isZoneMuted(ZoneId theZone) {
        // isZonePaired and isZoneConnected return this same isPairedZone value for the zone.
        return controller.isPairedZone(getZoneIndex(theZone));
    }

    public boolean isZoneActive(ZoneId theZone) {
        return controller.isAttemptingPair(getZoneIndex(theZone));
    }

    public int getZoneLevel(ZoneId theZone) {
        // getMainZoneVolume is this call for ZONE_0.
        return controller.getVolumeLevel2(getZoneIndex(theZone));
    }

    public int getZoneSetting(ZoneId theZone) {
        return controller.getPresetId(getZoneIndex(theZone));
    }

    @Deprecated
    public void setZoneFlag(ZoneId theZone, boolean muteState) {
        // setMuted takes the state first and the index second, the reverse of most zone calls in
        // this class.
        controller.setMuted(muteState, getZoneIndex(theZone));
    }

    @Deprecated
    public ChannelKind getZoneChannel(ZoneId theZone) {
        return controller.getChannel(getZoneIndex(theZone));
    }

    @Deprecated
    public void setZoneInfoStrings(ZoneId theZone, String firstValue, String secondValue, String thirdValue, String fourthValue,
                                String fifthValue, String sixthValue, String seventhValue, String eighthValue) {
        // The eight strings follow the zone index in the order received; this class neither checks
        // nor interprets them.
        controller.startNegotiationThread(getZoneIndex(theZone), firstValue, secondValue, thirdValue, fourthValue,
                fifthValue, sixthValue, seventhValue, eighthValue);
    }

    public void setZoneEvent(ZoneId theZone, ControllerEvent theEvent) {
        controller.setZoneEvent(getZoneIndex(theZone), theEvent);
    }

    // Only runs while Wi-Fi is connected; returns whether the zone was started.
    private boolean activateZone(ZoneId theZone, boolean theFlag) {
        // Wi-Fi state is read once at the start; when it is not connected nothing is muted or
        // started.
        boolean wifiConnected = isWifiConnected();
        boolean activated = true;
        if (wifiConnected) {
            int zoneIndex = getZoneIndex(theZone);
            // Order is fixed: the main zone is muted through muteMainZone, then the group count is
            // set to 1, then the target zone is started; with ZONE_0 as the target the same zone
            // is muted and then started.
            muteMainZone();
            controller.setGroupCount(1);
            controller.startZone(zoneIndex, theFlag);
        } else {
            activated = false;
        }
        return activated;
    }

    @Deprecated
    public boolean hasSetting(String theKey) {
        return controller.removePendingEntry(theKey);
    }

    @Deprecated
    public boolean isInputSelected(String theInput) {
        return controller.removePendingRequest(theInput);
    }

    @Deprecated
    public boolean isDeviceMatch(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.setPlaybackDspDelay(theDevice, position);
    }

    @Deprecated
    public boolean isDeviceFlagged(DeviceGroup theDevice, boolean isUnused) throws DeviceGroup.GroupException {
        return controller.setSleepMode(theDevice, isUnused);
    }

    @Deprecated
    public boolean isDeviceLinked(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isDeviceLinked(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceBusy(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isAvsSoundsEnabled(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceLocked(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isAmazon3PDAActivated2(theDevice, true);
    }

    @Deprecated
    public boolean isDeviceOffline(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        return controller.isAvsNotificationSoundsEnabled2(theDevice, true);
    }

    @Deprecated
    public SourceType getDeviceState(DeviceGroup theDevice) {
        return controller.getPlaybackState(theDevice);
    }

    @Deprecated
    public boolean isSourceAvailable(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.logoutAlexa3PDA(theDevice, position);
    }

    @Deprecated
    public boolean isDevicePresent(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.isAlexaNotificationSoundsEnabled(theDevice, position, true);
    }

    @Deprecated
    public boolean isDeviceActive(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {
        return controller.isAvsNotificationSoundsEnabled3(theDevice, position, true);
    }

    public boolean isDeviceInZone(DeviceGroup theDevice, ZoneId theZone) {
        // A null zone checks index 0.
        return controller.containsDeviceLinkedTo(theDevice, getZoneIndex(theZone));
    }

    public PairingState getDeviceZoneStatus(DeviceGroup theDevice, ZoneId theZone) {
        // getDeviceEntry and getPairingState return this same getDeviceStatus value.
        return controller.getDeviceStatus(theDevice, getZoneIndex(theZone));
    }

    /*
    Devices
    */
    
    public DeviceGroup getFirstDevice(List<DeviceGroup> theDevices) {

        // The choice among the groups is left to chooseBestDevice; nothing is filtered or checked
        // here.
        return controller.chooseBestDevice(theDevices);
    }

    @Deprecated
    public boolean checkDevice(DeviceGroup theDevice, boolean shouldRegister) throws DeviceGroup.GroupException {

        return controller.setAlexaSoundEnd(theDevice, shouldRegister);
    }

    @Deprecated
    public boolean checkDeviceSlot(DeviceGroup theDevice, int position, boolean shouldRegister) throws DeviceGroup.GroupException {

        return controller.setRequestSoundEndEnabled(theDevice, position, shouldRegister);
    }

    @Deprecated
    public String formatFlag(boolean theFlag) {

        return controller.shuffleModeToString(theFlag);
    }

    @Deprecated
    public String formatRepeatMode(RepeatMode repeatMode) {

        return controller.repeatModeToString(repeatMode);
    }

    @Deprecated
    public void setZoneRepeatMode(ZoneId theZone, RepeatMode repeatMode) {

        controller.setRepeatMode(getZoneIndex(theZone), repeatMode);
    }

    @Deprecated
    public boolean isFeatureEnabled(DeviceListListener theCommand) {

        // removeDeviceListListener routes here, so both return removeBroadcastListener's result.
        return controller.removeBroadcastListener(theCommand);
    }

    @Deprecated
    public void addBroadcastListener(DeviceListListener theCommand) {

        // Uses the singleton's addListener overload for DeviceListListener; addPairingListener and
        // addListener(ZoneStateListener) reach other overloads of the same name.
        controller.addListener(theCommand);
    }

    public boolean supportsCapability(int capability) {

        return controller.supportsCapability(capability);
    }

    public boolean hasCapability(PlayFiSessionListener theListener) {

        // removeSessionListener routes here and returns removePairingListener's result.
        return controller.removePairingListener(theListener);
    }

    public void addPairingListener(PlayFiSessionListener theListener) {

        // addSessionListener routes here.
        controller.addListener(theListener);
    }

    @Deprecated
    public boolean sendTextCommand(DeviceGroup theDevice, String requestText, int position) throws DeviceGroup.GroupException {

        // The position follows the text; sendTextCommandToDevice calls this with an empty text.
        return controller.sendAudioCue(theDevice, requestText, position);
    }

    public boolean sendTextCommandToDevice(DeviceGroup theDevice, int position) throws DeviceGroup.GroupException {

        return sendTextCommand(theDevice, "", position);
    }

    @Deprecated
    public void setCallbackHandler(final StateCallback theCallback) {
        // removeStateCallback routes here, ending in removeGroupListener; registerCallbackHandler
        // and addStateCallback add through addGroupListener.
        controller.removeGroupListener(theCallback);
    }

    @Deprecated
    public void setNotifier(ResponseCallback theNotifier) {

        // addResponseCallback routes here.
        controller.setStatusListener(theNotifier);
    }

    @Deprecated
    public boolean sendNetworkRequest(SpeakerSetupConfig setupParams,
                                      final String targetHost,
                                      final String settingKey,
                                      final int resultKey) {

        // cancelNetworkRequest below takes the same four arguments in the same order but calls
        // sendSpeakerRequest.
        return controller.linkDeviceAsync(setupParams,
                targetHost,
                settingKey,
                resultKey);
    }

    @Deprecated
    public boolean cancelNetworkRequest(SpeakerSetupConfig setupParams,
                                        final String targetHost,
                                        final String settingKey,
                                        final int resultKey) {

        return controller.sendSpeakerRequest(setupParams,
                targetHost,
                settingKey,
                resultKey);
    }

    @Deprecated
    public boolean applySpeakerSetup(DeviceGroup setupParams) throws DeviceGroup.GroupException {

        return controller.isDeviceAllowedToBeRear(setupParams, true);
    }

    @Deprecated
    public List<SpeakerSetupConfig> getSpeakerSetupConfigs() {

        return controller.getDeviceList();
    }

    @Deprecated
    public void addCallback(ServiceTypeCallback theCallback) {

        controller.addServiceTypeCallback(theCallback);
    }

    public void setCallback(EventListener theCallback) {
        // setCallback, addSubscriber, addEventListener, setSubscriber and
        // addListener(EventListener) all reach addPlayerListener; removeEventListener and
        // removeSubscriber go through removeDeviceListener.
        controller.addPlayerListener(theCallback);
    }

    public void setDeviceSlotVolume(DeviceGroup theDevice, int volume, ZoneId theZone) throws DeviceGroup.GroupException {
        // The volume is passed twice, as both volume arguments, with the final flag true;
        // dispatchCommand case 4000006 makes the same call with false. Example: volume 40 on
        // ZONE_1 becomes setVolumeOfDevice2(dev, 40, 40, 1, true).
        controller.setVolumeOfDevice2(theDevice, volume, volume, getZoneIndex(theZone), true);
    }

    public boolean canSetZone(DeviceGroup deviceGroup, ZoneId sourceZone) throws DeviceGroup.GroupException {
        // Final flag true; dispatchCommand case 4000007 passes false and keeps no result.
        return controller.canSetZone(deviceGroup, getZoneIndex(sourceZone), true);
    }

    public void joinZone(DeviceGroup deviceGroup, ZoneId sourceZone) throws DeviceGroup.GroupException {
        // playOnZone with true, so the device is paired on the zone with PLAY_FI; pairDevice
        // routes here.
        playOnZone(deviceGroup, sourceZone, true);
    }

    public void setDeviceZone(DeviceGroup deviceGroup, ZoneId sourceZone) throws DeviceGroup.GroupException {
        // unlinkDevice routes here; dispatchCommand case 4000009 calls sendUnlink with false
        // instead.
        controller.sendUnlink(deviceGroup, getZoneIndex(sourceZone), true);
    }

    public void addSubscriber(EventListener theListener) {
        controller.addPlayerListener(theListener);
    }

    public boolean setGroup(String theLabel, List<DeviceGroup> theDevices) throws DeviceGroup.GroupException {

        return controller.addGroup(theLabel, theDevices);
    }

    public void setSourceDevices(DeviceGroup2 theZone, List<DeviceGroup> theDevices) throws DeviceGroup.GroupException {

        controller.editGroup(theZone, theDevices);
    }

    public boolean groupDevices(DeviceGroup theDevice, DeviceGroup theDevice2, String theString) throws DeviceGroup.GroupException {

        return controller.addStereoPairPreset(theDevice, theDevice2, theString);
    }

    @Deprecated
    public void linkDevices(DeviceGroup theDevice, DeviceGroup theDevice2) throws DeviceGroup.GroupException {

        controller.addToStereoPair(theDevice, theDevice2);
    }

    @Deprecated
    public boolean unlinkDevices(DeviceGroup theDevice, DeviceGroup theDevice2) throws DeviceGroup.GroupException {

        return controller.remoteLinkDevice(theDevice, theDevice2);
    }

    @Deprecated
    public void mergeDevices(DeviceGroup theDevice, List<DeviceGroup> theDevices) throws DeviceGroup.GroupException {

        // An empty string is the fixed third argument of sendGroupCommand.
        controller.sendGroupCommand(theDevice, theDevices, "");
    }

    @Deprecated
    public void regroupDevices(DeviceGroup theDevice, List<DeviceGroup> theDevices, List<DeviceGroup> theOtherDevices) throws DeviceGroup.GroupException {

        controller.startMultiRoomTask(theDevice, theDevices, theOtherDevices);
    }

    @Deprecated
    public List<DeviceGroup> getDevicesForSource(ChannelKind channel) {

        // Sort order DEFAULT; getDevicesSupporting reaches the sorted variant with the caller's
        // order.
        return getDevicesForSourceSorted(channel, SortOrder.DEFAULT);
    }

    @Deprecated
    public List<DeviceGroup> getDevicesForSourceSorted(ChannelKind channel, SortOrder theSortOrder) {

        // Only ZONE_0's compatibility-filtered groups are considered, in the given sort order; a
        // null list yields an empty list, so this never returns null.
        List<DeviceGroup> zoneDevices = getZoneDevicesSorted(ZoneId.ZONE_0, theSortOrder);
        List<DeviceGroup> channelDevices = new ArrayList<>();
        if (zoneDevices != null) {
            for (DeviceGroup theDevice : zoneDevices) {
                // Groups keep their sorted order; a group is kept only when it supports the
                // channel.
                if (theDevice.supportsFeature(channel)) {
                    channelDevices.add(theDevice);
                }
            }
        }
        return channelDevices;
    }

    public boolean matchesDeviceName(String theHost, String theOtherHost) {

        return controller.matchesDevice(theHost, theOtherHost);
    }

    public void setSixChannelGroup(String frontName, String frontHost, String rearLeftName, String rearLeftHost,
                                               String rearRightName, String rearRightHost) {
        // The list is flat: first the number of speaker entries as a string, then for each entry
        // its name, its SpeakerPosition as text and its host; here "3" is followed by three
        // triples (front stereo, rear left, rear right), ten elements in all.
        List<String> surroundSettings = new ArrayList<>();
        surroundSettings.add("3");
        surroundSettings.add(frontName);
        surroundSettings.add(SpeakerPosition.FRONT_STEREO.toString());
        surroundSettings.add(frontHost);
        surroundSettings.add(rearLeftName);
        surroundSettings.add(SpeakerPosition.REAR_LEFT.toString());
        surroundSettings.add(rearLeftHost);
        surroundSettings.add(rearRightName);
        surroundSettings.add(SpeakerPosition.REAR_RIGHT.toString());
        surroundSettings.add(rearRightHost);
        controller.sendDeviceList(surroundSettings);
    }

    public void setFourChannelGroup(String frontName, String frontHost, String rearName, String rearHost) {
        // Same flat layout as setSixChannelGroup with "2" and two triples, front stereo then rear
        // stereo, seven elements; in both methods the leading count equals the number of triples.
        List<String> surroundSettings = new ArrayList<>();
        surroundSettings.add("2");
        surroundSettings.add(frontName);
        surroundSettings.add(SpeakerPosition.FRONT_STEREO.toString());
        surroundSettings.add(frontHost);
        surroundSettings.add(rearName);
        surroundSettings.add(SpeakerPosition.REAR_STEREO.toString());
        surroundSettings.add(rearHost);
        controller.sendDeviceList(surroundSettings);
    }

    /*
    Deprecated Methods
    */
    
    @Deprecated
    public void addListener(ServiceTypeCallback theListener) {

        // Same addServiceTypeCallback call as addCallback and registerServiceTypeCallback.
        controller.addServiceTypeCallback(theListener);
    }

    @Deprecated
    public void unregisterListener(ServiceTypeCallback theListener) {

        // unregisterServiceTypeCallback and addCallbackListener reach this same removeNotifier
        // call.
        controller.removeNotifier(theListener);
    }

    @Deprecated
    public void setActiveChannel(final String theName, final int theChannel) {
        controller.setAlias(theName, theChannel);
    }

    @Deprecated
    public List<ServiceAccount> queryMedia(ServiceAccount.ServiceType thePlatform) {

        return controller.getZonesByType(thePlatform);
    }

    @Deprecated
    public boolean queryMediaWithFilter(ServiceAccount.ServiceType thePlatform, String theFilter, List<DeviceGroup> theDevices, int isUnused) throws DeviceGroup.GroupException {

        return controller.addServiceGroup(thePlatform, theFilter, theDevices, isUnused);
    }

    @Deprecated
    public NegotiationResultEnum negotiateFormat(ServiceAccount theService, int isUnused) throws DeviceGroup.GroupException {

        return controller.removeServiceGroup(theService, isUnused);
    }

    @Deprecated
    public boolean negotiateFormatForDevices(ServiceAccount theService, List<DeviceGroup> theDevices, int isActiveLifetime) throws DeviceGroup.GroupException {

        return controller.editServiceGroup(theService, theDevices, isActiveLifetime);
    }

    @Deprecated
    public boolean negotiateFormatName(ServiceAccount theService, String theName, int isUnused) throws DeviceGroup.GroupException {

        return controller.renameServiceGroup(theService, theName, isUnused);
    }

    @Deprecated
    public PlayFiSession getExternalSourceSession() {
        return controller.getExternalSession();
    }

    @Deprecated
    public void addCallbackListener(ServiceTypeCallback theParam) {
        // Calls removeNotifier, as unregisterListener does; unregisterServiceTypeCallback routes
        // here.
        controller.removeNotifier(theParam);
    }

    @Deprecated
    public Boolean getAutoPowerOn() {
        return controller.getRedistributionResult();
    }

    @Deprecated
    public Boolean getAutoStandby() {
        return controller.getConnectedDeviceTaken();
    }

    @Deprecated
    public boolean isRedistributionEnabled() {
        return controller.isRedistributionEnabled();
    }

    @Deprecated
    public boolean isRearChannelEnabled() {
        return controller.isRearChannelEnabled();
    }

    public boolean isServiceRunning() {
        return controller.isAlive();
    }

    @Deprecated
    public void setControllerObserver(MessageListener theObserver) {
        controller.addObserver(theObserver);
    }

    @Deprecated
    public int sendBulkSettings(String firstText, String secondText, String thirdText, String fourthText, String fifthText,
                            String sixthText, String seventhText, int firstNumber, int secondNumber, int thirdNumber,
                            int fourthNumber, String eighthText, String ninthText, String tenthText, String eleventhText,
                            String[] textArray) {
        // The sixteen arguments reach remoteSlingPlayback positionally, so reordering parameters
        // here changes what the singleton receives.
        return controller.remoteSlingPlayback(firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText,
                firstNumber, secondNumber, thirdNumber, fourthNumber, eighthText, ninthText, tenthText, eleventhText,
                textArray);
    }

    @Deprecated
    public int sendBulkConfig(String firstText, int firstNumber, int secondNumber, String secondText,
                                       String thirdText, String fourthText, String fifthText, String sixthText,
                                       String seventhText, String eighthText, String ninthText, String tenthText,
                                       String eleventhText, int thirdNumber, int fourthNumber, int fifthNumber,
                                       int sixthNumber, String twelfthText, String[] firstTextArray,
                                       String[] secondTextArray, int seventhNumber) {
        // The twenty-one arguments reach saveHardwarePreset positionally; no argument is checked
        // in this class.
        return controller.saveHardwarePreset(firstText, firstNumber, secondNumber, secondText, thirdText,
                fourthText, fifthText, sixthText, seventhText, eighthText, ninthText, tenthText, eleventhText,
                thirdNumber, fourthNumber, fifthNumber, sixthNumber, twelfthText, firstTextArray, secondTextArray,
                seventhNumber);
    }

    @Deprecated
    public int updateSession(String theText, int firstNumber, int secondNumber, int thirdNumber, int fourthNumber,
                             int fifthNumber, int sixthNumber) {
        return controller.deleteHardwarePreset(theText, firstNumber, secondNumber, thirdNumber, fourthNumber, fifthNumber,
                sixthNumber);
    }

    @Deprecated
    public void requestIntSettings(String theKey, ResultCallback theListener, int theValue, Map<String, Integer> theSettings) {
        // cancelIntSettingsRequest passes the same key and listener to removeCallback.
        controller.addCallback(theKey, theListener, theValue, theSettings);
    }

    @Deprecated
    public boolean cancelIntSettingsRequest(String theKey, ResultCallback theListener) {
        return controller.removeCallback(theKey, theListener);
    }

    public void getSessionUpdates(TreeMap<String, PlayFiSession> theListeners,
                                     AtomicReference<List<PlayFiSession>> firstListeners,
                                     AtomicReference<List<PlayFiSession>> secondListeners,
                                     AtomicReference<List<PlayFiSession>> thirdListeners,
                                     AtomicReference<List<PlayFiSession>> fourthListeners) {
        // As this method returns nothing, any session data applySessions yields comes back through
        // the map and the four AtomicReference holders passed to it.
        controller.applySessions(theListeners, firstListeners, secondListeners, thirdListeners, fourthListeners);
    }

    @Deprecated
    public void updateHostSetting(String theHost, String theValue, int theIndex) {
        // dispatchCommand case 4000001 calls updateDeviceValue with index 0 when a zone name is
        // supplied.
        controller.updateDeviceValue(theHost, theValue, theIndex);
    }

    @Deprecated
    public int getHostSetting(String theHost, String theKey) {
        return controller.getSessionValue(theHost, theKey);
    }

    @Deprecated
    public void requestServiceData(String theKey, DeviceHandler theListener, Map<String, String> theParams) {
        controller.putPendingCommand(theKey, theListener, theParams);
    }

    @Deprecated
    public void requestAccountData(String theKey, DeviceListener theListener, Map<String, String> theParams) {
        controller.putPendingConfig(theKey, theListener, theParams);
    }

    @Deprecated
    public int dispatchRaw(int command, Object... params) {
        // Passes the command number and the raw varargs array to handleCommand with no gate value,
        // unlike dispatchCommand.
        return controller.handleCommand(command, params);
    }

    public void sendHostCommand(String theHost, String theCommand, String theValue, int theIndex) {
        // dispatchCommand case 4100001 makes the same startPlayback call with index 0 after
        // checking its three strings for null.
        controller.startPlayback(theHost, theCommand, theValue, theIndex);
    }

    // Commands are only handled when the first parameter carries the access key.
    @Deprecated
    public Object dispatchCommand(int command, Object... params) {
        // Stays null when the gate fails, when params has the wrong length for the command, for an
        // unknown command number and after void operations that succeed; cases that catch
        // GroupException set false, except 4000009, 4100004, 4100005, 4100006 and 4100008, which
        // leave it null.
        Object result = null;
        // The gate needs a non-null, non-empty params whose first element is a String equal to the
        // fixed constant; anything else returns null without logging.
        if (params != null && params.length > 0 && params[0] instanceof String) {
            if (((String) params[0]).contentEquals("de23hn2207d99r74hkp169a3fyz035h633t65o94")) {
                // params[0] only carries the gate value; each command's arguments start at
                // params[1]. Every case checks params.length and otherwise does nothing, and
                // elements are cast without type checks, so a wrong type throws ClassCastException
                // to the caller.
                switch (command) {
                    case 4000000: {

                        // Length 2 pairs on ZONE_0; length 3 takes the zone from params[2].
                        // Example: (4000000, gate, dev, ZONE_3) becomes pairSpeaker(dev, 3, true,
                        // PLAY_FI, false, false); a null params[2] maps to index 0.
                        if (params.length == 3 || params.length == 2) {

                            DeviceGroup deviceToAdd = (DeviceGroup) params[1];

                            ZoneId targetZone = ZoneId.ZONE_0;
                            if (params.length == 3) {
                                targetZone = (ZoneId) params[2];
                            }

                            int targetZoneIndex = getZoneIndex(targetZone);

                            try {
                                // Unlike applySource, this path has no channel/zone check or
                                // supportsFeature check and passes false as the fifth argument.
                                controller.pairSpeaker(deviceToAdd, targetZoneIndex, true, ChannelKind.PLAY_FI, false, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000001: {

                        String deviceZoneName = null;
                        // Length 3 calls playAudioCue on the device; length 4 with a non-null zone
                        // name instead calls updateDeviceValue for that name with index 0, and the
                        // device is then not used.
                        if (params.length == 3 || params.length == 4) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            String settingKey = (String) params[2];


                            if (params.length == 4) {
                                deviceZoneName = (String) params[3];
                            }


                            // A null params[3] takes the playAudioCue path, the same as length 3.
                            if (deviceZoneName != null) {

                                controller.updateDeviceValue(deviceZoneName, settingKey, 0);
                            }
                            else {

                                try {
                                    controller.playAudioCue(theDevice, settingKey, false);
                                }
                                catch (DeviceGroup.GroupException groupException) {
                                    result = false;
                                }
                            }
                        }

                        break;
                    }
                    case 4000002: {

                        if (params.length == 2) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];

                            try {
                                // The false flag is fixed; on success the result stays null.
                                controller.applySettings(theDevice, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000003: {

                        if (params.length == 1) {

                            // Needs only the gate value; the boolean from activateZone is not
                            // kept, so the caller gets null whether or not Wi-Fi let the zone
                            // start.
                            activateZone(ZoneId.ZONE_0, false);
                        }

                        break;
                    }
                    case 4000004: {

                        if (params.length == 2) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];

                            try {
                                // The singleton's boolean becomes the boxed return value; a
                                // GroupException yields false.
                                result = controller.removeStereoPairPreset(theDevice, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000005: {

                        if (params.length == 4) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            String resultKey = (String) params[2];
                            String deviceId = (String) params[3];

                            try {
                                // params[2] and params[3] go to renameStereoPairPreset in that
                                // order, with false as the last argument.
                                result = controller.renameStereoPairPreset(theDevice, resultKey, deviceId, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000006: {

                        if (params.length == 4) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            // The cast unboxes an Integer; a null or any other boxed type throws.
                            // Example: (4000006, gate, dev, 30, ZONE_1) calls
                            // setVolumeOfDevice2(dev, 30, 30, 1, false).
                            int volumeLevel = (int) params[2];
                            ZoneId theZone = (ZoneId) params[3];

                            int zoneIndex = getZoneIndex(theZone);

                            try {
                                controller.setVolumeOfDevice2(theDevice, volumeLevel, volumeLevel, zoneIndex, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000007: {

                        if (params.length == 3) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            ZoneId theZone = (ZoneId) params[2];

                            int zoneIndex = getZoneIndex(theZone);

                            try {
                                // The boolean from canSetZone is not stored, so the result is null
                                // on success and false only on GroupException.
                                controller.canSetZone(theDevice, zoneIndex, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000008: {

                        if (params.length == 3) {

                            String ssid = (String) params[1];
                            DeviceGroup theDevice = (DeviceGroup) params[2];

                            try {
                                // Same switchStereoPairPreset call as pingDevice, but with false
                                // and the device taken from params[2].
                                controller.switchStereoPairPreset(theDevice, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4000009: {

                        if (params.length == 3) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            ZoneId theZone = (ZoneId) params[2];

                            int zoneIndex = getZoneIndex(theZone);

                            try {
                                // A GroupException here is printed, not turned into false, so the
                                // result stays null either way.
                                controller.sendUnlink(theDevice, zoneIndex, false);
                            }
                            catch (DeviceGroup.GroupException groupException) {
                                groupException.printStackTrace();
                            }
                        }

                        break;
                    }
                    case 4000010: {

                        if (params.length == 2) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];

                            if (theDevice != null) {

                                // The id comes from the group's first device name; when the lookup
                                // gives null nothing is sent.
                                String deviceKey = getDeviceId(theDevice);

                                if (deviceKey != null) {

                                    SSLSocketJNI sslSocket = new SSLSocketJNI();
                                    // A new SSLSocketJNI is built per call; negotiatePlayFiCancel
                                    // gets the id, the DeviceUtils manufacturer and model, two
                                    // empty strings, the current isConnected value and 0, and the
                                    // result of this case stays null.
                                    sslSocket.negotiatePlayFiCancel(deviceKey, DeviceUtils.getManufacturer(), DeviceUtils.getModel(), "", "", isConnected(), 0);
                                }
                            }
                        }

                        break;
                    }
                    case 4000011: {

                        if (params.length == 3 || params.length == 4) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            String settingValue = (String) params[2];
                            // The index defaults to 0; with length 4, params[3] must be an
                            // Integer, since unboxing a null throws NullPointerException.
                            int settingIndex = 0;

                            if (params.length == 4) {
                                settingIndex = (Integer) params[3];
                            }

                            // A null device or value leaves the result null without calling
                            // setDeviceName.
                            if ((theDevice != null) && (settingValue != null)) {

                                result = controller.setDeviceName(theDevice, settingValue, settingIndex);
                            }
                        }

                        break;
                    }
                    case 4000012: {

                        if (params.length == 2) {

                            ZoneId theZone = (ZoneId) params[1];

                            int zoneIndex = getZoneIndex(theZone);

                            // Returns the boxed isChannelPresent result for the zone's index; a
                            // null zone checks index 0.
                            result = controller.isChannelPresent(zoneIndex);
                        }

                        break;
                    }
                    case 4000013: {

                        if (params.length == 2) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];

                            if (theDevice != null) {

                                // A null device is logged and answered with false rather than
                                // null, unlike the other null checks in this switch.
                                result = controller.isAboveThreshold(theDevice);
                            }
                            else {
                                PlayFiLogger.logError("RemoteRename", "device was NULL!");
                                result = false;
                            }
                        }

                        break;
                    }
                    case 4100000: {

                        if (params.length == 3) {

                            ArrayList<String> hostnames = new ArrayList<>();

                            // Only an ArrayList is read; any other List type, or null, leaves
                            // hostnames empty, which stops the connect task below. Non-String
                            // elements are skipped, so a, 5, b gives [a, b].
                            if (params[1] instanceof ArrayList<?>) {
                                for (int hostnameIndex = 0; hostnameIndex < ((List) params[1]).size(); hostnameIndex++) {

                                    Object hostName = ((List) params[1]).get(hostnameIndex);

                                    if (hostName instanceof String) {

                                        hostnames.add((String )hostName);
                                    }
                                }
                            }

                            String streamingSettingsHash = (String) params[2];

                            // Both a non-empty host list and a non-null hash are required; the
                            // task starts with 0 as its third argument.
                            if ((hostnames.size() > 0) && (streamingSettingsHash != null)) {
                                controller.startConnectTask(hostnames, streamingSettingsHash, 0);
                            }
                        }

                        break;
                    }
                    case 4100001: {

                        if (params.length == 4) {

                            String currentGroupName = (String) params[1];
                            String newGroupName = (String) params[2];
                            String selectedAudioInput = (String) params[3];

                            // All three names must be non-null; startPlayback then gets them with
                            // index 0, the call sendHostCommand makes with a caller-chosen index.
                            if ((currentGroupName != null) && (newGroupName != null) && (selectedAudioInput != null)) {

                                controller.startPlayback(currentGroupName, newGroupName, selectedAudioInput, 0);
                            }
                        }

                        break;
                    }
                    case 4100002: {

                        if (params.length == 2) {

                            ArrayList<String> hostnames = new ArrayList<>();

                            // Same ArrayList-only, String-only filtering as case 4100000.
                            if (params[1] instanceof ArrayList<?>) {
                                for (int hostnameIndex = 0; hostnameIndex < ((List) params[1]).size(); hostnameIndex++) {

                                    Object hostName = ((List) params[1]).get(hostnameIndex);

                                    if (hostName instanceof String) {

                                        hostnames.add((String )hostName);
                                    }
                                }
                            }

                            // Called even when no host name survived filtering, so an empty list
                            // can reach refreshDevices here, while setGroupMembers skips the call
                            // in that case.
                            controller.refreshDevices(hostnames);
                        }

                        break;
                    }
                    case 4100003: {

                        if (params.length == 2) {

                            String playFiZoneHostName = (String) params[1];

                            if (playFiZoneHostName != null) {

                                // Same lookup as getStringForKey; a null host name leaves the
                                // result null.
                                result = controller.getDeviceVersionString2(playFiZoneHostName);
                            }
                        }

                        break;
                    }
                    case 4100004: {

                        String playFiZoneName = null;

                        if (params.length == 4 || params.length == 5) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            String zoneControllerMetaData = (String) params[2];
                            String deviceId = (String) params[3];

                            // With four params the zone name is the empty string; with five it is
                            // params[4], which may be null.
                            if (params.length == 4) {
                                playFiZoneName = "";
                            }
                            else {
                                playFiZoneName = (String) params[4];
                            }

                            try {
                                // A GroupException is swallowed here and in cases 4100005, 4100006
                                // and 4100008, leaving the result null instead of false.
                                result = controller.remoteFinalUpdateRequest(theDevice, zoneControllerMetaData, deviceId, playFiZoneName);
                            }
                            catch (DeviceGroup.GroupException ignored) {
                            }
                        }

                        break;
                    }
                    case 4100005: {

                        if (params.length == 4) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            String zoneControllerMetaData = (String) params[2];
                            String deviceId = (String) params[3];

                            try {
                                result = controller.remoteRecoveryUpdateRequest(theDevice, zoneControllerMetaData, deviceId);
                            }
                            catch (DeviceGroup.GroupException ignored) {
                            }
                        }

                        break;
                    }
                    case 4100006: {

                        if (params.length == 2) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];

                            try {
                                result = controller.updateCancelRequest(theDevice);
                            }
                            catch (DeviceGroup.GroupException ignored) {
                            }
                        }

                        break;
                    }
                    case 4100007: {

                        if (params.length == 2) {

                            String currentGroupName = (String) params[1];

                            // No null check: a null group name reaches getUpdateStatus as is, and
                            // its result is returned boxed.
                            result = controller.getUpdateStatus(currentGroupName);
                        }

                        break;
                    }
                    case 4100008: {

                        if (params.length == 4) {

                            DeviceGroup theDevice = (DeviceGroup) params[1];
                            String zoneControllerMetaData = (String) params[2];
                            String deviceId = (String) params[3];

                            try {
                                result = controller.remoteMcuUpdateRequest(theDevice, zoneControllerMetaData, deviceId);
                            }
                            catch (DeviceGroup.GroupException ignored) {
                            }
                        }

                        break;
                    }
                }
            }
        }
        return result;
    }

    public void pairDevice(DeviceGroup deviceGroup, ZoneId zone) throws DeviceGroup.GroupException {
        // Chain: joinZone, then playOnZone with true, then applySource with PLAY_FI.
        joinZone(deviceGroup, zone);
    }

    public void pairDeviceWithSource(DeviceGroup deviceGroup, ZoneId zone, ChannelKind channel) throws DeviceGroup.GroupException {
        // Goes through playSourceOnZone, so applySource's channel/zone rules apply and LINE_IN is
        // paired with isLineInZone false.
        playSourceOnZone(deviceGroup, zone, channel);
    }

    public boolean linkDevice(DeviceGroup deviceGroup, ZoneId zone) throws DeviceGroup.GroupException {
        // Returns true whatever linkDevice does; only a thrown GroupException reports failure to
        // the caller.
        controller.linkDevice(deviceGroup, getZoneIndex(zone), true);
        return true;
    }

    public void unlinkDevice(DeviceGroup deviceGroup, ZoneId zone) throws DeviceGroup.GroupException {
        // Ends in sendUnlink with true through setDeviceZone.
        setDeviceZone(deviceGroup, zone);
    }

    public void registerCallbackHandler(StateCallback theCallback) {
        controller.addGroupListener(theCallback);
    }

    public int zoneToIndex(ZoneId theZone) {
        // Alias of getZoneIndex, with the same rule that null and unlisted zones give 0.
        return getZoneIndex(theZone);
    }

    public ZoneId getZone(int theIndex) {
        // Alias of getZoneForIndex; indexes outside 0 to 6 give ZONE_0.
        return getZoneForIndex(theIndex);
    }

    public ZoneId getDefaultZone() {
        return getCurrentZone();
    }

    public void setCurrentZone(ZoneId theZone) {
        clearZone(theZone);
    }

    public DeviceGroup getPrimaryDevice(ZoneId theZone) {
        return getZoneDevice(theZone);
    }

    public List<DeviceGroup> getAllDevices() {
        // Only zone 0's compatibility-filtered groups; getFoundDeviceCount counts this list.
        return getMainZoneDevices();
    }

    public int getNumberOfPairedZones() {
        return controller.countAllPairedZones();
    }

    public boolean isZonePaired(ZoneId theZone) {
        return controller.isPairedZone(getZoneIndex(theZone));
    }

    public boolean isZoneConnected(ZoneId theZone) {
        // Identical to isZonePaired, which reads isPairedZone for the zone's index.
        return isZonePaired(theZone);
    }

    public boolean isNetworkAvailable() {
        // Uses isWifiAvailable, a different singleton call from isWifiEnabled and isWifiConnected.
        return controller.isWifiAvailable();
    }

    public boolean isWifiConnected() {
        // activateZone checks this before muting and starting a zone.
        return controller.isWifiConnected();
    }

    public boolean thisIsAnAmazonDevice() {
        return controller.isAmazonDevice();
    }

    public boolean isAmazonPlatform() {
        return controller.isAmazonDevice();
    }

    public boolean isAuxiliaryPlugged(DeviceGroup theDevice) {
        return isAuxiliaryPluggedIntoDevice(theDevice);
    }

    public InputFilter[] getInputFilters() {
        return getDeviceNameFilters();
    }

    public List<DeviceGroup> getDevicesSupporting(ChannelKind channel, SortOrder theSortOrder) {
        // Alias of getDevicesForSourceSorted, so the result covers ZONE_0 only and is never null.
        return getDevicesForSourceSorted(channel, theSortOrder);
    }

    public void addEventListener(EventListener theListener) {
        controller.addPlayerListener(theListener);
    }

    public void setSubscriber(EventListener theListener) {
        controller.addPlayerListener(theListener);
    }

    public void removeEventListener(EventListener theListener) {
        // Removal goes through removeDeviceListener, while every add method for EventListener uses
        // addPlayerListener.
        controller.removeDeviceListener(theListener);
    }

    public void removeSubscriber(EventListener theListener) {
        controller.removeDeviceListener(theListener);
    }

    public void addSessionListener(PlayFiSessionListener theListener) {
        addPairingListener(theListener);
    }

    public boolean removeSessionListener(PlayFiSessionListener theListener) {
        return hasCapability(theListener);
    }

    public boolean removeDeviceListListener(DeviceListListener theListener) {
        return isFeatureEnabled(theListener);
    }

    public void registerServiceTypeCallback(ServiceTypeCallback theCallback) {
        addCallback(theCallback);
    }

    public void unregisterServiceTypeCallback(ServiceTypeCallback theCallback) {
        addCallbackListener(theCallback);
    }

    public void addResponseCallback(ResponseCallback theCallback) {
        setNotifier(theCallback);
    }

    public List<ServiceAccount> getServiceAccounts(ServiceAccount.ServiceType thePlatform) {
        return queryMedia(thePlatform);
    }

    public boolean createServiceGroup(ServiceAccount.ServiceType thePlatform, String theName, List<DeviceGroup> theDevices, int isUnused) throws DeviceGroup.GroupException {
        return queryMediaWithFilter(thePlatform, theName, theDevices, isUnused);
    }

    public boolean setDspDelay(DeviceGroup theDevice, int delayMillis) throws DeviceGroup.GroupException {
        // delayMillis becomes the position argument of isDeviceMatch, which forwards it to
        // setPlaybackDspDelay.
        return isDeviceMatch(theDevice, delayMillis);
    }

    public void setVolumeNormalizationEnabled(boolean enabled) {
        controller.setAutoStandby(enabled);
    }

    public void startSearchingForDevices() {
        pauseSearch();
    }

    public void startSearchingForPlayFiDevices() {
        pauseSearch();
    }

    public boolean isWifiEnabled() {
        return controller.isWifiEnabled();
    }

    public void decreaseVolume(ZoneId theZone, PlayFiSession theSession) {
        setZoneVolumeValue(theZone, theSession);
    }

    public void increaseVolume(ZoneId theZone, PlayFiSession theSession) {
        setZoneSource(theZone, theSession);
    }

    public int getZonePort(ZoneId theZone) {
        return controller.getZonePort(getZoneIndex(theZone));
    }

    public boolean isDeviceSynced2() {
        return controller.isSyncPending();
    }

    public PairingState getDeviceEntry(DeviceGroup theDevice, ZoneId theZone) {
        return getDeviceZoneStatus(theDevice, theZone);
    }

    public PairingState getPairingState(DeviceGroup theDevice, ZoneId theZone) {
        return getDeviceZoneStatus(theDevice, theZone);
    }

    public void setUpdateConfig(PlaybackListener theListener) {
        controller.setZoneListener(theListener);
    }

    public void setZoneInfo(ZoneId theZone, ErrorType theError) {
        // getZoneInfo and getLastError read back through getZoneError for the same index.
        controller.setZoneError(getZoneIndex(theZone), theError);
    }

    public ErrorType getLastError(ZoneId theZone) {
        return getZoneInfo(theZone);
    }

    public void handleOperationTimeout() {
        stopPlayerService();
    }

    public void setStringInt(String theSession, int theVolume) {
        controller.setVolumeOf(theSession, theVolume);
    }

    public int getPendingOperationCount() {
        return controller.countAllAttemptingZones();
    }

    public void addStateCallback(StateCallback theCallback) {
        registerCallbackHandler(theCallback);
    }

    public void removeStateCallback(StateCallback theCallback) {
        setCallbackHandler(theCallback);
    }

    public void sendPlay(DeviceGroup theDevice) {
        updateDevice(theDevice);
    }

    public void sendPause(DeviceGroup theDevice) {
        addDevice(theDevice);
    }

    public void sendNext(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        controller.syncPreset(theDevice);
    }

    public void setTriple(String theCategory, String theAction, String theLabel, int theValue) {
        // The four-argument setFourChannelGroup overload and logAnalyticsEvent reach this same
        // trackEvent call.
        controller.trackEvent(theCategory, theAction, theLabel, theValue);
    }

    public void setFourChannelGroup(String theCategory, String theAction, String theLabel, int theValue) {
        // Overload resolution picks this version when the fourth argument is an int; with four
        // Strings the surround version above runs instead.
        setTriple(theCategory, theAction, theLabel, theValue);
    }

    public List<DeviceGroup> getZoneDevices(ZoneId theZone) {
        return getDevicesForZone(theZone);
    }

    public void addListener(EventListener theListener) {
        addEventListener(theListener);
    }

    /**
     * The saved speaker groups.
     */
    public List<DeviceGroup2> getGroups() {
        return controller.getGroups();
    }

    /**
     * False once the maximum number of saved groups (20) is reached.
     */
    public boolean canSaveGroups() {
        return controller.canAddGroup();
    }

    /**
     * Whether the external-source session is shown (set by setExternalSourceEnabled).
     */
    public boolean isExternalSourceShown() {
        return controller.hasFlag64();
    }

    /**
     * The device's MCU version as {major, minor}; null when the device is unknown.
     */
    public int[] getMcuVersion(String deviceId) {
        return controller.getMcuVersionInts(deviceId);
    }

    /**
     * The capability bits the device announced, "" when it is unknown.
     */
    public String getCapabilities(String deviceId) {
        return controller.getCapabilityText(deviceId);
    }

    /**
     * This phone's Wi-Fi MAC address, "" when there is none.
     */
    public String getMacAddress() {
        Context context = controller.getContext();
        // A null context from the singleton gives the empty string without touching WifiManager.
        if (context == null) {
            return "";
        }
        // The system service is fetched from the application context, and each step (WifiManager,
        // WifiInfo, MAC text) is null-checked, so any missing piece also gives the empty string.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String mac = info != null ? info.getMacAddress() : null;
        return mac != null ? mac : "";
    }

    /**
     * The name of the input channel last set for redistribution (line-in), or null.
     */
    public String getInputChannels() {
        return controller.getSessionKey();
    }

    /**
     * Unpairs the zone: its control channel is closed and the zone goes back to not paired (zone
     * 0 to searching).
     */
    public void unpair(ZoneId theZone) {
        controller.unpairZone(getZoneIndex(theZone));
    }

    /**
     * Stops the device's line-in redistribution.
     */
    public void requestStopRedistribution(DeviceGroup theDevice) throws DeviceGroup.GroupException {
        connectDevice(theDevice);
    }

    /**
     * Pauses the session with this id on its primary device. The outcome reaches the StateCallbacks
     * (STATE_RTC_PAUSE_SUCCEED or STATE_RTC_PAUSE_FAILED); the result callback is not called.
     */
    public void pauseSession(String sessionId, ResultCallback theCallback) {
        PlayFiSession session = findSession(sessionId);
        // Both a matching session and a non-null master are required; sendPause then reaches the
        // singleton's refreshSettings through addDevice.
        if (session != null && session.getMaster() != null) {
            sendPause(session.getMaster());
        }
    }

    /**
     * Puts the session's volume back to where it was before its last change.
     */
    public void setMasterVolume(String sessionId) {
        PlayFiSession session = findSession(sessionId);
        if (session != null) {
            session.resetVolumeToPrevious();
        }
    }

    private PlayFiSession findSession(String sessionId) {
        // A null id returns null without scanning; otherwise the first session in getSessionList
        // order whose id equals the argument wins, so a later duplicate id is never returned.
        if (sessionId != null) {
            for (PlayFiSession session : controller.getSessionList()) {
                if (sessionId.equals(session.getSessionId())) {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * The devices of the external-source session, null when there is none.
     */
    public List<DeviceGroup> getSessionDeviceGroups() {
        PlayFiSession session = controller.getExternalSession();
        // getSortedDevices is only called when an external session exists.
        return session != null ? session.getSortedDevices() : null;
    }

    /**
     * True unless the zone is streaming.
     */
    public boolean isZoneIdle(ZoneId theZone) {
        // Any state other than PAIRED_CURRENTLY_STREAMING_STATE counts as idle, including a zone
        // that is not paired; a null zone reads index 0.
        return controller.getChannelState(getZoneIndex(theZone)) != ControllerConstants.ControllerState.PAIRED_CURRENTLY_STREAMING_STATE;
    }

    /**
     * The mute flag of the zone with this index (set by setZoneFlag).
     */
    public boolean getZoneFlag(int zoneIndex) {
        // Takes a raw index, not a ZoneId; zoneToIndex or getZoneIndex converts a ZoneId first.
        return controller.isMuted(zoneIndex);
    }

    /**
     * How many speakers (or speaker groups) discovery has found.
     */
    public int getFoundDeviceCount() {
        List<DeviceGroup> devices = getAllDevices();
        // A null list counts as 0; only ZONE_0's compatibility-filtered groups are counted.
        return devices != null ? devices.size() : 0;
    }

    /**
     * Previous track on a remote session's primary device.
     */
    public void sendPrevious(DeviceGroup theDevice) {
        refreshDevice(theDevice);
    }

    /**
     * Sends the Alexa 3PDA certificate signing request on the zone's control channel.
     */
    public void sendCertificateSigningRequest(ZoneId theZone) {
        // Each call starts a new thread and returns at once; the zone index is computed on the
        // caller's thread, and the task gets the singleton and that index.
        new Thread(new AlexaCertificateSigningTask(controller, getZoneIndex(theZone))).start();
    }

    /**
     * True on Amazon devices, whose Wi-Fi is set in the general wireless settings.
     */
    public boolean useWirelessSettings() {
        return controller.isAmazonDevice();
    }

    /**
     * An analytics event (category, action, label, value), for example ("Deezer", "entry",
     * packageName, zoneSetting).
     */
    public void logAnalyticsEvent(String theCategory, String theAction, String theLabel, int theValue) {
        controller.trackEvent(theCategory, theAction, theLabel, theValue);
    }

    /**
     * Zone state answers (the 3PDA certificate and device configuration) reach this listener.
     */
    public void addListener(ZoneStateListener theListener) {
        // Adds through the singleton's addListener overload, while removeListener below removes
        // through removeCallback.
        controller.addListener(theListener);
    }

    public void removeListener(ZoneStateListener theListener) {
        controller.removeCallback(theListener);
    }
}
