/*
 * Searches Qobuz for "tram" from the main menu, checks that the results match the query, and plays
 * the tapped track. It then checks that the sample restriction's error launch happens exactly
 * once. The flagged intent is caught among the application's started activities and replayed into
 * a second QobuzActivity, which must show the generic error toast. After the first activity is
 * paused and resumed, no further flagged launch may appear.
 */
package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.philips.playfi.R;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.qobuz.ui.search.SearchResultFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Qobuz's search as a user meets it: the main menu's search, a typed query, a track tapped. */
@RunWith(RobolectricTestRunner.class)
public class QobuzSearchTest {

    private LoopbackSpeaker speaker;
    private ActivityController<QobuzActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        com.solrovia.playfi.sdk.qobuz.QobuzService.getInstance().logout();
        speaker.stop();
    }

    @Test
    public void aSearchListsTheMatchingTracksAndATapPlaysOne() throws Exception {
        // Static shadow state is reset first, so reports from earlier tests cannot satisfy the
        // start check below.
        ShadowPlayFiQobuzSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(QobuzActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.26.3");
        QobuzActivity activity = controller.get();
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword());
        ServiceScreens.shown(activity, "QobuzMainMenuFragment");

        SearchScreens.openSearch(activity);
        SearchScreens.type(activity, "tram", true);

        SearchResultFragment results = SearchScreens.shown(activity, SearchResultFragment.class);
        List<String> found = SearchScreens.results(results);
        // The result list is the failure message, so a miss shows what was found; Night Lines is
        // the negative case, a title without the query in it.
        assertTrue(found.toString(), found.contains("Last Tram Home") && !found.contains("Night Lines"));
        ServiceScreens.tapRow(results, "Last Tram Home");
        ServiceScreens.shown(activity, "QobuzNowPlayingFragment");
        // Checked at once, with no polling, right after the now-playing screen is found.
        assertTrue(ShadowPlayFiQobuzSDKJNI.getReports().contains("start:1004"));

        // The sample's restriction opens Qobuz once, showing the error; it is cleared then, so
        // resuming a screen opens it no more.
        Intent error = SdkTestSupport.waitFor(() -> {
            // Idled each poll so an error launch posted to the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes launches off the queue one at a time, so any non-error
            // launch before the flagged one is skipped and dropped.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.getBooleanExtra("QobuzLaunchedErrorDialogExternally", false) ? started : null;
        }, 15000);
        // Cleared so the check below sees only the toast shown by the error screen.
        ShadowToast.reset();
        // The caught intent is replayed into a new activity, as the system would start it.
        ActivityController<QobuzActivity> errorScreen = Robolectric.buildActivity(QobuzActivity.class, error).setup();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.Qobuz_Generic_Error_String)));
        // Pause then resume re-runs the resume path, which would launch the error again if the
        // restriction had not been cleared.
        controller.pause().resume();
        // Drains every launch made since; none may carry the error flag.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getBooleanExtra("QobuzLaunchedErrorDialogExternally", false));
        }
        // The error screen is destroyed here; tearDown only ends the first activity.
        errorScreen.pause().stop().destroy();
    }
}
