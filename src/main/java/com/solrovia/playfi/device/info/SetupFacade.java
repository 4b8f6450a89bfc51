package com.solrovia.playfi.device.info;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiCallback;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;

import java.util.List;

/**
 * Class that handles the Wifi and router connection functionality during the setup process.
 */
public class SetupFacade {
    private static class InstanceHolder {private static final SetupFacade instance = new SetupFacade();}

    private SetupFacade(){}

    /**
     * Returns an instance of this class.
     *
     * @return this class instance.
     */
    public static SetupFacade getInstance() {
        return SetupFacade.InstanceHolder.instance;
    }

    private PlayFiSetupManager owner = PlayFiSetupManager.getInstance();

    /**
     * Call this function in the onCreate() function of the activity that will be running the Wifi (router) setup functionality.
     *
     * @param context {@code Context} within which to initialize resources.
     */
    public void initialize(final Context context) {

        owner.setContext(context);
    }

    /**
     * Call this function to connect to a hidden router.
     *
     * @param ssid      {@code String} representing the ssid of the router to connect to.
     * @param password  {@code String} representing the password of the router to connect to.
     * @param security  {@code String} representing the security type of the router to connect to.
     */
    public boolean connectToRouter(final String ssid, final String password, final String security) {

        return owner.testHiddenNetwork(ssid, password, security);
    }

    /**
     * Returns a list of the devices currently broadcasting a service set identifier (SSID) that can be connected to during the Wifi (router) setup process.
     *
     * @return Returns a list of {@code SetupNetwork} objects representing the scan results of the broadcasting PlayFi device signals.
     */
    public java.util.List<SetupNetwork> getBroadcastingNetworks() {

        return owner.getSetupDevices();
    }

    /**
     * Returns the service set identifier (SSID) of the network the application is currently associated with.
     *
     * @return Returns a {@code String} representing the current SSID.
     */
    public String getCurrentBssid() {

        return owner.getSsid();
    }

    /**
     * Returns a list of the routers currently broadcasting a service set identifier (SSID) that can be connected to during the Wifi (router) setup process.
     *
     * @return Returns a list of {@code RouterInfo} objects representing the scan results of the broadcasting router signals.
     */
    public List<RouterInfo> getRouters() {

        return owner.getRouters();
    }

    /**
     * Returns the latest list of detected {@code SetupNetwork} objects, if available.
     *
     * @return Returns a list of detected {@code SetupNetwork} objects.
     */
    public List<SetupNetwork> getSetupNetworks() {

        return owner.getDevices();
    }

    /**
     * Returns a list of the routers retrieved from the router's ssid selection page.
     *
     * @return {@code List<WifiNetworkInfo>} representing the router networks list.
     */
    public List<WifiNetworkInfo> getRouterNetworks() {

        return owner.getNetworks();
    }

    /**
     * Returns a list of the devices found by the sdk.
     *
     * @return  Returns a list of DeviceGroups representing the devices found by the sdk.
     */
    public List<DeviceGroup> getSolroviaDevices() {

        return owner.getSetupFinishedDevices();
    }

    /**
     * Returns the router signal we're currently trying to connect with.
     *
     * @return Returns the currently selected {@code WifiNetworkInfo} object, representing the router network we're trying to connect to.
     */
    public WifiNetworkInfo getSelectedRouterNetwork() {

        return owner.getCurrentNetwork();
    }

    /**
     * Returns whether we're ready to set up a connection with an available Solrovia device, after the process completes for connecting to the router.
     *
     * @return Boolean that specifies whether we're ready to connect to a Solrovia device.
     */
    public boolean isSetupComplete() {

        return owner.isWifiSwitched();
    }

    /**
     * Returns the device we're currently trying to connect with.
     *
     * @return A {@code DeviceGroup} representing the selected device that we're trying to connect with.
     */
    public DeviceGroup getSelectedDevice() {

        return owner.getCurrentDevice();
    }

    /**
     * Returns flag specifying whether the user selected a hidden network to connect to.
     *
     * @return Boolean representing whether the user selected a hidden network.
     */
    public boolean isHiddenNetworkSelected() {

        return owner.isSsidChanged();
    }

    /**
     * Returns flag specifying whether the user is ready to connect to a solrovia network to set up new Wifi (router) settings.
     *
     * @return Boolean specifying whether the user is ready to begin configuration to switch the Wifi (router) setup settings.
     */
    public boolean isSolroviaNetworkReady() {

        return owner.isConfigured();
    }

    /**
     * Clears the list of available routers.
     */
    public void clearRouterList() {
        owner.connectToNetwork();
    }

    /**
     * Clears the list of available devices.
     */
    public void clearDeviceList() {
        owner.saveSsid();
    }

    /**
     * Call this function to start or restart the Wifi (router) setup functionality.
     */
    public void startSetup() {

        // Clear the setup state
        owner.clearSetupState();

        // Start the wifi scanner thread
        owner.startWifiScannerThread();
    }

    /**
     * Returns the status of the wireless connectability test on the phone. See {@link com.solrovia.playfi.device.info.TestStatus}.
     *
     * @return Returns the status of the wireless connectability test, specified by {@link com.solrovia.playfi.device.info.TestStatus}.
     */
    public TestStatus getTestStatus() {
        return owner.getTestState();
    }

    /**
     * Call this function to restart the Wifi (router) setup process. The setup state information is cleared and the wifi scanner is stopped.
     */
    public void restartSetup() {
        // Clear the setup state
        owner.clearSetupState();

        owner.stopWifiScanner();
    }

