/*
 * Describes one hub menu item: its id, displayed title, an English title, four icon variants and a
 * click listener. The variant icons are found by name from the main icon's resource name when the
 * item is built. onClick forwards the item's id to the listener.
 */
package tv.privara.frontstagesdk.cache.hub;

import java.util.Locale;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class HubItemModel {
    private static final String ICON_PRESSED = "hub_icon_pressed";
    private static final String SMALL_ICON = "hub_small_icon";
    private static final String SMALL_ICON_PRESSED = "hub_small_icon_pressed";
    private static final String ICON = "hub_icon";
    
    private int mId;
    private String mTitle;
    private String mEnLocaleTitle;
    
    private int mIconResId;
    private int mPressedIconResId;
    private int mSmallIconResId;
    private int mSmallIconPressedResId;

    private HubItemClickListener mHubItemClickListener;
    
    /**
     * The title comes from the resource in the current locale, and the same resource id is kept to
     * look up the English title.
     */
    public static HubItemModel create(int id, int titleResId, int iconResId) {
        return new HubItemModel(id, titleResId, TextHelper.getString(titleResId), iconResId);
    }
    
    /**
     * Passing 0 as the alternate resource makes the English title equal the given string.
     */
    public static HubItemModel create(int id, String title, int iconResId) {
        return new HubItemModel(id, 0, title, iconResId);
    }
    
    public HubItemModel(int id, int altTitleResId, String title, int iconResId) {
        
        mId = id;       
        mTitle = title;
        mEnLocaleTitle = mTitle;
        if(altTitleResId != 0){
            mEnLocaleTitle = TextHelper.getString(altTitleResId, Locale.ENGLISH);
        }
        mIconResId = iconResId;
        
        setAllIcons();
    }
    
    /**
     * Every "hub_icon" in the main icon's resource name is replaced. For example, a name
     * containing hub_icon_search gives hub_icon_pressed_search, hub_small_icon_search and
     * hub_small_icon_pressed_search, and each is resolved through BitmapCache.getDrawable.
     */
    private void setAllIcons() {
        String name = MiscHelper.getResourceName(mIconResId);
        
        String pressedName = name.replace(ICON, ICON_PRESSED);
        String smallName = name.replace(ICON, SMALL_ICON);
        String smallPressedName = name.replace(ICON, SMALL_ICON_PRESSED);
        
        mPressedIconResId = BitmapCache.getDrawable(pressedName);
        mSmallIconResId = BitmapCache.getDrawable(smallName);
        mSmallIconPressedResId = BitmapCache.getDrawable(smallPressedName);
    }
    
    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
    
    public String getDefaultLocaleTitle() {
        return mEnLocaleTitle;
    }
    
    public int getIconResId() {
        return mIconResId;
    }
    
    public int getPressedIconResId() {
        return mPressedIconResId;
    }

    public int getSmallIconResId() {
        return mSmallIconResId;
    }
    
    public int getSmallIconPressedResId() {
        return mSmallIconPressedResId;
    }
    
    /**
     * Does nothing until a listener is set; HubBuilder.addItem and the HubAssetItemModel
     * constructor set one.
     */
    public void onClick(GLListener glListener) {
        if (mHubItemClickListener != null) {
            mHubItemClickListener.onHubItemClicked(glListener, mId);
        }
    }
    
    public void setHubItemClickListener(HubItemClickListener hubItemClickListener) {
        mHubItemClickListener = hubItemClickListener;
    }
    
    public interface HubItemClickListener {
        public void onHubItemClicked(GLListener glListener, int id);
    }
}
