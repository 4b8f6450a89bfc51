package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.amazon.ui.login.AmazonCapricaLoginActivity;
import com.solrovia.playfi.iheartradio.ui.login.IHeartRadioCapricaLoginActivity;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.SourceBrowserActivity;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.tidal.ui.login.TidalCapricaLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A speaker asks the phone to sign it in to a music service (command 71: the service, a user
 * name and the service's code payload): the app opens that service's code screen over the screen
 * the user is on; the user opens the service's page with the code, signs in there and comes back,
 * and the speaker gets the sign-in (command 70) while the code screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLoginRequestTest {

    private static final String PAYLOAD = "{\"uri\":\"stand-in.example/code\",\"userCode\":\"K7Q2XD\",\"deviceCode\":\"dc-1\"}";

    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        speaker.stop();
    }

    /** The music sources screen open and the speaker paired to its zone. */
    private ActivityController<SourceBrowserActivity> sources() throws Exception {
        ServiceScreens.device();
        ActivityController<SourceBrowserActivity> sources = Robolectric.buildActivity(SourceBrowserActivity.class,
                new Intent().putExtra("com.solrovia.playfi.speaker.extra.current_zone", ZoneId.ZONE_0)).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.34.1");
        return sources;
    }

    /** The screen of this class that the app started (others, such as the home, are passed over). */
    private static Intent started(Class<?> screen) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        }, 15000);
    }

    /**
     * The speaker's request; the code screen the app starts shows the code and opens the page, the
     * user comes back from it, and the speaker gets command 70: the service, the payload, the user.
     */
    private void signIn(String service, Class<? extends FragmentActivity> screen, String tag, String page) throws Exception {
        sources();
        speaker.speaker().requestServiceLogin(service, "listener", PAYLOAD);
        ActivityController<? extends FragmentActivity> login = Robolectric.buildActivity(screen, started(screen)).setup();
        Fragment code = ServiceScreens.shown(login.get(), tag);
        assertEquals("K7Q2XD", ((TextView) code.getView().findViewById(R.id.code_text)).getText().toString());
        code.getView().findViewById(R.id.button).performClick();
        assertEquals(page, ServiceScreens.openedPage().getDataString());
        login.pause().stop().restart().start().resume();

        String answer = SdkTestSupport.waitFor(() -> speaker.speaker().getReceived().stream()
                .filter(line -> line.startsWith("70 ")).findFirst().orElse(null), 15000);
        assertEquals("70 " + service + " " + PAYLOAD + " listener ", answer);
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void amazonCodeSignInReachesTheSpeaker() throws Exception {
        signIn("Amazon_Track", AmazonCapricaLoginActivity.class, "AmazonCapricaLoginFragment", "https://stand-in.example/code");
    }

    @Test
    public void tidalCodeSignInReachesTheSpeaker() throws Exception {
        signIn("Tidal_Media", TidalCapricaLoginActivity.class, "TidalCapricaLoginFragment", "https://stand-in.example/code");
    }

    @Test
    public void iHeartRadioCodeSignInReachesTheSpeaker() throws Exception {
        signIn("Iheartradio_Live_Radio", IHeartRadioCapricaLoginActivity.class, "IHeartRadioCapricaLoginFragment",
                "https://www.iheart.com/activate/?code=K7Q2XD");
    }

    /** With no screen in front the request waits; the code screen opens once the user is back. */
    @Test
    public void aRequestWhileTheAppIsAwayOpensTheCodeScreenOnReturn() throws Exception {
        ActivityController<SourceBrowserActivity> sources = sources();
        sources.pause();
        speaker.speaker().requestServiceLogin("Amazon_Radio", "listener", PAYLOAD);
        PlayFiApplication app = (PlayFiApplication) RuntimeEnvironment.getApplication();
        SdkTestSupport.waitFor(() -> app.hasPendingLogin ? true : null, 15000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Screens started before the user's return are not the ones this test looks for.
        }

        sources.resume();
        assertFalse(app.hasPendingLogin);
        assertEquals(MediaSourceType.AMAZON_RADIO, started(AmazonCapricaLoginActivity.class)
                .getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra"));
    }
}
