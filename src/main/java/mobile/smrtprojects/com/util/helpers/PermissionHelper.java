/*
 * Answers whether a permission name appears in the permission set saved in the preference file,
 * with two fixed names for login and item editing.
 */
package mobile.smrtprojects.com.util.helpers;

import android.content.Context;

import java.util.Set;

import mobile.smrtprojects.com.util.Preferences;

public class PermissionHelper {

    private static final String LOGIN_KEY = "MOBILE.LOGIN";

    private static final String EDIT_KEY = "MOBILE.EDITITEMS";

    public static boolean hasLoginPermission(Context context)
    {
        return hasPermission(context, LOGIN_KEY);
    }

    public static boolean hasEditPermission(Context context)
    {
        return hasPermission(context, EDIT_KEY);
    }

    public static boolean hasPermission(Context context, String key)
    {
        Set<String> permissions = PreferencesHelper.readPreferenceSet(context, Preferences.P_PERMISSIONS);
        // Matching is exact and case-sensitive; a missing set reads as empty, giving false.
        return permissions.contains(key);
    }
}
