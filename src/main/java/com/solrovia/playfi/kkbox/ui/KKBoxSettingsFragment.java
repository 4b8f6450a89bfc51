package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display Settings menu containing sign-out options
 */
public class KKBoxSettingsFragment extends AbsDummyListFragment implements Serializable {

    /**
     * Set in d() and read by getItems, so items must not be built before d() runs.
     */
    private KkboxManager kkboxManager;

    /**
     * Create list item.
     *
     * @param text The display text.
     * @return The list item created.
     */

    private ListItem2 createSubtitleItem(String text) throws KKBoxException {
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle((CharSequence) text);
        // The label is the user name. A KKBoxException from this lookup propagates to getItems.
        item.setLabel(kkboxManager.getUsername());

        return item;
    }

    /**
     * Method to launch sign-out dialog.
     */
    private void launchSignOutDialog() {

        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", "");
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", getResources().getString(R.string.Sign_Out));
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", getResources().getString(R.string.Signout_message));
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out));
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", getResources().getString(R.string.No));
        // The request goes out as a broadcast with action launch_alert_dialog, and the extras
        // carry all dialog text and the SIGN_OUT type.
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", AlertDialogFragment.AlertType.SIGN_OUT);
        broadcastIntent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");

        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Construct the view associated with this fragment.
     *
     * @param calling_context The context that hosts this fragment.
     * @param parent The parent view for this fragment.
     * @param savedInstanceState Saved state of this fragment instance.
     *
     * @return The view for this fragment.
     */
    @Override
    protected View createContentView(Context calling_context, ViewGroup parent, Bundle savedInstanceState) {
        // Set up a custom ActionBar
        final FragmentActivity activity = getActivity();
        // Only an AppCompat host has its action bar adjusted; any other host is left as is.
        if (activity instanceof AppCompatActivity) {

            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);

            }
        }

        return super.createContentView(calling_context, parent, savedInstanceState);

    }

    /**
     * Initializes the KKBox manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once at creation and reused for every list build.
        kkboxManager = KkboxManager.getInstance();
    }

    /**
     * Construct the list.
     *
     * @return The list of items in the list.
     */
    @Override
    protected List<ListItem2> getItems() {
        final Resources resources = getResources();
        List<ListItem2> items = new ArrayList<>();
            // If the user name lookup fails, the sign-out row still appears, without the
            // user name label.
            try {
                items.add(createSubtitleItem(resources.getString(R.string.Sign_Out)));
            } catch (KKBoxException e) {
                e.printStackTrace();
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle((CharSequence) resources.getString(R.string.Sign_Out));
                items.add(item);
            }
        return items;
    }

    /**
     * Interface definition for a callback to be invoked when an item in this AdapterView has been clicked.
     *
     * @param adapterView The AdapterView where the click occurred.
     * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 listItem) {
            // Any row opens the sign-out dialog whatever its position, since the list holds at
            // most this one row.
            launchSignOutDialog();
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    public String getLogTag() {
        return "KKBoxSettingsFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "Settings";
    }

}
