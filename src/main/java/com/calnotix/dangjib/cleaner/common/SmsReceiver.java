/*
 * Turns the SMS Retriever broadcast from Google Play services into listener calls. On success the
 * listener gets the message text; for each listed failure it gets an Exception named after the
 * status code. Broadcasts with another action, and status codes that are not listed, produce no
 * call.
 */
package com.calnotix.dangjib.cleaner.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Set through setListener on a receiver that app code creates and registers; it stays null
     * otherwise.
     */
    private SmsListener listener;

    public SmsReceiver() {
    }

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared as a literal string, so any other broadcast reaching this
        // receiver is ignored.
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            // The cast assumes that EXTRA_STATUS holds a Status.
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

            // Without a listener (a receiver the system made) there is nobody to report to.
            if (listener == null) return;
            // Status code 0 means success; the other handled codes are reported as errors
            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // The whole message text is passed as otp, without extracting any code from
                    // it.
                    if(listener != null) listener.onSmsReceived((String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"));
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // The exception message is the status name, so the listener can tell the cases
                    // apart through getMessage().
                    listener.onError(new Exception("TIMEOUT"));
                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    listener.onError(new Exception("API_NOT_CONNECTED"));
                    break;
                case CommonStatusCodes.INTERNAL_ERROR:
                    listener.onError(new Exception("INTERNAL_ERROR"));
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    listener.onError(new Exception("NETWORK_ERROR"));
                    break;
                case CommonStatusCodes.DEVELOPER_ERROR:
                    listener.onError(new Exception("DEVELOPER_ERROR"));
                    break;
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    listener.onError(new Exception("RESOLUTION_REQUIRED"));
                    break;
                case CommonStatusCodes.ERROR:
                    listener.onError(new Exception("ERROR"));
                    break;
                case CommonStatusCodes.INTERRUPTED:
                    listener.onError(new Exception("INTERRUPTED"));
                    break;
                case CommonStatusCodes.CANCELED:
                    listener.onError(new Exception("CANCELED"));
                    break;
                // Codes not listed above produce no callback at all.
                default:
                    break;
            }
        }
    }



    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface SmsListener {
        void onSmsReceived(String otp);
        void onError(Exception e);
    }
}
