package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.config.AlexaConfigConstants;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;
import com.solrovia.playfi.alexasignin.AmazonAuthorizeHelper;
import com.solrovia.playfi.alexasignin.AuthorizeListener;
import com.solrovia.playfi.sources.FeatureToggles;
import com.solrovia.playfi.sources.InputSources;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/** AlexaConnectedSpeakerSplashScreenFragment
 *
 * This AlexaConnectedSpeakerSplashScreenFragment allows the user to start to configure
 * an Alexa Speaker Device.  It starts the Amazon Sign in process.
 */
public class AlexaConnectedSpeakerSplashScreenFragment extends BaseActionBarFragment implements AuthorizeListener {

    private Unbinder unbinder;
    /** Sends the local broadcasts that navigate to other screens.
     *
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager router;

    /** Object that runs the Amazon authorization.
     *
     */
    private AmazonAuthorizeHelper authorizer;

    /**
     * The device passed in with the arguments.
     */
    private DeviceGroup device;

    /**
     * ready will be set to true once the fragment is attached.
     */
    boolean ready;

    /**
     * Assigned by the view binding, and made visible only when staging endpoints are enabled.
     * Otherwise they stay hidden and are not read.
     */
    Spinner mBaseDebugSpinner;
    Spinner mStageDebugSpinner;

    /**
     * The singleton.
     */
    AppSession settings;

    /**
     * Cancels any authorization in progress. authorizer stays null until d(Bundle) has run.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (authorizer != null) {
            authorizer.cancelAuthorization();
        }
    }

    /**
     * Get the base url for the provided debug option. Only applicable
     * if {@link FeatureToggles#isEnabled()} is true.
     *
     * @param option The option index.
     * @return The base url for the provided option, or null for an unknown option.
     */
    private String getBaseUrlForIndex(int option) {
        // The index is the position in mBaseDebugSpinner, whose entries come from
        // InputSources.sources, so the order of that list must match these cases. Index 2 returns
        // the saved URL, or "" if none was saved.
        switch(option) {
            case 2:
                return settings
                        .getStringPreference(
                                "com.solrovia.playfi.ifttt.debug_option_last_saved_url_value",
                                "");
            case 1:
                return "https://endpoint-b.example";
            case 0:
                return "https://endpoint-a.example";
            default:
                return null;
        }
    }


    /**
     * Navigate to app main menu. This is used if no device was passed in.
     */
    private void navigateToAppMenu() {
        // The route used when no device was passed in.
        Intent popIntent = new Intent();
        popIntent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        router.sendBroadcast(popIntent);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }


    /**
     *
     * @return The action bar title.
     */
    @Override
    protected CharSequence getActionBarTitle() {
        // Defaults to the sign-in text and is replaced by the group label once a device is
        // present.
        String title = getThemedContext().getResources().getString(R.string
                .Sign_in_with_Amazon );
        // The action bar title will be the name of the device.
        if (device != null) {
            // Use the Device Group for its name.
            title = device.getGroupLabel();
        }

        return title;
    }

    /**
     * Next button.
     */
    public void nextButton() {
        // authorizer is created in d(Bundle). The result comes back through onSuccess, onError or
        // onCancel.
        authorizer.startAuthorization();
    }



    /**
     * Sends the access token on to the setup screen.
     * @param authorizeResult The result of the authorization.
     */
    void handleAuthorizeResult(AuthorizeResult authorizeResult) {

        final String accessToken = authorizeResult.getAccessToken();

        // A null token only logs an error. There is no navigation and no message to the user.
        if ( accessToken != null ) {

            // Construct the intent that opens the setup screen.
            Intent popIntent = new Intent();
            popIntent.setAction( "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment" );
            // device is passed on even when it is null.
            popIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
            popIntent.putExtra("com.solrovia.playfi.alexa.extra.token_string_arg", accessToken);

            // Check if we have a valid base url
            String baseUrlToUse = null;

            // Check what environment to use based on the debug spinner settings.
            String urlOption;

            // Outside staging, urlOption is always the first valid option and baseUrlToUse stays
            // null. In staging, the stage spinner picks urlOption, and the base spinner is read
            // only when FeatureToggles is enabled.
            if (AlexaEndpoints.isStagingEnabled()) {
                // Check if Ifttt staging is enabled.
                if (FeatureToggles.isEnabled()) {
                    // Set the base url to use based on what the user chose.
                    baseUrlToUse = getBaseUrlForIndex(mBaseDebugSpinner.getSelectedItemPosition());
                }
                // Set the config data based on what the user chose.
                urlOption = AlexaConfigConstants.validOptions.get(mStageDebugSpinner.getSelectedItemPosition()).toString();
            } else {
                // Prod uses first index.
                urlOption = AlexaConfigConstants.validOptions.get(0).toString();
            }
            // Add the strings to the intent.
            popIntent.putExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", baseUrlToUse);
            // Both extras are always added, even when baseUrlToUse is null.
            popIntent.putExtra("com.solrovia.playfi.alexa.extra.url_option_string_arg", urlOption);

            router.sendBroadcast(popIntent);

        } else {
            Logger.error(tag, "onAuthorizeSuccess - accessToken was NULL!");
        }
    }

