package com.solrovia.playfi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host: the manifest's Application,
 * then its launcher Activity, with three stand-in speakers on loopback Wi-Fi and the first-run
 * screens (EULA, intro, partner screen) done, as a later launch finds them. It runs the main
 * looper for a while, prints the texts that the screen shows and writes a PNG of it to
 * target/start-screen.png. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInNetwork network = new StandInNetwork();
        network.addSpeaker("5C0A0151", "Living Room", "127.0.1.51");
        network.addSpeaker("5C0A0152", "Kitchen", "127.0.1.52");
        network.addSpeaker("5C0A0153", "Bedroom", "127.0.1.53");
        network.start();
        wifiConnected();
        launchedBefore();

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + ", showing " + ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.container).getTag() + "\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        network.stop();
    }

    /** Loopback Wi-Fi as SdkTestSupport.loopbackWifi sets it, and the Wi-Fi network connected. */
    static void wifiConnected() {
        SdkTestSupport.loopbackWifi();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app's preferences as a later launch finds them: EULA agreed, intro and partner screen seen. */
    static void launchedBefore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.philips.playfi.applicationpreferences",
                Context.MODE_PRIVATE).edit().putBoolean("userAlreadyAgreedToEULA_0", true)
                .putBoolean("userIntroFinished", true).putInt("com.solrovia.playfi.previous_intro_version_code_key", 5)
                .putLong("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", System.currentTimeMillis())
                .commit();
    }

    /** The texts of the visible TextViews under this view, one a line. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
