/*
 * Handles a dialog item click by calling updateContainerData, then playItems with the item ids of
 * the fragment's browse response, the stored index and true.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;

class BrowseItemClickListener implements DialogInterface.OnClickListener {

    final DlnaContentFragment fragment;
    final int itemIndex;

    BrowseItemClickListener(DlnaContentFragment fragment, int itemIndex) {
        this.fragment = fragment;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.updateContainerData();
        fragment.playItems(fragment.getContentSuperSet().getBrowseResponse().getItemIds(), itemIndex, true);
    }
}
