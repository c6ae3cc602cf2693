/*
 * Produces a device identifier by trying sources in a fixed order and stopping at the first
 * non-empty one: android_id, then the Wi-Fi MAC, then the telephony device id, then the build
 * serial. Blacklists reject one listed android_id and listed telephony ids, which sends the chain
 * on to the next source. The chosen value is padded with the prefix and zeros up to 28 characters.
 * When every source fails, the invalid constant is returned.
 */
package tv.privara.frontstagesdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DeviceHelper
{
    public static final String DEVICE_ID_PREFFIX = "NXP_SW_ID_";
    public static final String DEVICE_ID_INVALID = "NXP_SW_ID_not_set";
    /**
     * Target total length, prefix included.
     */
    public static final int DEVICE_ID_LENGTH = 28;

    /**
     * A telephony id is rejected when its lower-cased value starts with a prefix here, ends with
     * the suffix below, or equals an entry in the set.
     */
    private static final String[] BAD_IMEI_PREFIX = { "00000", "10000" };
    private static final String[] BAD_IMEI_SUFFIX = { "0000000000" };
    private static final Set<String> BAD_IMEI;
    static
    {
        BAD_IMEI = new HashSet<String>(Arrays.asList(
                "0",
                "unknown",
                "739463",
                "52443443484950",
                "88508850885050",
                "000000000000000",
                "001068000000006",
                "004400152020000",
                "004999010640000",
                "012345678901237",
                "012345678912345",
                "0123456789abcde",
                "012379000772883",
                "088508850885050",
                "111111111111111",
                "111111111111119",
                "113456798945455",
                "135790246811220",
                "345630000000115",
                "352005048247251",
                "355195000000017",
                "355692547693084",
                "356299046587760",
                "356591000000222",
                "358000043654134",
                "358673013795895",
                "358701042909755",
                "862280010599525",
                "8552502717594321"));
    }
    // Some devices have bad Android ID
    private static final String BAD_ANDROIDID = "9774d56d682e549c";

    /** Service method with provide device ID (SN) */
    public static String getDeviceId(Context context)
    {
        // try to get android_id
        String result = getAndroidIdV9(context);
        if (TextUtils.isEmpty(result))
        {
            // this failed, try to get wifi MAC
            result = getWifiMac(context);
            if (TextUtils.isEmpty(result))
            {
                // this failed, try to get IMEI serial id
                result = getTelephonyDeviceId(context);
                if (TextUtils.isEmpty(result))
                {
                    // then try to get build serial
                    result = getBuildSerialIdV9();
                }
            }
        }
        if (!TextUtils.isEmpty(result))
        {
            // we have valid id - check if proper length
            int delta = DEVICE_ID_LENGTH - (DEVICE_ID_PREFFIX.length() + result.length());
            // The prefix is 10 characters, so a 16-character android_id gives 28 - (10 + 16) = 2
            // and becomes prefix + "00" + id. Only this branch adds the prefix. When delta is zero
            // or negative, e.g. for an id of 18 or more characters, the raw value is returned
            // unchanged and only a log line is written.
            if (delta > 0)
            {
                // fill ID with '0' in between
                StringBuilder sb = new StringBuilder(DEVICE_ID_PREFFIX);
                for (int i = 0; i < delta; i++)
                {
                    sb.append('0');
                }
                sb.append(result);
                result = sb.toString();
            } else
                // but if length exceeded just raise log message
                Log.e(Log.UTIL, "Id length exceeded:", DEVICE_ID_LENGTH);
        } else
            // no device id available - set invalid
            result = DEVICE_ID_INVALID;
        return result;
    }

    /**
     * Returns the serial number of the system build. Available since API level 9
     */
    @TargetApi(9)
    private static String getBuildSerialIdV9()
    {
        // Below API 9 the serial field is not read, and the null returned here leads getDeviceId
        // to the invalid constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            Log.trace(Log.UTIL, "Hardware serial number:", Build.SERIAL);
            return Build.SERIAL;
        } else
        {
            return null;
        }
    }

    /**
     * Returns android_id unless it is the known bad value 9774d56d682e549c.
     */
    @TargetApi(9)
    private static String getAndroidIdV9(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.trace(Log.UTIL, "android_id:", androidId);
            // A null android_id passes this comparison and is returned as null, which the caller
            // treats as empty.
            if (!BAD_ANDROIDID.equalsIgnoreCase(androidId))
            {
                return androidId;
            } else
            {
                Log.e(Log.UTIL, androidId, "in black list");
            }
        }
        return null;
    }

    private static boolean isImeiInBlacklist(final String imei)
    {
        // A null or empty id counts as blacklisted, so the caller gets null and moves on to the
        // next source.
        if (TextUtils.isEmpty(imei))
        {
            return true;
        }
        
        String lowerCaseImei = imei.toLowerCase();
        
        for(String prefix:BAD_IMEI_PREFIX){
            if (lowerCaseImei.startsWith(prefix))
                return true;
        }
        
        for(String prefix:BAD_IMEI_SUFFIX){
            if (lowerCaseImei.endsWith(prefix))
                return true;
        }
        
        // The exact-match lookup uses the lower-cased value, so any set entry containing letters
        // can only match if it is stored in lower case.
        return BAD_IMEI.contains(lowerCaseImei);
    }

    private static String getTelephonyDeviceId(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service this source yields null.
        if (tm != null)
        {
            String imei = tm.getDeviceId();
            if (!isImeiInBlacklist(imei))
            {
                return imei;
            } else
            {
                Log.e(Log.UTIL, imei, "imei:", imei, "in black list");
            }
        }
        return null;
    }

    private static String getWifiMac(Context context)
    {
        // Any exception, such as an absent Wi-Fi service or null connection info, is logged and
        // turned into null so the next source is tried.
        try
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getMacAddress();
            
        } catch (Exception ex)
        {
            Log.e(Log.UTIL, ex);
        }
        return null;
    }
    
    private DeviceHelper() {}
}