    /**
     * Call this function to end the Wifi (router) setup process. The setup manager is reset and the setup is restarted.
     */
    public void resetSetup() {
        // Clear the setup state
        owner.reset();

        restartSetup();
    }

    /**
     * Returns whether the phone is connected to a Play-Fi device's setup network instead of a router.
     *
     * @return Boolean representing the state reported by the setup manager.
     */
    public boolean isOnWrongNetwork() {

        return owner.isConnectedToPlayFiSsid();
    }

    /**
     * Adds a {@code PlayFiCallback} to monitor for events during the setup process.
     *
     * @param callback {@code PlayFiCallback} to add.
     */
    public void addListener(PlayFiCallback callback) {

        owner.removeCallback(callback);
    }

    /**
     * Removes a {@code PlayFiCallback} from the callback list.
     *
     * @param callback {@code PlayFiCallback} to remove from the callback list.
     */
    public void removeListener(PlayFiCallback callback) {

        owner.checkWifiSwitch(callback);
    }

    /**
     * Call this function to associate the phone connecting to an available Solrovia device that is broadcasting a setup signal.
     *
     * @param setupNetwork  {@code SetupNetwork} object representing the Solrovia device that we want to connect to complete Wifi (router) setup.
     * @param enable        {@code boolean} that specifies whether we should set this {@code SetupNetwork} object as the current object to be configured with Wifi (router) settings.
     *
     * @return the {@code SetupNetwork} object returned by the setup manager.
     */
    public SetupNetwork selectSetupNetwork(SetupNetwork setupNetwork, boolean enable) {

        return owner.enableSetupForDevice(setupNetwork, enable);
    }

    /**
     * Sets whether the Wifi (router) settings change has taken place.
     *
     * @param setupCompleted {@code boolean} that indicates whether wifi settings change (router setup) has been completed.
     */
    public void setWifiEnabled(boolean setupCompleted) {

        owner.setWifiSwitched(setupCompleted);
    }

    /**
     * Call this function to send the router password to the Wifi (router) setup page.
     * The {@code RouterInfo} object can be obtained through a call to {@link #getRouters()}.
     *
     * @param router    {@link RouterInfo} object to connect to.
     * @param password  {@code String} representing the password of the router signal to connect to.
     *
     * @return {@code boolean} result reported by the setup manager.
     */
    public boolean submitRouterPassword(RouterInfo router, String password) {

        return owner.setupWithRouter(router, password);
    }

    /**
     * Call this function to submit the wireless network service set identifier (ssid), password (passkey), and password type (security) information to the Wifi (router) setup page.
     */
    public boolean submitCredentials(final String SSID, final String passkey, final String security) {

        return owner.setupWithNewNetwork(SSID, passkey, security);
    }

    /**
     * Function to start an active test, to determine whether the phone can connect to the network. The status of the test can be determined by calling {@link #getTestStatus()}.
     *
     * @param deviceNetwork {@code SetupNetwork} object to test connection with via WPS.
     *
     * @return {@code boolean} that specifies whether the active test was successfully initiated.
     */
    public boolean connectToNetwork(SetupNetwork deviceNetwork) {
        // Pass through call to setup singleton
        return owner.setupWpsDevice(deviceNetwork);
    }

    /**
     * Call this function to start a thread that monitors the list of available Solrovia devices (as returned by {@link #getSolroviaDevices()}.)
     *
     * @param callback  {@code PlayFiCallback} to be notified when the device discovery process has returned a notable event.
     * @param reset     {@code boolean} indicating whether we should reset the process.
     */
    public void notifyListeners(PlayFiCallback callback, boolean reset) {

        owner.enableDeviceThread(callback, reset);
    }

    /**
     * Function to set the currently selected router network that we will attempt to connect with. The list of available router networks
     * can be found by a call to {@link #getRouterNetworks()}.
     *
     * @param router {@code WifiNetworkInfo} object to attempt to associate with, during the Wifi (router) setup process.
     */
    public void selectRouterNetwork(WifiNetworkInfo router) {

        owner.setCurrentNetwork(router);
    }

    /**
     * Returns the {@code DeviceGroup} corresponding to the selected device, or null if it isn't found.
     *
     * @param devices {@code java.util.List} of {@code DeviceGroup} objects to iterate through for an existing match to the selected device.
     *
     * @return Returns the {@code DeviceGroup} object representing the selected device, or null if it isn't found.
     */
    public DeviceGroup findSelectedDevice(java.util.List<DeviceGroup> devices) {

        return owner.findConnectedDevice(devices);
    }

    /**
     * Function to set the currently connected device.
     *
     * @param device {@code DeviceGroup} object to attempt to associate with.
     */
    public void selectDevice(DeviceGroup device) {

        owner.setCurrentDevice(device);
    }

    /**
     * Function to start a thread that monitors the list of available routers.
     *
     * @param listener      {@code PlayFiCallback} to be notified when the router discovery process has returned a notable event.
     */
    public void notifyListener(PlayFiCallback listener) {

        owner.connectDevice(listener);
    }

    /**
     * Function to set whether we have entered Wifi (router) setup mode.
     *
     * @param isConfigured {@code boolean} specifying whether we are ready to start Wifi (router) setup.
     */
    public void setScanning(boolean isConfigured) {

        owner.setConfigured(isConfigured);
    }

}
