/*
 * Builds GLIntent objects that name a target screen class and, for most screens, attach a
 * configurator carrying the arguments that screen needs. Each builder either creates the intent
 * itself, delegates to a static createIntent or getConfigurator on the screen class, or takes a
 * configurator from the shared factory reached through GLListener.getScreenConfiguratorFactory().
 * Some builders read or change global state first. Trial mode sends hub requests to the login
 * screen. An empty channel cache makes the channel-list builders report an error and return null.
 * The asset builders record or reset the MediaCategoryTracker singleton before the intent is
 * built.
 */
package tv.privara.frontstagesdk.factories;

import android.support.annotation.Nullable;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.account.AccountScreen;
import tv.privara.frontstagesdk.account.CostsScreen;
import tv.privara.frontstagesdk.account.PaymentMethodsScreen;
import tv.privara.frontstagesdk.authorization.PasswordRecoveryConfigurator;
import tv.privara.frontstagesdk.authorization.PhoneScreen;
import tv.privara.frontstagesdk.authorization.RegistrationConfigurator;
import tv.privara.frontstagesdk.authorization.screens.MainLoginScreen;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.channel.management.BlockingScreenConfigurator;
import tv.privara.frontstagesdk.channel.management.ChannelCategoriesScreen;
import tv.privara.frontstagesdk.channel.management.ChannelsListScreen;
import tv.privara.frontstagesdk.channel.management.FavoritesScreenConfigurator;
import tv.privara.frontstagesdk.channel.management.NumbersScreenConfigurator;
import tv.privara.frontstagesdk.channel.management.ParentalRatingScreenConfigurator;
import tv.privara.frontstagesdk.channel.management.ZappingScreenConfigurator;
import tv.privara.frontstagesdk.controller.auth.AuthManager;
import tv.privara.frontstagesdk.help.HelpScreen;
import tv.privara.frontstagesdk.help.guide.GuideScreen;
import tv.privara.frontstagesdk.hubmenu.HubScreen;
import tv.privara.frontstagesdk.media.MediaCategoryTracker;
import tv.privara.frontstagesdk.media.common.AbstractAssetScreen;
import tv.privara.frontstagesdk.media.common.ContentAssetScreen;
import tv.privara.frontstagesdk.media.common.ContentCategoriesScreen;
import tv.privara.frontstagesdk.media.common.ContentPlayerScreen;
import tv.privara.frontstagesdk.media.common.subscription.VodSubscriptionScreen;
import tv.privara.frontstagesdk.media.medialibrary.MediaLibraryScreen;
import tv.privara.frontstagesdk.media.svod.SVodTransitionScreen;
import tv.privara.frontstagesdk.media.vod.VodOrderScreen;
import tv.privara.frontstagesdk.members.MembersScreen;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.model.search.SearchResults;
import tv.privara.frontstagesdk.near.NearScreen;
import tv.privara.frontstagesdk.news.NewsScreen;
import tv.privara.frontstagesdk.program.ProgramTransitionScreen;
import tv.privara.frontstagesdk.program.methods.ProgramMethodsScreen;
import tv.privara.frontstagesdk.screens.ProgramListScreen;
import tv.privara.frontstagesdk.screens.QuickChannelInputScreen;
import tv.privara.frontstagesdk.search.SearchScreen;
import tv.privara.frontstagesdk.search.results.SearchResultScreen;
import tv.privara.frontstagesdk.subscription.ChannelSubscriptionScreen;
import tv.privara.frontstagesdk.watching.ui.transition.AbstractTransitionScreen;

public class GLBaseScreenFactory {

    /**
     * authError may be null; createHubIntent passes null in trial mode. The error is stored on the
     * configurator before the configurator is attached to the intent.
     */
    public GLIntent createAuthIntent(AuthManager.AuthError authError) {
        GLIntent intent = new GLIntent(MainLoginScreen.class, false, false);
        MainLoginScreen.ScreenConfigurator screenConfigurator = MainLoginScreen.getConfigurator();
        screenConfigurator.setAuthError(authError);
        intent.setScreenConfigurator(screenConfigurator);
        return intent;
    }

    /**
     * In trial mode the hub is never opened: the caller gets the login intent with no auth error
     * instead.
     */
    public GLIntent createHubIntent() {
        if (TheApplication.isTrialMode())
            return createAuthIntent(null);
        else
            return new GLIntent(HubScreen.class, false, false);
    }

    public GLIntent createHelpIntent() {
        return HelpScreen.createIntent();
    }

    public GLIntent createHelpIntent(@HelpScreen.Tab int startTabIndex) {
        return HelpScreen.createIntent(startTabIndex);
    }

    public GLIntent createSearchScreenIntent() {
        return SearchScreen.createIntent();
    }

    public GLIntent createSearchResultScreenIntent(SearchResults searchResults) {
        GLIntent intent = new GLIntent(SearchResultScreen.class);
        intent.setScreenConfigurator(SearchResultScreen.getConfigurator()
                .setSearchResults(searchResults));
        return intent;
    }

