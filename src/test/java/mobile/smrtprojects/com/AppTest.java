package mobile.smrtprojects.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mobile.smrtprojects.com.activities.LoginActivity;
import mobile.smrtprojects.com.activities.MainActivity;
import mobile.smrtprojects.com.util.helpers.DatabaseHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import stub.server.ProjectServer;

/**
 * Runs each test against a fresh server stand-in on free ports, with the app's connection
 * settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ProjectServer server;

    @Before
    public void startServer() throws Exception {
        // singletons would keep the database and file paths of an earlier test's application
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DaoManager.clearCache();
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();

        app = RuntimeEnvironment.getApplication();
        server = new ProjectServer(new File("stubs/server"));
        server.start(0, 0);
        connect(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void connect(boolean ssl) {
        PreferencesHelper.savePreference(app, "SMP_CONNECTION_URL", "localhost");
        PreferencesHelper.savePreference(app, "SMP_PORT", String.valueOf(ssl ? server.httpsPort() : server.httpPort()));
        PreferencesHelper.savePreference(app, "SMP_SSL", String.valueOf(ssl));
    }

    /** Runs the main looper while background tasks talk to the server, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts one of the given type (passing over others, such as a
     * permission request), and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, nextIntent(from, type.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected static Intent nextIntent(Activity from, String component) {
        Intent[] started = new Intent[1];
        waitUntil(component, () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && component.equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Waits until the activity starts an intent with this action (another app's screen). */
    protected static Intent nextIntentWithAction(Activity from, String action) {
        Intent[] started = new Intent[1];
        waitUntil(action, () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && action.equals(intent.getAction())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Waits until the latest dialog is an error notification. */
    protected void waitForError() {
        waitUntil("the error", () -> dialog().getTitleView().getText().toString().equals(app.getString(R.string.error)));
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Chooses an item of the latest dialog's list. */
    protected static void choose(int position) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a value dialog (FilterDialog) and taps the row that shows this value. */
    protected static void chooseValue(String value) {
        waitUntil("the values", () -> dialog().getCustomView() != null && dialog().getCustomView().findViewById(R.id.dialog_recycler) != null);
        RecyclerView values = (RecyclerView) dialog().getCustomView().findViewById(R.id.dialog_recycler);
        for (int i = 0; i < values.getAdapter().getItemCount(); i++) {
            View row = values.findViewHolderForAdapterPosition(i).itemView;
            if (value.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("No value " + value);
    }

    /** Presses an item of the screen's action menu, the toolbar's ActionMenuView. */
    protected static void pressAction(Activity activity, int id) {
        ((ActionMenuView) activity.findViewById(R.id.actionMenu)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The item the server stand-in now holds for this barcode, as its check endpoint answers. */
    protected Map<String, Object> serverItem(String barcode) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.httpPort()
                + "/smartprogress.mobile/check?barcode=" + barcode).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("inspector:secret".getBytes()));
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readValue(in, Map.class);
        }
    }

    /** Starts the app as the launcher does, with stored credentials and a chosen project. */
    protected MainActivity startSignedIn() {
        PreferencesHelper.savePreference(app, "SMP_PROJECT_DESCRIPTION", "North site");
        PreferencesHelper.savePreferenceLong(app, "SMP_PROJECT_ID", 1L);
        return startWithCredentials();
    }

    protected MainActivity startWithCredentials() {
        PreferencesHelper.savePreference(app, "SMP_USERNAME", "inspector");
        PreferencesHelper.savePreference(app, "SMP_PASSWORD", "secret");
        return next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
    }
}
