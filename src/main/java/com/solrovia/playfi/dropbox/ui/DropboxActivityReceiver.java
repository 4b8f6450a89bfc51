/*
 * Routes local broadcasts about Dropbox login, browsing and playback to methods on a
 * DropboxActivity. Until the activity's isReady flag is true, each incoming intent is appended to
 * the activity's pendingIntents list instead of being handled. Once the activity is ready, the
 * action string selects one activity method, and any extras that method needs are read from the
 * intent first.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;

class DropboxActivityReceiver extends BroadcastReceiver {
        
	/**
	 * Set once in the constructor; every dispatch and every queued intent goes through this one
	 * activity instance.
	 */
	final DropboxActivity activity;
	
	DropboxActivityReceiver(DropboxActivity activity){
		this.activity = activity;
	}
    /**
     * Queues received intents until the activity is ready, then dispatches each action
     * to the matching DropboxActivity method.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The receiver only adds to pendingIntents; handling the queued intents later is left to
    	// the activity.
    	if(!activity.isReady)
    		activity.pendingIntents.add(intent);
    	else{
            // The action is compared with equals on this value, so every intent that reaches this
            // branch must carry an action.
            String action = intent.getAction();
			
			if (action.equals("com.solrovia.playfi.dropbox.login_fail")) {
				// The cast expects the extra to be stored as a DropboxErrorCode, which is how
				// DropboxLoginFragment puts it.
				DropboxErrorCode rc = (DropboxErrorCode) intent.getSerializableExtra("login_fail_error_code");
				activity.onLoginFailed(rc);
			}else if (action.equals("com.solrovia.playfi.dropbox.login_progress")){
				activity.onLoginProgress();
			}else if (action.equals("com.solrovia.playfi.dropbox.login_success")){
				String userName = intent.getStringExtra("com.solrovia.playfi.dropbox.extra.username");
				String pass = intent.getStringExtra("com.solrovia.playfi.dropbox.extra.password");
				activity.onLoginSuccess(userName, pass);
			}else if (action.equals("com.solrovia.playfi.dropbox.change_login")){
				activity.onChangeLogin();
			}else if (action.equals("com.solrovia.playfi.dropbox.settings")){
				activity.onSettings();
			}else if (action.equals("com.solrovia.playfi.dropbox.log_out")){
				activity.onLogout();
				
			}else if (action.equals("open_webview")){
				String authUrl = intent.getStringExtra("auth_URL");
				activity.openWebView(authUrl);
			}else if (action.equals("com.solrovia.playfi.dropbox.set_root_directory_success")){
				// An empty string is passed to onSetRootSuccess instead of any value taken from
				// the intent.
				activity.onSetRootSuccess("");
			}else if (action.equals("com.solrovia.playfi.dropbox.designated_folder")){
				String designatedPath = intent.getStringExtra("com.solrovia.playfi.dropbxo.extra.designated_path");
				activity.showDesignatedFolder(designatedPath);
			}else if (action.equals("com.solrovia.playfi.dropbox.browse_folder")){
				String designatedPath = intent.getStringExtra("com.solrovia.playfi.dropbxo.extra.path");
				activity.onBrowseFolderClicked(designatedPath);
			}else if (action.equals("com.solrovia.playfi.dropbox.select_music_folder")){
				String designatedPath = intent.getStringExtra("com.solrovia.playfi.dropbxo.extra.path");
				activity.onSelectMusicFolderClicked(designatedPath);
			}else if (action.equals("com.solrovia.playfi.dropbox.nowplaying")){
				activity.showNowPlaying();
			}else if (action.equals("com.solrovia.playfi.dropbox.pop_now_playing_fragment")){
				// When the extra is missing the default is 0, and only a positive value is used as
				// a string resource id for the toast.
				int messageId = intent.getIntExtra("error_code", 0);
				// The toast is skipped while the activity is finishing, but the fragment is still
				// popped on the next line.
				if (!activity.isFinishing() && (messageId > 0)) {
					Toast.makeText(activity.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
				}
				/* Close Now Playing After Playback Failure */
				activity.popNowPlayingFragment();
			}else if (action.equals("com.solrovia.playfi.dropbox.settings")) {
				activity.showSettingsScreen();
			}else if (action.equals("com.solrovia.playfi.dropbox.set_up")) {
				// An action that matches none of the branches is dropped without any effect.
				activity.showSetUp();
	        }
    	}
        
    }
}
