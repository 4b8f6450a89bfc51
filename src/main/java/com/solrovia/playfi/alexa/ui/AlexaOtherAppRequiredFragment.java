/*
 * Shows a message and a download button, both worded with the display name of the partner Brand
 * passed in the arguments. onAttach reads that Brand and fails at once when it is absent, because
 * later steps dereference it. The bound button calls downloadApp, which opens the partner app by
 * package name with a flag extra. It then broadcasts an action for clean-up and return to the
 * Alexa flow.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * Asks the user to download the partner app that the device needs for Alexa setup.
 */

public class AlexaOtherAppRequiredFragment extends BaseActionBarFragment {

    /**
     * Must be non-null after onAttach; both createContentView and downloadApp dereference it
     * without checks.
     */
    private Brand partner;

    private Unbinder unbinder;

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        Resources resources = getThemedContext().getResources();
        return resources.getString(R.string.Alexa_Other_App_Required);
    }

    @Override
    protected String getTagName() {
        return "AlexaOtherAppRequiredFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    // Reads the partner argument when the fragment gets attached
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        partner = (Brand) getArguments().getSerializable("com.solrovia.playfi.alexa.extra.partner_serializable_arg");
        if (partner == null) {
            // Failing at attach keeps a missing Brand from surfacing later as a null dereference
            // while the view is built.
            throw new IllegalArgumentException("PartnerEnum is missing!");
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container,
            Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.generic_fragment_text_button, container, false);

        // Bind our views
        unbinder = ButterKnife.bind(this, view);

        // The same name fills the placeholder in both the message and the button label.
        String brandName = partner.getDisplayName();
        // Customize the text with the brand
        TextView statusText = view.findViewById(butterknife.R.id.text);
        statusText.setText(getString(R.string.Alexa_Other_App_Required_Message,
                                                     brandName));
        statusText.setGravity(Gravity.CENTER_HORIZONTAL);

        Button button = view.findViewById(R.id.button1);
        button.setText(getString(R.string.Alexa_Download_App, brandName));

        return view;
    }

    // Releases the view bindings when the view goes away
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The launch request is made first, then the clean-up broadcast, and both happen on every tap.
     */
    public void downloadApp() {
        String packageName = partner.getPackageName();
        Bundle extras = new Bundle();
        // The boolean flag goes into the extras for launchExternalApp together with the package
        // name.
        extras.putBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP", true);
        AppSession.launchExternalApp(getActivity(), packageName, extras);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.clean_up_and_launch_alexa_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }
}
