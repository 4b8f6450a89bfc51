/*
 * Browses TuneIn menus on top of AbsBrowseFragment. onCreate reads the child, content type and
 * "more" item from the arguments and derives the browse string, action bar title and guide id,
 * which the base class then reads through getBrowseId, getContentType and fetchDataSet. A fragment
 * created with no arguments acts as the root menu and picks its own theme, search menu, up
 * indicator and title. createContentView registers a FavoriteTaskReceiver with the local broadcast
 * manager and onDestroyView unregisters it, so the two calls must stay paired. The browse string
 * survives recreation under "browse_string", and a profile data set held in the view model drives
 * the header.
 */
package com.solrovia.playfi.tunein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.CommonDataSet;
import com.solrovia.playfi.sdk.tunein.Item;
import com.solrovia.playfi.sdk.tunein.MoreDataSet;
import com.solrovia.playfi.sdk.tunein.ProfileDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInConstants;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.tunein.ui.browse.AbsBrowseFragment;
import com.solrovia.playfi.tunein.viewmodel.TuneInViewModel;

/**
 * TuneInBrowseFragment is a class that handles the TuneIn menu navigation.
 */
public class TuneInBrowseFragment extends AbsBrowseFragment implements Refreshable
{
    /**
     * Preloaded item list for MORE content; when set, fetchDataSet wraps its children instead of
     * calling the base fetch.
     */
    private Item moreItem;
    /**
     * Comes from the child's default behavior URL, from the arguments or from saved state, and is
     * replaced by loadNextPage when that gets a non-empty value.
     */
    private String browseString;
    private TuneInConstants.TuneInRequestType contentType;
    private String actionBarTitle;
    private String childType;
    private String guideId;
    private Child child;
    /**
     * Kept from onCreate; null marks the root menu and switches the theme, the up indicator and
     * the search menu.
     */
    private Bundle arguments;

    /** BroadcastReceiver to handle favorite-related task result broadcasts. */
    private BroadcastReceiver favoriteReceiver;

    /**
     * Only records the URL; getBrowseId returns it afterwards.
     */
    @Override
    protected void loadNextPage( String browsestring )
    {
        // browseString is replaced only when the value is not empty; otherwise the
        // previous string stays.
        if( org.apache.commons.lang3.StringUtils.isNotEmpty( browsestring ) )
        {
            this.browseString = browsestring;
        }
    }

    /**
     * Null until the view model holds a common data set; the header getters and getResultCode rely
     * on this null check.
     */
    private ProfileDataSet getProfileDataSet()
    {
        if ( ( ( TuneInViewModel ) viewModel ).commonDataSet != null )
        {
            return ( ( TuneInViewModel ) viewModel ).commonDataSet.getProfileDataSet();
        }
        return null;
    }

    @Override
    protected String getHeaderBackgroundUrl()
    {
        // Background and art both use the profile image; each getter falls back to "" when there
        // is no profile.
        return null != getProfileDataSet() ? getProfileDataSet().getImage() : "";
    }

    @Override
    protected String getHeaderArtUrl()
    {
        return null != getProfileDataSet() ? getProfileDataSet().getImage() : "";
    }

    @Override
    protected String getHeaderLine2()
    {
        return null != getProfileDataSet() ? getProfileDataSet().getSubtitle() : "";
    }

    @Override
    protected String getHeaderLine1()
    {
        return null != getProfileDataSet() ? getProfileDataSet().getTitle() : "";
    }

