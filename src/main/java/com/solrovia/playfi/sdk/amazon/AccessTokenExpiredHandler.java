/*
 * Runs on the looper passed in and acts only on messages whose data bundle holds the key
 * access_token_expired_error_message. For those, it logs the shared AmazonMusicManager out and
 * prints any AmazonException. Then, if that manager holds a context, it sends an in-process
 * broadcast with the launch_access_token_expired action so listeners can react. All other messages
 * get only the base Handler processing.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class AccessTokenExpiredHandler extends Handler {
    final AmazonMusicManager service;

    AccessTokenExpiredHandler(AmazonMusicManager service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // check if message contains error information
        if(msg != null && msg.getData() != null &&
                msg.getData().containsKey("access_token_expired_error_message")){
            try {
                if (false) {
                    throw (AmazonException) null;
                }
                service.logout();
            } catch (AmazonException e) {
                e.printStackTrace();
            }
            // Notify the clients that access token expired
            if(service.context != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.sdk.amazon.launch_access_token_expired");
                LocalBroadcastManager.getInstance(service.context).sendBroadcast(intent);
            }
        }
    }
}
