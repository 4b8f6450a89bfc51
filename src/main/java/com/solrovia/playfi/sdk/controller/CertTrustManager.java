package com.solrovia.playfi.sdk.controller;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates to the platform default X509 trust manager and, for server chains, first rejects any
 * certificate outside its validity dates.
 */
public class CertTrustManager implements X509TrustManager {
    private X509TrustManager delegate;

    /**
     * This is constructor, we get the X509 trust manager to check the certificates
     */
    public CertTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system default trust store.
        tmf.init((KeyStore)null);
        TrustManager[] tms = tmf.getTrustManagers();
        if (tms.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is used; the cast throws ClassCastException if it is not an X509
        // manager.
        delegate = (X509TrustManager)tms[0];
    }

    /**
     * This will be called for the when client called.
     *
     * @param chain    certificate chain
     * @param authType authentication type
     *
     * @exception CertificateException certificate exception
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        delegate.checkClientTrusted(chain, authType);
    }

    /**
     * This will be called for the when server called. We will check the validity of certificate.
     *
     * @param chain    certificate chain
     * @param authType authentication type
     *
     * @exception CertificateException certificate exception
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (chain != null) {
            for(X509Certificate aCertificate : chain) {
                /**
                 * This will check the if certificate is expired, do expire check
                 */
                aCertificate.checkValidity();
            }
            delegate.checkServerTrusted(chain, authType);
        }
    }

    /**
     * @return aList of X509Certificates
     */
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return delegate.getAcceptedIssuers();
    }
}
