/*
 * Home screen reached after sign-in, drawn inside the shared base layout with a navigation drawer.
 * On creation it requests runtime permissions, checks that the saved project still exists and
 * builds the drawer. Its two click handlers open the scan list and the item list. A result from
 * settings either rebuilds the screen or forces a logout back to LoginActivity, and the back key
 * asks for confirmation before leaving.
 */
package mobile.smrtprojects.com.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.util.ActivityUtil;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

import org.springframework.util.StringUtils;

public class MainActivity extends NavigationDrawerActivity {
    private Toolbar toolbar;
    private LinearLayout mainLayout;

    private int SETTINGS_REQUEST_CODE = 234;

    // /////////////////////////////////////////////////////////////////////////
    // Lifecycle methods
    // /////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);

        final RelativeLayout content = (RelativeLayout) findViewById(R.id.container_body);
        // activity_main is inflated straight into the container_body of base_layout and attached
        // at once.
        getLayoutInflater().inflate(R.layout.activity_main, content, true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        final int defaultPadding = (int) getResources().getDimension(R.dimen.default_padding);
        // The top padding adds the action bar height so the content starts below the toolbar; for
        // example, 16 px of padding and a 56 px bar give 72 px at the top.
        final int paddingTop = defaultPadding + ActivityUtil.getActionBarSize(this);
        mainLayout.setPadding(defaultPadding, paddingTop, defaultPadding, defaultPadding);

        askPermissions();
        checkProject();

        initNavigationDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SETTINGS_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                recreate();
            } else if(resultCode == Constants.MUST_LOGOUT) {
                DialogUtil.showNotificationDialog(this, R.string.must_logout_title, R.string.must_logout_text, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog dialog) {
                        CredentialsHelper.clean(MainActivity.this);
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; only the positive button finishes the activity.
        DialogUtil.showAlertDialogOkCancel(this, R.string.wait, R.string.leave_message, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                finish();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    // /////////////////////////////////////////////////////////////////////////
    // View event handling methods
    // /////////////////////////////////////////////////////////////////////////
    public void invokeScan(View view) {
        final Intent intent = new Intent(this, ScannedListActivity.class);
        startActivity(intent);
        // The new screen animates in from the bottom right while this one stays in place under the
        // stay animation.
        overridePendingTransition(R.anim.anim_in_bottom_right, R.anim.stay);
    }

    public void invokeList(View view) {
        startActivity(new Intent(this, ItemListActivity.class));
        overridePendingTransition(R.anim.anim_in_bottom_right, R.anim.stay);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Private methods
    // /////////////////////////////////////////////////////////////////////////
    private void checkProject() {
        // A missing or blank project, or one no longer in the local database, opens the project
        // chooser; otherwise a toast names the selected project.
        String selected = PreferencesHelper.readPreference(this, Preferences.P_PROJECT, null);
        if(StringUtils.hasText(selected)) {
            final DatabaseServices databaseServices = DatabaseServicesImpl.getInstance(this);
            if(databaseServices.existsProject(selected)) {
                Toast.makeText(this, getString(R.string.selected_project, selected), Toast.LENGTH_LONG).show();
            } else {
                ActivityUtil.showProjectsDialog(this);
            }
        } else {
            ActivityUtil.showProjectsDialog(this);
        }
    }

    private void askPermissions() {
        // Only the camera grant is tested; when it is missing, all five permissions are requested
        // together under request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {
                    Manifest.permission.INTERNET,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions( this, PERMISSIONS, 1);
        }
    }
}
