package com.solrovia.playfi.linein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.SourceBrowserActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.SpeakerProtocol;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Home › add › stream audio input: the home sends line_in_setup_activity, MainActivity opens
 * LineInActivity, and its first screen is the set-up for the line-in speaker; starting a stream
 * to another speaker warns of 2.4 GHz Wi-Fi first, then streams the speaker's input to it; the
 * stream's card on the home closes it (SessionModule.stopRedistribution), and its Sources button
 * leads to the set-up of the running stream, which edits it (LineInMusicEditProgressFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class LineInActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private ActivityController<MainActivity> home;
    private ActivityController<LineInActivity> lineIn;
    private StandInSpeaker den;
    private StandInSpeaker porch;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // Capability bits 14 (line-in) and 39 (TV multiroom).
        den = network.addSpeaker("A0B1C2D32301", "Den", "127.0.37.1");
        den.setCapabilities((1L << 14) | (1L << 39));
        porch = network.addSpeaker("A0B1C2D32302", "Porch", "127.0.37.2");
        network.start();
        SdkTestSupport.startSdk();
        AppScreens.returningUser();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        SdkTestSupport.waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment") != null ? true : null, 15000);
    }

    @After
    public void tearDown() {
        if (lineIn != null) {
            lineIn.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void streamAudioInputOpensTheSetupForTheLineInSpeaker() throws Exception {
        openLineIn();

        assertEquals("LineInSetupFragment", shown().getTag());
        assertTrue(shows(shown().getView(), "Den"));
    }

    /** The mode row's info button shows the dialog that illustrates the two modes. */
    @Test
    public void theModeRowsInfoButtonShowsTheIllustration() throws Exception {
        openLineIn();
        android.app.Dialog before = ShadowDialog.getLatestDialog();

        shown().getView().findViewById(R.id.btnInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.button1) != null);
    }

    /** The stand-in speakers are on 2.4 GHz Wi-Fi: the user is warned first, and the stream starts once confirmed. */
    @Test
    public void startAfterThe24GhzWarningStreamsTheInput() throws Exception {
        startStreamToPorch();

        assertEquals("aux", den.getInput());
        assertEquals(den.getUdn(), porch.getLinkedTo());
        assertTrue(den.getReceived().stream().anyMatch(line -> line.startsWith(SpeakerProtocol.START_AUDIO_REDISTRIBUTION_REQUEST + " ")));
    }

    /** Back on the home, the stream's card's menu › Close zone asks the source speaker to stop streaming its input. */
    @Test
    public void closingTheStreamsCardStopsTheStream() throws Exception {
        startStreamToPorch();
        lineIn.pause().stop().destroy();
        lineIn = null;
        home.pause().resume();

        // The stream's card: "Den", "Line-in from" and the speakers it streams to.
        View menuButton = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            ViewGroup cards = home.get().findViewById(R.id.module_holder);
            for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
                View button = cards.getChildAt(i).findViewById(R.id.context_menu_button);
                if (button != null && button.isShown() && shows(cards.getChildAt(i), "Line-in from")) {
                    return button;
                }
            }
            return null;
        }, 15000);
        menuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppScreens.shows(items.getChildAt(i), "Close zone")) {
                items.performItemClick(items.getChildAt(i), i, 0);
            }
        }

        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return den.getReceived().stream().anyMatch(line -> line.contains("stopAudioRedistributionNegotiation")) ? true : null;
        }, 15000);
    }

    /**
     * The stream's card › Sources opens the source browser for the stream; its footer's speakers
     * button opens the set-up of the running stream, and saving another input edits the stream.
     */
    @Test
    public void theStreamsCardEditsTheStream() throws Exception {
        startStreamToPorch();
        lineIn.pause().stop().destroy();
        lineIn = null;
        home.pause().resume();
        View sources = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            ViewGroup cards = home.get().findViewById(R.id.module_holder);
            for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
                View button = cards.getChildAt(i).findViewById(R.id.source_switch_button);
                if (button != null && button.isShown() && shows(cards.getChildAt(i), "Line-in from")) {
                    return button;
                }
            }
            return null;
        }, 15000);
        sources.performClick();
        Intent sourceBrowser = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(home.get()).getNextStartedActivity();
        }, 15000);
        ActivityController<SourceBrowserActivity> browser = Robolectric.buildActivity(SourceBrowserActivity.class, sourceBrowser).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        browser.get().findViewById(R.id.masterFooterRightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lineIn = Robolectric.buildActivity(LineInActivity.class, shadowOf(browser.get()).getNextStartedActivity()).setup();
        browser.pause().stop().destroy();
        SdkTestSupport.waitFor(() -> shown() != null ? true : null, 15000);
        assertEquals("LineInSetupFragment", shown().getTag());

        // The input row shows the stream's input, aux; the user picks the next one, optical, and saves.
        ItemListFragment setup = (ItemListFragment) shown();
        for (int i = 0; i < setup.getListView().getChildCount(); i++) {
            View row = setup.getListView().getChildAt(i);
            if (shows(row, "aux") && row.findViewById(R.id.spinner) != null) {
                ((Spinner) row.findViewById(R.id.spinner)).setSelection(1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        setup.getView().findViewById(R.id.button1).performClick();

        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return lineIn.get().isFinishing() ? true : null;
        }, 15000);
        assertTrue(lineIn.get().getSupportFragmentManager().findFragmentByTag("LineInEditProgressFragment") instanceof LineInMusicEditProgressFragment);
        assertEquals("optical", den.getInput());
        assertEquals(den.getUdn(), porch.getLinkedTo());
    }

    /** Picks Porch on the set-up screen, starts, confirms the 2.4 GHz warning; returns once the line-in screens close. */
    private void startStreamToPorch() throws Exception {
        openLineIn();
        ItemListFragment setup = (ItemListFragment) shown();
        ListView rows = setup.getListView();
        for (int i = 0; i < setup.getItemCount(); i++) {
            Object data = setup.getItem2(i).getData();
            if (data instanceof DeviceGroup && "Porch".equals(((DeviceGroup) data).getGroupLabel())) {
                rows.performItemClick(new View(context), i + rows.getHeaderViewsCount(), i);
            }
        }
        setup.getView().findViewById(R.id.button1).performClick();
        DialogFragment warning = SdkTestSupport.waitFor(() -> (DialogFragment) lineIn.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof StreamFromWarningDialogFragment).findFirst().orElse(null), 5000);

        warning.getDialog().findViewById(R.id.button).performClick();

        // The source speaker streams its first input to Porch, and the line-in screens close.
        SdkTestSupport.waitFor(() -> {
            // The progress screen checks for the new session once a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return lineIn.get().isFinishing() ? true : null;
        }, 15000);
    }

    private void openLineIn() throws Exception {
        // MainActivity's start re-initialised the SDK: the speakers are found again first.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Den");
        // What ModuleFragment.launchLineInSetup(true, false) sends.
        Intent menu = new Intent("com.solrovia.playfi.speaker.line_in_setup_activity")
                .putExtra("com.solrovia.playfi.linein.ui.launch_stream_from_arg", true)
                .putExtra("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(menu);
        Intent started = SdkTestSupport.waitFor(() -> {
            Intent next = shadowOf(home.get()).getNextStartedActivity();
            return next != null && LineInActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }, 5000);

        lineIn = Robolectric.buildActivity(LineInActivity.class, started).setup();
        SdkTestSupport.waitFor(() -> shown() != null ? true : null, 15000);
    }

    private Fragment shown() {
        return lineIn.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
