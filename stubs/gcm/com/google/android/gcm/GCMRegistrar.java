// Stand-in for the GCM client library's GCMRegistrar: registration ids are made on the device, and the app's GCM service gets them, and the messages sent to them, as from the push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.Map;
import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_SENDER_ID = "senderId";

    private GCMRegistrar() {
    }

    /** Every device can register here. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is read only when a registration is delivered. */
    public static void checkManifest(Context context) {
    }

    /**
     * Makes a new registration id for the sender and hands it to the app's {@link GCMBaseIntentService}
     * in a registration intent, which stores it and calls onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        getPreferences(context).edit().putString(PROPERTY_SENDER_ID, senderIds[0]).apply();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        startService(context, intent);
    }

    /**
     * As the push service delivers a message sent to this device: the data, with the sender id the
     * app registered for as "from", broadcast to the app's GCM receiver.
     */
    public static void deliverMessage(Context context, Map<String, String> data) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE).addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra("from", getPreferences(context).getString(PROPERTY_SENDER_ID, ""));
        for (Map.Entry<String, String> extra : data.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        context.sendBroadcast(intent);
    }

    public static void onDestroy(Context context) {
    }

    /** The stored registration id, or "" before a registration has completed. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    /** Starts the manifest's GCMBaseIntentService subclass with the intent. */
    static void startService(Context context, Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services != null ? services : new ServiceInfo[0]) {
                try {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        context.startService(intent.setClassName(context, service.name));
                        return;
                    }
                } catch (ClassNotFoundException e) {
                    // not a service of this app's code
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No GCMBaseIntentService in the manifest");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
