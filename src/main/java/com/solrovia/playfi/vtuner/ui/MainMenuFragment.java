/*
 * Shows the top-level internet radio menu as a list of BrowseRequest entries. FavoritesLoadTask
 * fetches the entries off the main thread and reports by local broadcast: the success action
 * carries a SerializableList under "ResultSet", and the failure action carries an error code.
 * getResultCode keeps that list in resultSet, and buildItems turns a SerializableList into rows.
 * Tapping a row broadcasts a request to open the common list fragment for that entry, flagged when
 * its name matches the cached Favorites or Location title. resultSet is written to and read from a
 * Bundle through saveResults and restoreResults.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.solrovia.playfi.sdk.vtuner.BrowseRequest;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.SerializableList;
import com.solrovia.playfi.vtuner.ui.list.VtunerBaseFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays the main Vtuner menu to the user.
 * 
 */
public class MainMenuFragment extends VtunerBaseFragment
{
    
    //============================================================================================================
    // Fragment Lifecycle
    //============================================================================================================
    
    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        //store references to singletons
        vtunerApi = VTunerFacade.getInstance();

        //cache the localized titles used to recognize the menu entries
        favoritesText = getString( com.philips.playfi.R.string.Favorites );
        // Both titles come from the current locale, and entries are matched with equalsIgnoreCase.
        // An entry whose name is not in the device language is therefore not recognized as
        // Favorites or Location.
        locationText = getString( com.philips.playfi.R.string.Location );

    }

    //============================================================================================================
    // Fragment method overrides
    //============================================================================================================ 

    @Override
    public void onDestroyView()
    {      
        // Puts the theme's homeAsUpIndicator back on the activity's action bar before the view
        // goes away. The action bar belongs to the activity, so the next screen would otherwise
        // keep the indicator this menu used.
        FragmentActivity activity = getActivity();

        // A host that is not an AppCompatActivity, or no host at all, fails the instanceof test,
        // and nothing is reset.
        if( activity instanceof AppCompatActivity )
        {
            AppCompatActivity baseActivity = (AppCompatActivity) activity;  
            
            ActionBar actionBar = baseActivity.getSupportActionBar();
            
            if( actionBar != null )
            {
                int resId = com.solrovia.playfi.AppSession.getThemeResourceId( getThemedContext(), com.philips.playfi.R.attr.homeAsUpIndicator );
                
                actionBar.setHomeAsUpIndicator( resId );
            }
        }
        
        super.onDestroyView();
    }
    
    //============================================================================================================
    // Base fragment method overrides
    //============================================================================================================    
    
    @Override
    public void onPause()
    {
        // Empties the FavoriteStore shared through the VtunerManager singleton on every pause, so
        // the next screen starts with that store cleared.
        super.onPause();

        //clean up
        VtunerManager.getInstance().getLibrary().clear();
    }
    
    //============================================================================================================
    // VtunerBaseFragment override methods
    //============================================================================================================  
    
    @Override
    protected List< ListItem2 > buildItems( Object inputObject ) 
    {
        // Anything but a SerializableList, null included, gives an empty list. Only BrowseRequest
        // items become rows, in their list order, and other objects are skipped.
        ArrayList< ListItem2 > list = new ArrayList< ListItem2 >();
        
        if( inputObject instanceof SerializableList )
        {
            SerializableList serializableList = (SerializableList) inputObject;
            
            // The cast requires getItems to return an ArrayList, as it does for lists that
            // FavoritesLoadTask fills from its results field.
            ArrayList< Object > tempList = (ArrayList< Object >) serializableList.getItems();
            
            if( tempList.size() > 0 )
            {
                for( Object obj : tempList )
                {
                    if( obj instanceof BrowseRequest )
                    {
                        BrowseRequest browseRequest = (BrowseRequest) obj;
                        
                        String text = browseRequest.getTitle();
                        
                        ListItem2 listItem = new ListItem2( ListItemType.LIST_ITEM_TEXT );
                        
                        // A null or empty title becomes "", so setTitle never receives null.
                        text = org.apache.commons.lang3.StringUtils.isEmpty( text ) ? "" : text;
                        
                        listItem.setTitle( text );
                        
                        // The request is kept on the row so that onItemClick3 can read it back
                        // through getData.
                        listItem.setData( browseRequest );
                        
                        list.add( listItem );
                    }
                }
            }
        }
        
        return list;
    }

    @Override
    protected CharSequence getActionBarTitle()
    {
        CharSequence title = null;
        
        title = getString( com.philips.playfi.R.string.Internet_Radio );
        
        return title;
    }
    
    @Override
    protected int getTitleResId()
    {
        return 0;
    }

    @Override
    protected View createEmptyView( LayoutInflater layoutInflater )
    {
        // The layout is inflated without a parent, so its root is the view itself, and the cast
        // requires that root to be a TextView.
        View rootView = layoutInflater.inflate( com.philips.playfi.R.layout.generic_emptyview_text, null, false );
        
        TextView textView = (TextView) rootView;
        
        textView.setText( getString( com.philips.playfi.R.string.No_More_Data ) );
        
        return rootView;
    }
    
    @Override
    protected boolean isHomeAsUpEnabled()
    {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar()
    {
        return true;
    }

    /**
     * Rows without data, or whose data is not a BrowseRequest, are ignored. Matching uses getName
     * while rows display getTitle, so a row can show one text and match on another.
     * VtunerBroadcastReceiver handles launch_common_list_fragment by calling
     * showCommonListFromArgs with this intent's extras.
     */
    @Override
    protected void onItemClick3( AdapterView< ? > parent , View view , int position, long id, ListItem2 pListItem )
    {
        if( pListItem != null && pListItem.getData() != null )
        {
            Object dataObject = pListItem.getData();

            if( dataObject instanceof BrowseRequest )
            {
                BrowseRequest selectedBrowseRequest = (BrowseRequest) dataObject;
                
                Intent syncIntent = new Intent();
                
                syncIntent.setAction( "com.solrovia.playfi.vtuner.launch_common_list_fragment" );
                syncIntent.putExtra( "com.solrovia.playfi.vtuner.extras.general_object", selectedBrowseRequest );
                
                boolean loadFavorites = false;
                
                //if the user pressed "Favorites" we'll want to pass in an extra
                if( selectedBrowseRequest.getName() != null && selectedBrowseRequest.getName().equalsIgnoreCase( favoritesText ) )
                {
                    loadFavorites = true;
                }

                // is_favorite is always present on this intent, true or false, and is_location is
                // added next in the same way.
                syncIntent.putExtra( "com.solrovia.playfi.vtuner.extras.is_favorite", loadFavorites );

                //if the user pressed "Location" we'll want to pass in an extra
                syncIntent.putExtra( "com.solrovia.playfi.vtuner.extras.is_location", selectedBrowseRequest.getName() != null && selectedBrowseRequest.getName().equalsIgnoreCase( locationText ) );
                
                getBroadcastManager().sendBroadcast( syncIntent );
            }
        }
    }

    @Override
    protected String getFirstActionName()
    {
        // FavoritesLoadTask sends this action, with the error code extra, when either of its loads
        // throws.
        return "com.solrovia.playfi.vtuner.main_menu_load_fail_intent_action";
    }

    @Override
    protected String getSecondActionName()
    {
        // FavoritesLoadTask sends this action on success, carrying ResultSet, NoMoreData and, when
        // favorites hold a playable item, is_favorite and general_object.
        return "com.solrovia.playfi.vtuner.main_menu_load_success_intent_action";
    }
    
    @Override
    public String getLogTag()
    {
        return "MainMenuFragment";
    }
    
    @Override
    protected int getThemeResId()
    {
        return com.philips.playfi.R.style.Theme_Vtuner;
    }

    /**
     * Re-sends the same intent, extras included, under load_failure_intent_action.
     * VtunerBroadcastReceiver routes that action to the activity's handleLoadError.
     */
    @Override
    protected void handleBroadcast( Intent pIntent )
    {
        pIntent.setAction( "com.solrovia.playfi.vtuner.load_failure_intent_action" );

        getBroadcastManager().sendBroadcast( pIntent );
    }
    
    @Override
    protected int getResultCode( Intent pIntent )
    {
        // A missing extra, or one of another type, leaves the previous resultSet in place.
        if( pIntent.getSerializableExtra( "ResultSet" ) instanceof SerializableList )
        {
            resultSet = (SerializableList) pIntent.getSerializableExtra( "ResultSet" );
        }
        
        // For an intent built by FavoritesLoadTask, is_favorite and general_object are set
        // together, and only when the Favorites folder holds a station or podcast. This branch
        // then opens that folder straight away instead of only showing the menu.
        if( ( pIntent.hasExtra( "com.solrovia.playfi.vtuner.extras.is_favorite" ) && pIntent.hasExtra( "com.solrovia.playfi.vtuner.extras.general_object" ) ) && ( pIntent.getBooleanExtra( "com.solrovia.playfi.vtuner.extras.is_favorite", false ) ) )
        {
            // The received intent is changed in place, so it is re-sent still holding ResultSet
            // and NoMoreData alongside the launch extras.
            pIntent.setAction( "com.solrovia.playfi.vtuner.launch_common_list_fragment" );

            // The cast requires general_object to be a BrowseRequest, which FavoritesLoadTask
            // ensures by storing favoritesFolder there.
            BrowseRequest browseRequest = (BrowseRequest) pIntent.getSerializableExtra( "com.solrovia.playfi.vtuner.extras.general_object" );

            pIntent.putExtra( "com.solrovia.playfi.vtuner.extras.general_object", browseRequest );

            //if the entry is "Favorites", we'll want to load all favorites
            pIntent.putExtra( "com.solrovia.playfi.vtuner.extras.is_favorite", browseRequest.getName() != null && browseRequest.getName().equalsIgnoreCase( favoritesText ) );

            //if the entry is "Location", we'll want to show the location picker
            pIntent.putExtra( "com.solrovia.playfi.vtuner.extras.is_location", browseRequest.getName() != null && browseRequest.getName().equalsIgnoreCase( locationText ) );

            getBroadcastManager().sendBroadcast( pIntent );
        }
        
        // Returns 0 in every case, whether or not anything was read or re-sent.
        return 0;
    }

    @Override
    protected void restoreResults( Bundle pBundle, String pKey )
    {
        // Reads back what saveResults stored under the same key. Bundle.getSerializable gives null
        // when nothing is stored there, and the cast lets null through.
        resultSet = (SerializableList) pBundle.getSerializable( pKey );
    }

    @Override
    protected void saveResults( Bundle pBundle, String pKey )
    {
        // resultSet can still be null if no load has finished yet, and null is then stored under
        // the key.
        pBundle.putSerializable( pKey, (SerializableList) resultSet );
    }

    @Override
    protected Object getSavedResult()
    {
        return resultSet;
    }

    /**
     * The task number and offset are ignored, so each call starts a fresh FavoritesLoadTask that
     * loads the whole top-level list in one pass.
     */
    @Override
    protected BackgroundTask< Void, Void, ? > createBackgroundTask( int pTaskNumber, int offset )
    {
        return new FavoritesLoadTask();
    }
    
    /**
     * Builds the up icon by combining the theme's small back arrow with the theme's
     * ab_main_icon_full drawable through AppSession.combineImages.
     */
    @Override
    protected Drawable getHomeAsUpIndicator()
    {
        Drawable homeAsUpDrawable = null;
        
        TypedValue typedValue = new TypedValue();
        
        Context context = getThemedContext();
        
        Resources.Theme theme = context.getTheme();
        
        // If the theme does not define ab_main_icon_full, resolveAttribute returns false and the
        // new TypedValue keeps resourceId 0.
        theme.resolveAttribute( com.philips.playfi.R.attr.ab_main_icon_full, typedValue, true );
        int backgroundN = typedValue.resourceId;
        
        int arrowDrawableId = com.solrovia.playfi.AppSession.getThemeResourceId( context, com.philips.playfi.R.attr.ic_arrow_back_small );
        homeAsUpDrawable = com.solrovia.playfi.AppSession.combineImages( getResources(), arrowDrawableId, backgroundN );
        
        return homeAsUpDrawable;
    }

    @Override
    protected int getDefaultLimit()
    {
        return 20;
    }
    
    //============================================================================================================
    // Private Interface
    //============================================================================================================
    
    private SerializableList resultSet;
    /**
     * Localized Favorites title set in onAttach. Before attach it is null, and
     * equalsIgnoreCase(null) then matches nothing.
     */
    private String favoritesText;
    private String locationText;

    /**
     * Shared facade set in onAttach, which FavoritesLoadTask calls from doInBackground.
     */
    private VTunerFacade vtunerApi;

    /**
     * Loads the menu entries with loadTopLevelItems. If one of them is the Favorites folder, the task
     * also fetches that folder's contents so the menu can jump straight into favorites. Its fields
     * are set in doInBackground and read in onPostExecute.
     */
    private class FavoritesLoadTask extends PriorityTask<Void, Void, VTunerErrorCode> {
        /**
         * Holds the last top-level entry whose name matches favoritesText, because the loop does
         * not stop at the first match. It stays null when none matches.
         */
        BrowseRequest favoritesFolder = null;
        /**
         * Contents of the Favorites folder. It is null when no folder matched or when loading
         * threw before fetchItems returned.
         */
        List<Object> favoriteItems;
        /**
         * Full top-level list, which onPostExecute wraps into the ResultSet extra on success.
         */
        ArrayList<Object> results;

        @Override
        protected VTunerErrorCode doInBackground(Void... pParams) {
            // Either facade call can throw. A failure in fetchItems after loadTopLevelItems
            // succeeded still turns the whole load into that error code, and the menu is not shown
            // as loaded.
            VTunerErrorCode retCode = VTunerErrorCode.SUCCESS;
            try {
                // The cast needs loadTopLevelItems to return an ArrayList. The whole list becomes the
                // menu, including entries that buildItems later drops.
                results = (ArrayList<Object>) vtunerApi.loadTopLevelItems();
                for (Object e : results) {
                    if (e instanceof BrowseRequest) {
                        BrowseRequest instance = (BrowseRequest) e;
                        // Entries without a name are skipped, so a nameless folder can never be
                        // taken for Favorites.
                        if (instance.getName() != null && instance.getName().equalsIgnoreCase(favoritesText)) {
                            favoritesFolder = (BrowseRequest) e;
                        }
                    }
                }
                // The second request is made only when a Favorites entry exists, so menus without
                // one need a single round trip.
                if (favoritesFolder != null) {
                    favoriteItems = vtunerApi.fetchItems(favoritesFolder);
                }
            } catch (VtunerException e) {
                e.printStackTrace();
                retCode = e.getErrorCode();
            }
            return retCode;
        }

        @Override
        protected void onPostExecute(VTunerErrorCode pReturnValue) {
            super.onPostExecute(pReturnValue);

            Intent intent = new Intent();

            if (pReturnValue == VTunerErrorCode.SUCCESS) {

                SerializableList resultSet = new SerializableList();

                resultSet.setItems(results);

                boolean hasFavorites = false;

                // hasFavorites becomes true at the first VtunerStation or Podcast2 in the folder.
                // A folder whose items are all of other types, or an empty or missing one, leaves
                // it false, and only the menu is shown.
                if (favoriteItems != null && favoriteItems.size() > 0) {
                    for (Object e : favoriteItems) {
                        if (e instanceof VtunerStation || e instanceof Podcast2) {
                            hasFavorites = true;
                            break;
                        }
                    }
                }
                // Both extras are added together, matching the pair that getResultCode checks
                // before opening favorites directly.
                if (hasFavorites) {
                    intent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", hasFavorites);
                    intent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", favoritesFolder);
                }

                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                // Marks the list as complete, since the whole menu arrives in this single load.
                intent.putExtra("NoMoreData", true);

            } else {
                intent.setAction(getFirstActionName());
                // VTunerErrorCode is an enum and therefore Serializable, so the code travels as a
                // Serializable extra.
                intent.putExtra("com.solrovia.playfi.vtuner.extras.error_code", pReturnValue);
            }

            // Each load sends exactly one broadcast, under either the success or the failure
            // action.
            getBroadcastManager().sendBroadcast(intent);
        }
    }
}
