/*
 * Lets the user pick one of four streaming qualities (MP3, CD and two hi-res levels) as a
 * radio-style list. The service and user login are captured in onAttach, and getItems relies on
 * both. The two hi-res rows are enabled only when the login's credential parameters allow hi-res
 * purchases streaming. The row matching the service's current quality starts pressed. A tap
 * presses only that row, stores its quality in the service and refreshes the list. Choosing a
 * hi-res row can also broadcast a request for an information dialog.
 */
package com.solrovia.playfi.qobuz.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.QobuzAlertDialogFragment;
import com.solrovia.playfi.sdk.player.AudioQuality;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the streaming quality screen.<br><br>
 */
public class StreamingQualityFragment extends AbsDummyListFragment {

    /**
     * Set in onAttach. It is used to read and write the streaming quality.
     */
    private QobuzService qobuzService;
    /**
     * Set in onAttach and may be null. getItems checks it before reading hi-res rights.
     */
    private UserLogin userLogin;

    private void showHiResDialog(){
        // The dialog is requested only when the current zone plays at STANDARD audio quality; in
        // any other case nothing happens.
        if(PlayerManager.getInstance().getAudioQuality(AppSession.getInstance().getCurrentZone()) == AudioQuality.STANDARD) {
            //Hi-Res quality dialog fragment
            Intent alertIntent = new Intent();
            alertIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Hi_Res_Quality));
            alertIntent.putExtra("alert_dialog_message", getString(R.string.Hi_Res_Quality_Message));
            alertIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
            alertIntent.putExtra("alert_dialog_taskenum", QobuzAlertDialogFragment.AlertTask.HI_RES_QUALITY);
            alertIntent.setAction("com.solrovia.playfi.qobuz.launch_alert_dialog");
            getBroadcastManager().sendBroadcast(alertIntent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        // Tapping the row that is already selected does nothing, so the quality is not stored
        // again and the dialog does not reappear.
        if(listItem.isPressed())
            return;

        ListItem2 item;

        // Every row is visited so that exactly the tapped one ends up pressed. For example,
        // tapping position 1 presses the CD row and stores CD, while rows 0, 2 and 3 are
        // unpressed.
        for (int i = 0; i < getItemCount(); i++) {
            item = getItem2(i);
            if(item != null) {
                if (position == i) {
                    item.setPressed(true);
                    // The cast relies on getItems having stored a StreamingQualityEnum as each
                    // row's data.
                    qobuzService.setStreamingQuality((StreamingQualityEnum)item.getData());
                } else {
                    //set others listItems not checked
                    item.setPressed(false);
                }
            }
        }

        // The list is redrawn before the dialog check, so the new selection is visible
        // immediately.
        refresh(true);
        // Positions 2 and 3 are the two hi-res rows in the order getItems builds them.
        if((position == 2 || position == 3 ) && listItem.isPressed()) {
            showHiResDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before getItems, which reads both fields.
        qobuzService = QobuzService.getInstance();
        userLogin = qobuzService.getUserLogin();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Helper method to create and set the Items containing the Streaming Quality Settings information.
     *
     * @return A list of items to be used to populate Streaming Quality
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();

        boolean hiRes = false;
        // Each link in the chain is null-checked. A missing login, details, credential or
        // parameters object leaves hiRes false, just as the flag itself being false does.
        if(userLogin != null && userLogin.getUserDetails() != null && userLogin.getUserDetails().getCredential() != null &&
                userLogin.getUserDetails().getCredential().getParameters() != null &&
                userLogin.getUserDetails().getCredential().getParameters().isHiresPurchasesStreaming()){
            hiRes = true;
        }

        ListItem2 itemQualityMP3 = new ListItem2(ListItemType.LIST_ITEM_TEXT_CHECKBOX);
        itemQualityMP3.setTitle(getString(R.string.Mp3_320_kbps));
        itemQualityMP3.setData(StreamingQualityEnum.MP3);
        items.add(itemQualityMP3);

        ListItem2 itemQualityCD = new ListItem2(ListItemType.LIST_ITEM_TEXT_CHECKBOX);
        itemQualityCD.setTitle(getString(R.string.CD_16_bits_44kHz));
        itemQualityCD.setData(StreamingQualityEnum.CD);
        items.add(itemQualityCD);

        ListItem2 itemQualityHighRes96 = new ListItem2(ListItemType.LIST_ITEM_TEXT_CHECKBOX);
        itemQualityHighRes96.setTitle(getString(R.string.Hi_Res_Upto_96kHz));
        itemQualityHighRes96.setData(StreamingQualityEnum.HIGH_RES_96);
        // Without hi-res rights the row is dimmed and disabled, and focusable is set to the
        // opposite of hiRes. Rows 0 and 1 are never restricted.
        itemQualityHighRes96.setFocusable(!hiRes);
        itemQualityHighRes96.setDimmed(!hiRes);
        itemQualityHighRes96.setEnabled(hiRes);
        items.add(itemQualityHighRes96);

        ListItem2 itemQualityHighRes192 = new ListItem2(ListItemType.LIST_ITEM_TEXT_CHECKBOX);
        itemQualityHighRes192.setTitle(getString(R.string.Hi_Res_Upto_192kHz));
        itemQualityHighRes192.setData(StreamingQualityEnum.HIGH_RES_192);
        itemQualityHighRes192.setFocusable(!hiRes);
        itemQualityHighRes192.setDimmed(!hiRes);
        itemQualityHighRes192.setEnabled(hiRes);
        items.add(itemQualityHighRes192);

        // Only the row whose quality matches the stored value is pressed. A stored hi-res quality
        // still marks its row even when that row is disabled.
        StreamingQualityEnum streamingQuality = qobuzService.getStreamingQuality();

        switch (streamingQuality) {
            case MP3:
                itemQualityMP3.setPressed(true);
                break;

            case CD:
                itemQualityCD.setPressed(true);
                break;

            case HIGH_RES_96:
                itemQualityHighRes96.setPressed(true);
                break;

            case HIGH_RES_192:
                itemQualityHighRes192.setPressed(true);
                break;

            default:
                // Any other value leaves all four rows unpressed.
                break;
        }

        return items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Streaming_Quality);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "QobuzStreamingQuality";
    }
}
