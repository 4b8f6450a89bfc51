package com.solrovia.playfi.speaker.ui.update;

import android.view.View;

/* Long click shows the button to skip the update */
class SkipButtonLongClickListener implements View.OnLongClickListener {
	/**
	 * Reached through the click listener because it holds the fragment whose skip button is
	 * revealed.
	 */
	final UpdateClickListener2 clickListener;

	SkipButtonLongClickListener(UpdateClickListener2 listener) {
		this.clickListener = listener;
	}

		/**
		 * Returning true consumes the long press, so no ordinary click follows it.
		 */
		@Override
		public boolean onLongClick(View view) {
			clickListener.fragment.mSkipButton.setVisibility(View.VISIBLE);
			return true;
		}
	}
