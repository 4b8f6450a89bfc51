/*
 * Starts Dropbox authorization as soon as its activity is created and reports each outcome as a
 * local broadcast. onActivityCreated calls attemptLogin, which stores the credentials, registers
 * this fragment with DropboxLoginNotifier as the DropboxLoginCallback and runs LoginTask.
 * LoginTask fetches the authorization URL and broadcasts either open_webview with it or
 * login_fail. The callbacks onLoginSucceeded and onLoginFailed exchange the response with
 * DropboxManager and broadcast login_success or login_fail. broadcastManager is set in onAttach
 * and dropboxManager in onActivityCreated, so both exist before the task starts.
 */
package com.solrovia.playfi.dropbox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxLoginCallback;
import com.solrovia.playfi.sdk.dropbox.DropboxLoginNotifier;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;

public class DropboxLoginFragment extends Fragment implements DropboxLoginCallback{
	
	private LoginTask loginTask;
	/**
	 * Both fields start as empty strings and logout sets them to null; whatever they hold is what
	 * gets sent to getAuthorizeUrl and put into login_success.
	 */
	private String username = "";
	private String password = "";
	private InputMethodManager inputMethodManager;
	private boolean pendingLogout;
	private boolean settingsRequested;
	private LocalBroadcastManager broadcastManager;
	private ContextThemeWrapper themeWrapper;
	private DropboxManager dropboxManager;
	
	private void attemptLogin() {
				// Passes the stored fields, so the login started from onActivityCreated sends the
				// initial empty strings.
				login(username, password);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onViewStateRestored(Bundle outState) {
		
		super.onViewStateRestored(outState);
	}
	
	public void requestSettings() {
		settingsRequested = true;
	}
	
	public void logout() {
		
		if (!isVisible()) {
			// pendingLogout is set only when the fragment is not visible, while the credentials
			// below are cleared in either case.
			pendingLogout = true;
		}
		
		username = null;
		password = null;
	
	}
	
	@Override
	public void onLoginSucceeded(String loginSuccessMessage) {
		Logger.debug("Dropbox authorizeCallback called ", "====== dropbox ========== " + loginSuccessMessage);
		
		try {
			// When authorizeCallback returns false, nothing is broadcast, so neither success nor
			// failure is reported.
			if (dropboxManager.authorizeCallback(loginSuccessMessage)) {
				
				Logger.debug("Dropbox returnUserRespAndGetAccessToken returned TRUE ", "calling setRoot ");
				
				// The root is set before the success broadcast; a DropboxException from setRoot
				// also lands in the catch and sends login_fail.
				dropboxManager.setRoot("dropbox");
					
				Intent intent = new Intent();
				intent.setAction("com.solrovia.playfi.dropbox.login_success");
				// These extras are what DropboxActivityReceiver passes to onLoginSuccess.
				intent.putExtra("com.solrovia.playfi.dropbox.extra.username", username);
				intent.putExtra("com.solrovia.playfi.dropbox.extra.password", password);
				broadcastManager.sendBroadcast(intent);
			
			}
			
		} catch (DropboxException e) {
			
			Logger.debug("Dropbox DropboxException called ", "====== dropbox ========== " + e.getErrorEnum());
			
			e.printStackTrace();
			DropboxErrorCode errorCode = e.getErrorEnum();
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.dropbox.login_fail");
			intent.putExtra("login_fail_error_code", errorCode);
			broadcastManager.sendBroadcast(intent);
		}
		
		
	}
	
	@Override
	public void onLoginFailed(String loginFailMessage) {
		Logger.debug("Dropbox loginProcessFailed called ", "====== dropbox ========== " + loginFailMessage);
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.dropbox.login_fail");
		// The failure message is only logged, and the code sent is always
		// PLAYFI_DROPBOX_INVALID_CREDENTIAL.
		intent.putExtra("login_fail_error_code", DropboxErrorCode.PLAYFI_DROPBOX_INVALID_CREDENTIAL);
		broadcastManager.sendBroadcast(intent);
	}
	
	// --------------------------------------------//
	// Helper Methods //
	// --------------------------------------------//
	private void login(String username, String password) {
		
		beginLogin(username, password);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		themeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Dropbox_DropboxActivity);
		LayoutInflater localInflater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates the same loading layout as DropboxLoadingFragment, so the screen looks the same
		// while authorization runs.
		View containerView = localInflater.inflate(R.layout.dropbox_activity_loading, container, false);
		
		
		return containerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		dropboxManager = DropboxManager.getInstance();		
		
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Login starts on every onActivityCreated, including when the activity is recreated.
		attemptLogin();
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		broadcastManager = LocalBroadcastManager.getInstance(activity);
	}
	
	private void beginLogin(String username, String password) {
		
		this.username = username;
		this.password = password;
		
		//Start our Asynctask
		DropboxLoginNotifier.getInstance().initialize(this);
		// The callback is registered with the notifier before the task starts, so it is in place
		// before the authorization URL is requested.
		loginTask = new LoginTask();
		loginTask.execute();
	
	}
	
	/**
	 * Requests the Dropbox authorization URL and broadcasts it, or the failure code.
	 */
	
	protected class LoginTask extends AsyncTask<Void,Void,DropboxErrorCode>{
		String authUrl;
	        @Override
	        protected DropboxErrorCode doInBackground(Void... arg0) {
	        	try {
					// authUrl stays null if this call throws, and the method returns before
					// SUCCESS is reached.
					authUrl = dropboxManager.getAuthorizeUrl(username, password);
					
	        	}catch (DropboxException e){
	        		// Only COULDNOT_RESOLVE_HOST is passed on as is; every other exception code
	        		// becomes DROPBOX_BAD_OAUTH_REQUEST.
	        		if(e.getErrorEnum() == DropboxErrorCode.COULDNOT_RESOLVE_HOST){
	        			return DropboxErrorCode.COULDNOT_RESOLVE_HOST;
	        		}else{
	        			return DropboxErrorCode.DROPBOX_BAD_OAUTH_REQUEST;
	        		}
				}
				return DropboxErrorCode.SUCCESS;
	        }
	        
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        
	        @Override
	        protected void onPostExecute(DropboxErrorCode result) {
	            super.onPostExecute(result);
	            // Nothing is broadcast when getView() returns null.
	            if (getView() != null) {
		            if (result == DropboxErrorCode.SUCCESS){
		            	// A successful call that returns a null URL is only logged, so nothing is
		            	// broadcast in that case.
		            	if(authUrl != null) {
				            		Intent intent = new Intent();
				        	        intent.setAction("open_webview");
				        	        intent.putExtra("auth_URL", authUrl);
				        	        broadcastManager.sendBroadcast(intent);
		            	}else{
		            		Logger.debug("","DROPBOX --> native has return AuthUrl as NULL ");
		            	}
		            }else{
		            	Intent intent = new Intent();
		    	        intent.setAction("com.solrovia.playfi.dropbox.login_fail");
		    	        intent.putExtra("login_fail_error_code", result);
		    	        broadcastManager.sendBroadcast(intent);
		            }
	            }
	           
	        }
	        

	   }
}
