/*
 * Handles incoming SMS broadcasts and decides whether SMSServices should announce the sender. It
 * joins the bodies of all PDUs into the static smsBody and takes the sender address from them. It
 * then looks up the contact name and starts the service using the same ringer-mode and preference
 * rules as calls. It keeps its own SMS_STATUS flag in the shared "SpeakCallerName" preferences and
 * stops the service on idle or off-hook states. The static smsBody, incomingNumber and callerName
 * hold the latest message for other classes to read.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.List;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Rebuilt from scratch on each broadcast, so it never holds text from an earlier message.
     */
    public static String smsBody = "";
    public static String incomingNumber = null;
    public static String callerName = null;
    public static int status = 1;
    AudioManager audioManager;
    Intent callServiceIntent;
    /**
     * Set in onReceive before lookupContactName needs it.
     */
    Context context;
    Intent smsServiceIntent;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private List<ActivityManager.RunningServiceInfo> runningServices;

    /**
     * commit() writes synchronously so the next broadcast sees the flag.
     */
    private void setSmsStatus(boolean status, Context context) {
        this.editor = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).edit();
        this.editor.putBoolean("SMS_STATUS", status);
        this.editor.commit();
    }

    /**
     * False until an off-hook state has been recorded through this receiver.
     */
    private boolean isSmsActive(Context context) {
        return context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).getBoolean("SMS_STATUS", false);
    }

    // Returns the contact's display name, or "Unknown" when the number is not in the contacts.
    public String lookupContactName(String number) {
        String name = "Unknown";
        // Only the first matching contact's display name is used; with no match the name stays
        // "Unknown".
        Cursor cursor = this.context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }

    public void startSmsService(Context context) {
        if (!isSmsServiceRunning(context)) {
            context.startService(new Intent(context, SMSServices.class));
        }
    }

    public boolean isSmsServiceRunning(Context context) {
        try {
            // Exceptions while listing services are logged and reported as not running.
            this.runningServices = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : this.runningServices) {
                if (SMSServices.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void stopSmsService(Context context) {
        if (isSmsServiceRunning(context)) {
            context.stopService(new Intent(context, SMSServices.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        this.callServiceIntent = new Intent(this.context, CallServices.class);
        this.smsServiceIntent = new Intent(this.context, SMSServices.class);
        status = 1;
        // An SMS broadcast carries no state; it is handled like a ring.
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        this.editor = this.prefs.edit();
        this.editor.putString("incomNumber_unknown_sms", incomingNumber);
        this.editor.commit();
        // A long SMS arrives as several PDUs, and each is decoded in order.
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        smsBody = "";
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String body = currentMessage.getMessageBody().toString();
            // After the loop, number holds the sender of the last PDU.
            number = currentMessage.getOriginatingAddress();
            // Each part is followed by a newline, e.g. parts "Hel" and "lo" give "Hel\nlo\n".
            smsBody = smsBody + body + "\n";
        }
        // With no state extra the state defaults to ringing, so a plain SMS always takes this
        // branch.
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            callerName = lookupContactName(number);
            incomingNumber = number;
            // SMS_STATUS true means an off-hook state was recorded and not yet cleared by idle.
            if (!isSmsActive(context)) {
                // Silent and vibrate are each gated by a preference defaulting to true.
                switch (this.audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (this.prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                            startSmsService(context);
                            break;
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (this.prefs.getBoolean("AnnouncewhileVibrationMode", true)) {
                            startSmsService(context);
                            break;
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        startSmsService(context);
                        break;
                    default:
                        startSmsService(context);
                        break;
                }
            } else if (isSmsActive(context) && this.prefs.getBoolean("announceWhenCallReceived", true)) {
                startSmsService(context);
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            stopSmsService(this.context);
            setSmsStatus(false, context);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            stopSmsService(this.context);
            setSmsStatus(true, context);
        } else {
            // Any other state clears the name and stops the service; the number and body stay as
            // they were.
            callerName = "";
            stopSmsService(this.context);
        }
    }
}
