package com.solrovia.playfi.surroundsound.setup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.BaseListFragment4;
import com.solrovia.playfi.widget.ListItem2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** The surround wizard tests' steps on the home's screens, from Settings › Surround Sound on. */
abstract class SurroundWizardScreens {

    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> home;

    /** Settings › Surround Sound, then the list's add button: the set-up type question. */
    void openSurroundSetup() throws Exception {
        shadowOf(home.get()).clickMenuItem(R.id.action_settings);
        run(500);
        ListView settings = ((BaseListFragment4) shown()).getListView();
        for (int i = 0; i < settings.getCount(); i++) {
            View row = settings.getAdapter().getView(i, null, settings);
            if (AppScreens.shows(row, context.getString(R.string.Surround_Sound))) {
                settings.performItemClick(row, i, i);
            }
        }
        await("SurroundSoundListFragment");
        AppScreens.findView(shown().getView(), com.google.android.material.floatingactionbutton.FloatingActionButton.class).performClick();
        await("SurroundSoundSetupFragment");
    }

    /** Waits (driving the looper) until the screen under this tag is shown, with its view. */
    void await(String tag) throws Exception {
        SdkTestSupport.waitFor(() -> {
            run(100);
            return tag.equals(shown().getTag()) && shown().getView() != null ? true : null;
        }, 15000);
    }

    Button button(int text) {
        ArrayList<View> found = new ArrayList<>();
        shown().getView().findViewsWithText(found, context.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !(view instanceof Button));
        return (Button) found.get(0);
    }

    Fragment shown() {
        return home.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void run(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the shown list's row whose item holds this data (or a device with this label). */
    void click(Object data) throws Exception {
        ListView list = ((BaseListFragment4) shown()).getListView();
        for (int t = 0; t < 100 && list.getCount() <= 2; t++) {
            run(100);
            Thread.sleep(50);
        }
        int i = row(list, data);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        run(1000);
    }

    /** The position of the list's row whose item holds this data (or a device with this label). */
    static int row(ListView list, Object data) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Object held = item instanceof ListItem2 ? ((ListItem2) item).getData() : null;
            if (data.equals(held) || held instanceof DeviceGroup && data.equals(((DeviceGroup) held).getGroupLabel())) {
                return i;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            all.append(item instanceof ListItem2 ? ((ListItem2) item).getTitle() + "/" + ((ListItem2) item).getData() : item).append("; ");
        }
        throw new AssertionError("no row " + data + " in " + all);
    }
}
