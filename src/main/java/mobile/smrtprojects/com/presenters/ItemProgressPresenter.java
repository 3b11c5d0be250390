/*
 * Supplies lists of id/description element views for statuses, locations and sublocations, with
 * sublocations looked up by location description or by id, and says whether a selected location
 * has sublocations.
 */
package mobile.smrtprojects.com.presenters;

import android.content.Context;

import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.view.ElementView;

public interface ItemProgressPresenter {

    List<ElementView<Long, String>> getStatusList(Context context);

    List<ElementView<Long, String>> getLocationList(Context context);

    List<ElementView<Long, String>> getSublocationList(Context context, String location);

    List<ElementView<Long, String>> getSublocationList(Context context, long locationId);

    boolean selectedLocationContainsSublocations(Context context, Map<String, Object> selectedLocation);

}
