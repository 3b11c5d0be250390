/*
 * Signs a user in against the metadata web service and then opens MainActivity. onCreate shows a
 * preparing dialog. onStart then either slides in the login form or, when credentials are already
 * stored, starts a silent sign-in with them. Both paths end in invokeWSforMetadata, which runs an
 * AuthenticationTask that reports back through this activity's TaskListener methods. On success
 * processResult stores the credentials, permissions, mobile config and returned data before
 * MainActivity opens. On failure the mustLogout and silent flags choose between reshowing the
 * form, showing the error, or entering with the previously stored config.
 */
package mobile.smrtprojects.com.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.domain.model.preferences.Credentials;
import mobile.smrtprojects.com.exceptions.InsufficentPermissionException;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.tasks.AuthenticationTask;
import mobile.smrtprojects.com.tasks.TaskListener;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.WSUtil;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PermissionHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import mobile.smrtprojects.com.ws.MetadataWS;
import mobile.smrtprojects.com.ws.WSFactory;
import mobile.smrtprojects.com.ws.model.WSResult;

import org.springframework.util.StringUtils;

/**
 * Listens to its own AuthenticationTask: progress values are Integer string resource ids and the
 * result body is a Map.
 */
public class LoginActivity extends AppCompatActivity implements TaskListener<Integer, Map> {
    private Toolbar toolbar;
    private MaterialDialog progressDialog;
    private Credentials credentials;
    private AuthenticationTask authenticationTask;
    private View flexibleSpaceView;
    private EditText loginEditText;
    private EditText passwordEditText;
    private boolean cancelled;
    private boolean hasNewDbFlag;
    /**
     * True when the stored preference asks for a logout or was never written, because the read
     * defaults to true; invokeSignIn clears it, so after a manual attempt a failure is reported
     * instead of wiping credentials.
     */
    private boolean mustLogout;

