/*
 * Opens HTTPS connections for image downloads through a supplied SSL socket factory and adds an
 * Authorization header taken from stored credentials. The header is captured once, in the
 * constructor, so later credential changes are not seen by this instance.
 */
package mobile.smrtprojects.com.util;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import mobile.smrtprojects.com.util.helpers.CredentialsHelper;

/**
 * <b>Description:</b> Custom implementation of {@link BaseImageDownloader BaseImageDownloader}<br>
 * <b>Project:</b> SmrtProjects Mobile<br>
 */
public class AuthImageDownloader extends BaseImageDownloader {
    private String auth;
    private SSLSocketFactory sslSocketFactory;

    public AuthImageDownloader(Context context, SSLSocketFactory sslSocketFactory) {
        super(context);

        auth = CredentialsHelper.getBasicAuth(context);
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Characters in the allowed list, including % and URL separators, are kept as they are, so
        // existing escapes survive; others are escaped, e.g. a space becomes %20.
        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

        // The cast means only https URLs can be opened; a plain http URL would fail here.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(encodedUrl).openConnection();

        conn.setSSLSocketFactory(sslSocketFactory);
        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        if (auth != null) {
            conn.setRequestProperty("Authorization", auth);
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        return conn;
    }
}
