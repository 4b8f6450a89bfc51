/*
 * Keeps pending intents and three result sets in a ViewModel, so the owner keeps them across
 * configuration changes. The fields are plain public fields with no logic.
 */
package com.solrovia.playfi.qqmusic.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.ArtistsInfoResultSet;
import com.solrovia.playfi.qqmusic.StationInfoResultSet;

import java.util.ArrayList;

public class NowPlayingViewModel extends ViewModel {
    public ArrayList<Intent> pendingIntents;

    public ArtistSongsResult playbackRequest;
    public StationInfoResultSet playbackState;
    public ArtistsInfoResultSet deviceInfo;
}
