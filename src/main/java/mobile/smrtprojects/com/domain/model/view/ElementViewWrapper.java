/*
 * Holds one ElementView of any key and value types, so it can be stored where a single non-generic
 * type is required.
 */
package mobile.smrtprojects.com.domain.model.view;

public class ElementViewWrapper {
    private ElementView<?, ?> elementView;

    public static <K, V> ElementViewWrapper wrap(ElementView<K, V> elementView) {
        ElementViewWrapper wrapper = new ElementViewWrapper();
        wrapper.setElementView(elementView);
        return wrapper;
    }

    /**
     * The cast is not checked at run time, so wrong type arguments fail later, where a key or
     * value is used.
     */
    @SuppressWarnings ("unchecked")
    public <K, V> ElementView<K, V> getElementView() {
        return (ElementView<K, V>) elementView;
    }

    public <K, V> void setElementView(ElementView<K, V> elementView) {
        this.elementView = elementView;
    }
}
