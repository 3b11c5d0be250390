/*
 * Tests the scanned-items list by playing the part of the external barcode scanner. installScanner
 * makes the SCAN action resolve, addCamera registers a camera, and scan carries one barcode from
 * the list through ScanHolderActivity and back. openScan opens the list from the main screen, and
 * keepScanning presses the list's control that scans again. The tests cover repeated and unknown
 * items, saving with a location, selecting and deleting rows, and cancelling the first scan.
 */
package mobile.smrtprojects.com;

import static mobile.smrtprojects.com.ItemListTest.row;
import static mobile.smrtprojects.com.ItemListTest.rows;
import static mobile.smrtprojects.com.ItemListTest.tagsOpened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.support.v7.widget.ActionMenuView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import mobile.smrtprojects.com.activities.MainActivity;
import mobile.smrtprojects.com.activities.ScanHolderActivity;
import mobile.smrtprojects.com.activities.ScannedListActivity;

public class ScanTest extends AppTest {

    static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** The device has a rear camera and the barcode scanner app. */
    @Before
    public void setUpDevice() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        installScanner(app);
    }

    /**
     * Registers a resolvable activity for the SCAN action with the default category, which
     * implicit activity intents carry, so the app finds the scanner app as installed.
     */
    static void installScanner(android.content.Context app) {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    static Intent scannerStarted(Activity from) {
        return nextIntentWithAction(from, SCAN);
    }

    /** Plays the scanner app reading the barcode, and hands the item back to the list. */
    static void scan(ScannedListActivity list, String barcode) {
        // The order matters: the list's start of the holder is taken first, then the holder starts
        // the scanner and receives the made-up result, and only after the holder finishes do its
        // result code and data go back to the list.
        Intent holderIntent = nextIntent(list, ScanHolderActivity.class.getName());
        ScanHolderActivity holder = Robolectric.buildActivity(ScanHolderActivity.class, holderIntent).setup().get();
        shadowOf(holder).receiveResult(scannerStarted(holder), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        waitUntil("the scanned item", holder::isFinishing);
        shadowOf(list).receiveResult(holderIntent, shadowOf(holder).getResultCode(), shadowOf(holder).getResultIntent());
        // Runs the work the list posted while handling the result, so the rows are current when
        // scan returns.
        ShadowLooper.idleMainLooper();
    }

    static ScannedListActivity openScan(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(1).performClick();
        return next(main, ScannedListActivity.class);
    }

    private static void keepScanning(ScannedListActivity list) {
        ((ViewGroup) list.findViewById(R.id.recycler).getParent()).getChildAt(2).performClick();
    }

    private static String tagAt(Activity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.main_text)).getText().toString();
    }

    @Test
    public void scannedItemsAreListedOnceAndSavedWithTheirLocation() {
        ScannedListActivity list = openScan(startSignedIn());
        scan(list, "TAG-005");
        keepScanning(list);
        scan(list, "B-005");
        keepScanning(list);
        scan(list, "UNKNOWN-1");
        // Three scans make two rows: B-005 adds none beside TAG-005, while the unknown tag is
        // still listed.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertEquals("TAG-005", tagAt(list, 0));
        assertEquals("UNKNOWN-1", tagAt(list, 1));

        pressAction(list, R.id.action_save);
        // peek leaves the intent queued; it carries ITEM_UPDATE_LOCATION true and the two tags in
        // list order.
        Intent opened = shadowOf(list).peekNextStartedActivity();
        assertEquals(true, opened.getExtras().get("ITEM_UPDATE_LOCATION"));
        assertEquals(java.util.Arrays.asList("TAG-005", "UNKNOWN-1"), tagsOpened(list));
    }

    @Test
    public void selectedRowsAreDeletedAndDeletingAllCloses() {
        ScannedListActivity list = openScan(startSignedIn());
        scan(list, "TAG-001");
        keepScanning(list);
        scan(list, "TAG-002");
        // Clicking a row's image selects it, which shows the delete action.
        row(list, 0).findViewById(R.id.item_image).performClick();
        ActionMenuView actions = (ActionMenuView) list.findViewById(R.id.actionMenu);
        assertTrue(actions.getMenu().findItem(R.id.action_delete).isVisible());

        pressAction(list, R.id.action_delete);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("TAG-002", tagAt(list, 0));
        // With the selected row removed, the menu offers save again.
        assertTrue(actions.getMenu().findItem(R.id.action_save).isVisible());

        row(list, 0).findViewById(R.id.item_image).performClick();
        pressAction(list, R.id.action_delete);
        // Deleting the last row closes the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void cancellingTheScannerWithNothingScannedClosesTheList() {
        ScannedListActivity list = openScan(startSignedIn());
        Intent holderIntent = nextIntent(list, ScanHolderActivity.class.getName());
        ScanHolderActivity holder = Robolectric.buildActivity(ScanHolderActivity.class, holderIntent).setup().get();
        // A cancel with no data finishes the holder, and its result makes the still empty list
        // finish too.
        shadowOf(holder).receiveResult(scannerStarted(holder), Activity.RESULT_CANCELED, null);
        assertTrue(holder.isFinishing());
        shadowOf(list).receiveResult(holderIntent, shadowOf(holder).getResultCode(), shadowOf(holder).getResultIntent());
        assertTrue(list.isFinishing());
    }
}
