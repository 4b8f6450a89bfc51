/*
 * Hosts the playback transfer screens over a blurred background. On creation it blurs the content,
 * reads the sling data and zone from the launch extras, shows a TransferPlaybackFragment and
 * listens for the exit action on the local broadcast manager. ExitSlingReceiver checks the resumed
 * flag and, while the activity is not resumed, adds broadcasts to pendingIntents; onResume sends
 * them again and clears the list, and the list is kept across recreation through the saved
 * instance state. exitSling fades the blur, starts MainActivity with a result value and finishes.
 * The dialog fragments call showBlur and hideBlur while they are shown.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TransitionUtils.TransitionType;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.widget.SelectableItem;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

/**
 * Activity that shows the playback transfer screens over a blurred background.
 */
public class SlingActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used to register the exit receiver, to send the transfer-dialog request
     * and to replay queued intents.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver exitReceiver;
    private BlurView blurView;

    /**
     * The support fragment manager, stored in onCreate; replaceFragment reads its back stack and
     * builds transactions with it.
     */
    private FragmentManager fragmentManager;
    /**
     * Written by ExitSlingReceiver while resumed is false, replaced on restore and emptied by
     * onResume.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * True between onResume and onPause; ExitSlingReceiver reads it to decide between acting now
     * and queueing.
     */
    boolean resumed;

    /**
     * Fades the blur, opens MainActivity with result value -666 and finishes this activity with
     * its transition.
     */
    final void exitSling() {
        hideBlur();
        returnToMainActivity(-666);
        finishAfterTransition();
    }

    /**
     * MainActivity gets the value in its extras under com.solrovia.playfi.ActivityResultValue and
     * starts with a fade-out transition.
     */
    private void returnToMainActivity(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.ActivityResultValue", value);
        TransitionUtils.startActivityWithTransition(this, MainActivity.class, TransitionType.FADE_OUT, bundle);
    }

    /**
     * Runs on each resume, after the fragments resume, so the request to show the transfer dialog
     * goes out while the fragments are active.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Intent intent = getIntent();
        AppSession appSession = AppSession.getInstance();
        // Either a login result flag on the current intent or the session's intro flag triggers
        // the request; both are reset below so the request is sent once per trigger.
        if (intent.getBooleanExtra("slingCapricaServiceLoginRequestOk", false) || appSession.isIntroShown()) {
            appSession.setIntroShown(false);
            localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.slinging.ui.show_transfer_dialog"));
            // Clears the flag on the stored intent so a later resume with the same intent does not
            // send the request again.
            intent.putExtra("slingCapricaServiceLoginRequestOk", false);
        }
    }

    /**
     * Attaches the blur to the content root, using the window background to clear each frame, and
     * fades it in over 350 ms. Auto update is off, so the blur is drawn from the content as it was
     * when set up.
     */
    public void showBlur() {
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        blurView = findViewById(R.id.blurView);
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(10.0f)
                .setBlurAutoUpdate(false)
                .setHasFixedTransformationMatrix(false);
        blurView.setVisibility(View.VISIBLE);
        blurView.animate().alpha(1.0f).setDuration(350);
    }

    /**
     * Does nothing before showBlur has stored the view. Otherwise it fades the view out over 350
     * ms and marks it GONE once the fade ends, so the hidden view takes no space.
     */
    public void hideBlur() {
        if (blurView != null) {
            blurView.animate().alpha(0f).setDuration(350).withEndAction(() -> blurView.setVisibility(View.GONE));
        }
    }

    /**
     * The layout must contain R.id.toolbar; without it the method throws rather than leaving the
     * activity without a support action bar.
     */
    protected final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException("R.id.toolbar is not defined in this layout");
        }
        // The toolbar becomes the action bar but stays invisible; replaceFragment relies on the
        // action bar for its custom view handling.
        toolbar.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sling_activity_no_footer);
        setupToolbar();

        showBlur();

        fragmentManager = getSupportFragmentManager();

        // The launching intent must carry extras holding the sling data and zone under these keys.
        Bundle args = getIntent().getExtras();
        SlingData slingData = (SlingData) args.getSerializable("extra_sling_data");
        ZoneId zoneId = (ZoneId) args.getSerializable("extra_zone");

        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        // Configures the blur view a second time, after showBlur, here with radius 20 and a fixed
        // transformation matrix.
        BlurView blurView = findViewById(R.id.blurView);
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(20.0f)
                .setHasFixedTransformationMatrix(true);

        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was shown, so adding it again here would stack a duplicate.
        if (savedInstanceState == null) {
            if (slingData == null || zoneId == null) {
                Logger.error("SlingActivity", "onCreate - slingData or zoneEnum was NULL! Check calling location for any issues.");
            } else {
                showTransferFragment(slingData, zoneId);
            }
        }

        // Listen for the request to exit this activity
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.slinging.ui.exit_sling_activity");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        exitReceiver = new ExitSlingReceiver(this);
        // Registered for the whole lifetime of the activity and unregistered in onDestroy.
        localBroadcastManager.registerReceiver(exitReceiver, filter);
    }

    /**
     * Back is ignored, so the screen leaves only through exitSling.
     */
    @Override
    public void onBackPressed() {
        // Disable the use of back button in this activity.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideBlur();
        localBroadcastManager.unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResumeFragments reads the flags of the newest
        // intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on ExitSlingReceiver queues broadcasts instead of acting on them.
        resumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the queue written by onSaveInstanceState, so broadcasts that arrived before the
        // activity was destroyed are replayed on the next resume.
        pendingIntents = (ArrayList<Intent>) savedInstanceState.get("pending_intent_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // LocalBroadcastManager delivers these later on the main thread, after resumed is true, so
        // the receiver acts on them instead of queueing them again.
        for (Intent intent: pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        // The list is emptied right after sending, so each queued intent is sent once.
        pendingIntents.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Intent is Parcelable, so the pending list can be stored in the bundle as is.
        outState.putParcelableArrayList("pending_intent_key", pendingIntents);
    }

    /**
     * Packs the data and zone into new arguments under the same keys that onCreate read them from.
     */
    private void showTransferFragment(SlingData slingData, ZoneId zone) {
        Bundle args = new Bundle();
        args.putSerializable("extra_sling_data", slingData);
        args.putSerializable("extra_zone", zone);

        // Reuses a fragment already registered under this tag, otherwise creates a new one; either
        // way it gets the new arguments.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TransferPlaybackFragment");
        if (fragment == null) {
            fragment = new TransferPlaybackFragment();
        }

        fragment.setArguments(args);

        replaceFragment(fragment, "TransferPlaybackFragment");
    }

    /**
     * If the top back-stack entry is a selectable item that is currently selectable, the search
     * view loses focus and the action bar's custom view is switched off. The new fragment is then
     * slid into fragment_container and pushed onto the back stack.
     */
    private void replaceFragment(Fragment fragment, String fragmentTag) {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            int index = backStackCount - 1;
            // Back-stack entries are named with their fragment tag, so the name also finds the
            // fragment.
            String tag = fragmentManager.getBackStackEntryAt(index).getName();
            Fragment currentDetailsFragment = fragmentManager.findFragmentByTag(tag);
            if (currentDetailsFragment instanceof SelectableItem
                    && ((SelectableItem) currentDetailsFragment).isSelectable()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    View actionView = getSupportActionBar().getCustomView();
                    if (actionView instanceof SearchView) {
                        actionView.clearFocus();
                    }
                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionType.SLIDE_RIGHT, TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, fragmentTag);
        // The entry name is the same tag, which is what the lookup above depends on.
        transaction.addToBackStack(fragmentTag);
        // Value 0 adds no standard transition style.
        transaction.setTransition(0);
        transaction.commit();
    }
}
