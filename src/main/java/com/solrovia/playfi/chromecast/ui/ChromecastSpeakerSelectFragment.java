/*
 * Shows one Chromecast speaker, titled with its label, and its button opens the Google Home app.
 * onCreate reads the speaker from the fragment arguments, and getActionBarTitle depends on that
 * field. It falls back to the generic Chromecast title when no speaker came in.
 */
package com.solrovia.playfi.chromecast.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * Screen of one speaker with Chromecast built-in: Chromecast is set up in the Google Home app,
 * which the button opens (or its store page when it is not installed).
 */
public class ChromecastSpeakerSelectFragment extends BaseActionBarFragment {

    /**
     * The speaker passed in with the arguments; null when none was.
     */
    private DeviceGroup device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This key matches the extra that ChromecastSpeakerListFragment puts on its broadcast.
            // A bundle without it leaves device null.
            device = (DeviceGroup) arguments.getSerializable("com.solrovia.playfi.chromecast.intent_extra_playfi_device");
        }
    }

    @Override
    protected String getTagName() {
        return "SpeakerChromecastFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        if (device != null) {
            return device.getGroupLabel();
        }
        // This is reached when the fragment was created with no arguments or with no speaker in
        // them.
        return getThemedContext().getResources().getString(R.string.Chromecast_Built_In);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false, so the container only supplies layout
        // parameters. The caller decides where the returned view goes.
        View view = inflater.inflate(R.layout.chromecast_fragment_speaker_select, container, false);
        view.findViewById(R.id.button1).setOnClickListener(new GoogleHomeClickListener());
        return view;
    }

    private class GoogleHomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // AppSession.launchAppByPackage gets only the Google Home package name, and it decides
            // what happens when that app is missing.
            AppSession.launchAppByPackage(getActivity(), "com.google.android.apps.chromecast.app");
        }
    }
}
