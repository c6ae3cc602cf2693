/*
 * Holds the display settings of one provider: a string resource for its name, two hub icon
 * resources and a flag for showing the content provider. The name text is looked up from the
 * resource on every getName call. getLogo returns null here and is overridden by providers that
 * show a logo.
 */
package tv.privara.frontstagesdk.cache.vod.services;

import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;

public class UIVodServiceInfo {
    private final int mNameResId;
    private final int mHubIcon;
    private final int mSpecialHubIcon;
    private final boolean mShowContentProvider;

    public UIVodServiceInfo(int nameResId, int hubIcon, int specialHubIcon, boolean showContentProvider) {
        mNameResId = nameResId;
        mHubIcon = hubIcon;
        mSpecialHubIcon = specialHubIcon;
        mShowContentProvider = showContentProvider;
    }

    public UIVodServiceInfo(int nameResId, int hubIcon, int specialHubIcon) {
        // The three-argument form turns the content-provider flag off.
        this(nameResId, hubIcon, specialHubIcon, false);
    }

    public String getName() {
        // The string is resolved on each call rather than cached.
        return TextHelper.getString(mNameResId);
    }

    public int getHubIcon() {
        return mHubIcon;
    }

    public int getSpecialHubIcon() {
        return mSpecialHubIcon;
    }

    public boolean isShowContentProvider() {
        return mShowContentProvider;
    }

    public ImageActor getLogo() {
        return null;
    }
}
