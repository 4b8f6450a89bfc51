package com.solrovia.playfi.settings.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;
import com.solrovia.playfi.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the Learn More fragment. This fragment tracks the state of the DTS video
 * download. The first time DTS video, it will start the download process. Afterwards, it will
 * call Intent so that the video can start playing.
 */
public class LearnMoreFragment extends ThemedActionBarFragment {
    /**
     * Null whenever no dialog has been built or after it was dismissed; both show and dismiss rely
     * on that.
     */
    private ProgressDialog pleaseWaitDialog;

    /**
     * Saved and restored with the instance state so a running download loader is attached again
     * after recreation.
     */
    boolean loaderInitialized;

    /**
     * Dismiss the "please wait" dialog if it is being shown.
     *
     */
    final void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            // Cleared so the next show builds a fresh dialog instead of reusing a dismissed one.
            pleaseWaitDialog = null;
        }
    }

    /**
     * Displays a "please wait" dialog to disable the rest of the app while asynchronous operations
     * are performed.
     *
     */
    final void showPleaseWaitDialog() {
        // An existing dialog is reused, so repeated calls never stack several dialogs.
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            // Not cancelable, so touches outside the dialog cannot dismiss it while the work runs.
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new MenuKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }
        pleaseWaitDialog.show();
    }

    /**
     * Starts the DTS video loader.
     */
    private void initLoader()  {
        // Set before starting so saveResults records it even if the fragment is recreated
        // mid-download.
        loaderInitialized = true;
        // LoaderManager reuses an existing loader with the same id, so calling this again after a
        // restore attaches to the running loader rather than starting a second one.
        getLoaderManager().initLoader(4000, null, new DtsExpansionLoaderCallbacks(this));
    }

    /**
     * If DTS video is already downloaded, it will not perform a download. It will play the video
     * immediately.
     */
    private void playFiDtsVideo() {
        // Check if DTS video has been downloaded.
        File videoFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getThemedContext().getPackageName() + "/playfi_video.mp4");
        File imageFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getThemedContext().getPackageName() + "/playfi_image.png");
        // Both the video and its image must be present; if either one is missing the whole
        // download is started.
        if (!videoFile.exists() || !imageFile.exists()) {
            // Needs to be downloaded. Start the download then play the video.
            initLoader();
        } else {
            // Call Intent so PlayFi can play DTS video.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        // mutate() keeps the tint below from changing other drawables that share the same resource
        // state.
        Drawable upArrow = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_learn_more).mutate();
        upArrow = DrawableCompat.wrap(upArrow);
        DrawableCompat.setTint(upArrow, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return upArrow;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure the please wait dialog is dismissed if still shown.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> itemList = new ArrayList<>();

        ListItem2 tutorialItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT);
        tutorialItem.setTitle(getResources().getString(R.string.Tutorial));
        tutorialItem.setData(Integer.valueOf(0));
        itemList.add(tutorialItem);

        return itemList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.How_To_Use_This_App);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveResults(Bundle outState, String key) {
        super.saveResults(outState, key);
        // If the loader has been initialized it should be kept alive.
        outState.putBoolean("loader_initialized", loaderInitialized);
        // Saved only if a dialog exists; otherwise the key is absent and restore reads it as
        // false.
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // The item data is an Integer action code; getItems only ever supplies 0.
        int itemIndex = (Integer) item.getData();
        switch(itemIndex) {
            case 0:
                AppSession.getInstance().resetToolTips();
                getActivity();
                // Asks the host to pop back to the entry tagged "ModuleFragment" once the tutorial
                // has been started.
                Intent intent = new Intent("com.solrovia.playfi.spotify.pop_to_specified_tag");
                intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 1:
                // Play the DTS video, downloading it first if needed.
                playFiDtsVideo();
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);
        // A missing key reads as false, so a state without it never restarts the loader.
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        if (loaderInitialized) { // If the loader was initialized before, initialize it again.
            initLoader();
        }
        boolean pleaseWaitDialogShowing = savedInstanceState.getBoolean("please_wait_dialog");
        Logger.debug(logTag, "pleaseWaitDialogShowing: " + pleaseWaitDialogShowing);
        // Builds a new dialog to replace the one lost with the previous instance.
        if (pleaseWaitDialogShowing) {
            showPleaseWaitDialog();
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    public String getLogTag() {
        return "LearnMoreFragment";
    }
}
