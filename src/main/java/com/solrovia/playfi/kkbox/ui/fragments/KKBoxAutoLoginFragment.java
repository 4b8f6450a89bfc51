/*
 * Tries to restore an earlier KKBox login without user input. Meanwhile it shows a KKBox-themed
 * loading icon under a transparent, untitled action bar. A static background task refreshes the
 * stored login, then reports through a local broadcast. On success, a trial or expired account
 * gets the expiry warning and any other account gets auto-login success. Any failure sends
 * auto-login fail with the error code and any error details from the SDK.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.StringUtils;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;

public class KKBoxAutoLoginFragment extends Fragment
{
	private LocalBroadcastManager listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		
		// Inflating through this themed wrapper applies the KKBox theme to this layout only, and
		// the transparent colour is read from the same context.
		ContextThemeWrapper ctw = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_KKBox);  
		
		if(getActivity() instanceof AppCompatActivity)
		{
			ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			
			if(ab != null)
			{
				ab.setTitle("");
		        ab.setDisplayHomeAsUpEnabled(true);
		        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ctw, android.R.color.transparent)));
			}
				
		}
		
		LayoutInflater localInflater = (LayoutInflater) ctw
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = localInflater.inflate(R.layout.generic_fragment_icon_loading,
					container, false);
		return v;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		listener = LocalBroadcastManager.getInstance(context.getApplicationContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The refresh runs only on a first creation, not again when the fragment is restored from
		// saved state.
		if (savedInstanceState == null)
		{
			AutoLoginTask loginTask = new AutoLoginTask(listener, KkboxManager.getInstance());
			loginTask.execute();
		}
	}

	private static class AutoLoginTask extends AsyncTask<Void, Void, KkboxErrorCode>
	{
		private final LocalBroadcastManager listener;
		private final KkboxManager kkboxManager;
		private LoginDataSet loginData;
		/**
		 * Set only when refreshLogin throws; on the empty-token path it stays null, and the fail
		 * broadcast then carries null.
		 */
		private com.solrovia.playfi.sdk.kkbox.models.Error error;

		AutoLoginTask(LocalBroadcastManager listener, KkboxManager kkboxManager)
		{
			this.listener = listener;
			this.kkboxManager = kkboxManager;
		}

		@Override
		protected KkboxErrorCode doInBackground(Void... params)
		{
			KkboxErrorCode ec = KkboxErrorCode.SUCCESS;
			try
			{
				loginData = kkboxManager.refreshLogin();
				// A login without a refresh token counts as a failure even though no exception was
				// raised, so the success path in onPostExecute never sees null loginData.
				if ((loginData == null) || (StringUtils.isEmpty(loginData.getRefreshToken())))
				{
					ec = KkboxErrorCode.UNKNOWN_ERROR;
				}
			}
			catch (KKBoxException e)
			{
				e.printStackTrace();
                ec = KkboxErrorCode.UNKNOWN_ERROR;
                error = e.getError();
			}
			return ec;
		}

		@Override
		protected void onPostExecute(KkboxErrorCode kkboxErrorCode)
		{
			super.onPostExecute(kkboxErrorCode);
			if (kkboxErrorCode == KkboxErrorCode.SUCCESS)
			{
				Intent successIntent = new Intent();
				if(loginData.getAccountStatusEnum() == PlayfiAppCredentials.AccountType.KKBOX_EXPIRED || loginData.getAccountStatusEnum() == PlayfiAppCredentials.AccountType.KKBOX_TRIAL)
				{
					// True for KKBOX_EXPIRED and false for KKBOX_TRIAL, since both share the
					// warning action.
					successIntent.putExtra("com.solrovia.playfi.kkbox.is_account_expired", loginData.getAccountStatusEnum()==PlayfiAppCredentials.AccountType.KKBOX_EXPIRED);
					successIntent.setAction("com.solrovia.playfi.kkbox.account_expired_warning");
				}
				else
				{
					successIntent.setAction("com.solrovia.playfi.kkbox.auto_login_success");
				}
				listener.sendBroadcast(successIntent);
			} else
			{
				Intent failIntent = new Intent();
				failIntent.setAction("com.solrovia.playfi.kkbox.auto_login_fail");
				// The enum and the error travel as intent extras, so the receiver reads them back
				// by these keys.
				failIntent.putExtra("com.solrovia.playfi.kkbox.error_code_enum", kkboxErrorCode);
				failIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
				listener.sendBroadcast(failIntent);
			}
		}
	}
}
