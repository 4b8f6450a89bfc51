package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;
import com.solrovia.playfi.AppSession;

/**
 * Start Up Wizard Page - device registration prompt, set up for the Definitive and Polk Omni brands.
 */
public class NagFragment extends BaseActionBarFragment implements Toggleable{

	private Unbinder unbinder;
	TextView mTextView;
	TextView mTextView1;
	Button mButton1;
	Button mButton2;

	private LocalBroadcastManager broadcastManager;
	private AppSession preferences;
	/**
	 * Set only in onCreateView, and only by the two brand branches there. positiveButton opens
	 * whatever it holds.
	 */
	private String registrationUrl;
	
	private void sendCompleteBroadcast(){

		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.speaker.startup.nag_fragment_complete");
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState){
		
  		//Create view using layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View returnView = inflater.inflate(R.layout.startup_fragment_nag, container, false);

    	// Must run before the setText calls below, because they use the bound views.
    	unbinder = ButterKnife.bind(this, returnView);

		// set the layout based on the brand
	    int titleResId = 0;
	    int messageResId = 0;
	    int negativeButtonResId = 0;
	    // Quick_Register is the default positive label. The brand branches keep it and set only
	    // the other texts.
	    int positiveButtonResId = R.string.Quick_Register;
	    
	    // check the current brand and update the UI accordingly
	    if (BrandDefaults.DEFAULT_BRAND == Brand.DEFINITIVE) {
	    	titleResId = R.string.Definitive_Nag_Screen_Title;
	    	messageResId = R.string.Definitive_Nag_Screen_Message;
	    	negativeButtonResId = R.string.Later;
	    	registrationUrl = "http://registration.example/first-brand-quickregistration";
	    } else if (BrandDefaults.DEFAULT_BRAND == Brand.POLK_OMNI) {
	    	titleResId = R.string.Polk_Nag_Screen_Title;
	    	messageResId = R.string.Polk_Nag_Screen_Message;
	    	negativeButtonResId = R.string.Not_Now;
	    	registrationUrl = "http://registration.example/second-brand-quickregistration";
	    } else {
	    	positiveButtonResId = 0;
	    }
	    
	    mTextView.setText(titleResId);
	    mTextView1.setText(messageResId);
	    mButton1.setText(negativeButtonResId);
	    mButton2.setText(positiveButtonResId);
    	
    	return returnView;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		preferences = AppSession.getInstance();
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	@Override
	protected Drawable createActionBarBackgroundDrawable() {
		return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
	}
	
	/**
	 * Counts a skip; after three skips the prompt is marked as done.
	 */
	public void negativeButton(){

		Logger.debug(getTagName(), "negativeButton()");

		// A missing key reads as 0, so the first skip stores 1.
		int skipCount = preferences.getIntPreference("com.solrovia.playfi.preference.NAG_SCREEN_SKIP_COUNT", 0);
		skipCount++;
		
		// update the number of times we have skipped
		Logger.verbose(tag, "NAG SCREEN - LATER - skip count: " + skipCount);
		preferences.setIntPreference("com.solrovia.playfi.preference.NAG_SCREEN_SKIP_COUNT", skipCount);
		
		// Example: successive skips store 1, 2, then 3, and only the third sets the done flag. The
		// count keeps growing if the page is shown again.
		if (skipCount >= 3) {
			// user has hit the skipped maximum so just set a persistent flag we will use to check if we need to show the nag
			preferences.setBooleanPreference("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", true);
		}
		
		// Sent on every skip, so the wizard moves on whether or not the limit was reached.
		sendCompleteBroadcast();
	}
	
	/**
	 * Marks the prompt as done and opens the registration page.
	 */
	public void positiveButton(){

		Logger.debug(getTagName(), "positiveButton()");

		// need to update the nag screen persistent flag
		preferences.setBooleanPreference("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", true);

		// The done flag is stored before the URL opens, so a single tap ends the prompt no matter
		// what happens after the page opens.
		AppSession.openUrl(getActivity(), Uri.parse(registrationUrl));
		
		sendCompleteBroadcast();
	}
	
	/**
	 * Toggleable interface implementation method
	 * @return always false
	 */
	@Override
	public boolean isToggled(){
		// A toggle is treated as a skip, so every call counts toward the limit of three.
		negativeButton();
		
		return false;
	}
	
	@Override
	protected String getTagName() {
		return "NagFragment";
	}

	@Override
	protected boolean isHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected boolean isActionBarSubtitleEnabled() {
		return true;
	}

	@Override
	protected boolean isCustomActionBar() {
		return true;
	}
	
	@Override
	protected int getLayoutId3() {
		return R.style.Theme_Brandable_Modular;
	}
}
