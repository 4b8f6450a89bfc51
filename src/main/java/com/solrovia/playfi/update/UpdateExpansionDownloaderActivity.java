/*
 * Drives the expansion file download screen. onCreate builds the views and, if the files fail
 * ExpansionFileChecker, asks the downloader service to start with a PendingIntent that reopens
 * this activity; otherwise it runs the cellular approval task with false. The client stub connects
 * in onStart and disconnects in onStop, and onServiceConnected stores the service proxy and
 * registers this client's messenger. The service then calls onDownloadStateChanged and
 * onDownloadProgress, which update the dashboard, the cellular approval view, the progress bar and
 * the pause label. The package-private fields are shared with the click listeners, which read and
 * change paused and downloaderService.
 */
package com.solrovia.playfi.update;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

/**
 * This class shows the download of the expansion files the app requires.
 * It presents the user with information including: progress, time remaining, average speed.
 * It also allows the user to pause or resume the download and to resume it over cellular data.
 */
public class UpdateExpansionDownloaderActivity extends Activity implements IDownloaderClient {

    TextView statusText;
    View downloaderDashboard;
    View approveCellularView;
    Button pauseButton;
    /**
     * Whether the download is shown as paused. Only setPaused writes it, and
     * PauseResumeClickListener reads it to choose pause or continue.
     */
    boolean paused;
    /**
     * Set to true in onDestroy and by ApproveCellularListener.
     */
    boolean finished;
    /**
     * Stays null until onServiceConnected runs, so the listeners that call it depend on the
     * service being connected first.
     */
    IDownloaderService downloaderService;
    /**
     * The last state shown. It starts at 0, so any non-zero first state updates the status text.
     */
    private int state;
    private TextView averageSpeed;
    private TextView timeRemaining;
    private ProgressBar progressBar;
    private TextView progressFraction;
    private TextView progressPercentage;
    private IStub downloaderClient;
    private Button wifiSettingsButton;

