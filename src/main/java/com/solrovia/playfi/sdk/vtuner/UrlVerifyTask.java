/*
 * Reads the tab-separated stations file to pick the next station to test, with field 0 as its URL
 * and field 1 as a status, then starts playback of that URL. State is shared through controller
 * fields: the reader and writer, currentEntry, testRunning and playlistIndex. On the first pass
 * each line is taken in turn. Once the file ends, testRunning is set, playlistIndex rises, and
 * later passes copy entries through writeCurrentEntry until the next line marked FAILED. The test
 * stops when no FAILED line remains or the index reaches 4.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.ZoneId;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

class UrlVerifyTask implements Runnable {

    final ZoneId zoneId;
    final VtunerController controller;

    UrlVerifyTask(VtunerController controller, ZoneId zoneId) {
        this.controller = controller;
        this.zoneId = zoneId;
    }


    public void run() {
        // Clears any URLs left queued from the previous station before a new one is chosen.
        controller.clearStreamUrls();
        try {
            String line;
            // In retry mode, lines are copied to the writer until the first one whose status is
            // FAILED; that line stays in currentEntry unwritten. A line with no tab throws
            // ArrayIndexOutOfBoundsException, which the outer catch prints.
            if (controller.testRunning) {
                while ((line = controller.stationsReader.readLine()) != null) {
                    controller.currentEntry = line.split("\t");

                    if (controller.currentEntry[1].equalsIgnoreCase("FAILED")) {
                        break;
                    }

                    controller.writeCurrentEntry();
                }

            } else {
                // On the first pass the next line is taken whatever its status.
                line = controller.stationsReader.readLine();
            }

            // The end of the file switches to retry mode and counts one more pass.
            if (line == null) {
                controller.testRunning = true;
                controller.playlistIndex++;

                controller.closeStationFiles();

                if (controller.playlistIndex < 4) {
                    VTunerLog.info("temp", "VTUNER All url verified. Again verifing " + controller.playlistIndex);
                    try {
                        controller.stationsReader =
                                new BufferedReader(new FileReader(controller.stationsFile));
                        // With append set to false, the temp stations file is rewritten from empty
                        // on each pass; if opening fails, only the stack trace is printed.
                        controller.stationsWriter = new OutputStreamWriter(
                                new FileOutputStream(controller.tempStationsFile, false), "UTF8");

                    } catch (UnsupportedEncodingException | FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    while ((line = controller.stationsReader.readLine()) != null) {
                        controller.currentEntry = line.split("\t");

                        if (controller.currentEntry[1].equalsIgnoreCase("FAILED")) {
                            break;
                        } else {
                            controller.writeCurrentEntry();
                        }
                    }

                    // No line marked FAILED remains, so every station passed and the test stops.
                    if (line == null) {
                        VTunerLog.info("temp",
                                "VTUNER All url verified stopping the playback service and all are success");
                        controller.stopAutomatedTest();
                        controller.closeStationFiles();
                    } else {
                        VTunerLog.info("temp", "VTUNER going to play next url");
                        controller.startPlaybackThread(controller.currentEntry[0], zoneId);
                    }

                } else {
                    VTunerLog.info("temp", "VTUNER All url verified stopping the playback service");
                    controller.stopAutomatedTest();
                }

            } else {
                VTunerLog.info("temp", "VTUNER going to play next url");
                // The first-pass branch read the line without splitting it, so it is split here
                // before field 0 is used.
                controller.currentEntry = line.split("\t");

                controller.startPlaybackThread(controller.currentEntry[0], zoneId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
