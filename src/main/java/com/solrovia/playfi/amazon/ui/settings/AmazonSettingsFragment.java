/*
 * Shows a two-row settings list for the Amazon service: the current streaming quality, and a
 * sign-out row labelled with the account's user name. Tapping the quality row sends a local
 * broadcast, and tapping the sign-out row opens a non-cancelable confirmation dialog. The dialog's
 * button and key listeners live in separate classes and share the package-private dialog field,
 * clearing it whenever they close the dialog. That field also drives state saving, so an open
 * sign-out dialog is shown again after the fragment is recreated, and it is dismissed on detach.
 */
package com.solrovia.playfi.amazon.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.StreamingQualityEnum;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

public class AmazonSettingsFragment extends AbsDummyListFragment {

    /**
     * Row positions used as case labels in onItemClick3; they must match the order in which
     * getItems adds rows, quality at 0 and sign-out at 1.
     */
    private final int streamingQualityOption = 0;
    private final int signOutOption = 1;
    private AmazonManager account;
    /**
     * The sign-out dialog while it is open, otherwise null; saveResults and onDetach read it, and
     * the listener classes set it back to null.
     */
    AlertDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getItems reads the user name through this field, so the list can only be built after
        // attach.
        account = AmazonManager.getInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing here keeps the dialog from outliving the fragment's host, and nulling it
        // leaves no stale reference for saveResults.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue value = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, value, true);
        int resId = value.resourceId;

        // Merges the themed small back arrow with the icon resolved above into one drawable used
        // as the up indicator.
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resId);
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> listItems = new ArrayList<>();

        //Add "Streaming Quality" option
        ListItem2 streamingQualityListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        streamingQualityListItem.setTitle((CharSequence) getResources().getString(R.string.Streaming_Quality));

        //Get quality name from the enum with current quality
        StreamingQualityEnum quality = AmazonManager.getInstance().getStreamingQuality();
        // The row's subtext is the readable name of the quality currently stored in AmazonManager.
        streamingQualityListItem.setLabel(AmazonPlaybackManager.getQualityLabel(getResources(), quality));

        listItems.add(streamingQualityListItem);

        //Add Sign Out option
        ListItem2 signOutListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        signOutListItem.setTitle((CharSequence) getResources().getString(R.string.Sign_Out));

        // Despite the variable name, this holds the account user name, shown as subtext under Sign
        // Out.
        String organization = account.getUserName();

        signOutListItem.setLabel(organization);

        listItems.add(signOutListItem);
        return listItems;
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, View view, int position, long id, final ListItem2 selectedListItem) {
        switch (position) {
            case streamingQualityOption:
                Intent intent = new Intent();
                // The fragment does not open the quality screen itself; it only sends this action
                // through its broadcast manager and leaves the rest to whatever receives it.
                intent.setAction("com.solrovia.playfi.amazon.settings.streaming_quality_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;

            case signOutOption:
                // The tap is ignored when AppSession reports the feature disabled or no list item
                // came with it.
                if (!AppSession.isFeatureDisabled()) {
                    if (selectedListItem != null) {
                        showSignOutDialog();
                    }
                }
                break;

            default:
                // Reached only for positions other than 0 and 1, for example a third row added
                // without a matching case.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    protected void saveResults(Bundle outState, String tag) {
        if (dialog != null) {
            // A dialog built without list items, as showSignOutDialog builds it, has no list view,
            // so the sign-out dialog is saved under LogoutDialog.
            if(dialog.getListView()!=null) {
                outState.putBoolean("ToggleEndPointDialog", true);
            } else {
                outState.putBoolean("LogoutDialog", true);
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with a null parent; the returned root is expected to be a TextView.
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);

        emptyView.setText(R.string.No_Settings);
        return emptyView;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String tag) {
        // Only the LogoutDialog flag is acted on; posting to the main looper shows the dialog
        // after the current main-thread work, including this restore, has finished.
        if (savedInstanceState.containsKey("LogoutDialog") && savedInstanceState.getBoolean("LogoutDialog")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ShowSignOutDialogTask(this));
        }
    }

    /**
     * Package-private so ShowSignOutDialogTask can call it. Because the dialog is not cancelable,
     * each way of closing it (positive button, negative button, back key) goes through a listener
     * that nulls the dialog field.
     */
    final void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setOnKeyListener(new SignOutKeyListener(this));
        builder.setTitle(R.string.Amazon_Sign_Out);
        builder.setMessage(R.string.Amazon_Sign_out_of_this_account);
        builder.setPositiveButton(R.string.Amazon_Sign_Out, new SignOutClickListener(this));
        builder.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
        /* show dialog */
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public String getLogTag() {
        return "AmazonSettingsFragment";
    }
}
