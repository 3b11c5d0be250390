package mobile.smrtprojects.com.listeners;

public interface FieldsChangedListener {

    /**
     * value carries the field's new value.
     */
    void changedValue(String field, String value);

    void removeChange(String field);
}
