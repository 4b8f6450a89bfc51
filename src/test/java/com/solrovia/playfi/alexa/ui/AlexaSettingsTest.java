package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Settings › Amazon Alexa: the Alexa screen lists the speakers with Alexa, a speaker's Alexa
 * settings show the language the speaker reports, and its sounds screen lists the three sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaSettingsTest {

    /** DeviceInfo's capability bits: 16 Alexa Voice Service on board, 31 signed in to Alexa. */
    private static final long SIGNED_IN_ALEXA_SPEAKER = (1L << 16) | (1L << 31);

    /**
     * Created and started in setUp, stopped in tearDown.
     */
    private StandInNetwork network;
    /**
     * Stays null until the test builds the activity, so tearDown checks it before closing it.
     */
    private ActivityController<AlexaActivity> controller;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppScreens.appRunning();
        network = new StandInNetwork();
        StandInSpeaker kitchen = network.addSpeaker("A0B1C2D30061", "Kitchen", "127.0.5.61");
        // Set before start(), so the speaker's first answers already carry both bits.
        kitchen.setCapabilities(SIGNED_IN_ALEXA_SPEAKER);
        network.addSpeaker("A0B1C2D30062", "Garage", "127.0.5.62");
        network.start();
        SdkTestSupport.startSdk();
        // Both lookups wait for the SDK to know the speaker before the activity is built.
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Kitchen");
        SdkTestSupport.findDevice(ZoneId.ZONE_0, "Garage");
    }

    @After
    public void tearDown() {
        // Guards the case where the test fails before it builds the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void alexaSpeakerOpensItsSettingsWithItsLanguageAndItsSounds() throws Exception {
        controller = Robolectric.buildActivity(AlexaActivity.class).setup();
        AlexaActivity activity = controller.get();

        // Returns only once the list is resumed and has at least one row.
        ItemListFragment alexa = shown(activity, "AlexaFragment");
        // The speaker without Alexa is not listed.
        assertEquals(Collections.singletonList("Kitchen"), titles(alexa));

        click(alexa, "Kitchen");
        ItemListFragment settings = shown(activity, "AlexaSettingsFragment");
        // The language row appears once the speaker has answered with its locale (en-US).
        ListItem2 language = SdkTestSupport.waitFor(() -> {
            for (int i = 0; i < settings.getItemCount(); i++) {
                if (settings.getItem2(i).getAdapter() != null) {
                    return settings.getItem2(i);
                }
            }
            return null;
        }, 15000);
        // Maps the code back to its display name; that name's index in languageNames is the
        // position the dropdown should show.
        CharSequence english = AlexaLanguages.localeCodes.inverse().get("en-US");
        assertEquals(AlexaLanguages.languageNames.indexOf(english), language.getDropdownPosition());
        assertTrue(titles(settings).containsAll(Arrays.asList(
                context.getString(R.string.Alexa_Sounds), context.getString(R.string.Alexa_Sign_Out))));

        click(settings, context.getString(R.string.Alexa_Sounds));
        ItemListFragment sounds = shown(activity, "AlexaSoundsFragment");
        // The list's header row shows its text upper-cased in the default locale, so the expected
        // text is converted the same way.
        assertEquals(Arrays.asList(
                context.getString(R.string.Alexa_Notifications),
                context.getString(R.string.Alexa_Request_Sounds).toUpperCase(Locale.getDefault()),
                context.getString(R.string.Alexa_Request_Sound_Start),
                context.getString(R.string.Alexa_Request_Sound_End)), titles(sounds));
    }

    private static ItemListFragment shown(AlexaActivity activity, String tag) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment that is resumed but has no rows counts as still loading.
            return fragment instanceof ItemListFragment && fragment.isResumed()
                    && ((ItemListFragment) fragment).getItemCount() > 0 ? (ItemListFragment) fragment : null;
        }, 15000);
    }

    /**
     * Rows with a null title are skipped, so the result can be shorter than getItemCount().
     */
    private static List<String> titles(ItemListFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.getItemCount(); i++) {
            CharSequence title = fragment.getItem2(i).getTitle();
            if (title != null) {
                titles.add(title.toString());
            }
        }
        return titles;
    }

    private static void click(ItemListFragment fragment, String title) {
        ListView list = fragment.getListView();
        for (int i = 0; i < fragment.getItemCount(); i++) {
            CharSequence rowTitle = fragment.getItem2(i).getTitle();
            if (rowTitle != null && title.equals(rowTitle.toString())) {
                // ListView counts header views in its positions, so the item index is shifted by
                // them; a new View is passed as the clicked row.
                list.performItemClick(new View(list.getContext()), i + list.getHeaderViewsCount(), i);
                return;
            }
        }
        // The message lists the titles that were found, which shows why the lookup missed.
        throw new AssertionError("no row " + title + " in " + titles(fragment));
    }
}
