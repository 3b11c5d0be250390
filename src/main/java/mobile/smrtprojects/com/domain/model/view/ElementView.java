/*
 * Contract for a selectable key and value item; the raw Comparable lets implementations choose
 * list order.
 */
package mobile.smrtprojects.com.domain.model.view;

public interface ElementView<K,V> extends Comparable {

    boolean isSelected();
    void setSelected(boolean selected);
    K getKey();
    void setKey(K key);
    V getValue();
    void setValue(V value);
}
