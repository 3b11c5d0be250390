package mobile.smrtprojects.com.domain.model.view;

/**
 * A filter of the item list, as configured in the mobile config.
 */
public class Filter {

    private String name;
    private boolean descending;
    private String title;

    public Filter() {
    }

    public Filter(String name, boolean descending, String title) {
        this.name = name;
        this.descending = descending;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public boolean isDescending() {
        return descending;
    }

    public String getTitle() {
        return title;
    }
}
