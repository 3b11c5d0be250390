/*
 * Checks how ScanHolderActivity picks a camera when it is started with the START_SIGNAL extra.
 * With no camera it shows a dialog. With only a front camera it asks once, then starts the scanner
 * on camera 0 and remembers the answer in SMP_USE_FRONT_CAMERA.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.hardware.Camera;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mobile.smrtprojects.com.activities.ScanHolderActivity;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

public class ScanRulesTest extends AppTest {

    private static ScanHolderActivity startScanning() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ScanHolderActivity.class).putExtra("START_SIGNAL", true);
        return Robolectric.buildActivity(ScanHolderActivity.class, intent).setup().get();
    }

    @Test
    public void withoutACameraThereIsNothingToScanWith() {
        // This test adds no camera, so the holder has nothing to scan with.
        ScanHolderActivity holder = startScanning();
        assertEquals(holder.getString(R.string.no_cammera_message), dialog().getContentView().getText().toString());
    }

    @Test
    public void withOnlyAFrontCameraItAsksOnceThenScansWithIt() {
        ScanTest.installScanner(app);
        ScanTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ScanHolderActivity holder = startScanning();
        assertEquals(holder.getString(R.string.prompt_use_front_camera_message), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        assertEquals(0, ScanTest.scannerStarted(holder).getIntExtra("SCAN_CAMERA_ID", -1));
        assertEquals("true", PreferencesHelper.readPreference(app, "SMP_USE_FRONT_CAMERA", null));

        // Clearing the recorded dialogs lets the next check see only what the second start shows;
        // none appears, because the stored answer is reused.
        ShadowDialog.reset();
        holder = startScanning();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ScanTest.scannerStarted(holder).getIntExtra("SCAN_CAMERA_ID", -1));
    }
}
