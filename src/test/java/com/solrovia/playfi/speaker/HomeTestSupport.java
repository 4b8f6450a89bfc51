package com.solrovia.playfi.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the home (MainActivity) as a returning user sees it, on loopback Wi-Fi with the stand-in
 * speakers running: the EULA, intro, partner screens and preset migration are behind them.
 */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static ActivityController<MainActivity> startHome() throws Exception {
        return startHome(2);
    }

    /** The home once its start panel lists the number of speakers. */
    public static ActivityController<MainActivity> startHome(int speakers) throws Exception {
        // A new process starts with no zone cards registered.
        ModuleRegistry.getInstance().reset();
        Context context = RuntimeEnvironment.getApplication();
        SdkTestSupport.loopbackWifi();
        AppScreens.returningUser();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("com.solrovia.playfi.preset.migration.versionKey", 2).commit();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        SdkTestSupport.waitFor(() -> speakerRows(home.get()).size() >= speakers ? true : null, 15000);
        return home;
    }

    /** The speaker names the start panel's speaker list shows. */
    static List<String> speakerRows(MainActivity activity) {
        List<String> names = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.speaker_static_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.list_checkbox1) != null) {
                names.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Ticks the speaker in the start panel's list and presses Next; returns once the stand-in
     * speaker is paired with the phone and the home (resumed again) shows the zone's card.
     */
    public static void playTo(ActivityController<MainActivity> home, String name, StandInSpeaker speaker) throws Exception {
        MainActivity activity = home.get();
        ViewGroup list = activity.findViewById(R.id.speaker_static_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text1);
            if (label != null && name.contentEquals(label.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        idle();
        activity.findViewById(R.id.next_button).performClick();
        SdkTestSupport.waitFor(() -> speaker.getPairedWith() != null ? true : null, 15000);
        SdkTestSupport.waitFor(() -> ModuleRegistry.getInstance().getModuleState(ModuleRegistry.describeZone(
                com.solrovia.playfi.sdk.controller.ZoneId.ZONE_0)) == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE ? true : null, 15000);
        home.pause().resume();
        idle();
    }

    /**
     * After playTo: the source browser the home opened, its tile with the text tapped; returns the
     * intent of the screen the tile starts (the caller builds it, as Android would, and closes
     * the source browser, added to opened, when done).
     */
    public static Intent openTile(ActivityController<MainActivity> home, String tile,
            List<ActivityController<?>> opened) throws Exception {
        Intent browser = SdkTestSupport.waitFor(() -> shadowOf(home.get()).getNextStartedActivity(), 15000);
        ActivityController<SourceBrowserActivity> browserController = Robolectric.buildActivity(SourceBrowserActivity.class, browser).setup();
        opened.add(browserController);
        SourceBrowserActivity sources = browserController.get();
        idle();
        RecyclerView grid = sources.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tile.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        idle();
        return shadowOf(sources).getNextStartedActivity();
    }

    static View card(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.module_holder)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
