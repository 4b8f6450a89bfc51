/*
 * Follows Settings' reset location through two dialogs: the first dialog's enter-zip button opens
 * a second one with a text field, whose positive button submits the typed code. The test then
 * backs out to the main menu and lists Live radio's Stations near you, expecting that market's
 * name and its station.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Settings' "reset location": a zip code typed into the location dialog picks the stations near you. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioZipCodeTest extends MusicServiceScreenTest {

    @Test
    public void aZipCodeEnteredInTheLocationDialogListsThatMarketsStations() throws Exception {
        pairSpeaker("127.0.27.5");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        rows("Settings");
        rows("Settings reset location");

        // The first dialog's button is clicked before the next getLatestDialog, which then returns
        // the zip dialog once idle has let it show.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter_zip_button).performClick();
        idle();
        Dialog zip = ShadowDialog.getLatestDialog();
        ((EditText) zip.findViewById(R.id.edittext)).setText("90001");
        ((AlertDialog) zip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Back leaves Settings so the main menu's Live radio row can be tapped.
        activity.onBackPressed();
        idle();
        rows("Live radio");
        rows("Stations near you");
        // Los Angeles' market (stubs/data/iheartradio.json)
        assertEquals(Arrays.asList("Los Angeles", "Coast Talk 790"), rows(null));
    }
}
