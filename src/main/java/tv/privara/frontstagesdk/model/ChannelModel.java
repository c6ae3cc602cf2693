/*
 * Parses a channel JSON object into public fields plus private track, favourite, service and token
 * state, and answers whether the channel may be shown and played. isValidForPlay needs the channel
 * not hidden and a playlist that MiscHelper accepts as an HTTP URL. isRestrictedForPlay is true on
 * an age level or a missing subscription, and isAvailable needs the first true and the second
 * false. The static helpers apply the same checks and treat a null channel as false. In debug mode
 * each new instance is registered in a static counter.
 */
package tv.privara.frontstagesdk.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SimpleObjectCounter;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class ChannelModel extends MediaItemModel implements TrackModel {
    /**
     * Both sentinels equal Integer.MIN_VALUE; INVALID_CHANNEL_ID holds it as a long.
     */
    public static final long INVALID_CHANNEL_ID = -2147483648;
    public static final int UNDEFINED = -2147483648;

    public long id;
    public int number;
    public String description;
    public Long categoryId;
    public int port;
    /**
     * Kept as the raw int from JSON; isPvrEnabled() treats only 1 as enabled, so 2 reads as
     * disabled.
     */
    public int isPvrEnabled;
    public int isLocalPvrEnabled;
    /**
     * Raw subscription count; any value above 0 means subscribed.
     */
    public int isSubscribed;
    /**
     * Stays 0 when the JSON lacks prLevel, and since isAgeRestricted tests prLevel >= 0, such a
     * channel counts as age restricted.
     */
    public int prLevel;
    public boolean isHidden;
    public String playlist;
    public String contentProvider;
    public String networkType;
    private Tracks.Holder mTracksHolder;
    private boolean isFavorite;
    /**
     * Stays null when idServices is absent or an empty array, which the service lookups treat as
     * having no services.
     */
    private ArrayList<Long> mServicesIds;
    private Long expiredToken;

    /**
     * Created only when the policies report debug mode; otherwise null, and constructors skip
     * registration.
     */
    public static SimpleObjectCounter<ChannelModel> mChannels;

    static {
        if (TheApplication.getPolicies().isDebugMode())
            mChannels = new SimpleObjectCounter<ChannelModel>();
    }

    public static final boolean isAvailable(ChannelModel channel) {
        return channel != null && channel.isAvailable();
    }

    public static final boolean isValidForPlay(ChannelModel channel) {
        return channel != null && channel.isValidForPlay();
    }

    public static final boolean isRestrictedForPlay(ChannelModel channel) {
        return channel != null && channel.isRestrictedForPlay();
    }

    /**
     * Each key is read only if present, so absent keys keep Java defaults; a JSONException is
     * logged and stops parsing, leaving the later fields unset.
     */
    public  ChannelModel(JSONObject object) {
        if (mChannels != null)
            mChannels.addObject(this);

        try {
            if (object.has("id")) {
                this.id = object.getLong("id");
            }
            if (object.has("name")) {
                this.name = object.getString("name");
            }
            if (object.has("number")) {
                this.number = object.getInt("number");
            }
            if (object.has("description")) {
                this.description = object.getString("description");
            }
            if (object.has("srcImgFile")) {
                this.srcImgFile = object.getString("srcImgFile");
            }
            if (object.has("categoryId")) {
                this.categoryId = object.getLong("categoryId");
            }
            if (object.has("port")) {
                this.port = object.getInt("port");
            }
            if (object.has("isPvrEnabled")) {
                this.isPvrEnabled = object.getInt("isPvrEnabled");
            }
            if (object.has("isLocalPvrEnabled")) {
                this.isLocalPvrEnabled = object.getInt("isLocalPvrEnabled");
            }
            if (object.has("isSubscribed")) {
                this.isSubscribed = object.getInt("isSubscribed");
                // In trial mode a count of 0 or less is raised to 1, so isSubscribed() reports
                // true.
                if (this.isSubscribed <= 0 && TheApplication.isTrialMode())
                    this.isSubscribed = 1; // channel is available in trial mode
            }
            if (object.has("prLevel")) {
                this.prLevel = object.getInt("prLevel");
            }
            if (object.has("isFavorite")) {
                this.isFavorite = object.getInt("isFavorite") > 0;
            }
            if (object.has("isHidden")) {
                this.isHidden = object.getInt("isHidden") > 0;
            }
            if (object.has("idServices")) {
                JSONArray jsonArray = object.getJSONArray("idServices");
                ArrayList<Long> servicesIds = null;
                // The list is created on the first element, so an empty array yields null rather
                // than an empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (servicesIds == null)
                        servicesIds = new ArrayList<Long>();
                    servicesIds.add(jsonArray.getLong(i));
                }
                mServicesIds = servicesIds;
            }

            mTracksHolder = TrackModelHelper.getTracksHolderForChannel(object);

            if (object.has("playlist")) {
                this.playlist = object.getString("playlist");
            }
            if (object.has("networkType")) {
                this.networkType = object.getString("networkType");
            }
            if (object.has("contentProvider")) {
                this.contentProvider = object.getString("contentProvider");
            }
            // optLong falls back to 0 for a non-numeric value; the result is multiplied by 1000,
            // so 60 is stored as 60000.
            if (object.has("expiredToken")) {
                long expired = object.optLong("expiredToken", 0);
                expiredToken = expired * 1000;
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    @Override
    public Tracks getTracks(TrackType trackType) {
        return mTracksHolder.getTracks(trackType);
    }

    @Override
    public boolean hasTracks(TrackType trackType, @Nullable CurrentContent current) {
        return mTracksHolder.hasTracks(trackType, current);
    }

    /**
     * Returns the first id in JSON order, or null when there are none.
     */
    public Long getFirstServiceId() {
        return mServicesIds != null && !mServicesIds.isEmpty() ? mServicesIds.get(0) : null;
    }

    public boolean isAgeRestricted() {
        return prLevel >= 0;
    }

    /**
     * A hidden channel, or one whose playlist fails MiscHelper.isValidHttpUrl, is not valid for
     * play whatever its subscription.
     */
    public boolean isValidForPlay() {
        return !isHidden && isPlaylistValid();
    }

    /**
     * Example: prLevel 12 with isSubscribed 3 gives true through the age check; prLevel -1 with
     * isSubscribed 0 gives true through the subscription check.
     */
    public boolean isRestrictedForPlay() {
        return isAgeRestricted() || !isSubscribed();
    }

    public boolean isAvailable() {
        return isValidForPlay() && !isRestrictedForPlay();
    }

    public boolean hasService(long aServiceId) {
        return mServicesIds != null ? containsServiceId(aServiceId) : false;
    }

    /**
     * Returns true on the first service whose id is in this channel's list; a null argument or no
     * service ids gives false.
     */
    public boolean hasService(List<ServiceModel> services) {
        if (services == null || mServicesIds == null)
            return false;
        for (ServiceModel service : services) {
            if (containsServiceId(service.id))
                return true;
        }
        return false;
    }

    private boolean containsServiceId(long aServiceId) {
        for (Long id : mServicesIds) {
            if (id.longValue() == aServiceId)
                return true;
        }
        return false;
    }

    public boolean isSubscribed() {
        return isSubscribed > 0;
    }

    public int getSubscriptionCount() {
        return isSubscribed;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isPvrEnabled() {
        return isPvrEnabled == 1;
    }

    public boolean isPlaylistValid() {
        return MiscHelper.isValidHttpUrl(playlist);
    }

    public Long getExpiredToken() {
        return expiredToken;
    }

    @Override
    public String toString() {
        return new StringBuilder(Log.printRef(this))
                .append('(')
                .append("id:").append(id).append('|')
                .append("n:").append(number).append('|')
                .append(getName()).append('|')
                .append("is favorite?").append(isFavorite()).append('|')
                .append("is subscribed?").append(isSubscribed()).append('|')
                .append("has age limit?").append(isAgeRestricted()).append('|')
                .append("is pvr enabled?").append(isPvrEnabled()).append('|')
                .append("playlist:").append(playlist).append('|')
                .append("poster:").append(srcImgFile)
                .append(')')
                .toString();
    }
}
