/*
 * Builds the app's display configuration from a raw map of nested maps and lists, and saves or
 * restores it as JSON in preferences. The map constructor reads the options section into feature
 * flags first. It then reads the views section into a title, ordered property fields, ordered
 * filters and a row list. Filters depend on both the flags and the properties, so that order must
 * hold. store writes the object through its getters with Jackson, and load rebuilds it through the
 * no-arg constructor and setters, so the derived maps come back as saved rather than rebuilt from
 * config.
 */
package mobile.smrtprojects.com.domain.model;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.view.Field;
import mobile.smrtprojects.com.domain.model.view.Filter;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.Filters;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

import org.springframework.util.CollectionUtils;

/**
 * Entity that stores mobile configuration, i.e. what this mobile app has to show 
 * 
 */
public class MobileConfig {

	/**
	 * Keys looked up in the raw config map and in its nested view maps.
	 */
	private static final String OPTIONS = "options";
	private static final String VIEWS = "views";
	private static final String PROPERTIES = "properties";
	private static final String FILTERS = "filters";
	private static final String ROW = "row";
	private static final String ITEM_VIEW = "itemView";
	private static final String TITLE = "title";

	/**
	 * Feature flags stay false unless the options section sets them; status, location and
	 * condition also add built-in filters.
	 */
	private boolean status = false;
	private boolean location = false;
	private boolean comments = false;
	private boolean condition = false;
	private boolean attachments = false;
	private boolean containers = false;
	private boolean edit;
	private String mainTitle;
	private List<String> row;
	/**
	 * Keyed by filter key in insertion order; null when the views section is missing or empty.
	 */
	private Map<String, Filter> filters;
	/**
	 * Fields keyed by property name, in the order they appear in the item view; null when there is
	 * no item view.
	 */
	private Map<String, Field> properties;
	/**
	 * The raw map this object was built from, kept and serialised along with the derived values.
	 */
	private Map<String, Object> config;

	/**
	 * Used by Jackson in load; it runs no processing, so every field comes from the setters.
	 */
	public MobileConfig() {
	}

