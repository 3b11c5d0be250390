/*
 * Hosts the settings fragment and collects the edits it reports into a pending map of preference
 * names to values, without writing them. A save action fades in while at least one change is
 * pending and fades out when none is. Saving checks that a connection URL and a port each exist,
 * either pending or already stored, and then writes every pending value to preferences. The result
 * code tells the caller whether the connection settings changed. Scroll callbacks slide the header
 * up and out of sight, or back into view, to follow the scroll drag.
 */
package mobile.smrtprojects.com.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.HashMap;
import java.util.Map;

import mobile.smrtprojects.com.R;
import mobile.smrtprojects.com.SmrtApplication;
import mobile.smrtprojects.com.activities.fragments.SettingsFragment;
import mobile.smrtprojects.com.listeners.FieldsChangedListener;
import mobile.smrtprojects.com.util.Constants;
import mobile.smrtprojects.com.util.DialogUtil;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.helpers.CredentialsHelper;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

import org.springframework.util.CollectionUtils;

public class SettingsActivity extends ToolbarActivity implements ObservableScrollViewCallbacks, FieldsChangedListener {

    private static final String SETTINGS_FRAGMENT = "SettingsFragment";
    private static final String CHANGED = "CHANGED";
    /**
     * Scroll offset recorded at the start of a drag; the header translation is measured from it.
     */
    private int baseTranslationY;

    private Map<String, String> changed;

    private ObservableScrollView scrollView;
    private View headerView;
    private ActionMenuView actionMenu;
    private Toolbar toolbar;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

        boolean isUserLoggedIn = CredentialsHelper.hasCredentials(this);

        // Creates the changed map, so it must come before the saved changes are restored into it.
        prepareFragments(isUserLoggedIn);
        if (savedInstanceState != null) {
            // Pending changes outlive a recreate, such as a rotation.
            changed.putAll((Map<String, String>) savedInstanceState.getSerializable(CHANGED));
        }

		initToolbar();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

		headerView = findViewById(R.id.toolbar_layout);
		ViewCompat.setElevation(headerView, 4);

