/*
 * Screen that runs an automated station-playback test. On creation it asks the shared vTuner
 * facade to start the test with a completion callback, then to play the next test station in the
 * session's current zone. If the test can't start or an I/O error is thrown, a toast explains why
 * and the screen closes. Pressing back ends the test and shows a cancellation dialog whose OK or
 * cancel finishes the activity, and destruction ends it too.
 */
package com.solrovia.playfi.vtuner;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.PlayFiPlayerActivity;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AutomatedTestingActivity extends PlayFiPlayerActivity {

    private VTunerFacade vtunerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtuner_auto_test_layout);
        vtunerManager = VTunerFacade.getInstance();
        try {
            // A false result means the test was not set up; otherwise the callback later brings up
            // the completion dialog.
            if (!vtunerManager.startAutomatedTest(new TestCompletionCallback(this))) {
                Toast.makeText(getApplicationContext(), "Automated Testing Cannot be initialised", Toast.LENGTH_LONG).show();
                this.finish();
                return;
            } else {
                vtunerManager.playNextTestStation(AppSession.getInstance().getCurrentZone());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "File Not Exists Or Contains No Data", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Automated Testing Cannot be initialised", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        vtunerManager.finishAutomatedTest();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the activity stays open until the dialog's OK or
        // cancel finishes it.
        vtunerManager.finishAutomatedTest();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.Automated_Test_Cancelled));
        builder.setPositiveButton(android.R.string.ok, new ActivityFinishOkListener(this));
        builder.setOnCancelListener(new ActivityFinishCancelListener(this));
        hideTestViews();
        builder.create().show();
    }

    final void hideTestViews() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.autoTestProgressDialog);
        progressBar.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.autoTestTextView);
        textView.setVisibility(View.GONE);
    }
}
