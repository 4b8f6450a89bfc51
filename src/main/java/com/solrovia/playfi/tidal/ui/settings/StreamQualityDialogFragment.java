/*
 * Lists the streaming qualities the account allows and hands the picked one back to the fragment
 * that opened it. The list is shown in an AppCompatDialog with the Tidal alert style. loadItems
 * builds one text row per allowed quality from qualityLabels. A click sends that quality's value
 * to the target fragment's onActivityResult and closes the dialog. The data-loading hooks do no
 * work: there is no background task, the cached data is a new empty object, and results are
 * neither saved nor restored.
 */
package com.solrovia.playfi.tidal.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.AudioQuality;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SectionedListFragment;

import java.util.ArrayList;
import java.util.List;

public class StreamQualityDialogFragment extends SectionedListFragment {

    private TidalManager tidalManager;
    /**
     * Display strings from lowest to highest quality, looked up by row position, so the row count
     * must stay within these four entries.
     */
    private int[] qualityLabels = new int[]{R.string.Tidal_Wifi_Streaming_Quality_Normal, R.string.Tidal_Wifi_Streaming_Quality_High, R.string.Tidal_Wifi_Streaming_Quality_HiFi, R.string.Tidal_Wifi_Streaming_Quality_Master};

    @Override
    protected String getLogTag() {
        return "TidalSettingsDialogFragment";
    }

    @Override
    protected CharSequence getTitle2() {
        return getResources().getString(R.string.Tidal_Logout_wifi_stream);
    }

    @Override
    protected final String getErrorAction() {
        return "com.solrovia.widget.dummy_fail";
    }

    @Override
    protected final String getResultAction() {
        return "com.solrovia.widget.dummy_success";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return new View(inflater.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected final Object getCachedData() {
        return new Object();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog window takes the style from getThemeResId.
        return new AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id, ListItem2 listItem) {
        Intent data = new Intent();
        // Row p picks the constant p places before LOW in declaration order: row 0 is LOW, row 1
        // the constant just before it, and so on; its getValue() string is what gets sent back.
        data.putExtra("wifi_stream_quality", AudioQuality.values()[AudioQuality.LOW.ordinal() - position].getValue());
        // A target fragment must be set before the dialog is shown; the row position goes as the
        // request code and -1, equal to Activity.RESULT_OK, as the result code.
        getTargetFragment().onActivityResult(position, -1, data);
        dismiss();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Tidal_AlertDialogStyle;
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
    }

    @Override
    protected void saveResultSet(Bundle outState, String key) {
    }

    @Override
    protected final void onTaskResult(Intent data) {
    }

    @Override
    protected final int getResultCount(Intent data) {
        return 0;
    }

    @Override
    protected final BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return null;
    }

    @Override
    protected List<ListItem2> loadItems(Object o) {
        List<ListItem2> items = new ArrayList<>();
        // Only the qualities from the lowest up to the allowed one are offered
        int count = AudioQuality.values().length - tidalManager.getSettings().ordinal();
        for (int i = 0; i < count; i++) {
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            item.setTitle((CharSequence) getResources().getString(qualityLabels[i]));
            items.add(item);
        }
        return items;
    }

    @Override
    protected final int getLimit() {
        return 0;
    }

    @Override
    protected final int getEmptyLayoutId() {
        return -1;
    }
}
