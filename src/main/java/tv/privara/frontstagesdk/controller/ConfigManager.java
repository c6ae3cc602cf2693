/*
 * Builds the SDK's endpoint, id and limit settings from a JSON environment, using the app's
 * resource values for any key that is missing or empty. The constructor loads the JSON last stored
 * through SharedPrefs and drops it if it fails isValidConfig. setupConfig later re-runs init with
 * a new JSON and stores that JSON, so init is the single place where fields are derived. The
 * getters return the derived values. setBsaProps afterwards overlays the BSA url and mid, and
 * updateUserAgent picks one of three user-agent strings from the device type and the active
 * network. The Mgg builders add query parameters signed with MD5 hashes of the user or video id
 * and resource-held keys.
 */
package tv.privara.frontstagesdk.controller;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.URI;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.privara.frontstagesdk.Policies;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.util.DeviceHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class ConfigManager {

    /**
     * Keys read by init. Each NS_*, MW_* and DRM_* group is handed to MiscHelper.getUrlFromJson as
     * the scheme, host, port and query parts of one URL.
     */
    private static final String NS_SENDERID_KEY = "ns_sender_id", NS_APP_KEY = "ns_app_type", VK_KEY = "vkontakte_appid", FLURRY_KEY = "flurry_agentid";
    private static final String NS_SCHEME_KEY = "ns_scheme", NS_HOST_KEY = "ns_host", NS_PORT_KEY = "ns_port", NS_QUERY_KEY = "ns_query";
	private static final String MW_SCHEME_KEY = "mw_scheme", MW_HOST_KEY = "mw_host", MW_PORT_KEY = "mw_port", MW_QUERY_KEY = "mw_query";
    private static final String DRM_COMPANY_KEY = "drm_company", DRM_HOST_KEY = "drm_host", DRM_PORT_KEY = "drm_port";
    /**
     * Header name sent by makeStbConnHeaders; its value is mStbProtocol.
     */
    private static final String PROTOCOL_HEADER_KEY = "Sec-WebSocket-Protocol";
    private static final String MW_UAMOBILE_KEY = "mw_useragent_3g", MW_UATV_KEY = "mw_useragent_tv", MW_UADEF_KEY = "mw_useragent_wifi";
    /**
     * BSA_MID_KEY and BSA_APIURL_KEY are read only by setBsaProps, from the JSON passed to it,
     * never by init.
     */
    private static final String BSA_SENDFREQ_KEY = "bsa_send_freq", BSA_DBSIZELIM_KEY = "bsa_db_size_lim", BSA_REPSIZELIM_KEY = "bsa_report_size_lim", BSA_MID_KEY = "middlewareId", BSA_APIURL_KEY = "serverUrl";
    private static final String MGG_ISDN_KEY = "isdn", MGG_PARTNER_KEY = "partner_key", MGG_TOKEN_KEY = "token", MGG_SIGN_KEY = "sign", MGG_VIDEOID_KEY = "video_id";
    /**
     * Passed unchanged to MiscHelper.getKeystoreFromRawResource for both raw keystores in
     * getKeystores.
     */
    private static final String KST = "BKS", KSP = "mysecret";

    /** Внешний генератор идентификатора устройства */
    public interface DeviceIdGenerator {
        /**
         * Called by getDeviceId only while no id is cached. A null or empty result makes
         * getDeviceId fall back to DeviceHelper.
         */
        String generate();
    }

	/**
	 * mServerApiUrl is the full API url, mServerUrl is that url passed through
	 * MiscHelper.verifyUrl, and mServerOpenApiUrl is mServerUrl plus '/' plus the open-api query
	 * resource.
	 */
	private String mServerUrl, mServerApiUrl, mServerOpenApiUrl;
    private String mGcmId, mGcmGateway, mGcmApp;
    private String mCasCompany, mCasBootUrl;
    private String mVkId;
    private String mStbScheme, mStbProtocol;
    private int mStbPort;
    private String mFlurryId;
    /**
     * Starting strings for the three agents. init replaces one only when the JSON has a non-empty
     * value for it, so a value taken from an earlier setupConfig stays in place when a later JSON
     * omits that key.
     */
    private String mUserAgentDef = "OTTANDROID", mUserAgentMobile = "OTTMOBILEANDR", mUserAgentTv = "OTTTVANDROID";
    /**
     * Written only by updateUserAgent and read by getUserAgent; volatile makes a write visible to
     * threads that read it afterwards. Until updateUserAgent first runs it holds the initial
     * default, whatever the network is.
     */
    private volatile String mUserAgent = mUserAgentDef;
    /**
     * Each limit comes from the JSON only when it is positive, otherwise from a resource integer;
     * see init.
     */
    private int mBsaReportLim, mBsaDbLim, mBsaSendDelay;
    private String mBsaApiUrl;
    private String mBsaMid;

    /**
     * Filled by init only while isMegogoAllowed is true; otherwise they keep their previous
     * values, which are null on first construction.
     */
    private String mMggSalt;
    private String mMggPubKey;
    private String mMggPrvKey;
    private String mMggIdPrefix;
    private String mMggPartnerId;
    private String mMggVideoApiUrl;
    private String mMggSigninApiUrl;

    /**
     * Taken only from resource integers in init; no JSON key overrides them. Package-private, so
     * classes in this package can read them directly.
     */
    int mTypical3gPlaybackBitrate;
    int mTypicalPlaybackBitrate;
    int mMax3gPlaybackBitrate;
    int mMaxPlaybackBitrate;

	/**
	 * Changed only through setConfigUpdated; setupConfig does not touch it, so callers must set it
	 * themselves.
	 */
	private boolean mIsConfigUpdated;
    /**
     * Cache for getDeviceId; it stays empty until that method first runs.
     */
    private volatile String mDeviceId;
    private DeviceIdGenerator mDeviceIdGenerator;

    /**
     * json is null when nothing valid is stored, and init(null) then takes every value from
     * resources.
     */
    public ConfigManager() {
        final JSONObject json = getSavedConfig();

        Log.iIf(Log.CONTROLLER, json == null, "Predefined env");
        Log.iIf(Log.CONTROLLER, json != null, "Saved env");
        Log.traceIf(Log.CONTROLLER, json != null, json);

		init(json);
		dump();
    }

    /**
     * For every setting a JSON value wins only when it is present and non-empty, or positive for
     * integers; otherwise the resource value is used. Because setupConfig calls this again,
     * unconditionally assigned fields are overwritten on each call. The user agents and the Mgg
     * fields are assigned only conditionally, so they can keep older values.
     */
    protected void init(final JSONObject json) {
        final Resources resources = TheApplication.getAppContext().getResources();

        // vk id:
        String str = json != null ? json.optString(VK_KEY, null) : null;
        mVkId = TextUtils.isEmpty(str) ? resources.getString(R.string.mw_vkontakte_appid) : str;

        // mw url
        String url = json != null ? MiscHelper.getUrlFromJson(json, MW_SCHEME_KEY, MW_HOST_KEY, MW_PORT_KEY, MW_QUERY_KEY, null) : null;
        // No usable mw url in the JSON, or no JSON at all: the API url is built as the verified
        // resource base, then '/', then the API query resource. For example, base B and query Q
        // give B/Q.
        if (TextUtils.isEmpty(url))
            url = (new StringBuilder(MiscHelper.verifyUrl(resources.getString(R.string.mw_server_url), ""))
                    .append('/')
                    .append(resources.getString(R.string.mw_server_api_query)))
                    .toString();
        // mServerOpenApiUrl and getBsaMid's fallback are both derived from mServerUrl, so changing
        // how it is computed moves all three.
        mServerUrl = MiscHelper.verifyUrl(url, "");
        mServerApiUrl = url;

        // mw open api url:
        mServerOpenApiUrl = new StringBuilder(mServerUrl)
                .append('/')
                .append(resources.getString(R.string.mw_server_open_api_query))
                .toString();

        // user-agents:
        str = json != null ? json.optString(MW_UAMOBILE_KEY, null) : null;
        // updateUserAgent is called after each override so mUserAgent switches to the new string
        // at once. If none of the three keys is present, mUserAgent is left as it was.
        if (!TextUtils.isEmpty(str)) {
            mUserAgentMobile = str;
            updateUserAgent();
        }
        str = json != null ? json.optString(MW_UADEF_KEY, null) : null;
        if (!TextUtils.isEmpty(str)) {
            mUserAgentDef = str;
            updateUserAgent();
        }
        str = json != null ? json.optString(MW_UATV_KEY, null) : null;
        if (!TextUtils.isEmpty(str)) {
            mUserAgentTv = str;
            updateUserAgent();
        }

        // cas
        str = json != null ? json.optString(DRM_COMPANY_KEY, null) : null;
        mCasCompany = TextUtils.isEmpty(str) ? resources.getString(R.string.mw_vcas_boot_company) : str;
        // The DRM url takes no scheme or query keys, only host and port.
        url = json != null ? MiscHelper.getUrlFromJson(json, null, DRM_HOST_KEY, DRM_PORT_KEY, null, null) : null;
        mCasBootUrl = TextUtils.isEmpty(url) ? resources.getString(R.string.mw_vcas_boot_url) : url;

        // gcm
        str = json != null ? json.optString(NS_SENDERID_KEY, null) : null;
        mGcmId = TextUtils.isEmpty(str) ? resources.getString(R.string.mw_gcm_sender_id) : str;
        str = json != null ? json.optString(NS_APP_KEY, null) : null;
        mGcmApp = TextUtils.isEmpty(str) ? resources.getString(R.string.mw_gcm_app_type) : str;
        url = json != null ? MiscHelper.getUrlFromJson(json, NS_SCHEME_KEY, NS_HOST_KEY, NS_PORT_KEY, NS_QUERY_KEY, null) : null;
        mGcmGateway = TextUtils.isEmpty(url) ? resources.getString(R.string.mw_gcm_gateway_url) : url;

        // stb:
        mStbPort = resources.getInteger(R.integer.tvbox_port);
        mStbScheme = resources.getString(R.string.tvbox_scheme);
        mStbProtocol = resources.getString(R.string.tvbox_protocol);

        // bsa:
        int val = json != null ? json.optInt(BSA_REPSIZELIM_KEY, Integer.MIN_VALUE) : Integer.MIN_VALUE;
        mBsaReportLim = val <= 0 ? resources.getInteger(R.integer.bsa_report_size_lim) : val;
        val = json != null ? json.optInt(BSA_DBSIZELIM_KEY, Integer.MIN_VALUE) : Integer.MIN_VALUE;
        mBsaDbLim = val <= 0 ? resources.getInteger(R.integer.bsa_db_size_lim) : val;
        val = json != null ? json.optInt(BSA_SENDFREQ_KEY, Integer.MIN_VALUE) : Integer.MIN_VALUE;
        mBsaSendDelay = val <= 0 ? resources.getInteger(R.integer.bsa_cdc_send_freq) : val;
        // Always built from resources, never from this JSON. Each init therefore also undoes any
        // url that setBsaProps set earlier, while mBsaMid is kept.
        url = (new StringBuilder(MiscHelper.verifyUrl(resources.getString(R.string.bsa_server_url), ""))
                .append('/')
                .append(resources.getString(R.string.bsa_cdc_api_query)))
                .toString();
        mBsaApiUrl = url;

        // flurry:
        str = json != null ? json.optString(FLURRY_KEY, null) : null;
        mFlurryId = TextUtils.isEmpty(str) ? resources.getString(R.string.flurry_agent_id) : str;

        // bitrates:
        mTypical3gPlaybackBitrate = resources.getInteger(R.integer.player_3g_typical_bitrate);
        mTypicalPlaybackBitrate = resources.getInteger(R.integer.player_wifi_typical_bitrate);
        mMax3gPlaybackBitrate = resources.getInteger(R.integer.player_3g_max_bitrate);
        mMaxPlaybackBitrate = resources.getInteger(R.integer.player_wifi_max_bitrate);

        // megogo:
        if (TheApplication.getPolicies().isMegogoAllowed()) {
            mMggSalt = resources.getString(R.string.mgg_s);
            mMggPubKey = resources.getString(R.string.mgg_pbk);
            mMggPrvKey = resources.getString(R.string.mgg_prk);
            mMggIdPrefix = resources.getString(R.string.mgg_idpf);
            mMggPartnerId = resources.getString(R.string.mgg_pnid);
            mMggVideoApiUrl = resources.getString(R.string.mgg_video_url);
            mMggSigninApiUrl = resources.getString(R.string.mgg_signin_url);
        }
    }

	public boolean isConfigUpdated(){
		return mIsConfigUpdated;
	}

    public void setConfigUpdated(boolean isUpdated){
        mIsConfigUpdated = isUpdated;
    }

    /**
     * On success the settings are re-derived before the JSON is persisted, and true is returned.
     * On an invalid JSON it returns false and leaves both the current fields and the stored
     * environment as they were.
     */
    public boolean setupConfig(final JSONObject json) {
        if (isValidConfig(json)) {
            Log.i(Log.CONTROLLER, "External conf");
            Log.trace(Log.CONTROLLER, json);

            init(json);
            saveConfig(json);
            dump();

            return true;
        } else {
            Log.e(Log.CONTROLLER, "Bad external conf");
            Log.trace(Log.CONTROLLER, json);
            return false;
        }
    }

    /**
     * Returns null when nothing is stored. A stored string that does not parse, or that parses but
     * fails isValidConfig, is cleared so the next start uses resources instead of failing again.
     * Catching Throwable covers the JSONException from parsing.
     */
    private JSONObject getSavedConfig() {
        final String env = SharedPrefs.getEnv();
        if (env == null) {
            Log.i(Log.CONTROLLER, "No saved conf");
            return null;
        }
        try {
            final JSONObject json = new JSONObject(env);
            if (isValidConfig(json)) {
                return json;
            } else {
                Log.e(Log.CONTROLLER, "Bad saved conf");
                Log.trace(Log.CONTROLLER, json);
                SharedPrefs.setEnv(null);
                return null;
            }
        } catch (Throwable t) {
            Log.e(Log.CONTROLLER, "Bad saved conf", t);
            SharedPrefs.setEnv(null);
            return null;
        }
    }

    /**
     * A null json is ignored, so this never clears the stored environment.
     */
    private void saveConfig(final JSONObject json) {
        if (json != null) {
            SharedPrefs.setEnv(json.toString());
            Log.trace(Log.CONTROLLER, "Conf was saved:", json);
        }
    }

    /**
     * The only requirement is that the MW keys yield a url; every other key is optional because
     * init has a resource fallback for it.
     */
    protected boolean isValidConfig(final JSONObject json){
        final String mwUrl = MiscHelper.getUrlFromJson(json, MW_SCHEME_KEY, MW_HOST_KEY, MW_PORT_KEY, MW_QUERY_KEY, null);
        return mwUrl != null;
    }

	/**
	 * Always the resource value; no JSON changes it.
	 */
	public String getConfigUrl(){
		return TheApplication.getAppContext().getString(R.string.env_server_url);
	}

    /**
     * Returns null when the proxy policy is off, which callers must treat as no proxy.
     */
    public NetworkManager.Proxy getCurrentHttpProxy(){
        if(TheApplication.getPolicies().isProxyAllowed()){
            return NetworkManager.getHttpProxy();
        } else {
            Log.d(Log.CONTROLLER, "Proxy is disabled");
            return null;
        }
    }

	/**
	 * Returns null when the vcas policy is off or when the boot url or company is empty. Otherwise
	 * it returns a new Drm on each call, built from the values init derived.
	 */
	public Drm getDrm(){
        if(TheApplication.getPolicies().isVcasAllowed() == false){
            Log.w(Log.CONTROLLER, "Drm is disabled");
			return null;
        } else if(TextUtils.isEmpty(mCasBootUrl)){
			Log.w(Log.PLAYBACK, "Invalid boot url");
			return null;
        } else if(TextUtils.isEmpty(mCasCompany)){
			Log.w(Log.PLAYBACK, "Invalid boot company");
			return null;
        } else {
		    final Drm drm = new Drm(mCasBootUrl, mCasCompany);
            Log.d(Log.CONTROLLER, drm);
            return drm;
        }
	}

    public void setDeviceIdGenerator(final DeviceIdGenerator deviceIdGenerator) {
        mDeviceIdGenerator = deviceIdGenerator;
    }

    /**
     * The external generator is tried first and DeviceHelper second. The result is cached once
     * non-empty, so later calls return it without asking either source. If both give an empty
     * value, the next call tries both again.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(mDeviceId)) {
            // use external if possible:
            if (mDeviceIdGenerator != null) {
                mDeviceId = mDeviceIdGenerator.generate();
            }
            // the built-in in any other case:
            if (TextUtils.isEmpty(mDeviceId)) {
                mDeviceId = DeviceHelper.getDeviceId(TheApplication.getAppContext());
            }
            Log.traceIf(Log.CONTROLLER, !TextUtils.isEmpty(mDeviceId), mDeviceId);
        }

        return mDeviceId;
    }

    public URI makeStbUri(final String path) {
        try {
            return new URI(mStbScheme, null, path, mStbPort, null, null, null);
        } catch (Exception e) {
            Log.e(Log.CONTROLLER, e);
            return null;
        }
    }

    /**
     * Returns a new map on each call holding the single protocol header, so callers may add to it.
     */
    public Map<String, String> makeStbConnHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put(PROTOCOL_HEADER_KEY, mStbProtocol);
        return headers;
    }

    public String getVkontakteAppId() {
        return mVkId;
    }

    /**
     * Read from resources on every call; no JSON overrides it.
     */
    public String getFacebookAppId() {
        return TextHelper.getString(R.string.facebook_app_id);
    }

	public String getServerUrl() {
		return mServerUrl;
	}

    public String getServerApiUrl() {
        return mServerApiUrl;
    }

    public String getServerOpenApiUrl() {
        return mServerOpenApiUrl;
    }

    /** Обновляем user agent */
    public void updateUserAgent() {
        // A set-top box always gets the TV agent. Otherwise the mobile agent is used only when the
        // active network is TYPE_MOBILE; no connectivity service, no active network or any other
        // network type gives the default agent. This class does not track connectivity, so callers
        // must call this again when the network changes.
        if (TheApplication.isStb()) {
            mUserAgent = mUserAgentTv;
        } else {
            final ConnectivityManager cm = (ConnectivityManager) TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
            mUserAgent = (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) ? mUserAgentMobile : mUserAgentDef;
        }
    }

    public String getFlurryAgentId() {
        return mFlurryId;
    }

    public void setBsaProps(final JSONObject json){
        // A no-op for a null json or when the BSA policy is off. The url and the mid are handled
        // in separate try blocks, so a bad url does not stop the mid from being read.
        if (json != null && TheApplication.getPolicies().isBsAnalyticsAllowed()){
            if(json.has(BSA_APIURL_KEY)){ // parse and modify url from env:
                try{
                    final URI uri = URI.create(json.getString(BSA_APIURL_KEY));
                    final StringBuilder uriSb = new StringBuilder(32);
                    // Only the scheme and authority of the given url are reused. If both are
                    // missing, uriSb stays empty and mBsaApiUrl keeps its old value. If the scheme
                    // is missing but the authority is present, the result has no scheme: "//h/x"
                    // becomes "h/x".
                    if(TextUtils.isEmpty(uri.getScheme()) == false){
                        uriSb.append(uri.getScheme()).append("://");
                    }
                    if(TextUtils.isEmpty(uri.getAuthority()) == false){
                        uriSb.append(uri.getAuthority());
                    }
                    if(TextUtils.isEmpty(uriSb) == false){
                        final String path = uri.getPath();
                        if(TextUtils.isEmpty(path) || (path.length() == 1 && path.charAt(0) == '/')){
                            final Context context = TheApplication.getAppContext();
                            uriSb.append('/')
                                    .append(context.getString(R.string.bsa_cdc_api_query));
                        } else {
                            uriSb.append(uri.getRawPath());
                        }
                        if(uri.getRawQuery() != null){
                            uriSb.append('?').append(uri.getRawQuery());
                        }
                        mBsaApiUrl = uriSb.toString();
                    }
                } catch (Throwable e) {
                    Log.e(Log.CONTROLLER, e);
                }
            }
            if(json.has(BSA_MID_KEY)){
                try {
                    mBsaMid = json.getString(BSA_MID_KEY);
                } catch (Throwable e) {
                    Log.e(Log.CONTROLLER, e);
                }
            }
            // The fragment and user info are dropped because only scheme, authority, path and
            // query are copied.
            dump();
        }
    }

    public int getBsaDbLim(){
        return mBsaDbLim;
    }

    public int getBsaReportLim() {
        return mBsaReportLim;
    }

    public String getBsaApiUrl(){
        return mBsaApiUrl;
    }

    public int getBsaSendDelay() {
        return mBsaSendDelay;
    }

    public String getBsaMid() {
        // With no mid supplied through setBsaProps, the host of mServerUrl is used. A url with no
        // parseable host gives null from getHost, and a url that URI.create rejects is logged and
        // also yields null.
        if(!TextUtils.isEmpty(mBsaMid)){
            return mBsaMid;
        } else {
            try {
                return URI.create(mServerUrl).getHost();
            } catch (Exception e) {
                Log.e(Log.CONTROLLER, e);
                return null;
            }
        }
    }

    /**
     * Both keystores are loaded from raw resources again on every call, and a new two-element
     * array is returned each time.
     */
    public KeyStore[] getKeystores() {
        return new KeyStore[]{MiscHelper.getKeystoreFromRawResource(R.raw.mykeystore, KST, KSP),
                MiscHelper.getKeystoreFromRawResource(R.raw.extkeystore, KST, KSP)};
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getDrmUrl() {
        return mCasBootUrl;
    }

    public String getGcmId() {
        return mGcmId;
    }

    public String getGcmApp() {
        return mGcmApp;
    }

    public String getGcmGatewayApiUrl() {
        return mGcmGateway;
    }

    public int getPlaybackMaxWifiBitrate() {
        return mMaxPlaybackBitrate;
    }

    public int getPlaybackTypicalWifiBitrate() {
        return mTypicalPlaybackBitrate;
    }

    public int getPlaybackMaxMobileBitrate() {
        return mMax3gPlaybackBitrate;
    }

    public int getPlaybackTypicalMobileBitrate() {
        return mTypical3gPlaybackBitrate;
    }

    public void buildMggSigninUrl(final UrlBuilder urlBuilder, final long userId) throws Exception {
        // When the policy is off, urlBuilder is left untouched and nothing signals this to the
        // caller.
        if (TheApplication.getPolicies().isMegogoAllowed()) {
            urlBuilder.setUrl(mMggSigninApiUrl)
                    .addParam(MGG_ISDN_KEY, makeMggId(userId))
                    .addParam(MGG_PARTNER_KEY, mMggPartnerId)
                    .addParam(MGG_TOKEN_KEY, makeMggHhToken(userId))
                    .addParam(MGG_SIGN_KEY, makeMggHhSign(userId));
        }
    }

    public void buildMggVideoUrl(final UrlBuilder urlBuilder, final long videoId) throws Exception {
        if (TheApplication.getPolicies().isMegogoAllowed()) {
            urlBuilder.setUrl(mMggVideoApiUrl)
                    .addParam(MGG_VIDEOID_KEY, Long.toString(videoId))
                    .addParam(MGG_SIGN_KEY, makeMggVideoSign(videoId));
        }
    }

    /**
     * The prefix is followed by the decimal id and the whole string is lowercased; prefix "AB" and
     * id 42 give "ab42".
     */
    private String makeMggId(final long userId) {
        return (new StringBuilder(16))
                .append(mMggIdPrefix)
                .append(userId)
                .toString()
                .toLowerCase();
    }

    /**
     * Lowercase hex MD5 of the id, partner id and salt joined with no separators.
     */
    private String makeMggHhToken(final long userId) {
        final String v = (new StringBuilder(48))
                .append(makeMggId(userId))
                .append(mMggPartnerId)
                .append(mMggSalt)
                .toString();
        return MiscHelper.toHexString(MiscHelper.makeMd5Hash(v, "UTF-8")).toLowerCase();
    }

    /**
     * The signed string is the three name=value pairs run together with no '&' between them,
     * followed by the private key. The hex MD5 of it gets the public key appended, and the result
     * is lowercased. The token is recomputed from the same inputs, so it matches the one sent as
     * the token parameter.
     */
    private String makeMggHhSign(final long userId) {
        final String v = (new StringBuilder(64))
                .append(MGG_ISDN_KEY).append('=').append(makeMggId(userId))
                .append(MGG_PARTNER_KEY).append('=').append(mMggPartnerId)
                .append(MGG_TOKEN_KEY).append('=').append(makeMggHhToken(userId))
                .append(mMggPrvKey)
                .toString();
        final String h = MiscHelper.toHexString(MiscHelper.makeMd5Hash(v, "UTF-8"));
        return (new StringBuilder(96))
                .append(h)
                .append(mMggPubKey)
                .toString()
                .toLowerCase();
    }

    /**
     * Same scheme as makeMggHhSign, but over "video_id=" plus the id alone, then the private key;
     * the hash is followed by the public key and lowercased.
     */
    private String makeMggVideoSign(final long videoId) {
        final String v = (new StringBuilder(32))
                .append(MGG_VIDEOID_KEY).append('=').append(videoId)
                .append(mMggPrvKey)
                .toString();
        final String h = MiscHelper.toHexString(MiscHelper.makeMd5Hash(v, "UTF-8"));
        return (new StringBuilder(48))
                .append(h)
                .append(mMggPubKey)
                .toString()
                .toLowerCase();
    }

    private void dump(){
        // Logs only at VERBOSE level. Each feature group is printed only when its policy allows
        // it, and otherwise a single "disabled" line is printed.
        if(Log.isAllowed(Log.VERBOSE)){
            Log.trace(Log.CONTROLLER, "Config:", getConfigUrl());
            Log.trace(Log.CONTROLLER, "MW url:", mServerUrl);
            Log.trace(Log.CONTROLLER, "MW api:", mServerApiUrl);
            Log.trace(Log.CONTROLLER, "Open api url:", mServerOpenApiUrl);
            Log.trace(Log.CONTROLLER, "Typical 3g bitrate:", mTypical3gPlaybackBitrate);
            Log.trace(Log.CONTROLLER, "Typical bitrate:", mTypicalPlaybackBitrate);
            Log.trace(Log.CONTROLLER, "Max 3g bitrate:", mMax3gPlaybackBitrate);
            Log.trace(Log.CONTROLLER, "Max bitrate:", mMaxPlaybackBitrate);
            final Policies policies = TheApplication.getPolicies();
            Log.traceIf(Log.CONTROLLER, !policies.isVcasAllowed(), "CAS disabled");
            if(policies.isVcasAllowed()){
                Log.trace(Log.CONTROLLER, "CAS company:", mCasCompany);
                Log.trace(Log.CONTROLLER, "CAS url:", mCasBootUrl);
            }
            Log.traceIf(Log.CONTROLLER, !policies.isFollowMeAllowed(), "Follow Me disabled");
            if(policies.isFollowMeAllowed()){
                Log.trace(Log.CONTROLLER, "Stb protocol:", mStbProtocol);
                Log.trace(Log.CONTROLLER, "Stb scheme:", mStbScheme);
                Log.trace(Log.CONTROLLER, "Stb port:", mStbPort);
            }
            Log.traceIf(Log.CONTROLLER, !policies.isFlAnalyticsAllowed(), "Flurry disabled");
            if(policies.isFlAnalyticsAllowed()){
                Log.trace(Log.CONTROLLER, "Flurry id:", mFlurryId);
            }
            Log.traceIf(Log.CONTROLLER, !policies.isVKSharingEnabled(), "Vk sharing disabled");
            if(policies.isVKSharingEnabled()){
                Log.trace(Log.CONTROLLER, "Vk id:", mVkId);
            }
            Log.traceIf(Log.CONTROLLER, !policies.isBsAnalyticsAllowed(), "BSA disabled");
            if(policies.isBsAnalyticsAllowed()){
                Log.trace(Log.CONTROLLER, "BSA report limit:", mBsaReportLim);
                Log.trace(Log.CONTROLLER, "BSA send delay:", mBsaSendDelay);
                Log.trace(Log.CONTROLLER, "BSA db limit:", mBsaDbLim);
                Log.trace(Log.CONTROLLER, "BSA api:", mBsaApiUrl);
                Log.trace(Log.CONTROLLER, "BSA mid:", mBsaMid);
            }
            Log.traceIf(Log.CONTROLLER, !policies.isGcmPushesAllowed(), "Gcm disabled");
            if(policies.isGcmPushesAllowed()){
                Log.trace(Log.CONTROLLER, "GCM api:", mGcmGateway);
                Log.trace(Log.CONTROLLER, "GCM app:", mGcmApp);
                Log.trace(Log.CONTROLLER, "GCM id:", mGcmId);
            }
            Log.traceIf(Log.CONTROLLER, !policies.isMegogoAllowed(), "Megogo disabled");
            if(policies.isMegogoAllowed()){
                // secret values are masked
                Log.trace(Log.CONTROLLER, "Megogo salt:", TextUtils.isEmpty(mMggSalt) ? "-" : "***");
                Log.trace(Log.CONTROLLER, "Megogo pub key:", mMggPubKey);
                Log.trace(Log.CONTROLLER, "Megogo prv key:", TextUtils.isEmpty(mMggPrvKey) ? "-" : "***");
                Log.trace(Log.CONTROLLER, "Megogo prefix:", mMggIdPrefix);
                Log.trace(Log.CONTROLLER, "Megogo partner:", mMggPartnerId);
                Log.trace(Log.CONTROLLER, "Megogo video url:", mMggVideoApiUrl);
                Log.trace(Log.CONTROLLER, "Megogo signin url:", mMggSigninApiUrl);
            }
        }
    }

	/**
	 * Immutable pair of boot url and company. Its constructor is private, so getDrm is the only
	 * place that creates one.
	 */
	public static final class Drm {
		private final String mCompany, mUrl;

        /**
         * The parameter order is url, then company, which is the reverse of the field declaration
         * and of the order toString prints them in.
         */
        private Drm(final String url, final String comapny) {
            mCompany = comapny;
			mUrl = url;
		}

		public String getUrl(){
			return mUrl;
		}

		public String getCompany(){
			return mCompany;
		}

        @Override
		public String toString() {
			return (new StringBuilder("Cas[")).append(mCompany).append('|').append(mUrl).append(']').toString();
		}
	}
}
