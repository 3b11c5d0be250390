package mobile.smrtprojects.com.services;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.events.EditEvent;

/**
 * Methods declaring SQLException leave handling of database errors to the caller.
 */
public interface EventServices {

    void persistEditEvents(List<EditEvent> events, Context context) throws SQLException;

    List<EditEvent> getEventsForId(Long itemId, Map<String, Object> project, String oldVal);
    List<EditEvent> getEventsForTag(String tag, Map<String, Object> project, String oldVal);
    /**
     * Each getEventsFor* variant takes the selected project map and the value before the edit.
     */
    List<EditEvent> getEventsForMultipleItems(List<Map<String, Object>> selectedItems, Map<String, Object> selectedProject, String oldValue);

    void deleteOldEvents(Context context) throws SQLException;

    List<EditEvent> getEventsFromDB(Context context) throws SQLException;

    List<String> findFilesInEventsFromDB(Context context) throws SQLException;

}
