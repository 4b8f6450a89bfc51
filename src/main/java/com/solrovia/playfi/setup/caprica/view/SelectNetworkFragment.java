/*
 * Lists Wi-Fi networks from SetupViewModel during setup and moves to the next setup screen after
 * the user taps a row. A tap clears any previous selection, selects the row's network when its tag
 * is a WifiNetworkInfo, and then checks the fine-location permission. Only once that permission is
 * granted does navigateToNextScreen broadcast the next screen's action. A secured network leads to
 * the password screen, an open one to the confirm screen, and no selection to the
 * other-network-name screen. Whether the disconnect or permission dialog was showing is saved and
 * shown again after recreation.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.Toggleable;
import com.solrovia.playfi.widget.adapter.PlayFiRecyclerAdapter;

/**
 * "Select Network" screen in Setup.
 *
 * Depending on what the user selects, the next screen may be Select Password fragment, Other Network Name fragment,
 * or Confirm Settings fragment.
 */
public class SelectNetworkFragment extends BaseActionBarFragment implements SetupStepMarker, Toggleable {

    /**
     * Set from the binding in createContentView and released in onDestroyView; the three view
     * fields below are valid only between those two calls.
     */
    private Unbinder unbinder;

    RecyclerView mRecyclerView;

    ProgressBar mProgressBar;

    TextView mTextView;

    /**
     * Assigned in onViewCreated, and only when the fragment has an activity.
     */
    SetupViewModel viewModel;
    /**
     * Created in setupRecyclerView; it must exist before the network-items observer is registered,
     * because that observer submits every list to it.
     */
    PlayFiRecyclerAdapter adapter;

    /**
     * Local broadcast manager fetched in onCreate; all three navigation actions are sent through
     * it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager navigator;
    /**
     * Both dialogs are dismissed in onDestroy, and whether each is showing is written in
     * onSaveInstanceState.
     */
    private AlertDialog disconnectDialog;
    AlertDialog permissionDialog;

    /**
     * Runs on every row tap. Clearing the selection first means a tapped row whose tag is not a
     * WifiNetworkInfo ends with no network selected, which navigateToNextScreen routes to the
     * other-network-name screen. Navigation then waits on the location permission check.
     */
    private final PlayFiRecyclerAdapter.ItemClickListener itemClickListener = (view, position, item) -> {

        //Clear previous selection if set.
        if (viewModel.getSelectedNetwork() != null) {
            viewModel.selectNetwork(null);
        }

        //Select the network in list.
        if (item.getTag() instanceof WifiNetworkInfo) {
            WifiNetworkInfo network = (WifiNetworkInfo) item.getTag();
            viewModel.selectNetwork(network);
        }
        checkLocationPermission();
    };

    private final androidx.recyclerview.widget.DiffUtil.ItemCallback<ListItem> diffCallback = new NetworkDiffCallback(this);

