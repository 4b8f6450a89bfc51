package com.solrovia.playfi.stubs.speaker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for one networked speaker on a loopback address. It answers the app's announce
 * pulses (UDP 10102) by connecting back to the app's listener with the network's announce
 * reply, and serves the control channel and the one-shot negotiations on TCP 10109 in the
 * LineCodec framing. It keeps the state that the app's commands change: name, volume and mute,
 * the phone it is paired with, the speaker it is linked to, transport, sleep and input (of its
 * inputs "aux,optical,hdmi"), whether it streams that input to others (request 59, announced as
 * capability bits 2 and 12 and stream address "0.0.0.0", stopped by the stop redistribution
 * negotiation), and the
 * Alexa sign-in (capability bit 31, set by the authorize and cleared by the logout negotiation),
 * the service groups it is in (set by the service group negotiations, announced as it keeps them)
 * and, as a surround master, the surround configuration (set by request 61, cleared by 63),
 * and the stereo pair it is in (its side and the pair's mode "name$left$right", set by the
 * multichannelAdd, switched by the multichannelSwitch and cleared by the multichannelRemove
 * negotiation), and the presets stored on its buttons (saved, and removed by an empty save, by the
 * hardware preset save negotiation, read by the get-info one).
 */
public class StandInSpeaker {

    private final StandInNetwork network;
    private final String udn;
    private final String address;

    private volatile String name;
    private volatile int volume = 30;
    private volatile boolean muted;
    private volatile String pairedWith;
    private volatile String linkedTo;
    private volatile String transport = "stopped";
    private volatile int track;
    private volatile boolean sleepMode;
    private volatile String input = "off";
    private volatile boolean redistributing;
    private volatile boolean refusePairing;
    private volatile String firmware = "301000";
    private volatile String model = "3";
    private volatile String brand = "Solrovia";
    private volatile long capabilities;
    private volatile String surround;
    private volatile String stereoMode = "";
    private volatile String stereoSide = "";
    private volatile boolean otherPhone;
    private final AtomicLong audioBytes = new AtomicLong();
    private volatile Writer pairedChannel;
    private final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<String[]> serviceGroups = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> hardwarePresets = new ConcurrentSkipListMap<>();

    private volatile boolean running;
    private DatagramSocket discoverySocket;
    private ServerSocket controlSocket;
    private ServerSocket audioSocket;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    StandInSpeaker(StandInNetwork network, String udn, String name, String address) {
        this.network = network;
        this.udn = udn;
        this.name = name;
        this.address = address;
    }

