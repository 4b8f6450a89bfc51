/*
 * Stand-in for Amazon Device Messaging's ADM (the ADM library comes with Fire OS and no registry
 * serves it). This host has no ADM service: there is never a registration id, and a registration
 * request is answered with the error SERVICE_NOT_AVAILABLE, delivered to the app's
 * ADMMessageHandlerBase service as the real ADM does.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ADM {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
        Intent probe = new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentServices(probe, PackageManager.GET_META_DATA);
        for (ResolveInfo handler : handlers) {
            Intent error = new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION)
                    .setClassName(handler.serviceInfo.packageName, handler.serviceInfo.name)
                    .putExtra(ADMMessageHandlerBase.EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
            context.startService(error);
        }
    }

    public void startUnregister() {
    }
}
