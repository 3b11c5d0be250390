/*
 * Callback for a DropDown choice, carrying either one key/value pair or a map of several.
 */
package mobile.smrtprojects.com.listeners;

import java.util.Map;

import mobile.smrtprojects.com.domain.model.view.DropDown;

public interface OptionSelectedListener<K, V> {

    void afterValueSelected(DropDown element, K key, V value);

    void afterMultipleValueSelected(DropDown element, Map<K, V> values);
}