	@SuppressWarnings("unchecked")
	public MobileConfig(Map<String, Object> config) {
		this.config = config;
		// Options must be read before views, because processFilters checks the status, location
		// and condition flags.
		try {
			processOptions((Map<String, Boolean>) config.get(OPTIONS));
			processViews((Map<String, Object>) config.get(VIEWS));
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"Exception processing config: " + ex.getMessage(), ex);
		}
	}

	public void store(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Jackson serialises every getter, so the raw config map is stored too; on failure
			// nothing is saved.
			String serialised = mapper.writeValueAsString(this);
			PreferencesHelper.savePreference(context,
					Preferences.P_CONFIG, serialised);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is stored under the config key or the stored JSON cannot be read.
	 */
	public static MobileConfig load(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			String serialised = PreferencesHelper.readPreference(context,
					Preferences.P_CONFIG, null);
			if (serialised != null) {
				return mapper.readValue(serialised, MobileConfig.class);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void processViews(Map<String, Object> views) {
		if (!CollectionUtils.isEmpty(views)) {
			// The item view is handled first so that properties exist when filter names are
			// resolved against them.
			processItemView((Map<String, Object>) views.get(ITEM_VIEW));
			processFilters((List<String>) views.get(FILTERS));
			row = (List<String>) views.get(ROW);
		}

	}

	/**
	 * Copies the sort direction and title of the named property; the caller has already checked
	 * that the property exists.
	 */
	private Filter getFilter(String filterName, Map<String, Field> filterMap) {
		return new Filter(filterName,
				filterMap.get(filterName).isDescending(), filterMap
						.get(filterName).getTitle());
	}

	private void processFilters(List<String> filtersList) {
		// A new map each time; a filter name listed twice keeps one entry at its first position.
		filters = new LinkedHashMap<String, Filter>();
		if (!CollectionUtils.isEmpty(filtersList)) {
			for (String filterName : filtersList) {

				// Names with no matching property are logged and left out, so with a null
				// properties map every listed name is dropped.
				if (properties != null && properties.get(filterName) != null) {
					filters.put(Filters.PREFIX + filterName,
							getFilter(filterName, properties));					
				} else {
					Log.e(this.getClass().getName(), "Cannot find Property with name " + filterName);
				}
			}
		}

		// Built-in filters go after the property filters in this fixed order; for example, a list
		// of a and b with only status on gives the keys Filters.PREFIX+a, Filters.PREFIX+b, then
		// F_STATUS.
		if (status) {
			filters.put(Filters.F_STATUS,
					new Filter(Filters.F_STATUS, false, "Status"));
		}
		// Location adds two filters, one for location and one for sublocation.
		if (location) {
			filters.put(Filters.F_LOCATION,
					new Filter(Filters.F_LOCATION, false, "Location"));

			filters.put(Filters.F_SUBLOCATION, new Filter(Filters.F_SUBLOCATION, false,
					"Sublocation"));
		}
		if (condition) {
			filters.put(Filters.F_CONDITION, new Filter(Filters.F_CONDITION, true,
					"Condition"));
		}
	}

	@SuppressWarnings("unchecked")
	private void processItemView(Map<String, Object> maps) {
		if (!CollectionUtils.isEmpty(maps)) {
			// Replaced only when an item view is present; otherwise the value stays null.
			properties = new LinkedHashMap<String, Field>();
			mainTitle = (String) maps.get(TITLE);

			List<Map<String, Object>> props = (List<Map<String, Object>>) maps
					.get(PROPERTIES);

			if (!CollectionUtils.isEmpty(props)) {
				for (Map<String, Object> map : props) {
					Field field = new Field();
					// Properties without a name are skipped
					if (map.containsKey("name")) {
						String name = (String) map.get("name");
						field.setName(name);
					} else {
						continue;
					}

					// The title, editable, descending and free text keys are each optional; a
					// missing key leaves the Field default, and present values must be a String or
					// Booleans.
					if (map.containsKey(TITLE)) {

						String title = (String) map.get(TITLE);

						field.setTitle(title);
					}
					if (map.containsKey("editable")) {
						boolean isEditable = (Boolean) map.get("editable");
						field.setEditable(isEditable);
					}

					if (map.containsKey("descending")) {
						boolean isDescending = (Boolean) map.get("descending");
						field.setDescending(isDescending);
					}
					if (map.containsKey("freeText")) {

						boolean isFreeText = (Boolean) map.get("freeText");
						field.setFreeText(isFreeText);
					}
					// A later entry with the same name replaces the earlier field but keeps its
					// position in the map.
					properties.put(field.getName(), field);
				}
			}
		}

	}

	private void processOptions(Map<String, Boolean> options) {
		if (!CollectionUtils.isEmpty(options)) {
			// Each flag is true only when its key maps to true, and a missing key gives false; an
			// empty or null options map leaves all flags at their defaults.
			status = (options.get(Constants.O_STATUS) != null) ? options.get(Constants.O_STATUS)
					: false;
			location = (options.get(Constants.O_LOCATION) != null) ? options
					.get(Constants.O_LOCATION) : false;
			comments = (options.get(Constants.O_COMMENTS) != null) ? options
					.get(Constants.O_COMMENTS) : false;
			condition = (options.get(Constants.O_CONDITION) != null) ? options
					.get(Constants.O_CONDITION) : false;
			attachments = (options.get(Constants.O_ATTACHMENTS) != null) ? options
					.get(Constants.O_ATTACHMENTS) : false;
			containers = (options.get(Constants.O_CONTAINERS) != null) ? options
					.get(Constants.O_CONTAINERS) : false;
			edit = (options.get(Constants.O_EDIT) != null) ? options
					.get(Constants.O_EDIT) : false;
		}

	}

	public boolean isAttachments() {
		return attachments;
	}

	public void setAttachments(boolean attachments) {
		this.attachments = attachments;
	}

	public boolean isComments() {
		return comments;
	}

	public void setComments(boolean comments) {
		this.comments = comments;
	}

	public boolean isCondition() {
		return condition;
	}

	public void setCondition(boolean condition) {
		this.condition = condition;
	}

	public Map<String, Object> getConfig() {
		return config;
	}

	public void setConfig(Map<String, Object> config) {
		this.config = config;
	}

	public boolean isContainers() {
		return containers;
	}

	public void setContainers(boolean containers) {
		this.containers = containers;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isLocation() {
		return location;
	}

	public void setLocation(boolean location) {
		this.location = location;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	public List<String> getRow() {
		return row;
	}

	public void setRow(List<String> row) {
		this.row = row;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Map<String, Filter> getFilters() {
		return filters;
	}

	public void setFilters(Map<String, Filter> filters) {
		this.filters = filters;
	}

	public Map<String, Field> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Field> properties) {
		this.properties = properties;
	}
}
