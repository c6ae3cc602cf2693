/*
 * Process-wide singleton for SMS and SIM events, built on broadcast receivers registered and
 * unregistered through TheApplication. One long-lived receiver forwards incoming SMS and another
 * watches SIM state changes, while each sendSms call adds a short-lived sent receiver and, when
 * asked, a delivery receiver, both tracked in mSendSmsReceivers until they fire or are stopped.
 * Results reach the current SmsListener, held only through a WeakReference. Receiver fields are
 * volatile and created or swapped under the instance lock, so racing start calls create one
 * monitor receiver while its field is set. Static helpers report SIM readiness and operator data
 * from TelephonyManager.
 */
package tv.privara.frontstagesdk.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;

public class SimManager {

    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * Used only as a label in the SIM state log line.
     */
    private static final String SIM_STATE_KEY = "ss";

    /**
     * Prefixes rather than full actions: sendSms appends a per-send counter, giving SMS_SENT1 for
     * the first send.
     */
    private static final String ACTION_SMS_SENT = "SMS_SENT";
    private static final String ACTION_SMS_DELIVERED = "SMS_DELIVERED";
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    public interface SimStateListener {
        void onSimStateChanged();
    }

    public interface SmsListener {
        void onSmsSent(int result);
        void onSmsDelivered(int result);
        void onSmsReceived(SmsMessage[] smsMessages);
    }

    /**
     * Listeners are held weakly, so the caller must keep its own strong reference; once collected,
     * callbacks are silently skipped.
     */
    private volatile WeakReference<SimStateListener> mSimStateListenerRef;
    private volatile BroadcastReceiver mSimStateReceiver;

    private volatile WeakReference<SmsListener> mSmsListenerRef;
    private volatile BroadcastReceiver mObtainSmsReceiver;
    /**
     * Receivers of in-flight sends; the set is created on the first send and swapped to null by
     * stopSmsMonitor, which unregisters its contents.
     */
    private volatile HashSet<BroadcastReceiver> mSendSmsReceivers;
    /**
     * Makes each send's broadcast actions unique; incrementAndGet yields 1, 2, 3 and so on.
     */
    private final AtomicInteger mSendSmsId = new AtomicInteger();


    public static SimManager getInstance() {
        return SimManagerHolder.sInstance;
    }

    /**
     * Activity.RESULT_OK is -1; any other code, such as SmsManager.RESULT_ERROR_GENERIC_FAILURE
     * (1), counts as failure.
     */
    public static boolean isSmsSentSuccessfully(int result) {
        return (Activity.RESULT_OK == result);
    }

    public static boolean isSmsDeliveredSuccessfully(int result) {
        return (Activity.RESULT_OK == result);
    }

    public static SmsMessage[] getSmsMessagesFromIntent(Intent intent) {
        try {
            // The SMS_RECEIVED broadcast carries raw PDUs as an Object array of byte arrays under
            // the pdus extra; one text may span several PDUs, each becoming one SmsMessage at the
            // same index.
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            // Returns null, never an empty array, when PDUs are missing or empty or any parse step
            // throws, so callers must check for null.
            if (pdus == null || pdus.length == 0) {
                Log.w(Log.CONTROLLER, "Invalid sms pdus");
                return null;
            }

            // Fill the msgs array
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                // Break the SMS message into its constituent parts
                SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);
                Log.trace(Log.CONTROLLER, sms);
                msgs[i] = sms;
            }

