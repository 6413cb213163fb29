/*
 * Provides the TLS pieces for GRS network calls: one hostname verifier shared by every caller, and
 * a socket factory built from a BKS keystore that ships as an app asset under the current brand's
 * path. The factory is made fresh on every call and reads the asset again each time, so the caller
 * must pass a Context whose assets contain that keystore.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import ssl.BksKeyStore;
import ssl.KeyStoreSocketFactory;

import verifier.SslHostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Grs ssl Utils, provide hostnameVerifier.
 */
public class GrsSslUtils {
    /**
     * One verifier is created when the class loads and is shared by every caller.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new SslHostnameVerifier();

    /**
     * Returns the shared verifier, so every call gets the same instance.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return HOSTNAME_VERIFIER;
    }

    /**
     * create ssl socket factory from the brand's grs_sp.bks asset.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        // The keystore asset name is the brand path followed by grs_sp.bks. Any read or setup
        // failure is rethrown as an AssertionError, so this method never returns null.
        try {
            String brand = GrsApp.getInstance().getBrand("/");
            InputStream inputStream = context.getAssets().open(brand + "grs_sp.bks");
            BksKeyStore keyStore = new BksKeyStore(inputStream, "");
            return new KeyStoreSocketFactory(keyStore);

        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // AssertionError is an Error, not an Exception, so a missing or unreadable keystore is
            // not caught by any catch (Exception) block in the callers.
            throw new AssertionError(e);
        }
    }
}