    /**
     * On attach.
     *
     * @param context the context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // router and settings must be set here, before any navigation or preference reads.
        this.router = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        this.settings = AppSession.getInstance();

        device = null;
        device = (DeviceGroup) getArguments().getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");

        // A missing device shows a toast and routes to the main menu, but attaching continues and
        // ready is still set to true.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToAppMenu();
        }

        // The UI is ready.
        ready = true;
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // This fragment serves as both arguments. nextButton and Qa depend on this having run.
        authorizer = new AmazonAuthorizeHelper(this,this);
    }

    // Used by the runnables posted to the UI thread.
    static void deliverAuthorizeResult(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthorizeResult result) {
        fragment.handleAuthorizeResult(result);
    }

    static void deliverAuthError(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthError error) {
        fragment.handleAuthError(error);
    }

    static void deliverAuthCancellation(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthCancellation cancellation) {
        fragment.handleAuthCancellation(cancellation);
    }

    /**
     * Shows a toast with the authorization error.
     * @param error The authorization error.
     */
    void handleAuthError(AuthError error) {
        // The text returned by error.getType() is inserted into the error message.
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Alexa_Authorize_Error,
                        error.getType()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast with the authorization cancellation.
     * @param cancellation The authorization cancellation.
     */
    void handleAuthCancellation(AuthCancellation cancellation) {
        // The text returned by cancellation.getDescription() is inserted into the cancellation message.
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Alexa_Authorize_Cancelled,
                        cancellation.getDescription()), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.alexa_fragment_connected_speaker_splash_screen, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Debug controls are only shown when staging endpoints are enabled.
        if (AlexaEndpoints.isStagingEnabled()) {
            // Check if Ifttt staging is enabled.
            if (FeatureToggles.isEnabled()) {
                // The saved URL is read once when the view is created and handed to the listener.
                // It is "" when none was saved.
                String iftttStagingUrl = settings.getStringPreference("com.solrovia.playfi.ifttt.debug_option_last_saved_url_value", "");
                // Initialize the array adapter for the base url options.
                ArrayAdapter arr = new ArrayAdapter<>(getThemedContext(), android.R.layout.simple_spinner_item,
                        InputSources.sources);
                arr.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                mBaseDebugSpinner.setAdapter(arr);
                mBaseDebugSpinner.setOnItemSelectedListener(new BaseUrlOptionSelectedListener(this, iftttStagingUrl));
                mBaseDebugSpinner.setVisibility(View.VISIBLE);
            }

            // Restores the stage spinner to the last saved index, or 0 when nothing was saved.
            int lastSavedConfig = settings.getIntPreference("com.solrovia.playfi.alexa.connectedspeaker.debug_option_last_saved_value", 0);
            // Initialize the array adapter for the stage options and select the last saved one.
            ArrayAdapter arr = new ArrayAdapter<>(getThemedContext(), android.R.layout.simple_spinner_item,
                    AlexaConfigConstants.validOptions);
            arr.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            mStageDebugSpinner.setAdapter(arr);
            mStageDebugSpinner.setSelection(lastSavedConfig);
            mStageDebugSpinner.setOnItemSelectedListener(new DebugOptionSelectedListener(this));
            mStageDebugSpinner.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     *
     * @param authorizeResult The result of the authorization.
     */
    @Override
    public void onSuccess(final AuthorizeResult authorizeResult) {
        // Results are handed to the UI thread through runOnUiThread. When Aa() returns false, the
        // result is dropped and nothing is shown.
        if (isAdded()) {
            getActivity().runOnUiThread(new AuthorizeResultRunnable(this, authorizeResult));
        }
    }

    /**
     *
     * @param authError The authorization error.
     */
    @Override
    public void onError(final AuthError authError) {
        // Handled like onSuccess: run on the UI thread, or dropped when Aa() is false.
        if (isAdded()) {
            getActivity().runOnUiThread(new AuthErrorRunnable(this, authError));
        }
    }

    /**
     *
     * @param authCancellation The authorization cancellation.
     */
    @Override
    public void onCancel(final AuthCancellation authCancellation) {
        // Handled like onSuccess: run on the UI thread, or dropped when Aa() is false.
        if (isAdded()) {
            getActivity().runOnUiThread(new AuthCancellationRunnable(this, authCancellation));
        }
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected String getTagName() {
        return "AlexaConnectedSpeakerSplashScreenFragment";
    }
}
