/*
 * Shows a static tips screen in the Alexa theme: createContentView inflates the tips layout and
 * binds it, and onDestroyView releases that binding, so the two must run in that order.
 * isCustomActionBar returns true, and the title is read from a string resource through the themed
 * context.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class AlexaConnectedSpeakerTipsFragment extends BaseActionBarFragment {
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on createContentView having run; without it unbinder is null.
        unbinder.unbind();
    }

    @Override
    protected View createContentView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alexa_fragment_connected_speaker_tips, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Read through getThemedContext, so the title resolves against the themed resources.
        return getThemedContext().getResources().getString(R.string.Alexa_Remote_Voice_Control_Tips);
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected String getTagName() {
        return "AlexaConnectedSpeakerTipsFragment";
    }
}
