/*
 * Holds browse results as public fields on a ViewModel, so they outlive configuration changes of
 * the owning screen. Every field is null until a caller assigns it, and nothing here loads, copies
 * or clears data.
 */
package com.solrovia.playfi.siriusxm.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;

import java.util.ArrayList;

public class BrowseViewModel extends ViewModel {

    public ArrayList<Intent> intents;
    public CategoryDataSet categories;
    public ContentDataSet content;
    public AODShowDataSet aodShows;
    public RecommendedDataSet recommended;
    public ChannelDataSet channels;
}
