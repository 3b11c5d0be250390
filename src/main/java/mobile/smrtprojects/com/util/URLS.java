package mobile.smrtprojects.com.util;

/**
 * Helper Class for URLs used in the App.
 */
public class URLS {

    private static final String SERVER = "smartprogress.mobile/";

    public static final String SUGGEST = SERVER + "suggest";
    public static final String UPLOAD_FILES = SERVER + "uploadFiles";
    public static final String CHECK_BARCODE = SERVER + "check";
    public static final String SAVE_ITEM_CHANGES = SERVER + "saveItemChanges";
    public static final String DOWNLOAD = SERVER + "download/";
    public static final String GET_DATA = SERVER + "getData";
    public static final String GET_ITEMS = SERVER + "getItems";
    public static final String GET_FILTER_VALUES = SERVER + "getFilterValues";

    /**
     * Gets the URL mapped to the endpoint like base.URL/endpoint
     */
    public static String build(String baseURL, String endpoint) {
        return String.format("%s/%s", baseURL, endpoint);
    }
}
