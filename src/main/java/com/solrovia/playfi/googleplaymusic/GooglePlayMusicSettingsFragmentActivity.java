package com.solrovia.playfi.googleplaymusic;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;

import java.util.ArrayList;
import java.util.List;

/**********************************************************
 * <br><br>Class: GooglePlayMusicSettingsFragmentActivity <br><br>
 * Google Play Music settings: the Play Music app in the store, and signing out (hidden while the
 * feature is disabled). After signing out the screen returns result 673, which brings the sign-in
 * screen back.
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicSettingsFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String logTag = "GooglePlayMusicSettingsFragmentActivity - ";

    private GooglePlayMusicManager manager;
    SettingsValidator settingsValidator;

    /**
     * The settings are valid to leave with once the session is gone.
     */
    class SettingsValidator {
        boolean isValid() {
            return !manager.isLibraryReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = GooglePlayMusicManager.getInstance();
        settingsValidator = new SettingsValidator();

        setContentView(R.layout.generic_fragment_activity_layout);
        setupToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.Settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewGroup container = (ViewGroup) findViewById(R.id.fragmentContainerLayout);
        ListView list = (ListView) getLayoutInflater().inflate(R.layout.generic_fragment_list, container, false);
        container.addView(list);
        // Positions follow SettingsItemClickListener: 0 the Play Music app, 1 sign out.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.Google_Play_Music));
        if (!AppSession.isFeatureDisabled()) {
            items.add(getString(R.string.Sign_Out));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new SettingsItemClickListener(this));
    }

    void openPlayStore() {
        AppSession.openUrl(this, Uri.parse("market://details?id=" + manager.getAppPackageName()));
    }

    /**
     * Asks before signing out.
     */
    void logout() {
        new AlertDialogHelper().show(this, getString(R.string.Sign_Out), getString(R.string.Are_you_sure), getString(R.string.Yes),
                getString(R.string.No), new SettingsConfirmListener(this), true);
    }

    /**
     * Signs out, then tells the user and leaves.
     */
    void applySettings() {
        manager.logout();
        new AlertDialogHelper().show(this, getString(R.string.Sign_Out), getString(R.string.Logout_Message), getString(R.string.OK),
                null, new SettingsDialogClickListener(this), false);
    }
}
