/*
 * Shows the Spotify connect screen: a button whose label depends on whether the Spotify app is
 * installed, a button for the speaker groups, and a link to the Spotify Connect page drawn without
 * an underline. onCreateView inflates the layout and sets the action bar, onActivityCreated then
 * wires the views, and onDestroyView puts back the theme's up arrow. The broadcast manager taken
 * in onAttach carries the request for the groups screen to SpotifyActivity.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

public class SpotifyConnectFragment extends Fragment {

    static String packageName = "com.solrovia.playfi.spotify";
    static String logPrefix = "SpotifyConnectFragment - ";
    private LocalBroadcastManager broadcastManager;

    private static String SPOTIFY_URL = "http://www.spotify.com/connect";

    /**
     * Views are looked up through the activity rather than through the fragment's own view, so the
     * inflated layout must already be in place; that is why this runs from onActivityCreated.
     */
    private void setupViews() {
        Activity activity = getActivity();
        Button btn1 = (Button) activity.findViewById(R.id.button1);

        if (isSpotifyInstalled()) {
            btn1.setText(getText(R.string.Spotify_Open));
        }
        else {
            btn1.setText(getText(R.string.Spotify_Get));
        }

        btn1.setOnClickListener(new OpenSpotifyClickListener(this));

        Button btn2 = (Button) activity.findViewById(R.id.button2);
        btn2.setOnClickListener(new SpeakerGroupsClickListener(this));

        TextView textView = (TextView) activity.findViewById(R.id.link1);
        CharSequence linkTitle = textView.getText();
        textView.setLinkTextColor(Color.BLACK);
        // The link's label is the text already in link1, wrapped in an anchor that points at
        // SPOTIFY_URL.
        textView.setText(Html.fromHtml("<a href=\"" + SPOTIFY_URL + "\">" + linkTitle + "</a>"));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The cast holds because setMovementMethod ran first, and that makes the TextView keep its
        // text as a Spannable.
        Spannable sp = (Spannable) textView.getText();
        URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
        // Each URLSpan is swapped for a URLSpanlineNone over the same start and end, which keeps
        // the target URL but drops the underline.
        for (URLSpan urlSpan : urls) {
            int start = sp.getSpanStart(urlSpan);
            int end = sp.getSpanEnd(urlSpan);
            sp.removeSpan(urlSpan);
            URLSpanlineNone linkspan = new URLSpanlineNone(urlSpan.getURL());
            sp.setSpan(linkspan, start, end, 0);
        }
        textView.setText(sp);
    }

    private boolean isSpotifyInstalled() {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means the app is installed.
            pm.getPackageInfo("com.spotify.music", PackageManager.GET_META_DATA);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException ignore) {
            // not installed
        }

        return app_installed;
    }

    /**
     * SpotifyActivity registers this action, so the request reaches it. broadcastManager is set in
     * onAttach, so the fragment must be attached before this is called.
     */
    final void openGroupsFragment() {
        Intent intent = new Intent();
        intent.setAction(SpotifyActivity.TAG_GROUPS_FRAGMENT);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // A URL span drawn without an underline
    private class URLSpanlineNone extends URLSpan
    {
        public URLSpanlineNone(String url) {
            super(url);
        }
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.Spotify);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);

                // The up indicator is a combined image of the theme's small back arrow and the
                // Spotify icon; onDestroyView undoes this.
                actionBar.setHomeAsUpIndicator(AppSession.combineImages(this.getResources(), AppSession.getThemeResourceId(activity, R.attr.ic_arrow_back_small), R.drawable.spotify_ab_icon));
            }
        }

        return inflater.inflate(R.layout.spotify_fragment_connect, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            // Set the up arrow indicator from the theme
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // Restores the plain themed up arrow so screens shown after this one do not keep
                // the Spotify icon.
                final int upArrowDrawableResId = AppSession.getThemeResourceId(activity, R.attr.homeAsUpIndicator);
                actionBar.setHomeAsUpIndicator(upArrowDrawableResId);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
