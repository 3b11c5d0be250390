/*
 * Runs one barcode scan and hands the matching item back to the caller as a map. When launched
 * with START_SIGNAL it picks a camera and starts the scanner. The scanner's result arrives in
 * onActivityResult, which sends the barcode to the check-barcode web service through a
 * GetScannedItemTask. The task reports back through this activity's TaskListener methods, and a
 * successful reply is wrapped as a parcel and returned with RESULT_OK. A cancelled scan returns
 * RESULT_CANCELED; a service error only shows a dialog and leaves the activity open.
 */
package mobile.smrtprojects.com.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.tasks.GetScannedItemTask;
import mobile.smrtprojects.com.tasks.TaskListener;
import mobile.smrtprojects.com.util.CameraUtil;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import mobile.smrtprojects.com.ws.CheckBarcodeWS;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.parceler.Parcels;
import org.springframework.util.CollectionUtils;

public class ScanHolderActivity extends AppCompatActivity implements TaskListener<Integer, Map> {
    private MaterialDialog progressDialog;
    private boolean startSignal;
    private int previousSize;
    private String barcode;
    private GetScannedItemTask getScannedItemTask;
    /**
     * Taken from the application, where LoginActivity sets it; its main title is the key used when
     * the service returns no item.
     */
    private MobileConfig mobileConfig;

    // /////////////////////////////////////////////////////////////////////////
    // Lifecycle methods
    // /////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SmrtApplication application = (SmrtApplication) getApplication();
        application.refreshLocale();
        mobileConfig = application.getMobileConfig();

        // The scanner starts only when the caller sets START_SIGNAL.
        startSignal = getIntent().getBooleanExtra(Constants.START_SIGNAL, false);
        previousSize = getIntent().getIntExtra(Constants.QUANTITY, 0);

        if(startSignal) {
            if(Camera.getNumberOfCameras() == 0) {
                DialogUtil.showNotificationDialog(this, R.string.no_camera, R.string.no_cammera_message);
            } else if(CameraUtil.hasRearCamera()) {
                CameraUtil.startScan(this);
            } else {
                // Front-camera use is asked for only until it is accepted: accepting stores
                // P_USE_FRONT_CAMERA as true so later launches scan without the prompt, while
                // declining only closes the dialog.
                String wontWarnMe = PreferencesHelper.readPreference(this, Preferences.P_USE_FRONT_CAMERA, null);
                final boolean useFrontCamera = Boolean.parseBoolean(wontWarnMe);
                if(!useFrontCamera) {
                    DialogUtil.showAlertDialogOkCancel(this, R.string.no_camera, R.string.prompt_use_front_camera_message, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            PreferencesHelper.savePreference(ScanHolderActivity.this, Preferences.P_USE_FRONT_CAMERA, Boolean.TRUE.toString());
                            CameraUtil.startScan(ScanHolderActivity.this);
                        }
                    });
                } else {
                    CameraUtil.startScan(this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, ScannedListActivity.class);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        startSignal = false;

        if (resultCode == Activity.RESULT_OK) {
            // The barcode is taken only from an OK result; null contents leave the activity with
            // no service call and no result set.
            IntentResult result = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    barcode = result.getContents();
                    Toast.makeText(this, getString(R.string.scanned_toast, barcode), Toast.LENGTH_SHORT).show();
                    callWS(barcode);
                }
            }
        } else {
            // Any result code other than OK ends the activity with RESULT_CANCELED via
            // onBackPressed.
            Toast.makeText(this, getString(R.string.cancelled_toast), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    private void callWS(String barcode) {
        try {
            // Unlike the login path, initWS is given no credentials here.
            WSUtil.initWS(this);

            getScannedItemTask = new GetScannedItemTask(WSFactory.getInstance(CheckBarcodeWS.class), this);
            // The barcode is the task's only parameter; the outcome arrives through onPostExecute
            // or onCancelled.
            getScannedItemTask.execute(barcode);
        } catch(Exception e) {
            // Setup failures are shown only if a progress dialog from an earlier run still exists.
            if(progressDialog != null) {
                progressDialog.setMessage(e.getMessage());
            }
        }
    }

    private void invokeScannedList(Map itemMobile) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        final Intent intent = new Intent(this, ScannedListActivity.class);
        // Parcels.wrap lets the raw Map travel in the result intent under ITEM_PARCEL.
        intent.putExtra(Constants.ITEM_PARCEL, Parcels.wrap(itemMobile));
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    // /////////////////////////////////////////////////////////////////////////
    // Task listener implementation
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCancelled() {
        // Clears the scanned code; the progress dialog stays until the cancellation notice is
        // dismissed.
        barcode = null;
        MaterialDialog notification = DialogUtil.showNotificationDialog(this, R.string.error, R.string.action_cancelled);
        notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onCancelled(WSResult<Map> result) {
        onCancelled();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(WSResult<Map> result) {
        if (result.isOk()) {
            Map itemMobile = result.getBody();
            // An empty or null body still yields a result: with main title Code and barcode
            // 4006381333931 the item becomes {Code=4006381333931}.
            if(CollectionUtils.isEmpty(itemMobile)) {
                itemMobile = new HashMap();
                itemMobile.put(mobileConfig.getMainTitle(), barcode);
            }
            invokeScannedList(itemMobile);
        } else {
            // After a service error the activity stays open once the dialog closes, and no result
            // is set.
            MaterialDialog notification = DialogUtil.showNotificationDialog(this, getString(R.string.error), result.getMessage());
            notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onPreExecute() {
        progressDialog = DialogUtil.showProgressDialog(this, getString(R.string.wait), getString(R.string.invoking), false);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Relies on onPreExecute having created the dialog, since there is no null check;
        // values[0] is a string resource id.
        progressDialog.setContent(getString(values[0]));
    }
}
