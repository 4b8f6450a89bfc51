/*
 * Shows an activation code and, when the user taps the button or the done menu item, opens a
 * browser on an activation page built from that code. loginRequested links the two steps. On the
 * next onResume after a browser launch, the fragment sends the request extras from its arguments
 * to PlayerManager.playSourceUnflagged. It then sends two local broadcasts: one closes an
 * instructions dialog, and the pop broadcast makes the host activity finish.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import android.content.ActivityNotFoundException;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class IHeartRadioCapricaLoginFragment extends BaseActionBarFragment {
    /**
     * Set from ButterKnife.bind in createContentView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * userCode from the arguments. It is shown in the text view and used to build the activation
     * page uri.
     */
    private String activationCode;

    private String url;

    /**
     * Set just before the browser is launched and cleared if no browser exists. Only while it is
     * set does onResume report the login and close the screen.
     */
    boolean loginRequested;

    @BindView(R.id.code_text)
    TextView mActivationCodeTextView;

    private void sendCloseInstructionsBroadcast() {
        // The intent has only an action and no extras. It goes to the application-wide local
        // broadcast manager.
        Intent intent = new Intent("com.solrovia.playfi.slinging.ui.close_instructions_dialog");
        LocalBroadcastManager.getInstance(AppSession.getInstance().getAppContext()).sendBroadcast(intent);
    }

    private void sendPopFragmentBroadcast() {
        Intent serviceLoginIntent = new Intent();
        // Handled by CapricaLoginReceiver in the host activity, which finishes the activity or, if
        // the activity is paused, queues the intent until onResume.
        serviceLoginIntent.setAction("com.solrovia.playfi.iheartradio.pop_caprica_login_fragment");
        getLocalBroadcastManager().sendBroadcast(serviceLoginIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view and click listener. A second unbind would throw
        // IllegalStateException from the binding.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginRequested) {

            // Report the login details back to Caprica.
            if (getArguments() != null) {
                Bundle launchServiceInfoBundle = getArguments();
                ZoneId mZoneEnum = (ZoneId) launchServiceInfoBundle.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
                String mUserNameFromCaprica = launchServiceInfoBundle.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
                MediaSourceType mSourceEnum = (MediaSourceType) launchServiceInfoBundle.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
                String loginDetails = launchServiceInfoBundle.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");
                Logger.debug(TAG, "IHeartRadio caprica login -> sendServiceLoginRequest() to Caprica with loginDetails = " + (loginDetails != null ? "<hidden>" : null) + ", mUserNameFromCaprica = " + mUserNameFromCaprica
                        + ", mSourceEnum = " + mSourceEnum + ", mZoneEnum = " + mZoneEnum );
                // A null username is sent as an empty string. The zone, source and login details
                // are passed as read from the arguments.
                PlayerManager.getInstance().playSourceUnflagged(mZoneEnum, mUserNameFromCaprica != null ? mUserNameFromCaprica : "", "", mSourceEnum, loginDetails);
            }
            // Reset before broadcasting, so a later resume does not report the same login twice.
            loginRequested = false; //Reset loginRequested.
            // Close the instructions screen and this login screen.
            sendCloseInstructionsBroadcast();
            sendPopFragmentBroadcast();
        }
    }

    @Override
    protected View createContentView(Context packageContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) packageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.generic_fragment_caprica_login, container, false);
        // Binds mActivationCodeTextView and the button click through
        // IHeartRadioCapricaLoginFragment_ViewBinding. Views are valid only until onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done menu item starts the same browser step as the on-screen button.
        if (item.getItemId() == R.id.action_done) {
            openBrowser();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The arguments are the bundle that the activity built in showCapricaLoginFragment.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            url = bundle.getString("uri");
            activationCode = bundle.getString("userCode");
            Logger.debug(TAG, "onCreate IHeartRadioCapricaLoginFragment :  URL : " + url + " mActivationCode : " + activationCode);
        }
        // Without this, onCreateOptionsMenu is not called and the done item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_IHeartRadio_CapricaLogin;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Sign_In);
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    /**
     * Opens the activation page for the user code in a browser so the user can sign into iHeartRadio.
     */
    @OnClick(R.id.button)
    public void openBrowser() {

        // Must be set before startActivity, because the activity pauses for the browser and the
        // next onResume checks this flag.
        loginRequested = true;

        Uri url = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().getArtworkUri(activationCode);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        try {
            if (getContext() != null) {
                getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException anf) {
            // Cleared so that the next onResume does not report a login that never started.
            loginRequested = false;
            Logger.debug(TAG, "Browser not found");
            Toast.makeText(getContext(), "Browser is not installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // This menu supplies the action_done item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.alexa_done_text_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text view is bound in createContentView, which runs before this. If there were no
        // arguments, activationCode is null and the view shows empty text.
        mActivationCodeTextView.setText(activationCode);
    }

    /**
     * Used both as the fragment transaction tag and as the name that the activity compares against
     * the top back stack entry.
     */
    public static final String TAG = "IHeartRadioCapricaLoginFragment";
}
