/*
 * Shows a single setup prompt page in the start-up wizard with a next button. createContentView
 * inflates the generic prompt layout and binds the button, and onViewCreated makes the button
 * visible. A click or a call to isToggled sends the completion broadcast through the manager set
 * in onAttach. onDestroyView releases the binding.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

/**
 * Start Up Wizard Page - TV setup prompt.
 * Click next button and broadcast complete action.
 */
public class PhilipsTVSetupFragment extends BaseActionBarFragment implements Toggleable {

	private Unbinder unbinder;
	/**
	 * Package-private so the binding class in the same package can set it and clear it.
	 */
	Button mNextButton;
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState){
		
		//Create view using layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View returnView = inflater.inflate(R.layout.generic_setup_prompt_fragment, container, false);

		unbinder = ButterKnife.bind(this, returnView);

		return returnView;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Drawable createActionBarBackgroundDrawable() {
		return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
	}
	

	/**
	 * Button Listener callback method to start the next fragment with next button is clicked
	 */
	public void onNextButtonClicked(){
		
		Intent intent = new Intent();
    	// Uses the same action string that NagFragment broadcasts on completion, so receivers for
    	// that action respond to either page.
    	intent.setAction("com.solrovia.playfi.speaker.startup.nag_fragment_complete");
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Toggleable interface implementation method
	 * @return always false
	 */
	@Override
	public boolean isToggled(){

		// Every isToggled call sends the completion broadcast and then reports false.
		onNextButtonClicked();
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Makes the next button visible whatever visibility the inflated layout gives it. This
		// relies on mNextButton having been bound in createContentView.
		mNextButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getTagName() {
		return "PhilipsTVSetupFragment";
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
		// Returns a style resource, not a layout id.
		return R.style.Theme_Brandable_Modular;
	}
}
