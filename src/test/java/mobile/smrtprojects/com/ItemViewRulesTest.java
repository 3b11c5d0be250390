/*
 * Covers item-view rules. It checks how EventServicesImpl turns a map of changes into edit events,
 * which events stay stored after a save fails, and how the save action tracks whether anything
 * still differs from the stored values. describe writes each event as "<tag or id> key=value", so
 * event lists compare as plain strings.
 */
package mobile.smrtprojects.com;

import static mobile.smrtprojects.com.ItemListTest.openList;
import static mobile.smrtprojects.com.ItemViewTest.openItems;
import static mobile.smrtprojects.com.ItemViewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.ActionMenuView;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobile.smrtprojects.com.activities.ItemViewActivity;
import mobile.smrtprojects.com.domain.model.events.EditEvent;
import mobile.smrtprojects.com.services.impl.EventServicesImpl;

public class ItemViewRulesTest extends AppTest {

    /**
     * An event's tag is printed when it has one; otherwise its id is printed.
     */
    private static List<String> describe(List<EditEvent> events) {
        List<String> described = new ArrayList<>();
        for (EditEvent event : events) {
            described.add((event.getItemTag() != null ? event.getItemTag() : event.getItemId()) + " " + event.getKey() + "=" + event.getValue());
        }
        return described;
    }

    /**
     * Keys are added only for non-null arguments, so a missing id or tag is absent from the map
     * rather than mapped to null.
     */
    private static Map<String, Object> item(Object id, String tag) {
        Map<String, Object> item = new HashMap<>();
        if (id != null) {
            item.put("id", id);
        }
        if (tag != null) {
            item.put("tag", tag);
        }
        return item;
    }

    @Test
    public void changesBecomeEventsPerItemWithTheAttachedFileNames() {
        EventServicesImpl events = new EventServicesImpl();
        Map<String, Object> changes = new LinkedHashMap<>();
        // The files entry holds full paths, and the events carry only the file name, a.jpg.
        changes.put("files", new ArrayList<>(Arrays.asList("/pictures/a.jpg")));
        changes.put("status", "2");

        // The first call gets its own copy of the changes so the second call sees the same map,
        // whatever the first does with its argument.
        assertEquals(Arrays.asList("T attachment=a.jpg", "T status=2"), describe(events.getEventsForTag("T", new LinkedHashMap<>(changes), "u")));
        // Events come item by item, in the LinkedHashMap's key order. Item 7, which also has tag
        // T, is reported by id. An item with only tag U is reported by tag. An item with neither
        // yields no events.
        assertEquals(Arrays.asList("7 attachment=a.jpg", "7 status=2", "U attachment=a.jpg", "U status=2"),
                describe(events.getEventsForMultipleItems(Arrays.asList(item(7, "T"), item(null, "U"), item(null, null)), changes, "u")));
    }

    @Test
    public void aFailedSaveKeepsOnlyTheSublocationAndTheNextSaveSendsIt() throws Exception {
        ItemViewActivity view = openItems(openList(startSignedIn()), 1);
        int port = server.httpPort();
        server.stop();
        // With the server stopped, the location is set to Warehouse and then the sublocation to
        // Rack 1.
        tap(view, R.id.location_layout, 1);
        chooseValue("Warehouse");
        tap(view, R.id.location_layout, 2);
        chooseValue("Rack 1");
        pressAction(view, R.id.action_save);
        waitForError();
        // Of the failed save's changes, only the sublocation event for TAG-002, stored as 100,
        // remains in the database.
        assertEquals(Arrays.asList("TAG-002 sublocation=100"), describe(new EventServicesImpl().getEventsFromDB(app)));

        server.start(port, 0);
        // Saving another item (position 2) after the restart also sends the kept TAG-002
        // sublocation and empties the stored events.
        ItemViewActivity next = openItems(openList(startSignedIn()), 2);
        tap(next, R.id.status_layout, 1);
        chooseValue("Installed");
        ItemViewTest.saveAndWait(next);
        assertEquals("Rack 1", ((Map<?, ?>) serverItem("TAG-002").get("sublocation")).get("description"));
        assertTrue(new EventServicesImpl().getEventsFromDB(app).isEmpty());
    }

    @Test
    public void choosingTheStoredValueAgainWithdrawsTheChange() {
        ItemViewActivity view = openItems(openList(startSignedIn()), 1);
        ActionMenuView actions = (ActionMenuView) view.findViewById(R.id.actionMenu);
        tap(view, R.id.details_layout, 1);
        // Red differs from the stored colour, so the save action appears. Choosing Blue, the
        // stored value, hides it again.
        chooseValue("Red");
        assertTrue(actions.getMenu().findItem(R.id.action_save).isVisible());
        tap(view, R.id.details_layout, 1);
        chooseValue("Blue");
        assertFalse(actions.getMenu().findItem(R.id.action_save).isVisible());

        ViewGroup progress = (ViewGroup) view.findViewById(R.id.progress_layout);
        // Clicking the last progress control twice returns it to its stored state, so save stays
        // hidden.
        progress.getChildAt(progress.getChildCount() - 1).performClick();
        progress.getChildAt(progress.getChildCount() - 1).performClick();
        assertFalse(actions.getMenu().findItem(R.id.action_save).isVisible());

        tap(view, R.id.location_layout, 1);
        chooseValue("Warehouse");
        // Choosing a location enables the sublocation button, and Rack 2 can then be chosen.
        Button sublocation = (Button) ((ViewGroup) view.findViewById(R.id.location_layout)).getChildAt(2).findViewById(R.id.button);
        assertTrue(sublocation.isEnabled());
        tap(view, R.id.location_layout, 2);
        chooseValue("Rack 2");
    }
}
