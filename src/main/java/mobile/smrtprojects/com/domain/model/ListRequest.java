package mobile.smrtprojects.com.domain.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the item list, sent as JSON to getItems. Filters map a field name to the values
 * the items may have.
 */
public class ListRequest {

    private int pageNumber;
    private int pageSize;
    private Map<String, List<String>> filters = new HashMap<>();

    public ListRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }
}
