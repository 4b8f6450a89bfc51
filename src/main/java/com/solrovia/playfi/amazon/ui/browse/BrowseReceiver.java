/*
 * Reacts to the expired-track-URL broadcast for the Amazon browse fragment it holds. It acts only
 * while the fragment's isResumed flag is set, and broadcasts that arrive at other times are
 * dropped rather than queued. For a search list it sends the query on in a new broadcast, and for
 * any other list it clears the fragment's browse set.
 */
package com.solrovia.playfi.amazon.ui.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;

class BrowseReceiver extends BroadcastReceiver {

    final AmazonBrowseFragment fragment;

    BrowseReceiver(AmazonBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isResumed) {
            if (intent.getAction().equals("com.solrovia.playfi.amazon.track_url_expired")) {
                Logger.debug(fragment.logTag, "refresh list on track url expired..");
                // A search list asks for the search to be run again, any other list is refreshed here.
                if (fragment.getBrowseType() == AmazonPlaybackManager.ContainerType.SEARCH) {
                    Intent searchIntent = new Intent("com.solrovia.playfi.amazon.track_url_expired_refresh_search_list");
                    // The action bar title is used as the search query, so whatever the fragment
                    // shows as its title is what gets searched again.
                    searchIntent.putExtra("com.solrovia.playfi.amazon.extra.search_query", fragment.getActionBarTitle());
                    fragment.getBroadcastManager().sendBroadcast(searchIntent);
                } else {
                    fragment.clearBrowseSet();
                }
            }
        }
    }
}
