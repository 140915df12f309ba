/*
 * Validates certificate chains by passing every check to the platform's default X509 trust
 * manager, so client checks, server checks and the accepted issuers all match the system defaults.
 * The delegate is looked up only once, while the class initialises.
 */
package android.taobao.apirequest;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    /**
     * If the lookup throws, the error surfaces as ExceptionInInitializerError on first use of this
     * class, and later uses get NoClassDefFoundError.
     */
    private static final X509TrustManager PLATFORM_MANAGER = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used, and trust managers of other kinds are
            // skipped.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        PLATFORM_MANAGER.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        PLATFORM_MANAGER.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return PLATFORM_MANAGER.getAcceptedIssuers();
    }
}
