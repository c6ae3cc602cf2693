/*
 * Describes one scheduled program on a channel, built from JSON or from a PvrOrderModel, and
 * decides how a click on it is handled. Its time fields drive getType, which classifies it as
 * past, current or upcoming against the current clock. handleProgramClick combines that type with
 * the channel's subscription state to either start playback or open a screen. Per-service prices
 * from the JSON decide which services are available and what they cost. Descriptions are kept in a
 * shared cache keyed by program id rather than on the object.
 */
package tv.privara.frontstagesdk.model;

import android.content.Context;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.ProgramDescriptionCache;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.SimpleObjectCounter;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;

public class ProgramModel extends MediaItemModel {
    /**
     * Values returned by getType; handleProgramClick switches on them.
     */
    public static final int TYPE_PREV = 0;
    public static final int TYPE_NOW = 1;
    public static final int TYPE_NEXT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PVR_TYPE {
    }

    /**
     * Created only in debug mode; when present, every constructor registers the new instance with
     * it.
     */
    public static SimpleObjectCounter<ProgramModel> mPrograms;
    /**
     * The service keys looked up in the JSON price map; setPrice marks each one as priced, free or
     * disabled.
     */
    private static final String[] PVR_SERVICES = new String[]{
            "LXDTV",
            "SO",
            "PVR"
    };

    static {
        if (TheApplication.getPolicies().isDebugMode())
            mPrograms = new SimpleObjectCounter<>();
    }

    /**
     * Created lazily; holds service keys absent from the price map. Null means no service is
     * disabled.
     */
    private HashSet<String> mDisabledPVRs;

    public long id;
    public long channelId;

    public String originalName;

    public int prLevel;

    public long startTime;
    public long endTime;

    private HashMap<String, Double> servicePriceMap;
    private boolean isFavorite;
    private Date startTimeDate = null;
    private Date stopTimeDate  = null;
    /**
     * True by default, so a program built from a PvrOrderModel reports every service as available.
     * The JSON constructor sets it false when the price map is missing or empty.
     */
    private boolean mHasPvrServices = true;

    public static void handleProgramClick(GLListener listener, ProgramModel program) {
        handleProgramClick(listener, program, true);
    }

    /**
     * A missing channel leaves the intent null and only logs a warning; an unsubscribed channel
     * opens the subscription screen. On a subscribed channel, a past program plays directly only
     * when it offers LXDTV and PvrCache reports LXDTV available, a current program starts the
     * channel, and an upcoming one opens the program screen. Recommended content is tracked as
     * watched just before playback, and both playback paths return without opening a screen.
     */
    public static void handleProgramClick(GLListener listener, ProgramModel program, final boolean playFromBeginning) {
        GLIntent intent = null;
        ChannelModel channel = ChannelsCache.getInstance().getChannel(program);

        if (channel != null) {
            if (channel.isSubscribed()) {
                int type = program.getType();

                RecommendationTracker tracker = RecommendationsCache.getInstance().getTracker();

                switch (type) {
                    case ProgramModel.TYPE_PREV:

                        if (program.isServiceAvailable("LXDTV") && PvrCache.getInstance().isLxdtvAvailable()) {
                            if (tracker.isRecommended(program)) tracker.trackContentWatched(program.id);

                            listener.getWatchingController().playProgram(program, playFromBeginning);
                            return;

                        } else {
                            intent = GLListener.getScreenFactory().createProgramScreenIntent(program);
                        }
                        break;

                    case ProgramModel.TYPE_NOW:
                        if (tracker.isRecommended(program)) tracker.trackContentWatched(program.id);

                        listener.getWatchingController().playChannel(channel, playFromBeginning);
                        return;
                    case ProgramModel.TYPE_NEXT:
                        intent = GLListener.getScreenFactory().createProgramScreenIntent(program);
                        break;
                }
            } else {
                intent = GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(channel, program);
            }
        }

        if (intent != null)
            listener.startScreen(intent);
        else
            Log.w(Log.GL, "Program click cannot be handled, programId: ", program.id);
    }

