/*
 * First screen of the permission flow: it explains that the app needs to modify system settings,
 * and its OK button opens the system screen where the user grants that for this package. Each time
 * the fragment resumes, including on return from that screen, it checks the permission again. Once
 * it is granted, the fragment requests a Wi-Fi network and broadcasts the main-menu action so
 * PermissionsActivity moves on to MainActivity. If the system screen cannot be opened, it
 * broadcasts the action that shows WriteSettingsMissingFragment instead.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

/**
 * This fragment provides a UI for indicating the permission and launching the settings screen
 */
public class WriteSettingsPermissionFragment extends Fragment {

    TextView mTextView;
    Button mButton;
    private Unbinder unbinder;

    /**
     * Checks if permission was granted; if so, requests a Wi-Fi network and tells the activity to move on to the main menu.
     */
    private void checkWriteSettingsPermission () {
        // Nothing happens unless isMarshmallowDevice is true; while the permission is still
        // missing, the fragment simply stays on screen.
        if (AppSession.isMarshmallowDevice()) {
            Activity activity = getActivity();
            boolean canWriteSystemSettings = Settings.System.canWrite(activity.getApplicationContext());
            Logger.verbose("WriteSettingsPermissionFragment", "checkWriteSettingsPermission() - canWrite: " + canWriteSystemSettings);
            if (canWriteSystemSettings) {
                // The Wi-Fi request is made before the broadcast. Its DefaultNetworkCallback binds
                // the whole process to Wi-Fi whenever the network becomes available, which can be
                // after this activity has moved on.
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(builder.build(), new DefaultNetworkCallback(this));

                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.settings.ui.permissions.transition_to_main_menu");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        //  Check if permission was granted.  If so, close the Activity.
        checkWriteSettingsPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_fragment_text_button, container, false);
        unbinder = ButterKnife.bind(this, view);
        mTextView.setText(R.string.Runtime_Permission_Write_Settings);
        mButton.setText(android.R.string.ok);
        return view;
    }

    public void launchPermissionScreen() {
        // Before M, tapping OK does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // NEW_TASK opens the settings screen in its own task, and the package URI points it at
            // this app's entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));

            // Where no activity handles this settings action, ActivityNotFoundException is caught
            // and the missing-permission screen is requested instead.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {

                //  Tell the PermissionsActivity to show the missing permission screen.
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.update.write_settings_missing_fragment");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }
}
