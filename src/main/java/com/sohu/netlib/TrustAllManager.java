/*
 * Implements an X509TrustManager that hands every certificate check to the platform's default
 * trust manager, looked up afresh on each call. isClientTrusted and isServerTrusted turn those
 * checks into booleans. trustAllCertificates installs a TLS context built on this manager as the
 * default socket factory for HttpsURLConnection. Connections opened later through
 * HttpsURLConnection therefore validate certificates with the platform default.
 */
package com.sohu.netlib;

import com.sohu.netlib.util.Logger;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        platformTrustManager().checkClientTrusted(arg0, arg1);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        platformTrustManager().checkServerTrusted(arg0, arg1);
    }

    /**
     * Null or empty chains are rejected; the auth type passed on is the key algorithm of the first
     * certificate, for example RSA.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        if (cert == null || cert.length == 0) {
            return false;
        }
        try {
            checkClientTrusted(cert, cert[0].getPublicKey().getAlgorithm());
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        if (cert == null || cert.length == 0) {
            return false;
        }
        try {
            checkServerTrusted(cert, cert[0].getPublicKey().getAlgorithm());
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // If no platform manager can be built, no issuers are reported instead of throwing.
            return EMPTY_CERTIFICATES;
        }
    }

    /**
     * Initializing with a null KeyStore makes the factory use the platform's default trust store;
     * the first X509TrustManager found is returned, and lookup failures become a
     * CertificateException.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    private static javax.net.ssl.TrustManager[] donTrustAllManagers;
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    public static void trustAllCertificates() {

        // The manager array is created once and reused on later calls.
        if (donTrustAllManagers == null) {
            donTrustAllManagers = new javax.net.ssl.TrustManager[] { new TrustAllManager() };
        }
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, donTrustAllManagers, new SecureRandom());
            // This replaces the process-wide default for later HttpsURLConnection instances; on
            // failure the exception is only logged and the previous default stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Logger.printException(e);
        } catch (KeyManagementException e) {
            Logger.printException(e);
        }
    }
}
