package com.solrovia.playfi.chromecast.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * Shown after PlayFi setup found a speaker with Chromecast built-in: tells how to set Chromecast
 * up and moves on to the Alexa setup.
 */
public class ChromecastInformationFragment extends BaseActionBarFragment {

    @Override
    protected String getTagName() {
        return "ChromecastInformationFragment";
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
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Chromecast_Built_In);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chromecast_fragment_information, container, false);
        view.findViewById(R.id.button1).setOnClickListener(new NextClickListener());
        return view;
    }

    /**
     * The activity then returns to the main menu, which opens the Alexa screen.
     */
    private class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.chromecast.launch_alexa_activity");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }
}
