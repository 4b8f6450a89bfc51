package com.solrovia.playfi;

import android.net.Uri;
import android.provider.MediaStore;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.StreamUrlResolver;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;

import i.a.a.b.f_2;

import java.io.IOException;
import java.util.HashMap;

/**
 * Hosts local files and content URIs on the web server, keeping at most one hosted file name per
 * zone.
 */
class WebServerCallbacks implements StreamUrlResolver {

    final AppManager appManager;
    private HashMap<ZoneId, String> fileNamesByZone;

    WebServerCallbacks(AppManager appManager) {
        this.appManager = appManager;
        fileNamesByZone = new HashMap<>();
    }

    @Override
    public String resolveUrl(ZoneId zoneEnum, String filePath) {

        WebServerFacade webServerFacade = WebServerFacade.getInstance();
        String hostAddress = webServerFacade.getHostAddress();

        // The zone's previous file is released before anything new is registered. This happens
        // even when filePath or hostAddress is null, and the method then returns null.
        String previousFileName = fileNamesByZone.remove(zoneEnum);

        if (previousFileName != null) {
            if (previousFileName.contains("content://")) {
                webServerFacade.recycleBitmap(previousFileName);
            } else {
                webServerFacade.removeFilePath(previousFileName);
            }
        }
        PlayFiLogger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - hostAddress: " + hostAddress + ", previousFileName: " + previousFileName + ", zoneEnum: " + zoneEnum + ", fileUri: " + filePath);
        String url = null;
        if (filePath != null && hostAddress != null) {
            PlayFiLogger.debug("com.solrovia.playfi", "fileURI : " + filePath);
            // The last path segment becomes the served name. For example,
            // "/sdcard/Music/cover.jpg" gives "cover.jpg", and the URL becomes hostAddress +
            // "cover.jpg".
            String filename = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            fileNamesByZone.put(zoneEnum, filename);
            if (filePath.contains("content://")) {
                try {
                    webServerFacade.addBitmap(filename,
                            MediaStore.Images.Media.getBitmap(appManager.appContext.getContentResolver(),
                                    Uri.parse(filePath)));
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the bitmap fails to load, the zone forgets the name so nothing is
                    // released next time. A URL is still returned.
                    fileNamesByZone.remove(zoneEnum);
                }
            } else {
                webServerFacade.addFilePath(filename, filePath);
            }
            url = hostAddress + filename;
            PlayFiLogger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - filename: " + filename + ", hostFileUrl: " + url);
        }
        return url;
    }

    @Override
    public String getDownloadUrl(MediaSourceType contentEnum) {
        String hostFileUrl = appManager.getDefaultAlbumArt(contentEnum);

        // If f_2.d returns false for the art URL, callers get an empty string instead.
        if (!f_2.d(hostFileUrl)) hostFileUrl = "";

        PlayFiLogger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - getDefaultArtUrl: " + hostFileUrl);

        return hostFileUrl;
    }

    @Override
    public String getStreamUrl(MediaSourceType contentEnum) {
        AppManager.MusicService service = AppManager.getServiceForContent(contentEnum);

        String hostFileUrl;
        // A null service and a URL that f_2.d rejects both fall back to an empty string.
        if (service == null || !f_2.d((hostFileUrl = appManager.getHostedServiceIconUrl(service)))) {
            hostFileUrl = "";
        }
        PlayFiLogger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - getServiceIconUrl: " + hostFileUrl);

        return hostFileUrl;
    }
}
