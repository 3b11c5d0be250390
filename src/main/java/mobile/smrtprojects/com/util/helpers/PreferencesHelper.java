package mobile.smrtprojects.com.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import mobile.smrtprojects.com.util.Preferences;

/**
 * helper that saves and reads values in preference-file
 */
public class PreferencesHelper {

    /**
     * method that save a set of string in preference-file
     * @param context ui runtime
     * @param key string value
     * @param values string values
     * @return true if save else false
     */
    public static boolean savePreferenceSet(Context context, String key, Set<String> values)
    {
        // Returns false when context is null or writing throws; true once commit has run without
        // throwing.
        boolean retVal = false;

        if (context != null)
        {
            try {
                // Every method uses this same private file name, so keys from all helpers share
                // one namespace.
                SharedPreferences preferences = context.getSharedPreferences(Preferences.P_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet(key, values);
                editor.commit();

                retVal = true;
            } catch (Exception e) {
                Log.e(PreferencesHelper.class.getName(), e.getMessage(), e);
            }
        }
        return retVal;
    }

    /**
     * method that save a string value in preference-file
     * @param context ui runtime
     * @param key string value
     * @param value string value
     * @return return true if save else false
     */
    public static boolean savePreference(Context context, String key, String value) {
        boolean retVal = false;

        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(Preferences.P_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // A null value removes the key, so reads then return their default.
                editor.putString(key, value);
                editor.commit();

                retVal = true;
            } catch (Exception e) {
                Log.e(PreferencesHelper.class.getName(), e.getMessage(), e);
            }
        }
        return retVal;
    }

    /**
     * method that save a long value in preference-file
     * @param context ui runtime
     * @param key string value
     * @param value long value
     * @return return true if save else false
     */
    public static boolean savePreferenceLong(Context context, String key, Long value) {
        // A null value fails on unboxing in putLong; the exception is logged and false is
        // returned.
        boolean retVal = false;

        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(Preferences.P_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(key, value);
                editor.commit();

                retVal = true;
            } catch (Exception e) {
                Log.e(PreferencesHelper.class.getName(), e.getMessage(), e);
            }
        }
        return retVal;
    }

    /**
     * method that read string value in preference-file
     * @param context ui runtime
     * @param key string value
     * @param defaultValue default string value
     * @return default or value if found for key
     */
    public static String readPreference(Context context, String key, String defaultValue) {
        String retVal = defaultValue;

        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(Preferences.P_FILE_NAME, Context.MODE_PRIVATE);
                // A key stored with another type makes getString throw; the caught exception
                // leaves the default in place.
                retVal = preferences.getString(key, defaultValue);
            } catch (Exception e) {
                Log.e(PreferencesHelper.class.getName(), e.getMessage(), e);
            }
        }
        return retVal;
    }

    /**
     * method that read long value in preference-file
     * @param context ui runtime
     * @param key string value
     * @param defaultValue long default value
     * @return default value or if value that are found for key
     */
    public static Long readPreferenceLong(Context context, String key, Long defaultValue) {
        Long retVal = defaultValue;

        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(Preferences.P_FILE_NAME, Context.MODE_PRIVATE);
                // getLong needs a primitive default, so with a null default an absent key reads as
                // 0L. Null comes back only when context is null or the read throws.
                retVal = preferences.getLong(key, defaultValue != null ? defaultValue : 0L);
            } catch (Exception e) {
                Log.e(PreferencesHelper.class.getName(), e.getMessage(), e);
            }
        }
        return retVal;
    }

    /**
     * method that read string values for key in preference-file
     * @param context ui runtime
     * @param key string values
     * @return empty set if not found else string values
     */
    public static Set<String> readPreferenceSet(Context context, String key)
    {
        Set<String> set = null;

        if (context != null)
        {
            try {
                SharedPreferences preferences = context.getSharedPreferences(Preferences.P_FILE_NAME, Context.MODE_PRIVATE);
                set = preferences.getStringSet(key, set);
            } catch (Exception e) {
                Log.e(PreferencesHelper.class.getName(), e.getMessage(), e);
            }
        }
        // Never null: an absent key or failed read gives a fresh empty HashSet. A set that comes
        // from the store should not be modified in place.
        return set == null ? new HashSet<>() : set;
    }
}
