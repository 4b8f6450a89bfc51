package com.solrovia.playfi.setup.caprica;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.stubs.speaker.StandInSpeaker;
import com.solrovia.playfi.widget.BaseListFragment4;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The set-up's last step, naming the new speaker (SetupRenameFragment, a listed room name or
 * Custom name): the rename command stays behind its placeholder key, so the speaker keeps its
 * name, the user is told the change failed and set-up returns to the home instead of going on to
 * its success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CapricaNameScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInNetwork network = new StandInNetwork();
    private StandInSpeaker speaker;

    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
        network.stop();
    }

    @Test
    public void aCustomNameIsRefusedAndTheSpeakerKeepsItsName() throws Exception {
        CapricaSetupActivity activity = offerForNaming();
        pickRoom(activity, app.getString(R.string.Custom_Name));
        EditText name = shown(activity, "SetupCustomNameFragment").getView().findViewById(R.id.edittext);
        name.setText("Den");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertRefused(activity);
    }

    @Test
    public void aListedNameIsRefusedAndTheSpeakerKeepsItsName() throws Exception {
        CapricaSetupActivity activity = offerForNaming();
        pickRoom(activity, app.getString(R.string.Rename_Default_Kitchen));
        assertRefused(activity);
    }

    @Test
    public void aReservedCharacterIsDroppedFromACustomName() throws Exception {
        CapricaSetupActivity activity = offerForNaming();
        pickRoom(activity, app.getString(R.string.Custom_Name));
        EditText name = shown(activity, "SetupCustomNameFragment").getView().findViewById(R.id.edittext);
        name.setText("De#n");

        assertEquals("Den", name.getText().toString());
    }

    /** The search screen, once it finds the new speaker, offers it for naming. */
    private CapricaSetupActivity offerForNaming() throws Exception {
        speaker = network.addSpeaker("0a1a2b3c2921", "Play-Fi Device 1A2B3C", "127.0.29.21");
        network.start();
        SdkTestSupport.startSdk();
        SetupFacade.getInstance().initialize(app);
        CapricaSetupActivity activity = Robolectric.buildActivity(CapricaSetupActivity.class).setup().get();
        Intent found = new Intent("com.solrovia.playfi.setup.caprica.rename_fragment");
        found.putExtra("DeviceToSetup", SdkTestSupport.findDevice(ZoneId.ZONE_0, "Play-Fi Device 1A2B3C"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(found);
        run(1000);
        return activity;
    }

    private void pickRoom(CapricaSetupActivity activity, String title) {
        ListView rooms = ((BaseListFragment4) shown(activity, "SetupRenameFragment")).getListView();
        for (int i = 0; i < rooms.getCount(); i++) {
            Object item = rooms.getAdapter().getItem(i);
            if (item instanceof ListItem2 && ((ListItem2) item).getTitle().toString().startsWith(title)) {
                rooms.performItemClick(rooms.getAdapter().getView(i, null, rooms), i, i);
            }
        }
        run(1000);
    }

    /** The rename stays behind its placeholder key: the user is told, and set-up returns home. */
    private void assertRefused(CapricaSetupActivity activity) throws Exception {
        String toast = SdkTestSupport.waitFor(() -> {
            run(100);
            return ShadowToast.getTextOfLatestToast();
        }, 20000);
        // "Name change failed" (or "Wi-Fi is off" while no speaker search runs).
        assertTrue(toast, toast.equals(app.getString(R.string.Name_Change_Failed)) || toast.equals(app.getString(R.string.WiFi_is_Off)));
        assertEquals("Play-Fi Device 1A2B3C", speaker.getName());
        // Set-up returns to the home, not on to its success screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment shown(CapricaSetupActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
