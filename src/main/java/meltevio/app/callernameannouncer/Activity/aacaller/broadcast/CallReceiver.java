/*
 * Reacts to phone-state broadcasts and decides whether CallServices should announce the caller.
 * Each broadcast stores the incoming number under "incomNumber_unknown" in the "SpeakCallerName"
 * preferences. On ringing it looks up the contact name into the static callerName, then starts the
 * service according to ringer mode and preferences. Off-hook and idle stop the service and set or
 * clear a CALL_STATUS flag, so a ring that arrives while a call is already answered follows a
 * separate rule. The service is started or stopped only after checking the running-service list.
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
import android.telephony.TelephonyManager;

import java.util.List;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Static, so other classes read the latest number and name without a reference to a receiver
     * instance.
     */
    public static String incomingNumber;
    public static int status = 1;
    public static String callerName;
    /**
     * Set at the start of onReceive; lookupContactName uses it, so it only works after onReceive
     * has run.
     */
    Context context;
    Intent callServiceIntent;
    Intent smsServiceIntent;
    private AudioManager audioManager;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private List<ActivityManager.RunningServiceInfo> runningServices;

    /**
     * commit() writes synchronously, so a later isCallActive in the next broadcast sees the new
     * value.
     */
    private void setCallStatus(boolean status, Context context) {
        editor = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).edit();
        editor.putBoolean("CALL_STATUS", status);
        editor.commit();
    }

    /**
     * Defaults to false when no off-hook has ever been recorded.
     */
    private boolean isCallActive(Context context) {
        return context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).getBoolean("CALL_STATUS", false);
    }

    // Returns the contact's display name, or "Unknown" when the number is not in the contacts.
    public String lookupContactName(String number) {
        String name = "Unknown";
        // PhoneLookup's filter URI matches the number as the contacts provider normalizes it; only
        // the first matching row's name is used.
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }

    public boolean isCallServiceRunning(Context context) {
        try {
            // Any exception here is logged and the service is treated as not running.
            this.runningServices = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : this.runningServices) {
                if (CallServices.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startCallService(Context context) {
        // The running check keeps a second ring broadcast from starting the service again.
        if (!isCallServiceRunning(context)) {
            context.startService(new Intent(context, CallServices.class));
        }
    }

    public void stopCallService(Context context) {
        if (isCallServiceRunning(context)) {
            context.stopService(new Intent(context, CallServices.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        this.callServiceIntent = new Intent(this.context, CallServices.class);
        this.smsServiceIntent = new Intent(this.context, SMSServices.class);
        // Reset to 1 on every broadcast, whatever the state.
        status = 1;
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Can be null when the broadcast carries no number extra; null is then stored in
        // preferences.
        incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        this.editor = this.prefs.edit();
        this.editor.putString("incomNumber_unknown", incomingNumber);
        this.editor.commit();
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            callerName = lookupContactName(number);
            // CALL_STATUS true means an off-hook was seen without a later idle, so the phone is
            // already in a call.
            if (!isCallActive(context)) {
                // Silent and vibrate are each gated by a preference defaulting to true. Normal and
                // any other value always announce.
                switch (this.audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        // Example: in silent mode with the preference never set, getBoolean
                        // returns true and the service starts.
                        if (this.prefs.getBoolean("AnnouncewhileSilentMode", true)) {
                            startCallService(context);
                            break;
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (this.prefs.getBoolean("AnnouncewhileVibrationMode", true)) {
                            startCallService(context);
                            break;
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        startCallService(context);
                        break;
                    default:
                        startCallService(context);
                        break;
                }
            } else if (isCallActive(context) && this.prefs.getBoolean("announceWhenCallReceived", false)) {
                startCallService(context);
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Idle ends the call, so the flag is cleared and the next ring is treated as a fresh
            // call.
            stopCallService(this.context);
            setCallStatus(false, context);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Answering stops the announcement and marks the call as active.
            stopCallService(this.context);
            setCallStatus(true, context);
        } else {
            // Any other state clears the shared number and name before stopping the service.
            incomingNumber = "";
            callerName = "";
            stopCallService(this.context);
        }
    }
}
