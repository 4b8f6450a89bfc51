/*
 * Runs the device search screen. It shows only progress at first and switches to a message with
 * buttons after three seconds, or at once when it is restored already in that state. Once its view
 * exists it subscribes to PlayFiController events. The first FOUND_DEVICES event that sees a
 * non-empty main zone device list unsubscribes it and broadcasts a pop to the module or update
 * screen. Most navigation goes out as local broadcast intents. The loader flag, search state and
 * please-wait dialog visibility survive recreation through the saved-state bundle, and
 * onDestroyView cancels the delayed switch, unsubscribes, unbinds the views and dismisses the
 * dialog.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.TransitionManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.setup.caprica.CapricaSetupActivity;
import com.solrovia.playfi.setup.networkchange.NetworkChangeViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;

import java.io.File;
import java.util.List;

public class SearchFragment extends BaseActionBarFragment implements EventListener
{
    /**
     * View fields are filled by SearchFragment_ViewBinding and set back to null when onDestroyView
     * unbinds.
     */
    ViewGroup mRootLayout;
    View mTextHolder;
    View mButtonHolder;
    TextView mTextView1;
    Button mButton1;
    Button mButton3;

    private Unbinder unbinder;
    private ProgressDialog pleaseWaitDialog;
    private PlayFiController controller;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private Handler handler;
    /**
     * Posted to the main-looper handler with a 3000 ms delay while in SEARCH_PROGRESS_ONLY.
     * onDestroyView removes it so it does not run after the view fields are cleared.
     */
    private final Runnable searchMessageRunnable = () -> showSearchMessage(true);
    /**
     * Null until createContentView runs. It is saved as a Serializable and restored in
     * createContentView, and a missing value falls back to SEARCH_PROGRESS_ONLY.
     */
    private SearchState searchState;
    /**
     * Never reset, so onEvent sends the pop broadcast at most once per fragment instance, even if
     * FOUND_DEVICES arrives again before unsubscription takes effect.
     */
    private boolean hasPopped = false;
    private NetworkChangeViewModel viewModel;
    /**
     * Set when the search loader is started. It is persisted so a recreated fragment starts the
     * loader again.
     */
    boolean loaderInitialized;

    // Display state of the search screen
    enum SearchState
    {
        /**
         * Starting state; createContentView schedules the delayed switch to SEARCH_MESSAGE from
         * here.
         */
        SEARCH_PROGRESS_ONLY,
        /**
         * Message and button holders are visible. A fragment restored in this state shows them
         * immediately and without animation.
         */
        SEARCH_MESSAGE
    }

    /**
     * Starts the loader and remembers that it has been started.
     */
    private void startSearchLoader()
    {
        loaderInitialized = true;
        // Loader id 4000 with no arguments. If this fragment's LoaderManager already holds a
        // loader with that id, it is reused with the new callbacks, so calling this after a
        // restore reconnects rather than duplicating.
        getLoaderManager().initLoader(4000, null, new SearchFragmentLoaderCallbacks(this));
    }

    /**
     * Animates a layout change on the root layout.
     */
    private void animateLayoutChange()
    {
        // The transition only begins when isAdded() is true. Otherwise the visibility changes apply at
        // once.
        if ( isAdded() )
        {
            TransitionManager.beginDelayedTransition(mRootLayout);
        }
    }

    public void proceedToSetupState()
    {
        Logger.debug(getTagName(), "proceedToSetupState()");
        openAddDeviceScreen();
    }

    /**
     * Starts the CapricaSetupActivity.
     */
    final void proceedToCapricaSetupActivity()
    {
        // Nothing is started when getActivity() returns null.
        if ( getActivity() != null )
        {
            // Uses the host activity as the starting context, with the NO_ANIMATION transition
            // type.
            TransitionUtils.startActivityWithTransition( getActivity(), CapricaSetupActivity.class, TransitionUtils.TransitionType.NO_ANIMATION );
        }
    }

    /**
     * Dismisses a running please wait dialog, if one is currently displayed.
     */
    final void dismissPleaseWaitDialog( )
    {
        // Clearing the field makes the next showPleaseWaitDialog build a fresh dialog.
        if ( pleaseWaitDialog != null )
        {
            pleaseWaitDialog.dismiss( );
            pleaseWaitDialog = null;
        }
    }

    public void troubleshoot()
    {
        Logger.debug(getTagName(), "troubleshoot()");
        AppSession.openUrl(getActivity(), Uri.parse("https://www.speaker-support.example/support/trouble_shooting_1.html"));
    }

    /**
     * Chooses the pop target from the update availability queried with a null device group.
     * NO_UPDATE pops back to ModuleFragment, and any other value pops to UpdateAvailableFragment.
     * The tag travels as the pop_tag_arg extra.
     */
    private void popToUpdateOrModule()
    {
        UpdateManager updateManager = UpdateManager.getInstance();
        Intent broadcast = new Intent();
        broadcast.setAction( "com.solrovia.playfi.spotify.pop_to_specified_tag" );
        if (updateManager.getUpdateAvailability((DeviceGroup) null) == UpdateAvailability2.NO_UPDATE)
        {
            broadcast.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        }
        else
        {
            broadcast.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "UpdateAvailableFragment");
        }
        getLocalBroadcastManager().sendBroadcast(broadcast);
    }

    private void openAddDeviceScreen()
    {
        Intent addDevice = new Intent();
        addDevice.setAction("com.solrovia.playfi.settings.add_device_activity");
        // Relies on broadcastManager, which onAttach sets, so it works only after the fragment is
        // attached.
        broadcastManager.sendBroadcast(addDevice);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The info item is only inflated when onCreate enabled the options menu for the DISH
        // brand. Returning true marks it handled, and every other item goes to the base class.
        switch ( item.getItemId() )
        {
            case R.id.action_info:
            {
                Intent dishMusicInstructionFragment = new Intent();
                dishMusicInstructionFragment.setAction( "com.solrovia.playfi.speaker.ui.startup.dish_music_instruction_fragment" );
                // The close_current_fragment extra is always true on this intent.
                dishMusicInstructionFragment.putExtra( "com.solrovia.playfi.speaker.extra.close_current_fragment", true );
                broadcastManager.sendBroadcast( dishMusicInstructionFragment );
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected( item );
            }
        }
    }

    /**
     * Shows a please wait dialog with the please wait message.
     */
    final void showPleaseWaitDialog( )
    {
        // The dialog is built once and reused, so repeated calls only call show() again.
        // setCancelable(false) keeps back presses and outside touches from closing it, and its key
        // events go to SearchFragmentKeyListener.
        if ( pleaseWaitDialog == null )
        {
            pleaseWaitDialog = new ProgressDialog( getActivity() );
            pleaseWaitDialog.setIndeterminate( true );
            pleaseWaitDialog.setCancelable( false );
            pleaseWaitDialog.setOnKeyListener( new SearchFragmentKeyListener(this) );
            pleaseWaitDialog.setMessage( getString( R.string.Please_Wait ) );
        }
        pleaseWaitDialog.show( );
    }

    /**
     * Brings the view to the SEARCH_MESSAGE state, showing the message and the buttons.
     *
     * @param animate {@code true} if the altering of visibilities should be animated, {@code false} if it
     *                            should be immediate.
     */
    private synchronized void showSearchMessage( boolean animate )
    {
        // Recording SEARCH_MESSAGE here is what lets a recreated fragment skip the three-second
        // delay and show the message at once.
        searchState = SearchState.SEARCH_MESSAGE;

        // Animate the layout changes if requested to do so.
        if ( animate )
        {
            animateLayoutChange( );
        }

        // Show the message and the buttons.
        mTextHolder.setVisibility( View.VISIBLE );
        mButtonHolder.setVisibility( View.VISIBLE );
    }

    /**
     * Invoked when the user presses the DTS video button.
     */
    public void playFiDtsVideo()
    {
        // Both files are looked up under the external storage root, in Android/data/<package
        // name>/ of the themed context's package.
        String sdCardPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" +
                getThemedContext().getPackageName() + "/" + "playfi_video.mp4";

        String sdCardImagePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" +
                getThemedContext().getPackageName() + "/" + "playfi_image.png";

        File videoFile = new File(sdCardPath);
        File imageFile = new File(sdCardImagePath);
        // The DTS video dialog broadcast is sent only when both the video and its image exist. If
        // either is missing, the search loader is started instead.
        if (videoFile.exists() && imageFile.exists())
        {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
        else
        {
            startSearchLoader();
        }
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // Both objects are set up here, before createContentView posts the delayed runnable to the
        // handler and before any navigation broadcast uses the manager.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance( context );
        this.handler = new Handler( Looper.getMainLooper() );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Shared controller used for event subscription and for the main zone device list.
        controller = PlayFiController.getInstance();

        // If we're currently on Dish brand, add the "Info" icon to the action bar.
        if ( BrandDefaults.DEFAULT_BRAND == Brand.DISH )
        {
            setHasOptionsMenu( true );
        }
    }

    @Override
    protected Drawable createActionBarBackgroundDrawable()
    {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
    }

    @Override
    protected String getTagName()
    {
        return "SearchFragment";
    }

    /**
     * The controller calls this for each event while the fragment is subscribed. Only
     * FOUND_DEVICES is acted on, and host and zoneId are ignored.
     */
    @Override
    public void onEvent(ControllerEvent event, String host, ZoneId zoneId)
    {
        switch (event)
        {
            case FOUND_DEVICES:
            {
                List<DeviceGroup> deviceGroups = controller.getMainZoneDevices();
                // Example: a first FOUND_DEVICES with two main zone groups sets hasPopped,
                // unsubscribes and pops. A null or empty list, or any event after hasPopped is
                // set, does nothing.
                if (!hasPopped && deviceGroups != null && deviceGroups.size() > 0)
                {
                    hasPopped = true;
                    controller.removeSubscriber(this);
                    popToUpdateOrModule();
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Preserve the state of the loader
        outState.putBoolean( "loader_initialized", loaderInitialized );
        // A null state, from a fragment whose view was never created, is restored as
        // SEARCH_PROGRESS_ONLY.
        outState.putSerializable( "search_state_enum", searchState );
        // The dialog flag is written only when a dialog exists. On restore a missing key reads as
        // false, so no dialog is shown.
        if ( pleaseWaitDialog != null )
        {
            outState.putBoolean( "please_wait_dialog", pleaseWaitDialog.isShowing() );
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // Only reached when onCreate called setHasOptionsMenu(true), which happens for the DISH
        // brand.
        Logger.debug( tag, "onCreateOptionsMenu [" + this + "]" );

        // Inflate the actions
        inflater.inflate( R.menu.generic_info_menu, menu );

        // Tint the action icons
        Context context = getThemedContext();

        MenuItem menuItemInfo = menu.findItem( R.id.action_info );
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the same resource, and wrap makes it tintable through DrawableCompat.
        Drawable dishInfoDrawable = DrawableCompat.wrap(menuItemInfo.getIcon().mutate());
        // The tint color is the theme's colorAccent attribute, resolved against the themed
        // context.
        DrawableCompat.setTint( dishInfoDrawable, ContextCompat.getColor( context, AppSession.getThemeResourceId( context, R.attr.colorAccent ) ) );
        menuItemInfo.setIcon( dishInfoDrawable );
    }

    @Override
    protected View createContentView( Context context, ViewGroup container, Bundle savedInstanceState )
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View viewRoot = layoutInflater.inflate( R.layout.startup_fragment_search, container,
                false );
        // Binding first fills the view fields that the restore code below may touch through
        // showSearchMessage.
        unbinder = ButterKnife.bind(this, viewRoot);

        if ( savedInstanceState != null )
        {
            // Restore the state of the loader.
            loaderInitialized = savedInstanceState.getBoolean( "loader_initialized" );
            searchState = (SearchState)savedInstanceState.getSerializable( "search_state_enum" );
            if ( loaderInitialized )
            {
                // Kick it right back off.
                startSearchLoader();
            }

            // Restore the state of the please wait dialog.
            boolean pleaseWaitDialogShowing = savedInstanceState.getBoolean( "please_wait_dialog" );
            Logger.debug( tag, "pleaseWaitDialogShowing: " + pleaseWaitDialogShowing );
            if ( pleaseWaitDialogShowing )
            {
                showPleaseWaitDialog( );
            }
        }

        // Ensure that we have a search state enum defined.
        if ( searchState == null )
        {
            searchState = SearchState.SEARCH_PROGRESS_ONLY;
        }

        Logger.debug(getTagName(), "mSearchStateEnum: " + searchState);
        // Example: on first creation searchState is null, becomes SEARCH_PROGRESS_ONLY and posts
        // the runnable. A fragment recreated after the message appeared restores SEARCH_MESSAGE
        // and shows it at once.
        switch ( searchState )
        {
            case SEARCH_MESSAGE:
            {
                showSearchMessage( false );
                break;
            }

            default:
            {
                // Show the search message after three seconds.
                handler.postDelayed( searchMessageRunnable, 3000 );
                break;
            }
        }
        // button3 is hidden on every view creation, whatever state was restored.
        mButton3.setVisibility(View.GONE);
        return viewRoot;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // viewModel is assigned in onViewCreated, which the fragment lifecycle runs before
        // onResume. Monitoring is stopped each time the screen resumes.
        viewModel.stopMonitoring();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // Observe the view model.
        viewModel = ViewModelProviders.of(this).get(NetworkChangeViewModel.class);
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so the same instance
        // is returned across configuration changes of the fragment.
        viewModel.getChanged().observe(this, new SearchFragmentProceedObserver(this));

        // Subscribe to controller events.
        controller.addSubscriber(this);
    }

    @Override
    public void onDestroyView( )
    {
        // The pending runnable is removed before the views are unbound. Otherwise
        // showSearchMessage could later run against null view fields.
        super.onDestroyView( );

        // Unregister the runnable that switches layout states after sufficient time searching.
        handler.removeCallbacks( searchMessageRunnable );

        // Unsubscribe from controller events.
        controller.removeSubscriber(this);

        // Unregister the butterknife binder.
        unbinder.unbind( );

        // Kill any please wait dialog that has been made visible for the user.
        if ( pleaseWaitDialog != null )
        {
            pleaseWaitDialog.dismiss( );
            pleaseWaitDialog = null;
        }
    }

    @Override
    protected int getLayoutId3()
    {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected boolean isHomeAsUpEnabled()
    {
        return false;
    }

    @Override
    protected boolean isActionBarSubtitleEnabled()
    {
        return true;
    }

    @Override
    protected boolean isCustomActionBar()
    {
        return true;
    }

}
