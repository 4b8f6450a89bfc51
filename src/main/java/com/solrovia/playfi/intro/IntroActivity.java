/*
 * Hosts the intro screen and receives its IntroListFragment's skip and what's-new callbacks. Skip
 * saves userIntroFinished in the app preferences and starts MainActivity with result value 679.
 * Back starts MainActivity with 680 and does not save the flag.
 */
package com.solrovia.playfi.intro;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.TransitionUtils;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements IntroContract, IntroListFragment.Callback {
    /**
     * Used as the log tag for every message from this activity.
     */
    private final String appTag = "com.solrovia.playfi";

    private final String logPrefix = "IntroActivity - ";

    private int counter = 0;

    private List<Object> pendingItems = new ArrayList<>();

    private String title;

    private void markIntroFinished() {
        // Mode 0 is Context.MODE_PRIVATE. apply writes the flag asynchronously, so it does not
        // block finishing.
        SharedPreferences preferences = getSharedPreferences("com.philips.playfi.applicationpreferences", 0); // Modify app preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("userIntroFinished", true);
        editor.apply();
        returnToMain(679);
        finish();
    }

    /**
     * Starts MainActivity with no animation. The code goes into the extras under
     * "com.solrovia.playfi.ActivityResultValue".
     */
    private void returnToMain(int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.ActivityResultValue", resultCode);
        TransitionUtils.startActivityWithTransition(IntroActivity.this, MainActivity.class,
                TransitionUtils.TransitionType.NO_ANIMATION, bundle);
    }


    /**
     * Must run before getSupportActionBar is used in onCreate. Otherwise there is no action bar to
     * title, and a layout without R.id.toolbar fails here.
     */
    protected final void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        } else {
            throw new IllegalArgumentException("toolbar is not declared in this layout");
        }
    }

    @Override
    public void onSkip() {
        markIntroFinished();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(appTag, "IntroActivity - onBackPressed()" + " [" + this + "]");
        // The intro fragment is on the back stack, so super.onBackPressed only pops it. The
        // explicit finish is what closes the activity.
        returnToMain(680);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(appTag, logPrefix + "onCreate()" + " [" + this + "]");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        findViewById(R.id.modularFooterContainer).setVisibility(View.GONE);

        // Set up the Toolbar
        setUpToolbar();

        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only on first creation.
        if (savedInstanceState == null) {
            // Add a fragment to our content view
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, new IntroListFragment(),
                    "IntroListContentFragmentTag");
            fragmentTransaction.addToBackStack("IntroListContentFragmentTag");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
        ActionBar actionBar = getSupportActionBar();
        title = getString(R.string.Whats_New);
        actionBar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(appTag, logPrefix + "onDestroy()" + " [" + this + "]");
        super.onDestroy();
    }

    @Override
    public void onWhatsNew() {
        AppSession.openUrl(this, Uri.parse("https://vendor.example/whats_new/intro.html"));
    }
}
