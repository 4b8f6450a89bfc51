/*
 * Shows the user code for a device login. When the button or the done menu item is tapped, it
 * copies the code to the clipboard and opens the login uri in a browser. awaitingBrowser records
 * that step. On the next onResume the fragment clears the clipboard and passes zone, username,
 * source and login details from its arguments to PlayerManager.playSourceUnflagged. It then sends
 * two local broadcasts: one closes an instructions dialog and one asks TidalCapricaLoginActivity
 * to pop this screen. loginUri and userCode are read from the arguments in onCreate, before
 * onViewCreated shows the code.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * Login Fragment for the Tidal application, starting the caprica login flow.
 */
public class TidalCapricaLoginFragment extends BaseActionBarFragment {

    /**
     * Bound by TidalCapricaLoginFragment_ViewBinding and set to null on unbind.
     */
    TextView mActivationCodeTextView;

    private Unbinder unbinder;
    private String loginUri;
    private String userCode;

    /**
     * Set by openUri and checked in onResume, so only a resume that follows a browser launch
     * reports the login.
     */
    boolean awaitingBrowser;

    @Override
    protected String getTagName() {
        return "TidalCapricaLoginFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Sign_In);
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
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
    protected int getLayoutId3() {
        // Returns a style resource, Theme_Tidal_CapricaLogin.
        return R.style.Theme_Tidal_CapricaLogin;
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater themedInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = themedInflater.inflate(R.layout.generic_fragment_caprica_login, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Does nothing when the fragment is detached or the clipboard service is missing.
     */
    private void clearClipboard() {
        if (getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Replacing the primary clip with an empty one removes the previously copied user
                // code.
                ClipData clip = ClipData.newPlainText(null, "");
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    private void openUri(String uri) {
        // Set before startActivity so the resume after returning from the browser sees it.
        awaitingBrowser = true;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            if (getContext() != null) {
                getContext().startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            // Reset on failure so the next resume does not report a login that never opened.
            awaitingBrowser = false;
            Logger.debug("TidalCapricaLoginFragment", "Browser not found");
            Toast.makeText(getContext(), "Browser is not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reached from both the bound button and the done menu item.
     */
    public void openBrowser() {
        if (getActivity() != null) {
            // Clears the clipboard first, then puts userCode there so the user can paste it on the
            // login page.
            clearClipboard();
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, userCode);
                clipboard.setPrimaryClip(clip);
            }
        }
        // Runs even when the fragment is detached; openUri then starts nothing.
        openUri(loginUri);
    }

    private void sendCloseInstructionsBroadcast() {
        Intent closeIntent = new Intent("com.solrovia.playfi.slinging.ui.close_instructions_dialog");
        LocalBroadcastManager.getInstance(AppSession.getInstance().getAppContext()).sendBroadcast(closeIntent);
    }

    private void sendPopLoginBroadcast() {
        Intent closeIntent = new Intent();
        // Matches the action that TidalCapricaLoginActivity registers for in onCreate.
        closeIntent.setAction("com.solrovia.playfi.tidal.pop_caprica_login_fragment");
        getLocalBroadcastManager().sendBroadcast(closeIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mActivationCodeTextView and the button listener.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the browser: report the login to Caprica and close this screen
        if (awaitingBrowser) {
            // Removes the copied user code once the user is back.
            clearClipboard();

            if (getArguments() != null) {
                Bundle arguments = getArguments();
                ZoneId zoneEnum = (ZoneId) arguments.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
                String userNameFromCaprica = arguments.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
                MediaSourceType sourceEnum = (MediaSourceType) arguments.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
                String loginDetails = arguments.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");
                Logger.debug("TidalCapricaLoginFragment", "Tidal caprica login -> sendServiceLoginRequest() to Caprica with " +
                        "loginDetails = " + (loginDetails != null ? "[hidden]" : null) +
                        ", mUserNameFromCaprica = " + userNameFromCaprica +
                        ", mSourceEnum = " + sourceEnum +
                        ", mZoneEnum = " + zoneEnum);
                // A null username is passed as ""; the other values are passed as read and may be
                // null.
                if (userNameFromCaprica == null) {
                    userNameFromCaprica = "";
                }
                PlayerManager.getInstance().playSourceUnflagged(zoneEnum, userNameFromCaprica, "", sourceEnum, loginDetails);
            }

            // Cleared before the broadcasts so a later resume does not report the login again.
            awaitingBrowser = false;
            // The instructions dialog is closed first, then the pop request is sent.
            sendCloseInstructionsBroadcast();
            sendPopLoginBroadcast();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, loginUri and userCode stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            loginUri = arguments.getString("uri");
            userCode = arguments.getString("userCode");
        }

        // Needed for onCreateOptionsMenu to be called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivationCodeTextView.setText(userCode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the action_done item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.alexa_done_text_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The done item does the same as the button; the super result is returned in every case.
        if (id == R.id.action_done) {
            openBrowser();
        }
        return super.onOptionsItemSelected(item);
    }
}
