package mobile.smrtprojects.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mobile.smrtprojects.com.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void startShowsTheSignInForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SmrtApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
    }
}
