/*
 * Base screen for a speaker skill step. Subclasses supply string and drawable resource ids and say
 * whether a Done menu is shown; this class inflates one shared layout and fills an icon, a title
 * and two texts from them. On attach it gets a local broadcast manager and reads an optional
 * serialized DeviceGroup from the arguments. The Done flag decides both the menu and the up
 * button: when Done is shown, pressing it broadcasts a pop request to the "AlexaFragment" tag
 * instead of offering up navigation. The bound launch button opens an app by package name.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

/**
 * AbsAlexaConnectedSpeakerSkillFragment
 * <p>
 * Abstract {@link BaseActionBarFragment} view used to render an Alexa Speaker skill screen with an
 * icon, a title, two texts and a button that opens the Alexa app.
 */
public abstract class AbsAlexaConnectedSpeakerSkillFragment extends BaseActionBarFragment implements Toggleable {
    /**
     * Set in createContentView and released in onDestroyView; unbinding twice throws
     * IllegalStateException, so the two calls must stay paired.
     */
    private Unbinder unbinder;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager router;
    protected DeviceGroup device;
    protected abstract int getFragmentTitleResId();

    /**
     * Read at attach, at menu creation and for the up button, so a subclass should return the same
     * value each time.
     */
    protected abstract boolean isDoneMenuEnabled2();

    protected abstract int getIconResId();

    protected abstract int getText1ResId();

    protected abstract int getText2ResId();

    protected abstract int getTitleResId();

    /**
     * Only sends the broadcast; a receiver registered with the same manager must act on the action
     * and the tag extra.
     */
    private void popToAlexaFragment() {
        Intent popIntent = new Intent();
        popIntent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        popIntent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        router.sendBroadcast(popIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected View createContentView(Context context, ViewGroup viewGroup, Bundle instanceState) {
        View view = (((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.alexa_fragment_connected_speaker_skill, viewGroup, false));
        // The generated binding class wires the click on button1 to launchAlexaAppButton.
        unbinder = ButterKnife.bind(this, view);
        ((ImageView) view.findViewById(butterknife.R.id.icon)).setImageResource(getIconResId());
        ((TextView) view.findViewById(butterknife.R.id.title)).setText(getTitleResId());
        ((TextView) view.findViewById(R.id.text1)).setText(getText1ResId());
        ((TextView) view.findViewById(butterknife.R.id.text2)).setText(getText2ResId());
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                popToAlexaFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.router = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        // Reset first, so a reattached fragment with no arguments, or without the key, is left
        // with null rather than an earlier device.
        this.device = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            device = (DeviceGroup) arguments.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        }

        // Must be set here for onCreateOptionsMenu to be called at all; if it is false, the Done
        // item never appears.
        setHasOptionsMenu(isDoneMenuEnabled2());
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(getFragmentTitleResId());
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    public void launchAlexaAppButton() {
        AppSession.launchAppByPackage(getActivity(), "com.amazon.dee.app");
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Mirrors the menu flag, so exactly one of up navigation and the Done item is offered at a
        // time.
        return !isDoneMenuEnabled2();
    }

    @Override
    public boolean isToggled() {
        // Disable as up button if done menu is shown.
        return !isDoneMenuEnabled2();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Show the Done text only when it is enabled.
        Logger.debug(tag, "onCreateOptionsMenu [" + this + "] - isDoneMenuEnabled(): " + isDoneMenuEnabled2());
        // Inflated only when enabled; onOptionsItemSelected handles its action_done click.
        if (isDoneMenuEnabled2()) {
            menuInflater.inflate(R.menu.alexa_done_text_menu, menu);
        }
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }
}
