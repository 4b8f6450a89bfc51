/*
 * Runnable that shows a short Playback Failed toast through the host activity's application
 * context, then refreshes the fragment of the wrapped restart task.
 */
package com.solrovia.playfi.speaker;

import android.widget.Toast;

import com.philips.playfi.R;

class PlaybackFailedNotifier implements Runnable {
    final RestartPlayQueueTask $receiver;

    PlaybackFailedNotifier(RestartPlayQueueTask restartPlayQueueTask) {
        this.$receiver = restartPlayQueueTask;
    }

    @Override
    public void run() {
        Toast.makeText(this.$receiver.fragment.hostActivity.getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        this.$receiver.fragment.onRefresh();
    }
}
