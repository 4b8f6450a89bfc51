/*
 * Drives a speaker through Alexa connected-speaker setup as a chain of asynchronous steps. It
 * pairs the default zone, then asks the speaker for a certificate signing request and posts it
 * with the client id to a cloud configuration endpoint. It then pushes the returned certificate
 * and account data back to the speaker and polls until the speaker reports itself both linked and
 * attached. Controller callbacks (onEvent, onZoneStateChangedDetailed, onZoneStateChanged) move
 * setup from one step to the next, while three background tasks do the waiting and the network
 * work. Each end point unregisters this object before telling the AlexaSetupListener, and since
 * subscription happens only in the constructor, an instance serves a single setup run.
 */
package com.solrovia.playfi.alexasignin;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerRequest;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerResponse;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.ZoneStateListener;
import com.solrovia.playfi.sources.FeatureToggles;
import com.solrovia.playfi.alexa.config.AlexaConfigConstants;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AlexaConnectedSpeakerSignInHelper implements EventListener, ZoneStateListener {
    private static final String TAG = "AlexaConnectedSpeakerSignInHelper";

    /**
     * Group being set up; for a stereo pair, getPairedDeviceIndex picks one member speaker as the
     * signing device.
     */
    private DeviceGroup device;
    private AlexaSetupListener listener;
    /**
     * Sent in the cloud request; when it is null, sendHttpsPost returns null and setup fails with
     * code -1.
     */
    private String clientId;
    /**
     * Read only when FeatureToggles is enabled; if it is then non-null, it is combined with stage
     * to build the configuration URL.
     */
    private String alternateStage;
    /**
     * Required for the cloud POST, and also forwarded to the speaker in sendDeviceConfiguration,
     * where null becomes an empty string.
     */
    private String stage;

    private PlayFiController zoneController;

    /**
     * At most one pairing poll is kept; startPairing and the paired event both clear any current
     * task through cancelPairingTask.
     */
    private PairingCounterTask pairingTask;

    public AlexaConnectedSpeakerSignInHelper(DeviceGroup device, AlexaSetupListener listener, String clientId, String alternateStage, String stage){
        this.device = device;
        this.listener = listener;
        this.clientId = clientId;
        this.alternateStage = alternateStage;
        this.stage = stage;

        zoneController = PlayFiController.getInstance();
        // Only controller events are subscribed here; the zone-state callbacks are registered
        // later in sendCsrRequest, once pairing has succeeded.
        zoneController.setSubscriber(this);
    }

    private void cancelPairingTask() {
        if (pairingTask != null) {
            // Nulling the field after cancelling makes repeat calls harmless, such as one from
            // onEvent followed by one from the task's own onPostExecute.
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    private void unregisterListeners() {
        // Called on every success and failure path before the listener is notified, so no later
        // controller callback can restart a step.
        zoneController.removeSubscriber(this);
        zoneController.removeListener(this);
    }

    private int getPairedDeviceIndex() {
        // Defaults to 0, so single devices, groups without exactly two names and pairs with
        // neither flag set all sign with the first name. Example: a stereo pair where
        // isSpeakerEaAt(0) is false and isSpeakerEaAt(1) is true yields 1.
        int pairedDeviceIndex = 0;
        if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            if (device.getDeviceNames().size() == 2) {
                if (device.isSpeakerEaAt(0)) {
                    pairedDeviceIndex = 0;
                } else if (device.isSpeakerEaAt(1)) {
                    pairedDeviceIndex = 1;
                }
            }
        }
        return pairedDeviceIndex;
    }

    /**
     * Makes the same member choice as getPairedDeviceIndex but returns that member's id through
     * getIdByName; every other case falls back to the group label.
     */
    private String getTargetDeviceName() {
        String targetDeviceName;
        if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            if (device.getDeviceNames().size() == 2) {
                if (device.isSpeakerEaAt(0)) {
                    targetDeviceName = device.getIdByName(device.getDeviceNames().get(0));
                } else if (device.isSpeakerEaAt(1)) {
                    targetDeviceName = device.getIdByName(device.getDeviceNames().get(1));
                } else {
                    targetDeviceName = device.getGroupLabel();
                }
            } else {
                targetDeviceName = device.getGroupLabel();
            }
        } else {
            targetDeviceName = device.getGroupLabel();
        }
        return targetDeviceName;
    }

    /**
     * Sends a Certificate Signing Request with required information, allowing the speaker to activate as a 3PDA device.
     */
    private void sendCsrRequest() {
        // Registers for zone-state callbacks before sending the request, so the signing result
        // delivered to onZoneStateChangedDetailed is not missed.
        zoneController.addListener((ZoneStateListener) this);

        Logger.debug(TAG, "sendAlexa3PDACertificateSigningRequest()");
        zoneController.sendCertificateSigningRequest(AlexaConfigConstants.defaultZone);
    }

    @Override
    public void onEvent(ControllerEvent event, String info, ZoneId zoneId) {
        // ZoneId is compared by reference, so only events carrying the exact defaultZone instance
        // move setup forward; events without a matching case are ignored.
        if (zoneId == AlexaConfigConstants.defaultZone) {
            switch (event) {
                case STATE_PAIRED:
                    Logger.debug(TAG, "ZONE_FOR_ALEXA_CONNECTED_SPEAKER_SETUP - Pair Successful, Send CSR request");
                    // Stops the pairing poll before it can run out and report failure, then moves
                    // on to the certificate step.
                    cancelPairingTask();
                    sendCsrRequest();
                    break;

                case STATE_UNPAIRED:
                case TAKEN_OVER:
                case TAKEN_OVER_MCU:
                case COMMUNICATION_LOST:
                case POWER_OFF:
                    Logger.debug(TAG, "ZONE_FOR_ALEXA_CONNECTED_SPEAKER_SETUP - Connection lost [" + event + "]");
                    cancelPairingTask();
                    // Any of these events ends setup at whatever step it has reached, and the end
                    // is reported through onConnectionLost rather than onSetupFailed.
                    unregisterListeners();
                    listener.onConnectionLost(AlexaConfigConstants.defaultZone);
                    break;
            }
        }
    }

    @Override
    public void onZoneStateChangedDetailed(String certificate, String root, String result, ZoneId zoneId) {
        Logger.debug(TAG, "onCertificateSigningRequestResponse - result: " + result + ", zone: " + zoneId);
        if (zoneId == AlexaConfigConstants.defaultZone) {
            // An empty certificate or a null root counts as a failed signing request and ends
            // setup with code -1; otherwise both values go to the cloud.
            if (TextUtils.isEmpty(certificate) || root == null) {
                Logger.error(TAG, "onCertificateSigningRequestResponse CSR is NULL!");
                unregisterListeners();
                listener.onSetupFailed(AlexaConfigConstants.defaultZone, -1);
            } else {
                sendAuthorization(certificate, root);
            }
        }
    }

    @Override
    public void onZoneStateChanged(String result, ZoneId zoneId) {
        // Called after the speaker has taken the configuration sent by sendDeviceConfiguration;
        // the result string is only logged, and status polling starts whatever it says.
        Logger.debug(TAG, "onDeviceConfigurationRequestResponse - result: " + result + ", zone: " + zoneId);
        if (zoneId == AlexaConfigConstants.defaultZone) {
            startStatusCheck(device, zoneId);
        }
    }

    public void startSetup2() {
        Logger.debug(TAG, "startSetup() - device: " + device.getGroupLabel());
        // Allows up to 25 pair checks, one per second, before pairing is declared failed.
        startPairing(device, AlexaConfigConstants.defaultZone, 25);
    }

    private void startPairing(DeviceGroup device, ZoneId zoneId, int maxCounter) {
        // Cancelling first means only one pairing poll stays alive if setup is started twice.
        cancelPairingTask();
        pairingTask = new AlexaConnectedSpeakerSignInHelper.PairingCounterTask(device, zoneId, maxCounter);
        pairingTask.execute();
    }

    /**
     * Send the authorization code to the cloud.
     */
    private void sendAuthorization(String certificate, String root) {
        Logger.debug(TAG, "sendAlexa3PDAAuthorization()");
        SendAuthorizationTask task = new SendAuthorizationTask(certificate, root);
        task.execute();
    }

    /**
     * Runs on the background thread of SendAuthorizationTask. It returns the parsed body only for
     * status 200; any other status, a missing clientId or stage, or a caught exception yields
     * null. outResponseCode is set once a status has been read, so a failure before that point
     * leaves the caller's starting value in place.
     */
    private AlexaConnectedSpeakerResponse sendHttpsPost(String certificate, String root, AtomicInteger outResponseCode) {

        {
            if (clientId == null || stage == null) {
                return null;
            }

            AlexaConnectedSpeakerResponse response = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            InputStream inputErrorStream = null;

            try {
                int pairedDeviceIndex = getPairedDeviceIndex();
                String targetDeviceName = getTargetDeviceName();
                // The member name is upper-cased before the display-name lookup, so
                // getDisplayNameByName is always queried with the upper-case form.
                String signingDeviceName = device.getDeviceNames().get(pairedDeviceIndex).toUpperCase();
                String displayName = device.getDisplayNameByName(signingDeviceName);

                AlexaConnectedSpeakerRequest request = new AlexaConnectedSpeakerRequest(clientId, signingDeviceName, targetDeviceName, "Play-Fi Device", displayName, "1.0", certificate, root);

                Gson gson = new Gson();
                String postDataJson = gson.toJson(request);

                String apiGatewayUri;
                // alternateStage matters only when the feature toggle is on and it is non-null; in
                // every other case the URL comes from stage alone.
                if (FeatureToggles.isEnabled()) {
                    if (alternateStage != null) {
                        apiGatewayUri = AlexaEndpoints.createConfigurationUrl(alternateStage, stage);
                    } else {
                        apiGatewayUri = AlexaEndpoints.createStageConfigurationUrl(stage);
                    }
                } else {
                    apiGatewayUri = AlexaEndpoints.createStageConfigurationUrl(stage);
                }

                URL requestUrl = new URL(apiGatewayUri);

                Logger.debug(TAG, "sendHttpsPost - URL IS: " + requestUrl.toString());
                Logger.debug(TAG, "postDataJson: " + postDataJson);

                HttpsURLConnection urlConnection;

                urlConnection = (HttpsURLConnection) requestUrl.openConnection();
                // set the timeouts in milliseconds
                urlConnection.setRequestMethod("POST");
                // 30 seconds each for connecting and reading, so an unresponsive endpoint can hold
                // the background task for about a minute.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key and trust managers make SSLContext fall back to the platform defaults,
                // so the server certificate is checked against the default trust store.
                sc.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());

                // this opens the connection.
                urlConnection.connect();

                outputStream = urlConnection.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");
                BufferedWriter writer = new BufferedWriter(osw);
                writer.write(postDataJson);
                writer.flush();
                // Closing the writer completes the request body before getResponseCode sends it
                // and waits for the reply.
                writer.close();

                int status = urlConnection.getResponseCode();
                Logger.debug(TAG, "sendHttpsPost - The status code is " + status);

                outResponseCode.set(status);

                // Three cases: 200 parses the JSON into the response; other codes below 400 read
                // and log the body but leave the response null; 400 and above read the error
                // stream, which is null when the server sent no body.
                if (status == 200) {
                    inputStream = urlConnection.getInputStream();

                    InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedReader.close();
                    Logger.debug(TAG, "sendHttpsPost - received response!");

                    String receivedData = sb.toString();
                    response = gson.fromJson(receivedData, AlexaConnectedSpeakerResponse.class);
                } else if (status < 400) {
                    // any other non-error status still counts as a failed request
                    inputStream = urlConnection.getInputStream();

                    InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedReader.close();

                    Logger.debug(TAG, "sendHttpsPost - error response: '" + sb + "'");
                } else {
                    inputErrorStream = urlConnection.getErrorStream();

                    if (inputErrorStream != null) {
                        InputStreamReader isrError = new InputStreamReader(inputErrorStream, "UTF-8");
                        BufferedReader bufferedErrorReader = new BufferedReader(isrError);

                        StringBuilder sbError = new StringBuilder();
                        String lineError;
                        while ((lineError = bufferedErrorReader.readLine()) != null) {
                            sbError.append(lineError);
                        }

                        bufferedErrorReader.close();

                        Logger.debug(TAG, "sendHttpsPost - error: '" + sbError + "'");
                    }
                }
            } catch (KeyManagementException | IOException | NoSuchAlgorithmException e) {
                // Network, URL and TLS setup failures are only logged; the response stays null and
                // the caller reports the failure.
                Logger.error(TAG, "Caught an exception!", e);
            } finally {
                // The streams are closed one after another in a single try, so an exception on one
                // skips the rest, but it never changes the returned value.
                try {
                    if (outputStream != null) {
                        Logger.debug(TAG, "Closing outputStream");
                        outputStream.close();
                    }

                    if (inputStream != null) {
                        Logger.debug(TAG, "Closing inputStream");
                        inputStream.close();
                    }

                    if (inputErrorStream != null) {
                        Logger.debug(TAG, "Closing errorStream");
                        inputErrorStream.close();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception!", e);
                }
            }

            return response;
        }
    }

    private void sendDeviceConfiguration (AlexaConnectedSpeakerResponse response) {
        String email = response.getEmail();
        String userId = response.getUserID();
        List<AlexaConnectedSpeakerResponse.Device> devices = response.getDevices();
        // A response with no devices or no email fails setup with code -1 rather than sending
        // incomplete data to the speaker.
        if (devices.size() < 1 || email == null) {
            unregisterListeners();
            listener.onSetupFailed(AlexaConfigConstants.defaultZone, -1);
        } else {
            // Only the first device's certificate and master flag are used; this local variable
            // shadows the device field.
            AlexaConnectedSpeakerResponse.Device device = devices.get(0);
            AlexaConnectedSpeakerResponse.Cert cert = device.getCert();

            String root = response.getRoot();
            String certificatePem = cert.getCertificatePem();
            // The boolean master flag is sent as the string "1" or "0".
            String master = device.getThing().getMaster() ? "1" : "0";
            String stage = this.stage;
            if (stage == null) {
                stage = "";
            }

            String apiGatewayUri = "https://api-gateway.example";
            String apiGatewayResourceUri = "/alexa-voice-services/connected-devices/configuration";

            Logger.debug(TAG, "sendAlexa3PDADeviceConfigurationRequest - stage: " + stage + ", apiGatewayUri: " + apiGatewayUri + ", apiGatewayResourceUri: " + apiGatewayResourceUri);
            Logger.debug(TAG, "sendAlexa3PDADeviceConfigurationRequest - about to send to speaker");

            // Sends the root, certificate and account data to the speaker, with a null userId sent
            // as an empty string; the speaker's acknowledgement comes back through
            // onZoneStateChanged, which starts status polling.
            zoneController.setZoneInfoStrings(AlexaConfigConstants.defaultZone, root, certificatePem, email, userId != null ? userId : "", master, stage, apiGatewayUri, apiGatewayResourceUri);
        }
    }

    private void startStatusCheck(DeviceGroup device, ZoneId zoneId) {
        CheckStatusTask task = new AlexaConnectedSpeakerSignInHelper.CheckStatusTask(device, zoneId);
        task.execute();
    }

    /**
     * Performs the cloud POST off the main thread; onPostExecute then either moves on to device
     * configuration or fails setup.
     */
    private class SendAuthorizationTask extends PriorityTask<Void, Void, AlexaConnectedSpeakerResponse> {

        private final String certificate;
        private final String root;
        private final AtomicInteger responseCode;

        private SendAuthorizationTask(String certificate, String root) {
            this.certificate = certificate;
            this.root = root;
            // The value stays -1 when sendHttpsPost returns before reading a status, so
            // onSetupFailed gets -1 for missing settings or connection errors, and the HTTP
            // status, such as 403, otherwise.
            this.responseCode = new AtomicInteger(-1);
        }

        @Override
        protected AlexaConnectedSpeakerResponse doInBackground(Void... none) {
            return sendHttpsPost(certificate, root, responseCode);
        }

        @Override
        protected void onPostExecute(AlexaConnectedSpeakerResponse result) {
            super.onPostExecute(result);

            if (result != null) {
                sendDeviceConfiguration(result);
            } else {
                unregisterListeners();
                listener.onSetupFailed(AlexaConfigConstants.defaultZone, responseCode.get());
            }
        }
    }

    /**
     * Starts pairing and then waits for it. onPreExecute asks the controller to play on the zone,
     * and doInBackground checks isZonePaired once a second, up to maxCounter times.
     */
    private class PairingCounterTask extends PriorityTask<Void, Void, Void> {

        private final DeviceGroup device;
        private final ZoneId zoneId;
        private int counterValue;
        private final int maxCounter;

        PairingCounterTask(DeviceGroup device, ZoneId zoneId, int maxCounter) {
            this.device = device;
            this.zoneId = zoneId;
            counterValue = 0;
            this.maxCounter = maxCounter;
        }

        @Override
        protected void onPreExecute() {
            Logger.verbose(TAG, "Pair request for Zone [" + zoneId + "], Device [" + device .getGroupLabel() + "]");
            try {
                zoneController.playOnZone(device, zoneId, false);
            } catch (DeviceGroup.GroupException e) {
                // a pairing that never happens is reported once the counter runs out
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With maxCounter 25 the loop sleeps about 25 seconds before giving up; it exits early
            // when it is cancelled, either here or through cancelPairingTask.
            while (!isCancelled() && counterValue < maxCounter) {
                try {
                    Logger.debug(TAG, "PairingCounterTask - Zone [" + zoneId + "] Counter [" + counterValue + "]");
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                if (zoneController.isZonePaired(zoneId)) {
                    Logger.debug(TAG, "Paired to device [" + device+ "] Zone [" + zoneId + "] Cancel PairingCounterTask");
                    // Cancelling only ends the loop; setup continues through the STATE_PAIRED
                    // event in onEvent.
                    cancel(true);
                }
                counterValue++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nullObj) {
            // Reports failure whenever it runs; the counter is reset and the task field cleared
            // before the listener is told.
            Logger.debug(TAG, "Pairing failed [" + this + "]");
            counterValue = 0;
            cancelPairingTask();
            unregisterListeners();
            listener.onSetupFailed(zoneId, -1);
        }
    }

    /**
     * Polls the speaker once a second, up to 15 times, until it is both linked and attached, then
     * reports that boolean through onSetupFinished.
     */
    private class CheckStatusTask extends PriorityTask<Void, Void, Boolean> {

        private final DeviceGroup device;
        private final ZoneId zoneId;
        private int counterValue;

        CheckStatusTask(DeviceGroup device, ZoneId zoneId) {
            this.device = device;
            this.zoneId = zoneId;
            counterValue = 0;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isRegistered;
            boolean isActivated;
            boolean isConnected = false;

            while (!isCancelled() && counterValue < 15) {
                try {
                    Logger.debug(TAG, "Check3pdaStatusTask - Zone [" + zoneId + "] Counter [" + counterValue + "]");
                    Thread.sleep(1000);

                    // Reset on each round, so a GroupException from isDeviceLinked leaves both
                    // flags false, while one from isDeviceAttached can leave isRegistered true but
                    // the speaker still not connected.
                    isRegistered = false;
                    try {
                        isRegistered = zoneController.isDeviceLinked(device);
                        isActivated = zoneController.isDeviceAttached(device);
                    } catch (DeviceGroup.GroupException e) {
                        isActivated = false;
                    }

                    Logger.info(TAG, "Check3pdaStatusTask - registered: " + isRegistered + ", activated: " + isActivated);

                    // Example: linked on round 3 but attached only on round 5 breaks out on round
                    // 5 with true; fifteen rounds without both flags return false.
                    isConnected = isRegistered && isActivated;
                    if (isConnected) {
                        break;
                    }
                    counterValue++;
                } catch (InterruptedException ignored) {
                    // an interrupted attempt is not counted
                }
            }
            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Final step of a run that got past configuration; a false result means fifteen checks
            // passed without the speaker being both linked and attached.
            unregisterListeners();
            listener.onSetupFinished(zoneId, result);
        }
    }
}
