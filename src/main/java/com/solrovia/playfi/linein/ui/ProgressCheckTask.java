/*
 * Polls the controller once per run for a session whose UDN equals the source device's group id,
 * and reports the result to its host fragment. A session holding exactly the expected devices ends
 * in success on any attempt. Otherwise the task reposts itself on the host's main-thread handler
 * after one second until the host's attemptCount passes maxAttempts. At that point the host gets
 * partial success if the session exists, or failure if it does not. The task reads and writes the
 * host's attemptCount, so each host keeps one count for all of its checks.
 */
package com.solrovia.playfi.linein.ui;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiSession;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class ProgressCheckTask implements Runnable {
    final BaseProgressFragment host;

    ProgressCheckTask(BaseProgressFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Both flags start false, so a null or empty session list counts as session not found.
        boolean found = false;

        boolean allDevicesFound = false;

        TreeMap<String, PlayFiSession> map = new TreeMap<>();
        AtomicReference<List<PlayFiSession>> sessionList = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> ungroupedGroupList = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> ungroupAbleGroupList = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> nonGroupAbleGroupList = new AtomicReference<>();

        // The AtomicReferences act as out-parameters filled by getSessionUpdates. Only the session
        // list is read here.
        host.deviceManager.getSessionUpdates(map, sessionList, ungroupedGroupList, ungroupAbleGroupList, nonGroupAbleGroupList);

        List<PlayFiSession> sessions = sessionList.get();

        if(sessions != null) {
            for (PlayFiSession session : sessions) {
                // A source device's group id is compared with a session UDN, and only the first
                // matching session is checked.
                if (host.sourceDevice.getGroupId().equals(session.getUdn())) {
                    // Verify the session holds the devices the user expects.
					found = true;
                    allDevicesFound = host.allDevicesMatch(session);
                    break;
                }
            }
        }

        Logger.debug(host.logTag, "Checking Attempts [" + host.attemptCount + "] for [" + host.sourceDevice.getGroupLabel() + "] session found [" + found + "] all devices found [" + allDevicesFound + "]");

        // With maxAttempts 3, checks run at counts 0 to 3 and retry, and count 4 gives up: five
        // checks over about four seconds.
        boolean progressFailed = host.attemptCount > host.maxAttempts;

        if(allDevicesFound) {
            Logger.debug(host.logTag, "onProgressSuccess");
            host.onSuccess();
        }
        else if(progressFailed) {
            if(found) {
                Logger.debug(host.logTag, "onProgressPartialSuccess");
                host.onPartialSuccess();
            }
            else {
                Logger.debug(host.logTag, "onProgressFail");
                host.onSetupFailed();
            }
        }
        else {
            // The count grows before the repost, so the next run sees the new value.
            host.attemptCount ++;
            host.handler.postDelayed(host.progressCheck,  1000L);
        }
    }
}
