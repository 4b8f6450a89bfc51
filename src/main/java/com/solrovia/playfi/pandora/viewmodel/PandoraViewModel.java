/*
 * Holds Pandora screen state that survives activity recreation: broadcast intents queued while
 * paused, the station list and a category result.
 */
package com.solrovia.playfi.pandora.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.pandora2.CategoryResult;
import com.solrovia.playfi.pandora2.StationResultSet;

import java.util.ArrayList;

public class PandoraViewModel extends ViewModel {
    public ArrayList<Intent> intentQueue;
    public StationResultSet stationList;
    public CategoryResult pandoraStatus;
}
