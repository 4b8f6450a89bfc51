/*
 * Tests the expansion-file check screen in two outcomes. setUp builds and creates the downloader
 * service, registers its binder so the screen's bindService reaches it, and sends AsyncTask work
 * into the background list so that a test decides when the check runs. writeExpansionFiles creates
 * the main and patch .obb files named from ExpansionFileChecker's list, at their exact sizes or
 * with the main one short. With exact sizes the queued task passes and OK finishes the screen.
 * With the main file one byte short, the screen starts the service, whose start command ends in
 * the unlicensed state.
 */
package com.solrovia.playfi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateExpansionDownloaderActivityTest {

    private Application app;
    private ServiceController<UpdateExpansionDownloaderService> service;
    /**
     * Collects the runnables the AsyncTask executor receives. They run only when a test calls
     * run() on them, so assertions can see the screen before and after the task.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The screen binds the downloader service when it starts.
        service = Robolectric.buildService(UpdateExpansionDownloaderService.class).create();
        // Maps the service's component name to the binder from onBind(null), so a bindService for
        // that component is answered by the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateExpansionDownloaderService.class), service.get().onBind(null));
        // From here on, AsyncTask work lands in background instead of executing.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Expansion files of the expected names and sizes pass the check, and OK leaves the screen. */
    @Test
    public void deliveredExpansionFilesPassTheCheck() throws Exception {
        writeExpansionFiles(0);

        UpdateExpansionDownloaderActivity activity =
                Robolectric.buildActivity(UpdateExpansionDownloaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one task is expected to be queued once the activity is set up and the looper is
        // idle.
        assertEquals(1, background.size());
        // run() executes the task on the test thread, and the idle that follows delivers the
        // result it posts back to the main looper.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = activity.findViewById(R.id.statusText);
        Button button = activity.findViewById(R.id.pauseButton);
        assertEquals(app.getString(R.string.text_validation_complete), status.getText().toString());
        assertEquals(app.getString(android.R.string.ok), button.getText().toString());

        // After a pass, the pauseButton view carries the OK label, and clicking it finishes the
        // activity.
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A main file of the wrong size fails the check, so the screen asks the downloader service for
     * the files; its licence check refuses (placeholder key) and the screen says so.
     */
    @Test
    public void wrongSizedExpansionFileEndsInTheLicenceRefusal() throws Exception {
        writeExpansionFiles(1);

        UpdateExpansionDownloaderActivity activity =
                Robolectric.buildActivity(UpdateExpansionDownloaderActivity.class).setup().get();
        // The intent is read before any idle, and getNextStartedService removes it from the queue
        // of started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateExpansionDownloaderService.class.getName(), started.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();

        // The service was only created in setUp, so the start command is delivered by hand with
        // the captured intent; start id 1 is what a first start receives.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = activity.findViewById(R.id.statusText);
        assertEquals(app.getString(R.string.state_failed_unlicensed), status.getText().toString());
        // Besides the message, the download dashboard is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
    }

    /** Writes the main and patch expansion files, the main one shortBy bytes short of its size. */
    private void writeExpansionFiles(long shortBy) throws Exception {
        // The files go under <external storage>/Android/obb/<package>, the usual location for
        // Android expansion files.
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        obbDir.mkdirs();
        for (ExpansionFileChecker.ExpansionFile file : ExpansionFileChecker.expansionFiles) {
            // Names follow main|patch.<versionCode>.<package>.obb; for example, version code 5 in
            // package p gives main.5.p.obb.
            String name = (file.isMain ? "main." : "patch.") + file.versionCode + "." + app.getPackageName() + ".obb";
            try (RandomAccessFile obb = new RandomAccessFile(new File(obbDir, name), "rw")) {
                // setLength sizes the file without writing any content. With shortBy 1, a main
                // file of fileSize N comes out at N-1 bytes while the patch stays exact.
                obb.setLength(file.isMain ? file.fileSize - shortBy : file.fileSize);
            }
        }
    }
}
