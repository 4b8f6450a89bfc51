/*
 * Hosts the Tidal sign-in page in a JavaScript-enabled WebView. On a fresh view it installs
 * AuthWebViewClient and starts FetchAuthUrlTask, whose result comes back as an auth-URL success or
 * failure broadcast. AuthUrlReceiver turns that broadcast into a page load or a login-fail
 * broadcast; it is registered in onCreateView and unregistered in onDestroyView. When the page
 * redirects to the app, the client sets loginSuccess and broadcasts the auth code. The instance is
 * retained across recreation, and back presses step through the WebView history first.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.Toggleable;

/**
 * WebViewLoginFragment
 * Fragment to house the WebView containing login information for the Tidal Service
 */
public class WebViewLoginFragment extends Fragment implements Toggleable {
    /**
     * Package-private, like the progress bar, manager and flags below, so the receiver and web
     * client in this package can reach them; set to null in onDestroyView.
     */
    WebView webView;
    ProgressBar progressBar;
    LocalBroadcastManager broadcastManager;
    /**
     * Reset to false in setupViews and set to true by the web client when the redirect arrives;
     * here it only decides whether onDestroyView logs.
     */
    boolean loginSuccess;
    /**
     * Read from the arguments, defaulting to false; it is sent with the auth code as the
     * preset-login extra.
     */
    boolean launchedExternally;
    private View rootView;
    /**
     * Created once per instance, so the same receiver object is registered in each onCreateView
     * and unregistered in each onDestroyView.
     */
    private BroadcastReceiver authUrlReceiver = new AuthUrlReceiver(this);

    private void initWebViewClient() {
        webView.setWebViewClient(new AuthWebViewClient(this));
    }

    @Override
    public void onDestroyView() {
        // unregister local intent receivers
        broadcastManager.unregisterReceiver(authUrlReceiver);

        // Dropping the view references lets the retained instance release the old view hierarchy;
        // AuthUrlReceiver checks webView for null before loading.
        if (webView != null) {
            webView = null;
        }
        rootView = null;

        // The destroy is logged only when the view goes away without a successful login.
        if (!loginSuccess) {
            Logger.info(WebViewLoginFragment.class.getSimpleName(), "========= TIDAL === onDestroy() ");
        }

        super.onDestroyView();
    }

    // Saves the WebView state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView history in the fragment's state bundle; onCreateView restores it from
        // there when it receives that bundle.
        if (webView != null) {
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isToggled() {
        // Go back through WebView history first if it is available; returns true when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment object survives activity recreation, so fields such as launchedExternally
        // and the receiver carry over to the new activity.
        setRetainInstance(true);
    }

    // Reads whether the login was launched externally from the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchedExternally = getArguments().getBoolean("com.solrovia.playfi.extra.login.launched_externally", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is released in onDestroyView. A reused root is first detached from
        // its old parent, since a view can have only one parent.
        if (rootView == null) {
            // Inflates through a ContextThemeWrapper so the layout uses the Tidal theme whatever
            // the host activity's theme is.
            LayoutInflater layoutInflater = (LayoutInflater) new ContextThemeWrapper(inflater.getContext(), getThemeResId()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = layoutInflater.inflate(R.layout.generic_fragment_webview, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs before the state branch because both branches need webView and progressBar to be
        // found and set up.
        setupViews(inflater);

        // With saved state, the page history is restored instead of fetching the URL again, and
        // the progress bar is hidden at once.
        if (savedInstanceState != null) {
            initWebViewClient();
            webView.restoreState(savedInstanceState);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // The client is installed before the fetch so the redirect can be caught from the
            // first page load.
            initWebViewClient();

            // Fetching Auth URL task
            new FetchAuthUrlTask(broadcastManager).execute();
        }

        // register local intent receivers
        IntentFilter localIntentFilters = new IntentFilter();
        localIntentFilters.addAction("com.solrovia.playfi.tidal.auth.url.sucess");
        localIntentFilters.addAction("com.solrovia.playfi.tidal.auth.url.failed");
        // Each registration here is matched by the unregister call in onDestroyView.
        broadcastManager.registerReceiver(authUrlReceiver, localIntentFilters);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews(LayoutInflater inflater) {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                // Set Toolbar title/icon
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small));
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), android.R.color.transparent)));
            }
        }

        webView = (WebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        // Each new view starts a fresh login attempt, so the flag is cleared here.
        loginSuccess = false;

        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), getResources().getColor(R.color.tidal_material_colorAccent));
    }

    /**
     * getThemeResId
     * Theme resource ID used to inflate this fragment's layout
     *
     * @return {@code Integer}, the Theme resource ID
     */
    private int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    /**
     * FetchAuthUrlTask
     * Asynchronous task to grab the URL required for WebView authentication
     */
    public static class FetchAuthUrlTask extends PriorityTask<Void, Void, TidalErrorCode> {
        /**
         * Static, so the task holds no reference to the fragment and reports back only through
         * this manager.
         */
        private LocalBroadcastManager broadcastManager;
        String authUrl;

        FetchAuthUrlTask(LocalBroadcastManager manager) {
            broadcastManager = manager;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode result = TidalErrorCode.SUCCESS;

            // Any exception, not only a TidalException, becomes UNKNOWN_ERROR, so a failed fetch
            // always ends in the failed broadcast.
            try {
                authUrl = TidalManager.getInstance().getAuthUrl(BrandDefaults.DEFAULT_BRAND);
            } catch (Exception e) {
                result = TidalErrorCode.UNKNOWN_ERROR;
            }

            return result;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            // On success, authUrl holds what doInBackground fetched; a blank URL still goes out as
            // success, and AuthUrlReceiver then ignores it.
            if (result == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.auth.url.sucess");
                intent.putExtra("com.solrovia.playfi.tidal.auth_url", authUrl);
                broadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.auth.url.failed");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
