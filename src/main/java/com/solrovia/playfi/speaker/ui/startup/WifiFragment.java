/*
 * Waits for the device to reach Wi-Fi during startup. While the fragment is resumed, a
 * PollingThread holds WifiHandler with an interval value of 1000, and each handler message checks
 * the connection. The first check that finds Wi-Fi connected sends one wifi_fragment_complete
 * local broadcast per attach. onResume also runs the check directly, and onPause and onDestroy
 * cancel the polling thread. The loader flag and please-wait dialog visibility are saved and
 * restored across recreation.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.BaseActionBarFragment;

import java.io.File;
import java.lang.ref.WeakReference;

public class WifiFragment extends BaseActionBarFragment
{
    ImageView mErrorIcon;
    TextView mTextView1;
    Button mButton2;

    private Unbinder unbinder;
    /**
     * AppSession singleton, used here only for isWifiConnected.
     */
    private AppSession networkHelper;
    private PollingThread pollThread;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Created in onAttach and handed to each new PollingThread.
     */
    private WifiHandler handler;
    /**
     * Reset in onAttach. Once it is true, later connected checks send nothing, so the completion
     * broadcast goes out once per attach.
     */
    private boolean completionSent;
    boolean loaderInitialized;
    private ProgressDialog pleaseWaitDialog;

    /**
     * Called on every poll; broadcasts once that the Wi-Fi step is complete when Wi-Fi is connected.
     */
    private synchronized void notifyWifiConnected()
    {
        // The fragment's lock covers both the test and the setting of completionSent, so the
        // direct call from onResume and handler messages cannot both broadcast.
        if (networkHelper.isWifiConnected() && !completionSent)
        {
            completionSent = true;

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction( "com.solrovia.playfi.speaker.startup.wifi_fragment_complete" );

            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Dismisses a running please wait dialog, if one is currently displayed.
     */
    final void dismissPleaseWaitDialog( )
    {
        if ( pleaseWaitDialog != null )
        {
            pleaseWaitDialog.dismiss( );
            pleaseWaitDialog = null;
        }
    }

    /**
     * Shows a please wait dialog with the please wait message.
     */
    final void showPleaseWaitDialog( )
    {
        // The dialog is built once and reused until dismissPleaseWaitDialog or onDestroy clears
        // it. It cannot be cancelled, and its key events go to WifiFragmentKeyListener.
        if ( pleaseWaitDialog == null )
        {
            pleaseWaitDialog = new ProgressDialog( getActivity() );
            pleaseWaitDialog.setIndeterminate( true );
            pleaseWaitDialog.setCancelable( false );
            pleaseWaitDialog.setOnKeyListener( new WifiFragmentKeyListener(this) );
            pleaseWaitDialog.setMessage( getString( R.string.Please_Wait ) );
        }
        pleaseWaitDialog.show( );
    }

    /**
     * Starts the loader and remembers that it has been started.
     */
    private void startWifiLoader()
    {
        loaderInitialized = true;
        // Id 4000 with no arguments. An existing loader with this id in this fragment's
        // LoaderManager is reused with the new callbacks.
        getLoaderManager().initLoader(4000, null, new WifiFragmentLoaderCallbacks(this));
    }

    @Override
    protected int getLayoutId3()
    {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected Drawable createActionBarBackgroundDrawable()
    {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
    }

    @Override
    protected String getTagName()
    {
        return "WifiFragment";
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // Resetting here lets a re-attached fragment send the completion broadcast again.
        completionSent = false;
        networkHelper = AppSession.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        // A Handler created without a looper uses the looper of the thread running onAttach, so
        // messages are handled on that thread.
        handler = new WifiHandler( this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Preserve the state of the loader
        outState.putBoolean( "loader_initialized", loaderInitialized );
        // The flag is written only when a dialog exists. A missing key restores as false, so no
        // dialog reappears.
        if ( pleaseWaitDialog != null )
        {
            outState.putBoolean( "please_wait_dialog", pleaseWaitDialog.isShowing() );
        }
    }

    @Override
    protected View createContentView( Context context, ViewGroup container, Bundle savedInstanceState )
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View viewRoot = layoutInflater.inflate( R.layout.startup_fragment_wifi, container, false );
        // Binding first fills mButton2 and the other view fields used below.
        unbinder = ButterKnife.bind(this, viewRoot );

        if ( savedInstanceState != null )
        {
            // Restore the state of the loader.
            loaderInitialized = savedInstanceState.getBoolean( "loader_initialized" );
            if ( loaderInitialized )
            {
                // Kick it right back off.
                startWifiLoader();
            }

            // Restore the state of the please wait dialog.
            boolean pleaseWaitDialogShowing = savedInstanceState.getBoolean( "please_wait_dialog" );
            Logger.debug( tag, "pleaseWaitDialogShowing: " + pleaseWaitDialogShowing );
            if ( pleaseWaitDialogShowing )
            {
                showPleaseWaitDialog( );
            }
        }
        // mButton2 is hidden on every view creation.
        mButton2.setVisibility(View.GONE);
        return viewRoot;
    }

    @Override
    public void onResume()
    {
        Logger.debug(tag, "onResume()");
        super.onResume();

        // Checking at once reports an already connected device without waiting for the first poll.
        notifyWifiConnected();

        // The null check keeps at most one polling thread. onPause and onDestroy cancel it and
        // clear the field, so the next onResume starts a new one.
        if (pollThread == null)
        {
            pollThread = new PollingThread(handler, 1000, "WifiFragment Thread");
            pollThread.start();
        }
    }

    @Override
    public void onPause()
    {
        Logger.debug(tag, "onPause()");

        // With the thread cancelled, no connection check runs until the next onResume.
        if (pollThread != null)
        {
            pollThread.cancel();
            pollThread = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy()
    {
        Logger.debug(tag, "onDestroy()");

        // This repeats the onPause cleanup; the null check skips it when onPause already cleared
        // the field.
        if (pollThread != null)
        {
            pollThread.cancel();
            pollThread = null;
        }

        super.onDestroy();

        // Kill any please wait dialog that has been made visible for the user.
        if ( pleaseWaitDialog != null )
        {
            pleaseWaitDialog.dismiss( );
            pleaseWaitDialog = null;
        }
    }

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
        // The DTS video dialog broadcast is sent only when both files exist. Otherwise the Wi-Fi
        // loader is started.
        if (videoFile.exists() && imageFile.exists())
        {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
        else
        {
            startWifiLoader();
        }
    }

    public void viewWifi()
    {
        Logger.debug(getTagName(), "viewWifi()");

        Intent oldWifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        Intent newWifiIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);

        // Opens ACTION_WIRELESS_SETTINGS while the controller is searching and
        // ACTION_WIFI_SETTINGS otherwise, with request code 0.
        startActivityForResult(PlayFiController.getInstance().isSearching() ? newWifiIntent : oldWifiIntent, 0);
    }

    /**
     * Static handler that holds the fragment only weakly, so queued messages do not keep a
     * destroyed fragment reachable. Once the fragment has been collected, messages are dropped.
     */
    private static class WifiHandler extends Handler
    {
        private final WeakReference<WifiFragment> fragmentRef;

        private WifiHandler(WifiFragment reference) {
            fragmentRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg)
        {
            WifiFragment reference = fragmentRef.get();
            if (reference != null)
            {
                // The message contents are ignored; every message just triggers one connection
                // check.
                reference.notifyWifiConnected();
            }
        }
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
