/*
 * Error screen shown when the system write-settings screen could not be opened. Its OK button,
 * wired by WriteSettingsMissingFragment_ViewBinding, calls errorAcknowledged, which broadcasts the
 * main-menu action so that PermissionsActivity moves on to MainActivity.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * This fragment provides a UI for indicating the permission wasn't provided
 */
public class WriteSettingsMissingFragment extends BaseActionBarFragment {

    TextView mTextView;
    Button mButton;
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in createContentView. The binding throws if unbind is
        // called twice, so each bind must be matched by exactly one unbind.
        unbinder.unbind();
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.generic_fragment_text_button, container, false);
        // The bind must come before mTextView and mButton are used, since both are null until the
        // binding fills them.
        unbinder = ButterKnife.bind(this, view);
        mTextView.setText(R.string.Runtime_Permission_Write_Settings_Missing);
        mButton.setText(android.R.string.ok);
        return view;
    }

    @Override
    protected String getTagName() {
        return "WriteSettingsMissingFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Fragment;
    }

    public void errorAcknowledged() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.ui.permissions.transition_to_main_menu");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
