/*
 * Holds the app-wide MobileConfig and applies the interface language the user stored in
 * preferences. onCreate loads the config and then sets the locale, and refreshLocale is public so
 * it can be run again after the preference changes.
 */
package mobile.smrtprojects.com;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

import mobile.smrtprojects.com.domain.model.MobileConfig;
import mobile.smrtprojects.com.util.Preferences;
import mobile.smrtprojects.com.util.helpers.PreferencesHelper;

import org.springframework.util.StringUtils;

public class SmrtApplication extends Application {

    private static final String LANG = "lang";
    private MobileConfig mobileConfig;
    private Locale locale;

    public MobileConfig getMobileConfig() {
        // The config is loaded again on demand if it is null, which happens only before onCreate
        // or after setMobileConfig(null).
        if (mobileConfig == null) {
            mobileConfig = MobileConfig.load(this);
        }
        return mobileConfig;
    }

    public void setMobileConfig(MobileConfig mobileConfig) {
        this.mobileConfig = mobileConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mobileConfig = MobileConfig.load(this);
        refreshLocale();
    }

    public void refreshLocale() {
        // The stored value is a language name, not a code; an empty default means no language was
        // chosen.
        String language = PreferencesHelper.readPreference(this, Preferences.P_LANGUAGE, "");
        // Any name other than the three below, e.g. "French", falls back to "en".
        String locales = "en";
        switch (language) {
            case "Dutch":
                locales = "nl";
                break;
            case "Spanish":
                locales = "es";
                break;
            case "English":
                locales = "en";
        }
        Configuration config = getBaseContext().getResources().getConfiguration();
        // An empty preference leaves the system locale alone, and the configuration is rewritten
        // only when the language differs. For example, "Spanish" on an "en" device sets the locale
        // to "es", and a second call then does nothing.
        if (StringUtils.hasText(language) && !config.locale.getLanguage().equals(locales)) {
            locale = new Locale(locales);
            Locale.setDefault(locale);
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
