/*
 * Drives DropboxActivity from its sign-in through the authorization page's callback to the set-up
 * screen, then opens Dropbox's options from the menu and signs out. The test checks that the
 * sign-in fragment shows again and once more starts DropboxAuthActivity. setUp resets the shadowed
 * Dropbox JNI and pairs zone 0 with a loopback speaker before the test runs. tearDown destroys the
 * activity and stops that speaker.
 */
package com.solrovia.playfi.dropbox.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDropboxSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Dropbox's options, opened from the set-up screen's menu: signing out returns to the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DropboxSignOutTest {

    private LoopbackSpeaker speaker;
    private ActivityController<DropboxActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiDropboxSDKJNI.reset();
        speaker = LoopbackSpeaker.start("127.0.30.5");
        speaker.pair(ZoneId.ZONE_0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        speaker.stop();
    }

    /**
     * Each poll first idles the main looper so pending fragment transactions and posted work run,
     * then returns the first visible fragment of the given type; null keeps waitFor polling, for
     * up to 10000 ms.
     */
    private Fragment shown(Class<?> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isVisible()) {
                    return fragment;
                }
            }
            return null;
        }, 10000);
    }

    @Test
    public void signingOutInTheOptionsShowsTheSignInAgain() throws Exception {
        controller = Robolectric.buildActivity(DropboxActivity.class).setup();
        shown(DropboxLoginFragment.class);
        Intent authorization = shadowOf(controller.get()).getNextStartedActivity();
        DropboxAuthActivity page = Robolectric.buildActivity(DropboxAuthActivity.class, authorization).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Hands the shadowed JNI's callback URL to the WebView's client as if the page had
        // redirected there, which signs in and moves the activity on to set-up.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ShadowPlayFiDropboxSDKJNI.getCallbackUrl());

        shown(DropboxSetupFragment.class);
        // The set-up screen's menu shows the settings item; the user taps it.
        MenuItem settings = SdkTestSupport.waitFor(() -> {
            // The options menu can be null until the activity has built it, so the lookup returns
            // null and the wait goes on.
            Menu menu = shadowOf(controller.get()).getOptionsMenu();
            return menu == null ? null : menu.findItem(R.id.dropbox_settings);
        }, 10000);
        // Sends the item through onMenuItemSelected with FEATURE_OPTIONS_PANEL, the same route a
        // tap on the options menu takes.
        controller.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, settings);
        ListFragment options = (ListFragment) shown(DropboxOptionsFragment.class);
        // Taps the second row, with position and id both 1; the dialog it opens is confirmed below
        // with its negative button, not the positive one.
        options.getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        shown(DropboxLoginFragment.class);
        // The authorization intent read at sign-in was already taken from the queue, so this one
        // can only have been started after the sign-out.
        Intent again = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DropboxAuthActivity.class.getName(), again.getComponent().getClassName());
    }
}
