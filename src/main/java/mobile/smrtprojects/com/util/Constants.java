/*
 * Shared string keys and names, plus one int code. T_ values carry the SPM_ prefix, the lower-case
 * and O_ values are plain, and the upper-case ones equal their own names. Some values repeat
 * across groups, e.g. LOCATION and O_LOCATION are both "location", so the string alone cannot tell
 * which constant produced it.
 */
package mobile.smrtprojects.com.util;

/**
 * Class to collect constants
 */
public class Constants {

    /**
     * Prepended to every T_ constant, so T_PROJECT is "SPM_ITEM_PROJECT"; it differs from the
     * "SMP_" prefix in Preferences.
     */
    public static final String PREFIX = "SPM_";

    public static final String T_PROJECT = PREFIX + "ITEM_PROJECT";
    public static final String T_LOCATION = PREFIX + "ITEM_LOCATION";
    public static final String T_SUBLOCATION = PREFIX + "ITEM_SUBLOCATION";
    public static final String T_STATUS = PREFIX + "ITEM_STATUS";
    public static final String T_EDIT_EVENT = PREFIX + "EDIT_EVENT";
    public static final String T_COMMENT_EVENT = PREFIX + "COMMENT_EVENT";
    public static final String T_DAMAGED_EVENT = PREFIX + "DAMAGED_EVENT";
    public static final String T_STATUS_EVENT = PREFIX + "STATUS_EVENT";
    public static final String T_LOCATION_EVENT = PREFIX + "LOCATION_EVENT";
    public static final String T_LINK_EVENT = PREFIX + "LINK_EVENT";
    public static final String T_FILE_EVENT = PREFIX + "FILE_EVENT";

    /**
     * Plain lower-case keys; ITEM_PROPERTIES is "props", which matches the start of
     * Filters.PREFIX.
     */
    public static final String PROJECTS = "projects";
    public static final String BUSINESS_ID = "businessId";
    public static final String TYPE = "type";
    public static final String LOCATIONS = "locations";
    public static final String LOCATION = "location";
    public static final String SUBLOCATIONS = "sublocations";
    public static final String SUBLOCATION = "sublocation";
    public static final String STATUSES = "statuses";
    public static final String STATUS = "status";
    public static final String PERMISSIONS = "permissions";
    public static final String ITEM_PROPERTIES = "props";
    public static final String FILES = "files";
    public static final String ATTACHMENTS = "attachments";
    public static final String CONFIG = "config";
    public static final String USER = "user";
    public static final String COMMENT = "comment";
    public static final String ATTACHMENT_FILEPATH = "filePath";
    public static final String ATTACHMENT_HAPPENED = "happened";
    public static final String ATTACHMENT_SOURCE = "source";
    public static final String IS_DAMAGED = "damaged";
    public static final String EVENT_ATTACHMENT = "attachment";

    /**
     * STATUS, LOCATION and ATTACHMENTS above hold the same strings as O_STATUS, O_LOCATION and
     * O_ATTACHMENTS.
     */
    public static final String O_STATUS = "status";
    public static final String O_COMMENTS = "comments";
    public static final String O_CONDITION = "condition";
    public static final String O_LOCATION = "location";
    public static final String O_CONTAINERS = "containers";
    public static final String O_ATTACHMENTS = "attachments";
    public static final String O_EDIT = "edit";

    public static final String NEW_DB = "NEW_DB";

    /**
     * Upper-case keys whose values are identical to their names, e.g. ITEM_PARCEL is
     * "ITEM_PARCEL", so renaming a constant does not change the key unless its value is edited
     * too.
     */
    public static final String CACHE = "CACHE";
    public static final String START_SIGNAL = "START_SIGNAL";
    public static final String FRAGMENTS_PARCEL = "FRAGMENTS_PARCEL";
    public static final String EVENTS = "EVENTS";
    public static final String ITEM_PARCEL = "ITEM_PARCEL";
    public static final String ITEM_PROGRESS_CHANGES = "ITEM_PROGRESS_CHANGES";
    public static final String ITEM_DETAILS_CHANGES = "ITEM_DETAILS_CHANGES";
    public static final String ITEM_ATTACHMENTS_CHANGES = "ITEM_ATTACHMENTS_CHANGES";
    public static final String ITEM_UPDATE_LOCATION = "ITEM_UPDATE_LOCATION";
    public static final String ITEMS_PARCEL = "ITEMS_PARCEL";
    public static final String CHANGES_PARCEL = "CHANGES_PARCEL";
    public static final String QUANTITY = "QUANTITY";

    public static final int MUST_LOGOUT = -200;
    /**
     * Includes the leading dot, so it is appended straight to a base name: "photo" +
     * PHOTO_EXTENSION gives "photo.jpg".
     */
    public static final String PHOTO_EXTENSION = ".jpg";
}