    /**
     * Finish with the result code 666.
     */
    @Override
    public void onBackPressed() {
        // The result has to be set before finish() for it to reach the activity that started this
        // one.
        setResult(666);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the file check so the layout and the client stub exist whichever branch is
        // taken.
        initViews();
        if (!ExpansionFileChecker.areExpansionFilesValid(this)) {
            try {
                final Intent launchingIntent = getIntent();
                // Copies the launching action and categories so the PendingIntent reopens this
                // activity the same way it was opened.
                final Intent intent = new Intent(this, getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(launchingIntent.getAction());
                if (launchingIntent.getCategories() != null) {
                    for (String category : launchingIntent.getCategories()) {
                        intent.addCategory(category);
                    }
                }
                // Build PendingIntent that opens this activity
                final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Request to start the download
                final int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, UpdateExpansionDownloaderService.class);
                // A non-zero result means a download is required. initViews then recreates the
                // stub and resets the layout.
                if (startResult != 0) {
                    initViews();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("LVLDownloader", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        } else {
            // The files are already valid, so the task runs with usingCellular set to false.
            promptCellularApproval(false);
        }
    }

    @Override
    protected void onDestroy() {
        this.finished = true;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop ties the stub's link to the service to the
        // activity's visible lifetime.
        if (null != downloaderClient) {
            downloaderClient.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != downloaderClient) {
            downloaderClient.disconnect(this);
        }
        super.onStop();
    }

    /**
     * When the state of a download changes, this gets called.
     * It shows the text for the new state and logs it.
     */
    private void showState(int newState) {
        // Skips repeated states, so the text and log change only on a real transition.
        if (state != newState) {
            state = newState;
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(state));
            final String message = "UpdateExpansionDownloaderActivity state: " + state + ", text: \"" + statusText.getText() + "\"";
            Logger.verbose("UpdateExpansionDownloaderActivity", message);
        }

    }

    /**
     * Runs a {@link CellularApprovalTask} with the given flag.
     */
    void promptCellularApproval(boolean usingCellular) {
        new CellularApprovalTask(this, usingCellular).execute(new Object());
    }

    /**
     * Go through all the initialization necessary to display the progress indicator and buttons
     * associated with that view.
     */
    private void initViews() {
        // Each call replaces the stub, so a second initViews in onCreate leaves only the newer
        // stub for onStart to connect.
        downloaderClient = DownloaderClientMarshaller.CreateStub(this, UpdateExpansionDownloaderService.class);
        setContentView(R.layout.update_expansion_activity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        progressFraction = (TextView) findViewById(R.id.progressAsFraction);
        progressPercentage = (TextView) findViewById(R.id.progressAsPercentage);
        averageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        timeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        downloaderDashboard = findViewById(R.id.downloaderDashboard);
        approveCellularView = findViewById(R.id.approveCellular);
        pauseButton = (Button) findViewById(R.id.pauseButton);
        wifiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        // Each listener receives this activity and works through its package-private fields.
        pauseButton.setOnClickListener(new PauseResumeClickListener(this));
        wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));
        ((Button) findViewById(R.id.resumeOverCellular)).setOnClickListener(new ResumeOverCellularClickListener(this));
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        // The button offers the opposite action: Resume while paused, Pause while running.
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        pauseButton.setText(stringResourceID);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registering this client's messenger lets the service deliver state and progress
        // callbacks to this activity.
        downloaderService.onClientUpdated(downloaderClient.getMessenger());
    }

    /**
     * Sets state of the various controls based on the new download state
     * sent from the downloader service.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        showState(newState);
        boolean visible = true;
        int approveDisplay = View.GONE;
        boolean indeterminate = true;
        boolean paused = true;

        // States 1 to 3 show a running, indeterminate bar, and 4 shows a running, determinate bar.
        // State 5 starts the cellular approval task and returns before any view changes. States 8
        // and 9 hide the dashboard and show the cellular approval view. States 7, 12 and 14 keep
        // the dashboard with a determinate bar marked paused, and 15, 16, 18 and 19 hide the
        // dashboard. Any other state keeps the defaults: visible, indeterminate and paused.
        switch (newState) {
            case 1:
                indeterminate = true;
                paused = false;
                break;
            case 2:
                indeterminate = true;
                paused = false;
                break;
            case 3:
                indeterminate = true;
                paused = false;
                break;
            case 4:
                indeterminate = false;
                paused = false;
                break;
            case 5:
                promptCellularApproval(true);
                return;
            case 9:
            case 8:
                approveDisplay = View.VISIBLE;
                visible = false;
                indeterminate = false;
                break;
            case 7:
            case 12:
            case 14:
                indeterminate = false;
                break;
            case 15:
            case 16:
            case 18:
            case 19:
                visible = false;
                indeterminate = false;
        }
        int newDashboardVisibility = visible ? View.VISIBLE : View.GONE;
        // The visibility is set only when it changes.
        if (downloaderDashboard.getVisibility() != newDashboardVisibility) {
            downloaderDashboard.setVisibility(newDashboardVisibility);
        }
        if (approveCellularView.getVisibility() != approveDisplay) {
            approveCellularView.setVisibility(approveDisplay);
        }

        progressBar.setIndeterminate(indeterminate);
        // The local flag shadows the field, and setPaused copies it into the field and the button
        // label.
        setPaused(paused);
    }

    /**
     * Sets the text associated with the progress indicator
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        averageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        timeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted by 8 bits, which divides them by 256, so large byte counts fit
        // ProgressBar's int range. For example, a total of 1,000,000 becomes a maximum of 3906.
        progressBar.setMax((int) (progress.mOverallTotal >> 8));
        progressBar.setProgress((int) (progress.mOverallProgress >> 8));

        // Integer division truncates, so 999 of 1000 bytes shows as 99% and 250 of 1000 shows as
        // 25%.
        progressPercentage.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        progressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

}
