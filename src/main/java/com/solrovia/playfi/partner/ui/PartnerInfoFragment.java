/*
 * Shows the information screen for one partner. onActivityCreated resolves the partner id argument
 * into a title, icon, display name, preference key and package name. It then configures the action
 * bar and fills the inflated layout's text, checkbox and button. The two listener classes read the
 * package-private fields and call openPartnerApp, so those fields must be set before setupViews
 * attaches the listeners. onDestroyView puts back the theme's default up indicator.
 */
package com.solrovia.playfi.partner.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;

public class PartnerInfoFragment extends Fragment {

    static String logTag = "com.solrovia.playfi.partner.ui";

    static String logPrefix = "PartnerFragment - ";
    
    /**
     * Package-private so PartnerCheckedListener can write the preference through it; assigned in
     * onActivityCreated.
     */
    AppSession settings;
    
    private PlayFiController controller;

    private int partnerId;
    
    private int titleResId;
    
    private int iconResId;
    
    String partnerName;
    
    String hideMessagePreferenceKey;
    
    private String partnerPackageName;

    /**
     * Acts only when the host is an AppCompatActivity. The up indicator becomes the image that
     * AppSession.combineImages builds from the theme's ic_arrow_back_small drawable and the
     * partner icon.
     */
    private void setupActionBar() {
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(titleResId);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(AppSession.combineImages(getResources(), AppSession.getThemeResourceId(activity, R.attr.ic_arrow_back_small), iconResId));
        }
    }

    /**
     * Views are found through the activity, which works because the inflated layout is attached by
     * onActivityCreated. Each label's layout text serves as a format pattern that receives
     * partnerName.
     */
    private void setupViews() {
        Activity activity = getActivity();

        TextView textView = (TextView) activity.findViewById(R.id.text1);
        String text = String.format(textView.getText().toString(), partnerName);
        textView.setText(text);

        CheckBox checkBox = (CheckBox) activity.findViewById(R.id.checkBox);
        checkBox.setText(String.format(checkBox.getText().toString(), partnerName));
        // The stored state is applied before the listener is attached, so this setChecked call
        // does not trigger a preference write.
        checkBox.setChecked(settings.getBooleanPreference(hideMessagePreferenceKey, false));
        checkBox.setOnCheckedChangeListener(new PartnerCheckedListener(this));

        Button button = (Button) activity.findViewById(R.id.button1);
        button.setText(String.format(button.getText().toString(), partnerName));
        button.setOnClickListener(new PartnerOpenClickListener(this));
    }

    /**
     * Mutes the current zone when the controller reports it paired, launches the partner package,
     * and finishes the host activity, which also removes this fragment.
     */
    final void openPartnerApp(){
        if(controller.isZonePaired(settings.getCurrentZone())){
            controller.muteZone(settings.getCurrentZone());
        }
        
        AppSession.launchAppByPackage(getActivity(),partnerPackageName);
        getActivity().finish();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        // Undoes the combined icon from setupActionBar by restoring the theme's homeAsUpIndicator,
        // so later screens sharing the action bar show the default arrow.
        if(activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportActionBar().setHomeAsUpIndicator(AppSession.getThemeResourceId(activity, R.attr.homeAsUpIndicator));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partner_fragment_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        controller = PlayFiController.getInstance();
        settings = AppSession.getInstance();

        Bundle arguments = getArguments();
        if (arguments != null) {
            partnerId = arguments.getInt("com.solrovia.playfi.partner.partner_id");
            // Only 60001 is mapped. For any other id, including the -1 set when arguments are
            // missing, the title, icon, name, key and package keep their default values.
            switch (partnerId) {
                case 60001:
                    titleResId = R.string.Tidal;
                    iconResId = R.drawable.tidal_list_icon;
                    partnerName = getActivity().getResources().getString(R.string.Tidal);
                    hideMessagePreferenceKey = "com.solrovia.playfi.partner.preference.hide_message_tidal";
                    partnerPackageName = "com.aspiro.tidal";
                    break;
            }
            
        } else {
            Logger.error(logTag, logPrefix + "getArguments() was NULL! Arguments should be passed to this Fragment");
            partnerId = -1;
        }
        
        // The order matters: setupActionBar reads titleResId and iconResId, and setupViews reads
        // the name and key, all set by the switch above.
        setupActionBar();
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
