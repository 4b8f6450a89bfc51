/*
 * Holds browse content and a list of intents as public mutable ViewModel fields, with no logic of
 * its own.
 */
package com.solrovia.playfi.dlna.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;

import java.util.ArrayList;

public class NowPlayingViewModel extends ViewModel {
    public BrowseContentSuperSet browseContent;
    public ArrayList<Intent> intents;
}
