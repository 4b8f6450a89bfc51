package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.speaker.HomeTestSupport;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the music services' screen tests share: the current zone paired with a stand-in speaker,
 * the service's activity opened as the home screen opens it (or from the home itself, through
 * the source browser's tile), and the rows of the list it shows.
 */
public abstract class MusicServiceScreenTest {

    protected LoopbackSpeaker speaker;
    protected FragmentActivity activity;
    private DeviceGroup device;
    private ActivityController<? extends FragmentActivity> controller;
    private StandInNetwork network;
    /** The home, the source browser and the service's activity that openFromTile opened. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected void pairSpeaker(String address) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        speaker = LoopbackSpeaker.start(address);
        final ZoneId zone = AppSession.getInstance().getCurrentZone();
        speaker.pair(zone);
        idle();
        device = SdkTestSupport.waitFor(() -> PlayFiController.getInstance().getZoneDevice(zone), 15000);
    }

    @After
    public void stopSpeaker() {
        if (speaker != null) {
            speaker.stop();
        }
        if (network != null) {
            for (ActivityController<?> screen : opened) {
                screen.pause().stop().destroy();
            }
            PlayerManager.getInstance().releaseAll();
            WebServerFacade.getInstance().stop(RuntimeEnvironment.getApplication());
            PlayFiController.getInstance().shutdown();
            network.stop();
        }
        AudioStreamServer.stop();
    }

    /**
     * As the user opens the service: the home with a stand-in speaker "Porch" on the address, the
     * speaker picked › Next, and the source browser's tile (its text's string id); the service's
     * activity it starts.
     */
    protected void openFromTile(String address, int tile, Class<? extends FragmentActivity> activityClass) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        network = new StandInNetwork();
        StandInSpeaker porch = network.addSpeaker("C0D1E2F3A011", "Porch", address);
        network.start();
        ActivityController<MainActivity> home = HomeTestSupport.startHome(1);
        opened.add(home);
        HomeTestSupport.playTo(home, "Porch", porch);
        Intent launch = HomeTestSupport.openTile(home, home.get().getString(tile), opened);
        controller = Robolectric.buildActivity(activityClass, launch).setup();
        opened.add(controller);
        activity = controller.get();
        idle();
    }

    /** Opens the service's activity with the zone's speaker, as the home screen launches it. */
    protected void open(Class<? extends FragmentActivity> activityClass) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", device);
        intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", new ArrayList<>(Collections.singletonList(device)));
        controller = Robolectric.buildActivity(activityClass, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Closes the service's activity, as the user leaves it: a later test's broadcasts reach none of its receivers. */
    protected void close() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper while the background tasks answer. */
    protected void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The fragment on top of the activity's screen. */
    protected Fragment shown() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** The titles of the shown list's rows; a row with the title click is tapped. */
    protected List<String> rows(String click) throws InterruptedException {
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ListItem2) {
                String title = String.valueOf(((ListItem2) list.getAdapter().getItem(i)).getTitle());
                titles.add(title);
                if (title.equals(click)) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                    idle();
                }
            }
        }
        return titles;
    }

    /**
     * Taps the now-playing screen's control once it takes taps (half a second after any earlier
     * tap, as the controls' debounce needs); the position (ms) of the seek command the speaker
     * then receives, its seeks-th (0 for the first) since pairing.
     */
    protected int seekOnTapping(AbstractNowPlayingFragment nowPlaying, AbstractNowPlayingFragment.PlaybackControl control, int seeks) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SdkTestSupport.waitFor(() -> {
            idle();
            View button = nowPlaying.getControlView(control);
            return button.isEnabled() ? button : null;
        }, 15000).performClick();
        return SdkTestSupport.waitFor(() -> {
            List<String> seekCommands = new ArrayList<>();
            for (String command : speaker.speaker().getReceived()) {
                if (command.startsWith("18 ")) {
                    seekCommands.add(command.substring(3));
                }
            }
            return seekCommands.size() > seeks ? Integer.valueOf(seekCommands.get(seeks)) : null;
        }, 15000);
    }

    /** Types the user name and password into the shown sign-in form and taps its sign-in button. */
    protected void signIn(String username, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.username_edittext)).setText(username);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.button1).performClick();
        idle();
    }
}
