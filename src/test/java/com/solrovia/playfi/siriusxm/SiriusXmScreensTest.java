package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.siriusxm.login.SiriusXmLoginFragment;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.SpeakerProtocol;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * SiriusXM as a user reaches it: the activity opens to its sign-in screen; the stand-in account
 * (trial over) is refused; a subscribed account reaches the main menu, browses the channels and
 * plays one to the stand-in speaker with its now-playing screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the live button measures its text
public class SiriusXmScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<SiriusXmActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        speaker = LoopbackSpeaker.start("127.0.8.3");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SiriusXmManager.getInstance().resetSession();
        speaker.stop();
        AudioStreamServer.stop();
    }

    private Fragment top(Fragment after) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            Fragment top = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return top == after || (top != null && top.getView() == null) ? null : top;
        }, 10000);
    }

    private static List<String> titles(ItemListFragment list) throws Exception {
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getItemCount() > 0 ? true : null;
        }, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(String.valueOf(list.getItem2(i).getTitle()));
        }
        return titles;
    }

    private static void click(ItemListFragment list, String title) throws Exception {
        int position = titles(list).indexOf(title);
        ListView view = list.getListView();
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
    }

    private Fragment signIn() throws Exception {
        controller = Robolectric.buildActivity(SiriusXmActivity.class).setup();
        Fragment login = top(null);
        assertTrue(login instanceof SiriusXmLoginFragment);
        View form = login.getView();
        ((EditText) form.findViewById(R.id.username_edittext)).setText(ShadowPlayFiSiriusXMSDKJNI.getUsername());
        ((EditText) form.findViewById(R.id.password_edittext)).setText(ShadowPlayFiSiriusXMSDKJNI.getPassword());
        form.findViewById(R.id.button1).performClick();
        return login;
    }

    @Test
    public void theUnpaidAccountIsRefusedOnTheSignInScreen() throws Exception {
        Fragment login = signIn();

        TextView status = login.getView().findViewById(R.id.status_text);
        SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return status.getText().length() > 0 ? true : null;
        }, 10000);
        // the service's own message (stand-in account: trial over)
        assertEquals("Your free trial has ended.", status.getText().toString());
        assertSame(login, top(null));
    }

    @Test
    public void aSubscriberBrowsesTheChannelsAndPlaysOne() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        Fragment login = signIn();
        ItemListFragment menu = (ItemListFragment) top(login);
        assertEquals(List.of("Channels", "Shows and on demand", "Favorites", "Settings"), titles(menu));

        click(menu, "Channels");
        ItemListFragment categories = (ItemListFragment) top(menu);
        assertEquals(List.of("All channels", "Pop", "Rock", "Comedy"), titles(categories));
        click(categories, "Pop");
        ItemListFragment channels = (ItemListFragment) top(categories);
        assertTrue(titles(channels).contains("Hits One"));
        click(channels, "Hits One");

        assertTrue(SdkTestSupport.waitFor(() -> top(null) instanceof LiveChannelFragment ? true : null, 10000));
        assertEquals("Hits One", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
    }
}
