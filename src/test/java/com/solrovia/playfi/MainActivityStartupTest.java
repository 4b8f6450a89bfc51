package com.solrovia.playfi;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A first launch of the app (MainActivity.navigateStartupFlow) with two stand-in speakers on
 * loopback Wi-Fi walks the EULA, the intro, the partner screen, the Wi-Fi check and the search to
 * the home, which lists the speakers. Its static helpers serve the other start-up tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartupTest {

    private final StandInNetwork network = new StandInNetwork();

    /** Two stand-in speakers, Kitchen and Study, on these addresses, and loopback Wi-Fi, connected. */
    static void startSpeakers(StandInNetwork network, String first, String second) throws Exception {
        network.addSpeaker("5C0A01" + String.format("%02d", Integer.parseInt(first.substring(first.lastIndexOf('.') + 1))),
                "Kitchen", first);
        network.addSpeaker("5C0A01" + String.format("%02d", Integer.parseInt(second.substring(second.lastIndexOf('.') + 1))),
                "Study", second);
        // The network starts only after both speakers are added, and Wi-Fi is reported as
        // connected only after that.
        network.start();
        StartApp.wifiConnected();
    }

    /**
     * Each of the seconds × 10 rounds moves the main looper on by 100 ms and then sleeps 50 ms of
     * real time, so work on other threads can post results to the looper.
     */
    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void assertHomeListsTheSpeakers(MainActivity activity) throws Exception {
        // waitFor stops on a non-null result, so the lambda returns null until the container's tag
        // is "ModuleFragment"; the wait lasts up to 20000 ms.
        SdkTestSupport.waitFor(() -> "ModuleFragment".equals(shown(activity).getTag()) ? true : null, 20000);
        // Reads every text under the decor view and waits until both speaker names appear; the
        // same text is used as the failure message of the assertion below.
        String texts = SdkTestSupport.waitFor(() -> {
            String all = StartApp.texts(activity.getWindow().getDecorView());
            return all.contains("Kitchen") && all.contains("Study") ? all : null;
        }, 20000);
        assertTrue(texts, texts.contains("Speakers"));
    }

    @After
    public void tearDown() {
        network.stop();
    }

    @Test
    public void firstLaunchWalksEulaIntroWifiAndSearchToTheHome() throws Exception {
        startSpeakers(network, "127.0.1.1", "127.0.1.2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        Fragment eula = shown(main.get());
        assertEquals("startup.EULAFragment", eula.getTag());
        ((CheckBox) eula.getView().findViewById(R.id.privacy_policy_checkbox)).setChecked(true);
        ((CheckBox) eula.getView().findViewById(R.id.terms_and_conditions_checkbox)).setChecked(true);
        eula.getView().findViewById(R.id.button2).performClick();
        idle(1);
        Intent intro = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        // MainActivity is paused and stopped before the intro is built, as it would be when
        // IntroActivity covers it.
        main.pause().stop();
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.button4).performClick();
        // The intent that the intro started is given to MainActivity as a new intent, and the
        // activity is then restarted, started and resumed, which returns it to the foreground.
        main.newIntent(shadowOf(introActivity).getNextStartedActivity()).restart().start().resume();
        idle(1);
        Fragment partner = shown(main.get());
        assertEquals("PhilipsTVSetupFragment", partner.getTag());
        partner.getView().findViewById(R.id.next_button).performClick();

        assertHomeListsTheSpeakers(main.get());
    }
}
