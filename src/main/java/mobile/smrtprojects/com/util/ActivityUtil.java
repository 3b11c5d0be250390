/*
 * Collects static helpers that activities call: reading the theme's action bar height, choosing
 * the current project from the local database, and logging out. Project choice and logout share
 * the project preferences. A chosen project's name is written under P_PROJECT and its id under
 * P_PROJECT_ID, then the drawer activity is told to refresh. Logout clears credentials, opens the
 * login screen and writes null to P_PROJECT.
 */
package mobile.smrtprojects.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.activities.LoginActivity;
import mobile.smrtprojects.com.activities.NavigationDrawerActivity;
import mobile.smrtprojects.com.adapters.KeyValueAdapter;
import mobile.smrtprojects.com.services.DatabaseServices;
import mobile.smrtprojects.com.services.impl.DatabaseServicesImpl;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

import org.springframework.util.CollectionUtils;

/**
 * Class to help the activities to not have all the code in it
 */
public class ActivityUtil {

    public static int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        // The attribute array holds only actionBarSize, so index 0 reads it. getDimensionPixelSize
        // converts the theme dimension to whole pixels and yields -1 when the attribute is not
        // set.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = typedArray.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        // The framework pools TypedArray instances, so this one must be recycled once the value is
        // read and not used again.
        typedArray.recycle();

        return actionBarSize;
    }

    /**
     * Gets the saved projects and shows a Dialog to the user to select the project
     *
     * @param activity The activity how should get the dialog
     */
    public static void showProjectsDialog(final NavigationDrawerActivity activity) {
        DatabaseServices databaseServices = DatabaseServicesImpl.getInstance(activity);

        Map<Long, String> projects = databaseServices.getSimpleProjectList();

        // Spring's isEmpty is true for both a null and an empty map, so either case ends in the
        // error dialog. Any button on that dialog logs out and finishes the activity.
        if (CollectionUtils.isEmpty(projects)) {
            DialogUtil.showNotificationDialog(activity, R.string.error, R.string.no_projects_found, new MaterialDialog.ButtonCallback() {
                @Override
                public void onAny(MaterialDialog dialog) {
                    ActivityUtil.logout(activity, true);
                }
            });
        } else if (projects.size() == 1) {
            // get the first project coz by now we have 1
            Map.Entry<Long, String> projectEntry = projects.entrySet().iterator().next();

            String projectName = projectEntry.getValue();
            Long projectId = projectEntry.getKey();

            // With exactly one project no choice is shown: it is selected at once and a toast
            // names it.
            Toast.makeText(activity, activity.getString(R.string.selected_project, projectName), Toast.LENGTH_LONG).show();
            PreferencesHelper.savePreference(activity, Preferences.P_PROJECT, projectName);
            PreferencesHelper.savePreferenceLong(activity, Preferences.P_PROJECT_ID, projectId);

            activity.updateDrawerProject();
        } else {
            // The adapter wraps the same map that feeds the dialog's items, so the clicked
            // position i is turned back into its id and name entry through it. The dialog is not
            // cancelable, so the user must pick one.
            final KeyValueAdapter<Long, String> adapter = new KeyValueAdapter<>(activity, projects, false);

            DialogUtil.showSingleSelectDialog(activity, R.string.project, false, projects, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            Map.Entry<Long, String> project = adapter.getItem(i);

                            PreferencesHelper.savePreference(activity, Preferences.P_PROJECT, project.getValue());
                            PreferencesHelper.savePreferenceLong(activity, Preferences.P_PROJECT_ID, project.getKey());

                            materialDialog.dismiss();

                            activity.updateDrawerProject();
                        }
                    }
            );
        }
    }

    /**
     * Passing false for finishActivity leaves the calling activity on the back stack beneath the
     * login screen.
     */
    public static void logout(Activity activity, boolean finishActivity) {
        CredentialsHelper.clean(activity);
        activity.startActivity(new Intent(activity, LoginActivity.class));
        PreferencesHelper.savePreference(activity, Preferences.P_PROJECT, null);
        if (finishActivity) {
            activity.finish();
        }
    }
}
