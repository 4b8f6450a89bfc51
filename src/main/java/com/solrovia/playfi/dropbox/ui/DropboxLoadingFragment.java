/*
 * Shows the Dropbox loading layout, inflating it through a ContextThemeWrapper so the Dropbox
 * activity theme applies.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;

public class DropboxLoadingFragment extends Fragment{

	private ContextThemeWrapper themeWrapper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		themeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Dropbox_DropboxActivity);
		LayoutInflater localInflater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View containerView = localInflater.inflate(R.layout.dropbox_activity_loading, container, false);
		
		return containerView;
	}
}
