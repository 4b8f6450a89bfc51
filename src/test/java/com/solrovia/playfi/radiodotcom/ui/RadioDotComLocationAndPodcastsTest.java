package com.solrovia.playfi.radiodotcom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.g.PodcastNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiRadioDotComSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Radio.com's location check for a place it does not serve, and a local podcast's episode played. */
@RunWith(RobolectricTestRunner.class)
public class RadioDotComLocationAndPodcastsTest {

    private LoopbackSpeaker speaker;
    private ActivityController<RadioDotComActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiRadioDotComSDKJNI.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent bind = new Intent(app, AsyncTaskExecutorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsyncTaskExecutorService.class),
                Robolectric.buildService(AsyncTaskExecutorService.class, bind).create().get().onBind(bind));
        speaker = LoopbackSpeaker.start("127.0.30.2");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        speaker.stop();
        AudioStreamServer.stop();
    }

    private Fragment top(Class<?> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fm = controller.get().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            Fragment top = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return type.isInstance(top) && top.getView() != null ? top : null;
        }, 10000);
    }

    private static void click(ItemListFragment list, String title) throws Exception {
        int position = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getItemCount(); i++) {
                if (title.equals(String.valueOf(list.getItem2(i).getTitle()))) {
                    return i;
                }
            }
            return null;
        }, 10000);
        ListView view = list.getListView();
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
    }

    @Test
    public void anUnservedLocationShowsTheUnsupportedAlert() throws Exception {
        ShadowPlayFiRadioDotComSDKJNI.setLocationSupported(false);
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();

        TextView message = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        }, 10000);
        assertEquals(controller.get().getString(R.string.RadioDotCom_Location_Unsupported), message.getText().toString());
    }

    @Test
    public void aLocalPodcastsEpisodePlaysToTheSpeaker() throws Exception {
        controller = Robolectric.buildActivity(RadioDotComActivity.class).setup();
        click((ItemListFragment) top(RadioMainMenuFragment.class), "Local podcasts");
        click((ItemListFragment) top(com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment.class), "Harbor Sports Hour");
        click((ItemListFragment) top(com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment.class), "Season Opener");

        assertTrue(top(PodcastNowPlayingFragment.class) != null);
        assertTrue(SdkTestSupport.waitFor(() -> PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0) == null ? null
                : PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongURI(), 10000).endsWith("/radiodotcom/sports-3001.mp3"));
    }
}
