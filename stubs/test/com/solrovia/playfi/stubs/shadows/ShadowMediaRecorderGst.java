/*
 * Each zone has one Stream, made on first use and dropped only by releaseGst;
 * setAudioFileLocationGst and setOutputHostGst fill its source and destination, and prepareGst
 * stops any earlier run, then opens the source on a new thread. playGst needs that opened input,
 * so it returns false until the open has finished. It then starts one pump thread, which connects,
 * writes chunks of at least 1024 bytes (about a twentieth of a second), sleeps to keep to the byte
 * rate, and carries out seeks that seekToGst queues while it runs. Without a pump, streamDataGst
 * writes on the caller's thread. checkTypeGst picks a format by the name's extension only, once
 * the file exists or the URL answers.
 */
package com.solrovia.playfi.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native library mediarecordergst (GStreamer) behind
 * com.solrovia.playfi.sdk.player.MediaRecorderGst. Per zone it reads the source set by
 * setAudioFileLocation (a file path, file:// or http:// URL) and, once played, sends its bytes
 * unchanged over TCP to the host:port given by setOutputHost, paced at the stream's byte rate
 * (a WAV header's, else 16-bit stereo 44.1 kHz PCM). It posts the events the native code posts
 * through postEventFromNative: prepared, data sent (bytes), seek complete, recording complete at
 * the end and error with MediaErrorCode's codes. Positions are the bytes sent over the byte rate.
 * An http source is asked for its ICY metadata; a station's titles are posted through
 * postIcecastTagsFromNative.
 */
@Implements(className = "com.solrovia.playfi.sdk.player.MediaRecorderGst", isInAndroidSdk = false)
public class ShadowMediaRecorderGst {

    private static final int MEDIA_PREPARED = 0x001;
    private static final int MEDIA_SEEK_COMPLETE = 0x004;
    private static final int MEDIA_ERROR = 0x064;
    private static final int MEDIA_RECORDING_COMPLETE = 0xc8;
    private static final int MEDIA_DATA_STREAM_SUCCESS = 0x012c;

    /** MediaErrorCode values. */
    private static final int ERROR_COULD_NOT_RESOLVE_HOSTNAME = 3;
    private static final int ERROR_STREAM_CONTAINS_NO_DATA = 4;
    private static final int ERROR_FORBIDDEN = 5;
    private static final int ERROR_OUTPUT_FILE_OR_HOST_ERROR = 6;
    private static final int ERROR_CONNECTION_RESET_BY_PEER = 10;
    private static final int ERROR_OUTPUT_HOST_NOT_SPECIFIED = 22;

    /** InputFormat codes answered by checkType. */
    private static final int FORMAT_NOT_SUPPORTED = -1;
    private static final int FORMAT_UNKNOWN = 0;
    private static final int FORMAT_MP3 = 10001;
    private static final int FORMAT_FLAC = 10002;
    private static final int FORMAT_AAC = 10003;
    private static final int FORMAT_WAV = 10004;
    private static final int FORMAT_M4A = 10005;
    private static final int FORMAT_CHECKTYPE_TIMEOUT = 10098;

    /** Bytes per second of plain CD-quality PCM, used when the source has no WAV header. */
    private static final int DEFAULT_BYTE_RATE = 176400;

    @RealObject
    private Object recorder;

    private Object weakThis;

    private final Map<Integer, Stream> streams = new HashMap<>();

    /** One zone's source, destination and pump thread. */
    private final class Stream {
        final int zone;
        String source;
        String host;
        int port;
        InputStream input;
        long dataLength = -1;
        int byteRate = DEFAULT_BYTE_RATE;
        int sampleRate = 44100;
        int channels = 2;
        int bitsPerSample = 16;
        long bytesSent;
        long startOffsetMs;
        volatile boolean paused;
        volatile boolean stopped;
        volatile long seekToMs = -1;
        Thread pump;
        Socket socket;

        Stream(int zone) {
            this.zone = zone;
        }

        void post(int what, int arg1, int arg2, String message) {
            ShadowMediaRecorderGst.this.post(zone, what, arg1, arg2, message);
        }

        /** Opens the source and reads a WAV header, if any. */
        void open() throws IOException {
            closeInput();
            InputStream in;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Icy-MetaData", "1");
                int status = connection.getResponseCode();
                if (status == 403) {
                    throw new SourceException(ERROR_FORBIDDEN, "HTTP 403 for " + source);
                }
                if (status >= 400) {
                    throw new SourceException(ERROR_STREAM_CONTAINS_NO_DATA, "HTTP " + status + " for " + source);
                }
                dataLength = connection.getContentLengthLong();
                in = connection.getInputStream();
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
                if (metaInt > 0) {
                    in = new IcyInputStream(in, metaInt, this);
                }
            } else {
                File file = new File(source.startsWith("file://") ? source.substring(7) : source);
                dataLength = file.length();
                in = new FileInputStream(file);
            }
            in = new BufferedInputStream(in);
            in.mark(44);
            byte[] header = new byte[44];
            int read = readFully(in, header);
            if (read == 44 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                    && header[8] == 'W' && header[9] == 'A' && header[10] == 'V' && header[11] == 'E') {
                channels = le16(header, 22);
                sampleRate = le32(header, 24);
                byteRate = le32(header, 28);
                bitsPerSample = le16(header, 34);
                dataLength = le32(header, 40);
            } else {
                in.reset();
            }
            if (dataLength == 0) {
                in.close();
                throw new SourceException(ERROR_STREAM_CONTAINS_NO_DATA, source + " holds no data");
            }
            input = in;
            bytesSent = 0;
        }

        void closeInput() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
                input = null;
            }
        }

        long positionMs() {
            return startOffsetMs + bytesSent * 1000L / Math.max(1, byteRate);
        }

        /** Sends the source to host:port, paced in real time, until its end, a stop or an error. */
        void run() {
            try {
                if (socket == null) {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 5000);
                }
                OutputStream out = socket.getOutputStream();
                int chunk = Math.max(1024, byteRate / 20);
                byte[] buffer = new byte[chunk];
                long started = System.nanoTime();
                long sentAtStart = bytesSent;
                while (!stopped) {
                    if (seekToMs >= 0) {
                        seek(seekToMs);
                        seekToMs = -1;
                        started = System.nanoTime();
                        sentAtStart = bytesSent;
                        post(MEDIA_SEEK_COMPLETE, 0, 0, "");
                    }
                    if (paused) {
                        synchronized (this) {
                            wait(50);
                        }
                        started = System.nanoTime();
                        sentAtStart = bytesSent;
                        continue;
                    }
                    int n = input.read(buffer);
                    if (n < 0) {
                        out.flush();
                        post(MEDIA_RECORDING_COMPLETE, 0, 0, "");
                        return;
                    }
                    out.write(buffer, 0, n);
                    bytesSent += n;
                    post(MEDIA_DATA_STREAM_SUCCESS, n, 0, "");
                    long due = started + (bytesSent - sentAtStart) * 1000000000L / Math.max(1, byteRate);
                    long sleep = (due - System.nanoTime()) / 1000000L;
                    if (sleep > 0) {
                        Thread.sleep(sleep);
                    }
                }
            } catch (UnknownHostException e) {
                post(MEDIA_ERROR, ERROR_COULD_NOT_RESOLVE_HOSTNAME, 0, e.toString());
            } catch (IOException e) {
                if (!stopped) {
                    post(MEDIA_ERROR, socket != null && socket.isConnected() ? ERROR_CONNECTION_RESET_BY_PEER
                            : ERROR_OUTPUT_FILE_OR_HOST_ERROR, 0, e.toString());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** Reopens the source and skips to the byte of the given time. */
        void seek(long ms) throws IOException {
            open();
            long skip = ms * byteRate / 1000L;
            skip -= skip % Math.max(1, channels * bitsPerSample / 8);
            long skipped = 0;
            while (skipped < skip) {
                long n = input.skip(skip - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            startOffsetMs = skipped * 1000L / Math.max(1, byteRate);
            bytesSent = 0;
        }

        void stop() {
            stopped = true;
            if (pump != null) {
                pump.interrupt();
                pump = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
            closeInput();
        }
    }

    private static final class SourceException extends IOException {
        final int code;

        SourceException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Stream stream(int zone) {
        Stream s = streams.get(zone);
        if (s == null) {
            s = new Stream(zone);
            streams.put(zone, s);
        }
        return s;
    }

    private void post(int zone, int what, int arg1, int arg2, String message) {
        ReflectionHelpers.callInstanceMethod(recorder, "postEventFromNative",
                ClassParameter.from(int.class, zone),
                ClassParameter.from(Object.class, weakThis),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, arg2),
                ClassParameter.from(String.class, message));
    }

    /**
     * Strips a station's in-band ICY metadata (a length byte times 16 bytes of StreamTitle='...'
     * after every metaInt bytes of audio) and posts a new title's tags (text, song_spot, TAID,
     * TPID, cartcutId) through postIcecastTagsFromNative.
     */
    private final class IcyInputStream extends java.io.FilterInputStream {
        private final int metaInt;
        private final Stream stream;
        private int untilMeta;
        private String lastTitle;

        IcyInputStream(InputStream in, int metaInt, Stream stream) {
            super(in);
            this.metaInt = metaInt;
            this.stream = stream;
            untilMeta = metaInt;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (untilMeta == 0) {
                int length = in.read() * 16;
                if (length < 0) {
                    return -1;
                }
                byte[] meta = new byte[length];
                readFully(in, meta);
                untilMeta = metaInt;
                java.util.regex.Matcher title = java.util.regex.Pattern.compile("StreamTitle='(.*?)';")
                        .matcher(new String(meta, java.nio.charset.StandardCharsets.UTF_8));
                if (title.find() && !title.group(1).equals(lastTitle)) {
                    lastTitle = title.group(1);
                    postTags(stream.zone, lastTitle);
                }
            }
            int n = in.read(b, off, Math.min(len, untilMeta));
            if (n > 0) {
                untilMeta -= n;
            }
            return n;
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }

    private void postTags(int zone, String title) {
        String[] tags = {"text", "song_spot", "TAID", "TPID", "cartcutId"};
        String[] values = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            java.util.regex.Matcher value = java.util.regex.Pattern.compile(tags[i] + "=\"(.*?)\"").matcher(title);
            values[i] = value.find() ? value.group(1) : "";
        }
        ReflectionHelpers.callInstanceMethod(recorder, "postIcecastTagsFromNative",
                ClassParameter.from(int.class, zone),
                ClassParameter.from(Object.class, weakThis),
                ClassParameter.from(String.class, values[0]),
                ClassParameter.from(String.class, values[1]),
                ClassParameter.from(String.class, values[2]),
                ClassParameter.from(String.class, values[3]),
                ClassParameter.from(String.class, values[4]));
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    @Implementation
    protected static void initGstreamer(int zoneId, String libraryPath) {
    }

    @Implementation
    protected boolean setup(Object weakThiz) {
        weakThis = weakThiz;
        return true;
    }

    @Implementation
    protected void setPCMInfoGst(int zoneId, int samplerate, int channels, int depth, int bitsPerSample,
                                 int streamingBitrate, boolean local) {
    }

    @Implementation
    protected void setAudioFileLocationGst(int zoneId, String path) {
        stream(zoneId).source = path;
    }

    @Implementation
    protected boolean setOutputHostGst(int zoneId, String url, String hostname, int port, int samplerate,
                                       int channels, int bitsPerSample, int encoding, int bitrate, int bufferSize,
                                       int txBufferSize, int rxBufferSize, boolean useTcp, int timeout, int retries,
                                       boolean encrypted, int cipher) {
        Stream s = stream(zoneId);
        s.host = hostname;
        s.port = port;
        if (url != null) {
            s.source = url;
        }
        return true;
    }

    @Implementation
    protected boolean setOutputFileGst(int zoneId, String filename, String format, int samplerate, int channels,
                                       int bitsPerSample) {
        return true;
    }

    @Implementation
    protected boolean setOutputHostForBufferedDataNative(String url, int port, int sampleRate, int channels,
                                                         int bitsPerSample, int encoding, int bitrate, int bufferSize,
                                                         int txBufferSize, int rxBufferSize, boolean secure,
                                                         int timeout, int retries) {
        return true;
    }

    /** Opens the source on a worker thread and posts prepared or an error. */
    @Implementation
    protected boolean prepareGst(final int zoneId) {
        final Stream s = stream(zoneId);
        if (s.source == null) {
            return false;
        }
        s.stop();
        s.stopped = false;
        s.paused = false;
        s.startOffsetMs = 0;
        Thread preparing = new Thread(() -> {
            if (s.host == null || s.port <= 0) {
                post(zoneId, MEDIA_ERROR, ERROR_OUTPUT_HOST_NOT_SPECIFIED, 0, "no output host");
                return;
            }
            try {
                s.open();
                post(zoneId, MEDIA_PREPARED, 0, 0, "");
            } catch (SourceException e) {
                post(zoneId, MEDIA_ERROR, e.code, 0, e.getMessage());
            } catch (UnknownHostException e) {
                post(zoneId, MEDIA_ERROR, ERROR_COULD_NOT_RESOLVE_HOSTNAME, 0, e.toString());
            } catch (IOException e) {
                post(zoneId, MEDIA_ERROR, ERROR_STREAM_CONTAINS_NO_DATA, 0, e.toString());
            }
        }, "ShadowMediaRecorderGst-prepare-" + zoneId);
        preparing.start();
        return true;
    }

    /** Starts sending, or goes on after a pause. */
    @Implementation
    protected boolean playGst(int zoneId) {
        final Stream s = stream(zoneId);
        if (s.input == null) {
            return false;
        }
        s.paused = false;
        if (s.pump == null) {
            s.stopped = false;
            s.pump = new Thread(s::run, "ShadowMediaRecorderGst-pump-" + zoneId);
            s.pump.start();
        }
        return true;
    }

    /** Sends len bytes now, for a speaker that asks for its data chunk by chunk. */
    @Implementation
    protected boolean streamDataGst(int zoneId, int len) {
        Stream s = stream(zoneId);
        if (s.pump != null || s.input == null) {
            return s.pump != null;
        }
        try {
            if (s.socket == null) {
                s.socket = new Socket();
                s.socket.connect(new InetSocketAddress(s.host, s.port), 5000);
            }
            byte[] buffer = new byte[len];
            int n = readFully(s.input, buffer);
            if (n > 0) {
                s.socket.getOutputStream().write(buffer, 0, n);
                s.bytesSent += n;
                post(zoneId, MEDIA_DATA_STREAM_SUCCESS, n, 0, "");
            }
            if (n < len) {
                post(zoneId, MEDIA_RECORDING_COMPLETE, 0, 0, "");
            }
            return true;
        } catch (IOException e) {
            post(zoneId, MEDIA_ERROR, ERROR_OUTPUT_FILE_OR_HOST_ERROR, 0, e.toString());
            return false;
        }
    }

    @Implementation
    protected boolean pauseGst(int zoneId) {
        Stream s = stream(zoneId);
        s.paused = true;
        return s.pump != null;
    }

    @Implementation
    protected boolean frGst(int zoneId) {
        return true;
    }

    @Implementation
    protected boolean ffGst(int zoneId, double speed) {
        return true;
    }

    @Implementation
    protected boolean seekToGst(int zoneId, int msec) {
        Stream s = stream(zoneId);
        if (s.input == null) {
            return false;
        }
        if (s.pump != null) {
            s.seekToMs = msec;
        } else {
            try {
                s.seek(msec);
                post(zoneId, MEDIA_SEEK_COMPLETE, 0, 0, "");
            } catch (IOException e) {
                post(zoneId, MEDIA_ERROR, ERROR_STREAM_CONTAINS_NO_DATA, 0, e.toString());
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected boolean seekToHlsTimeGst(int zoneId, long timeOffset) {
        return seekToGst(zoneId, (int) timeOffset);
    }

    @Implementation
    protected boolean isPlayingGst(int zoneId) {
        Stream s = stream(zoneId);
        return s.pump != null && !s.paused && !s.stopped;
    }

    @Implementation
    protected void stopGst(int zoneId) {
        stream(zoneId).stop();
    }

    @Implementation
    protected void resetGst(int zoneId) {
        stream(zoneId).stop();
    }

    @Implementation
    protected void releaseGst(int zoneId) {
        Stream s = streams.remove(zoneId);
        if (s != null) {
            s.stop();
        }
    }

    @Implementation
    protected int getCurrentPositionGst(int zoneId) {
        return (int) stream(zoneId).positionMs();
    }

    @Implementation
    protected int getDurationGst(int zoneId) {
        Stream s = stream(zoneId);
        return s.dataLength < 0 ? -1 : (int) (s.dataLength * 1000L / Math.max(1, s.byteRate));
    }

    @Implementation
    protected int getDiscovererDurationGst(int zoneId) {
        return getDurationGst(zoneId);
    }

    /** The format of a source from its name, or from its first bytes. */
    @Implementation
    protected int checkTypeGst(int zoneId, String filePath) {
        if (filePath == null) {
            return FORMAT_NOT_SUPPORTED;
        }
        String lower = filePath.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(filePath).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(5000);
                int status = connection.getResponseCode();
                connection.disconnect();
                if (status >= 400) {
                    return FORMAT_NOT_SUPPORTED;
                }
            } catch (IOException e) {
                return FORMAT_CHECKTYPE_TIMEOUT;
            }
        } else if (!new File(lower.startsWith("file://") ? filePath.substring(7) : filePath).isFile()) {
            return FORMAT_NOT_SUPPORTED;
        }
        if (lower.endsWith(".wav")) {
            return FORMAT_WAV;
        } else if (lower.endsWith(".mp3")) {
            return FORMAT_MP3;
        } else if (lower.endsWith(".flac")) {
            return FORMAT_FLAC;
        } else if (lower.endsWith(".m4a")) {
            return FORMAT_M4A;
        } else if (lower.endsWith(".aac")) {
            return FORMAT_AAC;
        }
        return FORMAT_UNKNOWN;
    }

    @Implementation
    protected int getChannelsGst(int zoneId) {
        return stream(zoneId).channels;
    }

    @Implementation
    protected int getBitrateGst(int zoneId) {
        return stream(zoneId).byteRate * 8;
    }

    @Implementation
    protected int getSampleRateGst(int zoneId) {
        return stream(zoneId).sampleRate;
    }

    @Implementation
    protected int getDepthGst(int zoneId) {
        return stream(zoneId).bitsPerSample;
    }

    @Implementation
    protected int getBufferedDataCallbackFunctionNative(int zoneId) {
        return 0;
    }

    @Implementation
    protected long getCurrentChunkTimeGst(int zoneId) {
        return stream(zoneId).positionMs();
    }

    @Implementation
    protected boolean gst_free(int zoneId) {
        return true;
    }

    @Implementation
    protected boolean switchToNewUrl(int zoneId, String playUrl) {
        stream(zoneId).source = playUrl;
        return prepareGst(zoneId);
    }

    @Implementation
    protected void setOffset(int zoneId, long offsetMs) {
        seekToGst(zoneId, (int) offsetMs);
    }
}
