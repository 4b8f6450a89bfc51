/*
 * Shows the controller's speaker groups as a settings list and hands each user action on to the
 * right place. While the fragment is resumed, a PollingThread started with a 1000 ms argument
 * posts to PollHandler, and each message rebuilds the rows from controller.getGroups(). That
 * rebuild also refreshes the groups field, which the 20-group limit and state saving both read.
 * Adding, renaming and editing are sent out as local broadcasts that carry the group, or null for
 * a new one. Deletion goes through a confirmation dialog and a loader with id 2002. The group
 * being deleted and the loader flag are saved with the fragment's state, so a pending delete is
 * restarted when the fragment is recreated.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the speaker groups and lets the user add, edit, rename and delete them.
 */
public class PlayFiGroupsFragment extends ThemedActionBarFragment {

    // region Member Variables

    private PollingThread pollingThread;
    /**
     * Created in onAttach and reused by every polling thread. Its reference to the fragment is
     * only weak.
     */
    private PollHandler pollHandler;
    private ProgressDialog progressDialog;
    private AlertDialog maximumGroupsDialog;
    private AlertDialog deleteGroupDialog;
    /**
     * The last group list, taken from the controller in getItems or rebuilt in restoreResults. It
     * stays null until one of them runs, and onHeaderBound allows for that.
     */
    private ArrayList<DeviceGroup2> groups;
    private PlayFiController controller;

    /**
     * Set when the delete dialog opens and when the delete loader starts. It is saved so the
     * dialog or the loader can come back after the fragment is recreated.
     */
    DeviceGroup2 groupToDelete;
    /**
     * Set only by startGroupDeleteLoader and restoreResults. Together with groupToDelete it
     * decides whether restoreResults restarts the delete loader.
     */
    boolean loaderInitialized;

    // endregion

    // region Private methods

    private void refreshItems() {
        // getItems also replaces the groups field, so each refresh updates the limit check and the
        // saved state as well.
        setItems(getItems());
    }

    private Drawable getGroupIcon(int position) {
        // mutate() gives this drawable its own state, so tinting one row's icon does not tint the
        // shared resource used by the other rows.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getThemedContext(), R.drawable.modular_icon_speaker_group).mutate());
        // Wraps the row position onto the colour list. For example, with 5 colours, position 7
        // uses colour 2.
        position %= ListItemRules.iconColorIds.size();
        DrawableCompat.setTint(icon, ContextCompat.getColor(getThemedContext(), ListItemRules.iconColorIds.get(position)));
        return icon;
    }

