package com.solrovia.playfi.vtuner.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.vtuner.SerializableList;

import java.util.ArrayList;

/**
 * Holds the vTuner screens' state in a ViewModel, so it survives recreation: the intents that
 * arrived while VtunerActivity was not resumed, and a result list's items.
 */
public class VtunerRetainedState extends ViewModel {

    public ArrayList<Intent> pendingIntents = new ArrayList<>();
    public SerializableList resultSet;
}
