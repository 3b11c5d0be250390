/*
 * Field names for item filters. PREFIX is not part of the F_ values, and joining the two gives
 * e.g. "props.status".
 */
package mobile.smrtprojects.com.util;

public class Filters {

    public static final String PREFIX = "props.";
    public static final String F_STATUS = "status";
    public static final String F_PROJECT = "project";
    public static final String F_TAG = "tag";
    public static final String F_LOCATION = "location";
    public static final String F_SUBLOCATION = "sublocation";
    public static final String F_CONDITION = "condition";
    public static final String F_BUSINESS_ID = "businessId";
}
