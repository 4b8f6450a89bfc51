/*
 * Shows the activation code and lets the user open the activation page in a browser, then sends
 * the login request when the user comes back. openBrowser is reached from the bound button or the
 * done menu item. It puts the code on the clipboard, opens the uri and sets browserLaunched. The
 * next onResume with that flag set clears the clipboard and passes the zone, user name, source and
 * raw payload from the arguments to PlayerManager.playSourceUnflagged. It then broadcasts the
 * close-instructions and pop-fragment actions, and the pop-fragment action makes the hosting
 * activity finish.
 */
package com.solrovia.playfi.amazon.ui.login;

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

public class AmazonCapricaLoginFragment extends BaseActionBarFragment {
    public static final String TAG_NAME = "AmazonCapricaLoginFragment";

    /**
     * The generated view binding sets this field in createContentView, and unbind clears it in
     * onDestroyView.
     */
    TextView mActivationCodeTextView;

    /**
     * Marks that a browser launch was started; onResume treats the next resume as the return from
     * the browser only while this is true, then resets it.
     */
    boolean browserLaunched;

    private Unbinder unbinder;

    private String activationCode;
    private String browserUrl;

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Sign_In);
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    /**
     * Returns a style resource, not a layout.
     */
    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Amazon_CapricaLogin;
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
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_fragment_caprica_login, container, false);
        // ButterKnife.bind finds the generated AmazonCapricaLoginFragment_ViewBinding for this
        // class, which fills mActivationCodeTextView and wires the button; the returned Unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done action also opens the browser, and the item is still passed on to the base
        // class.
        if (item.getItemId() == R.id.action_done) {
            openBrowser();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the uri and the user code are read here; the device code is never read by this
        // fragment, and the remaining extras are read in onResume.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            browserUrl = bundle.getString(AmazonCapricaLoginActivity.URI_KEY);
            activationCode = bundle.getString(AmazonCapricaLoginActivity.USER_CODE_KEY);
        }

        setHasOptionsMenu(true);
    }

    private void openUrl(String url) {
        // The flag is set before the activity starts and is cleared again if no app can handle the
        // uri, so a failed launch does not lead to a login request on the next resume.
        browserLaunched = true;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            if(getContext() != null) {
                getContext().startActivity(i);
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            browserLaunched = false;
            Logger.debug(TAG_NAME, "Browser not found");
            Toast.makeText(getContext(),"Browser is not installed", Toast.LENGTH_LONG).show();
        }
    }

    private void clearClipboard() {
        if (getActivity() != null){
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Replaces the primary clip with empty plain text; this runs before the code is
                // copied and again after the return from the browser, so the code does not stay on
                // the clipboard.
                ClipData clip = ClipData.newPlainText(null, "");
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws IllegalStateException if it is called a second time on the same binding.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(browserLaunched) {
            clearClipboard();
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                ZoneId mZoneEnum = (ZoneId) bundle.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
                String mUserNameFromCaprica = bundle.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
                MediaSourceType mSourceEnum = (MediaSourceType) bundle.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
                String loginDetails = bundle.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra"); // caprica payload
                Logger.debug(TAG_NAME, "Amazon caprica login -> sendServiceLoginRequest() to Caprica with loginDetails = " + loginDetails +
                        ", mUserNameFromCaprica = " + mUserNameFromCaprica + ", mSourceEnum = " + mSourceEnum + ", mZoneEnum = " + mZoneEnum);
                // A null user name is sent as an empty string, and the third argument is always
                // empty.
                PlayerManager.getInstance().playSourceUnflagged(mZoneEnum,
                        mUserNameFromCaprica != null ? mUserNameFromCaprica : "",
                        "",
                        mSourceEnum, loginDetails);
            }
            // The flag is reset and both broadcasts are sent even when there were no arguments and
            // no request went out.
            browserLaunched = false;

            // Close the instructions dialog
            sendCloseInstructionsBroadcast();

            // Send Caprica login flow finished broadcast to activity.
            sendPopLoginFragmentBroadcast();
        }
    }

    private void sendCloseInstructionsBroadcast() {
        Intent intent = new Intent("com.solrovia.playfi.slinging.ui.close_instructions_dialog");
        // Sent through the application context's manager instead of the fragment's
        // getLocalBroadcastManager.
        LocalBroadcastManager.getInstance(AppSession.getInstance().getAppContext()).sendBroadcast(intent);
    }

    private void sendPopLoginFragmentBroadcast() {
        Intent lIntent = new Intent();
        lIntent.setAction("com.solrovia.playfi.amazon.pop_caprica_login_fragment");
        // CapricaLoginReceiver in the hosting activity finishes the activity on this action, or
        // queues it while the activity is paused.
        getLocalBroadcastManager().sendBroadcast(lIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on createContentView's binding having set the text view before this runs.
        mActivationCodeTextView.setText(activationCode);
    }

    public void openBrowser() {
        // Copy activation code to clipboard
        if (getActivity() != null) {
            // clear clipboard before we copy code.
            clearClipboard();

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, activationCode);
                clipboard.setPrimaryClip(clip);
            }
        }

        // A null activity skips the clipboard step, but the uri is still opened.
        openUrl(browserUrl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alexa_done_text_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
