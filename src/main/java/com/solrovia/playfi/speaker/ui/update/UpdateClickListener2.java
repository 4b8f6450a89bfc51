/*
 * Counts taps on the update button in the fragment's updateState field and, once the count reaches
 * ten, attaches a long-click handler.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.view.View;

import com.solrovia.playfi.Logger;

class UpdateClickListener2 implements View.OnClickListener {

	final UpdateAvailableFragment fragment;

	UpdateClickListener2(UpdateAvailableFragment fragment) {
		this.fragment = fragment;
	}

@Override
	public void onClick(View view) {
		// Logs the count before it is incremented.
		Logger.verbose("UpdateAvailableFragment", "mClickCounter: " + fragment.updateState);
		fragment.updateState++;
		// Starting from 0, the tenth tap makes it 10; that tap and every later one install a new
		// long-click listener.
		if(fragment.updateState >=10) {
			fragment.mUpdateButton.setOnLongClickListener(new SkipButtonLongClickListener(this));
		}
	}
	
	
}
