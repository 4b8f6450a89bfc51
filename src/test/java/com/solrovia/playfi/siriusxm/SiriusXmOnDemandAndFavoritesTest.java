package com.solrovia.playfi.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.favorites.FavoriteChannelsFragment;
import com.solrovia.playfi.siriusxm.nowplaying.EpisodeFragment;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiSiriusXMSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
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

/** A SiriusXM subscriber's on-demand shows and favourites, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiriusXmOnDemandAndFavoritesTest {

    private LoopbackSpeaker speaker;
    private ActivityController<SiriusXmActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiSiriusXMSDKJNI.reset();
        ShadowPlayFiSiriusXMSDKJNI.setSubscribed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        speaker = LoopbackSpeaker.start("127.0.30.3");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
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

    private static List<String> titles(Fragment fragment) throws Exception {
        ItemListFragment list = (ItemListFragment) fragment;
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

    private Fragment open(Fragment fragment, String title) throws Exception {
        int position = titles(fragment).indexOf(title);
        ListView view = ((ItemListFragment) fragment).getListView();
        view.performItemClick(null, position + view.getHeaderViewsCount(), position);
        return top(fragment);
    }

    private Fragment mainMenu() throws Exception {
        controller = Robolectric.buildActivity(SiriusXmActivity.class).setup();
        Fragment login = top(null);
        View form = login.getView();
        ((EditText) form.findViewById(R.id.username_edittext)).setText(ShadowPlayFiSiriusXMSDKJNI.getUsername());
        ((EditText) form.findViewById(R.id.password_edittext)).setText(ShadowPlayFiSiriusXMSDKJNI.getPassword());
        form.findViewById(R.id.button1).performClick();
        return top(login);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void anOnDemandEpisodeOfAChannelsShowPlays() throws Exception {
        Fragment byChannel = open(open(mainMenu(), "Shows and on demand"), "Shows by channel");
        Fragment shows = open(byChannel, "Hits One");
        assertEquals(List.of("Morning Mix"), titles(shows));
        Fragment episodes = open(shows, "Morning Mix");
        assertEquals(List.of("Morning Mix: Monday", "Morning Mix: Tuesday"), titles(episodes));
        open(episodes, "Morning Mix: Monday");

        assertTrue(SdkTestSupport.waitFor(() -> top(null) instanceof EpisodeFragment ? true : null, 10000));
        assertEquals(MediaSourceType.SIRIUSXM_EPISODE, PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0));
    }

    @Test
    public void theAccountsFavoriteChannelIsListedAndPlays() throws Exception {
        open(mainMenu(), "Favorites");
        FavoriteChannelsFragment channels = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return find(controller.get().getSupportFragmentManager(), FavoriteChannelsFragment.class);
        }, 10000);
        assertEquals(List.of("Rock 99"), titles(channels));
        int position = 0;
        channels.getListView().performItemClick(null, position + channels.getListView().getHeaderViewsCount(), position);

        assertTrue(SdkTestSupport.waitFor(() -> top(null) instanceof LiveChannelFragment ? true : null, 10000));
        assertEquals("Rock 99", PlayerManager.getInstance().getPlayableSong(ZoneId.ZONE_0).getSongName());
    }
}
