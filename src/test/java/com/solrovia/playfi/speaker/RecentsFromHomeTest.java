/*
 * Tests the Recents screen under Robolectric with StandInNetwork speakers. Each test stores a
 * recent directly through PresetListViewModel, opens Recents through the home's add-menu listener,
 * and finds the recent's row by its text. The first test saves that recent as a preset through the
 * row's popup menu and reads the preset table back on a worker thread. The second test taps the
 * recent, runs the preset playback service that Robolectric recorded, and waits for the speaker to
 * fetch and play the stream. recent and withText are the helpers both tests share.
 */
package com.solrovia.playfi.speaker;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.RecentFragment;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recents from the home's add menu: the screen lists what was played, a recent's menu saves it
 * as a preset, and a tapped recent plays again on its speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsFromHomeTest {

    /**
     * The Robolectric application, used for its strings, its latest popup window and the recorded
     * service starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned at the start of each test; tearDown stops it.
     */
    private StandInNetwork network;

    @After
    public void tearDown() {
        // tearDown stops the SDK, then the network, then the stream server.
        SdkTestSupport.stopSdk();
        network.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aRecentIsListedAndSavedAsAPreset() throws Exception {
        network = new StandInNetwork();
        // This udn is the one listed in the recent's device list below.
        network.addSpeaker("A0B1C2D32502", "Kitchen", "127.0.25.2");
        network.start();
        // A station played earlier: a recent (preset type 1).
        new PresetListViewModel(app).savePreset(new PresetRecord(1000L, "Vtuner_Radio", "Morning Jazz", "", "s1", "", "",
                "HIGH", "", Arrays.asList("A0B1C2D32502"), Arrays.asList(30), Arrays.asList(false),
                false, false, false, false, RepeatMode.REPEAT_OFF, 0, 1, false));
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);

        // recent returns the row only once the list shows it, so the lookup polls instead of
        // reading a list that has not filled yet.
        View card = recent(home, "Morning Jazz");
        // The menu button is looked up under two ids; whichever exists on this card is clicked.
        View menuButton = card.findViewById(R.id.context_menu) != null ? card.findViewById(R.id.context_menu) : card.findViewById(R.id.popup_menu);
        menuButton.performClick();
        HomeTestSupport.idle();
        // The latest popup window is the row's menu that the click just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's content is not a RecyclerView, so withText returns the TextView itself. The
        // loop then climbs until the parent is the ListView, which gives the row that
        // performItemClick expects.
        View row = withText(popup.getContentView(), "Save to preset");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView items = (ListView) row.getParent();
        // The row's position is its index among the ListView's attached children; the id passed is
        // 0.
        items.performItemClick(row, items.indexOfChild(row), 0);
        HomeTestSupport.idle();

        // The toast confirms the save was reported on screen.
        assertEquals(app.getString(R.string.Saved_to_Scenes), ShadowToast.getTextOfLatestToast());
        // Room rejects queries on the main thread, so the DAO is called on a new single-thread
        // executor with a five-second limit. The saved copy is read back as type 0, and waitFor
        // repeats the read while findFirst yields null.
        assertEquals("Morning Jazz", SdkTestSupport.waitFor(() -> Executors.newSingleThreadExecutor().submit(() ->
                PresetRoomDatabase.getInstance(app).presetDao().getPresetsForType(0)).get(5, TimeUnit.SECONDS)
                .stream().map(PresetRecord::getPresetName).findFirst().orElse(null), 15000));
    }

    @Test
    public void aTappedRecentPlaysOnItsSpeaker() throws Exception {
        // Each test builds its own network.
        network = new StandInNetwork();
        StandInSpeaker study = network.addSpeaker("A0B1C2D32503", "Study", "127.0.25.3");
        network.start();
        // startHome is given 1, as in PresetFromHomeTest.
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);
        // The class's earlier test may leave its speaker listed; the recent needs Study found.
        SdkTestSupport.waitFor(() -> HomeTestSupport.speakerRows(home.get()).contains("Study") ? true : null, 15000);
        // A station played on Study in an earlier run: a recent (preset type 1) that holds the
        // station as the radio stores it.
        new PresetListViewModel(app).savePreset(new PresetRecord(2000L, "Vtuner_Radio", "Harbour News Radio", "", "", "",
                "{\"stationId\":\"1002\",\"stationName\":\"Harbour News Radio\",\"stationUrl\":\""
                + AudioStreamServer.url("/vtuner/harbour-news.wav") + "\",\"stationDesc\":\"News on the hour\",\"stationFormat\":\"News\"}",
                "HIGH", "", Arrays.asList("A0B1C2D32503"), Arrays.asList(35),
                Arrays.asList(false), false, false, false, false, RepeatMode.REPEAT_OFF, 0, 1, false));

        // The tap is dispatched on the row returned by recent.
        recent(home, "Harbour News Radio").performClick();
        // The home's receiver asks for the preset playback service; Robolectric runs it as Android does.
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            // The first recorded intent for the preset service is run and ends the wait. Other
            // intents are consumed and dropped, and null keeps polling until the home's receiver
            // has asked for the service.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (StartPresetPlaybackNotificationService.class.getName().equals(service.getComponent().getClassName())) {
                    // Runs the service with flags 0 and start id 1.
                    Robolectric.buildService(StartPresetPlaybackNotificationService.class, service).create().startCommand(0, 1);
                    return true;
                }
            }
            return null;
        }, 15000);

        // Study is paired, fetches the station's stream and plays it.
        SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/harbour-news.wav") ? true : null, 30000);
        // A byte count above zero shows that audio reached Study, not only that the stream was
        // fetched.
        SdkTestSupport.waitFor(() -> study.getAudioBytes() > 0 ? true : null, 15000);
    }

    /** Opens Recents from the home's add menu; returns the card of that title once it shows. */
    private static View recent(ActivityController<MainActivity> home, String title) throws Exception {
        // The module fragment is found by tag and handed to the listener that handles the add
        // menu.
        ModuleFragment modules = (ModuleFragment) home.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment");
        // A PopupMenu is inflated but never shown, only to obtain the real Recents item. The item
        // is then passed to ModuleMenuItemListener as a tap would pass it.
        PopupMenu add = new PopupMenu(home.get(), home.get().findViewById(R.id.action_add));
        add.inflate(R.menu.module_fragment_add_menu);
        new ModuleMenuItemListener(modules).onMenuItemClick(add.getMenu().findItem(R.id.action_app_recents));
        HomeTestSupport.idle();
        // Idling above lets the fragment transaction commit, so the fragment can be found by its
        // tag.
        RecentFragment recents = (RecentFragment) home.get().getSupportFragmentManager().findFragmentByTag("preset.ui.RecentFragment");
        // The recents list fills asynchronously, so the lookup is repeated, idling each time,
        // until the title's row appears.
        return SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return withText(recents.getView(), title);
        }, 15000);
    }

    /** The item view of the list that shows that text. */
    private static View withText(View view, String text) {
        // Inside a RecyclerView the method returns the child row that contains the text, not the
        // TextView. Elsewhere it returns the matching TextView itself.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (withText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        } else if (view instanceof ViewGroup) {
            // Children are searched depth first, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // No view under this one shows the text.
        return null;
    }
}