    private int SETTINGS_REQUEST_CODE = 234;
    /**
     * Set when signing in with stored credentials; then no sign-in progress dialog is opened or
     * updated, and a failure enters MainActivity instead of reporting the error.
     */
    private boolean silent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setRandomBackground();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SettingsActivity.class), SETTINGS_REQUEST_CODE);
            }
        });
        loginEditText = (EditText) findViewById(R.id.login_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);

        // NEW_DB has no default, so a missing value parses as false.
        hasNewDbFlag = Boolean.parseBoolean(PreferencesHelper.readPreference(this, Constants.NEW_DB, null));
        mustLogout = Boolean.parseBoolean(PreferencesHelper.readPreference(this, Preferences.P_MUST_LOGOUT, Boolean.TRUE.toString()));

        // Stays open until the form's slide-in animation ends or the sign-in result arrives; in
        // silent mode it is the only progress dialog shown.
        progressDialog = DialogUtil.showProgressDialog(this, R.string.wait, R.string.auth_preparing_environment, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A database kept back from its upgrade (NEW_DB) signs in through the form, not silently
        if(!CredentialsHelper.hasCredentials(this) || hasNewDbFlag) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.move_left_in);
            View loginLayout = findViewById(R.id.login_layout);
            loginLayout.setVisibility(View.VISIBLE);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressDialog.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            loginLayout.startAnimation(anim);

        } else {
            if(!hasNewDbFlag) {
                // Stored credentials go down the same web-service path as the form, with silent
                // set so neither the form nor an error dialog appears.
                credentials = CredentialsHelper.getCredentials(this);
                silent = true;
                invokeWSforMetadata();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilding the activity rereads the preference flags in onCreate and reruns onStart, so
        // changed settings take effect.
        if(requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            recreate();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Public methods
    // /////////////////////////////////////////////////////////////////////////
    public void invokeSignIn(View view) {
        // Takes the clicked view; checks run in the order login, password, connection URL, and the
        // first failing check stops the sign-in with a field error or a dialog.
        hideKeyboard();

        final String login = loginEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // Cleared before validation, so a failed manual sign-in reaches the error-dialog branch of
        // onPostExecute rather than the credential reset.
        PreferencesHelper.savePreference(this, Preferences.P_MUST_LOGOUT, Boolean.FALSE.toString());
        mustLogout = false;

        if(!StringUtils.hasText(login)) {
            loginEditText.setError(getString(R.string.required));
            openKeyboard(R.id.login_edit_text);
        } else if(!StringUtils.hasText(password)) {
            passwordEditText.setError(getString(R.string.required));
            openKeyboard(R.id.password_edit_text);
        }  else if(!checkConnectionSettings()) {
            DialogUtil.showAlertDialogOkCancel(this, null, R.string.no_connection_settings, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // A RESULT_OK from settings comes back through onActivityResult and recreates
                    // this activity.
                    startActivityForResult(new Intent(LoginActivity.this, SettingsActivity.class), SETTINGS_REQUEST_CODE);
                }
            });
        } else {
            credentials = new Credentials(login, password);
            invokeWSforMetadata();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Private methods
    // /////////////////////////////////////////////////////////////////////////
    private void invokeWSforMetadata() {
        try {
            // Configures the web-service layer with these credentials before the factory hands out
            // the MetadataWS client.
            WSUtil.initWS(this, credentials);

            authenticationTask = new AuthenticationTask(WSFactory.getInstance(MetadataWS.class), this);
            // The outcome arrives later through onPreExecute, onProgressUpdate, onPostExecute or
            // onCancelled on this activity.
            authenticationTask.execute();

        } catch(Exception e) {
            // Setup errors never reach the task; their message is shown only if a progress dialog
            // exists.
            if(progressDialog != null) {
                progressDialog.setContent(e.getMessage());
            }
        }
    }

    private boolean checkConnectionSettings() {
        // The empty default makes an unset URL count as missing; whitespace-only text also fails
        // hasText.
        return StringUtils.hasText(PreferencesHelper.readPreference(this, Preferences.P_CONNECTION_URL, ""));
    }

    @SuppressWarnings("unchecked")
    private void openKeyboard(int id) {
        // Focuses the field that failed validation and asks for the soft keyboard on it.
        final View v = findViewById(id);
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    @SuppressWarnings("unchecked")
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressWarnings({ "unchecked" })
    private void processResult(Map map) {
        // Credentials are saved before the permission check; when that check throws, the catch in
        // onPostExecute calls CredentialsHelper.clean.
        PreferencesHelper.savePreference(this, Preferences.P_USERNAME, credentials.getUserName());
        PreferencesHelper.savePreference(this, Preferences.P_PASSWORD, credentials.getPassword());
        // When the body has no USER entry, or USER has no PERMISSIONS list, the previously saved
        // permission set is left as it was.
        if (map.containsKey(Constants.USER)) {
            final Map user = (Map) map.get(Constants.USER);
            if (user.containsKey(Constants.PERMISSIONS)) {
                final List<String> permissionList = (List<String>) user.get(Constants.PERMISSIONS);
                if (permissionList != null) {
                    PreferencesHelper.savePreferenceSet(this, Preferences.P_PERMISSIONS, new HashSet<String>(permissionList));
                }
            }
        }

        // Runs after the permission set is saved; throwing here skips both config and data
        // processing.
        if (!PermissionHelper.hasLoginPermission(this)) {
            throw new InsufficentPermissionException("No login permission found.");
        }

        // CONFIG is passed as found, which is null when the body lacks it.
        processMobileConfig((Map<String, Object>) map.get(Constants.CONFIG));

        DatabaseServices databaseServices = DatabaseServicesImpl.getInstance(this);
        // The whole response body goes to the database layer only after the config is in place.
        databaseServices.processData(map);
    }

    private void processMobileConfig(Map<String, Object> config) {
        final MobileConfig mobileConfig = new MobileConfig(config);
        // The stored copy is what MobileConfig.load reads back after a failed silent sign-in; the
        // application copy is what ScanHolderActivity reads.
        mobileConfig.store(this);

        SmrtApplication application = (SmrtApplication) getApplication();
        application.setMobileConfig(mobileConfig);
    }

    private void setRandomBackground() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.login_background);

        int randomLowerLimit = 0;
        int randomUpperLimit = 4;
        Random random = new Random();
        // nextInt(4) yields 0 to 3 and the lower limit adds 0, so a draw of 2 selects the drawable
        // named background_2.
        final int randomBG = random.nextInt(randomUpperLimit) + randomLowerLimit;
        Log.i(this.getClass().getName(), "@@@@@@ Selected background: " + randomBG);
        final Drawable drawable = getResources().getDrawable(getResources().getIdentifier("background_" + randomBG, "drawable", this.getPackageName()));
        if(drawable != null) {
            layout.setBackgroundDrawable(drawable);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Task listener implementation
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCancelled() {
        cancelled = true;
        // The progress dialog stays until this cancellation notice is dismissed.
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

    @Override
    public void onPostExecute(WSResult<Map> result) {
        if (result.isOk()) {
            try {
                // Only InsufficentPermissionException is caught here; any other exception from
                // processing propagates.
                processResult(result.getBody());
            } catch (InsufficentPermissionException e) {
                // A refused user is forgotten, and the form shows why
                CredentialsHelper.clean(this);
                // With credentials cleaned, onStart takes its form branch, and the notice then
                // explains the refusal.
                onStart();
                DialogUtil.showNotificationDialog(this, getString(R.string.error), e.getMessage());
                return;
            }

            // MainActivity is started first, then the progress dialog is dismissed and this
            // activity finishes.
            startActivity(new Intent(this, MainActivity.class));

            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    // Nulled so later callbacks skip the dismissed dialog.
                    progressDialog = null;
                } catch(Exception e) {
                    // ignore
                }
            }

            finish();
        } else if(mustLogout) {
            // A failed attempt while a logout is pending drops the stored credentials and falls
            // back to the form.
            CredentialsHelper.clean(this);
            onStart();
        } else if(!silent) {
            // A failed manual sign-in shows the service message, and the form stays usable once
            // the dialog closes.
            MaterialDialog notification = DialogUtil.showNotificationDialog(this, getString(R.string.error), result.getMessage());
            notification.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            // A failed silent sign-in still enters MainActivity, using the config saved by an
            // earlier successful sign-in.
            final SmrtApplication application = (SmrtApplication) getApplication();
            application.setMobileConfig(MobileConfig.load(this));

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onPreExecute() {
        cancelled = false;
        // In silent mode the preparing dialog from onCreate is kept instead of a second one being
        // opened.
        if(!silent) {
            progressDialog = DialogUtil.showProgressDialog(this, R.string.wait, R.string.sign_in, false);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if(!silent && progressDialog != null) {
            // values[0] is unboxed to an int and used as a string resource id.
            progressDialog.setContent(values[0]);
        }
    }

}
