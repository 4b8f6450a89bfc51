/*
 * Shows a loading screen with a custom action bar while the shared controller looks for devices.
 * When the view is created, it posts a delayed runnable and subscribes to controller events. A
 * FOUND_DEVICES event removes that runnable, so it runs only if no devices are reported within the
 * delay. onDestroy removes any pending post and unsubscribes, which undoes both steps taken in
 * onViewCreated.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class LoadingFragment extends BaseActionBarFragment implements EventListener {

    /**
     * Set in onAttach from the attached context, so it is null until the fragment is attached.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadcastManager;

    /**
     * Built with no Looper argument, so posts run on the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * One shared instance, built with this fragment. Because of this, removeCallbacks in onEvent
     * and in onDestroy cancels exactly the post made in onViewCreated.
     */
    private final Runnable timeoutRunnable = new SearchFragmentStarter(this);

    /*--------------------------------------------------------------------------------------------
    | Inherited Fragment lifecycle methods
    ----------------------------------------------------------------------------------------- */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any timeout still pending before unsubscribing, so a stale post cannot fire
        // later.
        handler.removeCallbacks(timeoutRunnable);
        PlayFiController.getInstance().removeSubscriber(this);
    }

    @Override
    protected String getTagName() {
        return "LoadingFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    @Override
    protected Drawable createActionBarBackgroundDrawable() {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The inflater service is fetched from the context passed in rather than from a fragment
        // field.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the view is returned unattached and the container only
        // supplies layout parameters.
        return inflater.inflate(R.layout.startup_fragment_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after 3 seconds unless devices are found first
        handler.postDelayed(timeoutRunnable, 3000L);
        // Registers this fragment to receive onEvent; onDestroy() removes it again.
        PlayFiController.getInstance().addSubscriber(this);
    }

    @Override
    public void onEvent(ControllerEvent controllerEvent, String s, ZoneId zoneId) {
        // Every event other than FOUND_DEVICES is ignored.
        switch (controllerEvent) {
            case FOUND_DEVICES:
                // After the first FOUND_DEVICES the timeout is gone, so a later FOUND_DEVICES
                // finds nothing to remove and changes nothing.
                handler.removeCallbacks(timeoutRunnable);
                break;
            default:
                break;
        }
    }
}