    public String getUdn() {
        return udn;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getPairedWith() {
        return pairedWith;
    }

    public String getLinkedTo() {
        return linkedTo;
    }

    public String getTransport() {
        return transport;
    }

    public int getTrack() {
        return track;
    }

    public boolean isSleepMode() {
        return sleepMode;
    }

    public String getInput() {
        return input;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The surround configuration the speaker keeps as master, as it announces it (entry field 31,
     * after "true" in field 30, which the app parses into a SpeakerSetupConfig): one entry per
     * speaker, '$'-separated, each "channel:id:name:model:level:distance:time:serial:version:
     * firmware:channel map"; null when none is set up.
     */
    public String getSurround() {
        return surround;
    }

    /** A rear speaker of another speaker's surround configuration is not announced on its own. */
    boolean isRear() {
        for (StandInSpeaker master : network.getSpeakers()) {
            String config = master.surround;
            if (master != this && config != null && config.contains(":" + udn + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The firmware version the speaker announces (the field DeviceGroup.getChannelByName and
     * getLowestRankedName read).
     */
    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * Stores a station of the source (a MediaSourceType label) on the preset button, as holding
     * the speaker's button while it plays does.
     */
    public void holdPresetButton(int button, String source, String station) {
        hardwarePresets.put(String.valueOf(button), java.util.Arrays.asList(String.valueOf(volume), String.valueOf(button),
                "", "", "", "", "", source, station, "", "", "", "0", "0", "0", "0", "", "0", "0"));
    }

    /** The presets on the speaker's buttons, keyed by button: the fields the speaker reports. */
    public Map<String, List<String>> getHardwarePresets() {
        return hardwarePresets;
    }

    /**
     * Sets the model label of the announce entry, the field DeviceGroup.getFirstDeviceLabel()
     * reads (for example "9"); "3" until set.
     */
    public void setModel(String model) {
        this.model = model;
    }

    /** Sets the brand of the announce entry, the field DeviceGroup.getFirstAddress() reads. */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Sets the capability bits of the announce entry (field 27, which DeviceInfo's feature checks
     * read); 0 until set. For example 1L << 37 makes the speaker count for firmware updates.
     */
    public void setCapabilities(long capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * The port of the speaker's audio input, which its pairing reply grants.
     */
    public int getAudioPort() {
        return 5000 + (udn.hashCode() & 0xfff);
    }

    /**
     * Bytes received on the audio port so far, over all connections.
     */
    public long getAudioBytes() {
        return audioBytes.get();
    }

    /** Sets the count of received audio bytes back to zero. */
    public void resetAudioBytes() {
        audioBytes.set(0);
    }

    /**
     * Tells the paired phone, on its control channel, the speaker's update status (for example
     * "Downloading:42" or "Failed:12").
     */
    public void sendUpdateStatus(String status) throws IOException {
        Writer out = pairedChannel;
        if (out != null) {
            synchronized (out) {
                out.write(LineCodec.encode(Integer.toString(SpeakerProtocol.UPDATE_STATUS_FROM_GATEWAY), udn, status) + "\n");
                out.flush();
            }
        }
    }

    /**
     * Asks the paired phone, on its control channel, to sign the speaker in to a music service
     * (command 71, whose fields the app's listener hands on as service, user name and payload):
     * the service's source label (for example "Amazon_Track"), the user name, and the service's
     * payload (for a code sign-in, JSON with "uri", "userCode" and "deviceCode"). The phone's
     * answer, command 70, shows in getReceived().
     */
    public void requestServiceLogin(String service, String userName, String payload) throws IOException {
        Writer out = pairedChannel;
        if (out != null) {
            synchronized (out) {
                out.write(LineCodec.encode(Integer.toString(SpeakerProtocol.CAPRICA_SERVICE_LOGIN_REQUEST), service, userName, payload) + "\n");
                out.flush();
            }
        }
    }

    /**
     * Every control message and negotiation received, as "&lt;code or name&gt; &lt;fields&gt;".
     */
    public List<String> getReceived() {
        return received;
    }

    /**
     * Makes the speaker answer the named negotiation (for example
     * "transportControlRequestNegotiation") with a refusal.
     */
    public void refuse(String negotiation) {
        refused.add(negotiation);
    }

    /**
     * Acts as if another phone (of this address) paired the speaker as its zone and plays to it:
     * the announce entry names that phone as paired (field 3) and as the session's host (field 12),
     * carries the play state where the app's session list reads it (field 5: "1" playing, "2"
     * paused) and the phone's zone (the zone member fields).
     */
    public void playForOtherPhone(String phone) {
        pairedWith = phone;
        transport = "playing";
        otherPhone = true;
    }

    public void setRefusePairing(boolean refuse) {
        this.refusePairing = refuse;
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        discoverySocket = new DatagramSocket(null);
        discoverySocket.setReuseAddress(true);
        discoverySocket.bind(new InetSocketAddress(SpeakerProtocol.DISCOVERY_PORT));
        controlSocket = new ServerSocket();
        controlSocket.setReuseAddress(true);
        controlSocket.bind(new InetSocketAddress(InetAddress.getByName(address), SpeakerProtocol.CONTROL_PORT));
        audioSocket = new ServerSocket();
        audioSocket.setReuseAddress(true);
        audioSocket.bind(new InetSocketAddress(InetAddress.getByName(address), getAudioPort()));
        running = true;
        Thread audio = new Thread(this::receiveAudio, "StandInSpeaker-audio-" + address);
        audio.setDaemon(true);
        audio.start();
        Thread discovery = new Thread(this::answerAnnounces, "StandInSpeaker-discovery-" + address);
        discovery.setDaemon(true);
        discovery.start();
        Thread control = new Thread(this::acceptConnections, "StandInSpeaker-control-" + address);
        control.setDaemon(true);
        control.start();
    }

    /**
     * Switches the speaker off: its sockets close and it answers nothing until start() again.
     */
    public synchronized void stop() {
        running = false;
        if (discoverySocket != null) {
            discoverySocket.close();
        }
        try {
            if (controlSocket != null) {
                controlSocket.close();
            }
            if (audioSocket != null) {
                audioSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket connection : connections) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
        connections.clear();
    }

    void addAnnounceEntry(List<String> fields) {
        fields.add(udn);
        fields.add(address);
        fields.add(name);
        fields.add(pairedWith != null ? pairedWith : "null");
        fields.add("SN" + udn);
        fields.add(otherPhone ? ("playing".equals(transport) ? "1" : "2") : firmware);
        fields.add(brand);
        fields.add(linkedTo != null ? linkedTo : "null");
        fields.add(Integer.toString(muted ? 255 : volume));
        fields.add("");
        fields.add("3");
        fields.add("wifi");
        // The address the speaker streams from: another phone's, or "0.0.0.0" (no phone) while it streams its input to others.
        fields.add(otherPhone ? pairedWith : redistributing ? "0.0.0.0" : "null");
        fields.add("00000");
        fields.add("1.0.0");
        fields.add("");
        fields.add("null");
        fields.add("disconnected");
        fields.add("speakerin1offout1on");
        fields.add("-1");
        fields.add(model);
        fields.add("null");
        fields.add("null");
        fields.add("wireless-2.4g$6");
        fields.add(input);
        fields.add(stereoMode);
        fields.add(stereoSide);
        // While it streams its input to others: line-in active (bit 2) and playing it itself (bit 12).
        fields.add(Long.toString(redistributing ? capabilities | (1L << 2) | (1L << 12) : capabilities));
        fields.add("0");
        fields.add("0");
        fields.add(surround != null ? "true" : "false");
        if (surround != null) {
            fields.add(surround);
        }
        // A zone of the other phone (as the session reads it: zone id, group id, media server id,
        // device id, the phone's address and the source name, no zone list); else not a zone member.
        // Then no multiroom group, no groups and the service groups (name, service type, leader).
        fields.addAll(otherPhone ? java.util.Arrays.asList("true", "zone-" + udn, "group-" + udn, "", udn, pairedWith,
                "Local_Media", "false") : Collections.singletonList("false"));
        fields.add("");
        fields.add("-1");
        fields.add("");
        fields.add("0");
        fields.add(Integer.toString(serviceGroups.size()));
        for (String[] group : serviceGroups) {
            fields.addAll(java.util.Arrays.asList(group));
        }
    }

    private void answerAnnounces() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                discoverySocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String[] pulse = LineCodec.decode(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim());
            if (pulse.length < 5 || !"A".equals(pulse[0]) || !SpeakerProtocol.JVM_TAG.equals(pulse[4])) {
                continue;
            }
            try (Socket back = new Socket()) {
                back.bind(new InetSocketAddress(InetAddress.getByName(address), 0));
                back.connect(new InetSocketAddress(packet.getAddress(), Integer.parseInt(pulse[3])), 2000);
                Writer out = new OutputStreamWriter(back.getOutputStream(), StandardCharsets.UTF_8);
                out.write(SpeakerProtocol.JVM_TAG + "|" + network.announceLine() + "\n");
                out.flush();
            } catch (IOException | NumberFormatException e) {
                // The app's listener was not there; the next pulse tries again.
            }
        }
    }

    private void receiveAudio() {
        while (running) {
            final Socket connection;
            try {
                connection = audioSocket.accept();
            } catch (IOException e) {
                return;
            }
            connections.add(connection);
            Thread read = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try {
                    int count;
                    while ((count = connection.getInputStream().read(buffer)) > 0) {
                        audioBytes.addAndGet(count);
                    }
                } catch (IOException ignored) {
                } finally {
                    connections.remove(connection);
                }
            }, "StandInSpeaker-audio-connection-" + address);
            read.setDaemon(true);
            read.start();
        }
    }

    private void acceptConnections() {
        while (running) {
            final Socket connection;
            try {
                connection = controlSocket.accept();
            } catch (IOException e) {
                return;
            }
            connections.add(connection);
            Thread serve = new Thread(() -> serve(connection), "StandInSpeaker-connection-" + address);
            serve.setDaemon(true);
            serve.start();
        }
    }

    private void serve(Socket connection) {
        String peer = connection.getInetAddress().getHostAddress();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while (running && (line = in.readLine()) != null) {
                String[] fields = LineCodec.decode(line);
                if ("N".equals(fields[0])) {
                    out.write(negotiate(fields, peer) + "\n");
                    out.flush();
                    break;
                }
                List<String> replies = control(fields, peer);
                synchronized (out) {
                    for (String reply : replies) {
                        out.write(reply + "\n");
                    }
                    // The paired phone learns of changes through the network list that follows
                    // every answered message on its control channel.
                    if (peer.equals(pairedWith)) {
                        pairedChannel = out;
                        out.write(network.announceLine() + "\n");
                    }
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            // The connection ended.
        } finally {
            connections.remove(connection);
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    private List<String> control(String[] fields, String peer) {
        List<String> replies = new ArrayList<>();
        int code;
        try {
            code = Integer.parseInt(fields[0]);
        } catch (NumberFormatException e) {
            return replies;
        }
        received.add(describe(fields));
        switch (code) {
            case SpeakerProtocol.PAIRING_REQUEST_COMMAND:
                if (refusePairing || (pairedWith != null && !pairedWith.equals(peer))) {
                    replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.PAIRING_RESPONSE), "denied"));
                } else {
                    pairedWith = peer;
                    setVolume(field(fields, 4));
                    replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.PAIRING_RESPONSE), "granted",
                            Integer.toString(getAudioPort()), "20"));
                }
                break;
            case SpeakerProtocol.KEEP_ALIVE_PULSE_TO_GATEWAY:
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.KEEP_ALIVE_PULSE_FROM_GATEWAY), "3"));
                break;
            case SpeakerProtocol.UNPAIR_REQUEST_COMMAND:
                pairedWith = null;
                transport = "stopped";
                break;
            case SpeakerProtocol.LINK_REQUEST_TO_GATEWAY: {
                StandInSpeaker target = network.speaker(field(fields, 1));
                if (target != null) {
                    target.linkedTo = udn;
                    target.setVolume(field(fields, 2));
                }
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.LINK_DEVICE_RESPONSE), field(fields, 1),
                        target != null ? "success" : "failure"));
                break;
            }
            case SpeakerProtocol.UNLINK_REQUEST_TO_GATEWAY: {
                StandInSpeaker target = network.speaker(field(fields, 1));
                if (target != null) {
                    target.linkedTo = null;
                }
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.UNLINK_DEVICE_RESPONSE), field(fields, 1),
                        target != null ? "success" : "failure"));
                break;
            }
            case SpeakerProtocol.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY: {
                StandInSpeaker target = network.speaker(field(fields, 1));
                if (target != null) {
                    target.name = field(fields, 2);
                    replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY),
                            target.udn, target.name));
                }
                break;
            }
            case SpeakerProtocol.VOLUME_CHANGE_REQUEST:
                for (String[] change : volumeChanges(fields)) {
                    StandInSpeaker target = network.speaker(change[0]);
                    if (target != null) {
                        target.setVolume(change[1]);
                        replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.VOLUME_CHANGE_RESPONSE), target.udn,
                                Integer.toString(target.muted ? 255 : target.volume)));
                    }
                }
                break;
            case SpeakerProtocol.PAUSE_THE_AUDIO_REQUEST:
                transport = "paused";
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.PAUSE_THE_AUDIO_RESPONSE), "success"));
                break;
            case SpeakerProtocol.RESUME_THE_AUDIO_REQUEST:
                transport = "playing";
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.RESUME_THE_AUDIO_RESPONSE), "success"));
                break;
            case SpeakerProtocol.SWITCH_INPUT_CHANNEL_REQUEST:
                input = field(fields, 1);
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.SWITCH_INPUT_CHANNEL_RESPONSE), "granted"));
                break;
            case SpeakerProtocol.START_AUDIO_REDISTRIBUTION_REQUEST:
                redistributing = true;
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.START_AUDIO_REDISTRIBUTION_RESPONSE), "granted"));
                break;
            case SpeakerProtocol.REAR_CHANNEL_CONNECT_REQUEST:
                surround = surroundConfig(fields, 2);
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.REAR_CHANNEL_CONNECT_RESPONSE), "success"));
                break;
            case SpeakerProtocol.REAR_CHANNEL_DELETE_REQUEST:
                surround = null;
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.REAR_CHANNEL_DELETE_RESPONSE), "success"));
                break;
            case SpeakerProtocol.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST:
                // The signed certificate, its root and the status.
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE),
                        "CERT-" + udn, "ROOT-" + udn, "200"));
                break;
            case SpeakerProtocol.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST:
                replies.add(LineCodec.encode(Integer.toString(SpeakerProtocol.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE), "200"));
                break;
            default:
                break;
        }
        return replies;
    }

    /**
     * A volume request names one device, volume and paired volume, or carries three lists of
     * them, each as "#count" followed by its items.
     */
    private List<String[]> volumeChanges(String[] fields) {
        List<String[]> changes = new ArrayList<>();
        if (fields.length > 1 && fields[1] != null && fields[1].startsWith("#")) {
            int count = Integer.parseInt(fields[1].substring(1));
            for (int i = 0; i < count; i++) {
                changes.add(new String[]{fields[2 + i], field(fields, 3 + count + i)});
            }
        } else {
            changes.add(new String[]{field(fields, 1), field(fields, 2)});
        }
        return changes;
    }

    /**
     * Sets a surround configuration up as request 61 does: the speaker count, then each speaker's
     * id, position (FRONT_STEREO, REAR_LEFT, REAR_RIGHT or REAR_STEREO) and distance.
     */
    public void setSurround(String... request) {
        surround = surroundConfig(request, 0);
    }

    /**
     * Request 61 carries (from field start) the speaker count, then each speaker's id, position
     * and distance; the speaker keeps one entry for each, at level 0.
     */
    private String surroundConfig(String[] fields, int start) {
        StringBuilder config = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(fields[start]); i++) {
            StandInSpeaker speaker = network.speaker(fields[start + 1 + 3 * i]);
            String position = fields[start + 2 + 3 * i];
            String channel = "FRONT_STEREO".equals(position) ? "s" : "REAR_LEFT".equals(position) ? "rl"
                    : "REAR_RIGHT".equals(position) ? "rr" : "rs";
            config.append(i > 0 ? "$" : "").append(String.join(":", channel, speaker.udn, speaker.name, speaker.model, "0",
                    fields[start + 3 + 3 * i], "0", "SN" + speaker.udn, speaker.firmware, speaker.firmware, "0"));
        }
        return config.toString();
    }

    /**
     * Sets field index (4 the level, 5 the distance) of the surround entry of this speaker id and
     * channel.
     */
    private void setSurroundValue(String id, String channel, int index, String value) {
        String[] entries = surround != null ? surround.split("\\$") : new String[0];
        for (int i = 0; i < entries.length; i++) {
            String[] entry = entries[i].split(":");
            if (entry[0].equals(channel) && entry[1].equalsIgnoreCase(id)) {
                entry[index] = value;
                entries[i] = String.join(":", entry);
            }
        }
        surround = entries.length > 0 ? String.join("$", entries) : null;
    }

    /**
     * 255 mutes the speaker and keeps its level; 0 to 100 unmutes it at that level.
     */
    private void setVolume(String level) {
        try {
            int value = Integer.parseInt(level);
            if (value == 255) {
                muted = true;
            } else if (value >= 0 && value <= 100) {
                volume = value;
                muted = false;
            }
        } catch (NumberFormatException | NullPointerException ignored) {
        }
    }

    private String negotiate(String[] fields, String peer) {
        String method = field(fields, 1);
        received.add(describe(fields));
        if (method == null || refused.contains(method)) {
            return "NO";
        }
        switch (method) {
            case "transportControlRequestNegotiation":
                switch (Integer.parseInt(fields[3])) {
                    case SpeakerProtocol.TRANSPORT_PLAY:
                        transport = "playing";
                        break;
                    case SpeakerProtocol.TRANSPORT_PAUSE:
                        transport = "paused";
                        break;
                    case SpeakerProtocol.TRANSPORT_NEXT:
                        track++;
                        break;
                    case SpeakerProtocol.TRANSPORT_PREVIOUS:
                        track = Math.max(0, track - 1);
                        break;
                    default:
                        break;
                }
                return "OK";
            case "setDeviceNameNegotiation":
                name = fields[3];
                return "OK";
            case "setSleepModeNegotiation":
                sleepMode = Boolean.parseBoolean(fields[3]);
                return "OK";
            case "remoteLinkingNegotiation": {
                StandInSpeaker target = network.speaker(fields[4]);
                if (target == null) {
                    return "NO";
                }
                target.linkedTo = Boolean.parseBoolean(fields[2]) ? udn : null;
                return "OK";
            }
            case "setRearChannelLevelNegotiation":
                setSurroundValue(fields[3], fields[4], 4, fields[5]);
                return "OK";
            case "setRearChannelDistanceNegotiation":
                setSurroundValue(fields[3], fields[4], 5, fields[5]);
                return "OK";
            case "remoteVolumePairNegotiation":
                setVolume(fields[3]);
                return "OK";
            case "stopAudioRedistributionNegotiation":
                redistributing = false;
                return "OK";
            case "negotiateCancel":
                // The speaker lets go of the phone it was paired with, so another one can take it.
                if (pairedWith != null && !pairedWith.equals(peer)) {
                    pairedWith = null;
                }
                return "OK";
            case "headFiInputSourceRequestNegotiation":
                // The inputs the speaker has, comma-separated, as the line-in set-up reads them.
                return LineCodec.encode("OK", "aux,optical,hdmi");
            case "requestAlexaServiceGetLocaleNegotiation":
                return LineCodec.encode("OK", "en-US");
            case "requestAlexaServiceProductMetadataNegotiation":
                // Product id, serial number and code challenge, from a speaker with Alexa on board.
                if ((capabilities & SpeakerProtocol.ALEXA_VOICE_SERVICE) == 0) {
                    return "NO";
                }
                return LineCodec.encode("OK", "PlayFiSpeaker", "SN" + udn, "challenge" + udn);
            case "authorizeAlexaServiceProductNegotiation":
                capabilities |= SpeakerProtocol.ALEXA_REGISTERED;
                return "OK";
            case "requestAlexaServiceLogoutNegotiation":
                capabilities &= ~SpeakerProtocol.ALEXA_REGISTERED;
                return "OK";
            case "updateFinalRequestNegotiation":
            case "updateRecoveryRequestNegotiation":
            case "updateMcuRequestNegotiation":
                return LineCodec.encode("OK", "200");
            case "serviceGroupNegotiationAdd":
            case "serviceGroupNegotiationEdit":
            case "serviceGroupNegotiationRename":
            case "serviceGroupNegotiationRemove": {
                // Device id, name, old name (a rename's), leader id, service type, then the members.
                serviceGroups.removeIf(group -> group[0].equals(fields[5]) || group[0].equals(fields[6]));
                List<String> members = java.util.Arrays.asList(fields).subList(10, 10 + Integer.parseInt(fields[9].substring(1)));
                if (!method.endsWith("Remove") && members.contains(udn)) {
                    serviceGroups.add(new String[]{fields[5], fields[8], fields[7]});
                }
                return "OK";
            }
            case "multichannelAdd":
                // The pair's mode and this speaker's side ("l" or "r").
                stereoMode = fields[4];
                stereoSide = fields[5];
                return "OK";
            case "multichannelSwitch": {
                // The sides swap, and so do the ids in the mode: "name$left$right".
                String[] mode = stereoMode.split("\\$");
                stereoMode = mode.length == 3 ? String.join("$", mode[0], mode[2], mode[1]) : stereoMode;
                stereoSide = "l".equals(stereoSide) ? "r" : "r".equals(stereoSide) ? "l" : stereoSide;
                return "OK";
            }
            case "multichannelRemove":
                stereoMode = "";
                stereoSide = "";
                return "OK";
            case "slingPlaybackNegotiation":
                return LineCodec.encode("OK", "0", "done");
            case "hardwarePresetSaveNegotiation": {
                // Volume, button, ten texts, four numbers and the account, then the track ids and
                // their indices ("#n" and n each) and the critical-listening mode. The speaker
                // reports them in the same order, with the mode and the track count before the
                // tracks' id and index pairs.
                int tracks = Integer.parseInt(fields[22].substring(1));
                List<String> preset = new ArrayList<>(java.util.Arrays.asList(fields).subList(5, 22));
                preset.add(fields[24 + 2 * tracks]);
                preset.add(String.valueOf(tracks));
                for (int i = 0; i < tracks; i++) {
                    preset.add(fields[23 + i]);
                    preset.add(fields[24 + tracks + i]);
                }
                // A deletion saves the button with no texts.
                if (java.util.Arrays.asList(fields).subList(7, 17).stream().allMatch(text -> text == null || text.isEmpty())) {
                    hardwarePresets.remove(fields[6]);
                } else {
                    hardwarePresets.put(fields[6], preset);
                }
                return LineCodec.encode("OK", "0", "done");
            }
            case "hardwarePresetGetInfoNegotiation": {
                List<String> reply = new ArrayList<>(Collections.singletonList("OK"));
                for (List<String> preset : hardwarePresets.values()) {
                    reply.add("Preset");
                    reply.addAll(preset);
                }
                return LineCodec.encode(reply);
            }
            default:
                return "OK";
        }
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : null;
    }

    private static String describe(String[] fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(field);
        }
        return text.toString();
    }
}
