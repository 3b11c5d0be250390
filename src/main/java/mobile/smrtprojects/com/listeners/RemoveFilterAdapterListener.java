/*
 * Callback that receives a map of filters, typed by K and V.
 */
package mobile.smrtprojects.com.listeners;

import java.util.Map;

public interface RemoveFilterAdapterListener<K, V> {

    void onAfterAllFiltered(Map<K, V> filters);
}
