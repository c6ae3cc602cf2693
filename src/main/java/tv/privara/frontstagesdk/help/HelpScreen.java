/*
 * Shows help and settings as tabbed pages, with the set and order of tabs decided at runtime from
 * application policies, device type and the configurator. The static createIntent builders take a
 * HelpScreenConfigurator from the shared configurator factory and can set the start tab id.
 * onCreate builds the Adapter, turns the requested tab id into a position, and hands the adapter
 * to the base tab screen. A language change rebuilds the adapter and points the start index at the
 * language tab. Back presses go to the FollowMe tab first when it is the active page.
 */
package tv.privara.frontstagesdk.help;

import android.support.annotation.IntDef;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.help.tabs.ContactsTab;
import tv.privara.frontstagesdk.help.tabs.FollowMeTab;
import tv.privara.frontstagesdk.help.tabs.InfoTab;
import tv.privara.frontstagesdk.help.tabs.LanguageTab;
import tv.privara.frontstagesdk.help.tabs.LogoutTab;
import tv.privara.frontstagesdk.help.tabs.ManualTab;
import tv.privara.frontstagesdk.help.tabs.NotificationTab;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.TextHelper;

public class HelpScreen extends AbstractTabScreen implements LanguageTab.Callback {

    /**
     * These are tab ids, not positions. Optional tabs may be left out, so a tab's position varies
     * and must be looked up with Adapter.indexOf. The adapter order also differs from the id
     * order: FollowMe (6) is placed before Contacts (4), and Exit (5) is always last.
     */
    public static final int TAB_TUTORIAL = 0;
    public static final int TAB_INFO = 1;
    public static final int TAB_LANGUAGE = 2;
    public static final int TAB_NOTIFICATIONS = 3;
    public static final int TAB_CONTACTS = 4;
    public static final int TAB_EXIT = 5;
    public static final int TAB_FOLLOWME = 6;

    /**
     * SOURCE retention means only build-time lint checks use these values. At runtime any int can
     * reach setStartTab.
     */
    @IntDef({TAB_TUTORIAL, TAB_INFO, TAB_LANGUAGE, TAB_NOTIFICATIONS, TAB_CONTACTS, TAB_EXIT, TAB_FOLLOWME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tab { }

    private Adapter mAdapter;
    private int mStartTabIndex;

    public static GLIntent createIntent(@Tab int startTabIndex) {
        GLIntent intent = new GLIntent(HelpScreen.class);
        intent.setScreenConfigurator(GLListener.getScreenConfiguratorFactory().getHelpConfigurator()
                .setStartTab(startTabIndex));
        return intent;
    }

    public static GLIntent createIntent() {
        GLIntent intent = new GLIntent(HelpScreen.class);
        intent.setScreenConfigurator(GLListener.getScreenConfiguratorFactory().getHelpConfigurator());
        return intent;
    }

    public HelpScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void onCreate(GLIntent args) {
        super.onCreate(args);
        setHubButton(true);
        setQuickChannelButton(true);

        mAdapter = new Adapter(getScreenConfiguration());
        // indexOf returns -1 when no start tab was set (the configurator default is -1) or when
        // the requested tab was excluded. For example, asking for TAB_LANGUAGE with multi-language
        // off gives -1. With every optional tab on, TAB_CONTACTS (id 4) sits at position 5.
        mStartTabIndex = mAdapter.indexOf(getScreenConfiguration().getStartTab());
        setAdapter(mAdapter);
    }

    @Override
    protected int getStartTabIndex() {
        return mStartTabIndex;
    }

    @Override
    protected HelpScreenConfigurator getScreenConfiguration() {
        return (HelpScreenConfigurator) super.getScreenConfiguration();
    }

    /**
     * Builds a fresh adapter from the same configurator, so policy checks run again.
     * mStartTabIndex is updated to the language tab's position before setAdapter is called.
     */
    @Override
    public void onLanguageChange() {
        mAdapter = new Adapter(getScreenConfiguration());
        mStartTabIndex = mAdapter.indexOf(TAB_LANGUAGE);
        setAdapter(mAdapter);
    }

    @Override
    public boolean onBackPressed() {
        // Short-circuits: FollowMeTab.onBackPressed is consulted only when that tab is the active
        // page. If it returns false, or another page is active, the base screen handles back.
        return getActivePage() instanceof FollowMeTab && ((FollowMeTab)getActivePage()).onBackPressed() || super.onBackPressed();
    }

    /**
     * mTabs maps each page position to a tab id, and every position-based lookup goes through it.
     */
    private class Adapter extends TabAdapter {

        private List<Integer> mTabs = new ArrayList<>();

        /**
         * The order of the add calls fixes the positions. Tutorial, info and exit are always
         * present. FollowMe is never added on set-top boxes, even when the policy allows it.
         */
        Adapter(HelpScreenConfigurator configurator) {
            add(TAB_TUTORIAL);
            add(TAB_INFO);
            if (TheApplication.getPolicies().isMultiLangAllowed())
                add(TAB_LANGUAGE);
            if (configurator.isShowNotifications())
                add(TAB_NOTIFICATIONS);
            if (!TheApplication.isStb() && TheApplication.getPolicies().isFollowMeAllowed())
                add(TAB_FOLLOWME);
            if (TheApplication.getPolicies().isShowContacts())
                add(TAB_CONTACTS);
            add(TAB_EXIT);
        }

        @Override
        public String getPageTitle(int position) {
            switch (mTabs.get(position)) {
                case TAB_TUTORIAL:      return getTitle(R.string.help_method_manual);
                case TAB_INFO:          return getTitle(R.string.help_method_info);
                case TAB_LANGUAGE:      return getTitle(R.string.language_item);
                case TAB_NOTIFICATIONS: return getTitle(R.string.notifications_settings);
                case TAB_CONTACTS:      return getTitle(R.string.help_method_contacts);
                case TAB_FOLLOWME:      return getTitle(R.string.followme_title);
                case TAB_EXIT:          return getTitle(R.string.help_method_quit);
            }
            return "";
        }

        /**
         * A tab actor is created only when nothing is recycled. A recycled actor is returned as
         * is, with no check of which tab it was built for.
         */
        @Override
        public Actor getActor(int position, Actor recycled) {
            if (recycled == null)
                return createTab(position);
            else
                return recycled;
        }

        @Override
        public int getItemCount() {
            return mTabs.size();
        }

        @Override
        public Integer getItem(int position) {
            return mTabs.get(position);
        }

        public int indexOf(@Tab int tabId) {
            return mTabs.indexOf(tabId);
        }

        private void add(@Tab int tabId) {
            mTabs.add(tabId);
        }

        private String getTitle(int stringResId) {
            // toUpperCase() with no argument uses the default locale of the JVM.
            return TextHelper.getString(stringResId).toUpperCase();
        }

        /**
         * LanguageTab receives the screen itself as its callback, which is how a language change
         * reaches onLanguageChange. ContactsTab and LogoutTab are built without the listener.
         */
        private Actor createTab(int position) {
            switch (mTabs.get(position)) {
                case TAB_TUTORIAL:      return new ManualTab(mListener);
                case TAB_INFO:          return new InfoTab(mListener);
                case TAB_LANGUAGE:      return new LanguageTab(HelpScreen.this);
                case TAB_NOTIFICATIONS: return new NotificationTab(mListener);
                case TAB_CONTACTS:      return new ContactsTab();
                case TAB_FOLLOWME:      return new FollowMeTab(mListener);
                case TAB_EXIT:          return new LogoutTab();
                default:                return new ManualTab(mListener);
            }
        }
    }
}
