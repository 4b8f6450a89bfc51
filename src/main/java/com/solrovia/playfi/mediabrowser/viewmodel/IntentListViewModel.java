/*
 * ViewModel that keeps a list of intents and a list of Data items across configuration changes.
 */
package com.solrovia.playfi.mediabrowser.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class IntentListViewModel<Data> extends ViewModel {

    public ArrayList<Intent> intents;

    public ArrayList<Data> items;
}
