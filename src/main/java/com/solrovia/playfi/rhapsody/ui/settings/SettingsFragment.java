/*
 * Shows Rhapsody account settings as a three-row list built from one user-details object.
 * LoadUserDetailsTask fetches that object and broadcasts either success, with no further pages, or
 * an error code. getResultCode stores the object, and buildItems makes a sign-out row labelled
 * with the email, then privacy-policy and terms rows. A click is handled by row position. Sign-out
 * opens a confirmation dialog whose listener classes clear the dialog field. saveResults records
 * whether that dialog is open, and restoreResults reposts it.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuBaseFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyUserDetials;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends SearchMenuBaseFragment {

    private RhapsodyService api;
    /**
     * Package-private so LogoutDialogRunnable can read the email; set by getResultCode and by
     * restoreResults.
     */
    RhapsodyUserDetials userDetails;
    /**
     * Non-null while the logout dialog is showing. The listener classes null it when they handle
     * the dialog, and saveResults stores whether it is set.
     */
    AlertDialog dialog;

    @Override
    public void onDetach() {
        super.onDetach();

        // Dismisses any open logout dialog when the fragment detaches.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Settings);
    }

    @Override
    public String getLogTag() {
        return "RhapsodySettingsFragment";
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // A single details object is loaded; createBackgroundTask ignores the bounds anyway.
        return 1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialize the API interface
        api = RhapsodyService.getInstance();
    }

    @Override
    protected Object getSavedResult() {
        return userDetails;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.settings_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.settings_load_success";
    }

    @Override
    protected void saveResults(Bundle state, String key) {
        // Save the current results
        state.putSerializable(key, userDetails);
        // Records whether the logout dialog was open, so restoreResults can reopen it.
        state.putBoolean("LogoutDialog", dialog != null);
    }

    @Override
    protected void restoreResults(Bundle state, String key) {
        // Restore the results from last saved state
        userDetails = (RhapsodyUserDetials) state.getSerializable(key);

        // False when the key is absent from the Bundle.
        final boolean showDialog = state.getBoolean("LogoutDialog");

        if (showDialog) {

            // Posting to the main looper runs showLogoutDialog after this restore call returns,
            // using userDetails as restored just above.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new LogoutDialogRunnable(this);
            mainHandler.post(myRunnable);
        }
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getResultCode(Intent intent) {
        userDetails = (RhapsodyUserDetials) intent.getSerializableExtra("ResultSet");
        // Counts as one result when details arrived and zero otherwise.
        return userDetails != null ? 1 : 0;
    }

    @Override
    protected List<ListItem2> buildItems(final Object result) {

        // Validate result
        if (!(result instanceof RhapsodyUserDetials)) {
            // Something went wrong; there should always be a valid RhapsodyUserDetials object
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyUserDetials");
        }

        List<ListItem2> listItems = new ArrayList<>();
        // This local shadows the field of the same name.
        RhapsodyUserDetials userDetails = (RhapsodyUserDetials) result;

        // Sign Out option
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Sign_Out));
        // The email shown here is what onItemClick3 passes into the dialog message.
        item.setLabel(userDetails.getEmail());
        listItems.add(item);

        // Rhapsody Privacy Policy
        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Privacy_Policy));
        listItems.add(item);

        // Rhapsody Terms and Conditions
        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Terms_Conditions));
        listItems.add(item);

        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView noSettingsMessage;
        // Shown when there are no settings
        noSettingsMessage = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        noSettingsMessage.setText(R.string.No_Settings);
        return noSettingsMessage;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int listMin, int listMax) {
        // The list bounds are ignored, since there is only one object to load.
        return new LoadUserDetailsTask();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Positions match the row order in buildItems: 0 is sign-out, 1 is privacy policy, 2 is
        // terms.
        switch (position) {
            case 0:
                // Sign Out
                if (!AppSession.isFeatureDisabled()) {
                    if (item != null) {
                        showLogoutDialog(item.getLabel());
                    }
                } // End if (AppSession.isFeatureDisabled())
                break;

            case 1:
                // Rhapsody Privacy Policy
                AppSession.getInstance();
                // The URL comes from the service and is opened against the current activity.
                AppSession.openUrl(getActivity(), Uri.parse(api.getPrivacyPolicyUrl()));
                break;

            case 2:
                // Rhapsody Terms and Conditions
                AppSession.getInstance();
                AppSession.openUrl(getActivity(), Uri.parse(api.getTermsUrl()));
                break;

            default:
                // Any other position only shows a toast.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    final void showLogoutDialog(final String userId) {

        //Build Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With the dialog non-cancelable, the back key reaches LogoutKeyListener, which closes the
        // dialog itself.
        builder.setCancelable(false);

        //Handle other key event cases
        builder.setOnKeyListener(new LogoutKeyListener(this));

        //Build Message
        builder.setTitle(R.string.Sign_Out);
        // The message is the warning string, a space, the user id, then "?".
        builder.setMessage(getResources().getString(R.string.Rhapsody_Logout_Warning_Message) + " " + userId + "?");

        // OK
        builder.setPositiveButton(R.string.OK, new LogoutConfirmListener(this));

        //Cancel
        builder.setNegativeButton(R.string.Cancel, new LogoutCancelListener(this));

        //Show Dialog
        dialog = builder.create();
        dialog.show();
    }

    private class LoadUserDetailsTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private RhapsodyUserDetials userDetails;

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                // Uses the service instance taken in onAttach; exceptions become the returned
                // error code.
                userDetails = SettingsFragment.this.api.getUserDetails();
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(SettingsFragment.this.getSecondActionName());
                intent.putExtra("ResultSet", userDetails);
                // NoMoreData is always true, since the details are a single object.
                intent.putExtra("NoMoreData", true);
                SettingsFragment.this.getBroadcastManager().sendBroadcast(intent);
            } else {
                // Any failure is sent under the first action with its error code.
                Intent intent = new Intent();
                intent.setAction(SettingsFragment.this.getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                SettingsFragment.this.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
