/*
 * Declares the operations the preset playback service calls to start and stop a preset in a zone,
 * along with sign-in and permission queries. It is Serializable so an implementation can travel
 * inside an Intent extra. The service calls stopZone and then playPreset, in that order.
 */
package com.solrovia.playfi.preset.playback;

import android.content.Context;

import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;

import java.io.Serializable;

public interface PresetPlaybackCallback extends Serializable {

     /**
      * Possible results of a sign-in check for a service.
      */
     enum SignInStatus {
        NO_SIGN_IN_REQUIRED,
        SIGNED_IN,
        SIGN_IN_FAILED,
        USER_DIFFERENT
    }

     /**
      * The returned FileCheckError becomes the playback result that the service broadcasts.
      */
     FileCheckError playPreset(PresetRecord preset, ZoneId zoneEnum);

     boolean canPlay(Context context, DeviceGroup deviceGroup, PresetRecord preset);

     SignInStatus checkSignIn(DeviceGroup deviceGroup, String serviceName);

     void startSignIn(Context context, DeviceGroup deviceGroup, String serviceName,
                      String user, String pin, String password);

     void stopZone(ZoneId zoneEnum);

     String[] getRequiredPermissions();

     int getVersion();
}
