/*
 * Declares how item changes become EditEvent lists and how those events are stored, read, pruned
 * and searched for file references. The getEventsFor* variants differ in how the target is given:
 * a numeric id, a tag, or a list of selected item maps. Methods that touch the database take a
 * Context and may throw SQLException.
 */
package mobile.smrtprojects.com.services;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.events.EditEvent;

public interface EventServices {

    void persistEditEvents(List<EditEvent> events, Context context) throws SQLException;

    List<EditEvent> getEventsForId(Long itemId, Map<String, Object> changes, String user);
    List<EditEvent> getEventsForTag(String tag, Map<String, Object> changes, String user);
    /**
     * Each getEventsFor* variant takes the changes map and the name of the user who made them.
     */
    List<EditEvent> getEventsForMultipleItems(List<Map<String, Object>> selectedItems, Map<String, Object> changes, String user);

    void deleteOldEvents(Context context) throws SQLException;

    List<EditEvent> getEventsFromDB(Context context) throws SQLException;

    List<String> findFilesInEventsFromDB(Context context) throws SQLException;

}
