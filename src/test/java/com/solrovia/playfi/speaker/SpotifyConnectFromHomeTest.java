/*
 * Checks that the Spotify Connect item in the home's add menu opens SpotifyActivity, and that this
 * screen's open button then starts an activity in the Spotify package. setUp starts a network with
 * one speaker and registers, in Robolectric's package manager, a package that has an activity with
 * a MAIN/LAUNCHER filter. tearDown stops the SDK and then the network after every test, so neither
 * carries into the next one.
 */
package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Spotify Connect from the home's add menu: the app chooses no Spotify target itself; with the
 * Spotify app installed, its connect screen hands the user to that app (where the user signs in
 * and picks the speaker).
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyConnectFromHomeTest {

    /**
     * Package that the connect screen must launch; setUp registers it, and the last assertion
     * compares the started intent's package with it.
     */
    private static final String SPOTIFY = "com.spotify.music";
    private StandInNetwork network;

    @Before
    public void setUp() throws Exception {
        network = new StandInNetwork();
        // The only speaker on the network.
        network.addSpeaker("A0B1C2D32203", "Kitchen", "127.0.22.3");
        network.start();
        // the Spotify app is installed
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = SPOTIFY;
        packages.installPackage(spotify);
        // A PackageInfo alone declares no activity, so one is added with a MAIN/LAUNCHER filter; a
        // query for the package's launcher activity then finds it.
        ComponentName launcher = new ComponentName(SPOTIFY, SPOTIFY + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void spotifyConnectOpensTheSpotifyApp() throws Exception {
        // the home with its one stand-in speaker
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);

        // "+" in the home's toolbar opens the add menu; its Spotify Connect item
        assertTrue(shadowOf(home.get()).clickMenuItem(R.id.action_add));
        // The test builds its own PopupMenu from the add-menu resource, anchored on the toolbar
        // action, and passes that menu's Spotify Connect item straight to a ModuleMenuItemListener
        // for the home's ModuleFragment; the popup itself is never shown.
        ModuleFragment modules = (ModuleFragment) home.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment");
        PopupMenu add = new PopupMenu(home.get(), home.get().findViewById(R.id.action_add));
        add.inflate(R.menu.module_fragment_add_menu);
        new ModuleMenuItemListener(modules).onMenuItemClick(add.getMenu().findItem(R.id.action_spotify_connect));
        // Runs posted work, so the start of the connect screen gets recorded.
        HomeTestSupport.idle();

        // Returns the next recorded start, so this fails if some other activity was started first.
        Intent connect = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SpotifyActivity.class.getName(), connect.getComponent().getClassName());
        // Builds the screen from the recorded intent, so it gets whatever extras the home put in
        // it.
        SpotifyActivity screen = Robolectric.buildActivity(SpotifyActivity.class, connect).setup().get();
        HomeTestSupport.idle();
        TextView open = screen.findViewById(R.id.button1);
        // The button must show the Spotify_Open label before it is clicked.
        assertEquals(screen.getString(R.string.Spotify_Open), open.getText().toString());
        open.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Only the package is compared; any activity in it passes.
        assertEquals(SPOTIFY, started.getComponent().getPackageName());
    }
}
