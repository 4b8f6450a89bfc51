/*
 * ViewModel that holds TuneIn common, recent and search data sets plus a list of intents as public
 * fields. It adds no logic, and the values outlive configuration changes of its owner.
 */
package com.solrovia.playfi.tunein.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.tunein.CommonDataSet;
import com.solrovia.playfi.sdk.tunein.RecentDataSet;
import com.solrovia.playfi.sdk.tunein.SearchDataSet;

import java.util.ArrayList;

public class TuneInViewModel extends ViewModel {

    public CommonDataSet commonDataSet;
    public RecentDataSet recentDataSet;
    public SearchDataSet searchDataSet;
    public ArrayList<Intent> intents;
}
