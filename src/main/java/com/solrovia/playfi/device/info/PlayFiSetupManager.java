/*
 * Drives Play-Fi device setup on Android: Wi-Fi scan results become a list of candidate devices,
 * the caller selects devices and a home network, and the phone then joins each selected device's
 * access point, checks the link over HTTP and posts the home network's credentials. One instance
 * from getInstance keeps the shared state, much of it in static fields: scanned devices, selection
 * flags, routers, added network ids and form fields. setContext must run first, since the Wi-Fi
 * calls rely on the Context and WifiManager it stores. setupWithRouter or setupWithNewNetwork
 * prepares the data and starts SetupUtilityThread, which steps each device through its SetupState
 * values once per second.
 */
package com.solrovia.playfi.device.info;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiCallback;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.sdk.controller.ZoneId;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.HttpVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton that holds the state of nearby Wi-Fi networks and of the Play-Fi devices
 * awaiting setup, and drives the setup process.
 */
class PlayFiSetupManager {

    /**
     * Network ID of the target network.
     */
    private int setupNetId;

    /**
     * Current wifi Scanner thread.
     */
    private WifiScanningThread wifiScannerThread;

    /**
     * Whether the Wi-Fi network was switched.
     */
    private boolean wifiSwitched;

    /**
     * Thread refreshing the router list.
     */
    private Thread switchThread;

    /**
     * Thread running the device setup steps.
     */
    private SetupUtilityThread setupThread;

    /**
     * Has setup finished.
     */
    private boolean setupFinished;

    /**
     * Devices selected for setup.
     */
    static List<SetupNetwork> setupDevices;

    /* Application Context */
    Context context;

    /* Wifi Manager */
    private WifiManager wifiManager;

    /* Callbacks registered for the router list refresh */
    final List<PlayFiCallback> pendingCallbacks;

    /* Is wifi scanner running */
    private boolean scannerRunning;

    /* Saved SSID */
    private String ssid;

    /* Current WiFi Network */
    WifiNetworkInfo currentNetwork;

    /**
     * Configured flag.
     */
    private boolean configured;

    /**
     * Play-Fi devices found in the last scan.
     */
    private static List<SetupNetwork> devices;

    /**
     * Whether setup is enabled for each device, keyed by BSSID without colons.
     */
    private static HashMap<String, Boolean> deviceEnabledMap;

    /**
     * List of routers we found last scanned.
     */
    private static List<RouterInfo> routers;

    /**
     * List of network ids added and needs removal later (used on device connection).
     */
    private static List<Integer> netIdsToRemove;

    /**
     * List of wifi scan results from last scan performed.
     */
    private static List<ScanResult> scanResults;

    /**
     * List of wifi setup params that need to be posted to a playfi device that initiates setup.
     */
    private static List<NameValuePair> wifiParams;

    /**
     * List of Wifi network in the vicinity.
     */
    List<WifiNetworkInfo> networks;

    /**
     * List of listeners that needs to be notified of network scanning updates.
     */
    private final List<NetworksListener> listeners;

    /**
     * Check if the network list was already updated.
     */
    boolean listUpdated;

    /**
     * Currently setup device.
     */
    private DeviceGroup currentDevice;

    /**
     * Full list of successfully setup devices.
     */
    private static List<DeviceGroup> setupFinishedDevices;

    /** Any testing in progress should influence this. */
    private TestStatus testState;

    /**
     * PlayFiController sdk.
     */
    private PlayFiController controllerSdk;

    // Handler on the main thread, used for listener notifications.
    private Handler mainHandler;

    /**
     * Tag and prefix for this class's log lines; SetupUtilityThread declares its own pair with the
     * same names, which take precedence inside that thread.
     */
    private final String logTag;

    private final String logPrefix;

    private final int pollIntervalMs;

    private final int maxPollAttempts;

    /**
     * The one and only instance of this class.
     */
    public static PlayFiSetupManager getInstance() {
        // SingletonHolder's field is built when the holder class is first initialised, which
        // happens on the first call here; the JVM runs class initialisation once, so concurrent
        // first calls still receive one shared instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * A WPS setup device if we are in a WPS setup flow.
     */
    private SetupNetwork wpsDevice;

    /**
     * Constructor of this class, use {@link #getInstance()} to instantiate this object.
     */
    private PlayFiSetupManager() {
        logTag = "PlayFiSetup";
        logPrefix = "PlayFiSetupSingleton - ";
        pollIntervalMs = 1000;
        maxPollAttempts = 45;
        // The constructor creates the static lists anew; it only runs from SingletonHolder, so it
        // runs once, while devices, routers and setupDevices stay null until onScanResults,
        // setRouters, the lazy getters or collectSetupDevices fill them.
        SetupLogger.logWarning(logTag, logPrefix + "PlayFiSetupSingleton() object JUST created... should only ever see this once!!!");
        // A synchronized list, because notifyListeners iterates it while holding its lock;
        // iterating such a wrapper must lock it by hand to keep updates from other threads out
        // during the loop.
        listeners = Collections.synchronizedList(new ArrayList<NetworksListener>());
        pendingCallbacks = new ArrayList<>();
        currentDevice = null;
        testState = TestStatus.NOT_TESTING;
        controllerSdk = PlayFiController.getInstance();
        scanResults = new ArrayList<ScanResult>();
        deviceEnabledMap = new HashMap<String, Boolean>();
        setupFinishedDevices = new ArrayList<DeviceGroup>();
        netIdsToRemove = new ArrayList<Integer>();
        wifiParams = new ArrayList<NameValuePair>();
        // Bound to the main looper, so anything posted through it runs on the UI thread whatever
        // thread called notifyListeners.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /* Collect the selected devices into the setup list and mark them as waiting to connect */
    private int collectSetupDevices() {
        // Builds a new list on every call, so a previous run's setupDevices is replaced rather
        // than extended; the selected flag it reads is set by enableSetupForDevice. The returned
        // count of zero makes both setup entry points return false. It needs devices to be
        // non-null, that is, after a scan or a getDevices call.
        setupDevices = new ArrayList<SetupNetwork>();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isSelected()) {
                // Each selected device restarts at WAITING_TO_CONNECT, the state in which
                // SetupUtilityThread joins the device's access point, even if an earlier run left
                // it COMPLETED or FAILURE.
                devices.get(i).setSetupState(SetupState.WAITING_TO_CONNECT);
                setupDevices.add(devices.get(i));
            }
        }
        return setupDevices.size();
    }

    /* Remove the networks that were added to reach the devices */
    private boolean removeAddedNetworks() {
        // Removes every id queued by connectToScanResult and then empties the queue, so a second
        // call does nothing; the removeNetwork results are not checked and the method returns true
        // in every case.
        WifiManager wifiManager = getWifiManager();
        for (int i = 0; i < netIdsToRemove.size(); i++) {
            int currentNetId = netIdsToRemove.get(i);
            SetupLogger.logInfo("temp3", "Removing NetId: " + currentNetId);
            wifiManager.removeNetwork(currentNetId);
        }
        netIdsToRemove.clear();
        return true;
    }

