package mobile.smrtprojects.com.listeners;

import java.util.Map;

import mobile.smrtprojects.com.domain.model.view.DronDron;

public interface OptionSelectedListener<K, V> {

    /**
     * Single choices arrive here; multiple choices arrive as one key-to-value map.
     */
    void afterValueSelected(DronDron element, K key, V value);

    void afterMultipleValueSelected(DronDron element, Map<K, V> values);
}
