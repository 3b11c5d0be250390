package mobile.smrtprojects.com.util;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Chooses the camera for scanning and starts the barcode scanner app.
 */
public class CameraUtil {

    public static boolean hasRearCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    /**
     * Starts the scanner with the rear camera, or with the front camera when there is no rear one.
     * The result comes back to the activity's onActivityResult.
     */
    public static void startScan(Activity activity) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        if (hasRearCamera()) {
            integrator.initiateScan();
        } else {
            integrator.initiateScan(findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
