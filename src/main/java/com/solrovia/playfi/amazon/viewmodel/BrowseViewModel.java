/*
 * Holds a browse result and a list of intents as public fields, kept across configuration changes.
 */
package com.solrovia.playfi.amazon.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;

import java.util.ArrayList;

public class BrowseViewModel extends ViewModel {
    public BrowseSuperSet browseSet;
    public ArrayList<Intent> intents;
}