    /**
     * Uses a vertical LinearLayoutManager; the adapter receives the themed context, the diff
     * callback and the click listener above.
     */
    private void setupRecyclerView() {
        adapter = new PlayFiRecyclerAdapter(getThemedContext(), diffCallback, itemClickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    @NonNull
    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable cancelSetup = ContextCompat.getDrawable(getThemedContext(), R.drawable.ic_action_clear_setup);
        Drawable wrapped = DrawableCompat.wrap(cancelSetup.mutate());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return wrapped;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Fragment;
    }

    @NonNull
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Select_Network);
    }

    @NonNull
    @Override
    protected String getTagName() {
        return "SelectNetworkFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    /**
     * Inflates the refresh action and tints its icon; mutate() runs first so other users of the
     * same drawable keep their color. Without a context the icon stays untinted.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.setup_refresh_menu, menu);
        final Context context = getContext();
        if (context != null) {
            final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
            Drawable refresh = refreshItem.getIcon().mutate();
            refresh = DrawableCompat.wrap(refresh);
            DrawableCompat.setTint(refresh, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
            refreshItem.setIcon(refresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refreshList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the refresh menu action; loading is marked true before the view model is asked to
     * refresh.
     */
    final void refreshList() {
        viewModel.setLoading(true);
        viewModel.refreshNetworks();
    }


    @Nullable
    @Override
    protected View createContentView(@NonNull final Context context, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the caller rather than added to
        // the container here.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.setup_available_network_list, container, false);
        // Fills mRecyclerView, mProgressBar and mTextView from the inflated layout; the returned
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the refresh action would not
        // appear.
        setHasOptionsMenu(true);
        navigator = getLocalBroadcastManager();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {

            // Order matters here. The adapter must exist before the network-items observer that
            // submits lists to it, and mTextView is already bound, so applyLinkSpan can read it.
            // Without an activity none of this runs and viewModel stays null.
            setupRecyclerView();

            // The view model is scoped to this fragment, so the same instance and its state
            // survive configuration changes.
            viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
            viewModel.getNetworkItems().observe(this, list -> adapter.submitList(list));
            viewModel.getLoading().observe(this, new LoadingStateObserver(this));
            viewModel.getNetworkItemsUpdates().observe(this, new NetworkListObserver(this));
            applyLinkSpan();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; a second call throws, because unbind rejects a binding that
        // was already cleared.
        unbinder.unbind();
        Logger.debug(tag, "Destroy View");
    }

    @Override
    public void onDestroy() {
        // Dismissing here stops a still-showing dialog from leaking its window when the activity
        // goes away.
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
        }
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // 1001 must match the code passed in checkLocationPermission. Any other outcome, whether a
        // different code, an empty result array from an interrupted request or a denial, shows the
        // permission dialog.
        if (requestCode == 1001 &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            navigateToNextScreen();
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A key is written only for a dialog that was created; onViewStateRestored reads a missing
        // key as false.
        if (disconnectDialog != null) {
            outState.putBoolean("disconnect_dialog", disconnectDialog.isShowing());
        }
        if (permissionDialog != null) {
            outState.putBoolean("permission_dialog", permissionDialog.isShowing());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle state) {
        super.onViewStateRestored(state);
        if (state != null) {
            final boolean showDisconnectDialog = state.getBoolean("disconnect_dialog", false);
            final boolean showPermissionDialog = state.getBoolean("permission_dialog", false);
            // At most one dialog comes back, and the disconnect dialog wins when both flags were
            // saved.
            if (showDisconnectDialog) {
                showDisconnectDialog();
            } else if (showPermissionDialog) {
                showPermissionDialog();
            }
        }
    }

    /**
     * Opens the disconnect dialog as a side effect and then reports not toggled.
     */
    @Override
    public boolean isToggled() {
        showDisconnectDialog();
        return false;
    }

    /**
     * Each call creates a new dialog and replaces the field, so onDestroy dismisses only the most
     * recent one.
     */
    private void showDisconnectDialog() {
        disconnectDialog = DialogFactory.createDisconnectDialog(getActivity());
        disconnectDialog.show();
    }

    /**
     * The confirm button, labeled Settings, runs OpenSettingsListener, and Cancel runs
     * DialogDismissListener.
     */
    private void showPermissionDialog() {
        permissionDialog = DialogFactory.createConfirmDialog(getActivity(),
                getString(R.string.Runtime_Permission_Location_Access_Needed),
                getString(R.string.Runtime_Permission_Location_Access_Denied),
                getString(R.string.Settings), new OpenSettingsListener(this), getString(R.string.Cancel),
                new DialogDismissListener(this));
        permissionDialog.show();
    }

    /**
     * The span covers characters from index 158 to the end of the text. It is applied only when
     * the locale language is English or the text contains "refresh this list.", and text of 158
     * characters or fewer is left plain. For example, a 190-character text gets the link on
     * characters 158 to 189. LinkMovementMethod is what lets the span respond to taps.
     */
    private void applyLinkSpan() {
        final String text = mTextView.getText().toString();
        final SpannableString spannable = new SpannableString(text);
        final SelectNetworkLinkSpan linkSpan = new SelectNetworkLinkSpan(this);
        // The link is placed on the tail of the English text.
        final boolean showsCompleteText = getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en") || text.contains("refresh this list.");
        if (showsCompleteText && text.length() > 158) {
            spannable.setSpan(linkSpan, 158, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(spannable);
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Does nothing while detached. If the permission is already granted it navigates at once;
     * otherwise the answer arrives in onRequestPermissionsResult, which either navigates or shows
     * the permission dialog.
     */
    private void checkLocationPermission() {
        final FragmentActivity activity = getActivity();
        final Context context = getContext();
        if (activity != null && context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1001);
            } else {
                navigateToNextScreen();
            }
        }
    }

    /**
     * Reads the selection made by the click listener; any security type other than NONE goes to
     * the password screen.
     */
    private void navigateToNextScreen() {
        final WifiNetworkInfo network = viewModel.getSelectedNetwork();
        if (network != null) {
            if (network.getSecurityType() != SecurityType.NONE) {
                navigator.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.select_network_password_fragment"));
            } else {
                navigator.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment"));
            }
        } else {
            navigator.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment"));
        }
    }
}
