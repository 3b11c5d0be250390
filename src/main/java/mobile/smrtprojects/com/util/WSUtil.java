/*
 * Builds the client-certificate TLS setup from two BKS stores in raw resources and hands it to the
 * web-service client and the image loader. initWS reads connection settings and credentials, wraps
 * an Apache socket factory in a WSClient and passes both to WSFactory. initImageLoader wraps a
 * javax socket factory in an AuthImageDownloader for the ImageLoader singleton. Both factories
 * load the key store and trust store afresh from the resources on each call.
 */
package mobile.smrtprojects.com.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.helpers.ConnectionHelper;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.ws.WSClient;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.apache.http.conn.scheme.SocketFactory;

/**
 * Wrapper class for the app's WS needs, it initializes the endpoints to communicate with the server.
 */
public class WSUtil {

    /**
     * The key store and trust store are opened with the same password value, and both use the BKS
     * type.
     */
    private static final String KEYSTORE_PASS = "KEYSTORE_PASSWORD";
    private static final String TRUSTSTORE_PASS = "KEYSTORE_PASSWORD";
    private static final String KEYSTORE_TYPE = "BKS";

    /**
     * Initializes the ws stuff
     */
    public static void initWS(Context context) {
        // Reads the stored credentials and delegates; callers that already hold credentials can
        // use the two-argument form directly.
        Credentials credentials = CredentialsHelper.getCredentials(context);

        initWS(context, credentials);
    }

    /**
     * Initializes ws stuff with the given credentials
     *
     * @param context     The application context
     * @param credentials the credentials to be used
     */
    public static void initWS(Context context, Credentials credentials) {
        ConnectionURL connection = ConnectionHelper.getConnectionSettings(context);

        SocketFactory socketFactory = createSocketFactory(context);

        // The client gets WSFactory's own timeout constants. configure then receives connection
        // settings read again from ConnectionHelper rather than the connection variable above.
        WSClient client = new WSClient(connection, socketFactory, WSFactory.CONNECTION_TIMEOUT, WSFactory.SOCKET_TIMEOUT);

        WSFactory.configure(ConnectionHelper.getConnectionSettings(context), credentials, client);
    }

    /**
     * Inits the ImageLoader using an {@link AuthImageDownloader AuthImageDownloader}
     *
     * @param context The application context
     */
    public static void initImageLoader(Context context) {
        SSLSocketFactory sslSocketFactory = createSSLSocketFactory(context);

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new AuthImageDownloader(context, sslSocketFactory))
                .build();

        // ImageLoader is a process-wide singleton, so this configuration governs loads made
        // anywhere through getInstance().
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);
    }

    /**
     * Creates the SSLSocketFactory using the raw client and clienttruststore files
     *
     * @param context The application context
     * @return The SSLSocketFactory
     */
    private static SSLSocketFactory createSSLSocketFactory(Context context) {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Key managers present the client certificate from the client store, unlocked with
            // KEYSTORE_PASS. Trust managers validate server chains against the trust store's
            // certificates.
            kmf.init(getKeyStore(context), KEYSTORE_PASS.toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(getTrustStore(context));

            SSLContext ctx = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use its default source of randomness.
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | UnrecoverableKeyException e) {
            // Checked setup errors become unchecked, so a bad store or algorithm fails the init
            // call at once; loadStore already wraps its own I/O and certificate errors.
            throw new RuntimeException("Error creating SSLSocketFactory", e);
        }
    }

    /**
     * Creates the Apache SSL SocketFactory using the raw client and clienttruststore files
     *
     * @param context The application context
     * @return The SocketFactory
     */
    private static SocketFactory createSocketFactory(Context context) {
        try {
            org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory = new org.apache.http.conn.ssl.SSLSocketFactory(getKeyStore(context), KEYSTORE_PASS, getTrustStore(context));
            // The Apache factory uses the browser-compatible hostname rule, while
            // AuthImageDownloader uses the platform default verifier, so the two paths may accept
            // different certificate names.
            sslSocketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return sslSocketFactory;
        } catch (Exception e) {
            throw new RuntimeException("Error creating SSLSocketFactory", e);
        }
    }

    private static KeyStore getKeyStore(Context context) {
        return loadStore(context.getResources().openRawResource(R.raw.client), KEYSTORE_PASS, KEYSTORE_TYPE);
    }

    private static KeyStore getTrustStore(Context context) {
        return loadStore(context.getResources().openRawResource(R.raw.clienttruststore), TRUSTSTORE_PASS, KEYSTORE_TYPE);
    }

    /**
     * The type parameter goes straight to KeyStore.getInstance, so BKS needs a provider that
     * supports it. The stream is read and the store unlocked with pwd, and any failure becomes a
     * RuntimeException.
     */
    private static KeyStore loadStore(InputStream keyStoreStream, String pwd, String bks) {
        try {
            KeyStore keyStore = KeyStore.getInstance(bks);
            keyStore.load(keyStoreStream, pwd.toCharArray());
            return keyStore;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException("Error loading keystore", e);
        }
    }
}
