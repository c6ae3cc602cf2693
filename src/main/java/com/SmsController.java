/*
 * Sends a fixed SMS whose destination number and text come from string resources, and reports its
 * send result to analytics. SimManager does the sending and calls this object back as its
 * SmsListener; the received and delivered callbacks only trace.
 */
package com;

import android.telephony.SmsMessage;

import tj.ttl.R;

import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.controller.SimManager;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;

public class SmsController implements SimManager.SmsListener {

    /**
     * Registers this controller as the listener for the send and passes confirm straight through.
     * The returned flag is whatever SimManager.sendSms reports.
     */
    public boolean sendCredentialsSmsRequest(boolean confirm) {
        Log.trace(Log.UI);
        final String senderId = TextHelper.getString(R.string.sms_number);
        final String body = TextHelper.getString(R.string.sms_text);
        return SimManager.getInstance().sendSms(senderId, body, confirm, true, this);
    }

    public void abortCredentialsSmsRequest() {
        Log.trace(Log.UI);
        // Only stops SimManager's SMS monitor; no callback here undoes a send already made.
        SimManager.getInstance().stopSmsMonitor(false);
    }

    @Override
	public void onSmsReceived(SmsMessage[] messages) {
        Log.trace(Log.UI);
	}

    @Override
    public void onSmsDelivered(int resultCode) {
        Log.trace(Log.UI);
    }

    @Override
    public void onSmsSent(int resultCode) {
        Log.trace(Log.UI);
        // Turns the raw result code into a success flag before logging the event.
        AnalyticsManager.smsSentEvent(SimManager.isSmsSentSuccessfully(resultCode));
    }
}
