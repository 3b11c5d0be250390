package mobile.smrtprojects.com.listeners;

public interface FieldsChangedListener {

    /**
     * oldVal carries the field's value from before the change.
     */
    void changedValue(String field, String oldVal);

    void removeChange(String field);
}
