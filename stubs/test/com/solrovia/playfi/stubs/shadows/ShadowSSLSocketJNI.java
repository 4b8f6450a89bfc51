package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.stubs.speaker.LineCodec;
import com.solrovia.playfi.stubs.speaker.SpeakerProtocol;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the native socket library phsslsocket (with phcrypto, phssl and phxml2) behind
 * com.solrovia.playfi.sdk.controller.SSLSocketJNI. It does the library's work in Java over plain
 * TCP, in the LineCodec framing that the speaker stand-ins speak:
 * <ul>
 * <li>discovery: the announce pulse is "A|id|name|port|JVM tag"; the speaker's reply is one line:
 * the same JVM tag (a reply from another JVM's stand-in is dropped), then the fields from 0 on,
 * passed on split into its fields;</li>
 * <li>control channel: one socket per zone; each send*Message writes one line, its first field the
 * command's position in the app's protocol command list, then the method's arguments; received
 * lines are returned split into their fields;</li>
 * <li>negotiations: connect to the speaker's control port, write "N|method|arguments", read one
 * reply line ("OK" and values, or "NO" for a refusal), close.</li>
 * </ul>
 * Arrays among the arguments are written as "#count" followed by their items.
 */
@Implements(className = "com.solrovia.playfi.sdk.controller.SSLSocketJNI", isInAndroidSdk = false)
public class ShadowSSLSocketJNI {

    private static final int NEGOTIATION_TIMEOUT_MS = 5000;

    private static final class Channel {
        final Socket socket;
        final BufferedReader reader;
        final Writer writer;

        Channel(Socket socket) throws IOException {
            this.socket = socket;
            this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }
    }

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();

    // ---- discovery

    @Implementation
    protected byte[] createAnnounceMessage(String deviceId, String deviceName, String version) {
        return (LineCodec.encode("A", deviceId, deviceName, version, SpeakerProtocol.JVM_TAG) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected boolean checkCompleteMessage(String message) {
        return message != null && message.startsWith(SpeakerProtocol.JVM_TAG + "|" + SpeakerProtocol.ANNOUNCEMENT_RESPONSE_FROM_GATEWAY + "|");
    }

    @Implementation
    protected String[] decryptAndParseAnnounceResponseMessage(String message) {
        if (message == null) {
            return null;
        }
        String[] fields = LineCodec.decode(message.trim());
        return java.util.Arrays.copyOfRange(fields, 1, fields.length);
    }

    // ---- control channel

    @Implementation
    protected boolean connectSSLSocket(String host, int port, int connectTimeout, boolean blocking, int readTimeout, int zone) {
        closeChannel(zone);
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 2000);
            channels.put(zone, new Channel(socket));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Implementation
    protected boolean ready(int zone) throws IOException {
        Channel channel = channels.get(zone);
        return channel != null && channel.reader.ready();
    }

    @Implementation
    protected String[] receiveParsedMessage(int zone) throws IOException {
        Channel channel = channels.get(zone);
        if (channel == null) {
            return null;
        }
        String line = channel.reader.readLine();
        return line == null ? null : LineCodec.decode(line);
    }

    @Implementation
    protected String[] receiveParsedMessageRemoteControl(int zone) throws IOException {
        return receiveParsedMessage(zone);
    }

    @Implementation
    protected void close(int zone) throws IOException {
        closeChannel(zone);
    }

    @Implementation
    protected boolean isClosed(int zone) {
        Channel channel = channels.get(zone);
        return channel == null || channel.socket.isClosed();
    }

    @Implementation
    protected void setTrafficClass(int zone, int trafficClass) {
        Channel channel = channels.get(zone);
        if (channel != null) {
            try {
                channel.socket.setTrafficClass(trafficClass);
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeChannel(int zone) {
        Channel channel = channels.remove(zone);
        if (channel != null) {
            try {
                channel.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes one control line to the zone's speaker and returns the number of characters sent.
     */
    private static int send(int zone, int code, Object... arguments) throws IOException {
        Channel channel = channels.get(zone);
        if (channel == null) {
            return -1;
        }
        List<String> fields = new ArrayList<>();
        fields.add(Integer.toString(code));
        addFields(fields, arguments);
        String line = LineCodec.encode(fields) + "\n";
        synchronized (channel) {
            channel.writer.write(line);
            channel.writer.flush();
        }
        return line.length();
    }

    private static void addFields(List<String> fields, Object[] arguments) {
        for (Object argument : arguments) {
            if (argument instanceof Object[]) {
                Object[] items = (Object[]) argument;
                fields.add("#" + items.length);
                for (Object item : items) {
                    fields.add(item == null ? null : String.valueOf(item));
                }
            } else {
                fields.add(argument == null ? null : String.valueOf(argument));
            }
        }
    }

    @Implementation
    protected int sendPairingRequestMessageWithVolumePair(String deviceId, String deviceName, String channel, String mode, String volume,
            String pairedVolume, String groupId, int zone, String sessionId) throws IOException {
        return send(zone, SpeakerProtocol.PAIRING_REQUEST_COMMAND, deviceId, deviceName, channel, mode, volume, pairedVolume, groupId, sessionId);
    }

    @Implementation
    protected int sendKeepAlivePulseToGatewayMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.KEEP_ALIVE_PULSE_TO_GATEWAY);
    }

    @Implementation
    protected int sendUnpairRequestMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.UNPAIR_REQUEST_COMMAND);
    }

    @Implementation
    protected int sendLinkdeviceRequestMessageWithVolumePair(String deviceId, String volume, String pairedVolume, int zone) throws IOException {
        return send(zone, SpeakerProtocol.LINK_REQUEST_TO_GATEWAY, deviceId, volume, pairedVolume);
    }

    @Implementation
    protected int sendUnlinkdeviceRequestMessage(String deviceId, int zone) throws IOException {
        return send(zone, SpeakerProtocol.UNLINK_REQUEST_TO_GATEWAY, deviceId);
    }

    @Implementation
    protected int sendChangeDeviceNameMessage(String deviceId, String deviceName, int zone) throws IOException {
        return send(zone, SpeakerProtocol.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY, deviceId, deviceName);
    }

    @Implementation
    protected int sendMetadataResponseMessageNative(String title, String artist, String album, int zone) throws IOException {
        return send(zone, SpeakerProtocol.METADATA_RESPONSE, title, artist, album);
    }

    @Implementation
    protected int sendTrackChangedMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.TRACK_CHANGED_COMMAND);
    }

    @Implementation
    protected int sendDataAckRequestMessageNative(String sequenceNumber, String dataLength, int zone) throws IOException {
        return send(zone, SpeakerProtocol.TRACK_DATA_ACK, sequenceNumber, dataLength);
    }

    @Implementation
    protected int sendTrackSeekMessage(String position, int zone) throws IOException {
        return send(zone, SpeakerProtocol.TRACK_SEEK_COMMAND_TO_GATEWAY, position);
    }

    @Implementation
    protected int sendVolumeRequestMessageWithVolumePair(String deviceId, String volume, String pairedVolume, int zone) throws IOException {
        return send(zone, SpeakerProtocol.VOLUME_CHANGE_REQUEST, deviceId, volume, pairedVolume);
    }

    @Implementation
    protected int sendVolumeRequestMessageNativeWithVolumePair(Object[] deviceIds, Object[] volumes, Object[] pairedVolumes, int zone) throws IOException {
        return send(zone, SpeakerProtocol.VOLUME_CHANGE_REQUEST, deviceIds, volumes, pairedVolumes);
    }

    @Implementation
    protected int sendPauseRequestMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.PAUSE_THE_AUDIO_REQUEST);
    }

    @Implementation
    protected int sendResumeRequestMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.RESUME_THE_AUDIO_REQUEST);
    }

    @Implementation
    protected int sendAudioCueMessage(String audioCue, int zone) throws IOException {
        return send(zone, SpeakerProtocol.DEVICE_AUDIO_CUE_REQUEST, audioCue);
    }

    @Implementation
    protected int sendDeviceUpdateMessage(String deviceId, String deviceName, int zone) throws IOException {
        return send(zone, SpeakerProtocol.UPDATE_THE_DEVICE_REQUEST, deviceId, deviceName);
    }

    @Implementation
    protected int sendDeviceUpdateMessageNative(Object[] deviceIds, String deviceName, int zone) throws IOException {
        return send(zone, SpeakerProtocol.UPDATE_THE_DEVICE_REQUEST, deviceIds, deviceName);
    }

    @Implementation
    protected int sendDeviceUpdateRecoveryMessage(String deviceId, String updateUrl, String version, int zone) throws IOException {
        return send(zone, SpeakerProtocol.UPDATE_THE_DEVICE_RECOVERY_REQUEST, deviceId, updateUrl, version);
    }

    @Implementation
    protected int sendRebootDeviceMessage(String deviceId, int zone) throws IOException {
        return send(zone, SpeakerProtocol.RESTART_THE_DEVICES_REQUEST_COMMAND, deviceId);
    }

    @Implementation
    protected int sendRebootDeviceMessageNative(Object[] deviceIds, int zone) throws IOException {
        return send(zone, SpeakerProtocol.RESTART_THE_DEVICES_REQUEST_COMMAND, deviceIds);
    }

    @Implementation
    protected int sendSwitchToBluetoothAudioMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY);
    }

    @Implementation
    protected int sendSwitchToWifiAudioMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.SWITCH_TO_WIFI_AUDIO_TO_GATEWAY);
    }

    @Implementation
    protected int sendSwitchToDirectStreamAudioMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY);
    }

    @Implementation
    protected int sendMultiChannelRequestMessage(String deviceId, String channel, int zone) throws IOException {
        return send(zone, SpeakerProtocol.MULTICHANNEL_REQUEST, deviceId, channel);
    }

    @Implementation
    protected int sendUnMultiChannelRequestMessage(String deviceId, String channel, int zone) throws IOException {
        return send(zone, SpeakerProtocol.UNMULTICHANNEL_REQUEST, deviceId, channel);
    }

    @Implementation
    protected int sendMultiChannelConnectRequestMessage(String[] deviceIds, int channelMode, int zone) throws IOException {
        return send(zone, SpeakerProtocol.REAR_CHANNEL_CONNECT_REQUEST, deviceIds, channelMode);
    }

    @Implementation
    protected int sendRearChannelDeleteRequestMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.REAR_CHANNEL_DELETE_REQUEST);
    }

    @Implementation
    protected int sendMCUDataPassThroughMessage(String data, int zone) throws IOException {
        return send(zone, SpeakerProtocol.MCU_DATA_PASS_THROUGH_REQUEST, data);
    }

    @Implementation
    protected int sendMCUDataPassThroughQueryMessage(String data, int zone) throws IOException {
        return send(zone, SpeakerProtocol.MCU_DATA_PASS_THROUGH_QUERY_REQUEST, data);
    }

    @Implementation
    protected int sendSwitchInputChannelMessage(String inputChannel, int zone) throws IOException {
        return send(zone, SpeakerProtocol.SWITCH_INPUT_CHANNEL_REQUEST, inputChannel);
    }

    @Implementation
    protected int sendStartAudioRedistributionMessage(String deviceId, int zone) throws IOException {
        return send(zone, SpeakerProtocol.START_AUDIO_REDISTRIBUTION_REQUEST, deviceId);
    }

    @Implementation
    protected int sendMetadataUpdateMessage(String title, String artist, String album, String genre, String artworkUrl, String trackId,
            String sourceName, String serviceName, String duration, String position, int playbackState, String sessionId, int zone) throws IOException {
        return send(zone, SpeakerProtocol.METADATA_UPDATE_REQUEST, title, artist, album, genre, artworkUrl, trackId, sourceName,
                serviceName, duration, position, playbackState, sessionId);
    }

    @Implementation
    protected int sendReportTransportControlMessage(String command, int zone) throws IOException {
        return send(zone, SpeakerProtocol.REPEAT_MODE_UPDATE_REQUEST, command);
    }

    @Implementation
    protected int sendServiceLoginRequestMessage(String serviceName, String userName, String password, String token, int zone) throws IOException {
        return send(zone, SpeakerProtocol.SERVICE_LOGIN_REQUEST, serviceName, userName, password, token);
    }

    @Implementation
    protected int send3PDACertificateSigningRequestMessage(int zone) throws IOException {
        return send(zone, SpeakerProtocol.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST);
    }

    @Implementation
    protected int send3PDADeviceConfigurationRequestMessage(String clientId, String productId, String deviceSerialNumber, String deviceName,
            String manufacturer, String modelName, String firmwareVersion, String locale, int zone) throws IOException {
        return send(zone, SpeakerProtocol.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST, clientId, productId, deviceSerialNumber, deviceName,
                manufacturer, modelName, firmwareVersion, locale);
    }

    @Implementation
    protected int sendUnPaingRequest2RemoteControlMessage(int remoteControlId, int zone) {
        try {
            return send(zone, SpeakerProtocol.UNPAIR_REQUEST_COMMAND, remoteControlId);
        } catch (IOException e) {
            return -1;
        }
    }

    // ---- negotiations

    /**
     * Connects to the speaker's control port, sends one request line and reads one reply line.
     * Returns the reply's fields, or null when the speaker could not be reached.
     */
    private static String[] negotiate(String deviceAddress, String method, Object... arguments) {
        if (deviceAddress == null) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        fields.add("N");
        fields.add(method);
        addFields(fields, arguments);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(deviceAddress, SpeakerProtocol.CONTROL_PORT), NEGOTIATION_TIMEOUT_MS);
            socket.setSoTimeout(NEGOTIATION_TIMEOUT_MS);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(LineCodec.encode(fields) + "\n");
            out.flush();
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return line == null ? null : LineCodec.decode(line);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean ok(String[] reply) {
        return reply != null && "OK".equals(reply[0]);
    }

    private static String value(String[] reply) {
        return ok(reply) && reply.length > 1 ? reply[1] : null;
    }

    private static String[] values(String[] reply) {
        if (!ok(reply)) {
            return null;
        }
        String[] values = new String[reply.length - 1];
        System.arraycopy(reply, 1, values, 0, values.length);
        return values;
    }

    private static boolean negotiateStatus(String[] reply, String[] statusOut) {
        if (statusOut != null && statusOut.length > 0) {
            statusOut[0] = value(reply);
        }
        return ok(reply);
    }

    private static boolean negotiateCode(String[] reply, Integer[] codeOut, String[] messageOut) {
        if (ok(reply) && reply.length > 2) {
            if (codeOut != null && codeOut.length > 0) {
                codeOut[0] = Integer.valueOf(reply[1]);
            }
            if (messageOut != null && messageOut.length > 0) {
                messageOut[0] = reply[2];
            }
        }
        return ok(reply);
    }

    @Implementation
    protected boolean audioCueNegotiation(String deviceAddress, int audioCue, boolean secure, String cueValue) {
        return ok(negotiate(deviceAddress, "audioCueNegotiation", deviceAddress, audioCue, secure, cueValue));
    }

    @Implementation
    protected boolean authorizeAlexaServiceProductNegotiation(String deviceAddress, String productId, String productDsn, String authorizationCode,
            boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "authorizeAlexaServiceProductNegotiation", deviceAddress, productId, productDsn, authorizationCode,
                secure, zone));
    }

    @Implementation
    protected boolean batchRemoteVolumePairNegotiation(String deviceAddress, String[] deviceIds, Integer[] volumes, Integer[] pairedVolumes,
            boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "batchRemoteVolumePairNegotiation", deviceAddress, deviceIds, volumes, pairedVolumes, secure, zone));
    }

    @Implementation
    protected boolean groupAddDevice(String deviceAddress, boolean secure, String groupId, String groupName, String deviceId) {
        return ok(negotiate(deviceAddress, "groupAddDevice", deviceAddress, secure, groupId, groupName, deviceId));
    }

    @Implementation
    protected boolean groupDelete(String deviceAddress, boolean secure, String groupId, String groupName) {
        return ok(negotiate(deviceAddress, "groupDelete", deviceAddress, secure, groupId, groupName));
    }

    @Implementation
    protected boolean groupRemoveDevice(String deviceAddress, boolean secure, String groupId, String groupName, String deviceId) {
        return ok(negotiate(deviceAddress, "groupRemoveDevice", deviceAddress, secure, groupId, groupName, deviceId));
    }

    @Implementation
    protected boolean groupRename(String deviceAddress, boolean secure, String groupId, String groupName, String newGroupName) {
        return ok(negotiate(deviceAddress, "groupRename", deviceAddress, secure, groupId, groupName, newGroupName));
    }

    @Implementation
    protected String[] hardwarePresetGetInfoNegotiation(String deviceAddress, boolean secure, int presetIndex) {
        return values(negotiate(deviceAddress, "hardwarePresetGetInfoNegotiation", deviceAddress, secure, presetIndex));
    }

    @Implementation
    protected boolean hardwarePresetSaveNegotiation(String deviceAddress, boolean secure, int presetIndex, int serviceType, int contentType,
            String presetName, String serviceName, String accountId, String stationId, String stationName, String trackId, String trackName,
            String artistName, String albumName, String artworkUrl, int trackIndex, int trackCount, int position, int duration, String streamUrl,
            String[] trackIds, String[] trackNames, int itemCount, Integer[] itemTypes, String[] itemUrls) {
        String[] reply = negotiate(deviceAddress, "hardwarePresetSaveNegotiation", deviceAddress, secure, presetIndex, serviceType, contentType,
                presetName, serviceName, accountId, stationId, stationName, trackId, trackName, artistName, albumName, artworkUrl, trackIndex,
                trackCount, position, duration, streamUrl, trackIds, trackNames, itemCount);
        return negotiateCode(reply, itemTypes, itemUrls);
    }

    @Implementation
    protected boolean headFiConnectRequestNegotiation(String deviceAddress, String sourceId, String sourceName, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "headFiConnectRequestNegotiation", deviceAddress, sourceId, sourceName, secure, zone));
    }

    @Implementation
    protected boolean headFiDisconnectRequestNegotiation(String deviceAddress, String sourceId, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "headFiDisconnectRequestNegotiation", deviceAddress, sourceId, secure, zone));
    }

    @Implementation
    protected boolean headFiInputSourceChangeRequestNegotiation(String deviceAddress, String sourceId, String inputSource, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "headFiInputSourceChangeRequestNegotiation", deviceAddress, sourceId, inputSource, secure, zone));
    }

    @Implementation
    protected String headFiInputSourceRequestNegotiation(String deviceAddress, boolean secure, int zone) {
        String value = value(negotiate(deviceAddress, "headFiInputSourceRequestNegotiation", deviceAddress, secure, zone));
        return value != null ? value : "NULL";
    }

    @Implementation
    protected boolean multichannelAdd(String deviceAddress, boolean secure, String channelName, String deviceId) {
        return ok(negotiate(deviceAddress, "multichannelAdd", deviceAddress, secure, channelName, deviceId));
    }

    @Implementation
    protected boolean multichannelRemove(String deviceAddress, boolean secure, String channelName, String deviceId) {
        return ok(negotiate(deviceAddress, "multichannelRemove", deviceAddress, secure, channelName, deviceId));
    }

    @Implementation
    protected boolean multichannelRename(String deviceAddress, boolean secure, String channelId, String channelName) {
        return ok(negotiate(deviceAddress, "multichannelRename", deviceAddress, secure, channelId, channelName));
    }

    @Implementation
    protected boolean multichannelSwitch(String deviceAddress, boolean secure) {
        return ok(negotiate(deviceAddress, "multichannelSwitch", deviceAddress, secure));
    }

    @Implementation
    protected boolean negotiateCancel(String deviceAddress, String deviceId, String sessionId, String serviceId, String cancelType, String reason,
            boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "negotiateCancel", deviceAddress, deviceId, sessionId, serviceId, cancelType, reason, secure, zone));
    }

    @Implementation
    protected boolean playbackCommandNegotiation(String deviceAddress, int command, int value, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "playbackCommandNegotiation", deviceAddress, command, value, secure, zone));
    }

    @Implementation
    protected boolean remoteLinkingNegotiation(boolean link, String deviceAddress, String deviceId, int volume, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "remoteLinkingNegotiation", link, deviceAddress, deviceId, volume, secure, zone));
    }

    @Implementation
    protected boolean remoteVolumePairNegotiation(String deviceAddress, int volume, int pairedVolume, boolean secure) {
        return ok(negotiate(deviceAddress, "remoteVolumePairNegotiation", deviceAddress, volume, pairedVolume, secure));
    }

    @Implementation
    protected String[] requestAlexa3PDAServiceGetInfoNegotiation(String deviceAddress, boolean secure, int zone) {
        return values(negotiate(deviceAddress, "requestAlexa3PDAServiceGetInfoNegotiation", deviceAddress, secure, zone));
    }

    @Implementation
    protected boolean requestAlexa3PDAServiceLogoutNegotiation(String deviceAddress, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexa3PDAServiceLogoutNegotiation", deviceAddress, secure, zone));
    }

    @Implementation
    protected String requestAlexaServiceGetLocaleNegotiation(String deviceAddress, boolean secure, int zone) {
        return value(negotiate(deviceAddress, "requestAlexaServiceGetLocaleNegotiation", deviceAddress, secure, zone));
    }

    @Implementation
    protected boolean requestAlexaServiceLogoutNegotiation(String deviceAddress, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexaServiceLogoutNegotiation", deviceAddress, secure, zone));
    }

    @Implementation
    protected String[] requestAlexaServiceProductMetadataNegotiation(String deviceAddress, boolean secure, int zone) {
        return values(negotiate(deviceAddress, "requestAlexaServiceProductMetadataNegotiation", deviceAddress, secure, zone));
    }

    @Implementation
    protected boolean requestAlexaServiceSetLocaleNegotiation(String deviceAddress, String locale, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexaServiceSetLocaleNegotiation", deviceAddress, locale, secure, zone));
    }

    @Implementation
    protected boolean requestAlexaServiceSetNotificationSoundsEnabledNegotiation(String deviceAddress, boolean enabled, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexaServiceSetNotificationSoundsEnabledNegotiation", deviceAddress, enabled, secure, zone));
    }

    @Implementation
    protected boolean requestAlexaServiceSetRequestSoundEndEnabledNegotiation(String deviceAddress, boolean enabled, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexaServiceSetRequestSoundEndEnabledNegotiation", deviceAddress, enabled, secure, zone));
    }

    @Implementation
    protected boolean requestAlexaServiceSetRequestSoundStartEnabledNegotiation(String deviceAddress, boolean enabled, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexaServiceSetRequestSoundStartEnabledNegotiation", deviceAddress, enabled, secure, zone));
    }

    @Implementation
    protected boolean requestAlexaServiceSetupSkipNegotiation(String deviceAddress, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "requestAlexaServiceSetupSkipNegotiation", deviceAddress, secure, zone));
    }

    @Implementation
    protected boolean sendServiceLoginRequestNegotiation(String deviceAddress, String serviceName, String userName, String password,
            boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "sendServiceLoginRequestNegotiation", deviceAddress, serviceName, userName, password, secure, zone));
    }

    @Implementation
    protected boolean serviceGroupNegotiationAdd(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId,
            String groupId, int deviceCount, Object[] deviceIds, int zone) {
        return ok(negotiate(deviceAddress, "serviceGroupNegotiationAdd", deviceAddress, secure, groupName, serviceType, leaderId, groupId,
                deviceCount, deviceIds, zone));
    }

    @Implementation
    protected boolean serviceGroupNegotiationEdit(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId,
            String groupId, int deviceCount, Object[] deviceIds, int zone) {
        return ok(negotiate(deviceAddress, "serviceGroupNegotiationEdit", deviceAddress, secure, groupName, serviceType, leaderId, groupId,
                deviceCount, deviceIds, zone));
    }

    @Implementation
    protected NegotiationResultEnum serviceGroupNegotiationRemove(String deviceAddress, boolean secure, String groupName, String serviceType,
            String leaderId, String groupId, int deviceCount, Object[] deviceIds, int zone) {
        String[] reply = negotiate(deviceAddress, "serviceGroupNegotiationRemove", deviceAddress, secure, groupName, serviceType, leaderId,
                groupId, deviceCount, deviceIds, zone);
        if (reply == null) {
            return NegotiationResultEnum.FAIL_NOT_CONNECTED;
        }
        return ok(reply) ? NegotiationResultEnum.SUCCESS : NegotiationResultEnum.FAIL;
    }

    @Implementation
    protected boolean serviceGroupNegotiationRename(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId,
            String groupId, int deviceCount, Object[] deviceIds, int zone) {
        return ok(negotiate(deviceAddress, "serviceGroupNegotiationRename", deviceAddress, secure, groupName, serviceType, leaderId, groupId,
                deviceCount, deviceIds, zone));
    }

    @Implementation
    protected boolean setDeviceNameNegotiation(String deviceAddress, String deviceName, int zone, boolean secure) {
        return ok(negotiate(deviceAddress, "setDeviceNameNegotiation", deviceAddress, deviceName, zone, secure));
    }

    @Implementation
    protected boolean setRearChannelDistanceNegotiation(String deviceAddress, String deviceId, String channel, String distance, boolean secure,
            int zone) {
        return ok(negotiate(deviceAddress, "setRearChannelDistanceNegotiation", deviceAddress, deviceId, channel, distance, secure, zone));
    }

    @Implementation
    protected boolean setRearChannelLevelNegotiation(String deviceAddress, String deviceId, String channel, String level, boolean secure,
            int zone) {
        return ok(negotiate(deviceAddress, "setRearChannelLevelNegotiation", deviceAddress, deviceId, channel, level, secure, zone));
    }

    @Implementation
    protected boolean setSleepModeNegotiation(String deviceAddress, boolean sleepMode, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "setSleepModeNegotiation", deviceAddress, sleepMode, secure, zone));
    }

    @Implementation
    protected boolean slingPlaybackNegotiation(String deviceAddress, boolean secure, int zone, String serviceId, String sessionId, String trackId,
            String trackName, String artistName, String albumName, String artworkUrl, int trackIndex, int trackCount, int position,
            int duration, String streamUrl, String accountId, String playlistId, String playlistName, String[] trackIds,
            Integer[] trackTypes, String[] trackUrls) {
        String[] reply = negotiate(deviceAddress, "slingPlaybackNegotiation", deviceAddress, secure, zone, serviceId, sessionId, trackId,
                trackName, artistName, albumName, artworkUrl, trackIndex, trackCount, position, duration, streamUrl, accountId, playlistId,
                playlistName, trackIds);
        return negotiateCode(reply, trackTypes, trackUrls);
    }

    @Implementation
    protected boolean stopAudioRedistributionNegotiation(String deviceAddress, boolean secure) {
        return ok(negotiate(deviceAddress, "stopAudioRedistributionNegotiation", deviceAddress, secure));
    }

    @Implementation
    protected boolean transportControlRequestNegotiation(String deviceAddress, int command, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "transportControlRequestNegotiation", deviceAddress, command, secure, zone));
    }

    @Implementation
    protected boolean updateCancelRequestNegotiation(String deviceAddress, String deviceId, boolean secure, int zone) {
        return ok(negotiate(deviceAddress, "updateCancelRequestNegotiation", deviceAddress, deviceId, secure, zone));
    }

    @Implementation
    protected boolean updateFinalRequestNegotiation(String deviceAddress, String deviceId, String updateUrl, String version, String checksum,
            boolean secure, int zone, String[] deviceIds) {
        return negotiateStatus(negotiate(deviceAddress, "updateFinalRequestNegotiation", deviceAddress, deviceId, updateUrl, version, checksum,
                secure, zone), deviceIds);
    }

    @Implementation
    protected boolean updateMcuRequestNegotiation(String deviceAddress, String deviceId, String updateUrl, String version, boolean secure,
            int zone, String[] deviceIds) {
        return negotiateStatus(negotiate(deviceAddress, "updateMcuRequestNegotiation", deviceAddress, deviceId, updateUrl, version, secure,
                zone), deviceIds);
    }

    @Implementation
    protected boolean updateRecoveryRequestNegotiation(String deviceAddress, String deviceId, String updateUrl, String version, boolean secure,
            int zone, String[] deviceIds) {
        return negotiateStatus(negotiate(deviceAddress, "updateRecoveryRequestNegotiation", deviceAddress, deviceId, updateUrl, version, secure,
                zone), deviceIds);
    }
}
