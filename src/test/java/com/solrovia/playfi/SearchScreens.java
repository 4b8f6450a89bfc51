package com.solrovia.playfi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import java.util.Collections;
import java.util.List;

/**
 * What the music services' search tests do as a user: tap the search item of the screen's menu,
 * type a query into the search box in the action bar and submit it, wait for a result screen.
 */
public final class SearchScreens {

    private SearchScreens() {
    }

    /** Taps the search item of the options menu the shown screen added. */
    public static void openSearch(AppCompatActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the query into the action bar's search box, and submits it if asked. */
    public static void type(AppCompatActivity activity, String query, boolean submit) throws Exception {
        SearchView searchView = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View bar = activity.getSupportActionBar().getCustomView();
            return bar == null ? null : (SearchView) bar.findViewById(R.id.generic_search_query);
        }, 15000);
        searchView.setQuery(query, submit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the list's rows once it has loaded, its untitled header and footer rows left out. */
    public static List<String> results(Fragment list) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> titles = ServiceScreens.rows(list);
            titles.removeAll(Collections.singleton("null"));
            return titles.isEmpty() ? null : titles;
        }, 15000);
    }

    /** The resumed fragment of the type, anywhere among the screen's fragments and their children. */
    public static <T extends Fragment> T shown(AppCompatActivity activity, Class<T> type) throws Exception {
        return SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return find(activity.getSupportFragmentManager(), type);
        }, 20000);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
