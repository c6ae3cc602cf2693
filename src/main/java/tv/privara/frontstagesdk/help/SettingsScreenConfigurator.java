/*
 * Holds the supported language codes and a matching Locale for each, serving as an
 * AbstractScreen.ScreenConfigurator; the no-argument constructor uses
 * LanguageManager.SUPPORT_LANGUAGES.
 */
package tv.privara.frontstagesdk.help;

import java.util.Locale;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.LanguageManager;

/**
 * data class
 */
public class SettingsScreenConfigurator implements AbstractScreen.ScreenConfigurator {
    private String[] mLanguages;
    private Locale[] mLocales;

    public SettingsScreenConfigurator() {
        this(LanguageManager.SUPPORT_LANGUAGES);
    }
    public SettingsScreenConfigurator(String[] supportLanguages) {
        setLanguages(supportLanguages);
    }
    /**
     * Rebuilds mLocales so mLocales[i] is the locale for mLanguages[i]; the passed array is stored
     * as is, and a null array throws NullPointerException at length. Returns this for chaining.
     */
    public SettingsScreenConfigurator setLanguages(String[] supportLanguages) {
        mLanguages = supportLanguages;
        mLocales = new Locale[mLanguages.length];
        for (int i = 0; i < mLanguages.length; ++i)  {
            mLocales[i] = new Locale(mLanguages[i]);
        }
        return this;
    }
    public String[] getLanguages() {
        return mLanguages;
    }
    public Locale[] getLocales() {
        return mLocales;
    }
}
