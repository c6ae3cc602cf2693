package tv.privara.frontstagesdk.help.tabs;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.tabs.AbstractSelectTab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.SingleChoiceList;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

/**
 * List of the languages from the settings configurator, with the stored one checked. Choosing
 * another one switches the UI language (and tells the server) and then calls the callback.
 */
public class LanguageTab extends AbstractSelectTab<Locale> {
	
	public interface Callback {
		/**
		 * Called right after the locale is switched, so texts built now come in the new language.
		 */
		void onLanguageChange();
	}
	
	private final Callback mCallback;
	
	public LanguageTab(Callback callback) {
		super();
		setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);
		mCallback = callback;
		
		List<Locale> locales = Arrays.asList(GLListener.getScreenConfiguratorFactory().getSettingsConfigurator().getLocales());
		// Matched by language only, since the stored locale may carry a country (en_US against en).
		String current = LanguageManager.getInstance().getStoredLocale().getLanguage();
		Locale selected = null;
		for (Locale locale : locales) {
			if (locale.getLanguage().equals(current))
				selected = locale;
		}
		setItems(locales, selected, true);
	}
	
	@Override
	protected boolean onChoiceSelectedInternal(SingleChoiceList<Locale> list, int position, Locale item) {
		LanguageManager.getInstance().setLocale(item);
		mCallback.onLanguageChange();
		return true;
	}
	
	@Override
	public String getTitle(Locale item, int position) {
		return TextHelper.getLanguageName(item);
	}
}
