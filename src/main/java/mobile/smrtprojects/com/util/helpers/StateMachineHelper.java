/*
 * Carries out the shared options-menu actions for an activity: opening settings for a result, or
 * signing out after a confirmation dialog. Menu ids other than those two are ignored.
 */
package mobile.smrtprojects.com.util.helpers;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.activities.SettingsActivity;
import mobile.smrtprojects.com.util.ActivityUtil;
import mobile.smrtprojects.com.util.DialogUtil;

/**
 * Handles menu actions for activities
 */
public class StateMachineHelper {

    /**
     * The settings result comes back to the calling activity's onActivityResult with this code.
     */
    private static final int SETTINGS_REQUEST_CODE = 234;

    public static void processMenu(final Activity current, final int menuItemid) {

        final boolean[] doFinish = {false};
        switch (menuItemid)
        {
            // settings
            case R.id.menu_settings:
                // only open settings when the current activity is not the settings activity
                if (!current.getClass().isAssignableFrom(SettingsActivity.class))
                {
                    // The launch is skipped when current's class is SettingsActivity or a
                    // supertype of it; a subclass of SettingsActivity would still start another.
                    current.startActivityForResult(new Intent(current, SettingsActivity.class), SETTINGS_REQUEST_CODE);
                    doFinish[0] = false;
                }
                break;
            // sign out after confirmation
            case R.id.menu_sign_out:
                // The dialog does not block, so processMenu returns before the user chooses; the
                // outcome is handled only in the callbacks below.
                DialogUtil.showAlertDialogOkCancel(
                        current,
                        R.string.sign_out,
                        R.string.leave_message,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Cancel only closes the dialog and leaves the current screen as
                                // it is.
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Runs only when the user confirms; logout starts the login screen,
                                // and the current screen closes behind it.
                                ActivityUtil.logout(current, false);
                                current.finish();
                            }
                        });
                break;
            default:
                break;
        }

        if (doFinish[0]) {
            current.finish();
        }
    }
}
