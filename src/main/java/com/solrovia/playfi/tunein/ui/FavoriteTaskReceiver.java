package com.solrovia.playfi.tunein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tunein.CommonDataSet;

/**
 * Local broadcast receiver class to handle favorite-related task success broadcasts.
 * If sent successfully, will reload the ListView if the user is viewing the TuneIn favorites list.
 */
class FavoriteTaskReceiver extends BroadcastReceiver
{
    final TuneInBrowseFragment fragment;

    FavoriteTaskReceiver( TuneInBrowseFragment fragment )
    {
        super();
        // Kept so onReceive can query and reload the browse fragment.
        this.fragment = fragment;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        // Any other or null action is ignored.
        if ( action != null && action.equals( "com.solrovia.playfi.tunein.favorite_task_success" ) )
        {
            // Runs only when the fragment has a menu (-1 means none) and U() is non-null.
            if ( fragment.getSearchMenuResId() != -1 && fragment.getActivity() != null )
            {
                fragment.getActivity().supportInvalidateOptionsMenu();
            }
            // The same steps as TuneInBrowseFragment.refresh; the list is cleared and reloaded
            // only in favorites mode and only when the helper's remove returns true.
            if ( fragment.isFavoritesMode() && TuneInManager.getInstance().getHelper().remove( "com.solrovia.playfi.tunein.main_menu_fragment" )  )
            {
                // The cast chooses the CommonDataSet form of setDataSet.
                fragment.setDataSet( ( CommonDataSet ) null );
                fragment.reloadListView();
            }
        }
    }
}
