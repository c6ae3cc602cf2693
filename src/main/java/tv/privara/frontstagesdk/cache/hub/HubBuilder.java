/*
 * Assembles the rows of the hub menu once and keeps them in a process-wide singleton until reset.
 * createDefaultHub lays the rows out in a fixed order, and each item passes through addItem.
 * addItem drops items that the current policies or VOD services rule out and gives each kept item
 * a click listener, the default one unless a specific listener is passed. get builds the rows
 * lazily on first use or after reset. The last selected row index is kept alongside and is only
 * updated once rows exist.
 */
package tv.privara.frontstagesdk.cache.hub;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.hub.rows.AbstractHubRow;
import tv.privara.frontstagesdk.cache.hub.rows.AssetsHubRow;
import tv.privara.frontstagesdk.cache.hub.rows.HubRow;
import tv.privara.frontstagesdk.cache.hub.rows.RecommendationsHubRow;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.cache.vod.services.UIVodServiceInfo;

public class HubBuilder {
    /**
     * Ids identify hub items for click dispatch and for picking a row's default. Each value must
     * stay unique, because DefaultHubItemClickListener checks them in independent if chains.
     */
    public static final int CHANNEL_SUBSCRIPTION_ID = 0;
    public static final int ACCOUNT_ID = 1;
    public static final int NEWS_ID = 2;
    public static final int SEARCH_ID = 4; 
    public static final int TV_ID = 5; 
    public static final int LIST_ID = 6;
    public static final int CATEGORIES_ID = 7;
    public static final int MEDIA_ID = 8;
    public static final int ALL_CHANNELS_ID = 9;   
    public static final int FAV_CHANNELS_ID = 10;
    public static final int INFO_ID = 11;
    public static final int TUTORIAL_ID = 12;
    public static final int LANGUAGE_ID = 13;
    public static final int CONTACTS_ID = 14;
    public static final int LOGOUT_ID = 15;
    public static final int NUMBERS_ID = 16;
    public static final int MEMBERS_ID = 17;
    public static final int FOLLOWME_ID = 18;
    public static final int NOTIFICATIONS_ID = 19;
    public static final int PAYMENT_ID = 20;
    public static final int BLOCKING_ID = 21;
    public static final int PR_ID = 22;
    public static final int VOD_ID = 23;
    public static final int VOD_SUBSCRIPTION_ID = 24;
    
    /**
     * Null until first built and again after reset; build treats an empty list the same as null.
     */
    private List<AbstractHubRow> mRows;
    
    /**
     * Survives reset(false); only reset(true) returns it to 0.
     */
    private long mLastRowIndex = 0;

    /**
     * An item is dropped before any listener is set in four cases: payment is not allowed on the
     * hub; multiple languages are not allowed; follow-me is not allowed or TheApplication.isStb()
     * is true; or VOD subscription has no manually subscribable services.
     */
    private static void addItem(HubRow row, HubItemModel itemModel, HubItemModel.HubItemClickListener listener) {
        if(itemModel.getId() == PAYMENT_ID && !TheApplication.getPolicies().isPaymentOnHubAllowed()) {
            return;
        }
        
        if(itemModel.getId() == LANGUAGE_ID && !TheApplication.getPolicies().isMultiLangAllowed()) {
            return;
        }
        
        if(itemModel.getId() == FOLLOWME_ID && (!TheApplication.getPolicies().isFollowMeAllowed() || TheApplication.isStb())) {
            return;
        }
        
        if(itemModel.getId() == VOD_SUBSCRIPTION_ID) {
            List<AbstractVodService> services = VodServices.getInstance().getManualSubscribeServices();
            if(services == null || services.isEmpty())
                return;
        }
        
        // A null listener gets a fresh DefaultHubItemClickListener for this item.
        itemModel.setHubItemClickListener(listener != null ? listener : new DefaultHubItemClickListener());
        row.addItem(itemModel);
    }
    
