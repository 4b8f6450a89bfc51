/*
 * Settings screen that turns the LICENSES table into a list of two-line text rows, in table order,
 * with the library name as title and the licence as label. Rows have no tap action. The action bar
 * takes its title, text colour and theme from string, colour and style resources. Adding a library
 * means adding one pair to the table, and getItems needs no change.
 */
package com.solrovia.playfi.settings.ui;

import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the open source libraries the app is built with, each with the licence it is used under.
 * Reached from the Licenses row of the About screen.
 */
public class LicensesFragment extends ThemedActionBarFragment {

    /**
     * Library name and licence, in the order shown.
     */
    private static final String[][] LICENSES = {
            {"Android Jetpack (AndroidX)", "Apache License 2.0"},
            {"Material Components for Android", "Apache License 2.0"},
            {"Butter Knife", "Apache License 2.0"},
            {"Glide", "BSD, part MIT and Apache License 2.0"},
            {"Gson", "Apache License 2.0"},
            {"Guava", "Apache License 2.0"},
            {"Apache Commons Lang, Codec and Net", "Apache License 2.0"},
            {"Apache HttpClient", "Apache License 2.0"},
            {"Universal Image Loader", "Apache License 2.0"},
            {"AndroidSVG", "Apache License 2.0"},
            {"jsoup", "MIT License"},
            {"TapTargetView", "Apache License 2.0"},
            {"ANR-WatchDog", "MIT License"},
            {"DragSortListView", "Apache License 2.0"},
            {"LinearListView", "Apache License 2.0"},
            {"Transitions Everywhere", "Apache License 2.0"},
            {"AWS SDK for Android", "Apache License 2.0"},
            {"Firebase and Google Play services", "Android Software Development Kit License"}
    };

    @Override
    protected List<ListItem2> getItems() {
        // Builds a new list and new items on each call, so the table itself is never handed out.
        List<ListItem2> items = new ArrayList<>();
        for (String[] license : LICENSES) {
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            // Each pair needs two entries, index 0 for the title and index 1 for the label. A
            // shorter pair throws ArrayIndexOutOfBoundsException here.
            item.setTitle(license[0]);
            item.setLabel(license[1]);
            items.add(item);
        }
        return items;
    }

    /**
     * Left empty: a tap on a row does nothing.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Licenses);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    public String getLogTag() {
        return "LicensesFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
