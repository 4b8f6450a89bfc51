package com.solrovia.playfi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A later launch (EULA and intro done) goes straight to the search and then to the home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaterLaunchTest {

    private final StandInNetwork network = new StandInNetwork();

    @After
    public void tearDown() {
        network.stop();
    }

    @Test
    public void laterLaunchGoesStraightToTheSearchAndTheHome() throws Exception {
        MainActivityStartupTest.startSpeakers(network, "127.0.1.11", "127.0.1.12");
        StartApp.launchedBefore();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        List<String> screens = new ArrayList<>();
        // Records each screen MainActivity shows in its container, in order.
        main.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fragments, Fragment fragment, Bundle state) {
                        if (fragment.getId() == R.id.container) {
                            screens.add(fragment.getTag());
                        }
                    }
                }, false);
        main.setup();

        MainActivityStartupTest.assertHomeListsTheSpeakers(main.get());
        // The presets' one-time migration (PresetMigrationFragment) may run beside; it is not a start-up screen.
        screens.remove("com.solrovia.playfi.preset.preset_migration_fragment");
        assertEquals(Arrays.asList("ModuleFragment", "startup.LoadingFragment"), screens);
    }
}
