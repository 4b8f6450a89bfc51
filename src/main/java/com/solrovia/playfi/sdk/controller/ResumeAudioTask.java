/*
 * Runnable that sends the resume-audio protocol command, with count 0 and no list, to the channel
 * at the stored index while holding the controller's lock. Null slots are skipped.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Task used in resuming the audio
 *
 */

class ResumeAudioTask implements Runnable {

    final PlayFiSingleton controller;
    final int index;

    ResumeAudioTask(PlayFiSingleton c, int i) {
        controller = c;
        index = i;
    }

    public void run() {
        synchronized (controller) {
            if (controller.channels[index] != null) {
                controller.channels[index].sendProtocolCommand(ProtocolCommand.RESUME_THE_AUDIO_REQUEST, 0, null);
            }
        }
    }
}
