/*
 * Receives incoming SMS broadcasts, rebuilds the message from its PDUs, and records the sender
 * both in static fields and in the "SpeakCallerName" preferences. Once the message is parsed, it
 * restarts the TTS_sms service if the ringer is in normal mode. Any exception thrown during this
 * is caught and dropped.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class IncomingSms extends BroadcastReceiver {

    final SmsManager smsManager = SmsManager.getDefault();
    /**
     * These static fields are shared by the whole process and are overwritten on every broadcast,
     * so they always hold the latest message.
     */
    public static String messageBody = "";
    public static String senderAddress = null;
    public static String lastSenderAddress;
    AudioManager audioManager;
    Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        prefs = this.context.getSharedPreferences(
                "SpeakCallerName", Context.MODE_PRIVATE);

        try {

            if (bundle != null) {
                // "pdus" is the extra in which the SMS_RECEIVED broadcast carries the raw message
                // parts.
                final Object[] pdus = (Object[]) bundle.get("pdus");
                // A long message arrives as several PDUs: the sender fields hold the last PDU's
                // sender, and the body joins the parts in order.
                messageBody = "";
                for (Object pdu : pdus) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    senderAddress = currentMessage
                            .getDisplayOriginatingAddress();
                    lastSenderAddress =currentMessage
                            .getDisplayOriginatingAddress();
                    // commit() writes the same key synchronously once per PDU, so with three PDUs
                    // there are three writes and the last sender is kept.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("incomNumber_unknown_sms", lastSenderAddress);
                    prefsEditor.commit();
                    messageBody += currentMessage.getDisplayMessageBody();
                }

                    // The message is announced only when the ringer is in normal mode
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            // Stopping before starting means a service already running, for
                            // example for an earlier message, is created anew instead of only
                            // getting another start command.
                            context.stopService(new Intent(context, TTS_sms.class));
                            context.startService(new Intent(context, TTS_sms.class));
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:

                            break;
                    }
            }
        } catch (Exception e) {
        }
    }

}
