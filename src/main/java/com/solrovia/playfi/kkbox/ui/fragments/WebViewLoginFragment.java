/*
 * Runs the KKBox sign-in inside a WebView whose page address is fetched in the background. On a
 * fresh view, onCreateView starts AuthUrlTask, which posts its result as a local broadcast:
 * "auth.url.sucess" carrying the address, or "auth.url.failed". An AuthUrlReceiver, registered in
 * the same method, listens for both. A KKBoxWebViewClient bound to this fragment is installed on
 * the WebView. All traffic goes through broadcastManager5, which onAttach must set before the view
 * is built. When the view is torn down without authSucceeded being set, and not for a
 * configuration change, the fragment broadcasts login_fail.
 */
package com.solrovia.playfi.kkbox.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.Toggleable;

import java.net.URLEncoder;

/**
 * isToggled consumes one step of WebView history and returns false while there is history to go
 * back to. It returns true once there is none, or when the view is gone.
 */
public class WebViewLoginFragment extends Fragment implements Toggleable {

    /**
     * Kept across view recreations: with the retained instance, the same inflated tree is reused
     * and only detached from its old parent.
     */
    private View mRootView;
    WebView mWebView;
    ProgressBar mProgressBar;
    /**
     * Read from the arguments in onCreate and copied unchanged into the login_fail broadcast.
     */
    boolean mPresetLogin;
    String mAuthUrl2;
    /**
     * Reset to false on every onCreateView. onDestroyView reads it to decide whether to report a
     * failed login.
     */
    boolean authSucceeded;
    /**
     * Assigned in onAttach. onCreateView and onDestroyView both dereference it, so neither may run
     * before attachment.
     */
    LocalBroadcastManager broadcastManager5;
    /**
     * A new receiver is created and registered per onCreateView and unregistered in onDestroyView,
     * giving one registration per view lifetime.
     */
    private BroadcastReceiver authReceiver;


    /**
     * Called on both the restored and the fresh path of onCreateView, so the WebView always gets
     * this client before any page loads.
     */
    private void setupWebViewClient() {
        mWebView.setWebViewClient(new KKBoxWebViewClient(this));
    }

    /**
     * Unregisters the auth URL receiver. Unless authSucceeded was set meanwhile or the activity is
     * only changing configuration, it broadcasts login_fail carrying the same preset_login flag
     * this fragment was opened with.
     */
    @Override
    public void onDestroyView() {
        broadcastManager5.unregisterReceiver(authReceiver);
        // Dropping the reference makes onSaveInstanceState and isToggled skip the WebView once the
        // view is destroyed.
        if(mWebView!=null){
            mWebView=null;
        }
        if(!authSucceeded && !(getActivity() != null && getActivity().isChangingConfigurations())) {
            Logger.info("WebViewLoginFragment", "========= KKbox === onDestroy() ");
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.kkbox.preset_login",mPresetLogin);
            intent.setAction("com.solrovia.playfi.kkbox.login_fail");
            broadcastManager5.sendBroadcast(intent);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the page history into the same bundle that onCreateView later receives. A non-null
        // bundle there means restoreState is used and no new address is fetched.
        if (mWebView != null) {
            mWebView.saveState(bundle);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean isToggled() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as mRootView and mPresetLogin through activity
        // recreation. This is why onDestroyView checks isChangingConfigurations before reporting
        // failure.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to false when the key is absent. Without arguments at all, mPresetLogin
            // keeps its default false.
            mPresetLogin = getArguments().getBoolean("com.solrovia.playfi.kkbox.preset_login", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getActivity(),R.attr.ic_arrow_back_small));
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(inflater.getContext(), android.R.color.transparent)));
        }
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.generic_fragment_webview, container, false);
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is the same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            if (mRootView.getParent() != null) {
                ((ViewGroup)mRootView.getParent()).removeView(mRootView);
            }
        }
        // These lookups run on every onCreateView, so the fields point at the views of the tree
        // actually returned, whether it was reused or newly inflated.
        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);

        // Lets pages loaded in this WebView run scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);


        // Reset before a possible new sign-in, so a success from an earlier view lifetime does not
        // suppress login_fail.
        authSucceeded = false;

        // With saved state the page history is restored and no new auth URL is fetched, so the
        // spinner is hidden at once. Otherwise the URL is fetched in the background. The client is
        // installed in both cases.
        if(savedInstanceState!=null) {
            setupWebViewClient();
            mWebView.restoreState(savedInstanceState);
            mProgressBar.setVisibility(View.INVISIBLE);
        }else {

            setupWebViewClient();
            // The task is static and receives only the broadcast manager, not the fragment. Its
            // outcome reaches the fragment only through the receiver registered below.
            AuthUrlTask authUrl = new AuthUrlTask(broadcastManager5);
            authUrl.execute(new Void[]{});
        }

        // Matches exactly the two actions AuthUrlTask.onPostExecute can send.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.kkbox.auth.url.sucess");
        intentFilter.addAction("com.solrovia.playfi.kkbox.auth.url.failed");
        authReceiver = new AuthUrlReceiver(this);
        broadcastManager5.registerReceiver(authReceiver,intentFilter);
        return mRootView;
    }



    /**
     * Resolves the sign-in address off the main thread and reports SUCCESS or an error code. Only
     * the broadcast sent from onPostExecute tells listeners about the result.
     */
    public static class AuthUrlTask extends PriorityTask<Void, Void, KkboxErrorCode> {
        private LocalBroadcastManager broadcastManager;
        /**
         * Written in doInBackground and read in onPostExecute. It stays null on failure, but it is
         * only sent on success.
         */
        String authUrl;

        AuthUrlTask(LocalBroadcastManager broadcastManager){
            this.broadcastManager=broadcastManager;
        }

        @Override
        protected KkboxErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS and is replaced only if resolving throws.
            KkboxErrorCode errorCode = KkboxErrorCode.SUCCESS;
            try {
                authUrl = KkboxManager.getInstance().resolveUrl(URLEncoder.encode("kk://" + PlayfiAppCredentials.CALLBACK_HOST, "utf-8"), "12345");
            } catch (Exception e) {
                // A KKBoxException keeps its own error enum. Any other exception, an encoding
                // failure included, becomes UNKNOWN_ERROR.
                errorCode = e instanceof KKBoxException ? ((KKBoxException) e).getErrorEnum() : KkboxErrorCode.UNKNOWN_ERROR;
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode errorCode) {
            // Only the success broadcast carries the auth_url extra; the failure intent has no
            // extras.
            if (errorCode == KkboxErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.auth.url.sucess");
                intent.putExtra("com.solrovia.playfi.kkbox.auth_url", authUrl);
                broadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.auth.url.failed");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // LocalBroadcastManager.getInstance returns one process-wide manager, so this fragment,
        // its task, its receiver and other listeners share the same bus.
        broadcastManager5 = LocalBroadcastManager.getInstance(context);

    }

}
