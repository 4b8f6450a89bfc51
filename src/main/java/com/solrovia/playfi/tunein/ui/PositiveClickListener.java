package com.solrovia.playfi.tunein.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Class that implements the OnClickListener interface and is used to handle the response of the user in regards to some dialog.
 */
class PositiveClickListener implements DialogInterface.OnClickListener
{
    /** {@link AlertDialogFragment} that the listener is attached to. */
    final AlertDialogFragment fragment;

    /**
     * Constructor for {@link PositiveClickListener} which stores a reference to the fragment the listener is attached to.
     * @param fragment  {@link AlertDialogFragment} that the listener is attached to.
     */
    PositiveClickListener( AlertDialogFragment fragment )
    {
        // Kept so onClick can read the dialog type, the child and the broadcast manager of this
        // fragment.
        this.fragment = fragment;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int i )
    {
        // dialogType is never null here, because AlertDialogFragment attaches this listener only
        // when dialogType is set.
        switch ( fragment.dialogType )
        {
            case GENERAL_ERROR:
                Intent intent = new Intent( "com.solrovia.playfi.tunein.general_error" );
                fragment.broadcastManager.sendBroadcast( intent );
                break;

            case PARTNER_NOT_SUPPORTED:
                intent = new Intent( "com.solrovia.playfi.tunein.navigate_back_to_main_menu" );
                // Marks this navigation as not caused by a location update.
                intent.putExtra( "com.solrovia.playfi.tunein.extras.is_location_update", false );
                fragment.broadcastManager.sendBroadcast( intent );
                break;

            case REMOVE_FAVORITE:
                // The child comes from the "alert_dialog_object" argument; without it the favorite
                // is left unchanged.
                if ( fragment.child != null )
                {
                    // Passes true, where the add path in TuneInBrowseFragment passes false and its
                    // menu item.
                    TuneInManager.getInstance().getCache( fragment.getContext() ).toggleFavorite( null, fragment.child, true, fragment.getContext() );
                }
                break;
        }
        // Every type, including those with no case above, ends with the dialog dismissed and the
        // fragment's dialog reference cleared.
        dialogInterface.dismiss();
        fragment.dialog = null;
    }
}
