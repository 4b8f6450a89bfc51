/*
 * Shows the KKBox renew-subscription screen. While the view is built, the action bar is made
 * transparent and given a combined back-and-logo indicator; on resume it is tinted with the KKBox
 * primary colour. Once the activity exists, the change-login button is hidden. Unless the feature
 * is disabled, the renew button sends the user to the login fragment through LoginClickListener,
 * which uses this fragment's broadcast manager.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

public class RenewSubscriptionFragment extends Fragment
{
    private View contentView;
    
    private void setupButtons()
    {
    	// getView() is set only after onCreateView returns, which is why this runs from
    	// onActivityCreated.
    	if(getView() != null)
    	{
            Button changeLogin = getView().findViewById(R.id.change_login_button);
            if(changeLogin != null)
            {
                changeLogin.setVisibility(View.INVISIBLE);
            }
            Button renew = getView().findViewById(R.id.renew_subscription_button);
            if(!AppSession.isFeatureDisabled())
            {
                renew.setOnClickListener(new LoginClickListener(this));
            }
            
	        ImageView iviewIcon = (ImageView) getView().findViewById(R.id.imgLargeIcon);
			iviewIcon.setContentDescription(getString(R.string.KKBOX));
    	}
    }
    
    /**
     * Package-private so LoginClickListener can broadcast with it; it is assigned in onAttach,
     * before any click can happen.
     */
    LocalBroadcastManager listener;

    @Override
    public void onResume() 
    {
    	super.onResume();
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (ab != null)
		{
				// This runs after onCreateView, so on resume the primary colour replaces the
				// transparent background set there.
				ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(),R.color.kkbox_material_colorPrimary)));
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);
		setupButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if(ab != null)
		{
			ab.setTitle("");
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(AppSession.combineImages(getResources(),
					AppSession.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small), R.drawable.kk_header_logo));
			ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), android.R.color.transparent)));
		}
		
		// The inflated view is kept across view recreations and reused instead of being inflated
		// again.
		if (contentView == null)
		{
			contentView = inflater.inflate(R.layout.generic_fragment_renew_subscription, container, false);
		}
		else 
		{
	        // Detach the cached view from its previous parent before reusing it.
	        if (contentView.getParent() != null) 
	        {
	            ((ViewGroup)contentView.getParent()).removeView(contentView);
	        }
		}
		
		return contentView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.listener = LocalBroadcastManager.getInstance(context);
	}
}
