/*
 * Shows the notice for a KKBox account that is on a free trial or has expired, chosen by a boolean
 * argument, with an upgrade button and a second button. UpgradeClickListener and SkipClickListener
 * share its package-private fields: they read the expiry flag, disable the buttons and broadcast
 * through the manager. UpgradeTask logs out in the background. It then asks for the launch
 * fragment on success or shows the error otherwise, and re-enables both buttons either way.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.PriorityTask;

public class TimeLimitFragment extends Fragment
{
	/**
	 * False unless the arguments say otherwise, so a missing bundle or key shows the trial text.
	 */
	boolean isAccountExpired;
	Button upgradeButton;
	Button skipButton;
	LocalBroadcastManager listener;

	
    private void bindViews()
    {
        View v = getView();
        if (v != null)
        {
            TextView textview1 = v.findViewById(R.id.textview1);
            TextView textview2 = v.findViewById(R.id.textview2);
            upgradeButton = v.findViewById(R.id.generic_upgrade_button);
            skipButton = v.findViewById(R.id.generic_skip_upgrade_button);

            // An expired account offers Change Log In as the second button and a trial offers
            // Cancel; SkipClickListener branches on the same flag.
            if (isAccountExpired)
            {
                textview1.setText(getString(R.string.Renew_Subscription));
	            textview2.setText(getString(R.string.KKBox_Renew_Subscription_Message));
	            skipButton.setText(getString(R.string.Change_Log_In));
            }
            else
            {
            	textview1.setText(getString(R.string.Free_Trial));
            	// The trial message is a format string filled with the account's user name.
            	textview2.setText(String.format(getString(R.string.KKBox_Trial_Account_Message),KkboxManager.getInstance().getUsername()));
            	skipButton.setText(getString(R.string.Cancel));
            }
            // When the feature is disabled, neither button gets a listener, so clicks do nothing.
            if(!AppSession.isFeatureDisabled())
            {
            	upgradeButton.setOnClickListener(new UpgradeClickListener(this));
            	skipButton.setOnClickListener(new SkipClickListener(this));
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(getActivity() instanceof AppCompatActivity)
		{
			ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			ab.setTitle(getString(R.string.KKBOX));
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(AppSession.getThemeResourceId(inflater.getContext(), R.attr.homeAsUpIndicator));
		}
		return inflater.inflate(R.layout.generic_time_limit_layout, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // bindViews needs getView(), which is available only after onCreateView.
        bindViews();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) 
        {
        	isAccountExpired = getArguments().getBoolean("com.solrovia.playfi.kkbox.is_account_expired", false);
        }
    }
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
        listener = LocalBroadcastManager.getInstance(context);
	}

    /**
     * Inner rather than static, so it can reach listener, getActivity and getView of the fragment
     * that started it.
     */
    class UpgradeTask extends PriorityTask<Void, Void, KkboxErrorCode>
    {
        @Override
        protected KkboxErrorCode doInBackground(Void... params)
        {
            KkboxErrorCode ec = KkboxErrorCode.SUCCESS;
            try
	        {
	            // Logout is called only while logged in.
	            if (KkboxManager.getInstance().isLoggedIn())
	            {
	                KkboxManager.getInstance().logout();
	            }
	        }
	        catch (KKBoxException e)
	        {
	            e.printStackTrace();
	            // The exception's own error enum becomes the result, and its name is what the
	            // toast shows.
	            ec = e.getErrorEnum();
	        }
            return ec;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode ec)
        {
            // An account that is not logged in skips logout and still counts as SUCCESS.
            if (ec == KkboxErrorCode.SUCCESS)
            {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.kkbox.launch_fragment");
                listener.sendBroadcast(i);
            }
            else if (getActivity() != null)
            {
                Toast.makeText(getActivity(), ec.toString(), Toast.LENGTH_LONG).show();
            }

            // SkipClickListener disabled the buttons; they are re-enabled here by id, and only
            // while the view still exists.
            if(getView() != null)
            {
            	getView().findViewById(R.id.generic_upgrade_button).setEnabled(true);
            	getView().findViewById(R.id.generic_skip_upgrade_button).setEnabled(true);
            }
        }
    }
}
