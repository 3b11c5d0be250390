/*
 * Exercises SettingsActivity opened from the drawer or from the sign-in toolbar. A save returns
 * MUST_LOGOUT when the connection changed and RESULT_OK when only the language changed. returnTo
 * passes that code back to MainActivity, which then asks the user to sign in again or switches
 * language. The tests also check that unsaved edits survive a recreate and that URL and port are
 * required.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import mobile.smrtprojects.com.activities.LoginActivity;
import mobile.smrtprojects.com.activities.MainActivity;
import mobile.smrtprojects.com.activities.SettingsActivity;
import mobile.smrtprojects.com.activities.fragments.SettingsFragment;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

public class SettingsTest extends AppTest {

    private SettingsActivity openFromDrawer(MainActivity main) {
        main.findViewById(R.id.menu_settings).performClick();
        return next(main, SettingsActivity.class);
    }

    /** Hands the settings' result back to the main screen, as the system would. */
    private static void returnTo(MainActivity main, SettingsActivity settings) {
        // Takes the intent main launched for a result, so the reply matches that request, and
        // hands back only the result code with no data.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(settings).getResultCode(), null);
        // Runs the work main posted while handling the result before the test looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changedConnectionAsksToSignInAgain() {
        MainActivity main = startSignedIn();
        SettingsActivity settings = openFromDrawer(main);
        ((EditText) settings.findViewById(R.id.port_edit_text)).setText("1");
        pressAction(settings, R.id.action_save);

        // A new port counts as a changed connection: the result is MUST_LOGOUT, and the port is
        // already saved before main sees the result.
        assertEquals(Constants.MUST_LOGOUT, shadowOf(settings).getResultCode());
        assertEquals("1", PreferencesHelper.readPreference(app, "SMP_PORT", null));
        returnTo(main, settings);
        assertEquals(main.getString(R.string.must_logout_text), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        nextIntent(main, LoginActivity.class.getName());
        assertNull(CredentialsHelper.getCredentials(app));
    }

    @Test
    public void chosenLanguageRelocalisesTheApp() {
        MainActivity main = startSignedIn();
        SettingsActivity settings = openFromDrawer(main);
        ((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so the looper must run before
        // save reads the chosen language.
        ShadowLooper.idleMainLooper();
        pressAction(settings, R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Spinner position 1 is stored as Dutch.
        assertEquals("Dutch", PreferencesHelper.readPreference(app, "SMP_LANGUAGE", null));
        returnTo(main, settings);
        // A freshly built MainActivity resolves sign_out through the new locale.
        assertEquals("Afmelden", Robolectric.buildActivity(MainActivity.class).setup().get().getString(R.string.sign_out));
    }

    @Test
    public void pendingChangesOutliveARecreate() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.ssl_checkBox).performClick();
        // recreate destroys and rebuilds the activity; afterwards there must be one
        // SettingsFragment, not a second one on top, and it still holds the unsaved SSL tick.
        controller.recreate();
        SettingsActivity settings = controller.get();
        assertEquals(1, settings.getFragmentManager().getFragments().stream().filter(f -> f instanceof SettingsFragment).count());
        pressAction(settings, R.id.action_save);
        assertEquals("true", PreferencesHelper.readPreference(app, "SMP_SSL", null));
    }

    @Test
    public void saveNeedsUrlAndPort() {
        // Both connection fields start empty, so each save below lacks exactly one of them until
        // the last.
        PreferencesHelper.savePreference(app, "SMP_CONNECTION_URL", null);
        PreferencesHelper.savePreference(app, "SMP_PORT", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.support.v7.widget.Toolbar) login.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        SettingsActivity settings = next(login, SettingsActivity.class);
        EditText url = (EditText) settings.findViewById(R.id.url_edit_text);
        EditText port = (EditText) settings.findViewById(R.id.port_edit_text);

        port.setText("8080");
        pressAction(settings, R.id.action_save);
        // Saving with the URL empty marks the URL field as required.
        assertEquals(settings.getString(R.string.required), url.getError().toString());
        port.setText("");
        url.setText("localhost");
        pressAction(settings, R.id.action_save);
        assertEquals(settings.getString(R.string.required), port.getError().toString());

        port.setText("8080");
        pressAction(settings, R.id.action_save);
        // With both fields filled the save passes, and going from no connection to a set one
        // returns MUST_LOGOUT.
        assertEquals(Constants.MUST_LOGOUT, shadowOf(settings).getResultCode());
    }
}
