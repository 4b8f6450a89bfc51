/*
 * A worker thread that polls the controller once a second with the controller zone. It stops when
 * a poll reports false or after eleven polls, then reports to the callback on this same thread.
 * timerRanOut is set only when a poll returns false; a null result counts like true and polling
 * continues. Example: false on the fourth poll (pollCount 3) comes after three one-second sleeps,
 * adds a 1.5-second wait and calls back with true. Eleven non-false polls take about 11 seconds
 * and call back with false.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

public class SpeakerPollingTimerThread extends Thread {

    interface PollingCallback {
        void onPollComplete(boolean timerRanOut, DeviceGroup device);
    }

    final String tag;

    private int pollCount = 0;

    final ZoneId controllerDevice;
    final DeviceGroup device;
    private final PollingCallback callback;

    public SpeakerPollingTimerThread(String tag, ZoneId controllerDevice, DeviceGroup device, PollingCallback pollingCallback) {
        this.tag = tag;
        this.controllerDevice = controllerDevice;
        this.device = device;
        this.callback = pollingCallback;
        Logger.debug(this.tag, "SpeakerPollingTimerThread Constructor - mPollingTimer(start): " + pollCount + ", mDevice: " + this.device);
    }

    @Override
    public void run() {
        PlayFiController controller = PlayFiController.getInstance();
        boolean timerRanOut = false;

        /*
          Up to 11 polls (1 second each)
              If command thread no longer alive:
                  break
              Else
                  poll++
         */
        while (pollCount <= 10) {
            Boolean commandThreadAlive = (Boolean) controller.dispatchCommand(4000012, new Object[]{"de23hn2207d99r74hkp169a3fyz035h633t65o94", controllerDevice});
            Logger.verbose(tag, "SwitchAsyncTaskLoader Polling - mPollingTimer: " + pollCount + ", commandThreadAlive: " + commandThreadAlive);

            if (commandThreadAlive == null || commandThreadAlive) {
                pollCount++;
                try {
                    // An interrupt only prints the stack trace, and polling goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                timerRanOut = true;
                break;
            }
        }

        /*
          If the command thread finished:
              Wait a little more
         */
        if (timerRanOut) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Runs on this worker thread, so a callback that touches views must move to the main
        // thread itself.
        callback.onPollComplete(timerRanOut, device);
    }
}
