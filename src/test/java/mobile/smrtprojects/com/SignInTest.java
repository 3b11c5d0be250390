/*
 * Robolectric tests that drive LoginActivity's form: signIn builds the activity, fills the user
 * and password fields and clicks the form's button, and each test then checks where the app goes
 * next and what it has stored. The tests cover a sign-in followed by a restart without the form,
 * sign-in over HTTPS, field and server-setting checks, refused credentials, and a database kept
 * after its upgrade.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import mobile.smrtprojects.com.activities.LoginActivity;
import mobile.smrtprojects.com.activities.MainActivity;
import mobile.smrtprojects.com.activities.SettingsActivity;
import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PermissionHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

public class SignInTest extends AppTest {

    private LoginActivity signIn(String user, String password) {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before its views are looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup form = (ViewGroup) login.findViewById(R.id.login_layout);
        // A start that skips the form fails here, before any text is typed into a hidden field.
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) login.findViewById(R.id.login_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        // The button is found by position: it is the third child of login_layout, so reordering
        // that layout's children breaks every test that signs in.
        form.getChildAt(2).performClick();
        return login;
    }

    @Test
    public void signsInWithTheFormThenSilentlyOnTheNextStart() {
        next(signIn("inspector", "secret"), MainActivity.class);

        assertEquals("inspector", CredentialsHelper.getCredentials(app).getUserName());
        assertTrue(PermissionHelper.hasEditPermission(app));
        // These values and the counts below are what this sign-in stored, so they must change
        // together with the data the server returns.
        assertEquals(Arrays.asList("tag", "businessId", "COLOR"), MobileConfig.load(app).getRow());
        DatabaseServices database = DatabaseServicesImpl.getInstance(app);
        assertEquals(2, database.getSimpleProjectList().size());
        assertEquals(3, database.getSimpleStatusMap().size());
        assertEquals(2, database.findSublocationsByLocation(10L).size());

        // This second start does not go through signIn and fills in nothing, so reaching
        // MainActivity shows it relied on what the first sign-in stored.
        next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void signsInOverHttpsThroughTheTrustStore() {
        connect(true);
        next(signIn("inspector", "secret"), MainActivity.class);
        assertTrue(PermissionHelper.hasLoginPermission(app));
    }

    @Test
    public void formChecksItsFieldsAndTheServerSetting() {
        LoginActivity login = signIn("", "secret");
        // An empty user name puts the required error on the login field.
        assertEquals(login.getString(R.string.required), ((EditText) login.findViewById(R.id.login_edit_text)).getError().toString());

        // With no server URL saved, signing in opens a dialog instead, and its positive button
        // leads to SettingsActivity.
        PreferencesHelper.savePreference(app, "SMP_CONNECTION_URL", null);
        login = signIn("inspector", "secret");
        assertEquals(login.getString(R.string.no_connection_settings), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        nextIntent(login, SettingsActivity.class.getName());
    }

    @Test
    public void refusesAWrongPasswordAndAUserWithoutLoginPermission() {
        signIn("inspector", "wrong");
        waitForError();
        // A refused password leaves no stored credentials.
        assertNull(CredentialsHelper.getCredentials(app));

        LoginActivity login = signIn("visitor", "guest");
        // visitor/guest is accepted as a login but lacks login permission; the check matches only
        // the word permission, not the full message.
        waitUntil("the refusal", () -> dialog().getContentView().getText().toString().contains("permission"));
        assertFalse(PermissionHelper.hasLoginPermission(app));
        assertNull(CredentialsHelper.getCredentials(app));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void aDatabaseKeptFromItsUpgradeSignsInThroughTheForm() {
        // The database is flagged NEW_DB and the user and password are already saved, yet signIn
        // still asserts that the form is visible and has to be used.
        PreferencesHelper.savePreference(app, "NEW_DB", "true");
        PreferencesHelper.savePreference(app, "SMP_USERNAME", "inspector");
        PreferencesHelper.savePreference(app, "SMP_PASSWORD", "secret");
        next(signIn("inspector", "secret"), MainActivity.class);
    }
}