    /* Update the current list of devices that have completed setup so far */
    final int updateSetupFinishedDeviceList(){
        // Matches each device in setupDevices against the zone 0 groups reported by the controller
        // SDK and rebuilds setupFinishedDevices from the hits, returning how many were found. A
        // group matches when its first device name contains the setup id cut before its first dot,
        // compared case-insensitively. Example: the id "A1B2C3.local" becomes "a1b2c3" and matches
        // a group whose first name is "Speaker-A1B2C3".
        int count = 0;
        try {
            List<DeviceGroup> deviceGroups = controllerSdk.getZoneDevices(
                    ZoneId.ZONE_0, false);
            // Clearing happens before setupDevices is read, so if setupDevices is null the
            // NullPointerException caught below leaves an empty list and a count of zero.
            setupFinishedDevices.clear();
            int length = setupDevices.size();
            if(deviceGroups != null) {
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < deviceGroups.size(); j++) {
                        DeviceGroup currentGroup = deviceGroups.get(j);
                        if (currentGroup != null) {
                            String currentDeviceId = "";
                            if(currentGroup.getDeviceNames().size() > 0){
                                currentDeviceId = currentGroup.getDeviceNames().get(0);
                            }
                            String beingSetupId = setupDevices.get(i).getId();
                            SetupLogger.logWarning(logTag, "before beingSetupId = " + beingSetupId);
                            if(beingSetupId.contains(".")){
                                beingSetupId = beingSetupId.substring(0, beingSetupId.indexOf("."));
                            }
                            SetupLogger.logWarning(logTag, "after beingSetupId = " + beingSetupId);
                            if (currentDeviceId.toLowerCase().contains(beingSetupId.toLowerCase())) {
                                setupFinishedDevices.add(deviceGroups.get(j));
                                count++;
                                // Only the first matching group is taken for each setup device;
                                // the outer loop also stops early once every setup device has
                                // found a match.
                                break;
                            }
                        }
                    }
                    if (count == length) {
                        break;
                    }
                }
            }
        } catch (NullPointerException npe) {
            // A null anywhere in the SDK data ends the matching; the count reached so far is
            // returned and setupFinishedDevices keeps the groups already added.
            SetupLogger.logException(logTag, logPrefix + "NullPointerException in updateSetupFinishedDeviceList", npe);
        }
        return count;
    }

    /* Enable the setup wifi network */
    final boolean enableSetupNetwork(){
        SetupLogger.logWarning("temp3", "enableTheSetupNetwork - netId: " + setupNetId);
        // Passing true asks the system to disable the other configured networks while it connects,
        // so the phone is steered to the network saved in setupNetId.
        boolean enabled = getWifiManager().enableNetwork(setupNetId, true);
        return enabled;
    }

    /* Address of the device's setup access point; the system property playfi.setup.address points it elsewhere */
    static String getSetupAddress() {
        // The fallback applies when the system property is unset; both the connection check and
        // the credentials post build their URLs from this one address.
        return System.getProperty("playfi.setup.address", "192.168.0.1");
    }

    /* Check that the device's connection text can be read, i.e. we are connected to the device */
    private boolean checkConnectionText() {
        SetupLogger.logDebug("temp3", "getConnectionStatus()!!");
        String aLine, line = "";
        BufferedReader bufferedReader = null;
        HttpURLConnection urlConnection = null;
        try {
            // Reads the whole body of connection_text.txt and keeps only its last line; the device
            // counts as reached only when that line contains the fixed marker tested at the end.
            URL url = new URL("http://" + getSetupAddress() + "/connection_text.txt");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Only the connect phase is limited, to 3 seconds; no read timeout is set on this
            // connection.
            urlConnection.setConnectTimeout(3000);
            urlConnection.connect();
            bufferedReader =  new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((aLine = bufferedReader.readLine()) != null) {
                line = aLine;
            }
            bufferedReader.close();
        } catch (MalformedURLException e) {
            SetupLogger.logException(logTag, logPrefix + "MalformedURLException while getting connection_text.txt", e);
            return false;
        } catch (SocketTimeoutException e) {
            SetupLogger.logError(logTag, logPrefix + "SocketTimeoutException when getting connection_text.txt, probably not connected");
        } catch (IOException e) {
            SetupLogger.logError(logTag, logPrefix + "IOException while getting connection_text.txt. Most likely since we are not connected");
            return false;
        } finally {
            // The reader may already be closed by the try body; closing again has no effect and
            // any exception is ignored, and disconnect releases the connection on every path.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        SetupLogger.logDebug("temp3", "finished checking getConnectionStatus");

        // The marker has to be in the last line of the body; a missing file, an empty body or
        // different text all give false.
        if(line.contains("Ae86RX79")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Derives the id of the device being joined from the SSID stored by saveSsid, by removing the
     * PlayFiDevice or PlayFi2Device name and then any quotes; any other SSID leaves the id empty.
     * Example: "PlayFiDeviceA1B2C3.2" becomes "A1B2C3.2", and the dot makes it keep its first six
     * characters, "A1B2C3". findConnectedDevice and isDeviceConnected compare group labels and ids
     * against this value.
     */
    private String getCurrentDeviceId() {
        String currentTempSsid = getSavedSsid();
        String id = "";

        // No saved SSID gives an empty id straight away.
        if (currentTempSsid == null || currentTempSsid.length() == 0) {
            return id;
        }

        if (currentTempSsid.contains("PlayFiDevice")) {
            id = currentTempSsid.replace("PlayFiDevice", "");
        } else if (currentTempSsid.contains("PlayFi2Device")) {
            id = currentTempSsid.replace("PlayFi2Device", "");
        }
        if (id.contains(".")) {
            id = id.substring(0, 6);
        }
        id = id.replaceAll("\"", "");
        return id;
    }

    /* Post the Wi-Fi parameters to the device */
    private void postSetupData() {
        // Reset first so that a failed post leaves the flag false, which keeps SetupUtilityThread
        // in SENDING_WIFI_DATA so it posts again on the next tick until the state times out.
        setupDataPosted = false;
        cz.msebera.android.httpclient.client.HttpClient httpClient = new cz.msebera.android.httpclient.impl.client.DefaultHttpClient();
        // The protocol version is set on the client before the request is created, so this request
        // goes out as HTTP/1.1.
        httpClient.getParams().setParameter(
                "http.protocol.version", HttpVersion.HTTP_1_1);
        cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase httpPost = new cz.msebera.android.httpclient.client.methods.HttpPost(
                "http://" + getSetupAddress() + "/cgi-bin/upload.cgi");
        try {
            // Sends wifiParams, filled by buildWifiParams or buildRouterParams, as a UTF-8
            // url-encoded form; those fields must be built before setup starts or the device
            // receives an empty or stale form.
            httpPost.setEntity(new cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity(wifiParams,
                    "UTF-8"));
            cz.msebera.android.httpclient.HttpResponse response = httpClient.execute(httpPost);
            // The response status is not inspected, so any reply counts as posted; consuming the
            // entity reads the body to its end before the client is shut down.
            cz.msebera.android.httpclient.util.EntityUtils.consume(response.getEntity());
            setupDataPosted = true;
        } catch (IOException ioe) {
            SetupLogger.logException(logTag, logPrefix + "IOException while posting setup data", ioe);
        } finally {
            // A new client is created per call and its connection manager is shut down here on
            // both success and failure, so no sockets outlive the call.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /* Whether the last postSetupData call reached the device */
    private boolean setupDataPosted;

    private void startSetupThread(){
        // Called once the setup loop ends without being stopped; the SetupNetworkConnector
        // receives this manager and does its work on a new thread, so the caller does not wait for
        // it.
        new Thread(new SetupNetworkConnector(this)).start();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Class methods


    /**
     * Current hidden network test state.
     */
    TestStatus getTestState() {
        // testHiddenNetwork resets this to NOT_TESTING on entry and moves it to CONNECTING once
        // the network is enabled; clearSetupState resets it as well.
        return this.testState;
    }

    /**
     * Stop the wifi networks scanner.
     */
    synchronized void stopWifiScanner() {
        // Synchronized with startWifiScannerThread so a stop and a start cannot interleave;
        // clearing the reference lets the next start create a fresh scanner. With no scanner
        // present nothing happens, and scannerRunning keeps its value.
        SetupLogger.logWarning(logTag, logPrefix + "terminateWifiScanner called!");
        if (wifiScannerThread != null) {
            this.scannerRunning = false;
            wifiScannerThread.terminate();
            wifiScannerThread = null;
        }
    }

    /**
     * Get a list of routers.
     * @return List of routers.
     */
    List<RouterInfo> getRouters() {
        // Created lazily so callers never get null; setRouters replaces the list and clearRouters
        // empties it in place.
        if (routers == null) {
            routers = new ArrayList<RouterInfo>();
        }
        return routers;
    }

    /**
     * Get a list of wifi networks scanned.
     * @return List of wifi networks.
     */
    List<SetupNetwork> getDevices() {
        // Created lazily so callers never get null; onScanResults replaces this list with a new
        // one on each scan rather than editing it.
        if(devices == null) {
            devices = new ArrayList<SetupNetwork>();
        }
        return devices;
    }

    /**
     * Get a list of networks.
     * @return List of networks.
     */
    List<WifiNetworkInfo> getNetworks(){
        // Can return null, since this class never creates the list; reset only clears it when it
        // exists.
        return networks;
    }

    /**
     * Gets the list of setup finished devices.
     * @return List of devices.
     */
    List<DeviceGroup> getSetupFinishedDevices() {
        List<DeviceGroup> deviceGroups;
        // In a WPS flow only wpsDevice is looked for, using the same id cut as
        // updateSetupFinishedDeviceList; a match replaces the list with that single group, and no
        // match returns the list unchanged. Otherwise the list is rebuilt from setupDevices unless
        // listUpdated is true, in which case the cached list is returned. The returned list is the
        // shared static one, so callers see later rebuilds.
        if(wpsDevice != null) {
            deviceGroups = controllerSdk.getZoneDevices(ZoneId.ZONE_0, false);
            if(deviceGroups != null) {
                for (int i = 0; i < deviceGroups.size(); i++) {
                    DeviceGroup currentGroup = deviceGroups.get(i);
                    if (currentGroup != null) {
                        String currentDeviceId = "";
                        if(currentGroup.getDeviceNames().size() > 0){
                            currentDeviceId = currentGroup.getDeviceNames().get(0);
                        }
                        SetupLogger
                                .logVerbose(logTag, logPrefix + "getListOfPlayFiDevicesThatHaveCompletedSetup - mTheWpsSetupDevice: " + wpsDevice.getId() + ", currentDeviceId: " + currentDeviceId);

                        String beingSetupId = wpsDevice.getId();
                        SetupLogger.logWarning(logTag, "before beingSetupId = " + beingSetupId);
                        if(beingSetupId.contains(".")){
                            beingSetupId = beingSetupId.substring(0, beingSetupId.indexOf("."));
                        }
                        SetupLogger.logWarning(logTag, "after beingSetupId = " + beingSetupId);

                        if (currentDeviceId.toLowerCase().contains(beingSetupId.toLowerCase())) {
                            setupFinishedDevices.clear();
                            setupFinishedDevices.add(deviceGroups.get(i));
                            break;
                        }
                    }
                }
            }
        } else if (!listUpdated) {
            updateSetupFinishedDeviceList();
        }
        return setupFinishedDevices;
    }

    //////
    // WIFI stuff
    //////////////////////////////////////
    public String getSavedSsid() {
        // Never returns null, so callers can test the length directly.
        return (this.ssid != null) ? this.ssid : "";
    }

    public WifiNetworkInfo getCurrentNetwork(){
        return this.currentNetwork;
    }
    
    public DeviceGroup getCurrentDevice(){
        return this.currentDevice;
    }

    /**
     * Get current wifi manager.
     * @return {@see WifiManager}
     */
    WifiManager getWifiManager() {
        // Null until setContext has run.
        return this.wifiManager;
    }

    // Whether the current network's SSID is absent from the scanned networks.
    public boolean isNetworkNew() {
        // Compares the chosen network's SSID exactly, case included, with every scanned network;
        // true when none matches, which includes an empty list. Both networks and currentNetwork
        // must be set. connectToNetwork sends the HIDDEN flag when this is true.
        boolean newNetwork = true;
        for (WifiNetworkInfo singleNetwork : networks) {
            if (singleNetwork.getSsid().equals(currentNetwork.getSsid())) {
                newNetwork = false;
            }
        }
        return newNetwork;
    }
    
    public boolean isSsidChanged() {
        // Returns true when the phone is on no SSID or on one that differs, ignoring case, from
        // currentNetwork; the quotes Android adds around SSIDs are removed first, so "\"Home\""
        // matches a chosen "home". notChanged holds true exactly in the differing case.
        boolean notChanged = false;
        String SSIDRaw = getSsid();
        String SSID = SSIDRaw.replaceAll("\"", "");
        if (SSID == null || SSID.length() == 0) {
            return true;
        }
        if (!SSID.equalsIgnoreCase(currentNetwork.getSsid())) {
            notChanged = true;
        }
        return notChanged;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isWifiSwitched() {
        return this.wifiSwitched;
    }

    boolean isScannerRunning() {
        return this.scannerRunning;
    }

    public synchronized void connectToNetwork() {
        // Encodes the SSID and password with RouterHttpClient.urlEncode and hands them, with the
        // security label and hidden flag, to a CredentialsSender on a new thread, so this returns
        // before anything is sent. currentNetwork must be set beforehand.
        String escapedSsid = RouterHttpClient.urlEncode(currentNetwork.getSsid());
        String escapedPassword = RouterHttpClient.urlEncode(currentNetwork.getPassword());
        String securityString = currentNetwork.getSecurityType().getLabel();
        // WEP is sent as WEP_SHARED, the same label buildWifiParams and buildRouterParams use for
        // the device form.
        if (currentNetwork.getSecurityType() == SecurityType.WEP) {
            securityString = "WEP_SHARED";
        }

        String hiddenString = "";
        // An SSID that did not show up in the scan is flagged HIDDEN; a scanned one is sent with
        // an empty flag.
        if (isNetworkNew()) {
            hiddenString = "HIDDEN";
        }
        new Thread(new CredentialsSender(this, escapedSsid, escapedPassword, securityString, hiddenString)).start();
    }

    public void saveSsid() {
        // Keeps the raw SSID of the current connection, quotes included when the platform adds
        // them; getCurrentDeviceId later reads it through getSavedSsid.
        ssid = getSsid();
    }

    synchronized void startWifiScannerThread() {
        SetupLogger.logWarning(logTag, logPrefix + "startWifiScannerThread called!");
        // Starts a scanner only when none is recorded and the flag is clear, so repeated calls
        // while scanning do nothing.
        if (!isScannerRunning() && wifiScannerThread == null) {
            wifiScannerThread = new WifiScanningThread(context);
            Thread th = new Thread(wifiScannerThread);
            // Priority 3 is below Thread.NORM_PRIORITY, which is 5, so scanning yields to
            // normal-priority threads.
            th.setPriority(3);
            th.start();
            this.scannerRunning = true;
        }
    }

    private void notifyListeners(List<SetupNetwork> networks) {
        // Each non-null listener gets its own ListenerNotifier posted to the main thread, so
        // listeners run later and on the UI thread. All of them receive the same list object; the
        // next onScanResults replaces devices with a new list, though clearSetupState empties it
        // in place.
        synchronized (listeners) {
            for (NetworksListener listener : listeners) {
                if (listener != null) {
                    mainHandler.post(new ListenerNotifier(this, listener, networks));
                }
            }
        }
    }

    /* Cleanup the setup process states, like list of listeners and pending callbacks */
    void reset() {
        // Drops listener and callback registrations and the chosen network, but keeps scanned
        // devices, routers and setup progress, which clearSetupState handles.
        listeners.clear();
        pendingCallbacks.clear();
        if (this.networks != null) {
            this.networks.clear();
        }
        wifiSwitched = false;
        currentNetwork = null;
    }

    /**
     * Clean the list of routers.
     */
    void clearRouters() {
        if (routers != null) {
            routers.clear();
        }
    }

    boolean isConnectedToPlayFiSsid() {
        // Substring tests, so the quotes around the SSID do not matter; the names checked are the
        // same set isPlayFiSsid accepts.
        WifiManager connectionManager = this.getWifiManager();
        WifiInfo connectionInfo = connectionManager.getConnectionInfo();
        String ssid = connectionInfo.getSSID();
        if (ssid == null) {
            return false;
        }
        // check if connected to PlayFi network
        if (ssid.contains("SolroviaBishop") || ssid.contains("SolroviaDeckard") || ssid.contains("PlayCastSpeaker")
                || ssid.contains("PlayCastReceiver") || ssid.contains("PlayFiSpeaker") || ssid.contains("PlayFiReceiver")
                || ssid.contains("PlayFiDevice") || ssid.contains("PlayFi2Device")) {
            return true;
        } else {
            return false;
        }
    }

    List<SetupNetwork> getSetupDevices() {
        return setupDevices;
    }

    String getBssid() {
        WifiManager connectionManager = this.getWifiManager();
        WifiInfo connectionInfo = connectionManager.getConnectionInfo();
        // Raw value from the current connection info, with no formatting applied.
        String rawBSSID = connectionInfo.getBSSID();

        return rawBSSID;
    }

    String getSsid() {
        WifiManager connectionManager = this.getWifiManager();
        WifiInfo connectionInfo = connectionManager.getConnectionInfo();
        // Raw value, possibly wrapped in quotes; isSsidChanged and isConnectedToSsid strip them
        // before comparing.
        String rawSsid = connectionInfo.getSSID();

        return rawSsid;
    }

    /** Whether the password can be encoded as ISO-8859-1. */
    private synchronized boolean isLatin1(String password) {
        // A new encoder per call, since CharsetEncoder instances keep state between calls;
        // canEncode returns true for an empty string.
        CharsetEncoder enc = Charset.forName("ISO-8859-1").newEncoder();
        return enc.canEncode(password);
    }

    /** Whether the key contains only hex characters. */
    private synchronized boolean isHexString(String keyString) {
        // Upper-casing first lets lowercase hex through, so "0a1B" is accepted; an empty string
        // also returns true, leaving length rules to the callers.
        String key = keyString.toUpperCase();
        for (int i = 0; i < key.length(); i++) {
            if ("0123456789ABCDEF".indexOf(key.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    boolean testHiddenNetwork(String security, String ssid, String psk) {
        // Checks a network the user named and then tests it on another thread: true means the test
        // was started, not that the network works. The state is reset to NOT_TESTING first, so
        // every early false return leaves it there.
        setTestState(TestStatus.NOT_TESTING);
        SetupLogger.logWarning("temp3", "Entered testTheHiddenNetwork - Security: " + security + ", SSID: " + ssid);
        if (security == null || ssid == null) {
            return false;
        }
        if (psk == null) {
            psk = "";
        }
        RouterInfo originalRouter = null;
        List<RouterInfo> currentRouters = getRouters();
        // The router marked as currently connected in the last router list is remembered so the
        // tester can go back to it; when none is marked, originalNetId stays -1.
        for (int i = 0; i < currentRouters.size(); i++) {
            if (currentRouters.get(i).isCurrentlyConnected()) {
                originalRouter = currentRouters.get(i);
                SetupLogger.logWarning("temp3", "Original Router: " + originalRouter.toString());
                break;
            }
        }
        int originalNetId = -1;
        if (originalRouter != null) {
            originalNetId = getNetworkIdForSsid(context, originalRouter.getSsid());
        }
        SetupLogger.logWarning("temp3", "Original NetID: " + originalNetId);
        if (! isValidPassword(security, psk)) {
            return false;
        }
        // An existing configuration for the SSID is reused; only an unknown SSID is added, and
        // then as a hidden network.
        int netId = getNetworkIdForSsid(context, ssid);
        if (netId == -1) {
            netId = addHiddenNetwork(context, security, ssid, psk);
        }
        SetupLogger.logWarning("temp3", "NetID: " + netId);
        // addNetwork reports failure with -1, so a negative id ends the test before anything is
        // enabled.
        if (netId < 0) {
            return false;
        }

        setTestState(TestStatus.CONNECTING);
        // true makes the system disable other networks while it tries this one;
        // HiddenNetworkTester receives both the test id and the original id.
        getWifiManager().enableNetwork(netId, true);
        new Thread(new HiddenNetworkTester(this, netId, originalNetId)).start();
        return true;
    }

    boolean supportsDualBand(String temp) {
        // Only SSIDs containing PlayFi2Device report true; null and the other known device names
        // report false, and unknown names are logged as errors and also get false. Example:
        // "PlayFi2DeviceA1B2C3" gives true, "PlayFiSpeakerA1B2C3" gives false.
        if (temp == null) {
            return false;
        }
        if (temp.contains("PlayCastSpeaker") || temp.contains("PlayCastReceiver") || temp.contains("SolroviaBishop") || temp.contains("SolroviaDeckard")
                || temp.contains("PlayFiSpeaker") || temp.contains("PlayFiReceiver") || temp.contains("PlayFiDevice")) {
            return false;
        } else if (temp.contains("PlayFi2Device")) {
            return true;
        } else {
            SetupLogger.logError(logTag, logPrefix + "ERROR! SSID for notSetupDeviceSupportsDualBand UNKNOWN! The SSID: " + temp);
            return false;
        }
    }

    private void saveSetupNetwork(String security, String ssid, String psk) {
        // Reuses a configuration with the same SSID or adds a hidden one; the id is kept in
        // setupNetId for enableSetupNetwork, and a failed add leaves -1 there.
        int netId = getNetworkIdForSsid(context, ssid);
        if (netId == -1) {
            netId = addHiddenNetwork(context, security, ssid, psk);
        }
        setupNetId = netId;
        SetupLogger.logWarning("temp3", "saveTheSetupNetwork - netId: " + netId);
    }

    private void buildWifiParams(String security, String ssid, String psk) {
        String securityString = security;
        // contentEquals is an exact match, so labels such as "WEP_SHARED" or "WPA2" pass through
        // unchanged.
        if (security.contentEquals("WEP")) {
            securityString = "WEP_SHARED";
        }
        // Cleared first so fields from an earlier run never reach the device; the form keeps the
        // order hidden, security, ssid, passkey.
        wifiParams.clear();
        // Always flagged HIDDEN here, unlike buildRouterParams, which adds the flag only for the
        // router marked as currently connected.
        wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("hidden", "HIDDEN"));
        wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("security", securityString));
        wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("ssid", ssid));
        // The passkey field is left out when the password is empty, as for an open network.
        if(null != psk && !psk.contentEquals("")){
            wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("passkey", psk));
        }
    }

    void setContext(Context context) {
        // Must be called before any scan, test or setup method; it stores both the Context and the
        // WifiManager that getWifiManager returns.
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    SetupNetwork enableSetupForDevice(SetupNetwork network, boolean value) {
        // Looks the device up by exact BSSID among the last scanned devices. On a match the flag
        // goes into deviceEnabledMap, so onScanResults carries the choice over to later scans, and
        // onto the device, so collectSetupDevices picks it up; the list's own instance is
        // returned. With no match the argument comes back and nothing changes; null gives null.
        // devices must be non-null.
        if (network == null) {
            return null;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getBssid().contentEquals(network.getBssid())) {
                SetupLogger.logDebug("tempSDK", "enableSetupForThisDevice - found device: " + devices.get(i).getBssid());
                deviceEnabledMap.put(devices.get(i).getBssid(), value);
                devices.get(i).setSelected(value);
                return devices.get(i);
            }
        }
        return network;
    }

    void clearScanResults() {
        // Empties the shared scan list in place; the devices built from it are kept.
        scanResults.clear();
    }

    private boolean isConnectedToSsid(String name) {
        // The connected SSID's quotes become spaces and are trimmed away, so "\"PlayFiDeviceA1\""
        // becomes "PlayFiDeviceA1", which must equal name exactly. An exception while reading the
        // SSID, such as a null SSID, leaves it empty and the result false.
        String currentSsid = "";
        try {
            currentSsid = getWifiManager().getConnectionInfo().getSSID();
            currentSsid = currentSsid.replace('"', ' ');
            currentSsid = currentSsid.trim();
        } catch (Exception e) {
            SetupLogger.logException("temp3", "Exception when gathering SSID information, likely due to Wi-Fi disconnection.", e);
            currentSsid = "";
        }
        // Being on the right network is not enough: the HTTP marker check must also pass, so a
        // device that has not started serving its page keeps this false.
        if (currentSsid != null && name != null && name.contentEquals(currentSsid) && checkConnectionText()) {
            return true;
        } else {
            return false;
        }
    }

    String stripColons(String BSSID) {
        // Keeps every character except colons, so "00:11:22:AA:BB:CC" becomes "001122AABBCC";
        // onScanResults uses the result as the deviceEnabledMap key.
        String toReturn = new String();

        for (int i = 0; i < BSSID.length(); i++) {
            if (BSSID.charAt(i) != ':') {
                toReturn = toReturn.concat("" + BSSID.charAt(i));
            }
        }
        return toReturn;
    }

    private void saveRouterNetwork(RouterInfo router, String password) {
        // Treat a missing password as empty.
        if (password == null) {
            password = "";
        }
        // Finds an existing configuration through the router's BSSID; otherwise one is added from
        // the router's scan result with this password, and the resulting id, -1 on failure, is
        // stored in setupNetId.
        int netId = getNetIdForBssid(context, router.getBssid());
        if (netId == -1) {
            netId = addScanNetwork(context, router.getScanResult(), password);
        }
        setupNetId = netId;
    }

    boolean setupWithRouter(RouterInfo router, String password) {
        // Clears wpsDevice so getSetupFinishedDevices takes the multi-device path, and clears
        // setupFinished for the new run. A null router, an invalid password or no selected devices
        // returns false; the form fields are built before the thread starts because its
        // SENDING_WIFI_DATA step posts them.
        wpsDevice = null;
        setupFinished = false;
        if (router == null) {
            return false;
        }
        if (password == null) {
            password = "";
        }
        if (! isValidPassword(router.getSecurityType(), password)) {
            return false;
        }
        if(collectSetupDevices() == 0) return false;
        buildRouterParams(router, password);
        saveRouterNetwork(router, password);
        setupThread = new SetupUtilityThread();
        setupThread.start();
        return true;
    }

    void setRouters(List<RouterInfo> routers) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // in getRouters.
        PlayFiSetupManager.routers = routers;
    }

    String getDisplayName(String ssid) {
        // Every non-null SSID yields the label "Play-Fi Device"; a null SSID throws on the first
        // contains call.
        if (ssid.contains("PlayFiDevice") || ssid.contains("PlayFi2Device")) {
        } else if (ssid.contains("SolroviaBishop")) {
        } else if (ssid.contains("PlayCastSpeaker") || ssid.contains("PlayFiSpeaker")) {
        } else if (ssid.contains("SolroviaDeckard")) {
        } else if (ssid.contains("PlayCastReceiver")) {
        } else if (ssid.contains("PlayFiReceiver")) {
        }
        return "Play-Fi Device";
    }

    // Stops the setup thread and clears all setup state.
    void clearSetupState() {
        // stopRunning only sets the flag; the loop ends at its next check, and because running is
        // then 0 it skips the finish steps, so setupFinished stays false and the ids in
        // netIdsToRemove, which this method leaves as they are, are not removed.
        if (setupThread != null) {
            setupThread.stopRunning();
            setupThread = null;
        }
        if (scanResults != null) {
            scanResults.clear();
        }
        if (devices != null) {
            devices.clear();
        }
        if (deviceEnabledMap != null) {
            deviceEnabledMap.clear();
        }
        if (routers != null) {
            routers.clear();
        }
        if (setupDevices != null) {
            setupDevices.clear();
        }
        // -1 marks that no target network is saved.
        setupNetId = -1;
        if (setupFinishedDevices != null) {
            setupFinishedDevices.clear();
        }
        testState = TestStatus.NOT_TESTING;
    }

    void removeCallback(PlayFiCallback callback) {
        if(pendingCallbacks.contains(callback)){
            pendingCallbacks.remove(callback);
        }
    }

    boolean setupWithNewNetwork(String security, String ssid, String psk) {
        // Same sequence as setupWithRouter, but for a network given by security label, SSID and
        // key; null security or SSID returns false, and a null key becomes empty so an open
        // network with "NONE" passes validation.
        wpsDevice = null;
        setupFinished = false;
        if (security == null || ssid == null) {
            return false;
        }
        if (psk == null) {
            psk = "";
        }
        if (! isValidPassword(security, psk)) {
            return false;
        }
        if(collectSetupDevices() == 0) return false;
        buildWifiParams(security, ssid, psk);
        saveSetupNetwork(security, ssid, psk);
        setupThread = new SetupUtilityThread();
        setupThread.start();
        return true;
    }

    void setTestState(TestStatus newState) {
        this.testState = newState;
    }

    boolean setupWpsDevice(SetupNetwork network) {
        // Only records the WPS device and does not start any thread; a null argument picks the
        // first scanned device. With no scanned devices it returns false and leaves wpsDevice as
        // it was.
        if(devices != null &&devices.size() > 0) {
            if (network == null) {
                wpsDevice = devices.get(0);
            } else {
                wpsDevice = network;
            }
            SetupLogger.logVerbose(logTag, logPrefix + "setupDeviceToCurrentNetworkWithWPS - device: " + wpsDevice.getId());
            return true;
        }else{
            return false;
        }
    }

    private synchronized boolean isValidPassword(String security, String password) {
        // WPA keys need 8 to 63 ISO-8859-1 characters; WEP keys need 5 or 13 such characters or 10
        // or 26 hex digits; labels containing NONE accept any key; any other label fails.
        // Examples: "secret12" passes for WPA2 but "secret1" fails; for WEP "abcde" and
        // "0123456789" pass, while "012345678g" fails. security and password must be non-null.
        if (security.contains("WPA")) {
            int passwordLength = password.length();
            if (passwordLength < 8 || passwordLength > 63) {
                return false;
            }
            if (!isLatin1(password)) {
                return false;
            }
        } else if (security.contains("WEP")) {
            int passwordLength = password.length();
            switch (passwordLength) {
                case 5:
                case 13:
                    if (! isLatin1(password)) {
                        return false;
                    }
                    break;
                case 10:
                case 26:
                    if (! isHexString(password)) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        } else if (security.contains("NONE")) {
            return true;
        } else {
            return false;
        }
        return true;
    }

    private void buildRouterParams(RouterInfo router, String password) {
        // Built from the router's own SSID and security label; the hidden flag is sent only for
        // the router marked currently connected, WEP becomes WEP_SHARED, and the passkey is left
        // out when the password is empty.
        String securityString = router.getSecurityType();
        if (securityString.contentEquals("WEP")) {
            securityString = "WEP_SHARED";
        }
        // Cleared first so no field from an earlier run is posted.
        wifiParams.clear();
        if (router.isCurrentlyConnected()) {
            wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("hidden", "HIDDEN"));
        }
        wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("security", securityString));
        wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("ssid", router.getSsid()));
        if(null != password && !password.contentEquals("")){
            wifiParams.add(new cz.msebera.android.httpclient.message.BasicNameValuePair("passkey", password));
        }
    }

    private synchronized int getNetworkIdForSsid(Context context, String ssid) {
        // Configured networks keep their SSID inside quotes, so "Home" is compared as "\"Home\"";
        // the first match wins. A null configured-network list gives -1. The WifiManager is
        // fetched from the Context passed in, not from the stored field.
        WifiManager bleWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiList = bleWifiManager.getConfiguredNetworks();

        if (wifiList != null) {
            int size = wifiList.size();
            ssid = "\"" + ssid + "\"";

            for (int i = 0; i < size; i++) {
                WifiConfiguration temp = wifiList.get(i);
                if (temp.SSID != null && ssid.contentEquals(temp.SSID)) {
                    return temp.networkId;
                }
            }
        }
        return -1;
    }

    private String connectToScanResult(ScanResult config) {
        // Joins a device's access point from its scan result, adding a configuration with an empty
        // password when none exists. The id is queued in netIdsToRemove whether it was just added
        // or already configured. The returned SSID, unquoted as scan results give it, is what
        // isConnectedToSsid later compares against; an empty string is returned when controllerSdk
        // is null.
        String ssid = config.SSID;

        SetupLogger.logDebug("PlayFiSetup", logPrefix + "Sending connection request to network " + ssid);

        int netId = getNetworkIdForSsid(context, ssid);
        if (netId == -1) {
            netId = addScanNetwork(context, config, "");
        }

        netIdsToRemove.add(netId);

        SetupLogger.logDebug("PlayFiSetup", logPrefix + "Enable Network netId = " + netId);
        if (controllerSdk == null) {
            SetupLogger.logDebug("PlayFiSetup", logPrefix + "mControllerSDK is NULL");
            return "";
        } else {
            getWifiManager().enableNetwork(netId, true);
        }
        return ssid;
    }

    void onScanResults(List<ScanResult> scanResults) {
        // Replaces the stored scan results and rebuilds devices with one SetupNetwork per scan
        // result, keeping each BSSID's earlier selection. Listeners are told only when the set of
        // devices changed, or on the first scan when it found any. Example: old devices {A, B} and
        // new {B, C} give removed {A} and added {C}, so listeners are notified.
        List<SetupNetwork> oldDevices = devices;

        PlayFiSetupManager.scanResults = scanResults;
        devices = new ArrayList<SetupNetwork>();
        for (int i = 0; i < PlayFiSetupManager.scanResults.size(); i++) {
            String bssid = stripColons(PlayFiSetupManager.scanResults.get(i).BSSID);
            // Keys are colon-stripped BSSIDs; a BSSID seen for the first time is stored as false,
            // so new devices start unselected and the map keeps every BSSID seen until
            // clearSetupState.
            if (deviceEnabledMap.containsKey(bssid)) {
                devices.add(new SetupNetwork(PlayFiSetupManager.scanResults.get(i), deviceEnabledMap.get(bssid)));
            } else {
                deviceEnabledMap.put(bssid, false);
                devices.add(new SetupNetwork(PlayFiSetupManager.scanResults.get(i)));
            }
        }
        if(oldDevices != null) {
            // The set differences rely on SetupNetwork's equals and hashCode to recognise the same
            // device across scans; LinkedHashSet keeps scan order.
            Set<SetupNetwork> setOfDevicesRemoved = new LinkedHashSet<SetupNetwork>();
            setOfDevicesRemoved.addAll(oldDevices);
            setOfDevicesRemoved.removeAll(devices);

            Set<SetupNetwork> setOfDevicesAdded = new LinkedHashSet<SetupNetwork>();
            setOfDevicesAdded.addAll(devices);
            setOfDevicesAdded.removeAll(oldDevices);
            if (setOfDevicesAdded.size() != 0 || setOfDevicesRemoved.size() != 0) {

                SetupLogger.logVerbose(logTag, logPrefix + "callSetupDiscoveryCallback because setOfDevicesRemoved("
                        + setOfDevicesRemoved.size() + ") and setOfDevicesAdded(" + setOfDevicesAdded.size() + "). mListOfDevicesThatNeedToBeSetup is size " + devices.size());
                notifyListeners(devices);
            }
        } else if (devices.size() > 0){
            notifyListeners(devices);
        }
    }

    /**
     * Two passes: first a configured network whose stored BSSID equals the argument exactly; then,
     * for a scan result with that BSSID, a configured network whose quoted SSID equals the scan's
     * SSID. Example: BSSID "00:11:22:33:44:55" with no saved BSSID, but scanned as "Home", matches
     * the configuration saved as "\"Home\"". A null configured or scan list gives -1.
     */
    private synchronized int getNetIdForBssid(Context myContext, String bssid) {
        WifiManager bleWifiManager = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiList = bleWifiManager.getConfiguredNetworks();

        SetupLogger.logWarning("temp3", "getWiFiNetID sent BSSID: " + bssid);
        if (wifiList != null) {
            int size = wifiList.size();
            for (int i = 0; i < size; i++) {
                WifiConfiguration currentString = wifiList.get(i);
                SetupLogger.logWarning("temp3", "getWiFiNetID i = " + i + ", SSID: " + currentString.SSID + ", BSSID: " + currentString.BSSID + " netId: " + currentString.networkId);
                if (currentString.BSSID != null && bssid.contentEquals(currentString.BSSID)) {
                    return currentString.networkId;
                }
            }
            List<ScanResult> scanList = bleWifiManager.getScanResults();
            if (scanList == null) {
                return -1;
            }
            for (ScanResult scanResult : scanList) {
                if (scanResult.BSSID != null && bssid.contentEquals(scanResult.BSSID)) {
                    for (int i = 0; i < size; i++) {
                        WifiConfiguration currentString = wifiList.get(i);
                        if (scanResult.SSID != null) {
                            String quotedSsid = "\"" + scanResult.SSID + "\"";
                            if (currentString.SSID != null && currentString.SSID.contentEquals(quotedSsid)) {
                                return currentString.networkId;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    boolean isPlayFiSsid(String temp) {
        // Substring match against the known device names, so quotes around the SSID do not matter;
        // null gives false.
        if (temp == null) {
            return false;
        }
        // Checking to see if the connected network uses the PlayFi SSID naming.
        if ((temp.contains("PlayCastSpeaker") || temp.contains("PlayCastReceiver") || temp.contains("SolroviaBishop") || temp.contains("SolroviaDeckard") || temp
                .contains("PlayFiSpeaker") || temp.contains("PlayFiReceiver") || temp.contains("PlayFiDevice")) ||
                temp.contains("PlayFi2Device")) {
            return true;
        } else {
            return false;
        }
    }

    String extractDeviceId(String temp) {
        // Drops a fixed number of leading characters chosen by the first device name found,
        // counting from the start of the string rather than from where the name occurs; unknown
        // SSIDs give null. Example: "PlayFiDeviceA1B2C3" loses its first 12 characters, which is
        // exactly the length of PlayFiDevice, leaving "A1B2C3".
        String id = null;
        if (temp.contains("PlayFiDevice")) {
            id = temp.substring(12, temp.length());
        } else if (temp.contains("PlayFi2Device")) {
            id = temp.substring(13, temp.length());
        } else if (temp.contains("PlayFiSpeaker")) {
            id = temp.substring(13, temp.length());
        } else if (temp.contains("PlayFiReceiver")) {
            id = temp.substring(14, temp.length());
        } else if (temp.contains("PlayCastSpeaker")) {
            id = temp.substring(15, temp.length());
        } else if (temp.contains("PlayCastReceiver")) {
            id = temp.substring(16, temp.length());
        } else if (temp.contains("SolroviaBishop")) {
            id = temp.substring(12, temp.length());
        } else if (temp.contains("SolroviaDeckard")) {
            id = temp.substring(13, temp.length());
        } else {
            return id;
        }
        return id;
    }

    private int addScanNetwork(Context context, ScanResult config, String password) {
        // Builds a configuration from the scan result's capability string, checking WPA before
        // WEP, with priority 40 and the SSID in quotes as configurations require. WPA gets a PSK
        // set to the quoted passphrase; WEP gets a key in slot 0; anything else is treated as
        // open. Returns the addNetwork id, or -1 when the system rejects it.
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"".concat(config.SSID).concat("\"");
        wc.priority = 40;
        wc.status = WifiConfiguration.Status.ENABLED;
        SetupLogger.logDebug("temp3", "makeWifiConfiguration(Context, ScanResult, String) - " + config.toString());

        if (config.capabilities.contains("WPA")) {
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.preSharedKey = "\"".concat(password).concat("\"");
        } else if (config.capabilities.contains("WEP")) {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            // Hex keys of 10 or 26 digits are stored raw, while other keys are stored quoted as
            // text: "0123456789" stays as is, "abcde" becomes "\"abcde\"".
            if (isHexString(password) && (password.length() == 10 || password.length() == 26)) {
                wc.wepKeys[0] = password;
            } else {
                wc.wepKeys[0] = "\"".concat(password).concat("\"");
            }
            wc.wepTxKeyIndex = 0;
        } else {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedAuthAlgorithms.clear();
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        }

        WifiManager connectionManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return connectionManager.addNetwork(wc);
    }

    public void checkWifiSwitch(PlayFiCallback callback) {
        SetupLogger.logDebug(logTag,"Caprica Setup : In checkIsWifiSwitchedAndFindDevice");
        // The SsidWaiter runs on its own thread with the callback, so this returns at once.
        new Thread(new SsidWaiter(this, callback)).start();
    }

    public void setCurrentDevice(DeviceGroup currentDevice) {
        this.currentDevice = currentDevice;
    }

    public void setWifiSwitched(boolean wifiSwitched) {
        this.wifiSwitched = wifiSwitched;
    }

    private int addHiddenNetwork(Context context, String security, String ssid, String psk) {
        // Same configuration rules as addScanNetwork, but the security comes from a label instead
        // of scan capabilities, and every branch sets hiddenSSID so the system probes for an SSID
        // that is not broadcast.
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"".concat(ssid).concat("\"");
        wc.priority = 40;
        wc.status = WifiConfiguration.Status.ENABLED;
        SetupLogger.logDebug("temp3", "makeWifiConfiguration(Context, String, String, String) - " + security + " " + ssid);

        if (security.contains("WPA")) {
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.hiddenSSID = true;
            wc.preSharedKey = "\"".concat(psk).concat("\"");
        } else if (security.contains("WEP")) {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.hiddenSSID = true;
            if (isHexString(psk) && (psk.length() == 10 || psk.length() == 26)) {
                wc.wepKeys[0] = psk;
            } else {
                wc.wepKeys[0] = "\"".concat(psk).concat("\"");
            }
            wc.wepTxKeyIndex = 0;
        } else {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedAuthAlgorithms.clear();
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.hiddenSSID = true;
        }

        WifiManager connectionManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return connectionManager.addNetwork(wc);
    }

    /** Registers the callback and starts a new thread that refreshes the router list.
     * @param callback The callback to register.
     * @param setup Passed on to the refreshing thread. */
    void enableDeviceThread(PlayFiCallback callback, boolean setup) {
        // The callback is added once even when registered repeatedly; every call starts a new
        // RouterListFetcher, and switchThread keeps a reference only to the latest one.
        if(!pendingCallbacks.contains(callback)){
            pendingCallbacks.add(callback);
        }
        if (switchThread != null) {
            switchThread = null;
        }
        this.switchThread = new Thread(new RouterListFetcher(this, setup));
        this.switchThread.start();
    }

    public void setCurrentNetwork(WifiNetworkInfo currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

    public DeviceGroup findConnectedDevice(List<DeviceGroup> groups) {
        // Returns the first group whose label contains "Play-Fi Device" and whose label or group
        // id, upper-cased, contains getCurrentDeviceId; the id itself is not upper-cased, so it
        // only matches when its letters are already upper case. A null or empty list gives null.
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                DeviceGroup temp = groups.get(i);
                String label = temp.getGroupLabel();
                if (label.contains("Play-Fi Device")) {
                    if (label.toUpperCase().contains(getCurrentDeviceId())) {
                        SetupLogger.logDebug(logTag, "Caprica Setup : In checkDeviceConnectedToNetwork Device Found");
                        return temp;
                    }
                    if (temp.getGroupId().toUpperCase().contains(getCurrentDeviceId())) {
                        SetupLogger.logDebug(logTag, "Caprica Setup : In checkDeviceConnectedToNetwork Device Found");
                        return temp;
                    }
                }
            }
        }
        return null;
    }

    public boolean isDeviceConnected(DeviceGroup device) {
        // Applies the same label and id test as findConnectedDevice to a single group; null or a
        // group without the "Play-Fi Device" label gives false.
        boolean foundDevice = false;
        if(device != null){
            String label = device.getGroupLabel();
            if (!label.contains("Play-Fi Device")) {
                return false;
            }
            if (label.toUpperCase().contains(getCurrentDeviceId())) {
                foundDevice = true;
                SetupLogger.logDebug(logTag, "Caprica Setup : In checkDeviceConnectedToNetwork Device Found");
            } else if (device.getGroupId().toUpperCase().contains(getCurrentDeviceId())) {
                foundDevice = true;
                SetupLogger.logDebug(logTag, "Caprica Setup : In checkDeviceConnectedToNetwork Device Found");
            }
        }
        return foundDevice;
    }

    public void connectDevice(PlayFiCallback callback) {
        // The ConnectionWaiter runs on its own thread with the callback, so this returns at once.
        new Thread(new ConnectionWaiter(this, callback)).start();
    }

    public void setConfigured(boolean isConfigured) {
        configured = isConfigured;
    }

    private static class SingletonHolder {
        /**
         * Initialised on first use by getInstance, giving lazy, once-only creation without
         * explicit locking.
         */
        private static final PlayFiSetupManager INSTANCE = new PlayFiSetupManager();
    }

    /**
     * State machine that takes setupDevices one at a time, one tick per second: join the device
     * network, confirm it over HTTP, confirm again, post the form, then move on. A device that
     * stays in one state for the timeout is marked FAILURE and skipped. Only this loop advances
     * currentIndex.
     */
    private class SetupUtilityThread extends Thread {
        private final String logTag = "PlayFiSetup";
        private final String logPrefix = "PlayFiSetupSington::SetupUtilityThread - ";
        /**
         * Volatile because stopRunning writes it from another thread while the loop reads it; 1
         * means running, 0 means stopped.
         */
        volatile int running;
        /**
         * timeout counts ticks, so a device may spend about thirty seconds in one state before
         * failing.
         */
        int timer = 0, timeout = 30;

        private String currentSsid;

        private int currentIndex;
        private SetupState previousState;

        public void stopRunning() {
            running = 0;
        }

        SetupUtilityThread() {
        }

        @Override
        public void run() {
            // Every run starts at the first device, with previousState set so the first
            // WAITING_TO_CONNECT tick does not reset the timer.
            running = 1;
            currentIndex = 0;
            previousState = SetupState.WAITING_TO_CONNECT;
            /* If the current device isn't part of the setup process... an IndexOutOfBounds exception will be thrown... so catch the exception and handle it*/
            while (running == 1) {
                try {
                    // An interrupt only shortens the sleep and is logged; it does not stop the
                    // loop, which only stopRunning or the end of the list does.
                    Thread.sleep(1000);
                    SetupLogger.logDebug(logTag, logPrefix + "Thread Sleeping now...");
                } catch (InterruptedException e) {
                    SetupLogger.logError(logTag, logPrefix + "Thread Interrupted");
                }
                timer++;
                // The loop ends normally once every device has completed or failed, or at once if
                // the list was emptied.
                if (currentIndex >= setupDevices.size()) {
                    break;
                }
                SetupState currentState = SetupState.WAITING_TO_CONNECT;
                try {
                    currentState = setupDevices.get(currentIndex).getSetupState();
                } catch (IndexOutOfBoundsException e) {
                    SetupLogger.logException(logTag, logPrefix + "IndexOutOfBoundsException caught on getCurrentSetupStatus() - Running? " + running, e);
                    if (running == 0) {
                        return;
                    }
                }
                SetupLogger.logDebug(logTag,
                        "mTimer: " + timer + " mCurrentDevice: " + currentIndex + " mCurrentDeviceState[mCurrentDevice]: " + currentState + " mPreviousDeviceState: " + previousState);
                if (currentState == SetupState.WAITING_TO_CONNECT) {
                    // The timer restarts on every change of state, so the timeout measures time
                    // spent in the current state only.
                    if (previousState != SetupState.WAITING_TO_CONNECT) {
                        timer = 0;
                        SetupLogger.logDebug(logTag, "Resetting mTimer on Change State to WAITING_TO_CONNECT");
                        previousState = SetupState.WAITING_TO_CONNECT;
                    }
                    try {
                        currentSsid = connectToScanResult(setupDevices.get(currentIndex).getScanResult());
                    } catch (IndexOutOfBoundsException e) {
                        SetupLogger.logException(logTag, "PlayFiSetupSington::SetupUtilityThread - IndexOutOfBoundsException caught - Running? " + running, e);
                        if (running == 0) {
                            return;
                        }
                    }
                    try {
                        // Moved to CONNECTING_TO_DEVICE right after the enable call, whether or
                        // not the phone has joined yet; the next ticks check for the actual
                        // connection.
                        setupDevices.get(currentIndex).setSetupState(SetupState.CONNECTING_TO_DEVICE);
                    } catch (IndexOutOfBoundsException e) {
                        SetupLogger.logException(logTag,  "PlayFiSetupSington::SetupUtilityThread - IndexOutOfBoundsException caught - Running? " + running, e);
                        if(running == 0){
                            return;
                        }
                    }
                } else {
                    if (currentState == SetupState.CONNECTING_TO_DEVICE) {
                        if (previousState != SetupState.CONNECTING_TO_DEVICE) {
                            timer = 0;
                            SetupLogger.logDebug(logTag, "Resetting mTimer on Change State to CONNECTING_TO_DEVICE");
                            previousState = SetupState.CONNECTING_TO_DEVICE;
                        }
                        // Checked once per tick until the network and the HTTP marker both
                        // confirm, or the state times out.
                        if (isConnectedToSsid(currentSsid)) {
                            SetupLogger.logDebug(logTag,  "PlayFiSetupSington::SetupUtilityThread - Successfully connected to " + currentSsid);
                            try {
                                setupDevices.get(currentIndex).setSetupState(SetupState.CONNECTED_TO_DEVICE);
                            } catch (IndexOutOfBoundsException e) {
                                SetupLogger.logException(logTag,  "PlayFiSetupSington::SetupUtilityThread - IndexOutOfBoundsException caught - Running? " + running, e);
                                if (running == 0) {
                                    return;
                                }
                            }
                        } else {
                            SetupLogger.logDebug(logTag, "PlayFiSetupSington::SetupUtilityThread - Still trying to connect to " + currentSsid);
                        }
                    } else {
                        if (currentState == SetupState.CONNECTED_TO_DEVICE) {
                            if (previousState != SetupState.CONNECTED_TO_DEVICE) {
                                timer = 0;
                                SetupLogger.logDebug("temp3", "Resetting mTimer on Change State to CONNECTED_TO_DEVICE");
                                previousState = SetupState.CONNECTED_TO_DEVICE;
                            }
                            // The connection is confirmed again before posting, since the phone
                            // may have dropped the device network since the last tick.
                            if (isConnectedToSsid(currentSsid)) {
                                SetupLogger.logDebug(logTag, "PlayFiSetupSington::SetupUtilityThread - Connected to network " + currentSsid + " go ahead and post data!");
                                try {
                                    setupDevices.get(currentIndex).setSetupState(SetupState.SENDING_WIFI_DATA);
                                } catch (IndexOutOfBoundsException e) {
                                    SetupLogger.logException(logTag, "PlayFiSetupSington::SetupUtilityThread - IndexOutOfBoundsException caught - Running? " + running, e);
                                    if (running == 0) {
                                        return;
                                    }
                                }
                            } else {
                                SetupLogger.logDebug("TAG", "PlayFiSetupSington::SetupUtilityThread - For whatever reason, it's in a connected state but not ready for post???");
                            }
                        } else if (currentState == SetupState.SENDING_WIFI_DATA) {
                            if (previousState != SetupState.SENDING_WIFI_DATA) {
                                timer = 0;
                                SetupLogger.logDebug("temp3", "Resetting mTimer on Change State to SENDING_WIFI_DATA");
                                previousState = SetupState.SENDING_WIFI_DATA;
                            }
                            if (isConnectedToSsid(currentSsid)) {
                                SetupLogger.logDebug(logTag,  "PlayFiSetupSington::SetupUtilityThread - calling postData!");
                                // A failed post leaves the device in SENDING_WIFI_DATA, so the
                                // post is tried again on the next tick until the timeout.
                                postSetupData();
                                try {
                                    if (setupDataPosted) {
                                        setupDevices.get(currentIndex).setSetupState(SetupState.COMPLETED);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    SetupLogger.logException(logTag,  "PlayFiSetupSington::SetupUtilityThread - IndexOutOfBoundsException caught - Running? " + running, e);
                                    if (running == 0) {
                                        return;
                                    }
                                }
                            } else {
                                SetupLogger.logInfo(logTag, "PlayFiSetupSington::SetupUtilityThread - For some strange reason, is not connected or not connected to right device to POST!");
                            }
                        } else if (currentState == SetupState.COMPLETED) {
                            // COMPLETED only advances the index; the next device then starts in
                            // WAITING_TO_CONNECT on the following tick.
                            timer = 0;
                            previousState = SetupState.COMPLETED;
                            currentIndex++;
                        }
                    }
                }
                // Example: a device enters CONNECTING_TO_DEVICE and never serves the marker; its
                // first tick there resets timer to 0, each later tick adds one, and the thirtieth
                // later tick reaches 30, marks it FAILURE and moves on.
                if (timer >= timeout) {
                    timer = 0;
                    previousState = SetupState.FAILURE;
                    try {
                        setupDevices.get(currentIndex).setSetupState(SetupState.FAILURE);
                    } catch (IndexOutOfBoundsException e) {
                        SetupLogger.logException(logTag, "PlayFiSetupSington::SetupUtilityThread - IndexOutOfBoundsException caught - Running? " + running, e);
                        if (running == 0) {
                            return;
                        }
                    }
                    currentIndex++;
                }
            }
            SetupLogger.logDebug(logTag, "PlayFiSetupSington::SetupUtilityThread - Finishing the Setup Utility");
            // Skipped after stopRunning, so a stopped run neither marks setup finished nor removes
            // the added networks nor starts the follow-up thread.
            if (running != 0) {
                PlayFiSetupManager.this.setupFinished = true;
                PlayFiSetupManager.this.removeAddedNetworks();
                PlayFiSetupManager.this.startSetupThread();
            }
        }
    }
}
