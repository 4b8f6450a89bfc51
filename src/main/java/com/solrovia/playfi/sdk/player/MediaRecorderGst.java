/*
 * Wraps a native media pipeline whose calls are keyed by an integer zone id, forwarding control
 * and query calls to native methods and turning native callbacks into listener calls. The
 * constructor starts two HandlerThreads, builds an event handler and a tags handler on their
 * loopers, initializes the native side for the zone, then hands native code a weak reference to
 * this object. Native events arrive through postEventFromNative and are queued to the event
 * thread, which dispatches them to the registered listeners. Icecast metadata goes through the
 * tags thread, while plain tags reach their listener directly on the calling thread. Completions
 * for zones 0 to 3 use one shared message object per zone, so stop and reset can keep a pending
 * completion while discarding everything else queued.
 */
package com.solrovia.playfi.sdk.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

class MediaRecorderGst {

    /**
     * Pre-built completion messages for zones 0 through 3, each with an empty message text. The
     * same instance is reused for a zone, so Handler.hasMessages can find a queued completion by
     * object identity. For any other zone id, get returns null.
     */
    private static final SparseArray<CompleteEventMessage> sMediaCompleteZoneMessageMap;
    static {
        sMediaCompleteZoneMessageMap = new SparseArray<CompleteEventMessage>();
        for (int i = 0; i < 4; i++) {
            sMediaCompleteZoneMessageMap.put(i, new CompleteEventMessage(i, ""));
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private final HandlerThread mEventHandlerThread;
    private final HandlerThread mTagsHandlerThread;
    /**
     * Dispatches prepared, completion, seek, error and stream-success events on
     * mEventHandlerThread, one message at a time in queue order; it is created in the constructor
     * and never replaced.
     */
    private final EventHandler mEventHandler;
    /**
     * Delivers only Icecast tag messages, on mTagsHandlerThread, so slow tag listeners do not
     * delay lifecycle events.
     */
    private final TagsHandler  mTagsHandler;

    /////////////////////////////////////////////////////////////////////////////////////////////

    /** Internal event: media prepared; ready to play */
    private static final int MEDIA_PREPARED        = 0x001;
    /** Internal event: media playback is complete */
    private static final int MEDIA_PLAYBACK_COMPLETE     = 0x002;
    /** Internal event: media buffering update */
    private static final int MEDIA_BUFFERING_UPDATE  = 0x003;
    /** Media's seek mode is complete */
    private static final int MEDIA_SEEK_COMPLETE     = 0x004;
    /** Internal event: an error occurred during playback */
    private static final int MEDIA_ERROR             = 0x064;

    /** Internal event: media recording has finished */
    private static final int MEDIA_RECORDING_COMPLETE     = 0xc8;
    /** Internal event: data is being streamed to the player */
    private static final int MEDIA_DATA_STREAM_SUCCESS = 0x012c;
    /** Internal event: no-op */
    private static final int MEDIA_NOP            = 0x000;

    static final int ENCODING_AUTO         = 99;
    static final int ENCODING_MP3          = 1;
    static final int ENCODING_FLAC         = 2;
    static final int ENCODING_PCM          = 3;
    static final int ENCODING_OPUS         = 4;
    static final int ENCODING_M4A          = 5;
    static final int ENCODING_AAC          = 6;

    /**
     * Native callbacks below cast their recorder_ref argument to a WeakReference to a
     * MediaRecorderGst, which is the kind of object the constructor passes here.
     */
    @SuppressWarnings("javadoc")
    private final native boolean setup(Object weak_thiz);

    private native void setPCMInfoGst(int zoneId, int samplerate, int channels, int depth, int bits_per_sample, int streaming_bitrate, boolean local);
    native void setAudioFileLocationGst(int zoneId, String path);
    native boolean setOutputHostGst(int zoneId, String url, String hostname, int port, int samplerate, int channels, int bits_per_sample, int encoding, int bitrate, int bufferSize, int txBufferSize, int rxBufferSize, boolean useTcp, int timeout, int retries, boolean encrypted, int cipher);
    native boolean setOutputFileGst(int zoneId, String filename, String format, int samplerate, int channels, int bitsPerSample);
    native static void initGstreamer(int zoneId, String libraryPath);
    native boolean prepareGst(int zoneId);
    native boolean playGst(int zoneId);
    native boolean streamDataGst(int zoneId, int len);
    native boolean pauseGst(int zoneId);
    native boolean frGst(int zoneId);
    native boolean ffGst(int zoneId,double speed);
    native boolean seekToGst(int zoneId, int msec);
    native boolean isPlayingGst(int zoneId);
    native void stopGst(int zoneId);
    native void resetGst(int zoneId);
    native void releaseGst(int zoneId);
    native int getCurrentPositionGst(int zoneId);
    native int getDurationGst(int zoneId);
    native int getDiscovererDurationGst(int zoneId);
    native int checkTypeGst(int zoneId, String filePath);
    native int getChannelsGst(int zoneId);
    native int getBitrateGst(int zoneId);
    native int getSampleRateGst(int zoneId);
    native int getDepthGst(int zoneId);
    native int getBufferedDataCallbackFunctionNative(int zoneId);
    native long getCurrentChunkTimeGst(int zoneId);
    native boolean gst_free(int zoneId);
    native boolean setOutputHostForBufferedDataNative(String url, int port, int sampleRate, int channels, int bitsPerSample, int encoding, int bitrate, int bufferSize, int txBufferSize, int rxBufferSize, boolean secure, int timeout, int retries);
    native boolean seekToHlsTimeGst(int zoneId, long time_offset);

    native boolean switchToNewUrl(int zoneId, String playUrl);
    native void setOffset(int zoneId, long offsetMs);


    /**
     * Order matters here: each HandlerThread is started before getLooper, which returns null for a
     * thread that is not running. Both handlers also exist before the native init and setup calls.
     */
    MediaRecorderGst(int zoneId, String libraryPath) {
        mEventHandlerThread = new HandlerThread("EventHandler");
        mEventHandlerThread.start();

        mTagsHandlerThread = new HandlerThread("TagsHandler");
        mTagsHandlerThread.start();

        mEventHandler = new EventHandler(this, mEventHandlerThread.getLooper());
        mTagsHandler = new TagsHandler(mTagsHandlerThread.getLooper());

        initGstreamer(zoneId, libraryPath);

        // Passing a WeakReference instead of this means holding it does not keep the recorder
        // reachable; the callbacks below skip delivery once get() returns null.
        setup(new WeakReference<>(this));
    }

    /**
     * Listeners are read when a message is handled, not when it is queued, so replacing or
     * clearing one changes delivery of messages already waiting.
     */
    void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    void setOnGotIcecastTagsListener(OnGotIcecastTagsListener listener) {
        mOnGotIcecastTagsListener = listener;
    }

    void setOnGotTagsListener(OnGotTagsListener listener) {
        mOnGotTagsListener = listener;
    }

    void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    void setOnStreamSuccessListener(OnStreamSuccessListener listener) {
        mOnStreamSuccessListener = listener;
    }
    /**
     * Runs only if the garbage collector finalizes this object. It drops queued messages first,
     * then quits both loopers so their threads can end.
     */
    @Override
    protected void finalize() { 
        mEventHandler.removeCallbacksAndMessages(null);
        mTagsHandler.removeCallbacksAndMessages(null);
        mEventHandlerThread.quit();
        mTagsHandlerThread.quit();
    } 

    /**
     * Stops the zone natively, then drops every queued event for every zone. A completion already
     * pending for this zone is the one exception: it is posted again, so the completion listener
     * still fires.
     */
    void stop(int zoneId) {
        stopGst(zoneId);
        handleMediaCompleteEvent(zoneId);
    }

    /**
     * Same sequence as stop, but through resetGst.
     */
    void reset(int zoneId) {
        resetGst(zoneId);
        handleMediaCompleteEvent(zoneId);
    }

    /**
     * Clears five listeners before releasing natively, leaving the prepared and seek-complete
     * listeners set. Queued event and tag messages are then dropped, including any queued by the
     * time releaseGst returns.
     */
    void release(int zoneId) {
        mOnCompletionListener = null;
        mOnGotTagsListener = null;
        mOnGotIcecastTagsListener = null;
        mOnErrorListener = null;
        mOnStreamSuccessListener = null;
        releaseGst(zoneId);
        mEventHandler.removeCallbacksAndMessages(null);
        mTagsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike release, this leaves listeners, the tags queue and native state untouched.
     */
    void free(int zoneId) {
        // only the pending callbacks are removed
        mEventHandler.removeCallbacksAndMessages(null);
    }

    void setPCMInfo(int zoneId, int samplerate, int channels, int bits_per_sample, int depth, int streaming_bitrate, boolean local) {
        setPCMInfoGst(zoneId, samplerate, channels, bits_per_sample, depth, streaming_bitrate, local);
    }

    void setAudioFileLocation(int zoneId, String path) {
        setAudioFileLocationGst(zoneId, path);
    }
    /**
     * Expects hostname as "host:port"; an empty string returns false before any parsing. The text
     * between the first and second colon is the port, so "host:5000" gives host "host" and port
     * 5000. A value without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric port
     * throws NumberFormatException.
     */
    boolean setOutputHost(int zoneId, String url, String hostname, int samplerate, int channels, int bits_per_sample, int encoding, int bitrate, int txBufferSize, int rxBufferSize, int timeout, int retries, boolean encrypted, int flags) {
        String[] hostportpair = hostname.split(":");
        if(hostname.equals(""))
            return false;
        String hostIP = hostportpair[0];
        int    portNum= Integer.parseInt(hostportpair[1]);
        // bufferSize is fixed at 380 and useTcp at false; the flags argument is passed on as
        // cipher.
        return setOutputHostGst(zoneId, url, hostIP, portNum, samplerate, channels, bits_per_sample, encoding, bitrate, 380, txBufferSize, rxBufferSize, false, timeout, retries, encrypted, flags);

    }

    /**
     * Same empty check and host:port parsing as setOutputHost, but for the buffered-data output,
     * which takes no zone id.
     */
    boolean setOutputHostForBufferedData(String hostname, int samplerate, int channels, int bits_per_sample, int encoding, int bitrate, int txBufferSize, int rxBufferSize, int timeout, int retries) {
        String[] hostportpair = hostname.split(":");
        if(hostname.equals(""))
            return false;
        String hostIP = hostportpair[0];
        int    portNum= Integer.parseInt(hostportpair[1]);
        // As in setOutputHost, bufferSize is fixed at 380, and secure is always false here.
        return setOutputHostForBufferedDataNative(hostIP, portNum, samplerate, channels, bits_per_sample, encoding, bitrate, 380, txBufferSize, rxBufferSize, false, timeout, retries);

    }

    /**
     * A null format becomes "wav"; any other value, including an empty string, is passed through
     * unchanged.
     */
    boolean setOutputFile(int zoneId, String filename, String format, int sampleRate, int channels, int bitDepth) {
        if(format == null)
            format = new String("wav");
        return setOutputFileGst(zoneId, filename, format, sampleRate, channels, bitDepth);
    }

    boolean prepare(int zoneId) {
        return prepareGst(zoneId);
    }

    boolean fastForward(int zoneId, double speed) {
        return ffGst(zoneId, speed);
    }

    void fastRewind(int zoneId) {
        frGst(zoneId);
    }

    boolean pause(int zoneId) {
        return pauseGst(zoneId);
    }

    boolean seekTo(int zoneId, int msec) {
        return seekToGst(zoneId, msec);
    }

    boolean isPlaying(int zoneId) {
        return isPlayingGst(zoneId);
    }

    int getCurrentPosition(int zoneId) {
        return getCurrentPositionGst(zoneId);
    }

    int getDuration(int zoneId) {
        return getDurationGst(zoneId);
    }

    int getDiscovererDuration(int zoneId) {
        return getDiscovererDurationGst(zoneId);
    }

    int checkType(int zoneId, String filePath) {
        return checkTypeGst(zoneId, filePath);
    }

    int getBitrate(int zoneId) {
        return getBitrateGst(zoneId);
    }

    int getSampleRate(int zoneId) {
        return getSampleRateGst(zoneId);
    }

    int getDepth(int zoneId) {
        return getDepthGst(zoneId);
    }

    int getChannels(int zoneId) {
        return getChannelsGst(zoneId);
    }

    int getBufferedDataCallbackFunction(int zoneId) {
        return getBufferedDataCallbackFunctionNative(zoneId);
    }

    boolean streamData(int zoneId, int len) {
        return streamDataGst(zoneId, len);
    }

    /**
     * Forwards filePath as the native playUrl; note the argument order is reversed relative to the
     * native method.
     */
    protected boolean switchToNewTrack(String filePath, int zoneId){
        return switchToNewUrl(zoneId, filePath);
    }

    /**
     * The call passes (int, long), which only the native overload accepts, so it does not recurse
     * into this (long, int) method.
     */
    protected void setOffset(long offsetSecForHlsPlayback, int zoneId){
        setOffset(zoneId, offsetSecForHlsPlayback);
    }
    protected boolean seekToParticularTrack(long time_offset, int zoneId){
        seekToHlsTimeGst(zoneId, time_offset);
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private void handleMediaCompleteEvent(int zoneId){
        // Shared per-zone instance. hasMessages matches this exact object, so only completions
        // posted by postEventFromNative or by an earlier call here are found.
        CompleteEventMessage completeMsg = sMediaCompleteZoneMessageMap.get(zoneId);
        boolean hasMessages = mEventHandler.hasMessages(MEDIA_RECORDING_COMPLETE, completeMsg);
        // Removes every pending event and runnable on the event handler, for all zones, not only
        // this one.
        mEventHandler.removeCallbacksAndMessages(null);
        if (hasMessages) {
            // Re-posting after the purge leaves exactly one completion for this zone, with arg1
            // and arg2 set to MEDIA_NOP. A completion that was queued for another zone is not
            // restored.
            Message returnMSG = mEventHandler.obtainMessage(MEDIA_RECORDING_COMPLETE, MEDIA_NOP, MEDIA_NOP, completeMsg);
            mEventHandler.sendMessage(returnMSG);
        }
    }

    // called from native code
    void postEventFromNative(int zoneId, Object recorder_ref, int what, int arg1, int arg2, String message) {
        // Works on the recorder recovered from recorder_ref rather than on this. The call is
        // dropped once that recorder has been collected.
        MediaRecorderGst recorder = (MediaRecorderGst)((WeakReference<?>)recorder_ref).get();
        if (recorder != null && recorder.mEventHandler != null) {
            // Completion events reuse the zone's shared message and drop native's text, so
            // handleMediaCompleteEvent can detect them. Every other event gets a new message
            // carrying the zone id and native's text; for example, MEDIA_ERROR text reaches
            // onError2 as its message.
            CompleteEventMessage value = what == MEDIA_RECORDING_COMPLETE ? sMediaCompleteZoneMessageMap.get(zoneId) : new CompleteEventMessage(zoneId, message);
            // arg1 and arg2 pass straight through. For MEDIA_ERROR they become onError2's what and
            // extra; for MEDIA_DATA_STREAM_SUCCESS, arg1 becomes onStreamSuccess2's value.
            Message returnMSG = recorder.mEventHandler.obtainMessage(what, arg1, arg2, value);
            recorder.mEventHandler.sendMessage(returnMSG);
        }
    }

    // called from native code
    void postTagsFromNative(int zoneId, Object recorder_ref, String key,String value) {
        // Unlike the other two callbacks, this calls the listener directly on whichever thread
        // native code calls from, with no handler queue in between.
        MediaRecorderGst recorder = (MediaRecorderGst)((WeakReference<?>)recorder_ref).get();
        if (recorder == null) {
            return;
        }
        if (recorder.mOnGotTagsListener != null) {
            recorder.mOnGotTagsListener.onGotTags2(zoneId, key,value);
        }
    }

    // called from native code
    void postIcecastTagsFromNative(int zoneId, Object recorder_ref, String name, String genre, String url, String description,
                                   String internal) {
        // Icecast tags are queued with what 0 to the tags thread; the native internal argument
        // ends up as nowPlaying.
        MediaRecorderGst recorder = (MediaRecorderGst)((WeakReference<?>)recorder_ref).get();
        if (recorder != null && recorder.mTagsHandler != null) {
            Message returnMSG = recorder.mTagsHandler.obtainMessage
                    (0, 0, 0, new IcecastTagsMessage(zoneId, name, genre, url, description, internal));
            recorder.mTagsHandler.sendMessage(returnMSG);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private class EventHandler extends Handler {

        /**
         * The recorder handed to listeners as mr; the listeners themselves are read from the
         * enclosing instance at dispatch time.
         */
        private MediaRecorderGst recorder;

        EventHandler(MediaRecorderGst recorder, Looper looper) {
            super(looper);
            this.recorder = recorder;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message on this handler carries a CompleteEventMessage, because
            // handleMediaCompleteEvent and postEventFromNative are its only senders.
            CompleteEventMessage completeMsg = (CompleteEventMessage) msg.obj;
            switch(msg.what) {
            case MEDIA_PREPARED:
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared2(completeMsg.zoneId, recorder);
                }
                break;

            case MEDIA_RECORDING_COMPLETE:
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion2(completeMsg.zoneId, recorder);
                }
                break;

            case MEDIA_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(completeMsg.zoneId, recorder);
                }
                break;

            case MEDIA_ERROR:
                // A true return from onError2 marks the error handled and suppresses completion.
                // With no error listener, or a false return, the completion listener also runs for
                // this zone.
                boolean error_was_handled = false;
                if (mOnErrorListener != null) {
                    error_was_handled = mOnErrorListener.onError2(completeMsg.zoneId, recorder, msg.arg1, msg.arg2, completeMsg.message);
                }
                if (mOnCompletionListener != null && ! error_was_handled) {
                    mOnCompletionListener.onCompletion2(completeMsg.zoneId, recorder);
                }
                break;

            case MEDIA_DATA_STREAM_SUCCESS:
                if(mOnStreamSuccessListener != null)
                {
                    mOnStreamSuccessListener.onStreamSuccess2(completeMsg.zoneId, recorder, msg.arg1);
                }
                break;

            // MEDIA_PLAYBACK_COMPLETE, MEDIA_BUFFERING_UPDATE and any unrecognised code end here
            // and reach no listener.
            default:
            }
        }
    }

    /**
     * Handles only messages from postIcecastTagsFromNative, one at a time on mTagsHandlerThread.
     */
    private class TagsHandler extends Handler {

        TagsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            IcecastTagsMessage message = (IcecastTagsMessage) msg.obj;
            // A message without an IcecastTagsMessage, or arriving while no listener is set, is
            // dropped.
            if (message != null && mOnGotIcecastTagsListener != null) {
                mOnGotIcecastTagsListener.onGotIcecastTags2(
                        message.zoneId,
                        message.name,
                        message.genre,
                        message.url,
                        message.description,
                        message.nowPlaying
                        );
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////

    class IcecastTagsMessage {
        /**
         * Snapshot of one Icecast tag callback; every field is set once in the constructor and
         * read by TagsHandler.
         */
        private int zoneId;
        private String name;
        private String genre;
        private String url;
        private String description;
        private String nowPlaying;

        public IcecastTagsMessage(int zoneId, String name, String genre, String url, String description,
                                  String nowPlaying) {
            this.zoneId = zoneId;
            this.name = name;
            this.genre = genre;
            this.url = url;
            this.description = description;
            this.nowPlaying = nowPlaying;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    interface OnPreparedListener {
        void onPrepared2(int zoneId, MediaRecorderGst mr);
    }

    interface OnCompletionListener {
        /**
         * Fires for completion events and for errors that onError2 did not report as handled.
         */
        void onCompletion2(int zoneId, MediaRecorderGst mr);
    }

    interface OnGotIcecastTagsListener {
        /**
         * nowPlaying carries the native internal string from postIcecastTagsFromNative.
         */
        void onGotIcecastTags2(int zoneId, String name, String genre, String url, String description,
                               String nowPlaying);
    }

    interface OnGotTagsListener  {
        /**
         * Called on the native caller's thread, not on a handler thread.
         */
        void onGotTags2(int zoneId,String key,String value);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int zoneId, MediaRecorderGst mr);
    }

    interface OnErrorListener {
        /**
         * Return true to mark the error handled; false also triggers the completion listener.
         */
        boolean onError2(int zoneId, MediaRecorderGst mr, int what, int extra, String message);
    }

    interface OnStreamSuccessListener {
        /**
         * value is the arg1 that native code sent with MEDIA_DATA_STREAM_SUCCESS.
         */
        void onStreamSuccess2(int zoneId, MediaRecorderGst mr, int value);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private OnPreparedListener 	mOnPreparedListener;
    private OnCompletionListener    mOnCompletionListener;
    private OnGotIcecastTagsListener mOnGotIcecastTagsListener;
    private OnGotTagsListener	mOnGotTagsListener;
    private OnSeekCompleteListener  mOnSeekCompleteListener;
    private OnErrorListener         mOnErrorListener;
    private OnStreamSuccessListener mOnStreamSuccessListener;

    /////////////////////////////////////////////////////////////////////////////////////////////

    private static class CompleteEventMessage {

        /**
         * Zone id read by every dispatched event; message is empty for the shared completion
         * instances and holds native's text otherwise.
         */
        private int zoneId;
        private String message;

        CompleteEventMessage(int zoneId, String message) {
            this.zoneId = zoneId;
            this.message = message;
        }

    }

}