        //set up action bar
        actionMenu = (ActionMenuView) findViewById(R.id.actionMenu);
        // Starts invisible so that displaySaveButtonIfNeeded can fade the save action in once
        // changes exist, including changes restored above.
        actionMenu.setAlpha(0);
        actionMenu.setOnMenuItemClickListener(
                new ActionMenuView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return SettingsActivity.this.onOptionsItemSelected(item);
                    }
                }
        );
        displaySaveButtonIfNeeded();

        setupScrollView();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into a HashMap so the value stored is a Serializable.
        outState.putSerializable(CHANGED, new HashMap<>(changed));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_save, actionMenu.getMenu());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        if (item.getItemId() == R.id.action_save) {
            invokeSave();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // Pending changes are dropped if the user confirms leaving; nothing is written to
        // preferences.
        if(!CollectionUtils.isEmpty(changed)) {
            DialogUtil.showAlertDialogOkCancel(this,
                    R.string.wait,
                    R.string.changes_not_saved,
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            SettingsActivity.this.setResult(RESULT_CANCELED);
                            SettingsActivity.this.finish();
                        }
                    }
            );
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            int toolbarHeight = toolbar.getHeight();
            // On the first scroll of a drag, the base is reset unless the header is already fully
            // hidden, so the header moves relative to where this drag began.
            if (firstScroll) {
                float currentHeaderTranslationY = headerView.getTranslationY();
                if (-toolbarHeight < currentHeaderTranslationY) {
                    baseTranslationY = scrollY;
                }
            }
            // Clamped to the range from minus the toolbar height up to 0: with a height of 56 and
            // a base of 100, scrollY 130 gives -30 and scrollY 200 gives -56.
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - baseTranslationY), -toolbarHeight, 0);
            // Stops any running show or hide animation so it cannot override the position set by
            // the drag.
            headerView.animate().cancel();
            headerView.setTranslationY(headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        baseTranslationY = 0;
        // On release, scrolling down reveals the header. Scrolling up hides it only once the
        // content is scrolled past the toolbar height. A header left partly visible is shown
        // fully.
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            int toolbarHeight = toolbar.getHeight();
            int scrollY = scrollView.getCurrentScrollY();
            if (toolbarHeight <= scrollY) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else if (!toolbarIsShown() && !toolbarIsHidden()) {
            showToolbar();
        }
    }

    @Override
    public void changedValue(String name, String value) {
        // A second change to the same name replaces the earlier pending value.
        changed.put(name, value);
        displaySaveButtonIfNeeded();
    }

    @Override
    public void removeChange(String name) {
        if(changed.containsKey(name)) {
            changed.remove(name);
        }
        displaySaveButtonIfNeeded();
    }

    public void invokeSave() {
        // The URL is checked before the port, so only the first missing setting is flagged and
        // nothing is saved.
        if((!changed.containsKey(Preferences.P_CONNECTION_URL)) && (PreferencesHelper.readPreference(this, Preferences.P_CONNECTION_URL, null) == null)) {
            notifyInvalid(Preferences.P_CONNECTION_URL);
        } else if((!changed.containsKey(Preferences.P_PORT)) && (PreferencesHelper.readPreference(this, Preferences.P_PORT, null) == null)) {
            notifyInvalid(Preferences.P_PORT);
        } else {
            int returningResult = RESULT_OK;
            for(String name : changed.keySet()) {
                PreferencesHelper.savePreference(SettingsActivity.this, name, changed.get(name));
            }

            // connection settings changed
            if(changed.containsKey(Preferences.P_CONNECTION_URL) || changed.containsKey(Preferences.P_PORT)) {
                // MUST_LOGOUT (-200) is a custom result, distinct from RESULT_OK (-1) and
                // RESULT_CANCELED (0), that tells the caller the connection settings changed.
                returningResult = Constants.MUST_LOGOUT;
            }

            // The application locale is refreshed after the new language preference has been
            // written above.
            if(changed.containsKey(Preferences.P_LANGUAGE)) {
                refreshLocale();
            }

            Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
            setResult(returningResult);
            finish();
        }
    }

    private void setupScrollView() {
        scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);
    }

    /**
     * Exact float comparisons: any translation between 0 and minus the toolbar height counts as
     * neither shown nor hidden.
     */
    private boolean toolbarIsShown() {
        return headerView.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return headerView.getTranslationY() == -toolbar.getHeight();
    }

    /**
     * Animates over 200 ms, and skips the animation if the header is already in place.
     */
    private void showToolbar() {
        float headerTranslationY = headerView.getTranslationY();
        if (headerTranslationY != 0) {
            headerView.animate().cancel();
            headerView.animate().translationY(0).setDuration(200).start();
        }
    }

    private void hideToolbar() {
        float headerTranslationY = headerView.getTranslationY();
        int toolbarHeight = toolbar.getHeight();
        if (headerTranslationY != -toolbarHeight) {
            headerView.animate().cancel();
            headerView.animate().translationY(-toolbarHeight).setDuration(200).start();
        }
    }

    private void prepareFragments(boolean isUserLoggedIn) {
        // Each onCreate starts with an empty pending map.
        changed = new HashMap<>();

        // After a recreate the fragment manager has already restored the fragment.
        if (getFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT) == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.settings_layout, SettingsFragment.newInstance(), SETTINGS_FRAGMENT);
            transaction.commit();
        }
    }

    private void displaySaveButtonIfNeeded() {
        // Only acts at exactly alpha 0 or 1, so calls made while a fade is running do nothing;
        // when hidden, the menu also slides right by its own width.
        if(changed.size() > 0 && actionMenu.getAlpha() == 0) {
            actionMenu.animate().cancel();
            actionMenu.animate().translationX(0).alpha(1).setDuration(200).start();
        } else if(changed.size() == 0 && actionMenu.getAlpha() == 1) {
            actionMenu.animate().cancel();
            actionMenu.animate().translationX(actionMenu.getWidth()).alpha(0).setDuration(200).start();
        }
    }

    private void notifyInvalid(String name) {
        // Finds the fragment by the tag it was added under in prepareFragments and asks it to flag
        // the named field.
        SettingsFragment f = (SettingsFragment) getFragmentManager().findFragmentByTag(SETTINGS_FRAGMENT);
        f.notifyInvalid(name);
    }

    private void refreshLocale() {
        SmrtApplication application = (SmrtApplication) getApplication();
        application.refreshLocale();
    }

    private void mustLogout() {
    }
}
