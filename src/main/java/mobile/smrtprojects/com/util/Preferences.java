/*
 * Preference keys, each built as "SMP_" plus a name, e.g. P_USERNAME is "SMP_USERNAME". P_PROJECT
 * breaks the name match: its value is "SMP_PROJECT_DESCRIPTION".
 */
package mobile.smrtprojects.com.util;

/**
 * Class to collect preference keys
 */
public class Preferences {

    public static final String PREFIX = "SMP_";

    public static final String P_CONFIG = PREFIX + "CONFIG";
    public static final String P_USERNAME = PREFIX + "USERNAME";
    public static final String P_PASSWORD = PREFIX + "PASSWORD";
    public static final String P_PERMISSIONS = PREFIX + "PERMISSIONS";
    public static final String P_MUST_LOGOUT = PREFIX + "MUST_LOGOUT";
    public static final String P_TRACK_DATA = PREFIX + "TRACK_DATA";
    public static final String P_USE_FRONT_CAMERA = PREFIX + "USE_FRONT_CAMERA";
    /**
     * ActivityUtil stores the chosen project's name here and its id under P_PROJECT_ID; logout
     * writes null to this key.
     */
    public static final String P_PROJECT = PREFIX + "PROJECT_DESCRIPTION";
    public static final String P_PROJECT_ID = PREFIX + "PROJECT_ID";
    public static final String P_LANGUAGE = PREFIX + "LANGUAGE";

    public static final String P_CONNECTION_URL = PREFIX + "CONNECTION_URL";
    public static final String P_PORT = PREFIX + "PORT";
    public static final String P_SSL = PREFIX + "SSL";

    public static final String P_SHOW_IMAGES = PREFIX + "SHOW_IMAGES";
    public static final String P_FILE_NAME = PREFIX + "FILE_NAME";

}