    private void showMaximumGroupsDialog() {

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setIcon(R.drawable.warning_icon_yellow);
        dialogBuilder.setTitle(R.string.Maximum_Groups);
        dialogBuilder.setMessage(R.string.Maximum_Groups_Verbose);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockListener2(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        // Kept in a field so onDestroyView can dismiss it and saveResults can record whether it is
        // showing.
        maximumGroupsDialog = dialogBuilder.create();
        maximumGroupsDialog.show();
    }

    final void showPleaseWaitDialog() {
        // Any earlier progress dialog is closed first, so the field only ever tracks one dialog.
        dismissProgressDialog();
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SearchKeyBlockListener(this));
        // Stored so dismissProgressDialog, onDestroyView and saveResults can reach the dialog
        // later.
        this.progressDialog = progressDialog;
        this.progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // endregion

    // region Protected methods

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Builds the up indicator from the themed back arrow and the speaker-group icon, then
        // tints the result with the menu icon colour.
        Drawable uncheckedDrawable = DrawableCompat.wrap((AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_speaker_groups)).mutate());
        DrawableCompat.setTint(uncheckedDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return uncheckedDrawable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each dialog is dismissed and its field cleared once the view is gone. After that, later
        // null checks treat the dialogs as closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (maximumGroupsDialog != null) {
            maximumGroupsDialog.dismiss();
            maximumGroupsDialog = null;
        }
        if (deleteGroupDialog != null) {
            deleteGroupDialog.dismiss();
            deleteGroupDialog = null;
        }
    }

    @Override
    public String getLogTag() {
        return "PlayFiGroupsFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Speaker_Groups);
    }

    @Override
    protected final boolean isFabVisible() {
        return true;
    }

    @Override
    protected void onHeaderBound(View headerView) {
        // An empty device list is treated as Wi-Fi being off. The user gets a toast, and no add
        // request is sent.
        boolean isWiFiOn = controller.hasDevices();
        if (!isWiFiOn) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Creating is blocked at 20 or more groups; with 20 groups listed, the maximum dialog
        // opens instead. If groups is still null, the check is skipped.
        if (groups != null && groups.size() >= 20) {
            showMaximumGroupsDialog();
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
        // The rename extra carries null here and the chosen group in onMenuItemSelected, so the
        // same action covers both add and rename. The cast picks the Serializable overload of
        // putExtra.
        intent.putExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", (Serializable) null);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
        // The blank spacer row holds null data, so its menu does nothing and the method returns
        // false.
        DeviceGroup2 group = (DeviceGroup2) listItem.getData();
        if (group != null) {
            int menuItem = item.getItemId();
            if (menuItem == R.id.playlist_delete) {
                showDeleteGroupDialog(group);

                return true;
            } else if (menuItem == R.id.playlist_rename) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
                intent.putExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", group);
                getBroadcastManager().sendBroadcast(intent);

                return true;
            }
        }
        return false;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Obtain the group name from the list item text
        String groupName = listItem.getTitle().toString();

        // Null for the spacer row, so clicking it sends no broadcast.
        DeviceGroup2 group = (DeviceGroup2) listItem.getData();

        if (group != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg", groupName);
            intent.putExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", group);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void saveResults(Bundle bundle, String outState) {
        // The groups are stored under the caller's key. Each dialog flag is written only when its
        // dialog exists, and restoreResults reads a missing flag as false.
        bundle.putSerializable(outState, groups);
        bundle.putSerializable("group_to_delete", groupToDelete);
        bundle.putBoolean("loader_initialized", loaderInitialized);

        if (progressDialog != null) {
            bundle.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }

        if (maximumGroupsDialog != null) {
            bundle.putBoolean("maximum_groups_dialog", maximumGroupsDialog.isShowing());
        }

        if (deleteGroupDialog != null) {
            bundle.putBoolean("delete_group_dialog", deleteGroupDialog.isShowing());
        }
    }

    @Override
    protected void restoreResults(Bundle bundle, String key) {
        // The list is rebuilt one element at a time, so only DeviceGroup2 entries are kept. A
        // missing or non-list value gives an empty list, not null.
        ArrayList<DeviceGroup2> deserializedGroupList = new ArrayList<>();
        collectGroups(bundle.getSerializable(key), deserializedGroupList);
        groups = deserializedGroupList;

        groupToDelete = (DeviceGroup2) bundle.getSerializable("group_to_delete");
        loaderInitialized = bundle.getBoolean("loader_initialized");
        // Restarts the delete after the fragment is recreated. initLoader with the same id reuses
        // a loader that is still alive instead of starting a second one.
        if (loaderInitialized && groupToDelete != null) {
            Logger.debug("PlayFiGroupsFragment", "onRestoreDataSet - DELETE for " + groupToDelete.getGroupName());
            startGroupDeleteLoader(groupToDelete);
        }

        boolean pleaseWaitDialog = bundle.getBoolean("please_wait_dialog", false);
        boolean maximumGroupsDialog = bundle.getBoolean("maximum_groups_dialog", false);
        boolean deleteGroupDialog = bundle.getBoolean("delete_group_dialog", false);

        // Only one dialog is reopened, in this order of priority: please-wait, then maximum
        // groups, then delete.
        if (pleaseWaitDialog) {
            showPleaseWaitDialog();
        } else if (maximumGroupsDialog) {
            showMaximumGroupsDialog();
        } else if (deleteGroupDialog) {
            // The delete dialog reopens only if the group to delete was restored too.
            if (groupToDelete != null) {
                showDeleteGroupDialog(groupToDelete);
            }
        }
    }

    @Override
    protected List<ListItem2> getItems() {
        final ArrayList<ListItem2> listItems = new ArrayList<>();
        // Called on every poll, so the field always holds the controller's latest list.
        groups = (ArrayList<DeviceGroup2>) controller.getGroups();

        int i = 0;
        for (DeviceGroup2 group : groups) {
            ListItem2 listItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU);
            listItem.setTitle(group.getGroupName());
            List < DeviceGroup > devices = group.getDevices();
            String description = "";
            // Joins the speaker labels with ", ". For example, labels A, B and C give "A, B, C",
            // and a group with no speakers gives an empty label.
            if (devices.size() > 0) {
                description = description.concat(devices.get(0).getGroupLabel());
                for (int j = 1; j < devices.size(); j++) {
                    String speakerName = ", " + devices.get(j).getGroupLabel();
                    description = description.concat(speakerName);
                }
            }
            listItem.setLabel(description);
            // i counts the rows, so icon colours cycle in list order.
            listItem.setIcon(getGroupIcon(i++));
            // The speaker count goes in as a string, for example "3" for three speakers.
            listItem.setUrl("" + group.getDevices().size());
            listItem.setGravity(R.menu.playlist_rename_menu);
            listItem.setData(group);
            listItems.add(listItem);
        }

        // A blank, disabled row with null data is added after the groups. With no groups the
        // method returns no rows at all.
        if (groups.size() > 0) {
            ListItem2 emptyObjectListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            emptyObjectListItem.setTitle("");
            emptyObjectListItem.setEnabled(false);
            emptyObjectListItem.setData(null);
            listItems.add(emptyObjectListItem);
        }
        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view;
        // The next line casts the inflated root to TextView, so this layout's root must be a
        // TextView.
        view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Create_PlayFi_Group_Button_Below);
        return view;
    }

    @Override
    protected View createContentView(final Context context, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createContentView(context, container, savedInstanceState);
        Drawable addSpeakerGroupDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getThemedContext(), R.drawable.generic_ic_action_add_speaker_group).mutate());
        DrawableCompat.setTint(addSpeakerGroupDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_fab_icon_color));
        // The add-group icon is tinted with the FAB colour before it is placed on the button.
        setFabImageDrawable(addSpeakerGroupDrawable);
        return contentView;
    }

    // endregion

    // region AndroidMethods

    @Override
    public void onAttach(Context context) {
        Logger.debug("PlayFiGroupsFragment", "onAttach this [" + this + "]");
        super.onAttach(context);
        // Both are set at attach time, before onResume and onHeaderBound use them.
        controller = PlayFiController.getInstance();
        pollHandler = new PollHandler(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is paused, and onResume starts a new thread.
        if (pollingThread != null) {
            pollingThread.cancel();
            pollingThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes at once, so the list does not wait for the first poll.
        refreshItems();
        if (pollingThread == null) {
            pollingThread = new PollingThread(pollHandler, 1000L, "MainPollingThread");
            pollingThread.start();
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Groups;
    }

    // endregion

    // region Private classes

    private static class PollHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a destroyed fragment alive. A
         * cleared reference makes the message do nothing.
         */
        private final WeakReference<PlayFiGroupsFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            PlayFiGroupsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The handler was built in onAttach with no Looper argument, so it runs on the
                // main thread's looper. That makes it safe for refreshItems to update views here.
                fragment.refreshItems();
            }
        }

        private PollHandler(PlayFiGroupsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    void startGroupDeleteLoader(DeviceGroup2 groupToDelete) {
        // The flag and the group are recorded before the loader starts, so saveResults can store
        // them for a restart.
        loaderInitialized = true;
        this.groupToDelete = groupToDelete;

        PlayFiGroupSaveLoaderCallbacks playFiGroupSaveLoaderCallbacks = new PlayFiGroupSaveLoaderCallbacks(this, groupToDelete);
        // The callbacks receive both the fragment and the group that the loader needs.
        getLoaderManager().initLoader(2002, null, playFiGroupSaveLoaderCallbacks);
    }

    private void showDeleteGroupDialog(final DeviceGroup2 group) {
        // Recorded before the dialog is shown, so saving and restoring can reopen it for the same
        // group.
        this.groupToDelete = group;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Delete_Group);
        // The confirmation text is Delete_Item formatted with the group's name.
        dialogBuilder.setMessage(String.format(getString(R.string.Delete_Item), group.getGroupName()));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockListener3(this));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new EmptyClickListener(this));
        dialogBuilder.setPositiveButton(R.string.Delete, new DialogDismissClickListener(this));
        deleteGroupDialog = dialogBuilder.create();
        deleteGroupDialog.show();
    }

    private void collectGroups(Serializable groups, ArrayList<DeviceGroup2> groupsList) {
        // A value that is not a list yields nothing, and elements that are not DeviceGroup2 are
        // skipped.
        if (groups instanceof ArrayList) {
            for (int i = 0; i < ((ArrayList) groups).size(); ++i) {
                Object group = ((ArrayList) groups).get(i);
                if (group instanceof DeviceGroup2) {
                    groupsList.add((DeviceGroup2) group);
                }
            }
        }
    }

    // endregion
}
