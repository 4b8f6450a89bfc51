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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Jobs of the home: the add menu's headphones and extra volume control entries, the start panel's
 * list/grid toggle and its critical listening info, and the "Saved" card of a saved preset.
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
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void headphonesOpenTheHeadFiStorePageOrTheApp() throws Exception {
        addMenu("Headphones");
        assertEquals("market://details?id=com.solrovia.headfi", shadowOf(home.get()).getNextStartedActivity().getDataString());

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
        int before = cards.getChildCount();
        addMenu("Volume control");

        assertTrue(AppSession.getInstance().getBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false));
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return cards.getChildCount() > before ? true : null;
        }, 15000);
    }

    @Test
    public void theToggleSwitchesThePresetsPageBetweenCardsAndList() {
        PresetFragment presets = find(home.get().getSupportFragmentManager().getFragments(), PresetFragment.class);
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
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.text1);
            if (label != null && app.getString(R.string.Speakers).contentEquals(label.getText())) {
                rows.getChildAt(i).findViewById(R.id.imageButton2).performClick();
            }
        }
        HomeTestSupport.idle();
        DialogFragment info = find(home.get().getSupportFragmentManager().getFragments(), CriticalListeningDialogFragment.class);
        assertTrue(info.getDialog().isShowing());

        info.getDialog().findViewById(R.id.button).performClick();
        HomeTestSupport.idle();
        assertFalse(info.isAdded());
    }

    @Test
    // Keeps Robolectric's clock: the card's countdown sleeps on a worker thread, and with a real
    // wait there the card was not seen to close.
    @Config(shadows = ShadowPausedSystemClock.class)
    public void aSavedPresetShowsTheSavedCardThenCloses() throws Exception {
        // The action of a now-playing screen's "save preset", as the home's receiver takes it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solrovia.playfi.speaker.show_saved_preset_dialog")
                .putExtra("audio_content_source_enum", MediaSourceType.VTUNER_RADIO).putExtra("album_art_url_string", "")
                .putExtra("title_text_string", "Morning Jazz").putExtra("sub_text_string", "Kitchen"));
        HomeTestSupport.idle();
        DialogFragment card = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("speaker.SavePresetDialogFragment");
        assertEquals("Kitchen", ((TextView) card.getDialog().findViewById(R.id.text1)).getText().toString());

        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return card.getDialog() != null && card.getDialog().findViewById(R.id.preset_saved).getVisibility() == View.VISIBLE ? true : null;
        }, 15000);
        SdkTestSupport.waitFor(() -> {
            HomeTestSupport.idle();
            return card.isAdded() ? null : true;
        }, 15000);
    }

    /** Opens the home's add menu and taps the entry of that title. */
    private void addMenu(String title) {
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

    private static RecyclerView list(Fragment fragment) {
        return AppScreens.findView(fragment.getView(), RecyclerView.class);
    }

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
