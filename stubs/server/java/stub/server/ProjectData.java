/*
 * Stand-in for the project server that the app's ws package calls (it can't be had here): the
 * data and rules behind its endpoints, written from the app's callers. Everything is computed from
 * the data file and from the changes the app sent before; nothing is stored on disk.
 */
package stub.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class ProjectData {

    private static final String PROPS = "props.";

    private final Map<String, Object> data;
    private final List<Map<String, Object>> items;

    public ProjectData(File dataFile) throws IOException {
        data = new ObjectMapper().readValue(dataFile, Map.class);
        items = (List<Map<String, Object>>) data.get("items");
    }

    /** The user with this name and password, or null. */
    public Map<String, Object> user(String name, String password) {
        for (Map<String, Object> user : (List<Map<String, Object>>) data.get("users")) {
            if (user.get("name").equals(name) && user.get("password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    /** getData: the user's permissions, the mobile config and the reference data. */
    public Map<String, Object> getData(Map<String, Object> user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> userAnswer = new LinkedHashMap<>();
        userAnswer.put("name", user.get("name"));
        userAnswer.put("permissions", user.get("permissions"));
        answer.put("user", userAnswer);
        for (String key : new String[]{"config", "projects", "statuses", "locations", "sublocations"}) {
            answer.put(key, data.get(key));
        }
        return answer;
    }

    /** getItems: the page asked for of the items that pass every filter, with their count. */
    public synchronized Map<String, Object> getItems(Map<String, Object> request) {
        int pageNumber = ((Number) request.get("pageNumber")).intValue();
        int pageSize = ((Number) request.get("pageSize")).intValue();
        Map<String, List<String>> filters = (Map<String, List<String>>) request.get("filters");
        List<Map<String, Object>> matching = items.stream()
                .filter(item -> matches(item, filters))
                .collect(Collectors.toList());
        int from = Math.min(Math.max(pageNumber - 1, 0) * pageSize, matching.size());
        int to = Math.min(from + pageSize, matching.size());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", matching.size());
        answer.put("list", new ArrayList<>(matching.subList(from, to)));
        return answer;
    }

    /** check: the item whose tag or business id is the barcode, or an empty object. */
    public synchronized Map<String, Object> check(String barcode) {
        for (Map<String, Object> item : items) {
            if (Objects.equals(item.get("tag"), barcode) || Objects.equals(item.get("businessId"), barcode)) {
                return item;
            }
        }
        return Collections.emptyMap();
    }

    /** suggest and getFilterValues: the distinct values of a field among the project's items. */
    public synchronized List<String> values(String field, String projectId) {
        TreeSet<String> values = new TreeSet<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> project = (Map<String, Object>) item.get("project");
            String value = valueOf(item, field);
            if (project != null && String.valueOf(project.get("id")).equals(projectId)
                    && value != null && !value.isEmpty()) {
                values.add(value);
            }
        }
        return new ArrayList<>(values);
    }

    /**
     * saveItemChanges: applies each edit event to its item in the order they happened (events kept
     * from an earlier failed save come after the new ones); false if one could not be applied.
     */
    public synchronized boolean apply(List<Map<String, Object>> events) {
        boolean applied = true;
        events.sort(Comparator.comparingLong(event -> ((Number) event.get("date")).longValue()));
        for (Map<String, Object> event : events) {
            Map<String, Object> item = find(event);
            applied &= item != null && apply(item, event);
        }
        return applied;
    }

    private Map<String, Object> find(Map<String, Object> event) {
        for (Map<String, Object> item : items) {
            if (event.get("itemTag") != null ? event.get("itemTag").equals(item.get("tag"))
                    : event.get("itemId") != null && String.valueOf(event.get("itemId")).equals(String.valueOf(item.get("id")))) {
                return item;
            }
        }
        return null;
    }

    private boolean apply(Map<String, Object> item, Map<String, Object> event) {
        String key = (String) event.get("key");
        String value = (String) event.get("value");
        if (key.startsWith(PROPS)) {
            ((Map<String, Object>) item.computeIfAbsent("props", k -> new LinkedHashMap<>())).put(key.substring(PROPS.length()), value);
            return true;
        }
        switch (key) {
            case "status":
                return set(item, "status", reference((Map<String, String>) data.get("statuses"), value));
            case "location":
                // the old sublocation belongs to the old location
                item.remove("sublocation");
                return set(item, "location", reference((Map<String, String>) data.get("locations"), value));
            case "sublocation":
                for (Map.Entry<String, Map<String, String>> location : ((Map<String, Map<String, String>>) data.get("sublocations")).entrySet()) {
                    if (location.getValue().containsKey(value)) {
                        set(item, "location", reference((Map<String, String>) data.get("locations"), location.getKey()));
                        return set(item, "sublocation", reference(location.getValue(), value));
                    }
                }
                return false;
            case "damaged":
                item.put("damaged", Boolean.parseBoolean(value));
                return true;
            case "comment":
                ((List<Object>) item.computeIfAbsent("comments", k -> new ArrayList<>())).add(record("text", value, event));
                return true;
            case "attachment":
                ((List<Object>) item.computeIfAbsent("attachments", k -> new ArrayList<>())).add(record("filePath", value, event));
                return true;
            default:
                item.put(key, value);
                return true;
        }
    }

    private static Map<String, Object> record(String name, String value, Map<String, Object> event) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put(name, value);
        record.put("happened", event.get("date"));
        record.put("source", event.get("userName"));
        return record;
    }

    private static boolean set(Map<String, Object> item, String field, Map<String, Object> reference) {
        if (reference != null) {
            item.put(field, reference);
        }
        return reference != null;
    }

    private static Map<String, Object> reference(Map<String, String> descriptions, String id) {
        if (!descriptions.containsKey(id)) {
            return null;
        }
        Map<String, Object> reference = new LinkedHashMap<>();
        reference.put("id", Long.parseLong(id));
        reference.put("description", descriptions.get(id));
        return reference;
    }

    private static boolean matches(Map<String, Object> item, Map<String, List<String>> filters) {
        if (filters != null) {
            for (Map.Entry<String, List<String>> filter : filters.entrySet()) {
                if (!filter.getValue().contains(valueOf(item, filter.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The text a filter compares: a prop, the description of a reference, or the field itself. */
    private static String valueOf(Map<String, Object> item, String field) {
        Object value;
        if ("condition".equals(field)) {
            value = Boolean.TRUE.equals(item.get("damaged")) ? "True" : "False";
        } else if (field.startsWith(PROPS)) {
            Map<String, Object> props = (Map<String, Object>) item.get("props");
            value = props == null ? null : props.get(field.substring(PROPS.length()));
        } else {
            value = item.get(field);
            if (value instanceof Map) {
                value = ((Map<String, Object>) value).get("description");
            }
        }
        return value == null ? null : value.toString();
    }
}
