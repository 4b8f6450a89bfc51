package com.solrovia.playfi.playbackstate;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.soundmachine.models.CommonDataSet;

import java.util.ArrayList;

/**
 * View model holding the pending intents and the common data set.
 */

public class PlaybackStateViewModel extends ViewModel {
    public CommonDataSet commonData;

    /**
     * Both fields are public and mutable, and callers assign them directly.
     */
    public ArrayList<Intent> pendingIntents;
}
