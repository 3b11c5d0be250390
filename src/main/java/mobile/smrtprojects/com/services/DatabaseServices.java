package mobile.smrtprojects.com.services;

import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.Project;
import mobile.smrtprojects.com.domain.model.Sublocation;

/**
 * In DatabaseServicesImpl, a failed query yields null or false instead of an exception.
 */
public interface DatabaseServices {

    Map<Long, String> getSimpleProjectList();

    Map<Long, String> getSimpleStatusMap();

    <T> List<T> findAll(Class<T> clazz);

    Map<Long, String> getSimpleLocationList();

    Map<Long, String> getSimpleSublocationList();

    /**
     * True only when at least one sublocation row references this location id.
     */
    boolean hasSublocations(Long locationId);

    List<Sublocation> findSublocationsByLocation(Long locationId);

    List<Project> getAllProjects();

    /**
     * @param dataMap Contains key, possible values are: "projects", "statuses", "locations"
     *                (each one with a Map<String,String>) and "sublocations"
     *                (a Map<String, Map<String,String>> keyed by location id).
     * @return false if the data could not be stored
     */
    boolean processData(Map dataMap);

    <T> T findById(Class<T> clazz, Long id);

    <T> T findFirstByFieldNameAndStringValue(Class<T> clazz, String fieldName, String fieldValue);

    /**
     * DatabaseServicesImpl matches this argument against project descriptions, not ids.
     */
    boolean existsProject(String id);
}
