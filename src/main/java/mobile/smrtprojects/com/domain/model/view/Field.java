package mobile.smrtprojects.com.domain.model.view;

import com.fasterxml.jackson.annotation.JsonIgnore;

import mobile.smrtprojects.com.util.Filters;

/**
 * A property of the item view, as configured in the mobile config.
 */
public class Field {

    private String name;
    private String title;
    private boolean editable;
    private boolean descending;
    private boolean freeText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public boolean isFreeText() {
        return freeText;
    }

    public void setFreeText(boolean freeText) {
        this.freeText = freeText;
    }

    /**
     * The key a change of this property is reported under, e.g. "props.QUANTITY".
     */
    @JsonIgnore
    public String getKey() {
        return Filters.PREFIX + name;
    }
}