    @Override
    protected Drawable getHomeAsUpIndicator()
    {
        // Root menu only: the up indicator is built by combining the themed small back arrow with
        // the resource resolved from ab_main_icon_full.
        if( null == arguments )
        {
            TypedValue typedValuePrimaryColor = new TypedValue();
            Context context = getThemedContext();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute( R.attr.ab_main_icon_full, typedValuePrimaryColor, true );
            // Despite its name, this holds a resource id taken from the resolved attribute, not a
            // color value.
            int primaryColor = typedValuePrimaryColor.resourceId;

            int resId = AppSession.getThemeResourceId( getThemedContext(), R.attr.ic_arrow_back_small );
            Drawable upArrow = AppSession.combineImages( getResources(), resId, primaryColor );

            return upArrow;
        }
        else
        {
            return super.getHomeAsUpIndicator();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Restore the default home-as-up indicator.
        FragmentActivity activity = getActivity();
        // The theme's default up indicator is put back, because this fragment may have replaced
        // it; the support action bar is reachable only through an AppCompatActivity.
        if ( activity instanceof AppCompatActivity )
        {
            AppCompatActivity contextActivity = (AppCompatActivity) activity;
            ActionBar ab = contextActivity.getSupportActionBar();
            if ( ab != null )
            {
                int iconsDrawable = AppSession.getThemeResourceId( getThemedContext(), R.attr.homeAsUpIndicator );
                ab.setHomeAsUpIndicator( iconsDrawable );
            }
        }
        // Pairs with the registration in createContentView, so each created view leaves no
        // receiver behind.
        getBroadcastManager().unregisterReceiver( favoriteReceiver );
        super.onDestroyView();
    }

    @Override
    protected boolean isHeaderVisible()
    {
        // The header is shown only for PROFILE content.
        if ( contentType == TuneInConstants.TuneInRequestType.PROFILE )
        {
            return true;
        }
        return false;
    }

    @Override
    protected void saveResults( Bundle outState, String title )
    {
        super.saveResults( outState, title );
        // Saved so that restoreResults can put it back, since onCreate skips deriving it when
        // there is saved state.
        outState.putString( "browse_string", browseString );
    }

    @Override
    protected int getResultCode( Intent intent )
    {
        // Once the base class has handled the intent, a profile data set in the view model
        // triggers a rebuild of the header.
        int error = super.getResultCode( intent );

        if ( null != getProfileDataSet() )
        {
            reinitializeHeader();
        }
        return error;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Stored for the later null checks that separate the root menu from child menus.
        arguments = getArguments();
        if ( null != arguments )
        {
            this.child = (Child) arguments.getSerializable( "com.solrovia.playfi.tunein.extras.child" );
            this.contentType = (TuneInConstants.TuneInRequestType) arguments.getSerializable( "com.solrovia.playfi.tunein.extras.content_type" );
            this.moreItem = (Item) arguments.getSerializable( "com.solrovia.playfi.tunein.extras.more_item_list" );
            if ( null != child )
            {
                this.childType = child.getType();
                this.actionBarTitle = child.getTitle();
                this.guideId = child.getGuideId();
                // Derived only on first creation; on recreation restoreResults supplies the value
                // instead.
                if ( savedInstanceState == null )
                {

                    // A default action of "Browse" takes the Browse URL and "Profile" takes the
                    // Profile URL; any other action leaves browseString null, so getBrowseId
                    // returns "".
                    if ( child.getBehaviors() != null && ( child.getBehaviors().getDefaultBehaviourActionString().equals( "Browse" ) ) )
                    {
                        this.browseString = child.getActionUrl( "Browse" );
                    }
                    else if ( child.getBehaviors() != null && ( child.getBehaviors().getDefaultBehaviourActionString().equals( "Profile" ) ) )
                    {
                        this.browseString = child.getActionUrl( "Profile" );
                    }
                }
            }
            else
            {
                // Without a child, the title and the browse string come straight from the
                // arguments.
                this.actionBarTitle = arguments.getString( "com.solrovia.playfi.tunein.extras.action_bar_title" );
                if ( savedInstanceState == null )
                {
                    browseString = arguments.getString( "com.solrovia.playfi.tunein.extras.browse_string" );
                }
            }
        }
    }


    /**
     * This is a method belonging to the {@link Refreshable} interface which is used to update the screen
     * of this specific class. Some actions happening in other fragments of the TuneIn plugin may warrant
     * the refresh of this fragment's screen. Its implementation is thus found here.
     */
    @Override
    public void refresh()
    {
        // Follows the same steps as FavoriteTaskReceiver: the options menu is invalidated only
        // when this fragment has one, and the list is cleared and reloaded only when the helper's
        // remove of the main-menu tag returns true.
        if ( getSearchMenuResId() != -1 && getActivity() != null )
        {
            getActivity().supportInvalidateOptionsMenu();
        }
        if ( isFavoritesMode() && TuneInManager.getInstance().getHelper().remove( "com.solrovia.playfi.tunein.main_menu_fragment" ) )
        {
            setDataSet( ( CommonDataSet ) null );
            reloadListView();
        }
        // The helper is cleared only when the back stack holds exactly one entry.
        if ( getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1 )
        {
            TuneInManager.getInstance().getHelper().clear();
        }
    }

    /**
     * The root gets the generic search menu; with arguments, only child type "Program" gets the
     * podcast menu, and every other type gets -1, which refresh and the receiver treat as having
     * no menu.
     */
    @Override protected int getSearchMenuResId()
    {
        if( null != arguments )
        {
            if ( org.apache.commons.lang3.StringUtils.isNotEmpty( childType ) && childType.equals( "Program" ) )
            {
                return R.menu.tunein_podcast_menu;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return R.menu.generic_search_menu;
        }
    }

    @Override
    protected int getThemeResId()
    {
        // The root uses the TuneIn browse theme and child menus use the base theme.
        if ( arguments == null )
        {
            return R.style.Theme_TuneIn_Browse;
        }
        else
        {
            return super.getThemeResId();
        }
    }

    @Override protected String getBrowseId()
    {
        // Never returns null: "" stands for a missing browse string.
        return browseString == null ? "" : browseString;
    }

    @Override protected TuneInConstants.TuneInRequestType getContentType()
    {
        return contentType;
    }

    @Override protected CommonDataSet fetchDataSet()
        throws TuneInException
    {
        // For MORE with an item, the data set is built locally as a CommonDataSet holding only a
        // MoreDataSet copied from the item's children and child count, and no request is made;
        // otherwise the base fetch runs and may throw TuneInException.
        if ( contentType == TuneInConstants.TuneInRequestType.MORE && moreItem != null )
        {
            MoreDataSet moreDataSet = new MoreDataSet();
            moreDataSet.setChilds( moreItem.getChilds() );
            moreDataSet.setChildCount( moreItem.getChildCount() );
            CommonDataSet commonDataSet = new CommonDataSet();
            commonDataSet.setMoreDataSet( moreDataSet );
            return commonDataSet;
        }
        else
        {
            return super.fetchDataSet();
        }
    }

    @Override protected boolean isFavoritesMode()
    {
        // Favorites mode is an exact, case-sensitive match of the child's title to "favorites".
        return  null != child && child.getTitle().equals( "favorites" );
    }

    @Override
    protected CharSequence getActionBarTitle()
    {
        // The root (no child, and not MORE) shows the TuneIn string; otherwise the stored title is
        // used, or "" when it is empty.
        if( child == null && getContentType() != TuneInConstants.TuneInRequestType.MORE )
        {
            return getString( R.string.TuneIn );
        }
        else
        {
            // Falls back to "" when the stored title is empty.
            return ( org.apache.commons.lang3.StringUtils.isNotEmpty( actionBarTitle ) ? actionBarTitle : "" );
        }
    }

    /**
     * Runs each time the view is created; onDestroyView removes the receiver registered here.
     */
    @Override protected View createContentView( Context context, ViewGroup container, Bundle savedInstanceState )
    {
        View root = super.createContentView( context, container, savedInstanceState );
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "com.solrovia.playfi.tunein.favorite_task_success" );
        favoriteReceiver = new FavoriteTaskReceiver( this );
        getBroadcastManager().registerReceiver( favoriteReceiver, intentFilter );
        return root;
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu )
    {
        super.onPrepareOptionsMenu( menu );
        MenuItem menuItem = menu.findItem( R.id.addToFavorite );
        // The icon is set only when the menu has addToFavorite and a guide id is present, and it
        // follows tuneInManager's saved state for that id.
        if ( null != menuItem && org.apache.commons.lang3.StringUtils.isNotEmpty( guideId ) )
        {
            if ( tuneInManager.isStationSaved( guideId ) )
            {
                menuItem.setIcon( R.drawable.tunein_action_bar_favorite_on );
            }
            else
            {
                menuItem.setIcon( R.drawable.tunein_action_bar_favorite_off );
            }
        }
    }

    @Override
    protected void restoreResults( Bundle savedInstanceState, String filterText )
    {
        super.restoreResults( savedInstanceState, filterText );
        // Overwrites any browse string set in onCreate with the value written by saveResults.
        this.browseString = savedInstanceState.getString( "browse_string" );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        switch ( id )
        {
            // A saved station asks for confirmation through the unfavorite dialog, while an
            // unsaved one is toggled directly; the event counts as handled even when child is
            // null.
            case R.id.addToFavorite:
                if( null != child )
                {
                    if( tuneInManager.isStationSaved( guideId ) && org.apache.commons.lang3.StringUtils.isNotEmpty( guideId ) )
                    {
                        showUnfavoriteDialog( child.getTitle(), child );
                    }
                    else
                    {
                        TuneInManager.getInstance().getCache( getThemedContext() ).toggleFavorite( item, child, false, getThemedContext() );
                    }
                }
                return true;

            // Details are shown for the current child.
            case R.id.details:
                showItemDetails( child );
                return true;

            default:
                break;
        }

        // Items not handled above go to the base class.
        return super.onOptionsItemSelected( item );
    }
}
