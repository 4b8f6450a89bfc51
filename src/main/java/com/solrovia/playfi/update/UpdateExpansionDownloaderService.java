package com.solrovia.playfi.update;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class UpdateExpansionDownloaderService extends DownloaderService {

    // You should also modify this salt
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};

    /**
     * Returns the full class name of UpdateExpansionAlarmReceiver, which hands received alarms
     * back to this service.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return UpdateExpansionAlarmReceiver.class.getName();
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getPublicKey() {
        // You must use the public key belonging to your publisher account
        return "YOUR_BASE64_PUBLIC_KEY";
    }
}
