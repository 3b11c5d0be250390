/*
 * Covers EditQuantityActivity, which opens when a material barcode is the first thing scanned into
 * the list. Before each test a rear camera and the scanner app are present, and openMaterial signs
 * in and scans MAT-001 to reach the editor. The tests check the plus and minus steps, two-decimal
 * input, and that the save action appears only after a change. They also check that the saved
 * value reaches the props of the server's item. A save made while the server is down stays as a
 * stored event and goes out with the next save.
 */
package mobile.smrtprojects.com;

import static mobile.smrtprojects.com.ScanTest.openScan;
import static mobile.smrtprojects.com.ScanTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v7.widget.ActionMenuView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import mobile.smrtprojects.com.activities.EditQuantityActivity;
import mobile.smrtprojects.com.activities.ScannedListActivity;
import mobile.smrtprojects.com.services.impl.EventServicesImpl;

public class QuantityTest extends AppTest {

    @Before
    public void setUpDevice() {
        ScanTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        ScanTest.installScanner(app);
    }

    /**
     * The list closes itself when a material is scanned first, so the editor is started from the
     * list rather than from the main screen.
     */
    private EditQuantityActivity openMaterial() {
        ScannedListActivity list = openScan(startSignedIn());
        scan(list, "MAT-001");
        assertTrue(list.isFinishing());
        return next(list, EditQuantityActivity.class);
    }

    private static EditText quantity(Activity activity) {
        return (EditText) activity.findViewById(R.id.quantity_editText);
    }

    /** Presses the button at this position beside the quantity: 0 is minus, 2 is plus. */
    private static void pressButton(Activity activity, int position) {
        ((ViewGroup) quantity(activity).getParent()).getChildAt(position).performClick();
    }

    private static boolean saveShown(Activity activity) {
        return ((ActionMenuView) activity.findViewById(R.id.actionMenu)).getMenu().findItem(R.id.action_save).isVisible();
    }

    /**
     * Reads QUANTITY from the props map of the server's copy of MAT-001, which is the value a save
     * must change.
     */
    @SuppressWarnings("unchecked")
    private String serverQuantity() throws Exception {
        return (String) ((Map<String, Object>) serverItem("MAT-001").get("props")).get("QUANTITY");
    }

    @Test
    public void materialScannedFirstOpensItsQuantityAndSaveSendsIt() throws Exception {
        EditQuantityActivity edit = openMaterial();
        assertEquals("M-001", ((TextView) edit.findViewById(R.id.title_text)).getText().toString());
        assertEquals("12.5", quantity(edit).getText().toString());
        assertFalse(saveShown(edit));

        pressButton(edit, 2);
        // Plus adds one and the field is rewritten with two decimals: 12.5 becomes 13.50.
        assertEquals("13.50", quantity(edit).getText().toString());
        assertTrue(saveShown(edit));
        pressAction(edit, R.id.action_save);
        waitUntil("the save", edit::isFinishing);
        assertEquals("13.50", serverQuantity());
    }

    @Test
    public void aFailedSaveKeepsTheEventForTheNextSave() throws Exception {
        EditQuantityActivity edit = openMaterial();
        // The port is kept so the server comes back at the address the app's settings already
        // point to.
        int port = server.httpPort();
        server.stop();
        pressButton(edit, 0);
        pressAction(edit, R.id.action_save);
        waitForError();
        // The failed save leaves exactly one pending event in the database.
        assertEquals(1, new EventServicesImpl().getEventsFromDB(app).size());

        server.start(port, 0);
        quantity(edit).setText("5");
        pressAction(edit, R.id.action_save);
        waitUntil("the save", edit::isFinishing);
        assertEquals("5", serverQuantity());
        // After the successful save no event is left pending.
        assertEquals(0, new EventServicesImpl().getEventsFromDB(app).size());
    }

    @Test
    public void aWholeQuantityOpensUnchanged() {
        EditQuantityActivity edit = openMaterial();
        quantity(edit).setText("12");
        pressAction(edit, R.id.action_save);
        waitUntil("the save", edit::isFinishing);

        EditQuantityActivity again = openMaterial();
        // A whole 12 saved earlier comes back as 12.0 and counts as unchanged, so save stays
        // hidden and back closes the editor without asking.
        assertEquals("12.0", quantity(again).getText().toString());
        assertFalse(saveShown(again));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void quantityStaysAtOrAboveZeroWithTwoDecimalsAndBackAsksFirst() {
        EditQuantityActivity edit = openMaterial();
        quantity(edit).setText("0.75");
        pressButton(edit, 0);
        // Minus on 0.75 stops at zero instead of going to -0.25.
        assertEquals("0.00", quantity(edit).getText().toString());
        quantity(edit).setText("1.2");
        // Digits past the second decimal are refused: "1.2" takes the 3 but not the 4, and
        // replacing the whole text with "1.234" leaves "1.23".
        quantity(edit).getText().append("3");
        quantity(edit).getText().append("4");
        assertEquals("1.23", quantity(edit).getText().toString());
        quantity(edit).getText().replace(0, 4, "1.234");
        assertEquals("1.23", quantity(edit).getText().toString());

        edit.onBackPressed();
        press(DialogAction.NEGATIVE);
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        press(DialogAction.POSITIVE);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aMaterialAfterOtherItemsIsRefused() {
        ScannedListActivity list = openScan(startSignedIn());
        scan(list, "TAG-001");
        ((ViewGroup) list.findViewById(R.id.recycler).getParent()).getChildAt(2).performClick();
        scan(list, "MAT-001");
        // A material scanned after a tag is refused with a dialog and adds no row, so the list
        // keeps its one row.
        assertEquals(list.getString(R.string.wrong_material_scanned), dialog().getContentView().getText().toString());
        assertEquals(1, ItemListTest.rows(list).getAdapter().getItemCount());
    }
}
