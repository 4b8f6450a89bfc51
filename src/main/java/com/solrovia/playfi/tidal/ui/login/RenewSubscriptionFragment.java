/*
 * Offers a Tidal user two choices: open the renew-subscription page, or log out so another account
 * can sign in. The change-login click disables both buttons and runs RenewSubscriptionTask. That
 * task calls logout, then either broadcasts change_login on success or shows a toast on failure,
 * and re-enables the buttons. Which buttons are disabled is saved with the instance state and
 * reapplied after recreation, so a recreation during a running logout keeps them disabled.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * RenewSubscriptionFragment
 * <p>
 * Fragment to allow the user to renew their Tidal Subscription.
 */
public class RenewSubscriptionFragment extends Fragment {
    /**
     * Set in onActivityCreated; both the renew URL lookup and the logout task read it.
     */
    TidalManager tidalManager;
    private LocalBroadcastManager broadcastManager;
    private Button changeLoginButton;
    /**
     * Package-private so ChangeLoginClickListener can disable it together with the clicked button.
     */
    Button renewSubscriptionButton;

    /**
     * Needs the fragment's view, so it runs from onActivityCreated; with no root view, nothing is
     * looked up and the fields stay null.
     */
    private void setupButtons() {
        View rootView = getView();

        // Selection buttons
        if (rootView != null) {
            changeLoginButton = (Button) rootView.findViewById(R.id.change_login_button);
            renewSubscriptionButton = (Button) rootView.findViewById(R.id.renew_subscription_button);

            // Click listeners are only attached when the feature is not disabled
            if (!AppSession.isFeatureDisabled()) {
                changeLoginButton.setOnClickListener(new ChangeLoginClickListener(this));
                renewSubscriptionButton.setOnClickListener(new RenewSubscriptionClickListener(this));
            }
        }
    }

    // Saves which buttons are disabled.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only disabled buttons are recorded; an enabled button leaves no key, and so it is
        // restored as enabled.
        if (changeLoginButton != null && !changeLoginButton.isEnabled()) {
            outState.putBoolean("ChangeLoginButtonDisabled", true);
        }

        if (renewSubscriptionButton != null && !renewSubscriptionButton.isEnabled()) {
            outState.putSerializable("RenewSubscriptionButtonDisabled", true);
        }

        super.onSaveInstanceState(outState);
    }

    // Restores the disabled state of the buttons.
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Relies on onActivityCreated, which the fragment lifecycle calls before this method,
        // having already found both buttons.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ChangeLoginButtonDisabled")
                    && savedInstanceState.getBoolean("ChangeLoginButtonDisabled")) {
                changeLoginButton.setEnabled(false);
            }

            if (savedInstanceState.containsKey("RenewSubscriptionButtonDisabled") &&
                    savedInstanceState.getBoolean("RenewSubscriptionButtonDisabled")) {
                renewSubscriptionButton.setEnabled(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the title, enables the up arrow and shows a transparent icon; the host must be an
        // AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), android.R.color.transparent)));

        return inflater.inflate(R.layout.generic_fragment_renew_subscription, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager is fetched before setupButtons, so it is set before any listener can use it.
        tidalManager = TidalManager.getInstance();
        setupButtons();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * RenewSubscriptionTask
     * Asynchronous task that logs out of Tidal so that the user can log in again
     */
    class RenewSubscriptionTask extends PriorityTask<Void, Void, TidalErrorCode> {
        /**
         * Starts as SUCCESS; a TidalException from logout replaces it with that exception's code.
         */
        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode result = TidalErrorCode.SUCCESS;

            try {
                // Logout happens whether or not anything is playing.
                tidalManager.logout();
            } catch (TidalException e) {
                e.printStackTrace();
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            // Update UI after AsyncTask is complete
            if (result == TidalErrorCode.SUCCESS) {
                // Success is announced with a change_login broadcast; failure only shows the error
                // code's text, and only while the fragment still has an activity.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.change_login");
                broadcastManager.sendBroadcast(intent);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_LONG).show();
            }

            // The buttons are looked up in the current view rather than read from the fields. They
            // are re-enabled whatever the result, so the user can try again after a failure;
            // nothing happens if the view is gone.
            if (getView() != null) {
                getView().findViewById(R.id.change_login_button).setEnabled(true);
                getView().findViewById(R.id.renew_subscription_button).setEnabled(true);
            }
        }
    }

}
