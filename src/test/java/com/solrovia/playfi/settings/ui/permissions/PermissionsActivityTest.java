/*
 * Robolectric tests of PermissionsActivity that set the WRITE_SETTINGS app-op through the
 * AppOpsManager shadow, and in one test the reported Android version, before starting the
 * activity. Each test starts the activity with start, finds the shown fragment by its tag, clicks
 * its button1 and reads the intent the activity started next. sdk and release are captured when
 * each test instance is created and restored in tearDown, because setVersion writes static Build
 * fields that later tests would otherwise see. checkActivities makes starting an unresolvable
 * intent fail, which is how a system without the write-settings screen is reproduced.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The write-settings permission screens (Settings › Set up device when WRITE_SETTINGS is missing):
 * the request screen, the system screen it opens, the screen shown when the system has none, and
 * the move on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    private Context context;
    /**
     * Captured per test instance, before any test has changed the version.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final String release = Build.VERSION.RELEASE;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** The app asks for WRITE_SETTINGS on Android 6.0 alone (AppSession.isMarshmallowDevice). */
    private static void setVersion(int sdk, String release) {
        // SDK_INT is a static final field, so it is written by reflection, while RELEASE goes
        // through ShadowBuild.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ShadowBuild.setVersionRelease(release);
    }

    @After
    public void tearDown() {
        // Restores both fields so a faked version does not leak into other tests in the same run.
        setVersion(sdk, release);
    }

    private void denyWriteSettings() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package makes the write-settings permission read as
        // denied.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private static PermissionsActivity start() {
        // setup drives the activity through create, start and resume; idling then runs posted work
        // such as fragment transactions.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null when no fragment with that tag has been added.
     */
    private static Fragment shown(PermissionsActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void withoutPermissionTheButtonOpensTheSystemScreen() {
        denyWriteSettings();
        PermissionsActivity activity = start();

        Fragment fragment = shown(activity, "WriteSettingsPermissionFragment");
        assertNotNull("the request screen is shown", fragment);
        TextView text = fragment.getView().findViewById(R.id.text);
        assertEquals(context.getString(R.string.Runtime_Permission_Write_Settings), text.getText().toString());

        ((Button) fragment.getView().findViewById(R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's debounce re-enable clicks

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The intent targets the system write-settings screen for this package only, via a
        // package: data URI.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        assertEquals("package:" + context.getPackageName(), next.getDataString());
    }

    @Test
    public void aMissingSystemScreenShowsTheMissingScreenAndOkGoesOn() {
        denyWriteSettings();
        // With checking on, starting the system screen fails because nothing resolves it, which
        // leads the activity to show the missing-screen fragment.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PermissionsActivity activity = start();

        Fragment request = shown(activity, "WriteSettingsPermissionFragment");
        ((Button) request.getView().findViewById(R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment missing = shown(activity, "WriteSettingsMissingFragment");
        assertNotNull("the missing-screen notice is shown", missing);
        TextView text = missing.getView().findViewById(R.id.text);
        assertEquals(context.getString(R.string.Runtime_Permission_Write_Settings_Missing), text.getText().toString());

        // Turned off again before OK, so the start of MainActivity is recorded instead of failing
        // too.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ((Button) missing.getView().findViewById(R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows the activity finished itself after starting the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionGoesOnToTheMainScreen() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The version the class comment names as the one where the app asks; with the permission
        // already allowed, no click is needed and start alone moves on.
        setVersion(23, "6.0");

        PermissionsActivity activity = start();

        // getNextStartedActivity takes the first intent the activity started since it was built.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the main screen is opened once the permission is there", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
