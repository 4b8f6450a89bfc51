package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.LocalMusicTest;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.stubs.media.StandInMediaStore;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs of the home: the add menu's headphones and extra volume control entries, the start panel's
 * list/grid toggle and its critical listening info, add zone, and the zone card's "Save as preset":
 * the "Saved" card shows, and the preset is stored and listed on the presets page; the zone card's
 * next and previous buttons move the zone's songs on and back, and its play/pause button pauses them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D32801", "Kitchen", "127.0.28.1");
        network.addSpeaker("A0B1C2D32802", "Lounge", "127.0.28.2");
        network.start();
        home = HomeTestSupport.startHome();
    }

    @After
    public void tearDown() {
        // Zone playback is stopped before the SDK shuts down, so a station or queue started by one
        // test does not carry into the next test's PlayerManager state.
        PlayerManager.getInstance().stop(ZoneId.ZONE_0);
        SdkTestSupport.stopSdk();
        // The vTuner and audio stream servers are static, so they are reset on every teardown even
        // in tests that never started them.
        VtunerServer.reset();
        AudioStreamServer.stop();
        network.stop();
    }

    @Test
    public void headphonesOpenTheHeadFiStorePageOrTheApp() throws Exception {
        addMenu("Headphones");
        // With no Head-Fi package installed, the entry starts a Play Store details intent for that
        // package id.
        assertEquals("market://details?id=com.solrovia.headfi", shadowOf(home.get()).getNextStartedActivity().getDataString());

        // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report
        // Head-Fi as installed, so the same entry now launches the app's component instead of the
        // store page.
        ComponentName headFi = new ComponentName("com.solrovia.headfi", "com.solrovia.headfi.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(headFi);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(headFi, launcher);
        addMenu("Headphones");
        assertEquals(headFi, shadowOf(home.get()).getNextStartedActivity().getComponent());
    }

    @Test
    public void extraVolumeControlAddsTheOtherSourcesCard() throws Exception {
        ViewGroup cards = home.get().findViewById(R.id.module_holder);
        // The card count is taken before the menu tap; the poll below needs at least one more
        // card, not a fixed total.
        int before = cards.getChildCount();
        addMenu("Volume control");

        // The entry stores a boolean preference under this key, checked at once before any card
        // appears.
        assertTrue(AppSession.getInstance().getBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false));
        // The extra card is added asynchronously, so each poll idles the main looper before
        // recounting.
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return cards.getChildCount() > before ? true : null;
        }, 15000);
    }

    @Test
    public void theToggleSwitchesThePresetsPageBetweenCardsAndList() {
        PresetFragment presets = find(home.get().getSupportFragmentManager().getFragments(), PresetFragment.class);
        // The presets page starts as a staggered grid; each click of the toggle swaps the layout
        // manager, so two clicks return it to the grid.
        assertTrue(list(presets).getLayoutManager() instanceof StaggeredGridLayoutManager);

        home.get().findViewById(R.id.list_to_grid_vice_versa).performClick();
        HomeTestSupport.idle();
        assertTrue(list(presets).getLayoutManager() instanceof LinearLayoutManager);
        home.get().findViewById(R.id.list_to_grid_vice_versa).performClick();
        HomeTestSupport.idle();
        assertTrue(list(presets).getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void theSpeakersHeaderShowsCriticalListeningInfo() {
        ViewGroup rows = home.get().findViewById(R.id.speaker_static_list);
        // Every row labelled with the Speakers string gets its imageButton2 clicked, which opens
        // the critical listening dialog.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.text1);
            if (label != null && app.getString(R.string.Speakers).contentEquals(label.getText())) {
                rows.getChildAt(i).findViewById(R.id.imageButton2).performClick();
            }
        }
        HomeTestSupport.idle();
        // find searches child fragment managers too, since the dialog fragment may not sit at the
        // activity's top level.
        DialogFragment info = find(home.get().getSupportFragmentManager().getFragments(), CriticalListeningDialogFragment.class);
        assertTrue(info.getDialog().isShowing());

        info.getDialog().findViewById(R.id.button).performClick();
        HomeTestSupport.idle();
        // The dialog's button dismisses the fragment, so it is no longer added to any manager.
        assertFalse(info.isAdded());
    }

    @Test
    public void addZoneAddsAZoneCard() throws Exception {
        // zoneCards counts ZoneModule entries in ModuleFragment's module map rather than views,
        // and the poll waits for that count to grow.
        int before = zoneCards();
        addMenu("Add zone");
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return zoneCards() > before ? true : null;
        }, 15000);
    }

    @Test
    public void savingTheZonesStationAsAPresetStoresItAndListsItOnThePresetsPage() throws Exception {
        // Pairing Kitchen first gives ZONE_0 a speaker; the station started below plays to that
        // zone.
        HomeTestSupport.playTo(home, "Kitchen", network.speaker("A0B1C2D32801"));
        // The zone plays a station, as the source browser's vTuner screens start it.
        VtunerServer.start();
        // The facade is a singleton; initialize and loadTopLevelItems run before search, against
        // the loopback VtunerServer started above.
        VTunerFacade vtuner = VTunerFacade.getInstance();
        vtuner.initialize(app, R.string.Favorites);
        vtuner.loadTopLevelItems();
        // Only the first VtunerStation in the "jazz" results is played; other item types are
        // skipped.
        for (Object item : vtuner.search("jazz", false)) {
            if (item instanceof VtunerStation) {
                vtuner.playStation((VtunerStation) item, ZoneId.ZONE_0);
                break;
            }
        }
        // Waits until the zone's source is vTuner radio and it has a song, since the save option
        // needs something playing.
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0) == MediaSourceType.VTUNER_RADIO
                && PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0) != null ? true : null, 10000);

        // The zone card's menu › Save as preset.
        View menuButton = SdkTestSupport.waitFor(() -> {
            // The card's menu button can appear late, so the poll idles and returns it only once
            // it is shown.
            HomeTestSupport.idle();
            View button = HomeTestSupport.card(home.get()).findViewById(R.id.context_menu_button);
            return button != null && button.isShown() ? button : null;
        }, 15000);
        menuButton.performClick();
        HomeTestSupport.idle();
        // The menu opens as a popup window whose content view is a ListView; every entry whose
        // view shows the text is clicked through performItemClick.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppScreens.shows(items.getChildAt(i), "Save as preset")) {
                items.performItemClick(items.getChildAt(i), i, 0);
            }
        }
        HomeTestSupport.idle();

        DialogFragment card = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("speaker.SavePresetDialogFragment");
        // The "Saved" card's text1 carries the zone's speaker name.
        assertEquals("Kitchen", ((TextView) card.getDialog().findViewById(R.id.text1)).getText().toString());
        assertEquals(Arrays.asList("Loopback Jazz"), SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            // Room rejects queries on the main thread by default, so the DAO is called on a
            // one-off executor with a 5-second limit. An empty list returns null, so the outer
            // poll keeps retrying until the preset is stored.
            java.util.List<String> names = Executors.newSingleThreadExecutor().submit(() ->
                    PresetRoomDatabase.getInstance(app).presetDao().getPresetsForType(0)).get(5, TimeUnit.SECONDS)
                    .stream().map(PresetRecord::getPresetName).collect(Collectors.toList());
            return names.isEmpty() ? null : names;
        }, 15000));
        // The presets page reloads on its own; the poll waits until its RecyclerView shows the
        // saved station's name.
        PresetFragment presets = find(home.get().getSupportFragmentManager().getFragments(), PresetFragment.class);
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return AppScreens.shows(list(presets), "Loopback Jazz") ? true : null;
        }, 15000);
    }

    @Test
    public void nextPreviousAndPauseOnTheZoneCardReachTheZonesSongs() throws Exception {
        // install replaces the media store the library reads, so only the two songs added here are
        // found.
        StandInMediaStore store = StandInMediaStore.install();
        File music = new File(app.getFilesDir(), "Music");
        music.mkdirs();
        // Two songs of half a minute each, so neither ends by itself during the test.
        store.addSong("Tide Pool", "Ada Lark", "Shorelines", "Folk", 1, LocalMusicTest.wav(new File(music, "tide.wav"), 176400 * 30));
        store.addSong("Salt Road", "Ada Lark", "Shorelines", "Folk", 2, LocalMusicTest.wav(new File(music, "salt.wav"), 176400 * 30));
        HomeTestSupport.playTo(home, "Kitchen", network.speaker("A0B1C2D32801"));
        // The zone plays the album, as the Music tile's Songs tab starts it.
        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        library.refresh(ZoneId.ZONE_0);
        // The single album's songs are queued from index 0, so Tide Pool, track 1, should play
        // first.
        library.playQueue(library.getSongsByAlbum(library.getAlbums(true).get(0).getAlbumId()), 0, true, ZoneId.ZONE_0);
        View card = HomeTestSupport.card(home.get());

        // The forward button is returned only once it is shown and Tide Pool is playing, so the
        // click acts on the first song.
        View next = SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            View button = card.findViewById(R.id.forward_button);
            return button.isShown() && "Tide Pool".equals(playing()) ? button : null;
        }, 15000);
        next.performClick();
        SdkTestSupport.waitFor(() -> "Salt Road".equals(playing()) ? true : null, 15000);
        // The buttons take clicks again once the debounce has passed.
        HomeTestSupport.idle();
        // Previous returns to Tide Pool; the poll also requires playback, so the pause check below
        // starts from a playing zone.
        card.findViewById(R.id.previous_button).performClick();
        SdkTestSupport.waitFor(() -> "Tide Pool".equals(playing()) && PlayerManager.getInstance().isPlaying(ZoneId.ZONE_0) ? true : null, 15000);
        // Play/pause pauses the streaming zone.
        card.findViewById(R.id.play_pause_button).performClick();
        SdkTestSupport.waitFor(() -> PlayerManager.getInstance().isPaused(ZoneId.ZONE_0) ? true : null, 15000);
    }

    /**
     * Returns null when the zone has no song, so the callers' equals checks fail instead of
     * throwing.
     */
    private static String playing() {
        SongMetadata song = PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0);
        return song == null ? null : song.getSongName();
    }

    /** The home's zone cards. */
    private int zoneCards() {
        // Reads the fragment's modules map directly and counts its ZoneModule values; any other
        // module type adds zero.
        ModuleFragment modules = (ModuleFragment) home.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment");
        int count = 0;
        for (Object module : modules.modules.values()) {
            count += module instanceof ZoneModule ? 1 : 0;
        }
        return count;
    }

    /** Opens the home's add menu and taps the entry of that title. */
    private void addMenu(String title) {
        // Opens the menu through the activity shadow, then reads the latest popup. A title that
        // matches nothing clicks nothing and fails nowhere here; one that matches several rows
        // clicks each of them.
        shadowOf(home.get()).clickMenuItem(R.id.action_add);
        HomeTestSupport.idle();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppScreens.shows(items.getChildAt(i), title)) {
                items.performItemClick(items.getChildAt(i), i, 0);
            }
        }
        HomeTestSupport.idle();
    }

    /**
     * Returns the first RecyclerView AppScreens.findView locates in the fragment's view.
     */
    private static RecyclerView list(Fragment fragment) {
        return AppScreens.findView(fragment.getView(), RecyclerView.class);
    }

    /**
     * Searches depth first: a fragment that is not of the type has its child fragments searched
     * before its next sibling. Null means no match anywhere.
     */
    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
