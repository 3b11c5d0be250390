/*
 * Gives subclasses a toolbar wired to a side drawer that shows the selected project and handles
 * the settings and sign out items. initNavigationDrawer must run once the content view holding
 * these views is set. It links toolbar and drawer, listens for clicks on both items and fills in
 * the project name. A click on either item closes the drawer, then passes the item's view id to
 * StateMachineHelper.processMenu.
 */
package mobile.smrtprojects.com.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;
import mobile.smrtprojects.com.util.helpers.StateMachineHelper;

/**
 * Base of the screens on base_layout: a drawer that shows the selected project and offers the
 * settings and sign out items.
 */
public abstract class NavigationDrawerActivity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;

    protected void initNavigationDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle gets drawer events as a listener, so the toolbar icon follows the drawer as
        // it opens and closes.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // Sets the toggle's icon to the drawer's current open or closed state.
        toggle.syncState();

        findViewById(R.id.menu_settings).setOnClickListener(this);
        findViewById(R.id.menu_sign_out).setOnClickListener(this);
        updateDrawerProject();
    }

    /**
     * Shows the selected project; may run before the drawer is set up.
     */
    public void updateDrawerProject() {
        TextView project = (TextView) findViewById(R.id.drawer_project);
        if (project != null) {
            project.setText(PreferencesHelper.readPreference(this, Preferences.P_PROJECT, ""));
        }
    }

    @Override
    public void onClick(View view) {
        // drawerLayout is assigned only in initNavigationDrawer, so that call must come before any
        // click.
        drawerLayout.closeDrawers();
        StateMachineHelper.processMenu(this, view.getId());
    }
}
