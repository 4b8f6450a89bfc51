/*
 * Adds a fast-scroll index to adapter-based media browser fragments shown in grid mode. Section
 * names are the single characters of the Index_Sections string resource, loaded in onCreate.
 * getPositionForSection maps a section to the first item whose label's first character
 * StringMatcher.match accepts, taking labels from getSectionLabel.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.ListItem2;

public abstract class IndexedAdapterFragment extends AbsMediaBrowserAdapterFragment {
    private String indexSections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before getSectionObjects or getPositionForSection run, since both read this
        // string with no null check.
        indexSections = getResources().getString(R.string.Index_Sections);
    }

    @Override
    public Object[] getSectionObjects() {
        String[] sections = new String[indexSections.length()];
        for (int i = 0; i < indexSections.length(); i++) {
            sections[i] = String.valueOf(indexSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section backward, so an index character with no items jumps
        // to the nearest earlier section that has one. For example, if section 2 matches nothing
        // and section 1 first matches item 4, the result is 4.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getItemCount(); j++) {
                if (i == 0) {
                    // The first section collects labels starting with a digit
                    for (int k = 0; k <= 9; k++) {
                        if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getSectionLabel(j).charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getSectionLabel(j).charAt(0)), String.valueOf(indexSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        // Reached only when not even section 0 matches any item, so the top of the list is the
        // fallback.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always returns section 0; positions are not mapped back to index characters.
        return 0;
    }

    public String getSectionLabel(int position) {
        ListItem2 item = getItem2(position);
        String label = item != null ? String.valueOf(item.getTitle()) : null;
        // A single space replaces a missing or empty title, so the charAt(0) calls in
        // getPositionForSection never hit an empty label.
        return org.apache.commons.lang3.StringUtils.isEmpty(label) ? " " : label;
    }

    @Override
    protected boolean isGridMode() {
        return true;
    }
}
