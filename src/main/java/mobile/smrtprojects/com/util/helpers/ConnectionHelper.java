/*
 * Reads, builds and clears the server connection settings kept in the preference file. Settings
 * count as present only when a stored server address has text, so hasConnectionSettings is true
 * exactly when getConnectionSettings returns non-null.
 */
package mobile.smrtprojects.com.util.helpers;

import android.content.Context;

import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.ws.model.ConnectionURL;

import org.springframework.util.StringUtils;

public class ConnectionHelper {

    public static boolean hasConnectionSettings(Context context)
    {
        String server = PreferencesHelper.readPreference(context, Preferences.P_CONNECTION_URL, null);

        return StringUtils.hasText(server);
    }

    public static ConnectionURL getConnectionSettings(Context context)
    {
        String server = PreferencesHelper.readPreference(context, Preferences.P_CONNECTION_URL, null);
        String port = PreferencesHelper.readPreference(context, Preferences.P_PORT, "0");
        String ssl = PreferencesHelper.readPreference(context, Preferences.P_SSL, "false");
        ConnectionURL connectionURL = null;

        if (StringUtils.hasText(server))
        {
            // A stored port that is not numeric throws NumberFormatException here; a missing one
            // falls back to "0".
            Integer portInt =  Integer.parseInt(port);
            // Any text other than "true", with case ignored, gives false.
            Boolean sslBoolean = Boolean.parseBoolean(ssl);
            connectionURL = new ConnectionURL(server, portInt, sslBoolean);
        }
        return connectionURL;
    }

    public static void clean(Context context)
    {
        // Saving null removes each key, so later reads return their defaults and
        // hasConnectionSettings becomes false.
        PreferencesHelper.savePreference(context, Preferences.P_CONNECTION_URL, null);
        PreferencesHelper.savePreference(context, Preferences.P_PORT, null);
        PreferencesHelper.savePreference(context, Preferences.P_SSL, null);
    }
}
