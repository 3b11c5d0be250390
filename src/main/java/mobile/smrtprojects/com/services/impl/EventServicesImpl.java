/*
 * Turns a map of field changes into EditEvent records and stores, lists and deletes them through
 * the EditEvent DAO from DatabaseHelper. Each changed key becomes one event, and each file becomes
 * one attachment event. Events are keyed to an item by numeric id or by tag, and every event built
 * in one call shares the same time and user. A caller builds events with the getEvents methods,
 * saves them with persistEditEvents, later reads them back or collects their attachment paths, and
 * clears the table with deleteOldEvents.
 */
package mobile.smrtprojects.com.services.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.services.EventServices;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.helpers.DatabaseHelper;

import org.springframework.util.CollectionUtils;

public class EventServicesImpl implements EventServices {

    /**
     * Keys read from each item map in getEventsForMultipleItems to choose whether its events are
     * keyed by id or by tag.
     */
    private static final String ID = "id";
    private static final String TAG = "tag";

    @Override
    public void persistEditEvents(List<EditEvent> editEvents, Context context) throws SQLException {
        // A null or empty list does nothing and opens no DAO. Each event is inserted by its own
        // create call, and if one throws, the loop stops and events already created are not undone
        // here.
        if (!CollectionUtils.isEmpty(editEvents)) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            int rowsAffected = 0;
            Dao<EditEvent, ?> dao = db.findDao(EditEvent.class);
            for (EditEvent editEvent : editEvents) {
                dao.create(editEvent);
                rowsAffected ++;
            }
            Log.d("event created", "rows affected=" + rowsAffected);
        }
    }

    @Override
    public List<EditEvent> getEventsForTag(String tag, Map<String, Object> changes, String user) {
        List<EditEvent> retList = new ArrayList<>();
        Date currentTime = new Date();
        // The files list is taken out of the caller's map before the loop, so the caller's map
        // loses its files key. The list becomes attachment events rather than one event whose
        // value is the list's string form.
        if (changes.containsKey(Constants.FILES)) {
            List<String> files = (List<String>) changes.get(Constants.FILES);
            changes.remove(Constants.FILES);
            processFiles(tag, files, retList, currentTime, user);
        }
        // Every other entry becomes one event holding the value's toString, so values must be
        // non-null. Example: {status=OPEN, files=[/a/b/p1.jpg]} gives an attachment event with
        // value p1.jpg and a status event with value OPEN, both with the same time.
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            EditEvent editEvent = getEvent(tag, entry, currentTime, user);
            retList.add(editEvent);
        }
        return retList;
    }

    /**
     * Same flow as getEventsForTag, with the events keyed by the numeric id instead of the tag.
     */
    @Override
    public List<EditEvent> getEventsForId(Long id, Map<String, Object> changes, String user) {
        List<EditEvent> retList = new ArrayList<>();
        Date currentTime = new Date();
        if (changes.containsKey(Constants.FILES)) {
            List<String> files = (List<String>) changes.get(Constants.FILES);
            changes.remove(Constants.FILES);
            processFiles(id, files, retList, currentTime, user);
        }
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            EditEvent editEvent = getEvent(id, entry, currentTime, user);
            retList.add(editEvent);
        }
        return retList;
    }

    @Override
    public List<EditEvent> getEventsForMultipleItems(List<Map<String, Object>> items, Map<String, Object> changes, String user) {
        List<EditEvent> retList = new ArrayList<>();
        for (Map<String, Object> itemMobile : items) {
            List<EditEvent> editEvents = new ArrayList<>();
            if (itemMobile.containsKey(ID)) {
                // "id" wins over "tag" and must be a Number. An item with neither adds no events.
                // Each item gets a copy, since the first one would otherwise remove "files" for all.
                editEvents = getEventsForId(((Number) itemMobile.get(ID)).longValue(), new HashMap<>(changes), user);
            } else if (itemMobile.containsKey(TAG)) {
                editEvents = getEventsForTag((String) itemMobile.get(TAG), new HashMap<>(changes), user);
            }
            retList.addAll(editEvents);
        }
        return retList;
    }

    @Override
    public List<String> findFilesInEventsFromDB(Context context) throws SQLException {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Dao dao = db.findDao(EditEvent.class);
        // Returns each attachment value once. The values are bare file names, because processFiles
        // keeps only the name, so they are resolved in the folder the pictures are written to.
        GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT DISTINCT VALUE_ FROM SPM_EDIT_EVENT WHERE KEY_ = 'attachment'");
        List<String> res = new ArrayList<>();
        for (String[] resultColumns : rawResults) {
            // resultColumns[0] is the only selected column, VALUE_, and each name is joined to
            // this app's external pictures folder.
            String filePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), resultColumns[0]).getPath();
            res.add(filePath);
        }
        return res;
    }

    @Override
    public List<EditEvent> getEventsFromDB(Context context) throws SQLException {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Dao dao = db.findDao(EditEvent.class);
        return dao.queryForAll();
    }

    /**
     * Removes every stored event regardless of its time: all rows are loaded and then passed to
     * one delete call.
     */
    @Override
    public void deleteOldEvents(Context context) throws SQLException {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Dao dao = db.findDao(EditEvent.class);
        List<EditEvent> deleteList = dao.queryForAll();
        dao.delete(deleteList);
    }

    /**
     * Both getEvent overloads store the entry key as the event key and the value's string form as
     * the event value.
     */
    private EditEvent getEvent(String tag, Map.Entry<String, Object> entry, Date currentTime, String user) {
        return new EditEvent(tag, entry.getKey(), entry.getValue().toString(), currentTime, user);
    }

    private EditEvent getEvent(Long id, Map.Entry<String, Object> entry, Date currentTime, String user) {
        return new EditEvent(id, entry.getKey(), entry.getValue().toString(), currentTime, user);
    }

    /**
     * Both processFiles overloads keep only the last path segment, so /x/y/p1.jpg is stored as
     * p1.jpg under Constants.EVENT_ATTACHMENT. A null or empty list adds nothing.
     */
    private void processFiles(String tag, List<String> files, List<EditEvent> eventList, Date date, String user) {
        if (!CollectionUtils.isEmpty(files)) {
            for (String filePath : files) {
                File file = new File(filePath);
                EditEvent editEvent = new EditEvent(tag, Constants.EVENT_ATTACHMENT, file.getName(), date, user);
                eventList.add(editEvent);
            }
        }
    }

    private void processFiles(Long itemId, List<String> files, List<EditEvent> eventList, Date date, String user) {
        if (!CollectionUtils.isEmpty(files)) {
            for (String filePath : files) {
                File file = new File(filePath);
                EditEvent editEvent = new EditEvent(itemId, Constants.EVENT_ATTACHMENT, file.getName(), date, user);
                eventList.add(editEvent);
            }
        }
    }

}
