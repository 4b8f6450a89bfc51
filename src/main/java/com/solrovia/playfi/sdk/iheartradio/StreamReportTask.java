/*
 * Sends one stream report, choosing the stream item, station key and station type from the kind of
 * stream and the report stage. Custom radio and custom talk report both stages, with first
 * arguments 0 and 15; playlists report only the second stage. Each branch reads its state from the
 * controller when it runs and sends nothing if that state is missing. Status and station type are
 * sent as enum ordinals along with the current time in milliseconds.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.MediaSourceType;

class StreamReportTask implements Runnable {
    final IHeartRadioPlaybackManager controller;
    final MediaSourceType streamType;
    final StreamReportType reportType;

    StreamReportTask(IHeartRadioPlaybackManager controller, MediaSourceType streamType, StreamReportType reportType) {
        this.controller = controller;
        this.streamType = streamType;
        this.reportType = reportType;
    }

    @Override
    public void run() {
        try {
            // Stream kinds without a branch, and report types a branch does not list, send
            // nothing.
            switch (streamType) {
                case IHEARTRADIO_CUSTOM_RADIO:
                    // Both the current stream item and the custom radio info must be present; the
                    // station key is the custom radio id.
                    if (null != controller.getCurrentStreamItem() && null != controller.getCustomRadioInfo()) {
                        switch (reportType) {
                            case REPORT_STREAM_ONE:
                                IHeartLogger.log(IHeartRadioPlaybackManager.LOG_TAG, IHeartRadioPlaybackManager.akamaiLogPrefix + " : REPORT_STREAM_ONE");
                                // Ordinal values are sent, so reordering the TrackStatus or
                                // StationType constants changes what the server receives.
                                controller.reportStream(0,
                                        TrackStatus.TRACK_STATUS_START.ordinal(),
                                        controller.getCurrentStreamItem().getReportPayload(),
                                        controller.getCustomRadioInfo().getId(),
                                        StationType.STATION_RADIO.ordinal(),
                                        System.currentTimeMillis());
                                break;
                            case REPORT_STREAM_TWO:
                                controller.reportStream(15,
                                        TrackStatus.TRACK_STATUS_PLAYED_15.ordinal(),
                                        controller.getCurrentStreamItem().getReportPayload(),
                                        controller.getCustomRadioInfo().getId(),
                                        StationType.STATION_RADIO.ordinal(),
                                        System.currentTimeMillis());
                                break;
                        }
                    }
                    break;
                case IHEARTRADIO_PLAYLIST:
                    // Playlists key the report by the reporting key from the streaming info, so a
                    // missing key skips the report.
                    StreamingUrlInfo streamingUrlInfo = controller.getStreamingInfo();
                    if (null != streamingUrlInfo && null != streamingUrlInfo.getReportingKey() && null != controller.getCurrentStreamItem()) {
                        StreamItems streamItem = controller.getCurrentStreamItem();
                        switch (reportType) {
                            // Only the second stage is reported for playlists, with first argument
                            // 0 and the played-15 status.
                            case REPORT_STREAM_TWO:
                                controller.reportStream(0,
                                        TrackStatus.TRACK_STATUS_PLAYED_15.ordinal(),
                                        streamItem.getReportPayload(),
                                        streamingUrlInfo.getReportingKey(),
                                        StationType.STATION_COLLECTION.ordinal(),
                                        System.currentTimeMillis());
                                break;
                        }
                    }
                    break;
                case IHEARTRADIO_CUSTOM_TALK:
                    // Talk reports use the talk station's seed show, converted to text, as the
                    // station key, with the podcast station type.
                    if (null != controller.getCurrentTalkStation() && null != controller.getCurrentTalkStreamItem()) {
                        switch (reportType) {
                            case REPORT_STREAM_ONE:
                                controller.reportStream(0,
                                        TrackStatus.TRACK_STATUS_START.ordinal(),
                                        controller.getCurrentTalkStreamItem().getReportPayload(),
                                        String.valueOf(controller.getCurrentTalkStation().getSeedShow()),
                                        StationType.STATION_PODCAST.ordinal(),
                                        System.currentTimeMillis());
                                break;
                            case REPORT_STREAM_TWO:
                                controller.reportStream(15,
                                        TrackStatus.TRACK_STATUS_PLAYED_15.ordinal(),
                                        controller.getCurrentTalkStreamItem().getReportPayload(),
                                        String.valueOf(controller.getCurrentTalkStation().getSeedShow()),
                                        StationType.STATION_PODCAST.ordinal(),
                                        System.currentTimeMillis());
                                break;
                        }
                    }
                    break;
                // Live radio and any other source kind send no stream report here.
                default:
                    break;
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }
}
