package com.solrovia.playfi.tunein.ui;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.RecentDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInConstants;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.tunein.ui.browse.AbsBrowseFragment;
import com.solrovia.playfi.tunein.viewmodel.TuneInViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecentFragment} is used to retrieve and display the user's recently played items.
 */
public class RecentFragment extends AbsBrowseFragment implements Refreshable
{
    /**
     * Empty when the arguments hold no child.
     */
    private String title;
    private TuneInConstants.TuneInRequestType contentType;

    /**
     * This method is implemented from the abstract class {@link AbsBrowseFragment} to return
     * the content type passed in the fragment's arguments.
     * @return The {@link TuneInConstants.TuneInRequestType} of this fragment.
     */
    @Override
    protected TuneInConstants.TuneInRequestType getContentType()
    {
        return contentType;
    }

    /**
     * This method returns an overridden version of the {@link AbsBrowseFragment#getActionBarTitle()}
     * method which returns the title of the {@link RecentFragment} to be displayed
     * on the action bar.
     * @return The title of the {@link RecentFragment} to be displayed on the action bar.
     */
    @Override
    protected CharSequence getActionBarTitle()
    {
        return title;
    }

    /**
     * This method overrides the implementation of {@link AbsBrowseFragment#getBrowseId()} which
     * returns the id of the object the browse is for in String format. No browse requests are
     * performed in the {@link RecentFragment}, thus no id is returned.
     * @return null as this value is not needed in {@link RecentFragment}.
     */
    @Override
    protected String getBrowseId()
    {
        // Recents are loaded without a browse id.
        return null;
    }

    /**
     * This method overrides the implementation of {@link AbsBrowseFragment#loadNextPage(String)}
     * which load data for additional browse pages that were not included in the current data set.
     * This method is called to support Pagination. The method is empty as TuneIn recents do
     * not account for pagination.
     */
    @Override
    protected void loadNextPage( String guideId )
    {
        // For recents, there is no pagination. This method is empty.
    }

    /**
     * This method checks if the Fragment is favorites mode. The {@link RecentFragment} is not a
     * favorites fragment and as such, this method returns false.
     * @return False as this method is not a favorites fragment.
     */
    @Override
    protected boolean isFavoritesMode()
    {
        return false;
    }

    /**
     * This method overrides the {@link AbsBrowseFragment#createEmptyView(LayoutInflater)} method as
     * used to create the empty view for the {@link AbsBrowseFragment} fragment. Here we specify what
     * layout to be displayed for the empty view. In this case we display the
     * `generic_emptyview_text.xml` layout and specify a No_Recents_Message text for the user.
     *
     * @param inflater The {@link LayoutInflater} that is used to inflate the views in the
     * {@link View} returned by this method if the layout is in XML format.
     * @return The {@link View} to be used as the empty view of the {@link AbsBrowseFragment} ListView.
     */
    @Override
    protected View createEmptyView( LayoutInflater inflater )
    {
        View v;
        // Not attached to a parent; the cast below requires the layout's root view to be a
        // TextView.
        v = inflater.inflate( R.layout.generic_emptyview_text, null, false );
        ( ( TextView ) v ).setText( getString( R.string.No_Recents_Message ) );
        return v;
    }

    /**
     * Creates the task that loads the recently played items. Upon completion the task broadcasts
     * its result to the fragment.
     * @param initialPageNumber The number of the page of data to request.
     * @param pageSize          The maximum number of items to include in the response.
     * @return  RecentLoadTask Task used to retrieve the data to populate the Recent Fragment's list.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(
        int initialPageNumber,
        int pageSize )
    {
        // The page number and page size are ignored; the whole recents list is loaded at once.
        return new RecentLoadTask();
    }

    /**
     * This method is used to obtain the {@link RecentDataSet}.
     * @return {@link RecentDataSet}.
     */
    @Override
    protected Object getSavedResult()
    {
        // Null before the first load and after refresh drops the stored recents.
        return getRecentDataSet();
    }

    /**
     * Convenience method to return the {@link RecentDataSet} stored in the {@link TuneInViewModel}.
     *
     * @return {@link RecentDataSet} retrieved from {@link TuneInViewModel}.
     */
    private RecentDataSet getRecentDataSet()
    {
        return ( ( TuneInViewModel ) viewModel ).recentDataSet;
    }

