/*
 * Keeps the app locale in step with a list of supported language codes read from resources. It
 * saves the chosen locale in shared preferences and applies it both as the JVM default and to the
 * application's resource configuration. Changes from the UI, login flows and app start all go
 * through setAppLocaleInternal, which does nothing when the target already equals both the stored
 * and the default locale. Only UI changes are also sent to the server through RequestManager. The
 * single listener hears about a change on the Gdx thread: first with received false after the
 * local update, then with received true when the server reply for a UI change arrives.
 */
package tv.privara.frontstagesdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;

public class LanguageManager {
	/**
	 * Loaded once at class initialisation. Only the language part of a locale is compared against
	 * these entries, so an entry that also names a region or script never matches.
	 */
	public static String[] SUPPORT_LANGUAGES = TextHelper.getStringArray(R.array.supported_languages);

	private static final LanguageManager INSTANCE = new LanguageManager();

	/**
	 * Only one listener is kept, and each call to setLanguageListener replaces it. While it is
	 * null, notifyLanguageChanged does nothing.
	 */
	private LanguageListener mLanguageListener;

	public static interface LanguageListener {
		/**
		 * @param source
		 * @param received true if the change was confirmed by a server reply
		 */
		void onLanguageChanged(Source source, boolean received);
	}

	public static enum Source {
		UI, LOGIN, RELOGIN, APP
	}

	public void setLanguageListener(LanguageListener lang) {
		mLanguageListener = lang;
	}

	public void setLocale(Household household, Source method) {
		// Only the language code is taken from the household, so the resulting locale has no
		// country.
		Locale locale = new Locale(household.getLanguage());
		setLocaleInternal(locale, method);
	}

	public void setLocale(Locale locale) {
		setLocaleInternal(locale, Source.UI);
	}

	private void setLocaleInternal(Locale locale, Source method) {
		Log.eIf(Log.CONTROLLER, (locale == null));
		// A null or unsupported locale is ignored. A null one is also logged as an error.
		if ((locale != null) && isLanguageSupported(locale)) {
			setAppLocaleInternal(locale, method);
			// The server request is sent for UI changes even when setAppLocaleInternal found
			// nothing to change.
			if (method == Source.UI)
				sendRequest();
		}
	}

	/** DeviceDefault locale */
	public Locale getLocale() {
		// setAppLocaleInternal overwrites the JVM default, so after a change this returns the app
		// locale rather than the device's original one.
		return Locale.getDefault();
	}

	/**
	 * Returns app default locale.
	 * @return if the stored language is not supported, returns the device default language, or en.
	 */
	public Locale getStoredLocale() {
		// Fallback chain: use the stored locale if it is supported, else the default locale if
		// that is supported, else English. English itself is not checked against the list.
		Locale lo = SharedPrefs.getAppLocale();
		if(lo == null || !isLanguageSupported(lo)) {
			lo = Locale.getDefault();
			if (!isLanguageSupported(lo))
				lo = Locale.ENGLISH;
		}
		return lo;
	}

	/**
	 * @param locale - if null last stored is set;
	 * */
	public void onAppCreated(Locale locale) {
		if (locale == null)
			locale = getStoredLocale();
		// A non-null argument is applied as given, without the supported-language check that
		// setLocaleInternal performs.
		setAppLocaleInternal(locale, Source.APP);
	}

	public void onConfigChanged() {
		Locale lo = getStoredLocale();
		// Reapplies the stored locale to the resources after a configuration change.
		setAppLocaleInternal(lo, Source.APP);
	}

	private void setAppLocaleInternal(Locale to, Source method) {
		Locale lo = getStoredLocale();
		Locale deviceDefaultLoc = Locale.getDefault();
		// Applies the change unless the target already equals both the stored and the default
		// locale. For example, with stored fr, default en and target fr, the default differs, so
		// the update still runs.
		if (!lo.equals(to) || !deviceDefaultLoc.equals(to)) {
			Resources res = TheApplication.getAppContext().getResources();
			Configuration conf =  res.getConfiguration();

			// If any step throws, the rest are skipped. Preferences are then not written and the
			// listener is not notified; the error is only logged.
			try {
				Locale.setDefault(to);
				conf.locale = to;
				res.updateConfiguration(conf, res.getDisplayMetrics());
				storeLocaleToPrefs(to);
				notifyLanguageChanged(false, method);
			}
			catch (Exception e) {
				Log.e(Log.APP, e);
			}
		}
	}

	private void sendRequest() {
		// only one request can be pending
		RequestManager.cancelRequestsByOwner(this);

		RequestResultReceiver l = new RequestResultReceiver() {
			@Override
			public void onRequestFinished(BaseRequest<?> request, String reqLabel, 
			        Object result, long duration, int retry) {
				notifyLanguageChanged(true, Source.UI);
			}

			@Override
			public void onRequestError(BaseRequest<?> request, String reqLabel, 
			        ExceptionWithErrorCode error, long duration, int retry) {
				Log.e(Log.CONTROLLER, error);
			}
		};
		// The manager passes itself as owner so that the cancelRequestsByOwner call above can drop
		// an earlier pending request. A failed request is only logged, and the listener is not
		// told.
		RequestManager.setLanguage(l, this);
	}

	private void storeLocaleToPrefs(Locale lo) {
		SharedPrefs.setAppLocale(lo);
	}

	private void notifyLanguageChanged(boolean received, final Source method) {
		if (mLanguageListener != null) {
			final boolean request = received;
			// Listener callbacks always run on the Gdx thread, not on the thread that changed the
			// locale.
			GdxHelper.runOnGdxThread(new Runnable() {
				@Override
				public void run() {
					mLanguageListener.onLanguageChanged(method, request);                  
				}
			});
		}
	}

	private boolean isLanguageSupported(Locale locale) {				
		// With an empty or missing list, every locale is rejected.
		if (SUPPORT_LANGUAGES == null || SUPPORT_LANGUAGES.length == 0) {
			Log.e(Log.UI, "Supported languages are NOT defined!");
			return false;
		}
		String loc = locale.getLanguage();
		for (String sLang : SUPPORT_LANGUAGES) {
			if (TextUtils.equals(loc, sLang))
				return true;
		}
		Log.e(Log.CONTROLLER, "Locale not supported:", locale);
		return false;
	}

	public void reset() {
		// Clears only the stored value and leaves the current default and resource locale
		// untouched. The next getStoredLocale then falls back to the default locale or English.
		SharedPrefs.clearAppLocale();
	}

	public static LanguageManager getInstance() {
		return INSTANCE;
	}

	private LanguageManager() {
		super();
	}
}
