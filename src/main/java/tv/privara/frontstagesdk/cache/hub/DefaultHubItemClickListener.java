/*
 * Maps each hub item id from HubBuilder to a screen intent from the global screen factory and
 * starts it on the given GLListener. The ids are distinct constants, so although the checks are
 * split into four separate if chains, at most one branch runs per click. An id with no branch
 * starts nothing.
 */
package tv.privara.frontstagesdk.cache.hub;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.vod.VodServices;

public class DefaultHubItemClickListener implements HubItemModel.HubItemClickListener {

    /**
     * Ids are checked top to bottom against HubBuilder constants. The VOD item opens the content
     * categories of the VodServices.VOD_SERVICE_KEY service, and the two subscription screens get
     * null arguments.
     */
    @Override
    public void onHubItemClicked(GLListener glListener, int hubItemId) {
        if(hubItemId == HubBuilder.TV_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createNearScreenIntent());
        } else if(hubItemId == HubBuilder.LIST_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createProgramListScreenIntent());
        } else if(hubItemId == HubBuilder.CATEGORIES_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createChannelCategoriesScreenIntent());
        } else if(hubItemId == HubBuilder.ACCOUNT_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createAccountScreenIntent());
        } else if(hubItemId == HubBuilder.NEWS_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createNewsScreenIntent());
        } else if(hubItemId == HubBuilder.SEARCH_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createSearchScreenIntent());
        } else if(hubItemId == HubBuilder.CHANNEL_SUBSCRIPTION_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(null));
        } else if(hubItemId == HubBuilder.VOD_SUBSCRIPTION_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createVodSubscriptionScreenIntent(null, null));
        } else if(hubItemId == HubBuilder.VOD_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createContentCategoriesScreenIntent(VodServices.VOD_SERVICE_KEY, null));
        } else if(hubItemId == HubBuilder.MEDIA_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createMediaLibraryScreenIntent());
        } else if(hubItemId == HubBuilder.LANGUAGE_ID) {
            // Language, tutorial, info, contacts and logout all open the help intent, as do
            // follow-me and notifications further down; they differ only by the integer passed.
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(2));
        } else if(hubItemId == HubBuilder.TUTORIAL_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(0));
        } else if(hubItemId == HubBuilder.INFO_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(1));
        }  else if(hubItemId == HubBuilder.CONTACTS_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(4));
        }  else if(hubItemId == HubBuilder.LOGOUT_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(5));
        }   
        
        // A new chain starts here. Ids handled above match none of these constants, so no second
        // screen starts.
        if(hubItemId == HubBuilder.FOLLOWME_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(6));
        } else if(hubItemId == HubBuilder.ALL_CHANNELS_ID) {
            // This intent and the numbers, favorites, blocking and parental rating intents take
            // the listener itself as an argument.
            glListener.startScreen(GLListener.getScreenFactory().createZappingScreenIntent(glListener));
        }  else if(hubItemId == HubBuilder.NUMBERS_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createNumbersScreenIntent(glListener));
        } else if(hubItemId == HubBuilder.MEMBERS_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createMembersScreenIntent());
        }   
        
        if(hubItemId == HubBuilder.FAV_CHANNELS_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createFavoritesIntent(glListener));
        }
        
        // The last chain covers notifications and the payment, blocking and parental rating
        // screens.
        if(hubItemId == HubBuilder.NOTIFICATIONS_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createHelpIntent(3));
        } else
        if(hubItemId == HubBuilder.PAYMENT_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createPaymentMethodsScreenIntent());
        } else
        if(hubItemId == HubBuilder.BLOCKING_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createBlockingScreenIntent(glListener));
        } else
        if(hubItemId == HubBuilder.PR_ID) {
            glListener.startScreen(GLListener.getScreenFactory().createParentalRatingScreenIntent(glListener));
        } 
    }

}