    @Override protected int getResultCode( Intent intent )
    {
        ( ( TuneInViewModel ) viewModel ).recentDataSet = ( RecentDataSet ) intent.getSerializableExtra( "ResultSet" );
        // The base class's processResult is never called, and 0 is returned for every intent.
        return 0;
    }

    @Override protected void saveResults( Bundle arg0, String arg1 )
    {
        // This abstract method is not used on this fragment.
    }

    @Override protected void restoreResults( Bundle arg0, String arg1 )
    {
        // This abstract method is not used on this fragment.
    }

    /**
     * This method returns the {@link RecentFragment} items to be displayed by this method as
     * {@link List<ListItem2>}.
     * @param dataSet {@link RecentDataSet} whose {@link Child} items are iterated in order to
     * transform each of them into {@link ListItem2}.
     * @return The {@link List<ListItem2>} with the Recents to be displayed within the {@link RecentFragment}.
     */
    @Override
    protected List<ListItem2> buildItems( Object dataSet )
    {
        if( ! ( dataSet instanceof RecentDataSet ) )
        {
            // Any other data set type is a programming error, not a recoverable state.
            throw new IllegalStateException( "getListDataSet invoked with a type other than RecentDataSet" );
        }
        RecentDataSet rDataSet = ( RecentDataSet ) dataSet;
        ArrayList<ListItem2> listItems = new ArrayList<>();

        // getChildren() must be non-null; the children keep their order in the list.
        Child[] recentStations = rDataSet.getChildren().toArray( new Child[rDataSet.getChildren().size()] );
        for( Child r:recentStations )
        {
            addChildItem( r, listItems );
        }
        return listItems;
    }

    @Override protected int getSearchMenuResId()
    {
        // -1 means this fragment has no menu.
        return -1;
    }

    /**
     * This method is part of the {@link Refreshable#refresh()} interface method.
     * If the "com.solrovia.playfi.tunein.recent_fragment" tag was stored in the
     * {@link TuneInSelectionTracker}, the stored recents are dropped and the list is reloaded.
     */
    @Override
    public void refresh()
    {
        // The tag is consumed by remove, so later refresh calls do nothing until it is added
        // again.
        if ( TuneInSelectionTracker.getInstance().remove( "com.solrovia.playfi.tunein.recent_fragment" ) )
        {
            ( ( TuneInViewModel ) viewModel ).recentDataSet = null;
            // The stored set is cleared first, so getSavedResult no longer returns the old
            // recents.
            reloadListView();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null )
        {
            final Child child = ( Child ) getArguments().getSerializable( "com.solrovia.playfi.tunein.extras.child" );
            // A missing child gives an empty title rather than null.
            this.title = ( child != null ) ? child.getTitle() : "";
            this.contentType = ( TuneInConstants.TuneInRequestType ) getArguments().getSerializable( "com.solrovia.playfi.tunein.extras.content_type" );
        }
    }

    /**
     * This sub-class belonging to {@link RecentFragment} is what is used to fetch the data displayed
     * by {@link RecentFragment} needed to populate this fragment's listview.
     * This inner class utilizes the {@link PriorityTask} utility class.
     */
    private class RecentLoadTask extends PriorityTask<Void, Void, TuneInErrorCode>
    {
        /**
         * Filled on the background thread and read in onPostExecute2.
         */
        private RecentDataSet recentDataSet;

        @Override
        protected TuneInErrorCode doInBackground(final Void... params)
        {
            // Success unless getRecents throws SQLException; other exceptions are not caught here.
            TuneInErrorCode error = TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS;
            try
            {
                recentDataSet = tuneInManager.getRecent();
            } catch (SQLException sException)
            {
                error = TuneInErrorCode.PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED;
            }

            return error;
        }

        @Override protected void onPostExecute( TuneInErrorCode error )
        {
            super.onPostExecute( error );

            if ( error == TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS )
            {
                Intent intent = new Intent();
                // Results go under the second action name and errors under the first, with the
                // error enum as an extra.
                intent.setAction( getSecondActionName() );
                intent.putExtra( "ResultSet", recentDataSet );
                // Always true, since recents have no further pages.
                intent.putExtra( "NoMoreData", true );
                getBroadcastManager().sendBroadcast( intent );
            }
            else
            {
                Intent intent = new Intent();
                intent.setAction( getFirstActionName() );
                intent.putExtra( "com.solrovia.playfi.tunein.extras.error_code_enum", error );
                getBroadcastManager().sendBroadcast( intent );
            }
        }
    }
}
