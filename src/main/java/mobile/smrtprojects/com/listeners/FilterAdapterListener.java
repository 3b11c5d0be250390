/*
 * Callback that receives a FilterDialog together with a list of ElementView values.
 */
package mobile.smrtprojects.com.listeners;

import java.util.List;

import mobile.smrtprojects.com.activities.fragments.subfragments.FilterDialog;
import mobile.smrtprojects.com.domain.model.view.ElementView;

public interface FilterAdapterListener {
    void onFilterDialogSelected(FilterDialog dialog, List<ElementView> values);
}
