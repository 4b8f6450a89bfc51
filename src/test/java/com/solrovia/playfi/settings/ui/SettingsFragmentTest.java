/*
 * Opens MainActivity under Robolectric with two speakers discovered, waits for the home
 * ModuleFragment, opens Settings from the menu, and clicks rows by their displayed title. Rows
 * that show a fragment of MainActivity are checked by the container fragment's tag and then backed
 * out of; rows that start an activity are checked by the component of the next started intent. The
 * run helper advances the main looper in 100 ms steps, and every test starts with the network up
 * and the SDK started, both of which tearDown stops.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.alexa.ui.AlexaActivity;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings screen, opened from the home's menu with two speakers on the network: it lists its
 * rows, and each row opens its screen (a screen of MainActivity, an activity, or the update check).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInNetwork network;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        network.addSpeaker("A0B1C2D30041", "Kitchen", "127.0.3.41");
        network.addSpeaker("A0B1C2D30042", "Den", "127.0.3.42");
        network.start();
        SdkTestSupport.startSdk();
        AppScreens.returningUser();
        // Both speakers are found in zone 0 before the activity is built, so the Settings screen
        // opens with them known.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Den");
    }

    @After
    public void tearDown() {
        if (activity != null) {
            activity.finish();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        openSettings();
        ListView rows = ((SettingsFragment) shown()).getListView();
        assertTrue(titles(rows).containsAll(List.of(title(R.string.Set_Up_PlayFi_Device), title(R.string.Rename),
                title(R.string.Music_Services), title(R.string.Stereo_Pairs), title(R.string.About))));

        // Each pair is a row title's resource id and either the expected fragment tag (a String)
        // or an activity class; the type of the second element decides which check the loop
        // applies.
        Object[][] screens = {
                {R.string.Rename, "RenameSelectDeviceFragment"}, {R.string.Music_Services, "MusicServiceFragment"},
                {R.string.Hardware_Presets, "preset.ui.HardwarePresetFragment"}, {R.string.Speaker_Groups, "PlayFiGroupsFragment"},
                {R.string.Stereo_Pairs, "StereoSelectDeviceFragment"}, {R.string.Surround_Sound, "SurroundSoundListFragment"},
                {R.string.Troubleshooting, "TroubleshootingFragment"}, {R.string.Advanced_Settings, "AdvancedSettingsFragment"},
                {R.string.About, "AboutFragment"},
                {R.string.Set_Up_PlayFi_Device, SetupInstructionsActivity.class}, {R.string.Spotify_Groups, SpotifyActivity.class},
                {R.string.Chromecast_Built_In, ChromecastActivity.class}};
        for (Object[] screen : screens) {
            click((Integer) screen[0]);
            if (screen[1] instanceof String) {
                assertEquals(screen[1], shown().getTag());
                // Going back returns to Settings before the next row, and the assertion below
                // checks this, so every row is clicked from the Settings list.
                activity.onBackPressed();
                run(500);
                assertTrue(shown() instanceof SettingsFragment);
            } else {
                // getNextStartedActivity removes the intent it returns, so each activity row's
                // check sees its own start; these rows leave Settings showing, so no back press is
                // needed.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            }
        }

        // The speakers' software is up to date.
        click(R.string.Philips_Update_System);
        // The update-system row shows its answer as a toast rather than opening a screen.
        assertEquals(context.getString(R.string.Software_Up_To_Date_Verbose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onAnAmazonDeviceTheAlexaRowOpensAlexa() throws Exception {
        // The manufacturer is set before openSettings builds the activity, so the Settings list is
        // built with that value in place.
        ShadowBuild.setManufacturer("Amazon");
        openSettings();

        click(R.string.Amazon_Alexa);

        assertEquals(AlexaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void openSettings() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Allows up to 15 s of looper time in 500 ms steps, with a 200 ms real sleep each round so
        // background threads can post; wall time therefore runs longer than the counter.
        for (int waited = 0; waited < 15000 && !"ModuleFragment".equals(shown().getTag()); waited += 500) {
            run(500);
            Thread.sleep(200);
        }
        assertEquals("ModuleFragment", shown().getTag());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        run(500);
        assertTrue(shown() instanceof SettingsFragment);
    }

    private void click(int title) {
        ListView rows = ((SettingsFragment) shown()).getListView();
        // The position counts header views, since titles reads every adapter position, so the same
        // index works for getView and performItemClick.
        int position = titles(rows).indexOf(title(title));
        // A fresh row view (null convertView) is built for the click; the id passed is 0.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        run(1000);
    }

    private Fragment shown() {
        // The fragment in the container is the screen being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String title(int id) {
        return context.getString(id);
    }

    /** The rows' titles by list position (header views included). */
    private static List<String> titles(ListView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(firstText(rows.getAdapter().getView(i, null, rows)));
        }
        return titles;
    }

    /**
     * Depth-first: a TextView returns its text even if empty, while a parent skips empty or null
     * children and goes on to the next.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Idles in 100 ms slices, so ms is rounded up to a multiple of 100: run(150) idles 200 ms.
     */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
