package com.solrovia.playfi.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrovia.playfi.surroundsound.setup.SetupInfoFragment.ViewConfig;

/**
 * Binding of rearchannel_surround_setup_info_layout, shared by its layout variants: the skip button
 * and the config variable.
 */
public abstract class DataBindingBase extends ViewDataBinding {

    public final Button skipButton;

    protected ViewConfig config;

    protected DataBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount, Button skipButton) {
        super(bindingComponent, root, localFieldCount);
        this.skipButton = skipButton;
    }

    public abstract void setConfig(ViewConfig config);
}
