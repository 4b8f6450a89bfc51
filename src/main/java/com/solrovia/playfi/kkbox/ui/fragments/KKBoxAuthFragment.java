/*
 * Shows a loading screen while a background task exchanges an authorization code, taken from the
 * fragment arguments, for a KKBox login. The result goes out as a local broadcast. A trial or
 * expired account gets the expiry-warning action. Any other account gets the authorize-success
 * action, carrying the preset-login flag. When the exchange fails, nothing is broadcast and the
 * loading screen stays.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;

public class KKBoxAuthFragment extends Fragment
{
	private LocalBroadcastManager listener;
	private String authCode;
	private boolean presetLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.generic_fragment_loading,
					container, false);
		return v;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The task receives this manager rather than the fragment, so it never touches the
		// fragment or its view.
		listener = LocalBroadcastManager.getInstance(context.getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			authCode = getArguments().getString("com.solrovia.playfi.kkbox.auth_code");
			presetLogin = getArguments().getBoolean("com.solrovia.playfi.kkbox.preset_login");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The login starts only on a first creation; after a restore with saved state the code is
		// not exchanged again.
		if (savedInstanceState == null)
		{
			LoginTask loginTask = new LoginTask(listener, KkboxManager.getInstance(), authCode, presetLogin);
			loginTask.execute();
		}
	}


	/**
	 * Static, so the running task keeps no reference to the fragment; everything it needs comes
	 * through the constructor.
	 */
	private static class LoginTask extends AsyncTask<Void, Void, KkboxErrorCode>
	{
		private final LocalBroadcastManager listener;
		private final KkboxManager kkboxManager;
		private final String authCode;
		private LoginDataSet loginData;
		private boolean presetLogin;

		LoginTask(LocalBroadcastManager listener, KkboxManager kkboxManager, String authCode, boolean isPresetLogin)
		{
			this.listener = listener;
			this.kkboxManager = kkboxManager;
			this.authCode = authCode;
			this.presetLogin = isPresetLogin;
		}

		@Override
		protected KkboxErrorCode doInBackground(Void... params)
		{
			KkboxErrorCode ec = KkboxErrorCode.SUCCESS;
			try
			{
				// loginData stays null when this call throws, and onPostExecute checks loginData
				// rather than the returned code.
				loginData = kkboxManager.loginWithCode(authCode);
            }
			catch (KKBoxException e)
			{
				e.printStackTrace();
                ec = KkboxErrorCode.UNKNOWN_ERROR;
			}
			return ec;
		}

		@Override
		protected void onPostExecute(KkboxErrorCode kkboxErrorCode)
		{
			super.onPostExecute(kkboxErrorCode);
			if (loginData != null)
			{
				Intent successIntent = new Intent();
				if(loginData.getAccountStatusEnum() == PlayfiAppCredentials.AccountType.KKBOX_EXPIRED || loginData.getAccountStatusEnum() == PlayfiAppCredentials.AccountType.KKBOX_TRIAL)
				{
					// The flag tells the receiver which case applies: KKBOX_EXPIRED puts true and
					// KKBOX_TRIAL puts false.
					successIntent.putExtra("com.solrovia.playfi.kkbox.is_account_expired", loginData.getAccountStatusEnum()==PlayfiAppCredentials.AccountType.KKBOX_EXPIRED);
					successIntent.setAction("com.solrovia.playfi.kkbox.account_expired_warning");
				}
				else
				{
					successIntent.putExtra("com.solrovia.playfi.kkbox.preset_login", presetLogin);
					successIntent.setAction("com.solrovia.playfi.kkbox.authorize_success");
				}
				listener.sendBroadcast(successIntent);
			}
		}
	}
}