    /**
     * Common path for the zapping, numbers, favorites, blocking and parental rating builders. They
     * all open the same ChannelsListScreen and differ only in the configurator they pass. When the
     * channel cache is empty, listener.showErrorChannelsEmpty() is called and null is returned, so
     * every caller of this family must check for null. The configurator is built by the caller
     * before this check and is discarded in that case.
     */
    public GLIntent createChannelsListScreenIntent(GLListener listener, ChannelsListScreen.Configurator scrConfigurator) {
        if (ChannelsCache.getInstance().isChannelsAbsent()) {
            listener.showErrorChannelsEmpty();
            return null;
        }
        GLIntent intent = new GLIntent(ChannelsListScreen.class);
        intent.setScreenConfigurator(scrConfigurator);
        return intent;
    }

    public  GLIntent createZappingScreenIntent(GLListener listener) {
        return createChannelsListScreenIntent(listener, new ZappingScreenConfigurator(listener));
    }

    /**
     * Same as the one-argument overload, except that channelId is handed to the
     * ZappingScreenConfigurator as well.
     */
    public GLIntent createZappingScreenIntent(GLListener listener, long channelId) {
        return createChannelsListScreenIntent(listener, new ZappingScreenConfigurator(listener, channelId));
    }

    public GLIntent createNumbersScreenIntent(GLListener listener) {
        return createChannelsListScreenIntent(listener, new NumbersScreenConfigurator(listener));
    }

    public GLIntent createFavoritesIntent(GLListener listener) {
        return createChannelsListScreenIntent(listener, new FavoritesScreenConfigurator(listener));
    }

    public GLIntent createBlockingScreenIntent(GLListener listener) {
        return createChannelsListScreenIntent(listener, new BlockingScreenConfigurator(listener));
    }

    public GLIntent createParentalRatingScreenIntent(GLListener listener) {
        return createChannelsListScreenIntent(listener, new ParentalRatingScreenConfigurator(listener));
    }

    public GLIntent createChannelCategoriesScreenIntent() {
        return new GLIntent(ChannelCategoriesScreen.class);
    }

    public GLIntent createNewsScreenIntent() {
        return NewsScreen.createIntent();
    }

    public GLIntent createNewsScreenIntent(String showId) {
        return NewsScreen.createIntent(showId);
    }

    /**
     * The configurator comes from the factory returned by
     * GLListener.getScreenConfiguratorFactory(), so which configurator class is used depends on
     * that factory, not on this class.
     */
    public GLIntent createProgramScreenIntent(ProgramModel programModel) {
        GLIntent intent = new GLIntent(ProgramMethodsScreen.class);
        intent.setScreenConfigurator(GLListener.getScreenConfiguratorFactory().getProgramMethodsScreenConfigurator()
                .setProgramModel(programModel));
        return intent;
    }

    public GLIntent createAccountScreenIntent() {
        return new GLIntent(AccountScreen.class);
    }

    public GLIntent createCostsScreenIntent() {
        return new GLIntent(CostsScreen.class);
    }

    public GLIntent createPaymentMethodsScreenIntent() {
        return new GLIntent(PaymentMethodsScreen.class);
    }

    public GLIntent createMembersScreenIntent() {
        return new GLIntent(MembersScreen.class);
    }

    public GLIntent createPlayedChannelIntent(long channelId) {
        return createNearScreenIntent();
    }

    public GLIntent createNearScreenIntent() {
        return new GLIntent(NearScreen.class);
    }

    public GLIntent createChannelSubscriptionScreenIntent(ChannelModel channelModel) {
        // Delegates with a null related program; the two-argument overload sets that null on the
        // configurator as is.
        return createChannelSubscriptionScreenIntent(channelModel, null);
    }

    public GLIntent createChannelSubscriptionScreenIntent(ChannelModel channelModel, ProgramModel relatedProgram) {
        GLIntent intent = new GLIntent(ChannelSubscriptionScreen.class);
        intent.setScreenConfigurator(ChannelSubscriptionScreen.getConfigurator()
                .setChannelForSubscription(channelModel)
                .setRelatedProgram(relatedProgram));
        return intent;
    }

    public GLIntent createProgramListScreenIntent() {
        return new GLIntent(ProgramListScreen.class);
    }

    /**
     * Uses the GLIntent constructor that takes the configurator directly, rather than calling
     * setScreenConfigurator afterwards.
     */
    public GLIntent createTutorialScreenIntent(boolean firstStart) {
        return new GLIntent(GuideScreen.class, GuideScreen.getConfigurator()
                .setFirstStart(firstStart));
    }

