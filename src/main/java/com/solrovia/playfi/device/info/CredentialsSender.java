/*
 * Posts the Wi-Fi credentials captured at construction to the upload.cgi page on the owner's setup
 * address. It builds the URL at run time and returns no outcome to anyone.
 */
package com.solrovia.playfi.device.info;

class CredentialsSender implements Runnable {

    final PlayFiSetupManager owner;
    final String ssid;
    final String passkey;
    final String security;
    final String hidden;

    CredentialsSender(PlayFiSetupManager owner, String ssid, String passkey, String security, String hidden) {
        this.owner = owner;
        this.ssid = ssid;
        this.passkey = passkey;
        this.security = security;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        // Use our jsoup utility class
        RouterHttpClient.sendCredentials("http://" + PlayFiSetupManager.getSetupAddress() + "/cgi-bin/upload.cgi", this.ssid, this.passkey, this.security, this.hidden);
    }
}
