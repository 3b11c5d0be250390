/*
 * Writes the connection URL, port and SSL preferences from the server.url, server.port and
 * server.ssl system properties (defaults localhost, 8080 and false) before any activity exists, so
 * the launcher reads them when it is created. The launcher class comes from the package manager's
 * launch intent and is built through Robolectric's full lifecycle. With app.user set, the test
 * fills the sign-in fields, clicks the third child of the login layout and follows on to
 * MainActivity. The activity reached last is the one rendered.
 */
package mobile.smrtprojects.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

/**
 * Starts the app in its host as a device would: the manifest's launcher activity through
 * SmrtApplication, with the connection settings pointing at a running server stand-in. Signs in
 * when a user is given, and saves what the screen shows to target/screen.png. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHelper.savePreference(app, "SMP_CONNECTION_URL", System.getProperty("server.url", "localhost"));
        PreferencesHelper.savePreference(app, "SMP_PORT", System.getProperty("server.port", "8080"));
        PreferencesHelper.savePreference(app, "SMP_SSL", System.getProperty("server.ssl", "false"));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException at once if the manifest's launcher class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        String user = System.getProperty("app.user");
        if (user != null) {
            ((EditText) activity.findViewById(R.id.login_edit_text)).setText(user);
            ((EditText) activity.findViewById(R.id.password_edit_text)).setText(System.getProperty("app.password", ""));
            ((ViewGroup) activity.findViewById(R.id.login_layout)).getChildAt(2).performClick();
            activity = AppTest.next(activity, Class.forName(activity.getPackageName() + ".activities.MainActivity").asSubclass(Activity.class));
        }
        AppTest.waitUntil("the screen", () -> true);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero, so the activity must already have been through layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException when the target directory is absent, and
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png: " + activity.getClass().getSimpleName());
    }
}
