/*
 * Turns Status, Location and Sublocation rows from the database singleton into SimpleElementView
 * lists of id and description, and answers whether a location has sublocations. Each method
 * fetches DatabaseServicesImpl with the given Context, so that Context becomes the one the
 * singleton uses from then on. Both sublocation lookups share transformSublocationsToElementViews,
 * which yields null rather than an empty list when nothing is found.
 */
package mobile.smrtprojects.com.presenters.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.Location;
import mobile.smrtprojects.com.domain.model.Status;
import mobile.smrtprojects.com.domain.model.Sublocation;
import mobile.smrtprojects.com.domain.model.view.ElementView;
import mobile.smrtprojects.com.domain.model.view.SimpleElementView;
import mobile.smrtprojects.com.presenters.ItemProgressPresenter;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;

public class ItemProgressPresenterImpl implements ItemProgressPresenter {

    /**
     * Key under which the selected-location map holds the location id; DESCRIPTION is the field
     * name used to find a location by its text.
     */
    private static final String ID = "id";
    private static final String DESCRIPTION = "description";
    private static final String LOCATION = "location";

    @Override
    public List<ElementView<Long, String>> getStatusList(Context context) {
        // The result keeps the row order findAll returns and is pre-sized to the row count.
        List<Status> statuses = DatabaseServicesImpl.getInstance(context).findAll(Status.class);
        List<ElementView<Long, String>> res = new ArrayList<>(statuses.size());
        for(Status status: statuses) {
            res.add(new SimpleElementView(status.getId(), status.getDescription(), false));
        }
        return res;
    }

    @Override
    public List<ElementView<Long, String>> getLocationList(Context context) {
        List<Location> locations = DatabaseServicesImpl.getInstance(context).findAll(Location.class);
        List<ElementView<Long, String>> res = new ArrayList<>(locations.size());
        for(Location location: locations) {
            res.add(new SimpleElementView(location.getId(), location.getDescription(), false));
        }
        return res;
    }

    @Override
    public List<ElementView<Long, String>> getSublocationList(Context context, String locationDescription) {
        DatabaseServices db = DatabaseServicesImpl.getInstance(context);
        List<ElementView<Long, String>> res = null;
        // Only the first location with exactly this description is used, so two locations sharing
        // a description resolve to whichever row the query returns first.
        Location location = db.findFirstByFieldNameAndStringValue(Location.class,
                DESCRIPTION, locationDescription);
        if (location != null) {
            List<Sublocation> sublocations = db.findSublocationsByLocation(location.getId());
            res = transformSublocationsToElementViews(sublocations);
        }
        // Null when no location matches, when it has no sublocations, or when the lookup fails;
        // otherwise, for example, location 3 with sublocations 10 "Room A" and 11 "Room B" gives
        // the views (10, "Room A") and (11, "Room B").
        return res;
    }

    @Override
    public List<ElementView<Long, String>> getSublocationList(Context context, long locationId) {
        DatabaseServices db = DatabaseServicesImpl.getInstance(context);
        List<Sublocation> sublocations = db.findSublocationsByLocation(locationId);
        return transformSublocationsToElementViews(sublocations);
    }

    @Override
    public boolean selectedLocationContainsSublocations(Context context, Map<String, Object> selectedLocation) {
        boolean res = false;
        if (selectedLocation != null && selectedLocation.containsKey(ID)) {
            try {
                // The id is read as an Integer and widened to long, so {"id": 7} checks location
                // 7; any other value type, or an exception from the lookup, is swallowed and the
                // result stays false.
                long id = (Integer) selectedLocation.get(ID);
                res = DatabaseServicesImpl.getInstance(context)
                        .hasSublocations(id);
            } catch (Exception e) {
            }
        }
        return res;
    }

    private List<ElementView<Long, String>> transformSublocationsToElementViews(
            List<Sublocation> sublocations) {
        // Null, not an empty list, for null or empty input, so callers must check for null.
        List<ElementView<Long, String>> res = null;
        if (sublocations != null && sublocations.size() > 0) {
            res = new ArrayList<>(sublocations.size());
            for (Sublocation subloc : sublocations) {
                ElementView<Long, String> sublocElemView = new SimpleElementView(subloc.getId(),
                        subloc.getDescription(), false);
                res.add(sublocElemView);
            }
        }
        return res;
    }
}
