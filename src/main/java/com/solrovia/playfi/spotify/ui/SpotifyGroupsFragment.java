/*
 * Lists the Spotify speaker groups held by PlayFiController, one row per group with its device
 * labels as subtext, and lets the user open, rename or delete a group. Opening a row, tapping the
 * header and choosing rename each send a local broadcast that SpotifyActivity turns into the
 * select-device or group-name screen. Delete goes through a confirmation dialog and then
 * startDelete, which starts loader 1002. The fragment also owns a please-wait dialog and two
 * failure dialogs, reachable through package-private methods. The list is rebuilt on resume and on
 * SPOTIFY service-type callbacks while resumed. saveResults and restoreResults carry the data set,
 * the pending delete and which dialogs were showing across recreation.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.sdk.controller.ServiceTypeCallback;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpotifyGroupsFragment extends AbsDummyListFragment implements ServiceTypeCallback {

    // Our local data set
    private ArrayList<ServiceAccount> serviceGroups;
    // Whether the delete loader has been started
    boolean loaderInitialized;
    // The current service group being deleted
    private ServiceAccount groupToDelete;

    private PlayFiController serviceController;

    private ProgressDialog progressDialog;

    /**
     * Each dialog field is non-null only while its dialog exists. The show methods dismiss the old
     * dialog first, and saveResults records isShowing for each non-null one.
     */
    private AlertDialog deleteWarningDialog;
    /**
     * The group shown by the delete confirmation or the retry dialog, saved so that dialog can be
     * rebuilt for the same group after recreation.
     */
    private ServiceAccount dialogServiceGroup;
    private AlertDialog deleteFailedDialog;
    private AlertDialog deleteFailedRetryDialog;

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Spotify_Speaker_Groups);
    }

    @Override
    protected boolean isFabVisible() {
        return true;
    }

    @Override
    protected final boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Spotify;
    }

    /** {@inheritDoc} */
    @Override
    public String getLogTag() {
        return "SpotifyGroupsFragment";
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Fetched on attach because getItems, onResume and onPause all use it.
        serviceController = PlayFiController.getInstance();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeAsUpIndicator(AppSession.combineImages(getResources(),
                        AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                        R.drawable.spotify_ab_icon));
            }
        }
        return view;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // The row's title and the ServiceAccount that getItems stored on it travel as extras.
        // ADD_DEVICE_INTENT equals the select-device action that SpotifyActivity registers.
        String title = item.getTitle().toString();
        ServiceAccount serviceGroup = (ServiceAccount)item.getData();

        // add Spotify Group Device Fragment
        Intent deviceIntent = new Intent();
        deviceIntent.setAction(SpotifyActivity.ADD_DEVICE_INTENT);
        deviceIntent.putExtra(SpotifyActivity.GROUP_NAME_ARG, title);
        deviceIntent.putExtra(SpotifyActivity.GROUP_EDIT_ARG, serviceGroup);
        getBroadcastManager().sendBroadcast(deviceIntent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.Spotify_Group_Create);
        return emptyView;
    }

    /** {@inheritDoc} */
    @Override
    protected List<ListItem2> getItems() {
        final ArrayList<ListItem2> items = new ArrayList<>();

        // The result is cast to ArrayList and kept in serviceGroups, which saveResults later
        // stores as the data set.
        final Collection<ServiceAccount> mediaItems = serviceController.queryMedia(ServiceAccount.ServiceType.SPOTIFY);
        serviceGroups = (ArrayList<ServiceAccount>) mediaItems;
        for (ServiceAccount serviceGroup : serviceGroups) {
            final ListItem2 serviceGroupItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
            serviceGroupItem.setTitle(serviceGroup.getName());
            final List<DeviceGroup> devices = serviceGroup.getDevices();
            String groupList = "";
            // Labels are joined with a comma and a space. For devices labelled Kitchen and Den the
            // subtext is "Kitchen, Den", and a group with no devices gets an empty subtext.
            if (devices.size() > 0) {
                groupList = groupList.concat(devices.get(0).getGroupLabel());
                for (int indexer = 1; indexer < devices.size(); ++indexer) {
                    groupList = groupList.concat(", " + devices.get(indexer).getGroupLabel());
                }
            }
            serviceGroupItem.setLabel(groupList);
            // Passes the rename menu resource to the row; onMenuItemSelected handles the
            // playlist_delete and playlist_rename ids.
            serviceGroupItem.setGravity(R.menu.playlist_rename_menu);
            // The group is kept as the row's data so the click and menu handlers can read it back.
            serviceGroupItem.setData(serviceGroup);
            items.add(serviceGroupItem);
        }

        return items;
    }

    @Override
    protected void onHeaderBound(View header) {
        // add Spotify Group Name Fragment Intent
        Intent intent = new Intent();
        intent.setAction(SpotifyActivity.EDIT_GROUP_INTENT);
        // add Spotify Group Name Fragment
        intent.putExtra(SpotifyActivity.GROUP_RENAME_ARG, (Serializable)null);
        getBroadcastManager().sendBroadcast(intent);
    }

    /** {@inheritDoc} */
    @Override
    protected void saveResults(Bundle outState, String dataSetKey) {
        // Only the data set, the pending delete and each dialog's visibility are saved;
        // restoreResults rebuilds the dialogs themselves.
        outState.putSerializable(dataSetKey, serviceGroups);
        outState.putSerializable("group_to_delete", groupToDelete);
        outState.putBoolean("loader_initialized", loaderInitialized);

        if (deleteWarningDialog != null) {
            outState.putBoolean("delete_warning_dialog", deleteWarningDialog.isShowing());
            // The confirmation and retry branches both write this key from the same field, so they
            // store the same value whichever runs.
            outState.putSerializable("dialog_service_group", dialogServiceGroup);
        }
        if (deleteFailedDialog != null) {
            outState.putBoolean("delete_failed_dialog", deleteFailedDialog.isShowing());
        }

        if (deleteFailedRetryDialog != null) {
            outState.putBoolean("delete_failed_retry_dialog", deleteFailedRetryDialog.isShowing());
            outState.putSerializable("dialog_service_group", dialogServiceGroup);
        }

        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String dataSetKey) {
        final ArrayList<ServiceAccount> newServiceGroups = new ArrayList<>();
        // copyServiceGroups keeps only ServiceAccount elements, so a missing or mistyped value
        // leaves an empty list instead of throwing.
        final Serializable value = savedInstanceState.getSerializable(dataSetKey);
        copyServiceGroups(value,newServiceGroups);
        serviceGroups = newServiceGroups;

        groupToDelete = (ServiceAccount) savedInstanceState.getSerializable("group_to_delete");
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        // A delete that had started before recreation is started again through startDelete, which
        // reconnects to loader 1002.
        if (loaderInitialized && groupToDelete != null) {
            Logger.debug(logTag, "onRestoreDataSet - DELETE for " + groupToDelete.getName());
            startDelete(groupToDelete);
        }

        // Missing keys read as false, so dialogs that were never created are not shown again.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showPleaseWaitDialog();
        }

        if (savedInstanceState.getBoolean("delete_warning_dialog", false)) {
            ServiceAccount selection = (ServiceAccount) savedInstanceState.getSerializable("dialog_service_group");
            if (selection != null) {
                showDeleteConfirmation(selection);
            }
        }
        if (savedInstanceState.getBoolean("delete_failed_dialog", false)) {
            showUnresponsiveDialog();
        }
        if (savedInstanceState.getBoolean("delete_failed_retry_dialog", false)) {
            ServiceAccount selection = (ServiceAccount) savedInstanceState.getSerializable("dialog_service_group");
            // Unlike the confirmation branch, this passes the stored group on even when it is
            // null.
            showDeleteFailedRetryDialog(selection);
        }
    }

    @SuppressWarnings("unchecked")
    private void copyServiceGroups(Serializable source, ArrayList<ServiceAccount> dest) {
        if (source instanceof ArrayList) {
            for (int indexer = 0; indexer < ((ArrayList)source).size(); indexer++) {
                Object item = ((ArrayList) source).get(indexer);
                if (item instanceof ServiceAccount) {
                    dest.add((ServiceAccount) item);
                }
            }
        }
    }

    // ServiceTypeCallback INTERFACE
    /** {@inheritDoc} */
    @Override
    public void onServiceType(ServiceAccount.ServiceType serviceType) {
        // Callbacks for other service types are ignored; the callback is only registered between
        // onResume and onPause.
        if (serviceType == ServiceAccount.ServiceType.SPOTIFY) {
            Logger.verbose(this.logTag, "onServiceGroupChanged");
            setItems(getItems());
        }
    }
    // ServiceTypeCallback INTERFACE

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume because service-type callbacks are not received while the
        // fragment is paused.
        final List<ListItem2> items = getItems();
        setItems(items);

        serviceController.registerServiceTypeCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        serviceController.unregisterServiceTypeCallback(this);
    }

    final void dismissPleaseWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void showPleaseWaitDialog() {
        // Dismisses any earlier instance so that progressDialog holds at most one please-wait
        // dialog.
        dismissPleaseWaitDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the dialog stays up until dismissPleaseWaitDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SearchKeyListener(this));
        progressDialog.show();
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem item, ListItem2 clickedItem, int menuId) {
        ServiceAccount serviceGroup = (ServiceAccount)clickedItem.getData();

        // A row without a group handles nothing, and returning false leaves the menu click
        // unconsumed.
        if (serviceGroup != null) {
            switch (item.getItemId()) {
                case R.id.playlist_delete: {
                    showDeleteConfirmation(serviceGroup);
                    break;
                }

                case R.id.playlist_rename: {
                    Intent intent = new Intent();
                    intent.setAction(SpotifyActivity.EDIT_GROUP_INTENT);
                    // add Spotify Group Name Fragment
                    intent.putExtra(SpotifyActivity.GROUP_RENAME_ARG, serviceGroup);
                    getBroadcastManager().sendBroadcast(intent);
                    break;
                }

                default: {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Shows a dialog asking the user to confirm the delete
     * of a group
     * @param serviceGroup the group
     */
    private void showDeleteConfirmation(ServiceAccount serviceGroup) {
        if (deleteWarningDialog != null) {
            deleteWarningDialog.dismiss();
            deleteWarningDialog = null;
        }

        ContextThemeWrapper context = getActivity();

        // Title example: for a group named Den it is the Delete string, a space, Den and a
        // question mark.
        String title = context.getResources().getString(R.string.Delete) + " " + serviceGroup.getName() + "?";

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(R.string.Are_you_sure);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyBlockListener(this));
        // The accept listener receives the group directly; cancel only closes the dialog.
        builder.setPositiveButton(R.string.Delete, new SpotifyDialogAcceptListener(this, serviceGroup));
        builder.setNegativeButton(android.R.string.cancel, null);
        // Stored before showing so saveResults can save this group and restoreResults can rebuild
        // the dialog for it.
        dialogServiceGroup = serviceGroup;
        deleteWarningDialog = builder.create();
        deleteWarningDialog.show();
    }

    /**
     * Starts the loader that deletes the given group.
     * @param serviceGroup the group to delete
     */
    void startDelete(final ServiceAccount serviceGroup) {
        // Both fields are saved, so restoreResults can start the delete again after recreation.
        loaderInitialized = true;
        groupToDelete = serviceGroup;
        // initLoader reuses a loader already held under id 1002 instead of starting a second one,
        // and creates one otherwise.
        getLoaderManager().initLoader(1002, null, new GroupLoaderCallbacks(this, serviceGroup));
    }

    final void showUnresponsiveDialog() {
        // Any earlier unresponsive dialog is dismissed first so that only one is tracked.
        Dialog prevDialog = deleteFailedDialog;
        if (prevDialog != null) {
            prevDialog.dismiss();
            deleteFailedDialog = null;
        }

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Unresponsive_PlayFi_Device);
        builder.setMessage(R.string.Please_Reboot_And_Try_Again);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SpotifyDialogSearchKeyAltListener(this));
        builder.setPositiveButton(R.string.OK, null);
        deleteFailedDialog = builder.create();
        deleteFailedDialog.show();
    }

    void showDeleteFailedRetryDialog(ServiceAccount serviceGroup) {
        Dialog prevDialog = deleteFailedRetryDialog;
        if (prevDialog != null) {
            prevDialog.dismiss();
            deleteFailedRetryDialog = null;
        }

        final FragmentActivity activity = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Unable_To_Delete);
        builder.setMessage(R.string.Please_Try_Again);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SpotifyDialogSearchKeyListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        // Try Again receives the same group so the retry acts on it.
        builder.setPositiveButton(R.string.Try_Again, new SpotifyDialogAcceptAltListener(this, serviceGroup));
        dialogServiceGroup = serviceGroup;
        deleteFailedRetryDialog = builder.create();
        deleteFailedRetryDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All four dialogs are dismissed and cleared so none stays attached after the fragment is
        // destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (deleteWarningDialog != null) {
            deleteWarningDialog.dismiss();
            deleteWarningDialog = null;
        }

        if (deleteFailedDialog != null) {
            deleteFailedDialog.dismiss();
            deleteFailedDialog = null;
        }

        if (deleteFailedRetryDialog != null) {
            deleteFailedRetryDialog.dismiss();
            deleteFailedRetryDialog = null;
        }
    }

    /**
     * The loader that startDelete starts. It holds one group and returns the NegotiationResultEnum
     * that negotiateFormat gives for it.
     */
    static class SpotifyGroupDeleteLoader extends ResultCachingLoader<NegotiationResultEnum> {
        private final ServiceAccount group;

        SpotifyGroupDeleteLoader(final Context context, final ServiceAccount serviceGroup) {
            super(context);
            group = serviceGroup;
        }

        /** {@inheritDoc} */
        @Override
        public NegotiationResultEnum loadInBackground() {
            // Starts as FAIL_NOT_CONNECTED so there is a result to return if the call below
            // throws.
            NegotiationResultEnum negotiationResultEnum = NegotiationResultEnum.FAIL_NOT_CONNECTED;

            try {
                negotiationResultEnum = PlayFiController.getInstance().negotiateFormat(group, 30);
            }
            catch (DeviceGroup.GroupException e) {
                // the result stays FAIL_NOT_CONNECTED
            }

            return negotiationResultEnum;
        }

        /** {@inheritDoc} */
        @Override
        public String getLogTag() {
            return "SpotifyGroupDeleteAsyncTaskLoader";
        }
    }
}
