/*
 * Drives MainActivity through choosing a project and leaving. At start the screen shows the stored
 * project in a toast and in the drawer, offers a choice when there are several projects, and picks
 * a lone project by itself. When the project table is empty it shows a dialog whose positive
 * button opens sign-in and clears the credentials. Back and the drawer's sign-out both ask first
 * through a dialog.
 */
package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import mobile.smrtprojects.com.activities.ItemListActivity;
import mobile.smrtprojects.com.activities.LoginActivity;
import mobile.smrtprojects.com.activities.MainActivity;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

public class MainScreenTest extends AppTest {

    private static String drawerProject(MainActivity main) {
        return ((TextView) main.findViewById(R.id.drawer_project)).getText().toString();
    }

    @Test
    public void storedProjectIsConfirmedAndTheButtonsOpenTheJobs() {
        MainActivity main = startSignedIn();
        // The expected toast is the selected_project string formatted with the project name, so a
        // wording change in the resource needs no change here.
        assertEquals(main.getString(R.string.selected_project, "North site"), ShadowToast.getTextOfLatestToast());
        assertEquals("North site", drawerProject(main));

        ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0).performClick();
        // Clicking the first child of the main layout must start ItemListActivity explicitly, by
        // class name.
        nextIntent(main, ItemListActivity.class.getName());
    }

    @Test
    public void severalProjectsAreOfferedAndTheChoiceIsStored() {
        MainActivity main = startWithCredentials();
        // Picks the second offered entry; the assertions below show that index 1 is the project
        // with id 2, named South site, and that both its id and its description are saved.
        choose(1);
        assertEquals("South site", PreferencesHelper.readPreference(app, "SMP_PROJECT_DESCRIPTION", null));
        assertEquals(2L, (long) PreferencesHelper.readPreferenceLong(app, "SMP_PROJECT_ID", null));
        assertEquals("South site", drawerProject(main));
    }

    @Test
    public void oneProjectIsChosenByItselfAndNoneSignsOut() {
        PreferencesHelper.savePreference(app, "SMP_USERNAME", "inspector");
        PreferencesHelper.savePreference(app, "SMP_PASSWORD", "secret");
        // The projects table is keyed by id text, so the single entry "7" must end up stored as
        // the numeric id 7 once the screen picks it by itself.
        DatabaseServicesImpl.getInstance(app).processData(Collections.singletonMap("projects", Collections.singletonMap("7", "Only")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Only", drawerProject(main));
        assertEquals(7L, (long) PreferencesHelper.readPreferenceLong(app, "SMP_PROJECT_ID", null));

        // A saved description that names no project once the table is emptied, so the screen
        // cannot keep it.
        PreferencesHelper.savePreference(app, "SMP_PROJECT_DESCRIPTION", "Gone");
        DatabaseServicesImpl.getInstance(app).processData(Collections.singletonMap("projects", Collections.emptyMap()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_projects_found), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        nextIntent(main, LoginActivity.class.getName());
        assertTrue(main.isFinishing());
        assertNull(CredentialsHelper.getCredentials(app));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = startSignedIn();
        main.onBackPressed();
        press(DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutFromTheDrawerAfterConfirming() {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.menu_sign_out).performClick();
        assertEquals(main.getString(R.string.leave_message), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);

        nextIntent(main, LoginActivity.class.getName());
        // Drains every remaining started intent; only intents without a component may follow, so a
        // second explicit activity start fails the test.
        for (Intent other; (other = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse("the sign-in screen opens once", other.getComponent() != null);
        }
        assertTrue(main.isFinishing());
        assertNull(CredentialsHelper.getCredentials(app));
        // Signing out removes the chosen project as well as the credentials.
        assertNull(PreferencesHelper.readPreference(app, "SMP_PROJECT_DESCRIPTION", null));
    }
}