            return msgs;
        }
        catch (Exception ex) {
            Log.e(Log.CONTROLLER, ex);
            return null;
        }
    }

    public static boolean isSmsServiceAvailable() {
        // The policy switch is checked first; when it is off no device check runs.
        if (!TheApplication.getPolicies().isSmsServiceEnabled()) {
            return false;
        }

        TelephonyManager telephonyManager = TheApplication.getTelephonyManager();
        Log.wIf(Log.CONTROLLER, (telephonyManager == null), "Invalid telephony manager");

        if (telephonyManager != null) {
            int state = telephonyManager.getSimState();
            // Only SIM_STATE_READY counts; absent, locked or PIN-required states all return false.
            boolean result = (state == TelephonyManager.SIM_STATE_READY);
            Log.wIf(Log.CONTROLLER, !result, "Invalid sim state: ", state);
            return result;
        }
        else {
            // Without a TelephonyManager the result falls back to whether any activity resolves
            // ACTION_SENDTO with an sms: URI.
            Uri uri = Uri.parse("sms:test");
            Intent intent = new Intent(Intent.ACTION_SENDTO).setData(uri);

            Context context = TheApplication.getAppContext();
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);

            return (resolveInfo != null);
        }
    }

    public static String getSimOperator() {
        TelephonyManager telephonyManager = TheApplication.getTelephonyManager();
        Log.wIf(Log.CONTROLLER, (telephonyManager == null), "Invalid telephony manager");

        if (telephonyManager != null) {
            try {
                // Returns the MCC+MNC code; null when there is no TelephonyManager or the call
                // throws, and an empty value is only logged.
                String simOperatorCode = telephonyManager.getSimOperator();
                Log.wIf(Log.CONTROLLER, TextUtils.isEmpty(simOperatorCode), "Invalid sim operator");
                return simOperatorCode;
            }
            catch (Exception ex) {
                Log.e(Log.CONTROLLER, ex);
            }
        }

        return null;
    }

    public static String getSimOperatorName() {
        TelephonyManager telephonyManager = TheApplication.getTelephonyManager();
        Log.wIf(Log.CONTROLLER, (telephonyManager == null), "Invalid telephony manager");

        if (telephonyManager != null) {
            try {
                // Same contract as getSimOperator: null on a missing manager or an exception, and
                // an empty name is logged but returned.
                String simOperatorName = telephonyManager.getSimOperatorName();
                Log.wIf(Log.CONTROLLER, TextUtils.isEmpty(simOperatorName), "Invalid sim operator name");
                return simOperatorName;
            }
            catch (Exception ex) {
                Log.e(Log.CONTROLLER, ex);
            }
        }

        return null;
    }

    public boolean startSmsMonitor(SmsListener smsListener) {
        Log.trace(Log.CONTROLLER);

        if (!isSmsServiceAvailable()) {
            Log.w(Log.CONTROLLER, "Cant start incoming sms receiver");
            return false;
        }

        // A null listener keeps the current one, so the monitor can be restarted without replacing
        // it.
        if (smsListener != null) {
            setSmsListener(smsListener);
        }

        // Unlocked fast path; the check repeats inside the lock so two racing callers cannot both
        // create a receiver.
        if (mObtainSmsReceiver != null) {
            return true;
        }

        BroadcastReceiver receiver;
        synchronized(this) {
            if (mObtainSmsReceiver != null) {
                return true;
            }

            receiver = mObtainSmsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.trace(Log.CONTROLLER);

                    String intentAction = intent.getAction();
                    if (intentAction.equals(ACTION_SMS_RECEIVED)) {
                        onSmsReceived(this, intent);
                    }
                    else {
                        Log.w(Log.CONTROLLER, "Unknown action=", intentAction);
                    }
                }
            };
        }

        // Registration runs after the lock is released, using the local copy.
        IntentFilter intentFilter = new IntentFilter(ACTION_SMS_RECEIVED);
        TheApplication.startReceiver(receiver, intentFilter);

        return true;
    }

    public void stopSmsMonitor(boolean removeSmsListener) {
        Log.trace(Log.CONTROLLER);

        // Passing false keeps the listener, so a later start resumes delivery to it.
        if (removeSmsListener) {
            setSmsListener(null);
        }

        // Also tears down receivers of sends still in flight, so their sent and delivery callbacks
        // will not arrive.
        if ((mObtainSmsReceiver == null) && (mSendSmsReceivers == null)) {
            return;
        }

        BroadcastReceiver receiver = null;
        HashSet<BroadcastReceiver> receivers = null;
        // Both fields are swapped to null under the lock and unregistered outside it, so a
        // concurrent send adds to a new set rather than the one being cleared.
        synchronized (this) {
            if (mObtainSmsReceiver != null) {
                receiver = mObtainSmsReceiver;
                mObtainSmsReceiver = null;
            }

            if (mSendSmsReceivers != null) {
                receivers = mSendSmsReceivers;
                mSendSmsReceivers = null;
            }
        }

        TheApplication.stopReceiver(receiver);

        if (receivers != null) {
            for (BroadcastReceiver bRec : receivers) {
                TheApplication.stopReceiver(bRec);
            }
            receivers.clear();
        }
    }

    public void setSmsListener(SmsListener smsListener) {
        mSmsListenerRef = new WeakReference<>(smsListener);
    }

    public boolean startSimStateMonitor(SimStateListener simStateListener) {
        Log.trace(Log.CONTROLLER);

        // Only the policy gate is checked, not SIM readiness, so monitoring can start while the
        // SIM is absent or locked.
        if (!TheApplication.getPolicies().isSmsServiceEnabled()) {
            return false;
        }

        if (simStateListener != null) {
            setSimStateListener(simStateListener);
        }

        if (mSimStateReceiver != null) {
            return true;
        }

        BroadcastReceiver receiver;
        synchronized(this) {
            if (mSimStateReceiver != null) {
                return true;
            }

            receiver = mSimStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.trace(Log.CONTROLLER);

                    String intentAction = intent.getAction();
                    if (intentAction.equals(ACTION_SIM_STATE_CHANGED)) {
                        onSimStateChanged(this, intent);
                    }
                    else {
                        Log.w(Log.CONTROLLER, "Unknown action=", intentAction);
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter(ACTION_SIM_STATE_CHANGED);
        TheApplication.startReceiver(receiver, intentFilter);

        return true;
    }

    public void stopSimStateMonitor(boolean removeSimStateListener) {
        Log.trace(Log.CONTROLLER);

        if (removeSimStateListener) {
            setSimStateListener(null);
        }

        if (mSimStateReceiver == null) {
            return;
        }

        BroadcastReceiver receiver = null;
        synchronized (this) {
            if (mSimStateReceiver != null) {
                receiver = mSimStateReceiver;
                mSimStateReceiver = null;
            }
        }

        TheApplication.stopReceiver(receiver);
    }

    public void setSimStateListener(SimStateListener simStateListener) {
        mSimStateListenerRef = new WeakReference<>(simStateListener);
    }

    public boolean sendSms(String recipient, String smsText, boolean deliverNotification, boolean startSmsMonitor, SmsListener smsListener) {
        Log.trace(Log.CONTROLLER);

        if (!isSmsServiceAvailable()) {
            Log.w(Log.CONTROLLER, "Can't send sms");
            return false;
        }

        // Starting the monitor also stores the listener; otherwise a non-null listener replaces
        // the current one and null keeps it.
        if (startSmsMonitor) {
            startSmsMonitor(smsListener);
        }
        else if (smsListener != null) {
            setSmsListener(smsListener);
        }

        // One-element array lets the sent receiver, built first, reach the delivery receiver that
        // is assigned afterwards.
        final BroadcastReceiver[] deliveryReceiver = new BroadcastReceiver[1];
        BroadcastReceiver bc = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.trace(Log.CONTROLLER);

                // A send reports once, so each receiver unregisters itself on its first broadcast.
                removeSendSmsReceiver(this);
                // A failed send brings no delivery report, so the delivery receiver is removed
                // too; on success it waits for the report.
                if (!isSmsSentSuccessfully(getResultCode()) && (deliveryReceiver[0] != null)) {
                    removeSendSmsReceiver(deliveryReceiver[0]);
                }

                onSmsSent(this, intent);
            }
        };

        BroadcastReceiver bcd = null;
        if (deliverNotification) {
            bcd = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.trace(Log.CONTROLLER);

                    removeSendSmsReceiver(this);

                    onSmsDelivered(this, intent);
                }
            };
        }

        deliveryReceiver[0] = bcd;
        // Added to the shared set before sending so stopSmsMonitor can reach them even if neither
        // broadcast ever fires.
        synchronized(this) {
            if (mSendSmsReceivers == null) {
                mSendSmsReceivers = new HashSet<>(2); // bc and bcd
            }
            mSendSmsReceivers.add(bc);
            mSendSmsReceivers.add(bcd);
        }

        Context context = TheApplication.getAppContext();

        // Example: the third send listens on SMS_SENT3 and SMS_DELIVERED3; distinct actions make
        // the intents differ under Intent.filterEquals, so requestCode 0 and flags 0 still yield
        // separate PendingIntents.
        int sendId = mSendSmsId.incrementAndGet();
        Intent si = new Intent(ACTION_SMS_SENT + sendId);
        // Each send uses its own action, so a sent broadcast reaches only this send's receiver.
        PendingIntent spi = PendingIntent.getBroadcast(context, 0, si, 0);

        PendingIntent dpi = null;
        // Without delivery notification dpi stays null and no delivery report is requested.
        if (deliverNotification) {
            Intent di = new Intent(ACTION_SMS_DELIVERED + sendId);
            dpi = PendingIntent.getBroadcast(context, 0, di, 0);
        }

        IntentFilter si_intentFilter = new IntentFilter(ACTION_SMS_SENT + sendId);
        TheApplication.startReceiver(bc, si_intentFilter);

        IntentFilter di_intentFilter = new IntentFilter(ACTION_SMS_DELIVERED + sendId);
        TheApplication.startReceiver(bcd, di_intentFilter);

        try {
            Log.d(Log.CONTROLLER, "Sending sms: ", smsText, " to: ", recipient);
            SmsManager smsManager = SmsManager.getDefault();
            // A null service center address makes SmsManager use the default SMSC.
            smsManager.sendTextMessage(recipient, null, smsText, spi, dpi);
            return true;
        }
        catch (Exception ex) {
            Log.e(Log.CONTROLLER, ex);

            // If sending throws, no broadcast will come, so both receivers are removed here.
            removeSendSmsReceiver(bc);
            removeSendSmsReceiver(bcd);
            return false;
        }
    }

    /**
     * The sent broadcast's result code is forwarded unchanged; the reference is read once into a
     * local because another thread may replace it.
     */
    private void onSmsSent(BroadcastReceiver receiver, Intent intent) {
        Log.d(Log.CONTROLLER, "Error=", receiver.getResultCode());

        SmsListener smsListener = null;
        WeakReference<SmsListener> ref = mSmsListenerRef;
        if (ref != null) {
            smsListener = ref.get();
        }

        if (smsListener != null) {
            smsListener.onSmsSent(receiver.getResultCode());
        }
    }

    private void onSmsDelivered(BroadcastReceiver receiver, Intent intent) {
        Log.d(Log.CONTROLLER, "Error=", receiver.getResultCode());

        WeakReference<SmsListener> ref = mSmsListenerRef;
        SmsListener smsListener = ((ref != null) ? ref.get() : null);

        if (smsListener != null) {
            smsListener.onSmsDelivered(receiver.getResultCode());
        }
    }

    /**
     * PDUs are parsed only while a listener is alive, and the listener is skipped when parsing
     * yields null.
     */
    private void onSmsReceived(BroadcastReceiver receiver, Intent intent) {
        Log.d(Log.CONTROLLER, "Error=", receiver.getResultCode());

        WeakReference<SmsListener> ref = mSmsListenerRef;
        SmsListener smsListener = ((ref != null) ? ref.get() : null);

        if (smsListener != null) {
            SmsMessage[] smsMessages = getSmsMessagesFromIntent(intent);
            if (smsMessages != null) {
                smsListener.onSmsReceived(smsMessages);
            }
        }
    }

    /**
     * The set removal is locked; unregistering happens outside the lock.
     */
    private void removeSendSmsReceiver(BroadcastReceiver receiver) {
        synchronized(this) {
            if (mSendSmsReceivers != null) {
                mSendSmsReceivers.remove(receiver);
            }
        }

        TheApplication.stopReceiver(receiver);
    }

    /**
     * Only logs the result code, the extras and the current operator code.
     */
    private void onSimStateChanged(BroadcastReceiver receiver, Intent intent) {
        int error = receiver.getResultCode();
        Log.d(Log.CONTROLLER, "Error=", error);

        Bundle extras = intent.getExtras();
        Log.dIf(Log.CONTROLLER, (extras != null), SIM_STATE_KEY, "=", extras);

        String ss = getSimOperator();
        Log.d(Log.CONTROLLER, "Sim operator: ", ss);
    }


    private static class SimManagerHolder {
        private static final SimManager sInstance = new SimManager();
    }

    private SimManager() {

    }
}
