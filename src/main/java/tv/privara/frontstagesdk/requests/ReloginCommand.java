/*
 * Sends a relogin request and then rebuilds session state, either in full or in part. With no
 * builder, the request runs inside a fixed sequence of setup steps from the base command. With a
 * builder, only the request runs, plus the user, channel, VOD and order refresh steps whose flags
 * are set. The overridden setupConfig, setupBsaProps and setupServices call their base versions
 * only while the auth manager reports a status that is not authenticated. The result is always the
 * credentials held by the base command.
 */
package tv.privara.frontstagesdk.requests;

import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.ChannelServicesCache;
import tv.privara.frontstagesdk.cache.orders.OrderedVodCache;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.controller.auth.AuthStatus;
import tv.privara.frontstagesdk.controller.auth.Creds;
import tv.privara.frontstagesdk.model.Household;

public class ReloginCommand extends AuthCommand<Creds> {

    /**
     * A single mutable instance, so flags set through it are seen by every caller that passes it
     * in.
     */
    public static final Builder BUILDER = new Builder();

    private Builder mBuilder;

    @SuppressWarnings("unused")
    public ReloginCommand(Creds creds, Builder reloginBuilder) {
        super(ReloginRequest.NAME, creds);
        mBuilder = reloginBuilder;
    }

    @Override
    public Creds execute() throws Exception {
        // Clock and config steps come before the request and the rest after it, so if exec throws,
        // none of the later steps run and the exception propagates.
        if (mBuilder == null) {
            setupClock();
            setupConfig();
            exec(new ReloginRequest());
            setupBsaProps();
            setupUserInternal();
            setupServices();
            setupRecommendations();
        } else {
            exec(new ReloginRequest());
            // User and services are refreshed together under the one user flag.
            if (mBuilder.isSetupUserNeeded()) {
                setupUserInternal();
                // calls the base version directly, skipping the authenticated-status check
                super.setupServices();
            }
            if (mBuilder.isSetupChannels()) {
                ChannelServicesCache.getInstance().reset();
                ChannelServicesCache.getInstance().update();
            }
            if (mBuilder.isSetupVod()) {
                Cache.getInstance().update();
            }
            // Orders are only reset here; both the ordered VOD cache and the general VOD cache are
            // cleared, and neither is updated in this method.
            if (mBuilder.isSetupVodOrders()) {
                OrderedVodCache.getInstance().reset();
                VodCache.getInstance().reset();
            }
        }
        return getCredentials();
    }

    /**
     * Runs the base user setup and passes the returned household to the language manager, tagged
     * with the RELOGIN source.
     */
    private void setupUserInternal() throws Exception {
        Household subscriber = setupUser();
        LanguageManager.getInstance().setLocale(subscriber, LanguageManager.Source.RELOGIN);
    }

    @Override
    protected void setupConfig() throws Exception {
        if (!AuthStatus.isAuthenticated(TheApplication.getAuthManager().getAuthStatus())) {
            super.setupConfig();
        }
    }

    @Override
    protected void setupBsaProps() throws Exception {
        if (!AuthStatus.isAuthenticated(TheApplication.getAuthManager().getAuthStatus())) {
            super.setupBsaProps();
        }
    }

    @Override
    protected void setupServices() throws Exception {
        if (!AuthStatus.isAuthenticated(TheApplication.getAuthManager().getAuthStatus())) {
            super.setupServices();
        }
    }

    /**
     * Every flag defaults to false. A fresh Builder therefore makes execute send only the relogin
     * request and return the credentials.
     */
    public static class Builder {

        private boolean mSetupUser;

        private boolean mSetupChannels;

        private boolean mSetupVod;

        private boolean mSetupVodOrders;

        public Builder() {
        }

        public boolean isSetupUserNeeded() {
            return mSetupUser;
        }

        public Builder setSetupUser(boolean flag) {
            mSetupUser = flag;

            return this;
        }

        public boolean isSetupChannels() {
            return mSetupChannels;
        }

        public Builder setSetupChannels(boolean flag) {
            mSetupChannels = flag;

            return this;
        }

        public boolean isSetupVod() {
            return mSetupVod;
        }

        public Builder setSetupVod(boolean flag) {
            mSetupVod = flag;

            return this;
        }

        public boolean isSetupVodOrders() {
            return mSetupVodOrders;
        }

        public Builder setSetupVodOrders(boolean flag) {
            mSetupVodOrders = flag;

            return this;
        }
    }
}
