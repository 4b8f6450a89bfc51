/*
 * Lists the radios of one genre, taken from the RadioCategory in the fragment arguments rather
 * than fetched from the Deezer manager. onCreate copies the category's title and radio list into
 * fields. fetchRadios wraps that list in a RadioDataSet, and the title becomes the action bar
 * title.
 */
package com.solrovia.playfi.deezer.ui.favorites2;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.RadioListFragment;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;

import java.util.ArrayList;

public class RadioContentsFragment extends RadioListFragment {

    private String categoryTitle;
    private ArrayList<Radio> radios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the argument is missing or is not a RadioCategory, the title and radios stay null,
        // and fetchRadios then sets a null radio list.
        if (getArguments() != null && getArguments().getSerializable("com.solrovia.playfi.deezer.extra.radio_object") instanceof RadioCategory) {
            RadioCategory radioCategory = (RadioCategory) getArguments().getSerializable("com.solrovia.playfi.deezer.extra.radio_object");
            categoryTitle = radioCategory.getRadioCategoryTitle();
            radios = (ArrayList<Radio>) radioCategory.getListOfRadios();
        }
    }

    @Override
    protected RadioDataSet fetchRadios(int offset) {
        RadioDataSet radioDataSet = new RadioDataSet();
        // The whole list is set on every call and is not sliced by offset; only the offset field
        // records the requested position.
        radioDataSet.setRadios(radios);
        radioDataSet.setOffset(offset);
        return radioDataSet;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return categoryTitle;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.radio_channels_load_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.radio_channels_load_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerRadioContentsFragment";
    }

    @Override
    protected int getListType() {
        return R.menu.deezer_artist_menu;
    }
}
