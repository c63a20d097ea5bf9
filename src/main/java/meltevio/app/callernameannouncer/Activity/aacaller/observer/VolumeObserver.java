/*
 * Watches for content changes and compares the current music-stream volume with the last level it
 * saw. When the "volumeUpDown" preference (default true) is on and the volume moved in either
 * direction, it saves the new level as the reference and cancels notification 111 through the
 * static SMSServices.notificationManager. It then stops both CallServices and SMSServices, so
 * pressing a volume key silences any running announcement.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.observer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;

public class VolumeObserver extends ContentObserver {
    public static boolean isEnabled = false;
    Context context;
    /**
     * Reference level for detecting a change; it is only updated when the preference is on and the
     * volume actually moved.
     */
    int lastVolume;
    private SharedPreferences prefs;

    public VolumeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // The baseline is taken at construction, so the first change is measured from that level.
        this.lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.prefs = this.context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    // Pressing volume up or down stops the running announcements.
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int volume = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: last 7 and now 5 gives delta 2, the first branch; now 9 gives -2, the second. A
        // change that leaves the level equal gives 0 and does nothing.
        int delta = this.lastVolume - volume;
        // While this preference is off, lastVolume is not updated, so a later delta is measured
        // from the older level.
        if (this.prefs.getBoolean("volumeUpDown", true)) {
            if (delta > 0) {
                this.lastVolume = volume;
                try {
                    // notificationManager is a static of SMSServices and may not be set yet; the
                    // resulting NullPointerException is logged and the services are still stopped.
                    SMSServices.notificationManager.cancel(111);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                this.context.stopService(new Intent(this.context, CallServices.class));
                this.context.stopService(new Intent(this.context, SMSServices.class));
            } else if (delta < 0) {
                // Same steps as the first branch, for a volume rise.
                this.lastVolume = volume;
                try {
                    SMSServices.notificationManager.cancel(111);
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                }
                this.context.stopService(new Intent(this.context, CallServices.class));
                this.context.stopService(new Intent(this.context, SMSServices.class));
            }
        }
    }
}
