/*
 * Posts notifications that open a URL in a Custom Tab, keeping a single static binding to a
 * browser's Custom Tabs service. startCustomTabService looks for a browser package that offers
 * that service and binds to it. On connect, the connection warms the browser, stores the binding,
 * and posts the notification. With no such browser, or a failed bind, the notification is posted
 * at once without a binding. launchCustomTab builds the tab with a session from the binding,
 * launches it, and then stops CustomTabService, whose teardown unbinds.
 */
package com.solrovia.playfi.pushnotification.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;

import java.util.List;

/**
 * Helper for binding Custom Tabs Service
 */
class CustomTabsHelper {
    /**
     * Shared by every call. Only onCustomTabsServiceConnected sets it; unbinding, or a disconnect
     * of the same connection, clears it.
     */
    private static CustomTabsBinding binding;
    private static CustomTabsSession getSession(){
        // Null when nothing is bound; the tab is then built without a session.
        return binding != null ? binding.newSession() : null;
    }

    private static String findCustomTabPackage(Context context) {
        // This URL is only matched against installed apps and is never loaded; it finds apps that
        // handle generic web links.
        final Intent activityIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("http://www.speakers.example"));

        // Get all Apps that resolve a generic url
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0);

        // The first package in query order that also resolves the Custom Tabs service wins; null
        // if none does.
        for (final ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    static void launchCustomTab(Activity context, String urlString){
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());
        builder.setToolbarColor(ContextCompat.getColor(context,
                R.color.brandable_material_colorPrimary));
        builder.setShowTitle(false);
        final CustomTabsIntent customTabsIntent = builder.build();
        Intent keepAliveIntent = new Intent();
        // The keep-alive extra names this app's KeepAliveService as the component the browser is
        // given.
        keepAliveIntent.setClassName(context.getPackageName(), KeepAliveService.class.getCanonicalName());
        customTabsIntent.intent.putExtra(
                "android.support.customtabs.extra.KEEP_ALIVE",
                keepAliveIntent
        );
        try {
            customTabsIntent.launchUrl(context, Uri.parse(urlString));
        } catch (final ActivityNotFoundException|SecurityException e) {
            final Toast toast = Toast.makeText(context, R.string.Browser_Disabled_Message, Toast.LENGTH_LONG);
            toast.show();
        }
        // Runs whether or not the launch succeeded. Stopping CustomTabService leads its onDestroy
        // to call unbindCustomTabService.
        stopCustomTabService(context);
    }

    static void unbindCustomTabService(final Context context) {
        if (binding != null) {
            context.unbindService(binding.getConnection());
            // Clearing the binding makes repeated calls no-ops.
            binding = null;
        }
    }

    static boolean startCustomTabService(final Context context, final String urlString, final String notificationDescription){
        final String packageName = findCustomTabPackage(context);
        boolean mConnected = false;

        if(packageName != null) {
            final CustomTabsConnection connectivityTest = new CustomTabsConnection(context, urlString, notificationDescription);
            // True means binding has started; the notification is posted later, from
            // onCustomTabsServiceConnected.
            mConnected = CustomTabsClient.bindCustomTabsService(context, packageName, connectivityTest);

            if (!mConnected) {
                context.unbindService(connectivityTest);
            }
        }

        if (!mConnected) {
            // Fallback: the notification still appears with no binding, and launchCustomTab later
            // builds the tab without a session.
            PushNotifier.showWebViewNotification(context, urlString, notificationDescription);
        }
        return mConnected;
    }

    static void stopCustomTabService(final Context context) {
        if (binding != null) {
            // We are done stop the service.
            binding.stopService(context);
        }
    }

    /**
     * Keeps the client with the connection it came from, so unbinding passes that same connection
     * object.
     */
    private static final class CustomTabsBinding {
        private final CustomTabsConnection connection;
        private final CustomTabsClient client;

        private CustomTabsBinding(CustomTabsClient client, CustomTabsConnection connection) {
            this.connection = connection;
            this.client = client;
        }

        private CustomTabsSession newSession() {
            return client.newSession(null);
        }

        private void stopService(Context context) {
            // Targets CustomTabService, whose onDestroy then unbinds through this helper.
            final Intent stopIntent = new Intent(context, CustomTabService.class);
            context.stopService(stopIntent);
        }

        private CustomTabsConnection getConnection() {
            return connection;
        }
    }

    private static final class CustomTabsConnection extends CustomTabsServiceConnection {
        private final String url;
        private final String description;
        private final Context context;


        private CustomTabsConnection(final Context context, final String url, final String description) {
            this.url = url;
            this.description = description;
            this.context = context;
        }
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            client.warmup(0L);
            // Replaces any earlier binding before the notification is posted, so a tap finds this
            // client.
            binding = new CustomTabsBinding(client, this);
            PushNotifier.showWebViewNotification(context, url, description);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The identity check stops a late disconnect of an older connection from clearing a
            // newer binding.
            if (binding != null && binding.getConnection() == this) {
                binding = null;
            }
        }
    }
}
