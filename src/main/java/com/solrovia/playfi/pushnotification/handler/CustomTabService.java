/*
 * Started-only service that holds the Custom Tabs binding while a web notification is pending.
 * Each start first drops any earlier binding, then asks CustomTabsHelper to bind using the
 * intent's URL and description, and stops itself if that fails. Destroying the service releases
 * the binding.
 */
package com.solrovia.playfi.pushnotification.handler;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CustomTabService extends Service{

    /**
     * True only after startCustomTabService reported a bind; this service never resets it.
     */
    private boolean bound;

    private void unbindIfBound(){
        if(bound){
            // Unbind from the custom tabs service
            CustomTabsHelper.unbindCustomTabService(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Bind is not supported");
    }

    @Override
    public void onDestroy() {
        unbindIfBound();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        unbindIfBound();

        if (intent != null) {
            String urlString = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Url");
            String notificationDescription = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Desc");
            bound = CustomTabsHelper.startCustomTabService(this, urlString, notificationDescription);
            if (!bound) {
                stopSelf();
            }
        }
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }
}