    public ProgramModel(JSONObject json, boolean cacheDesc) {
        if (mPrograms != null)
            mPrograms.addObject(this);

        try {
            if (json.has("id"))
                id = json.getLong("id");

            if (json.has("channelId"))
                channelId = json.getLong("channelId");

            if (json.has("name"))
                originalName = TextHelper.intern(json.getString("name"));

            // id is read above first so the description is cached under the right key; a
            // description equal to the text null, in any letter case, is skipped.
            if (cacheDesc && json.has("description") && !json.getString("description").equalsIgnoreCase("null"))
                ProgramDescriptionCache.getInstance().put(id, json.getString("description"));

            if (json.has("prLevel"))
                prLevel = json.getInt("prLevel");

            if (json.has("startTime"))
                startTime = json.getLong("startTime");

            if (json.has("endTime"))
                endTime = json.getLong("endTime");

            if (json.has("srcImgFile"))
                srcImgFile = TextHelper.intern(json.getString("srcImgFile"));

            // Any positive integer counts as favorite; 0 or a negative value does not.
            if (json.has("isFavorite"))
                isFavorite = json.getInt("isFavorite") > 0;

            // Example: a map of LXDTV 2.5 and SO 0 gives LXDTV a cost of 2.5, leaves SO available
            // but free, and disables PVR because its key is missing.
            mHasPvrServices = json.has("servicePriceMap");
            if (mHasPvrServices) {
                JSONObject pvr = json.getJSONObject("servicePriceMap");
                mHasPvrServices = pvr.length() > 0;
                if (mHasPvrServices) {
                    for (String service : PVR_SERVICES)
                        setPrice(pvr, service);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No price map is read here, so servicePriceMap stays null, no service is disabled and every
     * service cost is 0.
     */
    public ProgramModel(PvrOrderModel pvr) {
        if (mPrograms != null)
            mPrograms.addObject(this);

        id = pvr.programId;
        channelId = pvr.channelId;

        originalName = pvr.getName();
        name = pvr.getName();
        ProgramDescriptionCache.getInstance().put(id, pvr.description);

        prLevel = pvr.prLevel;

        startTime = pvr.startTime;
        endTime = pvr.endTime;

        srcImgFile = pvr.srcImgFile;
    }

    public ProgramModel(JSONObject json) {
        this(json, false);
    }

    // Services missing from the price map are treated as disabled
    private void setPrice(JSONObject pvr, String key) throws JSONException {
        // Only a positive price is stored; a zero or negative price leaves the service enabled and
        // free, while an absent key disables it.
        if (pvr.has(key)) {
            double price = pvr.getDouble(key);
            if (price > 0) {
                if (servicePriceMap == null)
                    servicePriceMap = new HashMap<>();

                servicePriceMap.put(key, price);
            }
        } else {
            if (mDisabledPVRs == null)
                mDisabledPVRs = new HashSet<>();

            mDisabledPVRs.add(key);
        }
    }

    @Override
    public String getName() {
        // Fills name lazily with the upper-cased originalName whenever it is empty, then defers to
        // the parent getter.
        if (TextUtils.isEmpty(name)) {
            name = TextHelper.upperCaseString(originalName);
        }
        return super.getName();
    }

    /**
     * A null format falls back to the helper's HHmm formatter; the result is the start and stop
     * times joined by a spaced dash.
     */
    public final String getTimeRange(DateFormat format) {
        if (format == null)
            format = TimeHelper.getDateFormatter_HHmm();

        return new StringBuilder(format.format(getStartTimeDate())).append(" - ").
                append(format.format(getStopTimeDate())).toString();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isFavoriteInFuture() {
        return isFavorite && getType() == TYPE_NEXT;
    }


    /**
     * The context is not used; this returns the time range in the default format, and
     * getFormattedDuration returns the same.
     */
    public String getDescription(Context ctx) {
        return getTimeRange(null);
    }

    /**
     * Built once from startTime on the first call and reused afterwards; the stop date below works
     * the same way.
     */
    public Date getStartTimeDate() {
        if (startTimeDate == null)
            startTimeDate = new Date(startTime);

        return startTimeDate;
    }

    public Date getStopTimeDate() {
        if (stopTimeDate == null)
            stopTimeDate = new Date(endTime);

        return stopTimeDate;
    }

    public @PVR_TYPE
    int getType() {
        // Example with start 1000 and end 2000: now at 2000 or later gives PREV, now at 1000 or
        // earlier gives NEXT, and now at 1500 gives NOW. Both boundaries fall outside NOW.
        long curTime = System.currentTimeMillis();

        if (endTime <= curTime)
            return TYPE_PREV;

        return (startTime >= curTime) ? TYPE_NEXT : TYPE_NOW;
    }

    public boolean isFree(String serviceName) {
        return getServiceCost(serviceName) == 0.0;
    }

    public double getServiceCost(String serviceName) {
        // Returns 0 when the program has no services or prices, the service is disabled, or it has
        // no positive entry. This makes isFree true for a disabled service as well.
        if (mHasPvrServices && servicePriceMap != null && (mDisabledPVRs == null || !mDisabledPVRs.contains(serviceName))) {
            Double result = servicePriceMap.get(serviceName);
            if (result != null && result > 0.0)
                return result;
        }
        return 0.0;
    }

    public boolean isServiceAvailable(String serviceName) {
        // Depends only on the disabled set, not on price, so a service priced at 0 is still
        // available.
        return mHasPvrServices && (mDisabledPVRs == null || !mDisabledPVRs.contains(serviceName));
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    // method return true if program Blocked by parent control
    public boolean isBlocked() {
        // prLevel is 0 when the JSON lacks the key, so only an explicit -1 counts as not blocked.
        return this.prLevel != -1;
    }

    public long getDuration() {
        // In milliseconds, since the Date getters use both times as epoch milliseconds.
        return endTime - startTime;
    }

    public void getAsyncDescription(ProgramDescriptionCache.DescriptionCallback callback) {
        ProgramDescriptionCache.getInstance().get(id, callback);
    }

    /**
     * Returns the cached description for this id directly, unlike the callback overload above.
     */
    public String getAsyncDescription() {
        return ProgramDescriptionCache.getInstance().get(id);
    }

    public String getFormattedDuration() {
        return getDescription(null);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProgramModel)) return false;
        ProgramModel that = (ProgramModel) o;
        // Identity rests on id alone, so two instances of one program with different times or
        // prices are equal; hashCode folds the long id the same way Long.hashCode does.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
