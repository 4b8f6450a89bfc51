/*
 * Resolves URLs for the local web server used by the player. resolveUrl keeps at most one served
 * file per zone: it first releases the zone's previous entry, then registers the new path, either
 * as a decoded bitmap for content URIs or as a plain file path. It returns the host address joined
 * with the file name. getDownloadUrl and getStreamUrl look up hosted art and service icon URLs
 * from AppSession and return an empty string when none is available.
 */
package com.solrovia.playfi;

import android.net.Uri;
import android.provider.MediaStore;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.StreamUrlResolver;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.HashMap;

class WebServerCallbacks implements StreamUrlResolver {

    final AppSession appManager;
    /**
     * Holds the full path last served for each zone; the part after the final slash is the name
     * the web server entry uses.
     */
    private HashMap<ZoneId, String> fileNamesByZone;

    WebServerCallbacks(AppSession appManager) {
        this.appManager = appManager;
        fileNamesByZone = new HashMap<>();
    }

    @Override
    public String resolveUrl(ZoneId zoneEnum, String filePath) {

        WebServerFacade webServerFacade = WebServerFacade.getInstance();
        String hostAddress = webServerFacade.getHostAddress();

        // Removing first means the old file is released even when the new path or host address is
        // null, and in that case the zone is left with no entry.
        String previousFileName = fileNamesByZone.remove(zoneEnum);

        if (previousFileName != null) {
            // For example, /sdcard/art/cover.jpg gives cover.jpg; a path with no slash gives
            // lastIndexOf -1, so the whole string is used.
            String previousName = previousFileName.substring(previousFileName.lastIndexOf('/') + 1);
            if (previousFileName.contains("content://")) {
                webServerFacade.recycleBitmap(previousName);
            } else {
                webServerFacade.removeFilePath(previousName);
            }
        }
        Logger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - hostAddress: " + hostAddress + ", previousFileName: " + previousFileName + ", zoneEnum: " + zoneEnum + ", fileUri: " + filePath);
        String url = null;
        if (filePath != null && hostAddress != null) {
            Logger.debug("com.solrovia.playfi", "fileURI : " + filePath);
            String filename = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            fileNamesByZone.put(zoneEnum, filePath);
            if (filePath.contains("content://")) {
                try {
                    webServerFacade.addBitmap(filename,
                            MediaStore.Images.Media.getBitmap(appManager.appContext.getContentResolver(),
                                    Uri.parse(filePath)));
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the bitmap fails to load, the zone forgets the name so nothing is
                    // released next time. No URL is returned.
                    fileNamesByZone.remove(zoneEnum);
                    return null;
                }
            } else {
                webServerFacade.addFilePath(filename, filePath);
            }
            // No separator is added, so the result is exactly hostAddress followed by filename.
            url = hostAddress + filename;
            Logger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - filename: " + filename + ", hostFileUrl: " + url);
        }
        return url;
    }

    @Override
    public String getDownloadUrl(MediaSourceType contentEnum) {
        String hostFileUrl = appManager.getHostedDefaultArtUrl(contentEnum);

        // If StringUtils.isNotEmpty returns false for the art URL, callers get an empty string instead.
        if (!StringUtils.isNotEmpty(hostFileUrl)) hostFileUrl = "";

        Logger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - getDefaultArtUrl: " + hostFileUrl);

        return hostFileUrl;
    }

    @Override
    public String getStreamUrl(MediaSourceType contentEnum) {
        // A content type with no service leaves the result empty without calling
        // getHostedServiceIconUrl.
        AppSession.MusicService service = AppSession.getServiceForContent(contentEnum);

        String hostFileUrl;
        // A null service and a URL that StringUtils.isNotEmpty rejects both fall back to an empty string.
        if (service == null || !StringUtils.isNotEmpty((hostFileUrl = appManager.getHostedServiceIconUrl(service)))) {
            hostFileUrl = "";
        }
        Logger.verbose("com.solrovia.playfi", "WebServerCallbackInterface - getServiceIconUrl: " + hostFileUrl);

        return hostFileUrl;
    }
}