    /**
     * Adds one VOD_ID item per live service, with its title and icon taken from the service info.
     * These items share one id, so each gets its own VodServicesHubItemClickListener keyed by the
     * service.
     */
    private static void addVodServiceItems(HubRow row) {
        List<AbstractVodService> services = VodServices.getInstance().getVodServices();
        for(AbstractVodService service : services) {
            if(service.isAlive()) {
                UIVodServiceInfo serviceInfo = service.getServiceInfo();
                addItem(
                    row, 
                    HubItemModel.create(VOD_ID, serviceInfo.getName(), serviceInfo.getHubIcon()),
                    new VodServicesHubItemClickListener(service.getKey())
                );
            }
        }        
    }

    /**
     * Builds a fresh list on each call, reading the recommendations cache, the policies and the
     * VOD services at that moment; it does not store the result.
     */
    public static List<AbstractHubRow> createDefaultHub() {
        List<AbstractHubRow> rows = new ArrayList<AbstractHubRow>();
        
        HubRow templateRow = null;
        
        // RECOMMENDATIONS
        if(RecommendationsCache.getInstance().size() > 0) {
            rows.add(new RecommendationsHubRow(R.string.hubmenu_raw_recommendations));
        }     
        
        //CHANNELS  
        templateRow = new HubRow(R.string.hubmenu_raw_channels);
        addItem(templateRow, HubItemModel.create(SEARCH_ID, R.string.hubmenu_item_search, R.drawable.hub_icon_search), null);
        addItem(templateRow, HubItemModel.create(ALL_CHANNELS_ID, R.string.hubmenu20_item_all_channels, R.drawable.hub_icon_tv), null);
        addItem(templateRow, HubItemModel.create(CATEGORIES_ID, R.string.hubmenu_item_categories, R.drawable.hub_icon_category), null);
        // Default index 1 is the all-channels item, with search at 0.
        templateRow.setDefaultIndex(1);
        rows.add(templateRow);  
        
        //EPG        
        templateRow = new HubRow(R.string.hubmenu_raw_epg);
        addItem(templateRow, HubItemModel.create(LIST_ID, R.string.hubmenu20_item_list, R.drawable.hub_icon_list), null);
        addItem(templateRow, HubItemModel.create(TV_ID, R.string.hubmenu20_item_near, R.drawable.hub_icon_tv), null);
        templateRow.setDefaultIndex(1);
        rows.add(templateRow);
        
        //ACCOUNT
        templateRow = new HubRow(R.string.hubmenu_raw_account);
        addItem(templateRow, HubItemModel.create(CHANNEL_SUBSCRIPTION_ID, R.string.hubmenu_item_channel_subscriptions, R.drawable.hub_icon_channel_subscription), null);
        addItem(templateRow, HubItemModel.create(VOD_SUBSCRIPTION_ID, R.string.hubmenu_item_vod_subscriptions, R.drawable.hub_icon_vod_subscription), null);
        addItem(templateRow, HubItemModel.create(PAYMENT_ID, R.string.hubmenu_item_payment, R.drawable.hub_icon_payment), null);
        addItem(templateRow, HubItemModel.create(ACCOUNT_ID, R.string.hubmenu20_item_account, R.drawable.hub_icon_bill), null);
        addItem(templateRow, HubItemModel.create(MEMBERS_ID, R.string.hubmenu_item_members, R.drawable.hub_icon_members), null);
        // The default is picked by id: payment when the hub allows it, otherwise account. This
        // matches addItem dropping the payment item in that same case.
        templateRow.setDefaultId(TheApplication.getPolicies().isPaymentOnHubAllowed() ? HubBuilder.PAYMENT_ID : HubBuilder.ACCOUNT_ID);
        rows.add(templateRow);
        
        //CHANNEL MANAGMENT
        templateRow = new HubRow(R.string.hubmenu_raw_channel_managment);
        addItem(templateRow, HubItemModel.create(NUMBERS_ID, R.string.hubmenu20_item_numbers, R.drawable.hub_icon_numbers), null);
        addItem(templateRow, HubItemModel.create(FAV_CHANNELS_ID, R.string.hubmenu20_item_fav_channels, R.drawable.hub_icon_library), null);
        addItem(templateRow, HubItemModel.create(BLOCKING_ID, R.string.hubmenu20_item_blocking, R.drawable.hub_icon_blocking), null);
        addItem(templateRow, HubItemModel.create(PR_ID, R.string.hubmenu20_item_pr, R.drawable.hub_icon_pr), null);
        templateRow.setDefaultIndex(0);
        rows.add(templateRow);
        
        //SERVICES
        templateRow = new HubRow(R.string.hubmenu_raw_services);
        addItem(templateRow, HubItemModel.create(NEWS_ID, R.string.hubmenu_item_news, R.drawable.hub_icon_news), null);
        templateRow.setDefaultIndex(0);
        rows.add(templateRow);
        
        //HELP
        templateRow = new HubRow(R.string.hubmenu_raw_help);
        addItem(templateRow, HubItemModel.create(TUTORIAL_ID, R.string.hubmenu20_item_manual, R.drawable.hub_icon_help), null);
        addItem(templateRow, HubItemModel.create(INFO_ID, R.string.hubmenu20_item_info, R.drawable.hub_icon_info), null);
        addItem(templateRow, HubItemModel.create(LANGUAGE_ID, R.string.hubmenu20_item_lang, R.drawable.hub_icon_language), null);
        addItem(templateRow, HubItemModel.create(NOTIFICATIONS_ID, R.string.hubmenu20_item_notifications, R.drawable.hub_icon_notifications), null);
        addItem(templateRow, HubItemModel.create(FOLLOWME_ID, R.string.hubmenu20_item_followme, R.drawable.hub_icon_followme), null);
        if (TheApplication.getPolicies().isShowContacts()) {
            addItem(templateRow, HubItemModel.create(CONTACTS_ID, R.string.hubmenu20_item_contacts, R.drawable.hub_icon_members), null);
        }
        addItem(templateRow, HubItemModel.create(LOGOUT_ID, R.string.hubmenu20_item_logout, R.drawable.hub_icon_exit), null);
        // Index 1 is always info, because tutorial and info come first and are never filtered.
        templateRow.setDefaultIndex(1);
        rows.add(templateRow);
        
        //switch between old and advanced hub
        if(!TheApplication.getPolicies().isAdvancedMoviesHub()) {
	        //VIDEO
	        templateRow = new HubRow(R.string.hubmenu_raw_video);
	        // The video row repeats the search item and sets no default. Live VOD services sit
	        // between search and the media library.
	        addItem(templateRow, HubItemModel.create(SEARCH_ID, R.string.hubmenu_item_search, R.drawable.hub_icon_search), null);
	        addVodServiceItems(templateRow);
	        addItem(templateRow, HubItemModel.create(MEDIA_ID, R.string.hubmenu_item_media, R.drawable.hub_icon_library), null);
	        rows.add(templateRow);
        } else {
            // The advanced variant is a single assets row whose default is the search id.
            AssetsHubRow assetsRow = new AssetsHubRow(R.string.hubmenu_raw_advanced_video);
            assetsRow.setDefaultId(SEARCH_ID);
            rows.add(assetsRow);
        }
        
        return rows;
    }
    
    /**
     * Reuses the stored rows and rebuilds only when none exist.
     */
    private List<AbstractHubRow> build() {
        if(mRows == null || mRows.isEmpty())
            mRows = createDefaultHub();
        
        return mRows;
    }
    
    public boolean isBuilt() {
        return mRows != null && !mRows.isEmpty();
    }
    
    public List<AbstractHubRow> get() {
        return isBuilt() ? mRows : build();
    }

    /**
     * Ignored until rows are built, so a value set before get() is lost.
     */
    public void setLastRowIndex(long index) {
        if(isBuilt())
            mLastRowIndex = index;
    }
   
    public long getLastRowIndex() {
        return mLastRowIndex;
    }
    
    /**
     * Dropping the rows makes the next get() rebuild them from the current policies and services.
     */
    public void reset(boolean withRowIndex) {
        mRows = null;
        if(withRowIndex)
            mLastRowIndex = 0;
    }
    
    /**
     * The holder class is loaded on the first call, so the JVM creates the single instance lazily.
     */
    public static HubBuilder getInstance() {
        return HubCacheHolder.INSTANCE;
    }
   
    private static class HubCacheHolder {
        private static final HubBuilder INSTANCE = new HubBuilder();
    }
       
}
