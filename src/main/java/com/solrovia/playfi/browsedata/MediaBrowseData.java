/*
 * Holds browse results of several data-set kinds plus a list of pending intents in one ViewModel;
 * it has no logic, so callers read and assign the public fields directly.
 */
package com.solrovia.playfi.browsedata;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;

import java.util.ArrayList;

public class MediaBrowseData extends ViewModel {
    public TrackDataSet trackDataSet;
    public AlbumDataSet albumDataSet;
    public ArtistDataSet artistDataSet;
    public PlaylistDataSet playlistDataSet;
    public UserPlaylists userPlaylists;
    public MultiSectionDataSet multiSectionDataSet;
    /**
     * Starts null, since nothing here creates the list; a caller must assign it before adding
     * intents.
     */
    public ArrayList<Intent> pendingIntents;
}
