/*
 * Runs the item view end to end against the server. It opens the view for one row or several,
 * edits properties, status, location, progress and condition, saves, then reads the item back from
 * the server's check endpoint. openItems, tap and saveAndWait are also used by the attachment,
 * rules and scan flows in the other tests. Each save is confirmed by waiting for the activity to
 * finish with RESULT_OK before the server is queried.
 */
package mobile.smrtprojects.com;

import static mobile.smrtprojects.com.ItemListTest.openList;
import static mobile.smrtprojects.com.ItemListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import mobile.smrtprojects.com.activities.ItemListActivity;
import mobile.smrtprojects.com.activities.ItemViewActivity;
import mobile.smrtprojects.com.activities.ScannedListActivity;

@SuppressWarnings("unchecked")
public class ItemViewTest extends AppTest {

    /** Opens the item view from the list, with the rows at these positions. */
    static ItemViewActivity openItems(ItemListActivity list, int... positions) {
        // One position taps the row itself. Several positions select each row by its image and
        // then press the list's save action, which opens them together.
        if (positions.length == 1) {
            row(list, positions[0]).findViewById(R.id.clickable_layout).performClick();
        } else {
            for (int position : positions) {
                row(list, position).findViewById(R.id.item_image).performClick();
            }
            pressAction(list, R.id.action_save);
        }
        return next(list, ItemViewActivity.class);
    }

    /** Taps the button of a DropDown or FreeTextEditor in this layout. */
    static void tap(Activity activity, int layout, int child) {
        ((ViewGroup) activity.findViewById(layout)).getChildAt(child).findViewById(R.id.button).performClick();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * The activity finishes only once the save is through. Checking the result code also tells a
     * successful save apart from any other way of finishing.
     */
    static void saveAndWait(ItemViewActivity view) {
        pressAction(view, R.id.action_save);
        waitUntil("the save", view::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
    }

    /**
     * Status, location and sublocation come back as nested maps, and only their description field
     * is compared.
     */
    private static String description(Map<String, Object> item, String field) {
        return (String) ((Map<String, Object>) item.get(field)).get("description");
    }

    @Test
    public void editsPropertiesProgressAndConditionOfAnItemAndSavesThem() throws Exception {
        ItemViewActivity view = openItems(openList(startSignedIn()), 1);
        assertEquals("TAG-002", title(view));

        // Child 1 of the details layout is the colour drop-down, whose value lands in the COLOR
        // prop. Child 5 is a free-text editor, which lands in NOTE.
        tap(view, R.id.details_layout, 1);
        chooseValue("Red");
        tap(view, R.id.details_layout, 5);
        dialog().getInputEditText().setText("Checked");
        press(DialogAction.POSITIVE);
        tap(view, R.id.status_layout, 1);
        chooseValue("Delivered");
        tap(view, R.id.location_layout, 1);
        chooseValue("Warehouse");
        tap(view, R.id.location_layout, 2);
        chooseValue("Rack 2");
        ViewGroup progress = (ViewGroup) view.findViewById(R.id.progress_layout);
        // The last child of the progress layout is the condition control, which the server reports
        // as damaged true after the save.
        progress.getChildAt(progress.getChildCount() - 1).performClick();
        saveAndWait(view);

        Map<String, Object> item = serverItem("TAG-002");
        Map<String, Object> props = (Map<String, Object>) item.get("props");
        assertEquals("Red", props.get("COLOR"));
        assertEquals("Checked", props.get("NOTE"));
        assertEquals("Delivered", description(item, "status"));
        assertEquals("Warehouse", description(item, "location"));
        assertEquals("Rack 2", description(item, "sublocation"));
        assertEquals(true, item.get("damaged"));
    }

    @Test
    public void severalItemsGetTheSameChange() throws Exception {
        // Rows 0 and 2 are TAG-001 and TAG-003. The title then shows the multiple-items text with
        // the count "2".
        ItemViewActivity view = openItems(openList(startSignedIn()), 0, 2);
        assertEquals(view.getString(R.string.multiple_items, "2"), title(view));
        tap(view, R.id.status_layout, 1);
        chooseValue("Installed");
        saveAndWait(view);
        assertEquals("Installed", description(serverItem("TAG-001"), "status"));
        assertEquals("Installed", description(serverItem("TAG-003"), "status"));
    }

    @Test
    public void scannedItemsAreSavedAtTheFirstOnesPlace() throws Exception {
        // A back camera and a scanner are installed before the scan screen opens.
        ScanTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        ScanTest.installScanner(app);
        ScannedListActivity list = ScanTest.openScan(startSignedIn());
        ScanTest.scan(list, "TAG-005");
        ((ViewGroup) list.findViewById(R.id.recycler).getParent()).getChildAt(2).performClick();
        ScanTest.scan(list, "TAG-010");
        pressAction(list, R.id.action_save);
        ItemViewActivity view = next(list, ItemViewActivity.class);

        saveAndWait(view);
        // TAG-010 is saved with location Warehouse and sublocation Rack 2.
        assertEquals("Rack 2", description(serverItem("TAG-010"), "sublocation"));
        assertEquals("Warehouse", description(serverItem("TAG-010"), "location"));
    }

    @Test
    public void editsAndAttachmentsOutliveARecreate() throws Exception {
        // An ActivityController is built by hand from the started intent so that recreate can be
        // called on the same activity.
        connect(true);
        ItemListActivity list = openList(startSignedIn());
        row(list, 0).findViewById(R.id.clickable_layout).performClick();
        ActivityController<ItemViewActivity> controller = Robolectric.buildActivity(ItemViewActivity.class,
                nextIntent(list, ItemViewActivity.class.getName())).setup();
        tap(controller.get(), R.id.status_layout, 1);
        chooseValue("Installed");
        // After recreate, the title, the attachments and the pending status change must all
        // survive, since the save still sends Installed for TAG-001.
        controller.recreate();
        ItemViewActivity view = controller.get();

        assertEquals("TAG-001", title(view));
        assertTrue(((ViewGroup) view.findViewById(R.id.attachments_list)).getChildCount() > 0);
        saveAndWait(view);
        assertEquals("Installed", description(serverItem("TAG-001"), "status"));
    }

    @Test
    public void backWithChangesAsksFirst() {
        ItemViewActivity view = openItems(openList(startSignedIn()), 1);
        tap(view, R.id.status_layout, 1);
        chooseValue("Planned");
        // A pending change makes back ask first. Negative keeps the screen open, and positive
        // finishes it.
        view.onBackPressed();
        press(DialogAction.NEGATIVE);
        assertTrue(!view.isFinishing());
        view.onBackPressed();
        press(DialogAction.POSITIVE);
        assertTrue(view.isFinishing());
    }
}
