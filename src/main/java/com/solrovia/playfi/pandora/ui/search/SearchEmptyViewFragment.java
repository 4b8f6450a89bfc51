/*
 * Shows the text-only placeholder used before any search. When its view is created inside an
 * AppCompatActivity that has a support action bar, it sets the up indicator to the drawable named
 * by the theme's homeAsUpIndicator attribute.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

public class SearchEmptyViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(activity, R.attr.homeAsUpIndicator));
			}
		}
		return inflater.inflate(R.layout.generic_emptyview_text, container, false);
	}
}
