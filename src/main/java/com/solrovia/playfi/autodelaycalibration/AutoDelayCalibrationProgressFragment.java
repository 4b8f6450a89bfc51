/*
 * Drives the sync-helper calibration screen: showState turns each Result.StateEnum into an
 * illustration, texts, button listeners and progress-bar visibility. onCreate restores or
 * initialises uiState, progress and the in-progress flag, then subscribes resultObserver to the
 * view model's result LiveData for the device in the arguments; createContentView then renders the
 * restored state or a paired/unpaired entry screen. The in-progress flag, changed through
 * setCalibrationInProgress, starts, updates and stops a foreground notification service and makes
 * isToggled refuse. Recording permission gates startCalibrationFlow; denial, or its loss
 * mid-calibration, pops back to the calibration start screen by local broadcast.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.Toggleable;

/**
 * Progress fragment that guides the user through the sync helper calibration.
 *
 * Use the {@link AutoDelayCalibrationProgressFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AutoDelayCalibrationProgressFragment extends BaseActionBarFragment implements Toggleable, PermissionCallbacks {

    /**
     * Log tag only; it differs from the fragment tag returned by getTagName.
     */
    private static final String TAG = "AutoDelayCalibrationProgressFragment";
    /**
     * Views looked up in createContentView; showState and showProgress dereference them, so those
     * methods may only run once the content view exists.
     */
    ImageView imageView;
    TextView titleText;
    TextView messageText;
    Button primaryButton;
    Button secondaryButton;
    ProgressBar progressBar;
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Last state rendered by showState, or STATE_ENUM_NONE on a fresh start; it must be non-null
     * before showState runs, because showState logs uiState.toString(). It is saved as a
     * Parcelable and read back in onCreate, so createContentView re-renders it after recreation.
     */
    private Result.StateEnum uiState;
    /**
     * Progress-bar value that the STATE_ENUM_PAIRING_PROGRESS animation resumes from; it is saved
     * only while calibration is in progress, so otherwise it restores as Bundle.getInt's default
     * of 0.
     */
    int progress;
    /**
     * Changed through setCalibrationInProgress, which compares it with the new value to decide
     * whether to start, update or stop the notification service; restoring it directly from saved
     * state skips that service call.
     */
    private boolean calibrationInProgress;
    /**
     * Created in onCreate for RECORD_AUDIO with this fragment as its callbacks; its state is saved
     * and restored alongside the fragment's own.
     */
    private RuntimePermissionsHelper permissionHelper;
    /**
     * Attached to the view model's result LiveData in startCalibration.
     */
    Observer<AutoDelayCalibrationProgressViewModel.Result> resultObserver = new ResultObserver(this);

    public AutoDelayCalibrationProgressFragment() {
    }


    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {

        // The inflater comes from the themed context so the inflated layout picks up that theme.
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sync_helper_progress_layout, container, false);
        imageView =  view.findViewById(R.id.imageView);
        titleText =  view.findViewById(R.id.textView);
        messageText =  view.findViewById(R.id.textView2);

        primaryButton = view.findViewById(R.id.button1);
        secondaryButton = view.findViewById(R.id.button2);
        progressBar = view.findViewById(R.id.calibration_progress_bar);

        // ViewModelProviders.of(this) scopes the view model to this fragment, so this lookup and
        // the later ones in showState, startCalibration and the other helpers all reach the same
        // instance.
        AutoDelayCalibrationProgressViewModel viewModel =  ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class);
        // STATE_ENUM_NONE means nothing has been shown yet, so the entry screen depends on whether
        // a zone is already paired; any restored state is re-rendered instead, e.g. a saved
        // STATE_ENUM_PAIRING_PROGRESS restarts its animation from the saved progress.
        if(uiState == Result.StateEnum.STATE_ENUM_NONE) {
            if (viewModel.isAnyZonePaired()) {
                showState(Result.StateEnum.STATE_ENUM_ZONE_PAIRED);
            } else {
                showState(Result.StateEnum.STATE_ENUM_ZONE_UNPAIRED);
            }
        } else {
            showState(uiState);
        }

        return view;
    }

    /**
     * Handles the different state.
     * @param newState to switch to
     */
    void showState(Result.StateEnum newState) {

        // uiState still holds the previous state here; each case that changes screens assigns it
        // after updating the views.
        Logger.debug(TAG,"state = "+uiState.toString()+", new state = "+newState.toString());
        switch(newState) {

            // Entry screen when a zone is already paired: the primary button gets a
            // StartClickListener, and a running calibration notification is stopped by clearing
            // the flag.
            case STATE_ENUM_ZONE_PAIRED:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_a));
                titleText.setText(getText(R.string.Stop_PlayFi_Playback_description));
                messageText.setText(getText(R.string.Empty_String));
                primaryButton.setText(getText(R.string.Stop_PlayFi_Playback));
                primaryButton.setOnClickListener(new StartClickListener(this));
                showProgress(false);

                uiState = newState;
                setCalibrationInProgress(false);
                break;

            // Entry screen when no zone is paired; same image and texts as the paired case, but
            // the primary button reads Next and gets a SyncHelperReadyClickListener.
            case STATE_ENUM_ZONE_UNPAIRED:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_a));
                titleText.setText(getText(R.string.Stop_PlayFi_Playback_description));
                messageText.setText(getText(R.string.Empty_String));
                primaryButton.setText(getText(R.string.Next));
                primaryButton.setOnClickListener(new SyncHelperReadyClickListener(this));
                showProgress(false);

                uiState = newState;
                setCalibrationInProgress(false);
                break;

            // Test-tone prompt; its ListeningClickListener is attached to the primary button.
            case STATE_ENUM_SYNC_HELPER_READY:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_b));
                titleText.setText(getText(R.string.Play_Test_Tone_description));
                messageText.setText(getText(R.string.Play_Test_Tone_description2));
                primaryButton.setText(getText(R.string.Play_Test_Tone));
                primaryButton.setOnClickListener(new ListeningClickListener(this));
                showProgress(false);

                uiState = newState;
                setCalibrationInProgress(false);
                break;

            // Listening screen: the bar animates from the saved progress to its max over the
            // remaining share of 10 seconds, in int arithmetic. Example: max 100 and progress 40
            // give 10000*60/100 = 6000 ms; progress 0 gives the full 10000 ms. The bar's max must
            // be non-zero for this division.
            case STATE_ENUM_PAIRING_PROGRESS:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_c));
                titleText.setText(getText(R.string.Listening_For_Test_Tone));
                messageText.setText(getText(R.string.Empty_String));

                // Clears an earlier animation first so two animations do not both set the
                // progress.
                progressBar.clearAnimation();
                ProgressBarAnimation anim = new ProgressBarAnimation(
                        progressBar, progress ,progressBar.getMax());
                anim.setDuration(10000*(progressBar.getMax()-progress)/progressBar.getMax());
                progressBar.startAnimation(anim);
                showProgress(true);

                uiState =  newState;
                // The title is set before this call because starting or updating the notification
                // copies titleText's current text.
                setCalibrationInProgress(true);
                break;

            // Only keeps the progress UI visible; uiState is not changed, so a recreation at this
            // point re-renders the previous state.
            case STATE_ENUM_PAIRING_SUCCESS:
                showProgress(true);
                break;

            // The flag is normally already true here, so setCalibrationInProgress broadcasts the
            // new title to the notification instead of starting the service again.
            case STATE_ENUM_CALIBRATION_PROGRESS:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_f));
                titleText.setText(getText(R.string.Running_Sync_Helper));
                showProgress(true);

                uiState =  newState;
                setCalibrationInProgress(true);
                break;

            // The payload is read as a Double; only a value equal to -1000.0 switches to the
            // failure screen, and any other value or null data leaves the views and uiState
            // unchanged apart from the stopped animation. The null check must come first because
            // the comparison unboxes delay.
            case STATE_ENUM_CALIBRATION_RESULT:
                progressBar.clearAnimation();
                Object obj = newState.getData();
                Double delay = (Double)obj;
                if(obj != null && delay == -1000.0) {
                    Logger.debug(TAG,"delay = "+delay);

                    setCalibrationInProgress(false);
                    showFailureState();
                    uiState = newState;
                }
                break;
            // All four failure states share one screen, but the specific state is kept in uiState
            // so a recreation re-renders the failure.
            case STATE_ENUM_PAIRING_FAILED:
            case STATE_ENUM_PLAYBACK_FAILED:
            case STATE_ENUM_RECORDING_FAILED:
            case STATE_ENUM_DSP_DELAY_FAILED:
                progressBar.clearAnimation();
                showFailureState();
                uiState = newState;
                setCalibrationInProgress(false);
                break;

            // Completion screen: the title is formatted with the group label of the device the
            // view model holds, and Done gets an ActionClickListener.
            case STATE_ENUM_DSP_DELAY_SUCCESS:
                DeviceGroup device = ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class).getDevice();
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_h));
                titleText.setText(getString(R.string.Done_description, device.getGroupLabel()));
                primaryButton.setText(getText(R.string.Done));
                primaryButton.setOnClickListener(new ActionClickListener(this));
                showProgress(false);

                uiState = newState;
                setCalibrationInProgress(false);
                break;
            // States without a case, such as STATE_ENUM_NONE, change neither the views nor
            // uiState.
            default:
                break;
        }
    }

    /**
     * Failure state UI
     */
    private void showFailureState() {
        // Failure screen: Run Again gets a RetryClickListener and the secondary button offers the
        // instructions again through a PairedCheckClickListener.
        imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(),R.drawable.illustration_audio_sync_helper_g));
        titleText.setText(getText(R.string.Unable_To_Calibrate));
        primaryButton.setText(getText(R.string.Run_Again));
        primaryButton.setOnClickListener(new RetryClickListener(this));
        showProgress(false);
        // showProgress(false) above hides the secondary button, so making it visible must come
        // after that call or the instructions button would stay hidden.
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setEnabled(true);
        secondaryButton.setText(getText(R.string.View_Instructions_Again));
        secondaryButton.setOnClickListener(new PairedCheckClickListener(this));
    }

    /**
     * Show or hide progress bar.
     * @param show true to show
     */
    final void showProgress(boolean show) {
        // The secondary button is hidden in both modes; only showFailureState shows it again.
        secondaryButton.setVisibility(View.GONE);
        if (show) {
            // INVISIBLE rather than GONE keeps the button's layout space while the bar is shown.
            primaryButton.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            primaryButton.setEnabled(true);
            primaryButton.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Start calibration.
     * @param device to test
     */
    void startCalibration(DeviceGroup device) {
        // Observes with the fragment as lifecycle owner, so results reach resultObserver only
        // while the fragment is at least started and the observer is dropped on destroy. onCreate
        // calls this once per fragment instance.
        ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class)
                .getResultLiveData(device).observe(this, resultObserver);
    }

    /**
     * Cancel calibration.
     */
    void cancelCalibration() {
        // Only delegates; the view model decides whether any zones need unpairing.
        ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class).unpairZonesIfNeeded();
    }

    /**
     * Start calibration only if permission is granted.
     */
    final void startCalibrationIfPermitted() {
        // When the check fails nothing starts here; onGranted calls this method again once the
        // permission is granted.
        if(permissionHelper.checkPermission(R.string.Sync_Helper_Runtime_Permission_Audio_Recording_Requirement)) {
            ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class).startCalibrationFlow();
        }
    }

    /**
     * Pops the back stack to the calibration start screen.
     */
    final void popToCalibrationTag() {
        // Clearing the flag first stops the notification service before the screen is left.
        setCalibrationInProgress(false);
        Intent filterIntent = new Intent();
        // The local broadcast names AutoDelayCalibrationFragment as the back-stack tag to pop to.
        filterIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        filterIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "AutoDelayCalibrationFragment");
        getLocalBroadcastManager().sendBroadcast(filterIntent);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Sync_Helper);
    }

    @Override
    protected int getActionBarTitleColor() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected String getTagName() {
        return "AutoDelayCalibrationProgressFragement";
    }

    @Override
    protected Drawable createActionBarBackground() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.settings_action_bar_background));
    }

    @Override
    protected boolean isCustomActionBar(){
        return true;
    }

    @Override
    protected boolean hasActionBarBackground() {
        return true;
    }

    /**
     * Use this method when creating an instance of this class.
     *
     * @return Instance of this fragment
     */
    public static AutoDelayCalibrationProgressFragment newInstance(final DeviceGroup device) {
        // The device is stored as a Serializable under "device"; onCreate reads the arguments
        // without a null check, so the fragment must be created through this method.
        AutoDelayCalibrationProgressFragment fragment = new AutoDelayCalibrationProgressFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        DeviceGroup device = (DeviceGroup) args.getSerializable("device");
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // The helper must exist before restoreState below and before onSaveInstanceState or
        // onResume use it.
        permissionHelper = new RuntimePermissionsHelper(this, permissions, this, false,
                AutoDelayCalibrationProgressFragment.class.getName());

        // Fields are restored here, before createContentView runs, so the first render uses the
        // saved uiState instead of STATE_ENUM_NONE.
        if (savedInstanceState != null) {
            uiState = savedInstanceState.getParcelable("CalibrationUIStateKey");
            calibrationInProgress = savedInstanceState.getBoolean("CalibrationInProgressKey");
            // The progress key is written only while calibration was in progress; otherwise getInt
            // returns 0.
            progress = savedInstanceState.getInt("CalibrationProgressBarKey");
            permissionHelper.restoreState(savedInstanceState);
        }else{
            uiState = Result.StateEnum.STATE_ENUM_NONE;
            calibrationInProgress = false;
            progress = 0;
        }
        // Subscribes on every creation, including recreation, so results keep reaching the current
        // instance.
        startCalibration(device);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // uiState is stored as a Parcelable and read back with getParcelable in onCreate and
        // onViewStateRestored.
        outState.putParcelable("CalibrationUIStateKey",uiState);
        outState.putBoolean("CalibrationInProgressKey",calibrationInProgress);
        // Progress is saved only while calibrating and only if the view exists; the bar's live
        // value is taken, not the progress field.
        if (calibrationInProgress && progressBar != null) {
            outState.putInt("CalibrationProgressBarKey", progressBar.getProgress());
        }
        permissionHelper.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Re-reads the same keys after the view is built; the values take effect on the next
        // showState, save or resume check rather than re-rendering now.
        if (savedInstanceState != null) {
            uiState = savedInstanceState.getParcelable("CalibrationUIStateKey");
            calibrationInProgress = savedInstanceState.getBoolean("CalibrationInProgressKey");
            progress = savedInstanceState.getInt("CalibrationProgressBarKey");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the helper, which holds this fragment as its PermissionCallbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDenied() {
        Logger.debug(TAG, "Permissions Denied");
        Toast.makeText(getActivity(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        // Denial ends the flow by returning to the calibration start screen.
        popToCalibrationTag();
    }

    @Override
    public void onGranted() {
        Logger.debug(TAG, "Permissions Granted");
        startCalibrationIfPermitted();
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug(TAG, "Permissions Canceled");
        // Handled exactly like onDenied.
        Toast.makeText(getActivity(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        popToCalibrationTag();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a calibration is marked as running but recording permission is no longer held on
        // return, the flow is abandoned for the start screen.
        if(calibrationInProgress && !permissionHelper.hasAllPermissions()) {
            popToCalibrationTag();
        }
    }

    @Override
    public boolean isToggled() {
        // Returns false only while calibration is in progress, after telling the user why.
        if(calibrationInProgress) {
            Toast.makeText(getActivity(), getText(R.string.Calibration_In_Progress),
                    Toast.LENGTH_SHORT).show();
        }
        return !calibrationInProgress;
    }

    /**
     * The progress notification follows the flag: it starts with the first in-progress screen,
     * takes the title of each later one, and goes away when calibration ends.
     */
    final void setCalibrationInProgress(boolean inProgress) {
        Context context = getContext();
        if (context != null) {
            // False to true: the notification service is started in the foreground with the
            // current title, which is why callers set titleText first.
            if (inProgress && !calibrationInProgress) {
                Intent start = new Intent(context, AutoDelayCalibrationNotificationService.class);
                start.putExtra("com.solrovia.playfi.autodelaycalibration.update_notification_string_extra", titleText.getText().toString());
                ContextCompat.startForegroundService(context, start);
            } else if (inProgress) {
                Intent update = new Intent("com.solrovia.playfi.autodelaycalibration.update_notification");
                update.putExtra("com.solrovia.playfi.autodelaycalibration.update_notification_string_extra", titleText.getText().toString());
                getLocalBroadcastManager().sendBroadcast(update);
            } else if (calibrationInProgress) {
                context.stopService(new Intent(context, AutoDelayCalibrationNotificationService.class));
            }
        }
        // The flag changes even when the fragment has no context, in which case no service is
        // started or stopped.
        calibrationInProgress = inProgress;
    }

    /**
     * Inner animation class for progress bar.
     */
    public class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float startValue;
        private float endValue;

        public ProgressBarAnimation(ProgressBar progressBar, float start, float end) {
            this.progressBar = progressBar;
            startValue = start;
            endValue = end;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Sets the bar linearly between startValue and endValue as interpolatedTime goes from
            // 0 to 1, truncated to int; e.g. 40 to 100 at 0.5 gives 70.
            float value = startValue + (endValue - startValue) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }
}
