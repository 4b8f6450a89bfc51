/*
 * Shows the renew-subscription screen with a restyled action bar and wires its renew button to a
 * login_fragment broadcast. onCreateView styles the action bar and returns a view that is inflated
 * once and then reused. onActivityCreated sets up the buttons, and onDestroyView restores the
 * action bar's primary color.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

public class RenewSubscriptionFragment extends Fragment {

    /**
     * Kept after the view is destroyed, so returning to this fragment reuses the same view instead
     * of inflating it again.
     */
    private View cachedView;

    LocalBroadcastManager localBroadcastManager;

    private void setupRenewButtons() {
        if(getView() != null) {
            ((Button) getView().findViewById(R.id.change_login_button)).setVisibility(View.INVISIBLE);
            Button renewSubscriptionButton = (Button) getView().findViewById(R.id.renew_subscription_button);
            // When the feature is disabled, the renew button stays visible but gets no listener
            // here.
            if(!AppSession.isFeatureDisabled()) {
                renewSubscriptionButton.setOnClickListener(new RenewSubscriptionClickListener(this));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The host must be an AppCompatActivity for this cast.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Restore the action bar background color.
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.amazon_material_colorPrimary)));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRenewButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getContext(), R.attr.homeAsUpIndicator));
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(inflater.getContext(),android.R.color.transparent)));
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(inflater.getContext(),R.color.amazon_window_background_color)));
        }

        // Use cached view if created already
        if(cachedView == null) {
            cachedView = inflater.inflate(R.layout.generic_fragment_renew_subscription, container, false);
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for the new one.
            if(cachedView.getParent() != null) {
                ((ViewGroup) cachedView.getParent()).removeView(cachedView);
            }
        }

        return cachedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // RenewSubscriptionClickListener reads this manager when the button is clicked.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