    /**
     * The portal string is resolved to a VOD service through the VodServices singleton when the
     * intent is built. Both the service and parentCategory go into the new configurator.
     */
    public GLIntent createContentCategoriesScreenIntent(String portal, VODShortItemModel parentCategory) {
        return new GLIntent(ContentCategoriesScreen.class, new ContentCategoriesScreen.ScreenConfigurator(
                            VodServices.getInstance().getVodService(portal), parentCategory));
    }

    /**
     * Reads model.id and model.movie, so model must not be null. The reset flag is forwarded
     * unchanged to the long-id overload.
     */
    public GLIntent createAssetScreenIntent(VODShortItemModel model, boolean reset) {
        return createAssetScreenIntent(model.id, model.movie, reset);
    }

    /**
     * Records categoryId in the MediaCategoryTracker singleton before building the intent. That
     * state outlives the intent: nothing here resets it, and the long-id overload clears it only
     * when reset is true.
     */
    public GLIntent createAssetScreenIntent(VODShortItemModel model, int categoryId) {
        MediaCategoryTracker.getInstance().setCategoryId(categoryId);
        return new GLIntent(ContentAssetScreen.class, new AbstractAssetScreen.ScreenConfigurator(model.id, model.movie));
    }

    /**
     * With reset true, the tracker is cleared first. With false, whatever category an earlier call
     * recorded is kept. For example, calling createAssetScreenIntent(model, 7) and then (id,
     * movie, false) leaves category 7 in place.
     */
    public GLIntent createAssetScreenIntent(long assetId, boolean movie, boolean reset) {
        if (reset)
            MediaCategoryTracker.getInstance().reset();
        return new GLIntent(ContentAssetScreen.class, new AbstractAssetScreen.ScreenConfigurator(assetId, movie));
    }

    public GLIntent createVodPlayerScreenIntent(VODItemModel item, Series series) {
        return new GLIntent(ContentPlayerScreen.class, new ContentPlayerScreen.ScreenConfigurator(item, series));
    }

    /**
     * When service is null, no configurator is built, relatedItem is dropped, and the intent
     * carries a null configurator.
     */
    public GLIntent createVodSubscriptionScreenIntent(AbstractVodService service, VODShortItemModel relatedItem) {
        VodSubscriptionScreen.ScreenConfigurator screenConfigurator = null;
        if (service != null)
            screenConfigurator = VodSubscriptionScreen.getConfigurator().setService(service).setRelatedItem(relatedItem);
        return new GLIntent(VodSubscriptionScreen.class, screenConfigurator);
    }

    public GLIntent createVodOrderScreenIntent(VODItemModel item) {
        GLIntent intent = new GLIntent(VodOrderScreen.class);
        intent.setScreenConfigurator(VodOrderScreen.getConfigurator()
                .setVODItem(item));
        return intent;
    }

    public GLIntent createQuickInputScreenIntent(String chanValue) {
        GLIntent intent = new GLIntent(QuickChannelInputScreen.class);
        intent.setScreenConfigurator(QuickChannelInputScreen.getConfigurator()
                .setChannel(chanValue));
        return intent;
    }

    public GLIntent createMediaLibraryScreenIntent() {
        return new GLIntent(MediaLibraryScreen.class);
    }

    /**
     * Registration and password recovery both open PhoneScreen; only the attached configurator
     * differs between the two flows. feeType may be null and is stored as given.
     */
    public GLIntent createRegistrationScreenIntent(@Nullable ServiceModel.FeeType feeType) {
        RegistrationConfigurator configurator = new RegistrationConfigurator();
        configurator.setFeeType(feeType);
        GLIntent intent = new GLIntent(PhoneScreen.class);
        intent.setScreenConfigurator(configurator);
        return intent;
    }

    public GLIntent createPasswordRecoveryScreenIntent() {
        GLIntent intent = new GLIntent(PhoneScreen.class);
        intent.setScreenConfigurator(new PasswordRecoveryConfigurator());
        return intent;
    }

    /**
     * Overloads are chosen by the first argument. A ProgramModel opens ProgramTransitionScreen; a
     * VODItemModel with a Series opens SVodTransitionScreen. The callback is stored on the
     * configurator in both cases.
     */
    public GLIntent createTransitionScreenIntent(ProgramModel program,
                                                AbstractTransitionScreen.TransitionCallback callback) {

        GLIntent intent = new GLIntent(ProgramTransitionScreen.class);
        intent.setScreenConfigurator(ProgramTransitionScreen.getScreenConfigurator()
                .setCurrentPlaying(program)
                .setTransitionCallback(callback));
        return intent;
    }

    public GLIntent createTransitionScreenIntent(VODItemModel vodItem, Series series,
                                                 AbstractTransitionScreen.TransitionCallback callback) {

        GLIntent intent = new GLIntent(SVodTransitionScreen.class);
        intent.setScreenConfigurator(SVodTransitionScreen.getScreenConfigurator()
                .setSeries(series)
                .setVodItem(vodItem)
                .setTransitionCallback(callback));
        return intent;
    }
}
