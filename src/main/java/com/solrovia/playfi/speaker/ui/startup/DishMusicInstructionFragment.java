/*
 * Shows a static instruction page in the start-up wizard and reports when it is finished through a
 * local broadcast. onAttach gets the LocalBroadcastManager, createContentView inflates the layout
 * and binds its button through ButterKnife, and onDestroyView releases that binding. Completion is
 * signalled by onDone or by any call to isToggled, and both send the same action, so the fragment
 * must be attached before either runs.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

/**
 * Start Up Wizard Page - Dish Music Instruction Page
 */
public class DishMusicInstructionFragment extends BaseActionBarFragment implements Toggleable {
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by createContentView. onDestroyView needs it to be non-null, and unbinding it a second
	 * time throws.
	 */
	private Unbinder unbinder;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState){
  		//Create view using layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View returnView = inflater.inflate(R.layout.startup_fragment_dish_music_instruction, container, false);

		// ButterKnife creates DishMusicInstructionFragment_ViewBinding here, and that binding
		// attaches the button's click listener.
		unbinder = ButterKnife.bind(this, returnView);
    	return returnView;
	}
	
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	@Override
	protected Drawable createActionBarBackgroundDrawable() {
		return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
	}
	
	/**
	 * Broadcasts that the instruction page is done.
	 */
	public void onDone(){
    	Intent intent = new Intent();
    	intent.setAction("com.solrovia.playfi.speaker.startup.dish_music_instruction_complete");
		// Goes through the app-local broadcast manager, so only receivers registered in this
		// process see the action.
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Toggleable interface implementation method
	 * @return always false
	 */
	@Override
	public boolean isToggled(){
		// Every call to isToggled sends the completion broadcast as a side effect and then reports
		// false.
		onDone();
		
		return false;
	}
	
	@Override
	protected int getLayoutId3() {
		return R.style.Theme_Brandable_Modular;
	}
	
	@Override
	protected String getTagName() {
		return "DishMusicInstructionFragment";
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
}
