/*
 * Stores and reads the user name and password from the preference file and turns them into an HTTP
 * Basic Authorization header value. Credentials only count when both values have text.
 * getBasicAuth builds on getCredentials, so it returns null in the same cases.
 */
package mobile.smrtprojects.com.util.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.util.Preferences;

import org.springframework.util.StringUtils;

public class CredentialsHelper {

    public static boolean hasCredentials(Activity activity)
    {
        String userName = PreferencesHelper.readPreference(activity, Preferences.P_USERNAME, null);
        String password = PreferencesHelper.readPreference(activity, Preferences.P_PASSWORD, null);

        return StringUtils.hasText(userName) && StringUtils.hasText(password);
    }

    public static Credentials getCredentials(Context context)
    {
        String userName = PreferencesHelper.readPreference(context, Preferences.P_USERNAME, null);
        String password = PreferencesHelper.readPreference(context, Preferences.P_PASSWORD, null);
        Credentials credentials = null;

        if (StringUtils.hasText(userName) && StringUtils.hasText(password))
        {
            credentials = new Credentials(userName, password);
        }

        return credentials;
    }

    public static void clean(Context context)
    {
        // Null removes both keys, so hasCredentials and getCredentials report nothing afterwards.
        PreferencesHelper.savePreference(context, Preferences.P_USERNAME, null);
        PreferencesHelper.savePreference(context, Preferences.P_PASSWORD, null);
    }

    public static String getBasicAuth(Context context)
    {
        Credentials credentials = CredentialsHelper.getCredentials(context);
        String basicAuth = null;
        if (credentials != null)
        {
            // Joins name and password with a colon, encodes the bytes (platform default charset)
            // as one-line Base64 with NO_WRAP, and prefixes "Basic "; for example user "user" and
            // password "pw" give "Basic dXNlcjpwdw==".
            basicAuth = "Basic " + Base64.encodeToString((credentials.getUserName() + ":" + credentials.getPassword()).getBytes(), Base64.NO_WRAP);
        }
        return basicAuth;
    }
}
